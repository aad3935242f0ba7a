/*
 * Shows another user's social profile page: a header with their counts and a follow button, and a
 * paged grid of their posted photos. onCreate takes a SocialShow from the intent and starts
 * GetStoreInfoThread. That thread calls WrapperInterFace.showPersonView off the UI thread, fills
 * socialShow and posts REFRESH_VIEW to myHandler. The handler draws the header and then chains to
 * REFRESH_GRIDVIEW, which appends the photos to mListShowItems and binds FriendAdapter. Pull-up
 * loads further pages through GetProductListThread while next is positive, and pull-down clears
 * the list and reloads from page one. Worker threads write currentPage, next and socialShow
 * directly, while all list and widget changes go through myHandler.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.LoginActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.SocialShow;
import com.dream.smartcommunity.model.SocialShowItem;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.dream.smartcommunity.view.SquareImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialPersonHomeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key for the SocialShow of the profile to show. Only its user id is needed up
	 * front, because GetStoreInfoThread overwrites the profile fields from the server reply.
	 */
	public static String INTENT_KEY_SOCIAL_SHOW = "social_show";

	/**
	 * Message codes handled by myHandler. Worker threads send them so that every widget change
	 * happens on the UI thread.
	 */
	private final static int REFRESH_VIEW = 0x001;
	private final static int SHOW_PROGRESS_DIALOG = 0x002;
	private final static int DISMISS_PROGRESS_DIALOG = 0x003;
	private final static int SHOW_TOAST_MESSAGE = 0x004;
	private final static int REFRESH_GRIDVIEW = 0x005;
	private final static int FOLLOW_SUCCESS = 0x006;
	private final static int UNFOLLOW_SUCCESS = 0x007;

	private Resources resources;

	private TextView tvBack;
	private TextView tvTitle;
	private ImageView ivAvatar;
	private TextView tvFollow;

	private TextView tvPhotos;
	private TextView tvFollows;
	private TextView tvFensis;
	private TextView tvPraises;
	private TextView tvDeclaration;

	private PullToRefreshScrollView pullToRefreshScrollView;
	private ExpandGridView mPullToRefreshGridView;
	private ProgressBar progressBar;
	/**
	 * Backing list for the photo grid. It is changed only on the UI thread, by the
	 * REFRESH_GRIDVIEW case and by pull-down.
	 */
	private List<SocialShowItem> mListShowItems = new ArrayList<SocialShowItem>();
	private FriendAdapter friendAdapter;
	private SocialShow socialShow;

	private ProgressDialog mProgressDialog;
	/**
	 * One-based number of the next page to request. It advances only when a page returns at least
	 * one item, so an empty page is asked for again on the next pull.
	 */
	private int currentPage = 1;
	/**
	 * The server's "next" value from the latest successful reply, read with optInt so a missing
	 * key gives 0. Pull-up loads another page only while it is above 0.
	 */
	private int next = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_person_home_activity);

		try {
			// A missing extra or a null nice list makes the cast or the log line throw. The catch
			// lets onCreate continue, with socialShow possibly still null.
			socialShow = (SocialShow)getIntent().getSerializableExtra(INTENT_KEY_SOCIAL_SHOW);
			LogUtils.logDebug("****social show nice size=" + socialShow.getmListNices().size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		resources = getResources();

		initViews();
		// Started after initViews because the messages this thread posts write to the views found
		// there.
		new GetStoreInfoThread().start();
	}
	
	private void initViews(){
		tvBack=(TextView)findViewById(R.id.textview_back);
		tvTitle=(TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("主页");

		tvFollow=(TextView)findViewById(R.id.textview_follow);
		tvFollows = (TextView)findViewById(R.id.textview_follows);
		tvPhotos = (TextView)findViewById(R.id.textview_photos);
		tvFensis = (TextView)findViewById(R.id.textview_fensi);
		tvPraises = (TextView)findViewById(R.id.textview_praise);
		tvDeclaration = (TextView)findViewById(R.id.textview_declaration);

		mPullToRefreshGridView = (ExpandGridView)findViewById(R.id.pull_refresh_grid);

		pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// The list is emptied and the old adapter detached, so the REFRESH_GRIDVIEW that
				// follows the reload creates a fresh adapter.
				mListShowItems.clear();
				if(friendAdapter != null){
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshGridView.setAdapter(null);
				}
				// Restarts paging from the first page. next keeps its old value until the reply
				// overwrites it.
				currentPage = 1;
				new GetStoreInfoThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// When no further page exists, onRefreshComplete must still be called, otherwise
				// the pull-up indicator would keep spinning.
				if(next > 0){
					new GetProductListThread().start();
				} else{
					pullToRefreshScrollView.onRefreshComplete();
				}
			}
		});

		ivAvatar=(ImageView)findViewById(R.id.imageview_avatar);
		
		tvFollow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_follow:
				// goToLoginActivity returns true when it has opened the login screen, and the
				// click then sends no request.
				if(goToLoginActivity()){
					break;
				}
				// "0" sends a follow and "1" an unfollow, matching how REFRESH_VIEW labels the
				// button. Any other status does nothing.
				final String status = socialShow.getFollowStatus();
				if("0".equals(status)){
					new FollowThread(socialShow.getUserId()).start();
				} else if("1".equals(status)){
					new UnFollowThread(socialShow.getUserId()).start();
				}
				break;
			default:
				break;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on that
	 * thread. Worker threads send their messages here.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try{
					if(socialShow != null){
						tvTitle.setText(socialShow.getNickname());
						tvDeclaration.setText(socialShow.getIntro());
						// The counts are strings taken with optString, so a key missing from the
						// reply shows as empty text rather than failing.
						tvPhotos.setText(socialShow.getShowCount());
						tvFollows.setText(socialShow.getFollowCount());
						tvFensis.setText(socialShow.getFansCount());
						tvPraises.setText(socialShow.getNiceCount());
						
						final String status = socialShow.getFollowStatus();
						if("0".equals(status)){
							tvFollow.setVisibility(View.VISIBLE);
							tvFollow.setText("关注");
							tvFollow.setBackgroundResource(R.drawable.social_green_bg);
						} else if("1".equals(status)){
							tvFollow.setVisibility(View.VISIBLE);
							tvFollow.setText("已关注");
							tvFollow.setBackgroundResource(R.drawable.social_gray_bg);
						} else{
							tvFollow.setVisibility(View.INVISIBLE);
						}
						
						final String avatar = socialShow.getPortrait();
						if(!TextUtils.isEmpty(avatar)){
							  // The portrait is a relative path that is appended to a fixed host.
							  // R.drawable.avatar is passed as the placeholder for the load.
							  ImageLoader.getInstance().displayImage("http://www.files-host.example/" + avatar, ivAvatar, ImageLoadOptions.getOptions(R.drawable.avatar));
						  }else {
							  ivAvatar.setImageResource(R.drawable.avatar);
						  }
					}
				} catch(Exception e){
					e.printStackTrace();
				}

				// Forwards the same loaded list. The queued REFRESH_GRIDVIEW runs after this case
				// returns, so the header is drawn before the grid.
				myHandler.obtainMessage(REFRESH_GRIDVIEW, msg.obj).sendToTarget();
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// Any earlier dialog is closed before a new one opens, so overlapping requests
					// show a single dialog. DISMISS then closes whichever dialog is current.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(SocialPersonHomeActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					// When obj is null, as after an empty server reply, toString throws and the
					// catch means no toast is shown.
					Utils.showToast(SocialPersonHomeActivity.this, msg.obj.toString());
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			case REFRESH_GRIDVIEW:
				try{
					// The no-network paths send this message without a list. Nothing is appended,
					// but onRefreshComplete below still ends the pull gesture.
					if(msg.obj instanceof List){
						mListShowItems.addAll((List<SocialShowItem>)msg.obj);
					}
					// The adapter is made lazily and set to null again by pull-down, so the first
					// data after a reset binds a new adapter.
					if(friendAdapter == null){
						friendAdapter = new FriendAdapter();
						mPullToRefreshGridView.setAdapter(friendAdapter);
					} else{
						friendAdapter.notifyDataSetChanged();
					}
					pullToRefreshScrollView.onRefreshComplete();
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			case FOLLOW_SUCCESS:
				try{
					// Updates the cached status so the next click on the button sends an unfollow.
					// The follower counts shown are not changed.
					socialShow.setFollowStatus("1");
					tvFollow.setVisibility(View.VISIBLE);
					tvFollow.setText("已关注");
					tvFollow.setBackgroundResource(R.drawable.social_gray_bg);
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			case UNFOLLOW_SUCCESS:
				try{
					socialShow.setFollowStatus("0");
					tvFollow.setVisibility(View.VISIBLE);
					tvFollow.setText("关注");
					tvFollow.setBackgroundResource(R.drawable.social_green_bg);
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread. It appends the current page to loaded and updates
	 * currentPage and next; it does not post anything to the UI.
	 */
	private void getProducts(List<SocialShowItem> loaded) {
		try{
			// An empty uid is sent as "0". If MyApplication.user is null this throws, and the
			// catch leaves loaded empty.
			String myUid = MyApplication.user.getUid();
			if(TextUtils.isEmpty(myUid)){
				myUid = "0";
			}

			String result = WrapperInterFace.showPersonView(socialShow.getUserId(), myUid, currentPage, MyApplication.DEFAULT_PAGE_COUNT);

			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");

				// Only status 0 is read. Any other status returns with loaded empty and with
				// currentPage and next unchanged.
				if(status == 0){
					JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
					if(jsonObjectResult != null){
						List<SocialShowItem> Items = new ArrayList<SocialShowItem>();

						// optJSONArray gives null when show_list is absent, which the check treats
						// like an empty page.
						JSONArray jsonArrayShow = jsonObjectResult.optJSONArray("show_list");
						if(jsonArrayShow != null && jsonArrayShow.length() > 0){
							SocialShowItem socialShowItem = null;
							JSONObject jsonObjectItem = null;

							for (int j = 0; j < jsonArrayShow.length(); j++) {
								socialShowItem = new SocialShowItem();
								jsonObjectItem = jsonArrayShow.getJSONObject(j);
								socialShowItem.setImage(jsonObjectItem.optString("image"));
								socialShowItem.setShowId(jsonObjectItem.optString("show_id"));
								Items.add(socialShowItem);
							}
						}

						loaded.addAll(Items);
						// Example: page 2 returns 10 items, so currentPage becomes 3. If it
						// returns 0 items, it stays at 2.
						if(Items.size() > 0){
							currentPage++;
						}
						next = jsonObjectResult.optInt("next");
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Loads the next page of photos and posts it to the grid. The header is not redrawn.
	 */
	private class GetProductListThread extends Thread{

		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			//检查网络是否可用
			try{
				boolean hasNetwork = Utils.getNetWorkStatus(SocialPersonHomeActivity.this);
				if(!hasNetwork){
					String message = resources.getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					// Sent without a list only so that the pull indicator is released.
					myHandler.sendEmptyMessage(REFRESH_GRIDVIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return ;
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			List<SocialShowItem> loaded = new ArrayList<SocialShowItem>();
			getProducts(loaded);

			// The list travels to the UI thread in the message, so this worker never touches
			// mListShowItems itself.
			myHandler.obtainMessage(REFRESH_GRIDVIEW, loaded).sendToTarget();

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		};
	}

	/**
	 * Loads the profile header and the first page, both on first open and after pull-down. It
	 * reads the same endpoint as getProducts, but also copies the profile fields into socialShow.
	 */
	private class GetStoreInfoThread extends Thread{

		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;
			List<SocialShowItem> loaded = new ArrayList<SocialShowItem>();

			//检查网络是否可用
			try{
				boolean hasNetwork = Utils.getNetWorkStatus(SocialPersonHomeActivity.this);
				if(!hasNetwork){
					message = resources.getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_GRIDVIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return ;
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			try{
				String myUid = MyApplication.user.getUid();
				if(TextUtils.isEmpty(myUid)){
					myUid = "0";
				}

				String result = WrapperInterFace.showPersonView(socialShow.getUserId(), myUid, currentPage, MyApplication.DEFAULT_PAGE_COUNT);

				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if(status == 0){
						success = true;
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						if(jsonObjectResult != null){
							if(socialShow == null){
								socialShow = new SocialShow();
							}
							socialShow.setNickname(jsonObjectResult.optString("nick_name"));
							socialShow.setPortrait(jsonObjectResult.optString("portrait"));
							socialShow.setIntro(jsonObjectResult.optString("intro"));
							socialShow.setSex(jsonObjectResult.optString("sex"));
							socialShow.setShowCount(jsonObjectResult.optString("show_count"));
							socialShow.setFansCount(jsonObjectResult.optString("fans_count"));
							socialShow.setFollowCount(jsonObjectResult.optString("follow_count"));
							socialShow.setNiceCount(jsonObjectResult.optString("nice_count"));
							// follow_status decides the button's label and what a click on it
							// sends.
							socialShow.setFollowStatus(jsonObjectResult.optString("follow_status"));

							List<SocialShowItem> Items = new ArrayList<SocialShowItem>();

							JSONArray jsonArrayShow = jsonObjectResult.optJSONArray("show_list");
							if(jsonArrayShow != null && jsonArrayShow.length() > 0){
								SocialShowItem socialShowItem = null;
								JSONObject jsonObjectItem = null;

								for (int j = 0; j < jsonArrayShow.length(); j++) {
									socialShowItem = new SocialShowItem();
									jsonObjectItem = jsonArrayShow.getJSONObject(j);
									socialShowItem.setImage(jsonObjectItem.optString("image"));
									socialShowItem.setShowId(jsonObjectItem.optString("show_id"));
									Items.add(socialShowItem);
								}
							}

							loaded.addAll(Items);
							if(Items.size() > 0){
								currentPage++;
							}
							next = jsonObjectResult.optInt("next");
						}
					} else{
						// A non-zero status turns the server's "error" text into the toast
						// message, and success stays false.
						message = jsonObject.getString("error");
					}
				}
			} catch(Exception e){
				e.printStackTrace();
				// Any network, parse or null failure replaces the message with the generic
				// unknown-error string.
				message = getString(R.string.error_unknow);
			}

			// An empty reply leaves success false and message null, so a toast message is still
			// sent.
			if(!success){
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			// Posted even on failure, so the header is redrawn from whatever socialShow holds and
			// the pull gesture is ended.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		};
	}

	/**
	 * Created anew on each getView call and not kept as a view tag, so every bind looks the image
	 * view up again.
	 */
	private class HolderView{
		private SquareImageView mImageViewPic;
	}

	private class FriendAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListShowItems==null?0:mListShowItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the SocialShowItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated only when no recycled view is given. Recycled views are filled again
				// below.
				view = inflater.inflate(R.layout.list_item_social_person_home_photo, null);	
			}
			HolderView holderView = new HolderView();
			holderView.mImageViewPic = (SquareImageView)view.findViewById(R.id.imageview_item_product_pic);
			try{
				// Captured for the click listener, which is replaced on every bind so that a
				// recycled cell opens the photo it currently shows.
				final int mPosition = position;
				SocialShowItem goods = mListShowItems.get(mPosition);
				
				final String pic = goods.getImage();
				if(!TextUtils.isEmpty(pic)){
					  // warranty_item_icon is the placeholder while loading, and ic_launcher is
					  // shown when the item has no image path.
					  ImageLoader.getInstance().displayImage("http://www.files-host.example/" + pic, holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				  }else {
					  holderView.mImageViewPic.setImageResource(R.drawable.ic_launcher);
				  }
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							Intent intent = new Intent();
							// A new SocialShow carrying only the show id, passed to
							// SocialCommentActivity under its own extra key.
							SocialShow socialShow = new SocialShow();
							socialShow.setId(mListShowItems.get(mPosition).getShowId());
							intent.setClass(SocialPersonHomeActivity.this, SocialCommentActivity.class);
							intent.putExtra(SocialCommentActivity.INTENT_KEY_SOCIAL_SHOW, socialShow);
							SocialPersonHomeActivity.this.startActivity(intent);
							
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			} catch(Exception e){
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Reloads the stored user through getUserInfo when the uid or token is missing, then checks
	 * again. It returns true only when it had to open LoginActivity for a result.
	 */
	private boolean goToLoginActivity(){
		boolean needLogin = false;

		try{
			if(MyApplication.user == null || 
					TextUtils.isEmpty(MyApplication.user.getUid()) ||
					TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				getUserInfo(this);
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		try{
			if(MyApplication.user == null || 
					TextUtils.isEmpty(MyApplication.user.getUid()) ||
					TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				Intent intent = new Intent();
				intent.setClass(SocialPersonHomeActivity.this, LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;
			} 
		} catch(Exception e){
			e.printStackTrace();
		}

		return needLogin;
	}

	/**
	 * Sends a follow request for the given user id and reports the outcome to myHandler.
	 */
	private class FollowThread extends Thread{
		private String followId;
		public FollowThread(String followId){
			this.followId = followId;
		}

		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;

			//检查网络是否可用
			try{
				boolean hasNetwork = Utils.getNetWorkStatus(SocialPersonHomeActivity.this);
				if(!hasNetwork){
					message = getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return ;
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			try{
				// Uses the uid and token that goToLoginActivity has just confirmed are present.
				String result = WrapperInterFace.userShowFollow(MyApplication.user.getUid(), 
						MyApplication.user.getAccessToken(), followId);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
					} else{
						message = jsonObject.getString("error");
					}
				}
			} catch(Exception e){
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			// On success, FOLLOW_SUCCESS flips the button and the cached status. Otherwise the
			// server's error or the generic message is shown as a toast.
			if(success){
				myHandler.sendEmptyMessage(FOLLOW_SUCCESS);
			} else{
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			// Dismissed last, so the dialog stays up for the whole request.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Mirrors FollowThread but calls userShowUnFollow and reports UNFOLLOW_SUCCESS, which sets the
	 * cached status back to "0".
	 */
	private class UnFollowThread extends Thread{
		private String followId;
		public UnFollowThread(String followId){
			this.followId = followId;
		}

		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;

			//检查网络是否可用
			try{
				boolean hasNetwork = Utils.getNetWorkStatus(SocialPersonHomeActivity.this);
				if(!hasNetwork){
					message = getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return ;
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			try{
				String result = WrapperInterFace.userShowUnFollow(MyApplication.user.getUid(), 
						MyApplication.user.getAccessToken(), followId);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
					} else{
						message = jsonObject.getString("error");
					}
				}
			} catch(Exception e){
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if(success){
				// Only a zero status reaches here. An empty reply leaves success false and falls
				// through to the toast branch with a null message.
				myHandler.sendEmptyMessage(UNFOLLOW_SUCCESS);
			} else{
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
