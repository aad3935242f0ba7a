/*
 * Shows a bottom-aligned, full-width sheet with three wheels for year, month and day, and returns
 * the chosen values joined by "|" as the activity result. On first use a background thread fills
 * static year, month and day lists, and the handler then sets up the wheels on the UI thread.
 * Because the lists are static, later instances find them filled and go straight to wheel setup.
 * Moving the year or month wheel rebuilds the day list from TimeUtil's day count and resets the
 * day wheel to its first entry. The static selection indexes outlive the activity, so a later
 * opening restores the last position.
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
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayFuturePickerCustomActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Year wheel. The country, city and area wheels show year, month and day in turn, each fed by
	 * the adapter of the same name below.
	 */
	private AbstractWheel country;
	private AbstractWheel city;
	private AbstractWheel area;
	/**
	 * Shared by the year and month wheels. It is true while either is being dragged, so the
	 * changing listeners skip their updates and the scroll-finished callback does one update
	 * instead.
	 */
	private boolean scrolling = false;
	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Static selection indexes shared by every instance. They restore the wheels on the next
	 * opening and tell updateAreas which year is active.
	 */
	public static int mActiveCountry = 0;
	public static int mActiveCity = 0;
	public static int mActiveArea = 0;
	/**
	 * Result extra key. Its value has the form year|month|day, for example "2030|2|14".
	 */
	public static String INTENT_KEY_EXTRA = "extra";

	/**
	 * Static, so the thread fills them once and later instances reuse them. Only mListDay is
	 * rebuilt when the year or month changes.
	 */
	public static List<String> mListYear = new ArrayList<String>();
	public static List<String> mListMonty = new ArrayList<String>();
	public static List<String> mListDay = new ArrayList<String>();

	private String countryName;
	private String cityName;
	private String areaName;

	private TextView tvCancel;
	private TextView tvNext;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_picker_custom_activity);

		// Pin the window to the bottom and stretch it to the screen width, so the picker sits like
		// a bottom sheet.
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) d.getWidth();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = (int) d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(params);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// If any list is empty, the lists are built off the UI thread. Either way the wheels are
		// set up through GET_CITY_SUCCESS, so the setup always runs inside the handler.
		if (mListYear == null || mListYear.size() < 1 || mListMonty == null
				|| mListMonty.size() < 1 || mListDay == null
				|| mListDay.size() < 1) {
			GetOpenRegionThread regionThread = new GetOpenRegionThread();
			regionThread.start();
		} else {//有数据了，直接显示
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				// Each wheel's current item is an index into its list. If the wheels were never
				// set up, the call throws, the catch only logs it, and the activity stays open
				// with no result.
				intent.putExtra(	INTENT_KEY_EXTRA,
						mListYear.get(country.getCurrentItem())
								+ "|"
								+ mListMonty.get(city.getCurrentItem())
								+ "|"
								+ mListDay.get(area.getCurrentItem()));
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
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper. Messages posted from worker threads therefore run on the UI thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					// The year wheel shows 3 rows; the month and day wheels show 5.
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(
							DayFuturePickerCustomActivity.this));

					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new CityAdapter(	DayFuturePickerCustomActivity.this));

					area = (AbstractWheel) findViewById(R.id.area);
					area.setVisibleItems(5);
					area.setViewAdapter(new AreaAdapter(	DayFuturePickerCustomActivity.this));

					country.addChangingListener(new OnWheelChangedListener() {

						@Override
						public void onChanged(AbstractWheel wheel, int oldValue,
								int newValue) {
							// While the wheel is dragging this update is skipped, and
							// onScrollingFinished does it once the wheel settles.
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--"
										+ newValue);
								updateCities(city, newValue);
							}
						}
					});

					country.addScrollingListener(new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						@Override
						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							LogUtils.logDebug("***country--onScrollingFinished--"
									+ country.getCurrentItem());
							updateCities(city, country.getCurrentItem());
						}
					});

					city.addChangingListener(new OnWheelChangedListener() {

						@Override
						public void onChanged(AbstractWheel wheel, int oldValue,
								int newValue) {
							if (!scrolling) {
								updateAreas(area, newValue);
							}
						}
					});

					city.addScrollingListener(new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						@Override
						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							updateAreas(area, city.getCurrentItem());
						}
					});

					area.addChangingListener(new OnWheelChangedListener() {

						@Override
						public void onChanged(AbstractWheel wheel, int oldValue,
								int newValue) {
							if (!scrolling) {
								mActiveArea = newValue;
							}
						}
					});

					LogUtils.logDebug("***country--select--"
							+ mActiveCountry
							+ ",city select=" + mActiveCity + ",area select="
							+ mActiveArea);

					// Month and day are copied first because moving the year wheel can fire its
					// changing listener. That listener's updateCities resets mActiveArea to 0, and
					// its updateAreas overwrites mActiveCity.
					int savedCity = mActiveCity;
					int savedArea = mActiveArea;
					country.setCurrentItem(mActiveCountry);
					city.setCurrentItem(savedCity);
					area.setCurrentItem(savedArea);

					countryName = mListYear.get(mActiveCountry);
					cityName = mListYear.get(mActiveCity);
					areaName = mListDay.get(mActiveArea);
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
					// Any earlier dialog is dismissed and dropped first, so at most one progress
					// dialog is showing.
					mProgressDialog = Utils
							.getProgressDialog(
									DayFuturePickerCustomActivity.this,
									(String) msg.obj);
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
					Utils.showToast(	DayFuturePickerCustomActivity.this,
							msg.obj.toString());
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
	 * Records the new year index, resets the day index, and rebuilds the day list using the month
	 * wheel's current item. This lets the number of days follow the chosen year. The city
	 * parameter shadows the field, but area is read from the field.
	 */
	private void updateCities(AbstractWheel city, int index) {
		try {
			LogUtils.logDebug("***update cities--index=" + index);

			mActiveCountry = index;
			mActiveArea = 0;

			countryName = mListYear.get(mActiveCountry);
			cityName = mListMonty.get(mActiveCity);

			updateAreas(area, city.getCurrentItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the day list for the selected year and month and resets the day wheel
	 */
	private void updateAreas(AbstractWheel area, int index) {
		try {
			// Stores the month index and resets the day index to 0, matching the reset of the day
			// wheel below.
			mActiveCity = index;
			mActiveArea = 0;

			countryName = mListYear.get(mActiveCountry);

			mListDay.clear();
			// The day count comes from the year and month wheels' current items, parsed as
			// integers. For example, a count of 30 gives the entries "1" to "30", with "1"
			// selected.
			int days = TimeUtil.getDaysOfMonth(Integer.parseInt(	mListYear.get(country.getCurrentItem())),
					Integer.parseInt(	mListMonty.get(city.getCurrentItem())));

			for (int i = 1; i <= days; i++) {
				mListDay.add(i + "");
			}

			areaName = mListDay.get(0);
			// A new adapter is set so the wheel picks up the new item count.
			area.setViewAdapter(new AreaAdapter(	DayFuturePickerCustomActivity.this));
			area.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for years
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Inflates country_item and writes the text into country_name. Item text is read from
			// the static list on each call, so only a change in size needs a new adapter.
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Returns 0 when the list is null, so the wheel shows nothing rather than failing.
			return mListYear == null ? 0 : mListYear.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListYear.get(index);
		}
	}

	/**
	 * Adapter for months
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListMonty == null ? 0 : mListMonty.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListMonty.get(index);
		}

	}

	/**
	 * Adapter for days
	 */
	private class AreaAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected AreaAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListDay == null ? 0 : mListDay.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListDay.get(index);
		}
	}

	/**
	 * Runs off the UI thread. It posts show-dialog first, then fills the lists, then posts either
	 * GET_CITY_SUCCESS or a toast, and finally posts dismiss. The handler handles these in the
	 * order they were sent.
	 */
	private class GetOpenRegionThread extends Thread {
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
				Calendar calendar = Calendar.getInstance();
				int startYear = calendar.get(Calendar.YEAR);
				// Covers 21 entries, from the current year Y through Y + 20.
				int endYear = startYear + 20;

				for (int i = startYear; i <= endYear; i++) {
					mListYear.add(i + "");
				}

				for (int i = 1; i <= 12; i++) {
					mListMonty.add(i + "");
				}

				mListDay.clear();
				int days = TimeUtil.getDaysOfMonth(Integer.parseInt(	mListYear.get(mActiveCountry)), 0);

				for (int i = 1; i <= days; i++) {
					mListDay.add(i + "");
				}

				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the exception's message replaces the default unknown-error text and
				// is shown as a toast.
				message = e.getMessage();
			}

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
