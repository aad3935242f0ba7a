/*
 * Gives every screen one shared universal-image-loader listener. An image fades in only the first
 * time its uri completes loading into an ImageView; later loads of that uri appear at once. Both
 * the listener, made on the first call, and the set of shown uris are static, so the record spans
 * all screens for the life of the process.
 */
package com.dream.smartcommunity.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener shared by the screens.
 */
public class ImageLoadListenerUtils {

	private static final int FADE_IN_DURATION = 500;

	// Uris already shown once; only their first display fades in.
	private static final Set<String> mDisplayedImages = Collections.synchronizedSet(new HashSet<String>());

	private static ImageLoadingListener mListener;

	public static ImageLoadingListener getImageLoadingListener() {
		if (mListener == null) {
			mListener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null && view instanceof ImageView) {
						// add returns true only when the uri was not yet in the set, so one call
						// both checks and records it; entries are only ever added.
						if (mDisplayedImages.add(imageUri)) {
							FadeInBitmapDisplayer.animate(view, FADE_IN_DURATION);
						}
					}
				}
			};
		}
		return mListener;
	}
}
