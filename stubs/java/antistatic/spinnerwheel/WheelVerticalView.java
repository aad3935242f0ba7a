// Replacement (own code) for the antistatic.spinnerwheel wheel library: the vertical wheel. It shows
// getVisibleItems rows with the current item in the middle, on a shaded band between two lines.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class WheelVerticalView extends AbstractWheel {
	private int mItemHeight;
	private Paint mBandPaint = new Paint();
	private Paint mLinePaint = new Paint();

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	/**
	 * Band and line colours and the 36 dp starting row height are fixed here, whereas the
	 * library's vertical wheel reads its selection divider and related settings from attrs.
	 */
	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = (int) (36 * density);
		mBandPaint.setColor(0x22000000);
		mLinePaint.setColor(0x66000000);
		mLinePaint.setStrokeWidth(Math.max(1, density));
	}

	@Override
	protected int getItemDimension() {
		return mItemHeight;
	}

	@Override
	protected int getMotionPosition(MotionEvent event) {
		return (int) event.getY();
	}

	@Override
	protected float getMotionVelocity(VelocityTracker velocityTracker) {
		return velocityTracker.getYVelocity();
	}

	private void measureItems(int childWidthSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (height > 0)
			mItemHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mItemsDirty)
			rebuildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			measureItems(widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - paddingWidth), MeasureSpec.AT_MOST));
			int maxWidth = 0;
			for (int i = 0; i < getChildCount(); i++)
				maxWidth = Math.max(maxWidth, getChildAt(i).getMeasuredWidth());
			width = Math.max(maxWidth + paddingWidth, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST)
				width = Math.min(width, widthSize);
		}
		measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingWidth), MeasureSpec.EXACTLY));
		int height = resolveSize(mVisibleItems * mItemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean measure = mItemsDirty;
		if (mItemsDirty)
			rebuildItems();
		layoutItems(measure);
	}

	/** Top of the middle row, where the current item rests. */
	private int getCenterTop() {
		int inner = getHeight() - getPaddingTop() - getPaddingBottom();
		return getPaddingTop() + (inner - mItemHeight) / 2;
	}

	@Override
	protected void layoutItems(boolean measure) {
		if (measure)
			measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY));
		int centerTop = getCenterTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = centerTop + (mFirstItem + i - mCurrentItem) * mItemHeight + mOffset + (mItemHeight - child.getMeasuredHeight()) / 2;
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int centerTop = getCenterTop();
		canvas.drawRect(0, centerTop, getWidth(), centerTop + mItemHeight, mBandPaint);
		super.dispatchDraw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
	}
}
