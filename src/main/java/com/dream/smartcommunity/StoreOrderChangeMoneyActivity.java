/*
 * Lets a seller change the goods amount and shipping fee of one store order and submit them to the
 * server. onCreate reads the OrderStore passed in the intent, shows its number, buyer, old amounts
 * and total, and prefills both edit fields with the current amounts. Text watchers keep the shown
 * total in step with the edits. Pressing OK checks that neither field is empty and starts
 * ChangeOrderPriceThread, which makes the network call off the UI thread and reports back only
 * through myHandler messages. When the server accepts the change, the activity returns RESULT_OK
 * to its caller and closes.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

/***************************************************************************************************
 * 调整订单金额
 */
public class StoreOrderChangeMoneyActivity extends BaseActivity implements View.OnClickListener {
	/** set the extra pakage **/
	public static String INTENT_KEY_ORDER_STORE = "order_store";

	/** notice Handler the messsage type **/
	private static final int REFRESH_VIEW = 1;
	/**
	 * Message codes that ChangeOrderPriceThread posts to myHandler. Every run sends
	 * SHOW_PROGRESS_DIALOG first and DISMISS_PROGRESS_DIALOG last, with a toast or CONTROL_SUCCESS
	 * in between.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int CONTROL_SUCCESS = 5;
	
	/**
	 * Read and replaced only inside myHandler, so it is only touched on the UI thread.
	 */
	private ProgressDialog mProgressDialog;
	
	/** the view **/
	private TextView tvBack,tvTitle,tvOk,tvCancel;
	private TextView tvOrderNo,tvBuyerName,tvGoodsOldPrice,tvShippingOldPrice,tvOrderTotalPrice;
	private EditText etGoodsPrice,etShippingPrice;
	
