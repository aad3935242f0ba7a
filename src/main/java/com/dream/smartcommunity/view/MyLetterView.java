/*
 * Splits its height into 26 equal slots, one per letter, draws each letter centred in its slot,
 * and maps a touch's y position to a slot. choose holds the slot under the finger. onTouchEvent
 * updates it and tells the listener, and onDraw reads it to shade the bar and highlight that
 * letter.
 */
package com.dream.smartcommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar at the side of a contact list. Touching or sliding over it reports each
 * letter the finger reaches.
 */
public class MyLetterView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// Index of the letter under the finger, -1 when not touched
	private int choose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterView(Context context) {
		super(context);
		init();
	}

	public MyLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources()
				.getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose >= 0) {
			// Shaded while touched
			canvas.drawColor(Color.parseColor("#22000000"));
		}
		int width = getWidth();
		// Float division keeps the slots even; e.g. a 520 px bar gives 20 px per letter.
		float singleHeight = (float) getHeight() / LETTERS.length;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				mPaint.setColor(Color.parseColor("#3399ff"));
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				mPaint.setColor(Color.parseColor("#666666"));
				mPaint.setTypeface(Typeface.DEFAULT);
			}
			// Each letter centred in its slot
			float y = singleHeight * i + (singleHeight - fm.ascent - fm.descent) / 2;
			// ascent is negative, so subtracting ascent and descent centres the text's height in
			// the slot; e.g. slot 20, ascent -11, descent 3 gives a baseline (20 + 11 - 3) / 2 =
			// 14 px down the slot.
			canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Scales y to a slot; e.g. y 130 on a 520 px bar is 130 / 520 * 26 = 6.5, cut to 6, the
		// letter G.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener is told only when the finger enters a new letter, not on every move,
			// and a touch above or below the bar is ignored.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling clears the highlight and the shading; the listener is not
			// told.
			choose = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the later moves of the gesture coming here.
		return true;
	}
}
