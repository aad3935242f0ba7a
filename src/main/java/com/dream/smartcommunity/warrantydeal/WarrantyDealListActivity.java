/*
 * Shows the signed-in user's repair and report records in a pull-to-refresh list, paged by a time
 * cursor that the server returns. A GetWarrantyListThread makes the network call and parses the
 * JSON in the background, then posts every UI change as a message to myHandler. myHandler appends
 * rows to mListWarranty and creates or refreshes WarrantyAdapter. A full reload (pull down, or a
 * result for request code 1) clears the list, drops the adapter and resets lastTime before
 * starting a thread; a pull up and other results start a thread that appends. A server status of
 * 11027 opens MyPropertyAddActivity, and leaving that screen without RESULT_OK closes this one.
 */
package com.dream.smartcommunity.warrantydeal;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.BaseRequestLoginActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.MyPropertyAddActivity;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.Warranty;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarrantyDealListActivity extends BaseRequestLoginActivity implements View.OnClickListener{
	
	/**
	 * Message codes handled by myHandler; the background thread changes views only by sending
	 * these.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int BIND_PROPERTY = 5;
	
	/**
	 * Request code for MyPropertyAddActivity, which the BIND_PROPERTY message starts;
	 * onActivityResult refetches on RESULT_OK and finishes this activity on any other result.
	 */
	public static final int REQUESTCODE_BIND_PROPERTY = 0x1112;

	private PullToRefreshListView mPullToRefreshListViewWarranty;
	private LinearLayout llEmpty;
	private TextView tvAddWarranty;
	private TextView tvTitle;
	private TextView tvBack;
	
	private LinearLayout llAll;
	private LinearLayout llUnFix;
	private LinearLayout llHadFix;
	private TextView tvAll;
	private TextView tvUnFix;
	private TextView tvHadFix;
	private ImageView ivAll;
	private ImageView ivUnFix;
	private ImageView ivHadFix;
	
	/**
	 * Rows shown by the adapter. Only REFRESH_VIEW on the UI thread fills it, and it is emptied
	 * before a full reload so the first page is not added on top of old rows.
	 */
	private List<Warranty> mListWarranty = new ArrayList<Warranty>();
	/**
	 * REFRESH_VIEW creates this when it is null; a full reload nulls it and detaches it, so the
	 * next REFRESH_VIEW attaches a fresh adapter.
	 */
	private WarrantyAdapter warrantyAdapter;
	private Resources resources;

	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;
	
	private int currentPage = 1;
	/**
	 * Paging cursor sent with each request and replaced by the result's last_time when that value
	 * is non-empty. If it is still 0 while rows are present, a pull up makes no request.
	 */
	private long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warranty_list_activity);
		
		resources = this.getResources();
		
		initViews();
		
		// Loading starts only for a user with a non-empty uid and access token; otherwise no
		// request is made and no progress dialog appears.
		if(null != MyApplication.user && !TextUtils.isEmpty(MyApplication.user.getUid()) && !TextUtils.isEmpty(MyApplication.user.getAccessToken())){
			new GetWarrantyListThread().start();
		}
	}

	private void initViews(){
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("报事报修");
		
		llEmpty = (LinearLayout)findViewById(R.id.linearlayout_empty);
		tvAddWarranty = (TextView)findViewById(R.id.textview_add_warranty);
		
		mPullToRefreshListViewWarranty = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		mPullToRefreshListViewWarranty.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// A pull down is a full reload: the rows are cleared and the adapter detached
				// before the cursor resets, so the new first page does not land on top of the old
				// rows.
				mListWarranty.clear();
				if(null != warrantyAdapter){
					warrantyAdapter.notifyDataSetChanged();
					warrantyAdapter = null;
					mPullToRefreshListViewWarranty.setAdapter(null);
				}
				currentPage = 1;
				lastTime = 0;
				new GetWarrantyListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// With rows loaded and the cursor still 0, no request is made. An empty
				// REFRESH_VIEW only ends the pull animation and rechecks the empty view.
				if(0 == lastTime && mListWarranty.size() > 0){
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				}else{
					new GetWarrantyListThread().start();
				}
			}
		});
		
		llAll = (LinearLayout)findViewById(R.id.linearlayout_all);
		llUnFix = (LinearLayout)findViewById(R.id.linearlayout_not_fix);
		llHadFix = (LinearLayout)findViewById(R.id.linearlayout_had_fix);
		
		tvAll = (TextView)findViewById(R.id.textview_all);
		tvUnFix = (TextView)findViewById(R.id.textview_not_fix);
		tvHadFix = (TextView)findViewById(R.id.textview_had_fix);
		
		ivAll = (ImageView)findViewById(R.id.imageview_all);
		ivUnFix = (ImageView)findViewById(R.id.imageview_not_fix);
		ivHadFix = (ImageView)findViewById(R.id.imageview_had_fix);
		
		llAll.setOnClickListener(this);
		llUnFix.setOnClickListener(this);
		llHadFix.setOnClickListener(this);
		tvAddWarranty.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
				
			case R.id.linearlayout_all:
				resetTab();
				tvAll.setTextColor(this.getResources().getColor(R.color.blue_text));
				ivAll.setVisibility(View.VISIBLE);
				break;
				
			case R.id.linearlayout_had_fix:
				resetTab();
				tvHadFix.setTextColor(this.getResources().getColor(R.color.blue_text));
				ivHadFix.setVisibility(View.VISIBLE);
				break;
				
			case R.id.linearlayout_not_fix:
				resetTab();
				tvUnFix.setTextColor(this.getResources().getColor(R.color.blue_text));
				ivUnFix.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets all three tabs to gray and hides their indicators, so each tab case only has to
	 * highlight its own tab.
	 */
	private void resetTab(){
		tvAll.setTextColor(this.getResources().getColor(R.color.gray_text));
		tvUnFix.setTextColor(this.getResources().getColor(R.color.gray_text));
		tvHadFix.setTextColor(this.getResources().getColor(R.color.gray_text));
		
		ivAll.setVisibility(View.INVISIBLE);
		ivUnFix.setVisibility(View.INVISIBLE);
		ivHadFix.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 reloads from the first page. Codes 4369 and REQUESTCODE_BIND_PROPERTY
		// start a fetch that keeps the cursor and appends to the current rows.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case 1:
				try{
					mListWarranty.clear();
					if(null != warrantyAdapter){
						warrantyAdapter.notifyDataSetChanged();
						warrantyAdapter = null;
						mPullToRefreshListViewWarranty.setAdapter(null);
					}
					currentPage = 1;
					lastTime = 0;
					new GetWarrantyListThread().start();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				
			case 4369:
				try{
					new GetWarrantyListThread().start();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				
			case REQUESTCODE_BIND_PROPERTY:
				try{
					new GetWarrantyListThread().start();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}else{
			try{
				// For these two codes, any result other than RESULT_OK closes this activity; other
				// codes are ignored.
				switch (requestCode) {
				case 4369:
					finish();
					break;
					
				case REQUESTCODE_BIND_PROPERTY:
					finish();
					break;
					
				default:
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		
		}
	}
	/**
	 * The handler is created on the activity's thread, so all view and adapter changes happen on
	 * that thread. Each case catches its own exceptions, so one failing message does not stop
	 * later ones.
	 */
	private Handler myHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case REFRESH_VIEW:
    			try{
    				// Only a List payload adds rows. The empty REFRESH_VIEW messages sent on
    				// errors still end the pull animation and switch between the empty view and
    				// the list.
    				if(msg.obj instanceof List){
    					mListWarranty.addAll((List<Warranty>)msg.obj);
    				}
    				if(null == warrantyAdapter){
    					warrantyAdapter = new WarrantyAdapter();
    					mPullToRefreshListViewWarranty.setAdapter(warrantyAdapter);
    				}else{
    					warrantyAdapter.notifyDataSetChanged();
    				}
    				
    				mPullToRefreshListViewWarranty.onRefreshComplete();
    				// For example, a failed first load leaves zero rows, so llEmpty is shown and
    				// the list is hidden; a failed later page keeps the earlier rows visible.
    				if(mListWarranty.size() < 1){
    					llEmpty.setVisibility(View.VISIBLE);
    					mPullToRefreshListViewWarranty.setVisibility(View.GONE);
    				}else{
    					llEmpty.setVisibility(View.GONE);
    					mPullToRefreshListViewWarranty.setVisibility(View.VISIBLE);
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			break;
    			
    		case SHOW_PROGRESS_DIALOG:
    			try{
	    			// A dialog still showing from an earlier thread is dismissed before the
	    			// reference is replaced, so overlapping loads do not stack dialogs.
	    			if(null != mProgressDialog){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						
						mProgressDialog = null;
					}
	    			mProgressDialog = Utils.getProgressDialog(WarrantyDealListActivity.this, (String)msg.obj);
	    			mProgressDialog.show();
    			}catch(Exception e){
    				e.printStackTrace();
    			}
				break;
				
    		case DISMISS_PROGRESS_DIALOG:
    			try{
	    			// This only hides the dialog; the reference stays until the next
	    			// SHOW_PROGRESS_DIALOG replaces it.
	    			if(null != mProgressDialog && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
				break;
				
    		case SHOW_TOAST_MESSAGE:
    			try{
	    			Utils.showToast(WarrantyDealListActivity.this, msg.obj.toString());
    			}catch(Exception e){
    				e.printStackTrace();
    			}
				break;
				
    		// Sent when the server answers with status 11027; onActivityResult handles the
    		// screen's result under REQUESTCODE_BIND_PROPERTY.
    		case BIND_PROPERTY:
				try{
					Utils.showToast(WarrantyDealListActivity.this, "当前小区未绑定物业");
					Intent intent = new Intent();
					intent.setClass(WarrantyDealListActivity.this, MyPropertyAddActivity.class);
					startActivityForResult(intent, REQUESTCODE_BIND_PROPERTY);
				}catch(Exception e){
					e.printStackTrace();
				}
    			break;
    			
    		default:
    			break;
    		}
    	}
    };
    
    /**
     * Runs the network request off the UI thread. Every view change goes through myHandler. Each
     * run's rows are appended to mListWarranty by myHandler, and callers clear the list first when a
     * full reload is wanted.
     */
    private class GetWarrantyListThread extends Thread{
		public void run() {
			super.run();
			
			// The dialog is requested first, so each exit path below, the early return included,
			// sends DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean success = false;
			List<Warranty> loaded = new ArrayList<Warranty>();
			String errorMsg = null;
			
			try{
				boolean networkAvailable = Utils.getNetWorkStatus(WarrantyDealListActivity.this);
				// With no network, the thread shows the error, closes the dialog and sends an
				// empty REFRESH_VIEW so a pull in progress stops, then returns without calling the
				// server. If the check itself throws, the exception is printed and the request
				// goes ahead.
				if(!networkAvailable){
					errorMsg = resources.getString(R.string.connection_error);

					Message uiMessage = new Message();
					uiMessage.what = SHOW_TOAST_MESSAGE;
					uiMessage.obj = errorMsg;
					myHandler.sendMessage(uiMessage);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					
					return;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Stays -1 when the response is empty or cannot be read, which sends the outcome to
			// the toast-and-refresh branch below.
			int status = -1;
			
			try{
				// fetch the user's event list from the server api
				String results = WrapperInterFace.eventUserList(MyApplication.user.getUid(),MyApplication.user.getAccessToken(), "", lastTime);
				if(!TextUtils.isEmpty(results)){
					JSONObject jsonObject = new JSONObject(results);
					status = jsonObject.getInt("status");
					if (status == 0) {
						// success is set before the list is parsed. If parsing fails partway, the
						// rows built so far are still posted and errorMsg is never shown.
						success = true;
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						JSONArray jsonArray = jsonObjectResult.getJSONArray("list");
						Warranty warranty;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectWarranty = (JSONObject)jsonArray.get(i);
							warranty = new Warranty();
							// optString returns an empty string for a missing key, so absent
							// fields do not throw here; add_time and status are parsed later in
							// getView.
							warranty.setId(jsonObjectWarranty.optString("event_id"));
							warranty.setType(jsonObjectWarranty.optString("type"));
							warranty.setStatus(jsonObjectWarranty.optString("status"));
							warranty.setContent(jsonObjectWarranty.optString("content"));
							warranty.setAddTime(jsonObjectWarranty.optString("add_time"));
							warranty.setLastTime(jsonObjectWarranty.optString("last_time"));
							
							JSONArray jsonArrayImage = jsonObjectWarranty.optJSONArray("images");
							// The image list is set only when the array has entries; getView shows
							// the default icon when the list is null or empty.
							if(null != jsonArrayImage && 0 < jsonArrayImage.length()){
								ConvenienceImage image;
								List<ConvenienceImage> mImages = new ArrayList<ConvenienceImage>();
								for(int j=0;j<jsonArrayImage.length();j++){
									image = new ConvenienceImage();
									
									JSONObject jsonObjectImage = (JSONObject)jsonArrayImage.get(j);
									image.setId(jsonObjectImage.optString("image_id"));
									image.setUrl(jsonObjectImage.optString("image_url"));
									image.setThumbUrl(jsonObjectImage.optString("thumb_url"));
									
									mImages.add(image);
								}
								warranty.setmListImages(mImages);
							}
							loaded.add(warranty);
						}
						
						// The cursor advances only when the result carries a non-empty last_time.
						// A value that is not a number throws into the catch after success was
						// already set.
						String lt = jsonObjectResult.optString("last_time");
						if(!TextUtils.isEmpty(lt)){
							lastTime = Long.parseLong(lt);
						}
					}else {
						errorMsg = jsonObject.getString("error");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				errorMsg = resources.getString(R.string.error_unknow);
			}
			
			// One outcome is posted: the rows on success, BIND_PROPERTY for status 11027, or
			// otherwise a toast followed by an empty REFRESH_VIEW. For a non-zero status, errorMsg
			// holds the server's error text.
			if(success){
				myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			}else if(11027 == status){
				myHandler.sendEmptyMessage(BIND_PROPERTY);//当前小区未绑定物业
			}
			else{
				Message uiMessage = new Message();
				uiMessage.what = SHOW_TOAST_MESSAGE;
				uiMessage.obj = errorMsg;
				myHandler.sendMessage(uiMessage);
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	};
	
	private class HolderView{
		private TextView mTextViewState;
		private TextView mTextViewTitle;
		private TextView mTextViewTime;
		private ImageView mImageViewPic;
	}
	
	private class WarrantyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count reads mListWarranty directly, so calling notifyDataSetChanged after the
			// list changes is enough to redraw.
			return mListWarranty == null ? 0 : mListWarranty.size();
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
			// Kept final so the click listener below reads the row at this position when it is
			// tapped.
			final int mPosition = position;
			if(null == convertView){
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.list_item_warranty, null);
			}
			
			HolderView holderView = new HolderView();
			holderView.mTextViewState = (TextView) convertView.findViewById(R.id.textview_item_state);
			holderView.mTextViewTitle = (TextView) convertView.findViewById(R.id.textview_item_title);
			holderView.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
			holderView.mImageViewPic = (ImageView) convertView.findViewById(R.id.imageview_item_pic);
			
			try{
				Warranty warranty = mListWarranty.get(mPosition);
				
				holderView.mTextViewTitle.setText(warranty.getContent());
				// add_time is in seconds and is multiplied by 1000 to get milliseconds; for
				// example, "1500000000" becomes 1500000000000. A missing or non-numeric value
				// throws, and the catch skips the rest of this row's binding, including its click
				// listener.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(warranty.getAddTime()) * 1000, "yyyy/MM/dd HH:mm"));
				// Each status from 0 to 7 gets its own label; any other number leaves the text
				// that was already on the reused view.
				switch (Integer.parseInt(warranty.getStatus())) {
				case 0:
					holderView.mTextViewState.setText("未受理");
					break;
				case 1:
					holderView.mTextViewState.setText("已受理");
					break;
				case 2:
					holderView.mTextViewState.setText("已指派处理员");
					break;
				case 3:
					holderView.mTextViewState.setText("处理中");
					break;
				case 4:
					holderView.mTextViewState.setText("已处理");
					break;
				case 5:
					holderView.mTextViewState.setText("已指派回访人员");
					break;
				case 6:
					holderView.mTextViewState.setText("回访中");
					break;
				case 7:
					holderView.mTextViewState.setText("已控制");
					break;

				default:
					break;
				}

				List<ConvenienceImage> mImages = warranty.getmListImages();
				
				// Only the first image is loaded, with its url appended to a fixed server prefix.
				// Without images the default icon is set, which also replaces a picture left on a
				// reused view.
				if(null != mImages && mImages.size() > 0){
					ImageLoader.getInstance().displayImage("http://www.app-server.example/" + mImages.get(0).getUrl(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				}else{
					holderView.mImageViewPic.setImageResource(R.drawable.warranty_item_icon);
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Intent intent = new Intent();
							intent.setClass(WarrantyDealListActivity.this, WarrantyDealDetailActivity.class);
							// The id is read from mListWarranty when the row is tapped, not when
							// it was bound. If that lookup fails, the exception is printed and no
							// screen opens.
							intent.putExtra(WarrantyDealDetailActivity.INTENT_KEY_WARRANTY_ID, mListWarranty.get(mPosition).getId());
							startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}

}
