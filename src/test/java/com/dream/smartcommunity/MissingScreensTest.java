/*
 * Covers the picker and chooser screens that other screens open for a result, checking the extra
 * each one returns and how the caller shows it. Each test starts the calling screen, taps the view
 * that opens the picker, moves its wheels or fields, taps next, and checks the returned "extra"
 * before handing the result back to the caller. The shop position test feeds a GPS fix through
 * Robolectric's LocationManager shadow before the screens start. The social test checks that a
 * screen on the fragment base restores the stored user and finishes when the logout broadcast
 * arrives. The backend is started, and the shared user reset, before each test.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The screens that the first commit starts but did not hold, each returning its result to a caller. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

	@Before
	public void setUp() {
		BackendServer.start();
		MyApplication.user = new User();
	}

	@Test
	public void regionPickerReturnsADistrictOfTheStandInsRegions() throws Exception {
		AddressManagerAddActivity address = Screens.start(AddressManagerAddActivity.class, new Intent());
		Screens.click(address, R.id.textview_country);
		Activity picker = Screens.next(address);
		assertTrue(picker instanceof CountryPickerCustomActivity);

		Screens.spin(picker, R.id.country, 1);
		Screens.spin(picker, R.id.city, 0);
		Screens.spin(picker, R.id.area, 0);
		Screens.click(picker, R.id.textview_next);
		// The region picker returns province, city, district and code joined by "|"; choosing
		// index 1 of the first wheel and index 0 of the other two gives this value.
		assertEquals("湖南|长沙|岳麓区|30101", shadowOf(picker).getResultIntent().getStringExtra("extra"));

		Screens.returnResult(picker, address);
		// The caller joins the first three parts with no separator and drops the code.
		assertEquals("湖南长沙岳麓区", Screens.text(address, R.id.textview_country));
	}

	@Test
	public void birthdayPickerSetsTheBirthdayOfPersonInfo() throws Exception {
		PersonInfoActivity info = Screens.start(PersonInfoActivity.class, new Intent());
		Screens.click(info, R.id.textview_birthday);
		Activity picker = Screens.next(info);
		assertTrue(picker instanceof BirthdayPickerCustomActivity);

		// The wheels are zero-based, so month index 1 is February and day index 14 is the 15th;
		// the year is left unchanged and so is taken from the result.
		Screens.spin(picker, R.id.city, 1);
		Screens.spin(picker, R.id.area, 14);
		Screens.click(picker, R.id.textview_next);
		String[] birthday = shadowOf(picker).getResultIntent().getStringExtra("extra").split("\\|");
		assertEquals("2|15", birthday[1] + "|" + birthday[2]);
		Screens.returnResult(picker, info);
		// The birthday shows as year年month月day日, built from the three parts of the returned extra.
		assertEquals(birthday[0] + "年2月15日", Screens.text(info, R.id.textview_birthday));
	}

	@Test
	public void timePickerSetsTheAppointmentTime() throws Exception {
		ConvenienceAppointmentActivity appointment = Screens.start(ConvenienceAppointmentActivity.class, new Intent());
		Screens.click(appointment, R.id.textview_choose_time);
		Activity picker = Screens.next(appointment);
		assertTrue(picker instanceof TimePickerCustomViewsActivity);

		// Day index 2 is two days after today and hour index 9 is 09:00; the extra carries the
		// chosen moment as epoch milliseconds in a string.
		Screens.spin(picker, R.id.wheel_day, 2);
		Screens.spin(picker, R.id.wheel_hour, 9);
		Screens.click(picker, R.id.textview_next);
		long time = Long.parseLong(shadowOf(picker).getResultIntent().getStringExtra("extra"));
		assertEquals("09:00", TimeUtil.longToString(time, "HH:mm"));
		// Integer division drops the 9 hours: (2×86400000 + 32400000) / 86400000 = 2.
		assertEquals(2, (time - todayStart()) / (24L * 3600 * 1000));

		Screens.returnResult(picker, appointment);
		assertEquals(TimeUtil.longToString(time, "yyyy-MM-dd HH:mm"), Screens.text(appointment, R.id.textview_choose_time));
	}

	@Test
	public void changeIconChoiceOpensTheGalleryOrTheCamera() throws Exception {
		PersonInfoActivity info = Screens.start(PersonInfoActivity.class, new Intent());
		Screens.click(info, R.id.imageview_avatar);
		Activity chooser = Screens.next(info);
		assertTrue(chooser instanceof ChangeIconActivity);
		Screens.click(chooser, R.id.textview_camera);
		// Handing back the chooser's result makes the info screen start the camera intent, which
		// is then taken from the shadow's queue of started activities.
		Screens.returnResult(chooser, info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivity().getAction());

		Screens.click(info, R.id.imageview_avatar);
		chooser = Screens.next(info);
		Screens.click(chooser, R.id.textview_gallery);
		Screens.returnResult(chooser, info);
		// The camera intent has already been taken from the queue above, so this one is the
		// gallery intent started after the second choice.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(info).getNextStartedActivity().getAction());
	}

	@Test
	public void shopPositionComesFromTheLocationAndTheTypedAddress() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.54);
		location.setLongitude(113.93);
		location.setTime(System.currentTimeMillis());
		// The provider must be enabled for the simulated fix to be delivered to listeners and kept
		// as the last known location.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		// Gives the location time to be delivered before the shop screen starts and reads it.
		Screens.settle(500);

		ApplyOpenShopActivity apply = Screens.start(ApplyOpenShopActivity.class, new Intent());
		Screens.click(apply, R.id.textview_company_address);
		Activity position = Screens.next(apply);
		assertTrue(position instanceof CompanyPositionChooseMapActivity);
		Screens.type(position, R.id.edittext_address, "");
		Screens.click(position, R.id.textview_next);
		// An empty address is refused even though a position is known.
		assertEquals("请填写商家地址", ShadowToast.getTextOfLatestToast());

		Screens.type(position, R.id.edittext_address, "科技园南路8号");
		Screens.click(position, R.id.textview_next);
		Intent result = shadowOf(position).getResultIntent();
		// Latitude and longitude come back as strings taken from the simulated fix, not from the
		// typed address.
		assertEquals("22.54", result.getStringExtra(CompanyPositionChooseMapActivity.INTENT_KEY_LAT));
		assertEquals("113.93", result.getStringExtra(CompanyPositionChooseMapActivity.INTENT_KEY_LNG));
		Screens.returnResult(position, apply);
		// Only the typed address is shown on the caller.
		assertEquals("科技园南路8号", Screens.text(apply, R.id.textview_company_address));
	}

	@Test
	public void socialScreenOnTheFragmentBaseRestoresTheUserAndFinishesOnLogout() throws Exception {
		// Logs in so that a user is stored; clearing the static field next leaves only that stored
		// copy for the screen to restore from.
		Screens.logIn();
		String uid = MyApplication.user.getUid();
		MyApplication.user = new User();
		Activity social = Screens.start(com.dream.smartcommunity.social.SocialActivity.class, new Intent());
		assertEquals(uid, MyApplication.user.getUid());
		social.sendBroadcast(new Intent(BaseActivity.ACTION_LOGOUT));
		// Lets the broadcast reach the screen's receiver before checking that it finished.
		Screens.settle(300);
		assertTrue(social.isFinishing());
	}

	/**
	 * Local midnight of today, in the default time zone, used as the base for counting whole days
	 * in the time picker test.
	 */
	private static long todayStart() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
