/*
 * Shows a pull-to-refresh list of price-reduction activity categories, loaded one page at a time
 * from the server, and opens a goods list for the tapped category. Each load runs on a
 * GetFriendListThread, which fetches and parses a page, then posts messages to myHandler. On the
 * main thread, myHandler shows or dismisses a progress dialog, shows toasts, and appends parsed
 * rows to mListFriend. FriendAdapter reads mListFriend directly. The pull-down and pull-up
 * callbacks share currentPage and mListFriend with the loader thread.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ProductReductionCategory;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReductionListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack,tvTitle,tvNext;

	private PullToRefreshListView mPullToRefreshListViewFriend;

	private ProgressDialog mProgressDialog;

	/**
	 * Null until the first REFRESH_VIEW message arrives, and set back to null on pull-down. This
	 * tells myHandler whether to attach a new adapter or only notify the existing one.
	 */
	private FriendAdapter friendAdapter;

	private static final int REFRESH_VIEW = 1; // 刷新View

	private static final int SHOW_PROGRESS_DIALOG = 2; // 显示ProgressDialog

	private static final int DISMISS_PROGRESS_DIALOG = 3; // 关闭ProgressDialog

	private static final int SHOW_TOAST_MESSAGE = 4; // Toast Message

	/**
	 * Holds the rows from every page loaded so far. It is appended to only inside myHandler and
	 * cleared only on pull-down.
	 */
	private List<ProductReductionCategory> mListFriend = new ArrayList<ProductReductionCategory>();

	/**
	 * Holds the page to request next. It starts at 1 and advances only after a non-empty page is
	 * received.
	 */
	private int currentPage = 1; // 加载分页封装 当前页码数


	private ProgressBar progressBar;

	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_reduction_activity_list_activity);
		resources = getResources();
		initViews(); // 初始化控件
		new GetFriendListThread().start(); // 获取满减活动列表
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvNext.setText("");
		tvTitle.setText("满减专区");
		tvBack.setOnClickListener(this);

		// 列表刷新
		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Clears the list and detaches the adapter before reloading from page 1. Because the
			// adapter is detached, the next REFRESH_VIEW builds a fresh adapter instead of
			// appending to stale rows.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				mListFriend.clear();
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetFriendListThread().start(); // 下拉刷新时候获取新数据
			}

			// Requests page currentPage and keeps the rows already shown. For example, after page
			// 1 returned rows, currentPage is 2, so this loads page 2.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetFriendListThread().start(); // 上拉获取分页的数据
			}
		});
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// msg.obj is null when the message was sent with sendEmptyMessage, so nothing
					// is appended. The adapter refresh and onRefreshComplete below still run,
					// which stops the pull indicator after a failed load.
					if (msg.obj instanceof List) {
						mListFriend.addAll((List<ProductReductionCategory>) msg.obj);
					}
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewFriend.onRefreshComplete(); // 停止刷新列表
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog that is still open is dismissed first, so a second load never
					// leaves an earlier dialog orphaned on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ActivityReductionListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ActivityReductionListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		try {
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

	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads mListFriend live, so the row count follows every append or clear once the
			// adapter is notified.
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row object, so callers must index mListFriend
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final int mPosition = position;
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.list_item_product_reduction_activity, null);
			}

			// A new holder is built on every call, so each view lookup runs again even when
			// convertView is reused.
			HolderView holderView = new HolderView();

			holderView.mImageViewPic = (ImageView) view.findViewById(R.id.item_imageview_pic);

			try {
				ProductReductionCategory reductionCategory = mListFriend.get(mPosition);
				// The image path from the row is appended to a fixed server prefix. An empty image
				// field requests the bare prefix.
				ImageLoader.getInstance().displayImage(
						"http://www.image-server.example/" + reductionCategory.getImage(),
						holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				// The listener is replaced each time the view is bound, so a recycled view always
				// opens the row at its current position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(); // 需要传递数据
							intent.setClass(ActivityReductionListActivity.this,
									ActivityReductionGoodsListActivity.class);
							// Passes the tapped category as a Serializable extra, which the goods
							// list screen reads back under INTENT_KEY_CATEGORY.
							intent.putExtra(ActivityReductionGoodsListActivity.INTENT_KEY_CATEGORY
									, (Serializable) mListFriend.get(mPosition));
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

	private class HolderView {

		private ImageView mImageViewPic;

	}

	/**
	 * Does the network fetch off the main thread, and myHandler appends results to mListFriend.
	 * Every UI change goes back through myHandler, because views and dialogs can only be touched on
	 * the main thread.
	 */
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The progress dialog request is queued first. Every message below is handled after
			// it, in sending order.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean isSucess = false;
			List<ProductReductionCategory> loaded = new ArrayList<ProductReductionCategory>();
			String strError = null;
			try {
				// If the connectivity check itself throws, the exception is only logged and the
				// fetch goes ahead anyway.
				boolean b = Utils.getNetWorkStatus(ActivityReductionListActivity.this);
				if (!b) {
					strError = resources.getString(R.string.connection_error); // Toast
					// 链接错误
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = strError;
					myHandler.sendMessage(msg1);
					// The toast is queued first, then an empty REFRESH_VIEW to end the pull
					// animation, then the dismissal of the dialog.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String strJSONObject = WrapperInterFace.activityReductionList(currentPage,
						MyApplication.DEFAULT_PAGE_COUNT);
				if (!TextUtils.isEmpty(strJSONObject)) {
					JSONObject jsonObject = new JSONObject(strJSONObject);
					int status = jsonObject.getInt("status");
					// Only status 0 counts as success. It is read from result.list, and a missing
					// key throws, which the catch below turns into the unknown-error text.
					if (status == 0) {
						isSucess = true;
						JSONArray jsonArrayResult = jsonObject.getJSONObject("result").getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							ProductReductionCategory storeCategory = new ProductReductionCategory();
							// optString yields an empty string for a missing key, so a partial row
							// is still added.
							storeCategory.setActivityId(jsonObjectCommunity.optString("activity_id"));
							storeCategory.setTitle(jsonObjectCommunity.optString("title"));
							storeCategory.setImage(jsonObjectCommunity.optString("image"));
							loaded.add(storeCategory);
						}
						// An empty page leaves currentPage unchanged. For example, if page 3 comes
						// back empty, the next pull-up asks for page 3 again.
						if (jsonArrayResult != null && jsonArrayResult.length() > 0) {
							currentPage++;
						}
					} else {
						// On a non-zero status, the server's error text becomes the toast message.
						strError = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strError = resources.getString(R.string.error_unknow);
			}
			if (!isSucess) {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = strError;
				myHandler.sendMessage(msg2);

			}
			// Sent on both success and failure. On failure, loaded is empty, so nothing is
			// appended, but the list still stops refreshing.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
