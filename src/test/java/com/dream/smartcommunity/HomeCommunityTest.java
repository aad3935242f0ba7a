/*
 * Drives the home-side screens under Robolectric against BackendServer and checks which screen,
 * extra or toast each user action produces. Every test starts from an empty User. Where a test
 * needs an account, it either logs in with Screens.logIn or registers a new one with freshUser.
 * Actions go through tap or the Screens helpers, and each is followed by a Screens.settle wait so
 * that the replies and started activities are in place before the assertions read them. The
 * helpers at the end find rows and views by the text they show, searching depth-first through view
 * trees, so the assertions depend on the texts the backend returns.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.social.SocialActivity;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Home, community, property, news and bills: MainActivity's tabs, the guide's timer, the home's ads and
 * entries, the community switch, my property, news, announcements, the customer service centre and the bills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeCommunityTest {

	/**
	 * MyApplication.user and communityId are static, so a login or community binding from one test
	 * would carry into the next unless they are reset here after the backend is started.
	 */
	@Before
	public void setUp() {
		BackendServer.start();
		MyApplication.user = new User();
		MyApplication.communityId = "";
	}

	// ---- 1. main tabs ----

	@Test
	public void tabsShowTheirScreensAndTheCartAsksForLoginFirst() throws Exception {
		// startMain builds MainActivity through setup and waits for it, and the home tab is the
		// first one shown.
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		assertTrue(Screens.shown(main) instanceof HomeActivity);

		// The supermarket and food tabs both show LifeSupermarketsActivity and differ only in the
		// INTENT_KEY_TYPE extra, which is 1 for the supermarket and 2 for food.
		tap(main.findViewById(R.id.imageview_supermarket));
		assertTrue(Screens.shown(main) instanceof LifeSupermarketsActivity);
		assertEquals(1, Screens.shown(main).getIntent().getIntExtra(LifeSupermarketsActivity.INTENT_KEY_TYPE, 0));
		tap(main.findViewById(R.id.imageview_food));
		assertEquals(2, Screens.shown(main).getIntent().getIntExtra(LifeSupermarketsActivity.INTENT_KEY_TYPE, 0));
		tap(main.findViewById(R.id.imageview_social));
		assertTrue(Screens.shown(main) instanceof SocialActivity);
		tap(main.findViewById(R.id.imageview_smart_home));
		assertTrue(Screens.shown(main) instanceof PersonCenterActivity);
		tap(main.findViewById(R.id.imageview_home));
		assertTrue(Screens.shown(main) instanceof HomeActivity);

		// the cart: logged out, login opens first and the tab stays; after the login the cart shows
		shadowOf(main).clearNextStartedActivities();
		tap(main.findViewById(R.id.imageview_shoppingcar));
		assertTrue(Screens.shown(main) instanceof HomeActivity);
		// The queue of started activities was cleared just before the cart tap, so Screens.next
		// returns the login that the tap opened and not an earlier start.
		Activity login = Screens.next(main);
		assertTrue(login instanceof LoginActivity);
		Screens.type(login, R.id.edittext_account, "13800138000");
		Screens.type(login, R.id.edittext_password, "sc123456");
		Screens.click(login, R.id.textview_login);
		// Handing the login's result back to MainActivity is what makes it switch to the cart tab.
		// Without this step the home tab would stay shown.
		Screens.returnResult(login, main);
		assertTrue(Screens.shown(main) instanceof ShoppingCarListActivity);

		// the home's supermarket and takeout entries switch tabs by the broadcast
		tap(main.findViewById(R.id.imageview_home));
		tap(Screens.shown(main).findViewById(R.id.linearlayout_catering_takeout));
		assertEquals(2, Screens.shown(main).getIntent().getIntExtra(LifeSupermarketsActivity.INTENT_KEY_TYPE, 0));
		// The broadcast is sent through the application context with tab index 4, which the next
		// assertion maps to the social tab. The wait gives the receiver time to run.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(MainActivity.ACTION_CHANGE_MAIN_TAB).putExtra(MainActivity.INTENT_KEY_TAB, 4));
		Screens.settle(500);
		assertTrue(Screens.shown(main) instanceof SocialActivity);
	}

	// ---- 2. operation guide ----

	@Test
	public void guideTurnsItsPagesByItselfAndEndsInMain() throws Exception {
		// The guide's pager has three pages. It advances by itself only as time passes, so each
		// wait stands in for a user watching.
		Activity guide = Screens.start(OperationGuideActivity.class, new Intent());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage_guide);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Each 5000 ms wait moves the pager one page, from 0 to 1 to 2, and no activity is started
		// while paging.
		Screens.settle(5000);
		assertEquals(1, pager.getCurrentItem());
		Screens.settle(5000);
		assertEquals(2, pager.getCurrentItem());
		assertNull(shadowOf(guide).getNextStartedActivity());
		// A longer wait after the last page makes the guide start MainActivity and finish itself.
		Screens.settle(10000);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	// ---- 3. home: ads and entries ----

	@Test
	public void homeAdsOpenTheirProductStoreOrGroupBuyAndEntriesTheirScreens() throws Exception {
		// Logging in binds the account's community, so its name appears among the texts
		// MainActivity shows.
		Screens.logIn();
		MainActivity main = startMain().get();
		Activity home = Screens.shown(main);
		assertTrue(Screens.texts(main).contains("阳光花园"));

		ViewPager top = (ViewPager) home.findViewById(R.id.viewpage_guide);
		assertEquals(3, top.getAdapter().getCount());
		// clickAd returns the intent that the ad's image started. The product ad passes the goods
		// id as a string, while the store and group-buy ads pass serialized model objects whose
		// ids are read back.
		Intent intent = clickAd(home, top, "薯片第二件半价");
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID));
		intent = clickAd(home, top, "惠民超市开业有礼");
		assertEquals(StoreHomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", ((Store) intent.getSerializableExtra(StoreHomeActivity.INTENT_KEY_STORE)).getId());
		ViewPager bottom = (ViewPager) home.findViewById(R.id.viewpage_guide2);
		intent = clickAd(home, bottom, "邻里拼团 土鸡蛋");
		assertEquals(ActivityGroupbuyDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1",
				((Groupbuy) intent.getSerializableExtra(ActivityGroupbuyDetailActivity.INTENT_KEY_GROUPBUY)).getId());

		// Each assertOpens call clears the queue, taps the entry, checks the started class and
		// returns the intent. Entries that share a screen are told apart by their type extra; for
		// example, FinancialSchoolListActivity gets 2 and 3.
		assertOpens(home, R.id.linearlayout_community_announcement, CommunityAnnouncementListActivity.class);
		assertEquals(8, assertOpens(home, R.id.textview_customer_service_center, SmartHomeActivity.class)
				.getIntExtra(SmartHomeActivity.INTENT_KEY_TYPE, 0));
		assertOpens(home, R.id.textview_share_bills, MonthlyBillsListActivity.class);
		assertOpens(home, R.id.linearlayout_warranty, WarrantyListActivity.class);
		assertOpens(home, R.id.textview_convenience_service, ConvenienceCategoryListActivity.class);
		assertOpens(home, R.id.linearlayout_person_center, PersonCenterActivity.class);
		assertEquals(1, assertOpens(home, R.id.textview_community_news, CommunityNewsListActivity.class)
				.getIntExtra(CommunityNewsListActivity.INTENT_KEY_TYPE, 0));
		assertEquals(2, assertOpens(home, R.id.textview_financial_school, FinancialSchoolListActivity.class)
				.getIntExtra(FinancialSchoolListActivity.INTENT_KEY_TYPE, 0));
		assertEquals(3, assertOpens(home, R.id.textview_family, FinancialSchoolListActivity.class)
				.getIntExtra(FinancialSchoolListActivity.INTENT_KEY_TYPE, 0));
		assertOpens(home, R.id.imageview_call, CustomerServiceCenterListActivity.class);
		assertOpens(home, R.id.textview_village_name, CommunitySwitchActivity.class);
	}

	// ---- 4. switch community ----

	@Test
	public void bindingCommunitiesAndChoosingTheDefaultMovesTheHome() throws Exception {
		// A freshly registered account has no community, so the home shows the placeholder prompt
		// instead of a community name.
		freshUser();
		ActivityController<MainActivity> controller = startMain();
		Activity home = Screens.shown(controller.get());
		assertTrue(Screens.texts(home).contains("请选择小区"));
		shadowOf(home).clearNextStartedActivities();
		tap(home.findViewById(R.id.textview_village_name));
		Activity change = Screens.next(home);
		assertTrue(change instanceof CommunitySwitchActivity);

		// Adding before a district is chosen is refused with a toast, and nothing is bound.
		Screens.click(change, R.id.textview_add);
		assertEquals("请先选省市区", ShadowToast.getTextOfLatestToast());
		// Choosing the first province, city and district fills the district text. After that,
		// community index 1 is bound and becomes current with id "2".
		chooseDistrict(change, 0, 0, 0);
		assertTrue(Screens.texts(change).contains("广东深圳南山区"));
		chooseCommunity(change, 1, "碧水湾");
		Screens.click(change, R.id.textview_add);
		assertEquals("2", MyApplication.communityId);
		// Binding a second community makes it the current one: communityId becomes "1" and the
		// user's community name follows.
		chooseCommunity(change, 0, "阳光花园");
		Screens.click(change, R.id.textview_add);
		assertEquals("1", MyApplication.communityId);
		assertEquals("阳光花园", MyApplication.user.getCommunityName());

		// binding one again is refused by the stand-in; the list stays
		Screens.click(change, R.id.textview_add);
		assertEquals("该小区已在常用小区中", ShadowToast.getTextOfLatestToast());
		AdapterView<?> often = (AdapterView<?>) change.findViewById(R.id.gallery_community);
		// The often-used gallery still holds the two communities bound earlier.
		assertEquals(2, often.getAdapter().getCount());

		// Tapping the first gallery item sets communityId back to "2", which is the community
		// bound first. The wait lets the switch request complete.
		often.performItemClick(often.getChildAt(0), 0, 0);
		Screens.settle(1500);
		assertEquals("2", MyApplication.communityId);
		Screens.click(change, R.id.textview_back);
		// Leaving the switch sets RESULT_OK. Pausing and resuming MainActivity then lets the home
		// show the newly chosen community's name.
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		controller.pause().resume();
		Screens.settle(500);
		assertTrue(Screens.texts(home).contains("碧水湾"));

		// the often-used picker, which nothing starts, offers the bound ones
		Activity picker = Screens.start(CommunityOftenPickerCustomActivity.class, new Intent());
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(1);
		// With wheel index 1 selected, the result extra is the entry's name and id joined by a
		// bar.
		Screens.click(picker, R.id.textview_next);
		assertEquals("阳光花园|1", shadowOf(picker).getResultIntent().getStringExtra(
				CommunityOftenPickerCustomActivity.INTENT_KEY_EXTRA));
	}

	// ---- 5. my property ----

	@Test
	public void addedPropertiesAreListedAndOfferedByThePicker() throws Exception {
		// The new account starts with no properties, so the list shows only what this test adds.
		freshUser();
		Activity centre = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(centre, R.id.textview_my_property);
		Activity property = Screens.next(centre);
		Screens.click(property, R.id.textview_property_bill);
		Activity list = Screens.next(property);
		assertTrue(list instanceof MyPropertyListActivity);

		// The first add picks community index 1 and is saved in one go. addProperty hands its
		// result back to the list.
		addProperty(list, 1, "2栋", "1101", "陈静");
		// An empty building field is refused with a toast and the form stays open. The test then
		// fills the field, saves again and returns the result itself.
		Activity add = addProperty(list, 0, "", "1203", "陈静");
		assertEquals("请填写楼栋信息", ShadowToast.getTextOfLatestToast());
		Screens.type(add, R.id.edittext_build_info, "5栋");
		Screens.click(add, R.id.textview_save);
		Screens.returnResult(add, list);
		List<String> texts = Screens.texts(list);
		assertTrue(texts.contains("碧水湾") && texts.contains("1101"));
		assertTrue(texts.contains("阳光花园") && texts.contains("1203"));

		// the same home again is refused
		add = addProperty(list, 1, "2栋", "1101", "陈静");
		assertEquals("该房屋已绑定", ShadowToast.getTextOfLatestToast());
		// A refused duplicate keeps the form open, so addProperty does not hand back a result for
		// it.
		assertFalse(add.isFinishing());

		// the repair form's estate picker offers the bound homes
		Activity warranty = Screens.start(WarrantyAddActivity.class, new Intent());
		// The repair form's estate picker is a separate entry point. It lists the homes bound
		// above as wheel entries.
		Screens.click(warranty, R.id.textview_change_estate);
		Activity picker = Screens.next(warranty);
		assertTrue(picker instanceof PropertyPickerCustomActivity);
		AbstractWheel wheel = (AbstractWheel) picker.findViewById(R.id.country);
		assertTrue(Screens.texts(picker).containsAll(java.util.Arrays.asList("碧水湾", "阳光花园")));
		wheel.setCurrentItem(1);
		Screens.click(picker, R.id.textview_next);
		// Index 1 of the wheel yields the second home's community as name and id joined by a bar.
		assertEquals("阳光花园|1", shadowOf(picker).getResultIntent().getStringExtra(
				PropertyPickerCustomActivity.INTENT_KEY_EXTRA));
	}

	// ---- 6. news ----

	@Test
	public void newsListsShowTheirTypeForTheCommunityAndOpenTheDetail() throws Exception {
		// A logged-in account has a community, so the news list loads that community's items.
		Screens.logIn();
		Activity home = Screens.start(HomeActivity.class, new Intent());
		Screens.click(home, R.id.textview_community_news);
		Activity news = Screens.next(home);
		List<String> texts = Screens.texts(news);
		// Positions in Screens.texts give the on-screen order, so this checks which news item is
		// listed above the other.
		assertTrue(texts.indexOf("小区绿化改造完工") < texts.indexOf("阳光花园端午活动通知"));
		assertTrue(texts.contains("南区新增儿童游乐设施"));
		// Items belonging to another community or another type are absent from this list.
		assertFalse(texts.contains("翠竹苑停车位调整"));
		assertFalse(texts.contains("家庭理财入门：如何做预算"));

		clickRow(news, "阳光花园端午活动通知");
		Activity detail = Screens.next(news);
		assertTrue(detail instanceof CommunityNewsDetailActivity);
		texts = Screens.texts(detail);
		assertTrue(texts.contains("端午节当天上午在中心花园举办包粽子活动，欢迎业主参加。"));
		assertTrue(texts.contains("阳光物业"));

		// Each home entry opens a list of its own type. listed counts exact text matches, so 1
		// means the title shows exactly once.
		Screens.click(home, R.id.textview_financial_school);
		assertEquals(1, listed(Screens.next(home), "家庭理财入门：如何做预算"));
		Screens.click(home, R.id.textview_family);
		assertEquals(1, listed(Screens.next(home), "周末亲子手工课"));
		Screens.click(home, R.id.textview_customer_service_center);
		Activity smartHome = Screens.next(home);
		assertEquals(1, listed(smartHome, "智能门锁选购指南"));
		clickRow(smartHome, "智能门锁选购指南");
		// The detail screen opened from the smart-home list shows its own section title among its
		// texts.
		assertTrue(Screens.texts(Screens.next(smartHome)).contains("智慧家居"));
	}

	// ---- 7. announcements ----

	@Test
	public void announcementsAreGroupedByDayAndOpenTheDetail() throws Exception {
		Screens.logIn();
		Activity home = Screens.start(HomeActivity.class, new Intent());
		Screens.click(home, R.id.linearlayout_community_announcement);
		Activity list = Screens.next(home);
		List<String> texts = Screens.texts(list);
		// The text right after the section title is a day header. The expected header is built by
		// formatting the millisecond timestamp with the yyyy-MM-dd pattern.
		assertEquals(TimeUtil.longToString(1715100600000L, "yyyy-MM-dd"), texts.get(texts.indexOf("小区公告") + 1));
		assertTrue(texts.indexOf("电梯年检结束") < texts.indexOf("电梯年检"));
		assertTrue(texts.contains(TimeUtil.longToString(1715000000000L, "yyyy-MM-dd")));
		assertFalse(texts.contains("停水通知"));
		assertFalse(texts.contains("翠竹苑消防演练"));

		// findFirst looks for the day grid by both type and id, starting at the list's decor view.
		// Tapping position 1 opens the second announcement of that day.
		AdapterView<?> day = findFirst((ViewGroup) list.getWindow().getDecorView(), AdapterView.class,
				R.id.GridView_toolbar);
		day.performItemClick(day.getChildAt(1), 1, 1);
		Activity detail = Screens.next(list);
		assertTrue(detail instanceof CommunityAnnouncementDetailActivity);
		assertTrue(Screens.texts(detail).contains("3栋电梯将于5月12日上午年检，期间暂停使用。"));
	}

	// ---- 8. customer service centre ----

	@Test
	public void customerServiceCentreListsTheCommunitysContactsAndDials() throws Exception {
		Screens.logIn();
		Activity home = Screens.start(HomeActivity.class, new Intent());
		Screens.click(home, R.id.imageview_call);
		Activity centre = Screens.next(home);
		List<String> texts = Screens.texts(centre);
		assertTrue(texts.contains("阳光物业服务中心") && texts.contains("阳光花园维修班"));
		assertTrue(texts.contains("0755-26660002"));
		assertFalse(texts.contains("翠竹物业客服"));
		// rowWith looks for the phone entry among the list container's children by its visible
		// name.
		View row = rowWith((ViewGroup) centre.findViewById(R.id.pull_refresh_list), "阳光花园保安值班室");
		tap(row.findViewById(R.id.imageview_item_call));
		// The call icon does not dial directly. It starts an ACTION_DIAL intent whose data is the
		// row's number as a tel: URI.
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26660002", dial.getDataString());
	}

	// ---- 9. bills and payments ----

	@Test
	public void billsListTheFeesAndPayingWithoutThePayAppDownloadsIt() throws Exception {
		Screens.logIn();
		Activity home = Screens.start(HomeActivity.class, new Intent());
		// The bills list loads the logged-in account's fees, and their texts give the on-screen
		// order.
		Screens.click(home, R.id.linearlayout_share_bills);
		Activity bills = Screens.next(home);
		List<String> texts = Screens.texts(bills);
		assertTrue(texts.indexOf("物业费") < texts.indexOf("水费"));
		assertTrue(texts.contains("电费") && texts.contains("燃气费"));

		View row = rowWith((ViewGroup) bills.findViewById(R.id.pull_refresh_list), "电费");
		// When the payment app is absent, paying shows a toast and queues exactly one download.
		// The download's id is stored in shared preferences, with -1 read back if nothing was
		// stored.
		tap(row.findViewById(R.id.imageview_item_pay));
		assertEquals("请先安装翼支付！", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) bills.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		long id = new SharedPreferencesSettings(bills).getPreferenceValue(
				SharedPreferencesSettings.PREFERENCE_KEY_APK_DOWNLOAD_ID, -1L);
		assertNotNull(shadowOf(downloads).getRequest(id));
		// The queued request is looked up by the stored id, and its URI must end in .apk.
		assertTrue(shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString().endsWith(".apk"));

		// my property's water bill opens the payment form
		Activity property = Screens.start(MyPropertyMainActivity.class, new Intent());
		// My property's water bill entry opens PayCostActivity directly, without going through the
		// bills list.
		Screens.click(property, R.id.textview_water_bill);
		Activity pay = Screens.next(property);
		assertTrue(pay instanceof PayCostActivity);
		assertTrue(Screens.texts(pay).contains("缴费"));

		// the screens nothing starts, as far as their code goes
		assertTrue(Screens.texts(Screens.start(PaymentInfoActivity.class, new Intent())).contains("水电煤查询"));
		Activity waiting = Screens.start(WaitForPayListActivity.class, new Intent());
		ListView rows = ((PullToRefreshListView) waiting.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The ListView's adapter count includes header and footer views, so these are subtracted
		// to leave the two data rows.
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// The child at the header count is the first data row, provided the list is scrolled to
		// the top.
		tap(rows.getChildAt(rows.getHeaderViewsCount()));
		assertEquals(ProductInfoActivity.class.getName(),
				shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
		Activity temp = Screens.start(TempListActivity.class, new Intent());
		assertNotNull(temp.findViewById(R.id.pull_refresh_list));
	}

	// ---- rules and error paths ----

	@Test
	public void screensOfACommunityAskToBindOneFirst() throws Exception {
		// A new account has no community, so the community screens refuse to load.
		freshUser();
		Activity news = Screens.start(CommunityNewsListActivity.class, new Intent());
		assertEquals("请先绑定小区", ShadowToast.getTextOfLatestToast());
		assertEquals(CommunitySwitchActivity.class.getName(),
				shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		Activity centre = Screens.start(CustomerServiceCenterListActivity.class, new Intent());
		assertEquals(CommunitySwitchActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		// leaving the switch without binding closes the list
		shadowOf(centre).receiveResult(new Intent(centre, CommunitySwitchActivity.class), 0, null);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void aCommunityTheStandInDoesNotKnowShowsItsRefusal() throws Exception {
		Screens.logIn();
		// The backend does not know "99". Both list screens show the backend's refusal message as
		// a toast.
		MyApplication.communityId = "99";
		Screens.start(FinancialSchoolListActivity.class, new Intent());
		assertEquals("小区不存在", ShadowToast.getTextOfLatestToast());
		Screens.start(CustomerServiceCenterListActivity.class, new Intent());
		assertEquals("小区不存在", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	private static ActivityController<MainActivity> startMain() throws InterruptedException {
		// setup runs the activity through create, start and resume. The 2000 ms wait lets the home
		// tab's first requests complete.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		Screens.settle(2000);
		return controller;
	}

	/**
	 * Every tap is followed by a wait, so that the activities, toasts and list updates it triggers
	 * are visible to the next assertion.
	 */
	private static void tap(View view) throws InterruptedException {
		view.performClick();
		Screens.settle(1500);
	}

	/** Registers a fresh account on the stand-in and logs it in through LoginActivity. */
	private static void freshUser() throws Exception {
		// The account is "137" followed by the microsecond clock modulo 10^8, padded to eight
		// digits, which gives eleven digits that vary between runs. For example, 1234 µs gives
		// 13700001234.
		String account = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		// The SMS request's result field is used as the registration code, and registration must
		// report status 0.
		assertEquals(0, new JSONObject(WrapperInterFace.userRegister(account, "pw123456",
				new JSONObject(WrapperInterFace.smsRequest(account, "register")).getString("result"))).getInt("status"));
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, account);
		Screens.type(login, R.id.edittext_password, "pw123456");
		Screens.click(login, R.id.textview_login);
		// A non-empty access token shows that the login through the screen succeeded.
		assertFalse(MyApplication.user.getAccessToken().isEmpty());
	}

	/**
	 * The queue is cleared first, so the returned intent is the one this ad started. The pager is
	 * moved to the page's child index before its image is tapped.
	 */
	private static Intent clickAd(Activity home, ViewPager pager, String name) throws InterruptedException {
		shadowOf(home).clearNextStartedActivities();
		View page = rowWith(pager, name);
		pager.setCurrentItem(pager.indexOfChild(page));
		tap(page.findViewById(R.id.imageview_item_guide));
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * assertOpens returns the started intent so callers can check its extras.
	 */
	private static Intent assertOpens(Activity home, int id, Class<?> screen) throws InterruptedException {
		shadowOf(home).clearNextStartedActivities();
		tap(home.findViewById(id));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Picks province, city and district in the country picker that the switch opens. */
	private static void chooseDistrict(Activity change, int province, int city, int area) throws Exception {
		// The country picker's three wheels are set by index, confirmed, and their result is
		// handed back to the switch.
		Screens.click(change, R.id.textview_country);
		Activity picker = Screens.next(change);
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(province);
		((AbstractWheel) picker.findViewById(R.id.city)).setCurrentItem(city);
		((AbstractWheel) picker.findViewById(R.id.area)).setCurrentItem(area);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, change);
	}

	/**
	 * The community picker reuses the wheel id country for its single list of communities.
	 */
	private static void chooseCommunity(Activity from, int index, String name) throws Exception {
		Screens.click(from, R.id.textview_community);
		Activity picker = Screens.next(from);
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(index);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, from);
		assertTrue(Screens.texts(from).contains(name));
	}

	/** Opens MyPropertyAddActivity from the list, fills it in and saves; hands back a result if it closed. */
	private static Activity addProperty(Activity list, int community, String building, String room, String owner)
			throws Exception {
		// The district picker is confirmed with its default selection, and only the community
		// wheel is set by index.
		Screens.click(list, R.id.textview_add_property);
		Activity add = Screens.next(list);
		Screens.click(add, R.id.textview_area);
		Activity district = Screens.next(add);
		Screens.click(district, R.id.textview_next);
		Screens.returnResult(district, add);
		Screens.click(add, R.id.textview_residential_name);
		Activity picker = Screens.next(add);
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(community);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, add);
		Screens.type(add, R.id.edittext_build_info, building);
		Screens.type(add, R.id.edittext_house_info, room);
		Screens.type(add, R.id.edittext_owner_name, owner);
		Screens.type(add, R.id.edittext_idcard, "440305199202021234");
		Screens.click(add, R.id.textview_save);
		// Only a save that finishes the form gets its result returned to the list. A refused save
		// leaves the form open, and the caller gets it back to fix.
		if (add.isFinishing()) {
			Screens.returnResult(add, list);
		}
		return add;
	}

	/**
	 * listed counts every text that equals the title exactly, so a duplicate row raises the count.
	 */
	private static int listed(Activity screen, String title) {
		int count = 0;
		for (String text : Screens.texts(screen)) {
			if (text.equals(title)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only the refreshable ListView's current children are searched, so the row must already be
	 * laid out.
	 */
	private static void clickRow(Activity screen, String title) throws InterruptedException {
		shadowOf(screen).clearNextStartedActivities();
		tap(rowWith(((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView(),
				title));
	}

	/** The child of the group whose views show the text. */
	private static View rowWith(ViewGroup group, String text) {
		// Only direct children are candidates, while shows searches inside each one. An
		// AssertionError is thrown when no child shows the text.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (shows(group.getChildAt(i), text)) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * shows compares characters with contentEquals and recurses depth-first into child groups,
	 * returning on the first match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * findFirst is a depth-first, pre-order search that needs both the type and the id to match.
	 * It returns null when nothing matches.
	 */
	private static <T extends View> T findFirst(ViewGroup group, Class<T> type, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child) && child.getId() == id) {
				return type.cast(child);
			}
			if (child instanceof ViewGroup) {
				T found = findFirst((ViewGroup) child, type, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
