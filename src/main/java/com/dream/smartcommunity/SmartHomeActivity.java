/*
 * Shows a list of news items fetched from the server for one type. A background thread does each
 * load, and a main-thread Handler applies the results to the screen. onCreate reads the type from
 * the launching Intent, builds the views and starts a GetCommunityNewsListThread. Pull gestures
 * and a successful return from the bind-community request each start another load. Each thread
 * appends parsed items to the shared mListCommunityNews and posts messages that show a progress
 * dialog, toast errors, refresh the list and dismiss the dialog. CommunityNewsAdapter reads that
 * list directly and opens a detail screen when a row is tapped.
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

public class SmartHomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for myHandler, so that every UI change requested by the worker thread runs on
	 * the main thread.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;
	public static String INTENT_KEY_TYPE = "type";
	/**
	 * Matched in onActivityResult: RESULT_OK reloads the list, and any other result closes this
	 * screen.
	 */
	public static final int REQUESTCODE_BIND_COMMUNITY = 0x1112;

	private TextView tvBack, tvTitle;
	private PullToRefreshListView mPullToRefreshListViewCommunityNews;
	private CommunityNewsAdapter communityNewsAdapter;
	/**
	 * Shared list that the worker thread fills and the adapter reads. Only a pull-down clears it,
	 * so every other load appends to the items already present.
	 */
	private List<CommunityNews> mListCommunityNews 
									= new ArrayList<CommunityNews>();

	private Resources resources;
	private ProgressDialog mProgressDialog;
	private long lastTime = 0;
	/**
	 * Sent as a string to newsList and forwarded to the detail screen. It defaults to 1.
	 */
	private int type = 1;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_home_activity);
		try {
			// getIntExtra returns 1 when the extra is absent.
			type = getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resources = getResources();
		
		initViews();
		
		// Started after initViews so the list view exists when the thread's REFRESH_VIEW message
		// is handled.
		new GetCommunityNewsListThread().start();
	}

	private void initViews() {
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("智慧家居");
		
		mPullToRefreshListViewCommunityNews = (PullToRefreshListView)findViewById(
				R.id.pull_refresh_list);
		// With the mode DISABLED the pull gestures don't trigger, so the listener below runs only
		// when a mode that allows pulling is set.
		mPullToRefreshListViewCommunityNews.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListViewCommunityNews.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.logDebug("****onPullDownToRefresh");
						// Clears the data and drops the adapter, so the next REFRESH_VIEW builds a
						// fresh adapter. notifyDataSetChanged runs first so the list view sees the
						// empty count before the adapter is detached.
						mListCommunityNews.clear();
						if (null != communityNewsAdapter) {
							communityNewsAdapter.notifyDataSetChanged();
							communityNewsAdapter = null;
							mPullToRefreshListViewCommunityNews.setAdapter(
									null);
						}
						new GetCommunityNewsListThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.logDebug("****onPullUpToRefresh");
						// Nothing is cleared, and the request uses the same arguments as the first
						// load, so its results are appended after the current items.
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_BIND_COMMUNITY:
				try {
					new GetCommunityNewsListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there no matter
	 * which thread sends.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates and attaches the adapter, and later refreshes only
					// notify it. onRefreshComplete ends any pull indicator in either case.
					if (null == communityNewsAdapter) {
						communityNewsAdapter = 
								new CommunityNewsAdapter();
						mPullToRefreshListViewCommunityNews.setAdapter(
								communityNewsAdapter);
					} else {
						communityNewsAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewCommunityNews.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped first, so at most one progress
					// dialog is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							SmartHomeActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// If obj is null, toString throws, the catch swallows it and no toast appears.
					Utils.showToast(SmartHomeActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Runs one load: it shows the dialog, checks the network, calls newsList, parses the list into
	 * mListCommunityNews, then posts a toast on failure, REFRESH_VIEW and the dismiss, in that
	 * order.
	 */
	private class GetCommunityNewsListThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean flags = false;
			String message = null;
			boolean b;
			try {
				// With no network the thread toasts, dismisses the dialog and returns without
				// sending REFRESH_VIEW. If the check itself throws, the load continues.
				b = Utils.getNetWorkStatus(SmartHomeActivity.this);
				if (!b) {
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
				// "0" is sent when MyApplication.communityId is null or empty.
				String communityId = "0";
				if (!TextUtils.isEmpty(MyApplication.communityId)) {
					communityId = MyApplication.communityId;
				}
				String result = WrapperInterFace.newsList(
						MyApplication.user.getUid(), 
						MyApplication.user.getAccessToken(),
						type+"", communityId);
				// An empty response leaves flags false and message null, so the failure toast gets
				// a null text.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success. Each element of result.list becomes a CommunityNews,
					// and optString gives an empty string for a missing field instead of throwing.
					if (status == 0) {
						flags = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject(
								"result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray(
								"list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = null;
							jsonObjectCommunity = (JSONObject)jsonArrayResult.
									get(i);
							CommunityNews community = new CommunityNews();
							community.setId(jsonObjectCommunity.
									optString("news_id"));
							community.setTitle(jsonObjectCommunity.
									optString("title"));
							community.setContent(jsonObjectCommunity.
									optString("content"));
							community.setAuthorId(jsonObjectCommunity.
									optString("author_id"));
							community.setAuthor(jsonObjectCommunity.
									optString("author"));
							community.setTime(jsonObjectCommunity.
									optString("add_time"));
							community.setViews(jsonObjectCommunity.
									optString("views"));
							community.setImage(jsonObjectCommunity.
									optString("image_url"));
							community.setHeadline(jsonObjectCommunity.
									optString("headline"));
							community.setFileUrl(jsonObjectCommunity.
									optString("file_url"));
							mListCommunityNews.add(community);
						}
					} else {
						// A non-zero status takes the server's "error" text as the toast message.
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a JSON parse failure, sets a generic message. Items
				// added before the exception stay in the list.
				message = resources.getString(R.string.error_unknow);
			}
			if (!flags) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Sent on success and on failure alike, so the pull indicator is always reset and
			// whatever the list holds is shown.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class CommunityNewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListCommunityNews == null? 0: mListCommunityNews.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the CommunityNews. Callers must index mListCommunityNews
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int mPosition, View mView, ViewGroup parent) {
			View view = null;
			if (mView == null) {
				view = ((LayoutInflater)getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
						.list_item_community_news, null);
			} else {
				view = mView;
			}
			// A new holder is built and each child view is looked up again on every call. The
			// holder is never stored on the view.
			HolderView holdView = new HolderView();
			holdView.mTextViewTitle = (TextView)view.findViewById(R.id.
					textview_item_title);
			holdView.mTextViewDescript = (TextView)view.findViewById(
					R.id.textview_item_descript);
			holdView.mTextViewTime = (TextView)view.findViewById(
					R.id.textview_item_time);
			holdView.mImageViewIcon = (ImageView)view.findViewById(R.id.
					imageview_item_icon);
			try {
				CommunityNews element = mListCommunityNews.get(mPosition);
				holdView.mTextViewTitle.setText(element.getTitle());
				holdView.mTextViewDescript.setText(element.getHeadline());
				// add_time is taken as seconds and multiplied by 1000 for milliseconds, e.g.
				// "1500000000" becomes 1500000000000 before formatting as yyyy-MM-dd. A
				// non-numeric value throws here, and the catch then skips the image and click
				// listener for this row.
				holdView.mTextViewTime.setText(TimeUtil.longToString(
						Long.parseLong(element.getTime()) * 1000, 
						"yyyy-MM-dd"));
				// The server's image path is appended to a fixed host prefix. The drawable passed
				// to the options is the image loader's placeholder.
				ImageLoader.getInstance().displayImage(
						"http://www.news-images.example/" + element.getImage(), 
						holdView.mImageViewIcon, 
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(SmartHomeActivity.this, 
									CommunityNewsDetailActivity.class);
							// Forwards the current type and the tapped item. The cast needs
							// CommunityNews to be Serializable, and a failed cast is caught, so
							// nothing opens.
							intent.putExtra(
									CommunityNewsDetailActivity.INTENT_KEY_TYPE, 
									type);
							intent.putExtra(CommunityNewsDetailActivity.
									INTENT_KEY_NEWS, 
									(Serializable)mListCommunityNews.
									get(mPosition));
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

	/**
	 * Plain holder for one row's child views, filled anew in each getView call.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewDescript;
		private TextView mTextViewTime;
		private ImageView mImageViewIcon;
	}
}
