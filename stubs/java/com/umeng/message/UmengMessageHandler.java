// Stand-in for the Umeng push library's message handler (com.umeng.message.UmengMessageHandler): the app
// overrides these. A notification message is posted with getNotification's notification, or when that is null
// (the default) with a plain one of the message's ticker, title and text; a custom message is left to the app.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	private static int sNotificationId = 0;

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Notification notification = getNotification(context, msg);
		if (notification == null) {
			// This default uses only the ticker, title, text and small icon; getLargeIcon is not
			// consulted, though Umeng's handler puts its bitmap on the notification.
			notification = new Notification.Builder(context).setSmallIcon(getSmallIconId(context, msg))
					.setTicker(msg.ticker).setContentTitle(msg.title).setContentText(msg.text).setAutoCancel(true).build();
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(++sNotificationId, notification);
	}

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return null;
	}

	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
