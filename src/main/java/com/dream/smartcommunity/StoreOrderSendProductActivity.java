/*
 * Marks one store order as shipped by sending an express (logistics) number and an operator reason
 * to the server. onCreate reads the OrderStore from the intent, shows its order number and
 * prefills the express field from the order's invoice number when one is present. Pressing OK
 * requires both fields and starts SendOrderThread, which calls WrapperInterFace.orderSellerShiped
 * off the UI thread. The thread posts progress, toast and success messages to myHandler, the only
 * place the dialog and the activity's result are handled. On a status of 0 the screen returns
 * RESULT_OK and finishes.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

/***************************************************************************************************
 * 发货
 */
public class StoreOrderSendProductActivity extends BaseActivity implements View.OnClickListener {
	/** set the extra pakage **/
	public static String INTENT_KEY_ORDER_STORE = "order_store";

	/** notice Handler the messsage type **/
	private static final int REFRESH_VIEW = 1;
	/**
	 * Codes SendOrderThread posts to myHandler. Every run begins with SHOW_PROGRESS_DIALOG and
	 * ends with DISMISS_PROGRESS_DIALOG.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int CONTROL_SUCCESS = 5;
	
	/**
	 * Touched only inside myHandler, so it is always used on the UI thread.
	 */
	private ProgressDialog mProgressDialog;
	
	/** the view **/
	private TextView tvBack,tvTitle,tvOk,tvCancel;
	private TextView tvOrderNo;
	private EditText etRemark,etExpressNo;
	
	/** 订单信息 **/
	private OrderStore orderStore;
	/**
	 * Both values are copied from their fields on OK and read by SendOrderThread from these fields
	 * when it builds the request.
	 */
	private String remark = "";
	private String expressNo = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_order_send_product_activity);

		// 提取从前面传过来的数据队象
		try {
			// If the extra is absent, orderStore is null and nothing is prefilled. A submit then
			// fails at getId inside the thread and shows the unknown-error toast.
			orderStore = (OrderStore) getIntent().getSerializableExtra(INTENT_KEY_ORDER_STORE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The views must exist before the order number and express number are written into them.
		initViews();
		
		if(orderStore != null) {
			tvOrderNo.setText(orderStore.getSn());
			String invoiceNo = orderStore.getInvoiceNo();
			// The literal string "null" is handled like an empty value, so the field starts blank
			// rather than showing that word.
			if(TextUtils.isEmpty(invoiceNo) || "null".equals(invoiceNo)) {
				etExpressNo.setText("");
			} else {
				etExpressNo.setText(invoiceNo);
			}
		}
	}

	/***********************************************************************************************
	 * 初始化视图
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);

		tvBack.setOnClickListener(this);
		tvTitle.setText("请输入您物流单号");
		
		tvOk = (TextView) findViewById(R.id.textview_ok);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		
		tvOrderNo = (TextView) findViewById(R.id.textview_order_no);
		
		etRemark = (EditText) findViewById(R.id.edittext_remark);
		etExpressNo = (EditText) findViewById(R.id.edittext_express_no);
		
		tvOk.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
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
				remark = etRemark.getText().toString();
				expressNo = etExpressNo.getText().toString();
				// The express number is checked before the remark, so with both empty only the
				// express-number prompt appears. Only emptiness is tested.
				if(TextUtils.isEmpty(expressNo)) {
					Utils.showToast(this, "请输入物流单号");
				} else if(TextUtils.isEmpty(remark)) {
					Utils.showToast(this, "请输入操作原因");
				} else {
					new SendOrderThread(orderStore).start();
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
	 * @desription 向服务器提交发货信息
	 ***********************************************************************************************/
	private class SendOrderThread extends Thread {
		/**
		 * Shadows the activity field and holds the order given at start.
		 */
		private OrderStore orderStore = null;
		
		public SendOrderThread(OrderStore orderStore) {
			this.orderStore = orderStore;
		}
		
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			// The dialog is requested through the handler because this runs on a worker thread.
			myHandler.sendMessage(msg);

			boolean success = false;
			String message = null;
			
			try {
				// If this check throws, the exception is logged and the call below is still made.
				boolean b = Utils.getNetWorkStatus(StoreOrderSendProductActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// Blocking call. Its JSON reply has status 0 on success, otherwise an error string
				// explaining the refusal.
				String result = WrapperInterFace.orderSellerShiped(MyApplication.user.getUid(), 
						MyApplication.user.getAccessToken(), 
						orderStore.getId(), 
						remark,
						expressNo);
				
				// An empty reply keeps message null; the handler's toast case then stops in its
				// catch and shows nothing.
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
				// Every failure in the call or in reading status or error collapses to this
				// generic text.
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
			
			// Posted last on every path that reaches it, after the toast or CONTROL_SUCCESS, so
			// the dialog always gets a dismiss request.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	
	
	
	/**********************************************************************************************
	 * @description adjust the UI 
	 ***********************************************************************************************/
	private Handler myHandler = new Handler() {

		// Runs on the main thread that built the activity, handling messages in the order they
		// were posted.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any existing dialog is closed and released first, so only one progress
					// dialog is shown at a time.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(StoreOrderSendProductActivity.this,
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
					Utils.showToast(StoreOrderSendProductActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CONTROL_SUCCESS:
				try {
					// Signals to the caller that the order was marked shipped, before closing.
					StoreOrderSendProductActivity.this.setResult(Activity.RESULT_OK);
					StoreOrderSendProductActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			// This code triggers no action.
			case REFRESH_VIEW:

				break;
			}
		}
	};

}
