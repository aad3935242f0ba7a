/*
 * Runs BaseActivity.getUserInfo under Robolectric against a saved login JSON and checks what it
 * writes to the static MyApplication.user and MyApplication.communityId. The password and the
 * access token are saved under their own preference keys in setUp, apart from the JSON, so the
 * tests can show which of them survive a failed or empty login.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseActivity.getUserInfo: the saved login that every screen restores the user from. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	private Context context;
	private SharedPreferencesSettings preferences;

	@Before
	public void setUp() {
		// MyApplication.user is static and shared by every test, so each test starts from a fresh
		// User.
		MyApplication.user = new User();
		context = RuntimeEnvironment.getApplication();
		preferences = new SharedPreferencesSettings(context);
		preferences.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PASSWORD, "secret");
		preferences.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_ACCESSTOKEN, "token-1");
	}

	@Test
	public void defaultOfTheCommunityListWinsAndTheStoreIsKept() {
		// Both lists mark a default (3 in "often", 4 in "community"); the expected 4 shows that
		// the "community" list decides when it is present.
		save("{\"status\":0,\"result\":{\"user_id\":\"7\",\"user_name\":\"13900000000\","
				+ "\"often\":[{\"is_default\":\"0\",\"community_id\":\"2\",\"community_name\":\"B\"},"
				+ "{\"is_default\":\"1\",\"community_id\":\"3\",\"community_name\":\"C\"}],"
				+ "\"community\":[{\"is_default\":\"1\",\"community_id\":\"4\",\"community_name\":\"D\"}],"
				+ "\"store\":{\"store_id\":\"9\",\"store_name\":\"S\",\"state\":\"1\"}}}");
		BaseActivity.getUserInfo(context);
		assertEquals("7", MyApplication.user.getUid());
		assertEquals("13900000000", MyApplication.user.getAccount());
		// The token comes from its own key, set in setUp, not from the JSON.
		assertEquals("token-1", MyApplication.user.getAccessToken());
		assertEquals("4", MyApplication.communityId);
		assertEquals("D", MyApplication.user.getCommunityName());
		assertEquals("9", MyApplication.user.getStoreId());

		// a later login without a store or a "community" list keeps the store, takes the often default
		save("{\"status\":0,\"result\":{\"user_id\":\"7\",\"often\":[{\"is_default\":\"1\",\"community_id\":\"3\"}]}}");
		BaseActivity.getUserInfo(context);
		assertEquals("3", MyApplication.communityId);
		// Store 9 from the first login is still expected, since this JSON carries no store.
		assertEquals("9", MyApplication.user.getStoreId());
	}

	@Test
	public void failedOrMissingLoginRestoresOnlyThePassword() {
		// Although token-1 is saved, a non-zero status leaves the access token unset; only the
		// password is restored.
		save("{\"status\":10002,\"error\":\"x\"}");
		BaseActivity.getUserInfo(context);
		assertEquals("secret", MyApplication.user.getPassword());
		assertEquals(null, MyApplication.user.getAccessToken());

		save("");
		// With no User at all, getUserInfo must create one before it can set the password.
		MyApplication.user = null;
		BaseActivity.getUserInfo(context);
		assertEquals("secret", MyApplication.user.getPassword());
		assertEquals(null, MyApplication.user.getUid());
	}

	private void save(String userInfo) {
		preferences.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO, userInfo);
	}
}
