/*
 * Shows a two-level goods category browser for one of two store types: a list of top-level
 * categories on the left, a grid of the selected category's children, and one banner ad for the
 * selected category. Worker threads load categories and ads, first from JSON cached in preferences
 * and then from the network, and cache fresh responses. The threads only fill shared fields and
 * post message codes to myHandler, which updates the views on the main thread. Each grid refresh
 * starts an ad load for the current selectPosition. Tapping a child category or the banner opens
 * another screen.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Advertisement;
import com.dream.smartcommunity.model.GoodCategory;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.model.StoreCategory;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadListenerUtils;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCategoryListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Message codes handled by myHandler; worker threads post these instead of touching views
	 * directly.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_SECOND_CATEGORY = 5;
	private static final int REFRESH_VIEW_TOP_AD = 6;
	private static final int REFRESH_POPUP_THIRD_VIEW = 7;
	
	private ProgressDialog mProgressDialog;
	
	public static String INTENT_KEY_TYPE = "type";
	public static String INTENT_KEY_STORE_CATEGORY = "store_cate";
	
	private GridView gridView;
	private ListView listView;
	
	private ProgressBar progressBar;
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvNext;
	
	/**
	 * Top-level categories, in server order; rows of the left list and the range selectPosition
	 * indexes into.
	 */
	private List<GoodCategory> mListFriend = new ArrayList<GoodCategory>();
	/**
	 * Child categories keyed by their parent's cate_id; a parent with no "children" array has no
	 * entry, so a lookup returns null.
	 */
	Map<String,List<GoodCategory>> hashMapCategorys = new HashMap<String, List<GoodCategory>>();
	private CategoryAdapter categoryAdapter;
	
	/**
	 * Children shown in the grid; it is the list object held in hashMapCategorys for the selected
	 * parent, or null when that parent has no entry.
	 */
	private List<GoodCategory> mListFriend2 = new ArrayList<GoodCategory>();
	private Category2Adapter category2Adapter;
	
	/**
	 * Third-level categories fetched by GetCategoryChildThread and shown in the popup grid;
	 * entries are appended on each fetch.
	 */
	private List<GoodCategory> mListThird = new ArrayList<GoodCategory>();
	
	private View anchor;
	private ExpandGridView mGridViewSort;
	private PopupWindow mPopupWindowSort;
	
	/**
	 * Index in mListFriend of the highlighted row; read by CategoryAdapter for styling and by the
	 * ad thread to choose the category.
	 */
	private int selectPosition = 0;
	
	/**
	 * Picks the title text, the cache keys and the arguments sent to WrapperInterFace.
	 */
	private int type = 1;   //1: 商超;   2: 餐饮
	/**
	 * Optional category passed by the caller; if its id matches a top-level category, that row
	 * starts selected instead of row 0.
	 */
	private StoreCategory storeCategory;
	
	/**
	 * Ads for the selected category; only entry 0 is displayed and opened on tap. Replaced as a
	 * whole by the ad thread.
	 */
	private List<Advertisement> mListAdTop = new ArrayList<Advertisement>();
    private ImageView ivAd;
	
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_category_list_activity);
		resources = getResources();
		
		try{
			// A missing type extra falls back to 1; a missing category leaves storeCategory null,
			// which the preselection step tolerates.
			type = this.getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
			storeCategory = (StoreCategory) this.getIntent().getSerializableExtra(INTENT_KEY_STORE_CATEGORY);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		initViews();
		try{
			// The title set in initViews is overwritten here once type is known.
			if(1 == type){
				tvTitle.setText("商超分类");
			}else{
				tvTitle.setText("餐饮分类");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Loading starts at once; views are filled only when the thread posts REFRESH_VIEW.
		new GetFriendListThread().start();
	}
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.textview_back:
				this.finish();
				break;
				
			// The ad type picks the target screen: "1" a product by id, "2" a store home with a
			// Store carrying only the id, "3" a group-buy detail.
			case R.id.imageview_ad: //广告
				if(mListAdTop != null && mListAdTop.size() > 0){
					try{
						Advertisement ad = mListAdTop.get(0);
						Intent adIntent = new Intent();
						if("1".equals(ad.getType())){
							adIntent.setClass(this, ProductDetailActivity.class);
							adIntent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, ad.getTargetId());
						}else if("2".equals(ad.getType())){
							adIntent.setClass(this, StoreHomeActivity.class);
							Store store = new Store();
							store.setId(ad.getTargetId());
							adIntent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
						}else if("3".equals(ad.getType())){
							adIntent.setClass(this, ActivityGroupbuyDetailActivity.class);
							Groupbuy groupbuy = new Groupbuy();
							groupbuy.setId(ad.getTargetId());
							adIntent.putExtra(ActivityGroupbuyDetailActivity.INTENT_KEY_GROUPBUY, groupbuy);
						}
						this.startActivity(adIntent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				break;
				
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		
		tvTitle.setText("商超分类");
		tvNext.setText(""); tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_icon), null, null, null);
		
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// Tapping the row already selected only redraws; a new row swaps the grid to
					// that parent's children and triggers a fresh ad load.
					if(selectPosition != position){
						mListFriend2 = hashMapCategorys.get(mListFriend.get(position).getId());
						myHandler.sendEmptyMessage(REFRESH_VIEW_SECOND_CATEGORY);
					}
					
					// This assignment runs before the queued message is handled, because both run
					// on the main thread, so the ad thread started by that message already sees
					// the new index.
					selectPosition = position;
					
					if(categoryAdapter != null){
						LogUtils.logDebug("***notify");
						categoryAdapter.notifyDataSetChanged();
					}
					
					LogUtils.logDebug("****itemClick***position="+position+"," +
							"select position="+selectPosition);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	
		
		gridView = (GridView) findViewById(R.id.pull_refresh_grid);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
		
		ivAd = (ImageView)findViewById(R.id.imageview_ad);
		ivAd.setOnClickListener(this);
	}	
	
	/**
	 * Runs on the main thread. REFRESH_VIEW chains into REFRESH_VIEW_SECOND_CATEGORY, which starts
	 * the ad thread, whose REFRESH_VIEW_TOP_AD ends the chain.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try{
					// Scrolls the list to the preselected row; the adapter is created on the first
					// refresh and only notified afterwards.
					listView.setSelection(selectPosition);
					if(categoryAdapter == null){
						categoryAdapter = new CategoryAdapter();
						listView.setAdapter(categoryAdapter);
					}else{
						categoryAdapter.notifyDataSetChanged();
					}
					this.sendEmptyMessage(REFRESH_VIEW_SECOND_CATEGORY);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				
			case REFRESH_VIEW_SECOND_CATEGORY:
				try{
					if(category2Adapter == null){
						category2Adapter = new Category2Adapter();
						gridView.setAdapter(category2Adapter);
					}else{
						category2Adapter.notifyDataSetChanged();
					}
					
					// Every grid refresh, from initial load or a row tap, starts a separate ad
					// thread for the then-current selectPosition.
					new GetAdvisermentListThread().start();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;			
			
			case SHOW_PROGRESS_DIALOG:
				try{
					// Any previous dialog is dismissed and dropped first, so a second SHOW never
					// leaves an orphaned dialog on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) 
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(GoodsCategoryListActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			
			case DISMISS_PROGRESS_DIALOG:
				try{
					if (mProgressDialog != null && mProgressDialog.isShowing()) 
						mProgressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(GoodsCategoryListActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			case REFRESH_VIEW_TOP_AD:
				try{
					if(mListAdTop != null && mListAdTop.size() > 0){
						Advertisement ad = mListAdTop.get(0);
						// The ad's relative image_url is appended to a fixed host; the translate
						// drawable is shown while loading and when there is no ad.
						ImageLoader.getInstance().displayImage("http://www.shop.example/"+ad.getImageUrl(), ivAd, ImageLoadOptions.getOptions(R.drawable.translate), ImageLoadListenerUtils.getImageLoadingListener());
					}else{
						ivAd.setImageResource(R.drawable.translate);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			
			case REFRESH_POPUP_THIRD_VIEW:
				try{
					initPopupMenu();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;

			}
		}

	};
	
	private class HolderView{
		private TextView mTextViewName;
		private ImageView mImageViewIndicator;
	}
	
	/**
	 * Left-hand list of top-level categories; the row at selectPosition is drawn highlighted.
	 */
	private class CategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the category; callers read mListFriend directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			if (view == null) {
				LayoutInflater flater = (LayoutInflater) GoodsCategoryListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = flater.inflate(R.layout.list_item_business_super_1, null);
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView)view.findViewById(R.id.textview_item_name);
			holderView.mImageViewIndicator = (ImageView) view.findViewById(R.id.imageview_item_indicator);
			
			try{
				GoodCategory category = mListFriend.get(position);
				// Both branches set background, text colour and indicator, so a recycled row never
				// keeps the styling of the row it showed before.
				if(selectPosition == position){
					view.setBackgroundColor(GoodsCategoryListActivity.this.getResources().getColor(R.color.white));
					holderView.mTextViewName.setTextColor(GoodsCategoryListActivity.this.getResources().getColor(R.color.orange));
					holderView.mImageViewIndicator.setVisibility(View.VISIBLE);
				}else{
					view.setBackgroundColor(Color.parseColor("#F2F2F2"));
					holderView.mTextViewName.setTextColor(GoodsCategoryListActivity.this.getResources().getColor(R.color.gray));
					holderView.mImageViewIndicator.setVisibility(View.GONE);
				}
				holderView.mTextViewName.setText(category.getName());
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
		
	}
	
	private class HolderView2{
		private TextView mTextViewName;
		private ImageView mImageViewIcon;
	}
	/**
	 * Grid of the selected parent's children; a null mListFriend2 yields an empty grid.
	 */
	private class Category2Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListFriend2 == null ? 0 : mListFriend2.size();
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
			
			View view = convertView;
			if (view == null) {
				LayoutInflater flater = (LayoutInflater) GoodsCategoryListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = flater.inflate(R.layout.list_item_business_super_2, null);
			}
			HolderView2 holderView = new HolderView2();
			
			holderView.mTextViewName = (TextView)view.findViewById(R.id.textview_item_name);
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);
			
			try{
				GoodCategory category = mListFriend2.get(position);
				holderView.mTextViewName.setText(category.getName());
				
				String image = category.getImage();
				// An empty cate_image shows the default icon; otherwise the relative path is
				// loaded from the same fixed host used for ads.
				if(!TextUtils.isEmpty(image)){
					ImageLoader.getInstance().displayImage("http://www.shop.example/"+image, holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
				}else{
					holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
				}
				
				// The listener is replaced on every bind, so a recycled cell opens the category at
				// its current position.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							Intent intent = new Intent();
							intent.setClass(GoodsCategoryListActivity.this, ProductSortListActivity.class);
							intent.putExtra(ProductSortListActivity.INTENT_KEY_CATEGORY, (Serializable)mListFriend2.get(position));
							startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
		
	}
	
	
	/**
	 * Fetches the children of one category into mListThird, then posts REFRESH_POPUP_THIRD_VIEW so
	 * the popup is built on the main thread.
	 */
	private class GetCategoryChildThread extends Thread{	
		
		private String parentId;//父类目ID
		public GetCategoryChildThread(String parentId) {
			this.parentId = parentId;
		} 

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message;
			Message msg2 = null;  
			boolean success = false;
			
			//测试网络
			try {
				// When offline, a toast is shown and the dialog dismissed, and the thread returns
				// before any request.
				boolean b = Utils.getNetWorkStatus(GoodsCategoryListActivity.this);
				if (!b) {
					message = resources.getString(R.string.connection_error);
					msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				String response = WrapperInterFace.categoryGoodChildList(parentId);
				if (!TextUtils.isEmpty(response))
				{
					JSONObject result = new JSONObject(response);
					int status = result.getInt("status");
					if(status == 0){
					   	success = true;
						JSONArray array = result.getJSONArray("result");
						for(int i=0; i<array.length(); i++){
							JSONObject object = (JSONObject) array.get(i);
							GoodCategory category = new GoodCategory();
							category.setId(object.optString("cate_id"));
							category.setName(object.optString("cate_name"));
							category.setImage(object.optString("cate_image"));
							// Only cate_id, cate_name and cate_image are read at this level.
							mListThird.add(category);
						}
						
					}else{
						message = result.getString("error");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Any failure, including an empty response or a non-zero status, ends in the generic
			// error toast.
			if(!success){
				message = resources.getString(R.string.error_unknow);
				msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			
			// The popup is rebuilt whether or not the fetch succeeded.
			myHandler.sendEmptyMessage(REFRESH_POPUP_THIRD_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	
	/**
	 * Loads the category tree: first from the cached JSON for this type, and only if that yields
	 * no status-0 result, from the network.
	 */
	private class GetFriendListThread extends Thread{		

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = getString(R.string.error_unknow);
			boolean success = false;
			
			try{
				// The cache key is the constant followed by type, so each store type has its own
				// cached tree.
				String response = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY+type, null);
				if(!TextUtils.isEmpty(response)){
					JSONObject result = new JSONObject(response);
					int status = result.getInt("status");
					if(status == 0){
					   	success = true;
						JSONArray array = result.getJSONArray("result");
						for(int i=0; i<array.length(); i++){
							JSONObject object = (JSONObject) array.get(i);
							GoodCategory friend = new GoodCategory();
							friend.setId(object.optString("cate_id"));
							friend.setName(object.optString("cate_name"));
							friend.setParentId(object.optString("parent_id"));
							friend.setRecommended(object.optString("recommended"));
							friend.setImage(object.optString("cate_image"));
							mListFriend.add(friend);
							
							// Each child array is stored under its parent's cate_id, so a row tap
							// can swap the grid without another request.
							if(object.has("children")){
								JSONArray array2 = object.getJSONArray("children");
								if(array2 != null){
									List<GoodCategory> list = new ArrayList<GoodCategory>();
									for(int j=0; j<array2.length(); j++){
										JSONObject obj = array2.getJSONObject(j);
										GoodCategory category = new GoodCategory();
										category.setId(obj.optString("cate_id"));
										category.setName(obj.optString("cate_name"));
										category.setParentId(obj.optString("parent_id"));
										category.setRecommended(obj.optString("recommended"));
										category.setImage(obj.optString("cate_image"));
										list.add(category);
									}
									hashMapCategorys.put(friend.getId(), list);
								}
							}
						}
					
					}else{
						message = result.getString("error");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				success = false;
			}
			
			// Any failure here, such as a null storeCategory, is swallowed and leaves
			// selectPosition at 0; with no matching id it also stays 0.
			try{
				String cateId = storeCategory.getId();
				for(int i=0; i<mListFriend.size(); i++){
					GoodCategory category = mListFriend.get(i);
					if(cateId.equals(category.getId())){
						selectPosition = i;
						break;
					}
				}
			}catch(Exception e){
			}
			
			try{
				// Fills the grid list before REFRESH_VIEW is posted, so the first grid render
				// already shows the selected parent's children.
				mListFriend2 = hashMapCategorys.get(mListFriend.get(selectPosition).getId());
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// A cache hit finishes here; the network is not contacted.
			if(success){
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}else{
				try{
					boolean b = Utils.getNetWorkStatus(GoodsCategoryListActivity.this);
					if (!b) {
						message = resources.getString(R.string.connection_error);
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
				
				try{
					String response = null;
					// Type 1 requests with "0" and any other type with "1".
					if(1 == type){
						response = WrapperInterFace.categoryGoodList("0","");
					}else{
						response = WrapperInterFace.categoryGoodList("1","");
					}
					if (!TextUtils.isEmpty(response))
					{
						JSONObject result = new JSONObject(response);
						int status = result.getInt("status");
						if(status == 0){
						   	success = true;
							JSONArray array = result.getJSONArray("result");
							for(int i=0; i<array.length(); i++){
								JSONObject object = (JSONObject) array.get(i);
								GoodCategory friend = new GoodCategory();
								friend.setId(object.optString("cate_id"));
								friend.setName(object.optString("cate_name"));
								friend.setParentId(object.optString("parent_id"));
								friend.setRecommended(object.optString("recommended"));
								friend.setImage(object.optString("cate_image"));
								mListFriend.add(friend);
								
								if(object.has("children")){
									JSONArray array2 = object.getJSONArray("children");
									if(array2 != null){
										List<GoodCategory> list = new ArrayList<GoodCategory>();
										for(int j=0; j<array2.length(); j++){
											JSONObject obj = array2.getJSONObject(j);
											GoodCategory category = new GoodCategory();
											category.setId(obj.optString("cate_id"));
											category.setName(obj.optString("cate_name"));
											category.setParentId(obj.optString("parent_id"));
											category.setRecommended(obj.optString("recommended"));
											category.setImage(obj.optString("cate_image"));
											list.add(category);
										}
										hashMapCategorys.put(friend.getId(), list);
									}
								}
							}
							
							// The raw response is cached only after it parsed with status 0, so
							// the next visit loads from the cache.
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY+type, response);
							
						}else{
							message = result.getString("error");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					message = e.getMessage();
				}
				
				try{
					// When the cache was empty, mListFriend was empty during the match above, so
					// selectPosition is still 0 and row 0 is the selection.
					mListFriend2 = hashMapCategorys.get(mListFriend.get(0).getId());
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(!success){
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
				}
				
				// REFRESH_VIEW is posted even after a failure, so the views are attached and show
				// whatever was loaded, possibly nothing.
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
	}
	
	/**
	 * Builds a fresh three-column grid over mListThird and shows it as a popup below anchor,
	 * replacing any popup already open.
	 */
	private void initPopupMenu(){
		mGridViewSort = new ExpandGridView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		mGridViewSort.setLayoutParams(layoutParams);
		mGridViewSort.setBackgroundResource(android.R.color.transparent);
		mGridViewSort.setCacheColorHint(resources.getColor(android.R.color.transparent));
		mGridViewSort.setPadding(0, 20, 0, 5);
		mGridViewSort.setNumColumns(3);
		mGridViewSort.setAdapter(new SortAdapter());
		mGridViewSort.setFocusableInTouchMode(true);
		
		if(mPopupWindowSort != null){
			if(mPopupWindowSort.isShowing()){
				mPopupWindowSort.dismiss();
			}
			mPopupWindowSort = null;
		}
		
		Utils.logDebug("****third child size="+mListThird.size());
		
		// The popup is as wide as the child grid and as tall as half the display width; the 1/2 is
		// integer arithmetic, e.g. 1080 gives 540.
		mPopupWindowSort = new PopupWindow(mGridViewSort, gridView.getWidth(), getWindowManager().getDefaultDisplay().getWidth()*1/2);
		mPopupWindowSort.setFocusable(true);
		mPopupWindowSort.update();
		mPopupWindowSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.social_popup_func_bg));
		try{
			if(mPopupWindowSort != null){
				mPopupWindowSort.showAsDropDown(anchor, 0, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private class HolderViewSort{
		private TextView mTextViewSort;
	}
	/**
	 * Popup grid of third-level categories; tapping one closes the popup and opens its product
	 * list.
	 */
	private class SortAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListThird == null ? 0 : mListThird.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater flater = (LayoutInflater) GoodsCategoryListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = flater.inflate(R.layout.list_item_social_popup_func, null);
			}
			
			HolderViewSort holderView = new HolderViewSort();
			holderView.mTextViewSort = (TextView)view.findViewById(R.id.textview_item_sort);
			
			try{
				holderView.mTextViewSort.setText(mListThird.get(position).getName());
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// The popup is closed before the new screen starts, so it is not left
							// showing when the user returns.
							if(mPopupWindowSort != null && mPopupWindowSort.isShowing()){
								mPopupWindowSort.dismiss();
							}
							
							Intent intent = new Intent();
							intent.setClass(GoodsCategoryListActivity.this, ProductSortListActivity.class);
							intent.putExtra(ProductSortListActivity.INTENT_KEY_CATEGORY, (Serializable)mListThird.get(position));
							startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return view;
		}
		
	}
	
	 /**
	  * Loads the ads for mListFriend.get(selectPosition), first from the cache and then from the
	  * network, and always ends by publishing a list, possibly empty, and posting
	  * REFRESH_VIEW_TOP_AD.
	  */
	 private class GetAdvisermentListThread extends Thread{		
			public GetAdvisermentListThread() {
			}

			@Override
			public void run() {
				super.run();
				boolean success = false;
				
				// A fresh list is filled so a cache miss does not leave the previous category's ads on
				// screen.
				List<Advertisement> ads = new ArrayList<Advertisement>();
				try{
					// The key appends type and the category id: type 2 with id "37" gives the
					// constant followed by "237".
					String response = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY_AD+type+mListFriend.get(selectPosition).getId(), null);
					if (!TextUtils.isEmpty(response))
					{
						JSONObject result = new JSONObject(response);
						int status = result.getInt("status");
						if(status == 0){
						   	success = true;
							JSONArray array = result.getJSONArray("result");
							for(int i=0; i<array.length(); i++){
								JSONObject object = (JSONObject) array.get(i);
								Advertisement ad = new Advertisement();
								ad.setId(object.optString("ads_id"));
								ad.setType(object.optString("type"));
								ad.setName(object.optString("ads_name"));
								ad.setTargetId(object.optString("target_id"));
								ad.setImageUrl(object.optString("image_url"));
								ads.add(ad);
							}
							
						}else{
							result.getString("error");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					success = false;
				}
				
				if(success){
					mListAdTop = ads;
					myHandler.sendEmptyMessage(REFRESH_VIEW_TOP_AD);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}else{
					try{
						boolean b = Utils.getNetWorkStatus(GoodsCategoryListActivity.this);
						// Offline, the empty list is published, so the banner falls back to the
						// placeholder instead of keeping the previous category's ad.
						if (!b) {
							String message = getString(R.string.connection_error);
							Message msg2 = new Message();
							msg2.what = SHOW_TOAST_MESSAGE;
							msg2.obj = message;
							myHandler.sendMessage(msg2);
							
							mListAdTop = ads;
							myHandler.sendEmptyMessage(REFRESH_VIEW_TOP_AD);
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try{
						String response = null;
						GoodCategory category = mListFriend.get(selectPosition);
						if(1 == type){
							// Type 1 sends "5" and any other type "6", with the community id and
							// the selected category id.
							response = WrapperInterFace.advisementList("5", MyApplication.communityId,category.getId());
						}else{
							response = WrapperInterFace.advisementList("6", MyApplication.communityId,category.getId());
						}
						if (!TextUtils.isEmpty(response))
						{
							JSONObject result = new JSONObject(response);
							int status = result.getInt("status");
							if(status == 0){
							   	// Drops any ads that a partly parsed cache entry added before it
							   	// threw, so the list holds only network results.
							   	ads.clear();
								JSONArray array = result.getJSONArray("result");
								for(int i=0; i<array.length(); i++){
									JSONObject object = (JSONObject) array.get(i);
									Advertisement ad = new Advertisement();
									ad.setId(object.optString("ads_id"));
									ad.setType(object.optString("type"));
									ad.setName(object.optString("ads_name"));
									ad.setTargetId(object.optString("target_id"));
									ad.setImageUrl(object.optString("image_url"));
									ads.add(ad);
								}
								
								preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY_AD+type+category.getId(), response);
							}else{
								result.getString("error");
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						getString(R.string.error_unknow);
					}
					
					// Published even when the request failed, so the banner always reflects the
					// current category.
					mListAdTop = ads;
					myHandler.sendEmptyMessage(REFRESH_VIEW_TOP_AD);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}
			}
		}
}