	/** 订单信息 **/
	private OrderStore orderStore;
	/**
	 * Sent as the adjustment remark. Nothing in this class assigns it after this empty initial
	 * value.
	 */
	private String remark = "";
	/**
	 * Latest text of the goods field. The watcher writes it and OK writes it again, and
	 * ChangeOrderPriceThread reads it when it builds the request. Until both prices are set, the
	 * total cannot be computed.
	 */
	private String goodsPrice = "";
	private String shippingFee = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_order_change_monty_activity);

		// 提取从前面传过来的数据队象
		try {
			// If the extra is missing, orderStore stays null and the fields stay blank. A later
			// submit then fails at getId inside the thread and ends with the unknown-error toast.
			orderStore = (OrderStore) getIntent().getSerializableExtra(INTENT_KEY_ORDER_STORE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run before the setText calls below, because it looks up the views they write to.
		initViews();
		
		if(orderStore != null) {
			tvOrderNo.setText(orderStore.getSn());
			tvBuyerName.setText(orderStore.getBuyerName());
			tvGoodsOldPrice.setText("￥"+orderStore.getGoodsAmount());
			tvShippingOldPrice.setText("￥"+orderStore.getShippingFee());
			tvOrderTotalPrice.setText("￥"+orderStore.getOrderAmount());
			// Setting the goods field fires its watcher while shippingFee is still empty, so that
			// parse throws and is caught. The next line sets shippingFee, and its watcher then has
			// both values and writes the total.
			etGoodsPrice.setText(orderStore.getGoodsAmount());
			etShippingPrice.setText(orderStore.getShippingFee());
		}
	}

	/***********************************************************************************************
	 * 初始化视图
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);

		tvBack.setOnClickListener(this);
		tvTitle.setText("调整费用");
		
		tvOk = (TextView) findViewById(R.id.textview_ok);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		
		tvOrderNo = (TextView) findViewById(R.id.textview_order_no);
		tvBuyerName = (TextView) findViewById(R.id.textview_buyer_name);
		tvGoodsOldPrice = (TextView) findViewById(R.id.textview_goods_old_price);
		tvShippingOldPrice = (TextView) findViewById(R.id.textview_shipping_old_price);
		tvOrderTotalPrice = (TextView) findViewById(R.id.textview_order_price);
		
		etGoodsPrice = (EditText) findViewById(R.id.edittext_goods_new_price);
		etShippingPrice = (EditText) findViewById(R.id.edittext_shipping_new_price);
		
		tvOk.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		etGoodsPrice.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					goodsPrice = s.toString();
					// The total is the float sum of both fields, passed to Utils.getFloatAccuracy
					// with 2. For example, 100 and 12.5 sum to 112.5. Empty or non-numeric text
					// makes parseFloat throw, the catch logs it, and the previous total stays on
					// screen.
					tvOrderTotalPrice.setText("￥"+Utils.getFloatAccuracy(Float.parseFloat(goodsPrice)+Float.parseFloat(shippingFee), 2));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		etShippingPrice.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					shippingFee = s.toString();
					// Same sum as in the goods watcher, recomputed here so that editing either
					// field updates the total.
					tvOrderTotalPrice.setText("￥"+Utils.getFloatAccuracy(Float.parseFloat(goodsPrice)+Float.parseFloat(shippingFee), 2));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				this.finish();
				break;
			case R.id.textview_back:
				this.finish();
				break;
			case R.id.textview_ok:
				// Both values are reread from the fields, so the request carries exactly what is
				// shown even if a watcher stopped on bad input. Only emptiness is checked, so
				// non-numeric text still reaches the server.
				goodsPrice = etGoodsPrice.getText().toString();
				shippingFee = etShippingPrice.getText().toString();
				if(TextUtils.isEmpty(goodsPrice)) {
					Utils.showToast(this, "请输入商品总价");
				} else if(TextUtils.isEmpty(shippingFee)) {
					Utils.showToast(this, "请输入配送费用");
				} else {
					new ChangeOrderPriceThread(orderStore).start();
				}
				break;
			default:
				;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**********************************************************************************************
	 * @desription 向服务器提交调整后的订单金额
	 ***********************************************************************************************/
	private class ChangeOrderPriceThread extends Thread {
		/**
		 * Shadows the activity's orderStore and holds the order given at start. The prices and
		 * remark come from the outer activity fields when the request is built.
		 */
		private OrderStore orderStore = null;
		
		public ChangeOrderPriceThread(OrderStore orderStore) {
			this.orderStore = orderStore;
		}
		
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			// The dialog is shown through the handler because run executes off the UI thread.
			myHandler.sendMessage(msg);

			boolean success = false;
			String message = null;
			
			try {
				// If the status check itself throws, the exception is only logged and the request
				// is still attempted.
				boolean b = Utils.getNetWorkStatus(StoreOrderChangeMoneyActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);

					// Dismiss is posted after the toast, so the handler processes them in that
					// order, and then the thread returns without calling the server.
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// Blocking call. The reply is JSON in which status 0 means the adjustment was
				// accepted and any other status carries text under the error key.
				String result = WrapperInterFace.orderSellerAdjust(MyApplication.user.getUid(), 
						MyApplication.user.getAccessToken(), 
						orderStore.getId(), 
						shippingFee, 
						goodsPrice, 
						remark);
				
				// An empty reply leaves success false and message null. The handler's toast case
				// then fails on the null inside its own try, and no text appears.
				if(!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the call or the JSON handling, including a missing status or
				// error key, becomes the generic unknown-error text.
				message = getString(R.string.error_unknow);
			}

			if (!success) {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			} else {
				myHandler.sendEmptyMessage(CONTROL_SUCCESS);
			}
			
			// Posted on every path after the outcome message, so the dialog is closed even after
			// CONTROL_SUCCESS has called finish.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**********************************************************************************************
	 * @description adjust the UI 
	 ***********************************************************************************************/
	private Handler myHandler = new Handler() {

		// The no-argument Handler binds to the Looper of the thread that constructs the activity,
		// which is the main thread. Views and the dialog can therefore be touched here, and
		// messages are handled in the order the worker posted them.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog still open is dismissed and dropped, so only one is on screen at
					// a time.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(StoreOrderChangeMoneyActivity.this,
							(String) msg.obj);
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
					Utils.showToast(StoreOrderChangeMoneyActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CONTROL_SUCCESS:
				try {
					// RESULT_OK tells the screen that started this one that the order amounts
					// changed.
					StoreOrderChangeMoneyActivity.this.setResult(Activity.RESULT_OK);
					StoreOrderChangeMoneyActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			// No action is taken for this code.
			case REFRESH_VIEW:

				break;
			}
		}
	};

}
