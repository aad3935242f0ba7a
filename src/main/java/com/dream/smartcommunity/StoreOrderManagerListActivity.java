/*
 * Lists orders in five tabs, each a pull-to-refresh expandable list in which every order is a
 * group whose children are its goods rows followed by one totals row. A tab click, a pull or a
 * search starts a GetStoreListThread. That thread captures the current type, fetches one page from
 * the server on a worker thread and posts the parsed orders to myHandler. The REFRESH_VIEW case
 * then merges them into that tab's list and map, moves its page counter and redraws all five
 * lists. Each tab's list, map and page counter are shared by reference with its adapter and are
 * reset together when the tab is reloaded. GetBookingOrderNumThread runs on each resume to fill
 * the four count badges, and every worker thread changes views only through myHandler messages.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.OrderGoods;
import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back button, the search button and the five tab labels,
 * dispatched by view id in onClick.
 */
public class StoreOrderManagerListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Extra key for an int from 0 to 4 that picks the tab opened first; onCreate reads a missing
	 * extra as 0.
	 */
	public static String INTENT_KEY_FROM = "from";
	
	private Resources resources = null;
	
	private TextView tvBack = null;
	private TextView tvTitle = null;
	/**
	 * Tab labels; the selected one is coloured blue_order_tab and resetTab turns all the others
	 * black.
	 */
	private TextView tvTabAll = null;
	private TextView tvTabWaitPay = null;
	private TextView tvTabWaitSend = null;
	private TextView tvTabWaitReceive = null;
	private TextView tvTabWaitPinjia = null;
	/**
	 * Indicators under the tabs; only the selected tab's indicator is VISIBLE.
	 */
	private View viewTabAll = null;
	private View viewTabWaitPay = null;
	private View viewTabWaitSend = null;
	private View viewTabWaitReceive = null;
	private View viewTabWaitPinjia = null;
	/**
	 * Count badges; the four status badges show the counts from GetBookingOrderNumThread and stay
	 * INVISIBLE for empty or zero counts.
	 */
	private TextView tvTabAllNum=null;
	private TextView tvTabWaitPayNum=null;
	private TextView tvTabWaitSendNum=null;
	private TextView tvTabWaitReceiveNum=null;
	private TextView tvTabWaitPinjiaNum=null;
	/**
	 * Counts as strings from the server, written by GetBookingOrderNumThread before it sends
	 * GET_ORDER_STATUS_NUM_SUCCESS and read by that handler case.
	 */
	private String waitForPay = null;
	private String waitForSend = null;
	private String waitForReceiver = null;
	private String waitForEvaluation = null;
	/**
	 * Search box; its text is copied into keywords on every edit.
	 */
	private EditText etKeywords = null;
	private TextView tvSearch = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Each tab owns a pull view, the ExpandableListView inside it and an adapter that REFRESH_VIEW
	 * creates lazily; a null adapter means the next REFRESH_VIEW builds a new one on the same list
	 * and map.
	 */
	private PullToRefreshExpandableListView mPullToRefreshListViewAll = null;
	private ExpandableListView expandableListViewAll = null;
	private BaseExpandableListAdapter adapterAll = null;
	
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitPay = null;
	private ExpandableListView expandableListViewWaitPay = null;
	private BaseExpandableListAdapter adapterWaitPay = null;
	
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitSend = null;
	private ExpandableListView expandableListViewWaitSend = null;
	private BaseExpandableListAdapter adapterWaitSend = null;
	
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitReceive = null;
	private ExpandableListView expandableListViewWaitReceive = null;
	private BaseExpandableListAdapter adapterWaitRecieve = null;
	
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitPinjia = null;
	private ExpandableListView expandableListViewWaitPinjia = null;
	private BaseExpandableListAdapter adapterWaitPingjia = null;
	
	/**
	 * Per tab, the orders in display order and a map from order id to that order's goods. The
	 * adapters keep these same objects, so clear() and addAll() here change what they show once
	 * they are notified.
	 */
	private List<OrderStore> parentListAll = new ArrayList<OrderStore>();
	private Map<String, List<OrderGoods>> childListAll = new HashMap<String, List<OrderGoods>>();
	
	private List<OrderStore> parentListWaitPay = new ArrayList<OrderStore>();
	private Map<String, List<OrderGoods>> childListWaitPay = new HashMap<String, List<OrderGoods>>();
	
	private List<OrderStore> parentListWaitSend = new ArrayList<OrderStore>();
	private Map<String, List<OrderGoods>> childListWaitSend = new HashMap<String, List<OrderGoods>>();
	
	private List<OrderStore> parentListWaitReceiver = new ArrayList<OrderStore>();
	private Map<String, List<OrderGoods>> childListWaitReceiver = new HashMap<String, List<OrderGoods>>();
		
	private List<OrderStore> parentListWaitPinjia = new ArrayList<OrderStore>();
	private Map<String, List<OrderGoods>> childListWaitPinjia = new HashMap<String, List<OrderGoods>>();
	
	/**
	 * Next page to request for each tab, starting at 1. REFRESH_VIEW adds the load's arg2, which
	 * is 1 only when orders came back. Example: pageAll is 1, a load brings 10 orders, pageAll
	 * becomes 2 and the next pull up asks for page 2; an empty page leaves it at 2.
	 */
	private int pageAll = 1;
	private int pageWaitPay = 1;
	private int pageWaitSend = 1;
	private int pageWaitReceive = 1;
	private int pageWaitPingjia = 1;
	/**
	 * The number of loads started for each tab, by type. Only a tab's last load adds its orders, so
	 * a load still running when a pull, a search or a return to that tab starts another adds nothing.
	 */
	private int[] loads = new int[5];
	
	/**
	 * The one progress dialog on screen; SHOW_PROGRESS_DIALOG replaces it and
	 * DISMISS_PROGRESS_DIALOG hides it.
	 */
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Tab index read from the intent in onCreate.
	 */
	private int from = 0;
	
	/**
	 * Selected tab: 0 is all, and 1 to 4 are the status tabs in label order. The value is also
	 * sent as the status filter and indexes loads. It must be set before a GetStoreListThread is
	 * constructed, because the thread copies it then.
	 */
	private int type = 0;
	
	/**
	 * Search text sent with every load of any tab; empty until the user types.
	 */
	private String keywords = "";
	
	/**
	 * What-codes for the messages the worker threads post to myHandler.
	 */
	private final static int REFRESH_VIEW = 0X001;
	private final static int SHOW_PROGRESS_DIALOG = 0X002;
	private final static int DISMISS_PROGRESS_DIALOG = 0X003;
	private final static int SHOW_TOAST_MESSAGE = 0X004;
	private final static int REFRESH_VIEW_STORE = 0X005;
	private final static int REFRESH_VIEW_PRODUCT = 0X006;
	private final static int DEAL_ORDER_SUCCESS = 0X007;
	private final static int GET_ORDER_STATUS_NUM_SUCCESS = 0x008;
	
	/**
	 * Request codes for screens started for a result; onActivityResult reloads the current tab for
	 * either code when the result is RESULT_OK.
	 */
	public final static int REQUESTCODE_EVALUATION = 0x11;
	public final static int REQUEST_CODE_PAY = 0x20;
	
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs it, here
     * the one creating the activity. Every view and adapter change requested by the worker threads
     * therefore runs here.
     */
    private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				
				try {									
					// A message is merged only if it carries a GetStoreListThread whose number
					// still equals the tab's latest entry in loads. Example: a pull starts load 3
					// while load 2 runs; when load 2 ends, arg1 2 is not loads[type] 3, so its
					// orders are dropped. Messages without obj skip the merge and only redraw.
					if (msg.obj instanceof GetStoreListThread && msg.arg1 == loads[((GetStoreListThread) msg.obj).type]) {
						GetStoreListThread load = (GetStoreListThread) msg.obj;
						// The thread's own type picks the target list, not the activity's current
						// one, so a load that finishes after a tab switch still fills the tab it
						// was started for.
						if(load.type==0){
							parentListAll.addAll(load.loaded);
							childListAll.putAll(load.loadedGoods);
							pageAll += msg.arg2;
						}else if(1==load.type){
							parentListWaitPay.addAll(load.loaded);
							childListWaitPay.putAll(load.loadedGoods);
							pageWaitPay += msg.arg2;
						} else if(2==load.type){
							parentListWaitSend.addAll(load.loaded);
							childListWaitSend.putAll(load.loadedGoods);
							pageWaitSend += msg.arg2;
						} else if(3==load.type){
							parentListWaitReceiver.addAll(load.loaded);
							childListWaitReceiver.putAll(load.loadedGoods);
							pageWaitReceive += msg.arg2;
						} else{
							parentListWaitPinjia.addAll(load.loaded);
							childListWaitPinjia.putAll(load.loadedGoods);
							pageWaitPingjia += msg.arg2;
						}
					}
					// All five adapters are redrawn and all five pulls are ended, whichever tab
					// loaded. A null adapter left by a reset is rebuilt here over the same list
					// and map objects.
					if (adapterAll == null) {
						adapterAll = new BaesExpandableAdapter(StoreOrderManagerListActivity.this, parentListAll, childListAll);
						expandableListViewAll.setAdapter(adapterAll);
					} else {
						adapterAll.notifyDataSetChanged();
					}
					mPullToRefreshListViewAll.onRefreshComplete();
					
					if (adapterWaitPay == null) {
						adapterWaitPay = new BaesExpandableAdapter(StoreOrderManagerListActivity.this, parentListWaitPay, childListWaitPay);
						expandableListViewWaitPay.setAdapter(adapterWaitPay );
					} else {
						adapterWaitPay.notifyDataSetChanged();
					}
					mPullToRefreshListViewWaitPay.onRefreshComplete();
					
					if (adapterWaitSend == null) {
						adapterWaitSend = new BaesExpandableAdapter(StoreOrderManagerListActivity.this, parentListWaitSend, childListWaitSend);
						expandableListViewWaitSend.setAdapter(adapterWaitSend);
					} else {
						adapterWaitSend.notifyDataSetChanged();
					}
					mPullToRefreshListViewWaitSend.onRefreshComplete();
					
					if (adapterWaitRecieve == null) {
						adapterWaitRecieve = new BaesExpandableAdapter(StoreOrderManagerListActivity.this, parentListWaitReceiver, childListWaitReceiver);
						expandableListViewWaitReceive.setAdapter(adapterWaitRecieve);
					} else {
						adapterWaitRecieve.notifyDataSetChanged();
					}
					mPullToRefreshListViewWaitReceive.onRefreshComplete();
					
					if (adapterWaitPingjia == null) {
						adapterWaitPingjia = new BaesExpandableAdapter(StoreOrderManagerListActivity.this, parentListWaitPinjia, childListWaitPinjia);
						expandableListViewWaitPinjia.setAdapter(adapterWaitPingjia );
					} else {
						adapterWaitPingjia.notifyDataSetChanged();
					}
					mPullToRefreshListViewWaitPinjia.onRefreshComplete();
					
					/** 扩展listView */
		            try {
		            	// Groups are expanded after every redraw because onGroupClick consumes
		            	// group taps, so this is the only way goods and totals rows appear. Each
		            	// list has its own try, so a failure in one still lets the others expand.
		            	int groupNum = expandableListViewAll.getCount();
						for (int i=0; i<groupNum; i++) {
			            	expandableListViewAll.expandGroup(i);
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/** 扩展listView */
					try {
						int groupNum = expandableListViewWaitPay.getCount();
						for (int i=0; i<groupNum; i++) {
							expandableListViewWaitPay.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/** 扩展listView */
					try {
						int groupNum = expandableListViewWaitSend.getCount();
						for (int i=0; i<groupNum; i++) {
							expandableListViewWaitSend.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/** 扩展listView */
					try {
						int groupNum = expandableListViewWaitReceive.getCount();
						for (int i=0; i<groupNum; i++) {
							expandableListViewWaitReceive.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/** 扩展listView */
					try {
						int groupNum = expandableListViewWaitPinjia.getCount();
						for (int i=0; i<groupNum; i++) {
							expandableListViewWaitPinjia.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case SHOW_PROGRESS_DIALOG:
				
				try {
					// Any dialog still showing is closed before a new one is made, so overlapping
					// loads leave at most one on screen; msg.obj must be the message String.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(StoreOrderManagerListActivity.this, (String)msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case DISMISS_PROGRESS_DIALOG:
				
				try {
					// The reference is kept after dismissing, and the next SHOW_PROGRESS_DIALOG
					// drops it.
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
					Utils.showToast(StoreOrderManagerListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case DEAL_ORDER_SUCCESS:
							
				try {										
					// Sent by ConfirmOrderThread and CancelOrderThread after the server accepts
					// the change; the current tab is reloaded from page 1 so it shows orders as
					// the server now reports them.
					resetCurrentTabData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case GET_ORDER_STATUS_NUM_SUCCESS:
				
				try {				
					// An empty or "0" count hides the badge; INVISIBLE rather than GONE keeps the
					// badge's space in the layout.
					if (TextUtils.isEmpty(waitForPay) || "0".equals(waitForPay)) {
						tvTabWaitPayNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitPayNum.setVisibility(View.VISIBLE);
						tvTabWaitPayNum.setText(waitForPay);
					}
					
					if (TextUtils.isEmpty(waitForSend) || "0".equals(waitForSend)) {
						tvTabWaitSendNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitSendNum.setVisibility(View.VISIBLE);
						tvTabWaitSendNum.setText(waitForSend);
					}
					
					if (TextUtils.isEmpty(waitForReceiver) || "0".equals(waitForReceiver)) {
						tvTabWaitReceiveNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitReceiveNum.setVisibility(View.VISIBLE);
						tvTabWaitReceiveNum.setText(waitForReceiver);
					}
					
					if (TextUtils.isEmpty(waitForEvaluation) || "0".equals(waitForEvaluation)) {
						tvTabWaitPinjiaNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitPinjiaNum.setVisibility(View.VISIBLE);
						tvTabWaitPinjiaNum.setText(waitForEvaluation);
					}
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
		setContentView(R.layout.store_order_manager_list_activity);
		
		resources = getResources();
		
		try {
			// getIntExtra returns 0 when the extra is absent, which opens the all tab.
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initViews();
		
		/** 根据从哪里进入的不同，选中不同的Tab */
		switch (from) {
		case 0:
			tvTabAll.performClick();
			break;
		case 1:
			tvTabWaitPay.performClick();
			break;
		case 2:
			tvTabWaitSend.performClick();
			break;
		case 3:
			tvTabWaitReceive.performClick();
			break;
		case 4:
			tvTabWaitPinjia.performClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up and wires every view. It must run before any tab click, since onClick, the
	 * listeners and myHandler all use these fields.
	 */
	private void initViews() {
		
		/** 初始化Title bar */
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		
		tvBack.setOnClickListener(this);
		tvTitle.setText("订单管理");
		
		/** 初始化标签栏 */
		tvTabAll = (TextView)findViewById(R.id.textview_tab_all);
		tvTabWaitPay = (TextView)findViewById(R.id.textview_tab_wait_pay);
		tvTabWaitSend = (TextView)findViewById(R.id.textview_tab_wait_send);
		tvTabWaitReceive = (TextView)findViewById(R.id.textview_tab_wait_receiver);
		tvTabWaitPinjia = (TextView)findViewById(R.id.textview_tab_wait_pingjia);
		
		viewTabAll = findViewById(R.id.view_tab_all);
		viewTabWaitPay = findViewById(R.id.view_tab_wait_pay);
		viewTabWaitSend = findViewById(R.id.view_tab_wait_send);
		viewTabWaitReceive = findViewById(R.id.view_tab_wait_receiver);
		viewTabWaitPinjia = findViewById(R.id.view_tab_wait_pingjia);
		
		tvTabAllNum=(TextView)findViewById(R.id.textview_tab_all_num);
		tvTabWaitPayNum=(TextView)findViewById(R.id.textview_tab_wait_pay_num);
		tvTabWaitSendNum=(TextView)findViewById(R.id.textview_tab_wait_send_num);
		tvTabWaitReceiveNum=(TextView)findViewById(R.id.textview_tab_wait_receiver_num);
		tvTabWaitPinjiaNum=(TextView)findViewById(R.id.textview_tab_wait_pingjia_num);
		
		tvTabAll.setOnClickListener(this);
		tvTabWaitPay.setOnClickListener(this);
		tvTabWaitSend.setOnClickListener(this);
		tvTabWaitReceive.setOnClickListener(this);
		tvTabWaitPinjia.setOnClickListener(this);
		
		/** 设置mPullToRefreshListViewAll */
		mPullToRefreshListViewAll = (PullToRefreshExpandableListView)findViewById(R.id.pull_refresh_list_all);
		// Pull up appends the next page: the list is kept and the thread requests the tab's
		// current page counter.
		mPullToRefreshListViewAll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullUpToRefresh");
				
				new GetStoreListThread().start();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullDownToRefresh");
				
				// Pull down empties the tab and restarts at page 1. The adapter is notified after
				// the clear so the list drops its rows, then it is detached so REFRESH_VIEW builds
				// a fresh one. The new load raises the tab's entry in loads, so a still-running
				// older load is ignored.
				parentListAll.clear();
				childListAll.clear();
				pageAll = 1;
				
				if (adapterAll != null) {					
					adapterAll.notifyDataSetChanged();
					adapterAll = null;
					expandableListViewAll.setAdapter(adapterAll);
				}
				
				new GetStoreListThread().start();
				
			}
		});
		
		/** 设置mPullToRefreshListViewWaitPay */
		mPullToRefreshListViewWaitPay = (PullToRefreshExpandableListView)findViewById(R.id.pull_refresh_list_wait_pay);
		// The other four tabs repeat the same pull-up and pull-down handling, each on its own
		// list, map, page counter and adapter.
		mPullToRefreshListViewWaitPay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullUpToRefresh");
				
				new GetStoreListThread().start();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullDownToRefresh");
				
				pageWaitPay = 1;
				parentListWaitPay.clear();
				childListWaitPay.clear();
				
				if(adapterWaitPay != null){					
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitPay.setAdapter(adapterWaitPay );
				}
				
				new GetStoreListThread().start();
			}
		});
		
		/** 设置mPullToRefreshListViewWaitSend */
		mPullToRefreshListViewWaitSend = (PullToRefreshExpandableListView)findViewById(R.id.pull_refresh_list_wait_send);
		mPullToRefreshListViewWaitSend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullUpToRefresh");
				
				new GetStoreListThread().start();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullDownToRefresh"); 
				
				pageWaitSend = 1;
				parentListWaitSend.clear();
				childListWaitSend.clear();
				
				if(adapterWaitSend != null){					
					adapterWaitSend.notifyDataSetChanged();
					adapterWaitSend = null;
					expandableListViewWaitSend.setAdapter(adapterWaitSend);
				}
				
				new GetStoreListThread().start();
			}
		});
		
		/** 设置mPullToRefreshListViewWaitReceive */
		mPullToRefreshListViewWaitReceive = (PullToRefreshExpandableListView)findViewById(R.id.pull_refresh_list_wait_receiver);
		mPullToRefreshListViewWaitReceive.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullUpToRefresh");
				
				new GetStoreListThread().start();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullDownToRefresh");
				
				pageWaitReceive = 1;
				parentListWaitReceiver.clear();
				childListWaitReceiver.clear();
				
				if(adapterWaitRecieve != null){					
					adapterWaitRecieve.notifyDataSetChanged();
					adapterWaitRecieve = null;
					expandableListViewWaitReceive.setAdapter(adapterWaitRecieve);
				}
				
				new GetStoreListThread().start();
			}
		});
		
		/** 设置mPullToRefreshListViewWaitPinjia */
		mPullToRefreshListViewWaitPinjia = (PullToRefreshExpandableListView)findViewById(R.id.pull_refresh_list_wait_pingjia);
		mPullToRefreshListViewWaitPinjia.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullUpToRefresh");
				
				new GetStoreListThread().start();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				LogUtils.logDebug("****onPullDownToRefresh");
				
				pageWaitPingjia = 1;
				parentListWaitPinjia.clear();
				childListWaitPinjia.clear();
				
				if(adapterWaitPingjia != null){					
					adapterWaitPingjia.notifyDataSetChanged();
					adapterWaitPingjia = null;
					expandableListViewWaitPinjia.setAdapter(adapterWaitPingjia);
				}
				
				new GetStoreListThread().start();
			}
		});
				
		// These are the ExpandableListViews wrapped by the pull views; the listeners below and
		// REFRESH_VIEW work on them.
		expandableListViewAll = (ExpandableListView)mPullToRefreshListViewAll.getRefreshableView();
		expandableListViewWaitPay = (ExpandableListView)mPullToRefreshListViewWaitPay.getRefreshableView();
		expandableListViewWaitSend = (ExpandableListView)mPullToRefreshListViewWaitSend.getRefreshableView();
		expandableListViewWaitReceive = (ExpandableListView)mPullToRefreshListViewWaitReceive.getRefreshableView();
		expandableListViewWaitPinjia = (ExpandableListView)mPullToRefreshListViewWaitPinjia.getRefreshableView();
		
		// Starts on the all list; onClick later hides and shows lists per tab.
		mPullToRefreshListViewAll.setVisibility(View.VISIBLE);
		mPullToRefreshListViewWaitPay.setVisibility(View.GONE);
		mPullToRefreshListViewWaitSend.setVisibility(View.GONE);
		mPullToRefreshListViewWaitReceive.setVisibility(View.GONE);
		mPullToRefreshListViewWaitPinjia.setVisibility(View.GONE);
		
		expandableListViewAll.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Returning true consumes the tap, so users can neither collapse nor expand
				// groups; REFRESH_VIEW keeps them all expanded.
				return true;
			}
		});
		
		expandableListViewWaitPay.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				return true;
			}
		});
		
		expandableListViewWaitSend.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				return true;
			}
		});
		
		expandableListViewWaitReceive.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				return true;
			}
		});
		
		expandableListViewWaitPinjia.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				return true;
			}
		});
		
		// A tap on any child row opens the order's detail screen with the order and its goods
		// list; goods rows and the totals row behave alike because childPosition is not read. The
		// ArrayList cast holds because GetStoreListThread stores ArrayList instances. A RESULT_OK
		// from that screen reloads the current tab through onActivityResult.
		expandableListViewAll.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(StoreOrderManagerListActivity.this, StoreOrderDetailActivity.class);
					intent.putExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_STORE, (Serializable) parentListAll.get(groupPosition));
					intent.putParcelableArrayListExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_GOODS_LIST, (ArrayList<OrderGoods>) childListAll.get(parentListAll.get(groupPosition).getId()));
					StoreOrderManagerListActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		// Same detail launch for the other tabs, each reading its own list and map.
		expandableListViewWaitPay.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(StoreOrderManagerListActivity.this, StoreOrderDetailActivity.class);
					intent.putExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_STORE, (Serializable) parentListWaitPay.get(groupPosition));
					intent.putParcelableArrayListExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_GOODS_LIST, (ArrayList<OrderGoods>) childListWaitPay.get(parentListWaitPay.get(groupPosition).getId()));
					StoreOrderManagerListActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		expandableListViewWaitSend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(StoreOrderManagerListActivity.this, StoreOrderDetailActivity.class);
					intent.putExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_STORE, (Serializable) parentListWaitSend.get(groupPosition));
					intent.putParcelableArrayListExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_GOODS_LIST, (ArrayList<OrderGoods>) childListWaitSend.get(parentListWaitSend.get(groupPosition).getId()));
					StoreOrderManagerListActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		expandableListViewWaitReceive.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(StoreOrderManagerListActivity.this, StoreOrderDetailActivity.class);
					intent.putExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_STORE, (Serializable) parentListWaitReceiver.get(groupPosition));
					intent.putParcelableArrayListExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_GOODS_LIST, (ArrayList<OrderGoods>) childListWaitReceiver.get(parentListWaitReceiver.get(groupPosition).getId()));
					StoreOrderManagerListActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		expandableListViewWaitPinjia.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(StoreOrderManagerListActivity.this, StoreOrderDetailActivity.class);
					intent.putExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_STORE, (Serializable) parentListWaitPinjia.get(groupPosition));
					intent.putParcelableArrayListExtra(StoreOrderDetailActivity.INTENT_KEY_ORDER_GOODS_LIST, (ArrayList<OrderGoods>) childListWaitPinjia.get(parentListWaitPinjia.get(groupPosition).getId()));
					StoreOrderManagerListActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		/** 初始化搜索栏控件 */
		etKeywords = (EditText)findViewById(R.id.edittext_keywords);
		tvSearch = (TextView)findViewById(R.id.textview_search);
		
		tvSearch.setOnClickListener(this);
		
		etKeywords.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				try {					
					// Only copies the text. Nothing loads until a search, pull or tab load, and
					// each of those reads keywords when it sends its request.
					keywords = s.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// The status badges stay hidden until GetBookingOrderNumThread reports counts.
		tvTabWaitPayNum.setVisibility(View.INVISIBLE);
		tvTabWaitSendNum.setVisibility(View.INVISIBLE);
		tvTabWaitReceiveNum.setVisibility(View.INVISIBLE);
		tvTabWaitPinjiaNum.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Counts are fetched again on every resume, including a return from the detail screen, so
		// the badges follow order changes.
		new GetBookingOrderNumThread().start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK leaves the lists as they are; RESULT_OK with either
		// request code reloads only the current tab.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_PAY:
				try {
						resetCurrentTabData();	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUESTCODE_EVALUATION:
				
				try {								
					resetCurrentTabData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Clears the selected tab's orders, goods map and page counter, detaches its adapter and
	 * starts a load of page 1, while other tabs keep what they have loaded. Search,
	 * onActivityResult and DEAL_ORDER_SUCCESS all use it.
	 */
	private void resetCurrentTabData() {
		
		try {
			switch (type) {
			case 0:
				parentListAll.clear();
				childListAll.clear();
				pageAll = 1;
				
				if (adapterAll != null) {					
					adapterAll.notifyDataSetChanged();
					adapterAll = null;
					expandableListViewAll.setAdapter(adapterAll);
				}
				
				new GetStoreListThread().start();
				break;
			case 1:
				pageWaitPay = 1;
				parentListWaitPay.clear();
				childListWaitPay.clear();
				
				if(adapterWaitPay != null){					
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitPay.setAdapter(adapterWaitPay );
				}
				
				new GetStoreListThread().start();
				break;
			case 2:
				pageWaitSend = 1;
				parentListWaitSend.clear();
				childListWaitSend.clear();
				
				if(adapterWaitSend != null){					
					adapterWaitSend.notifyDataSetChanged();
					adapterWaitSend = null;
					expandableListViewWaitSend.setAdapter(adapterWaitSend);
				}
				
				new GetStoreListThread().start();
				break;
			case 3:
				pageWaitReceive = 1;
				parentListWaitReceiver.clear();
				childListWaitReceiver.clear();
				
				if(adapterWaitRecieve != null){					
					adapterWaitRecieve.notifyDataSetChanged();
					adapterWaitRecieve = null;
					expandableListViewWaitReceive.setAdapter(adapterWaitRecieve);
				}
				
				new GetStoreListThread().start();
				break;
			case 4:
				pageWaitPingjia = 1;
				parentListWaitPinjia.clear();
				childListWaitPinjia.clear();
				
				if(adapterWaitPingjia != null){					
					adapterWaitPingjia.notifyDataSetChanged();
					adapterWaitPingjia = null;
					expandableListViewWaitPinjia.setAdapter(adapterWaitPingjia);
				}
				
				new GetStoreListThread().start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Like resetCurrentTabData, it resets only the one tab chosen by type.
	 */
	private void resetAllTabData() {
		try {
			switch (type) {
			case 0:
				parentListAll.clear();
				childListAll.clear();
				pageAll = 1;
				
				if (adapterAll != null) {					
					adapterAll.notifyDataSetChanged();
					adapterAll = null;
					expandableListViewAll.setAdapter(adapterAll);
				}
				
				new GetStoreListThread().start();
				break;
			case 1:
				pageWaitPay = 1;
				parentListWaitPay.clear();
				childListWaitPay.clear();
				
				if(adapterWaitPay != null){					
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitPay.setAdapter(adapterWaitPay );
				}
				
				new GetStoreListThread().start();
				break;
			case 2:
				pageWaitSend = 1;
				parentListWaitSend.clear();
				childListWaitSend.clear();
				
				if(adapterWaitPay != null){					
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitSend.setAdapter(adapterWaitPay);
				}
				
				new GetStoreListThread().start();
				break;
			case 3:
				pageWaitReceive = 1;
				parentListWaitReceiver.clear();
				childListWaitReceiver.clear();
				
				if(adapterWaitPay != null){					
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitReceive.setAdapter(adapterWaitPay);
				}
				
				new GetStoreListThread().start();
				break;
			case 4:
				pageWaitPingjia = 1;
				parentListWaitPinjia.clear();
				childListWaitPinjia.clear();
				
				if(adapterWaitPingjia != null){					
					adapterWaitPingjia.notifyDataSetChanged();
					adapterWaitPingjia = null;
					expandableListViewWaitPinjia.setAdapter(adapterWaitPingjia);
				}
				
				new GetStoreListThread().start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				
				finish();					
				break;
			case R.id.textview_search:
				
				// Search reloads only the current tab from page 1 with the current keywords; other
				// tabs keep the results of their earlier loads until reloaded.
				resetCurrentTabData();
				break;
			case R.id.textview_tab_all:
				
				// resetTab first hides every list and indicator. type is then set before any
				// GetStoreListThread is built, since the thread captures type on construction.
				resetTab();
				type = 0;
				
				/**修改标签栏颜色*/
				tvTabAll.setTextColor(getResources().getColor(R.color.blue_order_tab));
				
				/**显示对应的View*/
				mPullToRefreshListViewAll.setVisibility(View.VISIBLE);
				viewTabAll.setVisibility(View.VISIBLE);
				
				// A load starts only when the tab is empty, so returning to a tab keeps its loaded
				// pages.
				if(parentListAll == null || parentListAll.size() < 1){
					new GetStoreListThread().start();
				}
				
				break;
			case R.id.textview_tab_wait_pay:
				
				resetTab();
				type = 1;
				
				/**修改标签栏颜色*/
				tvTabWaitPay.setTextColor(getResources().getColor(R.color.blue_order_tab));
				
				/**显示对应的View*/
				mPullToRefreshListViewWaitPay.setVisibility(View.VISIBLE);
				viewTabWaitPay.setVisibility(View.VISIBLE);
				
				if(parentListWaitPay == null || parentListWaitPay.size() < 1){
					new GetStoreListThread().start();
				}
				
				break;
			case R.id.textview_tab_wait_send:
				
				resetTab();
				type = 2;
				
				/**修改标签栏颜色*/
				tvTabWaitSend.setTextColor(getResources().getColor(R.color.blue_order_tab));
				
				/**显示对应的View*/
				mPullToRefreshListViewWaitSend.setVisibility(View.VISIBLE);
				viewTabWaitSend.setVisibility(View.VISIBLE);
				
				if(parentListWaitSend == null || parentListWaitSend.size() < 1){
					new GetStoreListThread().start();
				}
				
				break;
			case R.id.textview_tab_wait_receiver:
				
				resetTab();
				type = 3;
				
				/**修改标签栏颜色*/
				tvTabWaitReceive.setTextColor(getResources().getColor(R.color.blue_order_tab));
				
				/**显示对应的View*/
				mPullToRefreshListViewWaitReceive.setVisibility(View.VISIBLE);
				viewTabWaitReceive.setVisibility(View.VISIBLE);
				
				if(parentListWaitReceiver == null || parentListWaitReceiver.size() < 1){
					new GetStoreListThread().start();
				}
				
				break;
			case R.id.textview_tab_wait_pingjia:
				
				resetTab();
				type = 4;
				
				/**修改标签栏颜色*/
				tvTabWaitPinjia.setTextColor(getResources().getColor(R.color.blue_order_tab));
				
				/**显示对应的View*/
				mPullToRefreshListViewWaitPinjia.setVisibility(View.VISIBLE);
				viewTabWaitPinjia.setVisibility(View.VISIBLE);
				
				if(parentListWaitPinjia == null || parentListWaitPinjia.size() < 1){
					new GetStoreListThread().start();
				}
				
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Puts every tab in the unselected look: black label, hidden indicator, list GONE. Callers
	 * then mark one tab as selected.
	 */
	private void resetTab() {
		/**修改标签栏颜色*/
		tvTabAll.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitPay.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitSend.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitReceive.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitPinjia.setTextColor(getResources().getColor(R.color.black));
		
		/**隐藏所有的View*/
		viewTabAll.setVisibility(View.INVISIBLE);
		viewTabWaitPay.setVisibility(View.INVISIBLE);
		viewTabWaitSend.setVisibility(View.INVISIBLE);
		viewTabWaitReceive.setVisibility(View.INVISIBLE);
		viewTabWaitPinjia.setVisibility(View.INVISIBLE);
		
		/** 隐藏所有的listview */
		mPullToRefreshListViewAll.setVisibility(View.GONE);
		mPullToRefreshListViewWaitPay.setVisibility(View.GONE);
		mPullToRefreshListViewWaitSend.setVisibility(View.GONE);
		mPullToRefreshListViewWaitReceive.setVisibility(View.GONE);
		mPullToRefreshListViewWaitPinjia.setVisibility(View.GONE);
	}
	
	/**
	 * Adapter over one tab's order list and goods map: each group is an order, and its children
	 * are its goods followed by one totals row. The list and map are the activity's own objects,
	 * so changes to them show here once the adapter is notified.
	 */
	public class BaesExpandableAdapter extends BaseExpandableListAdapter{
		private List<OrderStore> parentList;
		private Map<String, List<OrderGoods>> childList;
		private Context context = null;
	
		public BaesExpandableAdapter(Context context, List<OrderStore> parentList, Map<String, List<OrderGoods>> childList){
			this.context = context ;
			this.childList = childList;
			this.parentList = parentList;
		}
	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(parentList.get(groupPosition).getId());
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition){
			return childPosition;
		}
	
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			LogUtils.logDebug("****child position="+childPosition);
			// The log line already reads the group's goods list from the map, so a missing entry
			// fails here before any row is built.
			LogUtils.logDebug("***chilid list size="+childList.size()+",parent size="+parentList.size()+",all child size="+childList.get(parentList.get(groupPosition).getId()).size());
			
			/** 最后一行显示订单统计，其余行显示商品 */
			return childPosition == childList.get(parentList.get(groupPosition).getId()).size() ? getGenericViewStatistical(parentList.get(groupPosition),(ArrayList<OrderGoods>) childList.get(parentList.get(groupPosition).getId())) : getGenericView(childList.get(parentList.get(groupPosition).getId()).get(childPosition));
		}
	
		@Override
		public int getChildrenCount(int groupPosition){
			// Each group has one more child than it has goods: the extra last row is the order
			// statistics row. With 3 goods this returns 4; positions 0 to 2 are goods and 3 is the
			// statistics row. An order with no goods still gets 1 row, the statistics alone. Every
			// group's id must have a list in childList, which GetStoreListThread ensures by
			// loading one, possibly empty, for every order it loads.
			return childList.get(parentList.get(groupPosition).getId()).size()+1;
		}
	
		@Override
		public Object getGroup(int groupPosition){
			return parentList.get(groupPosition);
		}
	
		@Override
		public int getGroupCount(){
			// One group per loaded order, so an empty list shows no rows.
			return parentList.size();
		}
	
		@Override
		public long getGroupId(int groupPosition){
			return groupPosition;
		}
	
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent){
			
			// convertView is ignored, so each call inflates a new row; it shows the store name and
			// the order's sn.
			View view = LayoutInflater.from(context).inflate(R.layout.parentitem_order, null);
			TextView textviewStoreName = (TextView)view.findViewById(R.id.textview_item_store_name);
			TextView textviewOrderNum = (TextView)view.findViewById(R.id.textview_item_order_num);
			
			textviewStoreName.setText(parentList.get(groupPosition).getStoreName());
			textviewOrderNum.setText(parentList.get(groupPosition).getSn());
			
			try {
				// Setting a click listener makes the name view clickable, so taps on it go to this
				// empty listener instead of the group row.
				textviewStoreName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	
		@Override
		public boolean hasStableIds(){
			return false;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true keeps goods and totals rows enabled, so their taps reach
			// onChildClick.
			return true;
		}
		
		
		public View getGenericView(OrderGoods orderGoods) {
			// Builds one goods row: name, price after a " ￥" prefix, specification, and an image
			// that ImageLoader fetches asynchronously from a fixed base address plus the goods
			// image path, with options built from warranty_item_icon.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_goods, null);
			HolderView holderView = new HolderView();
			
			holderView.mTextViewName = (TextView)view.findViewById(R.id.textview_item_title);
			holderView.mTextViewSpecification = (TextView)view.findViewById(R.id.textview_item_specification);
			holderView.mTextViewPrice = (TextView)view.findViewById(R.id.textview_item_price);
			holderView.mImageViewIcon = (ImageView)view.findViewById(R.id.imageview_item_icon);
			
			try {
				holderView.mTextViewName.setText(orderGoods.getName());
				holderView.mTextViewPrice.setText(" ￥"+orderGoods.getPrice());
				holderView.mTextViewSpecification.setText(orderGoods.getSpecification());
				
				ImageLoader.getInstance().displayImage("http://www.shop.example/"+orderGoods.getImage(), holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
			} catch (Exception e) {
				// Errors while filling the row are printed and the row is returned partly filled.
				e.printStackTrace();
			}
			
			return view;
		}
		
		public View getGenericViewStatistical(OrderStore orderStore,ArrayList<OrderGoods> orderGoods){
			// Totals row: the order amount after the same " ￥" prefix, and the goods count that
			// GetStoreListThread set as the sum of item quantities.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_store_order_manager_statistical, null);
			HolderViewStatistical holderView = new HolderViewStatistical();
			
			holderView.mTextViewTotalQuantity = (TextView)view.findViewById(R.id.textview_item_total_num);
			holderView.mTextViewTotalPrice = (TextView)view.findViewById(R.id.textview_item_total_price);
			
			try {
				holderView.mTextViewTotalPrice.setText(" ￥"+orderStore.getOrderAmount());
				holderView.mTextViewTotalQuantity.setText(orderStore.getGoodsCount()+"");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return view;
		}
		
		/**
		 * Plain adapter over categories: each position inflates a new gradchilditem row showing
		 * the category name, and getItem and getItemId both return the position.
		 */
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
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.gradchilditem, null);
				TextView textview = (TextView) view.findViewById(R.id.textchild);
				textview.setText(value.get(position).getName());
				return view;
			}
		}
	}
	
	/**
	 * Holds the views found in one inflated goods row while it is filled; it is not stored on the
	 * view, so each new row looks its views up again.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewSpecification;
		private TextView mTextViewPrice;
		
		private TextView mTextViewStoreName;
		private TextView mTextViewHasProduct;
		private TextView mTextViewDelete;
		private ImageView mImageViewIcon;
	}
	
	/**
	 * Holds the views of one totals row while it is filled, in the same way.
	 */
	private class HolderViewStatistical {
		private TextView mTextViewTotalQuantity;
		private TextView mTextViewTotalPrice;
		
		private TextView mTextViewPay;
		private TextView mTextViewCancelOrder;
		private TextView mTextViewWaitSend;
		private TextView mTextViewApplyAfterSale;
		private TextView mTextViewSureReceiver;
		private TextView mTextViewDeleteOrder;
		private TextView mTextViewPinjiaOrder;
	}
	
	/**
	 * Loads the next page of orders for the tab in type when the load is created and hands it and
	 * the page step to REFRESH_VIEW, which applies them to that tab if no later load of the tab has
	 * started.
	 */
	private class GetStoreListThread extends Thread{
		/**
		 * Field initializers run in the constructor, on the thread that calls new, so type and the
		 * load number are fixed when the load is created, not when run starts.
		 */
		private final int type = StoreOrderManagerListActivity.this.type;
		private final int load = ++loads[type];
		/**
		 * Orders and goods are collected on the worker thread and handed over whole in the
		 * REFRESH_VIEW message, so the shared lists change only on the handler's thread.
		 */
		private List<OrderStore> loaded = new ArrayList<OrderStore>();
		private Map<String, List<OrderGoods>> loadedGoods = new HashMap<String, List<OrderGoods>>();
		
		@Override
		public void run() {
			
			super.run();
			
			// The dialog request goes first, so even the no-network exit has a dialog to dismiss.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String desc = null;
			// advance becomes 1 only when the page held orders; the handler adds it to the tab's
			// page counter.
			int advance = 0;
			
			try {
				boolean b = Utils.getNetWorkStatus(StoreOrderManagerListActivity.this);
				// With no network REFRESH_VIEW redraws the lists as they were, which also ends the
				// pull, and the page counters stay unchanged.
				if (!b) {
					desc = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = desc;
					myHandler.sendMessage(msg2);
					
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String result = "";
				// type picks both the status filter sent to the server, as its decimal string, and
				// the page counter. REFRESH_VIEW reads it again to store the results, so both reads
				// must see the same tab for results to land in the list they were requested for.
				if(type==0){
					// Each request sends the user's uid and access token, the status filter, the
					// tab's page counter as read when run executes, the fixed page size from
					// MyApplication and the keywords.
					result = WrapperInterFace.orderSellerList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), type+"", pageAll,  MyApplication.DEFAULT_PAGE_COUNT,keywords);
					
				} else if(1==type){
					result = WrapperInterFace.orderSellerList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), type+"", pageWaitPay,  MyApplication.DEFAULT_PAGE_COUNT,keywords);
				} else if(2==type){
					result = WrapperInterFace.orderSellerList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), type+"", pageWaitSend,  MyApplication.DEFAULT_PAGE_COUNT,keywords);
				} else if(3==type){
					result = WrapperInterFace.orderSellerList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), type+"", pageWaitReceive,  MyApplication.DEFAULT_PAGE_COUNT,keywords);
				} else if(4==type){
					result = WrapperInterFace.orderSellerList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), type+"", pageWaitPingjia,  MyApplication.DEFAULT_PAGE_COUNT,keywords);
				}
				
				// An empty response changes nothing: advance stays 0 and REFRESH_VIEW merges no
				// orders.
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// status 0 means success, with the orders under result.order_list. A missing
					// or empty order_list leaves advance at 0, so the next pull up asks for the
					// same page again.
					if(status == 0){
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.optJSONArray("order_list");
						if(jsonArrayResult != null && jsonArrayResult.length()>0){
							
							int size = jsonArrayResult.length();
							OrderStore orderStore = null;
							
							JSONObject jsonObjectStore = null;
							for(int i=0;i<size;i++){
								jsonObjectStore = (JSONObject)jsonArrayResult.get(i);
								orderStore = new OrderStore();
								// optString returns "" for any missing key, so absent fields
								// become empty strings rather than failing the parse.
								orderStore.setId(jsonObjectStore.optString("order_id"));
								orderStore.setSn(jsonObjectStore.optString("order_sn"));
								orderStore.setStoreName(jsonObjectStore.optString("seller_name"));
								orderStore.setType(jsonObjectStore.optString("type"));
								orderStore.setExtension(jsonObjectStore.optString("extension"));
								orderStore.setPaymentName(jsonObjectStore.optString("payment_name"));
								orderStore.setGoodsAmount(jsonObjectStore.optString("goods_amount"));
								orderStore.setDiscount(jsonObjectStore.optString("discount"));
								orderStore.setOrderAmount(jsonObjectStore.optString("order_amount"));
								orderStore.setInvoiceNo(jsonObjectStore.optString("invoice_no"));
								orderStore.setPayTime(jsonObjectStore.optString("pay_time"));
								orderStore.setShippingTime(jsonObjectStore.optString("shipping_time"));
								orderStore.setFinishedTime(jsonObjectStore.optString("finished_time"));
								orderStore.setEvaluationTime(jsonObjectStore.optString("evaluation_time"));
								orderStore.setEvaluationStatus(jsonObjectStore.optString("evaluation_status"));
								orderStore.setStatus(jsonObjectStore.optString("status"));
								orderStore.setBuyerId(jsonObjectStore.optString("buyer_id"));
								orderStore.setBuyerName(jsonObjectStore.optString("buyer_name"));
								orderStore.setBuyerEmai(jsonObjectStore.optString("buyer_email"));
								orderStore.setPaymentId(jsonObjectStore.optString("payment_id"));
								orderStore.setPaymentCode(jsonObjectStore.optString("payment_code"));
								orderStore.setOutTradeSn(jsonObjectStore.optString("out_trade_sn"));
								orderStore.setPayMessage(jsonObjectStore.optString("pay_message"));
								orderStore.setPostscript(jsonObjectStore.optString("postscript"));
								orderStore.setPayAlter(jsonObjectStore.optString("pay_alter"));
								orderStore.setConsignee(jsonObjectStore.optString("consignee"));
								orderStore.setRegionId(jsonObjectStore.optString("region_id"));
								orderStore.setRegionName(jsonObjectStore.optString("region_name"));
								orderStore.setAddress(jsonObjectStore.optString("address"));
								orderStore.setZipcode(jsonObjectStore.optString("zipcode"));
								orderStore.setPhoneTel(jsonObjectStore.optString("phone_tel"));
								orderStore.setPhoneMobile(jsonObjectStore.optString("phone_mob"));
								orderStore.setShippingName(jsonObjectStore.optString("shipping_name"));
								orderStore.setShippingFee(jsonObjectStore.optString("shipping_fee"));
								orderStore.setAddTime(jsonObjectStore.optString("add_time"));
								
								// count totals the goods quantities for the totals row. Example:
								// quantities "2" and "3" give "5"; a quantity that does not parse
								// as an int is skipped and adds nothing.
								int count = 0;
								/**订单下商品列表*/
								List<OrderGoods> mGoods = new ArrayList<OrderGoods>();
								JSONArray jsonArrayGoods = jsonObjectStore.optJSONArray("order_goods");
								if(jsonArrayGoods != null && jsonArrayGoods.length()>0){
									int size2 = jsonArrayGoods.length();
									OrderGoods orderGoods = null;
									
									JSONObject jsonObjectGood = null;
									for(int j=0;j<size2;j++){
										jsonObjectGood = (JSONObject)jsonArrayGoods.get(j);
										orderGoods = new OrderGoods();
										orderGoods.setId(jsonObjectGood.optString("goods_id"));
										orderGoods.setName(jsonObjectGood.optString("goods_name"));
										orderGoods.setImage(jsonObjectGood.optString("goods_image"));
										orderGoods.setPrice(jsonObjectGood.optString("price"));
										orderGoods.setCount(jsonObjectGood.optString("count"));
										orderGoods.setSpecification(jsonObjectGood.optString("specification"));
										orderGoods.setQuantity(jsonObjectGood.optString("quantity"));
										orderGoods.setComment(jsonObjectGood.optString("comment"));
										orderGoods.setRecId(jsonObjectGood.optString("rec_id"));
										orderGoods.setOrderId(jsonObjectGood.optString("order_id"));
										
										try {
											int quantity = Integer.parseInt(orderGoods.getQuantity());
											count += quantity;
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										mGoods.add(orderGoods);
									}
								}
								
								orderStore.setGoodsCount(count+"");
								
								loaded.add(orderStore);
								// Goods are keyed by order id. If two merged orders share an id,
								// the map keeps the later goods list and both groups show it.
								loadedGoods.put(orderStore.getId(), mGoods);
							}
							
							advance = 1;
						}
					}else {
						// A response without an error key makes getString throw, which leads to
						// the unknown-error toast below.
						jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the request or the JSON shows the unknown-error toast; advance
				// stays 0, so the page counter does not move.
				desc = resources.getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = desc;
				myHandler.sendMessage(msg2);
			}
			
			// REFRESH_VIEW is sent on success, on an empty page and after a caught exception
			// alike. It always ends the pull-to-refresh indicator and redraws with whatever has
			// been parsed so far.
			myHandler.obtainMessage(REFRESH_VIEW, load, advance, this).sendToTarget();
			// Sent after REFRESH_VIEW to the same handler, so the lists are redrawn before the
			// dialog closes.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Fetches the counts for the four status badges without a dialog or toast; with no network or
	 * a failed request the badges keep their last state.
	 */
	private class GetBookingOrderNumThread extends Thread{
		
		@Override
		public void run() {
			
			super.run();
			
			boolean getData = false;
			String desc = getString(R.string.error_unknow);
			
			try {
				boolean b = Utils.getNetWorkStatus(StoreOrderManagerListActivity.this);
				if (!b) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String result = WrapperInterFace.userUnread(MyApplication.user.getUid(), MyApplication.user.getAccessToken());
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						getData = true;
						
						JSONObject jsonObject2 =jsonObject.getJSONObject("result");
						// seller_order_count is read by index: 0 wait pay, 1 wait send, 2 wait
						// receive, 3 wait evaluation. optString gives "" for a missing index,
						// which the handler treats like zero and hides that badge.
						JSONArray jsonArray = jsonObject2.getJSONArray("seller_order_count");
							
						waitForPay = jsonArray.optString(0);
						waitForSend = jsonArray.optString(1);
						waitForReceiver = jsonArray.optString(2);
						waitForEvaluation = jsonArray.optString(3);
							
					}else{
						desc = jsonObject.getString("error");
					}
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				desc = getString(R.string.connection_error);
			} catch (Exception e) {
				e.printStackTrace();
				desc = getString(R.string.error_unknow);
			}
			
			// The four fields are written before this message is sent, so the handler reads the
			// new values.
			if(getData){
				myHandler.sendEmptyMessage(GET_ORDER_STATUS_NUM_SUCCESS);
			}
		}
	}
	
	/**
	 * Sends a confirm for one order's id through orderBuyerConfirm, with the same dialog and
	 * network check as the list load. Server status 0 sends DEAL_ORDER_SUCCESS, which reloads the
	 * current tab; otherwise the server's error text or the unknown-error string is toasted.
	 */
	private class ConfirmOrderThread extends Thread{
		private OrderStore orderStore = null;
		
		public ConfirmOrderThread(OrderStore orderStore){
			this.orderStore = orderStore;
		}
		
		@Override
		public void run() {
			
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean success = false;
			String desc = null;
			
			try {
				boolean b = Utils.getNetWorkStatus(StoreOrderManagerListActivity.this);
				if (!b) {
					desc = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = desc;
					myHandler.sendMessage(msg2);
					
					// With no network only the toast and the dismiss are sent; no request is made
					// and no tab is reloaded.
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String result = WrapperInterFace.orderBuyerConfirm(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), orderStore.getId());
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
					}else{
						desc = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				desc = resources.getString(R.string.error_unknow);
			}
			
			if(!success){
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = desc;
				myHandler.sendMessage(msg2);
			}else {
				myHandler.sendEmptyMessage(DEAL_ORDER_SUCCESS);
			}
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			
		}
		
	}
	
/**
 * Same flow as ConfirmOrderThread, but it calls orderBuyerCancel with the order's id.
 */
private class CancelOrderThread extends Thread{
	private OrderStore orderStore = null;
		
		public CancelOrderThread(OrderStore orderStore){
			this.orderStore = orderStore;
		}
		
		@Override
		public void run() {
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean success = false;
			String desc = null;
			
			try {
				boolean b = Utils.getNetWorkStatus(StoreOrderManagerListActivity.this);
				if (!b) {
					desc = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = desc;
					myHandler.sendMessage(msg2);
					
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String result = WrapperInterFace.orderBuyerCancel(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), orderStore.getId());
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0){
						success = true;
					}else{
						desc = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				desc = resources.getString(R.string.error_unknow);
			}
			
			if(!success){
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = desc;
				myHandler.sendMessage(msg2);
			}else {
				myHandler.sendEmptyMessage(DEAL_ORDER_SUCCESS);
			}
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
}
}
