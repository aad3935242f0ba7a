/*
 * Shows the details of one group-buy offer. The Groupbuy passed in the launching intent supplies
 * the id, and a background thread fetches the detail JSON for it. That thread copies the fields
 * into the same Groupbuy and fills the image lists, then posts codes to a main-thread Handler. The
 * Handler shows or hides the progress dialog, toasts messages, fills the views, builds the image
 * pager with its dot indicator and starts a countdown that refreshes every second. Taps open spec
 * selection, the product-info page, or close the screen; a separate cart thread reports through
 * the same Handler and opens the cart list on success.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.GroupbuySpecialPrice;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** 团购详情
 *
 */

public class ActivityGroupbuyDetailActivity extends BaseActivity implements View.OnClickListener {

		// Intent Key Words
		public static String INTENT_KEY_GROUPBUY = "groupbuy";
	
		/* 刷新页面*/
		private static final int REFRESH_VIEW = 1;
		/* 显示进度条*/
		private static final int SHOW_PROGRESS_DIALOG = 2;
		/* 消掉进度条*/
		private static final int DISMISS_PROGRESS_DIALOG = 3;
		/* 显示消息*/
		private static final int SHOW_TOAST_MESSAGE = 4;
		/**添加购物车成功*/
		private static final int ADD_SHOPPINGCAR_SUCCESS = 6;
		/**资源*/
		private Resources resources;
		/* 消息Handler*/
		private Handler myHandler;
		/* 进度条*/
		private ProgressDialog mProgressDialog;
		private ProgressBar progressBar;
		private TextView tvTitle;
		private TextView tvBack;
		private TextView tvSpecialPrice;
		private TextView tvOldPrice;
		private TextView tvBuyNow;
		private TextView tvBooked;
		/**
		 * Rewritten once a second by the countdown task through runOnUiThread.
		 */
		private TextView tvTime;
		private TextView tvNotice;
		private TextView tvGoodsName;
		private TextView tvMaxPerUser;
		private TextView tvMinQuantity;
		private TextView tvProductInfo;
		private ViewPager viewPager;
		private LinearLayout llPoint;
		private TopADAdapter topADAdapter;
		/**
		 * Index of the selected pager page, written by the page listener and read when
		 * REFRESH_VIEW rebuilds the dots.
		 */
		private int currentViewPosition = 0;
		/**团购**/
		private Groupbuy groupbuy;
		/**
		 * Daemon timer created in onCreate; mTimerTask holds the one countdown task currently
		 * scheduled on it.
		 */
		private Timer mTimer;
		private TimerTask mTimerTask;
		/**
		 * Written on the timer thread and read by the UI runnable the timer posts; its four
		 * entries fill the days, hours, minutes and seconds labels.
		 */
		private long[] resetTimes;
		/**顶部ImageAD 图片*/
		private List<ConvenienceImage> mListImage = new ArrayList<ConvenienceImage>();
		/**团购图片*/
		private List<String> mListImages = new ArrayList<String>();
		
		/**
 		 * 顶部ADAdapter 类
		 */
		private class TopADAdapter extends PagerAdapter {
			 
	        @Override  
	        public int getCount() {  
	        	// Page count follows mListImage, which the fetch thread clears and then fills with
	        	// at most one image.
	        	return mListImage == null ? 0 : mListImage.size();  
	        }  
	        
	        @Override  
	        public boolean isViewFromObject(View arg0, Object arg1) {  
	            // instantiateItem returns the inflated view itself as the page key, so identity is
	            // the correct match.
	            return arg0 == arg1;  
	        }  
	        
	        @Override  
	        public void destroyItem(View container, int position, Object object) {  
	            ((ViewPager) container).removeView((View) object);  
	        }  
	        
