/*
 * Shows a product's spec choices, quantity and price, and sends the chosen spec either to the
 * shopping cart or to an immediate purchase. onCreate reads the goods, its full spec list and a
 * caller code from the Intent. DealDataThread then splits the specs into distinct first-value and
 * second-value lists, which the two grid adapters display. Tapping a grid cell records that value,
 * and GetSelectSpecsThread looks up the matching GoodsSpecs. Worker threads never touch views;
 * they post codes to myHandler, which updates the screen, shows or hides the progress dialog and
 * opens the next screen.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.GoodsImage;
import com.dream.smartcommunity.model.GoodsSpecs;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductSepcsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes that the worker threads and click handlers post to myHandler; each code is one
	 * case in handleMessage.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 5;
	private static final int REFRESH_PRICE = 6;
	private static final int ADD_SHOPPINGCAR_SUCCESS = 7;
	private static final int BUYNOW_SUCCESS = 8;
	
	/**
	 * Extra keys a caller uses to pass the caller code, the Serializable Goods and a Parcelable
	 * list of GoodsSpecs into onCreate.
	 */
	public static String INTENT_KEY_FROM = "from";
	public static String INTENT_KEY_GOODS = "goods";
	public static String INTENT_KEY_GOODS_SPECS = "goods_specs";
	
	private TextView tvBack;	
	private TextView tvTitle;
	private TextView tvPrice,tvPriceTotal;
	private ImageView ivAddShoppingCar, ivByNow, ivGoStore, ivGoodPic;
	private TextView tvProductTitle;
	private ExpandGridView expandGridViewSpec1;
	private ExpandGridView expandGridViewSpec2;	
	private TextView tvSpec1Label,tvSpec1Value,tvSpec2Label,tvSpec2Value;
	private ImageView tvNumSubtract;
	private ImageView tvNumAdd;
	private TextView tvQuantity;
	private TextView tvStock;
	private TextView tvChooseSpec;	
	private ProgressDialog mProgressDialog;
	
	private Goods goods;
	private List<GoodsImage> mListGoodsImage = new ArrayList<GoodsImage>();
	/**
	 * Every spec combination of the goods, as passed in; GetSelectSpecsThread searches it for the
	 * picked pair.
	 */
	private List<GoodsSpecs> mListGoodsSpec = new ArrayList<GoodsSpecs>();
	/**
	 * One entry per distinct first spec value, keeping the first combination met for that value.
	 * It is the same list object specAdapter1 shows, so it is cleared and refilled in place, never
	 * replaced.
	 */
	private List<GoodsSpecs> mListGoodsSpec1 = new ArrayList<GoodsSpecs>();
	/**
	 * One entry per distinct second spec value, built the same way; it is the list object
	 * specAdapter2 shows.
	 */
	private List<GoodsSpecs> mListGoodsSpec2 = new ArrayList<GoodsSpecs>();
	/**
	 * Spec values currently picked in the two grids. Empty means nothing is picked, and both the
	 * add-to-cart check and DealDataThread test for empty.
	 */
	private String goodsSpecs1Select = "";
	private String goodsSpecs2Select = "";
	private SpecAdapter specAdapter1;
	private Spec2Adapter specAdapter2;
	/**
	 * The combination matching the picked values, or null when nothing is picked or no combination
	 * matches; REFRESH_PRICE and both purchase threads read it.
	 */
	private GoodsSpecs goodsSpecsSelect;
	private int goodNum = 1;//购买数量
	
	private int from = 1;//从哪个界面过来  1 显示加入购物车  其他 显示立即购买
	private String submitResult = "";//下单结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.product_specs_activity);
		// A missing or wrong-typed extra is only printed, so the code below can find goods or
		// mListGoodsSpec null.
		try
		{
			from = getIntent().getIntExtra(INTENT_KEY_FROM , 1);
			goods = (Goods) getIntent().getSerializableExtra(INTENT_KEY_GOODS);
			mListGoodsSpec = getIntent().getParcelableArrayListExtra(INTENT_KEY_GOODS_SPECS);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		initViews();
		// Code 1 shows only the add-to-cart button and any other value shows only buy-now, so each
		// screen submits in just one way.
		if(1 == from)
		{
			ivAddShoppingCar.setVisibility(View.VISIBLE);
			ivByNow.setVisibility(View.GONE);	
		}else
		{
			ivAddShoppingCar.setVisibility(View.GONE);
			ivByNow.setVisibility(View.VISIBLE);	
		}
		// Builds the spec lists off the main thread; the views are filled when its REFRESH_VIEW
		// message arrives.
		new DealDataThread(0).start();
	}


	/**
	 * Binds every view field and registers this activity as click listener for back, the two
	 * submit buttons, the quantity buttons and the store button; it must run before anything
	 * touches those fields.
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("商品属性");
		tvProductTitle = (TextView) findViewById(R.id.textview_product_title);
		tvPrice = (TextView) findViewById(R.id.textview_price);
		ivAddShoppingCar = (ImageView) findViewById(R.id.imageview_add_shopping_car);
		ivByNow = (ImageView) findViewById(R.id.imageview_buy_now);
		ivGoStore = (ImageView) findViewById(R.id.imageview_go_store);
		tvPriceTotal = (TextView) findViewById(R.id.textview_price_total);
		ivGoodPic = (ImageView) findViewById(R.id.imageview_pic);
		expandGridViewSpec1 = (ExpandGridView) findViewById(R.id.expandgridview_spec1);
		expandGridViewSpec2 = (ExpandGridView) findViewById(R.id.expandgridview_spec2);
		tvSpec1Label = (TextView) findViewById(R.id.textview_spec1_label);
		tvSpec1Value = (TextView) findViewById(R.id.textview_spec1_value);
		tvSpec2Label = (TextView) findViewById(R.id.textview_spec2_label);
		tvSpec2Value = (TextView) findViewById(R.id.textview_spec2_value);
		tvNumSubtract = (ImageView) findViewById(R.id.textview_num_subtract);
		tvNumAdd = (ImageView) findViewById(R.id.textview_num_add);
		tvQuantity = (TextView) findViewById(R.id.textview_quantity);
		tvStock = (TextView) findViewById(R.id.textview_stock);
		tvChooseSpec = (TextView) findViewById(R.id.textview_specs_choose);
		ivAddShoppingCar.setOnClickListener(this);
		ivByNow.setOnClickListener(this);
		tvNumAdd.setOnClickListener(this);
		tvNumSubtract.setOnClickListener(this);
		ivGoStore.setOnClickListener(this);
	}



	@Override
	public void onClick(View view) {
		try
		{
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.textview_back:
				finish();				
				break;
			case R.id.imageview_buy_now:
				//立即购买
				if(null == goodsSpecsSelect)
				{
					Utils.showToast(this,"请选择属性");
				}else
				{
					// goToLoginActivity returns true when it has opened the login screen, so the
					// order thread starts only when a user with uid and token is present.
					if(!this.goToLoginActivity())
					{
						new BuynowThread().start();	
					}
				}
				break;
			case R.id.imageview_add_shopping_car:
				//加入购物车
				if(TextUtils.isEmpty(goodsSpecs1Select))
				{
					Utils.showToast(this,"请选择属性");
				}else if(!TextUtils.isEmpty(goods.getSpec2()) && TextUtils.isEmpty(goodsSpecs2Select))
				{
					Utils.showToast(this,"请选择属性");
				}else
				{
					if(null == goodsSpecsSelect)
					{
						Utils.showToast(this,"该属性无库存，请选择其他属性");
					}else
					{
						if(!this.goToLoginActivity())
						{
							new AddToCartThread().start();	
						}
					}
				}
				
				break;
			case R.id.imageview_go_store:
				// The store screen gets a Store that carries only the goods' store id.
				Store store = new Store();
				store.setId(goods.getStoreId());
				intent.setClass(this, StoreHomeActivity.class);
				intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
				startActivity(intent);
				break;
			case R.id.textview_num_subtract:
				// Quantity stays at 1 or more; a tap on minus at 1 does nothing.
				if(goodNum > 1)
				{
					goodNum --;	
					tvQuantity.setText(goodNum+"");
					// REFRESH_PRICE recomputes the total from the new goodNum.
					myHandler.sendEmptyMessage(REFRESH_PRICE);
				}
				
				break;
			case R.id.textview_num_add:
				goodNum ++;	
				tvQuantity.setText(goodNum+"");
				myHandler.sendEmptyMessage(REFRESH_PRICE);
			default:
				break;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true when no usable login exists and LoginActivity has been started for a result. It
	 * first calls BaseActivity.getUserInfo to fill MyApplication.user, then checks uid and access
	 * token again, so the second check sees whatever that call set.
	 */
	private boolean goToLoginActivity()
	{
		boolean needLogin = false;
		try
		{
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken()))
			{
				BaseActivity.getUserInfo(this);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken()))
			{
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return needLogin;
	}
	
	/**
	 * @todo 处理数据的线程
	 *
	 */
	private class DealDataThread extends Thread
	{
		private int type = 0;
		public DealDataThread(int type)
		{
			this.type = type;
		}
		
		/**
		 * Shows the progress dialog and rebuilds the two distinct-value lists from mListGoodsSpec.
		 * It posts REFRESH_VIEW before DISMISS_PROGRESS_DIALOG, after the lists are complete, so
		 * the adapters never redraw from a half-filled list.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			try
			{
				//刷新规格
				List<String> mListSpec1 = new ArrayList<String>();
				List<String> mListSpec2 = new ArrayList<String>();
				// The lists are cleared in place because the adapters hold these same list
				// objects.
				mListGoodsSpec1.clear();
				mListGoodsSpec2.clear();
				// Dedup runs only while neither value is picked, as on the single call from
				// onCreate; if a value were picked, the lists would stay empty.
				if(TextUtils.isEmpty(goodsSpecs1Select) && TextUtils.isEmpty(goodsSpecs2Select))
				{
					// Example: combinations (Red,S), (Red,M), (Blue,S) give spec1 entries
					// (Red,S),(Blue,S) and spec2 entries (Red,S),(Red,M). Each adapter shows only
					// its own field of an entry.
					for(int i = 0 ; i < mListGoodsSpec.size() ; i ++ )
					{
						GoodsSpecs goodsSpecs = mListGoodsSpec.get(i);
						String spec1 = goodsSpecs.getSpec1();
						String spec2 = goodsSpecs.getSpec2();
						if(!mListSpec1.contains(spec1))
						{
							mListGoodsSpec1.add(goodsSpecs);
							mListSpec1.add(spec1);
						}
						if(!mListSpec2.contains(spec2))
						{
							mListGoodsSpec2.add(goodsSpecs);
							mListSpec2.add(spec2);
						}
					}
				}
				
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it is the only
	 * place where worker-thread results reach the views.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Prices come from the chosen combination when there is one, otherwise from the goods.
			// The total is the price times goodNum, passed to Utils.getFloatAccuracy with 2; for
			// example, price "12.5" and goodNum 3 give 37.5 before that call.
			case REFRESH_PRICE:
				if(null == goodsSpecsSelect)
				{
					tvPrice.setText("￥" + goods.getPrice());
					tvPriceTotal.setText("￥" + Utils.getFloatAccuracy(Float.parseFloat(goods.getPrice()) * goodNum, 2));
					tvStock.setText("");
				}else
				{
					tvPrice.setText("￥" + goodsSpecsSelect.getPrice());
					tvPriceTotal.setText("￥" + Utils.getFloatAccuracy(Float.parseFloat(goodsSpecsSelect.getPrice()) * goodNum, 2));
					tvStock.setText("(库存 : "+goodsSpecsSelect.getStock()+")");
				}
				// Both picked values are joined with "+" even when one of them is empty.
				tvChooseSpec.setText("已选 : " + goodsSpecs1Select + "+" + goodsSpecs2Select);
				break;
			case REFRESH_VIEW:
				try
				{
					// When the goods extra was missing, nothing on the screen is filled.
					if(null != goods)
					{
						tvProductTitle.setText(goods.getName());
						tvPrice.setText("￥" + goods.getPrice());
						tvPriceTotal.setText("￥" + Utils.getFloatAccuracy(Float.parseFloat(goods.getPrice()) * goodNum, 2));
						// A spec section is shown only when the goods names that spec. Its label
						// shows that name, while the grid cells show the values.
						if(!TextUtils.isEmpty(goods.getSpec1()))
						{
							tvSpec1Label.setVisibility(View.VISIBLE);
							tvSpec1Value.setVisibility(View.VISIBLE);
							expandGridViewSpec1.setVisibility(View.VISIBLE);
							tvSpec1Label.setText(goods.getSpec1());
						}else
						{
							tvSpec1Label.setVisibility(View.GONE);
							tvSpec1Value.setVisibility(View.GONE);
							expandGridViewSpec1.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(goods.getSpec2()))
						{
							tvSpec2Label.setVisibility(View.VISIBLE);
							tvSpec2Value.setVisibility(View.VISIBLE);
							expandGridViewSpec2.setVisibility(View.VISIBLE);
							tvSpec2Label.setText(goods.getSpec2());
						}else
						{
							tvSpec2Label.setVisibility(View.GONE);
							tvSpec2Value.setVisibility(View.GONE);
							expandGridViewSpec2.setVisibility(View.GONE);
						}
						
						// Each adapter is created once and bound to its shared list; later passes
						// only notify it that the content was refilled.
						if(null == specAdapter1)
						{
							specAdapter1 = new SpecAdapter(mListGoodsSpec1);
							expandGridViewSpec1.setAdapter(specAdapter1);
						}else
						{
							specAdapter1.notifyDataSetChanged();
						}
						if(null == specAdapter2)
						{
							specAdapter2 = new Spec2Adapter(mListGoodsSpec2);
							expandGridViewSpec2.setAdapter(specAdapter2);
						}else
						{
							specAdapter2.notifyDataSetChanged();
						}					
						// The goods image path is appended to a fixed base address and loaded into
						// the picture view, with options built from a local drawable.
						ImageLoader.getInstance().displayImage( "http://www.shop.example/" + goods.getImage(), ivGoodPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}				
				break;
			// Any dialog still open is dismissed and dropped before a new one is made, so
			// overlapping threads leave one dialog at most; msg.obj carries its text.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if(mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ProductSepcsActivity.this, (String)msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A dismiss with no dialog showing is ignored; the dialog object is kept until the
			// next show replaces it.
			case DISMISS_PROGRESS_DIALOG:
				try {
					if(null != mProgressDialog && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ProductSepcsActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_SHOPPINGCAR_SUCCESS:
				//跳转到购物车列表界面
				try
				{		
					Intent intent = new Intent();
					intent.setClass(ProductSepcsActivity.this, ShoppingCarListActivity.class);					
					startActivity(intent);
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			case BUYNOW_SUCCESS:
				//跳转到下单界面
				try
				{		
					Intent intent = new Intent();
					intent.setClass(ProductSepcsActivity.this, WriteOrderListActivity.class);	
					// BuynowThread set submitResult before posting BUYNOW_SUCCESS, so the order
					// screen receives the raw response of that purchase.
					intent.putExtra(WriteOrderListActivity.INTENT_KEY_RESULT, submitResult);
					startActivity(intent);
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Grid adapter for the first spec. It shows getSpec1 of each entry in mListGoodsSpec1 and
	 * highlights the cell equal to goodsSpecs1Select; a tap records that value and starts the
	 * lookup of the matching combination.
	 */
	private class SpecAdapter extends BaseAdapter
	{
		private List<GoodsSpecs> mListSpecs;
		
		public SpecAdapter(List<GoodsSpecs> mListSpecs)
		{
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused when one is given. Its text, background and click listener
			// are set again on every call, so a reused cell does not keep the state of its old
			// position.
			View view = convertView;
			if( view == null )
			{
				view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_product_detail_spec_item, null);
			}
			final int mPosition = position;
			HolderViewSpec holderView = new HolderViewSpec();
			holderView.mTextViewName = (TextView)view.findViewById(R.id.item_textview_spec_name);
			try
			{					
				GoodsSpecs goodsSpecs = mListSpecs.get( position );
				holderView.mTextViewName.setText(goodsSpecs.getSpec1());
				if(goodsSpecs1Select != null && goodsSpecs1Select.equals(goodsSpecs.getSpec1())){
					holderView.mTextViewName.setBackgroundResource(R.drawable.order_blue_status);
				}else{
					holderView.mTextViewName.setBackgroundResource(R.drawable.order_white_status);
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The adapter is notified first to move the highlight; the thread then
							// resolves goodsSpecsSelect and posts REFRESH_PRICE.
							goodsSpecs1Select = mListSpecs.get(mPosition).getSpec1();
							SpecAdapter.this.notifyDataSetChanged();
							//刷新页面下面的价格
							new GetSelectSpecsThread(1).start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return view;
		}
	}
	
	/**
	 * Works like SpecAdapter but for the second spec: it shows getSpec2, compares against
	 * goodsSpecs2Select and sets that field on tap.
	 */
	private class Spec2Adapter extends BaseAdapter
	{
		private List<GoodsSpecs> mListSpecs;
		
		public Spec2Adapter(List<GoodsSpecs> mListSpecs)
		{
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if( view == null )
			{
				view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_product_detail_spec_item, null);
			}
			final int mPosition = position;
			HolderViewSpec holderView = new HolderViewSpec();
			holderView.mTextViewName = (TextView)view.findViewById(R.id.item_textview_spec_name);
			try
			{					
				GoodsSpecs goodsSpecs = mListSpecs.get( position );
				holderView.mTextViewName.setText(goodsSpecs.getSpec2());
				if(goodsSpecs2Select != null && goodsSpecs2Select.equals(goodsSpecs.getSpec2())){
					holderView.mTextViewName.setBackgroundResource(R.drawable.order_blue_status);
				}else{
					holderView.mTextViewName.setBackgroundResource(R.drawable.order_white_status);
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							goodsSpecs2Select = mListSpecs.get(mPosition).getSpec2();
							Spec2Adapter.this.notifyDataSetChanged();
							//刷新页面下面的价格
							new GetSelectSpecsThread(2).start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return view;
		}
	}
	
	private class HolderViewSpec
	{
		private TextView mTextViewName;
	}
	
	
	/**
	 * @todo 获取选中的规格的线程
	 *
	 */
	private class GetSelectSpecsThread extends Thread
	{
		private int chooseSpecType = 1;
		public GetSelectSpecsThread(int chooseSpecType)
		{
			this.chooseSpecType = chooseSpecType;
		}
		
		/**
		 * Scans every combination for the picked pair. When the goods has a second spec label,
		 * both values must match; otherwise only the first must match. If several match, the last
		 * one scanned wins. Example: picks Red and M over (Red,S),(Red,M) select (Red,M), while
		 * Red with the second value unpicked selects nothing.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			// Cleared first so that a pick with no match leaves null, which onClick reports as no
			// stock.
			goodsSpecsSelect = null;
			try
			{
				if(!TextUtils.isEmpty(goods.getSpec2()))
				{					
					for(int i = 0 ; i < mListGoodsSpec.size() ; i ++ )
					{
						GoodsSpecs goodsSpecs = mListGoodsSpec.get(i);
						String spec1 = goodsSpecs.getSpec1();
						String spec2 = goodsSpecs.getSpec2();
						// A combination whose value is null throws here; the catch ends the scan
						// and keeps any match found before it.
						if(spec1.equals(goodsSpecs1Select) && spec2.equals(goodsSpecs2Select) )
						{
							goodsSpecsSelect = goodsSpecs;
						}
					}
				}else
				{
					for(int i = 0 ; i < mListGoodsSpec.size() ; i ++ )
					{
						GoodsSpecs goodsSpecs = mListGoodsSpec.get(i);
						String spec1 = goodsSpecs.getSpec1();
						if(spec1.equals(goodsSpecs1Select))
						{
							goodsSpecsSelect = goodsSpecs;
						}
					}
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// REFRESH_PRICE is posted even when nothing matched, so the price falls back to the
			// goods price.
			myHandler.sendEmptyMessage(REFRESH_PRICE);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * @todo 加入购物车的线程
	 *
	 */
	private class AddToCartThread extends Thread
	{
		/**
		 * Sends the chosen combination id and the quantity to WrapperInterFace.cartAddProduct with
		 * the stored uid and token. It reports through myHandler: a toast on every path,
		 * ADD_SHOPPINGCAR_SUCCESS only on status 0, and DISMISS_PROGRESS_DIALOG last.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = null;
			boolean success = false;
			try
			{
				// When offline it shows the connection error toast, closes the dialog and returns
				// without making the request.
				if(!Utils.getNetWorkStatus(ProductSepcsActivity.this))
				{
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				// Relies on onClick having checked that goodsSpecsSelect and the user are set; the
				// quantity is sent as a decimal string.
				String result = WrapperInterFace.cartAddProduct(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), goodsSpecsSelect.getId(), goodNum+"");
				// An empty response leaves success false, so no navigation follows.
				if(!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success; any other status shows the response's error field as
					// the toast.
					if(status == 0)
					{
						success = true;
						message = "加入购物车成功!";					
					}else
					{
						message = jsonObject.getString("error");
					}
				}
			}catch(Exception ex)
			{
				// Any request or JSON failure replaces the message with the generic unknown-error
				// text.
				ex.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			// Posted after the toast, so the toast is queued before the cart screen opens.
			if(success)
			{
				myHandler.sendEmptyMessage(ADD_SHOPPINGCAR_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * @todo 立即购买的线程
	 *
	 */
	private class BuynowThread extends Thread
	{
		/**
		 * Follows the same flow as AddToCartThread but calls WrapperInterFace.orderBuyerBuy and,
		 * on status 0, keeps the raw response for the order screen.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = null;
			boolean success = false;
			try
			{
				if(!Utils.getNetWorkStatus(ProductSepcsActivity.this))
				{
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				String result = WrapperInterFace.orderBuyerBuy(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), goodsSpecsSelect.getId(), goodNum+"");
				if(!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0)
					{
						success = true;
						// Stored before BUYNOW_SUCCESS is posted; the handler reads it when that
						// message runs on the main thread.
						submitResult = result;
						message = "立即购买成功!";					
					}else
					{
						message = jsonObject.getString("error");
					}
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			if(success)
			{
				myHandler.sendEmptyMessage(BUYNOW_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
