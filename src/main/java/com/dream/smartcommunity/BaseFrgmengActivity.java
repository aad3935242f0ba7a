/*
 * Keeps a fragment-hosting screen tied to the session: it closes itself when the logout broadcast
 * arrives, reloads the logged-in user into MyApplication when it is missing, and tells JPush when
 * the screen resumes and pauses. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.dream.smartcommunity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dream.smartcommunity.utils.SharedPreferencesSettings;

/**
 * BaseActivity for screens that hold support fragments: finishes on logout, restores the user
 * and reports to JPush.
 */
public class BaseFrgmengActivity extends FragmentActivity {

	/**
	 * Public so subclasses can read and write settings; it is created in onCreate, so it is null
	 * before super.onCreate returns in a subclass.
	 */
	public SharedPreferencesSettings preferencesSettings;

	private BroadcastReceiver broadcastReceiverLogout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (BaseActivity.ACTION_LOGOUT.equals(intent.getAction())) {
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

		// Registered first, so a logout sent while the user is still being restored already closes
		// this screen.
		registerReceiver(broadcastReceiverLogout, new IntentFilter(BaseActivity.ACTION_LOGOUT));

		preferencesSettings = new SharedPreferencesSettings(this);

		try {
			// A user counts as present only with both a uid and an access token; missing either
			// one triggers the reload.
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				BaseActivity.getUserInfo(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush gets one onResume and one onPause for each visible period, matching the pair
		// below.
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
		if (broadcastReceiverLogout != null) {
			// Must match the register call in onCreate; leaving the receiver registered after the
			// screen is gone would keep the activity referenced.
			unregisterReceiver(broadcastReceiverLogout);
		}
	}
}
