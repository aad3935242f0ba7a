/*
 * Builds an after-sale application screen: it inflates the form layout, titles it, keeps
 * references to the type, reason, amount, phone and remark fields, and closes on the back button.
 * It also defines a worker thread that fetches one page of the user's collected stores or goods.
 * The thread appends the parsed Collect records to a list the activity shares, and posts
 * progress-dialog and toast requests to a main-thread Handler. Two adapters render such a list,
 * one as store rows and one as product rows. Tapping a store row opens the store home screen, and
 * tapping a product row opens product detail.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Collect;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAfterSaleApplyActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvBack;
	private TextView tvTitle;
	/**
	 * Cached in onCreate so the worker thread can read string resources without going back to the
	 * activity.
	 */
	private Resources resources;
	private ProgressBar progressBar;
	private StoreAdapter storeAdapter;
	private ProductAdapter productAdapter;
	/**
	 * Shared by the worker thread, which appends store and goods records alike, and nothing shown
	 * here clears it, so successive pages accumulate.
	 */
	private List<Collect> mListCollectStore = new ArrayList<Collect>();

	/**
	 * Paging cursors, one per list kind. They start at 0 for the first request and are replaced by
	 * the server's "last_time" after each parsed page, so the next call continues from there.
	 */
	private long lastTimeStore = 0;
	private long lastTimeProduct = 0;
	/**
	 * Message codes for myHandler; the worker thread sends them from its background thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;

	private ProgressDialog mProgressDialog;
	private TextView tvSubmit;
	private TextView tvApplyType;
	private TextView tvApplyReason;
	private EditText etApplyMoney;
	private EditText etPhone;
	private EditText etRemark;
	
	/**
	 * Created in a field initialiser while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread where dialogs and toasts may be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any earlier dialog is dismissed and dropped before a new one is built, so showing
			// twice with different text never stacks dialogs; msg.obj must be a String.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							OrderAfterSaleApplyActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Only hides the dialog; the reference stays until the next show request replaces it.
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A null msg.obj makes toString throw, and the catch below absorbs that.
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(OrderAfterSaleApplyActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_after_sale_apply_activity);
		resources = getResources();
		initViews();
	}

	/** 初始化字符串，View
	 * 
	 */
	private void initViews() {
		// Back and submit both route to this activity's onClick.
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("申请售后");
		tvSubmit = (TextView) findViewById(R.id.textview_submit);
		tvApplyType = (TextView) findViewById(R.id.textview_apply_type);
		tvApplyReason = (TextView) findViewById(R.id.textview_apply_reason);
		etApplyMoney = (EditText) findViewById(R.id.edittext_money);
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		etRemark = (EditText) findViewById(R.id.edittext_remark);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the back id is matched; every other id falls to the empty default branch.
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one page of the user's collect list; type "0" requests stores, and any other value
	 * requests goods.
	 */
	private class GetCouponListThread extends Thread {
		private String type = "0";// 0是商铺，1是商品

		public GetCouponListThread(String type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			// The dialog request is posted first, so the error path below must also post a dismiss
			// before returning.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean success = false;
			try {
				boolean isNetworkOk = Utils.getNetWorkStatus(OrderAfterSaleApplyActivity.this);
				if (!isNetworkOk) {
					String message = resources
							.getString(R.string.connection_error);
					Message errorMsg = new Message();
					errorMsg.what = SHOW_TOAST_MESSAGE;
					errorMsg.obj = message;
					myHandler.sendMessage(errorMsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = "";
				// Each kind sends its own cursor, so paging through stores does not move the goods
				// position.
				if ("0".equals(type)) {
					result = WrapperInterFace.userCollectList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "store", lastTimeStore);
				} else {
					result = WrapperInterFace.userCollectList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "goods", lastTimeProduct);
				}
				// An empty response leaves success false, which leads to the generic error toast
				// below.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// The flag is set before the list is parsed, so an exception while parsing
						// records does not trigger the error toast.
						success = true;
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCollect = (JSONObject) jsonArrayResult
									.get(i);
							Collect collect = new Collect();
							collect.setUserId(jsonObjectCollect.optString("user_id"));
							collect.setAddTime(jsonObjectCollect.optString("add_time"));
							// A record may carry store, goods or service keys, and later checks
							// overwrite earlier ones. For example, a record with both store_id "5"
							// and goods_id "9" ends with itemId "9", and service_id or title would
							// override both.
							if (jsonObjectCollect.has("store_id")) {
								collect.setItemId(jsonObjectCollect.optString("store_id"));
							}
							if (jsonObjectCollect.has("store_name")) {
								collect.setName(jsonObjectCollect.optString("store_name"));
							}
							if (jsonObjectCollect.has("store_logo")) {
								collect.setLogo(jsonObjectCollect.optString("store_logo"));
							}
							if (jsonObjectCollect.has("level")) {
								collect.setLevel(jsonObjectCollect.optString("level"));
							}
							if (jsonObjectCollect.has("goods_id")) {
								collect.setItemId(jsonObjectCollect.optString("goods_id"));
							}
							if (jsonObjectCollect.has("goods_name")) {
								collect.setName(jsonObjectCollect.optString("goods_name"));
							}
							if (jsonObjectCollect.has("default_image")) {
								collect.setLogo(jsonObjectCollect.optString("default_image"));
							}
							if (jsonObjectCollect.has("price")) {
								collect.setPrice(jsonObjectCollect.optString("price"));
							}
							if (jsonObjectCollect.has("service_id")) {
								collect.setItemId(jsonObjectCollect.optString("service_id"));
							}
							if (jsonObjectCollect.has("title")) {
								collect.setName(jsonObjectCollect.optString("title"));
							}
							mListCollectStore.add(collect);
						}
						// optString gives "" when last_time is absent; parseLong then throws
						// NumberFormatException. That is caught, so the cursor stays unchanged
						// while the records already added remain.
						String time = jsonObject2.optString("last_time");
						if ("0".equals(type)) {
							lastTimeStore = Long.parseLong(time);
						} else {
							lastTimeProduct = Long.parseLong(time);
						}
					} else {
						// The error text is read and discarded; if the key is missing, the
						// JSONException is caught below.
						jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!success) {
				String message = resources.getString(R.string.error_unknow);
				Message errorMsg = new Message();
				errorMsg.what = SHOW_TOAST_MESSAGE;
				errorMsg.obj = message;
				myHandler.sendMessage(errorMsg);
			}
			// The toast, if any, is queued before the refresh and the dismiss, so the handler
			// processes them in that order.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class HolderView {
		private TextView mTextViewName;
		private ImageView mImageViewLevel;
		private ImageView mImageViewIcon;
	}

	/**
	 * Keeps the caller's list reference, so records appended to that list show up once the adapter
	 * is notified. getItem and getItemId both return the position instead of the record.
	 */
	private class StoreAdapter extends BaseAdapter {
		private List<Collect> mListCollect;

		public StoreAdapter(List<Collect> mListCollect) {
			this.mListCollect = mListCollect;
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
			View view = null;
			// Recycled rows are reused, but the holder is rebuilt and its views looked up again on
			// every call.
			if (convertView == null) {
				view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_collect, null);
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
			LogUtils.logDebug("****position=" + position);
			try {
				Collect collect = mListCollect.get(position);
				holderView.mTextViewName.setText(collect.getName());
				String level = collect.getLevel();
				// Non-empty levels map through Utils.getStoreLevel; a missing or empty level falls
				// back to the level-1 badge.
				if (!TextUtils.isEmpty(level)) {
					holderView.mImageViewLevel.setBackgroundResource(Utils.getStoreLevel(level));
				} else {
					holderView.mImageViewLevel.setBackgroundResource(R.drawable.store_level_1);
				}
				LogUtils.logDebug("****logo=" + collect.getLogo());
				// The logo is a relative path joined to a fixed server base; an empty path shows
				// the placeholder icon instead of starting a load.
				if (!TextUtils.isEmpty(collect.getLogo())) {
					ImageLoader.getInstance().displayImage("http://www.mall.example/" + collect.getLogo(),
							holderView.mImageViewIcon,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
				}
				// The listener captures this row's position. The Store it passes carries only the
				// id taken from that position's record.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(OrderAfterSaleApplyActivity.this,
									StoreHomeActivity.class);
							Store store = new Store();
							store.setId(mListCollect.get(position).getItemId());
							intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE,
									store);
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

	private class HolderView2 {
		private TextView mTextViewName;
		private TextView mTextViewPrice;
		private ImageView mImageViewIcon;
	}

	/**
	 * Same structure as StoreAdapter, but uses the product row layout, shows a price instead of a
	 * level badge, and opens product detail.
	 */
	private class ProductAdapter extends BaseAdapter {
		private List<Collect> mListCollect;

		public ProductAdapter(List<Collect> mListCollect) {
			this.mListCollect = mListCollect;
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
			View view = null;
			if (convertView == null) {
				view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_collect_product, null);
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
			LogUtils.logDebug("****position=" + position);
			try {
				Collect collect = mListCollect.get(position);
				holderView.mTextViewName.setText(collect.getName());
				// The price string is shown after a yuan sign exactly as stored, with no number
				// formatting.
				holderView.mTextViewPrice.setText("￥" + collect.getPrice());
				LogUtils.logDebug("****logo=" + collect.getLogo());
				if (!TextUtils.isEmpty(collect.getLogo())) {
					ImageLoader.getInstance().displayImage("http://www.mall.example/" + collect.getLogo(),
							holderView.mImageViewIcon,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(OrderAfterSaleApplyActivity.this,
									ProductDetailActivity.class);
							// Only the record's itemId is passed; for goods records that is the
							// goods_id parsed by the worker thread.
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID,
									mListCollect.get(position).getItemId());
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
