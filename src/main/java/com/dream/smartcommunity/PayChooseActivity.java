/*
 * Shows a bottom panel with a wheel of payment methods for the OrderStore passed in the intent.
 * GetPaymentListThread loads the method ids and names into two parallel lists and posts
 * GET_PAYMENT_SUCCESS to build the wheel. "Next" starts SetPaymentThread with the chosen id, which
 * sets the method on the order and posts SET_PAYMENT_SUCCESS to finish with RESULT_OK. Both
 * threads report to the UI only through myHandler messages and bracket their work with the
 * progress dialog.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom picker of the payment way of the OrderStore passed under INTENT_KEY_ORDER_STORE. The
 * ways come from the backend; "next" sets the chosen one on the order and finishes with
 * RESULT_OK.
 */
public class PayChooseActivity extends Activity implements View.OnClickListener {

	/**
	 * Key of the Serializable OrderStore extra; its sn and amount are shown, and its id is sent in
	 * both requests.
	 */
	public static String INTENT_KEY_ORDER_STORE = "order_store";

	/**
	 * SET_PAYMENT_SUCCESS closes the panel with RESULT_OK; GET_PAYMENT_SUCCESS builds the wheel.
	 */
	private static final int GET_PAYMENT_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int SET_PAYMENT_SUCCESS = 5;

	/**
	 * The single wheel of payment names; it stays null until GET_PAYMENT_SUCCESS is handled.
	 */
	private AbstractWheel country;
	private TextView tvCancel, tvNext, tvOrder;
	private ProgressDialog mProgressDialog;

	private OrderStore orderStore;
	// payment ways: ids and names at the same index, filled by the worker thread before the
	// wheel is set up
	private List<String> mListPaymentId = new ArrayList<String>();
	private List<String> mListPaymentName = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose_activity);

		// bottom panel as wide as the display
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvOrder = (TextView) findViewById(R.id.textview_order);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		try {
			// A missing extra leaves orderStore null; the exception here is caught, and the later
			// request then fails into the generic error toast.
			orderStore = (OrderStore) getIntent().getSerializableExtra(INTENT_KEY_ORDER_STORE);
			tvOrder.setText(orderStore.getSn() + "  ￥" + orderStore.getOrderAmount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		new GetPaymentListThread().start();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				// The lists are empty until the fetch succeeds, and they stay empty after a
				// failure or an empty answer.
				if (mListPaymentId.size() < 1) {
					Utils.showToast(this, "没有可用的支付方式");
					break;
				}
				// The wheel index picks the id at the same index as the name shown.
				new SetPaymentThread(mListPaymentId.get(country.getCurrentItem())).start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PAYMENT_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					// Three rows are visible, unlike the five rows of the other pickers.
					country.setVisibleItems(3);
					country.setViewAdapter(new PaymentAdapter(PayChooseActivity.this));
					country.setCurrentItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SET_PAYMENT_SUCCESS:
				try {
					// No intent is attached; the caller receives only RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(PayChooseActivity.this, (String) msg.obj);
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
					Utils.showToast(PayChooseActivity.this, msg.obj.toString());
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
	 * Reads mListPaymentName directly, so the names must be filled before this adapter is set.
	 */
	private class PaymentAdapter extends AbstractWheelTextAdapter {
		protected PaymentAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListPaymentName.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListPaymentName.get(index);
		}
	}

	/**
	 * Reads {"status":0,"result":[{payment_id,payment_name}]} for the order.
	 */
	private class GetPaymentListThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {
				boolean isNetworkAvailable = Utils.getNetWorkStatus(PayChooseActivity.this);
				if (!isNetworkAvailable) {
					Message failmsg = new Message();
					failmsg.what = SHOW_TOAST_MESSAGE;
					failmsg.obj = getString(R.string.connection_error);
					myHandler.sendMessage(failmsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean success = false;
			String error = getString(R.string.error_code_message_unknown);
			try {
				// A null MyApplication.user or orderStore throws here and ends as the generic
				// error_unknow toast.
				String result = WrapperInterFace.orderPaymentList(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), orderStore.getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						// Ids and names are appended in pairs so their indices match; an empty
						// array still counts as success and gives an empty wheel, which the guard
						// in onClick catches.
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectPayment = jsonArrayResult.getJSONObject(i);
							mListPaymentId.add(jsonObjectPayment.optString("payment_id"));
							mListPaymentName.add(jsonObjectPayment.optString("payment_name"));
						}
						success = true;
					} else {
						// Only a non-zero status shows the backend's own error text; parse and
						// network exceptions show error_unknow.
						error = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(GET_PAYMENT_SUCCESS);
			} else {
				Message failmsg = new Message();
				failmsg.what = SHOW_TOAST_MESSAGE;
				failmsg.obj = error;
				myHandler.sendMessage(failmsg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Sends the chosen payment id for orderStore and closes the panel only when the backend
	 * answers with status 0.
	 */
	private class SetPaymentThread extends Thread {
		private String paymentId;

		public SetPaymentThread(String paymentId) {
			this.paymentId = paymentId;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {
				boolean isNetworkAvailable = Utils.getNetWorkStatus(PayChooseActivity.this);
				if (!isNetworkAvailable) {
					Message failmsg = new Message();
					failmsg.what = SHOW_TOAST_MESSAGE;
					failmsg.obj = getString(R.string.connection_error);
					myHandler.sendMessage(failmsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean success = false;
			String error = getString(R.string.error_code_message_unknown);
			try {
				String result = WrapperInterFace.orderBuyerSetPayment(MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), orderStore.getId(), paymentId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
					} else {
						// A failure keeps the panel open with the wheel unchanged, so the user can
						// choose again or cancel.
						error = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = getString(R.string.error_unknow);
			}

			// dismissed before the finish, so no dialog is left on a finished screen
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			if (success) {
				myHandler.sendEmptyMessage(SET_PAYMENT_SUCCESS);
			} else {
				Message failmsg = new Message();
				failmsg.what = SHOW_TOAST_MESSAGE;
				failmsg.obj = error;
				myHandler.sendMessage(failmsg);
			}
		}
	}
}
