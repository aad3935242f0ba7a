/*
 * Shows a bottom panel with three wheels for year, month and day. A worker thread fills the static
 * string lists and then posts GET_CITY_SUCCESS; the handler builds the wheels on the UI thread and
 * attaches the change listeners. A change of year or month rebuilds the day list and keeps the
 * chosen day within the new month. The wheel indices are static, so the next opening starts at the
 * last choice.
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
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom picker of a birthday: year, month and day wheels. Returns "year|month|day" (month
 * 1-12) under INTENT_KEY_EXTRA with RESULT_OK.
 */
public class BirthdayPickerCustomActivity extends Activity implements View.OnClickListener {

	/**
	 * The caller reads the "year|month|day" string under this key.
	 */
	public static String INTENT_KEY_EXTRA = "extra";

	/**
	 * Codes of the messages that myHandler handles; GET_CITY_SUCCESS means the date lists are
	 * ready and the wheels can be built.
	 */
	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	// years shown: this many years back up to this year
	private static final int YEARS_BACK = 100;
	// first year shown when nothing was chosen yet: this many years back
	private static final int DEFAULT_AGE = 30;

	/**
	 * country holds the year wheel, city the month wheel and area the day wheel, as myHandler sets
	 * them up; each stays null until GET_CITY_SUCCESS is handled.
	 */
	private AbstractWheel country;
	private AbstractWheel city;
	private AbstractWheel area;

	/**
	 * Static, so the next opening shows the last chosen year, month and day. -1: none yet.
	 */
	public static int mActiveCountry = -1;
	/**
	 * Indices into mListMonth and mListDay, so 0 means January and day 1.
	 */
	public static int mActiveCity = 0;
	public static int mActiveArea = 0;

	/**
	 * Filled by GetDateThread before GET_CITY_SUCCESS is posted; the UI thread reads them after
	 * that, through the adapters and onClick.
	 */
	public static List<String> mListYear = new ArrayList<String>();
	public static List<String> mListMonth = new ArrayList<String>();
	public static List<String> mListDay = new ArrayList<String>();

	private TextView tvCancel;
	private TextView tvNext;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_picker_custom_activity);

		// bottom panel as wide as the display
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		new GetDateThread().start();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				// e.g. "1990|2|14"
				Intent intent = new Intent();
				// Each wheel index reads the entry at the same index of its own list, e.g. month
				// index 1 gives "2".
				intent.putExtra(INTENT_KEY_EXTRA, mListYear.get(country.getCurrentItem()) + "|"
						+ mListMonth.get(city.getCurrentItem()) + "|" + mListDay.get(area.getCurrentItem()));
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built on the main thread, so every case here runs on the UI thread; the worker thread only
	 * posts messages and never touches views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(5);
					country.setViewAdapter(new DateAdapter(BirthdayPickerCustomActivity.this, mListYear));
					// mActiveCountry was already checked and defaulted by the worker, so it is a
					// valid year index here.
					country.setCurrentItem(mActiveCountry);

					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new DateAdapter(BirthdayPickerCustomActivity.this, mListMonth));
					city.setCurrentItem(mActiveCity);

					area = (AbstractWheel) findViewById(R.id.area);
					area.setVisibleItems(5);
					area.setViewAdapter(new DateAdapter(BirthdayPickerCustomActivity.this, mListDay));
					area.setCurrentItem(mActiveArea);

					// added after the restore, so it does not reset the day
					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							LogUtils.logDebug("***year--onChanged--" + newValue);
							// The year index is stored before updateDays, because fillDays reads
							// it. For example, 29 February in a leap year moved to a non-leap year
							// gives 28 days, and the day index 28 is clamped to 27.
							mActiveCountry = newValue;
							updateDays();
						}
					});
					city.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							mActiveCity = newValue;
							updateDays();
						}
					});
					area.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							mActiveArea = newValue;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(BirthdayPickerCustomActivity.this, (String) msg.obj);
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
					Utils.showToast(BirthdayPickerCustomActivity.this, msg.obj.toString());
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
	 * Refills the day list for the chosen year and month; the day is kept where the month has
	 * it, else the month's last day is taken.
	 */
	private void updateDays() {
		try {
			fillDays();
			area.setViewAdapter(new DateAdapter(BirthdayPickerCustomActivity.this, mListDay));
			area.setCurrentItem(mActiveArea);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the count that TimeUtil gives for the chosen year and month, and needs valid
	 * mActiveCountry and mActiveCity indices into filled lists. It is shared by the worker thread
	 * and updateDays.
	 */
	private static void fillDays() {
		int days = TimeUtil.getDaysOfMonth(Integer.parseInt(mListYear.get(mActiveCountry)),
				Integer.parseInt(mListMonth.get(mActiveCity)));
		mListDay.clear();
		for (int i = 1; i <= days; i++) {
			mListDay.add(i + "");
		}
		// Clamps a day that the month lacks. For example, day index 30 (the 31st) in a 30-day
		// month becomes 29, the 30th.
		if (mActiveArea >= mListDay.size()) {
			mActiveArea = mListDay.size() - 1;
		}
	}

	/**
	 * Wheel text adapter over a string list: each row is inflated from country_item and its text
	 * is put into country_name. It reads the list directly, so updateDays sets a new adapter after
	 * refilling mListDay to redraw the wheel.
	 */
	private class DateAdapter extends AbstractWheelTextAdapter {
		private List<String> mList;

		protected DateAdapter(Context context, List<String> list) {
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
			// A null list counts as an empty wheel.
			return mList == null ? 0 : mList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mList.get(index);
		}
	}

	/**
	 * Builds the years up to this year, the months 1-12 and the days of the chosen month.
	 */
	private class GetDateThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			boolean isSuccess = false;
			try {
				// If the current year is Y, the list runs from Y-100 to Y, which is 101 entries;
				// index 70 is Y-30.
				int endYear = Calendar.getInstance().get(Calendar.YEAR);
				mListYear.clear();
				for (int i = endYear - YEARS_BACK; i <= endYear; i++) {
					mListYear.add(i + "");
				}
				mListMonth.clear();
				for (int i = 1; i <= 12; i++) {
					mListMonth.add(i + "");
				}
				// On the first opening, or with an index out of range, the wheel starts at index
				// 70, which is DEFAULT_AGE years back.
				if (mActiveCountry < 0 || mActiveCountry >= mListYear.size()) {
					mActiveCountry = YEARS_BACK - DEFAULT_AGE;
				}
				// Runs last because it needs the year and month lists and valid indices.
				fillDays();
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}

			// Success builds the wheels and failure shows a toast; the dismiss is always posted
			// after either one, and the handler handles messages in the order they were sent.
			if (isSuccess) {
				myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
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
