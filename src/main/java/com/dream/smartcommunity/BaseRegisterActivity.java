/*
 * Closes the register screen when the logout broadcast arrives and reports resume and pause to
 * JPush. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * Base of the register screen: finishes on logout and reports to JPush. No user is restored,
 * as nobody is logged in while registering.
 */
public class BaseRegisterActivity extends Activity {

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
		// Registered for the same action that BaseActivity and BaseFrgmengActivity listen for, so
		// a single broadcast closes every open screen.
		registerReceiver(broadcastReceiverLogout, new IntentFilter(BaseActivity.ACTION_LOGOUT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every onResume here is balanced by the onPause call below.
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
			unregisterReceiver(broadcastReceiverLogout);
		}
	}
}
