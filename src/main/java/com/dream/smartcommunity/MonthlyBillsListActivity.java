/*
 * Shows a list of monthly bills and lets the user open an external payment app from each row.
 * onCreate binds the views and starts GetFriendListThread, which builds the bill rows off the main
 * thread. The thread posts every UI change (progress dialog, toast, list refresh) as a message to
 * myHandler, the only code that writes mListFriend. The adapter reads mListFriend directly, so
 * rows must be replaced on the main thread before notifyDataSetChanged. A successful result for
 * request code 4369 reruns the thread, and the pay button falls back to download() when the
 * payment app is missing.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.MonthBill;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MonthlyBillsListActivity extends BaseRequestLoginActivity implements View.OnClickListener {
	private TextView tvBack;
	private ProgressBar progressBar;
	private TextView tvTitle;
	private FriendAdapter friendAdapter;
	private ListView mListViewSort;
	private ListView mPullToRefreshListViewFriend;
	/**
	 * Backing list for FriendAdapter; it is only cleared and refilled, never reassigned, so the
	 * adapter always reads the same instance.
	 */
	private List<MonthBill> mListFriend = new ArrayList<MonthBill>();

	private Resources resources;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Message codes handled by myHandler; worker threads send these instead of touching views
	 * themselves.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_bills_list_activity);
		resources = this.getResources();
		initViews();
		// Loading starts after initViews, so the list view already exists when the first
		// REFRESH_VIEW is handled.
		new GetFriendListThread().start();
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread; each case catches its own exceptions so one bad message only logs.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Only a List payload replaces the rows; any other obj still refreshes the
					// adapter with the current rows.
					if (msg.obj instanceof List) {
						mListFriend.clear();
						mListFriend.addAll((List<MonthBill>) msg.obj);
					}
					// The adapter is created on the first refresh and reused afterwards, so later
					// refreshes only notify.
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
					// Any dialog already open is dismissed and dropped first, so repeated show
					// requests never stack dialogs; msg.obj supplies the message text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(MonthlyBillsListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					// The null check covers a dismiss that arrives before any show, or after
					// dialog creation failed.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj must be non-null; a null payload throws here and is only logged.
					Utils.showToast(MonthlyBillsListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("每月账单");
		mPullToRefreshListViewFriend = (ListView) findViewById(R.id.pull_refresh_list);
	}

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
			// Row count follows mListFriend, so it is 0 until the first REFRESH_VIEW fills the
			// list.
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position itself rather than the bill object.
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
			// A recycled row is reused as is; only a missing row is inflated, with a null parent.
			if (convertView == null) {
				LayoutInflater factory = (LayoutInflater) MonthlyBillsListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = factory.inflate(R.layout.list_item_monthly_bills, null);
			}
			// Collects this row's child views so the bill at this position can be bound to them.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);

			holderView.mTextViewCompany = (TextView) view.findViewById(R.id.textview_item_company);

			holderView.mTextViewAccount = (TextView) view.findViewById(R.id.textview_item_account);
			holderView.mTextViewMoney = (TextView) view.findViewById(R.id.textview_item_money);
			holderView.mImageViewPayNow = (ImageView) view.findViewById(R.id.imageview_item_pay);
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);

			try {
				// Binding runs inside try, so an out-of-range position or a bad icon id only logs
				// and returns the row unbound.
				MonthBill monthBill = mListFriend.get(mPosition);
				holderView.mTextViewName.setText(monthBill.getTitle());
				holderView.mTextViewCompany.setText(monthBill.getCompany());
				holderView.mTextViewAccount.setText(monthBill.getAccount());
				holderView.mTextViewMoney.setText(monthBill.getMoney());
				holderView.mImageViewIcon.setImageResource(monthBill.getIconId());

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				holderView.mImageViewPayNow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 若安装了翼支付，点击跳转到翼支付
						try {
							// Package and launcher activity of the external payment app; clsName
							// is the package name with the activity's simple name appended.
							String packageName = "com.chinatelecom.bestpayclient";
							String clsName = packageName + ".BufferActivity";
							// When installed, the app is started by explicit component with MAIN
							// and LAUNCHER; otherwise a toast is shown and its installer is queued
							// for download.
							if (Utils.isAppInstalled(MonthlyBillsListActivity.this, packageName)) {
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								ComponentName cn = new ComponentName(packageName, clsName);
								intent.setComponent(cn);
								startActivity(intent);
							} else {
								Utils.showToast(MonthlyBillsListActivity.this, "请先安装翼支付！");
								// download() only enqueues the file with the system
								// DownloadManager and returns without waiting for it.
								download("https://www.bestpay.com.cn/upload/BestpayV3.6.5_20140928_2_A_common.apk");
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
	 * Runs one load sequence: show dialog, check network, build rows, refresh, dismiss; every UI
	 * effect goes through myHandler because this runs off the main thread.
	 */
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			try {
				// If the check reports offline, a toast and a dismiss are posted and the thread
				// exits without a refresh, so the list keeps its earlier rows; if the check itself
				// throws, loading continues.
				boolean b = Utils.getNetWorkStatus(MonthlyBillsListActivity.this);
				if (!b) {
					String result = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = result;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rows are gathered in a local list and handed over in one message, so this thread
			// never changes mListFriend.
			List<MonthBill> loaded = new ArrayList<MonthBill>();
			try {
				// The handler clears the list before adding these, so a rerun from onActivityResult
				// replaces the rows instead of duplicating them.
				MonthBill monthBill1 = new MonthBill();
				monthBill1.setTitle("水费");
				monthBill1.setCompany("缴费单位:\t江西自来水公司");
				monthBill1.setAccount("水费户号:\t565534");
				monthBill1.setMoney("欠费金额:\t45.34");
				monthBill1.setIconId(R.drawable.water_bill);

				MonthBill monthBill2 = new MonthBill();
				monthBill2.setTitle("电费");
				monthBill2.setCompany("缴费单位:\t南昌供电局");
				monthBill2.setAccount("电费户号:\t565534");
				monthBill2.setMoney("欠费金额:\t445.34");
				monthBill2.setIconId(R.drawable.electricity_bill);

				MonthBill monthBill3 = new MonthBill();
				monthBill3.setTitle("燃气费");
				monthBill3.setCompany("缴费单位:\t南昌燃气局");
				monthBill3.setAccount("燃气户号:\t565534");
				monthBill3.setMoney("欠费金额:\t48.34");
				monthBill3.setIconId(R.drawable.gas_bill);

				MonthBill monthBillCompany = new MonthBill();
				monthBillCompany.setTitle("物业费");
				monthBillCompany.setCompany("业\t\t\t\t主:\t张三");
				monthBillCompany.setAccount("月\t\t\t\t份:\t5月~7月");
				monthBillCompany.setMoney("金\t\t\t\t额:\t45.34");
				monthBillCompany.setIconId(R.drawable.my_property);
				// The property bill is added first so it is the top row, followed by water,
				// electricity and gas.
				loaded.add(monthBillCompany);
				loaded.add(monthBill1);
				loaded.add(monthBill2);
				loaded.add(monthBill3);
			} catch (Exception e) {
				e.printStackTrace();
				// On a build error a toast is posted, but REFRESH_VIEW still follows with whatever
				// rows were added, possibly an empty list that clears the screen.
				String result = resources.getString(R.string.error_unknow);
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = result;
				myHandler.sendMessage(msg1);
			}
			// REFRESH_VIEW is queued before DISMISS, and the handler processes them in that order,
			// so rows are in place when the dialog closes.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		}
	}

	/**
	 * Per-row view references filled in getView.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewCompany;
		private ImageView mImageViewPayNow;
		private TextView mTextViewAccount;
		private TextView mTextViewMoney;
		private ImageView mImageViewIcon;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 equals Activity.RESULT_OK, so only a successful result with request code 4369
		// reloads; each reload starts a new thread.
		if (-1 == resultCode) {
			switch (requestCode) {
			case 4369:
				try {
					new GetFriendListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	private void download(String url) {
		try {
			DownloadManager downloadManager;
			DownloadManager.Request request;
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			// Spaces are escaped as %20 only in the request URI; the file name is the raw text
			// after the last slash, so ".../a b.apk" is titled and saved as "a b.apk" while the
			// request uses "a%20b.apk".
			request = new DownloadManager.Request(Uri.parse(url.replaceAll(" ", "%20")));
			String filename = url.substring(url.lastIndexOf("/") + 1);
			request.setTitle(filename);
			// The file goes into the "kuaihuo" directory of public external storage.
			request.setDestinationInExternalPublicDir("kuaihuo", filename);
			// The MIME type is chosen from the lower-cased extension; any unrecognized extension
			// falls back to the package-archive type, the same as .apk.
			if (url.toLowerCase().endsWith(".apk")) {
				request.setMimeType("application/vnd.android.package-archive");
			} else if (url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg")
					|| url.toLowerCase().endsWith(".bmp")) {
				request.setMimeType("image/*");
			} else if (url.toLowerCase().endsWith(".3gp") || url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".avi")
					|| url.toLowerCase().endsWith(".asf")) {
				request.setMimeType("video/*");
			} else if (url.toLowerCase().endsWith(".aif") || url.toLowerCase().endsWith(".mp3") || url.toLowerCase().endsWith(".wmv")
					|| url.toLowerCase().endsWith(".wma")) {
				request.setMimeType("audio/*");
			} else {
				request.setMimeType("application/vnd.android.package-archive");
			}
			// The system notification is shown while the download runs and stays after it
			// completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			long id = downloadManager.enqueue(request);
			// Stores the DownloadManager id under the APK download key, overwriting any id saved
			// by an earlier call.
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_APK_DOWNLOAD_ID, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
