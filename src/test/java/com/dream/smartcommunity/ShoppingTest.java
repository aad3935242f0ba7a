package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Intent;

import com.dream.smartcommunity.model.User;
import com.google.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Shopping from local stores: the supermarket and food tabs, categories, lists, search, detail, store home, collections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = ShadowSdkSandboxActivityAuthority.class)
public class ShoppingTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void supermarketAndFoodTabsShowTheirStoresGoodsAndEntries() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		tab(main, R.id.imageview_supermarket);
		Activity market = Screens.shown(main);
		assertTrue(market instanceof LifeSupermarketsActivity);
		List<String> texts = Screens.texts(main);
		System.out.println("SUPERMARKET " + texts);
		assertTrue(texts.contains("惠民超市"));
		assertTrue(texts.contains("天然矿泉水 550ml"));
		assertTrue(texts.contains("矿泉水整箱优惠"));
		assertFalse(texts.contains("老街小厨"));

		tab(main, R.id.imageview_food);
		texts = Screens.texts(main);
		System.out.println("FOOD " + texts);
		assertTrue(texts.contains("老街小厨"));
		assertTrue(texts.contains("红烧肉盖饭"));
		assertFalse(texts.contains("惠民超市"));
	}

	/** Clicks one of MainActivity's own tab buttons (Screens.click looks in the tab's screen). */
	private static void tab(MainActivity main, int id) throws InterruptedException {
		main.findViewById(id).performClick();
		Screens.settle(1500);
	}
}
