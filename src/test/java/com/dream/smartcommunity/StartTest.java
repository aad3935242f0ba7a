/*
 * Checks the app's start path under Robolectric. A first start goes from the splash through the
 * operation guide to the home screen. The guide also ends on its own after a long wait. A login
 * saved in the preferences is replayed at start. setUp starts the backend, resets
 * MyApplication.user to a new User and opens the preferences, so each test begins logged out;
 * tests that need a saved login write it through saveLogin before starting the splash.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The start: SplashActivity's timer, the guide on a first start, and a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Built on the test application; used to seed the saved login and to read back the first-start
	 * flag after the splash has run.
	 */
	private SharedPreferencesSettings preferences;

	@Before
	public void setUp() {
		BackendServer.start();
		MyApplication.user = new User();
		preferences = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartShowsGuideThenHomeWithStandInData() throws Exception {
		Activity splash = Screens.start(SplashActivity.class, new Intent());
		Screens.settle(3000);
		Activity guide = Screens.next(splash);
		assertTrue(guide instanceof OperationGuideActivity);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Screens.settle(300);
		// Clicks every visible start button among the pager's children instead of stopping at the
		// first one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.button_item_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		Activity main = Screens.next(guide);
		Screens.settle(2000);
		assertTrue(Screens.shown(main) instanceof HomeActivity);
		assertTrue(Screens.texts(main).contains("薯片第二件半价"));
		// The read defaults to true, so false here means the flag was written as false and not
		// merely left absent.
		assertFalse(preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_START, true));
	}

	@Test
	public void guideLeftToRunEndsAsItsStartButtonDoes() throws Exception {
		Activity splash = Screens.start(SplashActivity.class, new Intent());
		Screens.settle(3000);
		Activity guide = Screens.next(splash);
		// No button is tapped here: a 20000 settle checks that the guide finishes by itself,
		// starts MainActivity as its button would, and clears the first-start flag.
		Screens.settle(20000);
		assertTrue(guide.isFinishing());
		assertTrue(Screens.next(guide) instanceof MainActivity);
		assertFalse(preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_START, true));

		// opened from the settings, it only closes
		Activity again = Screens.start(OperationGuideActivity.class, new Intent().putExtra(OperationGuideActivity.INTENT_KEY_FROM, 1));
		// With INTENT_KEY_FROM set to 1 the guide still finishes after the wait, but
		// getNextStartedActivity stays null, so it starts nothing.
		Screens.settle(20000);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInAndOpensMain() throws Exception {
		saveLogin("sc123456");
		Activity splash = Screens.start(SplashActivity.class, new Intent());
		Screens.settle(3000);
		Activity main = Screens.next(splash);
		assertTrue(main instanceof MainActivity);
		assertFalse(MyApplication.user.getAccessToken().isEmpty());
		assertEquals("1", MyApplication.communityId);
		assertTrue(Screens.texts(main).contains("阳光花园"));
	}

	@Test
	public void savedLoginWithWrongPasswordStaysLoggedOut() throws Exception {
		saveLogin("wrong-password");
		Activity splash = Screens.start(SplashActivity.class, new Intent());
		Screens.settle(3000);
		assertTrue(Screens.next(splash) instanceof MainActivity);
		// The access token stays empty, so a refused saved login still moves the splash on to
		// MainActivity rather than stopping there.
		assertTrue(MyApplication.user.getAccessToken().isEmpty());
	}

	/**
	 * Marks the start as not the first, so the splash skips the guide. It stores the password and
	 * a user-info JSON whose result holds only the account's user_name.
	 */
	private void saveLogin(String password) {
		preferences.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_START, false);
		preferences.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PASSWORD, password);
		preferences.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO,
				"{\"status\":0,\"result\":{\"user_name\":\"13800138000\"}}");
	}
}
