/*
 * Shows the properties bound to the logged-in user in a pull-to-refresh list and links to the
 * screen that adds one. onCreate, and a successful return from MyPropertyAddActivity, start
 * GetPropertyListThread. That thread fetches the whole list, parses it into Community objects in a
 * private list and posts it to myHandler. The handler, on the main thread, appends those entries
 * to mListCommunities and either creates PropertyAdapter or tells it to redraw. The same handler
 * shows and closes the progress dialog and shows error toasts, so views are only touched on the
 * main thread.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Community;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPropertyListActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes from GetPropertyListThread to myHandler; REFRESH_VIEW carries a
	 * List<Community> as its obj.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private ListView mListViewSort;
	private PopupWindow mPopupWindowSort;
	/**
	 * Backing list read by PropertyAdapter; it is changed only on the main thread, by the handler,
	 * the refresh callbacks and onActivityResult.
	 */
	private List<Community> mListCommunities = new ArrayList<Community>();
	private PullToRefreshListView mPullToRefreshListViewProperty;
	private PropertyAdapter propertyAdapter;
	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvNext;
	private String[] sorts;
	private TextView tvAddProperty;
	private TextView tvEmpty;
	private int sort = 1;
	private int currentPage = 1;
	private Resources resources;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_property_list_activity);
		resources = getResources();
		initViews();
		new GetPropertyListThread().start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvTitle.setText("我的物业");
		tvNext.setText("");
		tvNext.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.add), null, null, null);
		mPullToRefreshListViewProperty = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// With mode DISABLED, pulls are ignored, so the refresh listener below runs only if the
		// mode is changed to allow them.
		mPullToRefreshListViewProperty.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListViewProperty
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.logDebug("****onPullDownToRefresh");
						// Pull-down starts over: the list is emptied and the adapter dropped, so
						// the next REFRESH_VIEW builds a new adapter from the fresh entries.
						mListCommunities.clear();
						if (propertyAdapter != null) {
							propertyAdapter.notifyDataSetChanged();
							propertyAdapter = null;
							mPullToRefreshListViewProperty.setAdapter(null);
						}
						currentPage = 1;
						new GetPropertyListThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.logDebug("****onPullUpToRefresh");
						// Pull-up runs the same full fetch; REFRESH_VIEW appends its result to the
						// entries already shown.
						new GetPropertyListThread().start();
					}
				});
		tvAddProperty = (TextView) findViewById(R.id.textview_add_property);
		tvEmpty = (TextView) findViewById(R.id.textview_empty);

		tvAddProperty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;

			case R.id.textview_next:
			// The header icon and the add text both open the add screen; request code 1 lets
			// onActivityResult reload after a successful add.
			case R.id.textview_add_property:
				Intent intent = new Intent();
				intent.setClass(this, MyPropertyAddActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add screen reports RESULT_OK only after a bind succeeds; otherwise the list is left
		// as it is.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				try {
					// the whole list is loaded again, so drop the old entries first
					mListCommunities.clear();
					if (propertyAdapter != null)
						propertyAdapter.notifyDataSetChanged();
					new GetPropertyListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the user's full community list and hands it to myHandler, which appends it to
	 * mListCommunities and redraws, or shows the error.
	 */
	private class GetPropertyListThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Queued first, so the handler shows the dialog before the dismiss message this thread
			// sends on each of its exits.
			Message message = new Message();
			message.what = SHOW_PROGRESS_DIALOG;
			message.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(message);

			String errorMessage = null;
			try {
				boolean connect = Utils.getNetWorkStatus(MyPropertyListActivity.this);
				// Offline: toast the connection error, close the dialog and stop without a
				// request.
				if (!connect) {
					errorMessage = resources.getString(R.string.connection_error);
					message = new Message();
					message.what = SHOW_TOAST_MESSAGE;
					message.obj = errorMessage;
					myHandler.sendMessage(message);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Results go into a local list and are handed over whole, so this thread never touches
			// mListCommunities, which the adapter reads on the main thread.
			List<Community> fetched = new ArrayList<Community>();
			boolean isSuccess = false;
			try {
				String result = WrapperInterFace.userCommunityList(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means the "result" array holds one object per bound property; any
					// other status puts the server's "error" text in the toast.
					if (status == 0) {
						isSuccess = true;
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult
									.get(i);
							Community community = new Community();
							// optString yields an empty string for a missing key, so an entry
							// without, say, "room" is still added with an empty room.
							community.setId(jsonObjectCommunity.optString("community_id"));
							community.setName(jsonObjectCommunity
									.optString("community_name"));
							community.setDistrictId(jsonObjectCommunity
									.optString("district_id"));
							community.setCompany(jsonObjectCommunity
									.optString("community_company"));
							community.setJoinTime(jsonObjectCommunity
									.optString("join_time"));
							community
									.setBuilding(jsonObjectCommunity.optString("building"));
							community.setRoom(jsonObjectCommunity.optString("room"));
							community.setOwnerName(jsonObjectCommunity
									.optString("owner_name"));
							community.setOwnerIDCard(jsonObjectCommunity
									.optString("owner_identity"));
							fetched.add(community);
						}
					} else
						errorMessage = jsonObject.getString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = resources.getString(R.string.error_unknow);
			}
			// The parsed list rides in the message's obj; an empty array still sends REFRESH_VIEW,
			// with nothing to add.
			if (isSuccess)
				myHandler.obtainMessage(REFRESH_VIEW, fetched).sendToTarget();
			else {
				message = new Message();
				message.what = SHOW_TOAST_MESSAGE;
				message.obj = errorMessage;
				myHandler.sendMessage(message);
			}
			// Sent after either the result or the toast message, so the dialog closes once those
			// are queued.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Entries are appended, not replaced; callers that want a fresh list clear
					// mListCommunities before starting the thread.
					if (msg.obj != null)
						mListCommunities.addAll((List<Community>) msg.obj);
					// The first result attaches a new adapter; later results only redraw the
					// existing one.
					if (propertyAdapter == null) {
						propertyAdapter = new PropertyAdapter();
						mPullToRefreshListViewProperty.setAdapter(propertyAdapter);
					} else
						propertyAdapter.notifyDataSetChanged();
					// Ends the pull-to-refresh header animation after either kind of pull.
					mPullToRefreshListViewProperty.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					// An older dialog is closed and dropped so that only one is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							MyPropertyListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(MyPropertyListActivity.this, msg.obj.toString());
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
	 * Binds each Community in mListCommunities to one row of list_item_my_property.
	 */
	private class PropertyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListCommunities == null ? 0 : mListCommunities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Community; code needing the entry reads
			// mListCommunities.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// A recycled row is reused as it is; only new rows are inflated.
			if (view == null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) MyPropertyListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mLayoutInflater.inflate(R.layout.list_item_my_property, null);
			}
			// The holder is rebuilt and the views found again on every call; it only groups them
			// for this bind.
			HolderView holderView = new HolderView();
			holderView.mTextViewResidentialName = (TextView) view
					.findViewById(R.id.textview_item_residential_name);
			holderView.mTextViewHouseInfo = (TextView) view
					.findViewById(R.id.textview_item_hourse_info);
			holderView.mTextViewAddress = (TextView) view
					.findViewById(R.id.textview_item_address);

			try {
				Community community = mListCommunities.get(position);
				holderView.mTextViewResidentialName.setText(community.getName());
				holderView.mTextViewHouseInfo.setText(community.getRoom());
				// The row's address view shows the owner's name.
				holderView.mTextViewAddress.setText(community.getOwnerName());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Groups the three text views of one list row.
	 */
	private class HolderView {
		private TextView mTextViewResidentialName;
		private TextView mTextViewHouseInfo;
		private TextView mTextViewAddress;
	}
}
