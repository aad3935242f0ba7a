/*
 * Shows the customer-service phone list for the user's bound community and lets the user open the
 * dialer with a listed number. onCreate checks the logged-in user and the community id. Without a
 * community it opens CommunitySwitchActivity and continues in onActivityResult; with one it starts
 * GetFriendListThread. That worker thread fetches and parses the contacts into mListFriend, then
 * posts messages to myHandler, which shows or dismisses the progress dialog, toasts errors and
 * creates or refreshes FriendAdapter. The adapter reads the same list, so rows appear only after
 * REFRESH_VIEW is handled.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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

import com.dream.smartcommunity.model.CustomerService;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 客服中心,电话列表
public class CustomerServiceCenterListActivity extends BaseRequestLoginActivity implements View.OnClickListener {

	// 绑定小区
	public static final int REQUESTCODE_BIND_COMMUNITY = 4370;
	/**
	 * Kept so the worker thread can look up progress and error strings.
	 */
	private Resources resources; // 字符串资源库
	private TextView tvBack;
	private TextView tvTitle;
	private ListView mPullToRefreshListViewFriend; // 客服电话列表
	/**
	 * Filled by GetFriendListThread and read by FriendAdapter; entries are only added here, never
	 * removed.
	 */
	private List<CustomerService> mListFriend = new ArrayList<CustomerService>();

	/**
	 * Message codes that the worker thread sends to myHandler so that UI work runs on the thread
	 * that created the handler.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;

	private FriendAdapter friendAdapter;

	// handler用来接收消息
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The adapter is built lazily on the first refresh; later refreshes only
					// notify it that the shared list changed.
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog still showing is dismissed and dropped first, so at most one
					// progress dialog is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(CustomerServiceCenterListActivity.this, (String) msg.obj);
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
					Utils.showToast(CustomerServiceCenterListActivity.this, (String) msg.obj.toString());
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
		setContentView(R.layout.customer_service_center_list_activity);
		resources = getResources();
		initViews();

		// The list is loaded only for a user with both a uid and an access token; otherwise
		// onCreate starts no fetch.
		if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.getUid()) && !TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
			if (TextUtils.isEmpty(MyApplication.communityId)) {
				Utils.showToast(CustomerServiceCenterListActivity.this, "请先绑定小区");
				Intent intent = new Intent();
				intent.setClass(CustomerServiceCenterListActivity.this, CommunitySwitchActivity.class);
				startActivityForResult(intent, REQUESTCODE_BIND_COMMUNITY);
			} else {
				new GetFriendListThread().start();
			}
		}
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("客服中心");
		mPullToRefreshListViewFriend = (ListView) findViewById(R.id.pull_refresh_list);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:// 返回
				finish();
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
		// A successful result for code 4369 re-checks the community id, while a successful bind
		// triggers the fetch directly.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 4369:
				try {
					if (TextUtils.isEmpty(MyApplication.communityId)) {
						Utils.showToast(CustomerServiceCenterListActivity.this, "请先绑定小区");
						Intent intent = new Intent();
						intent.setClass(CustomerServiceCenterListActivity.this, CommunitySwitchActivity.class);
						startActivityForResult(intent, REQUESTCODE_BIND_COMMUNITY);
					} else {
						new GetFriendListThread().start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUESTCODE_BIND_COMMUNITY:
				try {
					new GetFriendListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			// Cancelling either request closes this screen, because the list cannot be loaded
			// without its result.
			try {
				switch (requestCode) {
				case 4369:
					finish();
					break;
				case REQUESTCODE_BIND_COMMUNITY:
					finish();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 获取小区客服电话
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			// The progress dialog is requested before the network check, so every early return
			// also sends DISMISS_PROGRESS_DIALOG.
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean success = false;
			String message = null;
			// 判断是否有网络
			try {
				boolean hasNetwork = Utils.getNetWorkStatus(CustomerServiceCenterListActivity.this);
				// Without a network the thread toasts the connection error and returns before any
				// request is made. If the check itself throws, the request is still attempted.
				if (!hasNetwork) {
					message = resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.communityContact(MyApplication.communityId);
				// An empty response leaves success false and message null. A status of 0 means
				// success, with the entries under "result"; any other status takes its text from
				// "error".
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						JSONObject jsonObjectCustomerService;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObjectCustomerService = (JSONObject) jsonArray.get(i);
							CustomerService customerService = new CustomerService();
							customerService.setName(jsonObjectCustomerService.optString("name"));
							customerService.setIm(jsonObjectCustomerService.optString("im"));
							customerService.setPhone(jsonObjectCustomerService.optString("phone"));
							// Contacts are appended from this background thread; the adapter sees
							// them only after the REFRESH_VIEW message below is handled.
							mListFriend.add(customerService);
						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse or request failure replaces any earlier message with the generic
				// unknown-error text.
				message = resources.getString(R.string.error_unknow);
			}

			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}

			// REFRESH_VIEW is sent on failure as well, so the adapter is still attached, possibly
			// over an empty list.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Row view references. getView fills a new instance on every call instead of storing one on
	 * the row.
	 */
	private class HolderView {
		private TextView mTextViewCompany;
		private TextView mTextViewPhone;
		private ImageView mImageViewCall;
	}

	// 客服电话列表
	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the CustomerService at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused as it is, and only a missing one is inflated.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_customer_service_center, null);
			}

			HolderView holderView = new HolderView();
			holderView.mTextViewCompany = (TextView) view.findViewById(R.id.textview_item_company);
			holderView.mTextViewPhone = (TextView) view.findViewById(R.id.textview_item_phone);
			holderView.mImageViewCall = (ImageView) view.findViewById(R.id.imageview_item_call);

			try {
				// The position is copied into a final local so the click listener can read the
				// phone number from the list when it is clicked, not when the row is bound.
				final int mPosition = position;
				CustomerService customerService = mListFriend.get(mPosition);
				holderView.mTextViewCompany.setText(customerService.getName());
				holderView.mTextViewPhone.setText(customerService.getPhone());

				// listview点击事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

				// 拨打电话
				holderView.mImageViewCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							// ACTION_DIAL opens the dialer with the number filled in and does not
							// place the call. For a phone of 123456 the URI is "tel:123456".
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + mListFriend.get(mPosition).getPhone()));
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
