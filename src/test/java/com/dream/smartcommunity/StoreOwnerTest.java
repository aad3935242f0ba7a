/*
 * Drives the app's screens under Robolectric against a local BackendServer to check what a store
 * owner does: opening a shop, adding, editing, hiding and deleting a product, and moving orders
 * through repricing, receipt, shipping and cancellation, with the buyer's order list checked
 * afterwards. Each test logs in through LoginActivity, which fills the static MyApplication.user
 * that every screen reads, so a test that switches accounts logs in again before opening the next
 * screen. Screens are chained with Screens.next, and a picker's answer reaches the screen that
 * started it through Screens.returnResult. Photos are supplied by writing a small PNG to the files
 * that the camera and crop intents name.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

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

/**
 * Store owners: opening a shop from the person centre, managing its products, and handling the orders that
 * buyers made in it, as the buyer's order list then shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StoreOwnerTest {

	/** The stand-in's store owner (store 1401) and a buyer with orders in that store. */
	private static final String SELLER = "13800140001";
	/**
	 * These fixed accounts expect the backend to already hold the orders the tests look up, such
	 * as 1405140001 and 1405140003 and rows for apples and bananas in the seller's lists.
	 */
	private static final String BUYER = "13800140002";
	/**
	 * Every account here, including the ones freshUser registers, logs in with this one password.
	 */
	private static final String PASSWORD = "sc123456";

	@Before
	public void setUp() throws Exception {
		// Started before every test, so each test talks to a running backend.
		BackendServer.start();
		// MyApplication.user is static and shared by all screens, so it is cleared here to keep
		// one test's login from carrying into the next.
		MyApplication.user = new User();
		// the shop's position comes from the device's location
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.53);
		location.setLongitude(113.95);
		location.setTime(System.currentTimeMillis());
		// The GPS provider is enabled before the location is simulated, so a screen asking that
		// provider finds it on and gets this fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		// Lets posted work and the location delivery run before a test starts opening screens.
		Screens.settle(300);
	}

	@Test
	public void residentOpensAShopFromThePersonCentre() throws Exception {
		// The new account also serves as the shop's contact phone below.
		String account = freshUser();
		PersonCenterActivity center = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(center, R.id.linearlayout_apply_saller);
		Activity apply = Screens.next(center);
		assertTrue(apply instanceof ApplyOpenShopActivity);
		Screens.click(apply, R.id.textview_apply);
		// An empty application is refused on the region first, so the region is the first field
		// the screen checks.
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

		Screens.click(apply, R.id.textview_country);
		Activity region = Screens.next(apply);
		// Index 1 picks the picker's second entry, which the assert below expects to read back on
		// the application screen.
		Screens.spin(region, R.id.country, 1);
		Screens.click(region, R.id.textview_next);
		Screens.returnResult(region, apply);
		assertEquals("湖南长沙岳麓区", Screens.text(apply, R.id.textview_country));

		Screens.click(apply, R.id.textview_type);
		Activity type = Screens.next(apply);
		assertTrue(type instanceof CompanyTypePickerCustomActivity);
		Screens.spin(type, R.id.country, 1);
		Screens.click(type, R.id.textview_next);
		Screens.returnResult(type, apply);
		assertEquals("餐饮外卖", Screens.text(apply, R.id.textview_type));

		Screens.click(apply, R.id.textview_company_address);
		Activity position = Screens.next(apply);
		Screens.type(position, R.id.edittext_address, "深圳市南山区桃园路12号");
		Screens.click(position, R.id.textview_next);
		Screens.returnResult(position, apply);
		// The screen shows the typed address without its city and district part.
		assertEquals("桃园路12号", Screens.text(apply, R.id.textview_company_address));

		Screens.click(apply, R.id.imageview_zhengjian);
		pickPhoto(apply);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		Screens.type(apply, R.id.edittext_name, "周明");
		Screens.type(apply, R.id.edittext_phone, account);
		Screens.type(apply, R.id.edittext_id_card, "430104199001011234");
		Screens.type(apply, R.id.edittext_detail_address, "桃园路12号1楼");
		Screens.type(apply, R.id.edittext_shop_name, "周记粥铺");
		Screens.click(apply, R.id.textview_apply);
		// With only one picture uploaded, the refusal names the licence, so the other text fields
		// already passed their checks.
		assertEquals("请上传执照", ShadowToast.getTextOfLatestToast());

		Screens.click(apply, R.id.imageview_zhizhao);
		pickPhoto(apply);
		Screens.click(apply, R.id.textview_apply);
		// RESULT_OK shows the application went through; passing it back to the person centre makes
		// that screen reload the user.
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		Screens.returnResult(apply, center);
		// After the reload the user has store state "1" and a store id, and the person centre
		// swaps the apply entry for the store manager entries.
		assertEquals("1", MyApplication.user.getStoreState());
		assertFalse(MyApplication.user.getStoreId().isEmpty());
		assertEquals(View.GONE, center.findViewById(R.id.linearlayout_apply_saller).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.linearlayout_store_manager).getVisibility());
		Screens.click(center, R.id.textview_product_manager);
		assertTrue(Screens.next(center) instanceof StoreProductManagerListActivity);
	}

	@Test
	public void ownerAddsEditsHidesAndRemovesAProductThatBuyersSeeInTheStore() throws Exception {
		String account = freshUser();
		// The shop is opened straight through the network wrapper, so the person centre already
		// shows the store manager entries when it starts.
		WrapperInterFace.userStoreOpen(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "林记便利",
				"430104199202021234", "林海", "21", "30101", "长沙市岳麓区麓山路1号", account,
				"data/files/store/1/logo.png", "data/files/store/1/banner.png", "112.94", "28.18");
		PersonCenterActivity center = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(center, R.id.textview_product_manager);
		Activity products = Screens.next(center);
		Screens.click(products, R.id.textview_next);
		Activity add = Screens.next(products);
		assertTrue(add instanceof StoreProductAddEditAddActivity);
		Screens.click(add, R.id.textview_save);
		// An empty save is refused on stock before the name, the reverse of the order a reader
		// might expect; the later field test relies on this by filling stock first.
		assertEquals("请填写库存", ShadowToast.getTextOfLatestToast());

		Screens.type(add, R.id.edittext_product_name, "手工水饺 500g");
		Screens.type(add, R.id.edittext_price, "15.8");
		Screens.type(add, R.id.edittext_stock, "20");
		// a kept category answer without its list is asked for again
		new SharedPreferencesSettings(add).setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY + 1, "{\"status\":0}");
		// The picker keeps its list in a static field, so it is cleared as well; otherwise the
		// picker would reuse a list already loaded and the cached answer would not be tested.
		ProductTypePickerCustomActivity.mListRegionProvince.clear();
		Screens.click(add, R.id.textview_product_type);
		Activity type = Screens.next(add);
		assertTrue(type instanceof ProductTypePickerCustomActivity);
		Screens.spin(type, R.id.city, 1);
		Screens.click(type, R.id.textview_next);
		Screens.returnResult(type, add);
		assertEquals("饮用水", Screens.text(add, R.id.textview_product_type));
		// Each tap on the last cell, the add cell, opens the picture chooser that pickPhoto then
		// drives.
		tapPicture(add, -1);
		pickPhoto(add);
		tapPicture(add, -1);
		pickPhoto(add);
		// Three cells: the two uploaded pictures plus the add cell.
		assertEquals(3, ((AdapterView<?>) add.findViewById(R.id.gallery_pic)).getCount());
		Screens.click(add, R.id.textview_save);
		Screens.returnResult(add, products);
		List<String> texts = Screens.texts(products);
		assertTrue(texts.contains("手工水饺 500g"));
		assertTrue(texts.contains("￥15.8"));
		assertTrue(texts.contains("20"));
		// searched again while a search still loads: the product shows once
		products.findViewById(R.id.textview_search).performClick();
		products.findViewById(R.id.textview_search).performClick();
		Screens.settle(1500);
		assertEquals(1, Collections.frequency(Screens.texts(products), "手工水饺 500g"));
		// The new product is shown to buyers, so it appears on the store's home page.
		assertTrue(storeHomeTexts(center).contains("手工水饺 500g"));

		clickItem(products, "手工水饺 500g");
		Activity edit = Screens.next(products);
		assertEquals("￥15.8", Screens.text(edit, R.id.edittext_price));
		assertEquals("饮用水", Screens.text(edit, R.id.textview_product_type));
		// Deleting the first picture drops the count from 3 to 2, one picture plus the add cell.
		tapPicture(edit, 0);
		assertEquals(2, ((AdapterView<?>) edit.findViewById(R.id.gallery_pic)).getCount());
		Screens.click(edit, R.id.textview_back);
		clickItem(products, "手工水饺 500g");
		edit = Screens.next(products);
		// Leaving with back and reopening still gives 2 cells, so the deletion took effect without
		// a save.
		assertEquals(2, ((AdapterView<?>) edit.findViewById(R.id.gallery_pic)).getCount());
		// The price is typed with the currency sign, and the list afterwards shows the new price.
		Screens.type(edit, R.id.edittext_price, "￥16.5");
		Screens.click(edit, R.id.textview_if_show);
		Activity show = Screens.next(edit);
		assertTrue(show instanceof ProductIfShowPickerCustomActivity);
		// Index 0 is the entry that reads "否", which hides the product, so the store home page no
		// longer lists it below.
		Screens.spin(show, R.id.country, 0);
		Screens.click(show, R.id.textview_next);
		Screens.returnResult(show, edit);
		assertEquals("否", Screens.text(edit, R.id.textview_if_show));
		Screens.click(edit, R.id.textview_save);
		Screens.returnResult(edit, products);
		assertTrue(Screens.texts(products).contains("￥16.5"));
		assertFalse(storeHomeTexts(center).contains("手工水饺 500g"));

		clickItem(products, "手工水饺 500g");
		edit = Screens.next(products);
		// On the edit screen this button asks to delete the product; the positive button of the
		// confirmation dialog carries it out.
		Screens.click(edit, R.id.textview_next);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(1500);
		Screens.returnResult(edit, products);
		assertFalse(Screens.texts(products).contains("手工水饺 500g"));
	}

	@Test
	public void sellerRepricesReceivesAndShipsAnOrderAndTheBuyerSeesItSent() throws Exception {
		logIn(SELLER);
		PersonCenterActivity center = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(center, R.id.textview_order_manager);
		Activity orders = Screens.next(center);
		assertTrue(orders instanceof StoreOrderManagerListActivity);
		Screens.click(orders, R.id.textview_tab_wait_pay);
		// The seller's unpaid tab lists order 1405140001 before any change.
		assertTrue(Screens.texts(orders).contains("1405140001"));

		clickRow(orders, "红富士苹果 1kg");
		Activity detail = Screens.next(orders);
		assertTrue(detail instanceof StoreOrderDetailActivity);
		assertEquals("待付款", Screens.text(detail, R.id.textview_order_state));
		assertEquals("￥35.00", Screens.text(detail, R.id.textview_order_total_price));

		Screens.click(detail, R.id.textview_change_price);
		Activity price = Screens.next(detail);
		assertTrue(price instanceof StoreOrderChangeMoneyActivity);
		// An emptied goods total is refused before anything is sent.
		Screens.type(price, R.id.edittext_goods_new_price, "");
		Screens.click(price, R.id.textview_ok);
		assertEquals("请输入商品总价", ShadowToast.getTextOfLatestToast());
		Screens.type(price, R.id.edittext_goods_new_price, "27.5");
		Screens.type(price, R.id.edittext_shipping_new_price, "2");
		// The screen sums the new goods price and shipping as they are typed: 27.5 + 2 gives 29.5,
		// while the order detail afterwards shows it with two decimals as 29.50.
		assertEquals("￥29.5", Screens.text(price, R.id.textview_order_price));
		Screens.click(price, R.id.textview_ok);
		Screens.returnResult(price, detail);
		assertEquals("￥29.50", Screens.text(detail, R.id.textview_order_total_price));

		Screens.click(detail, R.id.textview_receiver_money);
		Activity receive = Screens.next(detail);
		assertTrue(receive instanceof StoreOrderReceiveActivity);
		Screens.click(receive, R.id.textview_ok);
		// Confirming receipt needs a reason; with one given, the order moves from awaiting payment
		// to awaiting shipment.
		assertEquals("请输入操作原因", ShadowToast.getTextOfLatestToast());
		Screens.type(receive, R.id.edittext_remark, "已收到银行转账");
		Screens.click(receive, R.id.textview_ok);
		Screens.returnResult(receive, detail);
		assertEquals("待发货", Screens.text(detail, R.id.textview_order_state));

		Screens.click(detail, R.id.textview_send_product);
		Activity send = Screens.next(detail);
		assertTrue(send instanceof StoreOrderSendProductActivity);
		Screens.type(send, R.id.edittext_express_no, "SF1001");
		Screens.type(send, R.id.edittext_remark, "顺丰");
		Screens.click(send, R.id.textview_ok);
		Screens.returnResult(send, detail);
		assertEquals("已发货", Screens.text(detail, R.id.textview_order_state));
		// The detail shows the number typed on the shipping screen.
		assertEquals("物流单号: SF1001", Screens.text(detail, R.id.textview_express_num));

		Screens.click(detail, R.id.textview_back);
		// Back on the list, the shipped order no longer shows on the unpaid tab.
		Screens.returnResult(detail, orders);
		assertFalse(Screens.texts(orders).contains("1405140001"));

		// The buyer finds the same order on the awaiting-receipt tab with the repriced total; the
		// list row's text starts with a space.
		logIn(BUYER);
		MyOrderListActivity mine = Screens.start(MyOrderListActivity.class, new Intent());
		Screens.click(mine, R.id.textview_tab_wait_receiver);
		List<String> texts = Screens.texts(mine);
		assertTrue(texts.contains("1405140001"));
		assertTrue(texts.contains(" ￥29.50"));
	}

	/** An order from the fruit shop paid on delivery waits to be sent, and its seller ships it. */
	@Test
	public void cashOnDeliveryOrderFromTheShopIsShippedByItsSeller() throws Exception {
		// A third account, the buyer of this order, logs in.
		logIn("13800138000");
		ProductDetailActivity detail = Screens.start(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, "1401"));
		Screens.click(detail, R.id.imageview_buy_now);
		Activity specs = Screens.next(detail);
		((ViewGroup) specs.findViewById(R.id.expandgridview_spec1)).getChildAt(0).performClick();
		Screens.settle(500);
		Screens.click(specs, R.id.imageview_buy_now);
		Activity write = Screens.next(specs);
		assertTrue(Screens.texts(write).contains("赵记水果"));
		Screens.click(write, R.id.textview_item_send_type);
		Activity shipping = Screens.next(write);
		// Accepts the shipping picker's default choice, which the order screen then lists with its
		// fee of 5.00.
		Screens.click(shipping, R.id.textview_next);
		Screens.returnResult(shipping, write);
		assertTrue(Screens.texts(write).contains("水果配送  5.00元"));
		Screens.click(write, R.id.textview_sure);
		Activity orders = Screens.next(write);
		assertTrue(orders instanceof MyOrderListActivity);

		// Presses the pay button in the order row of this store; the settle lets the payment
		// screen open.
		Screens.orderButton(orders, "赵记水果", R.id.textview_item_pay).performClick();
		Screens.settle(1500);
		Activity pay = Screens.next(orders);
		// Index 2 is the payment choice after which the order leaves the unpaid tab and shows on
		// the awaiting-shipment tab.
		Screens.spin(pay, R.id.country, 2);
		Screens.click(pay, R.id.textview_next);
		Screens.returnResult(pay, orders);
		assertFalse(Screens.texts(orders).contains("赵记水果"));
		Screens.click(orders, R.id.textview_tab_wait_send);
		assertTrue(Screens.texts(orders).contains("赵记水果"));

		logIn(SELLER);
		// INTENT_KEY_FROM 2 opens a list on which this paid order's row is found, its detail
		// showing awaiting shipment.
		Activity waiting = Screens.start(StoreOrderManagerListActivity.class,
				new Intent().putExtra(StoreOrderManagerListActivity.INTENT_KEY_FROM, 2));
		clickRow(waiting, "红富士苹果 1kg");
		Activity order = Screens.next(waiting);
		assertEquals("待发货", Screens.text(order, R.id.textview_order_state));
		Screens.click(order, R.id.textview_send_product);
		Activity send = Screens.next(order);
		Screens.type(send, R.id.edittext_express_no, "JD3003");
		Screens.type(send, R.id.edittext_remark, "京东");
		Screens.click(send, R.id.textview_ok);
		Screens.returnResult(send, order);
		assertEquals("已发货", Screens.text(order, R.id.textview_order_state));
		// a sent order is still cancelled from its panel
		Screens.click(order, R.id.textview_cancel_order_3);
		// Cancelling from a sent order's panel still finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
	}

	@Test
	public void unpaidOrderIsFoundByItsNumberRefusedAWrongPriceAndCancelled() throws Exception {
		logIn(SELLER);
		Activity orders = Screens.start(StoreOrderManagerListActivity.class,
				new Intent().putExtra(StoreOrderManagerListActivity.INTENT_KEY_FROM, 1));
		// The unpaid count is kept so the end of the test can check that the cancellation lowered
		// it by one.
		String waitingBefore = Screens.text(orders, R.id.textview_tab_wait_pay_num);
		Screens.type(orders, R.id.edittext_keywords, "1405140003");
		Screens.click(orders, R.id.textview_search);
		// the number shows in the search field and in the order's row
		List<String> texts = Screens.texts(orders);
		assertEquals(2, Collections.frequency(texts, "1405140003"));
		assertFalse(texts.contains("1405140001"));
		// back on this tab from another while its search still loads: the order shows once
		orders.findViewById(R.id.textview_search).performClick();
		orders.findViewById(R.id.textview_tab_all).performClick();
		orders.findViewById(R.id.textview_tab_wait_pay).performClick();
		Screens.settle(1500);
		assertEquals(2, Collections.frequency(Screens.texts(orders), "1405140003"));

		clickRow(orders, "红富士苹果 1kg");
		Activity detail = Screens.next(orders);
		assertEquals("订单编号: 1405140003", Screens.text(detail, R.id.textview_order_num));
		Screens.click(detail, R.id.textview_change_price);
		Activity price = Screens.next(detail);
		// A total with a unit after the number is refused, the toast repeats the input, and the
		// screen stays open.
		Screens.type(price, R.id.edittext_goods_new_price, "12元");
		Screens.click(price, R.id.textview_ok);
		assertEquals("商品总价不正确: 12元", ShadowToast.getTextOfLatestToast());
		assertFalse(price.isFinishing());

		// Cancelling from the unpaid panel finishes the detail with RESULT_OK.
		Screens.click(detail, R.id.textview_cancel_order_1);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Screens.returnResult(detail, orders);
		// After returning, the order number is left only in the search field, so its row is gone
		// from the list.
		assertEquals(1, Collections.frequency(Screens.texts(orders), "1405140003"));
		// A fresh list without an extra reads the unpaid count again from the backend.
		Activity again = Screens.start(StoreOrderManagerListActivity.class, new Intent());
		assertEquals(Integer.parseInt(waitingBefore) - 1, Integer.parseInt(Screens.text(again, R.id.textview_tab_wait_pay_num)));
	}

	@Test
	public void paidOrderIsShippedOnlyWithNumberAndReasonAndASentOneTakesANewNumber() throws Exception {
		logIn(SELLER);
		Activity orders = Screens.start(StoreOrderManagerListActivity.class,
				new Intent().putExtra(StoreOrderManagerListActivity.INTENT_KEY_FROM, 2));
		clickRow(orders, "香蕉 500g");
		Activity detail = Screens.next(orders);
		assertEquals("待发货", Screens.text(detail, R.id.textview_order_state));
		Screens.click(detail, R.id.textview_send_product);
		Activity send = Screens.next(detail);
		// The shipping screen checks the tracking number first and the reason second.
		Screens.click(send, R.id.textview_ok);
		assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
		Screens.type(send, R.id.edittext_express_no, "YT2002");
		Screens.click(send, R.id.textview_ok);
		assertEquals("请输入操作原因", ShadowToast.getTextOfLatestToast());
		Screens.type(send, R.id.edittext_remark, "圆通");
		Screens.click(send, R.id.textview_ok);
		Screens.returnResult(send, detail);
		assertEquals("已发货", Screens.text(detail, R.id.textview_order_state));

		Screens.click(detail, R.id.textview_change_express_no);
		Activity change = Screens.next(detail);
		// The change screen starts with the current tracking number filled in.
		assertEquals("YT2002", Screens.text(change, R.id.edittext_express_no));
		Screens.type(change, R.id.edittext_express_no, "YT2003");
		Screens.type(change, R.id.edittext_remark, "单号填错");
		Screens.click(change, R.id.textview_ok);
		Screens.returnResult(change, detail);
		// Changing the number keeps the order sent and shows the new number in the detail.
		assertEquals("已发货", Screens.text(detail, R.id.textview_order_state));
		assertEquals("物流单号: YT2003", Screens.text(detail, R.id.textview_express_num));
	}

	@Test
	public void productScreenChecksItsFieldsInTurnAndShowsARefusedCategory() throws Exception {
		String account = freshUser();
		WrapperInterFace.userStoreOpen(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "吴家菜",
				"430104199303031234", "吴平", "2", "30101", "长沙市岳麓区桃子湖路3号", account,
				"data/files/store/1/logo.png", "data/files/store/1/banner.png", "112.93", "28.17");
		// Started directly, with the shop already open through the wrapper.
		Activity add = Screens.start(StoreProductAddEditAddActivity.class, new Intent());
		// Stock is filled first because an empty save is refused on stock; the remaining checks
		// then come in turn: name, price, photo, category.
		Screens.type(add, R.id.edittext_stock, "5");
		Screens.click(add, R.id.textview_save);
		assertEquals("请填写商品名称", ShadowToast.getTextOfLatestToast());
		Screens.type(add, R.id.edittext_product_name, "酸菜鱼");
		Screens.click(add, R.id.textview_save);
		assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
		Screens.type(add, R.id.edittext_price, "38");
		Screens.click(add, R.id.textview_save);
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());
		tapPicture(add, -1);
		pickPhoto(add);
		Screens.click(add, R.id.textview_save);
		assertEquals("请选择商品类别", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the screen open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void storeTypePickerThatNothingStartsReturnsTheChosenStoreCategory() throws Exception {
		Activity picker = Screens.start(StoreTypePickerCustomActivity.class, new Intent());
		Screens.spin(picker, R.id.country, 1);
		Screens.click(picker, R.id.textview_next);
		// The result extra joins the chosen entry's fields with '|' into one string.
		assertEquals("餐饮外卖|餐饮外卖|2", shadowOf(picker).getResultIntent().getStringExtra(StoreTypePickerCustomActivity.INTENT_KEY_EXTRA));
	}

	/** Registers a new resident and logs in as that one. */
	private static String freshUser() throws Exception {
		// The account is "137" plus the last eight digits of nanoTime, zero-padded: a nanoTime of
		// 123456789012 leaves 56789012 and gives "13756789012", eleven digits.
		String account = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		WrapperInterFace.userRegister(account, PASSWORD,
				new JSONObject(WrapperInterFace.smsRequest(account, "register")).getString("result"));
		logIn(account);
		return account;
	}

	/**
	 * After a tap that opened ChangeIconActivity: chooses the camera, takes a picture into the file the screen
	 * named and crops it as the cropper would, writing the output the screen asked for; the screen then uploads
	 * it. (The gallery's copy through a ParcelFileDescriptor needs java.io opened to Robolectric on this JDK.)
	 */
	private static void pickPhoto(Activity screen) throws Exception {
		// The tap before this call must have opened the picture chooser.
		Activity chooser = Screens.next(screen);
		assertTrue(chooser instanceof ChangeIconActivity);
		Screens.click(chooser, R.id.textview_camera);
		// Choosing the camera returns to the screen, which then starts the capture intent checked
		// next.
		Screens.returnResult(chooser, screen);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 PNG is enough to stand for a photo and is written both as the capture and as
		// the crop.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] picture = png.toByteArray();
		// The camera's output is the file whose path the capture intent carries in EXTRA_OUTPUT.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), picture);
		// Delivering the capture result makes the screen start its crop intent.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), picture);
		// The crop result comes with an empty intent; the screen reads the file it named, and the
		// settle lets the upload finish.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Screens.settle(1500);
	}

	private static void logIn(String account) throws InterruptedException {
		// The user is cleared before the login screen starts, so the login fills a fresh user.
		MyApplication.user = new User();
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, account);
		Screens.type(login, R.id.edittext_password, PASSWORD);
		Screens.click(login, R.id.textview_login);
	}

	/** The texts of the store's home page as the person centre's "my store" opens it. */
	private static List<String> storeHomeTexts(Activity center) throws Exception {
		Screens.click(center, R.id.textview_store_home);
		Activity home = Screens.next(center);
		assertTrue(home instanceof StoreHomeActivity);
		return Screens.texts(home);
	}

	/** Taps the picture of the product screen's gallery at the position (-1: the last, "add a picture"), or its delete mark. */
	private static void tapPicture(Activity screen, int deleteAt) throws InterruptedException {
		AdapterView<?> gallery = (AdapterView<?>) screen.findViewById(R.id.gallery_pic);
		// Measuring and laying out the gallery gives it a size before its cells are built by the
		// adapter.
		gallery.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 1000, 200);
		if (deleteAt < 0) {
			// The last cell is the add cell, at count - 1.
			gallery.getAdapter().getView(gallery.getCount() - 1, null, gallery).performClick();
		} else {
			// The delete mark sits inside the picture cell at deleteAt.
			gallery.getAdapter().getView(deleteAt, null, gallery).findViewById(R.id.imageview_item_delete).performClick();
		}
		Screens.settle(1500);
	}

	/** Clicks the row (its own click listener) of the shown list that holds the text. */
	private static void clickItem(Activity activity, String text) throws InterruptedException {
		// Finds the view holding the text in the window currently shown, then walks up the parents
		// until it reaches the view whose parent is an AdapterView, which is the list row.
		View row = Screens.find(Screens.shown(activity).getWindow().getDecorView(), text);
		while (row != null && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		assertTrue("no row shows " + text, row != null);
		// Uses the row's own click listener, unlike clickRow, which goes through the list's item
		// click.
		row.performClick();
		Screens.settle(1500);
	}

	/** Clicks the row of the shown list that holds the text, as a tap on it would. */
	private static void clickRow(Activity activity, String text) throws InterruptedException {
		View row = Screens.find(Screens.shown(activity).getWindow().getDecorView(), text);
		while (row != null && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		assertTrue("no row shows " + text, row != null);
		// The row's parent is the list, which supplies the row's position and item id for the item
		// click.
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Screens.settle(1500);
	}

}
