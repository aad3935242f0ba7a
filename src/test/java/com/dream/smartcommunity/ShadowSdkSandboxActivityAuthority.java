/*
 * Shadow that reports every intent as not an SDK-sandbox one, so the hidden check passes whenever
 * an ActivityGroup starts a screen; ShoppingTest turns it on through its @Config shadows.
 */
package com.dream.smartcommunity;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric on SDK 35 throws in this host class when an ActivityGroup (MainActivity) starts its
 * tabs' screens; no intent of this app is an SDK-sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
