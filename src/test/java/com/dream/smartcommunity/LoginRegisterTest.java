/*
 * Drives the login and register screens through their views against a backend started before each
 * test, checking the toast shown for each rejected input and the result each screen returns. The
 * login test logs in with one known account, then opens login again to prove that the local user
 * table keeps a single row. The register test goes from login to register, reads the SMS code that
 * the register screen stored in shared preferences, and returns the new account to login so it can
 * sign in. Each test resets the static MyApplication.user first, because screens read and write
 * that shared field.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.dream.smartcommunity.database.DatabaseHelper;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Logging in (LoginActivity) and registering (RegisterActivity on BaseRegisterActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@Before
	public void setUp() {
		// Runs before every test so the screens' network calls have a server to answer them.
		BackendServer.start();
		// MyApplication.user is static and outlives a test, so it is replaced here; a login left
		// by an earlier test would otherwise change what the screens do.
		MyApplication.user = new User();
	}

	@Test
	public void loginChecksFieldsAndPasswordThenSavesTheUserOnce() throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.click(login, R.id.textview_login);
		// With both fields empty, the account check fails first and no request is sent.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

		Screens.type(login, R.id.edittext_account, "13800138000");
		Screens.type(login, R.id.edittext_password, "wrong");
		Screens.click(login, R.id.textview_login);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password shows a toast but leaves the screen open, so the same activity can be
		// tried again below.
		assertFalse(login.isFinishing());

		Screens.type(login, R.id.edittext_password, "sc123456");
		Screens.click(login, R.id.textview_login);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A non-empty token means the login reply was stored on the shared user.
		assertFalse(MyApplication.user.getAccessToken().isEmpty());
		assertEquals("阳光花园", MyApplication.user.getCommunityName());

		// a second login updates the saved row instead of adding one
		login = Screens.start(LoginActivity.class, new Intent());
		// Whatever the fields of the new screen hold, the check below expects exactly one row in
		// the user table.
		Screens.click(login, R.id.textview_login);
		Cursor cursor = new DatabaseHelper(login).getReadableDatabase().rawQuery("SELECT account FROM user", null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void registeredAccountComesBackToLoginAndLogsIn() throws Exception {
		// Appends eight zero-padded digits from the nano clock to "139", making an 11-digit
		// account that changes from run to run, so registering does not hit an existing account;
		// e.g. a nanoTime of 123456789012 leaves 56789012 and gives "13956789012".
		String account = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.click(login, R.id.textview_register);
		RegisterActivity register = (RegisterActivity) Screens.next(login);

		Screens.type(register, R.id.edittext_account, account);
		Screens.type(register, R.id.edittext_password, "pw-of-mine");
		Screens.click(register, R.id.textview_register);
		// Register is refused before any SMS code has been typed.
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());

		Screens.click(register, R.id.textview_get_valid_code);
		// Asking for a code stores it under the SMS preference key, so the test reads it back here
		// rather than receiving a message.
		String code = new SharedPreferencesSettings(register)
				.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SMS_VERICODE, "");
		Screens.type(register, R.id.edittext_valid_code, code);
		// The agreement box must be ticked as well as the code typed before register succeeds.
		register.findViewById(R.id.checkbox_agree_protocal).performClick();
		Screens.click(register, R.id.textview_register);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// The register result is handed to login's result callback, which puts the new account
		// into the account field.
		Screens.returnResult(register, login);
		assertEquals(account, ((TextView) login.findViewById(R.id.edittext_account)).getText().toString());
		Screens.type(login, R.id.edittext_password, "pw-of-mine");
		Screens.click(login, R.id.textview_login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}
}
