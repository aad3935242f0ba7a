/*
 * Shows the stores of one store category in a pull-to-refresh grid, twelve per page, and opens a
 * store's home screen when a cell is tapped. Each load runs on a GetStoreListThread, which reads
 * the shared page counter, calls the store list service and posts the results to myHandler. The
 * handler runs on the main thread: it appends the stores to mListFriend2, advances page and
 * redraws the grid through Category2Adapter. Pulling down clears the list and resets page to 1
 * before loading, and pulling up appends the next page. Progress dialogs and toasts are also
 * driven through handler messages.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.model.StoreCategory;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.LogoImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCategoryByCategoryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for myHandler. REFRESH_VIEW from the loader is forwarded as
	 * REFRESH_VIEW_SECOND_CATEGORY, which does the list update.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_SECOND_CATEGORY = 5;
	
	/**
	 * Intent extra key under which callers pass the StoreCategory to show.
	 */
	public static String INTENT_KEY_STORE_CATEGORY = "store_category";
	
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvNext;
	
	private ProgressDialog mProgressDialog;
	private PullToRefreshGridView pullToRefreshGridView;
	
	private Category2Adapter category2Adapter;
	
	/**
	 * Stores shown in the grid, in load order. It grows with each load that returns stores and is
	 * emptied only by pull-down.
	 */
	private List<Store> mListFriend2 = new ArrayList<Store>();
	/**
	 * Next page to request, starting at 1. The loader thread reads it, and it is changed only on
	 * the main thread.
	 */
	private int page = 1;
	/**
	 * Page size sent with each request.
	 */
	private int count = 12;
	/**
	 * Search keywords sent with each request; nothing here sets them, so they stay empty.
	 */
	private String keywords = "";

	private StoreCategory storeCategory;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_category_by_category_activity);
		
		// An exception here, such as a wrong-typed extra, is caught and storeCategory stays null,
		// so the fallback below applies.
		try{
			storeCategory = (StoreCategory) getIntent().getSerializableExtra(INTENT_KEY_STORE_CATEGORY);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Falls back to a category with a fixed id, so the loader always has an id to send.
		if (null == storeCategory){
			storeCategory = new StoreCategory();
			storeCategory.setId("21");
		}
		
		initViews();
		
		new GetStoreListThread().start();
		// Runs after initViews because initViews clears the title.
		tvTitle.setText(storeCategory.getName());
	}
	
	private void initViews(){
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvNext = (TextView)findViewById(R.id.textview_next);
		
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvTitle.setText("");
		tvNext.setText("");
		tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_icon), null, null, null);
		
		pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		
		pullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				
				// Dropping the adapter and detaching it from the grid makes the next
				// REFRESH_VIEW_SECOND_CATEGORY build a fresh adapter over the cleared list.
				mListFriend2.clear();
				if (category2Adapter != null){
					category2Adapter.notifyDataSetChanged();
					category2Adapter = null;
					pullToRefreshGridView.setAdapter(null);
				}
				page = 1;
				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// Reuses the current page value. It advances only after a non-empty page, so
				// pulling up at the end asks for the same page again.
				new GetStoreListThread().start();
			}}
		);
	}
	
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:{
				try{
					// Passes arg1 (pages added) and obj (loaded stores) on unchanged.
					myHandler.obtainMessage(REFRESH_VIEW_SECOND_CATEGORY, msg.arg1, 0, msg.obj).sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			case REFRESH_VIEW_SECOND_CATEGORY:{
				try{
					// obj is null on the no-network path, so only the refresh-complete step runs.
					// arg1 is 0 or 1: a load of 12 stores at page 1 moves page to 2, while an
					// empty page leaves it at 1.
					if (msg.obj instanceof List){
						mListFriend2.addAll((List<Store>) msg.obj);
						page += msg.arg1;
					}
					// A null adapter means this is the first load or the first after a pull-down;
					// otherwise the existing adapter just redraws over the grown list.
					if (category2Adapter == null){
						category2Adapter = new Category2Adapter();
						pullToRefreshGridView.setAdapter(category2Adapter);
					}else{
						category2Adapter.notifyDataSetChanged();
					}
					// Ends the pull indicator for every load result, including failures.
					pullToRefreshGridView.onRefreshComplete();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			case SHOW_PROGRESS_DIALOG:
				try{
					// Closes any dialog still open from an earlier load so only one shows at a
					// time; obj must be the message text.
					if (mProgressDialog != null){
						if (mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(GoodsCategoryByCategoryActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					// Only dismisses the dialog; the object stays referenced until the next SHOW
					// replaces it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(GoodsCategoryByCategoryActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Binds mListFriend2 to grid cells; getItem and getItemId both return the position, not the
	 * Store.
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
		public View getView(final int mPosition, View view, ViewGroup parent) {
			// Reuses a recycled cell when one is given, but looks its child views up again on each
			// call because no holder is stored on the view.
			if (view == null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_goods_category_by_category, null);
			}
			
			HolderView2 holderView = new HolderView2();
			holderView.mTextViewName = (TextView)view .findViewById(R.id.textview_item_name);
			holderView.mImageViewIcon = (LogoImageView) view.findViewById(R.id.imageview_item_icon);
			holderView.mImageViewLevel = (ImageView)view.findViewById(R.id.item_imageview_store_level);
			
			try{
				final Store friend = mListFriend2.get(mPosition);
				holderView.mTextViewName.setText(friend.getName());
				
				String image = friend.getImage();
				// A non-empty logo path is loaded after a fixed base address, with the placeholder
				// as fallback. An empty path shows the placeholder directly.
				if (!TextUtils.isEmpty(image)){
					ImageLoader.getInstance().displayImage("http://www.store-host.example/" + image, holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				}else{
					holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
				}
				
				// Utils.getStoreLevel turns the level string into the badge drawable resource.
				holderView.mImageViewLevel.setImageResource(Utils.getStoreLevel(friend.getLevel()));
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Intent intent = new Intent();
							intent.setClass(GoodsCategoryByCategoryActivity.this, StoreHomeActivity.class);
							// Reads the store again at tap time, so the tap follows whatever
							// mListFriend2 holds at that position then.
							intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, (Serializable)mListFriend2.get(mPosition));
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
	 * Shows a progress dialog, checks the network, then fetches page `page` with `count` stores of
	 * storeCategory and hands them to myHandler, which appends them to mListFriend2.
	 */
	private class GetStoreListThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			// Every UI effect goes through myHandler because this runs off the main thread.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean isSuccess = false;
			List<Store> loaded = new ArrayList<Store>();
			int pageAdded = 0;

			try{
				boolean b = Utils.getNetWorkStatus(GoodsCategoryByCategoryActivity.this);
				// With no network this sends REFRESH_VIEW before returning, so onRefreshComplete
				// is reached on this path too and the grid keeps its stores.
				if (b == false){
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = getString(R.string.connection_error);	
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				// page is read here without being advanced. myHandler advances it only when the
				// results arrive, so loads started back to back request the same page.
				String result = WrapperInterFace.storeLists(storeCategory.getId(), page + "", count + "", keywords);
				if (!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Any other status leaves loaded empty and ends in the error toast.
					if (status == 0){
						isSuccess = true;
						
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						JSONArray jsonArray = jsonObjectResult.getJSONArray("list");
						
						for (int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObjectWarranty = (JSONObject) jsonArray.get(i);
							Store store = new Store();
							// optString yields an empty string for absent keys, so a store with
							// missing fields is still added.
							store.setId(jsonObjectWarranty.optString("store_id"));
							store.setName(jsonObjectWarranty.optString("store_name"));
							store.setOwner(jsonObjectWarranty.optString("store_owner"));
							store.setSgrade(jsonObjectWarranty.optString("sgrade"));
							store.setCreditValue(jsonObjectWarranty.optString("credit_value"));
							store.setGoodsCount(jsonObjectWarranty.optString("goods_count"));
							store.setLevel(jsonObjectWarranty.optString("level"));
							store.setImage(jsonObjectWarranty.optString("store_logo"));
							loaded.add(store);
						}
						
						// pageAdded becomes 1 only when this page held at least one store, and
						// only that lets page advance.
						if (null != jsonArray && jsonArray.length() > 0) {
							pageAdded = 1;
						}
					}else{
						jsonObject.getString("error");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// isSuccess is set before the list is read. A failure partway through the list still
			// counts as success, and the stores already parsed are kept.
			if (!isSuccess){
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = getString(R.string.error_unknow);	
				myHandler.sendMessage(msg);
			}
			
			// Sent on success and on failure, so the grid always gets a refresh and its pull
			// indicator ends. After a failed request loaded is empty.
			myHandler.obtainMessage(REFRESH_VIEW, pageAdded, 0, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Holder for a cell's child views, filled anew on each getView call.
	 */
	private class HolderView2{
		private TextView mTextViewName;
		private LogoImageView mImageViewIcon;
		private ImageView mImageViewLevel;
	}
}
