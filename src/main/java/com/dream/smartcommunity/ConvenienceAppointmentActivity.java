/*
 * Books a convenience service: the user picks a district and a time through two picker screens,
 * fills in contact details, and taps submit. The form is checked, then a background thread sends
 * the booking and reports back by posting message codes to myHandler. The thread touches no views.
 * The handler does all UI work on the main thread: it shows and dismisses the progress dialog,
 * toasts errors, and on success opens the booking list and closes this screen. Both the thread and
 * the handler read the form fields, and only the handler touches mProgressDialog.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceService;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

/**
 * 预约
 * 选择预约时间，填写联系人，联系方式，服务地址，报价，点击预约按钮，预约成功跳转至我的预约列表界面
 */
public class ConvenienceAppointmentActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes that the booking thread posts so the main thread can act on its progress and
	 * result.
	 */
	private static final int BOOKING_SUCCESS = 5;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	
	private static final int REFRESH_VIEW = 1;
	
	private TextView tvBack;
	private TextView tvTitle;
	
	private EditText etPrice;
	private TextView tvPriceUnit;
	private TextView tvAppointment;
	private TextView tvChooseTime;
	private TextView tvArea;
	private EditText etName;
	private EditText etPhone;
	private EditText etAddress;
	
	/**
	 * Overwritten from etPrice on every submit tap, and sent even when empty because no check
	 * covers it.
	 */
	private String price = "";
	/**
	 * Stays null until the area picker returns, and TextUtils.isEmpty treats that null as empty.
	 */
	private String districtId;
	private String name;
	private String phone;
	private String address;
	
	/**
	 * Stays empty until a time pick succeeds, so submission is blocked until then.
	 */
	private String timeRange = "";
	
	private ConvenienceService convenienceService;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_appointment_activity);
		try {
			// If the extra is missing or the cast fails, convenienceService stays null and the
			// later getId call lands in the thread's catch as an unknown error.
			convenienceService = (ConvenienceService)getIntent().getSerializableExtra(ConvenienceDetailActivity.INTENT_KEY_CONVENIENCE_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
	}
	
	private void initViews() {

		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("预约详情");
		
		tvChooseTime = (TextView)findViewById(R.id.textview_choose_time);
		tvArea = (TextView)findViewById(R.id.textview_area);
		etName = (EditText)findViewById(R.id.edittext_name);
		etPhone = (EditText)findViewById(R.id.edittext_phone);
		etAddress = (EditText)findViewById(R.id.edittext_address);
		tvAppointment = (TextView)findViewById(R.id.textview_appointment);
		
		etPrice = (EditText)findViewById(R.id.edittext_price);
		tvPriceUnit = (TextView)findViewById(R.id.textview_price_unit);
		
		tvAppointment.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		tvChooseTime.setOnClickListener(this);
		
		tvPriceUnit.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_appointment:
				//预约
				name = etName.getText().toString();
				phone = etPhone.getText().toString();
				address = etAddress.getText().toString();
				price = etPrice.getText().toString();
				// Only the first failing check shows a toast; for example, with no time and no
				// name, only the time prompt appears.
				if (TextUtils.isEmpty(timeRange)) {
					Utils.showToast(this, "请选择预约时间");
				} else if (TextUtils.isEmpty(name)) {
					Utils.showToast(this, "请填写联系人");
				} else if (TextUtils.isEmpty(phone)) {
					Utils.showToast(this, "请填写联系方式");
				} else if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请选择区域");
				} else if (TextUtils.isEmpty(address)){
					Utils.showToast(this, "请填写详细地址");
				} else {
					Thread thread = new BookingConvenienceAppointmentThread();
					thread.start();
				}
				break;
			case R.id.textview_area:
				Intent intent = new Intent();
				intent.setClass(ConvenienceAppointmentActivity.this, CountryPickerCustomActivity.class);
				// Request codes 1 and 4 must match the cases in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_choose_time:
				Intent intent1 = new Intent();
				intent1.setClass(ConvenienceAppointmentActivity.this, TimePickerCustomViewsActivity.class);
				startActivityForResult(intent1, 4);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled picker leaves the previous area or time unchanged.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:
					String address = data.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose address->"+address);
					// The result is pipe-separated: the first three parts are joined with no
					// separator for display and the fourth becomes districtId, so "A|B|C|42" shows
					// "ABC" and sets "42". Fewer than four parts throws before districtId changes.
					String[] addresses = address.split("\\|");
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(addresses[0]);
					stringBuffer.append(addresses[1]);
					stringBuffer.append(addresses[2]);
					
					tvArea.setText(stringBuffer.toString());
					districtId = addresses[3];
					break;
				case 4:
					String picktype1 = data.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose picktype->"+picktype1);
					// The string is parsed as a long before timeRange is assigned, so a
					// non-numeric result throws here and the old time is kept.
					tvChooseTime.setText(TimeUtil.longToString(Long.parseLong(picktype1), "yyyy-MM-dd HH:mm"));
					// timeRange is tested for emptiness, then sent with the booking.
					timeRange = picktype1;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class BookingConvenienceAppointmentThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			// The progress dialog is requested before any network work so it appears while the
			// request runs.
			Message message = new Message();
			message.what = SHOW_PROGRESS_DIALOG;
			message.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(message);
			
			boolean result = false;
			String errorMessage = null;
			try {
				boolean netWorkStatus = Utils.getNetWorkStatus(ConvenienceAppointmentActivity.this);
				// With no connection, the user gets a toast, the dialog is dismissed, and the
				// server is never called.
				if(!netWorkStatus){
					errorMessage = getString(R.string.connection_error);
					message = new Message();
					message.what = SHOW_TOAST_MESSAGE;
					message.obj = errorMessage;
					myHandler.sendMessage(message);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				
				// User credentials come from MyApplication.user; a null user also ends in the
				// catch below.
				String jsonString = WrapperInterFace.userBookingBooking(MyApplication.user.getUid(), 
						MyApplication.user.getAccessToken(), convenienceService.getId(), price, districtId, name, address, phone, timeRange);
				if (!TextUtils.isEmpty(jsonString)) {
					JSONObject jsonObject = new JSONObject(jsonString);
					int status = jsonObject.getInt("status");
					// Status 0 means success; any other status shows the server's "error" text.
					if (status == 0) {
						result = true;
					} else {
						errorMessage = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}
			
			if (result) {
				myHandler.sendEmptyMessage(BOOKING_SUCCESS);
			} else {
				message = new Message();
				message.what = SHOW_TOAST_MESSAGE;
				message.obj = errorMessage;
				myHandler.sendMessage(message);
			}
			// Dismiss is posted after the success or toast message on every path, and the handler
			// processes messages in order.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every case below may touch views.
	 */
	private Handler myHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case BOOKING_SUCCESS:
				try {
					Intent intent = new Intent();
					intent.setClass(ConvenienceAppointmentActivity.this, MyBookingListActivity.class);
					startActivity(intent);
					
					// Finishing here means pressing back from the booking list does not return to
					// the filled form.
					ConvenienceAppointmentActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ConvenienceAppointmentActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped before a new one is made, so
					// only one dialog is ever referenced.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ConvenienceAppointmentActivity.this, (String)msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The isShowing guard makes repeated dismiss messages harmless.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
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

}
