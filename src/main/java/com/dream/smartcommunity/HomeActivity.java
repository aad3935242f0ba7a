/*
 * Shows the community home screen. It wires a grid of entry points to other screens, or to
 * main-tab broadcasts, and shows two advertisement carousels that advance by themselves.
 * GetAdvisermentListThread fetches the top and bottom ad lists in the background and fills
 * mListAdTop and mListAdBottom. It then posts messages to myHandler, which runs on the main thread
 * and shows a progress dialog, builds the pagers and indicator dots, shows toasts and dismisses
 * the dialog. REFRESH_VIEW starts a SHOW_NEXT message that posts itself again every PAGE_DURATION
 * until onDestroy removes it, and the two page-change listeners keep the position fields and dot
 * highlights in step with swipes. onResume updates the login panels and community name each time
 * the screen returns to the front.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Advertisement;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadListenerUtils;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one switch in onClick handles every view registered
 * in initViews.
 */
public class HomeActivity extends Activity implements View.OnClickListener{
	
	private ScrollView mScrollView;
	
	/**
	 * Values for Message.what; handleMessage picks its branch by these, and a value with no
	 * matching case is ignored.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_NEXT = 4;
	private static final int SHOW_TOAST_MESSAGE = 5;
	private static final int REFRESH_TOP_BAR = 10;
	
	/**
	 * Holds one ImageView dot per top ad, rebuilt on each REFRESH_VIEW; child i stands for page i,
	 * which the page-change listener depends on.
	 */
	private LinearLayout llPoint;
	private LinearLayout llPointBottom;
	
	private ViewPager viewPager;
	private ViewPager viewPagerBottom;

	/**
	 * Both pagers use the same adapter class; each REFRESH_VIEW replaces these instances.
	 */
	private TopADAdapter topADAdapter;
	
	private TopADAdapter bottomADAdapter;
	
	private ImageView ivPoint1;
	private ImageView ivPoint2;
	private ImageView ivPoint3;
	private ImageView ivPointBottom1;
	private ImageView ivPointBottom2;
	private ImageView ivPointBottom3;
	
	/**
	 * onResume shows exactly one of these two panels, depending on whether a uid and access token
	 * are present.
	 */
	private LinearLayout llHadLogin;
	private LinearLayout llNoLogin;
	
	private LinearLayout llCommunityAnnouncement;
	private LinearLayout llCustomerServiceCenter;
	private LinearLayout llShareBills;
	private LinearLayout llWarranty;
	private LinearLayout llConvenienceService;
	private LinearLayout llLiveSurpermarkets;
	private LinearLayout llCateringTakeout;
	private LinearLayout llPersonCenter;
	
	private TextView tvCommunityAnnouncement;
	private TextView tvCustomerServiceCenter;
	private TextView tvShareBills;
	private TextView tvWarranty;
	private TextView tvConvenienceService;
	private TextView tvLiveSurpermarkets;
	private TextView tvCateringTakeout;
	private TextView tvPersonCenter;
	
	private TextView tvCommunityNews;
	private TextView tvFinancialSchool;
	private TextView tvFamily;
	
	private ImageView ivCallPhone;
	
	private TextView tvVillageName;
	private TextView tvLoginRegister;
	
	private PullToRefreshScrollView pullToRefreshScrollView;
	
	/**
	 * At most one dialog is kept; SHOW_PROGRESS_DIALOG dismisses any earlier one before it creates
	 * a new one.
	 */
	private ProgressDialog mProgressDialog;
	
	//顶部广告当前显示的页位置
	private int currentViewPosition = 0;
	
	/**
	 * Page index of the bottom pager, moved forward by SHOW_NEXT and overwritten by
	 * BottomADPageChangeListener when the user swipes.
	 */
	private int currentViewPositionBottom = 0;
	
	//顶部一共几页组成
	private int totalTopView = 1;
	//each 10 seconds ->next page
	private int PAGE_DURATION=10*1000;
	
	/**
	 * Filled by the worker thread; TopADAdapter stores the list reference it is given, so the
	 * pagers read these same list objects.
	 */
	private List<Advertisement> mListAdTop = new ArrayList<Advertisement>();
	private List<Advertisement> mListAdBottom = new ArrayList<Advertisement>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before the threads start because the REFRESH_VIEW message later uses
		// viewPager and the dot layouts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		initViews();
		
