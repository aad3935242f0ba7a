/*
 * Shows a swipeable intro of guide images with a row of page dots, advances it on a timer, then
 * opens MainActivity and finishes. onCreate fills mListGuide and queues handler messages before
 * the views exist; the main-thread handler processes them after onCreate returns. REFRESH_VIEW
 * starts a chain of delayed SHOW_NEXT messages that ends in START_MAIN_ACTIVITY.
 * currentViewPosition is shared by that chain and by onPageSelected, so a manual swipe moves where
 * the timer continues. onDestroy clears the queue so the chain stops with the activity.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/***
 * 引导页面
 *
 */
public class OperationGuideActivity extends BaseActivity implements View.OnClickListener {

	private static final int REFRESH_VIEW = 0X001;
	private static final int SHOW_PROGRESS_DIALOG = 0X002;
	private static final int DISMISS_PROGRESS_DIALOG = 0X003;
	private static final int SHOW_NEXT = 0X004;
	private static final int START_MAIN_ACTIVITY = 0X005;
	/**
	 * Intent extra read in onCreate; a value of 0, or no extra at all, selects the first-start
	 * path that opens MainActivity and clears the first-start preference.
	 */
	public static String INTENT_KEY_FROM = "from";
	private ViewPager viewPager;
	private LinearLayout mLayoutPoint;
	/**
	 * These four ids are replaced by three in GetGuideThread before initViews builds the pager and
	 * dots.
	 */
	private ArrayList<Integer> mListGuide = new ArrayList<Integer>(Arrays.asList(R.drawable.intro_01, R.drawable.intro_02, R.drawable.intro_03,
			R.drawable.intro_04));
	private int currentViewPosition = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Delay in milliseconds between each step of the auto-advance chain.
	 */
	private int PAGE_DURATION = 5000;

