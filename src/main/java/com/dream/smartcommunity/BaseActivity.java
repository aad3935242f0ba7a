/*
 * Gives every screen that extends it shared session handling: onCreate registers a receiver that
 * closes the screen on the logout broadcast, and onDestroy unregisters it. When the global
 * MyApplication.user has no uid or access token, onCreate restores them from SharedPreferences
 * through getUserInfo. onResume and onPause forward to JPushInterface. getUserInfo is static, so
 * other screens can run the same restore with just a Context.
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

import com.dream.smartcommunity.model.CommunityOffen;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseActivity extends Activity {

	public SharedPreferencesSettings preferencesSettings;
	/**
	 * The string is built from this class's package, which BaseRequestLoginActivity shares, so
	 * both classes listen for the same logout action.
	 */
	public static String ACTION_LOGOUT = BaseActivity.class.getPackage()
			.getName() + ".Logout";// 退出登录

	/**
	 * Any screen still registered when the logout broadcast is sent finishes itself, so a single
	 * broadcast closes all open screens built on this class.
	 */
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration here is paired with unregisterReceiver in onDestroy; dropping either side
		// leaks the receiver or unregisters one that was never registered.
		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		registerReceiver(broadcastReceiverLogout, filter);

		preferencesSettings = new SharedPreferencesSettings(this);

		// The restore runs only when the uid or the access token is empty, so a session that is
		// already filled is not overwritten.
		try {
			/****** 赋值 ******/
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				getUserInfo(this);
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

		if (broadcastReceiverLogout != null) {
			unregisterReceiver(broadcastReceiverLogout);
		}

	}

	/**
	 * Fills MyApplication.user from SharedPreferences, creating the user when it is null, and then
	 * copies the chosen community id into MyApplication.communityId.
	 */
	public static void getUserInfo(Context ctx) {
		try {

			SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(
					ctx);

			if (MyApplication.user == null) {
				MyApplication.user = new User();
			}
			// The password is copied even when no stored user info exists.
			MyApplication.user
					.setPassword(preferencesSettings.getPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_PASSWORD,
							""));

			String result = preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO, "");

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				// The profile, the access token and the community and store fields are set only
				// when the stored JSON has status 0; with any other status only the password and
				// communityId are updated.
				if (status == 0) {
					JSONObject jsonObjectResult = jsonObject
							.getJSONObject("result");
					MyApplication.user
							.setAccessToken(preferencesSettings
									.getPreferenceValue(
											SharedPreferencesSettings.PREFERENCE_KEY_ACCESSTOKEN,
											""));
					MyApplication.user.setUid(jsonObjectResult
							.optString("user_id"));
					MyApplication.user.setAccount(jsonObjectResult
							.optString("user_name"));
					MyApplication.user.setUserName(jsonObjectResult
							.optString("user_name"));
					MyApplication.user.setEmail(jsonObjectResult
							.optString("email"));// 邮箱
					MyApplication.user.setNickname(jsonObjectResult
							.optString("nick_name"));// 昵称
					MyApplication.user.setAvatar(jsonObjectResult
							.optString("portrait"));
					MyApplication.user.setPhone(jsonObjectResult
							.optString("phone"));
					
					// The first entry whose is_default is "1" supplies the community. For example,
					// entries with is_default "0" and then "1" select the second entry.
					JSONArray jsonArrayOftern = jsonObjectResult
							.optJSONArray("often");
					if (jsonArrayOftern != null && jsonArrayOftern.length() > 0) {
						for (int i = 0; i < jsonArrayOftern.length(); i++) {
							CommunityOffen communityOften = new CommunityOffen();
							JSONObject jsonObjectOften = jsonArrayOftern
									.getJSONObject(i);
							String isDefault = jsonObjectOften
									.optString("is_default");
							if (!TextUtils.isEmpty(isDefault)
									&& "1".equalsIgnoreCase(isDefault)) {
								MyApplication.user.setCommunityId(jsonObjectOften
										.optString("community_id"));// 社区id
								MyApplication.user.setCommunityName(jsonObjectOften
										.optString("community_name"));// 社区名称
								break;
							}
						}
					}
					
					// This loop runs after the "often" loop, so a default entry here overwrites
					// the community chosen there. When neither array has a default entry, the user
					// keeps the community fields it already had.
					JSONArray jsonArrayCommunity = jsonObjectResult
							.optJSONArray("community");
					if (jsonArrayCommunity != null && jsonArrayCommunity.length() > 0) {
						for (int i = 0; i < jsonArrayCommunity.length(); i++) {
							CommunityOffen communityOften = new CommunityOffen();
							JSONObject jsonObjectOften = jsonArrayCommunity
									.getJSONObject(i);
							String isDefault = jsonObjectOften
									.optString("is_default");
							if (!TextUtils.isEmpty(isDefault)
									&& "1".equalsIgnoreCase(isDefault)) {
								MyApplication.user.setCommunityId(jsonObjectOften
										.optString("community_id"));// 社区id
								MyApplication.user.setCommunityName(jsonObjectOften
										.optString("community_name"));// 社区名称
								break;
							}
						}
					}

					JSONObject jsonObjectStore = jsonObjectResult
							.optJSONObject("store");
					if (jsonObjectStore != null) {
						MyApplication.user.setStoreId(jsonObjectStore
								.optString("store_id"));// 商铺id
						MyApplication.user.setStoreName(jsonObjectStore
								.optString("store_name"));// 商铺名称
						MyApplication.user.setStoreLogo(jsonObjectStore
								.optString("store_logo"));// 商铺logo
						MyApplication.user.setStoreState(jsonObjectStore
								.optString("state"));
					}

				}
			}
			
			// This also runs when no user info is stored, copying whatever community id the user
			// already holds.
			MyApplication.communityId = MyApplication.user.getCommunityId();
			
		} catch (Exception e) {
			// An exception is logged and ignored, which can leave the user only partly filled.
			e.printStackTrace();
		}
	}

}
