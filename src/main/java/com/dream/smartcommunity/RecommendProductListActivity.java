/*
 * Shows hot-sale goods in a pull-to-refresh grid, fetched eight per page, and opens
 * ProductDetailActivity for a tapped item. Each GetGoodRecomListThread fetches currentPage off the
 * main thread and posts REFRESH_VIEW carrying its load number, a page step and its goods.
 * myHandler on the main thread appends them only if no later load has started, adds the step to
 * currentPage, and then creates or refreshes HotAdapter. Pulling down clears the list and restarts
 * at page 1; pulling up fetches more only while the server's last next value was positive.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendProductListActivity extends Activity implements
		View.OnClickListener {

	private PullToRefreshGridView pullToRefreshGridView;
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 5;
	private List<Goods> mListGoodsHot = new ArrayList<Goods>();
	private TextView tvBack, tvTitle;
	private ProgressDialog mProgressDialog;
	public static String INTENT_KEY_TYPE = "type";
	/**
	 * 1 asks the server for store "0"; any other value asks for store "1".
	 */
	private int type = 1;
	/**
	 * Changed only by the handler, which adds the page step, and by pull down, which resets it to
	 * 1.
	 */
	private int currentPage = 1;
	/**
	 * The number of loads started. Only the last one's goods are taken, so a load still running
	 * when a pull starts another adds nothing.
	 */
	private int loads = 0;
	/**
	 * The next value from the last response, written by a worker thread; zero or less means pull
	 * up just ends the refresh animation.
	 */
	private int next = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_product_list_activity);
		try {
			// A missing extra keeps the default of 1.
			type = getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		new GetGoodRecomListThread().start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvTitle.setText("热销推荐");
		tvBack.setOnClickListener(this);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid_hot);
		tvBack.setOnClickListener(this);
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// The old goods are dropped at once; setting a null adapter makes the next
				// REFRESH_VIEW create a fresh HotAdapter.
				mListGoodsHot.clear();
				if (hotAdapter != null) {
					hotAdapter.notifyDataSetChanged();
					hotAdapter = null;
					pullToRefreshGridView.setAdapter(hotAdapter);
				}
				// Reset before the thread starts, since the thread reads currentPage when it
				// builds its request.
				currentPage = 1;
				new GetGoodRecomListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				if (next > 0) {
					new GetGoodRecomListThread().start();
				} else {
					// A message with no list appends nothing; it only refreshes the grid and ends
					// the pull animation.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				}
			}
		});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// For example, if load 1 is running when a pull down starts load 2, loads
					// becomes 2; load 1's message has arg1 1 and is dropped, and only load 2's
					// goods are added.
					if (msg.obj instanceof List && msg.arg1 == loads) {
						mListGoodsHot.addAll((List<Goods>) msg.obj);
						// arg2 is 1 only when the page had goods, so an empty page leaves
						// currentPage as is and the next pull up asks for the same page.
						currentPage += msg.arg2;
					}
					if (hotAdapter == null) {
						hotAdapter = new HotAdapter();
						pullToRefreshGridView.setAdapter(hotAdapter);
					} else {
						hotAdapter.notifyDataSetChanged();
					}
					// Reached by every REFRESH_VIEW, including those with no list, so the pull
					// indicator always stops.
					pullToRefreshGridView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							RecommendProductListActivity.this, (String) msg.obj);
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
					Utils.showToast(RecommendProductListActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private HotAdapter hotAdapter;

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			LogUtils.logDebug("*****life supermarket onActivity result="
					+ resultCode + "-" + requestCode);
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1:
					// Request 1 carries a scan result that is only shown as a toast; an empty one
					// shows the retry message.
					String scanResult = data.getExtras().getString("result");
					if (TextUtils.isEmpty(scanResult)) {
						Utils.showToast(RecommendProductListActivity.this,
								getString(R.string.scan_retry));
					} else {
						Utils.showToast(RecommendProductListActivity.this,
								scanResult);
					}
					break;
				case 2:
					// Request 2 fetches currentPage again without clearing the list, so its goods
					// are appended to what is shown.
					new GetGoodRecomListThread().start();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListGoodsHot == null ? 0 : mListGoodsHot.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Goods; callers must index mListGoodsHot themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final int mPosition = position;
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.list_item_recommend_product_goods, null);
			}
			// A recycled view is reused, but its child views are looked up again on every call.
			HolderViewHot holderView = new HolderViewHot();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_goods_name);
			holderView.mTextViewPrice = (TextView) view
					.findViewById(R.id.textview_item_goods_price);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_product_pic);
			try {

				Goods goods = mListGoodsHot.get(position);
				holderView.mTextViewName.setText(goods.getName());
				holderView.mTextViewPrice.setText("￥ " + goods.getPrice());
				String pic = goods.getImage();
				// A non-empty image path is loaded through ImageLoader with the placeholder icon;
				// otherwise the icon is set directly.
				if (!TextUtils.isEmpty(pic)) {
					ImageLoader.getInstance().displayImage(
							"http://www.shop.example/" + pic, holderView.mImageViewPic,
							ImageLoadOptions
									.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewPic
							.setImageResource(R.drawable.warranty_item_icon);
				}
				// Replaced on each bind, so a recycled view opens the goods at its current
				// position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(
									RecommendProductListActivity.this,
									ProductDetailActivity.class);
							intent.putExtra(
									ProductDetailActivity.INTENT_KEY_GOODS_ID,
									mListGoodsHot.get(mPosition).getId());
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

	private class HolderViewHot {
		private TextView mTextViewName;
		private TextView mTextViewPrice;
		private ImageView mImageViewPic;
	}

	/**
	 * Fetches one page, then asks the handler to append its goods to mListGoodsHot and apply its
	 * page step if no later load has started, refresh the grid and dismiss the dialog.
	 */
	private class GetGoodRecomListThread extends Thread {
		/**
		 * Field initializers run in the constructor, so loads is incremented on the thread that
		 * calls new, here always the main thread, before run starts.
		 */
		private final int load = ++loads;

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String error_msg = null;
			boolean isSuccess = false;
			int advance = 0;
			List<Goods> loaded = new ArrayList<Goods>();
			try {
				boolean isNetWorkAvailable = Utils
						.getNetWorkStatus(RecommendProductListActivity.this);
				if (!isNetWorkAvailable) {
					error_msg = getString(R.string.connection_error);
					Message msgNet = new Message();
					msgNet.what = SHOW_TOAST_MESSAGE;
					msgNet.obj = error_msg;
					myHandler.sendMessage(msgNet);
					// REFRESH_VIEW without a list stops the pull animation and appends nothing.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = null;
				if (1 == type) {
					// Both branches ask for currentPage with a page size of 8; only the store
					// argument differs.
					result = WrapperInterFace.pageStore("0", currentPage, 8);
				} else {
					result = WrapperInterFace.pageStore("1", currentPage, 8);
				}
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 获取商品列表成功
						// Set on status 0 even when hot_sale is empty, so an empty page shows no
						// toast.
						isSuccess = true;
						JSONObject jsonObjectResult = jsonObject
								.optJSONObject("result");
						JSONArray jsonArrayHot = jsonObjectResult
								.optJSONArray("hot_sale");
						if (jsonArrayHot != null && jsonArrayHot.length() > 0) {
							for (int i = 0; i < jsonArrayHot.length(); i++) {
								JSONObject jsonObjectCommunity = (JSONObject) jsonArrayHot
										.get(i);
								Goods goods = new Goods();
								goods.setId(jsonObjectCommunity
										.optString("goods_id"));
								goods.setName(jsonObjectCommunity
										.optString("goods_name"));
								goods.setImage(jsonObjectCommunity
										.optString("default_image"));
								goods.setPrice(jsonObjectCommunity
										.optString("price"));
								loaded.add(goods);
							}
							// Only a page with goods moves the handler to the next page.
							advance = 1;
						}
						// Read even when hot_sale is empty, so an empty last page can still stop
						// further pull ups.
						next = jsonObjectResult.optInt("next");
					} else {
						error_msg = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_msg = getString(R.string.error_unknow);
			}
			// An empty response leaves error_msg null; the handler's toString then throws inside
			// its catch and no toast appears.
			if (!isSuccess) {
				Message msgNet = new Message();
				msgNet.what = SHOW_TOAST_MESSAGE;
				msgNet.obj = error_msg;
				myHandler.sendMessage(msgNet);
			}
			// Packs the load number as arg1, the page step as arg2 and the goods as obj, which the
			// handler checks against loads.
			myHandler.obtainMessage(REFRESH_VIEW, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
