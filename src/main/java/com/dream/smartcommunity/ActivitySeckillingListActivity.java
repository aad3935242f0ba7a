/*
 * Shows a list of timed sale slots as tabs, the goods of the selected slot in a pull-to-refresh
 * list, and a per-second countdown to the selected slot's start or end. GetConvenienListThread
 * fetches every slot together with its embedded goods, and GetTimeRangeListThread fetches paged
 * goods for a tab other than 0. Both threads post their results to myHandler, which changes the
 * shared lists and the views on the main thread. A category load has to finish before any goods
 * load, because goods loads read the pages array and the slot ids that the category load fills.
 * Tab 0 always shows its embedded goods, while the other tabs keep page-by-page caches in
 * hashMapOthers. The countdown TimerTask is restarted each time categories are redrawn.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.GroupbuySpecialPrice;
import com.dream.smartcommunity.model.SeckillingCategory;
import com.dream.smartcommunity.model.SeckillingGood;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySeckillingListActivity extends BaseActivity implements OnClickListener{
	/**
	 * This is the intent extra that selects the store type sent with both requests. onCreate falls
	 * back to "1" when the extra is missing or empty.
	 */
	public static String INTENT_KEY_STORE_TYPE = "store_type";
	/**
	 * This is how many tabs fit across the screen width. For example, a 1080-pixel-wide display
	 * gives each tab 1080 / 4 = 270 pixels.
	 */
	private static int SHOW_CATEGORY = 4;
	private TextView tvBack, tvTitle;
	private HorizontalListView horizontalListView;
	private SortAdapter sortAdapter;
	private PullToRefreshListView mPullToRefreshListViewFriend;
	private FriendAdapter friendAdapter;
	private ProgressDialog mProgressDialog;

	private Resources resources;
	private List<SeckillingCategory> mListSeckillingCategories = new ArrayList<SeckillingCategory>();
	private List<SeckillingGood> mListSeckillingGood = new ArrayList<SeckillingGood>();
	/**
	 * Cached goods for tabs other than 0, keyed by tab position as a decimal string (for example
	 * "2"). Each list grows by one page per successful goods load.
	 */
	private Map<String, List<SeckillingGood>> hashMapOthers = new HashMap<String, List<SeckillingGood>>();
	private String storeType= "1";
	private int itemCategorywidth = 100;// 标签宽度
	/**
	 * Position of the highlighted tab. It indexes mListSeckillingCategories, both countdown arrays
	 * and pages, so it must stay below the number of loaded categories.
	 */
	private int selectedCategory = 0;
	private TextView tvHour, tvMin, tvSec, tvSeckillingLabel;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * One row per category holding the three countdown fields that fill the hour, minute and
	 * second views. The rows are reallocated to the category count each time REFRESH_VIEW runs.
	 */
	private long[][] resetTimesStart, resetTimesEnd;
	/**
	 * Next page number to request for each tab. A successful category load sets every entry to 1,
	 * and an entry only advances after a non-empty page arrives.
	 */
	private int[] pages;
	/**
	 * The number of category loads and of goods loads started, and for each tab by position the
	 * number of the last goods load started for it. Only the last category load adds its categories
	 * and only a tab's last goods load adds its goods and page step, so a load still running when a
	 * pull or a return to its tab starts another adds nothing.
	 */
	private int loads = 0;
	private int goodsLoads = 0;
	private SparseIntArray lastGoodsLoads = new SparseIntArray();
	private ProgressBar progressBar;
	/**
	 * These are the what codes for myHandler. The background threads send them, and handleMessage
	 * acts on them on the main thread, where the dialog, the lists and the adapters are changed.
	 */
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_GOOD_VIEW = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seckilling_list_activity);
		resources = getResources();
		try {
			// getStringExtra gives null when the extra is absent, and the empty check below turns
			// that into the default.
			storeType = getIntent().getStringExtra(INTENT_KEY_STORE_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(storeType)) {
			storeType = "1";
		}
		
		//计算宽度
		DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int width = dMetrics.widthPixels;
        itemCategorywidth = width/SHOW_CATEGORY;
		
		initViews();
		// The category load goes first because goods loads depend on the categories and pages it
		// fills.
		new GetConvenienListThread().start();
		// The timer thread is a daemon. No countdown is scheduled on it until REFRESH_VIEW calls
		// setTimerTask.
		mTimer = new Timer(true);
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("秒杀");

		horizontalListView = (HorizontalListView) findViewById(R.id.horizontal_listView);
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int mPosition, long arg3) {
				try {
					// Tab 0 takes its goods straight from the category response, so switching to
					// it sends no request.
					if (mPosition == 0) {
						mListSeckillingGood = mListSeckillingCategories.get(mPosition).getSeckillingGoods();
						selectedCategory = mPosition;
						myHandler.sendEmptyMessage(REFRESH_GOOD_VIEW);
					} else {
						// selectedCategory has to be set before the thread is constructed, because
						// GetTimeRangeListThread captures the tab at construction.
						selectedCategory = mPosition;
						List<SeckillingGood> seckillingGoods = hashMapOthers.get(selectedCategory + "");
						// A tab with no cached goods, or an empty cache, fetches its next page. A
						// tab that already has goods just redraws from the cache.
						if (null == seckillingGoods || seckillingGoods.size() < 1) {
							new GetTimeRangeListThread().start();
						} else {
							myHandler.sendEmptyMessage(REFRESH_GOOD_VIEW);
						}
					}
					// Redrawing the tabs moves the highlight to the newly selected position.
					sortAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewFriend.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Pulling down on tab 0 reloads the whole category list, so every cache is dropped
				// first, and so are the goods loads still running. Loading appends to the category
				// list rather than replacing it. Other tabs only reset their own cached list.
				if(selectedCategory == 0){
					mListSeckillingCategories.clear();
					if(sortAdapter != null){
						sortAdapter.notifyDataSetChanged();
					}
					mListSeckillingGood.clear();
					hashMapOthers.clear();
					lastGoodsLoads.clear();
				}else{
					// Replacing the cache with an empty list and resetting the page to 1 makes the
					// reload start again from the first page.
					hashMapOthers.put(selectedCategory + "", new ArrayList<SeckillingGood>());
					pages[selectedCategory] = 1;
				}
				
				// Detaching the adapter clears the old rows while the load runs. REFRESH_VIEW or
				// REFRESH_GOOD_VIEW then attaches a new adapter.
				if(friendAdapter != null){
					friendAdapter .notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				
				if(selectedCategory == 0){
					new GetConvenienListThread().start();
				}else{
					new GetTimeRangeListThread().start();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// Tab 0 has no paging, so pulling up only redraws and ends the refresh indicator.
				// Other tabs request the page stored in pages for that tab.
				if(selectedCategory == 0){
					myHandler.sendEmptyMessage(REFRESH_GOOD_VIEW);
				}else{
					new GetTimeRangeListThread().start();
				}
			}

		});

		tvHour = (TextView) findViewById(R.id.textview_hour);
		tvMin = (TextView) findViewById(R.id.textview_min);
		tvSec = (TextView) findViewById(R.id.textview_sec);
		tvSeckillingLabel = (TextView) findViewById(R.id.textview_seckilling_label);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Any dialog that is still open is dismissed and replaced, so only one shows at a
			// time. msg.obj carries its text.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ActivitySeckillingListActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ActivitySeckillingListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW:
				try {
					// A failed load sends no list, and a stale one carries an older load number.
					// In both cases nothing is added, but the views are still redrawn and the
					// refresh indicator completes.
					if (msg.obj instanceof List && msg.arg1 == loads) {
						mListSeckillingCategories.addAll((List<SeckillingCategory>) msg.obj);
					}
					if(sortAdapter == null){
						sortAdapter = new SortAdapter();
						horizontalListView.setAdapter(sortAdapter);
					}else{
						sortAdapter .notifyDataSetChanged();
					}
					
					
					mPullToRefreshListViewFriend.onRefreshComplete();
					// The goods of the selected slot become the current list. For example, after a
					// pull on tab 0 this is slot 0's embedded goods.
					mListSeckillingGood = mListSeckillingCategories.get(selectedCategory).getSeckillingGoods();
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter(mListSeckillingGood);
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
					// The countdown arrays are resized to the new category count before the task
					// restarts, so each index the task writes exists.
					resetTimesEnd = new long[mListSeckillingCategories.size()][3];
					resetTimesStart = new long[mListSeckillingCategories.size()][3];
					setTimerTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_GOOD_VIEW:
				try {
					// arg1 is the tab and arg2 the load number. SparseIntArray.get gives 0 for a
					// tab with no entry, and load numbers start at 1. So a result for a tab whose
					// entry was cleared by a pull on tab 0 is dropped.
					if (msg.obj instanceof List && msg.arg2 == lastGoodsLoads.get(msg.arg1)) {
						// New pages are appended to the loaded tab's cached list, so the list grows
						// one page at a time.
						List<SeckillingGood> seckillingGoodsOld = hashMapOthers.get(msg.arg1 + "");
						if(seckillingGoodsOld == null){
							seckillingGoodsOld = new ArrayList<SeckillingGood>();
						}
						seckillingGoodsOld.addAll((List<SeckillingGood>) msg.obj);
						hashMapOthers.put(msg.arg1 + "", seckillingGoodsOld);
						// An empty page leaves the page number unchanged, so the next pull-up asks
						// for the same page again.
						if (!((List<SeckillingGood>) msg.obj).isEmpty()) {
							pages[msg.arg1]++;
						}
					}
					
					// The adapter is rebuilt for the tab selected now, not the tab that was
					// loaded. A result for a tab the user has left is cached but not shown until
					// they return.
					if(selectedCategory == 0){
						friendAdapter = new FriendAdapter(mListSeckillingGood);
					}else{
						friendAdapter = new FriendAdapter(hashMapOthers.get(selectedCategory + ""));
					}
					
					
					mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					mPullToRefreshListViewFriend.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mTimerTask != null) {
				// Cancelling both the task and the timer stops the countdown thread from posting
				// to a destroyed activity.
				mTimerTask.cancel();
			}
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTimerTask() {
		// Cancelling the previous task first keeps a single countdown running after repeated
		// category loads.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					// This runs on the timer thread. It recomputes every category's countdown and
					// then posts a single view update to the main thread.
					for (int i = 0; i < mListSeckillingCategories.size(); i++) {
						// The current time is in epoch seconds, and the start and end strings are
						// parsed as seconds too. A value that cannot be parsed throws, and the
						// whole tick is skipped by the catch below.
						resetTimesEnd[i] = TimeUtil.getTimeBetween(System.currentTimeMillis() / 1000, Long.parseLong(mListSeckillingCategories.get(i).getEnd()));
						resetTimesStart[i] = TimeUtil.getTimeBetween(System.currentTimeMillis() / 1000, Long.parseLong(mListSeckillingCategories.get(i).getStart()));
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// If any field of the time until the start is non-zero, the start
								// countdown is shown. Otherwise, if any field of the time until
								// the end is non-zero, the end countdown is shown. Only when both
								// are all zeros does the label switch to the ended text with 00 in
								// every field.
								if(0 != resetTimesStart[selectedCategory][0] 
										|| 0 != resetTimesStart[selectedCategory][1]
												|| 0 != resetTimesStart[selectedCategory][2]){
									tvHour.setText(formatTime(resetTimesStart[selectedCategory][0]));
									tvMin.setText(formatTime(resetTimesStart[selectedCategory][1]));
									tvSec.setText(formatTime(resetTimesStart[selectedCategory][2]));
									tvSeckillingLabel.setText("秒杀预告");
								}else if(0 != resetTimesEnd[selectedCategory][0]
										|| 0 != resetTimesEnd[selectedCategory][1]
												|| 0 != resetTimesEnd[selectedCategory][2]){
									tvHour.setText(formatTime(resetTimesEnd[selectedCategory][0]));
									tvMin.setText(formatTime(resetTimesEnd[selectedCategory][1]));
									tvSec.setText(formatTime(resetTimesEnd[selectedCategory][2]));
									tvSeckillingLabel.setText("秒杀中");
								}else{
									tvSeckillingLabel.setText("秒杀结束");
									tvHour.setText("00");
									tvMin.setText("00");
									tvSec.setText("00");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// The first tick comes one second after scheduling, and each later tick follows one second
		// after the one before.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * Pads values below 10 with a leading zero. For example, 7 gives "07" and 12 gives "12".
	 */
	private String formatTime(long time) {
		String result = time + "";
		if (time < 10) {
			try {
				result = "0" + time;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Renders one tab per category, each itemCategorywidth pixels wide, showing the slot title and
	 * its start time as HH:mm. The selected tab gets the lighter background.
	 */
	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListSeckillingCategories == null ? 0
					: mListSeckillingCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int mPosition, View mView, ViewGroup parent) {
			if (mView == null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = mLayoutInflater.inflate(
						R.layout.list_item_activity_seckilling_category, null);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemCategorywidth, LinearLayout.LayoutParams.MATCH_PARENT);
				mView.setLayoutParams(p);
			}
			// The holder is rebuilt and the views looked up again on every call, including for
			// recycled views.
			HolderViewCategory holderView = new HolderViewCategory();
			holderView.mTextViewTitle = (TextView) mView
					.findViewById(R.id.textview_item_title);
			holderView.mTextViewTime = (TextView) mView
					.findViewById(R.id.textview_item_time);
		
			try {
				SeckillingCategory seckillingCategory = mListSeckillingCategories.get(mPosition);
				holderView.mTextViewTitle.setText(seckillingCategory.getTitle());
				// The start value is in seconds, so it is multiplied by 1000 to give the
				// milliseconds that longToString expects.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(seckillingCategory.getStart()) * 1000, "HH:mm"));
				
				if(mPosition == selectedCategory){
					mView.setBackgroundColor(Color.parseColor("#ededed"));
				}else{
					mView.setBackgroundColor(Color.parseColor("#d2d2d2"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mView;
		}
	}
	
	private class HolderViewCategory {
		private TextView mTextViewTitle;
		private TextView mTextViewTime;
	}

	/**
	 * Renders the goods rows from the list handed to the constructor. Because the adapter keeps
	 * that reference, a change to the list shows only after notifyDataSetChanged or a new adapter.
	 */
	private class FriendAdapter extends BaseAdapter {

		private List<SeckillingGood> mListSeckillingGood;
		
		public FriendAdapter(List<SeckillingGood> mListSeckillingGood) {
			this.mListSeckillingGood = mListSeckillingGood;
		}

		@Override
		public int getCount() {
			return mListSeckillingGood == null ? 0 : mListSeckillingGood.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int mPosition, View mView, ViewGroup parent) {
			if (mView == null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = mLayoutInflater.inflate(
						R.layout.list_item_activity_seckilling, null);
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewPrice = (TextView) mView
					.findViewById(R.id.textview_item_price);
			holderView.mTextViewTitle = (TextView) mView
					.findViewById(R.id.textview_item_title);
			holderView.mImageViewPic = (ImageView) mView
					.findViewById(R.id.imageview_item_pic);
			try {
				SeckillingGood seckillingGood = mListSeckillingGood.get(mPosition);
				holderView.mTextViewTitle.setText(seckillingGood.getName());
				List<GroupbuySpecialPrice> mSpecialPrices = seckillingGood.getGroupbuySpecialPrices();
				// With no spec prices the row shows "0". Otherwise it shows the first spec price
				// from the response.
				String specialPrice = "0";
				if(mSpecialPrices != null && mSpecialPrices.size() > 0){
					specialPrice = mSpecialPrices.get(0).getPrice();
				}
				holderView.mTextViewPrice.setText("秒杀价 :  ￥" + specialPrice);
				
				// The good's image path from the response is appended to a fixed base address. The
				// given drawable is passed through ImageLoadOptions.
				ImageLoader.getInstance().displayImage("http://www.shop-images.example/" + seckillingGood.getImage(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));	
				mView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(ActivitySeckillingListActivity.this, ProductDetailActivity.class);
							// The goods id is read from the list when the row is clicked, and sent
							// to the detail screen.
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListSeckillingGood.get(mPosition).getId());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mView;
		}
	}

	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewPrice;
		private ImageView mImageViewPic;
	}

	/**
	 * Loads the time-slot categories together with their embedded goods. myHandler appends them to
	 * mListSeckillingCategories if no later category load has started, and the caller clears it
	 * when a full reload is wanted.
	 */
	private class GetConvenienListThread extends Thread {
		/**
		 * The number is taken when the thread object is created on the main thread, before run. So
		 * a newer load always carries the higher number.
		 */
		private final int load = ++loads;

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			// This list stays empty when the request fails. It is still sent, so the handler
			// redraws and ends the refresh indicator.
			List<SeckillingCategory> loaded = new ArrayList<SeckillingCategory>();
			boolean networkAvailable = false;
			try {
				networkAvailable = Utils.getNetWorkStatus(ActivitySeckillingListActivity.this);
				if (!networkAvailable) {
					message = resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					// Redraws the current data, which also completes the pull-to-refresh
					// indicator.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// This is a blocking network call, which is why it runs on this background thread.
				// It passes the user's community id and storeType.
				String result = WrapperInterFace.activitySeckilling(MyApplication.user.getCommunityId(),storeType);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success. Any other status takes the response's error text for
					// the toast.
					if (status == 0) {
						success = true;
						JSONArray jsonArrayResult = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult
									.get(i);
							SeckillingCategory seckillingCategory = new SeckillingCategory();
							seckillingCategory.setId(jsonObjectCommunity.optString("id"));
							seckillingCategory.setTitle(jsonObjectCommunity.optString("title"));
							seckillingCategory.setIsClosed(jsonObjectCommunity.optString("is_closed"));
							seckillingCategory.setStart(jsonObjectCommunity.optString("start"));
							seckillingCategory.setEnd(jsonObjectCommunity.optString("end"));

							JSONArray jsonArrayGoodsList = jsonObjectCommunity.optJSONArray("goods_list");
							if(jsonArrayGoodsList != null && jsonArrayGoodsList.length() > 0){
								List<SeckillingGood> mSeckillingGoods = new ArrayList<SeckillingGood>();
								for(int j = 0; j < jsonArrayGoodsList.length(); j ++){
									SeckillingGood seckillingGood = new SeckillingGood();
									JSONObject jsonObjectGood =jsonArrayGoodsList.optJSONObject(j);
									seckillingGood.setId(jsonObjectGood.optString("goods_id"));
									seckillingGood.setTimerangeId(jsonObjectGood.optString("timerange_id"));
									seckillingGood.setName(jsonObjectGood.optString("goods_name"));
									seckillingGood.setImage(jsonObjectGood.optString("default_image"));
									JSONArray jsonArraySpec = jsonObjectGood.optJSONArray("spec_price");
									if(jsonArraySpec != null && jsonArraySpec.length() > 0){
										List<GroupbuySpecialPrice> mListSpecialPrices = new ArrayList<GroupbuySpecialPrice>();
										for(int k = 0; k < jsonArraySpec.length(); k ++){
											GroupbuySpecialPrice groupbuySpecialPrice = new GroupbuySpecialPrice();
											JSONObject jsonObjectSpec = jsonArraySpec.optJSONObject(k);
											groupbuySpecialPrice.setId(jsonObjectSpec.optString("spec_id"));
											groupbuySpecialPrice.setPrice(jsonObjectSpec.optString("price"));
											mListSpecialPrices.add(groupbuySpecialPrice);
										}
										seckillingGood.setGroupbuySpecialPrices(mListSpecialPrices);
									}
									mSeckillingGoods.add(seckillingGood);
								}
								seckillingCategory.setSeckillingGoods(mSeckillingGoods);
							}
							loaded.add(seckillingCategory);
						}
						
						// pages is replaced with one entry per loaded category, each starting at
						// page 1. This happens only when the status is 0.
						pages = new int[loaded.size()];
						for(int k = 0; k < pages.length; k++){
							pages[k] = 1;
						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception gives a generic message. Categories parsed before the exception
				// stay in loaded and are still sent below.
				message = resources.getString(R.string.error_unknow);
			}
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// arg1 carries this load's number so REFRESH_VIEW can ignore results from a superseded
			// load.
			myHandler.obtainMessage(REFRESH_VIEW, load, 0, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Fetches the next page of goods for the non-zero tab selected when the thread was made, and
	 * stores the result for that tab if no later goods load of the tab has started.
	 */
	private class GetTimeRangeListThread extends Thread {
		/**
		 * The tab is captured on the main thread at construction, so switching tabs later does not
		 * redirect this load.
		 */
		private int category = selectedCategory;
		private final int load = ++goodsLoads;

		GetTimeRangeListThread() {
			// Recording this load as the tab's latest makes any older goods load for the same tab
			// stale right away.
			lastGoodsLoads.put(category, load);
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			// This stays null on failure, so REFRESH_GOOD_VIEW caches nothing but still redraws
			// and completes the refresh indicator.
			List<SeckillingGood> loaded = null;
			boolean networkAvailable = false;
			try {
				networkAvailable = Utils.getNetWorkStatus(ActivitySeckillingListActivity.this);
				if (!networkAvailable) {
					message = resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_GOOD_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// It requests page pages[category], with DEFAULT_PAGE_COUNT items per page, for
				// the slot id of the captured tab.
				String result = WrapperInterFace.activitySeckillingGoods(MyApplication.user.getCommunityId(),storeType,pages[category],MyApplication.DEFAULT_PAGE_COUNT,mListSeckillingCategories.get(category).getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						List<SeckillingGood> seckillingGoods = new ArrayList<SeckillingGood>();
						JSONObject jsonObject2 = jsonObject.optJSONObject("result");
						// In this response the goods are under result.list, not embedded per slot
						// as in the category response.
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							SeckillingGood seckillingGood = new SeckillingGood();
							
							JSONObject jsonObjectGood =jsonArrayResult.optJSONObject(i);
							seckillingGood.setId(jsonObjectGood.optString("goods_id"));
							seckillingGood.setTimerangeId(jsonObjectGood.optString("timerange_id"));
							seckillingGood.setName(jsonObjectGood.optString("goods_name"));
							seckillingGood.setImage(jsonObjectGood.optString("default_image"));
							JSONArray jsonArraySpec = jsonObjectGood.optJSONArray("spec_price");
							if(jsonArraySpec != null && jsonArraySpec.length() > 0){
								List<GroupbuySpecialPrice> mListSpecialPrices = new ArrayList<GroupbuySpecialPrice>();
								for(int k = 0; k < jsonArraySpec.length(); k ++){
									GroupbuySpecialPrice groupbuySpecialPrice = new GroupbuySpecialPrice();
									JSONObject jsonObjectSpec = jsonArraySpec.optJSONObject(k);
									groupbuySpecialPrice.setId(jsonObjectSpec.optString("spec_id"));
									groupbuySpecialPrice.setPrice(jsonObjectSpec.optString("price"));
									mListSpecialPrices.add(groupbuySpecialPrice);
								}
								seckillingGood.setGroupbuySpecialPrices(mListSpecialPrices);
							}
							seckillingGoods.add(seckillingGood);
						}
						loaded = seckillingGoods;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			
			// arg1 is the captured tab and arg2 this load's number, which REFRESH_GOOD_VIEW
			// compares with lastGoodsLoads.
			myHandler.obtainMessage(REFRESH_GOOD_VIEW, category, load, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
