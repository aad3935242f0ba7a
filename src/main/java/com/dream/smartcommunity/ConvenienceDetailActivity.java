/*
 * Shows the details of one convenience service passed in through the intent: its text fields, a
 * swipeable pager of its images with dot indicators, and call, SMS and appointment actions.
 * onCreate reads the service object, binds the views, posts REFRESH_VIEW to render the intent data
 * at once, and then starts two background threads. One copies the image URLs from the intent data
 * into mListImages. The other fetches the full record by id, overwrites the service's fields in
 * place, and posts REFRESH_VIEW with the fetched URL list. Every view change goes through
 * myHandler on the main thread, which also owns the shared progress dialog and the toasts.
 */
package com.dream.smartcommunity;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.ConvenienceService;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenienceDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key for reading the service in onCreate. The same key is reused to hand the service on
	 * to ConvenienceAppointmentActivity.
	 */
	public static String INTENT_KEY_CONVENIENCE_SERVICE = "convenience_service";
	
	/**
	 * Message codes for myHandler. Background threads post these codes and never touch views
	 * directly.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	/**
	 * One dialog is shared by every thread. Each SHOW_PROGRESS_DIALOG replaces the current dialog,
	 * so a DISMISS from whichever thread finishes first closes it.
	 */
	private ProgressDialog mProgressDialog;
	private TextView tvBack;
	private TextView tvTitle;

	private TextView tvPublishTitle;
	private TextView tvPublishTime;
	private TextView tvViews;

	private TextView tvPrice;
	private TextView tvPriceUnit;
	
	private TextView tvServiceTime;
	private TextView tvArea;
	private TextView tvDescript;
	private TextView tvName;

	private TextView tvPhone;
	private TextView tvAddress;
	private ImageView ivCall;

	private TextView tvNameBottom;
	private TextView tvPhoneBottom;
	private ImageView ivCallBottom;
	private ImageView ivSms;
	private ImageView ivAppointment;
	private LinearLayout llServiceTime;

	
	private ViewPager viewPager;
	private TopADAdapter topADAdapter;
	/**
	 * Index of the selected pager page, set by onPageSelected. When REFRESH_VIEW rebuilds the
	 * dots, it uses this index to choose which dot is drawn pressed.
	 */
	private int currentViewPosition = 0;
	private LinearLayout llPoint;
	
	private ConvenienceService convenienceService;
	/**
	 * Image records that back both adapters. At first this is the intent service's list;
	 * REFRESH_VIEW later replaces it with the service's current list. It may become null, and both
	 * getCount methods treat null as zero items.
	 */
	private List<ConvenienceImage> mListImage = new ArrayList<ConvenienceImage>();
	/**
	 * Plain image URLs in pager order, passed to PictureViewActivity. GetImageListThread fills
	 * this from the intent data, and a REFRESH_VIEW that carries a List replaces its contents with
	 * the fetched URLs.
	 */
	private List<String> mListImages = new ArrayList<String>();
	private FriendAdapter friendAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_detail_activity);
		// If the extra is missing, convenienceService is null and the next line throws. The catch
		// then leaves mListImage as the initial empty list, and REFRESH_VIEW skips the text fields
		// because of its null check.
		try{
			convenienceService = (ConvenienceService)getIntent().getSerializableExtra(INTENT_KEY_CONVENIENCE_SERVICE);
			mListImage = convenienceService.getmListImages();
		}catch(Exception e){
			e.printStackTrace();
		}
		initViews();
		// Renders whatever the intent carried before any network reply arrives. The message has no
		// payload, so the URL list is left unchanged.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
		// The two threads run concurrently and in no fixed order. Each one shows and then
		// dismisses the shared dialog.
		new GetImageListThread().start();
		new GetConvenienInfoThread().start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("详情");
		
		
		tvPublishTitle = (TextView) findViewById(R.id.textview_publish_title);
		tvPublishTime = (TextView) findViewById(R.id.textview_publish_time);
		tvViews = (TextView) findViewById(R.id.textview_view_times);
		tvPrice = (TextView) findViewById(R.id.textview_price);
		tvPriceUnit = (TextView) findViewById(R.id.textview_price_unit);
		tvServiceTime = (TextView) findViewById(R.id.textview_service_time);
		tvArea = (TextView) findViewById(R.id.textview_area);
		tvDescript = (TextView) findViewById(R.id.textview_descript);
		tvName = (TextView) findViewById(R.id.textview_name);
		tvPhone = (TextView) findViewById(R.id.textview_phone);
		tvAddress = (TextView) findViewById(R.id.textview_address);
		ivAppointment = (ImageView) findViewById(R.id.imageview_appointment);
		viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
		llPoint = (LinearLayout) findViewById(R.id.linearylayout_point);
		tvNameBottom = (TextView) findViewById(R.id.textview_name_bottom);
		tvPhoneBottom = (TextView) findViewById(R.id.textview_phone_bottom);
		ivCall = (ImageView) findViewById(R.id.imageview_phone);

		ivCallBottom = (ImageView) findViewById(R.id.imageview_phone_bottom);
		ivSms = (ImageView) findViewById(R.id.imageview_sms);
		llServiceTime = (LinearLayout) findViewById(R.id.linearlayout_service_time);
		
		ivAppointment.setOnClickListener(this);
		
		// Stays hidden until REFRESH_VIEW reads the service type. Any type other than "0" makes
		// the icon visible.
		ivAppointment.setVisibility(View.INVISIBLE);
		
		ivCall.setOnClickListener(this);
		ivCallBottom.setOnClickListener(this);
		ivSms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each action dereferences convenienceService. With a missing extra, a tap only logs the
		// exception and the activity does not crash.
		try{
			switch (v.getId()) {
			case R.id.imageview_phone:
			case R.id.imageview_phone_bottom:
				Utils.dialNumber(ConvenienceDetailActivity.this, convenienceService.getPhone());
				break;
			case R.id.imageview_sms:
				Utils.sendSms(ConvenienceDetailActivity.this, convenienceService.getPhone());
				break;
			case R.id.imageview_appointment:
				Intent intent = new Intent();
				intent.setClass(ConvenienceDetailActivity.this, ConvenienceAppointmentActivity.class);
				intent.putExtra(INTENT_KEY_CONVENIENCE_SERVICE, convenienceService);
				startActivity(intent);
				break;
			case R.id.textview_back:
				finish();
				break;
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * List adapter that renders each entry of mListImage as a single image cell. getItem and
	 * getItemId both return the position, not the image record.
	 */
	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListImage == null ? 0:mListImage.size();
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
			
			int mPosition = position;
			if(convertView == null){
				// A recycled convertView is reused as is. The holder is rebuilt on every call
				// rather than stored on the view.
				convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_convenience_detail_image, null);
			}
			
			HolderView holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) convertView.findViewById(R.id.imageview_item_pic);
			
			try{
				ConvenienceImage convenienceService = mListImage.get(mPosition);
				// The record stores a relative path, which is appended to the fixed server base.
				// The drawable is passed to ImageLoadOptions for the load options.
				ImageLoader.getInstance().displayImage("http://www.server.example/"+convenienceService.getUrl(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							if(mListImages != null && mListImages.size() > 0){
								Intent intent = new Intent();
								intent.setClass(ConvenienceDetailActivity.this, PictureViewActivity.class);
								// The click handler captures the final position, so the picture
								// viewer opens at the row that was tapped. Nothing happens until
								// mListImages has at least one URL.
								intent.putExtra(PictureViewActivity.INTENT_KEY_POSITION, position);
								intent.putStringArrayListExtra(PictureViewActivity.INTENT_KEY_PICTURE_LIST, (ArrayList<String>) mListImages);
								startActivity(intent);
							}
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
	
	private class HolderView {
		private ImageView mImageViewPic;
	}
	/**
	 * 顶部图片轮播适配器
	 */
    private class TopADAdapter extends PagerAdapter {

    	@Override
    	public int getCount() {
    		// One page per image record; a null list gives an empty pager.
    		return mListImage == null ? 0 : mListImage.size();
    	}

    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		// instantiateItem returns the inflated view itself as the page key, so an identity
    		// check matches a view to its key.
    		return arg0 == arg1;
    	}

    	@Override
    	public void destroyItem(View container, int position, Object object) {
    		((ViewPager) container).removeView((View) object);
    	}

    	@Override
    	public Object instantiateItem(View container, final int position) {
    		// Inflates a page, captions it with the image id, loads the image from the server base
    		// plus its relative path, and adds the page to the container. Any failure is logged
    		// and null is returned for that position.
    		LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
    		View view = null;
    		try {
    			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_home_top_ad, null);
    			HolderViewAD holderView = new HolderViewAD();
    			holderView.mTextViewGuide = (TextView) view.findViewById(R.id.textview_item_guide);
    			holderView.mImageViewGuide = (ImageView) view.findViewById(R.id.imageview_item_guide);
    			ConvenienceImage advertisement = mListImage.get(position);
    			holderView.mTextViewGuide.setText(advertisement.getId());
    			ImageLoader.getInstance().displayImage("http://www.server.example/"+advertisement.getUrl(), holderView.mImageViewGuide, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
    			
    			view.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View arg0) {
    					try{
    						if(mListImages != null && mListImages.size() > 0){
    							Intent intent = new Intent();
    							intent.setClass(ConvenienceDetailActivity.this, PictureViewActivity.class);
    							// Pages and mListImages share one order, so the page index selects
    							// the same picture in the viewer.
    							intent.putExtra(PictureViewActivity.INTENT_KEY_POSITION, position);
    							intent.putStringArrayListExtra(PictureViewActivity.INTENT_KEY_PICTURE_LIST, (ArrayList<String>) mListImages);
    							startActivity(intent);
    						}
    					}catch(Exception e){
    						e.printStackTrace();
    					}
    				}
    			});
    			((ViewPager)container).addView(view);
    		} catch (Exception e) {
    			e.printStackTrace();
    			view = null;
    		}
    		return view;
    	}

    	/**
    	 * No state is saved or restored; pages are always rebuilt from mListImage.
    	 */
    	@Override
    	public void restoreState(Parcelable arg0, ClassLoader arg1) {

    	}

    	@Override
    	public Parcelable saveState() {
    		return null;
    	}

    	@Override
    	public void startUpdate(View container) {

    	}

    	@Override
    	public void finishUpdate(View container) {

    	}
    }
    private class HolderViewAD {
    	private TextView mTextViewGuide;
    	private ImageView mImageViewGuide;
    }
    /**
     * 顶部图片切换监听器，更新指示点
     */
    private class TopADPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try{
				// Resets every dot to normal, then marks the selected one. If a page has no
				// matching dot, getChildAt returns null, and the exception is caught and logged.
				currentViewPosition = position;
				for (int i = 0; i < llPoint.getChildCount(); i++) {  
					llPoint.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
				}  
				llPoint.getChildAt(currentViewPosition).setBackgroundResource(R.drawable.point_press);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Fetches the full service record by id and turns the reply into fields on the shared
	 * convenienceService, plus a URL list posted with REFRESH_VIEW.
	 */
	private class GetConvenienInfoThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			/////////检查网络连接///////////////
			try{
				boolean b = Utils.getNetWorkStatus(ConvenienceDetailActivity.this);
				// When offline, the thread toasts, dismisses the dialog and returns without a
				// refresh, so the screen keeps the intent data.
				if(!b){
					//网络无连接
					String message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// urls stays null if the reply is empty, its status is nonzero or parsing throws.
			// REFRESH_VIEW then sees no List payload, keeps both image lists, and only redraws the
			// text and pager.
			List<String> urls = null;
			try{
				/////////执行请求操作/////////////////////
				String result = WrapperInterFace.serviceInfo(convenienceService.getId());
				
				
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 is the success case; only then is "result" read.
					if(status == 0){
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						
						
						// Fields are written onto the same object the activity holds. The handler
						// reads them later on the main thread.
						convenienceService.setId(jsonObjectResult.optString("service_id"));
						convenienceService.setUserId(jsonObjectResult.optString("user_id"));
						convenienceService.setCateId(jsonObjectResult.optString("cate_id"));
						convenienceService.setTitle (jsonObjectResult.optString("title"));
						convenienceService.setContent (jsonObjectResult.optString("content"));
						convenienceService.setPrice (jsonObjectResult.optString("price"));
						convenienceService.setDistriceId (jsonObjectResult.optString("distric_id"));
						convenienceService.setAddress (jsonObjectResult.optString("address"));
						convenienceService.setContacts (jsonObjectResult.optString("contacts"));
						convenienceService.setPhone (jsonObjectResult.optString("phone"));
						convenienceService.setTimerange (jsonObjectResult.optString("timerange"));
						convenienceService.setStart (jsonObjectResult.optString("start"));
						convenienceService.setEnd (jsonObjectResult.optString("end"));
						convenienceService.setAddTime (jsonObjectResult.optString("add_time"));
						convenienceService.setStatus (jsonObjectResult.optString("status"));
						convenienceService.setBookTimes (jsonObjectResult.optString("book_times"));
						convenienceService.setViews (jsonObjectResult.optString("views"));
						convenienceService.setUser (jsonObjectResult.optString("user"));
						convenienceService.setCateName (jsonObjectResult.optString("cate_name"));
						convenienceService.setType (jsonObjectResult.optString("type"));
						convenienceService.setRegionName (jsonObjectResult.optString("region_name"));
						
						// urls is created whenever status is 0, even when there are no images. For
						// example, with "images" absent, an empty list is posted: mListImages is
						// cleared, but setmListImages is never called, so mListImage keeps the
						// service's previous records.
						urls = new ArrayList<String>();
						JSONArray jsonArrayImage = jsonObjectResult.optJSONArray("images");
						if(jsonArrayImage != null && jsonArrayImage.length() > 0){
							ConvenienceImage image = null;
							List<ConvenienceImage> mImages = new ArrayList<ConvenienceImage>();
							for(int j=0;j<jsonArrayImage.length();j++){
								image = new ConvenienceImage();
								JSONObject jsonObjectImage = (JSONObject)jsonArrayImage.get(j);
								image.setId(jsonObjectImage.optString("image_id"));
								image.setUrl(jsonObjectImage.optString("image_url"));
								image.setThumbUrl(jsonObjectImage.optString("thumb_url"));
								
								// URLs are added in the same order as mImages, so a pager index
								// lines up with the viewer index.
								urls.add(jsonObjectImage.optString("image_url"));
								
								mImages.add(image);
							}
							convenienceService.setmListImages(mImages);
						}
					}
					else{
						jsonObject.getString("error");
					}
				}
			}catch(Exception e){
				// Any network or JSON failure shows the generic error toast. The refresh and
				// dismiss below still run, with urls possibly null.
				e.printStackTrace();
				String message = getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.obtainMessage(REFRESH_VIEW, urls).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	
	/**
	 * Checks connectivity, then posts a plain REFRESH_VIEW with no payload, so only text and pager
	 * are redrawn and the image lists stay as they are.
	 */
	private class GetFriendListThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			/////////检查网络连接///////////////
			try{
				boolean b = Utils.getNetWorkStatus(ConvenienceDetailActivity.this);
				if(!b){
					//网络无连接
					String message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try{
					// Only a List payload updates the image lists; a null payload fails
					// instanceof.
					if(msg.obj instanceof List){
						mListImages.clear();
						mListImages.addAll((List<String>)msg.obj);
						mListImage = convenienceService.getmListImages();
					}
					if(convenienceService != null){
						tvPublishTitle.setText(convenienceService.getTitle());
						// add_time holds seconds and is scaled by 1000 to milliseconds; for
						// example, "100" becomes 100000 ms. A non-numeric value throws here, and
						// every field set after this line is skipped for this refresh.
						tvPublishTime.setText(TimeUtil.longToString(Long.parseLong(convenienceService.getAddTime())*1000,"yyyy-MM-dd"));
						tvViews.setText(convenienceService.getViews());
						tvPrice.setText("￥"+convenienceService.getPrice());
						
						// An empty or "0" start means no service window, so the row is hidden.
						// Otherwise both start and end are parsed as seconds, scaled by 1000, and
						// joined with " ~ ".
						if(TextUtils.isEmpty(convenienceService.getStart()) || "0".equals(convenienceService.getStart())){
							llServiceTime.setVisibility(View.GONE);
						}else{
							llServiceTime.setVisibility(View.VISIBLE);
							tvServiceTime.setText(TimeUtil.longToString(Long.parseLong(convenienceService.getStart())*1000, "yyyy-MM-dd")+" ~ "+TimeUtil.longToString(Long.parseLong(convenienceService.getEnd())*1000, "yyyy-MM-dd"));
						}
						
						tvArea.setText(convenienceService.getRegionName());
						tvDescript.setText(convenienceService.getContent());
						
						tvName.setText(convenienceService.getContacts());
						tvPhone.setText(convenienceService.getPhone());
						
						tvNameBottom.setText(convenienceService.getContacts());
						tvPhoneBottom.setText(convenienceService.getPhone());
						
						tvAddress.setText(convenienceService.getAddress());
						// Type "0" hides the appointment icon and any other value shows it,
						// matching the click case that opens ConvenienceAppointmentActivity.
						if("0".equals(convenienceService.getType())){
							ivAppointment.setVisibility(View.INVISIBLE);
						}else{
							ivAppointment.setVisibility(View.VISIBLE);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// A new adapter is set on each refresh, so the pager picks up a replaced
					// mListImage rather than relying on data-change notification.
					topADAdapter = new TopADAdapter();
					viewPager.setAdapter(topADAdapter);
					viewPager.setOnPageChangeListener(new TopADPageChangeListener());
					viewPager.setCurrentItem(currentViewPosition-1);

					llPoint.removeAllViews();
					// One dot per image, with 5 px margins on each side. The dot at
					// currentViewPosition gets the pressed drawable; with three images and
					// position 0, the dots are pressed, normal, normal.
					for(int i=0;i<mListImage.size();i++){
						ImageView imageView = new ImageView(ConvenienceDetailActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = 5;
						params.rightMargin = 5;
						if(i != currentViewPosition){  
							imageView.setBackgroundResource(R.drawable.point_normal);
						} else {
							imageView.setBackgroundResource(R.drawable.point_press);
						}  
						llPoint.addView(imageView, params);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// The old dialog is dismissed and dropped before a new one is built, so at
					// most one dialog from this screen is showing.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ConvenienceDetailActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					// The reference is kept after dismissal; the next SHOW_PROGRESS_DIALOG
					// discards it.
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					// The payload's toString is the toast text. A null payload throws and is only
					// logged.
					Utils.showToast(ConvenienceDetailActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * Builds mListImages from the intent's image records, so tapping a picture works before the
	 * fetch returns. It posts no refresh of its own.
	 */
	private class GetImageListThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			try{
				
				mListImages.clear();
				// A null mListImage throws here, leaving mListImages cleared until a REFRESH_VIEW
				// with a List payload arrives.
				for(int i=0;i<mListImage.size();i++){
					mListImages.add(mListImage.get(i).getUrl());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
}