	        @Override  
	        public Object instantiateItem(View container, final int position) {  
	        	LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
	        	View view = null;
	            try {  
	    			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			view = inflater.inflate(R.layout.list_item_home_top_ad, null);
	    			
	    			HolderViewAD holderView = new HolderViewAD();  
	    			holderView.mTextViewGuide = (TextView) view.findViewById(R.id.textview_item_guide);
	    			holderView.mImageViewGuide = (ImageView) view.findViewById(R.id.imageview_item_guide);	    			
	    			// position indexes mListImage directly; the image URL is the fixed base
	    			// address plus the image's relative url.
	    			ConvenienceImage advertisement = mListImage.get(position);
	    			holderView.mTextViewGuide.setText(advertisement.getId());
	            	ImageLoader.getInstance().displayImage("http://www.shop.example/" + advertisement.getUrl(), holderView.mImageViewGuide, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

					// 添加点击事件
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Opens PictureViewActivity at the tapped position with the URL
								// list; the cast holds because mListImages is created as an
								// ArrayList and is only cleared and added to.
								if (mListImages != null
										&& mListImages.size() > 0) {
									Intent intent = new Intent();
									intent.setClass(
											ActivityGroupbuyDetailActivity.this,
											PictureViewActivity.class);
									intent.putExtra(
											PictureViewActivity.INTENT_KEY_POSITION,
											position);
									intent.putStringArrayListExtra(
											PictureViewActivity.INTENT_KEY_PICTURE_LIST,
											(ArrayList<String>)mListImages);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					((ViewPager) container).addView(view);
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the page has no view and null is returned as its key.
					view = null;
				}
	            
	            return view;  
	        }  
	        
	        @Override  
	        public void startUpdate(View container) {  
	        }  
	        
	        @Override  
	        public void finishUpdate(View container) {  
	        }

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
			}
			
			@Override  
	        public Parcelable saveState() {  
	            // No pager state is saved, so restoreState never has anything to restore.
	            return null;  
	        } 
			
		}
		
		/* 顶部ADPageChangeListener*/
		private class TopADPageChangeListener implements ViewPager.OnPageChangeListener {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				try {
					currentViewPosition = position;
					// Clears every dot to normal, then highlights the selected one, so exactly one
					// dot shows as pressed.
					for (int i = 0; i < llPoint.getChildCount(); i++)
						llPoint.getChildAt(i).setBackgroundResource(
								R.drawable.point_normal);
					llPoint.getChildAt(currentViewPosition).setBackgroundResource(
								R.drawable.point_press);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**顶部ADHolderViewAD*/
		private class HolderViewAD {
			private TextView mTextViewGuide;
			private ImageView mImageViewGuide;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_groupbuy_detail_activity);
			resources = getResources();
						
