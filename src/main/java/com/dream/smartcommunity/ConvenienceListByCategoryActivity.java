/*
 * Shows a paged, pull-to-refresh list of convenience services for one category, with area,
 * category and sort filters that each restart the query from page one. Each load runs on a
 * GetConvenienListThread worker that reads the filter fields, the location and currentPage, calls
 * WrapperInterFace.serviceList, parses the JSON into ConvenienceService objects and posts them to
 * myHandler. On the main thread the handler appends them to mListFriend, advances currentPage and
 * attaches or refreshes FriendAdapter. The worker builds its rows in a local list and never
 * touches mListFriend. A fresh query must clear the list, detach the adapter and set currentPage
 * to 1 before it starts a thread.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.ConvenienceService;
import com.dream.smartcommunity.model.FilterSort;
import com.dream.smartcommunity.model.Region;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.AreaFilterDialog;
import com.dream.smartcommunity.view.ConvenicenceFilterDialog;
import com.dream.smartcommunity.view.ConvenienceListByCategorySortFilterDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenienceListByCategoryActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Extra key for the Parcelable ConvenienceCategory that supplies the title and the initial
	 * cateId, and that is passed on to the add screen.
	 */
	public static String INTENT_KEY_CONVENIENCE_CATEGORY = "convenience_category";
	/**
	 * Extra key for the Parcelable category list offered by the category filter dialog.
	 */
	public static String INTENT_KEY_CONVENIENCE_CATEGORY_LIST = "convenience_category_list";
	
	/**
	 * Message codes for myHandler. Workers post them so that dialogs, toasts and list changes
	 * happen on the main thread.
	 */
	private final static int REFRESH_VIEW = 0X000001;
	private final static int SHOW_PROGRESS_DIALOG = 0x000002;
	private final static int DISMISS_PROGRESS_DIALOG = 0X000003;
	private final static int SHOW_TOAST_MESSAGE = 0X000004;
	
	private TextView tvBack;//返回
	private TextView tvTitle;
	private TextView tvAdd;
	private TextView tvSearch;
	
	private PullToRefreshListView mPullToRefreshListViewFriend;
	private List<ConvenienceService> mListFriend = new ArrayList<ConvenienceService>();
	private FriendAdapter friendAdapter;
	/**
	 * One-based page number sent to the server. REFRESH_VIEW adds arg2 to it, so it moves forward
	 * only when a page returned rows, and each fresh query resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * The number of loads started. Only the last one's rows are taken, so a load still running
	 * when a filter change or a pull starts another adds nothing.
	 */
	private int loads = 0;
	
	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;
	private Resources resources;
	private AreaFilterDialog areaFilterDialog;
	
	private TextView tvFilterSort;
	private TextView tvFilterArea;
	private TextView tvFilterType;
	
	private ConvenicenceFilterDialog convenicenceFilterDialog;
	
	private ConvenienceCategory convenienceCategory; 
	private List<ConvenienceCategory> convenienceCategories;
	private ListView mListViewSort;
	private PopupWindow mPopupWindowSort;
	/**
	 * Labels for the popup sort menu, loaded in initPopupMenu.
	 */
	private String[] sorts;
	/**
	 * Server sort key, always sent with "desc" order. The sort dialog and the popup menu replace
	 * it.
	 */
	private String sort = "add_time";
	
	/**
	 * Filter ids passed to serviceList. districtId is set by the area dialog; cateId comes from
	 * the launching category or the category dialog.
	 */
	private String districtId = "";
	private String cateId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_list_by_category_activity);
		
		try{
		// A failure here is only printed, so the fields stay null, cateId stays empty and the
		// screen still opens without a title.
		convenienceCategory = getIntent().getParcelableExtra(INTENT_KEY_CONVENIENCE_CATEGORY);
		convenienceCategories = getIntent().getParcelableArrayListExtra(INTENT_KEY_CONVENIENCE_CATEGORY_LIST);
		if(convenienceCategory != null)
			cateId = convenienceCategory.getId();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// This must be set before the first worker starts, because run() reads its progress and
		// error strings from it.
		resources = getResources();
		initViews();
		initPopupMenu();
		// First load: page 1, with the intent's category and the default sort.
		new GetConvenienListThread().start();
	}
	
	private void initViews(){
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvAdd = (TextView)findViewById(R.id.textview_add);
		tvSearch = (TextView)findViewById(R.id.textview_search);
		tvBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		tvSearch.setVisibility(View.INVISIBLE);
		if(convenienceCategory != null)
			tvTitle.setText(convenienceCategory.getName());
		
		mPullToRefreshListViewFriend = ((PullToRefreshListView) this.findViewById(R.id.pull_refresh_list));      
		// The listener gives separate callbacks. Pulling down restarts from page 1; pulling up
		// fetches whatever page currentPage points at.
		mPullToRefreshListViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			 public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 LogUtils.logDebug("****onPullDownToRefresh");
				 // The list is cleared and the adapter notified so the old rows vanish. The
				 // adapter is then dropped so the next REFRESH_VIEW builds and attaches a new one.
				 mListFriend.clear();
		            if(friendAdapter != null){
		            	friendAdapter.notifyDataSetChanged();
		            	friendAdapter = null;
		            	mPullToRefreshListViewFriend.setAdapter(null);
		            }
		            currentPage = 1;
		            new GetConvenienListThread().start();
		        }
			 public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 LogUtils.logDebug("****onPullUpToRefresh");
				 // There is no reset here. After a load that returned rows, currentPage already
				 // names the next page; after an empty page, the same page is requested again.
				 new GetConvenienListThread().start();
			 }
		});
		 
		tvFilterSort = (TextView)findViewById(R.id.textview_filter_sort);
		tvFilterArea = (TextView)findViewById(R.id.textview_filter_area);
		tvFilterType = (TextView)findViewById(R.id.textview_filter_type);
		tvFilterSort.setOnClickListener(this);
		tvFilterArea.setOnClickListener(this);
		tvFilterType.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try{
		switch(v.getId())
		{
			case R.id.textview_filter_type:
				// Category filter dialog at the top centre. Picking an entry calls
				// convenicenceItemClick.
				convenicenceFilterDialog = new ConvenicenceFilterDialog(this);
				convenicenceFilterDialog.setItemClickListener(convenicenceItemClick);
				convenicenceFilterDialog.setData(convenienceCategories);    
				Window window = convenicenceFilterDialog.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				// Places the window at the vertical offset of view_line's top, read at click time.
				lp.y = (findViewById(R.id.view_line)).getTop();  
				window.setAttributes(lp);
				convenicenceFilterDialog.setCanceledOnTouchOutside(true);
				convenicenceFilterDialog.setActivity(this);
				convenicenceFilterDialog.show(); 
				
				break;
			case R.id.textview_filter_sort:
				// Sort filter dialog at the top right. Its entries call sortItemClick.
				ConvenienceListByCategorySortFilterDialog convenicenceListByCategorySortFilterDialog = new ConvenienceListByCategorySortFilterDialog(this);
				convenicenceListByCategorySortFilterDialog.setItemClickListener(sortItemClick);
				Window mWindowSort = convenicenceListByCategorySortFilterDialog.getWindow();
				WindowManager.LayoutParams lpSort = new WindowManager.LayoutParams();
				lpSort.gravity = Gravity.TOP | Gravity.RIGHT;
				lpSort.y =(findViewById(R.id.view_line)).getTop(); 
				lpSort.height = 120;
				mWindowSort.setAttributes(lpSort);
				convenicenceListByCategorySortFilterDialog.setCanceledOnTouchOutside(true);
				convenicenceListByCategorySortFilterDialog.setActivity(this);
				convenicenceListByCategorySortFilterDialog.show();
				// setLayout after show() resets the window size to wrap-content width and 300 px
				// height, replacing the 120 set in the attributes above.
				convenicenceListByCategorySortFilterDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 300);
				break;
			case R.id.textview_add:
				Intent intentAdd = new Intent();
				intentAdd.setClass(this, MyConvenienceServiceAddActivity.class);
				intentAdd.putExtra(MyConvenienceServiceAddActivity.INTENT_KEY_CONVENIENCE_CATEGORY, convenienceCategory);
				// Request code 1 links the add screen to case 1 of onActivityResult.
				this.startActivityForResult(intentAdd, 1);
				break;
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_filter_area:
				// Area filter dialog at the top left. Its entries call areaItemClick.
				areaFilterDialog = new AreaFilterDialog(this);
				areaFilterDialog.setItemClickListener(areaItemClick);
				Window mWindow = areaFilterDialog.getWindow();
				WindowManager.LayoutParams lp0 = new WindowManager.LayoutParams();
				lp0.gravity = Gravity.TOP|Gravity.LEFT;
				lp0.y =(findViewById(R.id.view_line)).getTop();  
				mWindow.setAttributes(lp0);
				areaFilterDialog.setCanceledOnTouchOutside(true);
				areaFilterDialog.setActivity(this);
				areaFilterDialog.show();
				break;
		}
		}catch(Exception ex){
			// An exception while building a dialog is only printed, and the click has no further
			// effect.
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request 1, the add screen, does anything: it opens
		// MyConvenienceServiceListActivity. This list is not reloaded.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:{
				try {
					Intent intent = new Intent();
					intent.setClass(this, MyConvenienceServiceListActivity.class);
					this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper.
	 */
	private Handler myHandler = new Handler()
    {
        public void handleMessage(Message mes) //the message will be from the worker thread
        {
            switch(mes.what)
            {
            	case REFRESH_VIEW:{
            		try{
            			// arg1 carries the load number, so rows from a superseded load are
            			// dropped. Example: a pull-up starts load 3 and an area pick then starts
            			// load 4; load 3's message has arg1 3 while loads is 4, so nothing is
            			// added and the page stays. Offline messages have no obj and also add
            			// nothing.
            			if(mes.obj instanceof List && mes.arg1 == loads){
            				mListFriend.addAll((List<ConvenienceService>)mes.obj);
            				currentPage += mes.arg2;
            			}
                		// The adapter is rebuilt when a reset has nulled it; otherwise it is only
                		// notified. onRefreshComplete runs for every REFRESH_VIEW, stale or empty,
                		// which releases the pull indicator.
                		if(friendAdapter == null){
            			    friendAdapter = new FriendAdapter();
                            mPullToRefreshListViewFriend.setAdapter(friendAdapter);
                    	}
                		else{
                			friendAdapter.notifyDataSetChanged();
                    	}
                		mPullToRefreshListViewFriend.onRefreshComplete();
                	}catch(Exception ex){
                		ex.printStackTrace();
                	}
                    break;
            	}
            	case SHOW_PROGRESS_DIALOG:{
            		try{
	            		// Any dialog still showing is dismissed and replaced, so at most one
	            		// progress dialog is referenced at a time.
	            		if(mProgressDialog != null){
	        		    	if(mProgressDialog.isShowing()){
	        		    		mProgressDialog.dismiss();
	        		    	}
	        		    	mProgressDialog = null;
	        		    }
             		    mProgressDialog = Utils.getProgressDialog(ConvenienceListByCategoryActivity.this, (String)mes.obj);
             		    mProgressDialog.show();
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            		break;
            	}
            	case DISMISS_PROGRESS_DIALOG:{
            		try{
	            		// Closes whichever dialog is current. The reference is kept until the next
	            		// SHOW_PROGRESS_DIALOG replaces it.
	            		if(mProgressDialog != null && mProgressDialog.isShowing()){
	           		    	mProgressDialog.dismiss();
	           		    }
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            		break;
            	}
            	case SHOW_TOAST_MESSAGE:{
            		try{
            			// obj is the message string the worker resolved from resources.
            			Utils.showToast(ConvenienceListByCategoryActivity.this, mes.obj.toString());
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            		break;
            	}
            }
        }
    };
    
	/**
	 * Binds mListFriend rows. getItem returns the position rather than the service, so code reads
	 * mListFriend directly.
	 */
	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListFriend == null ? 0 : mListFriend.size();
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
			View view = convertView;
			if (view == null){
				LayoutInflater inflater = (LayoutInflater) ConvenienceListByCategoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_convenience_list_by_category, null);
			}
			// A holder is made on every bind and never stored on the view, so the child views are
			// looked up each time.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView)view.findViewById(R.id.textview_item_name);
			holderView.mTextViewDetail = (TextView)view.findViewById(R.id.textview_item_detail);
			holderView.mTextViewPrice = (TextView)view.findViewById(R.id.textview_item_price);
			holderView.mImageViewAvatar = (ImageView)view.findViewById(R.id.imageview_item_pic);
			try{
				ConvenienceService convenienceService = (ConvenienceService)mListFriend.get(mPosition);
				holderView.mTextViewName.setText(convenienceService.getTitle());
				// Price and detail get fixed text prefixes before the model values.
				holderView.mTextViewPrice.setText("￥"+convenienceService.getPrice());
				holderView.mTextViewDetail.setText("描述: "+convenienceService.getContent());
				// A new listener is set on every bind, so a recycled row opens the service now at
				// its position. The cast to Serializable requires ConvenienceService to implement
				// it.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Intent intent = new Intent();
							intent.setClass(ConvenienceListByCategoryActivity.this, ConvenienceDetailActivity.class);
							intent.putExtra(ConvenienceDetailActivity.INTENT_KEY_CONVENIENCE_SERVICE, (Serializable)mListFriend.get(mPosition));
							ConvenienceListByCategoryActivity.this.startActivity(intent);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				});
				List<ConvenienceImage> mImages = convenienceService.getmListImages();
				// Only the first image is shown, its url joined to a fixed base address. Rows
				// without images get the placeholder drawable directly, which also replaces a
				// recycled row's old picture.
				if(mImages!=null && mImages.size()>0)
					ImageLoader.getInstance().displayImage("http://www.community-portal.example/"+ mImages.get(0).getUrl(), holderView.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				else
					holderView.mImageViewAvatar.setImageResource(R.drawable.warranty_item_icon);
			}catch(Exception e){
				// A bind failure is printed, and the row is returned with whatever it showed
				// before.
				e.printStackTrace();
			}
			return view;
		}
	}
	
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewPrice;
		private TextView mTextViewDetail;
		private ImageView mImageViewAvatar;
	}
	
	 /**
	  * An area pick stores the region id and restarts from page 1, keeping the current category
	  * and sort.
	  */
	 private AreaFilterDialog.IItemClickInterface areaItemClick = new AreaFilterDialog.IItemClickInterface() {		 
	      public void itemClick(Region region) {
	    	  try{
	    		 LogUtils.logDebug("****region name=" + region.getName());
	    		 districtId = region.getId();
	    		 mListFriend.clear();
	            	if(friendAdapter != null){
	            		friendAdapter.notifyDataSetChanged();
	            		friendAdapter = null;
	            		mPullToRefreshListViewFriend.setAdapter(null);
	            	}
	            currentPage = 1;
	    		new GetConvenienListThread().start();
		      }catch(Exception ex){
		    	  ex.printStackTrace();
		      }
	      }
	 };
	 
	 private ConvenicenceFilterDialog.IItemClickInterface convenicenceItemClick = new ConvenicenceFilterDialog.IItemClickInterface() {		 
	      // The parameter shadows the field, so only cateId changes. The title and the category
	      // passed to the add screen stay the launching one.
	      public void itemClick(ConvenienceCategory convenienceCategory) {
	    	  try{
		    	  LogUtils.logDebug("****convenience category name=" + convenienceCategory.getName());
		    	  cateId = convenienceCategory.getId();
		    	  mListFriend.clear();
                  if(friendAdapter != null){
                	  friendAdapter.notifyDataSetChanged();
                	  friendAdapter = null;
                	  mPullToRefreshListViewFriend.setAdapter(null);
                  }
                currentPage = 1;
	    		new GetConvenienListThread().start();
	    	  }catch(Exception ex){
		    	  ex.printStackTrace();
		      }
	      }
	 };
	 
	 
	 private ConvenienceListByCategorySortFilterDialog.IItemClickInterface sortItemClick = new ConvenienceListByCategorySortFilterDialog.IItemClickInterface() {		 
	      // The chosen FilterSort's value becomes the server sort key; the list then restarts from
	      // page 1.
	      public void itemClick(FilterSort fitlerSort) {
	    	  try{
	    	  LogUtils.logDebug("****sort name=" + fitlerSort.getName());
	    	  sort = fitlerSort.getValue();
	    	  mListFriend.clear();
	          if(friendAdapter != null){
	              friendAdapter.notifyDataSetChanged();
	              friendAdapter = null;
	              mPullToRefreshListViewFriend.setAdapter(null);
	          }
	          currentPage = 1;
			  new GetConvenienListThread().start();
			  }catch(Exception ex){
		    	  ex.printStackTrace();
		      }
	      }
	 };
	 
	 /**
	  * Loads one page of services on a worker thread and hands it and the page step to REFRESH_VIEW,
	  * which applies them if no later load has started. Callers reset currentPage and clear the list
	  * before starting it for a fresh query, or start it as is to fetch the next page.
	  */
	 private class GetConvenienListThread extends Thread {
			/**
			 * Numbered when constructed, before start(), so numbers follow creation order and the
			 * newest thread's number equals loads.
			 */
			private final int load = ++loads;

			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				// Each load requests its own progress dialog before any network work.
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = resources.getString(R.string.progress_message_get_data);
				myHandler.sendMessage(msg);
				try {	
					// When offline it sends a toast, an empty REFRESH_VIEW that adds nothing but
					// releases the pull indicator, and a dismiss, then stops. If the check itself
					// throws, the error is printed and the load goes ahead.
					boolean b = Utils.getNetWorkStatus(ConvenienceListByCategoryActivity.this);
					if (!b) {
						String message = resources.getString(R.string.connection_error);
						Message msg1 = new Message();
						msg1.what = SHOW_TOAST_MESSAGE;
						msg1.obj = message;
						myHandler.sendMessage(msg1);
						myHandler.sendEmptyMessage(REFRESH_VIEW);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// advance is posted as arg2. It stays 0 unless the page had rows, so an empty page
				// or a failure leaves currentPage unchanged.
				int advance = 0;
				List<ConvenienceService> loaded = new ArrayList<ConvenienceService>();
				try {
					// These null checks write "" back into the shared filter fields, not into
					// copies.
					if(cateId == null)
						cateId = "";
		    		if(districtId == null)
		    			districtId = "";
		    		String lat = null, lng = null;
		    		// the precise location wins over the network location; saved values are the fallback
					if(MyApplication.latNetwork != 0.0 && MyApplication.lngNetWork != 0.0){
						 lat = MyApplication.latNetwork + "";
						 lng = MyApplication.lngNetWork + "";
					}
					if(MyApplication.lat != 0.0 && MyApplication.lng != 0.0){
						 lat = MyApplication.lat + "";
						 lng = MyApplication.lng + "";
					}
					// If neither in-memory pair is non-zero in both coordinates, lat and lng are
					// still null, and each falls back on its own saved preference, which defaults
					// to empty.
					if(TextUtils.isEmpty(lat) || "0".equals(lat)){
						lat = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LAT, "");
					}
					if(TextUtils.isEmpty(lng) || "0".equals(lng)){
						lng = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_LNG, "");
					}
					// Arguments go in this order: category, page, page size, sort key, descending
					// order, district, and then longitude before latitude.
					String result = WrapperInterFace.serviceList(cateId, currentPage, MyApplication.DEFAULT_PAGE_COUNT, sort , "desc", districtId, lng, lat);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// Only status 0 yields rows. Any other status reads "error" and discards
						// it; if that key is missing, getString throws and the catch below shows
						// the generic error toast.
						if (status == 0) {
							JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
							JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("list");
							for (int i = 0; i < jsonArrayResult.length(); i++) {
								JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult	.get(i);
								ConvenienceService community = new ConvenienceService();
								// optString returns "" for a missing key, so absent fields become
								// empty strings instead of failing the row.
								community.setId(jsonObjectCommunity.optString("service_id"));
								community.setUserId(jsonObjectCommunity.optString("user_id"));
								community.setCateId(jsonObjectCommunity.optString("cate_id"));
								community.setTitle(jsonObjectCommunity.optString("title"));
								community.setContent(jsonObjectCommunity.optString("content"));
								community.setPrice(jsonObjectCommunity.optString("price"));
								community.setDistriceId(jsonObjectCommunity.optString("distric_id"));
								community.setAddress(jsonObjectCommunity.optString("address"));
								community.setContacts(jsonObjectCommunity.optString("contacts"));
								community.setPhone(jsonObjectCommunity.optString("phone"));
								community.setTimerange(jsonObjectCommunity.optString("timerange"));
								community.setStart(jsonObjectCommunity.optString("start"));
								community.setEnd(jsonObjectCommunity.optString("end"));
								community.setAddTime(jsonObjectCommunity.optString("add_time"));
								community.setStatus(jsonObjectCommunity.optString("status"));
								community.setBookTimes(jsonObjectCommunity.optString("book_times"));
								community.setViews(jsonObjectCommunity.optString("views"));
								community.setUser(jsonObjectCommunity.optString("user"));
								community.setCateName(jsonObjectCommunity.optString("cate_name"));
								community.setType(jsonObjectCommunity.optString("type"));
								community.setRegionName(jsonObjectCommunity.optString("region_name"));
								
								JSONArray jsonArrayImage = jsonObjectCommunity.optJSONArray("images");
								// setmListImages is called only when "images" is a non-empty
								// array.
								if(jsonArrayImage!=null && jsonArrayImage.length()>0){
									List<ConvenienceImage> mImages = new ArrayList<ConvenienceImage>();
									for(int j=0; j<jsonArrayImage.length(); j++){
										ConvenienceImage image = new ConvenienceImage();
										JSONObject jsonObjectImage = (JSONObject)jsonArrayImage.get(j);
										image.setId(jsonObjectImage.optString("image_id"));
										image.setUrl(jsonObjectImage.optString("image_url"));
										image.setThumbUrl(jsonObjectImage.optString("thumb_url"));
										mImages.add(image);
									}
									community.setmListImages(mImages);
								}
								loaded.add(community);
							}
							// Example: page 2 returns 10 rows, so advance is 1 and the handler
							// moves currentPage to 3. A page with 0 rows leaves it at 2.
							if(jsonArrayResult!=null && jsonArrayResult.length()>0)
								advance = 1;
						} else {
							jsonObject.getString("error");
						}
					}
				} catch (Exception e) {
					// Any network or JSON exception lands here. Rows parsed before the failure
					// stay in loaded and are still posted, with advance 0.
					e.printStackTrace();
					String message = resources.getString(R.string.error_unknow);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
				}
				// Reached after both success and parse failure, so the pull indicator is released
				// and the progress dialog closed either way. The offline branch above returns
				// early and sends both messages itself.
				myHandler.obtainMessage(REFRESH_VIEW, load, advance, loaded).sendToTarget();
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
	 
	 /***********************get menu popup**********************************/
	 
	 private void initPopupMenu(){
   		// Label order must match the click switch below, where positions 0, 1 and 2 set the three
   		// sort keys and any other position does nothing.
   		sorts = resources.getStringArray(R.array.convenicence_list_by_category_sort);
   		
		mListViewSort = new ListView(this);
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mListViewSort.setLayoutParams(menuLayoutParams);
		mListViewSort.setBackgroundResource(android.R.color.transparent);
		mListViewSort.setDividerHeight(2);
		mListViewSort.setDivider(getResources().getDrawable(R.drawable.line_v_white));
		mListViewSort.setCacheColorHint(resources.getColor(android.R.color.transparent));
		mListViewSort.setPadding(0, 20, 0, 5);
		mListViewSort.setAdapter(new SortAdapter());
		
		mListViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				System.out.println("***menu position click="+position);
				switch(position){
				case 0:
					try {
						mPopupWindowSort.dismiss();
						sort = "add_time";
						mListFriend.clear();
			              if(friendAdapter != null){
			            	  friendAdapter.notifyDataSetChanged();
			            	  friendAdapter = null;
			            	  mPullToRefreshListViewFriend.setAdapter(null);
			              }    
			          currentPage = 1;
			          new GetConvenienListThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						mPopupWindowSort.dismiss();
						sort = "book_times";
						mListFriend.clear();
			              if(friendAdapter != null){
			            	  friendAdapter.notifyDataSetChanged();
			            	  friendAdapter = null;
			            	  mPullToRefreshListViewFriend.setAdapter(null);
			              }    
			           currentPage = 1;
			          new GetConvenienListThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						mPopupWindowSort.dismiss();
						sort = "nearby";
						mListFriend.clear();
			             if(friendAdapter != null){
			            	 friendAdapter.notifyDataSetChanged();
			            	 friendAdapter = null;
			            	 mPullToRefreshListViewFriend.setAdapter(null);
			             }    
			          currentPage = 1;
			          new GetConvenienListThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
		
		mListViewSort.setFocusableInTouchMode(true);
		// The popup is one third of the display width and as tall as its content, and it is
		// focusable.
		mPopupWindowSort = new PopupWindow(mListViewSort, 1*this.getWindowManager().getDefaultDisplay().getWidth()/3 , ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindowSort.setFocusable(true);
		mPopupWindowSort.update();
		mPopupWindowSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.social_popup_func_bg));
	 }
	 
	/**
	 * Supplies one label row per entry in sorts.
	 */
	private class SortAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sorts == null ? 0 : sorts.length;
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
			View view = convertView;
			if (view == null){
				LayoutInflater inflater = (LayoutInflater) ConvenienceListByCategoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_social_popup_func, null);
			}
	    	
	    	HolderViewSort holderView = new HolderViewSort();
	    	holderView.mTextViewSort = (TextView)view.findViewById(R.id.textview_item_sort);
	    	try{
	    		// mPosition is always inside sorts, because getCount returns its length.
	    		holderView.mTextViewSort.setText(sorts[mPosition]);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
			return view;
		}
	}
	
	private class HolderViewSort {
		private TextView mTextViewSort;
	}
}
