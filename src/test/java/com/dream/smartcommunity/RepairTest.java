/*
 * Robolectric tests that drive the repair screens as a user would and check what they show. They
 * open the repair list from HomeActivity, report a repair with a type, a home and two camera
 * photos, then read the list rows and the detail. Other tests cover the person-centre handling
 * screens, the need for a bound home, and a pull-down after a full page. Accounts come either from
 * Screens.logIn or from form requests made by post, whose reply must carry status 0; the uid and
 * token are written into MyApplication.user, which setUp replaces before each test. The helpers
 * openRow and openPicture click a view and then run whatever screen it started through
 * Screens.next.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.warrantydeal.WarrantyDealDetailActivity;
import com.dream.smartcommunity.warrantydeal.WarrantyDealListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Repairs: reporting one (WarrantyAddActivity), my repairs and their detail, and the handling screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RepairTest {

	/**
	 * Runs before every test; a new User means no uid or token from an earlier test carries over.
	 */
	@Before
	public void setUp() {
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void reportedRepairWithTypeCommunityAndPhotoIsListed() throws Exception {
		// A new account with a home bound, so the list opens instead of sending the user off to
		// bind one; being new, it has no repairs yet, hence the empty layout below.
		String phone = freshResident(true);
		Activity list = openRepairsFromHome();
		assertTrue(list.findViewById(R.id.linearlayout_empty).getVisibility() == View.VISIBLE);
		Screens.click(list, R.id.textview_add_warranty);
		// Screens.next runs whatever the list started last, which the click must have made the add
		// screen.
		WarrantyAddActivity add = (WarrantyAddActivity) Screens.next(list);

		Screens.click(add, R.id.textview_type);
		Activity types = Screens.next(add);
		((AbstractWheel) types.findViewById(R.id.country)).setCurrentItem(3);
		Screens.click(types, R.id.textview_next);
		// Feeds the picker's finishing result into the add screen and lets it settle before the
		// next picker.
		Screens.returnResult(types, add);
		Screens.click(add, R.id.textview_change_estate);
		Activity homes = Screens.next(add);
		// The home picker is confirmed with its first choice, which the next assertion expects to
		// be the estate bound by freshResident.
		Screens.click(homes, R.id.textview_next);
		Screens.returnResult(homes, add);
		assertEquals("水电设施", Screens.text(add, R.id.textview_type));
		assertEquals("碧水湾", Screens.text(add, R.id.textview_estate));

		// two photos, each taken by the camera into the file it is given, then cropped (the crop app writes its output)
		for (int photo = 0; photo < 2; photo++) {
			// The choice screen is opened and answered first; only after its result does the add
			// screen start the camera intent read below.
			Screens.click(add, R.id.imageview_add_pic);
			Activity choice = Screens.next(add);
			Screens.click(choice, R.id.textview_camera);
			Screens.returnResult(choice, add);
			Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// No camera app runs, so a real 8×8 PNG is written at the EXTRA_OUTPUT path before the
			// OK result is delivered.
			writePng(new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
			// The camera result makes the screen start a crop intent, whose output file is
			// likewise written before its result arrives.
			Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
			writePng(new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
			// Gives the screen's worker threads and looper time to finish with this photo before
			// the next round.
			Screens.settle(1500);
		}
		assertEquals(2, ((android.widget.AdapterView<?>) add.findViewById(R.id.gallery_pic)).getAdapter().getCount());

		// A save with no content must be refused with a toast before anything is sent.
		Screens.click(add, R.id.textview_save);
		assertEquals("请填写报修内容", ShadowToast.getTextOfLatestToast());
		Screens.type(add, R.id.edittext_content, "卫生间下水道堵塞");
		Screens.type(add, R.id.edittext_name, "赵磊");
		Screens.type(add, R.id.edittext_phone, phone);
		Screens.type(add, R.id.edittext_detail_address, "碧水湾1栋101");
		Screens.click(add, R.id.textview_save);
		// Only a successful save finishes with RESULT_OK; handing that to the list makes it reload
		// and show the new row.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Screens.returnResult(add, list);
		List<String> texts = Screens.texts(list);
		assertTrue(texts.toString(), texts.contains("卫生间下水道堵塞"));
		assertTrue(texts.contains("未受理"));

		// its detail holds what was sent, and the uploaded photo
		WarrantyDetailActivity detail = (WarrantyDetailActivity) openRow(list, "卫生间下水道堵塞");
		assertEquals("赵磊", Screens.text(detail, R.id.textview_name));
		assertEquals("碧水湾1栋101", Screens.text(detail, R.id.textview_address));
		assertEquals(2, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpage_guide)).getAdapter().getCount());
	}

	@Test
	public void myRepairsShowStateHandlersAndPhoto() throws Exception {
		Screens.logIn();
		Activity list = openRepairsFromHome();
		List<String> texts = Screens.texts(list);
		// The two repairs must appear in this order in the list's texts.
		assertTrue(texts.toString(), texts.indexOf("楼道灯不亮") < texts.indexOf("厨房水龙头漏水"));
		assertTrue(texts.contains("已处理"));
		assertTrue(texts.contains("未受理"));

		Activity detail = openRow(list, "厨房水龙头漏水");
		texts = Screens.texts(detail);
		assertTrue(texts.toString(), texts.contains("物业前台"));
		assertTrue(texts.contains("更换阀芯，已修好"));
		// Seconds times 1000 gives milliseconds (1714790000 s → 1714790000000 ms), formatted with
		// the app's own TimeUtil and pattern so the expected text matches the screen's.
		assertTrue(texts.contains(TimeUtil.longToString(1714790000L * 1000, "yyyy-MM-dd HH:mm")));
		Activity picture = openPicture(detail);
		assertTrue(picture instanceof PictureViewActivity);
		// The picture screen gets the photo paths as a string list; its first entry must be this
		// path.
		assertEquals("data/files/event/1/1.jpg",
				picture.getIntent().getStringArrayListExtra(PictureViewActivity.INTENT_KEY_PICTURE_LIST).get(0));
	}

	@Test
	public void handlingScreensFromThePersonCentreListAndShowTheRepairs() throws Exception {
		Screens.logIn();
		PersonCenterActivity person = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(person, R.id.linearlayout_warranty_deal);
		Activity list = Screens.next(person);
		assertTrue(list instanceof WarrantyDealListActivity);
		assertTrue(Screens.texts(list).contains("楼道灯不亮"));
		Activity detail = openRow(list, "厨房水龙头漏水");
		assertTrue(detail instanceof WarrantyDealDetailActivity);
		assertTrue(Screens.texts(detail).contains("李师傅"));
	}

	/** A resident without a bound home is sent to bind one; another's repair is not shown. */
	@Test
	public void repairsNeedABoundHomeAndOnlyOwnRepairsOpen() throws Exception {
		// An account with no home bound.
		freshResident(false);
		Activity list = openRepairsFromHome();
		assertEquals("当前小区未绑定物业", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the list must start MyPropertyAddActivity.
		assertEquals(MyPropertyAddActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Repair "1" belongs to another account, so the detail is refused and its content field
		// stays empty.
		Activity detail = Screens.start(WarrantyDetailActivity.class,
				new Intent().putExtra(WarrantyDetailActivity.INTENT_KEY_WARRANTY_ID, "1"));
		assertEquals("报修不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", Screens.text(detail, R.id.textview_content));
	}

	/** A pull-down after a page with more behind it loads the first page again, not the next one. */
	@Test
	public void pullDownAfterAFullPageShowsTheNewestAgain() throws Exception {
		// Logs an existing account in through the form API rather than the login screen.
		JSONObject user = post("user/login/", "account", "13800138002", "password", "32a78cade76effc2e2602fef9b025fb9")
				.getJSONObject("result");
		MyApplication.user.setUid(user.getString("user_id"));
		MyApplication.user.setAccessToken(user.getString("access_token"));
		Activity list = openRepairsFromHome();
		assertEquals(10, rowCount(list));
		// false pulls down from the top; the row count staying at 10 and the newest row being
		// shown again mean the first page was reloaded rather than a further page added.
		Screens.pull(list, R.id.pull_refresh_list, false);
		assertEquals(10, rowCount(list));
		assertTrue(Screens.texts(list).contains("2栋报修12"));
	}

	/**
	 * The pull-to-refresh ListView may hold header and footer views; subtracting them leaves data
	 * rows only, e.g. 12 − 1 header − 1 footer = 10.
	 */
	private static int rowCount(Activity list) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/**
	 * The home click may start other screens too; started intents are discarded until one for
	 * WarrantyListActivity is found, which is then run.
	 */
	private static Activity openRepairsFromHome() throws Exception {
		HomeActivity home = Screens.start(HomeActivity.class, new Intent());
		Screens.click(home, R.id.linearlayout_warranty);
		Intent intent = shadowOf(home).getNextStartedActivity();
		while (intent != null && !WarrantyListActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(home).getNextStartedActivity();
		}
		return Screens.start(WarrantyListActivity.class, intent);
	}

	/** Clicks the list row that shows the text and starts the screen it opens. */
	private static Activity openRow(Activity list, String content) throws Exception {
		// Only the children currently laid out are searched, so a row off screen is not found and
		// the AssertionError below is raised.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.textview_item_title);
			if (title != null && content.equals(title.getText().toString())) {
				row.performClick();
				return Screens.next(list);
			}
		}
		throw new AssertionError("no row " + content);
	}

	/**
	 * Clicks the pager's first child, which opens the picture viewer.
	 */
	private static Activity openPicture(Activity detail) throws Exception {
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.viewpage_guide);
		pager.getChildAt(0).performClick();
		return Screens.next(detail);
	}

	/**
	 * mkdirs creates any missing parent directories; ImageIO writes an 8×8 RGB image as PNG.
	 */
	private static void writePng(File file) throws Exception {
		file.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", file);
	}

	/**
	 * Registers a new account on the stand-in (with a home in 碧水湾 when asked) and makes it the app's user;
	 * returns its phone number.
	 */
	private static String freshResident(boolean withHome) throws Exception {
		// "139" plus 8 digits taken from microseconds modulo 10^8 and zero-padded, e.g.
		// 123456789012 → 56789012 → "13956789012", so each call registers a different number.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
		// The SMS reply's result is the code that the register call needs.
		String code = post("sms/", "phone", phone, "type", "register").getString("result");
		JSONObject user = post("user/register/", "account", phone, "password", "e14fcd72fc01736928c70c08a0328de5",
				"code", code).getJSONObject("result");
		String uid = user.getString("user_id");
		String token = user.getString("access_token");
		if (withHome) {
			// Binds the new account to community 2 with a building, room and owner details, giving
			// it the home the repair screens require.
			post("community/", "type", "bind", "user_id", uid, "access_token", token, "community_id", "2",
					"building", "1栋", "room", "101", "owner_name", "赵磊", "owner_identity", "440305199202021234");
		}
		// The app's screens act as whatever account MyApplication.user holds.
		MyApplication.user.setUid(uid);
		MyApplication.user.setAccessToken(token);
		MyApplication.user.setPhone(phone);
		return phone;
	}

	/**
	 * params alternate name and value; values are URL-encoded as UTF-8, names are not, e.g.
	 * ("a","1","b","x y") → "a=1&b=x+y". An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static JSONObject post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.shop.example/" + path).openConnection();
		// setDoOutput makes HttpURLConnection send the form as a POST body.
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		InputStream in = connection.getInputStream();
		JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		// Any status other than 0 fails the test, with the whole reply as the message.
		assertEquals(reply.toString(), 0, reply.getInt("status"));
		return reply;
	}
}
