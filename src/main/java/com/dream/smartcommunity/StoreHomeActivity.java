/*
 * Shows one store's header details and a paged grid of its goods, loading both from the server on
 * worker threads. The threads call WrapperInterFace, parse the JSON and post message codes to
 * myHandler, which updates views, the progress dialog and toasts on the main thread. onCreate
 * takes the Store from the intent, wires the views, then starts GetStoreInfoThread, which fetches
 * the store details and page 1 and sends REFRESH_VIEW; that message forwards its goods to
 * REFRESH_GRIDVIEW. A pull down, or a category picked in StoreProductTypePickerCustomActivity,
 * clears mListGoods, resets currentPage to 1 and reloads, while a pull up appends the next page.
 * Each load carries a number from loads, so the grid takes goods only from the newest load.
 */
package com.dream.smartcommunity;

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

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadListenerUtils;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreHomeActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvNext;
	private TextView tvStoreName;
	private TextView tvStoreLevel;
	private TextView tvFollowNum;
	private TextView tvCoupon;
	private TextView tvNewProduct;
	private TextView tvTotalProducts;
	private ImageView ivStoreLogo;
	private ImageView ivStoreBanner;
	private TextView tvStoreIntro;
	private TextView tvContactSell;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private ExpandGridView mPullToRefreshGridView;
    /**
     * Backing list that FriendAdapter reads directly; it is cleared and appended only in
     * main-thread callbacks, so the adapter must be notified after each change.
     */
    private List<Goods> mListGoods = new ArrayList<Goods>();
    private FriendAdapter friendAdapter;
    private Store store;
    /**
     * Next page to request from the server; reset to 1 before any full reload and advanced only in
     * REFRESH_GRIDVIEW after a non-empty page.
     */
    private int currentPage = 1;
    /**
     * The number of loads started. Only the last one's goods are taken, so a load still running
     * when a pull or a category pick starts another adds nothing.
     */
    private int loads = 0;
    /**
     * Category filter sent with each goods request; empty means no filter, and the picker's "-1"
     * is mapped to empty.
     */
    private String cateId = "";
    
    private ProgressDialog mProgressDialog;
    private ProgressBar progressBar;
    private Resources resources;
    /**
     * Extra key under which callers must put a Serializable Store; the screen needs at least its
     * id to load anything.
     */
    public static String INTENT_KEY_STORE = "store";
    
    /**
     * Message codes posted by the worker threads and handled by myHandler on the main thread.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int REFRESH_GRIDVIEW = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_home_activity);
		
	       try {
	    	   // If the extra is missing or not a Store, store stays null and later store.getId()
	    	   // calls throw inside their own try blocks, where they are logged.
	    	   store = (Store) getIntent().getSerializableExtra(INTENT_KEY_STORE);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	       
		resources = getResources();
		initViews();
		
	       // First load: store details plus goods page 1, delivered together in one REFRESH_VIEW
	       // message.
	       new GetStoreInfoThread().start();
	}

	 private void initViews() {
		 tvBack = (TextView) findViewById(R.id.textview_back);
		 tvTitle = (TextView) findViewById(R.id.textview_title);
		 tvNext = (TextView) findViewById(R.id.textview_next);
		 
		 tvBack.setOnClickListener(this);
		 tvNext.setOnClickListener(this);
		 
		 tvTitle.setText("店铺");
		 
		 // The goods grid sits inside the pull-to-refresh scroll view, so paging is driven by the
		 // scroll view's pull gestures, not by the grid.
		 mPullToRefreshGridView = (ExpandGridView) findViewById(R.id.pull_refresh_grid);
		    pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		    pullToRefreshScrollView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			    @Override
			    public void onPullDownToRefresh(
				    PullToRefreshBase<ScrollView> refreshView) {
					LogUtils.logDebug("****onPullDownToRefresh");
					// Full reload: empty the list and notify first so the grid stops showing old
					// rows, then drop the adapter so REFRESH_GRIDVIEW builds a fresh one.
					mListGoods.clear();
					if (friendAdapter != null) {
						friendAdapter.notifyDataSetChanged();
						friendAdapter = null;
						mPullToRefreshGridView.setAdapter(null);
					}
					currentPage = 1;
					new GetProductListThread().start();
			    }
	
			    @Override
			    public void onPullUpToRefresh(
				    PullToRefreshBase<ScrollView> refreshView) {
					LogUtils.logDebug("****onPullUpToRefresh");
					// Appends the page at currentPage without clearing, so repeated pulls extend
					// the list by up to 12 goods each.
					new GetProductListThread().start();
			    }
	
			});
		    tvStoreName = (TextView) findViewById(R.id.textview_store_name);
		    tvStoreLevel = (TextView) findViewById(R.id.textview_store_level);
		    tvFollowNum = (TextView) findViewById(R.id.textview_follow_num);
		    tvCoupon = (TextView) findViewById(R.id.textview_coupon);
		    tvNewProduct = (TextView) findViewById(R.id.textview_new_product);
		    ivStoreLogo = (ImageView) findViewById(R.id.imageview_store_logo);
		    ivStoreBanner = (ImageView) findViewById(R.id.imageview_cover);
		    tvTotalProducts = (TextView) findViewById(R.id.textview_total_products);
		    tvStoreIntro = (TextView) findViewById(R.id.textview_store_intro);
		    tvContactSell = (TextView) findViewById(R.id.textview_contact_sell);
		    
		    tvFollowNum.setOnClickListener(this);
		    tvStoreIntro.setOnClickListener(this);
		    tvContactSell.setOnClickListener(this);
	}
	 
	 @Override
	    public void onClick(View v) {
		 try {
		 switch (v.getId()) {
		 case R.id.textview_back:
		     this.finish();
		     break;
		 case R.id.textview_next:
			 	Intent intent = new Intent();
				intent.setClass(this, StoreProductTypePickerCustomActivity.class);
				// The chosen category comes back to onActivityResult under request code 1.
				intent.putExtra(StoreProductTypePickerCustomActivity.INTENT_KEY_STORE_ID, store.getId());
				startActivityForResult(intent, 1);
		     break;
			case R.id.textview_follow_num:
				// True means the login screen was opened instead, so the collect request is sent
				// only for a user who is already logged in.
				boolean needLogin = goToLoginActivity();
				if(!needLogin){
					new AddCollectThread().start();
				}
				break;
			case R.id.textview_store_intro://店铺简介
				Intent intent2_ = new Intent();
				intent2_.setClass(this, MyBrowserActivity.class);
				intent2_.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "店铺简介");
				// The intro page is the store's file path appended to the site root.
				intent2_.putExtra(MyBrowserActivity.INTENT_KEY_URL, "http://www.shop-mall.example/" + store.getFileUrl());
				startActivity(intent2_);
				break;
			case R.id.textview_contact_sell:
				Utils.dialNumber(this, store.getTelphone());
				break;
		 default:
			 break;
		 }
		 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
			// Only successful results are handled, and only request code 1; other codes, such as
			// the login request, fall through.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:
					String content = data.getStringExtra(StoreProductTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose product type->"+ content);
					try {
						// The category id is the third field of the "|"-separated result, e.g.
						// "a|b|7" gives "7"; fewer than three fields throws, is caught below and
						// leaves the list untouched.
						cateId=content.split("\\|")[2];
						if("-1".equals(cateId)){
							cateId="";
						}
						// Same reset as a pull down, so the new category starts from page 1 with
						// an empty grid.
						mListGoods.clear();
						if (friendAdapter != null) {
							friendAdapter.notifyDataSetChanged();
							friendAdapter = null;
							mPullToRefreshGridView.setAdapter(null);
						}
						currentPage = 1;
						new GetProductListThread().start();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					break;
	
				default:
					break;
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 /**
	  * Returns one page of goods for the current store and category, for REFRESH_GRIDVIEW to append
	  * to mListGoods, advancing currentPage when it is not empty. It does not clear the list;
	  * callers reset it before asking for page 1.
	  */
	 private List<Goods> getProducts() {
			List<Goods> loaded = new ArrayList<Goods>();
			try {
				// Page size is fixed at 12; the page number and category are read when the call
				// runs, so changes made on the main thread after the thread starts still apply.
				String result = WrapperInterFace.storeGoods(store.getId(), cateId,
						currentPage + "", "12");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// Only status 0 yields goods; an empty reply, another status or unparsable
					// JSON returns an empty list, which leaves currentPage unchanged.
					int status = jsonObject.getInt("status");
					if (status == 0) {
						//解析产品数据
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							// optString gives an empty string for any missing field, so a Goods is
							// built even from a partial entry.
							JSONObject jsonObjectWarranty = (JSONObject) jsonArray.get(i);
							Goods goods = new Goods();
							goods.setId(jsonObjectWarranty.optString("goods_id"));
							goods.setStoreId(jsonObjectWarranty.optString("store_id"));
							goods.setType(jsonObjectWarranty.optString("type"));
							goods.setName(jsonObjectWarranty.optString("goods_name"));
							goods.setCateId(jsonObjectWarranty.optString("cate_id"));
							goods.setCateName(jsonObjectWarranty.optString("cate_name"));
							goods.setBrand(jsonObjectWarranty.optString("brand"));
							goods.setSpecQty(jsonObjectWarranty.optString("spec_qty"));
							goods.setSpecName1(jsonObjectWarranty.optString("spec_name_1"));
							goods.setSpecName2(jsonObjectWarranty.optString("spec_name_2"));
							goods.setIfShow(jsonObjectWarranty.optString("if_show"));
							goods.setClosed(jsonObjectWarranty.optString("closed"));
							goods.setAddTime(jsonObjectWarranty.optString("add_time"));
							goods.setRecommended(jsonObjectWarranty.optString("recommended"));
							goods.setImage(jsonObjectWarranty.optString("default_image"));
							goods.setSpecId(jsonObjectWarranty.optString("spec_id"));
							goods.setSpec1(jsonObjectWarranty.optString("spec_1"));
							goods.setSpec2(jsonObjectWarranty.optString("spec_2"));
							goods.setColorRGB(jsonObjectWarranty.optString("color_rgb"));
							goods.setPrice(jsonObjectWarranty.optString("price"));
							goods.setStock(jsonObjectWarranty.optString("stock"));
							goods.setStoreName(jsonObjectWarranty.optString("store_name"));
							goods.setRegionId(jsonObjectWarranty.optString("region_id"));
							goods.setRegionName(jsonObjectWarranty.optString("region_name"));
							goods.setCreditValue(jsonObjectWarranty.optString("credit_value"));
							goods.setSgrade(jsonObjectWarranty.optString("sgrade"));
							goods.setViews(jsonObjectWarranty.optString("views"));
							goods.setSales(jsonObjectWarranty.optString("sales"));
							goods.setComments(jsonObjectWarranty.optString("comments"));
							loaded.add(goods);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loaded;
		}
	 
	 /**
	  * Tries to restore the user with getUserInfo when uid or token is missing, then checks again;
	  * if either is still missing it opens LoginActivity (request 4369) and returns true,
	  * otherwise false.
	  */
	 private boolean goToLoginActivity(){
			boolean needLogin = false;
			try {
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				getUserInfo(this);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return needLogin;
		}
	 
	 /**
	  * Adds this store to the logged-in user's collection and reports the outcome as a toast,
	  * wrapping the request in the progress dialog.
	  */
	 private class AddCollectThread extends Thread{
			@Override
			public void run() {
				super.run();
				
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = getString(R.string.progress_message_get_data);
				myHandler.sendMessage(msg);
				
				String message = null;
				
				try {
					boolean b = Utils.getNetWorkStatus(StoreHomeActivity.this);
					// With no network, the thread shows the connection error, closes the dialog
					// and stops before any request.
					if (!b) {
						message = getString(R.string.connection_error);
						Message msg_ = new Message();
						msg_.what = SHOW_TOAST_MESSAGE;
						msg_.obj = message;
						myHandler.sendMessage(msg_);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Reads uid and token from MyApplication.user, so it relies on
					// goToLoginActivity having confirmed both first.
					String result = WrapperInterFace.userCollectAdd(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "store", store.getId());
					if (!android.text.TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// Status 0 shows a success toast; otherwise the server's "error" text is
						// shown.
						if (status == 0) {
							message = "收藏成功!";
						} else {
							message = jsonObject.getString("error");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.error_unknow);
				}

				Message msg_ = new Message();
				msg_.what = SHOW_TOAST_MESSAGE;
				msg_.obj = message;
				myHandler.sendMessage(msg_);
				
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
	 
	    // 产品列表
		private class GetProductListThread extends Thread {
			/**
			 * The number is taken in the constructor, on the thread that creates the object, not
			 * when run() starts; starting another load raises loads and makes this one stale.
			 */
			private final int load = ++loads;

			@Override
			public void run() {
				super.run();
				
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = resources.getString(R.string.progress_message_get_data);
				myHandler.sendMessage(msg);
	
				try {
					boolean b = Utils.getNetWorkStatus(StoreHomeActivity.this);
					if (!b) {
						String message = resources.getString(R.string.connection_error);
						Message msg_ = new Message();
						msg_.what = SHOW_TOAST_MESSAGE;
						msg_.obj = message;
						myHandler.sendMessage(msg_);
						// Offline, REFRESH_GRIDVIEW is still sent with no list, so the handler
						// appends nothing but still ends the pull-to-refresh indicator.
						myHandler.sendEmptyMessage(REFRESH_GRIDVIEW);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				List<Goods> loaded = getProducts();
				
				// arg1 carries this load's number so the handler can drop the goods if a newer
				// load has started.
				myHandler.obtainMessage(REFRESH_GRIDVIEW, load, 0, loaded).sendToTarget();
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
	
		}
		 /**
		  * Groups the name, price and picture views found in one grid row.
		  */
		 private class HolderView {
			 private TextView mTextViewName;
			 private TextView mTextViewPrice;
			 private ImageView mImageViewPic;
		 }
		 
		/**
		 * Grid adapter over mListGoods; each row shows a goods item and opens its detail page when
		 * tapped.
		 */
		private class FriendAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return mListGoods == null ? 0 : mListGoods.size();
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
	
				View view = null;
				// Inflates a new row only when there is no recycled view to reuse.
				if (convertView == null) {
					String infService = Context.LAYOUT_INFLATER_SERVICE;
					LayoutInflater li = (LayoutInflater) getSystemService(infService);
					view = li.inflate(R.layout.list_item_store_home_goods, null);
				} else {
					view = convertView;
				}
				// Captured for the click listener, which looks the item up again at tap time
				// rather than keeping the Goods object.
				final int mPosition = position;
				HolderView holderView = new HolderView();
				holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_goods_name);
				holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_goods_price);
				holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_product_pic);
				
				try {
					Goods goods = mListGoods.get(mPosition);
					holderView.mTextViewName.setText(goods.getName());
					// Price is shown as received, with a currency sign prefixed.
					holderView.mTextViewPrice.setText("￥ "+goods.getPrice());
					
					String pic = goods.getImage();
					// Relative image paths are loaded from the site root; an empty path shows the
					// launcher icon instead.
					if(!TextUtils.isEmpty(pic)){
						ImageLoader.getInstance().displayImage("http://www.shop-mall.example/" + pic, holderView.mImageViewPic,ImageLoadOptions.getOptions(R.drawable.warranty_item_icon),ImageLoadListenerUtils.getImageLoadingListener());
					}else{
						holderView.mImageViewPic.setImageResource(R.drawable.ic_launcher);
					}
					
					view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(StoreHomeActivity.this, ProductDetailActivity.class);
							// Uses the list as it is at tap time, so a reload in between can
							// change or invalidate the position, which the catch below logs.
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoods.get(mPosition).getId());
							startActivity(intent);
						}catch (Exception e) {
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
		  * Fills the shared store object from the details reply, then fetches goods page 1 in the
		  * same thread so the header and grid arrive in one message.
		  */
		 private class GetStoreInfoThread extends Thread{
				private final int load = ++loads;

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
						boolean b = Utils.getNetWorkStatus(StoreHomeActivity.this);
						// Offline, the thread returns before sending REFRESH_VIEW, so the header
						// and grid stay as they are and currentPage stays 1.
						if (!b) {
							message = resources.getString(R.string.connection_error);
							Message msg_ = new Message();
							msg_.what = SHOW_TOAST_MESSAGE;
							msg_.obj = message;
							myHandler.sendMessage(msg_);
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String result = WrapperInterFace.storeDetail(store.getId());
						if (!android.text.TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
								if(jsonObjectResult != null){
									store.setName(jsonObjectResult.optString("store_name"));
									store.setOwner(jsonObjectResult.optString("store_owner"));
									store.setRegionName(jsonObjectResult.optString("region_name"));
									store.setAddress(jsonObjectResult.optString("address"));
									store.setZipcode(jsonObjectResult.optString("zipcode"));
									store.setTelphone(jsonObjectResult.optString("tel"));
									store.setSgrade(jsonObjectResult.optString("sgrade"));
									store.setCreditValue(jsonObjectResult.optString("credit_value"));
									store.setPraiseRate(jsonObjectResult.optString("praise_rate"));
									store.setRecommended(jsonObjectResult.optString("recommended"));
									store.setLogo(jsonObjectResult.optString("store_logo"));
									store.setLevel(jsonObjectResult.optString("level"));
									store.setAttention(jsonObjectResult.optString("attention"));
									store.setNewCount(jsonObjectResult.optString("new_count"));
									store.setCouponCount(jsonObjectResult.optString("coupon_count"));
									store.setBanner(jsonObjectResult.optString("app_store_banner"));
									store.setGoodsCount(jsonObjectResult.optString("goods_count"));
									store.setFileUrl(jsonObjectResult.optString("file_url"));
								}
								// Marked successful for any status 0, so no toast is shown even if
								// no details were set.
								success = true;
							} else {
								message = jsonObject.getString("error");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						message = getString(R.string.error_unknow);
					}
					
					// Goods are fetched even when the details failed, so the grid can fill while a
					// failure toast is shown.
					List<Goods> loaded = getProducts();
						
					if (!success) {
						Message msg_ = new Message();
						msg_.what = SHOW_TOAST_MESSAGE;
						msg_.obj = message;
						myHandler.sendMessage(msg_);
					}
					// Sent on success and on failure; the handler refreshes the header only while
					// store is non-null.
					myHandler.obtainMessage(REFRESH_VIEW, load, 0, loaded).sendToTarget();
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}
			}
		 
		 /**
		  * Built during activity construction, so it runs handleMessage on the main thread, where
		  * all view and list changes happen.
		  */
		 private Handler myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case REFRESH_VIEW:
						try {
							if(store != null){
								tvTitle.setText(store.getName());
								tvStoreName.setText("名称 : "+ store.getName());
								tvFollowNum.setText("关注\n"+ store.getAttention());
								tvCoupon.setText("优惠劵\n"+ store.getCouponCount());
								tvNewProduct.setText("新上商品\n"+ store.getNewCount());
								
								
								
								String logo = store.getLogo();
								if(!TextUtils.isEmpty(logo)){
									ImageLoader.getInstance().displayImage("http://www.shop-mall.example/" + logo, ivStoreLogo,ImageLoadOptions.getOptions(R.drawable.warranty_item_icon),ImageLoadListenerUtils.getImageLoadingListener());
								}else{
									ivStoreLogo.setImageResource(R.drawable.ic_launcher);
								}
								String level = store.getLevel();
								if(!TextUtils.isEmpty(level)){
									// The level icon is the drawable chosen by Utils.getStoreLevel
									// for the level text; an empty level falls back to
									// store_level_1.
									tvStoreLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(Utils.getStoreLevel(level)), null);
								}else{
									tvStoreLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.store_level_1), null);
								}
								
								String banner = store.getBanner();
								if(!TextUtils.isEmpty(banner)){
									ImageLoader.getInstance().displayImage("http://www.shop-mall.example/" + banner, ivStoreBanner,ImageLoadOptions.getOptions(R.drawable.store_home_top_bg),ImageLoadListenerUtils.getImageLoadingListener());
								}else{
									ivStoreBanner.setImageResource(R.drawable.store_home_top_bg);
								}
								// Goods count is shown in parentheses, e.g. "(35)".
								tvTotalProducts.setText("("+ store.getGoodsCount() +")");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Passes the load number and goods on, so the grid update follows the same
						// staleness check as a plain goods load.
						myHandler.obtainMessage(REFRESH_GRIDVIEW, msg.arg1, 0, msg.obj).sendToTarget();
						break;
					case SHOW_PROGRESS_DIALOG:
						try {
							// Any dialog still on screen is closed and replaced, so at most one is
							// held at a time and the next dismiss closes that one.
							if (mProgressDialog != null) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								mProgressDialog = null;
							}
							mProgressDialog = Utils.getProgressDialog(StoreHomeActivity.this, (String) msg.obj);
	
							mProgressDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case DISMISS_PROGRESS_DIALOG:
						try {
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
							Utils.showToast(StoreHomeActivity.this, msg.obj.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case REFRESH_GRIDVIEW:
						try {
							// Goods are kept only from the newest load; e.g. if load 3 is still
							// running when a category pick starts load 4, load 3's page arrives
							// with arg1 3 against loads 4 and is dropped.
							if (msg.obj instanceof List && msg.arg1 == loads) {
								mListGoods.addAll((List<Goods>) msg.obj);
								// An empty page leaves currentPage where it was, so the next pull
								// up asks for the same page again.
								if (!((List<Goods>) msg.obj).isEmpty()) {
									currentPage++;
								}
							}
							// A null adapter means the list was just reset, so a new adapter is
							// attached instead of notifying the old one.
							if (friendAdapter == null) {
								friendAdapter = new FriendAdapter();
								mPullToRefreshGridView.setAdapter(friendAdapter);
							} else {
								friendAdapter.notifyDataSetChanged();
							}
							// Ends the pull indicator for every REFRESH_GRIDVIEW, including
							// offline and stale loads.
							pullToRefreshScrollView.onRefreshComplete();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;	
					default:
						break;
					}
				}
		};
}
