/*
 * Lets the user pick one coupon from a list passed in the launching intent, and returns that
 * coupon as the activity result. onCreate pins the window to the bottom at full screen width and
 * reads the list into the static mListShipping. It then posts GET_CITY_SUCCESS, so the handler
 * builds the wheel only after onCreate returns. The wheel's adapter reads the same static list, a
 * change listener records the chosen row in mActiveCountry, and the Next button sends the Coupon
 * at the wheel's current row back to the caller.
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

import com.dream.smartcommunity.model.Coupon;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WriteOrderCouponPickerCustomActivity extends Activity implements View.OnClickListener {

	public static String INTENT_KEY_EXTRA = "extra";
	public static String INTENT_KEY_COUPON_LIST = "coupon_list";

	private AbstractWheel country;

	private TextView tvCancel, tvNext;

	private ProgressDialog mProgressDialog;

	/**
	 * These are static, so the last chosen row outlives this activity and preselects that row the
	 * next time it opens in the same process; only mActiveCountry is read or written here.
	 */
	public static int mActiveCountry = 0, mActiveCity = 0, mActiveArea = 0;
	private boolean scrolling = false;

	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Shared by the adapter and onClick and replaced wholesale in onCreate. It becomes null when
	 * the intent has no such extra, and getItemsCount counts that as zero rows.
	 */
	public static List<Coupon> mListShipping = new ArrayList<Coupon>();

	public static String districtId;

	private String cityName, areaName, countryName;

	/**
	 * Created while the activity is built on the UI thread, so every message is handled there.
	 * Each case catches and prints its own exceptions.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Dismisses and drops any dialog already tracked before showing a new one with msg.obj
			// as its text, so at most one progress dialog is held.
			case SHOW_PROGRESS_DIALOG:
				try {

					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(
							WriteOrderCouponPickerCustomActivity.this, (String) msg.obj);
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

			// Attaches the adapter, the change listener and the remembered row to the wheel. This
			// runs after onCreate has returned, because it is posted rather than called.
			case GET_CITY_SUCCESS:

				try {

					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);

					CountryAdapter mCountryAdapter = new CountryAdapter(
							WriteOrderCouponPickerCustomActivity.this);
					country.setViewAdapter(mCountryAdapter);

					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							// scrolling is only ever false here, so every change updates
							// mActiveCountry.
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--" + newValue);
								mActiveCountry = newValue;
							}
						}


					});

					LogUtils.logDebug("***community--select--" + mActiveCountry);

					country.setCurrentItem(mActiveCountry);

					// If the remembered row is past the end of the current list (for example row 3
					// with a two-coupon list), this get throws and the catch below prints it.
					countryName = mListShipping.get(mActiveCountry).getName();

				} catch (Exception e) {
					
					e.printStackTrace();

				}

				break;

			case SHOW_TOAST_MESSAGE:

				try {
					Utils.showToast(WriteOrderCouponPickerCustomActivity.this, msg.obj.toString());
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
			// Must be set before the message below is handled, because that step fills the wheel
			// from this list.
			mListShipping = getIntent().getParcelableArrayListExtra(INTENT_KEY_COUPON_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Finishes without setResult, so the caller receives Activity.RESULT_CANCELED and no
			// data.
			case R.id.textview_cancel:
				finish();
				break;

			case R.id.textview_next:
				Intent intent = new Intent();
				// Reads the wheel's current row rather than mActiveCountry. The chosen Coupon
				// travels as a Parcelable extra under INTENT_KEY_EXTRA.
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
			// A null list gives an empty wheel instead of an exception.
			return mListShipping == null ? 0 : mListShipping.size();
		}

		@Override
		protected CharSequence getItemText(int index) {

			return mListShipping.get(index).getName();
		}
	}
}
