/*
 * Shows a full-width picker at the bottom of the screen for choosing a community within a
 * district, and returns the choice to the caller. The district id comes from the starting intent
 * and is kept in a static field. GetPropertyListThread sends it with the user's credentials,
 * parses the JSON reply into mListRegionProvince, then posts what codes to myHandler. The handler
 * shows dialogs and toasts and builds the wheel on the main thread. Pressing next turns the
 * wheel's current item into a "name|id" result; the static mActiveCountry carries the last index
 * to the next instance.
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

import com.dream.smartcommunity.model.Community;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPickerCustomActivity extends Activity implements
		View.OnClickListener {

	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Incoming intent key for the district whose communities are listed.
	 */
	public static String INTENT_KEY_DISTRICT_ID = "districtId";

	/**
	 * What codes for messages the worker posts to myHandler; each case is handled on the main
	 * thread.
	 */
	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Static, so it keeps the last district across instances until onCreate overwrites it.
	 */
	public static String districtId;

	private ProgressDialog mProgressDialog;

	// Scrolling flag
	private boolean scrolling = false;

	/**
	 * Null until GET_CITY_SUCCESS is handled.
	 */
	private AbstractWheel country;

	private TextView tvCancel;
	private TextView tvNext;

	// 小区列表
	public List<Community> mListRegionProvince = new ArrayList<Community>();

	// 被选中的国家，城市，地区
	public static int mActiveCountry = 0;
	public static int mActiveCity = 0;
	public static int mActiveArea = 0;

	private String countryName;
	private String cityName;
	private String areaName;
	/**
	 * Created during field initialization on the thread that builds the activity, so handleMessage
	 * runs on the main thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					// Built only after the worker has finished filling mListRegionProvince, so the
					// adapter sees the complete list.
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(
							CommunityPickerCustomActivity.this));
					country.addChangingListener(new OnWheelChangedListener() {

						@Override
						public void onChanged(AbstractWheel wheel,
								int oldValue, int newValue) {
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--"
										+ newValue);
								// Saved statically so a later picker opens at this position.
								mActiveCountry = newValue;
							}

						}
					});
					LogUtils.logDebug("***community--select--" + mActiveCountry);
					// A stale index past the end of a shorter list makes get below throw; the
					// catch only prints it.
					country.setCurrentItem(mActiveCountry);

					// An empty list makes get(0) throw, leaving a wheel with no rows.
					countryName = mListRegionProvince.get(mActiveCountry)
							.getName();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismisses and drops any earlier dialog, so only one progress dialog is
					// shown.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							CommunityPickerCustomActivity.this,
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
					// msg.obj carries a string resource's text from the worker.
					Utils.showToast(CommunityPickerCustomActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.community_picker_custom_activity);

		// 初始化对话框
		Window dialogWindow = getWindow();
		// Bottom gravity and a width equal to the display width make the window sit at the bottom
		// edge.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes();
		p.width = d.getWidth();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		try {
			// Missing extra yields null, which the check below turns into an empty string.
			districtId = getIntent().getStringExtra(INTENT_KEY_DISTRICT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ensures the request always receives a non-null district id, e.g. "" when the caller sent
		// none.
		if (TextUtils.isEmpty(districtId)) {
			districtId = "";
		}

		// Started after districtId is set, because the worker reads that static field.
		new GetPropertyListThread().start();

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				// Finishing without setResult hands the caller RESULT_CANCELED.
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				// E.g. a community named "Garden" with id "12" gives "Garden|12". A wheel that was
				// never built throws here; the catch keeps the window open.
				intent.putExtra(
						INTENT_KEY_EXTRA,
						mListRegionProvince.get(country.getCurrentItem())
								.getName()
								+ "|"
								+ mListRegionProvince.get(
										country.getCurrentItem()).getId());
				setResult(RESULT_OK, intent);
				finish();
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 国家的Adapter
	 * 
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		protected CountryAdapter(Context context) {
			// Rows use country_item with the name placed in country_name.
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
			// A null list counts as zero rows.
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getName();
		}
	}

	private class GetPropertyListThread extends Thread {

		@Override
		public void run() {
			super.run();

			// 显示等待条
			Message msg = new Message();
			// The dialog is requested first, so both the offline return and the normal end must
			// dismiss it.
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			// 检测网络
			try {
				// When offline: toast, dismiss and return before GET_CITY_SUCCESS, so no wheel is
				// built.
				boolean b = Utils.getNetWorkStatus(CommunityPickerCustomActivity.this);
				if (!b) {
					String message = getString(R.string.connection_error);
					// 显示Toast信息
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);

					// 退出对话框
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Sends the user's uid, access token and districtId; a null user throws and ends
				// in the unknown-error toast.
				String result = WrapperInterFace.communityList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), districtId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// A missing status key or a reply that is not JSON throws into the catch
					// below.
					int status = jsonObject.getInt("status");
					if (status == 0) {
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							Community community = new Community();
							// optString gives an empty string for any absent key, so partial
							// records are still added.
							community.setId(jsonObjectCommunity.optString("community_id"));
							community.setName(jsonObjectCommunity.optString("community_name"));
							community.setDistrictId(jsonObjectCommunity.optString("district_id"));
							community.setCompany(jsonObjectCommunity.optString("community_company"));
							community.setJoinTime(jsonObjectCommunity.optString("join_time"));
							community.setBuilding(jsonObjectCommunity.optString("building"));
							community.setRoom(jsonObjectCommunity.optString("room"));
							mListRegionProvince.add(community);
						}
					} else {
						// The value is discarded; an absent key throws and triggers the
						// unknown-error toast.
						jsonObject.getString("error");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				// 显示Toast信息
				String message = getString(R.string.error_unknow);

				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}

			// 显示小区选择列表
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);

			// Dismisses the dialog after the wheel message, both handled in order on the main
			// thread.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
