/*
 * Shows the details of one repair request whose id arrives in the launching Intent. onCreate
 * builds the views and starts GetWarrantyDetailThread, which fetches and parses the record off the
 * main thread into the shared warranty object and the image and handler lists. The thread reaches
 * the UI only by posting what codes to myHandler, which shows and dismisses a progress dialog,
 * shows toasts, and on REFRESH_VIEW fills the text views, the handler list and the image pager
 * with its indicator dots. TopADAdapter and DealHandlerAdapter are created only inside
 * REFRESH_VIEW, after the lists are filled.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import com.dream.smartcommunity.model.Warranty;
import com.dream.smartcommunity.model.WarrantyHandler;
import com.dream.smartcommunity.model.WarrantyImage;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修详情
 * 
 *
 */
public class WarrantyDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key under which callers pass the request id as a String; onCreate reads it and the
	 * worker thread sends it with the detail request.
	 */
	public static String INTENT_KEY_WARRANTY_ID = "warranty_id";

	/**
	 * Message codes the worker thread posts to myHandler; handleMessage switches on msg.what, so
	 * the four values must stay distinct.
	 */
	private final static int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private TextView tvTitle;
	private ViewPager viewPager;
	private ExpandListView expandListView;
	private LinearLayout llPoint;
	private TextView tvBack;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvNumber;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvAddress;
	
	private ImageView ivCall;
	
	/**被选中的ViewPager项**/
	private int currentViewPosition = 0;

	private ProgressDialog mProgressDialog;

	/**
	 * Written by GetWarrantyDetailThread and read by the adapters. mListImage gets each image_url
	 * in the same order as mListWarrantyImage, so one pager position indexes both lists.
	 */
	private List<WarrantyHandler> mListWarrantyHandler = new ArrayList<WarrantyHandler>();
	private List<WarrantyImage> mListWarrantyImage = new ArrayList<WarrantyImage>();
	private List<String> mListImage = new ArrayList<String>();
	
	/**
	 * Created empty and filled field by field by the worker thread; REFRESH_VIEW copies its values
	 * into the text views.
	 */
	private Warranty warranty = new Warranty();
	private FriendAdapter friendAdapter;
	private TopADAdapter topADAdapter;
	private DealHandlerAdapter dealHandlerAdapter;
	/**
	 * Stays null if the extra is absent, and is then passed to the request unchanged.
	 */
	private String warrantyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warranty_detail_activity);
		
		try {
			// getStringExtra returns null rather than throwing when the key is missing.
			warrantyId = getIntent().getStringExtra(INTENT_KEY_WARRANTY_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();

		// Started after initViews because the messages it posts make myHandler touch the views
		// found there.
		new GetWarrantyDetailThread().start();
	}

	private void initViews() {

		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我的报修");
		
		viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
		llPoint = (LinearLayout) findViewById(R.id.linearylayout_point);
		
		expandListView = (ExpandListView) findViewById(R.id.expand_listview);
		tvNumber = (TextView) findViewById(R.id.textview_number);
		tvTime = (TextView) findViewById(R.id.textview_time);
		tvContent = (TextView) findViewById(R.id.textview_content);
		tvAddress = (TextView) findViewById(R.id.textview_address);
		tvName = (TextView) findViewById(R.id.textview_name);
		tvPhone = (TextView) findViewById(R.id.textview_phone);
		ivCall = (ImageView) findViewById(R.id.imageview_call);
		ivCall.setOnClickListener(this);
		
	}

	/**
	 * Back finishes the screen. The call icon dials whatever tvPhone shows, which stays empty
	 * until REFRESH_VIEW sets the phone field.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.imageview_call:
				Utils.dialNumber(WarrantyDetailActivity.this, tvPhone.getText().toString());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	//========================================TopViewPager

	/**
	 * 内容适配器
	 * 
	 * 
	 */
	private class TopADAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One pager page per parsed image. Zero images gives an empty pager.
			return mListWarrantyImage == null ? 0 : mListWarrantyImage.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * Removes the page view that instantiateItem added to the pager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Inflates one page, shows the image id as text, loads the full image with the placeholder
		 * icon, and wires a tap to the picture viewer. Any failure returns null as the page key.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
			LayoutInflater inflate;
			HolderViewAD holderView;
			View view = null;
			try {
				inflate = (LayoutInflater) WarrantyDetailActivity.this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.list_item_home_top_ad, null);
				holderView = new HolderViewAD();
				holderView.mTextViewGuide = (TextView) view.findViewById(R.id.textview_item_guide);
				holderView.mImageViewGuide = (ImageView) view.findViewById(R.id.imageview_item_guide);
				WarrantyImage advertisement = mListWarrantyImage.get(position);
				holderView.mTextViewGuide.setText(advertisement.getId());
				// image_url is appended to a fixed host prefix; the placeholder drawable is passed
				// through ImageLoadOptions.
				ImageLoader.getInstance().displayImage("http://www.community-app.example/" + advertisement.getImageUrl(), holderView.mImageViewGuide,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				
				view.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						try {
							// The tapped position is passed with the URL list. Because mListImage
							// is parallel to mListWarrantyImage, the viewer opens on the same
							// image. The cast holds because the field is created as an ArrayList.
							if(mListImage != null && mListImage.size() > 0){
								Intent intent = new Intent();
								intent.setClass(WarrantyDetailActivity.this, PictureViewActivity.class);
								intent.putExtra(PictureViewActivity.INTENT_KEY_POSITION, position);
								intent.putStringArrayListExtra(PictureViewActivity.INTENT_KEY_PICTURE_LIST, (ArrayList<String>) mListImage);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					
				});
				
				ViewPager viewPager = ((ViewPager) container);
				viewPager.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
			return view;

		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null and leaving restoreState empty means the pager keeps no state of its own
		 * across recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}
	}

	/**
	 * 数据HolderView
	 * 
	 * 
	 */
	private class HolderViewAD {
		private ImageView mImageViewGuide;
		private TextView mTextViewGuide;
	}

	/**
	 * 选中页变换时调用的类
	 */
	private class TopADPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Resets every dot to normal, then marks the selected one. This relies on llPoint holding
		 * one child per page, as REFRESH_VIEW builds it. Any out-of-range index throws and is
		 * caught here.
		 */
		public void onPageSelected(int arg0) {
			try {
				currentViewPosition = arg0;
				for (int i = 0; i < llPoint.getChildCount(); i++) {
					llPoint.getChildAt(i).setBackgroundResource( R.drawable.point_normal);
				}
				//选中效果
				llPoint.getChildAt(currentViewPosition).setBackgroundResource( R.drawable.point_press);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 内容适配器
	 * 
	 * 
	 */
	private class DealHandlerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One list row per handling step parsed from the handles array.
			return mListWarrantyHandler == null ? 0 : mListWarrantyHandler.size();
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
			
			LayoutInflater inflate;
			HolderViewHanlder holderView;
			View view = convertView;
			// A recycled row view is reused, but its child views are looked up again on each call
			// because the holder is never stored on the view.
			if (view == null) {
				inflate = (LayoutInflater) WarrantyDetailActivity.this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.list_item_warranty_detail_handler, null);
			}
			holderView = new HolderViewHanlder();
			holderView.mImageViewCall = (ImageView) view.findViewById(R.id.imageview_item_phone);
			holderView.mTextViewContent = (TextView) view.findViewById(R.id.textview_item_content);
			holderView.mTextViewContact = (TextView) view.findViewById(R.id.textview_item_contact);
			holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
			holderView.mTextViewOperation = (TextView) view.findViewById(R.id.textview_item_operation);
			holderView.mViewLine = (View) view.findViewById(R.id.view_bottom_line);
			try {
				WarrantyHandler warrantyHandler = mListWarrantyHandler.get(mPosition);
				holderView.mTextViewContent.setText(warrantyHandler.getContent());
				holderView.mTextViewContact.setText(warrantyHandler.getName());
				holderView.mTextViewOperation.setText(warrantyHandler.getOperate());
				
				String handleTime = warrantyHandler.getHandlerTime();
				// handle_time is read as seconds and scaled to milliseconds, so "90" becomes 90000
				// ms before formatting. Empty, "0" and the text "null" blank the time field. A
				// non-numeric value throws, which skips the rest of this row's binding.
				if(!TextUtils.isEmpty(handleTime) && !"0".equals(handleTime) && !"null".equals(handleTime)){
					holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(handleTime) * 1000, "yyyy-MM-dd HH:mm"));
				}else{
					holderView.mTextViewTime.setText("");
				}
				
				// Hides the bottom divider on the last row only, so 3 handlers show dividers under
				// rows 0 and 1.
				if(mPosition == mListWarrantyHandler.size() - 1){
					holderView.mViewLine.setVisibility(View.GONE);
				}else{
					holderView.mViewLine.setVisibility(View.VISIBLE);
				}
				//拨打
				holderView.mImageViewCall.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.DIAL");
							intent.setData(Uri.parse("tel:" + mListWarrantyHandler.get(mPosition).getContact()));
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
	 * 数据HolderView
	 * 
	 * 
	 */
	private class HolderViewHanlder {
		private ImageView mImageViewCall;
		private TextView mTextViewContent;
		private TextView mTextViewContact;
		private TextView mTextViewTime;
		private TextView mTextViewOperation;
		private View mViewLine;
	}
	
	
	
	/**
	 * 内容适配器
	 * 
	 * 
	 */
	private class FriendAdapter extends BaseAdapter {

		/**
		 * Builds one image cell per entry of mListWarrantyImage using the same URL prefix and
		 * placeholder as the pager. No code here attaches it to a view.
		 */
		@Override
		public int getCount() {
			return mListWarrantyImage == null ? 0 : mListWarrantyImage.size();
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
			
			LayoutInflater inflate;
			HolderView holderView;
			View view = convertView;
			if (view == null) {
				inflate = (LayoutInflater) WarrantyDetailActivity.this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.list_item_convenience_detail_image, null);
			}
			holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_pic);
			try {
				WarrantyImage convenienceService = mListWarrantyImage.get(mPosition);
				
				ImageLoader.getInstance().displayImage("http://www.community-app.example/" + convenienceService.getImageUrl(), holderView.mImageViewPic,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * 数据HolderView
	 * 
	 * 
	 */
	private class HolderView {
		private ImageView mImageViewPic;
	}
	
	//===================================================获取信息数据
	private class GetWarrantyDetailThread extends Thread {

		/**
		 * Posts SHOW_PROGRESS_DIALOG first, then checks the network, requests and parses the
		 * detail, and finishes with either REFRESH_VIEW or a toast. DISMISS_PROGRESS_DIALOG is
		 * always posted last.
		 */
		public void run() {
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = WarrantyDetailActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String errorDetail = null;
			boolean checkMsg = false;

			try {
				boolean connected = Utils.getNetWorkStatus(WarrantyDetailActivity.this);
				// When offline, the thread toasts, closes the dialog and returns before any
				// request is made, so the lists stay empty.
				if (!connected) {
					errorDetail = WarrantyDetailActivity.this.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorDetail;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Sends the signed-in user's uid and access token from MyApplication.user with the
				// request id. A status of 0 in the returned JSON marks success.
				String result = WrapperInterFace.eventUserDetail(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), warrantyId);
				
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {

						// Set before the fields are parsed, so a parse error further down still
						// ends in REFRESH_VIEW with whatever was filled so far, not a toast.
						checkMsg = true;
						
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						
						warranty.setId(jsonObjectResult.optString("event_id"));
						warranty.setType(jsonObjectResult.optString("type"));
						warranty.setStatus(jsonObjectResult.optString("status"));
						warranty.setContent(jsonObjectResult.optString("content"));
						warranty.setAddTime(jsonObjectResult.optString("add_time"));
						warranty.setContacts(jsonObjectResult.optString("contacts"));
						warranty.setAddres(jsonObjectResult.optString("address"));
						warranty.setPhone(jsonObjectResult.optString("phone"));
						
						JSONArray jsonArrayImage = jsonObjectResult.optJSONArray("images");
						// Each image entry is appended to both image lists in the same step, which
						// keeps their indexes aligned.
						if(jsonArrayImage != null && jsonArrayImage.length() > 0){
							for(int i = 0;i < jsonArrayImage.length();i++){
								JSONObject jsonObjectWarrantyImage = (JSONObject) jsonArrayImage.get(i);
								WarrantyImage warrantyImage = new WarrantyImage();
								warrantyImage.setId(jsonObjectWarrantyImage.optString("image_id"));
								warrantyImage.setEventId(jsonObjectWarrantyImage.optString("event_id"));
								warrantyImage.setThumbUrl(jsonObjectWarrantyImage.optString("thumb_url"));
								warrantyImage.setImageUrl(jsonObjectWarrantyImage.optString("image_url"));
								mListWarrantyImage.add(warrantyImage);
								mListImage.add(jsonObjectWarrantyImage.optString("image_url"));
							}
						}
						
						JSONArray jsonArrayHandler = jsonObjectResult.optJSONArray("handles");
						// Handler steps are kept in server order. The adapter treats the last one
						// as the final row.
						if(jsonArrayHandler != null && jsonArrayHandler.length() > 0){
							for(int i = 0;i < jsonArrayHandler.length();i++){
								JSONObject jsonObjectWarrantyHandler = (JSONObject) jsonArrayHandler.get(i);
								WarrantyHandler warrantyHandler = new WarrantyHandler();
								
								warrantyHandler.setName(jsonObjectWarrantyHandler.optString("name"));
								warrantyHandler.setContact(jsonObjectWarrantyHandler.optString("contact"));
								warrantyHandler.setContent(jsonObjectWarrantyHandler.optString("content"));
								warrantyHandler.setOperate(jsonObjectWarrantyHandler.optString("operate"));
								warrantyHandler.setHandlerTime(jsonObjectWarrantyHandler.optString("handle_time"));
								mListWarrantyHandler.add(warrantyHandler);
							}
						}
					} else {
						// A nonzero status shows the server's error text. An empty response leaves
						// errorDetail null, and the toast case then throws on toString and is
						// caught, so nothing is shown.
						errorDetail = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorDetail = WarrantyDetailActivity.this.getString(R.string.error_unknow);
			}

			// The dismiss message is queued after the refresh or toast, so the dialog closes only
			// once those are handled.
			if (checkMsg) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorDetail;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created on the main thread without an explicit Looper, so it runs on the main looper. That
	 * makes it the only place here where views are updated.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW://数据列表
				try {
					if(warranty != null){
						tvNumber.setText(warranty.getId());
						if(!TextUtils.isEmpty(warranty.getAddTime()) && !"null".equals(warranty.getAddTime())){
							// add_time is also seconds, scaled by 1000. An empty or null value leaves
							// the time view as it was. A non-numeric value throws, which skips the
							// remaining text fields and the adapter setup in this try block.
							tvTime.setText(TimeUtil.longToString(Long.parseLong(warranty.getAddTime()) * 1000, "yyyy-MM-dd HH:mm"));
						}
						tvContent.setText(warranty.getContent());
						tvAddress.setText(warranty.getAddres());
						tvName.setText(warranty.getContacts());
						tvPhone.setText(warranty.getPhone());
					}
					//处理信息列表
					if(dealHandlerAdapter == null){
						dealHandlerAdapter = new DealHandlerAdapter();
						expandListView.setAdapter(dealHandlerAdapter);
					}else{
						dealHandlerAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try{
					// The pager adapter and page listener are replaced on each refresh, so the
					// page count always matches the current image list.
					topADAdapter = new TopADAdapter();
					viewPager.setAdapter(topADAdapter);
					viewPager.setOnPageChangeListener(new TopADPageChangeListener());
					viewPager.setCurrentItem(currentViewPosition - 1);
					
					//清空指示点, 防止重复添加
					llPoint.removeAllViews();
					// One dot per image, with the dot at currentViewPosition pressed and the rest
					// normal. For 3 images at position 0, this adds dot 0 pressed and dots 1 and 2
					// normal.
					for (int i = 0; i < mListWarrantyImage.size() ; i++) {
						ImageView mImagemImageViewView = new ImageView(WarrantyDetailActivity.this);
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// LayoutParams margins are in pixels, so the gap does not scale with
						// screen density.
						params.leftMargin = 5;
						params.rightMargin = 5;
						if(i != currentViewPosition){
							mImagemImageViewView.setBackgroundResource(R.drawable.point_normal);
						}else{
							mImagemImageViewView.setBackgroundResource(R.drawable.point_press);
						}
						llPoint.addView(mImagemImageViewView, params);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any previous dialog is dismissed and dropped before a new one is made, so
					// repeated show messages leave a single dialog on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(WarrantyDetailActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The dialog reference is kept after dismissal. The next show message replaces
					// it.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj carries the text. A null obj throws here and is caught, so no toast
					// appears.
					Utils.showToast(WarrantyDetailActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
