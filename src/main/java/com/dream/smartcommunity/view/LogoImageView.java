package com.dream.smartcommunity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A store logo: a square tile, so logos of any shape line up in their rows and grids.
 */
public class LogoImageView extends SquareImageView {

	public LogoImageView(Context context) {
		super(context);
	}

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LogoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