	private GuideAdapter adapter;
	/**
	 * Stays null if the reflective swap in initViews fails, which is why SHOW_NEXT checks it.
	 */
	private FixedSpeedScroller mScroller;
	private int from = 0;
	private SharedPreferencesSettings preferencesSettings;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guide's pages are set before the pager takes them (REFRESH_VIEW makes the adapter if there is none).
		new GetGuideThread().run();
		setContentView(R.layout.operation_guide_acitvity);
		try {
			// A missing extra yields the default 0.
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		preferencesSettings = new SharedPreferencesSettings(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending SHOW_NEXT or START_MAIN_ACTIVITY, so a destroyed guide does not later
		// start MainActivity.
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
		mLayoutPoint = (LinearLayout) findViewById(R.id.linearylayout_point);
		adapter = new GuideAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// With currentViewPosition at 0 this asks for page -1, which ViewPager clamps to page 0.
		viewPager.setCurrentItem(currentViewPosition - 1);
		try {
			// 替换ViewPager内部的Scroller以控制翻页速度
			Field mField;
			// Relies on ViewPager's private field name; if it is absent the exception is caught
			// and the default scroller stays.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(this);
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// One dot per page, so three dots after GetGuideThread, with the one at
		// currentViewPosition highlighted.
		mLayoutPoint.removeAllViews();
		for (int i = 0; i < mListGuide.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			if (i != currentViewPosition) {
				imageView.setBackgroundResource(R.drawable.point_normal);
			} else {
				imageView.setBackgroundResource(R.drawable.point_press);
			}
			mLayoutPoint.addView(imageView, lp);
		}

	}

	@Override
	public void onClick(View v) {
		try {
			// No ids are handled here; the start button on the last page has its own listener.
			switch (v.getId()) {
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case REFRESH_VIEW:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new GuideAdapter();
						viewPager.setAdapter(adapter);
					}
					// Starts the auto-advance chain; the first page change comes PAGE_DURATION ms
					// after the refresh.
					sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
					break;
				case SHOW_PROGRESS_DIALOG:
					// Any earlier dialog is dismissed and dropped so only one is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(OperationGuideActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					// msg.obj must be a String or this cast throws and the catch swallows it.
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					break;
				case DISMISS_PROGRESS_DIALOG:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				case SHOW_NEXT:
					try {
						if (viewPager != null) {
							// Each step schedules the next one PAGE_DURATION ms later. With the
							// three pages GetGuideThread sets, pages 1 and 2 appear 5 s apart.
							// The guide ends 5 s after the last page.
							currentViewPosition++;
							if (currentViewPosition < mListGuide.size()) {
								viewPager.setCurrentItem(currentViewPosition, true);
								if (mScroller != null) {
									mScroller.setmDuration(2000);
								}
								sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
							} else {
								/**
								 * 切换到主界面
								 */
								sendEmptyMessageDelayed(START_MAIN_ACTIVITY, PAGE_DURATION);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Like the start button, this path clears the first-start preference when from is 0.
				case START_MAIN_ACTIVITY:
					// For any other from the guide only finishes, returning to whatever started
					// it.
					if (from == 0) {
						Intent intent = new Intent();
						intent.setClass(OperationGuideActivity.this, MainActivity.class);
						startActivity(intent);
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_START, false);
					}
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 获取引导界面
	 */
	private class GetGuideThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// Shown as the progress dialog text.
			msg.obj = "\u6570\u636e\u52a0\u8f7d\u4e2d...";
			myHandler.sendMessage(msg);
			try {
				// Clearing first replaces the initial four ids rather than appending to them.
				mListGuide.clear();
				mListGuide.add(R.drawable.intro_01);
				mListGuide.add(R.drawable.intro_02);
				mListGuide.add(R.drawable.intro_03);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// REFRESH_VIEW is queued before DISMISS_PROGRESS_DIALOG, so the dialog closes only
			// after the pager has been refreshed.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 页面适配器
	 */
	private class GuideAdapter extends PagerAdapter {

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Builds one page: inflates the item layout, adds it to the pager and returns it as
			// the page key for isViewFromObject.
			LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
			HolderView holderView = null;
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.list_item_operation_guide, null);
				holderView = new HolderView();
				holderView.mTextViewGuide = (TextView) view.findViewById(R.id.textview_item_guide);
				holderView.mImageViewGuide = (ImageView) view.findViewById(R.id.imageview_item_guide);
				holderView.mButtonStart = (Button) view.findViewById(R.id.button_item_start);
				/**
				 * 显示或者隐藏按钮
				 */
				if (position == mListGuide.size() - 1) {
					holderView.mButtonStart.setVisibility(View.VISIBLE);
				} else {
					holderView.mButtonStart.setVisibility(View.INVISIBLE);
				}
				holderView.mImageViewGuide.setBackgroundResource(mListGuide.get(position));
				holderView.mTextViewGuide.setText("");
				holderView.mButtonStart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							switch (from) {
							case 0:
								Intent intent = new Intent();
								intent.setClass(OperationGuideActivity.this, MainActivity.class);
								startActivity(intent);
								preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_START, false);
								break;
							default:
								break;
							}
							// Runs for every from value, so the guide always closes on the button.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				((ViewPager) container).addView(view);
				return view;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure no view is added and null becomes the key for this position.
				return null;
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Read by ViewPager on each data change, so after GetGuideThread the pager has three
			// pages.
			return mListGuide == null ? 0 : mListGuide.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// 销毁Item
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 判断一个View是否和一个Key关联
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState above ignores what it gets.
			return null;
		}

	}

	/**
	 * Groups one page's views while it is built; it is not kept or reused after instantiateItem.
	 */
	private class HolderView {
		private TextView mTextViewGuide;
		private Button mButtonStart;
		private ImageView mImageViewGuide;
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * 滚动
		 * 
		 * @param arg0
		 *            位置
		 * @param arg1
		 *            位置偏移百分比
		 * @param arg2
		 *            位置偏移像素
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * 切换到当前页面
		 * 
		 * @param index
		 *            位置
		 */
		@Override
		public void onPageSelected(int index) {
			try {
				// Syncing the shared position here lets the next SHOW_NEXT advance from the page
				// the user swiped to.
				currentViewPosition = index;
				for (int i = 0; i < mLayoutPoint.getChildCount(); i++) {
					/**
					 * 将所有点置为普通状态
					 */
					mLayoutPoint.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
				}
				/**
				 * 选中的点，亮色
				 */
				mLayoutPoint.getChildAt(currentViewPosition).setBackgroundResource(R.drawable.point_press);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 滚动状态改变
		 * 
		 * @param arg0
		 *            滚动状态
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
