/*
 * Shows a pull-to-refresh list of Friend rows. Both pull gestures start a GetFriendListThread,
 * which posts messages to myHandler so that the dialog, toast and list updates run on the thread
 * that created the handler. That is the main thread here, because the field is initialized while
 * the activity is constructed. The handler builds FriendAdapter lazily on the first REFRESH_VIEW
 * and only notifies it afterwards. mListFriend is the shared state: the adapter reads it by index,
 * and a pull-down clears it and drops the adapter so the next refresh attaches a fresh one.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Friend;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TempListActivity extends BaseActivity implements View.OnClickListener{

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
	private PullToRefreshListView mPullToRefreshListViewFriend;
	private FriendAdapter friendAdapter;
	/**
	 * The adapter reads this field on every call instead of holding a copy, so clearing it here
	 * changes what the list shows at the next notify.
	 */
	private List<Friend> mListFriend = new ArrayList<Friend>();
	private PopupWindow mPopupWindowSort;
	private ListView mListViewSort;
	private String[] sorts;
	private int sort = 1;
	/**
	 * Reset to 1 on pull-down; pull-up leaves it unchanged.
	 */
	private int currentPage = 1;
	private ProgressBar progressBar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_activity);
		
		resources = getResources();
		
		initViews();
	}
	
	private void initViews() {
		
		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新业务代码
				LogUtils.logDebug("****onPullDownToRefresh");
				
				// Clearing before notifying lets the old adapter report a count of 0 before it is
				// detached.
				mListFriend.clear();
				
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
					// With the adapter null, the next REFRESH_VIEW creates and sets a new
					// FriendAdapter instead of only notifying.
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter( null);
				}
				currentPage = 1;
				
				new GetFriendListThread().start();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加載更多業務代碼
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetFriendListThread().start();
			}
		});
	}

	/**
	 * No view IDs are handled, so every click falls to default.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch ( v.getId()) {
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
			// The count follows the list size at call time, e.g. 0 right after a pull-down clears
			// it.
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Friend; code that needs the item must read
			// mListFriend.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses the recycled row when the list view passes one; otherwise it inflates
			// list_item_collect without a parent.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_collect, null);
			}

			// A new holder is made on each call; it is not stored on the view as a tag.
			final HolderView holderView = new HolderView();

			// Binding errors are printed and the row is still returned, so one bad item does not
			// stop the list from drawing.
			try {

				final Friend friend = mListFriend.get(position);
				
				// The rank is one-based: int addition runs first, so position 0 shows "1" and
				// position 4 shows "5".
				holderView.mTextViewNo.setText(position + 1 + "");
				holderView.mTextViewLevel.setText(friend.getLevel());
				holderView.mTextViewStep.setText(friend.getStep());

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				});

				String avatar = friend.getAvatar();
				
				// The avatar value is only logged.
				LogUtils.logDebug("********avatar=" + avatar );

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}
	
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			// Messages run in the order sent: the dialog opens first, then the toast if offline,
			// then the refresh and dismiss.
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// The dialog text is read from resources on this worker thread and carried to the
			// handler in msg.obj.
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {

				// The network check runs off the main thread; if it throws, the error is printed
				// and flow continues to the normal refresh below.
				boolean b = Utils.getNetWorkStatus(TempListActivity.this);

				if (!b) {

					String message = resources.getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					// The offline path still refreshes and dismisses before returning, so the pull
					// indicator and the dialog both close.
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

					// The first refresh after creation, or after a pull-down, attaches a new
					// adapter; later ones only notify.
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
					// Ends the pull indicator whichever gesture started the thread.
					mPullToRefreshListViewFriend.onRefreshComplete();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case SHOW_PROGRESS_DIALOG: {

				try {

					// Any dialog still open is dismissed and dropped before a new one is made, so
					// this field never leaves an older dialog showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;

					}

					mProgressDialog = Utils.getProgressDialog(TempListActivity.this, (String) msg.obj);
					mProgressDialog.show();

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
				break;
			case DISMISS_PROGRESS_DIALOG: {
				try {

					// The dismissed dialog stays referenced until the next SHOW_PROGRESS_DIALOG
					// replaces it.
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
					Utils.showToast(TempListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
				break;
			}
		}
	};
	
	/**
	 * Row view references for one bind; an instance is used only inside getView.
	 */
	private class HolderView {
		private ImageView mImageViewAvatar;
		private TextView mTextViewNickname;
		private TextView mTextViewNo;
		private TextView mTextViewLevel;
		private TextView mTextViewStep;
		
	}

}
