/*
 * Shows a pull-to-refresh grid of social shows that carry one label, which arrives in the starting
 * Intent. Worker threads fetch pages through WrapperInterFace, parse the JSON and post results to
 * myHandler. myHandler makes every view and list change on the main thread. Each page load carries
 * a sequence number, so only the latest load is appended, and page moves forward only when a load
 * returned shows. Tapping a tile opens SocialCommentActivity for that show; the follow, unfollow
 * and login-check members use the same message-posting pattern.
 */
package com.dream.smartcommunity.social;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.LoginActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.SocialLabel;
import com.dream.smartcommunity.model.SocialNice;
import com.dream.smartcommunity.model.SocialShow;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.dream.smartcommunity.view.SquareImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialShowByLabelListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for myHandler. Worker threads reach the views only by sending one of these,
	 * and each case then runs on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_GRIDVIEW = 5;
	private static final int FOLLOW_SUCCESS = 6;
	private static final int UNFOLLOW_SUCCESS = 7;

	private ProgressDialog mProgressDialog;
	private Resources resources;
	private TextView tvTitle;
	private TextView tvBack;
	private ProgressBar progressBar;
	/**
	 * The "next" value from the last successful page response. Pull-up fetches more only while it
	 * is above 0, so before the first success a pull-up just ends the refresh.
	 */
	private int next = 0;
	/**
	 * The 1-based page that the next load requests. Pull-down resets it, and REFRESH_GRIDVIEW adds
	 * 1 when the latest load returned at least one show.
	 */
	private int page = 1;
	/**
	 * The number of loads started. Only the last one's shows are taken, so a load still running
	 * when a pull starts another adds nothing.
	 */
	private int loads = 0;
	
	/**
	 * Sent unchanged with every page request; nothing in this class changes it.
	 */
	private String sort = "add_time";	// 排序类型

	private ExpandGridView mPullToRefreshGridView;
	private FriendAdapter friendAdapter;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Shows in display order, backing FriendAdapter. Only the main thread changes it, by the clear
	 * on pull-down and the addAll in REFRESH_GRIDVIEW, so workers fill their own list instead.
	 */
	private List<SocialShow> mListLoveCompany = new ArrayList<SocialShow>();
	private SocialLabel socialLabel;
	
	/**
	 * Extra key under which callers pass the SocialLabel whose shows are listed.
	 */
	public static String INTENT_KEY_SOCIAL_LABEL = "social_label";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_show_by_label_list_activity);
		// If the extra is absent, socialLabel stays null, or a failed cast is caught. The first
		// load then fails inside its catch and shows the unknown-error toast.
		try {
			socialLabel = (SocialLabel) getIntent().getSerializableExtra(INTENT_KEY_SOCIAL_LABEL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resources = this.getResources();
		initViews();
		// The first load starts straight after the views exist, because its REFRESH_GRIDVIEW needs
		// mPullToRefreshGridView and pullToRefreshScrollView.
		new GetSocialShowListThread().start();
	}
	private void initViews(){
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		// The title stays blank until the first REFRESH_VIEW sets it to "#" + label text + "#".
		tvTitle.setText("");
		mPullToRefreshGridView = (ExpandGridView) findViewById(R.id.pull_refresh_grid);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// The list is emptied and the adapter notified before the adapter is dropped.
				// REFRESH_GRIDVIEW then sees friendAdapter == null and attaches a fresh one.
				mListLoveCompany.clear();
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshGridView.setAdapter(null);
				}
				// Starting the thread bumps loads, so a load still running from before this pull
				// is discarded when its result arrives.
				page = 1;
				new GetSocialShowListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// When next is 0 or less, no request is made, but onRefreshComplete must still run
				// or the pull indicator would stay shown.
				if (next > 0) {
					new GetSocialShowListThread().start();
				} else {
					pullToRefreshScrollView.onRefreshComplete();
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Worker that loads one page of shows for socialLabel; myHandler appends them to mListLoveCompany
	 * and takes the page step if no later load has started. Every exit path posts
	 * DISMISS_PROGRESS_DIALOG, and REFRESH_VIEW too, so the pull indicator is always released.
	 */
	private class GetSocialShowListThread extends Thread {
		/**
		 * Runs in the constructor on the main thread. For example, the first load in onCreate gets
		 * 1, and a later pull gets 2, after which a result tagged 1 no longer matches loads.
		 */
		private final int load = ++loads;

		@Override
		public void run() {
			super.run();
			// The progress dialog is requested before the network check, so every path below ends
			// with DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(SocialShowByLabelListActivity.this);
				// When offline, an empty REFRESH_VIEW is still sent. Its null obj adds nothing,
				// but it still ends the pull-to-refresh.
				if (!b) {
					message = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These stay 0 and empty on any failure, so a failed load leaves page unchanged and
			// appends nothing.
			int advance = 0;
			List<SocialShow> loaded = new ArrayList<SocialShow>();
			try {
				// Reads page on this thread at request time. Two pull-ups started before the first
				// finishes ask for the same page, and only the later one is kept.
				String result = WrapperInterFace.showList("0", socialLabel.getId(), sort, page, MyApplication.DEFAULT_PAGE_COUNT);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject("result"); 
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							SocialShow socialShow = new SocialShow();
							socialShow.setId(jsonObjectCommunity.optString("show_id"));
							socialShow.setUserId(jsonObjectCommunity.optString("user_id"));
							socialShow.setContent(jsonObjectCommunity.optString("content"));
							socialShow.setImage(jsonObjectCommunity.optString("image"));
							socialShow.setComments(jsonObjectCommunity.optString("comments"));
							socialShow.setShared(jsonObjectCommunity.optString("shared"));
							socialShow.setNice(jsonObjectCommunity.optString("nice"));
							socialShow.setAddTime(jsonObjectCommunity.optString("add_time"));
							socialShow.setNickname(jsonObjectCommunity.optString("nick_name"));
							socialShow.setPortrait(jsonObjectCommunity.optString("portrait"));
							socialShow.setHasNice(jsonObjectCommunity.optString("has_nice"));
							socialShow.setHasFollow(jsonObjectCommunity.optString("has_follow"));
							
							List<SocialLabel> mListLabels = new ArrayList<SocialLabel>();
							JSONArray jsonArrayLabel = jsonObjectCommunity.optJSONArray("label_list");
							if (jsonArrayLabel != null && jsonArrayLabel.length() > 0) {
								for (int j = 0; j < jsonArrayLabel.length(); j++) {
									// This local shadows the socialLabel field, so the field still
									// names the label being listed.
									SocialLabel socialLabel = new SocialLabel();
									JSONObject jsonObjectLabel = (JSONObject) jsonArrayLabel.get(j);
									socialLabel.setId(jsonObjectLabel.optString("label_id"));
									socialLabel.setShowId(jsonObjectLabel.optString("show_id"));
									socialLabel.setX(jsonObjectLabel.optString("x"));
									socialLabel.setY(jsonObjectLabel.optString("y"));
									socialLabel.setOrientation(jsonObjectLabel.optString("orientation"));
									socialLabel.setText(jsonObjectLabel.optString("text"));
									socialLabel.setType(jsonObjectLabel.optString("type"));
									socialLabel.setRelation(jsonObjectLabel.optString("relation"));
									mListLabels.add(socialLabel);
								}
							}
							socialShow.setmListLabels(mListLabels);
							
							List<SocialNice> mListNice = new ArrayList<SocialNice>();
							JSONArray jsonArraySocialNice = jsonObjectCommunity.optJSONArray("nice_list");
							if (jsonArraySocialNice != null && jsonArraySocialNice.length() > 0) {
								for (int j = 0; j < jsonArraySocialNice.length(); j++) {
									SocialNice socialNice = new SocialNice();
									JSONObject jsonObjectLabel = (JSONObject) jsonArraySocialNice.get(j);
									socialNice.setUserId(jsonObjectLabel.optString("user_id"));
									socialNice.setPortrait(jsonObjectLabel.optString("portrait"));
									mListNice.add(socialNice);
								}
							}
							socialShow.setmListNices(mListNice);
							
							loaded.add(socialShow);
						}
						// Advance only when this page held shows. An empty page keeps page where
						// it is, so a later pull-up asks for it again.
						if (jsonArrayResult != null && jsonArrayResult.length() > 0) {
							advance = 1;
						}
						next = jsonObject.optInt("next");
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_code_message_unknown);
			}
			// Covers a non-zero status with its server error text, a parse or network exception
			// with the unknown-error text, and an empty response with a null message.
			if(!success){
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			
			// arg1 carries the load tag, arg2 the page step (0 or 1), and obj the parsed shows.
			myHandler.obtainMessage(REFRESH_VIEW, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Tiles are filled from mListLoveCompany by position and read it live, so notifyDataSetChanged
	 * after each append is enough to show new shows.
	 */
	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListLoveCompany == null ? 0 : mListLoveCompany.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the show; clicks read mListLoveCompany directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			View mView = convertView;
			if (mView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = mInflater.inflate(R.layout.list_item_social_person_home_photo, null);
			}
			// A new holder is made on every call because none is stored on the view, even when
			// convertView is reused.
			HolderView holderView = new HolderView();
			holderView.mImageViewPic = (SquareImageView) mView.findViewById(R.id.imageview_item_product_pic);
			try {
				SocialShow goods = mListLoveCompany.get(mPosition);
				String pic = goods.getImage();
				// The server path is appended to a fixed base address. A show with no image gets
				// the launcher icon instead.
				if (!TextUtils.isEmpty(pic)) {
					ImageLoader.getInstance().displayImage("http://www.community-shop.example/" + pic, holderView.mImageViewPic,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewPic.setImageResource(R.drawable.ic_launcher);
				}
				// The listener is set again on each bind, so a reused view opens the show now at
				// mPosition.
				mView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(SocialShowByLabelListActivity.this, SocialCommentActivity.class);
							intent.putExtra(SocialCommentActivity.INTENT_KEY_SOCIAL_SHOW, (Serializable) mListLoveCompany.get(mPosition));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return mView;
		}
	}
	
	private class HolderView {
		
		private SquareImageView mImageViewPic;
		
	}
	
	/**
	 * Follows the user or target named by followId for the signed-in user and reports with
	 * FOLLOW_SUCCESS, or with a toast on failure. DISMISS_PROGRESS_DIALOG is sent on every path.
	 */
	private class FollowThread extends Thread {

		private String followId;
		
		public FollowThread(String followId){
			this.followId = followId;
		}
		
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = SocialShowByLabelListActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(SocialShowByLabelListActivity.this);
				if (!b) {
					message = SocialShowByLabelListActivity.this.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Needs MyApplication.user set. If it is null, the exception is caught and the
				// unknown-error toast is shown.
				String result = WrapperInterFace.userShowFollow(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), followId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = SocialShowByLabelListActivity.this.getString(R.string.error_unknow);
			}
			if(success){
				myHandler.sendEmptyMessage(FOLLOW_SUCCESS);
			}else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Same flow as FollowThread but calls userShowUnFollow and reports with UNFOLLOW_SUCCESS.
	 */
	private class UnFollowThread extends Thread {

		private String followId;
		
		public UnFollowThread(String followId){
			this.followId = followId;
		}
		
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = SocialShowByLabelListActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(SocialShowByLabelListActivity.this);
				if (!b) {
					message = SocialShowByLabelListActivity.this.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = WrapperInterFace.userShowUnFollow(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), followId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = SocialShowByLabelListActivity.this.getString(R.string.error_unknow);
			}
			if(success){
				myHandler.sendEmptyMessage(UNFOLLOW_SUCCESS);
			}else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		
	}
	
	
	/**
	 * Returns true only when the login screen was started, so a caller can stop its action. It
	 * first tries getUserInfo to refill a missing uid or token and checks again afterwards.
	 */
	private boolean goToLoginActivity(){
		boolean b = false;
		try {
			if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				getUserInfo(SocialShowByLabelListActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				Intent intent = new Intent();
				intent.setClass(SocialShowByLabelListActivity.this, LoginActivity.class);
				// Request code 4369 is what onActivityResult would see when login returns.
				startActivityForResult(intent, 4369);
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread's looper. This is why all view and list changes are routed here.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					if(socialLabel != null){
						tvTitle.setText("#" + socialLabel.getText() + "#");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Forwards the load tag, page step and shows unchanged as a second message, after
				// the title is set.
				myHandler.obtainMessage(REFRESH_GRIDVIEW, msg.arg1, msg.arg2, msg.obj).sendToTarget();
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(SocialShowByLabelListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Any earlier dialog is dismissed first, so mProgressDialog always refers to the only
			// dialog that may be showing.
			case SHOW_PROGRESS_DIALOG:
				try {
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(SocialShowByLabelListActivity.this, (String)msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_GRIDVIEW:
				try {
					// Only the latest load is accepted. If a pull-down started load 3 while load 2
					// was running, load 2's shows are dropped and page keeps the value pull-down
					// set.
					if(msg.obj instanceof List && msg.arg1 == loads){
						mListLoveCompany.addAll((List<SocialShow>)msg.obj);
						page += msg.arg2;
					}
					// Runs even for stale or empty results, so a dropped adapter is always
					// reattached and the grid redrawn.
					if(friendAdapter == null){
						friendAdapter = new FriendAdapter();
						mPullToRefreshGridView.setAdapter(friendAdapter);
					}else {
						friendAdapter.notifyDataSetChanged();
					}
					// Ends the pull indicator for both pull directions, because every load reaches
					// this case through REFRESH_VIEW.
					pullToRefreshScrollView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
}
