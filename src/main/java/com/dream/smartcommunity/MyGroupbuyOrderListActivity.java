/*
 * Shows the signed-in user's group-buy entries in a pull-to-refresh list that loads one page at a
 * time. Worker threads call WrapperInterFace, parse the JSON reply and post what-codes to
 * myHandler, which changes parentListAll, the adapter and the dialogs on the main thread. Each
 * row's buy-now or quit button first passes goToLoginActivity and then starts a request thread. A
 * successful buy-now opens WriteOrderListActivity with the raw reply and the chosen Groupbuy. A
 * successful quit clears the list and reloads it from page 1. The threads and the handler share
 * pageAll, next, submitResult and groupbuyControl.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.GroupbuySpecialPrice;
import com.dream.smartcommunity.model.OrderGoods;
import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGroupbuyOrderListActivity extends BaseActivity implements
		View.OnClickListener {
	public static String INTENT_KEY_FROM = "from";
	/**
	 * Request codes checked in onActivityResult; either one, when it comes back with RESULT_OK,
	 * calls resetCurrentTabData.
	 */
	public static final int REQUESTCODE_EVALUATION = 17;
	public static final int REQUEST_CODE_PAY = 32;

	private PullToRefreshListView pullToRefreshListView;

	private ProgressBar progressBar;

	private TextView tvBack;

	private TextView tvTitle;

	private ProgressDialog mProgressDialog;

	/**
	 * What-codes for myHandler. Every worker thread posts SHOW_PROGRESS_DIALOG first and
	 * DISMISS_PROGRESS_DIALOG last, with any toast or result message in between, and a Handler
	 * delivers one thread's messages in the order they were sent.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;
	private static final int DEAL_ORDER_SUCCESS = 7;
	private static final int GET_ORDER_STATUS_NUM_SUCCESS = 8;
	private static final int BUYNOW_SUCCESS = 9;
	private static final int CANCEL_GROUP_SUCCESS = 10;

	private Resources resources;

	private StoreAdapter adapterAll;

	/**
	 * The Groupbuy whose buy-now request succeeded. BuynowThread writes it before posting
	 * BUYNOW_SUCCESS, and the handler reads it for the next screen.
	 */
	private Groupbuy groupbuyControl;

	/**
	 * Backing list for StoreAdapter. Only main-thread code changes it: the handler and the
	 * pull-down listener.
	 */
	private List<Groupbuy> parentListAll = new ArrayList<Groupbuy>();
	private Map<String, List<OrderGoods>> childListAll = new HashMap<String, List<OrderGoods>>();

	/**
	 * 1-based number of the next page to request. REFRESH_VIEW advances it by msg.arg1, and a
	 * pull-down or a successful quit resets it to 1.
	 */
	private int pageAll = 1;
	/**
	 * The "next" value from the last page reply; optInt makes it 0 when the key is missing. A
	 * pull-up only fetches another page while it is above 0.
	 */
	private int next = 0;

	/**
	 * Raw JSON of the last successful buy-now or quit reply; BUYNOW_SUCCESS forwards it to
	 * WriteOrderListActivity.
	 */
	private String submitResult = "";

	// 在主线程处理后台线程发来的界面消息
	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// REFRESH_VIEW may carry a list in msg.obj, or no object at all. With no object
			// nothing is appended, but the adapter is still refreshed and the pull indicator
			// stopped.
			case REFRESH_VIEW:
				try {
					if (msg.obj instanceof List) {
						parentListAll.addAll((List<Groupbuy>) msg.obj);
						// arg1 is the page step sent by GetStoreListThread. Example: pageAll 1 and
						// a reply with 10 items gives arg1 1, so the next request asks for page 2.
						// An empty reply gives arg1 0, and the same page is asked for again.
						pageAll += msg.arg1;
					}
					// adapterAll is null on the first load and after every reset, so a fresh
					// adapter is attached; otherwise the existing one is told that rows were
					// appended.
					if (adapterAll == null) {
						adapterAll = new StoreAdapter();
						pullToRefreshListView.setAdapter(adapterAll);
					} else {
						adapterAll.notifyDataSetChanged();
					}
					// Stops the pull indicator. This is why the no-network path and a pull-up with
					// no more pages still send REFRESH_VIEW.
					pullToRefreshListView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismisses and drops any dialog still shown, so a second thread's dialog
					// replaces the first one instead of stacking over it.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							MyGroupbuyOrderListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj is a String set by the worker thread that posted the toast.
					Utils.showToast(MyGroupbuyOrderListActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case DEAL_ORDER_SUCCESS:
				try {
					resetCurrentTabData();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case BUYNOW_SUCCESS:
				// groupbuyControl and submitResult were set by BuynowThread before it posted this
				// code, so they hold that purchase's Groupbuy and reply.
				try {
					Intent intent = new Intent();
					intent.setClass(MyGroupbuyOrderListActivity.this,
							WriteOrderListActivity.class);
					intent.putExtra(WriteOrderListActivity.INTENT_KEY_RESULT,
							submitResult);
					intent.putExtra(
							WriteOrderListActivity.INTENT_KEY_IS_GROUP_BUY,
							true);
					intent.putExtra(WriteOrderListActivity.INTENT_KEY_GROUP_BUY,
							groupbuyControl);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CANCEL_GROUP_SUCCESS:
				try {
					// Same reset as a pull-down: the data is cleared and page 1 is loaded again,
					// so the quit entry shows its new state.
					parentListAll.clear();
					childListAll.clear();
					pageAll = 1;
					if (adapterAll != null) {
						adapterAll.notifyDataSetChanged();
						// Dropping the adapter makes the next REFRESH_VIEW create and attach a new
						// one. notifyDataSetChanged runs first, so the list sees the emptied data
						// before the adapter is detached.
						adapterAll = null;
						pullToRefreshListView.setAdapter(adapterAll);
					}
					new GetStoreListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupbuy_order_list_activity);
		resources = getResources();
		// The views must exist before the load thread starts, because the messages it posts touch
		// pullToRefreshListView.
		initViews();
		new GetStoreListThread().start();
	}

	private void initViews() {

		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);

		tvBack.setOnClickListener(this);
		tvTitle.setText("团购列表");

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						LogUtils.logDebug("****onPullDownToRefresh");

						// A pull-down throws away every loaded page and starts again from page 1.
						parentListAll.clear();
						childListAll.clear();
						pageAll = 1;
						if (adapterAll != null) {
							adapterAll.notifyDataSetChanged();
							adapterAll = null;
							pullToRefreshListView.setAdapter(adapterAll);
						}
						new GetStoreListThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.logDebug("****onPullUpToRefresh");
						// When next is 0 no request is made; the empty REFRESH_VIEW only stops the
						// pull-up indicator.
						if (next > 0) {
							new GetStoreListThread().start();
						} else {
							myHandler.sendEmptyMessage(REFRESH_VIEW);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled evaluation or payment screen changes nothing.
		if (-1 == resultCode) {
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
			}
		}

	}

	private void resetCurrentTabData() {
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.textview_back:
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
	 * Returns true when no usable uid and access token exist, after starting LoginActivity, so
	 * callers skip their network request. Returns false when the user can act now.
	 */
	private boolean goToLoginActivity() {
		boolean needLogin = false;
		try {
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				// First tries to restore the stored user through getUserInfo before deciding that
				// a login is needed.
				getUserInfo(MyGroupbuyOrderListActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Checked again because getUserInfo may have filled MyApplication.user.
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				Intent intent = new Intent();
				intent.setClass(MyGroupbuyOrderListActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return needLogin;
	}

	private class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per Groupbuy in parentListAll.
			return parentListAll == null ? 0 : parentListAll.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the row index rather than the Groupbuy; the click
			// handlers read parentListAll directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			View view = convertView;
			// Inflates a row only when the list supplies no recycled view.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) MyGroupbuyOrderListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(
						R.layout.list_item_my_groupbuy_order, null);
			}

			// The child views are looked up on every call, because no holder is kept with the
			// view.
			HolderView holderView = new HolderView();

			holderView.mTextViewGoodsName = (TextView) view
					.findViewById(R.id.textview_item_title);
			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_item_icon);
			holderView.mTextViewActivityName = (TextView) view
					.findViewById(R.id.textview_item_activity_name);
			holderView.mTextViewActivityStatus = (TextView) view
					.findViewById(R.id.textview_item_state);
			holderView.mTextViewGroupbuyDetail = (TextView) view
					.findViewById(R.id.textview_item_group_detail);
			holderView.mTextViewCancelGroupbuy = (TextView) view
					.findViewById(R.id.textview_item_cancel_groupbuy);
			holderView.mTextViewBuyNow = (TextView) view
					.findViewById(R.id.textview_item_buy_now);
			holderView.mTextViewEndDate = (TextView) view
					.findViewById(R.id.textview_item_end_time);
			LogUtils.logDebug("****position=" + mPosition);
			try {
				// Any exception while binding, for example a non-numeric end time or order id, is
				// caught below. The rest of that row's fields and its click listeners are then
				// left as they were.
				final Groupbuy groupbuy = parentListAll.get(mPosition);

				holderView.mTextViewActivityName.setText(groupbuy.getName());

				String endDate = groupbuy.getEndTime();
				// The end time is in seconds and is multiplied by 1000 for TimeUtil. Empty or "0"
				// shows a blank date.
				if (TextUtils.isEmpty(endDate) || "0".equals(endDate)) {
					holderView.mTextViewEndDate.setText("");
				} else {
					holderView.mTextViewEndDate.setText(TimeUtil.longToString(
							Long.parseLong(endDate) * 1000L, "yyyy-MM-dd"));
				}
				holderView.mTextViewGroupbuyDetail.setText(groupbuy
						.getGroupDetail());
				holderView.mTextViewGoodsName.setText(groupbuy.getGoodsName());

				// Both buttons are hidden first, because a recycled row keeps whatever visibility
				// it had for another entry.
				holderView.mTextViewCancelGroupbuy.setVisibility(View.GONE);
				holderView.mTextViewBuyNow.setVisibility(View.GONE);
				String status = groupbuy.getState();
				// Only state "1" shows the quit button and only state "3" shows buy-now. Any state
				// other than 0 to 4 leaves the status text as it was on the recycled row.
				if ("0".equals(status)) {
					holderView.mTextViewActivityStatus.setText("未发布");
				} else if ("1".equals(status)) {
					holderView.mTextViewActivityStatus.setText("进行中");
					holderView.mTextViewCancelGroupbuy
							.setVisibility(View.VISIBLE);
				} else if ("2".equals(status)) {
					holderView.mTextViewActivityStatus.setText("已结束");
				} else if ("3".equals(status)) {
					holderView.mTextViewActivityStatus.setText("已完成");
					holderView.mTextViewBuyNow.setVisibility(View.VISIBLE);
				} else if ("4".equals(status)) {
					holderView.mTextViewActivityStatus.setText("已取消");
				}
				String orderId = groupbuy.getOrderId();
				// An order id above 0 hides buy-now but keeps its space. Example: state "3" with
				// order_id "57" shows the button and then makes it invisible.
				if (!TextUtils.isEmpty(orderId)
						&& Long.parseLong(orderId) > 0L) {
					holderView.mTextViewBuyNow.setVisibility(View.INVISIBLE);
				}
				// The relative goods image path is appended to the fixed base URL. With no image
				// path, the default icon is set so a recycled row doesn't show another item's
				// picture.
				if (!TextUtils.isEmpty(groupbuy.getGoodsImage())) {
					ImageLoader.getInstance().displayImage(
							"http://www.shop.example/"
									+ groupbuy.getGoodsImage(),
							holderView.mImageViewIcon,
							ImageLoadOptions
									.getOptions(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewIcon
							.setImageResource(R.drawable.warranty_item_icon);
				}

				// mPosition is captured, and the Groupbuy is read from parentListAll when the
				// button is clicked.
				holderView.mTextViewBuyNow
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									if (!goToLoginActivity()) {
										new BuynowThread(parentListAll
												.get(mPosition)).start();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				holderView.mTextViewCancelGroupbuy
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									if (!goToLoginActivity()) {
										new CancelGroupbuyThread(parentListAll
												.get(mPosition)).start();
									}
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
	 * Plain holder for one row's child views, filled in getView.
	 */
	private class HolderView {
		private TextView mTextViewGoodsName;
		private ImageView mImageViewIcon;
		private TextView mTextViewActivityName;
		private TextView mTextViewEndDate;
		private TextView mTextViewActivityStatus;
		private TextView mTextViewGroupbuyDetail;
		private TextView mTextViewCancelGroupbuy;
		private TextView mTextViewBuyNow;
	}

	/**
	 * Loads page pageAll for REFRESH_VIEW to append to parentListAll. The progress dialog is shown
	 * first and is always dismissed, including on the early no-network return.
	 */
	private class GetStoreListThread extends Thread {

		@Override
		public void run() {
			super.run();

			// The dialog is posted before the network check, so every exit path below must send
			// DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			try {

				boolean isNetworkAvailable = Utils
						.getNetWorkStatus(MyGroupbuyOrderListActivity.this);
				// If the check itself throws, the exception is only printed and the request below
				// still runs.
				if (!isNetworkAvailable) {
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
				e.printStackTrace();
			}

			// pageStep stays 0 unless a non-empty page parses completely. If parsing fails
			// partway, the entries already in loaded are still posted, but the page number doesn't
			// advance.
			List<Groupbuy> loaded = new ArrayList<Groupbuy>();
			int pageStep = 0;
			try {
				// A null MyApplication.user throws here, and the catch below turns that into the
				// unknown-error toast.
				String result = WrapperInterFace.userGroupbuy(

				MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), pageAll,
						MyApplication.DEFAULT_PAGE_COUNT);

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");
						// Written on this worker thread and read by the pull-up listener on the
						// main thread.
						next = jsonObject2.optInt("next");
						JSONArray jsonArrayResult = jsonObject2
								.getJSONArray("list");
						if (jsonArrayResult != null
								&& jsonArrayResult.length() > 0) {
							JSONArray jsonArray = null;
							JSONObject jsonObjectStore = null;
							for (int i = 0; i < jsonArrayResult.length(); i++) {
								jsonObjectStore = (JSONObject) jsonArrayResult
										.get(i);
								Groupbuy groupbuy = new Groupbuy();
								groupbuy.setId(jsonObjectStore
										.optString("group_id"));
								groupbuy.setName(jsonObjectStore
										.optString("group_name"));
								groupbuy.setStartTime(jsonObjectStore
										.optString("start_time"));
								groupbuy.setEndTime(jsonObjectStore
										.optString("end_time"));
								groupbuy.setPrice(jsonObjectStore
										.optString("price"));
								groupbuy.setGoodId(jsonObjectStore
										.optString("goods_id"));
								groupbuy.setRecommended(jsonObjectStore
										.optString("recommended"));
								groupbuy.setImage(jsonObjectStore
										.optString("default_image"));
								groupbuy.setBooked(jsonObjectStore
										.optString("booked"));
								groupbuy.setMinQuantity(jsonObjectStore
										.optString("min_quantity"));
								groupbuy.setMaxPerUser(jsonObjectStore
										.optString("max_per_user"));
								groupbuy.setViews(jsonObjectStore
										.optString("views"));
								groupbuy.setDesc(jsonObjectStore
										.optString("group_desc"));
								groupbuy.setGroupContent(jsonObjectStore
										.optString("group_content"));
								groupbuy.setGoodsImage(jsonObjectStore
										.optString("goods_image"));
								groupbuy.setGoodsName(jsonObjectStore
										.optString("goods_name"));
								
								groupbuy.setState(jsonObjectStore
										.optString("state"));//活动状态：0未发布，1进行中，2已结束，3已完成，4已取消
								groupbuy.setOrderId(jsonObjectStore.optString("order_id"));
								
								// Each spec_list entry becomes a GroupbuySpecialPrice and one line
								// of the text shown in the row's detail view.
								List<GroupbuySpecialPrice> mSpecialPrices = new ArrayList<GroupbuySpecialPrice>();
								GroupbuySpecialPrice groupbuySpecialPrice = null;
								StringBuilder sbDetail = new StringBuilder();
								jsonArray = jsonObjectStore
										.optJSONArray("spec_list");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int j = 0; j < jsonArray.length(); j++) {
										groupbuySpecialPrice = new GroupbuySpecialPrice();
										JSONObject jsonObject3 = jsonArray
												.optJSONObject(j);
										groupbuySpecialPrice
												.setId(jsonObject3
														.optString("spec_id"));
										groupbuySpecialPrice
												.setPrice(jsonObject3
														.optString("price"));
										groupbuySpecialPrice
												.setSpec(jsonObject3
														.optString("spec"));
										groupbuySpecialPrice
												.setQuantity(jsonObject3
														.optString("quantity"));
										mSpecialPrices
												.add(groupbuySpecialPrice);
										// Lines are joined with a newline. Example: specs "red" 2
										// and "blue" 5 give "red : 2 件\nblue : 5 件".
										if (sbDetail.toString().length() > 0) {
											sbDetail.append("\n");
										}
										sbDetail.append(jsonObject3
												.optString("spec"));
										sbDetail.append(" : ");
										sbDetail.append(jsonObject3
												.optString("quantity"));
										sbDetail.append(" 件");
									}
								}
								groupbuy.setmListSpecialPrice(mSpecialPrices);
								groupbuy.setGroupDetail(sbDetail.toString());

								loaded.add(groupbuy);

							}

							// Set only after the whole list parsed, so pageAll moves on by exactly
							// one page per non-empty reply.
							pageStep = 1;

						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				// Parse or network exceptions toast a generic error, but the REFRESH_VIEW below is
				// still sent so the pull indicator stops.
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			// loaded goes to the main thread as msg.obj and pageStep as arg1; this thread never
			// touches parentListAll itself.
			myHandler.obtainMessage(REFRESH_VIEW, pageStep, 0, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * Sends the buyer's confirmation for one OrderStore by its id. It posts DEAL_ORDER_SUCCESS on
	 * status 0 and a toast otherwise.
	 */
	private class ConfirmOrderThread extends Thread {

		private OrderStore orderStore = null;

		public ConfirmOrderThread(OrderStore orderStore) {
			this.orderStore = orderStore;
		}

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

				boolean isNetworkAvailable = Utils
						.getNetWorkStatus(MyGroupbuyOrderListActivity.this);
				if (!isNetworkAvailable) {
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

				String result = WrapperInterFace.orderBuyerConfirm(

				MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), orderStore.getId());

				// An empty reply leaves success false, so the failure toast is sent.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}

			// Unlike the group-buy threads, this one sends a toast only on failure; success goes
			// straight to DEAL_ORDER_SUCCESS.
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
	 * Same flow as ConfirmOrderThread, but it calls orderBuyerCancel for the OrderStore's id.
	 */
	private class CancelOrderThread extends Thread {

		private OrderStore orderStore = null;

		public CancelOrderThread(OrderStore orderStore) {
			this.orderStore = orderStore;
		}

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

				boolean isNetworkAvailable = Utils
						.getNetWorkStatus(MyGroupbuyOrderListActivity.this);
				if (!isNetworkAvailable) {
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

				String result = WrapperInterFace.orderBuyerCancel(

				MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), orderStore.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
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
	 * Places a buy-now request for one Groupbuy by its group id. On status 0 it opens the
	 * order-writing screen through BUYNOW_SUCCESS.
	 */
	private class BuynowThread extends Thread {

		private Groupbuy groupbuy;

		public BuynowThread(Groupbuy groupbuy) {
			this.groupbuy = groupbuy;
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

				boolean isNetworkAvailable = Utils
						.getNetWorkStatus(MyGroupbuyOrderListActivity.this);
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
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
				// A null MyApplication.user or Groupbuy throws here, and the catch reports it as
				// the unknown error.
				String result = WrapperInterFace.orderBuyerGroupBuyNow(

				MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), groupbuy.getId(),
						"");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						success = true;
						// Both shared fields are written before BUYNOW_SUCCESS is posted, so the
						// handler sees this purchase's values when it builds the Intent.
						groupbuyControl = groupbuy;
						submitResult = result;
						message = "立即购买成功!";
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			// The toast is sent in every case, carrying either the success text or the error text.
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);

			if (success) {
				myHandler.sendEmptyMessage(BUYNOW_SUCCESS);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * Quits one group buy by its id. On success it posts CANCEL_GROUP_SUCCESS, which clears the
	 * list and reloads page 1.
	 */
	private class CancelGroupbuyThread extends Thread {

		private Groupbuy groupbuy;

		public CancelGroupbuyThread(Groupbuy groupbuy) {
			this.groupbuy = groupbuy;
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

				boolean isNetworkAvailable = Utils
						.getNetWorkStatus(MyGroupbuyOrderListActivity.this);
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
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
				// Status 0 counts as success. Any other status takes the reply's "error" text as
				// the toast message.
				String result = WrapperInterFace
						.orderGroupBuyQuit(

						MyApplication.user.getUid(),
								MyApplication.user.getAccessToken(),
								groupbuy.getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						success = true;
						submitResult = result;
						message = "退出团购成功!";
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);

			// The reload is posted after the toast, so the message appears before the list resets.
			if (success) {
				myHandler.sendEmptyMessage(CANCEL_GROUP_SUCCESS);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}
}
