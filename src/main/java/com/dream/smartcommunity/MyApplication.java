/*
 * Sets up process-wide services and holds global state: on start it registers the singleton,
 * initializes JPush, the image loader cache, two AMap location feeds and Umeng push handlers. The
 * public static fields act as shared state that location callbacks overwrite and other code can
 * read. Network fixes, delivered to this class as listener, write latNetwork and lngNetWork, while
 * GPS fixes, delivered to an anonymous listener, write lat and lng; both overwrite province and
 * city. Each update is also persisted through SharedPreferencesSettings, and getInstance returns
 * null until onCreate has run.
 */
package com.dream.smartcommunity;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dream.smartcommunity.model.User;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

public class MyApplication extends Application implements AMapLocationListener {
	/**
	 * Assigned in onCreate; null before the application object has been created.
	 */
	public static MyApplication mInstance = null;
	public static User user = new User();

	public static String communityId = "";
	public static int DEFAULT_PAGE_COUNT = 10;
	public static String province = "";
	public static String city = "";
	public static String area = "";
	/**
	 * Stay 0.0 until the matching provider delivers its first fix.
	 */
	public static double lat = 0.0;
	public static double lng = 0.0;
	public static double latNetwork = 0.0;
	public static double lngNetWork = 0.0;

	private AMapLocation aMapLocationGps;
	/**
	 * Most recent network fix; it is replaced on every network update.
	 */
	private AMapLocation aMapLocationNetwork;
	private LocationManagerProxy aMapLocManager = null;

	private SharedPreferencesSettings preferencesSettings;
	private Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything initialized later in onCreate can already reach the instance.
		this.mInstance = this;
		// Must exist before location updates are requested, because both listeners write through
		// it.
		preferencesSettings = new SharedPreferencesSettings(this);

		// ******************* JPush 推送消息
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// ******************* universal images loader
		initImageLoader(getApplicationContext());

		// ******************* 定位：网络定位和 gps
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Network provider with a 2000 ms minimum interval and 10 m minimum distance, delivered to
		// this class's AMapLocation callback.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// GPS uses the same interval and distance but its own listener, so its fixes fill lat and
		// lng instead of the network fields.
		aMapLocManager.requestLocationUpdates("gps", 2000, 10, new AMapLocationListener() {

			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(AMapLocation location) {
				// Null fixes are ignored, leaving the previous values in place.
				if (location != null) {
					try {
						province = location.getProvince();
						city = location.getCity();
						area = location.getDistrict();
						lat = location.getLatitude();
						lng = location.getLongitude();

						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PROVINCE, province);
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_CITY, city);
						// Coordinates are stored as strings by concatenation, e.g. 0.0 is saved as
						// "0.0".
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LAT, lat + "");
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LNG, lng + "");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// ******************* 友盟 推送
		initUmengPushMessage();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			// Low memory stops location updates and releases the location manager.
			stopLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public static void initImageLoader(Context context) {
		// Disk cache directory is "smartCommunity/Cache" resolved through the image loader's own
		// cache-directory helper.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "smartCommunity/Cache");
		// Three loader threads at below-normal priority, a weak-reference memory cache keeping one
		// size per image, MD5 file names, an unlimited disk cache and LIFO ordering, so the newest
		// requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)

				.discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored; a valid one replaces aMapLocationNetwork and the shared region
		// and network coordinate fields.
		if (location != null) {
			try {
				aMapLocationNetwork = location;
				province = location.getProvince();
				city = location.getCity();
				area = location.getDistrict();
				latNetwork = location.getLatitude();
				lngNetWork = location.getLongitude();

				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PROVINCE, province);
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_CITY, city);
				// Network coordinates go under their own keys, separate from the GPS lat and lng
				// keys.
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LAT_NETWORK, latNetwork + "");
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LNG_NETWORK, lngNetWork + "");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes only the updates registered with this instance as listener, then destroys the
	 * manager; the field is nulled afterwards, so a second call does nothing.
	 */
	private void stopLocation() {
		try {
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destory();
			}
			aMapLocManager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 友盟推送
	 */
	private void initUmengPushMessage() {
		try {
			// Debug mode is switched on before the message and click handlers are registered.
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.setDebugMode(true);

			UmengMessageHandler messageHandler = new UmengMessageHandler() {
				@Override
				public void dealWithCustomMessage(final Context context, final UMessage msg) {
					LogUtils.logDebug("&&&&&&MyApplication deal with customessage");
					// The work is posted to a Handler on the main looper, so the click tracking
					// and toast run on the UI thread.
					new Handler(getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// 统计点击数
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

							// 自定义操作
							Utils.showToast(context, msg.custom);
						}
					});
				}

				@Override
				public void dealWithNotificationMessage(Context arg0, UMessage arg1) {
					super.dealWithNotificationMessage(arg0, arg1);
				}

				@Override
				public Notification getNotification(Context context, UMessage msg) {
					// builder_id 1 selects the custom RemoteViews layout with title, text and both
					// icons; any other id uses the library's default notification.
					switch (msg.builder_id) {
					case 1:
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
						myNotificationView.setTextViewText(R.id.notification_title, msg.title);
						myNotificationView.setTextViewText(R.id.notification_text, msg.text);
						myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
						myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
						builder.setContent(myNotificationView);
						Notification mNotification = builder.build();
						mNotification.contentView = myNotificationView;
						return mNotification;
					default:
						// 其他builder_id使用默认通知
						return super.getNotification(context, msg);
					}
				}
			};
			mPushAgent.setMessageHandler(messageHandler);

			// Tapping a notification with a custom action shows its custom payload as a toast.
			UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
				@Override
				public void dealWithCustomAction(Context context, UMessage msg) {
					Utils.showToast(context, msg.custom);
				}
			};
			mPushAgent.setNotificationClickHandler(notificationClickHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
