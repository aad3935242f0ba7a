/*
 * Shows a store's goods in a pull-to-refresh list, loaded page by page from the server with an
 * optional keyword filter, and opens an add or edit screen for products. Each load runs on a
 * GetFriendListThread that fetches and parses one page, then posts messages to myHandler, which on
 * the main thread shows and dismisses the progress dialog, shows toasts and appends rows to
 * mListFriend. Pull-down, a search tap and a successful return from the add or edit screen all
 * clear the list, drop the adapter and restart at page 1. Pull-up fetches another page only while
 * the server's next value is positive, and the handler keeps rows only from the newest load.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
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

public class StoreProductManagerListActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Message codes for myHandler; background threads post these instead of touching views
	 * themselves.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;
	
	private PullToRefreshListView mPullToRefreshListViewFriend;
	private TextView tvBack, tvTitle, tvNext, tvSearch;
	private EditText etKeywords;
	private List<Goods> mListFriend = new ArrayList<Goods>();
	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;
	private FriendAdapter friendAdapter;
	private Resources resources;
	/**
	 * Page number sent with the next request; it starts at 1 and is advanced only by the newest
	 * load that returned rows.
	 */
	private int currentPage = 1;
	/**
	 * The number of loads started. Only the last one's rows are taken, so a load still running
	 * when a pull, a search or a returning edit starts another adds nothing.
	 */
	private int loads = 0;
	/**
	 * The server's "next" value from the last successful response, read by pull-up to decide
	 * whether another page exists.
	 */
	private int next = 0;
	private final static int REQUEST_ADD_EDIT_PRODUCT = 33;
	/**
	 * Kept in step with the edit text by the watcher below, so a pull uses whatever is typed even
	 * before the search button is tapped.
	 */
	private String keywords = "";
	
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REFRESH_VIEW:
				try {
					// Empty REFRESH_VIEW messages carry no list and append nothing. A stale load
					// is also skipped: if the first load has number 1 and a pull starts load 2,
					// load 1's reply has arg1 1, not 2, and is dropped.
					if(msg.obj instanceof List && msg.arg1 == loads) {
						mListFriend.addAll((List<Goods>) msg.obj);
						// arg2 is 1 only when rows came back, so page 1 with rows moves
						// currentPage to 2, while an empty page leaves it unchanged.
						currentPage += msg.arg2;
					}
					// The adapter is null after any reset, so the first reply after a reset builds
					// a fresh one and attaches it.
					if(friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					} 
					// Runs for every REFRESH_VIEW, including empty ones, so the pull indicator
					// always stops.
					mPullToRefreshListViewFriend.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {

					// Any dialog already open, for example from an overlapping load, is dismissed
					// first so only one is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(
							StoreProductManagerListActivity.this, (String) msg.obj);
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
					Utils.showToast(StoreProductManagerListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}

	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_manager_list_activity);
		resources = getResources();
		initViews();
		new GetFriendListThread().start();
	}

	private void initViews() {
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvNext = (TextView)findViewById(R.id.textview_next);
		tvTitle.setText("商品管理");
		tvNext.setText("添加");
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		
		tvSearch = (TextView)findViewById(R.id.textview_search);
		etKeywords = (EditText)findViewById(R.id.edittext_keywords);
		tvSearch.setOnClickListener(this);
		etKeywords.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					keywords = s.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewFriend.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");

				// Resets to page 1: clears rows, detaches the adapter so the next reply recreates
				// it, then starts a new load.
				mListFriend.clear();
				if(friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetFriendListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");

				// Only request another page while the server reports more
				if (next > 0) {
					new GetFriendListThread().start();
				} else {
					// With no further page, an empty REFRESH_VIEW just ends the pull animation and
					// leaves the list as it is.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
				
			case R.id.textview_next:
				Intent intent = new Intent();
				intent.setClass(this, StoreProductAddEditAddActivity.class);
				// INTENT_KEY_FROM 0 opens the screen for adding a new product.
				intent.putExtra(StoreProductAddEditAddActivity.INTENT_KEY_FROM, 0);
				startActivityForResult(intent, REQUEST_ADD_EDIT_PRODUCT);
				break;
				
			case R.id.textview_search:
				// Takes the current text, then resets the list and loads page 1 with it.
				keywords = etKeywords.getText().toString();
				mListFriend.clear();
				if(friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetFriendListThread().start();
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return reloads the list from page 1; a cancelled add or edit leaves it
		// untouched.
		if(Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_ADD_EDIT_PRODUCT:
				try {
					mListFriend.clear();
					if(friendAdapter != null) {
						friendAdapter.notifyDataSetChanged();
						friendAdapter = null;
						mPullToRefreshListViewFriend.setAdapter(null);
					}
					currentPage = 1;
					new GetFriendListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	}
	private class GetFriendListThread extends Thread {
		/**
		 * The number is taken when the thread object is built, and each start site is a
		 * main-thread callback, so loads always holds the newest number.
		 */
		private final int load = ++loads;

		@Override
		public void run() {
			super.run();
			// The dialog is posted through the handler because views may only be changed on the
			// main thread.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message  = null;
			boolean success = false;
			int advance = 0;
			List<Goods> loaded = new ArrayList<Goods>();
			
			try {
				// With no network it shows a toast, ends the pull with an empty REFRESH_VIEW,
				// dismisses the dialog and stops. An exception from the check itself falls through
				// to the request.
				boolean b = Utils.getNetWorkStatus(StoreProductManagerListActivity.this);
				if(!b) {
					message = resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		
			try {
				// keywords and currentPage are read here, when the thread runs, not when it was
				// created.
				String result = WrapperInterFace.goodsManagerList(MyApplication.user.getUid(),MyApplication.user.getAccessToken(),keywords,currentPage,MyApplication.DEFAULT_PAGE_COUNT);
				
				if(!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 marks success; any other status takes its toast text from the
					// "error" field.
					if(status == 0) {

						success = true;
						
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
				
						if(jsonArrayResult != null && jsonArrayResult.length() > 0) {
							
							for(int i = 0; i < jsonArrayResult.length(); i++) {
								JSONObject jsonObjectStore = (JSONObject) jsonArrayResult.get(i);
								
								Goods goods = new Goods();
								goods.setId(jsonObjectStore.optString("goods_id"));
								goods.setName(jsonObjectStore.optString("goods_name"));
								goods.setImage(jsonObjectStore.optString("default_image"));
								goods.setPrice(jsonObjectStore.optString("price"));
								goods.setIfShow(jsonObjectStore.optString("if_show"));
								goods.setSales(jsonObjectStore.optString("sales"));
								goods.setStock(jsonObjectStore.optString("stock"));
								
								loaded.add(goods);
							}
							
							advance = 1;
						
					   }
						
					  // optInt gives 0 when "next" is missing, which stops further pull-up loads.
					  next = jsonObject2.optInt("next");
						
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				// Any failure during the request or parsing falls back to a generic error text for
				// the toast.
				message = resources.getString(R.string.error_unknow);
			}
			
			if(!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
		
			// arg1 carries this load's number, arg2 the page advance and obj the parsed rows,
			// possibly empty. It is sent even after a failure so the pull indicator still ends.
			myHandler.obtainMessage(REFRESH_VIEW, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListFriend == null ? 0 : mListFriend.size();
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
		public View getView(final int position, View contentView, ViewGroup parent) {

			View view = contentView;
			final int mPosition = position;
			// A recycled row is reused; only a missing one is inflated.
			if (contentView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) StoreProductManagerListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.list_item_store_product_manager, null);
			}
			// A new holder is filled on every call, and the row's views are looked up again each
			// time.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_title);
			holderView.mTextViewPrice = (TextView) view
					.findViewById(R.id.textview_item_price);
			holderView.mTextViewStock = (TextView) view
					.findViewById(R.id.textview_item_stock);
			holderView.mImageViewAvatar = (ImageView) view
					.findViewById(R.id.imageview_item_icon);

			try {
				Goods goods = mListFriend.get(mPosition);
				holderView.mTextViewName.setText(goods.getName());
				holderView.mTextViewPrice.setText("￥" + goods.getPrice());
				holderView.mTextViewStock.setText(goods.getStock());
				// The server's image path is appended to a fixed base address, with a placeholder
				// drawable from ImageLoadOptions.
				ImageLoader.getInstance().displayImage(
						"http://www.shop-server.example/" + goods.getImage(),
						holderView.mImageViewAvatar,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							 Intent intent = new Intent();
							 intent.setClass(StoreProductManagerListActivity.this, StoreProductAddEditAddActivity.class);
							 // INTENT_KEY_FROM 1 opens the edit mode and passes the tapped goods;
							 // a RESULT_OK return reloads the list.
							 intent.putExtra(StoreProductAddEditAddActivity.INTENT_KEY_FROM, 1);
							 intent.putExtra(StoreProductAddEditAddActivity.INTENT_KEY_GOODS, (Serializable) mListFriend.get(mPosition));
							 startActivityForResult(intent, REQUEST_ADD_EDIT_PRODUCT);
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
	 * Groups the four views of one row while getView fills them.
	 */
	private class HolderView {
		private ImageView mImageViewAvatar;
		private TextView mTextViewName;
		private TextView mTextViewPrice;
		private TextView mTextViewStock;
	}
}
