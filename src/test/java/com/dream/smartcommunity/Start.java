/*
 * Runs the app's start path once and prints every screen it reaches. It starts the backend,
 * launches SplashActivity with a MAIN intent, settles for the splash timer and asks for the next
 * screen. If that screen is the operation guide, it moves the pager to its last page, clicks the
 * visible start button and prints where that leads. print names the screen Screens.shown returns,
 * adds the hosting activity's name in parentheses when the two differ, and lists the screen's
 * texts.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start: the backend stand-in, then the app launched as Android would, printing each screen it
 * lands on. Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Activity screen = Screens.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		print(screen);
		Screens.settle(3000);
		screen = Screens.next(screen);
		print(screen);
		if (screen instanceof OperationGuideActivity) {
			// the guide's last page holds its start button
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage_guide);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			Screens.settle(500);
			View button = null;
			// The pager keeps several pages as children, and only a shown page's button is
			// visible, so the loop takes the first visible start button it finds and stops there.
			for (int i = 0; i < pager.getChildCount() && button == null; i++) {
				View b = pager.getChildAt(i).findViewById(R.id.button_item_start);
				if (b.getVisibility() == View.VISIBLE) {
					button = b;
				}
			}
			button.performClick();
			screen = Screens.next(screen);
			Screens.settle(3000);
			print(screen);
		}
	}

	/**
	 * Screens.shown is called twice, once for the name and once for the comparison with the
	 * activity itself. A hosted screen prints as its own class followed by "(in" and the host's
	 * class.
	 */
	private static void print(Activity screen) {
		System.out.println("=== " + Screens.shown(screen).getClass().getSimpleName()
				+ (screen != Screens.shown(screen) ? " (in " + screen.getClass().getSimpleName() + ")" : ""));
		for (String text : Screens.texts(screen)) {
			System.out.println("    " + text);
		}
	}
}
