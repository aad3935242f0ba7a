/*
 * Shows the user's coupons in two pull-to-refresh lists, one per tab, with one list for available
 * coupons and one for the rest. Each load runs on its own GetCouponListThread. The thread asks
 * WrapperInterFace.userCouponList for the page after that list's last_time cursor and parses the
 * JSON reply into Coupon objects. It then posts them to myHandler, which applies them on the main
 * thread. The handler appends the coupons and moves the cursor only for the newest load of that
 * list, then redraws both lists through their adapters. Pulling down clears a list and resets its
 * cursor; pulling up fetches the next page.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Coupon;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Values of Message.what that myHandler switches on, so that worker threads only touch views
	 * through the handler.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private TextView tvBack;
	private TextView tvTitle;
	private LinearLayout llUnUse;
	private LinearLayout llHadUse;
	private TextView tvUnUse;
	private TextView tvHadUse;
	private ImageView ivUnUse;
	private ImageView ivHadUse;

	private PullToRefreshListView mPullToRefreshListViewUnUse;
	private PullToRefreshListView mPullToRefreshListViewHadUse;
	private CouponAdapter couponAdapterAvaliable;
	private CouponAdapter couponAdapterUnAvaliable;
	/**
	 * Each adapter keeps a reference to one of these lists rather than a copy, so coupons added
	 * here show up after notifyDataSetChanged.
	 */
	private List<Coupon> mListCouponAvaliable = new ArrayList<Coupon>();
	private List<Coupon> mListCouponUnAvaliable = new ArrayList<Coupon>();

	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;
	private Resources resources;

	/**
	 * Paging cursors taken from the reply's last_time and sent with the next request for the same
	 * list; 0 is the start value that a pull-down resets to.
	 */
	private long lastTimeAvaliable = 0l;
	private long lastTimeUnavaliable = 0l;
	/**
	 * The number of loads started for each list. Only the last one's coupons and cursor are taken,
	 * so a load still running when a pull or a return to its tab starts another adds nothing.
	 */
	private int loadsAvaliable = 0;
	private int loadsUnavaliable = 0;
	
	/**
	 * Built during field setup of the activity, so it handles messages on the main thread, the
	 * only place where the lists, cursors and views are changed.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW: {
				try {
					// The no-network path sends an empty REFRESH_VIEW whose obj is null, so
					// nothing is merged and only the redraw and the end of the pull happen.
					if (msg.obj instanceof List) {
						// arg1 is 1 for the available list and arg2 is the load number. For
						// example, if load 1 is still running when a pull-down starts load 2, load
						// 1's result arrives with arg2 1 against a counter of 2 and is dropped.
						if (1 == msg.arg1 && msg.arg2 == loadsAvaliable) {
							mListCouponAvaliable.addAll((List<Coupon>) msg.obj);
							// The default keeps the old cursor when the bundle has no last_time,
							// as after a failed request or a reply whose status is not 0.
							lastTimeAvaliable = msg.getData().getLong("last_time", lastTimeAvaliable);
						} else if (1 != msg.arg1 && msg.arg2 == loadsUnavaliable) {
							mListCouponUnAvaliable.addAll((List<Coupon>) msg.obj);
							lastTimeUnavaliable = msg.getData().getLong("last_time", lastTimeUnavaliable);
						}
					}
					// Both lists are refreshed whichever one was loaded. An adapter is created
					// here the first time and again after a pull-down has dropped it.
					if (couponAdapterAvaliable == null) {
						couponAdapterAvaliable = new CouponAdapter(mListCouponAvaliable);
						mPullToRefreshListViewUnUse.setAdapter(couponAdapterAvaliable);
					} else {
						couponAdapterAvaliable.notifyDataSetChanged();
					}
					mPullToRefreshListViewUnUse.onRefreshComplete();
					
					if (couponAdapterUnAvaliable == null) {
						couponAdapterUnAvaliable = new CouponAdapter(mListCouponUnAvaliable);
						mPullToRefreshListViewHadUse.setAdapter(couponAdapterUnAvaliable);
					} else {
						couponAdapterUnAvaliable.notifyDataSetChanged();
					}
					mPullToRefreshListViewHadUse.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SHOW_PROGRESS_DIALOG: {
				try {
					// Any dialog already shown is dismissed and replaced, so overlapping loads
					// show one dialog, holding the text from msg.obj.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							CouponListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case DISMISS_PROGRESS_DIALOG: {
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SHOW_TOAST_MESSAGE: {
				try {
					Utils.showToast(CouponListActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_activity);
		resources = getResources();
		initViews();	
		
		// Only the available list loads at start; the other list loads when its tab is first
		// picked.
		new GetCouponListThread("1").start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("优惠劵");

		mPullToRefreshListViewUnUse = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewUnUse
				.setOnRefreshListener(new OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						LogUtils.logDebug("****onPullDownToRefresh");
						// Drops the adapter and detaches it from the list, so the next
						// REFRESH_VIEW builds a new adapter over the cleared list, and starts
						// the cursor over, so the first page is asked for again.
						mListCouponAvaliable.clear();
						if (couponAdapterAvaliable != null) {
							couponAdapterAvaliable.notifyDataSetChanged();
							couponAdapterAvaliable = null;
							mPullToRefreshListViewUnUse.setAdapter(null);							
						}						
						lastTimeAvaliable = 0l;
						new GetCouponListThread("1").start();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						LogUtils.logDebug("****onPullUpToRefresh");
						// Keeps the cursor, so the request asks for the page after the rows
						// already shown.
						new GetCouponListThread("1").start();
						
					}
				});
		
		mPullToRefreshListViewHadUse = (PullToRefreshListView) findViewById(R.id.pull_refresh_list2);
		mPullToRefreshListViewHadUse
				.setOnRefreshListener(new OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						LogUtils.logDebug("****onPullDownToRefresh");
						mListCouponUnAvaliable.clear();
						if (couponAdapterUnAvaliable != null) {
							couponAdapterUnAvaliable.notifyDataSetChanged();
							couponAdapterUnAvaliable = null;
							mPullToRefreshListViewHadUse.setAdapter(null);
						}						
						lastTimeUnavaliable = 0l;
						// "0" selects the list of coupons that are not available, together with
						// its own cursor and load counter.
						new GetCouponListThread("0").start();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						LogUtils.logDebug("****onPullUpToRefresh");
						new GetCouponListThread("0").start();
					}
				});

		llUnUse = (LinearLayout) findViewById(R.id.linearlayout_unuse);
		llHadUse = (LinearLayout) findViewById(R.id.linearlayout_had_use);
		tvUnUse = (TextView) findViewById(R.id.textview_unuse);
		tvHadUse = (TextView) findViewById(R.id.textview_had_use);
		ivUnUse = (ImageView) findViewById(R.id.imageview_unuse);
		ivHadUse = (ImageView) findViewById(R.id.imageview_had_use);
		llUnUse.setOnClickListener(this);
		llHadUse.setOnClickListener(this);

		mPullToRefreshListViewUnUse.setVisibility(View.VISIBLE);
		mPullToRefreshListViewHadUse.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.linearlayout_unuse:
				resetTab();
				tvUnUse.setTextColor(getResources()
						.getColor(R.color.blue_text));
				ivUnUse.setVisibility(View.VISIBLE);
				mPullToRefreshListViewUnUse.setVisibility(View.VISIBLE);
				mPullToRefreshListViewHadUse.setVisibility(View.GONE);
				// A load starts only when the list is empty, so returning to a filled tab keeps
				// its rows, while an empty tab asks again each time it is picked.
				if (mListCouponAvaliable == null
						|| mListCouponAvaliable.size() < 1) {
					new GetCouponListThread("1").start();
				}
				break;
			case R.id.linearlayout_had_use:
				resetTab();
				tvHadUse.setTextColor(getResources().getColor(R.color.blue_text));
				ivHadUse.setVisibility(View.VISIBLE);
				mPullToRefreshListViewUnUse.setVisibility(View.GONE);
				mPullToRefreshListViewHadUse.setVisibility(View.VISIBLE);
				if (mListCouponUnAvaliable == null
						|| mListCouponUnAvaliable.size() < 1) {
					new GetCouponListThread("0").start();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Greys both tab labels and hides both markers; the caller then highlights the chosen tab.
	 */
	private void resetTab() {
		tvUnUse.setTextColor(getResources().getColor(R.color.gray_text));
		tvHadUse.setTextColor(getResources().getColor(R.color.gray_text));
		ivUnUse.setVisibility(View.INVISIBLE);
		ivHadUse.setVisibility(View.INVISIBLE);
	}

	/**
	 * Draws rows from the list it was built with; getItem and getItemId both return the position,
	 * not the coupon.
	 */
	private class CouponAdapter extends BaseAdapter {
		private List<Coupon> mListCoupon;

		public CouponAdapter(List<Coupon> mListCoupon) {
			this.mListCoupon = mListCoupon;
		}

		public int getCount() {
			return mListCoupon == null ? 0 : mListCoupon.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_coupon, null);
			}

			// A new holder is made on each call and the child views are looked up again, whether
			// or not the row view was recycled.
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) v
					.findViewById(R.id.textview_item_title);
			holderView.mTextViewTime = (TextView) v
					.findViewById(R.id.textview_item_time);
			holderView.mImageViewIcon = (ImageView) v
					.findViewById(R.id.imageview_item_icon);

			try {
				// Start and end times are read as seconds and multiplied by 1000 to give
				// milliseconds. For example, "1500000000" becomes 1500000000000 ms and is shown as
				// a date in yyyy-MM-dd form. If a time cannot be parsed, the exception is caught,
				// and a recycled row keeps the time text it already had.
				Coupon coupon = mListCoupon.get(position);
				holderView.mTextViewTitle.setText(coupon.getName());
				holderView.mTextViewTime
						.setText(TimeUtil.longToString(
								Long.parseLong(coupon.getStartTime()) * 1000,
								"yyyy-MM-dd")
								+ "——"
								+ TimeUtil.longToString(
										Long.parseLong(coupon.getEndTime()) * 1000,
										"yyyy-MM-dd"));

				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewTime;
		private ImageView mImageViewIcon;
	}
	
	/**
	 * One thread per request. Its load number, fixed at construction, tells the handler whether
	 * the result is still the newest for its list.
	 */
	private class GetCouponListThread extends Thread {
		private String avaliable = "1";
		private final int load;

		public GetCouponListThread(String avaliable) {
			this.avaliable = avaliable;
			// The constructor runs on the main thread, from onCreate, the pull listeners or
			// onClick. The counter is therefore raised before the thread starts, and any later
			// construction for the same list makes this load stale.
			load = "1".equals(avaliable) ? ++loadsAvaliable : ++loadsUnavaliable;
		}

		@Override
		public void run() {
			super.run();
			// The dialog is shown through the handler because this code runs off the main thread.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			List<Coupon> loaded = new ArrayList<Coupon>();
			Bundle cursor = new Bundle();

			try {
				boolean hasNetwork = Utils.getNetWorkStatus(CouponListActivity.this);
				if (!hasNetwork) {
					String error = resources
							.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = error;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					// REFRESH_VIEW redraws both lists as they were, which also ends the pull.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = null;
				// The cursor is read when the thread runs, not when it was built, so a reset by a
				// pull-down before this point is already seen.
				if ("1".equals(avaliable)) {
					result = WrapperInterFace.userCouponList(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(),
							avaliable, lastTimeAvaliable);
				} else {
					result = WrapperInterFace.userCouponList(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(),
							avaliable, lastTimeUnavaliable);
				}

				// An empty reply leaves both loaded and cursor empty; REFRESH_VIEW is still sent
				// below, so the pull ends and nothing is added.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// A status of 0 means success; any other value adds no coupons and keeps the
					// cursor.
					if (status == 0) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						// optString returns an empty string for a missing key, so a coupon without
						// start_time or end_time still loads here but its dates fail to parse in
						// getView.
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							Coupon community = new Coupon();
							community.setUserId(jsonObjectCommunity.optString("user_id"));		
							community.setSn(jsonObjectCommunity.optString("coupon_sn"));
							
							community.setReceiveTime(jsonObjectCommunity.optString("receive_time"));
							community.setId(jsonObjectCommunity.optString("coupon_id"));
							community.setStoreId(jsonObjectCommunity.optString("store_id"));
							community.setName(jsonObjectCommunity.optString("coupon_name"));
							community.setValue(jsonObjectCommunity.optString("coupon_value"));
							community.setUseTimes(jsonObjectCommunity.optString("use_times"));
							community.setStartTime(jsonObjectCommunity.optString("start_time"));
							community.setEndTime(jsonObjectCommunity.optString("end_time"));
							community.setMinAmount(jsonObjectCommunity.optString("min_amount"));
							
					
							loaded.add(community);
						}						
						
						// If last_time is missing or not a number, parseLong throws. The catch
						// below shows the error toast, but the coupons already in loaded are still
						// sent without a cursor, so the old cursor is kept.
						String time = jsonObject2.optString("last_time");
						cursor.putLong("last_time", Long.parseLong(time));

					} else {
						// If the error key is missing, getString throws a JSONException, and that
						// leads to the unknown-error toast below.
						jsonObject.getString("error");
					}
				}

			} catch (Exception e) {
				// Catches failures of the request, the JSON parsing or the cursor parsing; the
				// result message below is still sent, so the pull and the dialog always end.
				e.printStackTrace();
				String error = resources.getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = error;
				myHandler.sendMessage(msg2);
			}

			// REFRESH_VIEW adds the coupons to their list and takes the cursor if no later load for
			// that list has started. The handler works through messages in the order they were sent,
			// so the lists are refreshed before the dialog is dismissed.
			Message done = myHandler.obtainMessage(REFRESH_VIEW, "1".equals(avaliable) ? 1 : 0, load, loaded);
			done.setData(cursor);
			done.sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
