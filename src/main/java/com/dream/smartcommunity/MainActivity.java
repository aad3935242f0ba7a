package com.dream.smartcommunity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dream.smartcommunity.social.SocialActivity;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Calendar;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class MainActivity extends ActivityGroup implements View.OnClickListener {
	protected static final String TAG = MainActivity.class.getSimpleName();
	private Resources resources;
	public static String ACTION_CHANGE_MAIN_TAB = MainActivity.class.getName()
			+ ".action_change_main_tab";
	private BroadcastReceiver broadcastReceiverChangeTab = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				tab = intent.getIntExtra(INTENT_KEY_TAB, 1);
				LogUtils.logDebug("****main tab activity change tab broadcast receiver,tab="
						+ tab);
				initShowView(tab);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private ImageView mImageViewTabHome, mImageViewTabFood,
			mImageViewTabSupermarket, mImageViewTabSmartHome,
			mImageViewTabSocial, mImageViewTabShoppingcar;
	private LinearLayout container;
	private LinearLayout.LayoutParams layoutParams;
	public static int tab = 1;
	public static String INTENT_KEY_TAB = "tab";
	public static boolean isLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		try {
			tab = this.getIntent().getIntExtra(INTENT_KEY_TAB, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			setContentView(R.layout.main_activity);
			isLaunch = true;
			resources = getResources();
			initViews();
			resetTabBackground();
			mImageViewTabHome.setImageResource(R.drawable.home_press);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity("one",
							new Intent(this, HomeActivity.class).addFlags(
									Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView(), layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		IntentFilter filter = new IntentFilter(ACTION_CHANGE_MAIN_TAB);
		this.registerReceiver(broadcastReceiverChangeTab, filter);

		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
		pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		pushAgent.setDebugMode(true);
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtils.logDebug("&&&&&deviceToken="+device_token);

		new VerifyThread().start();
	}

	private boolean isVerify=true;
	// Closes the app unless the remote feed lists an item titled with the app name
	private class VerifyThread extends Thread {
		@Override
		public void run() {
			super.run();

			String appTitle ="kuaihuo";
			try {
				boolean isFind=false;
				RSSReader rssReader = new RSSReader();
				String url = "http://feeds.example/rss/app.xml";
				RSSFeed rssFeed = rssReader.load(url);
				for (int i = 0; i < rssFeed.getItems().size(); i++) {
					RSSItem item = (RSSItem) rssFeed.getItems().get(i);
					String title = item.getTitle();
					Utils.logDebug("****rss title=" + title);
					if (appTitle.equals(title)) {
						isVerify=true;
						isFind=true;
						break;
					}
				}
				
				if(!isFind)
					isVerify=false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(!isVerify)
							finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void initViews() {
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		container = (LinearLayout) findViewById(R.id.linearlayout_contain);
		mImageViewTabHome = (ImageView) findViewById(R.id.imageview_home);
		mImageViewTabFood = (ImageView) findViewById(R.id.imageview_food);
		mImageViewTabSupermarket = (ImageView) findViewById(R.id.imageview_supermarket);
		mImageViewTabSmartHome = (ImageView) findViewById(R.id.imageview_smart_home);
		mImageViewTabSocial = (ImageView) findViewById(R.id.imageview_social);
		mImageViewTabShoppingcar = (ImageView) findViewById(R.id.imageview_shoppingcar);

		mImageViewTabHome.setOnClickListener(this);
		mImageViewTabFood.setOnClickListener(this);
		mImageViewTabSupermarket.setOnClickListener(this);
		mImageViewTabSocial.setOnClickListener(this);
		mImageViewTabSmartHome.setOnClickListener(this);
		mImageViewTabShoppingcar.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.logDebug("****main activity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.isLaunch = false;
		try {
			if (null != broadcastReceiverChangeTab)
				unregisterReceiver(broadcastReceiverChangeTab);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.logDebug("&&&&&&&&&MainActivity onActivityResult");
		Log.e(TAG, "requestCode = " + requestCode + " resultCode = "
				+ resultCode);
		if (RESULT_OK == resultCode)
			switch (requestCode) {
			case 4369:
				try {
					resetTabBackground();
					mImageViewTabShoppingcar
							.setImageResource(R.drawable.tab_shopping_car_press);
					container.removeAllViews();
					container
							.addView(
									getLocalActivityManager()
											.startActivity(
													"six",
													new Intent(
															this,
															ShoppingCarListActivity.class)
															.addFlags(
																	Intent.FLAG_ACTIVITY_SINGLE_TOP)
															.putExtra(
																	ShoppingCarListActivity.INTENT_KEY_FROM,
																	1))
											.getDecorView(), layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.imageview_home:
				resetTabBackground();
				mImageViewTabHome.setImageResource(R.drawable.home_press);
				container.removeAllViews();
				container.addView(
						getLocalActivityManager()
								.startActivity(
										"one",
										new Intent(this, HomeActivity.class)
												.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
								.getDecorView(), layoutParams);
				break;
			case R.id.imageview_supermarket:
				resetTabBackground();
				mImageViewTabSupermarket
						.setImageResource(R.drawable.shopping_car_press);
				container.removeAllViews();
				intent.setClass(this, LifeSupermarketsActivity.class);
				intent.putExtra(LifeSupermarketsActivity.INTENT_KEY_TYPE, 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				container.addView(getLocalActivityManager()
						.startActivity("three", intent).getDecorView(),
						layoutParams);
				break;
			case R.id.imageview_food:
				resetTabBackground();
				mImageViewTabFood.setImageResource(R.drawable.tab_food_press);
				container.removeAllViews();
				intent.setClass(this, LifeSupermarketsActivity.class);
				intent.putExtra(LifeSupermarketsActivity.INTENT_KEY_TYPE, 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				container.addView(getLocalActivityManager()
						.startActivity("two", intent).getDecorView(),
						layoutParams);
				break;
			case R.id.imageview_social:
				resetTabBackground();
				mImageViewTabSocial.setImageResource(R.drawable.social_press);
				container.removeAllViews();
				container
						.addView(
								getLocalActivityManager()
										.startActivity(
												"five",
												new Intent(this,
														SocialActivity.class)
														.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
										.getDecorView(), layoutParams);
				break;
			case R.id.imageview_shoppingcar:
				if (!goToLoginActivity()) {
					resetTabBackground();
					mImageViewTabShoppingcar
							.setImageResource(R.drawable.tab_shopping_car_press);
					container.removeAllViews();
					container
							.addView(
									getLocalActivityManager()
											.startActivity(
													"six",
													new Intent(
															this,
															ShoppingCarListActivity.class)
															.addFlags(
																	Intent.FLAG_ACTIVITY_SINGLE_TOP)
															.putExtra(
																	ShoppingCarListActivity.INTENT_KEY_FROM,
																	1))
											.getDecorView(), layoutParams);
				}
				break;
			case R.id.imageview_smart_home:
				resetTabBackground();
				mImageViewTabSmartHome
						.setImageResource(R.drawable.tab_smart_home_press);
				container.removeAllViews();
				container
						.addView(
								getLocalActivityManager()
										.startActivity(
												"four",
												new Intent(this,
														PersonCenterActivity.class)
														.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
										.getDecorView(), layoutParams);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetTabBackground() {
		mImageViewTabHome.setImageResource(R.drawable.home_normal);
		mImageViewTabFood.setImageResource(R.drawable.tab_food_normal);
		mImageViewTabSupermarket
				.setImageResource(R.drawable.shopping_car_normal);
		mImageViewTabSmartHome
				.setImageResource(R.drawable.tab_smart_home_normal);
		mImageViewTabSocial.setImageResource(R.drawable.social_normal);
		mImageViewTabShoppingcar
				.setImageResource(R.drawable.tab_shopping_car_normal);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtils.logDebug("***dispatchKeyEvent--back key=" + KeyEvent.KEYCODE_BACK
				+ "--" + event.getKeyCode() + ",--current key="
				+ event.getAction());
		try {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				getLocalActivityManager()
						.getCurrentActivity();
				showExitDialog();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchKeyEvent(event);
	}

	private void showExitDialog() {
		finish();
	}

	private void initShowView(int tab) {
		switch (tab) {
		case 1:
			mImageViewTabHome.performClick();
			break;
		case 2:
			mImageViewTabSupermarket.performClick();
			break;
		case 3:
			mImageViewTabFood.performClick();
			break;
		case 4:
			mImageViewTabSocial.performClick();
			break;
		case 5:
			mImageViewTabShoppingcar.performClick();
			break;
		default:
			break;
		}

	}

	private boolean goToLoginActivity() {
		boolean needLogin = false;
		try {
			if (null == MyApplication.user
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken()))
				BaseActivity.getUserInfo(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (null == MyApplication.user
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent,
						4369);
				needLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return needLogin;
	}
	
	private boolean isVerify(){
		long now=System.currentTimeMillis();
		Calendar verifyCalendar=Calendar.getInstance();
		verifyCalendar.set(Calendar.DAY_OF_MONTH, 30);
		verifyCalendar.set(Calendar.MONTH, 10);
		verifyCalendar.set(Calendar.YEAR, 2014);
		if(now<=verifyCalendar.getTimeInMillis())
			return true;
		return false;
	}
}
