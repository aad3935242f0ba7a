/*
 * Shows the signed-in user's orders in five tabs. Each tab has its own pull-to-refresh expandable
 * list, page counter, order list, goods map and adapter, and the user can cancel, pay for, confirm
 * or rate an order from its summary row. A tab click sets type, and each GetStoreListThread
 * captures that tab, fetches one page off the main thread and posts the parsed orders to
 * myHandler. myHandler appends them to the captured tab's lists, advances its page and rebuilds or
 * notifies all five adapters. Successful cancel or confirm, and a RESULT_OK return from payment or
 * evaluation, call resetCurrentTabData to reload page one. Badge counts are written into four
 * shared string fields by a background thread and shown by myHandler.
 */
package com.dream.smartcommunity;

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
import android.widget.ExpandableListView.OnGroupClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单列表Activity
 * 
 */
public class MyOrderListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult by the pay and rate buttons. onActivityResult
	 * reloads the current tab only when one of them comes back with RESULT_OK.
	 */
	public static final int REQUEST_CODE_PAY = 32;
	public static final int REQUESTCODE_EVALUATION = 17;

	/**
	 * Extra key whose int value onCreate reads to choose which tab is clicked first. A missing
	 * extra gives 0, the all-orders tab.
	 */
	public static String INTENT_KEY_FROM = "from";

	/**
	 * What codes posted by the worker threads to myHandler, so that all view changes happen on the
	 * main thread that created the handler.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;
	/**
	 * DEAL_ORDER_SUCCESS follows a successful cancel or confirm and makes myHandler reload the
	 * current tab. GET_ORDER_STATUS_NUM_SUCCESS makes it copy the four count strings into the tab
	 * badges.
	 */
	private static final int DEAL_ORDER_SUCCESS = 7;
	private static final int GET_ORDER_STATUS_NUM_SUCCESS = 8;

	/**
	 * At most one progress dialog is kept here. SHOW_PROGRESS_DIALOG closes and replaces any
	 * earlier one, so overlapping threads share a single dialog and the first
	 * DISMISS_PROGRESS_DIALOG to arrive hides it.
	 */
	private ProgressDialog mProgressDialog = null;

	private TextView tvBack = null;
	private TextView tvTitle = null;

	/**
	 * One pull-to-refresh list per tab. Only the selected tab's list is VISIBLE and the other four
	 * are GONE, which is why a pull always belongs to the tab held in type.
	 */
	private PullToRefreshExpandableListView mPullToRefreshListViewAll = null;
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitPay = null;
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitSend = null;
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitReceive = null;
	private PullToRefreshExpandableListView mPullToRefreshListViewWaitPinjia = null;

	private TextView tvTabAll = null;
	private TextView tvTabWaitPay = null;
	private TextView tvTabWaitSend = null;
	private TextView tvTabWaitReceive = null;
	private TextView tvTabWaitPinjia = null;

	/**
	 * Underline views below the tab labels. resetTab hides all of them and onClick shows the
	 * selected one.
	 */
	private View viewTabAll = null;
	private View viewTabWaitPay = null;
	private View viewTabWaitSend = null;
	private View viewTabWaitReceive = null;
	private View viewTabWaitPinjia = null;

	/**
	 * Count badges on the tabs. The all-orders badge is never shown, hidden or set by this code,
	 * while the other four follow the fetched counts.
	 */
	private TextView tvTabAllNum = null;
	private TextView tvTabWaitPayNum = null;
	private TextView tvTabWaitSendNum = null;
	private TextView tvTabWaitReceiveNum = null;
	private TextView tvTabWaitPinjiaNum = null;

	/**
	 * One adapter per tab. A null adapter means the next REFRESH_VIEW creates a new one over that
	 * tab's list and map and sets it on the list view.
	 */
	private BaseExpandableListAdapter adapterAll = null;
	private BaseExpandableListAdapter adapterWaitPay = null;
	private BaseExpandableListAdapter adapterWaitSend = null;
	private BaseExpandableListAdapter adapterWaitRecieve = null;
	private BaseExpandableListAdapter adapterWaitPingjia = null;

	private Resources resources = null;

	/**
	 * Each tab's orders in load order, plus its goods keyed by order id. The adapter looks up
	 * goods by the order's id, so every order in a list needs an entry in the matching map or the
	 * adapter throws.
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
	 * Inner list views taken from the pull-to-refresh wrappers in initViews. Adapters are set on
	 * these views and groups are expanded on them.
	 */
	private ExpandableListView expandableListViewAll = null;
	private ExpandableListView expandableListViewWaitPay = null;
	private ExpandableListView expandableListViewWaitSend = null;
	private ExpandableListView expandableListViewWaitReceive = null;
	private ExpandableListView expandableListViewWaitPinjia = null;

	private ProgressBar progressBar = null;

	/**
	 * Next page each tab will request, starting at 1. Pull-down and resetCurrentTabData put it
	 * back to 1, and myHandler adds 1 after a load that returned orders. For example, three
	 * non-empty loads on the wait-pay tab leave pageWaitPay at 4.
	 */
	private int pageAll = 1;
	private int pageWaitPay = 1;
	private int pageWaitSend = 1;
	private int pageWaitReceive = 1;
	private int pageWaitPingjia = 1;
	/**
	 * The number of loads started for each tab, by type. Only a tab's last load adds its orders, so
	 * a load still running when a pull, a reload or a return to that tab starts another adds nothing.
	 */
	private int[] loads = new int[5];

	// 0 全部 1 待付款 2 待发货 3 待收货 4待评价
	private int from = 0;

	/**
	 * Selected tab, 0 to 4 with the same numbering as from. onClick sets it, and it is read when a
	 * GetStoreListThread is constructed and by resetCurrentTabData.
	 */
	private int type = 0;

	// 未支付
	private String waitForPay;
	// 已支付、未发货
	private String waitForSend;
	// 待收货
	private String waitForReceiver;
	// 已完成、待评价
	private String waitForEvaluation;

	/**
	 * Reads the starting tab, builds the views, then simulates a click on that tab so onClick
	 * highlights it and starts the first load. A value outside 0 to 4 leaves the all-orders list
	 * visible from initViews, but with no tab highlighted and no load started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list_activity);
		resources = getResources();

		// If reading the extra fails, the exception is logged and from keeps its default of 0.
		try {
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();

		// performClick runs onClick at once on this thread, so type is set and the first load is
		// started before onCreate returns and before onResume fetches the counts.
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
	 * Finds the header, tab, underline, badge and list views. Attaches pull-down and pull-up
	 * handling to each tab's list, consumes group clicks, and starts with only the all-orders list
	 * shown and four badges hidden.
	 */
	@SuppressWarnings("unchecked")
	private void initViews() {

		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我的订单");
		tvTabAll = (TextView) findViewById(R.id.textview_tab_all);
		tvTabWaitPay = (TextView) findViewById(R.id.textview_tab_wait_pay);
		tvTabWaitSend = (TextView) findViewById(R.id.textview_tab_wait_send);
		tvTabWaitReceive = (TextView) findViewById(R.id.textview_tab_wait_receiver);
		tvTabWaitPinjia = (TextView) findViewById(R.id.textview_tab_wait_pingjia);

		viewTabAll = findViewById(R.id.view_tab_all);
		viewTabWaitPay = findViewById(R.id.view_tab_wait_pay);
		viewTabWaitSend = findViewById(R.id.view_tab_wait_send);
		viewTabWaitReceive = findViewById(R.id.view_tab_wait_receiver);
		viewTabWaitPinjia = findViewById(R.id.view_tab_wait_pingjia);

		tvTabAllNum = (TextView) findViewById(R.id.textview_tab_all_num);
		tvTabWaitPayNum = (TextView) findViewById(R.id.textview_tab_wait_pay_num);
		tvTabWaitSendNum = (TextView) findViewById(R.id.textview_tab_wait_send_num);
		tvTabWaitReceiveNum = (TextView) findViewById(R.id.textview_tab_wait_receiver_num);
		tvTabWaitPinjiaNum = (TextView) findViewById(R.id.textview_tab_wait_pingjia_num);

		tvTabAll.setOnClickListener(this);
		tvTabWaitPay.setOnClickListener(this);
		tvTabWaitSend.setOnClickListener(this);
		tvTabWaitReceive.setOnClickListener(this);
		tvTabWaitPinjia.setOnClickListener(this);

		// 设置上拉下滑刷新监听
		mPullToRefreshListViewAll = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list_all);
		// The new thread loads the tab in type. That matches this list's tab, because only the
		// selected tab's list is visible and can be pulled.
		mPullToRefreshListViewAll.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullDownToRefresh");
				// Clearing the lists and resetting the page before starting the thread makes the
				// new load request page 1 and append into empty lists.
				parentListAll.clear();
				childListAll.clear();

				pageAll = 1;

				// Notifying first tells the list its data is gone. Setting a null adapter then
				// detaches it, so myHandler builds a new adapter over the same lists when the
				// reload arrives.
				if (null != adapterAll) {
					adapterAll.notifyDataSetChanged();
					adapterAll = null;
					expandableListViewAll.setAdapter(adapterAll);
				}

				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// Pull-up requests the page counter's current value. myHandler advances it only
				// after a non-empty page.
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetStoreListThread().start();
			}
		});

		// Same pull-down and pull-up handling as the all-orders list, using the wait-pay tab's
		// page, lists and adapter.
		mPullToRefreshListViewWaitPay = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list_wait_pay);
		mPullToRefreshListViewWaitPay.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullDownToRefresh");

				pageWaitPay = 1;
				parentListWaitPay.clear();
				childListWaitPay.clear();

				if (null != adapterWaitPay) {
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitPay.setAdapter(adapterWaitPay);
				}

				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullUpToRefresh");
				new GetStoreListThread().start();
			}
		});

		// Same handling for the wait-send tab's page, lists and adapter.
		mPullToRefreshListViewWaitSend = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list_wait_send);
		mPullToRefreshListViewWaitSend.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullDownToRefresh");

				pageWaitSend = 1;
				parentListWaitSend.clear();
				childListWaitSend.clear();

				if (null != adapterWaitSend) {
					adapterWaitSend.notifyDataSetChanged();
					adapterWaitSend = null;
					expandableListViewWaitSend.setAdapter(adapterWaitSend);
				}

				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullUpToRefresh");
				new GetStoreListThread().start();
			}
		});

		// Same handling for the wait-receive tab. Its adapter field is adapterWaitRecieve.
		mPullToRefreshListViewWaitReceive = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list_wait_receiver);
		mPullToRefreshListViewWaitReceive.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullDownToRefresh");

				pageWaitReceive = 1;
				parentListWaitReceiver.clear();
				childListWaitReceiver.clear();

				if (null != adapterWaitRecieve) {
					adapterWaitRecieve.notifyDataSetChanged();
					adapterWaitRecieve = null;
					expandableListViewWaitReceive.setAdapter(adapterWaitRecieve);
				}

				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullUpToRefresh");
				new GetStoreListThread().start();
			}
		});

		// Same handling for the evaluation tab's pageWaitPingjia, lists and adapterWaitPingjia.
		mPullToRefreshListViewWaitPinjia = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list_wait_pingjia);
		mPullToRefreshListViewWaitPinjia.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullDownToRefresh");

				pageWaitPingjia = 1;
				parentListWaitPinjia.clear();
				childListWaitPinjia.clear();

				if (null != adapterWaitPingjia) {
					adapterWaitPingjia.notifyDataSetChanged();
					adapterWaitPingjia = null;
					expandableListViewWaitPinjia.setAdapter(adapterWaitPingjia);
				}

				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				LogUtils.logDebug("****onPullUpToRefresh");
				new GetStoreListThread().start();
			}
		});

		// getRefreshableView returns the ExpandableListView inside each wrapper. Adapters, group
		// listeners and expandGroup calls all go to these views.
		expandableListViewAll = mPullToRefreshListViewAll.getRefreshableView();
		expandableListViewWaitPay = mPullToRefreshListViewWaitPay.getRefreshableView();
		expandableListViewWaitSend = mPullToRefreshListViewWaitSend.getRefreshableView();
		expandableListViewWaitReceive = mPullToRefreshListViewWaitReceive.getRefreshableView();
		expandableListViewWaitPinjia = mPullToRefreshListViewWaitPinjia.getRefreshableView();

		// Initial state matching the default tab. onCreate's performClick then calls resetTab and
		// shows the requested tab.
		mPullToRefreshListViewAll.setVisibility(View.VISIBLE);
		mPullToRefreshListViewWaitPay.setVisibility(View.GONE);
		mPullToRefreshListViewWaitSend.setVisibility(View.GONE);
		mPullToRefreshListViewWaitReceive.setVisibility(View.GONE);
		mPullToRefreshListViewWaitPinjia.setVisibility(View.GONE);

		// Returning true consumes group clicks, so tapping an order header never collapses the
		// groups that myHandler expands after every load.
		expandableListViewAll.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				return true;
			}
		});

		expandableListViewWaitPay.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				return true;
			}
		});

		expandableListViewWaitSend.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				return true;
			}
		});

		expandableListViewWaitReceive.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				return true;
			}
		});

		expandableListViewWaitPinjia.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				return true;
			}
		});

		// These badges stay hidden until GET_ORDER_STATUS_NUM_SUCCESS shows the ones whose count
		// is present and not "0".
		tvTabWaitPayNum.setVisibility(View.INVISIBLE);
		tvTabWaitSendNum.setVisibility(View.INVISIBLE);
		tvTabWaitReceiveNum.setVisibility(View.INVISIBLE);
		tvTabWaitPinjiaNum.setVisibility(View.INVISIBLE);
	}

	/**
	 * Badge counts are fetched on every return to the foreground, including the first resume right
	 * after onCreate.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// 获取待付款，待收货等订单的数量
		new GetBookingOrderNumThread().start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancelled payment, keeps the current lists
		// and page as they are.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUESTCODE_EVALUATION:
				try {
					resetCurrentTabData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_PAY:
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
	 * 重置当前tab的数据
	 */
	private void resetCurrentTabData() {

		// 重置数据
		try {
			// For the tab in type, this does what that tab's pull-down does: the page goes back to
			// 1, the lists are cleared, the adapter is detached and a new load starts. If the user
			// switched tabs before this runs, the newly selected tab is the one reloaded.
			switch (type) {
			case 0:// 全部
				parentListAll.clear();
				childListAll.clear();

				pageAll = 1;

				if (null != adapterAll) {
					adapterAll.notifyDataSetChanged();
					adapterAll = null;
					expandableListViewAll.setAdapter(adapterAll);
				}

				new GetStoreListThread().start();
				break;
			case 1:// 待付款
				pageWaitPay = 1;
				parentListWaitPay.clear();
				childListWaitPay.clear();

				if (null != adapterWaitPay) {
					adapterWaitPay.notifyDataSetChanged();
					adapterWaitPay = null;
					expandableListViewWaitPay.setAdapter(adapterWaitPay);
				}

				new GetStoreListThread().start();
				break;
			case 2:// 待发货
				pageWaitSend = 1;
				parentListWaitSend.clear();
				childListWaitSend.clear();

				if (null != adapterWaitSend) {
					adapterWaitSend.notifyDataSetChanged();
					adapterWaitSend = null;
					expandableListViewWaitSend.setAdapter(adapterWaitSend);
				}

				new GetStoreListThread().start();
				break;
			case 3:// 待收货
				pageWaitReceive = 1;
				parentListWaitReceiver.clear();
				childListWaitReceiver.clear();

				if (null != adapterWaitRecieve) {
					adapterWaitRecieve.notifyDataSetChanged();
					adapterWaitRecieve = null;
					expandableListViewWaitReceive.setAdapter(adapterWaitRecieve);
				}

				new GetStoreListThread().start();
				break;
			case 4:// 待评价
				pageWaitPingjia = 1;
				parentListWaitPinjia.clear();
				childListWaitPinjia.clear();

				if (null != adapterWaitPingjia) {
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

		// 更新待处理订单的数量显示
		try {
			// The badge counts are fetched again so that they agree with the reloaded list after
			// an order changed status.
			new GetBookingOrderNumThread().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This handler is created during field initialization on the main thread, so handleMessage
	 * runs there. It is the only place where loaded orders are added to the tab lists and page
	 * counters advance.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// arg1 is the tab the load captured, arg2 the page step (0 or 1), and obj an array of
			// the parsed stores, the goods map and the load number.
			case REFRESH_VIEW:
				try {
					// Rows are appended only when obj carries data and its load number equals the
					// latest started for that tab. The empty REFRESH_VIEW sent when the network is
					// down skips this and only refreshes the views. For example, if a pull-down
					// starts load 3 while load 2 runs, load 2 posts 2 against loads[tab] = 3 and
					// its rows are dropped.
					if (msg.obj instanceof Object[] && (Integer) ((Object[]) msg.obj)[2] == loads[msg.arg1]) {
						List<OrderStore> loadedStores = (List<OrderStore>) ((Object[]) msg.obj)[0];
						Map<String, List<OrderGoods>> loadedGoods = (Map<String, List<OrderGoods>>) ((Object[]) msg.obj)[1];
						// Any arg1 other than 0 to 3 falls to the last branch and goes into the
						// evaluation tab's lists.
						if (msg.arg1 == 0) {
							parentListAll.addAll(loadedStores);
							childListAll.putAll(loadedGoods);
							pageAll += msg.arg2;
						} else if (1 == msg.arg1) {
							parentListWaitPay.addAll(loadedStores);
							childListWaitPay.putAll(loadedGoods);
							pageWaitPay += msg.arg2;
						} else if (2 == msg.arg1) {
							parentListWaitSend.addAll(loadedStores);
							childListWaitSend.putAll(loadedGoods);
							pageWaitSend += msg.arg2;
						} else if (3 == msg.arg1) {
							parentListWaitReceiver.addAll(loadedStores);
							childListWaitReceiver.putAll(loadedGoods);
							pageWaitReceive += msg.arg2;
						} else {
							parentListWaitPinjia.addAll(loadedStores);
							childListWaitPinjia.putAll(loadedGoods);
							pageWaitPingjia += msg.arg2;
						}
					}

					// All five tabs are refreshed, not only the loaded one. A null adapter, left
					// by a pull-down or reset, is replaced with a new one over the shared lists,
					// and a tab never loaded gets an adapter over its empty lists.
					if (null == adapterAll) {
						adapterAll = new BaesExpandableAdapter(MyOrderListActivity.this,
								parentListAll, childListAll);
						expandableListViewAll.setAdapter(adapterAll);
					} else {
						adapterAll.notifyDataSetChanged();
					}

					// Ends the pull animation. Calling it for every tab also covers a pull whose
					// load found no network.
					mPullToRefreshListViewAll.onRefreshComplete();

					if (null == adapterWaitPay) {
						adapterWaitPay = new BaesExpandableAdapter(MyOrderListActivity.this,
								parentListWaitPay, childListWaitPay);
						expandableListViewWaitPay.setAdapter(adapterWaitPay);
					} else {
						adapterWaitPay.notifyDataSetChanged();
					}

					mPullToRefreshListViewWaitPay.onRefreshComplete();

					if (null == adapterWaitSend) {
						adapterWaitSend = new BaesExpandableAdapter(MyOrderListActivity.this,
								parentListWaitSend, childListWaitSend);
						expandableListViewWaitSend.setAdapter(adapterWaitSend);
					} else {
						adapterWaitSend.notifyDataSetChanged();
					}

					mPullToRefreshListViewWaitSend.onRefreshComplete();

					if (null == adapterWaitRecieve) {
						adapterWaitRecieve = new BaesExpandableAdapter(MyOrderListActivity.this,
								parentListWaitReceiver, childListWaitReceiver);
						expandableListViewWaitReceive.setAdapter(adapterWaitRecieve);
					} else {
						adapterWaitRecieve.notifyDataSetChanged();
					}

					mPullToRefreshListViewWaitReceive.onRefreshComplete();

					if (null == adapterWaitPingjia) {
						adapterWaitPingjia = new BaesExpandableAdapter(MyOrderListActivity.this,
								parentListWaitPinjia, childListWaitPinjia);
						expandableListViewWaitPinjia.setAdapter(adapterWaitPingjia);
					} else {
						adapterWaitPingjia.notifyDataSetChanged();
					}

					mPullToRefreshListViewWaitPinjia.onRefreshComplete();

					// Every group is expanded after the adapters are set, so each order's goods
					// and summary row show without a tap, since group clicks are consumed. Each
					// tab has its own try, so a failure in one does not stop the others.
					try {
						int groupCount = adapterAll.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandableListViewAll.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						int groupCount = adapterWaitPay.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandableListViewWaitPay.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						int groupCount = adapterWaitSend.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandableListViewWaitSend.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						int groupCount = adapterWaitRecieve.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandableListViewWaitReceive.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						int groupCount = adapterWaitPingjia.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandableListViewWaitPinjia.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// A dialog still showing is closed and dropped before the new one is built from the
			// message text, so overlapping threads leave at most one dialog on screen.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(MyOrderListActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The reference is kept after dismissing, and the next SHOW_PROGRESS_DIALOG
					// replaces it.
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// When obj is null, toString throws, the catch logs it and no toast appears.
					Utils.showToast(MyOrderListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DEAL_ORDER_SUCCESS:
				try {
					// Reloads page one of the tab in type and refetches the badge counts after the
					// server accepted a cancel or confirm.
					resetCurrentTabData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_ORDER_STATUS_NUM_SUCCESS:
				try {

					// 待付款
					if (TextUtils.isEmpty(waitForPay) || "0".equals(waitForPay)) {
						tvTabWaitPayNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitPayNum.setVisibility(View.VISIBLE);
						tvTabWaitPayNum.setText(waitForPay);
					}

					// 待发货
					if (TextUtils.isEmpty(waitForSend) || "0".equals(waitForSend)) {
						tvTabWaitSendNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitSendNum.setVisibility(View.VISIBLE);
						tvTabWaitSendNum.setText(waitForSend);
					}

					// 待收货
					if (TextUtils.isEmpty(waitForReceiver) || "0".equals(waitForReceiver)) {
						tvTabWaitReceiveNum.setVisibility(View.INVISIBLE);
					} else {
						tvTabWaitReceiveNum.setVisibility(View.VISIBLE);
						tvTabWaitReceiveNum.setText(waitForReceiver);
					}

					// 待评价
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
		};
	};

	/**
	 * Holds the views of one goods row. A new holder is made for each row and never attached to
	 * the view, so rows are rebuilt on every call rather than recycled.
	 */
	private class HolderView {

		private TextView mTextViewDelete = null;
		private TextView mTextViewHasProduct = null;
		private TextView mTextViewStoreName = null;
		private TextView mTextViewName = null;
		private TextView mTextViewSpecification = null;
		private TextView mTextViewPrice = null;
		private ImageView mImageViewIcon = null;
	}

	/**
	 * Views of an order's summary row: the goods count, the total amount, and the action buttons
	 * that getGenericViewStatistical shows by order status.
	 */
	private class HolderViewStatistical {

		// 总数量
		private TextView mTextViewTotalQuantity = null;
		// 总价格
		private TextView mTextViewTotalPrice = null;
		// 取消订单
		private TextView mTextViewCancelOrder = null;
		// 支付
		private TextView mTextViewPay = null;
		// 等待发货
		private TextView mTextViewWaitSend = null;
		// 申请售后
		private TextView mTextViewApplyAfterSale = null;
		// 确认收货
		private TextView mTextViewSureReceiver = null;
		// 删除订单
		private TextView mTextViewDeleteOrder = null;
		// 评价
		private TextView mTextViewPinjiaOrder = null;
	}

	/**
	 * 自定义二级列表适配器
	 * 
	 * 
	 */
	public class BaesExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * The adapter keeps the activity's own list and map objects it was given, so rows that
		 * myHandler appends to them appear after notifyDataSetChanged without a new adapter.
		 */
		private Context context;
		private List<OrderStore> parentList;
		private Map<String, List<OrderGoods>> childList;

		public BaesExpandableAdapter(Context context, List<OrderStore> parentList,
				Map<String, List<OrderGoods>> childList) {

			this.context = context;
			this.childList = childList;
			this.parentList = parentList;
		}

		/**
		 * Returns the order's whole goods list, whatever childPosition is.
		 */
		public Object getChild(int groupPosition, int childPosition) {

			return childList.get(parentList.get(groupPosition).getId());
		}

		/**
		 * Ids are plain positions, consistent with hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		/**
		 * A new view is inflated on every call and convertView is ignored. For an order with 2
		 * goods, positions 0 and 1 give goods rows and position 2 gives the summary row.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			LogUtils.logDebug("****child position=" + childPosition);

			// This log line already reads the order's goods list from the map, so an order with no
			// entry throws here, before any view is built.
			LogUtils.logDebug("***chilid list size=" + childList.size() + ",parent size="
					+ parentList.size() + ",all child size="
					+ childList.get(parentList.get(groupPosition).getId()).size());

			// The child whose position equals the goods count is the summary row with totals and
			// action buttons, and every lower position is a goods row. The cast needs each map
			// value to be an ArrayList. That holds because GetStoreListThread builds an ArrayList
			// for every order.
			return (childPosition == childList.get(parentList.get(groupPosition).getId()).size()) ? getGenericViewStatistical(
					parentList.get(groupPosition),
					(ArrayList<OrderGoods>) childList.get(parentList.get(groupPosition).getId()))
					: getGenericView(childList.get(parentList.get(groupPosition).getId()).get(
							childPosition));
		}

		/**
		 * One more than the goods count, to leave room for the summary row. An order with no goods
		 * still has one child, its summary.
		 */
		public int getChildrenCount(int groupPosition) {

			return childList.get(parentList.get(groupPosition).getId()).size() + 1;
		}

		public Object getGroup(int groupPosition) {

			return parentList.get(groupPosition);
		}

		public int getGroupCount() {

			// One group per order in the tab's list, in load order.
			return parentList.size();
		}

		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		/**
		 * Inflates a new header for each call and shows the store name and the order number (sn)
		 * of the order at that position.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(R.layout.parentitem_order, null);

			TextView textviewStoreName = (TextView) view
					.findViewById(R.id.textview_item_store_name);
			TextView textviewOrderNum = (TextView) view.findViewById(R.id.textview_item_order_num);

			textviewStoreName.setText(parentList.get(groupPosition).getStoreName());// 设置GroupItem
			textviewOrderNum.setText(parentList.get(groupPosition).getSn());

			try {
				textviewStoreName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 获取 订单商品条目 视图
		 */
		public View getGenericView(OrderGoods orderGoods) {

			// Builds one goods row with name, price prefixed by the yuan sign, and specification.
			// The image is loaded by ImageLoader from a fixed prefix joined with the goods image
			// path, using options built from a drawable resource.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_goods, null);

			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_title);
			holderView.mTextViewSpecification = (TextView) view
					.findViewById(R.id.textview_item_specification);
			holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);

			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);

			// If filling the row fails, the error is logged and the partly filled view is still
			// returned.
			try {
				holderView.mTextViewName.setText(orderGoods.getName());
				holderView.mTextViewPrice.setText(" ￥" + orderGoods.getPrice());
				holderView.mTextViewSpecification.setText(orderGoods.getSpecification());

				ImageLoader.getInstance().displayImage(
						"http://images.example/" + orderGoods.getImage(),
						holderView.mImageViewIcon,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		/**
		 * 获取 统计条目 视图
		 */
		public View getGenericViewStatistical(OrderStore orderStore,
				ArrayList<OrderGoods> orderGoods) {

			// Builds the summary row for one order: total amount, goods count, and the action
			// buttons for its status, each wired to another screen or a worker thread.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_statistical,
					null);

			HolderViewStatistical holderView = new HolderViewStatistical();
			holderView.mTextViewTotalQuantity = (TextView) view
					.findViewById(R.id.textview_item_total_num);
			holderView.mTextViewTotalPrice = (TextView) view.findViewById(R.id.textview_item_total_price);

			holderView.mTextViewCancelOrder = (TextView) view.findViewById(R.id.textview_item_cancel_order);
			holderView.mTextViewPay = (TextView) view.findViewById(R.id.textview_item_pay);
			holderView.mTextViewWaitSend = (TextView) view.findViewById(R.id.textview_item_wait_send);
			holderView.mTextViewApplyAfterSale = (TextView) view.findViewById(R.id.textview_item_apply_after_sale);
			holderView.mTextViewSureReceiver = (TextView) view.findViewById(R.id.textview_item_sure_receiver);
			holderView.mTextViewDeleteOrder = (TextView) view.findViewById(R.id.textview_item_delete_order);
			holderView.mTextViewPinjiaOrder = (TextView) view.findViewById(R.id.textview_item_order_pinjia);

			try {

				// All buttons start hidden, so only those chosen for the status below are shown.
				holderView.mTextViewCancelOrder.setVisibility(View.GONE);
				holderView.mTextViewPay.setVisibility(View.GONE);
				holderView.mTextViewApplyAfterSale.setVisibility(View.GONE);
				holderView.mTextViewSureReceiver.setVisibility(View.GONE);
				holderView.mTextViewDeleteOrder.setVisibility(View.GONE);
				holderView.mTextViewPinjiaOrder.setVisibility(View.GONE);
				holderView.mTextViewWaitSend.setVisibility(View.GONE);

				// 根据订单状态显示对应的操作按钮
				switch (Integer.parseInt(orderStore.getStatus())) {
				// Status 10 or 20 shows the wait-send label, 11 shows cancel and pay, 30 shows
				// after-sale and confirm receipt, and 40 shows rate when evaluation status is "0".
				// Other statuses show no button. A status that is not an integer throws, and the
				// catch returns the row with every button hidden and no totals or listeners set.
				case 10:
					holderView.mTextViewWaitSend.setVisibility(View.VISIBLE);
					break;
				case 11:
					holderView.mTextViewCancelOrder.setVisibility(View.VISIBLE);
					holderView.mTextViewPay.setVisibility(View.VISIBLE);
					break;
				case 20:
					holderView.mTextViewWaitSend.setVisibility(View.VISIBLE);
					break;
				case 30:
					holderView.mTextViewApplyAfterSale.setVisibility(View.VISIBLE);
					holderView.mTextViewSureReceiver.setVisibility(View.VISIBLE);
					break;
				case 40:
					holderView.mTextViewDeleteOrder.setVisibility(View.VISIBLE);

					// 未评价
					if ("0".equals(orderStore.getEvaluationStatus())) {
						holderView.mTextViewPinjiaOrder.setVisibility(View.VISIBLE);
					} else {
						holderView.mTextViewPinjiaOrder.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				
				holderView.mTextViewDeleteOrder.setVisibility(View.GONE);

				// The amount is shown as the server sent it. The goods count is the sum computed
				// while parsing the order.
				holderView.mTextViewTotalPrice.setText(" ￥" + orderStore.getOrderAmount());
				holderView.mTextViewTotalQuantity.setText("" + orderStore.getGoodsCount());

				holderView.mTextViewDeleteOrder.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							new AlertDialog.Builder(MyOrderListActivity.this)
									.setTitle("提示")
									.setMessage("您确定要删除该订单？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {

												}
											}).setNegativeButton("取消", null).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// 评价
				holderView.mTextViewPinjiaOrder.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// Sends the order and its goods to the evaluation screen. The goods go
							// as a parcelable ArrayList, which is why getChildView casts the map
							// value to ArrayList.
							Intent intent = new Intent();
							intent.setClass(MyOrderListActivity.this, OrderEvaluationActivity.class);
							intent.putExtra(OrderEvaluationActivity.INTENT_KEY_ORDER_STORE,
									orderStore);
							intent.putParcelableArrayListExtra(
									OrderEvaluationActivity.INTENT_KEY_ORDER_GOODS,
									orderGoods);

							// Started for a result, so a RESULT_OK return under
							// REQUESTCODE_EVALUATION reloads the current tab and the badges.
							startActivityForResult(intent, REQUESTCODE_EVALUATION);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holderView.mTextViewPay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							Intent intent = new Intent();
							intent.setClass(MyOrderListActivity.this, PayChooseActivity.class);
							// Hands only the order to the payment chooser. A RESULT_OK return
							// under REQUEST_CODE_PAY reloads the tab.
							intent.putExtra(PayChooseActivity.INTENT_KEY_ORDER_STORE, orderStore);

							startActivityForResult(intent, REQUEST_CODE_PAY);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holderView.mTextViewCancelOrder.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// The cancel request starts only after the user confirms in the
							// dialog. The negative button just closes it.
							new AlertDialog.Builder(MyOrderListActivity.this)
									.setTitle("提示")
									.setMessage("您确定要取消该订单？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {

													// 确认取消订单
													new CancelOrderThread(orderStore).start();
												}
											}).setNegativeButton("取消", null).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holderView.mTextViewApplyAfterSale.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// Opens the after-sale screen with no order extras and not for a
							// result, so returning from it reloads nothing.
							Intent intent = new Intent();
							intent.setClass(MyOrderListActivity.this,
									OrderAfterSaleApplyActivity.class);
							
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holderView.mTextViewSureReceiver.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Confirming receipt starts at once without a dialog. A successful reply
						// posts DEAL_ORDER_SUCCESS and the current tab reloads.
						try {
							// 确认收货
							new ConfirmOrderThread(orderStore).start();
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

		/**
		 * 在GridView中填充子控件信息
		 * 
		 */
		class ChildGridView extends BaseAdapter {

			/**
			 * Adapter that shows each category's name in an inflated cell. getItem returns the
			 * position rather than the category.
			 */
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

				View view = LayoutInflater.from(context).inflate(R.layout.gradchilditem, null);
				TextView textview = (TextView) view.findViewById(R.id.textchild);
				textview.setText(value.get(position).getName());
				return view;
			}

		}

	}

	/**
	 * 获取当前tab的订单列表
	 * 
	 * 
	 */
	private class GetStoreListThread extends Thread {
		/**
		 * Both fields are set when the thread object is constructed on the main thread. The tab
		 * stays fixed even if the user switches tabs before run, and load is this thread's number
		 * in loads for that tab.
		 */
		private int tab = type;
		private final int load = ++loads[tab];

		/**
		 * This runs off the main thread. It loads one page for the tab that was in type when the
		 * thread was made and posts results and view changes through myHandler.
		 */
		public void run() {

			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			List<OrderStore> loadedStores = new ArrayList<OrderStore>();
			Map<String, List<OrderGoods>> loadedGoods = new HashMap<String, List<OrderGoods>>();
			int pageAdded = 0;

			try {
				// When the network is reported down, the load shows a toast and posts an empty
				// REFRESH_VIEW that only stops the pull animations and refreshes the views, and
				// the page is not requested.
				boolean b = Utils.getNetWorkStatus(MyOrderListActivity.this);

				if (false == b) {
					message = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				// If the network check itself throws, the exception is logged and the request
				// still goes ahead.
				e.printStackTrace();
			}

			try {
				String result = "";

				// Each branch sends the tab number as a string, that tab's current page counter
				// and the default page size. The counter is read here on the worker thread.
				if (tab == 0) {
					result = WrapperInterFace.userOrder(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), tab + "", pageAll,
							MyApplication.DEFAULT_PAGE_COUNT);
				} else if (1 == tab) {
					result = WrapperInterFace.userOrder(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), tab + "", pageWaitPay,
							MyApplication.DEFAULT_PAGE_COUNT);
				} else if (2 == tab) {
					result = WrapperInterFace.userOrder(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), tab + "", pageWaitSend,
							MyApplication.DEFAULT_PAGE_COUNT);
				} else if (3 == tab) {
					result = WrapperInterFace.userOrder(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), tab + "", pageWaitReceive,
							MyApplication.DEFAULT_PAGE_COUNT);
				} else if (4 == tab) {
					result = WrapperInterFace.userOrder(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), tab + "", pageWaitPingjia,
							MyApplication.DEFAULT_PAGE_COUNT);
				}

				// An empty reply posts an empty page with pageAdded 0. A non-zero status keeps the
				// server's error text in message, but only the exception path posts a toast.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");

						JSONArray jsonArrayResult = jsonObject2
								.getJSONArray("list");

						// Rows are handed to myHandler for the thread's tab, and the page
						// advances only when this page held at least one order. An empty page
						// leaves the page number unchanged, so the next pull-up asks for the same
						// page again. If page 1 returns orders, pageAll becomes 2.
						if (jsonArrayResult != null && jsonArrayResult.length() > 0) {
							for (int i = 0; i < jsonArrayResult.length(); i++) {
								// Each order is read field by field with optString, so a missing
								// field does not stop parsing.
								JSONObject jsonObjectStore = (JSONObject) jsonArrayResult.get(i);

								OrderStore orderStore = new OrderStore();
								orderStore.setId(jsonObjectStore.optString("order_id"));
								orderStore.setSn(jsonObjectStore.optString("order_sn"));
								orderStore.setStoreName(jsonObjectStore.optString("store_name"));
								orderStore.setType(jsonObjectStore.optString("type"));
								orderStore.setExtension(jsonObjectStore.optString("extension"));
								orderStore.setPaymentName(jsonObjectStore.optString("payment_name"));
								orderStore.setGoodsAmount(jsonObjectStore.optString("goods_amount"));
								orderStore.setDiscount(jsonObjectStore.optString("discount"));
								orderStore.setOrderAmount(jsonObjectStore.optString("order_amount"));
								orderStore.setInvoiceNo(jsonObjectStore.optString("invoice_no"));
								orderStore.setPayTime(jsonObjectStore.optString("pay_time"));
								orderStore
										.setShippingTime(jsonObjectStore.optString("shipping_time"));
								orderStore.setFinishedTime(jsonObjectStore
										.optString("finished_time"));
								orderStore.setEvaluationTime(jsonObjectStore
										.optString("evaluation_time"));
								orderStore.setEvaluationStatus(jsonObjectStore
										.optString("evaluation_status"));
								orderStore.setStatus(jsonObjectStore.optString("status"));

								// goodsCount sums the items' counts. A count that is not an
								// integer is logged and skipped, so counts "2", "x" and "3" give
								// 5.
								int goodsCount = 0;
								List<OrderGoods> mGoods = new ArrayList<OrderGoods>();

								JSONArray jsonArrayGoods = jsonObjectStore.optJSONArray("goods_list");
								if (jsonArrayGoods != null && jsonArrayGoods.length() > 0) {
									for (int j = 0; j < jsonArrayGoods.length(); j++) {
										JSONObject jsonObjectGood = (JSONObject) jsonArrayGoods.get(j);

										OrderGoods orderGoods = new OrderGoods();
										orderGoods.setId(jsonObjectGood.optString("goods_id"));
										orderGoods.setName(jsonObjectGood.optString("goods_name"));
										orderGoods.setImage(jsonObjectGood.optString("goods_image"));
										orderGoods.setPrice(jsonObjectGood.optString("price"));
										orderGoods.setCount(jsonObjectGood.optString("count"));
										orderGoods.setSpecification(jsonObjectGood.optString("specification"));
										orderGoods.setRecId(jsonObjectGood.optString("rec_id"));
										
										try {
											goodsCount += Integer.parseInt(orderGoods.getCount());
										} catch (Exception e) {
											e.printStackTrace();
										}

										mGoods.add(orderGoods);
									}
								}

								orderStore.setGoodsCount(goodsCount + "");

								loadedStores.add(orderStore);
								// If two orders share an id, the later goods list replaces the
								// earlier one in the map, while both orders stay in the list and
								// show the same goods.
								loadedGoods.put(orderStore.getId(), mGoods);
							}

							pageAdded = 1;
						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				// An exception posts an unknown-error toast and falls through. Any orders parsed
				// before the failure are still posted, but pageAdded stays 0, so the next pull-up
				// asks for the same page again.
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			// arg1 carries the captured tab, arg2 the page step, and obj the data with the load
			// number that myHandler compares to loads.
			myHandler.obtainMessage(REFRESH_VIEW, tab, pageAdded,
					new Object[] { loadedStores, loadedGoods, load }).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 获取订单状态的数量
	 * 
	 * 
	 */
	private class GetOrderStatuNumsThread extends Thread {

		/**
		 * Fetches the order counts as an array whose first four entries become the pay, send,
		 * receive and evaluation badge texts. Only status 0 posts GET_ORDER_STATUS_NUM_SUCCESS,
		 * and any failure leaves the badges unchanged.
		 */
		public void run() {

			super.run();

			boolean success = false;

			String message = getString(R.string.error_unknow);

			try {
				boolean b = Utils.getNetWorkStatus(MyOrderListActivity.this);

				if (false == b) {
					// With no network it returns at once and the badges keep their last values.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.userOrderNums(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;

						JSONArray jsonArray = jsonObject.getJSONArray("result");

						// optString gives an empty string for a missing index, and myHandler hides
						// that badge. These fields are written here and read later on the main
						// thread.
						waitForPay = jsonArray.optString(0);
						waitForSend = jsonArray.optString(1);
						waitForReceiver = jsonArray.optString(2);
						waitForEvaluation = jsonArray.optString(3);
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				message = getString(R.string.connection_error);
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(GET_ORDER_STATUS_NUM_SUCCESS);
			}
		}
	};

	/**
	 * 获取订单状态的数量
	 * 
	 * 
	 */
	private class GetBookingOrderNumThread extends Thread {

		/**
		 * Same flow as the status-count thread, but reads the counts from the buyer_order_count
		 * array inside the unread endpoint's result. onResume and resetCurrentTabData start this
		 * one.
		 */
		public void run() {

			super.run();

			boolean success = false;

			String message = getString(R.string.error_unknow);

			try {
				boolean b = Utils.getNetWorkStatus(MyOrderListActivity.this);

				if (false == b) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.userUnread(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;

						JSONObject mJson = jsonObject.getJSONObject("result");
						JSONArray jsonArray = mJson.getJSONArray("buyer_order_count");

						// The four shared fields are overwritten before the success message is
						// posted, so myHandler reads this reply's values when it handles it.
						waitForPay = jsonArray.optString(0);
						waitForSend = jsonArray.optString(1);
						waitForReceiver = jsonArray.optString(2);
						waitForEvaluation = jsonArray.optString(3);
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				message = getString(R.string.connection_error);
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(GET_ORDER_STATUS_NUM_SUCCESS);
			}
		}
	};

	/**
	 * 取消订单
	 * 
	 * 
	 */
	private class CancelOrderThread extends Thread {

		/**
		 * The order whose id is sent for cancelling, captured by the summary row's cancel button.
		 */
		private OrderStore orderStore = null;

		public CancelOrderThread(OrderStore orderStore) {

			this.orderStore = orderStore;
		}

		/**
		 * Shows the dialog, checks the network, and asks the server to cancel the order. Status 0
		 * posts DEAL_ORDER_SUCCESS so the tab and badges reload. Any other outcome posts a toast
		 * with the server's error or the unknown-error text.
		 */
		public void run() {

			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean success = false;

			String message = null;

			try {
				boolean b = Utils.getNetWorkStatus(MyOrderListActivity.this);

				if (false == b) {
					message = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.orderBuyerCancel(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), orderStore.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}

			// An empty reply leaves success false and message null, so the toast message is posted
			// with a null obj.
			if (!success) {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			} else {
				myHandler.sendEmptyMessage(DEAL_ORDER_SUCCESS);
			}

			// Posted after the result message, closing the dialog shown at the start of run.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 确认收货
	 * 
	 * 
	 */
	private class ConfirmOrderThread extends Thread {

		/**
		 * The order whose id is sent to confirm receipt, captured by the summary row's confirm
		 * button.
		 */
		private OrderStore orderStore = null;

		public ConfirmOrderThread(OrderStore orderStore) {

			this.orderStore = orderStore;
		}

		/**
		 * Same flow as CancelOrderThread, but calls the buyer-confirm endpoint. A successful reply
		 * reloads the current tab through DEAL_ORDER_SUCCESS.
		 */
		public void run() {

			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean success = false;

			String message = null;

			try {
				boolean b = Utils.getNetWorkStatus(MyOrderListActivity.this);

				if (false == b) {
					message = resources.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.orderBuyerConfirm(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), orderStore.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}

			if (!success) {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			} else {
				myHandler.sendEmptyMessage(DEAL_ORDER_SUCCESS);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Handles the back label and the five tab labels. A tab click resets every tab's style, sets
	 * type, highlights and shows that tab's list, and starts a load only when the list is empty.
	 * Returning to a tab that already has orders keeps its rows and page.
	 */
	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_tab_all:
				resetTab();
				// type must be set before the thread is constructed, because GetStoreListThread
				// reads type in its field initializer.
				type = 0;
				tvTabAll.setTextColor(getResources().getColor(R.color.blue_order_tab));
				mPullToRefreshListViewAll.setVisibility(View.VISIBLE);
				viewTabAll.setVisibility(View.VISIBLE);

				// A load already running for this tab is overtaken by the new one, whose loads
				// number makes myHandler drop the older result.
				if (null == parentListAll || parentListAll.size() < 1) {
					new GetStoreListThread().start();
				}
				break;
			case R.id.textview_tab_wait_pay:
				resetTab();
				type = 1;
				tvTabWaitPay.setTextColor(getResources().getColor(R.color.blue_order_tab));
				mPullToRefreshListViewWaitPay.setVisibility(View.VISIBLE);
				viewTabWaitPay.setVisibility(View.VISIBLE);

				if (null == parentListWaitPay || parentListWaitPay.size() < 1) {
					new GetStoreListThread().start();
				}
				break;
			case R.id.textview_tab_wait_send:
				resetTab();
				type = 2;
				tvTabWaitSend.setTextColor(getResources().getColor(R.color.blue_order_tab));
				mPullToRefreshListViewWaitSend.setVisibility(View.VISIBLE);
				viewTabWaitSend.setVisibility(View.VISIBLE);

				if (null == parentListWaitSend || parentListWaitSend.size() < 1) {
					new GetStoreListThread().start();
				}
				break;
			case R.id.textview_tab_wait_receiver:
				resetTab();
				type = 3;
				tvTabWaitReceive.setTextColor(getResources().getColor(R.color.blue_order_tab));
				mPullToRefreshListViewWaitReceive.setVisibility(View.VISIBLE);
				viewTabWaitReceive.setVisibility(View.VISIBLE);

				if (null == parentListWaitReceiver || parentListWaitReceiver.size() < 1) {
					new GetStoreListThread().start();
				}
				break;
			case R.id.textview_tab_wait_pingjia:
				resetTab();
				type = 4;
				tvTabWaitPinjia.setTextColor(getResources().getColor(R.color.blue_order_tab));
				mPullToRefreshListViewWaitPinjia.setVisibility(View.VISIBLE);
				viewTabWaitPinjia.setVisibility(View.VISIBLE);

				if (null == parentListWaitPinjia || parentListWaitPinjia.size() < 1) {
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
	 * 重置tab的样式
	 */
	private void resetTab() {

		// Turns every tab label black and hides every underline and list. onClick then restores
		// the selected tab.
		tvTabAll.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitPay.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitSend.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitReceive.setTextColor(getResources().getColor(R.color.black));
		tvTabWaitPinjia.setTextColor(getResources().getColor(R.color.black));

		viewTabAll.setVisibility(View.INVISIBLE);
		viewTabWaitPay.setVisibility(View.INVISIBLE);
		viewTabWaitSend.setVisibility(View.INVISIBLE);
		viewTabWaitReceive.setVisibility(View.INVISIBLE);
		viewTabWaitPinjia.setVisibility(View.INVISIBLE);

		mPullToRefreshListViewAll.setVisibility(View.GONE);
		mPullToRefreshListViewWaitPay.setVisibility(View.GONE);
		mPullToRefreshListViewWaitSend.setVisibility(View.GONE);
		mPullToRefreshListViewWaitReceive.setVisibility(View.GONE);
		mPullToRefreshListViewWaitPinjia.setVisibility(View.GONE);
	}
}
