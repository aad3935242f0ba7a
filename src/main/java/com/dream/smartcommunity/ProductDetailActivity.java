/*
 * Shows one product's detail page. The id from the launching intent drives a background fetch, and
 * the parsed goods, images, specs, related products and shipping are then drawn on the UI thread
 * through myHandler. Each worker thread (fetch, add to cart, buy now, collect) reports back by
 * posting message codes to myHandler. The handler shows or dismisses the progress dialog, toasts,
 * refreshes views or starts the next screen. REFRESH_VIEW posts REFRESH_TOP_BAR, which builds the
 * image pager and dot row and starts a self-reposting SHOW_NEXT timer that onDestroy cancels.
 * Account actions first pass goToLoginActivity, and products with a spec name go to a spec chooser
 * instead of acting directly.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.GoodsImage;
import com.dream.smartcommunity.model.GoodsSpecs;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.ProductReductionCategory;
import com.dream.smartcommunity.model.Shipping;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Extra key under which callers pass the product id as a string. The related-products grid
	 * also uses it to open another instance of this screen for a tapped product.
	 */
	public static String INTENT_KEY_GOODS_ID = "goods_id";
	/**
	 * Message codes handled by myHandler. Worker threads post them so that all view work runs on
	 * the UI thread, where the handler was created.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_NEXT = 4;
	private static final int SHOW_TOAST_MESSAGE = 5;
	private static final int ADD_SHOPPINGCAR_SUCCESS = 6;
	private static final int BUYNOW_SUCCESS = 7;
	private static final int REFRESH_TOP_BAR = 10;

	/**
	 * llPoint holds one dot image per product image and is rebuilt on each REFRESH_TOP_BAR.
	 * llComment opens the product info screen.
	 */
	private LinearLayout llComment, llPoint;
	/**
	 * The three promotion badges tvFull, tvSeckilling and tvGroupbuy are ImageViews. Each is shown
	 * only when its goods flag equals "1", and each opens its own promotion screen when tapped.
	 */
	private ImageView tvFull, tvSeckilling, tvGroupbuy,ivByNow,ivGoStore,ivAddShoppingCar,ivPoint1,ivPoint2,ivPoint3;
	private TextView tvBack, tvNext, tvTitle, tvProductTitle, tvCategoryName,
			tvPrice, tvProductComment, tvSpecs, tvCollect,tvMarketPrice,tvShippingFee;
	private ExpandGridView expandGridViewLike;
	/**
	 * goods and shipping are written by GetGoodsInfoThread and read by the handler and by onClick.
	 * goods stays null until a fetch returns status 0, and shipping is null when the response
	 * carries no shipping object.
	 */
	private Goods goods;
	private Shipping shipping;
	private String goodsId;
	private ScrollView mScrollView;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * mListGoodsImage feeds the pager and dots with thumbnails. mListImages holds the full image
	 * URLs in the same order for the picture viewer. The fetch thread appends to both.
	 */
	private List<GoodsImage> mListGoodsImage = new ArrayList<GoodsImage>();
	/**
	 * Spec rows from the response. When the product has no spec name, add-to-cart and buy-now send
	 * the id of row 0. Otherwise the whole list goes to the spec chooser.
	 */
	private List<GoodsSpecs> mListGoodsSpec = new ArrayList<GoodsSpecs>();
	/**
	 * Related products from the response's "like" array, shown by HotAdapter in the grid.
	 */
	private List<Goods> mListGoodsLike = new ArrayList<Goods>();
	private List<String> mListImages = new ArrayList<String>();
	private ProgressDialog mProgressDialog;
	private HotAdapter hotAdapter;
	private ViewPager viewPager;
	private TopADAdapter topADAdapter;
	/**
	 * Index of the page the carousel is on. SHOW_NEXT advances it, and TopADPageChangeListener
	 * overwrites it when the user swipes, so the timer continues from the page actually shown.
	 */
	private int currentViewPosition = 0;
	private int totalTopView = 1;
	/**
	 * Delay between automatic carousel moves in milliseconds: 5000 ms, so five seconds per image.
	 */
	private int PAGE_DURATION = 5000;
	/**
	 * Raw JSON of a successful buy-now call. BuynowThread stores it before posting BUYNOW_SUCCESS,
	 * so the handler can pass it to the order-writing screen.
	 */
	private String submitResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		try {
			goodsId = getIntent().getStringExtra(INTENT_KEY_GOODS_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		// Draws the market price crossed out, so it reads as the old price beside tvPrice.
		tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		try {
			// The first value from Utils.getWidthHeight is used for both width and height, making
			// the image pager square; for example, 720 gives a 720 by 720 pager.
			int[] params = Utils.getWidthHeight(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params[0], params[0]);
			viewPager.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetGoodsInfoThread().start();
	}

	@Override
	protected void onDestroy() {
		myHandler.removeMessages(SHOW_NEXT);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvTitle.setText("商品详情");
		tvNext.setText("");
		tvNext.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.product_detail_shopping_car),
				null, null, null);
		viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
		llPoint = (LinearLayout) findViewById(R.id.linearylayout_point);
		tvProductTitle = (TextView) findViewById(R.id.textview_product_title);
		tvCategoryName = (TextView) findViewById(R.id.textview_category);
		tvPrice = (TextView) findViewById(R.id.textview_price);
		ivAddShoppingCar=(ImageView) findViewById(R.id.imageview_add_shopping_car);
		ivByNow=(ImageView) findViewById(R.id.imageview_buy_now);
		ivGoStore=(ImageView) findViewById(R.id.imageview_go_store);
		tvProductComment = (TextView) findViewById(R.id.textview_product_comment);
		expandGridViewLike = (ExpandGridView) findViewById(R.id.pull_refresh_grid_hot);
		tvSpecs=(TextView) findViewById(R.id.textview_specs);
		tvFull=(ImageView) findViewById(R.id.imageview_full);
		tvSeckilling=(ImageView) findViewById(R.id.imageview_seckilling);
		tvGroupbuy=(ImageView) findViewById(R.id.imageview_groupbuy);
		llComment=(LinearLayout) findViewById(R.id.linearlayout_product_comment);
		tvCollect=(TextView) findViewById(R.id.textview_collect);
		tvMarketPrice=(TextView) findViewById(R.id.textview_price_old);
		tvShippingFee=(TextView) findViewById(R.id.textview_shipping_price);
		ivGoStore.setOnClickListener(this);
		ivAddShoppingCar.setOnClickListener(this);
		ivByNow.setOnClickListener(this);
		tvCategoryName.setOnClickListener(this);
		tvProductTitle.setOnClickListener(this);
		tvFull.setOnClickListener(this);
		tvSeckilling.setOnClickListener(this);
		tvGroupbuy.setOnClickListener(this);
		llComment.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.textview_next:
				if(!goToLoginActivity()){
				intent.setClass(this, ShoppingCarListActivity.class);
				startActivity(intent);}
				break;
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_collect:
				if(!goToLoginActivity()){
					new AddCollectThread().start();
				}
				break;
			// Title, category and comment row fall through to the same branch, which opens the
			// product info screen carrying the whole goods object.
			case R.id.textview_product_title:
				;
			case R.id.textview_category:
				;
			case R.id.linearlayout_product_comment:
				// 产品详情

				intent.setClass(this, ProductInfoActivity.class);
				intent.putExtra(ProductInfoActivity.INTENT_KEY_GOODS, goods);
				startActivity(intent);
				break;
			case R.id.imageview_full:
				// 满减
				ProductReductionCategory productReductionCategory=new ProductReductionCategory();
				productReductionCategory.setActivityId(goods.getId());
				productReductionCategory.setTitle(goods.getName());
				intent.setClass(this, ActivityReductionGoodsListActivity.class);
				intent.putExtra(ActivityReductionGoodsListActivity.INTENT_KEY_CATEGORY, productReductionCategory);
				startActivity(intent);
				break;
			case R.id.imageview_seckilling:
				// 秒杀
				intent.setClass(this, ActivitySeckillingListActivity.class);
				intent.putExtra(ActivitySeckillingListActivity.INTENT_KEY_STORE_TYPE, goods.getStoreType());
				startActivity(intent);
				break;
			case R.id.imageview_groupbuy:
				// 团购
				Groupbuy groupbuy=new Groupbuy();
				groupbuy.setId(goods.getGroupbuy());
				intent.setClass(this, ActivityGroupbuyDetailActivity.class);
				intent.putExtra(ActivityGroupbuyDetailActivity.INTENT_KEY_GROUPBUY, groupbuy);
				startActivity(intent);
				break;
			case R.id.imageview_buy_now:
				// 立即购买
				if(TextUtils.isEmpty(goods.getSpec1())){
					if(!goToLoginActivity()){
						new BuynowThread().start();
					}
				}else{
					intent.setClass(this, ProductSepcsActivity.class);
					intent.putExtra(ProductSepcsActivity.INTENT_KEY_FROM, 2);
					intent.putExtra(ProductSepcsActivity.INTENT_KEY_GOODS,goods);
					intent.putParcelableArrayListExtra(ProductSepcsActivity.INTENT_KEY_GOODS_SPECS, (ArrayList<? extends Parcelable>) mListGoodsSpec);
					startActivity(intent);
				}
				break;
			case R.id.imageview_add_shopping_car:
				// 加入购物车
				if(TextUtils.isEmpty(goods.getSpec1())){
					if(!goToLoginActivity()){
						new AddToCartThread().start();
					}
				}else{
					intent.setClass(this, ProductSepcsActivity.class);
					intent.putExtra(ProductSepcsActivity.INTENT_KEY_FROM, 1);
					intent.putExtra(ProductSepcsActivity.INTENT_KEY_GOODS,goods);
					intent.putParcelableArrayListExtra(ProductSepcsActivity.INTENT_KEY_GOODS_SPECS, (ArrayList<? extends Parcelable>) mListGoodsSpec);
					startActivity(intent);
				}
				break;
			case R.id.imageview_go_store:
				// 去店铺了
				Store store=new Store();
				store.setId(goods.getStoreId());
				intent.setClass(this, StoreHomeActivity.class);
				intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when it had to start LoginActivity, telling the caller to stop. If the shared
	 * user lacks an id or access token, it first asks BaseActivity.getUserInfo to reload it and
	 * then checks again, so a locally stored user is picked up without showing the login screen.
	 */
	private boolean goToLoginActivity(){
		boolean flag=false;
		//检测是否存近本地
		try {
			if(MyApplication.user==null||TextUtils.isEmpty(MyApplication.user.getUid())||TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				BaseActivity.getUserInfo(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(MyApplication.user==null||TextUtils.isEmpty(MyApplication.user.getUid())||TextUtils.isEmpty(MyApplication.user.getAccessToken())){
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 4369);
				flag=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Acts only on a successful result for request code 1. It toasts the "result" extra, or a
	 * retry message when that extra is empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String result = data.getExtras().getString("result");
				if (TextUtils.isEmpty(result)) {
					Utils.showToast(this, getString(R.string.scan_retry));
				} else {
					Utils.showToast(this, result);
				}

			}
		}
	}

	/**
	 * Created as an activity field on the UI thread, so every case runs there and may touch views.
	 * Each case catches its own exceptions, so one failed update does not stop later messages.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Text views are filled only when goods is non-null. The REFRESH_TOP_BAR post and the
			// grid step after this block run regardless, drawing whatever image and related lists
			// were filled.
			case REFRESH_VIEW:
				try {
					if (goods != null) {
						tvProductTitle.setText(goods.getName());
						tvPrice.setText("￥" + goods.getPrice());
						// Comment count is shown in parentheses, and "(0)" when the response gave
						// none.
						if(TextUtils.isEmpty(goods.getComments())){
							tvProductComment.setText("(0)");
						}else{
							tvProductComment.setText("(" + goods.getComments() + ")");
						}
						tvCategoryName.setText(goods.getCateName());
						if("1".equals(goods.getIsFull())){
							tvFull.setVisibility(View.VISIBLE);
						}else{
							tvFull.setVisibility(View.GONE);
						}
						if("1".equals(goods.getIsSeckilling())){
							tvSeckilling.setVisibility(View.VISIBLE);
						}else{
							tvSeckilling.setVisibility(View.GONE);
						}
						if("1".equals(goods.getIsGroupbuy())){
							tvGroupbuy.setVisibility(View.VISIBLE);
						}else{
							tvGroupbuy.setVisibility(View.GONE);
						}
						// An empty market price shows as a zero amount rather than a bare currency
						// sign.
						String marketPrice=goods.getMarketPrice();
						if(TextUtils.isEmpty(marketPrice)){
							tvMarketPrice.setText("￥0.00");
						}else{
							tvMarketPrice.setText(new StringBuilder().append("￥").append(marketPrice).toString());
						}
						// A null shipping hides the label. A fee that is empty or exactly "0"
						// shows the fixed free-shipping text. Otherwise, for example, name
						// "Express" and fee "10" give "Express: 10" followed by the currency unit.
						if(shipping==null){
							tvShippingFee.setVisibility(View.GONE);
						}else{
							tvShippingFee.setVisibility(View.VISIBLE);
							String shippingPrice=shipping.getFee();
							if(TextUtils.isEmpty(shippingPrice)||"0".equals(shippingPrice)){
								tvShippingFee.setText(new StringBuilder().append("卖家包邮").toString());
							}else{
								tvShippingFee.setText(new StringBuilder().append(shipping.getName()).append(": ").append(shippingPrice).append("元").toString());
							}
						}
						// Collects spec values across rows into comma-separated lists.
						// Distinctness is checked by substring, so a value already contained in
						// the list so far is skipped; for example, "S" after "XS". Rows Red/S,
						// Blue/S and Red/M give "Red, Blue" and "S, M".
						String spec_1="";
						String spec_2="";
						for(int i=0;i<mListGoodsSpec.size();i++){
							GoodsSpecs goodsSpecs=mListGoodsSpec.get(i);
							String spec_one=goodsSpecs.getSpec1();
							String spec_second=goodsSpecs.getSpec2();
							if(!TextUtils.isEmpty(spec_one)){
							if(!spec_1.contains(spec_one)){
								if(!TextUtils.isEmpty(spec_1)){
									spec_1=new StringBuilder().append(spec_1).append(", ").toString();
								}
								spec_1=new StringBuilder().append(spec_1).append(spec_one).toString();
							}
							}
							if(!TextUtils.isEmpty(spec_second)){
								if(!spec_2.contains(spec_second)){
									if(!TextUtils.isEmpty(spec_2)){
										spec_2=new StringBuilder().append(spec_2).append(", ").toString();
									}
									spec_2=new StringBuilder().append(spec_2).append(spec_second).toString();
								}
								}
						}
						// Prefixes each list with its spec name from goods. With names Color and
						// Size the example becomes "Color:  Red, Blue" and "Size: S, M", and the
						// two are joined by a newline.
						if(!TextUtils.isEmpty(goods.getSpec1())){
							spec_1=new StringBuilder().append(goods.getSpec1()).append(":  ").append(spec_1).toString();
						}
						if(!TextUtils.isEmpty(goods.getSpec2())){
							spec_2=new StringBuilder().append(goods.getSpec2()).append(": ").append(spec_2).toString();
						}
						String Specs=spec_1;
						if(!TextUtils.isEmpty(spec_2)){
							Specs=new StringBuilder().append(Specs).append("\n").append(spec_2).toString();
						}
						tvSpecs.setText(Specs);
						// The spec row and its divider are hidden only when the result is empty,
						// meaning there are neither spec names nor spec values.
						if(TextUtils.isEmpty(Specs)){
							tvSpecs.setVisibility(View.GONE);
							findViewById(R.id.view_specs).setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted rather than called, so the pager is built on a later turn of the UI loop,
				// after this refresh finishes.
				myHandler.sendEmptyMessage(REFRESH_TOP_BAR);
				try {
					// The grid adapter is created once and only notified on later refreshes, since
					// it reads mListGoodsLike directly.
					if (hotAdapter == null) {
						hotAdapter = new HotAdapter();
						expandGridViewLike.setAdapter(hotAdapter);
					} else {
						hotAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Replaces the pager adapter and rebuilds one dot per image, highlighting the dot at
			// currentViewPosition.
			case REFRESH_TOP_BAR:
				try {
					topADAdapter = new TopADAdapter();
					viewPager.setAdapter(topADAdapter);
					viewPager
							.setOnPageChangeListener(new TopADPageChangeListener());
					viewPager.setCurrentItem(currentViewPosition - 1);
					llPoint.removeAllViews();
					for (int i = 0; i < mListGoodsImage.size(); i++) {
						ImageView imageViewPoint = new ImageView(
								ProductDetailActivity.this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.leftMargin = 5;
						layoutParams.rightMargin = 5;
						if (i != currentViewPosition) {
							imageViewPoint
									.setBackgroundResource(R.drawable.point_normal);
						} else {
							imageViewPoint
									.setBackgroundResource(R.drawable.point_press);
						}
						llPoint.addView(imageViewPoint, layoutParams);
					}
					// Starts the auto-advance loop; the first move comes after PAGE_DURATION.
					myHandler.sendEmptyMessageDelayed(SHOW_NEXT,
							PAGE_DURATION);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Moves one page forward and wraps to the first page after the last, then reposts
			// itself, so the carousel runs until onDestroy removes the pending message. With three
			// images the position goes 0, 1, 2, 0, 1.
			case SHOW_NEXT:
				try {
					if (viewPager != null) {
						currentViewPosition = currentViewPosition + 1;
						if (currentViewPosition < mListGoodsImage.size()) {
							viewPager.setCurrentItem(currentViewPosition, true);
							myHandler.sendEmptyMessageDelayed(SHOW_NEXT,
									PAGE_DURATION);
						} else {
							currentViewPosition = 0;
							viewPager.setCurrentItem(currentViewPosition, true);
							myHandler.sendEmptyMessageDelayed(SHOW_NEXT,
									PAGE_DURATION);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A dialog still open is dismissed and dropped before a new one is built with the text
			// in msg.obj, so a newer request replaces an older dialog instead of stacking on it.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							ProductDetailActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Dismissing keeps the reference; the next SHOW_PROGRESS_DIALOG drops it.
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// msg.obj is converted with toString. A null text, as left by an empty server
			// response, throws here and is caught, so no toast appears.
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ProductDetailActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_SHOPPINGCAR_SUCCESS:
				try {
					Intent intent=new Intent();
					intent.setClass(ProductDetailActivity.this, ShoppingCarListActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Opens the order-writing screen with the stored buy-now response as its input.
			case BUYNOW_SUCCESS:
				try {
					Intent intent=new Intent();
					intent.setClass(ProductDetailActivity.this, WriteOrderListActivity.class);
					intent.putExtra(WriteOrderListActivity.INTENT_KEY_RESULT, submitResult);
					startActivity(intent);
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
	 * Started once from onCreate. It shows the progress dialog and stops with a toast if
	 * Utils.getNetWorkStatus reports no network. Past that check it always posts REFRESH_VIEW and
	 * then DISMISS_PROGRESS_DIALOG, preceded by an error toast when the fetch did not succeed.
	 */
	private class GetGoodsInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean flag = false;
			String strReturn = null;
			try {
				// An exception in the network check is only printed, and the fetch is then
				// attempted anyway.
				boolean tag = Utils.getNetWorkStatus(ProductDetailActivity.this);
				if (!tag) {
					strReturn = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = strReturn;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String result = WrapperInterFace.goodsInfoPage(goodsId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 marks success. The goods fields come from result.goods, while the
					// related list and shipping are read from result itself.
					if (status == 0) {
						flag = true;
						goods = new Goods();
						JSONObject jsonObjectResult2 = jsonObject.optJSONObject("result");
							JSONObject jsonObjectResult = jsonObjectResult2.optJSONObject("goods");			
							goods.setId(jsonObjectResult.optString("goods_id"));
							goods.setStoreId(jsonObjectResult.optString("store_id"));
							goods.setName(jsonObjectResult.optString("goods_name"));
							goods.setCateId(jsonObjectResult.optString("cate_id"));
							goods.setCateName(jsonObjectResult.optString("cate_name"));
							goods.setViews(jsonObjectResult.optString("views"));
							goods.setCollects(jsonObjectResult.optString("collects"));
							goods.setComments(jsonObjectResult.optString("comments"));
							goods.setPrice(jsonObjectResult.optString("price"));
							goods.setSpec1(jsonObjectResult.optString("spec_name_1"));
							goods.setSpec2(jsonObjectResult.optString("spec_name_2"));
							goods.setIsFull(jsonObjectResult.optString("is_full"));
							goods.setIsSeckilling(jsonObjectResult.optString("is_seckilling"));
							goods.setIsGroupbuy(jsonObjectResult.optString("is_groupbuy"));
							goods.setImage(jsonObjectResult.optString("default_image"));
							goods.setSales(jsonObjectResult.optString("sales"));
							goods.setDescription(jsonObjectResult.optString("description"));
							goods.setGroupbuy(jsonObjectResult.optString("groupbuy"));
							goods.setStoreType(jsonObjectResult.optString("store_type"));
							goods.setMarketPrice(jsonObjectResult.optString("market_price"));
							// Each image entry adds a GoodsImage to the pager list and its full
							// URL to mListImages, keeping the two lists aligned by index.
							JSONArray jsonArrayResult = jsonObjectResult
									.optJSONArray("_images");
							GoodsImage goodsImage;
							if (jsonArrayResult != null
									&& jsonArrayResult.length() > 0) {
								for (int i = 0; i < jsonArrayResult.length(); i++) {
									JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult
											.get(i);
									goodsImage = new GoodsImage();
									goodsImage
											.setId(jsonObjectCommunity
													.optString("image_id"));
									goodsImage
											.setGoodsId(jsonObjectCommunity
													.optString("goods_id"));
									goodsImage
											.setUrl(jsonObjectCommunity
													.optString("image_url"));
									goodsImage
											.setThumbnail(jsonObjectCommunity
													.optString("thumbnail"));
									mListGoodsImage.add(goodsImage);
									mListImages.add(jsonObjectCommunity
											.optString("image_url"));
								}
							}
							// Each spec entry becomes a GoodsSpecs row with its values, price,
							// stock and sku, all kept as strings.
							JSONArray jsonArraySpec = jsonObjectResult
									.optJSONArray("_specs");
							GoodsSpecs goodsSpecs;
							if (jsonArraySpec != null
									&& jsonArraySpec.length() > 0) {
								for (int i = 0; i < jsonArraySpec.length(); i++) {
									JSONObject jsonObjectCommunity = (JSONObject) jsonArraySpec
											.get(i);
									goodsSpecs = new GoodsSpecs();
									goodsSpecs
											.setId(jsonObjectCommunity
													.optString("spec_id"));
									goodsSpecs
											.setGoodsId(jsonObjectCommunity
													.optString("goods_id"));
									goodsSpecs
											.setSpec1(jsonObjectCommunity
													.optString("spec_1"));
									goodsSpecs
											.setSpec2(jsonObjectCommunity
													.optString("spec_2"));
									goodsSpecs
											.setColorRGB(jsonObjectCommunity
													.optString("color_rgb"));
									goodsSpecs
											.setPrice(jsonObjectCommunity
													.optString("price"));
									goodsSpecs
											.setStock(jsonObjectCommunity
													.optString("stock"));
									goodsSpecs
											.setSku(jsonObjectCommunity
													.optString("sku"));
									mListGoodsSpec.add(goodsSpecs);
								}
							}
							goods.setmListGoodsImage(mListGoodsImage);
							// Related products come from the "like" array beside goods. Each keeps
							// only its id, name, image and price.
							JSONArray jsonArrayLike = jsonObjectResult2
									.optJSONArray("like");
							Goods goodsLike;
							if (jsonArrayLike != null
									&& jsonArrayLike.length() > 0) {
								for (int i = 0; i < jsonArrayLike.length(); i++) {
									JSONObject jsonObjectCommunity = (JSONObject) jsonArrayLike
											.get(i);
									goodsLike = new Goods();
									goodsLike
											.setId(jsonObjectCommunity
													.optString("goods_id"));
									goodsLike
											.setName(jsonObjectCommunity
													.optString("goods_name"));
									goodsLike
											.setImage(jsonObjectCommunity
													.optString("default_image"));
									goodsLike
											.setPrice(jsonObjectCommunity
													.optString("price"));
									mListGoodsLike.add(goodsLike);
								}
							}
							// Shipping is reset first and filled only when the response has a
							// shipping object; REFRESH_VIEW hides the shipping label on null.
							shipping=null;
							JSONObject jsonObjectShip=jsonObjectResult2.optJSONObject("shipping");
							if(jsonObjectShip!=null){
								shipping=new Shipping();
								shipping.setFee(jsonObjectShip.optString("shipping_fee"));
								shipping.setName(jsonObjectShip.optString("shipping_name"));
								shipping.setId(jsonObjectShip.optString("shipping_id"));
							}
						} else {
						strReturn = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strReturn = getString(R.string.error_unknow);
			}
			// flag stays false when the response is empty, when status is nonzero, or when parsing
			// fails before status is read. In those cases the error text is toasted before the
			// refresh.
			if (!flag) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = strReturn;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * Adds one unit of spec row 0 to the cart for the stored user. After the network check it
	 * toasts the outcome and, on status 0, opens the cart list before the dialog is dismissed.
	 */
	private class AddToCartThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean flag = false;
			String strReturn = null;
			try {
				boolean tag = Utils.getNetWorkStatus(ProductDetailActivity.this);
				if (!tag) {
					strReturn = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = strReturn;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// onClick starts this thread only after goToLoginActivity returned false, so
				// MyApplication.user had an id and token at that moment. The quantity is fixed at
				// "1".
				String result = WrapperInterFace.cartAddProduct(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), mListGoodsSpec.get(0).getId(), "1");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						flag = true;
						strReturn = "加入购物车成功!";
					} else {
						strReturn = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strReturn = getString(R.string.error_unknow);
			}

			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = strReturn;
			myHandler.sendMessage(msg);
			if (flag) {
				myHandler.sendEmptyMessage(ADD_SHOPPINGCAR_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Same pattern as AddToCartThread, but it places a buy-now order for one unit of spec row 0
	 * and leads to the order-writing screen on success.
	 */
	private class BuynowThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean flag = false;
			String strReturn = null;
			try {
				boolean tag = Utils.getNetWorkStatus(ProductDetailActivity.this);
				if (!tag) {
					strReturn = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = strReturn;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String result = WrapperInterFace.orderBuyerBuy(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), mListGoodsSpec.get(0).getId(), "1");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						flag = true;
						// Stored before BUYNOW_SUCCESS is posted, so the handler reads the value
						// on the UI thread after it is set.
						submitResult=result;
						strReturn = "立即购买成功!";
					} else {
						strReturn = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strReturn = getString(R.string.error_unknow);
			}

			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = strReturn;
			myHandler.sendMessage(msg);
			if (flag) {
				myHandler.sendEmptyMessage(BUYNOW_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Adds this product to the user's collection under type "goods", using goodsId from the
	 * intent. It then toasts success or the server's error and opens no other screen.
	 */
	private class AddCollectThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String strReturn = null;
			try {
				boolean tag = Utils.getNetWorkStatus(ProductDetailActivity.this);
				if (!tag) {
					strReturn = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = strReturn;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String result = WrapperInterFace.userCollectAdd(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "goods", goodsId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						strReturn = "收藏成功!";
					} else {
						strReturn = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strReturn = getString(R.string.error_unknow);
			}

			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = strReturn;
			myHandler.sendMessage(msg);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		
		}
	}
	
	/**
	 * List adapter that shows each spec row's first value. getItem returns the position rather
	 * than the row, and the holder is rebuilt on every getView call.
	 */
	private class SpecAdapter extends BaseAdapter {
		private List<GoodsSpecs> mListSpecs;

		public SpecAdapter(List<GoodsSpecs> mListSpecs) {
			this.mListSpecs = mListSpecs;
		}

		@Override
		public int getCount() {
			
			return mListSpecs == null ? 0 : mListSpecs.size();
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
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.list_item_product_detail_spec_item, null);
			} else {
				view = convertView;
			}
			HolderViewSpec holderView = new HolderViewSpec();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.item_textview_spec_name);

			try {
				GoodsSpecs goodsSpecs = mListSpecs.get(position);
				holderView.mTextViewName.setText(goodsSpecs.getSpec1());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Holds the name view of one spec row.
	 */
	private class HolderViewSpec {
		private TextView mTextViewName;

	}

	/**
	 * Grid adapter over mListGoodsLike. Each cell shows name, price and image, falling back to a
	 * built-in icon when no image path is given. Tapping a cell opens this screen again for that
	 * product's id.
	 */
	private class HotAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListGoodsLike == null ? 0 : mListGoodsLike.size();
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
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.list_item_store_home_goods, null);
			} else {
				view = convertView;
			}
			HolderViewHot holderView = new HolderViewHot();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_goods_name);
			holderView.mTextViewPrice = (TextView) view
					.findViewById(R.id.textview_item_goods_price);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_product_pic);
			try {
				Goods goods = mListGoodsLike.get(position);
				holderView.mTextViewName.setText(goods.getName());
				holderView.mTextViewPrice.setText("￥ " + goods.getPrice());
				String pic=goods.getImage();
				if (!TextUtils.isEmpty(pic)) {
					// The server's image path is appended to a fixed site prefix before loading,
					// with the same icon as placeholder.
					ImageLoader.getInstance().displayImage(
							"http://www.shop-portal.example/" + pic,
							holderView.mImageViewPic,
							ImageLoadOptions
									.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewPic
							.setImageResource(R.drawable.warranty_item_icon);
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent=new Intent();
							intent.setClass(ProductDetailActivity.this, ProductDetailActivity.class);
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoodsLike.get(position).getId());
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
	 * Holds the views of one related-product cell.
	 */
	private class HolderViewHot {
		private TextView mTextViewName, mTextViewPrice;
		private ImageView mImageViewPic;
	}

	/**
	 * Keeps currentViewPosition and the dots in step with the page shown, whether a swipe or
	 * SHOW_NEXT moved it. It resets every dot, then highlights the selected one.
	 */
	private class TopADPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			try {
				currentViewPosition = position;
				for (int i = 0; i < llPoint.getChildCount(); i++) {
					llPoint.getChildAt(i).setBackgroundResource(
							R.drawable.point_normal);
				}
				llPoint.getChildAt(currentViewPosition).setBackgroundResource(
						R.drawable.point_press);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/**
	 * Pager adapter using the View-based callbacks. Each page is inflated fresh, added to the
	 * pager and returned as its own key, so isViewFromObject compares by identity and destroyItem
	 * removes that same view.
	 */
	private class TopADAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListGoodsImage == null ? 0 : mListGoodsImage.size();
		}

		@Override
		public Object instantiateItem(final View container, final int position) {
			LogUtils.logDebug("*****pager adapter instantiateItem->"+(position));
			View view = null;
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_home_top_ad, null);
				HolderView holderView = new HolderView();
				holderView.mTextViewGuide = (TextView) view
						.findViewById(R.id.textview_item_guide);
				holderView.mImageViewGuide = (ImageView) view
						.findViewById(R.id.imageview_item_guide);
				// A page shows the thumbnail, while tapping it opens the picture viewer at that
				// index over the full-size URLs in mListImages.
				GoodsImage goodsImage = mListGoodsImage.get(position);
				holderView.mTextViewGuide.setText("");
				ImageLoader.getInstance().displayImage(
						"http://www.shop-portal.example/" + goodsImage.getThumbnail(),
						holderView.mImageViewGuide,
						ImageLoadOptions
								.getOptions(R.drawable.warranty_item_icon));

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (mListImages != null && mListImages.size() > 0) {
								Intent intent = new Intent();
								intent.setClass(ProductDetailActivity.this,
										PictureViewActivity.class);
								intent.putExtra(
										PictureViewActivity.INTENT_KEY_POSITION,
										position);
								intent.putStringArrayListExtra(
										PictureViewActivity.INTENT_KEY_PICTURE_LIST,
										(ArrayList<String>) mListImages);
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
				// On any failure null is returned.
				view = null;
			}

			return view;
		}

		@Override
		public void destroyItem(final View container, final int position,
				final Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(final View container) {
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public void restoreState(final Parcelable bundle, final ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved; the pager is rebuilt from the lists on each REFRESH_TOP_BAR.
			return null;
		}

		@Override
		public void startUpdate(final View container) {
		}
	}

	/**
	 * Holds the caption and image views of one pager page; the caption is set to empty text.
	 */
	private class HolderView {
		private TextView mTextViewGuide;
		private ImageView mImageViewGuide;
	}
}
