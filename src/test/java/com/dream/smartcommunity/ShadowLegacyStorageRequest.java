/*
 * Robolectric shadow for DownloadManager.Request that takes any directory name: it resolves the
 * directory through Environment, creates it, sets the destination from it and returns the real
 * request for chaining.
 */
package com.dream.smartcommunity;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's gap: Robolectric's DownloadManager.Request takes only the standard public directories, as Android does
 * for apps that target Q or later; this app targets 19, whose legacy storage takes any (SettingsActivity's "PYH",
 * MonthlyBillsListActivity's "kuaihuo").
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
	/**
	 * The shadowed Request, returned so calls can be chained as they are on the real method.
	 */
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		dir.mkdirs();
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
