/*
 * Shows a pull-to-refresh feed of social posts for one sort key, and lets the user follow authors,
 * like posts, and open comments, profiles and tagged targets. Worker threads fetch pages or send
 * follow and like changes through WrapperInterFace and parse the JSON replies. They reach the UI
 * only by posting messages to myHandler, which runs on the thread that built the fragment.
 * mListLoveCompany is the shared store: the page loader appends to it through REFRESH_VIEW, the
 * follow and like threads edit items in place and then post REFRESH_VIEW, and LoveCompanyAdapter
 * reads it for every row.
 */
package com.dream.smartcommunity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.LoginActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.ProductDetailActivity;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.StoreHomeActivity;
import com.dream.smartcommunity.model.SocialLabel;
import com.dream.smartcommunity.model.SocialNice;
import com.dream.smartcommunity.model.SocialShow;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.social.SocialCommentActivity;
import com.dream.smartcommunity.social.SocialPersonHomeActivity;
import com.dream.smartcommunity.social.SocialShowByLabelListActivity;
import com.dream.smartcommunity.utils.DensityUtil;
import com.dream.smartcommunity.utils.ImageLoadListenerUtils;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.dream.smartcommunity.view.SquareImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression is needed because the class also has a constructor that takes the sort key.
 */
@SuppressLint("ValidFragment")
public class SocialHotFragment extends Fragment {

	/**
	 * Message codes understood by myHandler. Each worker thread posts SHOW_PROGRESS_DIALOG first
	 * and DISMISS_PROGRESS_DIALOG last, and one Handler delivers in send order, so the dialog
	 * closes after any list update posted before it.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int PRAISE_UNPRAISE_SUCCESS = 5;
	
	/**
	 * Sort key sent to the server. "owner", in any letter case, switches to the owner-list call;
	 * any other value is passed to showList as it is.
	 */
	private String sort;
	/**
	 * Set in onAttach. The page loader reads strings from it off the main thread, so a load must
	 * not start before attachment; init runs from onCreateView, which comes after onAttach.
	 */
	private Resources resources;
	private PullToRefreshListView mPullRefreshListViewAppeals;
	private ProgressDialog mProgressDialog;
	/**
	 * Rows of the feed, shared by the adapter, the handler and the worker threads. Items are
	 * appended only by REFRESH_VIEW, replaced at the same index by the follow and like threads,
	 * and emptied only by pull-down.
	 */
	private List<SocialShow> mListLoveCompany;
	/**
	 * Next page to request, starting at 1. Example: page 1 returns 10 posts, so page becomes 2; if
	 * page 2 then returns none it stays 2, and the next pull-up asks for page 2 again. Pull-down
	 * resets it to 1.
	 */
	private int page = 1;
	/**
	 * Null until the first REFRESH_VIEW. Pull-down sets it back to null so that the next
	 * REFRESH_VIEW attaches a fresh adapter instead of notifying the old one.
	 */
	private LoveCompanyAdapter volunteerAdapter;

	private int itemwidth;

	/**
	 * Pixel width used to place tag labels on the picture; it stays 480 until onCreateView reads
	 * the real display width.
	 */
	private int screenWidth;

	private SocialShow chooseSocialShow;

	public SocialHotFragment() {
		mListLoveCompany = new ArrayList<SocialShow>();
		itemwidth = 40;
		screenWidth = 480;
	}
	
	/**
	 * The sort given here is overwritten in onCreateView by the "key" argument, so a fragment
	 * built this way still needs that argument.
	 */
	public SocialHotFragment(String sort) {
		mListLoveCompany = new ArrayList<SocialShow>();
		itemwidth = 40;
		screenWidth = 480;
		this.sort = sort;
	}

