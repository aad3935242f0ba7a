/*
 * Shows the user's communities in a full-width wheel picker at the bottom of the screen and
 * returns the chosen one to the caller. onCreate sizes the window and starts
 * GetPropertyListThread. That thread fetches the list off the main thread, fills
 * mListRegionProvince and posts messages to myHandler, which shows and dismisses the progress
 * dialog and builds the wheel on the main thread. The static mActiveCountry keeps the last wheel
 * index across instances, so a reopened picker starts on the previous choice. Tapping next returns
 * "name|id" with RESULT_OK.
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

public class PropertyPickerCustomActivity extends Activity implements View.OnClickListener{
	private AbstractWheel country;
	private TextView tvCancel, tvNext;
	private boolean scrolling = false;
	/**
	 * Filled by the worker thread before it posts GET_CITY_SUCCESS; the adapter and onClick read
	 * it on the main thread afterwards.
	 */
	public List<Community> mListRegionProvince = new ArrayList<Community>();
	private String countryName;
	private String areaName;
	private String cityName;
	private final static int GET_CITY_SUCCESS = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;
	public static String districtId;
	public static String INTENT_KEY_EXTRA = "extra";
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so the index outlives this activity and is reused as the starting item the next time
	 * the wheel is built.
	 */
	public static int mActiveCountry = 0;
	public static int mActiveCity = 0;
	public static int mActiveArea = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_picker_custom_activity);
		// Gravity and a width equal to the display width make the window span the screen along its
		// bottom edge.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.width = d.getWidth();
		dialogWindow.setAttributes(wl);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// Views that depend on the list are not built here; the wheel is set up only when the
		// thread posts GET_CITY_SUCCESS.
		new GetPropertyListThread().start();
	}

	/**
	 * Built on the main thread with the activity, so each case below runs on the main thread even
	 * though the worker sends the messages.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(PropertyPickerCustomActivity.this));
					country.addChangingListener(new OnWheelChangedListener() {
								@Override
								public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
									if (!scrolling) {
										LogUtils.logDebug("***country--onChanged--" + newValue);
										// The listener only updates the remembered index; nothing
										// is returned until next is tapped.
										mActiveCountry = newValue;
									}
								}
							});
					LogUtils.logDebug("***community--select--" + mActiveCountry);
					// Restores the saved index; for example, if 2 was picked last time and the new
					// list has at least three items, the wheel opens on the third.
					country.setCurrentItem(mActiveCountry);
					// With an empty list, or a saved index past its end, get throws and the catch
					// swallows it, leaving the already-built wheel as is.
					countryName = mListRegionProvince.get(mActiveCountry).getName();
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
					mProgressDialog = Utils.getProgressDialog(PropertyPickerCustomActivity.this, (String) msg.obj);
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
					Utils.showToast(PropertyPickerCustomActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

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
			// An empty list yields an empty wheel rather than an error.
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getName();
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
				// Reads the wheel's current item rather than mActiveCountry; a community named A
				// with id 7 gives "A|7". If next is tapped before the wheel exists, the exception
				// is caught and the activity stays open.
				intent.putExtra(INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName() + "|" + mListRegionProvince.get( country.getCurrentItem()).getId() );
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class  GetPropertyListThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The dialog is requested first, so it appears before the network check or the request
			// can finish.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {
				boolean isNetWorkAvailable = Utils.getNetWorkStatus(PropertyPickerCustomActivity.this);
				// Without a network the thread returns before GET_CITY_SUCCESS, so the wheel is
				// never set up.
				if (!isNetWorkAvailable) {
					String error_msg = getString(R.string.connection_error);
					Message msgNet = new Message();
					msgNet.what = SHOW_TOAST_MESSAGE;
					msgNet.obj = error_msg;
					myHandler.sendMessage(msgNet);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.userCommunityList(MyApplication.user.getUid(), MyApplication.user.getAccessToken());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success; each element of the result array becomes one
					// Community, in server order.
					if (status == 0) {// 获取成功
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							Community community = new Community();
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
						jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				// A parse failure keeps any communities added before it and still falls through to
				// the messages below.
				e.printStackTrace();
				String error_msg = getString(R.string.error_unknow);
				Message msgNet = new Message();
				msgNet.what = SHOW_TOAST_MESSAGE;
				msgNet.obj = error_msg;
				myHandler.sendMessage(msgNet);
			}
			// Sent whatever the outcome, so the wheel is built even when the list is empty; the
			// dialog is dismissed after it.
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
