/*
 * Robolectric tests of the local shopping screens: MainActivity's supermarket and food tabs,
 * category and product lists, search, product detail with specs and cart, store home, and
 * collections. Screens are started through Screens and checked by the texts they show; goodsNames
 * narrows those texts to three known goods so that order and count checks ignore everything else.
 * Several tests set the static MyApplication.DEFAULT_PAGE_COUNT to 1 to force paging and restore
 * it in a finally block so that later tests see the old value. Screens opened from a tab are found
 * through started, which looks first at the tab's screen and then at MainActivity, since either
 * may have recorded the start.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.GoodCategory;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.view.GoodsCategoryFirstFilterDialog;
import com.dream.smartcommunity.view.StoreGoodsTypeFilterDialog;
import com.google.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Shopping from local stores: the supermarket and food tabs, categories, lists, search, detail, store home, collections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = ShadowSdkSandboxActivityAuthority.class)
public class ShoppingTest {

	/**
	 * Runs before each test; a new User leaves the app logged out unless a test logs in.
	 */
	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void supermarketAndFoodTabsShowTheirStoresGoodsAndEntries() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// tab clicks MainActivity's own button; Screens.shown then returns the activity of the now
		// current tab.
		tab(main, R.id.imageview_supermarket);
		Activity market = Screens.shown(main);
		List<String> texts = Screens.texts(main);
		assertTrue(texts.containsAll(List.of("矿泉水整箱优惠", "超市便利", "惠民超市", "天然矿泉水 550ml", "原味薯片 104g")));
		// The supermarket tab must not show the food store.
		assertFalse(texts.contains("老街小厨"));
		ViewGroup hotStores = (ViewGroup) market.findViewById(R.id.pull_refresh_grid_hot_store);
		assertTrue(hotStores.getChildCount() > 0);
		hotStores.getChildAt(0).performClick();
		// The first hot store opens that store's home.
		assertStarted(main, market, StoreHomeActivity.class);
		// 热门店铺 更多: the stores of the category that the list falls back to, the supermarket one
		market.findViewById(R.id.textview_hot_store_more).performClick();
		// The intent started by 更多 is run to see which stores it lists.
		GoodsCategoryByCategoryActivity more = Screens.start(GoodsCategoryByCategoryActivity.class, started(main, market));
		assertTrue(Screens.texts(more).containsAll(List.of("惠民超市", "赵记水果")));
		assertFalse(Screens.texts(more).contains("老街小厨"));
		// entries and opened are parallel arrays: clicking entries[i] must start opened[i],
		// checked for all five pairs.
		int[] entries = { R.id.textview_miaosha, R.id.textview_tuangou, R.id.textview_manjian, R.id.textview_haodian,
				R.id.edittext_search };
		Class<?>[] opened = { ActivitySeckillingListActivity.class, ActivityGroupbuyListActivity.class,
				ActivityReductionListActivity.class, ActivityNiceStoreListActivity.class,
				StoreProductSearchListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			market.findViewById(entries[i]).performClick();
			assertStarted(main, market, opened[i]);
		}
		market.findViewById(R.id.textview_switch).performClick();
		// The user is logged out here, so the community switch sends to login.
		assertStarted(main, market, LoginActivity.class);

		market.findViewById(R.id.textview_scan).performClick();
		Intent scan = started(main, market);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Screens.start(CaptureActivity.class, scan);
		// A code typed into the capture screen's edit box and confirmed is handed back to the
		// market, which shows it as a toast.
		Screens.type(capture, android.R.id.edit, "6901234567892");
		Screens.click(capture, android.R.id.button1);
		Screens.returnResult(capture, market);
		assertEquals("6901234567892", ShadowToast.getTextOfLatestToast());
		// A second capture from the same intent, confirmed with the box left empty, must give the
		// retry message instead.
		capture = Screens.start(CaptureActivity.class, scan);
		Screens.click(capture, android.R.id.button1);
		Screens.returnResult(capture, market);
		assertEquals(market.getString(R.string.scan_retry), ShadowToast.getTextOfLatestToast());

		tab(main, R.id.imageview_food);
		texts = Screens.texts(main);
		assertTrue(texts.containsAll(List.of("老街小厨 外卖上线", "餐饮外卖", "老街小厨", "红烧肉盖饭")));
		// On the food tab the supermarket store must be gone.
		assertFalse(texts.contains("惠民超市"));
	}

	@Test
	public void loggedInCommunitySwitchOpensTheSwitchForAResult() throws Exception {
		Screens.logIn();
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		tab(main, R.id.imageview_food);
		Activity food = Screens.shown(main);
		food.findViewById(R.id.textview_switch).performClick();
		// The for-result start may be recorded on the tab's screen or on MainActivity, so both are
		// checked.
		org.robolectric.shadows.ShadowActivity.IntentForResult switching = shadowOf(food).getNextStartedActivityForResult();
		if (switching == null) {
			switching = shadowOf(main).getNextStartedActivityForResult();
		}
		assertEquals(CommunitySwitchActivity.class.getName(), switching.intent.getComponent().getClassName());

		// a switch made reloads the ads, and one paging cycle still runs
		Activity market = Screens.start(LifeSupermarketsActivity.class, new Intent());
		market.findViewById(R.id.textview_switch).performClick();
		// Answers the switch with RESULT_OK, as a switch made.
		shadowOf(market).receiveResult(shadowOf(market).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		Screens.settle(1500);
		// Walks the main looper's pending message list by reflection (mMessages, linked by next)
		// and counts the ones for this screen's myHandler with what 4; exactly one must remain
		// after the reload.
		Object handler = ReflectionHelpers.getField(market, "myHandler");
		int cycles = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			cycles += m.getTarget() == handler && m.what == 4 ? 1 : 0;
		}
		assertEquals(1, cycles);
	}

	@Test
	public void categoriesListTheTypesGoodsCategoriesAndTheStoresOfAStoreCategory() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		tab(main, R.id.imageview_supermarket);
		Activity market = Screens.shown(main);
		((ViewGroup) market.findViewById(R.id.pull_refresh_grid_type)).getChildAt(0).performClick();
		Intent intent = started(main, market);
		GoodsCategoryListActivity categories = Screens.start(GoodsCategoryListActivity.class, intent);
		List<String> texts = Screens.texts(categories);
		assertTrue(texts.containsAll(List.of("商超分类", "食品饮料", "休闲零食", "饮用水")));
		assertFalse(texts.contains("餐饮"));
		ViewGroup grid = (ViewGroup) categories.findViewById(R.id.pull_refresh_grid);
		// The second category cell opens the product list of that category, which must hold only
		// its own goods.
		grid.getChildAt(1).performClick();
		ProductSortListActivity list = (ProductSortListActivity) Screens.next(categories);
		assertTrue(Screens.texts(list).containsAll(List.of("饮用水", "天然矿泉水 550ml")));
		assertFalse(Screens.texts(list).contains("原味薯片 104g"));

		tab(main, R.id.imageview_food);
		market = Screens.shown(main);
		((ViewGroup) market.findViewById(R.id.linearlayout_store_category_contain)).findViewById(R.id.item_textview_more).performClick();
		GoodsCategoryByCategoryActivity food = Screens.start(GoodsCategoryByCategoryActivity.class, started(main, market));
		assertTrue(Screens.texts(food).contains("老街小厨"));
		assertFalse(Screens.texts(food).contains("惠民超市"));

	}

	@Test
	public void groupBuysCategoryFilterListsTheFirstLevelGoodsCategories() throws Exception {
		ActivityGroupbuyListActivity groupbuys = Screens.start(ActivityGroupbuyListActivity.class, new Intent());
		Screens.click(groupbuys, R.id.textview_filter_type);
		Dialog filter = null;
		// The last shown GoodsCategoryFirstFilterDialog is the one checked.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof GoodsCategoryFirstFilterDialog) {
				filter = shown;
			}
		}
		// The exact texts, in order: 全部 first, then the first-level categories.
		assertEquals(List.of("全部", "食品饮料", "餐饮"), dialogTexts(filter));
	}

	@Test
	public void productListSortsByEachTabAndPages() throws Exception {
		// The category is built by hand; only its id and name are set.
		GoodCategory category = new GoodCategory();
		category.setId("1");
		category.setName("食品饮料");
		int pageCount = MyApplication.DEFAULT_PAGE_COUNT;
		// One goods per page, so each pull-up can add at most one row.
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		try {
			ProductSortListActivity list = Screens.start(ProductSortListActivity.class,
					new Intent().putExtra(ProductSortListActivity.INTENT_KEY_CATEGORY, category));
			assertEquals(List.of("天然矿泉水 550ml"), goodsNames(list));
			// A pull-up loads the next page, adding the second goods after the first.
			Screens.pull(list, R.id.pull_refresh_list_news, true);
			assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(list));
			// With nothing left, another pull-up must leave the two goods unchanged and not repeat
			// them.
			Screens.pull(list, R.id.pull_refresh_list_news, true);
			assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(list));
			// Raised before the tab changes so that one load fetches both goods for the sorted
			// orders.
			MyApplication.DEFAULT_PAGE_COUNT = 10;
			Screens.click(list, R.id.textview_tab_price);
			assertEquals(List.of("原味薯片 104g", "天然矿泉水 550ml"), goodsNames(list));
			Screens.click(list, R.id.textview_tab_sale);
			assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(list));
			// back on a tab from another while its first load still runs: each goods shows once
			list.findViewById(R.id.textview_tab_popular).performClick();
			list.findViewById(R.id.textview_tab_news).performClick();
			list.findViewById(R.id.textview_tab_popular).performClick();
			Screens.settle(1500);
			assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(list));
		} finally {
			// Restores the shared static for later tests.
			MyApplication.DEFAULT_PAGE_COUNT = pageCount;
		}
	}

	@Test
	public void niceStoresPageOnWithAPullUp() throws Exception {
		int pageCount = MyApplication.DEFAULT_PAGE_COUNT;
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		try {
			// a pull-up adds the second recommended store to the rows the list still counts
			ActivityNiceStoreListActivity stores = Screens.start(ActivityNiceStoreListActivity.class, new Intent());
			// With a page size of 1, the first load shows one store row.
			assertEquals(1, Screens.views(stores, R.id.item_imageview_pic).size());
			Screens.pull(stores, R.id.pull_refresh_list, true);
			List<View> rows = Screens.views(stores, R.id.item_imageview_pic);
			assertEquals(2, rows.size());
			((View) rows.get(1).getParent()).performClick();
			assertEquals("老街小厨", ((com.dream.smartcommunity.model.Store) shadowOf(stores).getNextStartedActivity()
					.getSerializableExtra(StoreHomeActivity.INTENT_KEY_STORE)).getName());
		} finally {
			MyApplication.DEFAULT_PAGE_COUNT = pageCount;
		}
	}

	@Test
	public void searchFindsGoodsAndStoresByKeyword() throws Exception {
		StoreProductSearchListActivity search = Screens.start(StoreProductSearchListActivity.class, new Intent());
		// An empty keyword is refused with a toast.
		Screens.click(search, R.id.textview_search);
		assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
		Screens.type(search, R.id.edittext_keywords, "超市");
		Screens.click(search, R.id.textview_search);
		assertTrue(Screens.texts(search).contains("惠民超市"));
		Screens.type(search, R.id.edittext_keywords, "小厨");
		Screens.click(search, R.id.textview_search);
		assertTrue(Screens.texts(search).contains("老街小厨"));
		assertFalse(Screens.texts(search).contains("惠民超市"));

		// goods and then stores picked while a store search still loads: its stores are not shown
		Screens.click(search, R.id.textview_type);
		// Row views are made straight from the dialog's adapter so they can be clicked without
		// waiting for layout.
		android.widget.ListView types = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.expand_listview);
		View goods = types.getAdapter().getView(0, null, types);
		View stores = types.getAdapter().getView(1, null, types);
		// A store search is started, then goods and stores are picked without settling, so that
		// search's reply arrives late; its stores must not show.
		search.findViewById(R.id.textview_search).performClick();
		goods.performClick();
		stores.performClick();
		Screens.settle(1500);
		assertFalse(Screens.texts(search).contains("老街小厨"));

		Screens.click(search, R.id.textview_type);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.expand_listview)).getChildAt(0).performClick();
		Screens.settle(500);
		Screens.type(search, R.id.edittext_keywords, "矿泉水");
		Screens.click(search, R.id.textview_search);
		assertTrue(Screens.texts(search).contains("天然矿泉水 550ml"));
		assertFalse(Screens.texts(search).contains("老街小厨"));
		// a search made while the one before still loads shows its own goods alone
		search.findViewById(R.id.textview_search).performClick();
		Screens.type(search, R.id.edittext_keywords, "薯片");
		search.findViewById(R.id.textview_search).performClick();
		Screens.settle(1500);
		assertEquals(List.of("原味薯片 104g"), goodsNames(search));
		Screens.type(search, R.id.edittext_keywords, "榴莲");
		Screens.click(search, R.id.textview_search);
		// A keyword that matches nothing leaves no known goods on the screen.
		assertTrue(goodsNames(search).isEmpty());
	}

	@Test
	public void productDetailBuysNowAddsToTheCartAndShowsInfoAndPictures() throws Exception {
		Screens.logIn();
		ProductDetailActivity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "1"));
		assertTrue(Screens.texts(detail).containsAll(List.of("原味薯片 104g", "￥6.50", "休闲零食")));

		Screens.click(detail, R.id.imageview_buy_now);
		Activity specs = Screens.next(detail);
		assertTrue(specs instanceof ProductSepcsActivity);
		Screens.click(specs, R.id.imageview_buy_now);
		// Buying before a spec is picked is refused with a toast.
		assertEquals("请选择属性", ShadowToast.getTextOfLatestToast());
		((ViewGroup) specs.findViewById(R.id.expandgridview_spec1)).getChildAt(1).performClick();
		Screens.settle(500);
		// One add raises the quantity to 2, which the order JSON below confirms.
		Screens.click(specs, R.id.textview_num_add);
		assertTrue(Screens.texts(specs).contains("￥13.6"));
		Screens.click(specs, R.id.imageview_buy_now);
		Intent order = shadowOf(specs).getNextStartedActivity();
		assertEquals(WriteOrderListActivity.class.getName(), order.getComponent().getClassName());
		// The order screen receives the cart as a JSON string; the first store of cart_goods holds
		// the chosen line.
		JSONObject store = new JSONObject(order.getStringExtra(WriteOrderListActivity.INTENT_KEY_RESULT))
				.getJSONObject("result").getJSONArray("cart_goods").getJSONObject(0);
		assertEquals("惠民超市", store.getString("store_name"));
		assertEquals("13.60", store.getString("sub_total"));
		JSONObject line = store.getJSONArray("goods_list").getJSONObject(0);
		assertEquals("烧烤味", line.getString("specification"));
		assertEquals(2, line.getInt("quantity"));
		Screens.click(specs, R.id.imageview_go_store);
		Activity home = Screens.next(specs);
		assertTrue(home instanceof StoreHomeActivity);
		assertTrue(Screens.texts(home).contains("惠民超市"));

		// Adding to the cart with the first spec confirms with a toast and starts the cart list.
		Screens.click(detail, R.id.imageview_add_shopping_car);
		specs = Screens.next(detail);
		((ViewGroup) specs.findViewById(R.id.expandgridview_spec1)).getChildAt(0).performClick();
		Screens.settle(500);
		Screens.click(specs, R.id.imageview_add_shopping_car);
		assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());
		assertStarted(specs, ShoppingCarListActivity.class);

		((ViewGroup) detail.findViewById(R.id.viewpage_guide)).getChildAt(0).performClick();
		Activity pictures = Screens.next(detail);
		assertTrue(pictures instanceof PictureViewActivity);
		assertTrue(Screens.texts(pictures).contains("1/2"));

		Screens.click(detail, R.id.textview_category);
		Activity info = Screens.next(detail);
		assertTrue(info instanceof ProductInfoActivity);
		Screens.click(info, R.id.textview_product_comment);
		assertTrue(Screens.texts(info).containsAll(List.of("烧烤味很香，包装完好。", "味道一般，送货很快。")));
		// back on the consults from the intro while their first load still runs: each shows once
		info.findViewById(R.id.textview_product_consult).performClick();
		info.findViewById(R.id.textview_product_intro).performClick();
		Screens.click(info, R.id.textview_product_consult);
		assertTrue(Screens.texts(info).contains("【咨询内容】 有没有大包装的？"));
		assertEquals(1, Collections.frequency(Screens.texts(info), "【咨询内容】 有没有大包装的？"));
		Screens.click(info, R.id.textview_sale_record);
		// The sale record tab shows the buyer, quantity and spec of a sale.
		assertTrue(Screens.texts(info).containsAll(List.of("13800138001", "数量 : 3", "属性: 口味:烧烤味")));
	}

	@Test
	public void storeHomeShowsTheStoreAndFiltersItsGoodsByCategory() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		tab(main, R.id.imageview_supermarket);
		Activity market = Screens.shown(main);
		((ViewGroup) market.findViewById(R.id.linearlayout_store_category_contain)).findViewById(R.id.linearlayout_store1).performClick();
		StoreHomeActivity home = Screens.start(StoreHomeActivity.class, started(main, market));
		// The store home shows its name and a goods count of 2.
		assertTrue(Screens.texts(home).containsAll(List.of("名称 : 惠民超市", "(2)")));
		assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(home));

		Screens.click(home, R.id.textview_next);
		Activity picker = Screens.next(home);
		assertTrue(picker instanceof StoreProductTypePickerCustomActivity);
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(1);
		Screens.settle(500);
		((AbstractWheel) picker.findViewById(R.id.city)).setCurrentItem(0);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, home);
		// Picking a goods type leaves only that type's goods.
		assertEquals(List.of("原味薯片 104g"), goodsNames(home));
		// all goods picked while that pick still loads: each shows once
		shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_OK,
				new Intent().putExtra(StoreProductTypePickerCustomActivity.INTENT_KEY_EXTRA, "全部|全部|-1"));
		Screens.settle(1500);
		assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(home));

		market.findViewById(R.id.textview_hot_more).performClick();
		// The hot goods list opened from the market lists both goods.
		RecommendProductListActivity hot = Screens.start(RecommendProductListActivity.class, started(main, market));
		assertEquals(List.of("天然矿泉水 550ml", "原味薯片 104g"), goodsNames(hot));

		// The filter dialog is built and fed directly; setData after show fills its list.
		StoreGoodsTypeFilterDialog dialog = new StoreGoodsTypeFilterDialog(home);
		dialog.setActivity(home);
		final List<String> picked = new ArrayList<String>();
		dialog.setItemClickListener(new StoreGoodsTypeFilterDialog.IItemClickInterface() {
			@Override
			public void itemClick(ConvenienceCategory area) {
				// Records the name of each category passed to the click listener.
				picked.add(area.getName());
			}
		});
		dialog.show();
		List<ConvenienceCategory> types = new ArrayList<ConvenienceCategory>();
		for (String name : new String[] { "休闲零食", "饮用水" }) {
			ConvenienceCategory type = new ConvenienceCategory();
			type.setName(name);
			types.add(type);
		}
		dialog.setData(types);
		Screens.settle(500);
		assertEquals(List.of("休闲零食", "饮用水"), dialogTexts(dialog));
		((ViewGroup) dialog.findViewById(R.id.expand_listview)).getChildAt(1).performClick();
		// Clicking the second row must pass exactly that category to the listener and close the
		// dialog.
		assertEquals(List.of("饮用水"), picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void collectionsListTheCollectedStoresAndGoods() throws Exception {
		// Logs in as a different resident than Screens.logIn uses.
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, "13800138001");
		Screens.type(login, R.id.edittext_password, "sc123456");
		Screens.click(login, R.id.textview_login);
		// opened while empty, each tab takes what is collected next with a pull-up, into rows its list still counts
		CollectActivity collect = Screens.start(CollectActivity.class, new Intent());
		ProductDetailActivity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "3"));
		Screens.click(detail, R.id.imageview_go_store);
		StoreHomeActivity home = (StoreHomeActivity) Screens.next(detail);
		// The store's follow count reads 0 before it is collected.
		assertTrue(Screens.texts(home).contains("关注\n0"));
		Screens.click(home, R.id.textview_follow_num);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// A pull-up on the empty store list must fetch the store just collected.
		Screens.pull(collect, R.id.pull_refresh_list, true);
		assertTrue(Screens.texts(collect).contains("老街小厨"));
		Screens.click(collect, R.id.textview_product);
		Screens.click(detail, R.id.textview_collect);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// Collecting the same goods again is refused.
		Screens.click(detail, R.id.textview_collect);
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		// Same for the goods list after switching to its tab.
		Screens.pull(collect, R.id.pull_refresh_list2, true);
		// Robolectric leaves a list first shown after its adapter was set unlaid-out: its rows are read from the adapter.
		assertEquals(List.of("红烧肉盖饭"), rowNames(collect, R.id.pull_refresh_list2));
		// back on the goods from the stores while their first load still runs: the goods show once
		collect = Screens.start(CollectActivity.class, new Intent());
		// Goods, stores and goods tabs without settling, so the goods load is still running when
		// that tab is chosen again.
		collect.findViewById(R.id.textview_product).performClick();
		collect.findViewById(R.id.textview_store).performClick();
		collect.findViewById(R.id.textview_product).performClick();
		Screens.settle(1500);
		assertEquals(List.of("红烧肉盖饭"), rowNames(collect, R.id.pull_refresh_list2));
	}

	@Test
	public void foodCategoriesAreTheFoodStoresGoodsCategories() throws Exception {
		// With type 2 the screen must show the food category title and categories only.
		GoodsCategoryListActivity categories = Screens.start(GoodsCategoryListActivity.class,
				new Intent().putExtra(GoodsCategoryListActivity.INTENT_KEY_TYPE, 2));
		List<String> texts = Screens.texts(categories);
		assertTrue(texts.containsAll(List.of("餐饮分类", "餐饮", "盖饭")));
		assertFalse(texts.contains("食品饮料"));
	}

	@Test
	public void goodsThatIsGoneShowsTheRefusalAndCollectingLoggedOutOpensLogin() throws Exception {
		ProductDetailActivity gone = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "999"));
		// An unknown goods id is refused with a toast, and no goods name appears.
		assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
		assertFalse(Screens.texts(gone).contains("原味薯片 104g"));
		ProductDetailActivity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "2"));
		Screens.click(detail, R.id.textview_collect);
		// Collecting while logged out opens login.
		assertStarted(detail, LoginActivity.class);
	}

	@Test
	public void specsKeepTheQuantityAtOneOrMoreAndBuyingOverTheStockIsRefused() throws Exception {
		Screens.logIn();
		ProductDetailActivity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "2"));
		Screens.click(detail, R.id.imageview_buy_now);
		Activity specs = Screens.next(detail);
		// Subtracting at quantity 1 keeps it at 1, so one add gives 2.
		Screens.click(specs, R.id.textview_num_subtract);
		Screens.click(specs, R.id.textview_num_add);
		assertTrue(Screens.texts(specs).containsAll(List.of("2", "￥4.0")));
		((ViewGroup) specs.findViewById(R.id.expandgridview_spec1)).getChildAt(1).performClick();
		Screens.settle(500);
		assertTrue(Screens.texts(specs).contains("(库存 : 40)"));
		// 39 adds on top of 2 give 41 (2 + 39), one over the stock of 40.
		for (int i = 0; i < 39; i++) {
			specs.findViewById(R.id.textview_num_add).performClick();
		}
		Screens.settle(500);
		assertTrue(Screens.texts(specs).contains("41"));
		Screens.click(specs, R.id.imageview_buy_now);
		// The over-stock buy is refused and no order screen is started.
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(specs).getNextStartedActivity());
	}

	@Test
	public void commentsPageOnFromTheLastOneShown() throws Exception {
		ProductDetailActivity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "1"));
		Screens.click(detail, R.id.linearlayout_product_comment);
		Activity info = Screens.next(detail);
		int pageCount = MyApplication.DEFAULT_PAGE_COUNT;
		// Lowered after the info screen is open but before the comment tab loads, so that load
		// uses a page size of 1.
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		try {
			Screens.click(info, R.id.textview_product_comment);
			assertTrue(Screens.texts(info).contains("烧烤味很香，包装完好。"));
			assertFalse(Screens.texts(info).contains("味道一般，送货很快。"));
			// Two pull-ups: the first adds the second comment, the second finds nothing more; each
			// comment must appear exactly once.
			Screens.pull(info, R.id.pull_refresh_list_comments, true);
			Screens.pull(info, R.id.pull_refresh_list_comments, true);
			List<String> texts = Screens.texts(info);
			assertEquals(1, texts.stream().filter("烧烤味很香，包装完好。"::equals).count());
			assertEquals(1, texts.stream().filter("味道一般，送货很快。"::equals).count());
		} finally {
			MyApplication.DEFAULT_PAGE_COUNT = pageCount;
		}
	}

	/** The item names of a pull-to-refresh list's rows, as its adapter makes them. */
	private static List<String> rowNames(Activity activity, int id) {
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(R.id.textview_item_name) != null) {
				names.add(((android.widget.TextView) row.findViewById(R.id.textview_item_name)).getText().toString());
			}
		}
		return names;
	}

	/** The goods names the screen shows, in order. */
	private static List<String> goodsNames(Activity activity) {
		List<String> names = new ArrayList<String>();
		for (String text : Screens.texts(activity)) {
			if (text.equals("原味薯片 104g") || text.equals("天然矿泉水 550ml") || text.equals("红烧肉盖饭")) {
				names.add(text);
			}
		}
		return names;
	}

	/** The intent a tab's screen (or the group holding it) started last. */
	private static Intent started(MainActivity main, Activity child) {
		Intent intent = shadowOf(child).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull(intent);
		return intent;
	}

	/**
	 * Compares the class of the next started intent with cls.
	 */
	private static void assertStarted(Activity from, Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Unlike Screens.texts, collectTexts does not check visibility, so texts of hidden views are
	 * included too.
	 */
	private static List<String> dialogTexts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
			texts.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Same check for a start made from a tab, found through started.
	 */
	private static void assertStarted(MainActivity main, Activity child, Class<?> cls) {
		assertEquals(cls.getName(), started(main, child).getComponent().getClassName());
	}

	/** Clicks one of MainActivity's own tab buttons (Screens.click looks in the tab's screen). */
	private static void tab(MainActivity main, int id) throws InterruptedException {
		// Screens.click would look inside the tab's screen, but the tab buttons belong to
		// MainActivity itself.
		main.findViewById(id).performClick();
		Screens.settle(1500);
	}
}