	/**
	 * Puts sort into the arguments under "key", the only place onCreateView reads it from.
	 * Arguments are kept when the system recreates the fragment through its no-argument
	 * constructor.
	 */
	public final static  Fragment newInstance(String sort){
		Fragment f = new SocialHotFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", sort);
		f.setArguments(bundle);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		resources = activity.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.logDebug("*******Social Hot Fragment onCreateView()");
		// For an instance without arguments getArguments() returns null and this line throws, so
		// instances must come from newInstance or set "key" themselves.
		sort = getArguments().getString("key"); 
		View view = inflater.inflate(R.layout.social_hot_fragment, container, false);
		findView(view);
		// The first page load starts here, before screenWidth is measured below. Rows are built
		// only when REFRESH_VIEW is handled on this same thread, which can happen only after this
		// method returns, so the width is ready by then.
		init();
		DisplayMetrics dMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		screenWidth = dMetrics.widthPixels;
		int w = screenWidth - DensityUtil.dip2px(getActivity(), 10f);
		itemwidth = w / 9;
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.logDebug("*******Social Hot Fragment onResume()");
	}
	
	private void findView(View v){
		mPullRefreshListViewAppeals = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		// Pull-down restarts from page 1 with an empty list; pull-up requests the number currently
		// held in page and appends the result.
		mPullRefreshListViewAppeals.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				// Clearing and notifying lets the list show no rows at once. Dropping the adapter
				// and detaching it makes the next REFRESH_VIEW build a new one.
				mListLoveCompany.clear();
				if (volunteerAdapter != null) {
					volunteerAdapter.notifyDataSetChanged();
					volunteerAdapter = null;
					mPullRefreshListViewAppeals.setAdapter(null);
				}
				page = 1;
				new GetSocialShowListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---add");
				new GetSocialShowListThread().start();
			}
		});
		
	}
	
	private void init(){
		new GetSocialShowListThread().start();
	}
	
	/**
	 * Returns true when the caller must stop because login is needed. It first asks
	 * BaseActivity.getUserInfo to fill MyApplication.user when the uid or access token is missing,
	 * then checks again. Only if they are still missing does it open LoginActivity for a result,
	 * with request code 4369. An exception in the second check leaves the result false.
	 */
	private boolean goToLoginActivity(){
		boolean needLogin = false;
		try {
			if(MyApplication.user ==null ||TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				BaseActivity.getUserInfo(getActivity());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(MyApplication.user ==null ||TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needLogin;
	}

	/**
	 * Every view change requested by the worker threads happens here, on the looper of the thread
	 * that created the fragment.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case (REFRESH_VIEW):
				try {
					// A List in obj is a freshly loaded page and is appended. Messages without
					// obj, from the follow and like threads or the offline path, only redraw the
					// rows.
					if (msg.obj instanceof List) {
						mListLoveCompany.addAll((List<SocialShow>) msg.obj);
					}
					if (null == volunteerAdapter) {
						volunteerAdapter = new LoveCompanyAdapter();
						mPullRefreshListViewAppeals.setAdapter(volunteerAdapter);
					} else {
						volunteerAdapter.notifyDataSetChanged();
					}
					// Called on every REFRESH_VIEW so that the pull indicator stops even when
					// nothing was added.
					mPullRefreshListViewAppeals.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case (SHOW_PROGRESS_DIALOG):
				try {
					// Any dialog still open is closed first, so this fragment shows at most one
					// dialog at a time; msg.obj must be the String text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(getActivity(), (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			case (DISMISS_PROGRESS_DIALOG):
				try {
					// The reference is kept after dismissal and replaced by the next
					// SHOW_PROGRESS_DIALOG.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case (SHOW_TOAST_MESSAGE):
				try {
					// A null obj makes toString throw inside the try; the exception is printed and
					// no toast appears.
					Utils.showToast(getActivity(), msg.obj.toString());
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
	 * This loads one page for the current sort and hands it to REFRESH_VIEW, which appends it to
	 * mListLoveCompany. All UI effects go through myHandler.
	 */
	private class GetSocialShowListThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			// The dialog goes up before the network check, so every return path below has to post
			// DISMISS_PROGRESS_DIALOG.
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			List<SocialShow> loaded = new ArrayList<SocialShow>();
			try {
				// When offline, the thread still posts REFRESH_VIEW with no list so the pull
				// indicator stops, then dismisses the dialog and returns without a request. An
				// exception from the check itself is printed, and the request goes ahead.
				boolean b = Utils.getNetWorkStatus(getActivity());
				if (!b) {
					message = resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result ="";
				// The owner list is requested only when the user has a uid. With an empty uid,
				// result stays empty: nothing is parsed, success stays false, and the toast gets a
				// null message. A null MyApplication.user throws here and ends in the
				// unknown-error toast.
				if("owner".equalsIgnoreCase(sort)){
					if (!TextUtils.isEmpty(MyApplication.user.getUid())) {
						result = WrapperInterFace.showListOwner(MyApplication.user.getUid(),page, MyApplication.DEFAULT_PAGE_COUNT);
					}
				}else {
					// For every other sort, a user who is not logged in is sent as "0".
					String userId = "0";
					if (!TextUtils.isEmpty(MyApplication.user.getUid())) {
						userId = MyApplication.user.getUid();
					}
					result = WrapperInterFace.showList(userId,"0", sort, page, MyApplication.DEFAULT_PAGE_COUNT);
				}
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// A missing status makes getInt throw, which lands in the catch below with the
					// unknown-error text. Only status 0 counts as success; any other status takes
					// its text from "error".
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							
							SocialShow socialShow = new SocialShow();
							// optString turns a missing key into an empty string, so these fields
							// are not null. getView relies on this when it calls
							// getUserId().equals.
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
							// label_list and nice_list are optional. When either is absent or
							// empty the post still gets an empty list, not null, and the like
							// threads depend on that when they copy the like list.
							JSONArray jsonArrayLabel = jsonObjectCommunity.optJSONArray("label_list");
							if(jsonArrayLabel!=null &&jsonArrayLabel.length()>0){
								for (int j = 0; j < jsonArrayLabel.length(); j++) {
									SocialLabel socialLabel = new SocialLabel();
									JSONObject jsonObjectLabel = (JSONObject) jsonArrayLabel.get(j);
									
									socialLabel.setId(jsonObjectLabel.optString("label_id"));
									socialLabel.setShowId(jsonObjectLabel.optString("show_id"));
									// The coordinates stay strings here and are parsed to floats
									// only in getView.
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
							if(jsonArraySocialNice!=null &&jsonArraySocialNice.length()>0){
								for (int j = 0; j < jsonArraySocialNice.length(); j++) {
									SocialNice socialNice = new SocialNice();
									JSONObject jsonObjectLabel = (JSONObject) jsonArraySocialNice.get(j);
									
									socialNice.setUserId(jsonObjectLabel.optString("user_id"));
									socialNice.setPortrait((jsonObjectLabel.optString("portrait")));
									
									mListNice.add(socialNice);
								}
							}
							socialShow.setmListNices(mListNice);
							
							loaded.add(socialShow);
						}
						// The page advances only after a non-empty page, so the next pull-up asks
						// again for the same page once the end is reached.
						if(jsonArrayResult!=null &&jsonArrayResult.length()>0){
							page++;
						}
					} else {
						// A reply without "error" makes getString throw, which also ends in the
						// unknown-error text.
						message = jsonObject.getString("error");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_code_message_unknown);
			}

			// A failed load still falls through to REFRESH_VIEW below, so the pull indicator
			// stops.
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			} 

			// loaded is always a list, possibly empty, so the handler's append runs even after a
			// failure without changing the rows.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Binds one post from mListLoveCompany per row; getItem returns the position rather than the
	 * post, so code that needs the post reads the list directly.
	 */
	private class LoveCompanyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListLoveCompany == null ? 0 : mListLoveCompany.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The click listeners capture mPosition and re-read mListLoveCompany when tapped, so
			// they see flags changed by the follow and like threads after the row was bound.
			final int mPosition = position;
			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_social_hot_fragment, null);
			} else {
				view = convertView;
			}

			// A new holder is filled on every call, recycled views included, and is not stored on
			// the view; it only groups the lookups for this binding.
			final HolderView holderView = new HolderView();
			holderView.mImageViewAvatar = (ImageView) view.findViewById(R.id.imageview_item_avatar);
			holderView.mTextViewAuthor = (TextView) view.findViewById(R.id.textview_item_name);
			holderView.mTextViewAddTime = (TextView) view.findViewById(R.id.textview_item_time);
			holderView.mTextViewFollow = (TextView) view.findViewById(R.id.textview_item_follow);
			holderView.mTextViewContent = (TextView) view.findViewById(R.id.textview_item_content);
			holderView.mImageViewPic = (SquareImageView) view.findViewById(R.id.imageview_item_pic);
			holderView.mTextViewPraise = (TextView) view.findViewById(R.id.textview_item_praise);
			holderView.mTextViewChat = (TextView) view.findViewById(R.id.textview_item_chat);
			holderView.mTextViewComment = (TextView) view.findViewById(R.id.textview_item_comment);
			holderView.mExpandGridView = (ExpandGridView) view.findViewById(R.id.gallery_pic);
			holderView.mTextViewPraiseTotal = (TextView) view.findViewById(R.id.textview_item_nice_total);
			
			holderView.mAbsoluteLayoutLabel = (AbsoluteLayout) view.findViewById(R.id.absolutelayout_item_label);
			
			// Any exception inside, such as an empty add_time or a label with an unparsable x,
			// ends the binding at that point, and views not yet set keep what they showed before.
			try {
				final  SocialShow socialHot = mListLoveCompany.get(mPosition);
				holderView.mTextViewAuthor.setText(socialHot.getNickname());
				holderView.mTextViewContent.setText(socialHot.getContent());
				// add_time is in seconds and is multiplied by 1000 for milliseconds. The pattern
				// uses HH, a 24-hour clock.
				holderView.mTextViewAddTime.setText(TimeUtil.longToString(Long.parseLong(socialHot.getAddTime())*1000, "MM-dd HH:mm"));
				
				ImageLoader.getInstance().displayImage("http://www.community-shop.example/" + socialHot.getPortrait(), holderView.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
				ImageLoader.getInstance().displayImage("http://www.community-shop.example/" + socialHot.getImage(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
				
				List<SocialNice> mListNice =  socialHot.getmListNices();
				// The grid appears only when the post has at least one like, and the count shows
				// only above 8 because NiceAdapter draws at most 8 avatars. Example: 11 likes give
				// 8 avatars and the text "11"; 5 likes give 5 avatars and a hidden count that
				// still takes its space.
				if(mListNice!=null && mListNice.size()>0){
					holderView.mExpandGridView.setVisibility(View.VISIBLE);
					if(mListNice.size()>8){
						holderView.mTextViewPraiseTotal.setText(String.valueOf(mListNice.size()));
						holderView.mTextViewPraiseTotal.setVisibility(View.VISIBLE);
					}else {
						holderView.mTextViewPraiseTotal.setVisibility(View.INVISIBLE);
					}
					holderView.mExpandGridView.setAdapter(new NiceAdapter(mListNice));
				}else {
					holderView.mExpandGridView.setVisibility(View.GONE);
					holderView.mTextViewPraiseTotal.setVisibility(View.GONE);
				}
				
				
				// The follow button is hidden, but keeps its space, on the user's own posts. When
				// nobody is logged in it shows on every post; a has_follow of "1" selects the
				// followed look.
				if(MyApplication.user != null && socialHot.getUserId().equals(MyApplication.user.getUid())){
					holderView.mTextViewFollow.setVisibility(View.INVISIBLE);
				}else {
					holderView.mTextViewFollow.setVisibility(View.VISIBLE);
					if("1".equals(socialHot.getHasFollow())){
						holderView.mTextViewFollow.setBackgroundResource(R.drawable.social_had_follow);
					}else {
						holderView.mTextViewFollow.setBackgroundResource(R.drawable.social_follow);
					}
				}
				
				// Only "1" in has_nice shows the liked look.
				if("1".equals(socialHot.getHasNice())){
					holderView.mTextViewPraise.setBackgroundResource(R.drawable.social_had_praise);
				}else {
					holderView.mTextViewPraise.setBackgroundResource(R.drawable.social_praise);
				}
				
				holderView.mTextViewFollow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Login is checked when the button is tapped. The item's current
							// has_follow then decides between unfollow and follow, and the thread
							// flips the flag on success.
							if(!goToLoginActivity()){
								if("1".equals(mListLoveCompany.get(mPosition).getHasFollow())){
									new UnFollowThread(mPosition).start();
								}else {
									new FollowThread(mPosition).start();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				holderView.mTextViewPraise.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Works like the follow button, but driven by has_nice; on success the
							// thread also adds or removes the user's entry in the post's like
							// list.
							if(!goToLoginActivity()){
								if("1".equals(mListLoveCompany.get(mPosition).getHasNice())){
									new UnPraiseThread(mPosition).start();
								}else {
									new PraiseThread(mPosition).start();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				holderView.mTextViewComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SocialCommentActivity.class);
							// The cast requires SocialShow to be Serializable; the whole post is
							// handed to the comment screen.
							intent.putExtra(SocialCommentActivity.INTENT_KEY_SOCIAL_SHOW, (Serializable)mListLoveCompany.get(mPosition));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			
				// AvatarClick keeps the post object as it is now instead of looking it up again
				// when tapped; the name and time views open the same profile.
				holderView.mImageViewAvatar.setOnClickListener(new AvatarClick(mListLoveCompany.get(mPosition)));
				holderView.mTextViewAuthor.setOnClickListener(new AvatarClick(mListLoveCompany.get(mPosition)));
				holderView.mTextViewAddTime.setOnClickListener(new AvatarClick(mListLoveCompany.get(mPosition)));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
				final List<SocialLabel> mListLabel =  socialHot.getmListLabels();
				if(mListLabel!=null && mListLabel.size() >=1){
					// Old labels are removed first because a recycled row may still hold the
					// labels of another post.
					holderView.mAbsoluteLayoutLabel.removeAllViews();
						for (int j = 0; j < mListLabel.size(); j++) {
							final SocialLabel socialLabel = mListLabel.get(j);
							
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// Each label gets its own inflated view, placed at absolute pixel
							// coordinates inside the label layer.
							View viewLabel = inflater.inflate(R.layout.list_item_social_label_left, null);
							
							TextView textView = (TextView)viewLabel.findViewById(R.id.textview_item_label);
							textView.setText(socialLabel.getText());
							
							// label coordinates are fractions of the square picture, clamped to keep the label on screen
							int x = (int)(Float.parseFloat(socialLabel.getX())*screenWidth);
							int y = (int)(Float.parseFloat(socialLabel.getY())*screenWidth);
							// The clamp keeps a 130dp margin from the right and bottom edges.
							// Example: with screenWidth 1080 and 130dp at 390px, the limit is 690;
							// x 0.9 gives 972 and is clamped to 690, while x 0.5 gives 540 and
							// stays.
							if(x>screenWidth-DensityUtil.dip2px(getActivity(), 130f)){
								x=screenWidth-DensityUtil.dip2px(getActivity(), 130f);
							}
							if(y>screenWidth-DensityUtil.dip2px(getActivity(), 130f)){
								y=screenWidth-DensityUtil.dip2px(getActivity(), 130f);
							}
							AbsoluteLayout.LayoutParams lp1 =   new   AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,x,y); 
							
							holderView.mAbsoluteLayoutLabel.addView(viewLabel, lp1);
							viewLabel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent();
										// Type "0" opens the list of posts with this label, "1"
										// opens the product whose goods id is in relation, and "2"
										// opens the store whose id is in relation. Any other type
										// does nothing.
										if("0".equals(socialLabel.getType())){
											intent.setClass(getActivity(), SocialShowByLabelListActivity.class);
											intent.putExtra(SocialShowByLabelListActivity.INTENT_KEY_SOCIAL_LABEL, socialLabel);
											startActivity(intent);
										}else if("1".equals(socialLabel.getType())){
											intent.setClass(getActivity(), ProductDetailActivity.class);
											intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, socialLabel.getRelation());
											startActivity(intent);
										}else if("2".equals(socialLabel.getType())){
											intent.setClass(getActivity(), StoreHomeActivity.class);
											Store store = new Store();
											store.setId(socialLabel.getRelation());
											intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
											startActivity(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
				}else {
					holderView.mAbsoluteLayoutLabel.removeAllViews();
				}
				
				// Only "1" shows the label layer. Any other value, null included, hides it but
				// keeps its space; the page loader never sets this flag.
				if("1".equals(socialHot.getIsShowLabel())){
					holderView.mAbsoluteLayoutLabel.setVisibility(View.VISIBLE);
				}else {
					holderView.mAbsoluteLayoutLabel.setVisibility(View.INVISIBLE);
				}
				// Tapping the picture flips the stored flag and the layer's visibility directly,
				// without notifying the adapter. The stored flag makes the choice last when the
				// row is bound again.
				holderView.mImageViewPic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							SocialShow socialShow = mListLoveCompany.get(mPosition);
							String isShow = socialShow.getIsShowLabel();
							if("1".equals(isShow)){
								socialShow.setIsShowLabel("0");
								holderView.mAbsoluteLayoutLabel.setVisibility(View.INVISIBLE);
							}else {
								socialShow.setIsShowLabel("1");
								holderView.mAbsoluteLayoutLabel.setVisibility(View.VISIBLE);
							}
							// This writes back the same object that is already at that index.
							mListLoveCompany.set(mPosition, socialShow);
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
	 * Fills the liker avatar grid of one row, using the like list the post held when the row was
	 * bound.
	 */
	private class NiceAdapter extends BaseAdapter {
		private List<SocialNice> mListNices;
		public NiceAdapter(List<SocialNice> mListNices){
			this.mListNices = mListNices;
		}
		
		@Override
		public int getCount() {
			if(mListNices==null){
				return 0;
			}else {
				// Caps the grid at 8 avatars, matching the count rule in
				// LoveCompanyAdapter.getView.
				return mListNices.size()>8 ? 8 :mListNices.size();
			}
		}

		@Override
		public Object getItem(int position) {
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
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_social_hot_fragment_nice, null);
			} else {
				view = convertView;
			}

			HolderViewNice holderView = new HolderViewNice();
			holderView.mImageViewPic = (SquareImageView) view.findViewById(R.id.imageview_item_pic);

			try {
				final SocialNice socialNice = mListNices.get(mPosition);
				// The avatar is loaded from the liker's portrait path, with the default avatar
				// drawable used by the options.
				ImageLoader.getInstance().displayImage("http://www.community-shop.example/"+ socialNice.getPortrait(), holderView.mImageViewPic,ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(mListNices!=null){
								mListNices.size();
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
	 * Opens the author's profile screen for the post given when the row was bound.
	 */
	private class AvatarClick implements OnClickListener{
		SocialShow socialShow;
		public AvatarClick(SocialShow socialShow){
			this.socialShow = socialShow;
		}
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SocialPersonHomeActivity.class);
				intent.putExtra(SocialPersonHomeActivity.INTENT_KEY_SOCIAL_SHOW,(Serializable) socialShow);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class HolderView {
		private ImageView mImageViewAvatar;
		private TextView mTextViewAuthor;
		private TextView mTextViewFollow;
		private TextView mTextViewAddTime;
		private TextView mTextViewContent;
		private SquareImageView mImageViewPic;

		private TextView mTextViewPraise;
		private TextView mTextViewChat;
		private TextView mTextViewComment;

		private ExpandGridView mExpandGridView;
		private TextView mTextViewPraiseTotal;
		private AbsoluteLayout mAbsoluteLayoutLabel;
	}
	
	private class HolderViewNice {
		private SquareImageView mImageViewPic;
	}
	
	/**
	 * Follows the author of the post at position. It shows the dialog, checks the network, then
	 * calls userShowFollow with the user's uid, access token and the author's user id. On status 0
	 * it marks has_follow "1" and posts REFRESH_VIEW to redraw; failures post a toast with the
	 * server error or the unknown-error text. The dialog is dismissed at the end and on the
	 * offline return.
	 */
	private class FollowThread extends Thread {
		
		private int position;
		
		public FollowThread(int position) {
			this.position = position;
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
			try {
				boolean b = Utils.getNetWorkStatus(getActivity());
				if (!b) {
					message = getString(R.string.connection_error);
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
				// A null MyApplication.user, or a position no longer in the list after a
				// pull-down, throws here and ends in the unknown-error toast.
				String result= WrapperInterFace.userShowFollow(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), mListLoveCompany.get(position).getUserId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						// The item is changed in place and set back at the same index; the redraw
						// triggered by REFRESH_VIEW picks up the new flag.
						SocialShow socialShow = mListLoveCompany.get(position);
						socialShow.setHasFollow("1");
						mListLoveCompany.set(position, socialShow);
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Same steps as FollowThread, but it calls userShowUnFollow and sets has_follow to "0" on
	 * success.
	 */
	private class UnFollowThread extends Thread {
		
		private int position;
		
		public UnFollowThread(int position) {
			this.position = position;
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
			try {
				boolean b = Utils.getNetWorkStatus(getActivity());
				if (!b) {
					message = getString(R.string.connection_error);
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
				String result= WrapperInterFace.userShowUnFollow(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), mListLoveCompany.get(position).getUserId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						SocialShow socialShow = mListLoveCompany.get(position);
						socialShow.setHasFollow("0");
						mListLoveCompany.set(position, socialShow);
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Likes the post at position through userShowNice, sending the post id rather than the author
	 * id. On status 0 it sets has_nice to "1" and adds the current user to the post's like list.
	 */
	private class PraiseThread extends Thread {
		private int position;
		
		public PraiseThread(int position) {
			this.position = position;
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
			try {
				boolean b = Utils.getNetWorkStatus(getActivity());
				if (!b) {
					message = getString(R.string.connection_error);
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
				String result= WrapperInterFace.userShowNice(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), mListLoveCompany.get(position).getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						
						SocialShow socialShow = mListLoveCompany.get(position);
						socialShow.setHasNice("1");
						// A new list is built and set on the post, so the list held by the row's
						// current NiceAdapter is not changed from this thread; the redraw binds a
						// new NiceAdapter to the new list.
						List<SocialNice> mListNice = new ArrayList<SocialNice>(socialShow.getmListNices());
						SocialNice socialNice = new SocialNice();
						socialNice.setUserId(MyApplication.user.getUid());
						String avatar = MyApplication.user.getAvatar();
						// A null or empty avatar is stored as an empty string.
						if(TextUtils.isEmpty(avatar)){
							avatar = "";
						}
						socialNice.setPortrait(avatar);
						mListNice.add(socialNice);
						socialShow.setmListNices(mListNice);
						mListLoveCompany.set(position, socialShow);
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Unlikes the post at position through userShowUnNice with the post id. On status 0 it sets
	 * has_nice to "0" and drops the current user's entries from a copy of the like list; for
	 * example, likers A, me, B become A, B.
	 */
	private class UnPraiseThread extends Thread {
		
		private int position;
		
		public UnPraiseThread(int position) {
			this.position = position;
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
			try {
				boolean b = Utils.getNetWorkStatus(getActivity());
				if (!b) {
					message = getString(R.string.connection_error);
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
				String result= WrapperInterFace.userShowUnNice(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), mListLoveCompany.get(position).getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						
						SocialShow socialShow = mListLoveCompany.get(position);
						socialShow.setHasNice("0");
						// As in PraiseThread, only the copy is edited, and it then replaces the
						// post's list before the redraw.
						List<SocialNice> mListNice = new ArrayList<SocialNice>(socialShow.getmListNices());
						
						for (int i = 0; i < mListNice.size(); i++) {
							SocialNice socialNice = mListNice.get(i);
							if(MyApplication.user.getUid().equals(socialNice.getUserId())){
								mListNice.remove(i);
							}
						}
						
						socialShow.setmListNices(mListNice);
						mListLoveCompany.set(position, socialShow);
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
