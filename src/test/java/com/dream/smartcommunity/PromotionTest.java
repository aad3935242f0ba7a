/*
 * Exercises the promotion screens reached from the supermarket tab and the person centre, with a
 * logged-in user and a fixed province and city set before every test. Tests open a promotion
 * through open, then drive filter dialogs, wheels, pull-to-refresh and row taps, locating views by
 * the text they show. Two tests shrink the static MyApplication.DEFAULT_PAGE_COUNT to 1 to force
 * paging and restore it in a finally block so later tests see the normal size. The group-buy
 * titles are shared constants so that order and presence checks compare exact shown texts.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;

import java.time.LocalTime;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Promotions: group buys and joining them, my group buys, seckill sessions, reductions and nice stores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PromotionTest {

	/**
	 * These titles must match the group-buy names the backend returns exactly, because order and
	 * presence are checked by text equality.
	 */
	private static final String WATER = "矿泉水整箱团购 2箱成团";
	private static final String CHIPS = "薯片团购 满10件成团";
	private static final String RICE = "红烧肉盖饭 午餐拼团";

	@Before
	public void setUp() throws Exception {
		// The backend is started and the static user reset before logging in, then province and
		// city are fixed so area filters have a known region.
		BackendServer.start();
		MyApplication.user = new User();
		Screens.logIn();
		MyApplication.province = "广东";
		MyApplication.city = "深圳";
	}

	@Test
	public void groupbuyListFiltersByAreaAndCategoryAndSorts() throws Exception {
		Activity list;
		int pageCount = MyApplication.DEFAULT_PAGE_COUNT;
		// With a page size of 1, the first load shows only the first group buy, and a pull-up is
		// needed for each further one.
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		try {
			list = open(R.id.textview_tuangou);
			// a pull-up puts the next page under the shown rows, and the list counts them all
			assertFalse(Screens.texts(list).contains(CHIPS));
			// Passing true pulls up, which appends the next page below the shown rows.
			Screens.pull(list, R.id.pull_refresh_list, true);
			assertOrder(list, WATER, CHIPS);
			Screens.pull(list, R.id.pull_refresh_list, true);
		} finally {
			MyApplication.DEFAULT_PAGE_COUNT = pageCount;
		}
		// The page size is restored before the filter checks, which reload with the normal size.
		assertTrue(list instanceof ActivityGroupbuyListActivity);
		assertOrder(list, WATER, CHIPS, RICE);

		Screens.click(list, R.id.textview_filter_sort);
		clickDialogItem("按热度");
		// Sorting by heat reverses the default order of the three group buys.
		assertOrder(list, RICE, CHIPS, WATER);

		Screens.click(list, R.id.textview_filter_business_circle);
		clickDialogItem("福田区");
		// An area filter drops group buys outside that area, and choosing the other area brings
		// them back.
		assertFalse(Screens.texts(list).contains(RICE));
		Screens.click(list, R.id.textview_filter_business_circle);
		clickDialogItem("南山区");
		assertTrue(Screens.texts(list).contains(RICE));

		Screens.click(list, R.id.textview_filter_type);
		clickDialogItem("餐饮");
		List<String> texts = Screens.texts(list);
		assertTrue(texts.contains(RICE));
		assertFalse(texts.contains(CHIPS));

		// an area picked while the last pick still loads: only the later pick's rows are shown
		Screens.click(list, R.id.textview_filter_business_circle);
		// The wait lets the dialog show before its items are built.
		Screens.settle(500);
		View nanshan = dialogItem("南山区");
		View futian = dialogItem("福田区");
		// Both items are clicked with no wait in between, so the first area's load is still
		// pending when the second is chosen.
		nanshan.performClick();
		futian.performClick();
		Screens.settle(1500);
		assertFalse(Screens.texts(list).contains(RICE));
	}

	@Test
	public void joiningAGroupbuyCompletesItAndBuyNowWritesTheOrder() throws Exception {
		Activity list = open(R.id.textview_tuangou);
		clickText(list.getWindow().getDecorView(), WATER);
		Activity detail = Screens.next(list);
		// The detail screen shows the price and the joined count over the count needed, before
		// anyone has joined.
		assertTrue(Screens.texts(detail).contains("￥36.00"));
		assertTrue(Screens.texts(detail).contains("0/2"));

		Screens.click(detail, R.id.textview_buy_now);
		Activity specs = Screens.next(detail);
		Screens.type(specs, R.id.edittext_realname, "王明");
		Screens.type(specs, R.id.edittext_contact, "12345");
		Screens.click(specs, R.id.textview_buy_now);
		// An invalid contact number is refused before the login and quantity checks are reached.
		assertEquals("联系方式不合法", ShadowToast.getTextOfLatestToast());
		Screens.type(specs, R.id.edittext_contact, "13800138000");
		// logged out, buying opens the login screen
		User user = MyApplication.user;
		MyApplication.user = new User();
		new SharedPreferencesSettings(specs).setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO, "");
		Screens.click(specs, R.id.textview_buy_now);
		assertTrue(Screens.next(specs) instanceof LoginActivity);
		MyApplication.user = user;
		Screens.click(specs, R.id.textview_buy_now);
		// Buying without a quantity is refused. Two taps on add make the quantity 2, which fills
		// the two-box group and completes it.
		assertEquals("请选择购买数量", ShadowToast.getTextOfLatestToast());
		Screens.click(specs, R.id.textview_item_add);
		Screens.click(specs, R.id.textview_item_add);
		Screens.click(specs, R.id.textview_buy_now);
		assertEquals("参加团购成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(specs).getResultCode());

		Activity mine = Screens.next(specs);
		assertTrue(mine instanceof MyGroupbuyOrderListActivity);
		// rowOf climbs from the title text to its list row, so the status and spec texts are
		// checked within that one row.
		View row = rowOf(mine, WATER);
		assertTrue(Screens.texts(row).contains("已完成"));
		assertTrue(Screens.texts(row).contains("整箱24瓶 : 2 件"));
		row.findViewById(R.id.textview_item_buy_now).performClick();
		Screens.settle(1500);
		Activity write = Screens.next(mine);
		assertTrue(write instanceof WriteOrderListActivity);
		assertTrue(Screens.texts(write).contains("惠民超市"));
		// The total is 2 × 36.00 = 72.0.
		assertEquals("￥72.0", ((TextView) write.findViewById(R.id.textview_total_price)).getText().toString());

		// the order of the group buy, with the store's shipping, waits for payment in my orders
		write.getWindow().getDecorView().findViewById(R.id.textview_item_send_type).performClick();
		Screens.settle(300);
		Activity shipping = Screens.next(write);
		((AbstractWheel) shipping.findViewById(R.id.country)).setCurrentItem(0);
		Screens.click(shipping, R.id.textview_next);
		Screens.returnResult(shipping, write);
		Screens.click(write, R.id.textview_sure);
		Activity orders = Screens.next(write);
		assertTrue(orders instanceof MyOrderListActivity);
		// The expected amount keeps the leading space exactly as the order list shows it.
		assertTrue(Screens.texts(orders).contains(" ￥72.00"));
		// bought once: my group buys no longer offer it
		Activity again = Screens.start(MyGroupbuyOrderListActivity.class, new Intent());
		// After the order is written, the row's buy button is hidden but still takes up its space.
		assertEquals(View.INVISIBLE, rowOf(again, WATER).findViewById(R.id.textview_item_buy_now).getVisibility());
	}

	@Test
	public void myGroupbuysQuitOneStillGoingOn() throws Exception {
		// The group buys are joined directly through the interface with JSON spec lists, so the
		// list screen opens with two joined entries.
		WrapperInterFace.orderGroupbuyJoin(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "1",
				"[{\"spec_id\":\"1\",\"quantity\":\"1\"}]", "王明", "13800138000");
		WrapperInterFace.orderGroupbuyJoin(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "3",
				"[{\"spec_id\":\"6\",\"quantity\":\"1\"}]", "王明", "13800138000");
		Activity person = Screens.start(PersonCenterActivity.class, new Intent());
		Activity mine;
		int pageCount = MyApplication.DEFAULT_PAGE_COUNT;
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		try {
			Screens.click(person, R.id.textview_groupbuy);
			mine = Screens.next(person);
			// a pull-up puts the group buy joined first under the newest, and the list counts both
			assertFalse(Screens.texts(mine).contains(CHIPS));
			Screens.pull(mine, R.id.pull_refresh_list, true);
			assertTrue(Screens.texts(mine).contains(CHIPS));
		} finally {
			MyApplication.DEFAULT_PAGE_COUNT = pageCount;
		}
		// The group buy that is still going on can be quit from its row. Its status text changes
		// once the request succeeds.
		View row = rowOf(mine, RICE);
		assertTrue(Screens.texts(row).contains("进行中"));
		row.findViewById(R.id.textview_item_cancel_groupbuy).performClick();
		Screens.settle(1500);
		assertEquals("退出团购成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(rowOf(mine, RICE)).contains("已取消"));
	}

	@Test
	public void seckillShowsSessionsGoodsAndCountdown() throws Exception {
		Activity seckill = open(R.id.textview_miaosha);
		List<String> texts = Screens.texts(seckill);
		// The three sessions appear as tabs, and the first session's goods with their prices are
		// shown on open.
		assertTrue(texts.contains("早场") && texts.contains("午场") && texts.contains("晚场"));
		assertTrue(texts.contains("秒杀价 :  ￥3.90"));
		// Real time is allowed to pass before the label is read. The expected label follows the
		// wall clock: one label before 08:00, another before 12:00, and a third after that.
		Thread.sleep(1500);
		Screens.settle(100);
		LocalTime now = LocalTime.now();
		String label = now.isBefore(LocalTime.of(8, 0)) ? "秒杀预告"
				: now.isBefore(LocalTime.of(12, 0)) ? "秒杀中" : "秒杀结束";
		assertEquals(label, ((TextView) seckill.findViewById(R.id.textview_seckilling_label)).getText().toString());

		android.widget.AdapterView<?> tabs = (android.widget.AdapterView<?>) seckill.findViewById(R.id.horizontal_listView);
		// Clicking an item of the adapter view with a null view selects session 1, and the wait
		// lets its goods load.
		tabs.performItemClick(null, 1, 1);
		Screens.settle(1500);
		assertTrue(Screens.texts(seckill).contains("秒杀价 :  ￥29.90"));
		// pulling down on the session reloads its first page
		Screens.pull(seckill, R.id.pull_refresh_list, false);
		assertTrue(Screens.texts(seckill).contains("秒杀价 :  ￥29.90"));
		clickText(seckill.getWindow().getDecorView(), "天然矿泉水 550ml");
		Intent detail = shadowOf(seckill).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The goods id is passed to the product screen as a string extra.
		assertEquals("2", detail.getStringExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID));
		// the evening session tapped again while its first page still loads: its goods show once
		tabs.performItemClick(null, 2, 2);
		// The second click on the same tab arrives while the first load is still pending. The
		// frequency check then shows that the goods were not appended twice.
		tabs.performItemClick(null, 2, 2);
		Screens.settle(1500);
		assertEquals(1, Collections.frequency(Screens.texts(seckill), "秒杀价 :  ￥4.50"));
	}

	@Test
	public void reductionListsItsGoods() throws Exception {
		Activity reductions = open(R.id.textview_manjian);
		// clickRow with index 0 taps the first reduction, and the next screen lists only its
		// goods.
		clickRow(reductions, 0);
		Activity goods = Screens.next(reductions);
		List<String> texts = Screens.texts(goods);
		assertTrue(texts.contains("零食饮料满30减5"));
		assertTrue(texts.contains("原味薯片 104g") && texts.contains("天然矿泉水 550ml"));
		assertFalse(texts.contains("红烧肉盖饭"));
		clickText(goods.getWindow().getDecorView(), "原味薯片 104g");
		Activity product = Screens.next(goods);
		// Tapping a goods text opens the product screen with that goods id.
		assertEquals("1", product.getIntent().getStringExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID));

		// the goods' reduction mark opens the reduction's goods too
		Screens.click(product, R.id.imageview_full);
		assertTrue(Screens.texts(Screens.next(product)).contains("天然矿泉水 550ml"));
	}

	@Test
	public void niceStoreOpensItsHome() throws Exception {
		Activity stores = open(R.id.textview_haodian);
		// Tapping the second store first checks that each row passes its own store, not always the
		// first one.
		clickRow(stores, 1);
		assertEquals("2", ((Store) shadowOf(stores).getNextStartedActivity()
				.getSerializableExtra(StoreHomeActivity.INTENT_KEY_STORE)).getId());
		clickRow(stores, 0);
		Intent home = shadowOf(stores).getNextStartedActivity();
		assertEquals(StoreHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", ((Store) home.getSerializableExtra(StoreHomeActivity.INTENT_KEY_STORE)).getId());
	}

	/** Opens an entry of the supermarket tab. */
	private Activity open(int entry) throws Exception {
		// Each call starts a new supermarket tab and returns the screen that the entry started.
		Activity market = Screens.start(LifeSupermarketsActivity.class, new Intent());
		Screens.click(market, entry);
		return Screens.next(market);
	}

	/**
	 * Only adjacent pairs are compared, and each failure message names the pair that is out of
	 * order.
	 */
	private static void assertOrder(Activity activity, String... names) {
		List<String> texts = Screens.texts(activity);
		for (int i = 1; i < names.length; i++) {
			assertTrue(names[i - 1] + " before " + names[i], texts.indexOf(names[i - 1]) < texts.indexOf(names[i]));
		}
	}

	/** Taps the item of the filter dialog shown last that reads the text. */
	private static void clickDialogItem(String text) throws InterruptedException {
		// The wait before the tap lets the dialog show. The wait after it lets the filtered list
		// reload.
		Screens.settle(500);
		dialogItem(text).performClick();
		Screens.settle(1500);
	}

	/**
	 * Of the shown dialogs that contain the expandable list, the last one wins. Items are built
	 * with the adapter's getView and no recycled view, so clicking one runs the listener getView
	 * attaches.
	 */
	private static View dialogItem(String text) {
		ListView list = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.expand_listview) != null) {
				list = (ListView) dialog.findViewById(R.id.expand_listview);
			}
		}
		// Each position's item view is searched for the text, and an AssertionError is thrown if
		// none shows it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (Screens.find(item, text) != null) {
				return item;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Taps the row at the index of the screen's pull-to-refresh list. */
	private static void clickRow(Activity activity, int index) throws InterruptedException {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The header count plus the index, minus the first visible position, turns a data position
		// into a child index. For example, one header, index 1 and first visible 0 give child 2.
		list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition()).performClick();
		Screens.settle(1500);
	}

	/** Taps the row or view that shows the text, as a user would. */
	private static void clickText(View root, String text) throws InterruptedException {
		View view = Screens.find(root, text);
		// clickText climbs from the text to the nearest ancestor with a click listener. If an
		// AdapterView parent comes first, it clicks that list item at the row's position instead.
		while (!view.hasOnClickListeners()) {
			ViewParent parent = view.getParent();
			if (parent instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				Screens.settle(1500);
				return;
			}
			view = (View) parent;
		}
		view.performClick();
		Screens.settle(1500);
	}

	/** The list row of the screen that shows the text. */
	private static View rowOf(Activity activity, String text) {
		// Searching from Screens.shown covers screens hosted inside another. The loop climbs until
		// the parent is an AdapterView, which makes the returned view the row.
		View view = Screens.find(Screens.shown(activity).getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof android.widget.AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

}
