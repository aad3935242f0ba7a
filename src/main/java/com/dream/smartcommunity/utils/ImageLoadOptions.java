/*
 * Every public method starts from getBuilder, so a change there reaches all of them. The methods
 * differ only in the drawable used and, for getOptionsFill, the stretched scale type.
 */
package com.dream.smartcommunity.utils;

import android.graphics.Bitmap;

import com.dream.smartcommunity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for universal-image-loader.
 */
public class ImageLoadOptions {

	/**
	 * The drawable is shown while loading, for an empty uri and on failure. Images are cached in
	 * memory and on disc.
	 */
	public static DisplayImageOptions getOptions(int drawableRes) {
		return getBuilder(drawableRes).build();
	}

	/**
	 * Like getOptions, but the image is stretched to the size of the view.
	 */
	public static DisplayImageOptions getOptionsFill(int drawableRes) {
		return getBuilder(drawableRes).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Options for a user's avatar.
	 */
	public static DisplayImageOptions getOptionsAvatar() {
		return getBuilder(R.drawable.avatar).build();
	}

	private static DisplayImageOptions.Builder getBuilder(int drawableRes) {
		// RGB_565 takes two bytes per pixel, where ARGB_8888 takes four, so it halves bitmap
		// memory. It has no alpha channel, though, so transparent parts of an image are not kept.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
