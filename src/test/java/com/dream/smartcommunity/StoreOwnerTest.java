package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dream.smartcommunity.model.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
	private static final String BUYER = "13800140002";
	private static final String PASSWORD = "sc123456";

	@Before
	public void setUp() {
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void sellerRepricesReceivesAndShipsAnOrderAndTheBuyerSeesItSent() throws Exception {
		logIn(SELLER);
		PersonCenterActivity center = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(center, R.id.textview_order_manager);
		Activity orders = Screens.next(center);
		assertTrue(orders instanceof StoreOrderManagerListActivity);
		Screens.click(orders, R.id.textview_tab_wait_pay);
		assertTrue(Screens.texts(orders).contains("1405140001"));

		clickRow(orders, "红富士苹果 1kg");
		Activity detail = Screens.next(orders);
		assertTrue(detail instanceof StoreOrderDetailActivity);
		assertEquals("待付款", text(detail, R.id.textview_order_state));
		assertEquals("￥35.00", text(detail, R.id.textview_order_total_price));

		Screens.click(detail, R.id.textview_change_price);
		Activity price = Screens.next(detail);
		assertTrue(price instanceof StoreOrderChangeMoneyActivity);
		Screens.type(price, R.id.edittext_goods_new_price, "");
		Screens.click(price, R.id.textview_ok);
		assertEquals("请输入商品总价", ShadowToast.getTextOfLatestToast());
		Screens.type(price, R.id.edittext_goods_new_price, "27.5");
		Screens.type(price, R.id.edittext_shipping_new_price, "2");
		assertEquals("￥29.5", text(price, R.id.textview_order_price));
		Screens.click(price, R.id.textview_ok);
		Screens.returnResult(price, detail);
		assertEquals("￥29.50", text(detail, R.id.textview_order_total_price));

		Screens.click(detail, R.id.textview_receiver_money);
		Activity receive = Screens.next(detail);
		assertTrue(receive instanceof StoreOrderReceiveActivity);
		Screens.click(receive, R.id.textview_ok);
		assertEquals("请输入操作原因", ShadowToast.getTextOfLatestToast());
		Screens.type(receive, R.id.edittext_remark, "已收到银行转账");
		Screens.click(receive, R.id.textview_ok);
		Screens.returnResult(receive, detail);
		assertEquals("待发货", text(detail, R.id.textview_order_state));

		Screens.click(detail, R.id.textview_send_product);
		Activity send = Screens.next(detail);
		assertTrue(send instanceof StoreOrderSendProductActivity);
		Screens.type(send, R.id.edittext_express_no, "SF1001");
		Screens.type(send, R.id.edittext_remark, "顺丰");
		Screens.click(send, R.id.textview_ok);
		Screens.returnResult(send, detail);
		assertEquals("已发货", text(detail, R.id.textview_order_state));
		assertEquals("物流单号: SF1001", text(detail, R.id.textview_express_num));

		Screens.click(detail, R.id.textview_back);
		Screens.returnResult(detail, orders);
		assertFalse(Screens.texts(orders).contains("1405140001"));

		logIn(BUYER);
		MyOrderListActivity mine = Screens.start(MyOrderListActivity.class, new Intent());
		Screens.click(mine, R.id.textview_tab_wait_receiver);
		List<String> texts = Screens.texts(mine);
		assertTrue(texts.contains("1405140001"));
		assertTrue(texts.contains(" ￥29.50"));
	}

	private static void logIn(String account) throws InterruptedException {
		MyApplication.user = new User();
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, account);
		Screens.type(login, R.id.edittext_password, PASSWORD);
		Screens.click(login, R.id.textview_login);
	}

	/** Clicks the row of the shown list that holds the text, as a tap on it would. */
	private static void clickRow(Activity activity, String text) throws InterruptedException {
		View row = find(Screens.shown(activity).getWindow().getDecorView(), text);
		while (row != null && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		assertTrue("no row shows " + text, row != null);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Screens.settle(1500);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
