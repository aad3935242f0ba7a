/*
 * Shows the user's collected stores and collected goods in two pull-to-refresh lists that the user
 * switches between with tabs. Each page loads on a background thread and comes back to the UI
 * thread through myHandler. A GetCouponListThread asks WrapperInterFace.userCollectList for one
 * type and parses the JSON reply into Collect objects. It posts them with a paging cursor and a
 * load number, and myHandler appends them only if that number is still the latest for the tab.
 * Pull-down empties a list, drops its adapter and resets its cursor to 0 before loading, while
 * pull-up fetches the next page from the stored cursor.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Collect;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack;
	private TextView tvTitle;
	
	private ProgressDialog mProgressDialog;
	private TextView tvTabStore;
	private TextView tvTabProduct;
	private LinearLayout llTab;
	private Resources resources;

	private PullToRefreshListView mPullToRefreshListViewStore;
	private PullToRefreshListView mPullToRefreshListViewProduct;
	/**
	 * Shared with the adapters as the same instances. They are appended to only in myHandler and
	 * cleared only on pull-down, so both changes happen on the UI thread.
	 */
	private List<Collect> mListCollectStore = new ArrayList<Collect>();
	private List<Collect> mListCollectProduct = new ArrayList<Collect>();

	/**
	 * Paging cursors passed to userCollectList as the last time for each type. A value of 0 asks
	 * for the first page, and myHandler replaces it with the reply's last_time.
	 */
	private long lastTimeStore = 0;
	private long lastTimeProduct = 0;
	/**
	 * The number of loads started for each tab. Only the last one's items and cursor are taken, so
	 * a load still running when a pull or a return to that tab starts another adds nothing.
	 */
	private int loadsStore = 0;
	private int loadsProduct = 0;
	
	private ProgressBar progressBar;

	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;

	private StoreAdapter storeAdapter;
	private ProductAdapter productAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_activity);
		resources = getResources();
		initViews();
		// The store tab is the one visible at start (see the end of initViews), so only store data
		// is requested here; the goods list stays empty until its tab is first opened.
		new GetCouponListThread("0").start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我的收藏");

		tvTabStore = (TextView) findViewById(R.id.textview_store);
		tvTabProduct = (TextView) findViewById(R.id.textview_product);
		llTab = (LinearLayout) findViewById(R.id.linearlayout_tab);
		tvTabStore.setOnClickListener(this);
		tvTabProduct.setOnClickListener(this);
		mPullToRefreshListViewStore = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewStore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Clear first, then notify while the adapter is still attached, so the list view
				// draws empty before it is detached. The null adapter makes myHandler build a
				// fresh one on the next REFRESH_VIEW.
				mListCollectStore.clear();
				if (storeAdapter != null) {
					storeAdapter.notifyDataSetChanged();
					storeAdapter = null;
					mPullToRefreshListViewStore.setAdapter(null);
				}
				// With the cursor back at 0 the new load starts from the first page. Its
				// constructor also raises loadsStore, so any older store load still in flight is
				// ignored when it returns.
				lastTimeStore = 0;
				new GetCouponListThread("0").start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// List and cursor are kept, so the reply for lastTimeStore is appended after the
				// current rows as the next page.
				new GetCouponListThread("0").start();
			}
		});
		
		mPullToRefreshListViewProduct = (PullToRefreshListView) findViewById(R.id.pull_refresh_list2);
		mPullToRefreshListViewProduct.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				mListCollectProduct.clear();
				if (productAdapter != null) {
					productAdapter.notifyDataSetChanged();
					productAdapter = null;
					mPullToRefreshListViewProduct.setAdapter(null);
				}
				lastTimeProduct = 0;
				new GetCouponListThread("1").start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetCouponListThread("1").start();
			}
		});
		// Store list shown and goods list hidden, matching the highlighted tab and the load
		// started in onCreate.
		mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
		mPullToRefreshListViewProduct.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_store:
				resetTab();
				tvTabStore.setTextColor(getResources().getColor(
						R.color.white));
				llTab.setBackgroundResource(R.drawable.tab_left_on);
				mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
				mPullToRefreshListViewProduct.setVisibility(View.GONE);
				
				// Loads only when the tab has no rows. For example, the first visit to the goods
				// tab starts a "1" load, and later switches back to a filled tab just show what is
				// there.
				if(mListCollectStore==null||mListCollectStore.size()<1){
					new GetCouponListThread("0").start();
				}
				break;
			case R.id.textview_product:
				resetTab();
				tvTabProduct.setTextColor(getResources().getColor(
						R.color.white));
				llTab.setBackgroundResource(R.drawable.tab_right_on);
				mPullToRefreshListViewStore.setVisibility(View.GONE);
				mPullToRefreshListViewProduct.setVisibility(View.VISIBLE);
				
				if(mListCollectProduct==null||mListCollectProduct.size()<1){
					new GetCouponListThread("1").start();
				}
				break;
			case R.id.textview_back:
				finish();
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created while the activity is being constructed, so its messages are handled on the main
	 * thread. That lets worker threads touch views and the list fields only through it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// A load's items (and cursor) are added only if it is the last load started
					// for its tab (arg2).
					if (msg.obj instanceof List) {
						// arg1 0 means a store load and anything else a goods load. For example,
						// if two quick pulls start loads 3 and 4, load 3 arrives with arg2 3 while
						// loadsStore is 4 and is dropped. The lists still redraw and the pull
						// still ends.
						if (msg.arg1 == 0 && msg.arg2 == loadsStore) {
							mListCollectStore.addAll((List<Collect>) msg.obj);
							// The default keeps the old cursor when the bundle has no last_time.
							// That happens when the offline path sent an empty message or when
							// parsing last_time failed.
							lastTimeStore = msg.getData().getLong("last_time", lastTimeStore);
						} else if (msg.arg1 != 0 && msg.arg2 == loadsProduct) {
							mListCollectProduct.addAll((List<Collect>) msg.obj);
							lastTimeProduct = msg.getData().getLong("last_time", lastTimeProduct);
						}
					}
					// The adapter keeps the same list instance as the field, so items appended
					// above appear on notifyDataSetChanged. The list fields are only ever
					// cleared, never reassigned, which keeps that link.
					if (storeAdapter == null) {
						storeAdapter = new StoreAdapter(
								mListCollectStore);
						mPullToRefreshListViewStore.setAdapter(storeAdapter);
					} else {
						storeAdapter.notifyDataSetChanged();
					}
					// Both lists are refreshed and have their pull ended on every REFRESH_VIEW,
					// whichever type actually loaded.
					mPullToRefreshListViewStore.onRefreshComplete();

					if (productAdapter == null) {
						productAdapter = new ProductAdapter(
								mListCollectProduct);
						mPullToRefreshListViewProduct.setAdapter(productAdapter);
					} else {
						productAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewProduct.onRefreshComplete();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Any dialog still showing is dismissed and replaced, so mProgressDialog holds at most
			// one dialog. Its text comes from msg.obj.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(CollectActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The reference is kept after dismissing; the next SHOW_PROGRESS_DIALOG
					// replaces it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(CollectActivity.this, msg.obj.toString());
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Both tab labels go back to the unselected colour before onClick colours the chosen one
	 * white.
	 */
	private void resetTab(){
		tvTabStore.setTextColor(getResources().getColor(R.color.blue_search_text));
		tvTabProduct.setTextColor(getResources().getColor(R.color.blue_search_text));
	}
	
	private class HolderView {
		private TextView mTextViewName;
		private ImageView mImageViewIcon;
		private ImageView mImageViewLevel;
	}
	
	private class HolderView2 {
		private ImageView mImageViewIcon;
		private TextView mTextViewName;
		private TextView mTextViewPrice;
	}
	
	/**
	 * One network load of one collection type. It is constructed on the UI thread, runs the
	 * request off it, and reports back only through myHandler messages.
	 */
	private class GetCouponListThread extends Thread {
		// "0" loads collected stores, anything else collected goods
		private String type = "0";
		private final int load;

		public GetCouponListThread(String type) {
			super();
			this.type = type;
			// The counter is bumped here on the UI thread, before the thread starts, and the
			// number is sent back as arg2. For example, the first goods load gets load 1.
			load = "0".equals(type) ? ++loadsStore : ++loadsProduct;
		}

		@Override
		public void run() {
			super.run();
			// The dialog is requested through the handler because this thread cannot touch views.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean result = false;
			List<Collect> loaded = new ArrayList<Collect>();
			Bundle cursor = new Bundle();
			String message;
			try {
				// 先判断网络是否连接
				boolean b = Utils.getNetWorkStatus(CollectActivity.this);
				// When offline, REFRESH_VIEW redraws the lists as they were, which also ends the
				// pull.
				if (!b) {
					message = resources
							.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String temp = "";
				// Type "0" asks for "store" items with the store cursor; any other type asks for
				// "goods" with the product cursor.
				if("0".equals(type)){
					temp = WrapperInterFace.userCollectList(
							MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), "store",
							lastTimeStore);
				}else{
					temp = WrapperInterFace.userCollectList(
							MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), "goods",
							lastTimeProduct);
				}

				// An empty reply leaves result false, which leads to the unknown-error toast and
				// an empty list being posted.
				if (!TextUtils.isEmpty(temp)) {
					JSONObject jsonObject = new JSONObject(temp);
					int status = jsonObject.getInt("status");
					// Only status 0 is taken as success; any other status leaves result false so
					// the error toast follows.
					if (status == 0) {
						result = true;
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2
								.getJSONArray("list");

						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCollect = (JSONObject) jsonArrayResult
									.get(i);
							Collect collect = new Collect();
							collect.setUserId(jsonObjectCollect
									.optString("user_id"));
							collect.setAddTime(jsonObjectCollect
									.optString("add_time"));

							// Store, goods and service keys all write into the same itemId, name
							// and logo fields, and later checks in this order win. For example, an
							// item with both store_name and title gets title as its name.
							if (jsonObjectCollect.has("store_id")) {
								collect.setItemId(jsonObjectCollect
										.optString("store_id"));
							}
							if (jsonObjectCollect.has("store_name")) {
								collect.setName(jsonObjectCollect
										.optString("store_name"));
							}
							if (jsonObjectCollect.has("store_logo")) {
								collect.setLogo(jsonObjectCollect
										.optString("store_logo"));
							}
							if (jsonObjectCollect.has("level")) {
								collect.setLevel(jsonObjectCollect
										.optString("level"));
							}
							
							if (jsonObjectCollect.has("goods_id")) {
								collect.setItemId(jsonObjectCollect
										.optString("goods_id"));
							}
							if (jsonObjectCollect.has("goods_name")) {
								collect.setName(jsonObjectCollect
										.optString("goods_name"));
							}
							if (jsonObjectCollect.has("default_image")) {
								collect.setLogo(jsonObjectCollect
										.optString("default_image"));
							}
							if (jsonObjectCollect.has("price")) {
								collect.setPrice(jsonObjectCollect
										.optString("price"));
							}
							
							if (jsonObjectCollect.has("service_id")) {
								collect.setItemId(jsonObjectCollect
										.optString("service_id"));
							}
							if (jsonObjectCollect.has("title")) {
								collect.setName(jsonObjectCollect
										.optString("title"));
							}
							
							// Items are appended by myHandler. Only pull-down empties the list.
							loaded.add(collect);
						}
						// The reply's last_time becomes the cursor for the next page of this type;
						// myHandler sets it with the items. Items are already parsed and result is
						// already true by this point. If last_time is absent or not a number,
						// parseLong throws, the old cursor stays and no error toast is shown.
						String time = jsonObject2.optString("last_time");
						cursor.putLong("last_time", Long.parseLong(time));
					} else {
						jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Failure shows a toast but still falls through to post REFRESH_VIEW, so the pull
			// indicator stops.
			if (!result) {
				message = resources.getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// arg1 is 0 for stores and 1 for goods, arg2 is the load number, obj is the parsed
			// list (empty on failure) and the data holds the cursor if one was read.
			Message done = myHandler.obtainMessage(REFRESH_VIEW, "0".equals(type) ? 0 : 1, load, loaded);
			done.setData(cursor);
			done.sendToTarget();
			// Sent after the refresh message, and the handler processes them in that order.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Builds store rows from the same list object as mListCollectStore, so appends made in
	 * myHandler show up after notifyDataSetChanged.
	 */
	private class StoreAdapter extends BaseAdapter {
		private List<Collect> mListCollect;

		public StoreAdapter(List<Collect> listCollect) {
			super();
			this.mListCollect = listCollect;
		}

		@Override
		public int getCount() {
			return mListCollect == null ? 0 : mListCollect.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Collect; rows read their data straight from
			// mListCollect.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			// A recycled row view is reused, but its child views are looked up again on every
			// call.
			if (convertView == null) {
				LayoutInflater factory = (LayoutInflater) CollectActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = factory.inflate(R.layout.list_item_collect, null);
			} else {
				view = convertView;
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewLevel = (ImageView) view
					.findViewById(R.id.imageview_item_level);
			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_item_avatar);
			final int mPosition = position;
			LogUtils.logDebug("****position=" + mPosition);
			try {
				Collect collect = mListCollect.get(mPosition);
				holderView.mTextViewName.setText(collect.getName());
				String level = collect.getLevel();
				// Utils.getStoreLevel maps a non-empty level to a drawable; an empty or null level
				// shows store_level_1.
				if (!TextUtils.isEmpty(level)) {
					holderView.mImageViewLevel.setBackgroundResource(Utils
							.getStoreLevel(level));
				} else {
					holderView.mImageViewLevel.setBackgroundResource(R.drawable.store_level_1);
				}
				LogUtils.logDebug("****logo=" + collect.getLogo());
				// The logo is a relative path appended to a fixed host address. An empty logo
				// shows the placeholder icon, which is also the loader's placeholder.
				if (!TextUtils.isEmpty(collect.getLogo())) {
					ImageLoader.getInstance().displayImage(
							"http://www.shop.example/" + collect.getLogo(),
							holderView.mImageViewIcon,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
				}
				// The listener is set again on every bind and captures this position, so a
				// recycled row opens the item it now shows. The Store passed on carries only its
				// id.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(CollectActivity.this,
									StoreHomeActivity.class);
							Store store = new Store();
							store.setId(mListCollect.get(mPosition).getItemId());
							intent.putExtra(
									StoreHomeActivity.INTENT_KEY_STORE, store);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Builds goods rows from the same list object as mListCollectProduct, mirroring StoreAdapter
	 * but with a price line and no level icon.
	 */
	private class ProductAdapter extends BaseAdapter {
		private List<Collect> mListCollect;

		public ProductAdapter(List<Collect> listCollect) {
			super();
			this.mListCollect = listCollect;
		}

		@Override
		public int getCount() {
			return mListCollect == null ? 0 : mListCollect.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater factory = (LayoutInflater) CollectActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = factory.inflate(R.layout.list_item_collect_product, null);
			} else {
				view = convertView;
			}
			HolderView2 holderView = new HolderView2();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mTextViewPrice = (TextView) view
					.findViewById(R.id.textview_item_price);
			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_item_avatar);
			final int mPosition = position;
			LogUtils.logDebug("****position=" + mPosition);
			try {
				Collect collect = mListCollect.get(mPosition);
				holderView.mTextViewName.setText(collect.getName());
				// The price text is shown after a currency sign, exactly as the reply gave it.
				holderView.mTextViewPrice.setText("￥"+collect.getPrice());
				LogUtils.logDebug("****logo=" + collect.getLogo());
				if (!TextUtils.isEmpty(collect.getLogo())) {
					ImageLoader.getInstance().displayImage(
							"http://www.shop.example/" + collect.getLogo(),
							holderView.mImageViewIcon,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
				}
				// Rebound on every call with the current position, so tapping a recycled row opens
				// the goods item now shown in it.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(CollectActivity.this,
									ProductDetailActivity.class);
							// Only the goods id collected from goods_id, or from service_id if
							// that key was also present, is passed to the detail screen.
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListCollect.get(mPosition).getItemId());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
}
