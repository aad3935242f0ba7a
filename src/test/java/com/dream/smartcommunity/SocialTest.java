/*
 * Drives the social screens end to end under Robolectric against a backend started before each
 * test. Helpers register fresh accounts and post shows straight through WrapperInterFace. The
 * tests then open SocialActivity and its sibling screens and click, type, touch and pull through
 * the shared Screens helper, asserting on shown texts, toasts and started intents.
 * MyApplication.user is static state shared by every screen: setUp empties it, and a test that
 * needs a login replaces it before starting a screen. Rows are found by the text they show, so
 * several contents append the poster's uid to set them apart from rows posted by other tests.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dream.smartcommunity.model.SocialShow;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.social.SocialActivity;
import com.dream.smartcommunity.social.SocialAddDynamicActivity;
import com.dream.smartcommunity.social.SocialCircleListActivity;
import com.dream.smartcommunity.social.SocialCommentActivity;
import com.dream.smartcommunity.social.SocialContactActivity;
import com.dream.smartcommunity.social.SocialCreateCircleActivity;
import com.dream.smartcommunity.social.SocialLabelChooseListActivity;
import com.dream.smartcommunity.social.SocialPersonHomeActivity;
import com.dream.smartcommunity.social.SocialShowByLabelListActivity;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The social circle: the social tab's lists, posting a show, comments, a person's home, labels, circles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SocialTest {

	/**
	 * Only register draws from it, to build account numbers.
	 */
	private static final Random RANDOM = new Random();
	/** A 1x1 PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4//8/AAX+Av4N70a4AAAAAElFTkSuQmCC");

	@Before
	public void setUp() {
		// The empty User set next leaves every screen without a login unless a test registers one;
		// the no-login test relies on this reset.
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void socialTabListsNewestHotAndFollowedShowsAndLikingAndFollowingChangeThem() throws Exception {
		// The neighbour posts older first, then newer, so the newest tab must list newer above
		// older.
		User neighbour = register();
		String older = post(neighbour, "楼下新开了一家花店 " + neighbour.getUid());
		String newer = post(neighbour, "花店的多肉很便宜 " + neighbour.getUid());
		// The viewer is a different account from the poster, so the neighbour's rows offer like
		// and follow.
		MyApplication.user = register();

		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.imageview_social).performClick();
		Screens.settle(1500);
		SocialActivity social = (SocialActivity) Screens.shown(main);
		// The first two texts on the main screen come before the social tab titles, so the three
		// titles are texts two to four.
		assertEquals(Arrays.asList("最新", "最热", "兴趣圈"), Screens.texts(main).subList(2, 5));
		List<String> newest = Screens.texts(tab(social, 0).getView());
		assertTrue(newest.indexOf(newer) >= 0 && newest.indexOf(newer) < newest.indexOf(older));
		// Before the viewer follows anyone, the followed tab must not show the neighbour's show.
		assertFalse(Screens.texts(tab(social, 2).getView()).contains(older));

		// Liking older must lift it above newer in the hot tab. Following is per person, so both
		// of the neighbour's shows then appear in the followed tab.
		clickInRow(tab(social, 0), older, R.id.textview_item_praise);
		clickInRow(tab(social, 0), older, R.id.textview_item_follow);
		List<String> hot = refresh(tab(social, 1));
		assertTrue(hot.indexOf(older) >= 0 && hot.indexOf(older) < hot.indexOf(newer));
		assertTrue(refresh(tab(social, 2)).containsAll(Arrays.asList(older, newer)));

		// A second click on each button undoes it: the hot order flips back and the followed tab
		// drops the neighbour.
		clickInRow(tab(social, 0), older, R.id.textview_item_praise);
		clickInRow(tab(social, 0), older, R.id.textview_item_follow);
		hot = refresh(tab(social, 1));
		assertTrue(hot.indexOf(newer) < hot.indexOf(older));
		assertFalse(refresh(tab(social, 2)).contains(older));
	}

	@Test
	public void postedShowWithItsPictureAndTwoLabelsLeadsTheNewestList() throws Exception {
		MyApplication.user = register();
		SocialActivity social = Screens.start(SocialActivity.class, new Intent());
		// On this screen textview_back opens the picture chooser, not a way back.
		Screens.click(social, R.id.textview_back);
		Activity chooser = Screens.next(social);
		assertTrue(chooser instanceof ChangeIconActivity);
		Screens.click(chooser, R.id.textview_camera);
		// Passing the chooser's result back makes SocialActivity fire the camera intent that is
		// read next.
		Screens.returnResult(chooser, social);
		Intent camera = shadowOf(social).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		answerWithPicture(social, camera, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Intent crop = shadowOf(social).getNextStartedActivity();
		// MediaStore.EXTRA_OUTPUT is the string "output", so the crop intent is read with the same
		// key as the camera's.
		answerWithPicture(social, crop, (Uri) crop.getParcelableExtra("output"));
		Activity add = Screens.next(social);
		assertTrue(add instanceof SocialAddDynamicActivity);

		Screens.click(add, R.id.textview_next);
		// The label check runs before the content check: a post with neither is refused for
		// missing labels first.
		assertEquals("请添加标签", ShadowToast.getTextOfLatestToast());
		// Each touch at a new point opens the chooser for a label placed there; the second touch
		// below uses another point.
		Activity labels = touchPicture(add, 40, 60);
		Screens.type(labels, R.id.edittext_search, "烘焙");
		Screens.settle(1500);
		clickRow(labels, "周末烘焙");
		Screens.returnResult(labels, add);
		String own = "多肉" + MyApplication.user.getUid();
		labels = touchPicture(add, 200, 160);
		// The keyword carries the uid so it names no existing label, and textview_add_label
		// creates it.
		Screens.type(labels, R.id.edittext_search, own);
		Screens.click(labels, R.id.textview_add_label);
		Screens.returnResult(labels, add);
		// Labels appear in the order they were added.
		assertEquals(Arrays.asList("周末烘焙", own), Screens.texts(add.findViewById(R.id.absolutelayout_label)));
		Screens.click(add, R.id.textview_next);
		assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());

		String content = "阳台上的多肉开花了 " + MyApplication.user.getUid();
		Screens.type(add, R.id.edittext_content, content);
		Screens.click(add, R.id.textview_next);
		assertTrue(add.isFinishing());
		Fragment newest = tab(Screens.start(SocialActivity.class, new Intent()), 0);
		// The newest show's content is the third text of the tab, that is, the first row's.
		assertEquals(content, Screens.texts(newest.getView()).get(2));
		// Clicking the picture reveals the row's labels, which the next lines read.
		clickInRow(newest, content, R.id.imageview_item_pic);
		List<String> row = Screens.texts(row(newest, content));
		assertTrue(row.containsAll(Arrays.asList("周末烘焙", own)));
	}

	@Test
	public void commentsOfAShowAreListedNewestFirstAfterAnEmptyOneIsRefused() throws Exception {
		String content = post(register(), "谁家的猫在三楼窗台上晒太阳");
		MyApplication.user = register();
		SocialActivity social = Screens.start(SocialActivity.class, new Intent());
		clickInRow(tab(social, 0), content, R.id.textview_item_comment);
		Activity comments = Screens.next(social);
		assertTrue(comments instanceof SocialCommentActivity);
		assertEquals(content, Screens.text(comments, R.id.textview_item_content));
		// gallery_pic is hidden until the show has a like; the like below makes it visible.
		assertEquals(View.GONE, comments.findViewById(R.id.gallery_pic).getVisibility());

		Screens.click(comments, R.id.textview_item_praise);
		Screens.click(comments, R.id.textview_comment_submit);
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		Screens.type(comments, R.id.edittext_commment, "是橘猫吗");
		Screens.click(comments, R.id.textview_comment_submit);
		Screens.type(comments, R.id.edittext_commment, "是隔壁王阿姨家的");
		Screens.click(comments, R.id.textview_comment_submit);
		List<String> shown = Screens.texts(comments.findViewById(R.id.pull_refresh_listview));
		// Each comment row shows three texts with the comment third, so the newest comment is text
		// 2 and the older one text 5. Text 0 is the first row's commenter account.
		assertEquals(Arrays.asList("是隔壁王阿姨家的", "是橘猫吗"), Arrays.asList(shown.get(2), shown.get(5)));
		assertEquals(MyApplication.user.getAccount(), shown.get(0));
		// A sent comment clears the input box.
		assertEquals("", Screens.text(comments, R.id.edittext_commment));
		assertEquals(View.VISIBLE, comments.findViewById(R.id.gallery_pic).getVisibility());

		Screens.click(comments, R.id.textview_item_praise);
		// A second like from the same user is refused with a toast.
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personHomeCountsTheShowsAndFollowingChangesTheFans() throws Exception {
		User neighbour = register();
		post(neighbour, "小区门口的早餐店换了新招牌");
		String content = post(neighbour, "今天的豆浆特别浓");
		MyApplication.user = register();
		SocialActivity social = Screens.start(SocialActivity.class, new Intent());
		clickInRow(tab(social, 0), content, R.id.textview_item_name);
		Activity home = Screens.next(social);
		assertTrue(home instanceof SocialPersonHomeActivity);
		assertEquals(neighbour.getAccount(), Screens.text(home, R.id.textview_title));
		// Both shows posted above count; the grid holds the same two.
		assertEquals("2", Screens.text(home, R.id.textview_photos));
		assertEquals("0", Screens.text(home, R.id.textview_fensi));
		assertEquals(2, ((GridView) home.findViewById(R.id.pull_refresh_grid)).getAdapter().getCount());

		Screens.click(home, R.id.textview_follow);
		// The button text changes at once, but the fans count only changes after the pull-down
		// reload.
		assertEquals("已关注", Screens.text(home, R.id.textview_follow));
		pullDown(home.findViewById(R.id.pull_refresh_scrollview));
		assertEquals("1", Screens.text(home, R.id.textview_fensi));
		assertEquals("已关注", Screens.text(home, R.id.textview_follow));
		Screens.click(home, R.id.textview_follow);
		assertEquals("关注", Screens.text(home, R.id.textview_follow));
		pullDown(home.findViewById(R.id.pull_refresh_scrollview));
		assertEquals("0", Screens.text(home, R.id.textview_fensi));
	}

	@Test
	public void labelOnAShowsPictureListsTheShowsOfThatLabel() throws Exception {
		String content = post(register(), "周末一起做了蛋挞");
		MyApplication.user = register();
		SocialActivity social = Screens.start(SocialActivity.class, new Intent());
		Fragment newest = tab(social, 0);
		clickInRow(newest, content, R.id.imageview_item_pic);
		// post gives every show label id 1, which shows as this label.
		clickText(row(newest, content), "周末烘焙");
		Activity byLabel = Screens.next(social);
		assertTrue(byLabel instanceof SocialShowByLabelListActivity);
		assertEquals("#周末烘焙#", Screens.text(byLabel, R.id.textview_title));
		GridView grid = (GridView) byLabel.findViewById(R.id.pull_refresh_grid);
		// Only a lower bound is checked: every show made by post carries this label, so the grid
		// can hold more than this test's show.
		assertTrue(grid.getAdapter().getCount() >= 2);
		grid.getChildAt(0).performClick();
		Screens.settle(1500);
		// The grid's first cell is the newest show with the label, and clicking it opens the
		// comment screen for this test's content.
		Activity comments = Screens.next(byLabel);
		assertEquals(content, Screens.text(comments, R.id.textview_item_content));
	}

	@Test
	public void circlesAndContactsRunAsFarAsTheirCodeGoes() throws Exception {
		MyApplication.user = register();
		// Collecting store "1" gives the circle list exactly one row to show.
		assertEquals(0, new JSONObject(WrapperInterFace.userCollectAdd(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken(), "store", "1")).getInt("status"));
		Activity circles = Screens.start(SocialCircleListActivity.class, new Intent());
		// a pull-down loads the newest collected stores again
		assertEquals(1, Screens.views(circles, R.id.textview_item_name).size());
		Screens.pull(circles, R.id.pull_refresh_list, false);
		// Reloading replaces the rows instead of appending, so the count stays one.
		assertEquals(1, Screens.views(circles, R.id.textview_item_name).size());
		// The two tabs swap which of the two lists is visible.
		Screens.click(circles, R.id.textview_tab_hobby_circle);
		assertEquals(View.GONE, circles.findViewById(R.id.pull_refresh_list).getVisibility());
		assertEquals(View.VISIBLE, circles.findViewById(R.id.pull_refresh_list2).getVisibility());
		Screens.click(circles, R.id.textview_tab_my_circle);
		assertEquals(View.VISIBLE, circles.findViewById(R.id.pull_refresh_list).getVisibility());
		Screens.click(circles, R.id.textview_next);
		Activity create = Screens.next(circles);
		assertTrue(create instanceof SocialCreateCircleActivity);
		Screens.click(create, R.id.textview_save);
		// The name is checked before the introduction, so each save click raises the toast for the
		// first empty field.
		assertEquals("请填写圈名称", ShadowToast.getTextOfLatestToast());
		Screens.type(create, R.id.edittext_name, "晨跑小组");
		Screens.click(create, R.id.textview_save);
		assertEquals("请填写圈介绍", ShadowToast.getTextOfLatestToast());

		Screens.click(create, R.id.imageview_avatar);
		Activity chooser = Screens.next(create);
		Screens.click(chooser, R.id.textview_camera);
		Screens.returnResult(chooser, create);
		Intent camera = shadowOf(create).getNextStartedActivity();
		answerWithPicture(create, camera, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Intent crop = shadowOf(create).getNextStartedActivity();
		// Avatar crop output goes to the same kind of file; a BitmapDrawable proves the cropped
		// picture was loaded.
		answerWithPicture(create, crop, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(((ImageView) create.findViewById(R.id.imageview_avatar)).getDrawable() instanceof BitmapDrawable);

		Activity contacts = Screens.start(SocialContactActivity.class, new Intent());
		assertEquals("通讯录", Screens.text(contacts, R.id.textview_title));
		// The contacts load fails and shows this toast, but the letter bar still works.
		assertEquals("操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		View letters = contacts.findViewById(R.id.myletterview);
		long time = android.os.SystemClock.uptimeMillis();
		// The bar's height is split into 26 bands; a touch at 2.5/26 of it lies in the middle of
		// the third band, index 2, which must show the toast "C".
		letters.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 2.5f / 26, 0));
		assertEquals("C", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutALoginTheCameraAndTheLikeOpenTheLoginAndTheFollowedTabIsEmpty() throws Exception {
		SocialActivity social = Screens.start(SocialActivity.class, new Intent());
		// With no login the followed tab shows no text at all.
		assertTrue(Screens.texts(tab(social, 2).getView()).isEmpty());
		Screens.click(social, R.id.textview_back);
		assertTrue(Screens.next(social) instanceof LoginActivity);
		// The first row's like button also sends a guest to the login screen instead of liking.
		tab(social, 0).getView().findViewById(R.id.textview_item_praise).performClick();
		Screens.settle(500);
		assertTrue(Screens.next(social) instanceof LoginActivity);
	}

	@Test
	public void ownShowsOfferNoFollowInTheListNorAtHome() throws Exception {
		MyApplication.user = register();
		String content = post(MyApplication.user, "自己的动态不能关注自己");
		SocialActivity social = Screens.start(SocialActivity.class, new Intent());
		View row = row(tab(social, 0), content);
		// For the viewer's own show the follow button is INVISIBLE, keeping its space in the
		// layout.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.textview_item_follow).getVisibility());
		row.findViewById(R.id.textview_item_name).performClick();
		Screens.settle(500);
		Activity home = Screens.next(social);
		// One show posted, so the home counts one photo and hides its follow button as well.
		assertEquals("1", Screens.text(home, R.id.textview_photos));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.textview_follow).getVisibility());
	}

	@Test
	public void labelChooserNeedsAKeywordAndCancellingDropsTheTouchedLabel() throws Exception {
		MyApplication.user = register();
		Activity add = Screens.start(SocialAddDynamicActivity.class, new Intent());
		Activity labels = touchPicture(add, 50, 50);
		Screens.click(labels, R.id.textview_add_label);
		// Adding a label with an empty keyword is refused with a toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// keywords changed while the last ones still load: only the rows of the keywords typed last are shown
		Screens.type(labels, R.id.edittext_search, "烘焙");
		// A search is typed and then cleared before its results arrive; the late results must not
		// fill the list for the empty keyword.
		Screens.type(labels, R.id.edittext_search, "");
		Screens.settle(1500);
		assertTrue(Screens.views(labels, R.id.textview_item_name).isEmpty());
		Screens.type(labels, R.id.edittext_search, "烘焙");
		// Same race with two keywords: only the single row for the last keyword may remain.
		Screens.type(labels, R.id.edittext_search, "晨跑");
		Screens.settle(1500);
		assertEquals(1, Screens.views(labels, R.id.textview_item_name).size());
		Screens.click(labels, R.id.textview_back);
		assertTrue(labels.isFinishing());
		Screens.returnResult(labels, add);
		// Cancelling returns no label, so the label layout keeps no view for the point touched.
		assertEquals(0, ((ViewGroup) add.findViewById(R.id.absolutelayout_label)).getChildCount());
	}

	@Test
	public void aPostWhosePictureIsGoneIsRefusedBeforeAnythingIsSent() throws Exception {
		MyApplication.user = register();
		Activity add = Screens.start(SocialAddDynamicActivity.class,
				new Intent().putExtra(SocialAddDynamicActivity.INTENT_KEY_PIC_PAHT, "/nowhere/gone.jpg"));
		Activity labels = touchPicture(add, 50, 50);
		Screens.type(labels, R.id.edittext_search, "晨跑");
		Screens.settle(1500);
		clickRow(labels, "晨跑");
		Screens.returnResult(labels, add);
		Screens.type(add, R.id.edittext_content, "照片找不到了");
		Screens.click(add, R.id.textview_next);
		assertEquals("图片文件不存在，请重试", ShadowToast.getTextOfLatestToast());
		// The refused post leaves the screen open so the user can retry.
		assertFalse(add.isFinishing());
	}

	@Test
	public void showTimeReadsOnA24HourClockAndLabelsOpenTheirProductOrStore() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Times are formatted in the JVM default zone, so UTC is forced to make the expected text
		// fixed. It is restored in finally because the default is global to the JVM and later
		// tests share it.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			SocialShow show = new SocialShow();
			show.setId("3");
			Activity comments = Screens.start(SocialCommentActivity.class,
					new Intent().putExtra(SocialCommentActivity.INTENT_KEY_SOCIAL_SHOW, show));
			assertEquals("12-08 13:20", Screens.text(comments, R.id.textview_item_time));
			Screens.click(comments, R.id.imageview_item_pic);
			View labels = comments.findViewById(R.id.absolutelayout_item_label);
			assertEquals(View.VISIBLE, labels.getVisibility());
			// A product label opens ProductDetailActivity with its goods id, and a store label
			// opens StoreHomeActivity with a Store object.
			clickText(labels, "原味薯片 104g");
			Intent product = shadowOf(comments).getNextStartedActivity();
			assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
			assertEquals("1", product.getStringExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID));
			clickText(labels, "惠民超市");
			Intent store = shadowOf(comments).getNextStartedActivity();
			assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
			assertEquals("1", ((Store) store.getSerializableExtra(StoreHomeActivity.INTENT_KEY_STORE)).getId());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A fresh account on the stand-in, logged in: its user id and token. */
	private static User register() throws Exception {
		// nextInt(90000000) yields 0 to 89999999, so the suffix ranges from 10000000 to 99999999:
		// always eight digits, giving an eleven-digit account starting with 139.
		String account = "139" + (10000000 + RANDOM.nextInt(90000000));
		// The smsRequest result is handed to userRegister as the code, and the registration result
		// supplies the id and token.
		JSONObject result = new JSONObject(WrapperInterFace.userRegister(account, "pw123456",
				new JSONObject(WrapperInterFace.smsRequest(account, "register")).getString("result"))).getJSONObject("result");
		User user = new User();
		user.setUid(result.getString("user_id"));
		user.setAccessToken(result.getString("access_token"));
		user.setAccount(account);
		return user;
	}

	/** The user posts a show with a picture and the label 周末烘焙 (id 1), as SocialAddDynamicActivity sends it. */
	private static String post(User user, String content) throws Exception {
		// The picture is written to a temp file because the upload takes a file path.
		File picture = File.createTempFile("show", ".png");
		Files.write(picture.toPath(), PNG);
		JSONObject upload = new JSONObject(Utils.uploadFile2("https://www.upload-server.example/common/upload/?user_id="
				+ user.getUid() + "&access_token=" + user.getAccessToken() + "&type=photo", picture.getPath(), null));
		// The upload answers with an array of files, and the first entry's path is the one given
		// to the show.
		String path = upload.getJSONArray("result").getJSONObject(0).getString("path");
		JSONObject added = new JSONObject(WrapperInterFace.userShowAdd(user.getUid(), user.getAccessToken(), path, content,
				"[{\"label_id\":1,\"x\":0.3,\"y\":0.4,\"orientation\":0}]"));
		// A non-zero status fails the calling test here instead of at a later lookup.
		assertEquals(0, added.getInt("status"));
		return content;
	}

	/** The camera or the crop screen writes a picture where the intent asks and answers OK. */
	private static void answerWithPicture(Activity activity, Intent request, Uri output) throws Exception {
		File file = new File(output.getPath());
		// The output directory may not exist yet, so it is created before the write.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), PNG);
		// Delivering RESULT_OK to the activity runs its onActivityResult; the settle lets its
		// follow-up work finish.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		Screens.settle(500);
	}

	/** A finger touches the picture of SocialAddDynamicActivity, which opens the label chooser. */
	private static Activity touchPicture(Activity add, float x, float y) throws Exception {
		long time = android.os.SystemClock.uptimeMillis();
		// A lone ACTION_DOWN is enough to open the chooser; no UP event is sent.
		add.findViewById(R.id.absolutelayout_label).dispatchTouchEvent(
				MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		Screens.settle(500);
		Activity labels = Screens.next(add);
		assertTrue(labels instanceof SocialLabelChooseListActivity);
		return labels;
	}

	/** Clicks the row of the screen's list that shows the text. */
	private static void clickRow(Activity activity, String text) throws InterruptedException {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Only rows laid out as children are searched; the h4000dp screen height keeps many rows
		// laid out at once.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).performClick();
				Screens.settle(1500);
				return;
			}
		}
		// Falling through means no laid-out row showed the text.
		throw new AssertionError("no row shows " + text);
	}

	/** Clicks the clickable view inside the given one that shows just the text. */
	private static void clickText(View view, String text) throws InterruptedException {
		View target = find(view, text);
		if (target == null) {
			throw new AssertionError("no view shows " + text);
		}
		target.performClick();
		Screens.settle(1500);
	}

	private static View find(View view, String text) {
		// Matches only a clickable view whose whole text list is exactly this one text, so a
		// parent showing more texts is skipped and its children are searched depth first.
		if (view.hasOnClickListeners() && Screens.texts(view).equals(Arrays.asList(text))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Null when no view in the subtree matches; clickText turns that into a failure.
		return null;
	}

	/** The row of the fragment's list that shows the text. */
	private static View row(Fragment fragment, String text) {
		ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Returns the first laid-out row containing the text anywhere among its texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Clicks the view of the list row that shows the text. */
	private static void clickInRow(Fragment fragment, String text, int id) throws InterruptedException {
		// The id names the button inside that row, such as like, follow, comment, name or picture.
		row(fragment, text).findViewById(id).performClick();
		Screens.settle(1500);
	}

	/** Pulls the fragment's list down to reload it and reads it. */
	private static List<String> refresh(Fragment fragment) throws InterruptedException {
		// After the reload the whole fragment view is read, not only the list.
		pullDown(fragment.getView().findViewById(R.id.pull_refresh_list));
		return Screens.texts(fragment.getView());
	}

	/** A finger pulls the pull-to-refresh view down from its top and lets go. */
	private static void pullDown(View view) throws InterruptedException {
		long time = android.os.SystemClock.uptimeMillis();
		// The DOWN is at y 10 and the moves run from 30 by 20 up to 990, 49 in all, each timed y
		// milliseconds after the DOWN. The UP comes at 1000, well past the point where a pull
		// counts as a refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 10, 0));
		for (int y = 30; y <= 1000; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 20, 1000, 0));
		// The settle lets the reload triggered by the release finish.
		Screens.settle(1500);
	}

	/** The fragment of the social tab's page. */
	private static Fragment tab(SocialActivity social, int position) {
		ViewPager pager = (ViewPager) social.findViewById(R.id.id_pager);
		// instantiateItem returns the fragment the adapter holds for that page, so its view is the
		// one on screen.
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
	}

}
