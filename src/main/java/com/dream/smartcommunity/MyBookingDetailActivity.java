/*
 * Shows the details of one service booking and lets the user submit it again as a new booking.
 * onCreate reads a Booking from the launching Intent. A background thread then fetches the full
 * record, overwrites the Booking's fields, and posts messages to the main-thread Handler to
 * refresh the views and manage a progress dialog. Picker activities return the time range and
 * district id through onActivityResult. The confirm button validates these and the on-screen
 * contact fields, then starts a second thread that posts the booking and, on success, opens the
 * booking list.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dream.smartcommunity.model.Booking;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

public class MyBookingDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which the caller passes a Serializable Booking; it is read once in
	 * onCreate.
	 */
	public static String INTENT_KEY_BOOKING ="booking";
	
	
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvChooseTime;//预约时间
	private TextView tvName;//联系人姓名
	private TextView tvPhone;//联系人电话
	private TextView tvAddress;//预约地址
	private TextView tvAppointment;//确认预约
	private TextView tvPrice;//价格
	private TextView tvPriceUnit;//价格单位
	private TextView tvType;//预约类型
	
	private TextView tvCall;
	/**
	 * Set from the Intent extra, then overwritten field by field by GetBookingListThread on a
	 * background thread; stays null if the extra is missing or not a Booking.
	 */
	private Booking booking;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes for myHandler; each one stands for a single UI action that the worker threads
	 * cannot perform on views themselves.
	 */
	private static final int REFRESH_VIEW = 0x01;
	private static final int SHOW_PROGRESS_DIALOG = 0x02;
	private static final int DISMISS_PROGRESS_DIALOG = 0x03;
	private static final int SHOW_TOAST_MESSAGE = 0x04;
	private static final int BOOKING_SUCCESS = 0x05;
	
	private String name;//联系人姓名
	private String phone;//联系人电话
	private String address;//预约地址
	/**
	 * Filled only by the area picker result; while empty, submission is blocked with a toast.
	 */
	private String districtId;//小区id
	private String price="";//价格
	/**
	 * Empty until the time picker returns, even though tvChooseTime already shows the fetched
	 * booking time, so the user must pick a time before submitting.
	 */
	private String timeRange="";//时间段
	
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case REFRESH_VIEW://更新界面数据
				try {
					if(booking !=null){
						// booking_time is in seconds and is multiplied by 1000 for milliseconds,
						// e.g. "1500" becomes 1500000. If parsing throws, the catch skips all the
						// setText calls below, so every field stays blank.
						tvChooseTime.setText(TimeUtil.longToString(Long.parseLong(booking.getBookingTime())*1000, "yyyy-MM-dd HH:mm"));
    					tvPrice.setText(booking.getPrice()+"元");
    					tvName.setText(booking.getContacts());
    					tvPhone.setText(booking.getPhone());
    					tvAddress.setText(booking.getAddress());
    					tvType.setText(booking.getCateName());
    					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Closes any earlier dialog before creating a new one, so two SHOW messages in
					// a row do not leave an orphaned dialog on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							MyBookingDetailActivity.this, (String) msg.obj);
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
					// msg.obj carries the text; the worker threads fill it with a resource string
					// or the server's "error" value.
					Utils.showToast(MyBookingDetailActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case BOOKING_SUCCESS:
				try {
					// Finishing after opening the list keeps Back from returning to this detail
					// screen once the booking succeeds.
					Intent intent=new Intent();
					intent.setClass(MyBookingDetailActivity.this,MyBookingListActivity.class);
					startActivity(intent);
					finish();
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
		setContentView(R.layout.my_booking_detail_activity);
		try {
			// A missing extra or a failed cast leaves booking null.
			booking =(Booking) getIntent().getSerializableExtra(INTENT_KEY_BOOKING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		// Started after initViews so the views exist when REFRESH_VIEW is handled.
		new GetBookingListThread().start();//获取预约详情
		
	}

	private void initViews(){
		
		/*****header view*******/
		tvBack=(TextView) findViewById(R.id.textview_back);
		tvTitle=(TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("预约详情");
		
		tvChooseTime =(TextView) findViewById(R.id.textview_choose_time);
		tvName =(TextView) findViewById(R.id.textview_name);
		tvPhone =(TextView) findViewById(R.id.textview_phone);
		tvAddress =(TextView) findViewById(R.id.textview_address);
		tvAppointment =(TextView) findViewById(R.id.textview_appointment);
		tvPrice =(TextView) findViewById(R.id.textview_price);
		tvPriceUnit =(TextView) findViewById(R.id.textview_price_unit);
		tvCall =(TextView) findViewById(R.id.textview_call);
		tvType =(TextView) findViewById(R.id.textview_booking_type);
		tvCall.setOnClickListener(this);
		tvChooseTime.setOnClickListener(this);
		findViewById(R.id.textview_area).setOnClickListener(this);
		tvAppointment.setOnClickListener(this);
		// The unit is hidden because REFRESH_VIEW appends "元" to the price text itself.
		tvPriceUnit.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.textview_choose_time:
			//选择预约时间
				Intent intent=new Intent();
				intent.setClass(this, HourPickerCustomActivity.class);
				// Request code 4 must match the time case in onActivityResult, as 1 does for the
				// area picker.
				startActivityForResult(intent,4);
				
				break;
			case R.id.textview_area://选择区域
				intent=new Intent();
				intent.setClass(this, CountryPickerCustomActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_appointment://确认预约

				// Contact fields are read from the views at click time, so they hold whatever the
				// detail fetch displayed.
				name =tvName.getText().toString();
				phone =tvPhone.getText().toString();
				address =tvAddress.getText().toString();
				price =booking.getPrice();
				// Checks run in this order and only the first failing one shows a toast; the phone
				// format is tested last, after all emptiness checks pass.
				if(TextUtils.isEmpty(timeRange)){
					//时间段为空
					Utils.showToast(this, "请选择预约时间");
				}else if(TextUtils.isEmpty(name)){
					//联系人名称
					Utils.showToast(this, "请填写联系人");
				}else if(TextUtils.isEmpty(phone)){
					//联系人电话
					Utils.showToast(this, "请填写联系方式");
				}else if(TextUtils.isEmpty(districtId)){
					//预约区域
					Utils.showToast(this, "请选择区域");
				}else if(TextUtils.isEmpty(address)){
					//预约地址
					Utils.showToast(this, "请填写详细地址");
				}else if(TextUtils.isEmpty(price)){
					//价格
					Utils.showToast(this, "请填写价格");
				}else if(!Utils.isMobileNum(phone)){
					Utils.showToast(this, "手机号码不合法");
				}else {
					// The thread reads name, phone, address, price, districtId and timeRange,
					// which were all set above before it starts.
					new BookingConvenienceAppointmentThread().start();//发布服务请求
				}
				
			
				
				break;
			case R.id.textview_back://返回
				this.finish();
				break;
			case R.id.textview_call://拨打电话
				intent=new Intent();
				intent.setAction(Intent.ACTION_DIAL); 
				// Dials the phone number held by booking, which has been refreshed by the detail
				// fetch if that succeeded.
				intent.setData(Uri.parse("tel:"+booking.getPhone()));
				startActivity(intent);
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
			// -1 equals Activity.RESULT_OK; cancelled pickers leave the current state unchanged.
			if (-1 == resultCode) {
				switch (requestCode) {
				case 1://选择区域
					String content = data.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose address->"+content);
					// The result is pipe-separated and field 3 is the district id, e.g. "a|b|c|d"
					// gives "d". With fewer than four fields the index throws, the catch absorbs
					// it, and districtId stays as it was.
					districtId =content.split("\\|")[3];
					
					break;

				case 4://选择预约时间
					// The value is shown as-is and also kept as timeRange for submission.
					content = data.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose picktype->"+content);
					tvChooseTime.setText(content);
					timeRange=content;
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 用户预约便民服务
	 */
	private class BookingConvenienceAppointmentThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The progress dialog is shown first; every exit path below posts
			// DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = MyBookingDetailActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean status = false;
			String message = null;
			try {
				boolean b = Utils.getNetWorkStatus(MyBookingDetailActivity.this);
				// With no network, a toast and a dismiss are posted and the request is skipped. If
				// the check itself throws, execution continues to the request.
				if (!b) {
					message = MyBookingDetailActivity.this.getString(R.string.connection_error);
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

				// Sends the booking's service id together with the validated fields taken from the
				// views and the pickers.
				String jsonResult = WrapperInterFace.userBookingBooking(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), 
						booking.getServiceId(), // 服务id
						price, // 价格
						districtId, // 区域id
						name, // 联系人姓名
						address, // 联系人地址
						phone, // 联系人电话
						timeRange); // 预约时间
				if (!TextUtils.isEmpty(jsonResult)) {
					JSONObject jsonObject = new JSONObject(jsonResult);
					int hasState = jsonObject.getInt("status");
					// A status of 0 means success; any other value takes the server's "error"
					// string as the toast text.
					if (hasState == 0) {
						status = true;
					} else {
						message = jsonObject.getString("error");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = MyBookingDetailActivity.this.getString(R.string.error_unknow);
			}
			// On success the Handler opens the booking list; otherwise the collected message is
			// shown.
			if (status) {
				myHandler.sendEmptyMessage(BOOKING_SUCCESS);// 发布成功
			} else {
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	
	/**
	 * 获取便民详情
	 */
	private class GetBookingListThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = MyBookingDetailActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			try {
				boolean b = Utils.getNetWorkStatus(MyBookingDetailActivity.this);
				if (!b) {
					message = MyBookingDetailActivity.this.getString(R.string.connection_error);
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
				String jsonResult = WrapperInterFace.userBookingInfo(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), booking.getId());
				// On status 0, every listed field of booking is overwritten from "result";
				// optString yields an empty string for absent keys rather than throwing.
				if (!TextUtils.isEmpty(jsonResult)) {
					JSONObject jsonObject = new JSONObject(jsonResult);
					int hasState = jsonObject.getInt("status");
					if (hasState == 0) {
						JSONObject jsonObjectCommunity = jsonObject.getJSONObject("result");
						booking.setId(jsonObjectCommunity.optString("booking_id"));
						booking.setServiceId(jsonObjectCommunity.optString("service_id"));
						booking.setServantId(jsonObjectCommunity.optString("servant_id"));
						booking.setUserId(jsonObjectCommunity.optString("user_id"));
						booking.setType(jsonObjectCommunity.optString("type"));
						booking.setPrice(jsonObjectCommunity.optString("price"));
						booking.setContacts(jsonObjectCommunity.optString("contacts"));
						booking.setPhone(jsonObjectCommunity.optString("phone"));
						booking.setRegionName(jsonObjectCommunity.optString("region_name"));
						booking.setAddress(jsonObjectCommunity.optString("address"));
						booking.setTimerange(jsonObjectCommunity.optString("timerange"));
						booking.setStart(jsonObjectCommunity.optString("start"));
						booking.setEnd(jsonObjectCommunity.optString("end"));
						booking.setStatus(jsonObjectCommunity.optString("status"));
						booking.setBookingTime(jsonObjectCommunity.optString("booking_time"));
						booking.setTitle(jsonObjectCommunity.optString("title"));
						booking.setImage(jsonObjectCommunity.optString("image_url"));
						booking.setCateName(jsonObjectCommunity.optString("cate_name"));
					} else {
						message = jsonObject.getString("error");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = MyBookingDetailActivity.this.getString(R.string.error_unknow);
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}
			// The refresh is posted whatever the outcome, so the screen shows whatever booking
			// holds: fetched values, or the values passed in if the fetch failed.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	
	
	
}
