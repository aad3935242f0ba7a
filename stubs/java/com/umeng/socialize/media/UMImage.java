// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// an image given as a resource id, a bitmap or a path/link.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMedia {
	private Object mImage;

	public UMImage(Context context, int resId) {
		mImage = resId;
	}

	public UMImage(Context context, Bitmap bitmap) {
		mImage = bitmap;
	}

	public UMImage(Context context, String pathOrUrl) {
		mImage = pathOrUrl;
	}
}
