/*
 * Shows a list of orders awaiting payment, with a back button and a pull-to-refresh list of
 * CommunityNews rows. onCreate seeds two default entries and sends REFRESH_VIEW, so the handler
 * attaches the adapter and two rows show before any pull. Pull gestures start
 * GetCommunityNewsListThread, which posts dialog, toast, refresh and dismiss messages to myHandler
 * for the main thread. Tapping a row opens ProductInfoActivity. mListCommunityNews is shared
 * state: the adapter reads it on each bind, and a pull-down clears it and drops the adapter so the
 * next refresh attaches a new one.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityNews;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WaitForPayListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes for myHandler; each value selects one case of handleMessage, so they must stay
	 * distinct.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private ProgressDialog mProgressDialog;
	private Resources resources;
	private PullToRefreshListView mPullToRefreshListViewCommunityNews;
	private CommunityNewsAdapter communityNewsAdapter;
	/**
	 * Read by the adapter on every call, so changes show at the next notify without rebuilding the
	 * adapter.
	 */
	private List<CommunityNews> mListCommunityNews = new ArrayList<>();
	private ProgressBar progressBar;
	private TextView tvBack;
	private TextView tvTitle;
	private long lastTime = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_for_pay_list_activity);
		
		resources = getResources();
		
		initViews();

		// Two default-constructed entries give the list two rows on first display; a pull-down
		// clears them.
		mListCommunityNews.add(new CommunityNews());
		mListCommunityNews.add(new CommunityNews());

		// Sent on the main thread, so it is handled after onCreate returns; because
		// communityNewsAdapter starts null, this first refresh creates and attaches the adapter.
		myHandler.sendEmptyMessage( REFRESH_VIEW);

	}
	
	private void initViews() {
		// Both IDs must exist in wait_for_pay_list_activity, or the calls that follow fail on a
		// null view.
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("待付款");

		mPullToRefreshListViewCommunityNews = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewCommunityNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新业务代码
				LogUtils.logDebug("****onPullDownToRefresh");
				
				mListCommunityNews.clear();
				
				// Notifying while the list is empty reports a count of 0 before the adapter is
				// detached.
				if (communityNewsAdapter != null) {
					communityNewsAdapter.notifyDataSetChanged();
					// With the adapter null, the next REFRESH_VIEW builds a fresh
					// CommunityNewsAdapter.
					communityNewsAdapter = null;
					mPullToRefreshListViewCommunityNews.setAdapter( null);
				}
				
				new GetCommunityNewsListThread().start();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加載更多業務代碼
				LogUtils.logDebug("****onPullUpToRefresh");
				// Pull-up keeps the existing items; the thread only triggers a refresh of the same
				// list.
				new GetCommunityNewsListThread().start();
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch ( v.getId()) {
			// The back text view closes this screen.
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
	
	private class CommunityNewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the list size at call time: 2 after onCreate, and 0 after a
			// pull-down.
			return mListCommunityNews == null ? 0 : mListCommunityNews.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the CommunityNews; callers must index mListCommunityNews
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
			// Reuses a recycled row when one is given; otherwise it inflates
			// list_item_order_wait_for_pay without a parent.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_order_wait_for_pay, null);
			}

			// The holder is not stored as a tag, so the four findViewById lookups repeat on every
			// bind.
			final HolderView holderView = new HolderView();

			holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_title);
			holderView.mTextViewDescript = (TextView) view.findViewById(R.id.textview_item_descript);
			holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);
			
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);

			// If get throws, the exception is printed and the row is returned without a new click
			// listener.
			try {

				final CommunityNews communityNews = mListCommunityNews.get(position);

				// Every row opens the same screen; the intent carries only the target class and no
				// extras.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(WaitForPayListActivity.this, ProductInfoActivity.class);
							startActivity( intent);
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
		private TextView mTextViewTitle;
		private TextView mTextViewDescript;
		private TextView mTextViewPrice;
		private ImageView mImageViewIcon;
		
	}
	
	private class GetCommunityNewsListThread extends Thread {
		@Override
		public void run() {
			// Order of messages matters: the dialog opens first, then a toast if offline, then
			// refresh and dismiss.
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// The dialog text is resolved on this worker thread and travels to the handler in
			// msg.obj.
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {

				// The network check runs off the main thread; if it throws, the error is printed
				// and the normal refresh below still runs.
				boolean b = Utils.getNetWorkStatus(WaitForPayListActivity.this);

				if (!b) {

					String message = resources.getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					// The offline path still refreshes and dismisses before returning, so the pull
					// indicator and the dialog close.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

					return;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_VIEW: {

				try {

					// The first refresh after onCreate, or after a pull-down, attaches a new
					// adapter; later ones only notify.
					if (communityNewsAdapter == null) {
						communityNewsAdapter = new CommunityNewsAdapter();
						mPullToRefreshListViewCommunityNews.setAdapter(communityNewsAdapter);
					} else {
						communityNewsAdapter.notifyDataSetChanged();
					}
					// Ends the pull indicator; this is harmless when the refresh came from
					// onCreate rather than a gesture.
					mPullToRefreshListViewCommunityNews.onRefreshComplete();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case SHOW_PROGRESS_DIALOG: {

				try {

					// An older dialog is dismissed and released before a new one is made, so this
					// field never leaves two showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;

					}

					mProgressDialog = Utils.getProgressDialog(WaitForPayListActivity.this, (String) msg.obj);
					mProgressDialog.show();

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
				break;
			case DISMISS_PROGRESS_DIALOG: {
				try {

					// Dismisses only if showing; the reference is kept until the next
					// SHOW_PROGRESS_DIALOG replaces it.
					if (mProgressDialog != null) {

						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
				break;
			case SHOW_TOAST_MESSAGE: {
				try {

					// A null msg.obj throws here; the exception is caught and printed, and no
					// toast appears.
					Utils.showToast(WaitForPayListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
				break;
			}
		}
	};
	

}
