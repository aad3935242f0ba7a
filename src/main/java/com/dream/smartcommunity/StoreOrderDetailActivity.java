/*
 * Shows a seller's view of one order and lets the seller act on it. onCreate takes the order and
 * its goods list from the launching intent, builds the views, and starts GetOrderDetailThread.
 * That thread fetches the order from the server, writes the reply into the shared orderStore
 * object and posts messages to myHandler. myHandler runs on the main thread and does all UI work:
 * the progress dialog, toasts, redrawing the fields from orderStore, and closing the screen after
 * a cancel. Buttons either open follow-up screens for a result or start CancelOrderThread; a
 * RESULT_OK from a follow-up screen triggers another fetch and marks resultCode so the caller
 * learns that something changed.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.model.OrderGoods;
import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家订单详情界面
 */
public class StoreOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key under which the launching screen must put the order as a Serializable OrderStore;
	 * onCreate reads it back with getSerializableExtra.
	 */
	public static String INTENT_KEY_ORDER_STORE = "order_store";
	/**
	 * Extra key for the goods shown in the product list, read as a Parcelable ArrayList; the
	 * product list always shows this list as passed in, since nothing else assigns
	 * mListOrderGoods.
	 */
	public static String INTENT_KEY_ORDER_GOODS_LIST = "order_goods_list";

	/**
	 * Message codes for myHandler; worker threads post these because views may only be touched on
	 * the main thread. Each code must stay distinct, since handleMessage switches on msg.what.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int CANCEL_ORDER_SUCCESS = 5;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult treats the receive-money and
	 * change-price codes alike and refreshes the order when the child returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_RECEIVE_MONEY = 33;
	private static final int REQUEST_CODE_CHANGE_PRICE = 34;
	private static final int REQUEST_CODE_CANCEL_ORDER = 35;
	
	private TextView tvBack, tvTitle;
	private TextView tvOrderDetail, tvOrderState, tvOrderNo, tvOrderTime,tvPayTime,tvSendTime,tvFinishTime, tvOrderBuyer, tvBuyerTel, tvBuyerMobile, 
			tvBuyerEmail, tvOrderTotalPrice, tvProductInfo, tvDiscount, tvSendPrice, tvReceiverExpressInfo, tvReceiverName, tvReceiverMobile, 
			tvRecieverAddress, tvExpressCompany, tvExpressNum, tvOperationRecord, tvReceiveMoney, tvChangePrice, tvCancelOrder1, tvCancelOrder2, tvCancelOrder3,tvChangeExpressNo;
	
	private TextView tvSendProduct;
	
	/**
	 * Three action panels; the status switch in the refresh step shows at most one of them, chosen
	 * by the order status.
	 */
	private LinearLayout llOrderState1, llOrderState2, llOrderState3;
	
	private LinearLayout llOrderDetail;// 订单信息
	private LinearLayout llProductInfo;// 商品信息
	private LinearLayout llReceiverExpressInfo;// 收件人及物流信息
	private LinearLayout llOperationRecord;// 操作记录
	
	private ExpandListView expandListViewProduct;// 商品列表
	private ExpandListView expandListViewOperationRecord;// 操作记录列表
	
	/**
	 * Shared by the main thread and the worker threads: GetOrderDetailThread overwrites its fields
	 * from the server reply, and the REFRESH_VIEW handler reads them to fill the views. It stays
	 * null if the intent carried no order or reading it failed.
	 */
	private OrderStore orderStore ;// 传递过来的订单对象
	
	/**
	 * Starts as an empty list, but onCreate replaces it with the intent's list, which may be null;
	 * ProductAdapter.getCount reports zero in that case.
	 */
	private List<OrderGoods> mListOrderGoods = new ArrayList<OrderGoods>();// 传递过来的商品列表
	/**
	 * Created on the first refresh, then only notified on later refreshes.
	 */
	private ProductAdapter productAdapter;
	
	/**
	 * Single dialog slot: SHOW_PROGRESS_DIALOG dismisses any dialog already held here before
	 * making a new one, so overlapping requests don't stack dialogs.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Passed back through setResult when the user leaves with back. It starts at 0, which equals
	 * RESULT_CANCELED, and onActivityResult raises it to RESULT_OK once a follow-up screen reports
	 * success.
	 */
	private int resultCode = 0;// 订单状态改变返回值
	
	/**
	 * Order matters: extras are read before initViews and before the fetch thread starts, because
	 * the thread reads orderStore.getId(). A failure while reading extras is only logged, leaving
	 * orderStore null and the goods list empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_order_detail_activity);
		
		try
		{
			orderStore = (OrderStore) getIntent().getSerializableExtra(INTENT_KEY_ORDER_STORE);
			mListOrderGoods = getIntent().getParcelableArrayListExtra(INTENT_KEY_ORDER_GOODS_LIST);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		initViews();
		
		// The server is always asked for fresh data even when the intent supplied an order;
		// initViews writes no order data, so the order fields are filled only when REFRESH_VIEW is
		// handled.
		new GetOrderDetailThread().start();
	}
	
	/**
	 * Binds every view once and routes the back, action and shipping buttons to this activity's
	 * onClick. It must run before any REFRESH_VIEW message is handled, since the handler writes
	 * into these fields.
	 */
	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("订单详情");
		
		tvOrderDetail = (TextView) findViewById(R.id.textview_order_detail);
		llOrderDetail = (LinearLayout) findViewById(R.id.linearlayout_order_detail);
		tvOrderState = (TextView) findViewById(R.id.textview_order_state);
		tvOrderNo = (TextView) findViewById(R.id.textview_order_num);
		tvOrderTime = (TextView) findViewById(R.id.textview_order_time);
		tvPayTime = (TextView) findViewById(R.id.textview_order_paytime);
		tvSendTime=(TextView) findViewById(R.id.textview_order_send_time);
		tvFinishTime=(TextView) findViewById(R.id.textview_order_finish_time);
		tvOrderBuyer = (TextView) findViewById(R.id.textview_order_buyer);
		tvBuyerTel = (TextView) findViewById(R.id.textview_buyer_phone);
		tvBuyerMobile = (TextView) findViewById(R.id.textview_buyer_tel);
		tvBuyerEmail = (TextView) findViewById(R.id.textview_buyer_email);
		tvOrderTotalPrice = (TextView) findViewById(R.id.textview_order_total_price);
		
		tvProductInfo = (TextView) findViewById(R.id.textview_product_info);
		llProductInfo = (LinearLayout) findViewById(R.id.linearlayout_product_info);
		tvDiscount = (TextView) findViewById(R.id.textview_discount); 
		tvSendPrice = (TextView) findViewById(R.id.textview_send_price);
		expandListViewProduct = (ExpandListView) findViewById(R.id.expandlistview_products);
		
		tvReceiverExpressInfo = (TextView) findViewById(R.id.textview_receiver_express_info);
		llReceiverExpressInfo = (LinearLayout) findViewById(R.id.linearlayout_receiver_express_info);
		tvReceiverName = (TextView) findViewById(R.id.textview_receiver_name);
		tvReceiverMobile = (TextView) findViewById(R.id.textview_receiver_tel);
		tvRecieverAddress = (TextView) findViewById(R.id.textview_receiver_address);
		tvExpressCompany = (TextView) findViewById(R.id.textview_express_company);
		tvExpressNum = (TextView) findViewById(R.id.textview_express_num);
		
		tvOperationRecord = (TextView) findViewById(R.id.textview_operation_record);
		llOperationRecord = (LinearLayout) findViewById(R.id.linearlayout_operation_record);
		expandListViewOperationRecord = (ExpandListView) findViewById(R.id.expandlistview_operation_record);
		
		tvReceiveMoney = (TextView) findViewById(R.id.textview_receiver_money);
		tvChangePrice = (TextView) findViewById(R.id.textview_change_price);
		tvCancelOrder1 = (TextView) findViewById(R.id.textview_cancel_order_1);
		tvCancelOrder2 = (TextView) findViewById(R.id.textview_cancel_order_2);
		tvCancelOrder3 = (TextView) findViewById(R.id.textview_cancel_order_3);
		tvChangeExpressNo=(TextView) findViewById(R.id.textview_change_express_no);
		
		// All three cancel buttons share one case in onClick.
		tvReceiveMoney.setOnClickListener(this);
		tvChangePrice.setOnClickListener(this);
		tvCancelOrder1.setOnClickListener(this);
		tvCancelOrder2.setOnClickListener(this);
		tvCancelOrder3.setOnClickListener(this);
		tvChangeExpressNo.setOnClickListener(this);
		
		llOrderState1=(LinearLayout) findViewById(R.id.linearlayout_order_state1);
		llOrderState2=(LinearLayout) findViewById(R.id.linearlayout_order_state2);
		llOrderState3=(LinearLayout) findViewById(R.id.linearlayout_order_state3);
		tvSendProduct=(TextView) findViewById(R.id.textview_send_product);
		tvSendProduct.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. Every follow-up screen receives the current orderStore under
	 * StoreOrderReceiveActivity's extra key, so those screens must read that same key. Any
	 * exception is logged and the click is ignored.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				// Returns resultCode so the caller can tell whether a follow-up action succeeded
				// during this visit.
				case R.id.textview_back:
					setResult(resultCode);
					finish();
					break;
				case R.id.textview_receiver_money:// 收款
					Intent intent = new Intent();
					intent.setClass(StoreOrderDetailActivity.this, StoreOrderReceiveActivity.class);
					intent.putExtra(StoreOrderReceiveActivity.INTENT_KEY_ORDER_STORE, orderStore);
					startActivityForResult(intent, REQUEST_CODE_RECEIVE_MONEY);
					break;
				case R.id.textview_change_price:// 改价
					Intent intent2 = new Intent();
					intent2.setClass(StoreOrderDetailActivity.this, StoreOrderChangeMoneyActivity.class);
					intent2.putExtra(StoreOrderReceiveActivity.INTENT_KEY_ORDER_STORE, orderStore);
					startActivityForResult(intent2, REQUEST_CODE_CHANGE_PRICE);
					break;
				// No confirmation step: a click starts the cancel request at once, handing the
				// current orderStore reference to the thread.
				case R.id.textview_cancel_order_1:// 取消订单
				case R.id.textview_cancel_order_2:// 取消订单
				case R.id.textview_cancel_order_3:// 取消订单
					new CancelOrderThread(orderStore).start();
					break;
				// Shipping and changing the tracking number open the same screen and reuse
				// REQUEST_CODE_CHANGE_PRICE, so their results go through the change-price branch
				// of onActivityResult and trigger a refetch.
				case R.id.textview_send_product:
					
					Intent sendIntent = new Intent();
					sendIntent.setClass(StoreOrderDetailActivity.this, StoreOrderSendProductActivity.class);
					sendIntent.putExtra(StoreOrderReceiveActivity.INTENT_KEY_ORDER_STORE, orderStore);
					startActivityForResult(sendIntent, REQUEST_CODE_CHANGE_PRICE);

					break;
				case R.id.textview_change_express_no:
					
					Intent sendIntent2 = new Intent();
					sendIntent2.setClass(StoreOrderDetailActivity.this, StoreOrderSendProductActivity.class);
					sendIntent2.putExtra(StoreOrderReceiveActivity.INTENT_KEY_ORDER_STORE, orderStore);
					startActivityForResult(sendIntent2, REQUEST_CODE_CHANGE_PRICE);
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors the title-bar back button, so both ways out report the same resultCode.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(resultCode);
		finish();
	}
	
	/**
	 * Only RESULT_OK results act; a cancelled child changes nothing. The parameter shadows the
	 * field of the same name, hence this.resultCode for the field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
				case REQUEST_CODE_RECEIVE_MONEY:// 收款返回
					try
					{
						// The child reported success, so the caller is told of a change and the
						// local order is fetched again.
						this.resultCode = RESULT_OK;
						new GetOrderDetailThread().start();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case REQUEST_CODE_CHANGE_PRICE:// 改价返回
					try
					{
						this.resultCode = RESULT_OK;
						new GetOrderDetailThread().start();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 获取商家订单详情
	 */
	private class GetOrderDetailThread extends Thread
	{
		/**
		 * Runs off the main thread and reaches the UI only through myHandler. It shows the dialog,
		 * checks the network, and calls orderSellerView with the logged-in user's uid and token
		 * plus the order id. It then merges the reply into orderStore and posts REFRESH_VIEW and
		 * DISMISS_PROGRESS_DIALOG. A toast is posted first whenever success stays false.
		 */
		@Override
		public void run()
		{
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = null;
			boolean success = false;
			
			try
			{
				// With no network it toasts, closes the dialog and returns before the request, so
				// REFRESH_VIEW is not posted. If the check itself throws, that is only logged and
				// the request goes ahead.
				boolean isNetworkAvailable = Utils.getNetWorkStatus(StoreOrderDetailActivity.this);
				if (!isNetworkAvailable)
				{
					message = getString(R.string.connection_error);

					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			
			try
			{
				String result = WrapperInterFace.orderSellerView(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), orderStore.getId());
				// An empty reply leaves success false and message null, and nothing in orderStore
				// changes.
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 is the only success code; any other value uses the reply's error
					// text as the toast message.
					if (status == 0)
					{
						success = true;
						
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						
						// optJSONObject returns null for a missing key, so each block is skipped
						// when its part is absent, and those orderStore fields keep their earlier
						// values.
						JSONObject jsonObjectStore = jsonObject2.optJSONObject("order_info");
						if (jsonObjectStore != null)
						{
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
							orderStore.setAddTime(jsonObjectStore.optString("add_time"));
						}
						
						JSONObject jsonObjectOrderDetail = jsonObject2.optJSONObject("order_detail");
						if (jsonObjectOrderDetail != null)
						{
							// Consignee and shipping details sit one level deeper, under
							// order_detail then order_extm.
							JSONObject jsonObjectExtm = jsonObjectOrderDetail.optJSONObject("order_extm");
							if (jsonObjectExtm != null)
							{
								orderStore.setConsignee(jsonObjectExtm.optString("consignee"));
								orderStore.setRegionId(jsonObjectExtm.optString("region_id"));
								orderStore.setRegionName(jsonObjectExtm.optString("region_name"));
								orderStore.setAddress(jsonObjectExtm.optString("address"));
								orderStore.setZipcode(jsonObjectExtm.optString("zipcode"));
								orderStore.setConsigneeTel(jsonObjectExtm.optString("phone_tel"));
								orderStore.setConsigneeMobile(jsonObjectExtm.optString("phone_mob"));
								orderStore.setShippingName(jsonObjectExtm.optString("shipping_name"));
								orderStore.setShippingFee(jsonObjectExtm.optString("shipping_fee"));
							}
							
							// The goods array is read from order_info, not from order_detail; here
							// it only serves to total the item quantities.
							JSONArray jsonArrayGoods = jsonObjectStore.optJSONArray("goods_list");
							List<OrderGoods> mGoods = new ArrayList<OrderGoods>();
							int goodsCount = 0;
							if (jsonArrayGoods != null && jsonArrayGoods.length() > 0)
							{
								for (int j = 0; j < jsonArrayGoods.length(); j++)
								{
									JSONObject jsonObjectGood = (JSONObject) jsonArrayGoods.get(j);

									OrderGoods orderGoods = new OrderGoods();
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
									
									// A quantity that does not parse is logged and left out of the
									// total; for example, quantities "2", "3" and "x" give
									// goodsCount 5.
									try
									{
										goodsCount += Integer.parseInt(orderGoods.getQuantity());
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									
									mGoods.add(orderGoods);
								}
							}
							
							// Stored as a string, so an order whose goods array is absent or empty
							// records "0".
							orderStore.setGoodsCount(Integer.valueOf(goodsCount).toString());
						}
					}
					else
					{
						message = jsonObject.getString("error");
					}
				}
			}
			catch (Exception e)
			{
				// Any exception in the request or the parsing, including a missing status or
				// result key (getInt and getJSONObject throw on those), becomes the generic
				// unknown-error message.
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			
			if (!success)
			{
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			
			// Posted even on failure, so the views are redrawn from whatever orderStore already
			// holds, such as the values from the intent.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * 取消订单
	 */
	private class CancelOrderThread extends Thread
	{
		/**
		 * Set from the constructor; the thread only reads its id.
		 */
		private OrderStore orderStore = null;
		public CancelOrderThread(OrderStore orderStore)
		{
			super();
			this.orderStore = orderStore;
		}
		/**
		 * Uses the same dialog, network check and status handling as the detail fetch, but calls
		 * orderSellerCancel. On success it posts CANCEL_ORDER_SUCCESS before
		 * DISMISS_PROGRESS_DIALOG; myHandler handles them in that order, so the screen finishes
		 * with RESULT_OK and the dialog is dismissed afterwards.
		 */
		@Override
		public void run()
		{
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// The cancel request reuses the loading-data progress text.
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = null;
			boolean success = false;
			
			try
			{
				boolean isNetworkAvailable = Utils.getNetWorkStatus(StoreOrderDetailActivity.this);
				if (!isNetworkAvailable)
				{
					message = getString(R.string.connection_error);
					
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			
			try
			{
				String result = WrapperInterFace.orderSellerCancel(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), orderStore.getId());
				JSONObject jsonObject = null;
				if (!TextUtils.isEmpty(result))
				{
					jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0)
					{
						success = true;
					}
					else
					{
						message = jsonObject.getString("error");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			
			if (!success)
			{
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			else
			{
				// No refresh follows a cancel; the success handler closes the screen instead.
				myHandler.sendEmptyMessage(CANCEL_ORDER_SUCCESS);
			}
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Created as a field, so it binds to the main thread's Looper when the activity is built
	 * there. Every message from the worker threads is therefore handled on the main thread, in the
	 * order it was posted.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REFRESH_VIEW:
					// One try covers the whole redraw, so an exception stops it where it happens
					// and leaves later views as they were. The status switch comes last, so a bad
					// status only skips the choice of panel.
					try
					{
						if (orderStore != null)
						{
							// This is the default label. Only statuses 10, 11, 20, 30 and 40 replace
							// it in the switch below, so any other status code shows as completed.
							tvOrderState.setText("已完成");//订单状态
							tvOrderNo.setText("订单编号: "+orderStore.getSn());//订单编号
							
							// Timestamps arrive as strings holding seconds. An empty value, "0" or
							// the literal "null" hides the row; otherwise the value times 1000
							// gives milliseconds for TimeUtil, e.g. "1000" becomes 1000000. A
							// non-numeric value throws and ends the redraw.
							String addTime=orderStore.getAddTime();
							if(!TextUtils.isEmpty(addTime)&&!"0".equals(addTime)&&!"null".equals(addTime))
							{
								tvOrderTime.setVisibility(View.VISIBLE);
								long createTime = Long.parseLong(addTime) * 1000;
								String time = TimeUtil.longToString(createTime, "yyyy-MM-dd HH:mm:ss");
								tvOrderTime.setText("下单时间: "+time);//下单时间
							}
							else
							{
								tvOrderTime.setVisibility(View.GONE);
							}
							
							String payTime=orderStore.getPayTime();
							if(!TextUtils.isEmpty(payTime)&&!"0".equals(payTime)&&!"null".equals(payTime))
							{
								tvPayTime.setVisibility(View.VISIBLE);
								long CreateTime = Long.parseLong(payTime) * 1000;
								String time = TimeUtil.longToString(CreateTime, "yyyy-MM-dd HH:mm:ss");
								tvPayTime.setText("支付时间: "+time);//支付时间
							}
							else
							{
								tvPayTime.setVisibility(View.GONE);
							}
							
							String sendTime=orderStore.getShippingTime();
							if(!TextUtils.isEmpty(sendTime)&&!"0".equals(sendTime)&&!"null".equals(sendTime))
							{
								tvSendTime.setVisibility(View.VISIBLE);
								long CreateTime = Long.parseLong(sendTime) * 1000;
								String time = TimeUtil.longToString(CreateTime, "yyyy-MM-dd HH:mm:ss");
								tvSendTime.setText("发货时间: "+time);//发货时间
							}
							else
							{
								tvSendTime.setVisibility(View.GONE);
							}
							
							String finishTime=orderStore.getFinishedTime();
							if(!TextUtils.isEmpty(finishTime)&&!"0".equals(finishTime)&&!"null".equals(finishTime))
							{
								tvFinishTime.setVisibility(View.VISIBLE);
								long CreateTime = Long.parseLong(finishTime) * 1000;
								String time = TimeUtil.longToString(CreateTime, "yyyy-MM-dd HH:mm:ss");
								tvFinishTime.setText("完成时间: "+time);//完成时间
							}
							else
							{
								tvFinishTime.setVisibility(View.GONE);
							}
							
							tvOrderBuyer.setText("买家: "+orderStore.getBuyerName());//买家
							
							// The contact rows and the fee row hide on empty text or the literal
							// string "null"; unlike the time checks, "0" is still shown.
							String buyerTel=orderStore.getPhoneTel();
							if(!TextUtils.isEmpty(buyerTel)&&!"null".equals(buyerTel))
							{
								tvBuyerTel.setVisibility(View.VISIBLE);
								tvBuyerTel.setText("电话号码: "+ buyerTel);//电话号码
							}
							else
							{
								tvBuyerTel.setVisibility(View.GONE);
							}
							
							String buyerMobile=orderStore.getPhoneMobile();
							if(!TextUtils.isEmpty(buyerMobile)&&!"null".equals(buyerMobile))
							{
								tvBuyerMobile.setVisibility(View.VISIBLE);
								tvBuyerMobile.setText("手机号码: " + buyerMobile);//手机电话
							}
							else
							{
								tvBuyerMobile.setVisibility(View.GONE);
							}
							
							String buyerEmail=orderStore.getBuyerEmai();
							if(!TextUtils.isEmpty(buyerEmail)&&!"null".equals(buyerEmail))
							{
								tvBuyerEmail.setVisibility(View.VISIBLE);
								tvBuyerEmail.setText("电子邮件: " + buyerEmail);//电子邮件
							}
							else
							{
								tvBuyerEmail.setVisibility(View.GONE);
							}
							
							tvOrderTotalPrice.setText("￥"+orderStore.getOrderAmount());//订单总价
							tvDiscount.setText("优惠折扣: ￥"+orderStore.getDiscount());//优惠折扣
							
							String shippingFee=orderStore.getShippingFee();
							if(!TextUtils.isEmpty(shippingFee)&&!"null".equals(shippingFee))
							{
								tvSendPrice.setVisibility(View.VISIBLE);
								tvSendPrice.setText("配送费用: ￥"+shippingFee);//配送费用
							}
							else
							{
								tvSendPrice.setVisibility(View.GONE);
							}
							
							// These receiver and shipping rows are always written, even when the
							// values are empty.
							tvReceiverName.setText("收件人: "+orderStore.getConsignee());//收件人
							tvReceiverMobile.setText("手机号码: "+orderStore.getPhoneMobile());
							tvRecieverAddress.setText("地址: "+orderStore.getRegionName()+orderStore.getAddress());//地址
							tvExpressCompany.setText("配送方式: "+orderStore.getShippingName());//配送方式
							
							String invoice=orderStore.getInvoiceNo();
							if(!TextUtils.isEmpty(invoice)&&!"null".equals(invoice))
							{
								tvExpressNum.setVisibility(View.VISIBLE);
								tvExpressNum.setText("物流单号: "+orderStore.getInvoiceNo());//物流单号
							}
							else
							{
								tvExpressNum.setVisibility(View.GONE);
							}
							
							// The adapter is bound on the first refresh only; later refreshes just
							// notify it, since the list object it reads does not change.
							if (productAdapter == null)
							{
								productAdapter = new ProductAdapter();
								expandListViewProduct.setAdapter(productAdapter);
							}
							else
							{
								productAdapter.notifyDataSetChanged();
							}
							
							// Picks the action panel from the numeric status: 11 shows panel 1 as
							// awaiting payment, 10 and 20 show panel 2 as awaiting shipment, 30
							// shows panel 3 as shipped, and 40 hides all three. Any other code
							// leaves panel visibility as it was.
							switch (Integer.parseInt(orderStore.getStatus()))
							{
								case 11:
									llOrderState1.setVisibility(View.VISIBLE);
									llOrderState2.setVisibility(View.GONE);
									llOrderState3.setVisibility(View.GONE);
									tvOrderState.setText("待付款");
									break;
								case 10:
								case 20:
									llOrderState1.setVisibility(View.GONE);
									llOrderState2.setVisibility(View.VISIBLE);
									llOrderState3.setVisibility(View.GONE);
									tvOrderState.setText("待发货");
									break;
								case 30:
									llOrderState1.setVisibility(View.GONE);
									llOrderState2.setVisibility(View.GONE);
									llOrderState3.setVisibility(View.VISIBLE);
									tvOrderState.setText("已发货");
									break;
								case 40:
									llOrderState1.setVisibility(View.GONE);
									llOrderState2.setVisibility(View.GONE);
									llOrderState3.setVisibility(View.GONE);
									tvOrderState.setText("已完成");
									break;
								default:
									break;
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Replaces any current dialog; msg.obj must hold the message text as a String.
				case SHOW_PROGRESS_DIALOG:
					try
					{
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}

						mProgressDialog = Utils.getProgressDialog(StoreOrderDetailActivity.this, (String) msg.obj);
						mProgressDialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Dismisses the dialog but keeps the reference; the next SHOW_PROGRESS_DIALOG
				// clears it.
				case DISMISS_PROGRESS_DIALOG:
					try
					{
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// msg.obj is converted with toString; when it is null the resulting exception is
				// caught and no toast appears.
				case SHOW_TOAST_MESSAGE:
					try
					{
						Utils.showToast(StoreOrderDetailActivity.this, msg.obj.toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// After a successful cancel, reports RESULT_OK to the caller directly rather than
				// through resultCode, and closes the screen.
				case CANCEL_ORDER_SUCCESS:
					try
					{
						setResult(RESULT_OK);
						finish();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * 商品列表适配器
	 */
	private class ProductAdapter extends BaseAdapter
	{
		/**
		 * Reads mListOrderGoods directly, so the rows come from the intent's list; null counts as
		 * empty.
		 */
		@Override
		public int getCount()
		{
			return mListOrderGoods == null ? 0 : mListOrderGoods.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Reuses convertView when given and inflates the row layout otherwise. It then looks up
		 * the row's views on every call and fills them from the goods at this position. A failure
		 * while filling is logged, and the row is returned partly filled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final int mPosition=position;
			
			View mView = convertView;
			
			if (mView == null)
			{
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = mInflater.inflate(R.layout.list_item_store_order_detail_goods, null);
			}

			HolderViewProduct viewProduct = new HolderViewProduct();
			viewProduct.mTextViewName = (TextView) mView.findViewById(R.id.textview_item_title);
			viewProduct.mTextViewPrice = (TextView) mView.findViewById(R.id.textview_item_product_price);
			viewProduct.mImageViewPic = (ImageView) mView.findViewById(R.id.imageview_item_icon);
			viewProduct.mTextViewQuantity = (TextView) mView.findViewById(R.id.textview_item_quantity);
			viewProduct.mTextViewDescript = (TextView) mView.findViewById(R.id.textview_item_specification);
			
			try
			{
				OrderGoods orderGoods = mListOrderGoods.get(mPosition);
				
				viewProduct.mTextViewName.setText(orderGoods.getName());
				viewProduct.mTextViewPrice.setText("单价: "+orderGoods.getPrice());
				viewProduct.mTextViewDescript.setText(orderGoods.getSpecification());
				viewProduct.mTextViewQuantity.setText("数量: "+orderGoods.getQuantity());
				
				// A non-empty image path is appended to a fixed base address and loaded by
				// Universal Image Loader with a placeholder drawable; an empty path shows the
				// launcher icon.
				String pic = orderGoods.getImage();
				if (!TextUtils.isEmpty(pic))
				{
					ImageLoader.getInstance().displayImage("http://www.mall.example/"+pic, viewProduct.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				}
				else
				{
					viewProduct.mImageViewPic.setImageResource(R.drawable.ic_launcher);
				}
				
				// The listener is set anew on each bind and captures mPosition, so a reused row
				// opens the goods at its latest position.
				mView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent();
							intent.setClass(StoreOrderDetailActivity.this, ProductDetailActivity.class);
							// ProductDetailActivity receives only the goods id and works from
							// that.
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListOrderGoods.get(mPosition).getId());
							startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return mView;
		}
		
	}
	
	/**
	 * 商品列表item
	 */
	private class HolderViewProduct
	{
		/**
		 * Holds one row's views; getView fills a fresh instance on each call rather than caching
		 * it on the row.
		 */
		private TextView mTextViewName, mTextViewQuantity, mTextViewPrice, mTextViewDescript;
		private ImageView mImageViewPic;
	}
	
}
