package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Cart, writing an order, addresses, coupons, my orders, evaluation and after-sale, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CartOrderTest {

	/** The stand-in's second resident, whose seeded orders (sent 1405060002, finished 1405070003, unpaid 1405080004) and coupons these tests use. */
	private static final String BUYER = "13900139000";
	private static int accounts;

	@Before
	public void setUp() throws Exception {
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

		addAddress(list, "张三", "13711112222", "科苑路1号", 0, 0, 1);
		addAddress(list, "李四", "13733334444", "天河路2号", 0, 1, 0);
		List<String> texts = Screens.texts(list);
		assertTrue(texts.containsAll(java.util.Arrays.asList("张三", "13711112222", "科苑路1号", "李四", "天河路2号")));
		assertTrue(isDefault(list, 0));
		assertFalse(isDefault(list, 1));

		// edit the second one: the form comes filled, a new street is saved
		click(list, R.id.textview_item_edit_address, 1);
		Activity edit = Screens.next(list);
		assertEquals("广东广州天河区", text(edit, R.id.textview_country));
		assertEquals("李四", text(edit, R.id.edittext_name));
		Screens.type(edit, R.id.edittext_detail_address, "体育西路3号");
		Screens.click(edit, R.id.textview_save);
		Screens.returnResult(edit, list);
		assertTrue(Screens.texts(list).contains("体育西路3号"));
		assertFalse(Screens.texts(list).contains("天河路2号"));

		click(list, R.id.textview_item_set_default, 1);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(isDefault(list, 0));
		assertTrue(isDefault(list, 1));

		click(list, R.id.textview_item_delete_address, 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(Screens.texts(list).contains("张三"));
		assertTrue(Screens.texts(list).contains("李四"));
	}

	/** Adds an address through the add button, the form and the region picker; once saved without a region first. */
	private static void addAddress(Activity list, String name, String phone, String street, int province, int city,
			int area) throws Exception {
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
		spin(picker, R.id.country, province);
		spin(picker, R.id.city, city);
		spin(picker, R.id.area, area);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, add);
		Screens.click(add, R.id.textview_save);
		assertTrue(add.isFinishing());
		Screens.returnResult(add, list);
	}

	private static boolean isDefault(Activity list, int row) {
		Drawable icon = ((TextView) views(list, R.id.textview_item_set_default).get(row)).getCompoundDrawables()[0];
		return shadowOf(icon).getCreatedFromResId() == R.drawable.check_default_address_icon;
	}

	// ---- helpers ----

	/** A new account of the stand-in, registered as RegisterActivity does it. */
	private static String freshAccount() throws Exception {
		String account = String.format("137%08d", (System.currentTimeMillis() / 10 + ++accounts) % 100000000L);
		JSONObject answer = new JSONObject(WrapperInterFace.userRegister(account, "sc123456"));
		assertEquals(0, answer.getInt("status"));
		return account;
	}

	private static void logIn(String account) throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		Screens.type(login, R.id.edittext_account, account);
		Screens.type(login, R.id.edittext_password, "sc123456");
		Screens.click(login, R.id.textview_login);
		assertFalse(MyApplication.user.getAccessToken().isEmpty());
	}

	private static void spin(Activity activity, int id, int item) throws InterruptedException {
		((AbstractWheel) activity.findViewById(id)).setCurrentItem(item);
		Screens.settle(300);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) Screens.shown(activity).findViewById(id)).getText().toString();
	}

	/** The shown views of the screen with the id, in layout order (list rows included). */
	private static List<View> views(Activity activity, int id) {
		List<View> found = new ArrayList<View>();
		collect(Screens.shown(activity).getWindow().getDecorView(), id, found);
		return found;
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	private static void click(Activity activity, int id, int index) throws InterruptedException {
		views(activity, id).get(index).performClick();
		Screens.settle(1500);
	}
}
