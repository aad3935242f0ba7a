// Stand-in for the Umeng push client (com.umeng.message.PushAgent), a push service not available here: it keeps
// the settings it is given, and a message that a run hands it (the push JSON, as the client receives it) goes on
// as the client sends it: to the push intent service when one is set (started with the JSON in "body"), else to
// the message handler; a notification opened by the user goes to the click handler. One client per application.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAgent {
	private static PushAgent sInstance;

	private final Context mContext;
	private boolean mEnabled;
	private boolean mDebugMode;
	private Class<? extends UmengBaseIntentService> mPushIntentServiceClass;
	private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		mContext = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext())
			sInstance = new PushAgent(context.getApplicationContext());
		return sInstance;
	}

	/**
	 * Only sets a flag, whereas Umeng's PushAgent registers the device with its push service here.
	 */
	public void enable() {
		mEnabled = true;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		mPushIntentServiceClass = serviceClass;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mNotificationClickHandler = handler;
	}

	/** A message arrives: "custom" ones go to dealWithCustomMessage, the others to dealWithNotificationMessage. */
	public void onMessage(String json) throws JSONException {
		if (mPushIntentServiceClass != null) {
			mContext.startService(new Intent(mContext, mPushIntentServiceClass).putExtra("body", json));
			return;
		}
		UMessage msg = new UMessage(new JSONObject(json));
		if ("custom".equals(msg.display_type))
			mMessageHandler.dealWithCustomMessage(mContext, msg);
		else
			mMessageHandler.dealWithNotificationMessage(mContext, msg);
	}

	/** The user opens the notification of a message whose action is the app's own. */
	public void onNotificationClick(String json) throws JSONException {
		mNotificationClickHandler.dealWithCustomAction(mContext, new UMessage(new JSONObject(json)));
	}
}
