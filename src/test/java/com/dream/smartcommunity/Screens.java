package com.dream.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import antistatic.spinnerwheel.AbstractWheel;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;

/**
 * Drives screens as a user would: starts them, lets their worker threads and timers run, and
 * reads what they show.
 */
public class Screens {

	/**
	 * Runs the main looper for the given time in small steps; before each step the screens' worker
	 * threads (the app's Thread subclasses) are given the real time they need to finish.
	 */
	public static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			awaitWorkers();
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	private static void awaitWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (workerRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static boolean workerRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getClass().getName().startsWith("com.dream.smartcommunity.")) {
				return true;
			}
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
		settle(1500);
		return activity;
	}

	/** Starts the screen that the given one opened last, as Android would. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Logs the stand-in's resident in through LoginActivity, as a user would. */
	public static void logIn() throws InterruptedException {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.edittext_account, "13800138000");
		type(login, R.id.edittext_password, "sc123456");
		click(login, R.id.textview_login);
	}

	/** Hands the result that a screen finished with to the screen that started it for a result. */
	public static void returnResult(Activity from, Activity to) throws InterruptedException {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle(1500);
	}

	/** The screen shown: for an ActivityGroup (MainActivity) the screen of its current tab. */
	public static Activity shown(Activity activity) {
		if (activity instanceof ActivityGroup) {
			Activity current = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
			if (current != null) {
				return current;
			}
		}
		return activity;
	}

	/** The texts of the visible TextViews of the screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(shown(activity).getWindow().getDecorView(), texts);
		return texts;
	}

	/** The texts of the visible TextViews in the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/** The visible TextView in the view that shows the text, or null. */
	public static View find(View view, String text) {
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

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void click(Activity activity, int id) throws InterruptedException {
		shown(activity).findViewById(id).performClick();
		settle(1500);
	}

	/** Turns the wheel picker of the screen to the item. */
	public static void spin(Activity activity, int id, int item) throws InterruptedException {
		((AbstractWheel) activity.findViewById(id)).setCurrentItem(item);
		settle(300);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) shown(activity).findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) shown(activity).findViewById(id)).setText(text);
	}

	/** The shown views of the screen with the id, in layout order (list rows included). */
	public static List<View> views(Activity activity, int id) {
		List<View> found = new ArrayList<View>();
		collect(shown(activity).getWindow().getDecorView(), id, found);
		return found;
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (id == 0 || view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** The shown view with the id in the group of an order list that shows the order's number or store. */
	public static View orderButton(Activity orders, String order, int id) {
		String store = null;
		String number = null;
		for (View view : views(orders, 0)) {
			if (view.getId() == R.id.textview_item_store_name) {
				store = ((TextView) view).getText().toString();
			} else if (view.getId() == R.id.textview_item_order_num) {
				number = ((TextView) view).getText().toString();
			} else if (view.getId() == id && (order.equals(number) || order.equals(store))) {
				return view;
			}
		}
		throw new AssertionError("no button of order " + order);
	}

	/**
	 * Pulls the pull-to-refresh list of the screen with a finger: down from its start, or up from
	 * its end after scrolling there. The view's mode decides whether the pull reaches the screen.
	 */
	public static void pull(Activity activity, int id, boolean up) throws InterruptedException {
		PullToRefreshBase<?> view = (PullToRefreshBase<?>) shown(activity).findViewById(id);
		if (up) {
			AbsListView list = (AbsListView) view.getRefreshableView();
			list.setSelection(list.getCount() - 1);
		}
		settle(100);
		// the finger moves 300dp in steps of 5dp
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * (up ? 0.9f : 0.1f);
		float step = (up ? -5 : 5) * view.getResources().getDisplayMetrics().density;
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x, y, down);
		for (int i = 0; i < 60; i++) {
			y += step;
			touch(view, MotionEvent.ACTION_MOVE, x, y, down);
		}
		touch(view, MotionEvent.ACTION_UP, x, y, down);
		// while the load runs and its answer waits on the main thread, the list still counts the
		// rows its adapter holds: a change made behind it would throw at the list's next layout
		AbsListView list = (AbsListView) view.getRefreshableView();
		for (int t = 0; t < 1500; t += 100) {
			awaitWorkers();
			if (list.getAdapter() != null) {
				assertEquals("rows changed behind the list", list.getAdapter().getCount(), list.getCount());
			}
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	private static void touch(View view, int action, float x, float y, long down) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