		// Calls userCommunityList with MyApplication.user's uid and token; an exception there,
		// including a null user, is caught inside that thread.
		new TestThread().start();
		
		new GetAdvisermentListThread().start();
	}
	
	@Override
	protected void onResume(){
		// This runs on every return to the screen, so changes in login state or community made on
		// another screen are picked up here.
		super.onResume();
		try{
			// When the uid or token is missing, BaseActivity.getUserInfo is tried first; the same
			// test runs again below so the panels reflect whatever that call loaded.
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) 
	    			|| TextUtils.isEmpty(MyApplication.user.getAccessToken())){
	    		BaseActivity.getUserInfo(HomeActivity.this);
	    	}
			
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) 
	    			|| TextUtils.isEmpty(MyApplication.user.getAccessToken())){
	    		llNoLogin.setVisibility(LinearLayout.VISIBLE);
	    		llHadLogin.setVisibility(LinearLayout.GONE);
	    	}else{
	    		llNoLogin.setVisibility(LinearLayout.GONE);
	    		llHadLogin.setVisibility(LinearLayout.VISIBLE);
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// Without a community name the label falls back to a prompt asking the user to choose
			// a community.
			if(MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.getCommunityName())){
				tvVillageName.setText(MyApplication.user.getCommunityName());
			}else{
				tvVillageName.setText("请选择小区");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy(){
		// SHOW_NEXT posts itself again, so it has to be removed here or the delayed messages would
		// keep coming after the activity is gone.
		myHandler.removeMessages(SHOW_NEXT);
		super.onDestroy();
	}
	
	/**
	 * For each grid entry, both the label and its enclosing layout are registered, and onClick
	 * gives their ids one shared case, so a tap on either does the same thing.
	 */
	private void initViews(){
		viewPager = (ViewPager)findViewById(R.id.viewpage_guide);
		llPoint = (LinearLayout)findViewById(R.id.linearylayout_point);
		viewPagerBottom = (ViewPager)findViewById(R.id.viewpage_guide2);
		llPointBottom = (LinearLayout)findViewById(R.id.linearylayout_point2);
		
		tvCommunityAnnouncement = (TextView)findViewById(R.id.textview_community_announcement);
		tvCustomerServiceCenter = (TextView)findViewById(R.id.textview_customer_service_center);
		tvShareBills = (TextView)findViewById(R.id.textview_share_bills);
		tvWarranty = (TextView)findViewById(R.id.textview_warranty);
		tvConvenienceService = (TextView)findViewById(R.id.textview_convenience_service);
		tvLiveSurpermarkets = (TextView)findViewById(R.id.textview_life_supermarkters);
		tvCateringTakeout = (TextView)findViewById(R.id.textview_catering_takeout);
		tvPersonCenter = (TextView)findViewById(R.id.textview_person_center);
		
		tvCommunityNews = (TextView)findViewById(R.id.textview_community_news);
		tvFinancialSchool = (TextView)findViewById(R.id.textview_financial_school);
		tvFamily = (TextView)findViewById(R.id.textview_family);
		
		tvVillageName = (TextView)findViewById(R.id.textview_village_name);
		tvLoginRegister = (TextView)findViewById(R.id.textview_login_register);
		llHadLogin = (LinearLayout)findViewById(R.id.linearlayout_had_login);
    	llNoLogin = (LinearLayout)findViewById(R.id.linearlayout_no_login);
		ivCallPhone = (ImageView)findViewById(R.id.imageview_call);
		
		llCommunityAnnouncement = (LinearLayout)findViewById(R.id.linearlayout_community_announcement);
		llCustomerServiceCenter = (LinearLayout)findViewById(R.id.linearlayout_customer_service_center);
		llShareBills = (LinearLayout)findViewById(R.id.linearlayout_share_bills);
		llWarranty = (LinearLayout)findViewById(R.id.linearlayout_warranty);
		llConvenienceService = (LinearLayout)findViewById(R.id.linearlayout_convenience_service);
		llLiveSurpermarkets = (LinearLayout)findViewById(R.id.linearlayout_life_supermarkters);
		llCateringTakeout = (LinearLayout)findViewById(R.id.linearlayout_catering_takeout);
		llPersonCenter = (LinearLayout)findViewById(R.id.linearlayout_person_center);
		
		
		tvCommunityAnnouncement.setOnClickListener(this);
		tvCustomerServiceCenter.setOnClickListener(this);
		tvShareBills.setOnClickListener(this);
		tvWarranty.setOnClickListener(this);
		tvConvenienceService.setOnClickListener(this);
		tvLiveSurpermarkets.setOnClickListener(this);
		tvCateringTakeout.setOnClickListener(this);
		tvPersonCenter.setOnClickListener(this);
		
		tvCommunityNews.setOnClickListener(this);
		tvFinancialSchool.setOnClickListener(this);
		tvFamily.setOnClickListener(this);
		
		tvVillageName.setOnClickListener(this);
		llNoLogin.setOnClickListener(this);
		ivCallPhone.setOnClickListener(this);
		
		llCommunityAnnouncement.setOnClickListener(this);
		llCustomerServiceCenter.setOnClickListener(this);
		llShareBills.setOnClickListener(this);
		llWarranty.setOnClickListener(this);
		llConvenienceService.setOnClickListener(this);
		llLiveSurpermarkets.setOnClickListener(this);
		llCateringTakeout.setOnClickListener(this);
		llPersonCenter.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		try{
			// One Intent serves every branch: an explicit class for screens, or an action for the
			// tab broadcasts.
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.textview_community_announcement:
			case R.id.linearlayout_community_announcement:
				intent.setClass(HomeActivity.this, CommunityAnnouncementListActivity.class);
				startActivity(intent);
				break;
			
			case R.id.textview_customer_service_center:
			case R.id.linearlayout_customer_service_center:
				intent.setClass(HomeActivity.this, SmartHomeActivity.class);
				// Passes type 8 as the extra that SmartHomeActivity reads under INTENT_KEY_TYPE.
				intent.putExtra(SmartHomeActivity.INTENT_KEY_TYPE, 8);
				startActivity(intent);
				break;
			case R.id.textview_share_bills:
			case R.id.linearlayout_share_bills:
				intent.setClass(HomeActivity.this, MonthlyBillsListActivity.class);
				startActivity(intent);
				break;
			
			case R.id.textview_warranty:
			case R.id.linearlayout_warranty:
				intent.setClass(HomeActivity.this, WarrantyListActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_convenience_service:
			case R.id.linearlayout_convenience_service:
				intent.setClass(HomeActivity.this, ConvenienceCategoryListActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_life_supermarkters:
			case R.id.linearlayout_life_supermarkters:
				// These two entries start no activity; they broadcast ACTION_CHANGE_MAIN_TAB with
				// a tab index (2 here, 3 for catering) for a receiver to act on.
				intent.setAction(MainActivity.ACTION_CHANGE_MAIN_TAB);
                intent.putExtra(MainActivity.INTENT_KEY_TAB, 2);
                sendBroadcast(intent);
				break;
			case R.id.textview_catering_takeout:
			case R.id.linearlayout_catering_takeout:
				intent.setAction(MainActivity.ACTION_CHANGE_MAIN_TAB);
                intent.putExtra(MainActivity.INTENT_KEY_TAB, 3);
                sendBroadcast(intent);
				break;
			case R.id.textview_person_center:
			case R.id.linearlayout_person_center:
				intent.setClass(HomeActivity.this, PersonCenterActivity.class);
				startActivity(intent);
				break;
				
			case R.id.textview_community_news:
				intent.setClass(HomeActivity.this, CommunityNewsListActivity.class);
				intent.putExtra(CommunityNewsListActivity.INTENT_KEY_TYPE, 1);
				startActivity(intent);
				break;
				
			// Financial school and family open the same list activity and differ only in the type
			// extra, 2 or 3.
			case R.id.textview_financial_school:
				intent.setClass(HomeActivity.this, FinancialSchoolListActivity.class);
				intent.putExtra(FinancialSchoolListActivity.INTENT_KEY_TYPE, 2);
				startActivity(intent);
				break;
				
			case R.id.textview_family:
				intent.setClass(HomeActivity.this, FinancialSchoolListActivity.class);
				intent.putExtra(FinancialSchoolListActivity.INTENT_KEY_TYPE, 3);
				startActivity(intent);
				break;
				
			case R.id.imageview_call:
				intent.setClass(HomeActivity.this, CustomerServiceCenterListActivity.class);
				startActivity(intent);
				break;
				
			case R.id.textview_village_name:
				intent.setClass(HomeActivity.this, CommunitySwitchActivity.class);
				startActivity(intent);
				break;
			case R.id.linearlayout_no_login:
				intent.setClass(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			LogUtils.logDebug("&&&&&&&&&HomeActivity onActivityResult");
            switch (requestCode) {
            case 1:

                // 处理扫描结果（在界面上显示）
                if (resultCode == RESULT_OK && requestCode == 1) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if(TextUtils.isEmpty(result)){
                    	Utils.showToast(HomeActivity.this, getString(R.string.scan_retry));
                    	// This break leaves the switch, so the empty-result path skips the result
                    	// toast.
                    	break;
                    }

                    Utils.showToast(HomeActivity.this, result);

                }
                break;
            default:
                break;
        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there; the worker
	 * thread only posts messages and never touches views.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case REFRESH_VIEW:
				try{
					// Builds each adapter from the current list, then adds one dot per ad; dot i
					// gets point_press when i equals currentViewPosition. Example: 3 ads at
					// position 0 give a pressed first dot and two normal dots.
					topADAdapter = new TopADAdapter(mListAdTop);
					viewPager.setAdapter(topADAdapter);
					viewPager.setOnPageChangeListener(new TopADPageChangeListener());
					viewPager.setCurrentItem(currentViewPosition - 1);
					llPoint.removeAllViews();
		            for(int i=0; i < mListAdTop.size(); i++){
		                ImageView mImagemImageViewView=new ImageView(HomeActivity.this);
		                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		                params.leftMargin=5;
		                params.rightMargin=5;
		                if(i != currentViewPosition){
		                	mImagemImageViewView.setBackgroundResource(R.drawable.point_normal);
		                }else{
		                	mImagemImageViewView.setBackgroundResource(R.drawable.point_press);
		                }
		                llPoint.addView(mImagemImageViewView,params);
		            }
		            
		            bottomADAdapter = new TopADAdapter(mListAdBottom);
					viewPagerBottom.setAdapter(bottomADAdapter);
					viewPagerBottom.setOnPageChangeListener(new BottomADPageChangeListener());
					viewPagerBottom.setCurrentItem(currentViewPosition - 1);
					llPointBottom.removeAllViews();
		            for(int i=0; i < mListAdBottom.size(); i++){
		                ImageView mImagemImageViewView=new ImageView(HomeActivity.this);
		                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		                params.leftMargin=5;
		                params.rightMargin=5;
		                if(i != currentViewPosition){
		                	mImagemImageViewView.setBackgroundResource(R.drawable.point_normal);
		                }else{
		                	mImagemImageViewView.setBackgroundResource(R.drawable.point_press);
		                }
		                llPointBottom.addView(mImagemImageViewView,params);
		            }
		            
		            //开始自动播放
		            myHandler.sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// msg.obj is cast to String, so senders of this message must put the dialog
					// text there.
					mProgressDialog = Utils.getProgressDialog(HomeActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// Each pager moves one page forward and wraps to 0 past the end. Example: 3 ads at
			// position 2 gives 3, which is not below 3, so it resets to 0; with no ads the index
			// becomes 1 and resets to 0 every time.
			case SHOW_NEXT:
				try{
					if(viewPager != null){
						currentViewPosition = currentViewPosition + 1;
						if(currentViewPosition < mListAdTop.size()){
							// setCurrentItem fires onPageSelected, which writes the same index
							// back into currentViewPosition and moves the dot highlight.
							viewPager.setCurrentItem(currentViewPosition, true);
					 	}else{
					 		currentViewPosition = 0;
					 		viewPager.setCurrentItem(currentViewPosition, true);
					 	}
					}
					
					if(viewPagerBottom != null){
						currentViewPositionBottom = currentViewPositionBottom + 1;
						if(currentViewPositionBottom < mListAdBottom.size()){
							viewPagerBottom.setCurrentItem(currentViewPositionBottom, true);
					 	}else{
					 		currentViewPositionBottom = 0;
					 		viewPagerBottom.setCurrentItem(currentViewPositionBottom, true);
					 	}
					}
					
					
					// Re-posts itself, so paging continues every PAGE_DURATION until onDestroy
					// removes it.
					myHandler.sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					// If msg.obj is null, toString throws, the catch swallows it, and no toast
					// appears.
					Utils.showToast(HomeActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Runs in this order: show the dialog, check the network (on failure toast, dismiss and stop),
	 * fetch list "1" into the top list, fetch list "2" into the bottom list, then post refresh, an
	 * optional error toast, and dismiss. The handler delivers these messages in the order they
	 * were sent.
	 */
	private class GetAdvisermentListThread extends Thread{
		@Override
		public void run(){
			super.run();
			String errorMessage = null;
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean isSucceed = false;
			try{
				// An exception from the network check is only printed, and the requests below
				// still run.
				boolean b = Utils.getNetWorkStatus(HomeActivity.this);
				if (!b) {
					errorMessage = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = errorMessage;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			/////////////////top product information//////////////////////
			try{
				// The first argument selects the ad slot, "1" for the top carousel and "2" for the
				// bottom one, with the current communityId.
				String result = WrapperInterFace.advisementList("1", MyApplication.communityId, "");
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success; any other status takes the server's "error" text as
					// the message to show.
					if (status == 0) {
						// isSucceed is shared by both requests, so the error toast appears only
						// when neither succeeds, and it shows the last errorMessage set.
						isSucceed = true;
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectAd = (JSONObject) jsonArray.get(i);
							Advertisement advertisement = new Advertisement();
							// optString returns an empty string for a missing key, so an
							// incomplete entry still yields an Advertisement.
							advertisement.setId(jsonObjectAd.optString("ads_id"));
							advertisement.setType(jsonObjectAd.optString("type"));
							advertisement.setName(jsonObjectAd.optString("ads_name"));
							advertisement.setTargetId(jsonObjectAd.optString("target_id"));
							advertisement.setImageUrl(jsonObjectAd.optString("image_url"));
							mListAdTop.add(advertisement);
						}
						
					}else {
						errorMessage = jsonObject.getString("error");
					}
				}
			}catch(Exception e){
				// A parse or network failure replaces errorMessage with the generic text; ads
				// appended before the failure stay in the list.
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}
			
			/////////////////bottom product information//////////////////////
			try{
				String result = WrapperInterFace.advisementList("2", MyApplication.communityId, "");
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						isSucceed = true;
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectAd = (JSONObject) jsonArray.get(i);
							Advertisement advertisement = new Advertisement();
							advertisement.setId(jsonObjectAd.optString("ads_id"));
							advertisement.setType(jsonObjectAd.optString("type"));
							advertisement.setName(jsonObjectAd.optString("ads_name"));
							advertisement.setTargetId(jsonObjectAd.optString("target_id"));
							advertisement.setImageUrl(jsonObjectAd.optString("image_url"));
							mListAdBottom.add(advertisement);
						}
						
					}else {
						errorMessage = jsonObject.getString("error");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}
			
			// Sent even when both requests failed, so the pagers are rebuilt with whatever the
			// lists hold, possibly nothing.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			if(!isSucceed){
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = errorMessage;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Holds the two views of one inflated page; used only inside instantiateItem.
	 */
	private class HolderView{
		private TextView mTextViewGuide;
		private ImageView mImageViewGuide;
	}

	/**
	 * Serves both carousels; each page is inflated fresh in instantiateItem and removed in
	 * destroyItem, with no view reuse.
	 */
	private class TopADAdapter extends PagerAdapter{
		private List<Advertisement> mListAd;
		
		public TopADAdapter(List<Advertisement> list){
			mListAd = list;
		}
		
		@Override
		public int getCount(){
			// A null list counts as zero pages.
			return mListAd == null ? 0 : mListAd.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object){
			// The object returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return view == object;
		}
		
		@Override  
        public Object instantiateItem(View container, final int position) {
			LogUtils.logDebug("*****pager adapter instantiateItem->"+position);
			View view = null;
			try{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.list_item_home_top_ad, null);
	            HolderView holderView = new HolderView();
	            holderView.mTextViewGuide = (TextView)view.findViewById(R.id.textview_item_guide);
	            holderView.mImageViewGuide = (ImageView)view.findViewById(R.id.imageview_item_guide);
	            final Advertisement advertisement = mListAd.get(position);
	            holderView.mTextViewGuide.setText(advertisement.getName());
	            ImageLoader.getInstance().displayImage("http://www.community-shop.example/" + advertisement.getImageUrl(), holderView.mImageViewGuide, 
	            		ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
	            
	            holderView.mImageViewGuide.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	    				try{
	    					// The ad is read again from the list at click time, using the position
	    					// captured when the page was built.
	    					Advertisement advertisement = mListAd.get(position);
	    					Intent intent = new Intent();
	    					// Type "1" opens product detail with the target id as goods id; "2"
	    					// opens the store home with a Store carrying only that id; "3" opens
	    					// group-buy detail with a Groupbuy carrying only that id.
	    					if("1".equals(advertisement.getType())){
	    						intent.setClass(HomeActivity.this, ProductDetailActivity.class);
	    						intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, advertisement.getTargetId());
	    		            }else if("2".equals(advertisement.getType())){
	    		            	intent.setClass(HomeActivity.this, StoreHomeActivity.class);
	    		            	Store store = new Store();
	    		            	store.setId(advertisement.getTargetId());
	    		            	intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
	    		            }else if("3".equals(advertisement.getType())){
	    		            	intent.setClass(HomeActivity.this, ActivityGroupbuyDetailActivity.class);
	    		            	Groupbuy groupbuy = new Groupbuy();
	    		            	groupbuy.setId(advertisement.getTargetId());
	    		            	intent.putExtra(ActivityGroupbuyDetailActivity.INTENT_KEY_GROUPBUY, groupbuy);
	    		            }
	    					startActivity(intent);
	    				}catch(Exception e){
	    					e.printStackTrace();
	    				}
	    			}
	    		});
	            
	            ((ViewPager)container).addView(view);
			}catch(Exception e){
				e.printStackTrace();
				// On any failure the method returns null instead of a page view.
				view = null;
			}
			return view;
		}
		
		@Override 
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		
		@Override
		public void startUpdate(View container){
			
		}
		@Override
		public void finishUpdate(View container){
			
		}
	}
	
	/**
	 * Handles both user swipes and SHOW_NEXT's setCurrentItem calls: it records the new index,
	 * resets every dot, then presses the dot for the selected page.
	 */
	private class TopADPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
			
		}

		@Override
		public void onPageSelected(int position){
			try{
				currentViewPosition = position;
				for(int i=0; i < llPoint.getChildCount(); i++){
					llPoint.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
				}
				// If the index has no matching dot, getChildAt returns null, and the resulting
				// exception is caught and printed.
				llPoint.getChildAt(currentViewPosition).setBackgroundResource(R.drawable.point_press);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state){
			
		}
	}
	
	/**
	 * Mirrors TopADPageChangeListener for the bottom pager, updating currentViewPositionBottom and
	 * llPointBottom.
	 */
	private class BottomADPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
			
		}

		@Override
		public void onPageSelected(int position){
			try{
				currentViewPositionBottom = position;
				for(int i=0; i < llPointBottom.getChildCount(); i++){
					llPointBottom.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
				}
				llPointBottom.getChildAt(currentViewPositionBottom).setBackgroundResource(R.drawable.point_press);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state){
			
		}
	}
	
	/**
	 * Runs the userCommunityList request off the main thread; a null MyApplication.user causes an
	 * exception that the catch prints.
	 */
	private class TestThread extends Thread{
		@Override
		public void run(){
			super.run();
			try{
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("type", "info");
				hashMap.put("brand_id", "1");
				WrapperInterFace.userCommunityList(MyApplication.user.getUid(), MyApplication.user.getAccessToken());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
}
