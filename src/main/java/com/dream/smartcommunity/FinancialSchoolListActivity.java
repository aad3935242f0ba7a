/*
 * Shows a list of news items for one category, chosen by the "type" intent extra, which also sets
 * the screen title. A GetCommunityNewsListThread fetches the list from the server, parses the JSON
 * into CommunityNews objects and appends them to mListCommunityNews. It never touches views; it
 * posts message codes to myHandler, which shows or dismisses the progress dialog, shows toasts and
 * binds or refreshes the adapter on the handler's thread. The adapter reads the same shared list,
 * and tapping a row opens CommunityNewsDetailActivity with the type and that item.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityNews;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinancialSchoolListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for myHandler; the worker thread sends these instead of touching views itself.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	/**
	 * In onActivityResult, RESULT_OK for this code reloads the list and any other result closes
	 * this screen.
	 */
	public static final int REQUESTCODE_BIND_COMMUNITY = 0x1112;
	public static String INTENT_KEY_TYPE = "type";

	private ProgressDialog mProgressDialog;
	private TextView tvBack;
	private TextView tvTitle;
	private ProgressBar progressBar;
	private PullToRefreshListView mPullToRefreshListViewCommunityNews;
	/**
	 * Filled by the worker thread and read by the adapter; loads append to it, and only pull-down
	 * clears it first.
	 */
	private List<CommunityNews> mListCommunityNews = new ArrayList<CommunityNews>();
	private CommunityNewsAdapter communityNewsAdapter;
	private Resources resources;
	private long lastTime = 0;
	/**
	 * Values 1, 2 and 3 pick the title; the value is also sent as a string to newsList and passed
	 * on to the detail screen.
	 */
	private int type = 1;

	/**
	 * Created during activity construction, so messages are handled on that thread's looper; each
	 * case catches its own exceptions so one bad message cannot end handling.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates and attaches the adapter; later ones only notify.
					// Pull-down sets the adapter to null, so the next refresh attaches a new one.
					if (communityNewsAdapter == null) {
						communityNewsAdapter = new CommunityNewsAdapter();
						mPullToRefreshListViewCommunityNews.setAdapter(communityNewsAdapter);
					} else {
						communityNewsAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewCommunityNews.onRefreshComplete();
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
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog still showing from an earlier load is dismissed and replaced, so
					// only the latest one is referenced; msg.obj must be a String here.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(FinancialSchoolListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(FinancialSchoolListActivity.this, msg.obj.toString());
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
		setContentView(R.layout.community_news_list_activity);
		try {
			// Falls back to 1 when the extra is absent.
			type = getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resources = getResources();
		initViews();
		// Any other value keeps the title that initViews already set.
		switch (type) {
		case 1:
			tvTitle.setText("社区新闻");
			break;
		case 2:
			tvTitle.setText("理财学院");
			break;
		case 3:
			tvTitle.setText("翼家人");
			break;
		default:
			break;
		}
		// Started only after initViews, because the thread's messages act on the list view.
		new GetCommunityNewsListThread().start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("社区新闻");
		mPullToRefreshListViewCommunityNews = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Mode is DISABLED, so the refresh listener below is registered but not enabled by this
		// setting.
		mPullToRefreshListViewCommunityNews.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListViewCommunityNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Pull-down empties the list and detaches the adapter so REFRESH_VIEW rebuilds it;
				// pull-up starts a load without clearing, so new items are appended.
				mListCommunityNews.clear();
				if (communityNewsAdapter != null) {
					communityNewsAdapter.notifyDataSetChanged();
					communityNewsAdapter = null;
					mPullToRefreshListViewCommunityNews.setAdapter(null);
				}
				new GetCommunityNewsListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetCommunityNewsListThread().start();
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUESTCODE_BIND_COMMUNITY:
				try {
					new GetCommunityNewsListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} else {
			switch (requestCode) {
			case REQUESTCODE_BIND_COMMUNITY:
				try {
					finish();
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
	 * Built fresh in every getView call and never stored as a view tag, so the lookups repeat on
	 * each bind.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewDescript;
		private TextView mTextViewTime;
		private ImageView mImageViewIcon;
	}

	private class CommunityNewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListCommunityNews == null ? 0 : mListCommunityNews.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the CommunityNews at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			// A recycled row is reused as is; only a null convertView is inflated, with no parent.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_community_news, null);
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) convertView.findViewById(R.id.textview_item_title);
			holderView.mTextViewDescript = (TextView) convertView.findViewById(R.id.textview_item_descript);
			holderView.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
			holderView.mImageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_item_icon);
			try {
				CommunityNews communityNews = mListCommunityNews.get(mPosition);
				holderView.mTextViewTitle.setText(communityNews.getTitle());
				holderView.mTextViewDescript.setText(communityNews.getHeadline());
				// add_time holds seconds; for example "1500000000" times 1000 gives 1500000000000
				// ms for formatting. If parsing throws, the catch below skips the image and the
				// click listener for this row.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(communityNews.getTime())*1000, "yyyy-MM-dd"));
				// The image path from the server is appended to a fixed base address; the warranty
				// icon drawable is passed as the loader's option.
				ImageLoader.getInstance().displayImage("http://www.smartcommunity.example/"+communityNews.getImage(), holderView.mImageViewIcon,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

				// The listener captures mPosition and reads the list again on click, so it opens
				// whatever item is at that index at the time of the tap.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(FinancialSchoolListActivity.this, CommunityNewsDetailActivity.class);
							intent.putExtra(CommunityNewsDetailActivity.INTENT_KEY_TYPE, type);
							intent.putExtra(CommunityNewsDetailActivity.INTENT_KEY_NEWS, (Serializable) mListCommunityNews.get(mPosition));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Each run shows the progress dialog, checks the network, calls newsList, parses the reply
	 * into the shared list, then reports an error if needed and always requests a refresh and
	 * dialog dismissal.
	 */
	private class GetCommunityNewsListThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
		
			boolean isOperateSuccess = false;
			String msg_error = null;

			try {
				// When offline, the thread shows a toast, dismisses the dialog and returns without
				// sending REFRESH_VIEW.
				boolean b = Utils.getNetWorkStatus(FinancialSchoolListActivity.this);
				if (!b) {
					msg_error = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = msg_error;
					myHandler.sendMessage(msg2);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// Falls back to "0" when the application holds no community id.
				String communityId = "0";
				if (!TextUtils.isEmpty(MyApplication.communityId)) {
					communityId = MyApplication.communityId;
				}
				String result = WrapperInterFace.newsList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), type+"",
						communityId);

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success and the list sits under result.list; any other status
					// uses the "error" field as the toast text.
					if (status == 0) {
						isOperateSuccess = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
				
						// Items are appended to the existing list, so loads that do not clear it
						// first (the initial one, pull-up and the bind result) add to what is
						// already there.
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							CommunityNews community = new CommunityNews();
							// optString returns an empty string for a missing key, so absent
							// fields do not throw.
							community.setId(jsonObjectCommunity.optString("news_id"));
							community.setTitle(jsonObjectCommunity.optString("title"));
							community.setContent(jsonObjectCommunity.optString("content"));
							community.setAuthorId(jsonObjectCommunity.optString("author_id"));
							community.setAuthor(jsonObjectCommunity.optString("author"));
							community.setTime(jsonObjectCommunity.optString("add_time"));
							community.setViews(jsonObjectCommunity.optString("views"));
							community.setImage(jsonObjectCommunity.optString("image_url"));
							community.setHeadline(jsonObjectCommunity.optString("headline"));
							community.setFileUrl(jsonObjectCommunity.optString("file_url"));
							mListCommunityNews.add(community);
						}
					} else {
						msg_error = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				// Any exception, including malformed JSON, switches the message to the generic
				// error text; if it happens after status 0, isOperateSuccess is already true and
				// no toast follows.
				e.printStackTrace();
				msg_error = resources.getString(R.string.error_unknow);
			}

			// An empty reply leaves isOperateSuccess false and msg_error null.
			if (!isOperateSuccess) {
				Message msg3 = new Message();
				msg3.what = SHOW_TOAST_MESSAGE;
				msg3.obj = msg_error;
				myHandler.sendMessage(msg3);
			}
			// Sent on success and failure alike, so the pull indicator always ends; the handler
			// processes these two messages after the toast, in the order they are sent.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
