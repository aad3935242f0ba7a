/*
 * Robolectric tests that drive the convenience-service screens end to end: browsing and filtering
 * a category's services, a service's detail, booking it, the resident's bookings on both sides,
 * and adding and editing the resident's own services. Each test taps through real activities with
 * the Screens helpers, then checks the texts the screens show and, through direct WrapperInterFace
 * calls, what the backend stored. Tests share static state in MyApplication (the user, the
 * location and DEFAULT_PAGE_COUNT), which setUp fills and tearDown resets. The private helpers
 * read list rows by asking each adapter for its views, so rows that are not laid out are still
 * seen.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import antistatic.spinnerwheel.AbstractWheel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Convenience services: browse, a service's detail, booking, my bookings, my own services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConvenienceTest {

	@Before
	public void setUp() throws Exception {
		// The backend server is started first, then a fresh User replaces any user from the
		// previous test, and only then does Screens.logIn run; tests and helpers read uid and
		// access token from MyApplication.user after this point.
		BackendServer.start();
		MyApplication.user = new User();
		Screens.logIn();
	}

	@After
	public void tearDown() {
		// These are the static fields the tests change. Without the reset, the page size of 1 set
		// in the browse test would make every later list page by single rows, and its location
		// would leak into other tests.
		MyApplication.province = "";
		MyApplication.city = "";
		MyApplication.lat = 0.0;
		MyApplication.lng = 0.0;
		MyApplication.DEFAULT_PAGE_COUNT = 10;
	}

	@Test
	public void browseFiltersByAreaAndTypeSortsAndPages() throws Exception {
		// where the location listeners put a fix in Nanshan, Shenzhen
		MyApplication.province = "广东省";
		MyApplication.city = "深圳市";
		MyApplication.lat = 22.53;
		MyApplication.lng = 113.93;
		// The location fields are set before the home screen starts, so any screen that reads
		// MyApplication's location already sees these values.
		HomeActivity home = Screens.start(HomeActivity.class, new Intent());
		Screens.click(home, R.id.linearlayout_convenience_service);
		Activity categories = Screens.next(home);
		assertTrue(Screens.texts(categories).containsAll(Arrays.asList("家政服务", "家庭保洁", "搬家", "维修服务", "家电维修")));
		// The category screen's grid or list is found by searching the whole window for an adapter
		// view that has a row with this text.
		clickRow(adapterViewWith(categories.getWindow().getDecorView(), "家庭保洁"), "家庭保洁");
		ConvenienceListByCategoryActivity list = (ConvenienceListByCategoryActivity) Screens.next(categories);
		assertEquals(Arrays.asList("日常保洁 两小时", "深度保洁 四小时"), titles(list));

		Screens.click(list, R.id.textview_filter_area);
		// Three rows: 全部 first, then the two districts.
		assertEquals(Arrays.asList("全部", "南山区", "福田区"), dialogRows());
		clickDialogRow("福田区");
		assertEquals(Arrays.asList("深度保洁 四小时"), titles(list));
		// an area picked while the last pick still loads: only the later pick's rows are shown
		Screens.click(list, R.id.textview_filter_area);
		// Both rows are built before either is clicked, so the second click happens while the load
		// started by the first may still be running; the settle afterwards lets both finish before
		// the titles are read.
		ListView areas = dialogList();
		View nanshan = rowWith(areas, "南山区");
		View futian = rowWith(areas, "福田区");
		nanshan.performClick();
		futian.performClick();
		Screens.settle(1500);
		assertEquals(Arrays.asList("深度保洁 四小时"), titles(list));
		Screens.click(list, R.id.textview_filter_area);
		// Back to 全部 so the sort checks below see both cleaning services.
		clickDialogRow("全部");

		Screens.click(list, R.id.textview_filter_sort);
		assertEquals(Arrays.asList("默认排序", "预约最多", "离我最近"), dialogRows());
		// 预约最多 reverses the default order of the two services.
		clickDialogRow("预约最多");
		assertEquals(Arrays.asList("深度保洁 四小时", "日常保洁 两小时"), titles(list));
		Screens.click(list, R.id.textview_filter_sort);
		// 离我最近 uses the lat and lng set at the start of the test and gives the same order as the
		// default.
		clickDialogRow("离我最近");
		assertEquals(Arrays.asList("日常保洁 两小时", "深度保洁 四小时"), titles(list));

		Screens.click(list, R.id.textview_filter_type);
		// The type dialog lists the categories the category screen handed over, here two.
		assertEquals(Arrays.asList("家庭保洁", "搬家"), dialogRows());
		clickDialogRow("搬家");
		assertEquals(Arrays.asList("小型搬家 按天"), titles(list));

		// With a page size of 1, picking the type again reloads the list one row at a time. Worked
		// through: first load gives 1 row; a pull-up adds the second, giving 2; another pull-up
		// finds nothing more and the count stays 2. tearDown puts the size back to 10.
		MyApplication.DEFAULT_PAGE_COUNT = 1;
		Screens.click(list, R.id.textview_filter_type);
		clickDialogRow("家庭保洁");
		assertEquals(Arrays.asList("日常保洁 两小时"), titles(list));
		Screens.pull(list, R.id.pull_refresh_list, true);
		assertEquals(Arrays.asList("日常保洁 两小时", "深度保洁 四小时"), titles(list));
		Screens.pull(list, R.id.pull_refresh_list, true);
		assertEquals(2, titles(list).size());
	}

	@Test
	public void detailShowsTheServiceAndItsPictures() throws Exception {
		// listOf opens the list as the category screen would, with id 12, name 搬家 and type 2,
		// skipping the home and category screens.
		ConvenienceListByCategoryActivity list = listOf("12", "搬家", "2");
		clickRow(listView(list, R.id.pull_refresh_list), "小型搬家 按天");
		Activity detail = Screens.next(list);
		assertTrue(detail instanceof ConvenienceDetailActivity);
		List<String> texts = Screens.texts(detail);
		assertTrue(texts.containsAll(Arrays.asList("小型搬家 按天", "￥300.00", "南山区", "赵师傅", "13900004444",
				"南山大道99号", "面包车一辆、师傅两名，市内搬运。")));
		// The detail shows the service's start and end days joined by " ~ "; day turns the stored
		// seconds into the yyyy-MM-dd text.
		assertTrue(texts.contains(day(1717200000L) + " ~ " + day(1719792000L)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageview_appointment).getVisibility());
		// The view count is read from the first detail; opening the same row again starts a new
		// detail whose count must be one higher, so every opening counts one view.
		int views = Integer.parseInt(Screens.text(detail, R.id.textview_view_times));
		clickRow(listView(list, R.id.pull_refresh_list), "小型搬家 按天");
		assertEquals(String.valueOf(views + 1), Screens.text(Screens.next(list), R.id.textview_view_times));

		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpage_guide);
		// Two pictures: the pager's page count and the number of dots below it must agree.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.linearylayout_point)).getChildCount());
		// Tapping a page starts PictureViewActivity carrying the whole list of picture paths, not
		// only the tapped one.
		pager.getChildAt(0).performClick();
		Intent pictures = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(Arrays.asList("data/files/service/4/1.jpg", "data/files/service/4/2.jpg"),
				pictures.getStringArrayListExtra(PictureViewActivity.INTENT_KEY_PICTURE_LIST));
	}

	@Test
	public void bookingNeedsATimeAndIsStored() throws Exception {
		ConvenienceListByCategoryActivity list = listOf("11", "家庭保洁", "1");
		clickRow(listView(list, R.id.pull_refresh_list), "日常保洁 两小时");
		Activity detail = Screens.next(list);
		Screens.click(detail, R.id.imageview_appointment);
		Activity appointment = Screens.next(detail);
		assertTrue(appointment instanceof ConvenienceAppointmentActivity);
		Screens.type(appointment, R.id.edittext_name, "李雷");
		Screens.type(appointment, R.id.edittext_phone, "13700001234");
		Screens.type(appointment, R.id.edittext_address, "阳光花园5栋101");
		// Name, phone and address are filled, so the missing time is the check that refuses this
		// booking.
		Screens.click(appointment, R.id.textview_appointment);
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

		Screens.click(appointment, R.id.textview_choose_time);
		Activity time = Screens.next(appointment);
		// The day wheel goes to index 1 and the hour wheel to index 10; index 10 is the hour later
		// read back as 10:00.
		Screens.spin(time, R.id.wheel_day, 1);
		Screens.spin(time, R.id.wheel_hour, 10);
		Screens.click(time, R.id.textview_next);
		Screens.returnResult(time, appointment);
		// District index 1 on the area picker is 福田区, so the form shows 广东深圳福田区 and the booking
		// stores region_name 福田区; index 0 gives 南山区 elsewhere in these tests.
		chooseArea(appointment, R.id.textview_area, 1);
		assertTrue(Screens.texts(appointment).contains("广东深圳福田区"));
		Screens.click(appointment, R.id.textview_appointment);

		// A stored booking opens my booking list and finishes the appointment screen, so Back does
		// not return to the filled form.
		Activity bookings = Screens.next(appointment);
		assertTrue(bookings instanceof MyBookingListActivity);
		assertTrue(appointment.isFinishing());
		// Item 0 of the resident's bookings is taken to be the one just made.
		JSONObject booking = bookingsOf("mine").getJSONObject(0);
		assertEquals("李雷", booking.getString("contacts"));
		// No price was typed on this screen, yet the booking stores 80.00.
		assertEquals("80.00", booking.getString("price"));
		assertEquals("福田区", booking.getString("region_name"));
		// Here timerange holds a full time value, formatted to 10:00; a booking made from a
		// booking detail's hour picker stores only the hour, as 15 further down.
		assertEquals("10:00", TimeUtil.longToString(Long.parseLong(booking.getString("timerange")), "HH:mm"));
		assertEquals("日常保洁 两小时", column(listView(bookings, R.id.pull_refresh_list), R.id.textview_item_title).get(0));
	}

	@Test
	public void myBookingsListBothSidesAndBookAgainFromTheDetail() throws Exception {
		// The suffix from System.nanoTime makes the contact differ from run to run, so the
		// frequency check below counts only this run's booking.
		String contact = "韩梅梅" + (System.nanoTime() % 100000);
		book("2", contact);
		PersonCenterActivity person = Screens.start(PersonCenterActivity.class, new Intent());
		Screens.click(person, R.id.linearlayout_my_bookings);
		MyBookingListActivity bookings = (MyBookingListActivity) Screens.next(person);
		// The new booking of service 2 shows as the first row; a pull-down refresh keeps it there.
		assertEquals("空调清洗与维修", column(listView(bookings, R.id.pull_refresh_list), R.id.textview_item_title).get(0));
		Screens.pull(bookings, R.id.pull_refresh_list, false);
		assertEquals("空调清洗与维修", column(listView(bookings, R.id.pull_refresh_list), R.id.textview_item_title).get(0));

		// the other side tapped again while its first load still runs: each booking shows once
		bookings.findViewById(R.id.textview_had_booking).performClick();
		// the resident's own service: the booking is also one made of my services
		Screens.click(bookings, R.id.textview_had_booking);
		// The second pull-to-refresh list holds bookings made of the resident's own services.
		ListView forMe = listView(bookings, R.id.pull_refresh_list2);
		assertEquals(contact + " 13700005678", column(forMe, R.id.textview_item_booking_detail).get(0));
		// The side was tapped twice while its first load ran; the contact row must still appear
		// exactly once.
		assertEquals(1, Collections.frequency(column(forMe, R.id.textview_item_booking_detail), contact + " 13700005678"));
		clickRow(forMe, contact + " 13700005678");
		Activity detail = Screens.next(bookings);
		// A for-me booking's detail shows the category name, contact, phone, address and the price
		// followed by 元.
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("家电维修", contact, "13700005678", "翠竹苑8栋", "120.00元")));

		// Counted before rebooking so the check after it can expect exactly one more.
		int made = bookingsOf("mine").length();
		Screens.click(detail, R.id.textview_appointment);
		// The booking detail itself acts as a booking form and refuses a booking without a time.
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
		Screens.click(detail, R.id.textview_choose_time);
		Activity hours = Screens.next(detail);
		assertTrue(hours instanceof HourPickerCustomActivity);
		// This detail picks an hour from HourPickerCustomActivity's grid rather than from wheels.
		clickRow(adapterViewWith(hours.getWindow().getDecorView(), "15:00"), "15:00");
		Screens.click(hours, R.id.textview_next);
		Screens.returnResult(hours, detail);
		chooseArea(detail, R.id.textview_area, 0);
		Screens.click(detail, R.id.textview_appointment);
		assertTrue(Screens.next(detail) instanceof MyBookingListActivity);
		assertEquals(made + 1, bookingsOf("mine").length());
		JSONObject again = bookingsOf("mine").getJSONObject(0);
		assertEquals("2", again.getString("service_id"));
		assertEquals("120.00", again.getString("price"));
		assertEquals("南山区", again.getString("region_name"));
		// Service 2, price 120.00, district index 0 as 南山区, and the bare hour 15 from the hour
		// picker.
		assertEquals("15", again.getString("timerange"));

		// the stand-in pages by 10: with ten more bookings a pull-up brings the seeded one into the shown list
		for (int i = 0; i < 10; i++) {
			// Ten more bookings push the seeded booking off the first page.
			book("2", contact);
		}
		// The seeded booking's time, in seconds, formatted as a row's time text; only that row
		// shows it.
		String seeded = TimeUtil.longToString(1714600000L * 1000, "yyyy-MM-dd HH:mm");
		MyBookingListActivity paged = Screens.start(MyBookingListActivity.class, new Intent());
		// Not on the first page; one pull-up loads the next page and brings it in.
		assertTrue(!column(listView(paged, R.id.pull_refresh_list), R.id.textview_item_time).contains(seeded));
		Screens.pull(paged, R.id.pull_refresh_list, true);
		assertTrue(column(listView(paged, R.id.pull_refresh_list), R.id.textview_item_time).contains(seeded));
	}

	@Test
	public void myServiceIsAddedWithAPictureEditedAndBookable() throws Exception {
		// A per-run title keeps rows from earlier runs against the same backend data from
		// matching.
		String title = "上门修冰箱 " + (System.nanoTime() % 100000);
		MyConvenienceServiceListActivity mine = Screens.start(MyConvenienceServiceListActivity.class, new Intent());
		// The next button on my service list opens the category picker for a new service.
		Screens.click(mine, R.id.textview_next);
		Activity categories = Screens.next(mine);
		clickRow(adapterViewWith(categories.getWindow().getDecorView(), "家电维修"), "家电维修");
		Activity add = Screens.next(categories);
		assertTrue(add instanceof MyConvenienceServiceAddActivity);

		Screens.click(add, R.id.textview_save);
		// Save checks the area first, then the service time, then a photo, as the three toasts
		// below show.
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		chooseArea(add, R.id.textview_country, 0);
		Screens.type(add, R.id.edittext_name, "周师傅");
		Screens.type(add, R.id.edittext_phone, "13600007777");
		Screens.type(add, R.id.edittext_title, title);
		Screens.type(add, R.id.edittext_detail_address, "南山大道100号");
		Screens.type(add, R.id.edittext_detail_descript, "冰箱不制冷、异响检修。");
		Screens.type(add, R.id.edittext_price, "90");
		Screens.click(add, R.id.textview_save);
		assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
		Screens.click(add, R.id.textview_service_time);
		Activity hours = Screens.next(add);
		// Two hours are picked for the service before confirming.
		clickRow(adapterViewWith(hours.getWindow().getDecorView(), "9:00"), "9:00");
		clickRow(adapterViewWith(hours.getWindow().getDecorView(), "10:00"), "10:00");
		Screens.click(hours, R.id.textview_next);
		Screens.returnResult(hours, add);
		Screens.click(add, R.id.textview_save);
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());

		takePicture(add);
		Screens.click(add, R.id.textview_save);
		// After the photo the save succeeds and sets RESULT_OK; the result is then handed back
		// through the category picker to the list, whose first row is the new title.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Screens.returnResult(add, categories);
		Screens.returnResult(categories, mine);
		assertEquals(title, column(listView(mine, R.id.pull_refresh_list), R.id.textview_item_title).get(0));

		// The edit button sits inside the row, so it is clicked on the row view built by rowWith
		// rather than through the list's item click.
		rowWith(listView(mine, R.id.pull_refresh_list), title).findViewById(R.id.textview_item_edit).performClick();
		Activity edit = Screens.next(mine);
		// The edit screen opens filled with the saved contact.
		assertEquals("周师傅", ((TextView) edit.findViewById(R.id.edittext_name)).getText().toString());
		Screens.type(edit, R.id.edittext_title, title + " 加急");
		Screens.type(edit, R.id.edittext_name, "吴师傅");
		Screens.click(edit, R.id.textview_save);
		Screens.returnResult(edit, mine);
		assertEquals(title + " 加急", column(listView(mine, R.id.pull_refresh_list), R.id.textview_item_title).get(0));

		// The edited title and contact show in the public list of category 21, type 1, with the
		// price as ￥90.
		ConvenienceListByCategoryActivity list = listOf("21", "家电维修", "1");
		clickRow(listView(list, R.id.pull_refresh_list), title + " 加急");
		Activity detail = Screens.next(list);
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("￥90", "吴师傅", "南山区")));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageview_appointment).getVisibility());

		// the stand-in pages by 10: with ten more services a pull-up brings the seeded ones into the shown list
		for (int i = 0; i < 10; i++) {
			// Each add goes straight through WrapperInterFace with the call's own argument order;
			// status 0 in the reply is the success that every check here expects.
			assertEquals(0, new JSONObject(WrapperInterFace.userServiceAdd(MyApplication.user.getUid(),
					MyApplication.user.getAccessToken(), "21", title + " " + i, "冰箱检修。", "90", "20101", "南山大道100号",
					"13600007777", "周师傅", "9", "", "", "data/files/service/2/1.jpg")).getInt("status"));
		}
		MyConvenienceServiceListActivity paged = Screens.start(MyConvenienceServiceListActivity.class, new Intent());
		// 小型搬家 按天 is a seeded service of this user; with ten added services it is not on the first
		// page and shows only after a pull-up.
		assertTrue(!column(listView(paged, R.id.pull_refresh_list), R.id.textview_item_title).contains("小型搬家 按天"));
		Screens.pull(paged, R.id.pull_refresh_list, true);
		assertTrue(column(listView(paged, R.id.pull_refresh_list), R.id.textview_item_title).contains("小型搬家 按天"));

		// a collected service, its tab tapped again while the first load still runs: it shows once
		assertEquals(0, new JSONObject(WrapperInterFace.userCollectAdd(MyApplication.user.getUid(),
				MyApplication.user.getAccessToken(), "service", "1")).getInt("status"));
		// Two taps in a row start a second load while the first may still run; after the settle
		// the row must appear once.
		paged.findViewById(R.id.textview_collect).performClick();
		paged.findViewById(R.id.textview_collect).performClick();
		Screens.settle(1500);
		assertEquals(1, Collections.frequency(column(listView(paged, R.id.pull_refresh_list2), R.id.textview_item_title), "日常保洁 两小时"));
	}

	@Test
	public void bookingRefusedByTheStandInShowsItsErrorAndStays() throws Exception {
		ConvenienceListByCategoryActivity list = listOf("12", "搬家", "2");
		clickRow(listView(list, R.id.pull_refresh_list), "小型搬家 按天");
		Activity detail = Screens.next(list);
		Screens.click(detail, R.id.imageview_appointment);
		Activity appointment = Screens.next(detail);
		// Counted before the attempt so the end can show nothing was stored.
		int made = bookingsOf("mine").length();
		Screens.click(appointment, R.id.textview_choose_time);
		Activity time = Screens.next(appointment);
		// Confirming without spinning keeps the picker's default time.
		Screens.click(time, R.id.textview_next);
		Screens.returnResult(time, appointment);
		Screens.type(appointment, R.id.edittext_name, "王五");
		Screens.type(appointment, R.id.edittext_phone, "13700009999");
		Screens.type(appointment, R.id.edittext_address, "阳光花园1栋");
		// A price with three decimals.
		Screens.type(appointment, R.id.edittext_price, "12.345");
		Screens.click(appointment, R.id.textview_appointment);
		// The area is checked before the price, so the bad price only shows once a district is
		// picked.
		assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
		chooseArea(appointment, R.id.textview_area, 0);
		Screens.click(appointment, R.id.textview_appointment);
		assertEquals("价格不合法", ShadowToast.getTextOfLatestToast());
		// The refused booking leaves the form open and adds no booking.
		assertTrue(!appointment.isFinishing());
		assertEquals(made, bookingsOf("mine").length());
	}

	@Test
	public void serviceByTheDayTakesDatesWithTheEndAfterTheStart() throws Exception {
		String title = "钢琴搬运 " + (System.nanoTime() % 100000);
		ConvenienceListByCategoryActivity list = listOf("12", "搬家", "2");
		Screens.click(list, R.id.textview_add);
		Activity add = Screens.next(list);
		// A type 2 category prices by the day, and its add screen shows the unit 天.
		assertTrue(Screens.texts(add).contains("天"));
		chooseArea(add, R.id.textview_country, 1);
		Screens.type(add, R.id.edittext_name, "孙师傅");
		Screens.type(add, R.id.edittext_phone, "13600008888");
		Screens.type(add, R.id.edittext_title, title);
		Screens.type(add, R.id.edittext_detail_address, "福华路1号");
		Screens.type(add, R.id.edittext_detail_descript, "钢琴、红木家具专业搬运。");
		Screens.type(add, R.id.edittext_price, "500");
		Screens.click(add, R.id.textview_save);
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		// Start at year index 0, month index 2, day index 0; the end below uses month index 1 in
		// the same year, so it comes before the start and save is refused.
		String start = pickDay(add, R.id.textview_service_start_time, 0, 2, 0);
		pickDay(add, R.id.textview_service_end_time, 0, 1, 0);
		Screens.click(add, R.id.textview_save);
		assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
		// Year index 1, month index 3, day index 4 puts the end after the start.
		String end = pickDay(add, R.id.textview_service_end_time, 1, 3, 4);
		// the picker opens again on the year, month and day picked last
		Screens.click(add, R.id.textview_service_end_time);
		Activity again = Screens.next(add);
		assertEquals(1, ((AbstractWheel) again.findViewById(R.id.country)).getCurrentItem());
		assertEquals(3, ((AbstractWheel) again.findViewById(R.id.city)).getCurrentItem());
		assertEquals(4, ((AbstractWheel) again.findViewById(R.id.area)).getCurrentItem());
		// Cancelling keeps the end day already picked.
		Screens.click(again, R.id.textview_cancel);
		takePicture(add);
		Screens.click(add, R.id.textview_save);
		// A stored service returns to the category list, which then opens my service list.
		Screens.returnResult(add, list);
		assertTrue(Screens.next(list) instanceof MyConvenienceServiceListActivity);

		// A fresh list loads the new service; its detail shows the two days exactly as pickDay
		// formatted them.
		list = listOf("12", "搬家", "2");
		clickRow(listView(list, R.id.pull_refresh_list), title);
		assertTrue(Screens.texts(Screens.next(list)).contains(start + " ~ " + end));
	}

	// ---------------------------------------------------------------- helpers

	/** Picks the year, month and day at the places given; the date as the detail shows it. */
	private static String pickDay(Activity add, int id, int year, int month, int date) throws Exception {
		// The picker's result extra holds year, month and day joined by |; the day is read before
		// returnResult hands the result back.
		Screens.click(add, id);
		Activity picker = Screens.next(add);
		assertTrue(picker instanceof DayFuturePickerCustomActivity);
		Screens.spin(picker, R.id.country, year);
		Screens.spin(picker, R.id.city, month);
		Screens.spin(picker, R.id.area, date);
		Screens.click(picker, R.id.textview_next);
		String[] day = shadowOf(picker).getResultIntent().getStringExtra("extra").split("\\|");
		Screens.returnResult(picker, add);
		// Month and day are padded to two digits, so parts 6 and 3 become 06 and 03, matching the
		// yyyy-MM-dd form the detail uses.
		return String.format("%s-%02d-%02d", day[0], Integer.parseInt(day[1]), Integer.parseInt(day[2]));
	}

	/** The service list of a category, as the category screen opens it. */
	private static ConvenienceListByCategoryActivity listOf(String cateId, String name, String type) throws Exception {
		ConvenienceCategory category = new ConvenienceCategory();
		category.setId(cateId);
		category.setName(name);
		category.setType(type);
		// The sibling list holds only this one category, so the type filter on a list opened this
		// way offers just it.
		ArrayList<ConvenienceCategory> siblings = new ArrayList<ConvenienceCategory>(Collections.singletonList(category));
		Intent intent = new Intent()
				.putExtra(ConvenienceListByCategoryActivity.INTENT_KEY_CONVENIENCE_CATEGORY, category)
				.putParcelableArrayListExtra(ConvenienceListByCategoryActivity.INTENT_KEY_CONVENIENCE_CATEGORY_LIST, siblings);
		return Screens.start(ConvenienceListByCategoryActivity.class, intent);
	}

	/** A booking of the service made as the resident, in the call's own form. */
	private static void book(String serviceId, String contact) throws Exception {
		// Empty strings fill the fields this booking does not set; 20102 is passed as given and
		// the contact goes in as both the call and the test need it.
		String reply = WrapperInterFace.userBookingBooking(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),
				serviceId, "", "20102", contact, "翠竹苑8栋", "13700005678", "");
		assertEquals(0, new JSONObject(reply).getInt("status"));
	}

	private static org.json.JSONArray bookingsOf(String type) throws Exception {
		// Anything other than mine asks for bookings of the user's own services; both read page 0
		// and return result.list from the reply.
		String reply = "mine".equals(type)
				? WrapperInterFace.userBookingListMine(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), 0)
				: WrapperInterFace.userBookingListForMe(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), 0);
		return new JSONObject(reply).getJSONObject("result").getJSONArray("list");
	}

	/** Opens the area picker with the given view and picks 广东, 深圳 and the district at that place. */
	private static void chooseArea(Activity screen, int id, int district) throws Exception {
		Screens.click(screen, id);
		Activity picker = Screens.next(screen);
		assertTrue(picker instanceof CountryPickerCustomActivity);
		// Country and city wheels stay at index 0, giving 广东 and 深圳; only the district index
		// varies.
		Screens.spin(picker, R.id.country, 0);
		Screens.spin(picker, R.id.city, 0);
		Screens.spin(picker, R.id.area, district);
		Screens.click(picker, R.id.textview_next);
		Screens.returnResult(picker, screen);
	}

	/**
	 * ChangeIconActivity's camera, then the camera and the crop (devices) hand back a picture. The host has
	 * no media store for the camera's start (Robolectric's MediaStore.scanFile fails on the output file), so
	 * the camera's answer is handed to the screen under the request code its doTakePhoto uses (3023).
	 */
	private static void takePicture(Activity add) throws Exception {
		// A null text clicks the gallery's last cell, which opens the picture chooser.
		clickRow((AdapterView<?>) add.findViewById(R.id.gallery_pic), null);
		Activity chooser = Screens.next(add);
		assertTrue(chooser instanceof ChangeIconActivity);
		Screens.click(chooser, R.id.textview_camera);
		Screens.returnResult(chooser, add);
		ShadowActivity shadow = shadowOf(add);
		shadow.callOnActivityResult(3023, Activity.RESULT_OK, new Intent());
		// Handing the camera result to the screen makes it start the crop, whose EXTRA_OUTPUT
		// names the file the screen will read.
		Intent crop = shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A real PNG is written at that path so the screen has a readable picture when the crop
		// result arrives.
		writePng(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The crop result is delivered to the screen, and the settle lets it take in the picture
		// before save is tapped.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		Screens.settle(1500);
	}

	private static void writePng(File file) throws Exception {
		// A 4 by 4 RGB image is the smallest picture needed here.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private static String day(long seconds) {
		// Stored times are in seconds; TimeUtil takes milliseconds.
		return TimeUtil.longToString(seconds * 1000, "yyyy-MM-dd");
	}

	private static ListView listView(Activity activity, int id) {
		// The pull-to-refresh widget wraps a ListView; its adapter holds the rows.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static List<String> titles(Activity list) {
		return column(listView(list, R.id.pull_refresh_list), R.id.textview_item_name);
	}

	/** The texts of the view with the id in each row of the list, as its adapter makes them. */
	private static List<String> column(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet, as before its first load, gives an empty column.
		if (list.getAdapter() == null) {
			return texts;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for every position, so rows
			// outside the visible area count too; rows without a view of this id are skipped.
			TextView text = (TextView) list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** Clicks the row showing the text (null: the last row), as a tap on it would. */
	private static void clickRow(AdapterView<?> list, String text) throws InterruptedException {
		View row = rowWith(list, text);
		// Rows with their own listener are clicked directly; others go through the list's item
		// click at the position rowWith stored in the tag, passed as both position and id.
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			int position = (Integer) row.getTag(R.id.textview_item_name);
			list.performItemClick(row, position, position);
		}
		Screens.settle(1500);
	}

	/** The first row showing the text (null: the last row), as the list's adapter makes it. */
	private static View rowWith(AdapterView<?> list, String text) {
		// With a null text the loop starts at the last position, so only the last row is built and
		// returned.
		for (int i = text == null ? list.getAdapter().getCount() - 1 : 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (text == null || texts(row).contains(text)) {
				// The position is kept in the row's tag so clickRow can issue the item click for
				// it.
				row.setTag(R.id.textview_item_name, i);
				return row;
			}
		}
		// No row matched, so the calling test fails here.
		throw new AssertionError("no row " + text);
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Collects texts depth first, a TextView's own text before any children.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The list or grid under the view whose rows show the text. */
	private static AdapterView<?> adapterViewWith(View view, String text) {
		// An adapter view with an adapter is matched on its rows before its children are searched;
		// the first match in depth-first order wins, and null means no list under this view shows
		// the text.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, (ViewGroup) list)).contains(text)) {
					return list;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = adapterViewWith(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ListView dialogList() throws InterruptedException {
		// The settle comes first so a dialog opened by the last click has time to show.
		Screens.settle(1500);
		ListView list = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Every shown dialog is checked; the last one still showing with this list is kept, so
			// a newer dialog wins over older ones still tracked, and null means none.
			if (dialog.isShowing() && dialog.findViewById(R.id.expand_listview) != null) {
				list = (ListView) dialog.findViewById(R.id.expand_listview);
			}
		}
		return list;
	}

	private static List<String> dialogRows() throws InterruptedException {
		// The names in the open dialog's list, in row order.
		return column(dialogList(), R.id.textview_item_name);
	}

	private static void clickDialogRow(String text) throws InterruptedException {
		// Clicks the open dialog's row with this text, then settles.
		clickRow(dialogList(), text);
	}
}
