package com.dream.smartcommunity.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all last mDuration ms, whatever duration the caller asks for. Set into
 * a ViewPager to fix its page turn speed.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 1000;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}
}
