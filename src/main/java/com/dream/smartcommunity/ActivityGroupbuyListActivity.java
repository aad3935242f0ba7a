/*
 * Shows a paged, pull-to-refresh list of group-buy deals from the server, with dialogs that filter
 * it by category or district or change its sort. Each load runs on a GetConvenienListThread, which
 * reads the current filter fields and currentPage, calls WrapperInterFace.activityGroupbuyList and
 * parses the JSON. The thread reports only by posting messages to myHandler, which runs on the
 * main thread, shows or dismisses the progress dialog, shows toasts, appends rows and advances
 * currentPage. Every reset clears the rows, drops the adapter, sets currentPage to 1 and then
 * starts a load; the next REFRESH_VIEW builds a fresh adapter. Tapping a row opens the detail
 * screen with that Groupbuy.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dream.smartcommunity.model.FilterSort;
import com.dream.smartcommunity.model.GoodCategory;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.GroupbuySpecialPrice;
import com.dream.smartcommunity.model.Region;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ActivityGroupbuySortFilterDialog;
import com.dream.smartcommunity.view.AreaFilterDialog;
import com.dream.smartcommunity.view.GoodsCategoryFirstFilterDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupbuyListActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView mPullToRefreshListViewFriend;
	private FriendAdapter friendAdapter;
	private ProgressDialog mProgressDialog;	
	/**
	 * Rows shown by FriendAdapter, in load order. It is changed only on the main thread: by the
	 * handler, the refresh listeners and the filter callbacks.
	 */
	private List<Groupbuy> mListFriend = new ArrayList<Groupbuy>();
	/**
	 * Page sent with the next request. It returns to 1 on every reset, and the handler adds
	 * msg.arg2 to it, which is 1 only when a page came back non-empty. An empty page is therefore
	 * requested again on the next pull-up.
	 */
	private int currentPage = 1;
	/**
	 * The number of loads started. Only the last one's rows are taken, so a load still running
	 * when a filter change or a pull starts another adds nothing.
	 */
	private int loads = 0;
	private TextView tvBack;//返回按钮
	private TextView tvTitle;//标题
	private Resources resources;
	private String[] sorts;
	private TextView tvFilterSort,tvFilterType,tvFilterBusinessCircle;
	private PopupWindow mPopupWindowSort;
	private ListView mListViewSort;
	/**
	 * Sort key sent with each request. Menu positions and the sort dialog change it; order is only
	 * read and passed unchanged.
	 */
	private String sort = "end_time";
	/**
	 * Stay empty until a dialog item is chosen. The load thread turns null back into empty before
	 * it builds the request.
	 */
	private String cateId = "";
	private String order = "desc";
	private String districtId = "";

	/**
	 * Created with no Looper during field setup, so it handles messages on the main thread, where
	 * the views may be touched.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:// 刷新View
				try {
					// Rows are taken only when obj is a list and arg1 matches loads. The
					// no-network REFRESH_VIEW has a null obj, so it just ends the refresh.
					// Example: a filter change starts load 3 while load 2 is still running; load 2
					// arrives with arg1 2 against loads 3, and its rows are dropped.
					if (msg.obj instanceof List && msg.arg1 == loads) {
						mListFriend.addAll((List<Groupbuy>) msg.obj);
						currentPage += msg.arg2;
					}
					// Resets set the adapter to null, so the first refresh after a reset creates a
					// new adapter and attaches it.
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						mPullToRefreshListViewFriend.setAdapter(friendAdapter);
					} else {	
						friendAdapter.notifyDataSetChanged();
					}
					// Ends the pull indicator whether or not any rows were added.
					mPullToRefreshListViewFriend.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:// 显示滚动条
				try {
					// Overlapping loads each send this message. Dismissing the old dialog before
					// replacing the reference keeps a shown dialog from being lost.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ActivityGroupbuyListActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:// 关闭滚动条
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:// 显示信息
				try {
					// When obj is null, for example when the server returns an empty string with
					// no error text, toString throws, and the catch leaves no toast.
					Utils.showToast(ActivityGroupbuyListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_list_activity);    
		resources = getResources();
		initViews();
		initPopupMenu();
		// First load, for page 1 with the default sort and empty filters.
		new GetConvenienListThread().start();//加载数据
	}
	private void initViews() {
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("团购");
		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// OnRefreshListener2 gives pull-down and pull-up separate handlers.
		mPullToRefreshListViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Pull-down does the same reset as a filter change, and detaches the adapter
				// before the load so the handler builds a new one.
				mListFriend.clear();
				if(friendAdapter!=null){
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetConvenienListThread().start();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// Pull-up asks for currentPage without a reset, so its rows are appended after the
				// existing ones.
				new GetConvenienListThread().start();				
			}			
		});
		tvFilterSort = (TextView)findViewById(R.id.textview_filter_sort);
		tvFilterType = (TextView)findViewById(R.id.textview_filter_type);
		tvFilterBusinessCircle = (TextView)findViewById(R.id.textview_filter_business_circle);
		tvFilterSort.setOnClickListener(this);
		tvFilterType.setOnClickListener(this);
		tvFilterBusinessCircle.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_filter_type://分类筛选
				GoodsCategoryFirstFilterDialog goodsCategoryFirstFilterDialog = new GoodsCategoryFirstFilterDialog(ActivityGroupbuyListActivity.this);
				goodsCategoryFirstFilterDialog.setItemClickListener(goodsCategoryItemClick);
				goodsCategoryFirstFilterDialog.setType(1);//团购一级分类
				Window win = goodsCategoryFirstFilterDialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.gravity = Gravity.TOP | Gravity.LEFT;
				// Uses the divider's top within its parent as the dialog's y offset, so the dialog
				// opens just below the filter row.
				params.y = findViewById(R.id.view_line).getTop();
				win.setAttributes(params);
				goodsCategoryFirstFilterDialog.setCanceledOnTouchOutside(true);
				goodsCategoryFirstFilterDialog.setActivity(this);
				goodsCategoryFirstFilterDialog.show();
				break;
			case R.id.textview_filter_business_circle://商圈筛选
				AreaFilterDialog areaFilterDialog = new AreaFilterDialog(ActivityGroupbuyListActivity.this);
				areaFilterDialog.setItemClickListener(areaItemClick);
				Window win1 = areaFilterDialog.getWindow();
				WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
				params1.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
				params1.y = findViewById(R.id.view_line).getTop();
				win1.setAttributes(params1);
				areaFilterDialog.setCanceledOnTouchOutside(true);
				areaFilterDialog.setActivity(this);
				areaFilterDialog.show();
				break;
			case R.id.textview_filter_sort://筛选
				ActivityGroupbuySortFilterDialog sortFilterDialog = new ActivityGroupbuySortFilterDialog(ActivityGroupbuyListActivity.this);
				sortFilterDialog.setItemClickListener(sortItemClick);
				Window win2 = sortFilterDialog.getWindow();
				WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
				params2.gravity = Gravity.TOP|Gravity.RIGHT;
				params2.y = findViewById(R.id.view_line).getTop();
				// This height applies only until show; the setLayout call after show then sets the
				// window to wrap its content and to 300 pixels high.
				params2.height = 120;
				win2.setAttributes(params2);
				sortFilterDialog.setCanceledOnTouchOutside(true);
				sortFilterDialog.setActivity(this);
				sortFilterDialog.show();	
				sortFilterDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 300);
				break;
			case R.id.textview_back://返回
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化二级弹出菜单
	 */
	private void initPopupMenu() {
		sorts = resources.getStringArray(R.array.activity_groupbuy_sort);
		mListViewSort = new ListView(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		mListViewSort.setLayoutParams(param);
		mListViewSort.setBackgroundResource(android.R.color.transparent);
		mListViewSort.setDividerHeight(2);
		mListViewSort.setDivider(getResources().getDrawable(R.drawable.line_v_white));
		mListViewSort.setCacheColorHint(resources.getColor(android.R.color.transparent));
		mListViewSort.setPadding(0, 20, 0, 5);
		mListViewSort.setAdapter(new SortAdapter());
		mListViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int menuPosition, long id) {
				System.out.println("***menu position click="+menuPosition);
				switch (menuPosition) {
				case 0:
					try {
						// Each case closes the popup, sets the key and then runs the usual reset.
						// The new key has to be set before the thread starts, because the thread
						// reads sort when it runs.
						mPopupWindowSort.dismiss();
						sort = "end_time";
						mListFriend.clear();
						if(friendAdapter!=null){
							friendAdapter.notifyDataSetChanged();
							friendAdapter = null;
							mPullToRefreshListViewFriend.setAdapter(null);
						}
						currentPage = 1;
						new GetConvenienListThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						mPopupWindowSort.dismiss();
						sort = "views";
						mListFriend.clear();
						if(friendAdapter!=null){
							friendAdapter.notifyDataSetChanged();
							friendAdapter = null;
							mPullToRefreshListViewFriend.setAdapter(null);
						}
						currentPage = 1;
						new GetConvenienListThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						mPopupWindowSort.dismiss();
						sort = "booked";
						mListFriend.clear();
						if(friendAdapter!=null){
							friendAdapter.notifyDataSetChanged();
							friendAdapter = null;
							mPullToRefreshListViewFriend.setAdapter(null);
						}
						currentPage = 1;
						new GetConvenienListThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
		mListViewSort.setFocusableInTouchMode(true);
		// Width is integer arithmetic on the display width; for example, 1080 gives 360.
		mPopupWindowSort = new PopupWindow(mListViewSort, getWindowManager()
				.getDefaultDisplay().getWidth() * 1 / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable so that a touch outside or the back key can close the popup.
		mPopupWindowSort.setFocusable(true);
		mPopupWindowSort.update();
		mPopupWindowSort.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.social_popup_func_bg));
	}
	/**
	 * Binds mListFriend rows to list_item_activity_groupbuy. getItem returns the position rather
	 * than the Groupbuy, so callers must read mListFriend directly.
	 */
	private class FriendAdapter extends BaseAdapter {
		public int getCount() {
			return mListFriend == null ? 0 : mListFriend.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int mPosition = position;
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_activity_groupbuy, null);
			}
			// A new holder is filled on every call and never stored on the view, so each bind
			// looks up all five views again.
			HolderView holderView = new HolderView();
			holderView.mTextViewSpecialPrice = (TextView)view.findViewById(R.id.textview_item_special_price);
			holderView.mTextViewOldPrice = (TextView)view.findViewById(R.id.textview_item_old_price);
			holderView.mTextViewBooked = (TextView)view.findViewById(R.id.textview_item_booked);
			holderView.mImageViewPic = (ImageView)view.findViewById(R.id.imageview_item_pic);
			holderView.mTextViewStoreName = (TextView)view.findViewById(R.id.textview_item_store_name);
			try {
				Groupbuy groupbuy = mListFriend.get(mPosition);
				holderView.mTextViewOldPrice.setText("￥"+groupbuy.getPrice());
				holderView.mTextViewBooked.setText(groupbuy.getBooked());
				holderView.mTextViewStoreName.setText(groupbuy.getName());
				List<GroupbuySpecialPrice> mSpecialPrices = groupbuy.getmListSpecialPrice();
				// Shows only the first spec_price entry, or "0" when there is none. For example,
				// entries priced "88" and "99" display ￥88.
				String specialPrice = "0";
				if(mSpecialPrices!=null && mSpecialPrices.size()>0){
					specialPrice = mSpecialPrices.get(0).getPrice();
				}
				holderView.mTextViewSpecialPrice.setText("￥"+specialPrice);
				// The strike-through is set on every bind because recycled rows reuse the same
				// TextView paint.
				holderView.mTextViewOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置TextView属性，添加 中划线
				// Prefixes the item's image path with a fixed base address. warranty_item_icon is
				// the placeholder and error image.
				ImageLoader.getInstance().displayImage("http://www.shop.example/"+groupbuy.getImage(),holderView.mImageViewPic,ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				view.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(ActivityGroupbuyListActivity.this, ActivityGroupbuyDetailActivity.class);
							// The listener captures the position from bind time, so it opens
							// whichever row sits at that index when it is tapped.
							intent.putExtra(ActivityGroupbuyDetailActivity.INTENT_KEY_GROUPBUY, (Serializable)mListFriend.get(mPosition));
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
	 * Holds the single text view of a sort menu row.
	 */
	private class HolderViewSort {
		private TextView mTextViewSort;
	}
	/**
	 * Groups the views of one deal row for a single getView call.
	 */
	private class HolderView {
		private TextView mTextViewSpecialPrice;
		private TextView mTextViewOldPrice;
		private TextView mTextViewBooked;
		private ImageView mImageViewPic;
		private TextView mTextViewStoreName;
	}
	/**
	 * This fetches page currentPage using the current district, category, sort and order. It
	 * hands the parsed items and the page step to myHandler, which applies them if no later load
	 * has started, and reports back only through myHandler because it runs off the main thread.
	 */
	private class GetConvenienListThread extends Thread{
		/**
		 * Numbered on construction, on the main thread that calls new, so loads is incremented
		 * before the thread starts. That number goes back as arg1 for the handler to compare.
		 */
		private final int load = ++loads;

		public void run() {
			super.run();
			// The progress dialog is requested before the network check, so every path below must
			// send DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			int advance = 0;
			List<Groupbuy> loaded = new ArrayList<Groupbuy>();
			try {
				// When there is no network, it shows a toast, ends the pull indicator, closes the
				// dialog and returns without changing currentPage.
				boolean b = Utils.getNetWorkStatus(ActivityGroupbuyListActivity.this);//网络连接检查
				if (!b) {
					message = resources.getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if(cateId==null){
					cateId = "";
				}
				if(districtId==null){
					districtId = "";
				}
				// currentPage and the filters are read here on the worker thread. A reset made
				// after this point therefore sends nothing new until the next load.
				String result = WrapperInterFace.activityGroupbuyList(districtId, cateId, currentPage, MyApplication.DEFAULT_PAGE_COUNT, sort, order);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);			
					// A status of 0 means success; otherwise the error field becomes the toast
					// text.
					if(jsonObject.getInt("status")==0){//成功
						// success is set before the list is parsed. An exception while reading
						// items keeps it true, so no toast appears, and the rows parsed so far are
						// still posted with an advance of 0.
						success = true;
						jsonObject = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject.getJSONArray("list");
						Groupbuy community;
						for(int i=0;i<jsonArrayResult.length();i++){
							JSONObject jsonObjectCommunity = (JSONObject)jsonArrayResult.get(i);
							community = new Groupbuy();
							community.setId(jsonObjectCommunity.optString("group_id"));
							community.setName(jsonObjectCommunity.optString("group_name"));
							community.setStartTime(jsonObjectCommunity.optString("start_time"));
							community.setEndTime(jsonObjectCommunity.optString("end_time"));
							community.setPrice(jsonObjectCommunity.optString("price"));
							community.setGoodId(jsonObjectCommunity.optString("goods_id"));
							community.setRecommended(jsonObjectCommunity.optString("recommended"));
							community.setImage(jsonObjectCommunity.optString("default_image"));
							community.setBooked(jsonObjectCommunity.optString("booked"));
							JSONArray jsonArraySpecial = jsonObjectCommunity.optJSONArray("spec_price");
							if(jsonArraySpecial!=null && jsonArraySpecial.length()>0){
								List<GroupbuySpecialPrice> mSpecialPrices = new ArrayList<GroupbuySpecialPrice>();
								for(int j=0;j<jsonArraySpecial.length();j++){
									GroupbuySpecialPrice groupbuySpecialPrice = new GroupbuySpecialPrice();
									JSONObject jsonObjectSpecial = jsonArraySpecial.optJSONObject(j);
									groupbuySpecialPrice.setId(jsonObjectSpecial.optString("spec_id"));
									groupbuySpecialPrice.setPrice(jsonObjectSpecial.optString("price"));
									mSpecialPrices.add(groupbuySpecialPrice);
								}
								community.setmListSpecialPrice(mSpecialPrices);
							}
							loaded.add(community);
						}
						// The page step is 1 only when the page had items. For example, if page 3
						// returns none, currentPage stays 3.
						if(jsonArrayResult!=null && jsonArrayResult.length()>0){
							advance = 1;
						}
					}else{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any request or parse failure is reported with the generic error_unknow text.
				message = resources.getString(R.string.error_unknow);
			}
			if(!success){
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}
			// obj is always a list here, possibly empty, so the handler's instanceof check passes
			// and only the load number decides whether the rows are kept.
			myHandler.obtainMessage(REFRESH_VIEW, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);			
		}
	}
	/**
	 * Sets the category and then does the same reset as pull-down. cateId must be set before the
	 * thread starts, because the thread reads it when it runs.
	 */
	private GoodsCategoryFirstFilterDialog.IItemClickInterface goodsCategoryItemClick = new GoodsCategoryFirstFilterDialog.IItemClickInterface() {//分类筛选		
		public void itemClick(GoodCategory goodCategory) {
			try {
				LogUtils.logDebug("****cate name="+goodCategory.getName());
				cateId = goodCategory.getId();
				mListFriend.clear();
				if(friendAdapter!=null){
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetConvenienListThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sets the district and then resets and reloads from page 1. A null id is turned into an empty
	 * string by the thread.
	 */
	private AreaFilterDialog.IItemClickInterface areaItemClick = new AreaFilterDialog.IItemClickInterface() {//商圈筛选
		public void itemClick(Region region) {
			try {
				LogUtils.logDebug("****region name="+region.getName());
				districtId = region.getId();
				mListFriend.clear();
				if(friendAdapter!=null){
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetConvenienListThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sets the sort key from the dialog item's value and then resets and reloads from page 1, the
	 * same way as the popup menu.
	 */
	private ActivityGroupbuySortFilterDialog.IItemClickInterface sortItemClick = new ActivityGroupbuySortFilterDialog.IItemClickInterface() {//排序		
		public void itemClick(FilterSort filterSort) {
			try {
				LogUtils.logDebug("****sort name="+filterSort.getName());
				sort = filterSort.getValue();
				mListFriend.clear();
				if(friendAdapter!=null){
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetConvenienListThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shows each entry of sorts as a row of the sort popup; it has no rows if sorts is null.
	 */
	private class SortAdapter extends BaseAdapter {
		public int getCount() {
			return sorts == null ? 0 : sorts.length;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int mPosition = position;
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_social_popup_func, null);
			}
			HolderViewSort holderView = new HolderViewSort();
			holderView.mTextViewSort = (TextView)view.findViewById(R.id.textview_item_sort);
			try {
				String mString = sorts[mPosition];
				holderView.mTextViewSort.setText(mString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * The four codes handled by myHandler must stay distinct, because it switches on msg.what.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
}
