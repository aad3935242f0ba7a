/*
 * Shows MyApplication.user's bookings in two pull-to-refresh lists on tabs: the first is filled
 * from userBookingListMine and the second from userBookingListForMe, and each has its own rows,
 * paging cursor and load counter. Every load runs on a GetBookingListThread, which fetches and
 * parses JSON off the main thread and reports through myHandler. myHandler shows and dismisses a
 * progress dialog, toasts errors, appends rows and redraws both lists. Pulling down resets a tab's
 * cursor and rows before loading, pulling up continues from the cursor, and switching to a tab
 * loads only if its rows are empty. Tapping a row opens MyBookingDetailActivity with that Booking.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Booking;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookingListActivity extends BaseActivity implements OnClickListener{
	private Resources resources;
	private TextView tvBack, tvTitle;
	private TextView tvTabBooking,tvTabHadBooking;
	private LinearLayout llTab;
	/**
	 * The Store list shows the first tab (mListBooking1) and the Product list shows the second
	 * (mListBooking2).
	 */
	private PullToRefreshListView mPullToRefreshListViewStore,mPullToRefreshListViewProduct;
	// 1-刷新view
	private static final int REFRESH_VIEW = 1;
	// SHOW_PROGRESS_DIALOG-2显示数据加载提示框
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/**
	 * Shows msg.obj, through toString, as a toast.
	 */
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;
	/**
	 * Both adapters stay null until the first REFRESH_VIEW, and again after a pull-down; the
	 * handler creates a new one whenever it finds null.
	 */
	private StoreAdapter1 storeAdapter;
	private StoreAdapter2 storeAdapter2;
	private ProgressBar progressBar;
	private ProgressDialog mProgressDialog;
	/**
	 * Rows for each tab are only appended in the handler and only cleared by pull-down, both on
	 * the main thread; the adapters read these lists directly.
	 */
	private List<Booking> mListBooking1 = new ArrayList<Booking>();
	private List<Booking> mListBooking2 = new ArrayList<Booking>();
	/**
	 * Paging cursors, one per tab. A value of 0 requests the first page. Each successful load that
	 * is the tab's last one started replaces it with the response's "last_time", so later loads
	 * continue from there.
	 */
	private long lastTime1 = 0;
	private long lastTime2 = 0;
	/**
	 * The number of loads started for each tab. Only the last one's rows and cursor are taken, so a
	 * load still running when a pull or a return to its tab starts another adds nothing.
	 */
	private int loads1 = 0;
	private int loads2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_booking_list_activity);
		resources = getResources();
		initViews();
		
		// initViews must run first because the handler uses both list views; this first load fills
		// the first tab, which is the one visible at start.
		new GetBookingListThread(0).start();
		
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我的预约");

		tvTabBooking = (TextView) findViewById(R.id.textview_booking);
		tvTabHadBooking= (TextView) findViewById(R.id.textview_had_booking);
		llTab= (LinearLayout)findViewById(R.id.linearlayout_tab);
		tvTabBooking.setOnClickListener(this);
		tvTabHadBooking.setOnClickListener(this);
		
		
		mPullToRefreshListViewStore = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewStore.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// The cursor is reset before the thread starts because run reads lastTime1 only
				// then, so this load asks for the first page.
				lastTime1 = 0;
				mListBooking1.clear();
				// The adapter is notified while the list is empty so the view stops showing the
				// old rows, then dropped so the next REFRESH_VIEW attaches a new one.
				if (storeAdapter != null) {
					storeAdapter.notifyDataSetChanged();
					storeAdapter = null;
					mPullToRefreshListViewStore.setAdapter(null);
				}
				// Starting this load bumps loads1, so any older load for this tab still in flight
				// has its rows and cursor ignored.
				new GetBookingListThread(0).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// Rows and cursor are kept, so the next page is appended after the existing rows.
				new GetBookingListThread(0).start();
			}

		});
		
		
		mPullToRefreshListViewProduct = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list2);
		mPullToRefreshListViewProduct.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				lastTime2 = 0;
				mListBooking2.clear();
				if (storeAdapter2 != null) {
					storeAdapter2.notifyDataSetChanged();
					storeAdapter2 = null;
					mPullToRefreshListViewProduct.setAdapter(null);
				}
				// Any non-zero type uses the second counter, cursor and userBookingListForMe.
				new GetBookingListThread(1).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetBookingListThread(1).start();
			}

		});
		// Start on the first tab, matching the load started in onCreate.
		mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
		mPullToRefreshListViewProduct.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
		switch (v.getId()) {
		case R.id.textview_back:
			finish();
			break;
		case R.id.textview_booking:
			// Both tab labels are recoloured first, then the chosen one is set to white.
			resetTab();
			tvTabBooking.setTextColor(getResources().getColor(R.color.white));
			llTab.setBackgroundResource(R.drawable.tab_left_on);
			mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
			mPullToRefreshListViewProduct.setVisibility(View.GONE);
			// Loads only when the tab has no rows, so switching back and forth does not reload or
			// duplicate rows.
			if(mListBooking1==null||mListBooking1.size()<1) {
				new GetBookingListThread(0).start();
			}
			break;
		case R.id.textview_had_booking:
			resetTab();
			tvTabHadBooking.setTextColor(getResources().getColor(R.color.white));
			llTab.setBackgroundResource(R.drawable.tab_right_on);
			mPullToRefreshListViewStore.setVisibility(View.GONE);
			mPullToRefreshListViewProduct.setVisibility(View.VISIBLE);
			if(mListBooking2==null||mListBooking2.size()<1) {
				// Type 2 behaves exactly like 1: any non-zero type means the second tab.
				new GetBookingListThread(2).start();
			}
			break;
		default:
			break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void resetTab(){
		tvTabBooking.setTextColor(getResources().getColor(R.color.blue_search_text));
		tvTabHadBooking.setTextColor(getResources().getColor(R.color.blue_search_text));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// No request code is handled, so every result is ignored.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	/**
	 * adapter 1
	 */
	private class StoreAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from the shared list, so any change to the list needs
			// notifyDataSetChanged, which the handler calls.
			return (mListBooking1 == null) ? 0 : mListBooking1.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position rather than the Booking; the click handlers read the list
			// themselves.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final int mPosition = position;
			// Recycled rows are reused, but their child views are looked up again on every call
			// because the holder is not stored on the view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_my_booking, null);
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) convertView.findViewById(R.id.textview_item_title);
			holderView.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
			holderView.mImageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_item_pic);
			try {
				Booking store = mListBooking1.get(mPosition);
				holderView.mTextViewTitle.setText(store.getTitle());
				// booking_time is a string of seconds, multiplied to milliseconds, so "90" becomes
				// 90000. If it is not a number, the exception is caught after the title is set,
				// and the time, image and click listener are skipped for that row.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(store.getBookingTime())*1000, "yyyy-MM-dd HH:mm"));
				// The image path is appended to a fixed host, with warranty_item_icon as the
				// placeholder.
				ImageLoader.getInstance().displayImage("http://www.community-host.example/"+store.getImage(), holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				// The listener is set again on every bind and reads the list when clicked, so it
				// opens whatever Booking is at that position then.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(MyBookingListActivity.this, MyBookingDetailActivity.class);
							// The row goes as a Serializable extra under the detail activity's
							// key; a failed cast or lookup is caught and logged.
							intent.putExtra(MyBookingDetailActivity.INTENT_KEY_BOOKING, (Serializable) mListBooking1.get(mPosition));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	
	/**
	 * adapter 2
	 */
	private class StoreAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return (mListBooking2 == null) ? 0 : mListBooking2.size();
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final int mPosition = position;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Same as StoreAdapter1 except for its layout and the extra detail line.
				convertView = inflater.inflate(R.layout.list_item_my_booking2, null);
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) convertView.findViewById(R.id.textview_item_title);
			holderView.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
			holderView.mTextViewDetail = (TextView) convertView.findViewById(R.id.textview_item_booking_detail);
			holderView.mImageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_item_pic);
			try {
				Booking store = mListBooking2.get(mPosition);
				holderView.mTextViewTitle.setText(store.getTitle());
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(store.getBookingTime())*1000, "yyyy-MM-dd HH:mm"));
				// The detail line is contacts and phone separated by one space.
				holderView.mTextViewDetail.setText(store.getContacts()+" "+store.getPhone());
				ImageLoader.getInstance().displayImage("http://www.community-host.example/"+store.getImage(), holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(MyBookingListActivity.this, MyBookingDetailActivity.class);
							intent.putExtra(MyBookingDetailActivity.INTENT_KEY_BOOKING, (Serializable) mListBooking2.get(mPosition));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	
	
	/**
	 * list item holder
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewTime;
		/**
		 * Only StoreAdapter2 sets mTextViewDetail.
		 */
		private TextView mTextViewDetail;
		private ImageView mImageViewIcon;


	}


	/**
	 * Created in a field initializer on the activity's main thread, so handleMessage runs there,
	 * and messages sent by one thread are handled in the order they were sent.
	 */
	private android.os.Handler myHandler = new android.os.Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String tmpStr = null;
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// obj is null for the empty REFRESH_VIEW sent when there is no network, so
					// nothing is appended. arg1 is the type and arg2 the load number; for example,
					// with loads1 at 3, a message with arg2 2 is dropped but still redraws.
					if (msg.obj instanceof List) {
						if (msg.arg1 == 0 && msg.arg2 == loads1) {
							mListBooking1.addAll((List<Booking>) msg.obj);
							lastTime1 = msg.getData().getLong("last_time", lastTime1);
						}else if (msg.arg1 != 0 && msg.arg2 == loads2) {
							mListBooking2.addAll((List<Booking>) msg.obj);
							lastTime2 = msg.getData().getLong("last_time", lastTime2);
						}
					}
					// Both adapters are refreshed and both pulls are ended whichever tab loaded,
					// so a pull on either list always stops its spinner.
					if (storeAdapter == null) {
						storeAdapter = new StoreAdapter1();
						mPullToRefreshListViewStore.setAdapter(storeAdapter);
					} else {
						storeAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewStore.onRefreshComplete();
					
					if (storeAdapter2 == null) {
						storeAdapter2 = new StoreAdapter2();
						mPullToRefreshListViewProduct.setAdapter(storeAdapter2);
					} else {
						storeAdapter2.notifyDataSetChanged();
					}
					mPullToRefreshListViewProduct.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					// Keeps at most one dialog: any earlier one is dismissed and dropped before
					// the new one is shown.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					tmpStr = (String) msg.obj;
					mProgressDialog = Utils.getProgressDialog(MyBookingListActivity.this, tmpStr);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					// Dismisses whichever dialog is current, so when two loads overlap, the first
					// to finish closes it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE:
				try {
					tmpStr = msg.obj.toString();
					Utils.showToast(MyBookingListActivity.this, tmpStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 获取预约列表
	 */
	private class GetBookingListThread extends Thread {
		/**
		 * 0 selects the first tab; any other value selects the second.
		 */
		private int type = 0;
		private final int load;
		
		public GetBookingListThread(int type) {
			super();
			this.type = type;
			// The counter is bumped in the constructor, which all callers here run on the main
			// thread, the same thread where the handler compares it.
			load = type == 0 ? ++loads1 : ++loads2;
		}

		public void run() {
			super.run();
			// The show-dialog message is sent before any network work, so it is handled before
			// this load's REFRESH_VIEW and dismissal.
			Message msg = new Message();
			
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			List<Booking> loaded = new ArrayList<Booking>();
			Bundle cursor = new Bundle();
			
			
			try {
				// If the network check itself throws, the failure is logged and the load goes
				// ahead.
				boolean b = Utils.getNetWorkStatus(MyBookingListActivity.this);// check network
				if (!b) {
					String message = resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					// This path still sends REFRESH_VIEW, so the lists redraw as they were and the
					// pull ends before the dialog dismissal.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
			try {
				
				String result="";
				if (type==0) {
					// The cursor is read at run time, not at construction, so a reset made before
					// start takes effect.
					result = WrapperInterFace.userBookingListMine(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), lastTime1);
				}else {
					result = WrapperInterFace.userBookingListForMe(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), lastTime2);
				}
				// An empty response adds no rows, keeps the cursor and shows no toast, but the
				// lists still redraw.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Only status 0 yields rows; any other status adds nothing.
					if (status == 0) {
						// get data success
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							Booking community = new Booking();
							community.setId(jsonObjectCommunity.optString("booking_id"));
							community.setServiceId(jsonObjectCommunity.optString("service_id"));
							community.setServantId(jsonObjectCommunity.optString("servant_id"));
							community.setUserId(jsonObjectCommunity.optString("user_id"));
							community.setType(jsonObjectCommunity.optString("type"));
							community.setPrice(jsonObjectCommunity.optString("price"));
							community.setContacts(jsonObjectCommunity.optString("contacts"));
							community.setPhone(jsonObjectCommunity.optString("phone"));
							community.setRegionName(jsonObjectCommunity.optString("region_name"));
							community.setAddress(jsonObjectCommunity.optString("address"));
							community.setTimerange(jsonObjectCommunity.optString("timerange"));
							community.setStart(jsonObjectCommunity.optString("start"));
							community.setEnd(jsonObjectCommunity.optString("end"));
							community.setStatus(jsonObjectCommunity.optString("status"));
							community.setBookingTime(jsonObjectCommunity.optString("booking_time"));
							
							community.setTitle(jsonObjectCommunity.optString("title"));
							community.setImage(jsonObjectCommunity.optString("image_url"));
							
							// Rows are collected here and appended to this type's list on the main
							// thread, unless a later load for it has started. Rows parsed before a
							// later parse failure are still appended.
							loaded.add(community);
						}
						// A missing last_time gives an empty string, which makes parseLong throw.
						// The catch then shows the error toast and the cursor is left unchanged;
						// "1700" would store 1700.
						String time = jsonObject2.optString("last_time");
						cursor.putLong("last_time", Long.parseLong(time));
					}else {
						jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in fetching or parsing, JSON or numeric, ends in the same generic
				// error toast.
				String message = resources.getString(R.string.error_unknow);
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Reached after success, an empty response, or a caught failure, so the list redraws
			// and the dialog closes in each of those cases. The rows and cursor are taken only if no
			// later load for this type's list has started.
			Message done = myHandler.obtainMessage(REFRESH_VIEW, type, load, loaded);
			done.setData(cursor);
			done.sendToTarget();
			// Sent after REFRESH_VIEW, so the dialog closes once the lists have redrawn.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
