/*
 * Lets the user pick a social label by searching for it, or add the typed keywords as a new label,
 * and returns the choice as the activity result. Typing, a pull down or a pull up starts a
 * GetFriendListThread that fetches a page for the current keywords off the UI thread, and the add
 * button starts an AddLabelThread. Both threads reach the UI only by posting messages to
 * myHandler, which shows and hides a single progress dialog, shows toasts, appends pages to
 * mListFriend and finishes the activity. currentPage, loads and mListFriend change only on the UI
 * thread; worker threads read keywords and currentPage but change neither.
 */
package com.dream.smartcommunity.social;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.SocialLabel;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialLabelChooseListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * view_id is read from the starting intent and put back unchanged beside the chosen label
	 * under extra, so every OK result carries the same id it was started with.
	 */
	public static String INTENT_KEY_VIEW_ID = "view_id";
	public static String INTENT_KEY_EXTRA = "extra";

	/**
	 * Message codes for myHandler; workers post these so that every view, toast and dialog change
	 * runs on the UI thread.
	 */
	private static final int REFRESH_VIEW = 0x001;
	private static final int SHOW_PROGRESS_DIALOG = 0x002;
	private static final int DISMISS_PROGRESS_DIALOG = 0x003;
	private static final int SHOW_TOAST_MESSAGE = 0x004;
	private static final int ADD_LABEL_SUCCESS = 0x005;

	private EditText etKeywords;
	private TextView tvAddLabel;
	private TextView tvBack;
	private TextView tvNext;
	private PullToRefreshListView mPullToRefreshListViewFriend;
	private ProgressDialog mProgressDialog;
	private List<SocialLabel> mListFriend = new ArrayList<SocialLabel>();
	
	private ProgressBar progressBar;

	private FriendAdapter friendAdapter;
	
	/**
	 * The 1-based page the next load asks for; it is reset to 1 whenever the list is cleared and
	 * moved forward only by myHandler when a current load returns rows.
	 */
	private int currentPage = 1;
	/**
	 * The number of loads started, and of keyword clears that start none. Only the last load's rows
	 * are taken, so a load still running when the keywords change or a pull starts over adds nothing.
	 */
	private int loads = 0;
	private String keywords = "";
	private String viewId = "";

	private Resources resources;
	
	/**
	 * Filled by AddLabelThread from the server reply and returned once ADD_LABEL_SUCCESS arrives,
	 * which the thread posts only after it has finished writing the fields.
	 */
	private SocialLabel socialLabelAdd = new SocialLabel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with the transparent
		// style.
		setTheme(R.style.Transparent);
		setContentView(R.layout.social_label_choose_list_activity);
		try {
			// viewId may be null if the extra is absent; it is passed back as is in every OK
			// result.
			viewId = getIntent().getStringExtra(INTENT_KEY_VIEW_ID);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		resources = getResources();
		
		initViews();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvNext = (TextView) findViewById(R.id.textview_next);
		etKeywords = (EditText) findViewById(R.id.edittext_search);
		tvAddLabel = (TextView) findViewById(R.id.textview_add_label);
		
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvAddLabel.setOnClickListener(this);
		etKeywords.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts a fresh search: rows are cleared, the adapter is detached so
				// the next REFRESH_VIEW builds a new one, and paging restarts at page 1.
				try {
					keywords = s.toString();
					// The button text shows exactly the keywords that the add button would submit.
					tvAddLabel.setText("点击添加标签:" + keywords);
					mListFriend.clear();
					if (friendAdapter != null) {
						// Notifying before detaching makes the list drop its old rows instead of
						// keeping a stale count.
						friendAdapter.notifyDataSetChanged();
						friendAdapter = null;
						mPullToRefreshListViewFriend.setAdapter(null);
					}
					currentPage = 1;
					if (TextUtils.isEmpty(keywords)) {
						loads++;
						Utils.showToast(SocialLabelChooseListActivity.this, "请输入关键字");
					} else {
						new GetFriendListThread().start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置拉动监听器
		mPullToRefreshListViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// A pull down repeats the text watcher's reset for the same keywords.
				mListFriend.clear();
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				if (TextUtils.isEmpty(keywords)) {
					Utils.showToast(SocialLabelChooseListActivity.this, "请输入关键字");
				} else {
					new GetFriendListThread().start();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// A pull up asks for currentPage with no reset, so rows are appended; if the last
				// page came back empty, currentPage did not move and the same page is asked for
				// again.
				new GetFriendListThread().start();
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
			// Back and next both close the screen with no label.
			case R.id.textview_next:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.textview_add_label:
				// The typed keywords become the new label's text.
				if (TextUtils.isEmpty(keywords)) {
					Utils.showToast(this, "请输入关键字");
				} else {
					new AddLabelThread().start();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Rows are taken only from the newest load: arg1 is the number the thread took
					// and arg2 its page step, 1 if it got rows and 0 otherwise. For example, with
					// loads at 3, a reply tagged 2 is dropped, while a reply tagged 3 with 20 rows
					// is appended and moves currentPage from 1 to 2. The no-network reply carries
					// no list, so it only ends the refresh.
					if (msg.obj instanceof List && msg.arg1 == loads) {
						mListFriend.addAll((List<SocialLabel>) msg.obj);
						currentPage += msg.arg2;
					}
					// The adapter is built lazily after a clear; otherwise the existing one is
					// told of the new rows.
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
					// This runs for every REFRESH_VIEW, including failed and stale loads, so the
					// pull indicator always stops.
					mPullToRefreshListViewFriend.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed before it is replaced, so at most one is
					// ever showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils
							.getProgressDialog(
									SocialLabelChooseListActivity.this,
									(String) msg.obj);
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
					Utils.showToast(SocialLabelChooseListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_LABEL_SUCCESS:
				try {
					// The new label is returned in the same shape as a label picked from the list.
					Intent intent = new Intent();
					intent.putExtra(INTENT_KEY_EXTRA, socialLabelAdd);
					intent.putExtra(INTENT_KEY_VIEW_ID, viewId);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * On a worker thread, it shows the dialog, checks the network, and posts the keywords with the
	 * signed-in user's uid and token. A status of 0 fills socialLabelAdd from the result object;
	 * any other status toasts the server's error string, and an exception toasts the generic
	 * error.
	 */
	private class AddLabelThread extends Thread {
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(
					R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean b = false;
			String message = null;
			boolean success = false;
			
			try {
				// If the network check itself throws, the request is still attempted.
				b = Utils.getNetWorkStatus(SocialLabelChooseListActivity.this);
				if (!b) {
					message = resources.getString(
							R.string.connection_error);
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
				String result = WrapperInterFace.userShowLabelAdd(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(),
						keywords);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
						
						socialLabelAdd.setId(jsonObjectResult.optString("label_id"));
						socialLabelAdd.setText(jsonObjectResult.optString("text"));
						socialLabelAdd.setType(jsonObjectResult.optString("type"));
						socialLabelAdd.setRelation(jsonObjectResult.optString("relation"));
					} else {
						message = jsonObject.getString("error");
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(
						R.string.error_unknow);
			}
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(ADD_LABEL_SUCCESS);
			}
			// Posted last, after the toast or the success message; the handler takes messages in
			// order, so the dialog closes after those have run.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Loads one page of labels for the current keywords; myHandler appends it to mListFriend and
	 * takes its page step if no later load has started.
	 */
	private class GetFriendListThread extends Thread {
		/**
		 * The number is taken when the thread object is built on the UI thread, not when it runs,
		 * so the most recently created thread always holds the highest number.
		 */
		private final int load = ++loads;

		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(
					R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean b = false;
			String message = null;
			boolean success = false;
			
			try {
				b = Utils.getNetWorkStatus(SocialLabelChooseListActivity.this);
				if (!b) {
					message = resources.getString(
							R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					// An empty REFRESH_VIEW is still sent so the pull indicator stops even though
					// nothing loads.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int advance = 0;
			List<SocialLabel> loaded = new ArrayList<SocialLabel>();
			try {
				// keywords and currentPage are read when the thread runs, not when it was created.
				String result = WrapperInterFace.showLabelList(
						keywords,
						currentPage,
						MyApplication.DEFAULT_PAGE_COUNT);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONArray jsonArrayResult = jsonObject.getJSONObject("result").getJSONArray("list");
						// An empty list leaves advance at 0, so no page is skipped; success stays
						// true, so no toast appears.
						if (jsonArrayResult != null && jsonArrayResult.length() > 0) {
							for (int i = 0; i < jsonArrayResult.length(); i++) {
								JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
								SocialLabel community = new SocialLabel();
								
								community.setId(jsonObjectCommunity.optString("label_id"));
								community.setText(jsonObjectCommunity.optString("text"));
								community.setType(jsonObjectCommunity.optString("type"));
								community.setRelation(jsonObjectCommunity.optString("relation"));
								loaded.add(community);
							}
							advance = 1;
						}
					} else {
						message = jsonObject.getString("error");
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(
						R.string.error_unknow);
			}
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Posted on every path past the network check, with an empty list on failure, so a
			// stale or failed load still ends the refresh.
			myHandler.obtainMessage(REFRESH_VIEW, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Shows each label's text as a row; tapping a row ends the activity with that label and viewId
	 * as an OK result.
	 */
	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, so rows are read from mListFriend by index
			// rather than through the adapter.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			View view = null;
			HolderView holderView = null;
			if (convertView == null) {
				// A new row view is inflated only when the list has no recycled view to reuse.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_social_label_choose,
						null);
			} else {
				view = convertView;
			}
			holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) view
					.findViewById(R.id.textview_item_name);
			try {
				final SocialLabel friend = mListFriend.get(mPosition);
				holderView.mTextViewTitle.setText(friend.getText());
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							// The label is looked up again by position when the row is clicked,
							// not when the row is drawn.
							intent.putExtra(INTENT_KEY_EXTRA, mListFriend.get(mPosition));
							intent.putExtra(INTENT_KEY_VIEW_ID, viewId);
							setResult(RESULT_OK, intent);
							finish();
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
	}
}
