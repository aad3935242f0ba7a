/*
 * Shows a splash screen, logs in again in the background and, after a fixed delay, opens either
 * the guide or the main screen. onCreate starts LoginThread and schedules GO_MAIN for 3000 ms. The
 * navigation does not wait for the login, so the login affects only the shared user state and the
 * stored preferences. LoginThread loads the saved user through BaseActivity.getUserInfo, calls
 * userLogin, and on status 0 stores the new access token and the raw response. myHandler runs on
 * the main thread and handles dialogs, toasts and the navigation. A back press cancels the pending
 * navigation.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static final int LOGIN_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	/**
	 * The only code sent in this file, delayed from onCreate.
	 */
	private static final int GO_MAIN = 5;
	
	private SharedPreferencesSettings preferencesSettings;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splach_activity);
		preferencesSettings = new SharedPreferencesSettings(this);
		new LoginThread().start();
		// Fixed 3000 ms delay, independent of whether LoginThread has finished.
		myHandler.sendEmptyMessageDelayed(GO_MAIN, 3000);
	}
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case SHOW_TOAST_MESSAGE:
					try {
						Utils.showToast(SplashActivity.this, msg.obj.toString());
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
						mProgressDialog = Utils.getProgressDialog(SplashActivity.this, (String) msg.obj);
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
				case GO_MAIN:
					Intent intent = new Intent();
					// The flag defaults to true, so a missing preference sends the user to the
					// guide screen.
					boolean isFirstStart = preferencesSettings.getPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_START, true);
					if (isFirstStart) {
						intent.setClass(SplashActivity.this, OperationGuideActivity.class);
					}else {
						intent.setClass(SplashActivity.this, MainActivity.class);
					}
					startActivity(intent);
					// Finishing the splash keeps back navigation from the next screen from
					// returning here.
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class LoginThread extends Thread {
		@Override
		public void run() {
			super.run();
			String message = getString(R.string.error_unknow);
			boolean errorFlag = false;
			try {
				boolean b = Utils.getNetWorkStatus(SplashActivity.this);
				// Without a network the thread returns at once, so no login request is sent and
				// getUserInfo isn't called here.
				if (!b) {
					message = getString(R.string.connection_error);
					errorFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (errorFlag) {
				return;
			}
			try {
				// Fills MyApplication.user from saved data so the stored account and password can
				// be read next.
				BaseActivity.getUserInfo(SplashActivity.this);
				String password = MyApplication.user.getPassword();
				String account = MyApplication.user.getAccount();
				String result = WrapperInterFace.userLogin(
						 account, 
						password);
				boolean flags = false;
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						flags = true;
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						// The token is written both to preferences and to the in-memory user, and
						// user_id becomes the uid used by later requests.
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_ACCESSTOKEN, 
								jsonObjectResult.optString("access_token"));

						MyApplication.user.setAccessToken(
								jsonObjectResult.optString("access_token"));
						MyApplication.user.setUid(
								jsonObjectResult.optString("user_id"));
					} else {
						message = jsonObject.getString("error");
					}
				}
				if (flags) {
					// The raw response is saved as the user info first, and getUserInfo then
					// reloads MyApplication.user from it. Swapping these two steps would reload
					// the old data.
					preferencesSettings.setPreferenceValue(SharedPreferencesSettings.
							PREFERENCE_KEY_USER_INFO, result);
					BaseActivity.getUserInfo(SplashActivity.this);
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				message = getString(R.string.connection_error);
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// JPush's resume and pause calls are paired with the activity's lifecycle here and in
		// onPause.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Removing the pending GO_MAIN stops the next screen from opening after the user has left
		// the splash.
		myHandler.removeMessages(GO_MAIN);
		super.onBackPressed();
	}
}
