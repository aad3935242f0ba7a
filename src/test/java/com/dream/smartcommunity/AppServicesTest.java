/*
 * Drives MyApplication's background work through Robolectric shadows: simulated network and GPS
 * fixes must reach MyApplication's static fields and the SharedPreferencesSettings keys, and JSON
 * push messages given to the PushAgent must end up as toasts or posted notifications. Each test
 * takes the application from RuntimeEnvironment and waits with Screens.settle, so that work posted
 * elsewhere has run before the assertions. The last test routes messages through
 * MyPushIntentService instead. It builds that service by hand from the intent the agent asked to
 * start, then polls the shadow NotificationManager until the expected count appears or five
 * seconds pass.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What runs without a screen of its own, through MyApplication as the manifest creates it: the location
 * listeners and the push messages (the finished download: AccountTest, from SettingsActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	@Test
	public void networkAndGpsLocationsReachTheApplicationAndThePreferences() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		SharedPreferencesSettings preferences = new SharedPreferencesSettings(app);

		// A network fix fills city, area and latNetwork on MyApplication and stores the province
		// and the network longitude as strings, so 113.93 is read back as "113.93".
		shadowOf(locationManager).simulateLocation(place(LocationManager.NETWORK_PROVIDER, 22.54, 113.93, "广东", "深圳", "南山区"));
		Screens.settle(200);
		assertEquals("深圳", MyApplication.city);
		assertEquals("南山区", MyApplication.area);
		assertEquals(22.54, MyApplication.latNetwork, 1e-9);
		assertEquals("广东", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PROVINCE, ""));
		assertEquals("113.93", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LNG_NETWORK, ""));

		// The GPS fix then overwrites city, area and lng, while latNetwork and its preference keep
		// 22.54 from the network fix, because the two providers are stored under separate keys.
		shadowOf(locationManager).simulateLocation(place(LocationManager.GPS_PROVIDER, 28.18, 112.94, "湖南", "长沙", "岳麓区"));
		Screens.settle(200);
		assertEquals("长沙", MyApplication.city);
		assertEquals("岳麓区", MyApplication.area);
		assertEquals(112.94, MyApplication.lng, 1e-9);
		assertEquals(22.54, MyApplication.latNetwork, 1e-9);
		assertEquals("长沙", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_CITY, ""));
		assertEquals("28.18", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LAT, ""));
		assertEquals("22.54", preferences.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LAT_NETWORK, ""));
	}

	@Test
	public void pushMessagesAreToastedOrNotifiedAndClicksToasted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushAgent agent = PushAgent.getInstance(app);
		// A message of display type custom is toasted with the body's custom string and is not
		// notified.
		agent.onMessage("{\"display_type\":\"custom\",\"body\":{\"custom\":\"今晚八点停水\"}}");
		Screens.settle(200);
		assertEquals("今晚八点停水", ShadowToast.getTextOfLatestToast());

		// builder_id 1 gives a notification with the notification_view layout and builder_id 0 a
		// plain one carrying the text; the order of the shadow's list is not assumed, so each is
		// found by its layout.
		agent.onMessage(notification("notification", "电梯检修", 1));
		agent.onMessage(notification("notification", "缴费提醒", 0));
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, posted.size());
		Notification custom = posted.get(0).contentView.getLayoutId() == R.layout.notification_view ? posted.get(0) : posted.get(1);
		Notification plain = posted.get(custom == posted.get(0) ? 1 : 0);
		assertEquals(R.layout.notification_view, custom.contentView.getLayoutId());
		assertEquals("缴费提醒", plain.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(R.layout.notification_view, plain.contentView.getLayoutId());

		// Clicking a notification message toasts its custom string as well.
		agent.onNotificationClick("{\"display_type\":\"notification\",\"body\":{\"custom\":\"查看账单\"}}");
		assertEquals("查看账单", ShadowToast.getTextOfLatestToast());
	}

	/** MainActivity hands the messages to MyPushIntentService; only the two known display types are posted. */
	@Test
	public void pushServicePostsNotificationAndCustomMessagesOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).setPushIntentServiceClass(MyPushIntentService.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the first type the loop waits for one notification and after custom for two. The
		// unknown type finds the earlier one already there, so it does not wait, and anything it
		// posted would show in the final count.
		String[] types = { "notification", "unknown", "custom" };
		for (String type : types) {
			// The replace puts a custom field inside body: a payload ending in
			// "\"builder_id\":0}}" becomes one ending in "\"builder_id\":0,\"custom\":\"...\"}}".
			PushAgent.getInstance(app).onMessage(notification(type, "快递已到", 0).replace("}}", ",\"custom\":\"到物业领取\"}}"));
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(MyPushIntentService.class.getName(), start.getComponent().getClassName());
			// Robolectric does not run started services by itself, so the recorded intent is used
			// to build the service and give it one start command.
			Robolectric.buildService(MyPushIntentService.class, start).create().startCommand(0, 1);
			long end = System.currentTimeMillis() + 5000;
			while (shadowOf(manager).getAllNotifications().size() < (type.equals("custom") ? 2 : 1)
					&& System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		}
		// The extra wait lets a late post from any message appear before the exact count of two is
		// checked.
		Thread.sleep(200);
		Set<String> texts = new HashSet<String>();
		for (Notification posted : shadowOf(manager).getAllNotifications()) {
			texts.add(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("快递已到", "到物业领取")), texts);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
	}

	/**
	 * Builds a fix whose extras carry province, city and district names under the keys that the
	 * first test expects the listeners to read.
	 */
	private static Location place(String provider, double lat, double lng, String province, String city, String district) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(20);
		Bundle extras = new Bundle();
		extras.putString("province", province);
		extras.putString("city", city);
		extras.putString("district", district);
		location.setExtras(extras);
		return location;
	}

	/**
	 * Builds a push payload with a fixed title and ticker; the body ends with the two closing
	 * braces that the third test's replace looks for.
	 */
	private static String notification(String type, String text, int builderId) {
		return "{\"display_type\":\"" + type + "\",\"body\":{\"title\":\"物业通知\",\"ticker\":\"物业通知\",\"text\":\"" + text
				+ "\",\"builder_id\":" + builderId + "}}";
	}
}
