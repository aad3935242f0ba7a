/*
 * Shows the signed-in user's delivery addresses in a list where the user can add, edit, delete or
 * mark an address as default, or pick one to hand back to the caller. Network work runs on
 * short-lived threads (GetAddressListThread, RemoveAddressThread, SetDefaultAddressThread) that
 * call WrapperInterFace and report only by posting messages to myHandler. myHandler runs on the
 * main thread, where it touches the views, the progress dialog and mListAddress. A successful
 * delete or set-default, or a RESULT_OK return from the add/edit screen under request code 1,
 * clears the list and starts a fresh full fetch. The from extra decides whether tapping a row
 * opens the editor or returns that address as this activity's result.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Address;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressManagerListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Extra key read in onCreate. Its default 0 makes a row tap open the editor; any other value
	 * makes a row tap return the address and finish.
	 */
	public static String INTENT_KEY_FROM = "from";

	/**
	 * "what" codes handled by myHandler. Each worker thread posts a show-progress message first
	 * and a dismiss message last.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int CONTROL_SUCCESS = 5;

	private TextView tvBack;
	private TextView tvTitle;
	private ProgressDialog mProgressDialog;
	private PullToRefreshListView mPullToRefreshListViewProperty;
	private PropertyAdapter addressAdapter;
	private ProgressBar progressBar;
	/**
	 * Backing data for PropertyAdapter, changed only on the main thread. Worker threads build
	 * their own list and hand it over in a REFRESH_VIEW message.
	 */
	private List<Address> mListAddress = new ArrayList<Address>();
	private int currentPage = 1;
	private TextView tvAdd;
	private TextView tvEmpty;
	private Resources resources;
	/**
	 * Stays 0 unless the launching intent carries INTENT_KEY_FROM.
	 */
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manager_list_activity);
		resources = getResources();

		try {
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		// Started after initViews so the first REFRESH_VIEW finds the list view to attach the
		// adapter to.
		new GetAddressListThread().start();
	}

	/*
	 * initViews
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我收货地址");
		mPullToRefreshListViewProperty = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// DISABLED turns off both pull gestures, so the refresh listener below is not triggered by
		// the user while this mode is set.
		mPullToRefreshListViewProperty.setMode(PullToRefreshBase.Mode.DISABLED);

		mPullToRefreshListViewProperty
				.setOnRefreshListener(new OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						LogUtils.logDebug("****onPullDownToRefresh");
						// The list is emptied and the adapter notified before it is dropped, so
						// the view never reads positions that no longer exist. With addressAdapter
						// null, the next REFRESH_VIEW builds and attaches a new one.
						mListAddress.clear();
						if (addressAdapter != null) {
							addressAdapter.notifyDataSetChanged();
							addressAdapter = null;
							mPullToRefreshListViewProperty.setAdapter(null);
						}
						currentPage = 1;
						new GetAddressListThread().start();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						LogUtils.logDebug("****onPullUpToRefresh");
						// Runs the same full fetch as a pull-down; no page value is passed to the
						// thread.
						new GetAddressListThread().start();
					}
				});

		tvAdd = (TextView) findViewById(R.id.textview_add);
		tvEmpty = (TextView) findViewById(R.id.textview_empty);
		tvAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_add:
				Intent intent = new Intent();
				intent.setClass(AddressManagerListActivity.this,
						AddressManagerAddActivity.class);
				// Request code 1 is the only code onActivityResult reloads on.
				startActivityForResult(intent, 1);
				break;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK under request code 1 reloads, so backing out of add/edit leaves the list
		// as it was.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				try {
					mListAddress.clear();
					if (addressAdapter != null) {
						addressAdapter.notifyDataSetChanged();
						addressAdapter = null;
						mPullToRefreshListViewProperty.setAdapter(null);
					}
					currentPage = 1;
					new GetAddressListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/*
	 * UI updates posted from the worker threads
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same reset as a pull-down. The fetch it starts ends in REFRESH_VIEW, which rebuilds
			// the adapter.
			case CONTROL_SUCCESS:
				try {
					mListAddress.clear();
					if (addressAdapter != null) {
						addressAdapter.notifyDataSetChanged();
						addressAdapter = null;
						mPullToRefreshListViewProperty.setAdapter(null);
					}
					currentPage = 1;
					new GetAddressListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any dialog still tracked is dismissed and replaced, so at most one is
				// referenced. Its text is the string each thread puts in msg.obj.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							AddressManagerListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The dismissed dialog stays referenced until the next SHOW_PROGRESS_DIALOG
					// replaces it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(AddressManagerListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW:
				try {
					// A null obj keeps the current contents; otherwise the fetched list replaces
					// them. The adapter is created on the first refresh or after a reset, and is
					// only notified otherwise.
					if (msg.obj != null) {
						mListAddress.clear();
						mListAddress.addAll((List<Address>) msg.obj);
					}
					if (addressAdapter == null) {
						addressAdapter = new PropertyAdapter();
						mPullToRefreshListViewProperty
								.setAdapter(addressAdapter);
					} else {
						addressAdapter.notifyDataSetChanged();
					}
					// Ends the pull indicator whether or not a gesture started it.
					mPullToRefreshListViewProperty.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private class PropertyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListAddress == null ? 0 : mListAddress.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Address; callers read mListAddress directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured by the listeners below. They read mListAddress when clicked, not when
			// bound, so they act on whatever entry sits at this index at that moment.
			final int mPosition = position;
			View view = convertView;
			// A recycled row is reused as is; a new row is inflated only when there is none to
			// recycle.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.list_item_address_manager, null);
			}
			// A fresh holder is made on every call and the views are looked up again; it is never
			// stored on the row.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mTextViewPhone = (TextView) view
					.findViewById(R.id.textview_item_phone);
			holderView.mTextViewAddress = (TextView) view
					.findViewById(R.id.textview_item_address);
			holderView.mTextViewSetDefault = (TextView) view
					.findViewById(R.id.textview_item_set_default);
			holderView.mTextViewEditAddress = (TextView) view
					.findViewById(R.id.textview_item_edit_address);
			holderView.mTextViewDeleteAddress = (TextView) view
					.findViewById(R.id.textview_item_delete_address);
			try {
				Address address = mListAddress.get(mPosition);
				String isDefault = address.getIsDefault();
				// Only the exact string "1" counts as default. Any other value, including an empty
				// string for a missing key, shows the unchecked icon.
				if ("1".equals(isDefault)) {
					holderView.mTextViewSetDefault
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources()
											.getDrawable(
													R.drawable.check_default_address_icon),
									null, null, null);
				} else {
					holderView.mTextViewSetDefault
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources()
											.getDrawable(
													R.drawable.no_check_default_address_icon),
									null, null, null);
				}
				holderView.mTextViewName.setText(address.getConsignee());
				holderView.mTextViewPhone.setText(address.getPhoneMobile());
				holderView.mTextViewAddress.setText(address.getAddress());

				// Listeners are set again on every bind, so a recycled row never keeps a previous
				// position's handler.
				holderView.mTextViewSetDefault
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// The thread reports success with CONTROL_SUCCESS, which
									// reloads the whole list so the default icons match the
									// server.
									new SetDefaultAddressThread(
											mListAddress.get(mPosition))
											.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				holderView.mTextViewDeleteAddress
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									new RemoveAddressThread(
											mListAddress.get(mPosition))
											.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				holderView.mTextViewEditAddress
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent();
									intent.setClass(
											AddressManagerListActivity.this,
											AddressManagerAddActivity.class);
									// The address goes to the editor as a Serializable extra with
									// INTENT_KEY_FROM set to 1. Request code 1 makes a saved edit
									// reload this list.
									intent.putExtra(
											AddressManagerAddActivity.INTENT_KEY_ADDRESS,
											(Serializable) mListAddress
													.get(mPosition));
									intent.putExtra(
											AddressManagerAddActivity.INTENT_KEY_FROM,
											1);
									startActivityForResult(intent, 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							// When from is 0 the row acts like the edit button. Otherwise the
							// chosen address becomes this activity's RESULT_OK data and the screen
							// closes.
							if(from == 0){
								intent.setClass(AddressManagerListActivity.this,
										AddressManagerAddActivity.class);
								intent.putExtra(
										AddressManagerAddActivity.INTENT_KEY_ADDRESS,
										(Serializable) mListAddress.get(mPosition));
								intent.putExtra(
										AddressManagerAddActivity.INTENT_KEY_FROM, 1);
								startActivityForResult(intent, 1);
							}else{
								intent.putExtra(AddressManagerAddActivity.INTENT_KEY_ADDRESS, (Serializable)mListAddress.get(mPosition));
								setResult(RESULT_OK,intent);
								finish();
							}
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
	 * Groups the six row views for one getView call; it is rebuilt on every bind.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewPhone;
		private TextView mTextViewAddress;
		private TextView mTextViewSetDefault;
		private TextView mTextViewEditAddress;
		private TextView mTextViewDeleteAddress;
	}

	/*
	 * Thread GetAddressListThread
	 */
	private class GetAddressListThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The progress dialog is requested before the connectivity check, so every exit path
			// below must post DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean isNetworkConnected = false;
			boolean success = false;
			String message = null;
			List<Address> fetched = new ArrayList<Address>();
			try {
				isNetworkConnected = Utils
						.getNetWorkStatus(AddressManagerListActivity.this);
				// When offline, a toast is posted, the dialog is dismissed and the thread returns
				// without REFRESH_VIEW, so the shown list stays as it was. If the check itself
				// throws, the fetch goes ahead.
				if (!isNetworkConnected) {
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
				// Needs MyApplication.user to be set; an exception here ends in the generic error
				// message below.
				String result = WrapperInterFace.userAddressList(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());
				// An empty response leaves success false and message null.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success and the "result" array is parsed; any other status
					// takes the server's "error" text as the toast.
					if (status == 0) {
						success = true;
						JSONArray jsonArrayResult = jsonObject
								.getJSONArray("result");
						// Entries are read with optString, so a missing key becomes an empty
						// string rather than an error. For example, a two-object "result" array
						// gives two Address objects in server order.
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectAddress = (JSONObject) jsonArrayResult
									.get(i);
							Address address = new Address();
							address.setId(jsonObjectAddress
									.optString("addr_id"));
							address.setUserId(jsonObjectAddress
									.optString("user_id"));
							address.setConsignee(jsonObjectAddress
									.optString("consignee"));
							address.setRegionId(jsonObjectAddress
									.optString("region_id"));
							address.setRegionName(jsonObjectAddress
									.optString("region_name"));
							address.setAddress(jsonObjectAddress
									.optString("address"));
							address.setZipcode(jsonObjectAddress
									.optString("zipcode"));
							address.setPhoneTel(jsonObjectAddress
									.optString("phone_tel"));
							address.setPhoneMobile(jsonObjectAddress
									.optString("phone_mob"));
							address.setIsDefault(jsonObjectAddress
									.optString("is_default"));
							fetched.add(address);
						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from the network, JSON parsing or a non-object element, replaces
				// the message with the generic error. If it happens after status 0 was read,
				// success stays true and the entries parsed before it are still shown.
				message = resources.getString(R.string.error_unknow);
			}
			// Exactly one of REFRESH_VIEW or a toast is posted, then the dismiss. The handler
			// processes them in the order they were sent.
			if (success) {
				msg = new Message();
				msg.what = REFRESH_VIEW;
				msg.obj = fetched;
				myHandler.sendMessage(msg);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/*
	 * Thread RemoveAddressThread
	 */
	private class RemoveAddressThread extends Thread {
		/**
		 * The entry chosen when the row's delete view was clicked; only its id is sent.
		 */
		Address address;

		public RemoveAddressThread(Address address) {
			this.address = address;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = AddressManagerListActivity.this
					.getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			boolean isNetworkConnected = false;
			boolean success = false;
			String message = null;
			try {
				isNetworkConnected = Utils
						.getNetWorkStatus(AddressManagerListActivity.this);
				if (!isNetworkConnected) {
					message = AddressManagerListActivity.this
							.getString(R.string.connection_error);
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
				// The server removes the address by its id for the current user and token.
				String result = WrapperInterFace.userAddressRemove(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), address.getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						message = "删除成功！";
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = AddressManagerListActivity.this
						.getString(R.string.error_unknow);
			}
			// On success the reload is posted before the toast. On failure only the toast and
			// dismiss follow, and the list is not changed.
			if (success) {
				myHandler.sendEmptyMessage(CONTROL_SUCCESS);
			}
			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/*
	 * Thread SetDefaultAddressThread
	 */
	private class SetDefaultAddressThread extends Thread {
		/**
		 * The entry chosen when the row's set-default view was clicked; only its id is sent.
		 */
		Address address;

		public SetDefaultAddressThread(Address address) {
			this.address = address;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = AddressManagerListActivity.this
					.getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			boolean isNetworkConnected = false;
			boolean success = false;
			String message = null;
			try {
				isNetworkConnected = Utils
						.getNetWorkStatus(AddressManagerListActivity.this);
				if (!isNetworkConnected) {
					message = AddressManagerListActivity.this
							.getString(R.string.connection_error);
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
				// The server marks this id as the user's default; the new default state is shown
				// only after the reload.
				String result = WrapperInterFace.userAddressSetDefault(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), address.getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						message = "设置成功！";
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = AddressManagerListActivity.this
						.getString(R.string.error_unknow);
			}
			// Same posting order as the delete thread: the reload on success, then the toast, then
			// the dismiss.
			if (success) {
				myHandler.sendEmptyMessage(CONTROL_SUCCESS);
			}
			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
