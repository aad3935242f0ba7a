/*
 * Turns each pushed message into a system notification. onMessage parses the JSON body into a
 * UMessage, records a click with UTrack, then calls showNotification, which uses the context
 * stored by onMessage and posts a notification that opens MainActivity. Failures are caught and
 * logged.
 */
package com.dream.smartcommunity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 自定义消息处理的IntentService. 该类对推送的消息进行处理,
 * 通知消息和自定义消息都进行notification的弹出
 */
public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();
	/**
	 * Shared across instances and raised before every notify, so each notification gets its own id
	 * (1001 plus the icon resource id for the first) and does not replace an earlier one.
	 */
	public static int COUNT = 1000;// 每次消息递增该ID
	private Context context;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		// showNotification reads the context from this field, so it must be set before that call.
		this.context = context;
		try {
			String message = intent.getStringExtra("body");
			JSONObject json = new JSONObject(message);
			UMessage msg = new UMessage(json);
			Log.d(TAG, "message=" + message); // 消息体的内容
			Log.d(TAG, "custom=" + msg.custom); // 自定义消息的内容

			// 统计消息点击
			UTrack.getInstance(context).trackMsgClick(msg);
			showNotification(msg); // 这一步将消息内容进行通知栏显示

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param msg 推送消息
	 */
	public void showNotification(UMessage msg) {
		try {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			long when = System.currentTimeMillis();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = msg.ticker;
			notification.when = when;
			notification.flags |= Notification.FLAG_AUTO_CANCEL; // 通知栏消息点击后自动消失
			notification.defaults |= Notification.DEFAULT_ALL;

			Intent mIntent = null;
			String messageContent = msg.text;
			// Both known display types open MainActivity; a custom message shows its custom
			// payload instead of its text. Any other type leaves mIntent null, so setFlags below
			// throws and the catch drops the notification.
			if ("notification".equals(msg.display_type)) {
				mIntent = new Intent(context, MainActivity.class);
			} else if ("custom".equals(msg.display_type)) {
				mIntent = new Intent(context, MainActivity.class);
				messageContent = msg.custom;
			}

			// Needed because the activity is started from a service context rather than from an
			// activity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), messageContent, mPendingIntent);
			COUNT++;
             // 启动通知栏显示
			manager.notify(COUNT+R.drawable.ic_launcher, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
