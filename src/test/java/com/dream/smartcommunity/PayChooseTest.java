/*
 * Pays an order from the logged-in user's order list: the pay button opens the payment chooser, a
 * payment is picked on its wheel, and the list reloads from the backend with the order's new
 * state. The tall screen qualifier makes the screens tall enough for the checked rows to be laid
 * out, so their texts can be found. setUp starts the backend, resets the shared user and logs in,
 * since the order list needs a logged-in user.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Paying an order: MyOrderListActivity's pay button, PayChooseActivity, and the list reloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PayChooseTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MyApplication.user = new User();
		// The order list and payment request need the access token set by logging in.
		Screens.logIn();
	}

	@Test
	public void chosenPaymentIsSetAndTheOrderListReloads() throws Exception {
		MyOrderListActivity orders = Screens.start(MyOrderListActivity.class, new Intent());
		assertTrue(Screens.texts(orders).contains("付款"));
		Screens.click(orders, R.id.textview_item_pay);
		Activity pay = Screens.next(orders);
		assertTrue(pay instanceof PayChooseActivity);
		// Checks the sixth text on the chooser to confirm the layout before a payment is chosen by
		// wheel index.
		assertEquals("货到付款", Screens.texts(pay).get(5));
		((AbstractWheel) pay.findViewById(R.id.country)).setCurrentItem(2);
		Screens.click(pay, R.id.textview_next);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Screens.returnResult(pay, orders);
		// After the result is handed back, the reloaded list shows the paid order as waiting for
		// shipment and no longer offers the pay button.
		assertTrue(Screens.texts(orders).contains("待发货"));
		assertFalse(Screens.texts(orders).contains("付款"));
	}
}
