/*
 * Base screen for pages that need a logged-in user. onCreate first tries the same
 * SharedPreferences restore as BaseActivity. If the uid or the access token is still empty, it
 * starts LoginActivity for a result with REQUESTCODE_LOGIN. Receivers registered in onCreate and
 * removed in onDestroy finish the screen on a logout broadcast or a cancel-login broadcast.
 * JPushInterface is told about resume and pause.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dream.smartcommunity.utils.SharedPreferencesSettings;

@SuppressLint("NewApi")
public class BaseRequestLoginActivity extends Activity {

	public final static int REQUESTCODE_LOGIN = 0x1111;

	public SharedPreferencesSettings preferencesSettings;
	/**
	 * The action string is identical to BaseActivity.ACTION_LOGOUT because both classes share one
	 * package.
	 */
	public static String ACTION_LOGOUT = BaseRequestLoginActivity.class
			.getPackage().getName() + ".Logout";// 退出登录
	/**
	 * This broadcast lets the login flow close the screen that needed the login.
	 */
	public static String ACTION_CANCEL_LOGIN = BaseRequestLoginActivity.class
			.getPackage().getName() + ".CANCEL_LOGIN";// 取消登录

	private BroadcastReceiver broadcastReceiverLogout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (ACTION_LOGOUT.equals(intent.getAction())) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver broadcastReceiverCancelLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (ACTION_CANCEL_LOGIN.equals(intent.getAction())) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		registerReceiver(broadcastReceiverLogout, filter);

		IntentFilter filter2 = new IntentFilter(ACTION_CANCEL_LOGIN);
		registerReceiver(broadcastReceiverCancelLogin, filter2);

		preferencesSettings = new SharedPreferencesSettings(this);

		try {
			/****** 赋值 ******/
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				BaseActivity.getUserInfo(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The check is repeated after the restore, so LoginActivity opens only when stored
		// preferences could not supply both the uid and the access token.
		try {

			/****** 判断是否需要登录 ******/
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {

				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, REQUESTCODE_LOGIN);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both receivers registered in onCreate are removed here.
		if (broadcastReceiverLogout != null) {
			unregisterReceiver(broadcastReceiverLogout);
		}

		if (broadcastReceiverCancelLogin != null) {
			unregisterReceiver(broadcastReceiverCancelLogin);
		}

	}

}
