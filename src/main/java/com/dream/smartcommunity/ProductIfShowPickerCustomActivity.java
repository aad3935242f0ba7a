/*
 * Shows a bottom-anchored, screen-wide picker with one wheel over a static list of IfShow entries
 * and returns the chosen entry to the caller. onCreate reads the district id extra, then either
 * starts GetPropertyListThread to fill the empty shared list or posts GET_CITY_SUCCESS at once.
 * The thread posts progress, toast, build and dismiss messages to myHandler, which runs them and
 * builds the wheel from the list. Tapping next returns "name|value" of the wheel's current item
 * under INTENT_KEY_EXTRA with RESULT_OK; tapping cancel just finishes.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.dream.smartcommunity.model.IfShow;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProductIfShowPickerCustomActivity extends Activity implements View.OnClickListener{

	public static String INTENT_KEY_EXTRA = "extra";
	public static String INTENT_KEY_DISTRICT_ID = "districtId";

	/**
	 * Static, so it outlives each activity instance; once it holds entries, later openings skip
	 * loading and reuse it.
	 */
	public static List<IfShow> mListRegionProvince = new ArrayList<IfShow>();
	private boolean scrolling = false;
	/**
	 * Index of the last wheel selection, static so the next opening restores it in the
	 * GET_CITY_SUCCESS branch.
	 */
	public static int mActiveCountry = 0;
	public static int mActiveCity = 0;
	public static int mActiveArea = 0;

	/**
	 * Message codes handled by myHandler.
	 */
	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private ProgressDialog mProgressDialog;
	private AbstractWheel country;
	private TextView tvCancel, tvNext;

	public static String districtId;
	private String countryName, cityName, areaName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_picker_custom_activity);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		//获取屏幕尺寸,方法1
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth();  //宽度设置为屏幕宽度
		// Applies the screen width to the window's layout params so the bottom-anchored picker
		// spans the full width.
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();  // 窗口宽度设置为屏幕宽度
		dialogWindow.setAttributes(param);


		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		try {
			districtId = getIntent().getStringExtra(INTENT_KEY_DISTRICT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing extra leaves districtId null, so it is normalised to an empty string.
		if (TextUtils.isEmpty(districtId)) {
			districtId = "";
		}

		// Loading only runs when the shared list is null or empty; otherwise the wheel is built
		// straight from the cached entries.
		if (mListRegionProvince == null || mListRegionProvince.size() < 1) {
			new GetPropertyListThread().start();
		} else {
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
				// The result joins the current item's name and value with "|", e.g. selecting the
				// item at index 1 yields its name followed by "|1". Any exception here is caught
				// and printed, so no result is set and the activity stays open.
				intent.putExtra(INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName() + "|" + mListRegionProvince.get(country.getCurrentItem()).getValue());
				setResult(RESULT_OK, intent);
				finish();

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the entries off the main thread and reports every UI step through myHandler messages.
	 */
	private class GetPropertyListThread extends Thread {
		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {
				// Two entries are made, each taking the loop index as its value string, "0" then
				// "1", with one fixed name per index.
				for (int i = 0; i < 2; i++) {
					IfShow ifShow = new IfShow();
					ifShow.setValue(i + "");
					switch (i) {
					case 0:
						ifShow.setName("\u5426");
						break;
					case 1:
						ifShow.setName("\u662f");
						break;
					default:
						break;
					}
					mListRegionProvince.add(ifShow);
				}

			} catch (Exception e) {
				e.printStackTrace();

				String message = getString(R.string.error_unknow);

				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			// Sent after the try block, so the wheel is built and the dialog dismissed whether or
			// not filling the list threw.
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created during activity construction, so it uses the main thread's Looper and its handlers
	 * may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(
							ProductIfShowPickerCustomActivity.this));

					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue,
								int newValue) {
							// While scrolling is false, each index change is stored in
							// mActiveCountry for the next build.
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--"
										+ newValue);
								mActiveCountry = newValue;
							}
						}
					});

					LogUtils.logDebug("***community--select--" + mActiveCountry);
					// Restores the previous selection; countryName then takes that entry's name.
					country.setCurrentItem(mActiveCountry);

					countryName = mListRegionProvince.get(mActiveCountry)
							.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismisses and drops any dialog already shown before creating a new one, so
					// only one is open.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ProductIfShowPickerCustomActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ProductIfShowPickerCustomActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Reads straight from the static list, so its contents track whatever the list holds when the
	 * wheel asks.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		protected CountryAdapter(Context context) {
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
			// Reports zero items when the list is null so the wheel renders empty instead of
			// failing.
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getName();
		}
	}

}
