/*
 * Shows the signed-in user's shopping cart as an expandable list, with one group per store and one
 * row per goods item. The user can delete items, change quantities and submit the whole cart as an
 * order. Each network action runs on its own Thread subclass that never touches views; it posts
 * numbered messages to myHandler, which handles them in order on the main thread to show or
 * dismiss the progress dialog, show toasts, copy loaded data in and redraw. parentList and
 * childList are shared with the adapter by reference and keyed by store id, so they are refilled
 * in place. A successful delete or quantity change triggers a full reload, and a successful submit
 * opens the order-writing screen with request code 2.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.ShoppingCarGoods;
import com.dream.smartcommunity.model.ShoppingCarStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCarListActivity extends Activity implements OnClickListener{
	/**
	 * Intent extra key for the caller's mode. getIntExtra falls back to 0 when the extra is
	 * absent, and only the value 1 changes behaviour: the back button is hidden, and the cart
	 * reloads after an order instead of finishing.
	 */
	public static String INTENT_KEY_FROM = "from";
	private Resources resources;
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvMiaosha;
	
	private LinearLayout llEmpty;
	private LinearLayout llList;
	private TextView tvSureOrder;
	private TextView tvTotalPrice;
	private ProgressBar progressBar;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private ExpandableListView expandableListView;
	/**
	 * Store groups in display order. The adapter is built with this same list object, so it is
	 * cleared and refilled, never reassigned; a new list would not reach the adapter.
	 */
	private List<ShoppingCarStore> parentList = new ArrayList<ShoppingCarStore>();
	/**
	 * Goods per store, keyed by ShoppingCarStore.getId(). The adapter looks up each group's
	 * children here, so every store in parentList needs an entry.
	 */
	private Map<String,List<ShoppingCarGoods>> childList = new HashMap<String, List<ShoppingCarGoods>>();
	
	private ProductAdapter newsAdapter;
	private BaesExpandableAdapter adapter;
	
	/**
	 * Sum of every store's sub_total from the last successful load, shown by REFRESH_VIEW.
	 */
	private float totalPrice = 0;
	/**
	 * orderType and groupId are sent unchanged with every order submission; nothing in this class
	 * assigns them after initialisation.
	 */
	private String orderType = "normal";
	private String groupId = "";
	/**
	 * Raw JSON of the last successful submission. SubmitOrderThread writes it before posting
	 * SUBMIT_ORDER_SUCCESS, and the handler passes it on to WriteOrderListActivity.
	 */
	private String submitResult = "";
	private int from = 0;
	
	/**
	 * Message codes for myHandler. Each worker posts them in a fixed order, and a Handler delivers
	 * one sender's messages in the order sent, so GET_DATA_SUCCESS is applied before the
	 * REFRESH_VIEW that follows it.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REMOVE_SUCCESS = 5;
	private static final int SUBMIT_ORDER_SUCCESS = 6;
	private static final int CHANGE_CAR_SUCCESS = 7;
	private static final int GET_DATA_SUCCESS = 8;
	
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_car_list_activity);
		try {
			// If reading the extra throws, from stays 0 and the screen behaves as in the default
			// mode.
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resources = getResources();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while nothing is shown, so coming back from another screen keeps the current
		// cart; pull-to-refresh and successful edits reload explicitly.
		if(parentList == null || parentList.size() < 1){
			new GetShoppingCarListThread().start();
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so every case runs there
	 * and may touch views and the adapter. Each case catches its own exceptions so one failure
	 * does not stop later messages.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The float is concatenated directly, so a total of 20.0f shows as ￥20.0.
					tvTotalPrice.setText("￥"+totalPrice);
					// The adapter is created lazily on the first refresh, and again after the
					// pull-down or order-return paths have set it to null.
					if(adapter == null){
						adapter = new BaesExpandableAdapter(ShoppingCarListActivity.this, parentList, childList);
						expandableListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					mPullToRefreshExpandableListView.onRefreshComplete();
					// Every group is expanded after each redraw. Together with the group click
					// listener returning true, stores cannot be collapsed.
					int groupCount = adapter.getGroupCount();  
					for(int i = 0; i < groupCount; i++){  
					   expandableListView.expandGroup(i); 
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
				// Any dialog still open is dismissed before a new one is made, so overlapping
				// threads replace the dialog instead of stacking it. The next
				// DISMISS_PROGRESS_DIALOG closes whichever dialog is current.
				if(mProgressDialog != null){	
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = Utils.getProgressDialog(ShoppingCarListActivity.this, (String)msg.obj);
				mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					// The dialog is only hidden here; the field keeps it until the next
					// SHOW_PROGRESS_DIALOG discards it.
					if(mProgressDialog != null){	
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					// msg.obj is null when a thread fails without a message, for example on an
					// empty response. toString then throws inside this try and no toast appears.
					Utils.showToast(ShoppingCarListActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// Both a delete and a quantity change reload the whole cart from the server instead of
			// editing the lists locally, so quantities and totals always come from the server.
			case REMOVE_SUCCESS:
				try {
					new GetShoppingCarListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT_ORDER_SUCCESS:
				try {
					Intent intent = new Intent();
					intent.setClass(ShoppingCarListActivity.this, WriteOrderListActivity.class);
					intent.putExtra(WriteOrderListActivity.INTENT_KEY_RESULT, submitResult);
					// Request code 2 is the one onActivityResult acts on.
					startActivityForResult(intent, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CHANGE_CAR_SUCCESS:
				try {
					new GetShoppingCarListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_DATA_SUCCESS:
				try {
					// The loading thread passes itself as msg.obj, so its loaded fields are read
					// here on the main thread after it has finished filling them.
					if(msg.obj instanceof GetShoppingCarListThread){
						// clear followed by addAll and putAll keeps the same list and map objects
						// the adapter holds.
						parentList.clear();
						parentList.addAll(((GetShoppingCarListThread) msg.obj).loaded);
						childList.clear();
						childList.putAll(((GetShoppingCarListThread) msg.obj).loadedChildren);
						totalPrice = ((GetShoppingCarListThread) msg.obj).loadedTotal;
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					// Runs after every successful load, including one that loaded zero stores,
					// which shows llEmpty in place of the list.
					if(parentList == null || parentList.size() < 1){
						llEmpty.setVisibility(View.VISIBLE);
						llList.setVisibility(View.INVISIBLE);
					}else{
						llEmpty.setVisibility(View.GONE);
						llList.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return acts; backing out of the order screen leaves the cart as it is.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case 2:
				try {
					// With from == 1 the screen stays open and reloads from scratch: the lists are
					// emptied and the adapter is detached, so the next REFRESH_VIEW builds a fresh
					// one. In any other mode the cart screen closes.
					if(1 == from){
						parentList.clear();
						childList.clear();
						if(adapter != null){
							adapter.notifyDataSetChanged();
							adapter = null;
							expandableListView.setAdapter(adapter);
						}
						new GetShoppingCarListThread().start();
					}else{
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	private void initViews(){
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("购物车");
		tvTotalPrice = (TextView)findViewById(R.id.textview_total_price);
		tvSureOrder = (TextView)findViewById(R.id.textview_sure);
		tvSureOrder.setOnClickListener(this);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandablelistview);
		expandableListView = mPullToRefreshExpandableListView.getRefreshableView();
		mPullToRefreshExpandableListView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Pull-down empties the data and drops the adapter before reloading, so the list
				// stays empty until a load succeeds. Pull-up, below, reloads over the current
				// data.
				parentList.clear();
				childList.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
					adapter = null;
					expandableListView.setAdapter(adapter);
				}
				new GetShoppingCarListThread().start();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetShoppingCarListThread().start();
			}
		});
		
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true consumes child taps; each row's own controls handle its actions.
				return true;
			}
		});
		
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group taps stops the list from collapsing or expanding stores on
				// click.
				return true;
			}
		});
		
		// A transparent selector means rows show no pressed highlight.
		expandableListView.setSelector(android.R.color.transparent);
		if(1 == from){
			tvBack.setVisibility(View.INVISIBLE);
		}
		llEmpty = (LinearLayout)findViewById(R.id.linearlayout_empty);
		tvMiaosha = (TextView)findViewById(R.id.textview_miaosha);
		llList = (LinearLayout)findViewById(R.id.linearlayout_list);
		tvMiaosha.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_sure:
				// Submits every item in the cart; there is no per-item selection.
				new SubmitOrderThread().start();
				break;
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_miaosha:
				Intent intent = new Intent();
				intent.setClass(ShoppingCarListActivity.this, ActivitySeckillingListActivity.class);
				intent.putExtra(ActivitySeckillingListActivity.INTENT_KEY_STORE_TYPE, "1");
				startActivity(intent);
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps parentList positions to store groups and looks up each group's goods in childList by
	 * store id. It keeps references to the activity's own list and map, so refilling those and
	 * calling notifyDataSetChanged is enough to redraw. Group and child views are inflated fresh
	 * on every call, and convertView is not reused.
	 */
	public class BaesExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<ShoppingCarStore> parentList;
		private Map<String,List<ShoppingCarGoods>> childList;

		public BaesExpandableAdapter(Context context,List<ShoppingCarStore> parentList, Map<String,List<ShoppingCarGoods>> childList) {
			this.context = context;
			this.childList = childList;
			this.parentList = parentList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(parentList.get(groupPosition).getId());
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions and hasStableIds returns false, so rows are not tracked across
			// reloads.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LogUtils.logDebug("****child position="+childPosition);
			LogUtils.logDebug("***chilid list size="+childList.size()+",parent size="+parentList.size()+",all child size="+childList.get(parentList.get(groupPosition).getId()).size());
			return getGenericView(childList.get(parentList.get(groupPosition).getId()).get(childPosition));
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A store with an empty or missing goods_list yields 0 children. Two stores with the
			// same store_id both show the goods list loaded last, because the later map put
			// overwrites the earlier one.
			return childList.get(parentList.get(groupPosition).getId()).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.parentitem_shoppingcar, null);
			TextView textview = (TextView) view.findViewById(R.id.text_parent);
			textview.setText(parentList.get(groupPosition).getName());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Builds one goods row and wires its delete, minus and plus controls to server calls for
		 * that item. The listeners capture shoppingCarGoods and holderView.
		 */
		public View getGenericView(final ShoppingCarGoods shoppingCarGoods) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_shoppingcar,
					null);
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_title);
			holderView.mTextViewHasProduct = (TextView) view.findViewById(R.id.textview_item_has_product);
			holderView.mImageViewDelete = (ImageView) view.findViewById(R.id.imageview_item_delete);
			holderView.mTextViewNum = (TextView) view.findViewById(R.id.textview_item_num);
			holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);
			holderView.mTextViewSubtract = (ImageView) view.findViewById(R.id.textview_item_subtract);
			holderView.mTextViewAdd = (ImageView) view.findViewById(R.id.textview_item_add);
			holderView.mTextViewQuantity = (TextView) view.findViewById(R.id.textview_item_quantity);
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);
			holderView.mTextViewActivity = (TextView) view.findViewById(R.id.textview_item_activity);
			try {
				holderView.mTextViewName.setText(shoppingCarGoods.getName());
				holderView.mTextViewPrice.setText(" ￥"+shoppingCarGoods.getPrice());
				String spec = shoppingCarGoods.getSpec();
				// An empty spec leaves the line blank; otherwise spec Color and specification Red
				// show as "Color: Red".
				if(TextUtils.isEmpty(spec)){
					holderView.mTextViewNum.setText("");
				}else{
					holderView.mTextViewNum.setText(spec+": "+shoppingCarGoods.getSpecification());
				}
				// The quantity is kept as the server's string and shown as-is; the minus and plus
				// handlers parse it back from this TextView.
				holderView.mTextViewQuantity.setText(shoppingCarGoods.getQuantity());
				holderView.mTextViewActivity.setText(shoppingCarGoods.getActivity());
				// The server's goods_image path is appended to a fixed base address.
				ImageLoader.getInstance().displayImage("http://www.mall.example/" + shoppingCarGoods.getImage(), holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				
				holderView.mImageViewDelete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Asks for confirmation first. Only the positive button starts removal
							// by rec id, and a successful removal reloads the cart.
							new AlertDialog.Builder(
									ShoppingCarListActivity.this).setTitle("提示")
									.setMessage("您确认删除该商品?")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											new RemoveToCartThread(shoppingCarGoods).start();
										}
									})
									.setNegativeButton("取消", null).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				holderView.mTextViewSubtract.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// The value is read back from the TextView, not the model, so taps
							// made before a reload build on the shown number. Starting at 3, two
							// taps send 2 and then 1, and a further tap at 1 does nothing.
							// Non-numeric text throws and is caught, so the tap is ignored.
							int quantity = Integer.parseInt(holderView.mTextViewQuantity.getText().toString());
							if(quantity > 1){
								quantity--;
								// The text changes before the server call, so the new number shows
								// at once; a successful change then reloads everything from the
								// server.
								holderView.mTextViewQuantity.setText(quantity+"");
								new ChangeCartThread(shoppingCarGoods.getSpecId(), quantity+"").start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				holderView.mTextViewAdd.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							int quantity = Integer.parseInt(holderView.mTextViewQuantity.getText().toString());
							// No upper limit is checked on this side before sending.
							quantity++;
							holderView.mTextViewQuantity.setText(quantity+"");
							new ChangeCartThread(shoppingCarGoods.getSpecId(), quantity+"").start();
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

		class ChildGridView extends BaseAdapter {
			private Context context;
			private List<ConvenienceCategory> value;

			ChildGridView(Context context, List<ConvenienceCategory> value) {
				this.context = context;
				this.value = value;
			}

			@Override
			public int getCount() {
				return value.size();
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
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.gradchilditem, null);
				TextView textview = (TextView) view.findViewById(R.id.textchild);
				textview.setText(value.get(position).getName());
				return view;
			}
		}
	}
	
	/**
	 * Holder for one row's views. It is built anew for each row and not stored on the view, so it
	 * only groups the lookups and lets the listeners reach the quantity text.
	 */
	private class HolderView{
		private TextView mTextViewStoreName;
		private TextView mTextViewName;
		private TextView mTextViewHasProduct;
		private ImageView mImageViewDelete;
		private TextView mTextViewNum;
		private TextView mTextViewPrice;
		private ImageView mImageViewIcon;
		private ImageView mTextViewSubtract;
		private ImageView mTextViewAdd;
		private TextView mTextViewQuantity;
		private TextView mTextViewActivity;
	}
	
	private class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return parentList == null ? 0 : parentList.size();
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
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_shoppingcar,
						null);
			}else{
				view = convertView;
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewStoreName = (TextView) view.findViewById(R.id.textview_item_store_name);
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_title);
			holderView.mTextViewHasProduct = (TextView) view.findViewById(R.id.textview_item_has_product);
			holderView.mImageViewDelete = (ImageView) view.findViewById(R.id.imageview_item_delete);
			holderView.mTextViewNum = (TextView) view.findViewById(R.id.textview_item_num);
			holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);
			try {
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(ShoppingCarListActivity.this, ProductDetailActivity.class);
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
	 * Fetches the cart on a worker thread into its own loaded, loadedChildren and loadedTotal,
	 * leaving the activity's fields alone until GET_DATA_SUCCESS copies them on the main thread.
	 */
	private class GetShoppingCarListThread extends Thread{
		private List<ShoppingCarStore> loaded = new ArrayList<ShoppingCarStore>();
		private Map<String,List<ShoppingCarGoods>> loadedChildren = new HashMap<String, List<ShoppingCarGoods>>();
		private float loadedTotal = 0;

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// Stays null when the response is empty, so the failure toast then has no text.
			String message = null;
			boolean success = false;
			try {
				// If the network check itself throws, the load still goes ahead.
				boolean b = Utils.getNetWorkStatus(ShoppingCarListActivity.this);
				if(!b){
					message = resources.getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					// On the offline path, REFRESH_VIEW redraws the lists and adapter as they
					// were, which also ends the pull.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Lists and total are replaced only on status 0, so a failed reload keeps the
				// previous cart on screen. They are replaced on the main thread in GET_DATA_SUCCESS,
				// where the adapter is told.
				String result = WrapperInterFace.cartModifyProductList(MyApplication.user.getUid(), MyApplication.user.getAccessToken());
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
						
						loadedTotal = 0;
						
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						// A status-0 response with an empty result still counts as success and
						// yields an empty cart.
						if(jsonArrayResult != null && jsonArrayResult.length() > 0){
							for(int i = 0; i < jsonArrayResult.length(); i++){
								JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
								ShoppingCarStore shoppingCarStore = new ShoppingCarStore();
								
								shoppingCarStore.setId(jsonObjectCommunity.optString("store_id"));
								shoppingCarStore.setTotal(jsonObjectCommunity.optString("sub_total"));
								shoppingCarStore.setCount(jsonObjectCommunity.optString("count"));
								shoppingCarStore.setName(jsonObjectCommunity.optString("store_name"));
								loaded.add(shoppingCarStore);
								
								// Each store's sub_total is parsed and added. For example, "12.50"
								// and "7.5" give 20.0. A blank or non-numeric value adds nothing,
								// while the store is still listed.
								String priceStore = jsonObjectCommunity.optString("sub_total");
								if(!TextUtils.isEmpty(priceStore)){
									try {
										double pr = Double.parseDouble(priceStore);
										loadedTotal += pr;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								List<ShoppingCarGoods> mListGoods = new ArrayList<ShoppingCarGoods>();
								// optJSONArray returns null for a missing goods_list, which leaves
								// that store with an empty list.
								JSONArray jsonArrayGoodsList = jsonObjectCommunity.optJSONArray("goods_list");
								if(jsonArrayGoodsList != null && jsonArrayGoodsList.length() > 0){
									for(int j = 0; j < jsonArrayGoodsList.length(); j++){
										ShoppingCarGoods shoppingCarGoods = new ShoppingCarGoods();
										JSONObject jsonObjectGood = jsonArrayGoodsList.optJSONObject(j);
										
										shoppingCarGoods.setId(jsonObjectGood.optString("goods_id"));
										shoppingCarGoods.setUserId(jsonObjectGood.optString("user_id"));
										shoppingCarGoods.setRecId(jsonObjectGood.optString("rec_id"));
										shoppingCarGoods.setStoreId(jsonObjectGood.optString("store_id"));
										shoppingCarGoods.setName(jsonObjectGood.optString("goods_name"));
										shoppingCarGoods.setSpecId(jsonObjectGood.optString("spec_id"));
										shoppingCarGoods.setSpecification(jsonObjectGood.optString("specification"));
										shoppingCarGoods.setPrice(jsonObjectGood.optString("price"));
										shoppingCarGoods.setQuantity(jsonObjectGood.optString("quantity"));
										shoppingCarGoods.setImage(jsonObjectGood.optString("goods_image"));
										shoppingCarGoods.setOutOfStock(jsonObjectGood.optString("out_of_stock"));
										shoppingCarGoods.setType(jsonObjectGood.optString("goods_type"));
										shoppingCarGoods.setActivity(jsonObjectGood.optString("activity"));
										shoppingCarGoods.setSpec(jsonObjectGood.optString("spec"));
										mListGoods.add(shoppingCarGoods);
									}
								}
								// Every parsed store gets an entry, even an empty one, so the
								// adapter's lookups by store id find a list.
								loadedChildren.put(shoppingCarStore.getId(), mListGoods);
							}
						}
					}else{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}
			
			// On failure a toast shows the server's error text or the generic one. REFRESH_VIEW is
			// still sent either way so the pull indicator finishes.
			if(!success){
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}else{
				myHandler.obtainMessage(GET_DATA_SUCCESS, this).sendToTarget();
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		
	}
	
	/**
	 * Submits every cart line as one order and, on status 0, keeps the raw response for the next
	 * screen. It sends no REFRESH_VIEW, so the list is left as it was until the order screen
	 * returns.
	 */
	private class SubmitOrderThread extends Thread{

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
				boolean b = Utils.getNetWorkStatus(ShoppingCarListActivity.this);
				if(!b){
					message = resources.getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String recList = "";
				// The rec ids of all stores are joined with commas, so stores holding [a, b] and
				// [c] give "a,b,c". Store order follows HashMap iteration, not display order, and
				// an empty cart sends an empty string.
				Iterator<String> iter = childList.keySet().iterator();
				while (iter.hasNext()) {
					List<ShoppingCarGoods> mListGoods = childList.get(iter.next());
					for(int j = 0; j < mListGoods.size(); j++){
						ShoppingCarGoods shoppingCarGoods = mListGoods.get(j);
						// A comma is added only once recList already holds an id, so there is no
						// leading separator.
						if(!TextUtils.isEmpty(recList)){
							recList += ",";
						}
						recList += shoppingCarGoods.getRecId();
					}
				}
				String result = WrapperInterFace.orderBuyerSubmit(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), recList, groupId, orderType);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
						// Set before SUBMIT_ORDER_SUCCESS is posted, so the handler reads the new
						// value.
						submitResult = result;
					}else{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}
			
			if(!success){
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}else{
				myHandler.sendEmptyMessage(SUBMIT_ORDER_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		
	}
	
	/**
	 * Removes one cart line by its rec id. Success posts REMOVE_SUCCESS, which reloads the cart,
	 * and the success text set below is not shown. Failure toasts the server's error or the
	 * generic one.
	 */
	private class RemoveToCartThread extends Thread{
		private ShoppingCarGoods shoppingCarGoods;

		public RemoveToCartThread(ShoppingCarGoods shoppingCarGoods){
			this.shoppingCarGoods = shoppingCarGoods;
		}
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(ShoppingCarListActivity.this);
				if(!b){
					message = getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String result = WrapperInterFace.cartRemoveProduct(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), shoppingCarGoods.getRecId());
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
						message = "删除商品成功!";
					}else{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			
			if(success){
				myHandler.sendEmptyMessage(REMOVE_SUCCESS);
			}else{
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		
	}
	
	/**
	 * Sets the quantity of the line identified by specId to the count the row's buttons pass as a
	 * string. Success reloads the cart through CHANGE_CAR_SUCCESS; failure toasts the error.
	 */
	private class ChangeCartThread extends Thread{
		private String specId;
		private String quantity;
		
		public ChangeCartThread(String specId, String quantity){
			this.specId = specId;
			this.quantity = quantity;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(ShoppingCarListActivity.this);
				if(!b){
					message = getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The quantity goes to the server as an absolute value, not a step, so each call
				// states the full new count.
				String result = WrapperInterFace.cartChangeProduct(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), specId, quantity);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
						message = "编辑成功!";
					}else{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			
			if(success){
				myHandler.sendEmptyMessage(CHANGE_CAR_SUCCESS);
			}else{
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