			// 初始化Handler
			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The Handler is created on the main thread, so every case runs on the UI
					// thread; the worker threads only post these what codes, with msg.obj carrying
					// text where needed.
					switch (msg.what) {
					case SHOW_PROGRESS_DIALOG:
						// 显示进度条
						try {
							// Any earlier dialog is dismissed and dropped first, so at most one
							// progress dialog exists; msg.obj is its message text.
							if (mProgressDialog != null) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								mProgressDialog = null;
							}
							mProgressDialog = Utils.getProgressDialog(ActivityGroupbuyDetailActivity.this, (String)msg.obj);
							mProgressDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case DISMISS_PROGRESS_DIALOG:
						// 关闭进度条
						try {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case SHOW_TOAST_MESSAGE:
						// 显示Toast消息
						try {
							// msg.obj must be non-null text; if it is null, toString throws and
							// the toast is skipped inside this catch.
							Utils.showToast(ActivityGroupbuyDetailActivity.this, msg.obj.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case ADD_SHOPPINGCAR_SUCCESS:
						try {
							// 去购物车列表
							Intent intent = new Intent();
							// Sent only after a successful cart add, so the user lands on the cart
							// list.
							intent.setClass(ActivityGroupbuyDetailActivity.this,
									ShoppingCarListActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case REFRESH_VIEW:
						try {
							if (groupbuy != null) {
								// Each value is copied from the Groupbuy the fetch thread filled;
								// the heading is replaced by the offer name.
								tvOldPrice.setText("￥" + groupbuy.getPrice());
								tvBooked.setText(groupbuy.getBooked() + "人已购买");
								tvNotice.setText(groupbuy.getDesc());
								tvTitle.setText(groupbuy.getName());
								// 特价
								List<GroupbuySpecialPrice> mSpecialPrices = groupbuy.getmListSpecialPrice();
								// The first spec's price is shown. For specs priced "9.9" and "12"
								// the label reads ￥9.9; with no specs it reads ￥0.
								String specialPrice = "0";
								if (mSpecialPrices != null && mSpecialPrices.size() > 0) {
									specialPrice = mSpecialPrices.get(0).getPrice();
								}
								tvSpecialPrice.setText("￥" + specialPrice);
								tvGoodsName.setText(groupbuy.getGoodsName());
								tvMaxPerUser.setText(groupbuy.getMaxPerUser());
								// Joined count and minimum, e.g. group count "3" and minimum "10"
								// display as 3/10.
								tvMinQuantity.setText(groupbuy.getGroupCount() + "/" + groupbuy.getMinQuantity());
								// 倒计时
								setTimerTask();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// End time is epoch seconds. If it is 600 seconds past now the
							// countdown restarts; a past or zero end leaves the earlier task
							// running. Because setTimerTask cancels the task it replaces, one
							// countdown stays scheduled.
							long secTimeEnd = Long.parseLong(groupbuy.getEndTime());
							LogUtils.logDebug("****sec time end=" + secTimeEnd);
							if (secTimeEnd > 0 && secTimeEnd > System.currentTimeMillis() / 1000) {
								setTimerTask();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// A new adapter is set on each refresh so the pager rereads the
							// current mListImage.
							topADAdapter = new TopADAdapter();
							viewPager.setAdapter(topADAdapter);
							viewPager.setOnPageChangeListener(new TopADPageChangeListener());
							viewPager.setCurrentItem(currentViewPosition - 1);
							// 页签
							llPoint.removeAllViews();
							for(int i = 0; i < mListImage.size(); i ++) {
								ImageView mImagemImageViewView = new ImageView(ActivityGroupbuyDetailActivity.this);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
								params.leftMargin = 5;
								params.rightMargin = 5;
								if (i != currentViewPosition) {
									mImagemImageViewView.setBackgroundResource(R.drawable.point_normal);
								} else {
									mImagemImageViewView.setBackgroundResource(R.drawable.point_press);
								}
								llPoint.addView(mImagemImageViewView, params);
							}
						} catch (Exception e) {
							e.printStackTrace(); 
						}
						break;
					}
				}
			};

			try {
				// If the extra is missing, groupbuy stays null, the fetch thread fails on getId,
				// and the user sees the unknown-error toast.
				groupbuy = (Groupbuy) getIntent().getSerializableExtra(INTENT_KEY_GROUPBUY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initViews();
			// Strike-through marks the original price. The fetch thread starts below and mTimer is
			// created after it. REFRESH_VIEW cannot be handled before onCreate returns, because
			// the Handler uses the same main looper, so mTimer exists when setTimerTask schedules
			// on it.
			tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			
			// 获取团购详情
			new GetConvenienListThread().start();
			
			// 倒计时用的定时器
			mTimer = new Timer(true);
		}
		
		/**
		 * 根据View的Id初始化View对象
		 */
		private void initViews() {
			tvBack = (TextView) findViewById(R.id.textview_back);
			tvTitle = (TextView) findViewById(R.id.textview_title);
			// This activity handles back, buy-now, goods-name and product-info taps in onClick.
			tvBack.setOnClickListener(this);
			tvTitle.setText("团购");
			tvSpecialPrice = (TextView) findViewById(R.id.textview_special_price);
			tvOldPrice = (TextView) findViewById(R.id.textview_old_price);
			tvBuyNow = (TextView) findViewById(R.id.textview_buy_now);
			tvBooked = (TextView) findViewById(R.id.textview_booked);
			tvTime = (TextView) findViewById(R.id.textview_time);
			tvNotice = (TextView) findViewById(R.id.textview_notice);
			tvGoodsName =  (TextView) findViewById(R.id.textview_goods_name);
			tvMaxPerUser =  (TextView) findViewById(R.id.textview_max_per_user);
			tvMinQuantity =  (TextView) findViewById(R.id.textview_min_quantity);
			tvProductInfo =  (TextView) findViewById(R.id.textview_product_info);
			viewPager =  (ViewPager) findViewById(R.id.viewpage_guide);
			llPoint = (LinearLayout) findViewById(R.id.linearylayout_point);
			tvBuyNow.setOnClickListener(this);
			tvGoodsName.setOnClickListener(this);
			tvProductInfo.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			try {
				// Only buy-now, product info and back have cases; a goods-name tap reaches no case
				// and does nothing.
				switch (v.getId()) {
				case R.id.textview_buy_now:
					try {
						Intent intent = new Intent();
						intent.setClass(this, ActivityGroupbuySpecsActivity.class);
						// The offer is passed on to the spec screen with request code 1.
						intent.putExtra(ActivityGroupbuySpecsActivity.INTENT_KEY_GROUPBUY, groupbuy);
						this.startActivityForResult(intent, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.textview_product_info:
						try {
							Intent intent=new Intent();
							intent.setClass(this, MyBrowserActivity.class); 
							intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "商品信息");
							// The group content path is appended to the same base address used for
							// images; if groupbuy is null the exception is caught and nothing
							// opens.
							intent.putExtra(MyBrowserActivity.INTENT_KEY_URL,  "http://www.shop.example/" + groupbuy.getGroupContent());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
				case R.id.textview_back:
					finish();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK is examined, and the switch has just a default branch, so no request
			// code causes any action here.
			if (Activity.RESULT_OK == resultCode) {
				switch (requestCode) {
				default:
					break;
				}
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			try {
				// Cancelling the task and the timer stops the timer thread from posting label
				// updates after the activity is gone.
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**判断是否到登录账户界面*/
		private boolean goToLoginActivity() {
			boolean needLogin = false;
			// ACCESS_TOKEN
			try {
				// First tries to load stored user info through BaseActivity.getUserInfo when uid
				// or token is missing.
				if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
					BaseActivity.getUserInfo(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Checks the same condition again after that load; only if it still fails is login
				// required.
				if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken()) ) {
					// 需要登录的话就去登录
					Intent intent = new Intent();
					intent.setClass(ActivityGroupbuyDetailActivity.this, LoginActivity.class);
					// LoginActivity is started with request code 4369, and true tells the caller
					// to stop its own action.
					startActivityForResult(intent, 4369);
					needLogin = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return needLogin;
		}
		
		private void setTimerTask() {
			// Cancels the previous countdown so repeated calls never leave two tasks updating the
			// label.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// Runs on the timer thread and reparses the end time on each tick; a parse
						// failure is caught and the label keeps its last text.
						resetTimes = TimeUtil.getTimeBetween2(System.currentTimeMillis() / 1000, Long.parseLong(groupbuy.getEndTime()));
						// The TextView is updated through runOnUiThread because views may only be
						// touched on the main thread.
						runOnUiThread(new Runnable() { 
		                     public void run() {
		                    	 try {
		                    		 tvTime.setText(resetTimes[0] + "天" + resetTimes[1] + "小时" + resetTimes[2] + "分钟" + resetTimes[3] + "秒");
		                       	 } catch (Exception e) {
		                    		 e.printStackTrace();
		                    	 }
		                     }
		                 });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// First tick after one second, then one every second; schedule measures each delay
			// from the end of the previous run.
			mTimer.schedule(mTimerTask, 1000, 1000);
		}
		
		private String formatTime(long time) {
			// Pads single digits to two characters: 7 becomes "07", while 12 stays "12".
			String result = time + "";
			if ( time < 10 ) {
				try {
					result = "0" + time;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		private class AddToCartThread extends Thread {

			@Override
			public void run() {
				super.run();
				// The same progress, network-check and toast protocol as the detail thread, but
				// for adding one item to the cart.
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = getString(R.string.progress_message_get_data);
				myHandler.sendMessage(msg);
				String message = null;
				boolean success = false;
				try {
					boolean networkAvailable = Utils.getNetWorkStatus(ActivityGroupbuyDetailActivity.this);
					if (!networkAvailable) {
						message = getString(R.string.connection_error);
						Message msgSHOW_TOAST_MESSAGE = new Message();
						msgSHOW_TOAST_MESSAGE.what = SHOW_TOAST_MESSAGE;
						msgSHOW_TOAST_MESSAGE.obj = message;
						myHandler.sendMessage(msgSHOW_TOAST_MESSAGE);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Requires a logged-in user and at least one spec; it adds the first spec with
					// quantity "1". Any exception, including a missing user or spec, becomes the
					// unknown-error message.
					String result = WrapperInterFace.cartAddProduct(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), groupbuy.getmListSpecialPrice().get(0).getId(), "1");
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// A status of 0 means success; any other status shows the server's error
						// text.
						if (status == 0) {
							success = true;
							message = "加入购物车成功!";
						} else {
							message = jsonObject.getString("error");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.error_unknow);
				}
				// The toast is always sent; the cart-list navigation follows only on success, and
				// the dialog is dismissed last.
				Message msgSHOW_TOAST_MESSAGE = new Message();
				msgSHOW_TOAST_MESSAGE.what = SHOW_TOAST_MESSAGE;
				msgSHOW_TOAST_MESSAGE.obj = message;
				myHandler.sendMessage(msgSHOW_TOAST_MESSAGE);
				if (success) {
					myHandler.sendEmptyMessage(ADD_SHOPPINGCAR_SUCCESS);
				}
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}

		/* 获取团购详情*/
		private class GetConvenienListThread extends Thread {

			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = resources.getString(R.string.progress_message_get_data);
				myHandler.sendMessage(msg);
				String message = null;
				boolean success = false;
				try {
					boolean networkAvailable = Utils.getNetWorkStatus(ActivityGroupbuyDetailActivity.this);
					if (!networkAvailable) {
						message = resources.getString(R.string.connection_error);
						Message msgSHOW_TOAST_MESSAGE = new Message();
						msgSHOW_TOAST_MESSAGE.what = SHOW_TOAST_MESSAGE;
						msgSHOW_TOAST_MESSAGE.obj = message;
						myHandler.sendMessage(msgSHOW_TOAST_MESSAGE);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The detail request uses the id from the intent's Groupbuy, and the response
					// is written back into that same object.
					String result = WrapperInterFace.activityGroupbuyDetail(groupbuy.getId());
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							success = true;
							JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
							if (groupbuy == null) {
								groupbuy = new Groupbuy();
							}
							// optString returns an empty string for missing keys, so absent fields
							// become empty rather than aborting the parse.
							groupbuy.setId(jsonObjectResult.optString("group_id"));
							groupbuy.setName(jsonObjectResult.optString("group_name"));
							groupbuy.setStartTime(jsonObjectResult.optString("start_time"));
							groupbuy.setEndTime(jsonObjectResult.optString("end_time"));
							groupbuy.setPrice(jsonObjectResult.optString("price"));
							groupbuy.setGoodId(jsonObjectResult.optString("goods_id"));
							groupbuy.setRecommended(jsonObjectResult.optString("recommended"));
							groupbuy.setImage(jsonObjectResult.optString("default_image"));
							groupbuy.setBooked(jsonObjectResult.optString("booked"));
							groupbuy.setMinQuantity(jsonObjectResult.optString("min_quantity"));
							groupbuy.setMaxPerUser(jsonObjectResult.optString("max_per_user"));
							groupbuy.setViews(jsonObjectResult.optString("views"));
							groupbuy.setDesc(jsonObjectResult.optString("group_desc"));
							groupbuy.setGroupContent(jsonObjectResult.optString("group_content"));
							groupbuy.setGoodsName(jsonObjectResult.optString("goods_name"));
							groupbuy.setGroupCount(jsonObjectResult.optString("group_count"));
							groupbuy.setSpec(jsonObjectResult.optString("spec"));
							JSONArray jsonArraySpecial = jsonObjectResult.optJSONArray("spec_price");
							// The spec list is replaced only when the response has specs; each
							// entry starts with quantity "0".
							if (jsonArraySpecial != null && jsonArraySpecial.length() > 0) {
								List<GroupbuySpecialPrice> mSpecialPrices = new ArrayList<GroupbuySpecialPrice>();
								for(int j = 0; j < jsonArraySpecial.length(); j ++) {
									GroupbuySpecialPrice groupbuySpecialPrice = new GroupbuySpecialPrice();
									JSONObject jsonObjectSpecial = jsonArraySpecial.optJSONObject(j);
									groupbuySpecialPrice.setId(jsonObjectSpecial.optString("spec_id"));
									groupbuySpecialPrice.setPrice(jsonObjectSpecial.optString("price"));
									groupbuySpecialPrice.setQuantity("0");
									groupbuySpecialPrice.setPriceOld(jsonObjectSpecial.optString("old_price"));
									groupbuySpecialPrice.setSpec(jsonObjectSpecial.optString("spec_name"));
									mSpecialPrices.add(groupbuySpecialPrice);
								}
								groupbuy.setmListSpecialPrice(mSpecialPrices);
							}
							// 图片
							mListImage.clear();
							mListImages.clear();
							JSONArray jsonArrayImages = jsonObjectResult.optJSONArray("images");
							if (jsonArrayImages != null && jsonArrayImages.length() > 0) {
								JSONObject jsonObjectImage = (JSONObject)jsonArrayImages.get(0);
								ConvenienceImage convenienceImage = new ConvenienceImage();
								convenienceImage.setUrl(jsonObjectImage.optString("image_url"));
								convenienceImage.setThumbUrl(jsonObjectImage.optString("thumbnail"));
								mListImage.add(convenienceImage);
								mListImages.add(jsonObjectImage.optString("image_url"));
							}
						} else {
							message = jsonObject.getString("error");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = resources.getString(R.string.error_unknow);
				}
				// The toast is sent only on failure, but REFRESH_VIEW is always sent, so the views
				// show whatever the Groupbuy holds; the dialog is dismissed after that.
				if (!success) {
					Message msgSHOW_TOAST_MESSAGE = new Message();
					msgSHOW_TOAST_MESSAGE.what = SHOW_TOAST_MESSAGE;
					msgSHOW_TOAST_MESSAGE.obj = message;
					myHandler.sendMessage(msgSHOW_TOAST_MESSAGE);
				}
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
		
}
