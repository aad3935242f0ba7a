/*
 * Drives the account and person-centre screens under Robolectric against a BackendServer started
 * before every test, and checks toasts, started intents, finishing state and saved preferences.
 * Each test builds real screens through the Screens helper, types into fields and clicks, while
 * WrapperInterFace is called directly to register accounts and read back what the server stored.
 * MyApplication.user is static and shared: setUp resets it to a blank User, and a successful logIn
 * fills it. Tests that change a password, profile or session register an account of their own with
 * freshAccount. The rest use Screens.logIn.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.SmsInbox;

/**
 * The account and the person centre: forgotten and changed password, the person centre in MainActivity's tab
 * and its entries, personal info, settings (version check, logout), account manager and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Reads the app's shared preferences, so tests can see the saved download id and check that
	 * logout blanked the saved login values.
	 */
	private SharedPreferencesSettings preferences;

	@Before
	public void setUp() {
		// Started before every test, so each test can reach the server whatever ran before it.
		BackendServer.start();
		// A blank User drops any session a previous test left in the static field, so each test
		// starts logged out.
		MyApplication.user = new User();
		preferences = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String account = freshAccount("old-pw-1");
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.click(login, R.id.textview_forget_password);
		Activity forget = Screens.next(login);
		assertTrue(forget instanceof ForgetPasswordActivity);

		Screens.type(forget, R.id.edittext_password, "new-pw-2");
		Screens.click(forget, R.id.textview_sure);
		// With only a password typed, the empty account is reported before any code is requested
		// or checked.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		Screens.type(forget, R.id.edittext_account, account);
		Screens.click(forget, R.id.textview_get_valid_code);
		// A successful code request turns the button into a countdown that starts at 60.
		assertEquals("验证码已发送(60)", Screens.text(forget, R.id.textview_get_valid_code));
		// SmsInbox gives the code the BackendServer recorded for this number, which the test then
		// types as a user would.
		String code = SmsInbox.lastCode(account);
		// Picks a code that surely differs from the real one: if the real code is "123456" it
		// types "654321", otherwise "123456".
		Screens.type(forget, R.id.edittext_valid_code, code.equals("123456") ? "654321" : "123456");
		Screens.click(forget, R.id.textview_sure);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code leaves the screen open so the user can try again.
		assertFalse(forget.isFinishing());

		Screens.type(forget, R.id.edittext_valid_code, code);
		Screens.click(forget, R.id.textview_sure);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());

		// The old password is refused with the wrong-password toast, and the new one logs in, so
		// the reset reached the server.
		assertFalse(logIn(account, "old-pw-1"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(account, "new-pw-2"));
	}

	@Test
	public void changedPasswordLogsInAndAWrongOldOneIsRefused() throws Exception {
		String account = freshAccount("first-pw");
		// The change screen needs a logged-in user, because it checks the old password of the
		// current account.
		assertTrue(logIn(account, "first-pw"));
		Activity manager = Screens.start(AccountManagerActivity.class, new Intent());
		Screens.click(manager, R.id.textview_account_security);
		Activity change = Screens.next(manager);
		assertTrue(change instanceof ChangePasswordActivity);

		Screens.type(change, R.id.edittext_old_password, "not-my-pw");
		Screens.type(change, R.id.edittext_new_password1, "second-pw");
		// The two new passwords differ only in their last letter, so the local match check fires
		// before anything is sent.
		Screens.type(change, R.id.edittext_new_password2, "second-pv");
		Screens.click(change, R.id.textview_sure);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		Screens.type(change, R.id.edittext_new_password2, "second-pw");
		Screens.click(change, R.id.textview_sure);
		// With matching new passwords, the server judges the old one, and a wrong one keeps the
		// screen open.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());

		Screens.type(change, R.id.edittext_old_password, "first-pw");
		Screens.click(change, R.id.textview_sure);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());

		// After the change only the new password logs in.
		assertFalse(logIn(account, "first-pw"));
		assertTrue(logIn(account, "second-pw"));
	}

	@Test
	public void personCentreTabShowsTheUserAndTheOrderCounts() throws Exception {
		Screens.logIn();
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// Tapping this tab button puts PersonCenterActivity on show inside MainActivity, as the
		// next assertion checks.
		main.findViewById(R.id.imageview_smart_home).performClick();
		// Gives the tab time to load the user and the order counts before the nickname is read.
		Screens.settle(1500);
		assertTrue(Screens.shown(main) instanceof PersonCenterActivity);
		assertEquals("小王", Screens.text(main, R.id.textview_nickname));
		String avatar = "http://www.community-shop.example/data/files/avatar/1.png";
		// Polls up to 50 times with 100 ms between, about 5 seconds at most, until ImageLoader has
		// the avatar bitmap in its memory cache.
		for (int i = 0; i < 50 && MemoryCacheUtils.findCachedBitmapsForImageUri(avatar,
				ImageLoader.getInstance().getMemoryCache()).isEmpty(); i++) {
			Screens.settle(100);
		}
		assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, ImageLoader.getInstance().getMemoryCache()).isEmpty());

		// the badges show the stand-in's counts for the user (other classes' tests may change the resident's orders)
		JSONArray counts = new JSONObject(WrapperInterFace.userOrderNums(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken())).getJSONArray("result");
		// The fifth badge shows the unread booking count, which comes from a different call than
		// the four order counts.
		String books = new JSONObject(WrapperInterFace.userUnread(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken())).getJSONObject("result").getString("book_count");
		// The first four badges match the four entries of the counts array in order, and the last
		// one matches book_count.
		int[] badges = { R.id.textview_wait_for_pay_num, R.id.textview_wait_for_send_num,
				R.id.textview_wait_for_reveiver_num, R.id.textview_wait_for_evaluation_num,
				R.id.textview_my_bookings_num };
		for (int i = 0; i < badges.length; i++) {
			// For example, i = 4 takes books, and i = 0 takes counts[0], the waiting-for-payment
			// number.
			String count = i < 4 ? counts.getString(i) : books;
			TextView badge = (TextView) Screens.shown(main).findViewById(badges[i]);
			// A count of "0" hides the badge (INVISIBLE), and any other count shows it; the count
			// is the assertion's message so a failure names it.
			assertEquals(count, "0".equals(count) ? View.INVISIBLE : View.VISIBLE, badge.getVisibility());
			if (!"0".equals(count)) {
				assertEquals(count, badge.getText().toString());
			}
		}
	}

	@Test
	public void personCentreEntriesOpenTheirScreensAndShareRunsOnTheStandIn() throws Exception {
		Screens.logIn();
		Activity centre = Screens.start(PersonCenterActivity.class, new Intent());
		// A LinkedHashMap keeps insertion order, so the entries are clicked in the order listed;
		// two different views lead to MyBookingListActivity.
		Map<Integer, Class<?>> entries = new LinkedHashMap<Integer, Class<?>>();
		entries.put(R.id.imageview_settings, SettingsActivity.class);
		entries.put(R.id.circleiamgeview_avatar, PersonInfoActivity.class);
		entries.put(R.id.textview_coupon, CouponListActivity.class);
		entries.put(R.id.textview_after_sale, OrderAfterSaleActivity.class);
		entries.put(R.id.textview_groupbuy, MyGroupbuyOrderListActivity.class);
		entries.put(R.id.textview_my_collect, CollectActivity.class);
		entries.put(R.id.textview_my_property, MyPropertyMainActivity.class);
		entries.put(R.id.linearlayout_my_bookings, MyBookingListActivity.class);
		entries.put(R.id.textview_my_bookings, MyBookingListActivity.class);
		entries.put(R.id.textview_my_convenience_service, MyConvenienceServiceListActivity.class);
		entries.put(R.id.textview_account_manager, AccountManagerActivity.class);
		entries.put(R.id.textview_change_community, CommunitySwitchActivity.class);
		entries.put(R.id.linearlayout_apply_saller, ApplyOpenShopActivity.class);
		entries.put(R.id.textview_product_manager, StoreProductManagerListActivity.class);
		entries.put(R.id.textview_order_manager, StoreOrderManagerListActivity.class);
		entries.put(R.id.textview_store_home, StoreHomeActivity.class);
		for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
			centre.findViewById(entry.getKey()).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is checked
			// against only the screen it started.
			assertEquals(entry.getValue().getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		int[] orderTabs = { R.id.textview_all_orders, R.id.textview_wait_for_pay, R.id.textview_wait_for_send,
				R.id.textview_wait_for_reveiver, R.id.textview_wait_for_evaluation };
		// Each order tab opens MyOrderListActivity with its own index 0 to 4 as INTENT_KEY_FROM;
		// the default -1 makes a missing extra fail.
		for (int i = 0; i < orderTabs.length; i++) {
			centre.findViewById(orderTabs[i]).performClick();
			Intent intent = shadowOf(centre).getNextStartedActivity();
			assertEquals(MyOrderListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i, intent.getIntExtra(MyOrderListActivity.INTENT_KEY_FROM, -1));
		}

		// Share starts a chooser that wraps an ACTION_SEND intent whose text ends with the app's
		// address.
		centre.findViewById(R.id.linearlayout_share).performClick();
		Intent chooser = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.community-app.example/"));
	}

	@Test
	public void personalInfoChangesAreStoredAndComeBack() throws Exception {
		String account = freshAccount("info-pw");
		assertTrue(logIn(account, "info-pw"));
		Activity manager = Screens.start(AccountManagerActivity.class, new Intent());
		Screens.click(manager, R.id.textview_person_info);
		Activity info = Screens.next(manager);
		assertTrue(info instanceof PersonInfoActivity);
		// The phone field comes filled with the account, and sex shows the male label for a new
		// account.
		assertEquals(account, Screens.text(info, R.id.edittext_phone));
		assertEquals("男", Screens.text(info, R.id.textview_sex));

		// Saving with an empty nickname is refused before any other field is looked at.
		Screens.click(info, R.id.textview_save);
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		Screens.type(info, R.id.edittext_nickname, "阿明");
		Screens.type(info, R.id.edittext_email, "aming@mail.example");
		Screens.type(info, R.id.edittext_me_intro, "爱跑步");

		Screens.click(info, R.id.textview_sex);
		Activity sex = Screens.next(info);
		// Choosing the female row and handing the result back sets the sex label on the info
		// screen.
		Screens.click(sex, R.id.linearlayout_female);
		Screens.returnResult(sex, info);

		Screens.click(info, R.id.textview_birthday);
		Activity picker = Screens.next(info);
		// The year wheel starts 100 years back, so 1992 sits at index 1992 - (thisYear - 100); in
		// 2025 that is 1992 - 1925 = 67.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(1992 - (thisYear - 100));
		((AbstractWheel) picker.findViewById(R.id.city)).setCurrentItem(4);
		((AbstractWheel) picker.findViewById(R.id.area)).setCurrentItem(19);
		// The month and day wheels count from zero, so index 4 is month 5 and index 19 is day 20,
		// as the next assertion shows.
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, info);
		// Right after picking, the date shows without zero padding; once reloaded from the server
		// it shows "05".
		assertEquals("1992年5月20日", Screens.text(info, R.id.textview_birthday));

		Screens.click(info, R.id.imageview_avatar);
		Activity icon = Screens.next(info);
		Screens.click(icon, R.id.textview_camera);
		Screens.returnResult(icon, info);
		// Choosing the camera makes the info screen start ACTION_IMAGE_CAPTURE with an output Uri
		// for the photo.
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real JPEG where the camera would have put the photo, before the result is
		// delivered.
		writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Screens.settle(500);
		// After the photo comes back, the info screen starts a crop of it with its own output Uri,
		// which also gets a picture.
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		writePicture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Gives the cropped picture time to be uploaded before saving.
		Screens.settle(1500);

		Screens.click(info, R.id.textview_save);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("阿明", MyApplication.user.getNickname());
		// The saved avatar is the path the server gave the uploaded picture, under its upload
		// folder.
		assertTrue(MyApplication.user.getAvatar().startsWith("data/files/upload/photo/"));

		// A new info screen reads the profile back, so every field shows what the server stored,
		// including the zero-padded birthday.
		Activity again = Screens.start(PersonInfoActivity.class, new Intent());
		assertEquals("阿明", Screens.text(again, R.id.edittext_nickname));
		assertEquals("aming@mail.example", Screens.text(again, R.id.edittext_email));
		assertEquals("爱跑步", Screens.text(again, R.id.edittext_me_intro));
		assertEquals("女", Screens.text(again, R.id.textview_sex));
		assertEquals("1992年05月20日", Screens.text(again, R.id.textview_birthday));
	}

	@Test
	public void settingsDownloadTheNewerVersionWhoseEndOpensTheInstaller() throws Exception {
		Screens.logIn();
		Activity centre = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(centre, R.id.imageview_settings);
		Activity settings = Screens.next(centre);
		// The installed version shows as "V1.0".
		assertEquals("V1.0", Screens.text(settings, R.id.textview_app_version));

		// Tapping the label checks the server's version; a newer one brings a dialog with the
		// newer-version message.
		Screens.click(settings, R.id.textview_app_version_label);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.version_have_newwest), shadowOf(dialog).getMessage().toString());
		// Confirming enqueues the download with DownloadManager and saves its id.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle(300);

		// The default -1 shows whether the id was saved; it must equal the static id
		// SettingsActivity kept.
		long id = preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_APK_DOWNLOAD_ID, -1L);
		assertEquals(SettingsActivity.downloadId, id);
		DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		// The enqueued request points at the newer APK that the server offers.
		assertEquals("http://www.shop.example/download/SmartCommunity-1.1.apk",
				shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

		// DownloadEndBroadcastReceiver: another download's end opens nothing, the saved one's the installer
		Application app = RuntimeEnvironment.getApplication();
		// A completion broadcast for a different id (id + 1) must start nothing.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		Screens.settle(200);
		assertNull(shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Screens.settle(200);
		// The saved id's completion starts ACTION_VIEW with the APK MIME type, which opens the
		// installer.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void logoutClosesTheScreensAndEndsTheSession() throws Exception {
		String account = freshAccount("bye-pw");
		assertTrue(logIn(account, "bye-pw"));
		// The uid and token are kept so the server can be asked about the session after logout.
		String uid = MyApplication.user.getUid();
		String token = MyApplication.user.getAccessToken();
		Activity manager = Screens.start(AccountManagerActivity.class, new Intent());
		// Each account manager entry starts its own screen, checked one by one.
		int[] entries = { R.id.textview_person_info, R.id.textview_account_security, R.id.textview_address_manager };
		Class<?>[] screens = { PersonInfoActivity.class, ChangePasswordActivity.class, AddressManagerListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			manager.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		}
		// Settings is opened while the account manager is still open, so logout must finish both.
		Activity settings = Screens.start(SettingsActivity.class, new Intent());

		Screens.click(settings, R.id.textview_logout);
		// Logout starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(manager.isFinishing());
		assertTrue(settings.isFinishing());
		// The default "x" tells a blanked value ("") apart from a missing key.
		assertEquals("", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_ACCESSTOKEN, "x"));
		assertEquals("", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO, "x"));
		assertEquals("", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PASSWORD, "x"));
		// Status 10002 for the old uid and token shows the server ended the session too.
		assertEquals(10002, new JSONObject(WrapperInterFace.userInfo(uid, token)).getInt("status"));
	}

	@Test
	public void feedbackNeedsTextAndContactAndIsSent() throws Exception {
		// Feedback works without a login.
		Activity settings = Screens.start(SettingsActivity.class, new Intent());
		Screens.click(settings, R.id.textview_feedback);
		Activity feedback = Screens.next(settings);
		assertTrue(feedback instanceof FeedbackActivity);

		Screens.type(feedback, R.id.edittext_phone, "13700001111");
		Screens.click(feedback, R.id.textview_send);
		// With only a phone typed, the missing content is reported first.
		assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());
		Screens.type(feedback, R.id.edittext_phone, "");
		Screens.type(feedback, R.id.edittext_content, "小区门口路灯坏了");
		Screens.click(feedback, R.id.textview_send);
		// With content but no contact, the missing contact is reported.
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());

		// suggestionId sends a suggestion itself: before is one id, the real send takes the next,
		// and the later call one more, so before + 2; with before = 7, the feedback gets 8 and the
		// check reads 9.
		int before = suggestionId();
		Screens.type(feedback, R.id.edittext_phone, "13700001111");
		Screens.click(feedback, R.id.textview_send);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		assertEquals(before + 2, suggestionId());
	}

	@Test
	public void forgetScreenWantsAMobileNumberWaitsOutTheCountdownAndTheCodeWorksOnce() throws Exception {
		String account = freshAccount("pw-a");
		Activity forget = Screens.start(ForgetPasswordActivity.class, new Intent());
		// Dropping the first digit leaves ten digits, which is refused as not a mobile number, and
		// no code is recorded for it.
		Screens.type(forget, R.id.edittext_account, account.substring(1));
		Screens.click(forget, R.id.textview_get_valid_code);
		assertEquals("账号不合法，必须是手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, SmsInbox.lastCode(account.substring(1)));

		Screens.type(forget, R.id.edittext_account, account);
		Screens.click(forget, R.id.textview_get_valid_code);
		String code = SmsInbox.lastCode(account);
		// A second request inside the countdown is refused with a wait message, and the recorded
		// code stays the same.
		Screens.click(forget, R.id.textview_get_valid_code);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("秒之后才能重新获取验证码"));
		assertEquals(code, SmsInbox.lastCode(account));

		Screens.type(forget, R.id.edittext_password, "pw-b");
		Screens.type(forget, R.id.edittext_valid_code, code);
		Screens.click(forget, R.id.textview_sure);
		assertTrue(forget.isFinishing());
		// A new screen given the already used code is refused, so the password stays "pw-b".
		forget = Screens.start(ForgetPasswordActivity.class, new Intent());
		Screens.type(forget, R.id.edittext_account, account);
		Screens.type(forget, R.id.edittext_password, "pw-c");
		Screens.type(forget, R.id.edittext_valid_code, code);
		Screens.click(forget, R.id.textview_sure);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(account, "pw-b"));
	}

	@Test
	public void logoutOfAnEndedSessionStillClearsTheSavedLogin() throws Exception {
		String account = freshAccount("gone-pw");
		assertTrue(logIn(account, "gone-pw"));
		// Ends the session on the server directly (status 0), so the app's saved token is already
		// dead when logout runs.
		assertEquals(0, new JSONObject(WrapperInterFace.userLogout(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken())).getInt("status"));
		Activity settings = Screens.start(SettingsActivity.class, new Intent());
		// Logout still finishes settings and blanks the saved user info although the server
		// session is gone.
		Screens.click(settings, R.id.textview_logout);
		assertTrue(settings.isFinishing());
		assertEquals("", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO, "x"));
	}

	/** Registers an account of its own on the stand-in. */
	private static String freshAccount(String password) throws Exception {
		// "137" plus the last 8 digits of nanoTime, zero padded (42 gives "13700000042"), makes an
		// 11-digit mobile-style number.
		String account = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		// Requests a register code, whose value the server returns in result, then registers with
		// it; status 0 means success.
		assertEquals(0, new JSONObject(WrapperInterFace.userRegister(account, password,
				new JSONObject(WrapperInterFace.smsRequest(account, "register")).getString("result"))).getInt("status"));
		return account;
	}

	/** Logs in through LoginActivity; true when the screen closed with RESULT_OK. */
	private static boolean logIn(String account, String password) throws Exception {
		// Each call opens a new LoginActivity, so it does not depend on any earlier screen.
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, account);
		Screens.type(login, R.id.edittext_password, password);
		Screens.click(login, R.id.textview_login);
		// A refused login keeps the screen open, so both finishing and RESULT_OK are needed for
		// true.
		return login.isFinishing() && shadowOf(login).getResultCode() == Activity.RESULT_OK;
	}

	/** The id the stand-in gives a suggestion sent now (one more row). */
	private static int suggestionId() throws Exception {
		// Sends a suggestion with empty contact straight through WrapperInterFace; each call adds
		// a row and returns that row's id.
		return new JSONObject(WrapperInterFace.suggest("计数", "")).getInt("result");
	}

	private static void writePicture(Uri uri) throws Exception {
		// The Uri's path is used as a plain file path, so the parent folders are created first.
		File file = new File(uri.getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 4x4 ARGB bitmap saved as JPEG at quality 90 gives the screen a real, decodable image
		// file.
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
