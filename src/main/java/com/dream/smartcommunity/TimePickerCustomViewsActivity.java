/*
 * Shows a full-width panel docked at the bottom of the screen, with one wheel for the next 30 days
 * and one for the 24 hours, and returns the picked moment to the caller. onCreate sizes the window
 * and starts GetTimeThread, which fills the three shared lists off the main thread and then posts
 * messages to myHandler. The handler shows and dismisses a progress dialog and, on
 * GET_TIME_SUCCESS, binds both wheels to the lists. The wheels exist only after that message, so
 * the "next" branch of onClick depends on it having been handled.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom picker of an appointment time: a day wheel (today and the days after) and an hour wheel.
 * Returns the chosen day and hour in milliseconds, as a string, under INTENT_KEY_EXTRA with
 * RESULT_OK.
 */
public class TimePickerCustomViewsActivity extends Activity implements View.OnClickListener {

	/**
	 * Key of the result extra; the value is the epoch milliseconds of the chosen day at the chosen
	 * full hour, written as a decimal string.
	 */
	public static String INTENT_KEY_EXTRA = "extra";

	/**
	 * Message codes for myHandler; GetTimeThread posts SHOW_PROGRESS_DIALOG first, then either
	 * GET_TIME_SUCCESS or SHOW_TOAST_MESSAGE, and DISMISS_PROGRESS_DIALOG last, all in that order
	 * on one queue.
	 */
	private static final int GET_TIME_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	// number of days offered, today included
	private static final int DAYS_COUNT = 30;

	/**
	 * Assigned only while handling GET_TIME_SUCCESS and null before that.
	 */
	private AbstractWheel wheelDay;
	private AbstractWheel wheelHour;

	private TextView tvCancel;
	private TextView tvNext;
	private ProgressDialog mProgressDialog;

	// start of each day offered (ms) and its label
	private List<Long> mListDayTime = new ArrayList<Long>();
	/**
	 * Entry i here labels entry i of mListDayTime, so one day-wheel position indexes both lists.
	 */
	private List<String> mListDay = new ArrayList<String>();
	/**
	 * Labels "0:00" through "23:00", so a position on the hour wheel equals the hour of day.
	 */
	private List<String> mListHour = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_custom_views_activity);

		// bottom panel as wide as the display
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		// Width of the default display in pixels, so the panel spans the screen.
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// The lists are filled on this worker thread, and the wheels are built later on the main
		// thread by myHandler.
		new GetTimeThread().start();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Calendar calendar = Calendar.getInstance();
				// Starts from the chosen day's midnight and sets the wheel position as the hour,
				// while minutes, seconds and milliseconds stay zero. For example, day position 2
				// with hour position 14 gives the day after tomorrow at 14:00.
				calendar.setTimeInMillis(mListDayTime.get(wheelDay.getCurrentItem()));
				calendar.set(Calendar.HOUR_OF_DAY, wheelHour.getCurrentItem());
				Intent intent = new Intent();
				intent.putExtra(INTENT_KEY_EXTRA, calendar.getTimeInMillis() + "");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// If the wheels are not bound yet, the exception ends up here and the panel stays open
			// without a result.
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer on the main thread, so messages from GetTimeThread run on the
	 * UI thread, where views may be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TIME_SUCCESS:
				try {
					// starts at the next full hour, e.g. today 9:00 at 8:20, tomorrow 0:00 at 23:20
					Calendar next = Calendar.getInstance();
					next.add(Calendar.HOUR_OF_DAY, 1);
					// mListDayTime.get(1) is tomorrow's midnight. At 23:30 next is 0:30 tomorrow,
					// so the index is 1; at 15:10 next is 16:10 today, so it is 0.
					int dayIndex = next.getTimeInMillis() >= mListDayTime.get(1) ? 1 : 0;

					wheelDay = (AbstractWheel) findViewById(R.id.wheel_day);
					wheelDay.setVisibleItems(5);
					wheelDay.setViewAdapter(new TimeAdapter(TimePickerCustomViewsActivity.this, mListDay));
					wheelDay.setCurrentItem(dayIndex);

					wheelHour = (AbstractWheel) findViewById(R.id.wheel_hour);
					wheelHour.setVisibleItems(5);
					wheelHour.setViewAdapter(new TimeAdapter(TimePickerCustomViewsActivity.this, mListHour));
					// Uses the same shifted calendar as the day choice, so 23:30 selects hour 0 on
					// the next day's entry.
					wheelHour.setCurrentItem(next.get(Calendar.HOUR_OF_DAY));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped before a new one replaces it.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// msg.obj carries the dialog text.
					mProgressDialog = Utils.getProgressDialog(TimePickerCustomViewsActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj is the message from GetTimeThread; if the caught exception had no
					// message, toString throws and the catch below absorbs it.
					Utils.showToast(TimePickerCustomViewsActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each wheel item inflates R.layout.country_item and writes the string into R.id.country_name;
	 * the text comes from the list passed in.
	 */
	private class TimeAdapter extends AbstractWheelTextAdapter {
		private List<String> mList;

		protected TimeAdapter(Context context, List<String> list) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
			mList = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// A null list gives an empty wheel instead of an exception.
			return mList == null ? 0 : mList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mList.get(index);
		}
	}

	/**
	 * Builds the days from today on and the hours "0:00" to "23:00".
	 */
	private class GetTimeThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			// The dialog request is queued before any work, so it is shown first.
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// Default toast text, replaced by the exception's message on failure.
			String message = getString(R.string.error_code_message_unknown);
			boolean isSuccess = false;
			try {
				Calendar calendar = Calendar.getInstance();
				// Truncates the calendar to today's midnight, so every day entry is a midnight.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Entry i is today plus i days; Calendar rolls over month ends, so 31 Jan plus one
				// day gives 1 Feb.
				for (int i = 0; i < DAYS_COUNT; i++) {
					mListDayTime.add(calendar.getTimeInMillis());
					mListDay.add(TimeUtil.longToString(calendar.getTimeInMillis(), "yyyy-MM-dd"));
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
				for (int i = 0; i < 24; i++) {
					mListHour.add(i + ":00");
				}
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}

			// Exactly one outcome message is sent, and the dismiss request is always queued after
			// it.
			if (isSuccess) {
				myHandler.sendEmptyMessage(GET_TIME_SUCCESS);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
