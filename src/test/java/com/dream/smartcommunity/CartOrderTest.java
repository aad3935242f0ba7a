/*
 * Drives the cart, order writing, address, coupon, order list, evaluation and after-sale screens
 * under Robolectric against the BackendServer, on a screen configuration 2400dp tall. Setup such
 * as filling the cart, registering and adding an address goes straight through WrapperInterFace,
 * and the flows under test go through the screens with the Screens helper and the small helpers at
 * the end. Tests that need an empty cart or address list register a fresh account. Those that use
 * BUYER's seeded orders each touch different orders, since server data outlives a single test.
 * MyApplication.user is static and is reset before each test, then filled by logIn.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Cart, writing an order, addresses, coupons, my orders, evaluation and after-sale, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CartOrderTest {

	/**
	 * The stand-in's second resident, whose seeded orders (sent 1405120001 and 1405120005, finished 1405120002 and
	 * 1405120004, unpaid 1405120003) and coupons these tests use, each order by one test.
	 */
	private static final String BUYER = "13900139000";
	/**
	 * Counter added to the time in freshAccount, so two accounts made in the same 10 ms still get
	 * different numbers.
	 */
	private static int accounts;

	@Before
	public void setUp() throws Exception {
		// Started before every test, and the shared static user is cleared so each test logs in
		// itself.
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndRemoved() throws Exception {
		logIn(freshAccount());
		Activity person = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(person, R.id.textview_account_manager);
		Activity account = Screens.next(person);
		Screens.click(account, R.id.textview_address_manager);
		Activity list = Screens.next(account);
		assertTrue(list instanceof AddressManagerListActivity);

		// The last three numbers are the wheel indexes for province, city and area chosen in the
		// region picker.
		addAddress(list, "张三", "13711112222", "科苑路1号", 0, 0, 1);
		addAddress(list, "李四", "13733334444", "天河路2号", 0, 1, 0);
		List<String> texts = Screens.texts(list);
		assertTrue(texts.containsAll(Arrays.asList("张三", "13711112222", "科苑路1号", "李四", "天河路2号")));
		// The first address added becomes the default, shown by the check icon in its row.
		assertTrue(isDefault(list, 0));
		assertFalse(isDefault(list, 1));

		// edit the second one: the form comes filled, a new street is saved
		click(list, R.id.textview_item_edit_address, 1);
		Activity edit = Screens.next(list);
		// The edit form comes back with the region chosen by indexes 0, 1, 0 as text, and with the
		// other fields filled.
		assertEquals("广东广州天河区", Screens.text(edit, R.id.textview_country));
		assertEquals("李四", Screens.text(edit, R.id.edittext_name));
		Screens.type(edit, R.id.edittext_detail_address, "体育西路3号");
		Screens.click(edit, R.id.textview_save);
		// Handing the edit result back makes the list reload, so the old street is gone.
		Screens.returnResult(edit, list);
		assertTrue(Screens.texts(list).contains("体育西路3号"));
		assertFalse(Screens.texts(list).contains("天河路2号"));

		// Setting row 1 as default moves the check icon from row 0 to row 1.
		click(list, R.id.textview_item_set_default, 1);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(isDefault(list, 0));
		assertTrue(isDefault(list, 1));

		// Deleting row 0 leaves only the second address.
		click(list, R.id.textview_item_delete_address, 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(Screens.texts(list).contains("张三"));
		assertTrue(Screens.texts(list).contains("李四"));
	}

	@Test
	public void cartTabShowsGoodsByStoreChangesCountsRemovesAndSubmits() throws Exception {
		logIn(freshAccount());
		// Specs 1 and 3 belong to one store and spec 5 to another, so the cart shows two store
		// groups.
		addToCart("1", 2);
		addToCart("3", 1);
		addToCart("5", 1);
		Activity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.imageview_shoppingcar).performClick();
		Screens.settle(1500);
		Activity cart = Screens.shown(main);
		assertTrue(cart instanceof ShoppingCarListActivity);
		List<String> texts = Screens.texts(main);
		assertTrue(texts.containsAll(Arrays.asList("惠民超市", "原味薯片 104g", "天然矿泉水 550ml", "老街小厨", "红烧肉盖饭")));
		// The total of those goods is 33.0.
		assertEquals("￥33.0", Screens.text(main, R.id.textview_total_price));

		// Adding one to row 0 takes 2 to 3 and the total from 33.0 to 39.5, so spec 1 costs 6.5.
		click(main, R.id.textview_item_add, 0);
		assertEquals("3", ((TextView) Screens.views(main, R.id.textview_item_quantity).get(0)).getText().toString());
		assertEquals("￥39.5", Screens.text(main, R.id.textview_total_price));
		// the reload expands the two stores and no group past them
		assertFalse(expandable(cart, R.id.expandablelistview).isGroupExpanded(2));
		// one bottle: minus stays at one
		click(main, R.id.textview_item_subtract, 1);
		// The bottle stays at quantity 1 and the total at 39.5.
		assertEquals("1", ((TextView) Screens.views(main, R.id.textview_item_quantity).get(1)).getText().toString());
		assertEquals("￥39.5", Screens.text(main, R.id.textview_total_price));

		// Removing row 2 asks first; confirming drops the second store's dish and its 18.0,
		// leaving 21.5.
		click(main, R.id.imageview_item_delete, 2);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Screens.texts(main).contains("老街小厨"));
		assertEquals("￥21.5", Screens.text(main, R.id.textview_total_price));

		Screens.click(main, R.id.textview_sure);
		// The cart is on show inside MainActivity, so nextOf looks at the shown screen and then at
		// MainActivity itself.
		Activity write = nextOf(main);
		assertTrue(write instanceof WriteOrderListActivity);
		// A fresh account has no address, so the order form offers to create one; only checked
		// goods reach it.
		assertTrue(Screens.texts(write).containsAll(Arrays.asList("您当前还没有收货地址，点击新建", "惠民超市",
				"原味薯片 104g", " x3", " x1")));
		assertEquals("￥21.5", Screens.text(write, R.id.textview_total_price));
	}

	@Test
	public void orderIsWrittenWithAddressShippingAndCouponPerStoreAndLeavesTheCart() throws Exception {
		logIn(BUYER);
		// Specs 2 and 4, and two of spec 6, span both stores for a total of 92.8.
		addToCart("2", 1);
		addToCart("4", 1);
		addToCart("6", 2);
		Activity cart = Screens.start(ShoppingCarListActivity.class, new Intent());
		Screens.click(cart, R.id.textview_sure);
		Activity write = Screens.next(cart);
		assertTrue(Screens.texts(write).containsAll(Arrays.asList("收货信息", "李小红", "13900139000", "惠民超市",
				"天然矿泉水 550ml", "老街小厨", "红烧肉盖饭", " x2")));
		assertEquals("￥92.8", Screens.text(write, R.id.textview_total_price));

		// no shipping way chosen yet
		Screens.click(write, R.id.textview_sure);
		// Submitting before any shipping way is chosen is refused.
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());

		// Clicking the address row opens the address list; its first row is chosen and handed
		// back.
		rowOf(Screens.views(write, R.id.textview_item_address).get(0)).performClick();
		Activity addresses = Screens.next(write);
		assertTrue(addresses instanceof AddressManagerListActivity);
		rowOf(Screens.views(addresses, R.id.textview_item_name).get(0)).performClick();
		Screens.returnResult(addresses, write);
		assertTrue(Screens.texts(write).contains("福华路6号翠苑2栋502"));

		// Chooses the first shipping way for each store's row and the first coupon offered.
		pick(write, R.id.textview_item_send_type, 0, 0);
		pick(write, R.id.textview_item_send_type, 1, 0);
		pick(write, R.id.textview_item_compount, 0, 0);
		((TextView) Screens.views(write, R.id.edittext_item_notice).get(1)).setText("少放辣");
		List<String> texts = Screens.texts(write);
		assertTrue(texts.containsAll(Arrays.asList("送货上门  0.00元", "外卖配送  3.00元", "HM20240002", "少放辣")));

		Screens.click(write, R.id.textview_sure);
		// A successful order sets RESULT_OK and opens the order list with the new unpaid orders.
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		Activity orders = Screens.next(write);
		assertTrue(orders instanceof MyOrderListActivity);
		texts = Screens.texts(orders);
		// 48.80 - 5 and 44.00 + 3, waiting for payment
		assertTrue(texts.containsAll(Arrays.asList(" ￥43.80", " ￥47.00", "付款")));

		// Handing RESULT_OK back to the cart finishes it, and a reopened cart shows its empty
		// view.
		Screens.returnResult(write, cart);
		assertTrue(cart.isFinishing());
		Activity again = Screens.start(ShoppingCarListActivity.class, new Intent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.linearlayout_empty).getVisibility());
	}

	@Test
	public void couponsAreListedUsableAndExpired() throws Exception {
		logIn(BUYER);
		Activity person = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(person, R.id.textview_coupon);
		Activity coupons = Screens.next(person);
		assertTrue(coupons instanceof CouponListActivity);
		assertTrue(Screens.texts(coupons).contains("老街小厨3元券"));
		assertTrue(Screens.texts(coupons).contains("2024-01-01——2030-01-01"));
		// The used coupon does not show on the first tab.
		assertFalse(Screens.texts(coupons).contains("惠民超市新年10元券"));
		// a pull-down shows the first page again
		Screens.pull(coupons, R.id.pull_refresh_list, false);
		assertTrue(Screens.texts(coupons).contains("老街小厨3元券"));

		// the used tab tapped again while its first load still runs: each coupon shows once
		coupons.findViewById(R.id.linearlayout_had_use).performClick();
		// Screens.click follows a click that did not wait, so the tab is tapped twice while its
		// first load runs; the coupon must still appear once.
		Screens.click(coupons, R.id.linearlayout_had_use);
		assertTrue(Screens.texts(coupons).contains("惠民超市新年10元券"));
		assertFalse(Screens.texts(coupons).contains("老街小厨3元券"));
		assertEquals(1, Collections.frequency(Screens.texts(coupons), "惠民超市新年10元券"));
	}

	@Test
	public void ordersAreCancelledAndReceivedAndThePersonCentreCountsFollow() throws Exception {
		logIn(BUYER);
		Activity person = Screens.start(PersonCenterActivity.class, new Intent());
		// count reads the badges, with 0 for a hidden one.
		int pay = count(person, R.id.textview_wait_for_pay_num);
		int receive = count(person, R.id.textview_wait_for_reveiver_num);
		int evaluate = count(person, R.id.textview_wait_for_evaluation_num);

		Screens.click(person, R.id.textview_wait_for_pay);
		Activity orders = Screens.next(person);
		assertTrue(Screens.texts(orders).contains("1405120003"));
		// the dialog's "取消" keeps the order
		Screens.orderButton(orders, "1405120003", R.id.textview_item_cancel_order).performClick();
		// The negative button keeps the order, and the positive one cancels it.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Screens.texts(orders).contains("1405120003"));
		Screens.orderButton(orders, "1405120003", R.id.textview_item_cancel_order).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Screens.texts(orders).contains("1405120003"));

		Screens.click(orders, R.id.textview_tab_wait_receiver);
		assertTrue(Screens.texts(orders).contains("1405120001"));
		// Confirming receipt moves the order from the waiting-to-receive tab to the evaluation
		// tab.
		Screens.orderButton(orders, "1405120001", R.id.textview_item_sure_receiver).performClick();
		Screens.settle(1500);
		assertFalse(Screens.texts(orders).contains("1405120001"));
		Screens.click(orders, R.id.textview_tab_wait_pingjia);
		assertTrue(Screens.texts(orders).contains("1405120001"));

		person = Screens.start(PersonCenterActivity.class, new Intent());
		// The counts moved: one fewer to pay, one fewer to receive, one more to evaluate.
		assertEquals(pay - 1, count(person, R.id.textview_wait_for_pay_num));
		assertEquals(receive - 1, count(person, R.id.textview_wait_for_reveiver_num));
		assertEquals(evaluate + 1, count(person, R.id.textview_wait_for_evaluation_num));

		// a page of one order: a pull-up brings the second into the all tab's shown list
		int pageCount = MyApplication.DEFAULT_PAGE_COUNT;
		// A page size of 1 shows only the first order; the static value is restored in finally so
		// later tests get the normal size.
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		try {
			Activity all = Screens.start(MyOrderListActivity.class, new Intent());
			assertFalse(Screens.texts(all).contains("1405120002"));
			// true asks Screens.pull for a pull-up, which loads the next page.
			Screens.pull(all, R.id.pull_refresh_list_all, true);
			assertTrue(Screens.texts(all).containsAll(Arrays.asList("1405120001", "1405120002")));
			// The two loaded orders make groups 0 and 1, and no group past them is expanded.
			assertFalse(expandable(all, R.id.pull_refresh_list_all).isGroupExpanded(2));
		} finally {
			MyApplication.DEFAULT_PAGE_COUNT = pageCount;
		}
	}

	@Test
	public void finishedOrderIsEvaluatedPerGoods() throws Exception {
		logIn(BUYER);
		Activity person = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(person, R.id.textview_wait_for_evaluation);
		Activity orders = Screens.next(person);
		Screens.orderButton(orders, "1405120002", R.id.textview_item_order_pinjia).performClick();
		Activity evaluation = Screens.next(orders);
		assertTrue(evaluation instanceof OrderEvaluationActivity);
		// The order holds two goods, so there are two evaluation fields.
		assertEquals(2, Screens.views(evaluation, R.id.edittext_item_evaluation).size());

		// Row 0 gets the middle rating and row 1 the bad one before the texts are typed.
		click(evaluation, R.id.imageview_item_middle_evaluation, 0);
		click(evaluation, R.id.imageview_item_bad_evaluation, 1);
		((TextView) Screens.views(evaluation, R.id.edittext_item_evaluation).get(0)).setText("味道一般");
		((TextView) Screens.views(evaluation, R.id.edittext_item_evaluation).get(1)).setText("送来时凉了");
		// One submit button sends the evaluations, sets RESULT_OK and closes the screen.
		click(evaluation, R.id.textview_item_submit_evaluation, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(evaluation).getResultCode());
		assertTrue(evaluation.isFinishing());

		// The returned result reloads the list, so the evaluated order leaves the tab.
		Screens.returnResult(evaluation, orders);
		assertFalse(Screens.texts(orders).contains("1405120002"));

		// the comments show with the goods' others in its info, opened a second later (it lists those before its
		// opening second)
		Thread.sleep(1000);
		// Goods "3" is the item whose info page should now list the new comments.
		Activity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "3"));
		Screens.click(detail, R.id.textview_category);
		Activity info = Screens.next(detail);
		Screens.click(info, R.id.textview_product_comment);
		assertTrue(Screens.texts(info).containsAll(Arrays.asList("味道一般", "送来时凉了")));
	}

	@Test
	public void afterSaleScreensAndTheOrderFormOpenAsFarAsTheirCodeGoes() throws Exception {
		logIn(BUYER);
		Activity person = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(person, R.id.textview_after_sale);
		Activity afterSale = Screens.next(person);
		assertTrue(afterSale instanceof OrderAfterSaleActivity);
		assertTrue(Screens.texts(afterSale).contains("退款售后"));

		// Opens the order list on tab index 3, where order 1405120005 shows its after-sale button.
		Activity orders = Screens.start(MyOrderListActivity.class, new Intent().putExtra(MyOrderListActivity.INTENT_KEY_FROM, 3));
		Screens.orderButton(orders, "1405120005", R.id.textview_item_apply_after_sale).performClick();
		Activity applyScreen = Screens.next(orders);
		assertTrue(applyScreen instanceof OrderAfterSaleApplyActivity);
		assertTrue(Screens.texts(applyScreen).contains("申请售后"));
		// back on the evaluation tab from another while its first load still runs: the order shows once
		orders.findViewById(R.id.textview_tab_wait_pingjia).performClick();
		orders.findViewById(R.id.textview_tab_wait_receiver).performClick();
		orders.findViewById(R.id.textview_tab_wait_pingjia).performClick();
		Screens.settle(1500);
		assertEquals(1, Collections.frequency(Screens.texts(orders), "1405120004"));

		// The order form opens on its own, and its address row leads to the address list.
		Activity fill = Screens.start(OrderFillActivity.class, new Intent());
		assertTrue(Screens.texts(fill).contains("填写订单"));
		Screens.click(fill, R.id.linearlayout_address);
		Activity addresses = Screens.next(fill);
		assertTrue(addresses instanceof AddressManagerListActivity);
		TextView picked = (TextView) Screens.views(addresses, R.id.textview_item_name).get(0);
		rowOf(picked).performClick();
		Screens.returnResult(addresses, fill);
		// The name of the chosen address row is shown on the form.
		assertEquals(picked.getText().toString(), Screens.text(fill, R.id.textview_name));
		Screens.click(fill, R.id.textview_coupon);
		assertTrue(Screens.next(fill) instanceof CouponListActivity);
	}

	@Test
	public void orderThatTheStandInRefusesMakesNothingAndTheScreenStays() throws Exception {
		logIn(freshAccount());
		// The address is added through the API with region code "20101", so the order form is
		// filled without the address screens.
		JSONObject address = new JSONObject(WrapperInterFace.userAddressAdd(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken(), "赵六", "13755556666", "20101", "南山大道9号", "518000"));
		assertEquals(0, address.getInt("status"));
		addToCart("1", 1);
		addToCart("5", 1);
		Activity cart = Screens.start(ShoppingCarListActivity.class, new Intent());
		Screens.click(cart, R.id.textview_sure);
		Activity write = Screens.next(cart);
		assertTrue(Screens.texts(write).contains("赵六"));
		pick(write, R.id.textview_item_send_type, 0, 0);
		pick(write, R.id.textview_item_send_type, 1, 0);
		// the rice leaves the cart (removed in another screen) before the order is sent
		String recId = new JSONObject(WrapperInterFace.cartModifyProductList(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken())).getJSONArray("result").getJSONObject(1)
				.getJSONArray("goods_list").getJSONObject(0).getString("rec_id");
		// The dish is removed through the API, so the open order form still lists it.
		WrapperInterFace.cartRemoveProduct(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), recId);

		Screens.click(write, R.id.textview_sure);
		// The server's refusal is shown, the form stays open and no screen is started.
		assertEquals("购物车中没有该商品", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		assertEquals(null, shadowOf(write).getNextStartedActivity());
		// no order of the first store either, and its goods stay in the cart
		Activity orders = Screens.start(MyOrderListActivity.class, new Intent());
		assertFalse(Screens.texts(orders).contains("惠民超市"));
		Activity again = Screens.start(ShoppingCarListActivity.class, new Intent());
		assertTrue(Screens.texts(again).contains("原味薯片 104g"));
	}

	/** Adds an address through the add button, the form and the region picker; once saved without a region first. */
	private static void addAddress(Activity list, String name, String phone, String street, int province, int city,
			int area) throws Exception {
		// Each call first saves without a region, which must be refused, then picks the region and
		// saves again.
		Screens.click(list, R.id.textview_add);
		Activity add = Screens.next(list);
		Screens.type(add, R.id.edittext_name, name);
		Screens.type(add, R.id.edittext_phone, phone);
		Screens.type(add, R.id.edittext_postalcode, "518000");
		Screens.type(add, R.id.edittext_detail_address, street);
		Screens.click(add, R.id.textview_save);
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		Screens.click(add, R.id.textview_country);
		Activity picker = Screens.next(add);
		// Spins the three region wheels to the given indexes.
		Screens.spin(picker, R.id.country, province);
		Screens.spin(picker, R.id.city, city);
		Screens.spin(picker, R.id.area, area);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, add);
		Screens.click(add, R.id.textview_save);
		// A complete form finishes the add screen; handing its result back reloads the list.
		assertTrue(add.isFinishing());
		Screens.returnResult(add, list);
	}

	private static boolean isDefault(Activity list, int row) {
		// Reads the left compound drawable (index 0) of the row's default label and checks that it
		// came from the default check icon.
		Drawable icon = ((TextView) Screens.views(list, R.id.textview_item_set_default).get(row)).getCompoundDrawables()[0];
		return shadowOf(icon).getCreatedFromResId() == R.drawable.check_default_address_icon;
	}

	// ---- helpers ----

	/** Adds a spec to the logged-in user's cart as ProductSepcsActivity does. */
	private static void addToCart(String specId, int quantity) throws Exception {
		// The call the spec screen makes; status 0 means the goods went into the cart.
		JSONObject answer = new JSONObject(WrapperInterFace.cartAddProduct(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken(), specId, String.valueOf(quantity)));
		assertEquals(0, answer.getInt("status"));
	}

	/** Opens the picker of the store row's view, turns its wheel to the item and hands the choice back. */
	private static void pick(Activity write, int id, int store, int item) throws Exception {
		// Clicks the store-th view with that id, which opens a picker, and sends the chosen item
		// back.
		click(write, id, store);
		Activity picker = Screens.next(write);
		Screens.spin(picker, R.id.country, item);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, write);
	}

	/** The screen that the shown screen (or, for an ActivityGroup, its group) opened last, started. */
	private static Activity nextOf(Activity main) throws Exception {
		// Falls back to MainActivity when the shown screen started nothing, as when the screen
		// lives in an ActivityGroup.
		Activity next = Screens.next(Screens.shown(main));
		return next != null ? next : Screens.next(main);
	}

	private static void clickDialog(int which) throws InterruptedException {
		// Clicks a button on the latest AlertDialog, then settles so the reload it triggers can
		// finish.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		Screens.settle(1500);
	}

	/** The list row (a child of the list) that holds the view. */
	private static View rowOf(View view) {
		// Climbs parent views until the parent is the list, so the returned view is the row whose
		// click the list handles.
		while (!(view.getParent() instanceof android.widget.AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The number of a person centre badge, 0 when it is hidden. */
	private static int count(Activity person, int id) {
		TextView badge = (TextView) person.findViewById(id);
		// A hidden badge counts as 0, otherwise its text is parsed; "3" gives 3.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	/** A new account of the stand-in, registered as RegisterActivity does it. */
	private static String freshAccount() throws Exception {
		// currentTimeMillis / 10 counts in 10 ms steps; adding the counter and taking it mod 10^8
		// gives 8 digits, zero padded after "137".
		String account = String.format("137%08d", (System.currentTimeMillis() / 10 + ++accounts) % 100000000L);
		// Every account gets the password "sc123456", which logIn types.
		JSONObject answer = new JSONObject(WrapperInterFace.userRegister(account, "sc123456",
				new JSONObject(WrapperInterFace.smsRequest(account, "register")).getString("result")));
		assertEquals(0, answer.getInt("status"));
		return account;
	}

	private static void logIn(String account) throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, account);
		Screens.type(login, R.id.edittext_password, "sc123456");
		Screens.click(login, R.id.textview_login);
		// A non-empty token shows the login reached the server and filled the shared user.
		assertFalse(MyApplication.user.getAccessToken().isEmpty());
	}

	private static ExpandableListView expandable(Activity activity, int id) {
		// The pull-to-refresh view wraps the ExpandableListView; getRefreshableView gives the
		// inner list.
		return ((PullToRefreshExpandableListView) activity.findViewById(id)).getRefreshableView();
	}

	private static void click(Activity activity, int id, int index) throws InterruptedException {
		// Clicks the index-th view with that id across all rows, then settles for the screen's
		// reload.
		Screens.views(activity, id).get(index).performClick();
		Screens.settle(1500);
	}
}
