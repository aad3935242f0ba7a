/*
 * Lets the user pick a shipping method from a list passed in the launching intent, and returns
 * that method as the activity result. onCreate pins the window to the bottom at full screen width,
 * reads the list into the static mListShipping, and posts GET_CITY_SUCCESS so the handler builds
 * the wheel after onCreate returns. setData can later swap the list and post the same message
 * again. The adapter labels each row with the name plus its fee, the listener records the chosen
 * row in mActiveCountry, and Next returns the Shipping at the wheel's current row.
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

import com.dream.smartcommunity.model.Shipping;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WriteOrderShippingPickerCustomActivity extends Activity implements View.OnClickListener {

	public static String INTENT_KEY_EXTRA = "extra";
	public static String INTENT_KEY_SHIPPING_LIST = "shipping_list";

	private AbstractWheel country;

	private TextView tvCancel, tvNext;

	private ProgressDialog mProgressDialog;

	/**
	 * These are static, so the chosen row survives this activity and preselects that row on the
	 * next launch in the same process; only mActiveCountry is used here.
	 */
	public static int mActiveCountry = 0, mActiveCity = 0, mActiveArea = 0;
	private boolean scrolling = false;

	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Shared by the adapter, onClick and setData. It is null when the intent lacks the extra, and
	 * getItemsCount counts that as zero rows.
	 */
	public static List<Shipping> mListShipping = new ArrayList<Shipping>();

	public static String districtId;

	private String cityName, areaName, countryName;

	/**
	 * Bound to the UI thread, where the activity is built, so wheel and dialog work runs there.
	 * Each case prints its own exceptions.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_PROGRESS_DIALOG:
				try {

					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(
							WriteOrderShippingPickerCustomActivity.this, (String) msg.obj);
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

			// Fills the wheel from mListShipping and restores the remembered row. It runs from
			// onCreate and again on every setData call.
			case GET_CITY_SUCCESS:

				try {

					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);

					CountryAdapter mCountryAdapter = new CountryAdapter(
							WriteOrderShippingPickerCustomActivity.this);
					country.setViewAdapter(mCountryAdapter);

					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							// scrolling is only ever false, so each change is recorded.
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--" + newValue);
								mActiveCountry = newValue;
							}
						}


					});

					LogUtils.logDebug("***community--select--" + mActiveCountry);

					country.setCurrentItem(mActiveCountry);

					// A remembered row past the end of the list (row 4 with three methods) makes
					// this get throw, and the catch prints it.
					countryName = mListShipping.get(mActiveCountry).getName();

				} catch (Exception e) {
					
					e.printStackTrace();

				}

				break;

			case SHOW_TOAST_MESSAGE:

				try {
					Utils.showToast(WriteOrderShippingPickerCustomActivity.this, msg.obj.toString());
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.community_picker_custom_activity);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		// 将属性设置给窗体
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		try {
			// Must be set before the posted message is handled, because that step reads this list.
			mListShipping = getIntent().getParcelableArrayListExtra(INTENT_KEY_SHIPPING_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// No setResult here, so the caller sees Activity.RESULT_CANCELED with no data.
			case R.id.textview_cancel:
				finish();
				break;

			case R.id.textview_next:
				Intent intent = new Intent();
				// Uses the wheel's current row, not mActiveCountry, and sends the Shipping as a
				// Parcelable extra under INTENT_KEY_EXTRA.
				intent.putExtra(INTENT_KEY_EXTRA, mListShipping.get(country.getCurrentItem()));
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the wheel items
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		protected CountryAdapter(Context context) {
			super(context, R.layout.country_item, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListShipping == null ? 0 : mListShipping.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An empty or "0" fee shows the free label; any other fee is appended with 元. For
			// example, fee "12" on a method named EMS gives "EMS  12元".
			String fee = mListShipping.get(index).getFee();
			if (TextUtils.isEmpty(fee) || "0".equals(fee)) {
				fee = "  免费";
			} else {
				fee = "  " + fee + "元";
			}
			// Both branches start the fee text with two spaces, which separate it from the name.
			return mListShipping.get(index).getName() + fee;
		}
	}

	/**
	 * Replaces the list and reruns wheel setup through the handler. Each call adds another change
	 * listener to the same wheel and keeps the remembered row, which must fall within the new
	 * list.
	 */
	public void setData(List<Shipping> list) {
		mListShipping = list;
		myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
	}
}
