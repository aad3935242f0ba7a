/*
 * Shows an order form with recipient, store, delivery type, coupon and notice fields. Tapping the
 * address row opens AddressManagerListActivity for a result with request code 1, and
 * onActivityResult fills name, phone and address from the returned Address. The store name and
 * coupon open StoreHomeActivity and CouponListActivity without waiting for a result. myHandler
 * shows and dismisses a progress dialog and shows toasts on the main thread for messages from
 * GetFriendListThread.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.model.Address;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandListView;

public class OrderFillActivity extends BaseActivity implements OnClickListener{
	private TextView tvBack,tvTitle;
	private LinearLayout llAddress,llSendType;
	private TextView tvName,tvPhone,tvAddress;
	private TextView tvStoreName,tvSendType;
	private TextView tvCoupon;
	private ExpandListView expandListView;
	private EditText etCouponNum,etNotice;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Message codes handled by myHandler, posted from the background thread.
	 */
	private static final int REFRESH_VIEW=1; 
	private static final int SHOW_PROGRESS_DIALOG=2;
	private static final int DISMISS_PROGRESS_DIALOG=3;
	private static final int SHOW_TOAST_MESSAGE=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_fill_activity);
		initViews();
	}
	
	private void initViews(){
		tvBack=(TextView)findViewById(R.id.textview_back);
		tvTitle=(TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("填写订单");
		tvName=(TextView)findViewById(R.id.textview_name);
		tvPhone=(TextView)findViewById(R.id.textview_phone);
		tvAddress=(TextView)findViewById(R.id.textview_address);
		tvStoreName=(TextView)findViewById(R.id.textview_store_name);
		tvSendType=(TextView)findViewById(R.id.textview_send_type);
		tvCoupon=(TextView)findViewById(R.id.textview_coupon);
		etCouponNum=(EditText)findViewById(R.id.edittext_coupon_num);
		etNotice=(EditText)findViewById(R.id.edittext_notice);
		llSendType=(LinearLayout)findViewById(R.id.linearlayout_send_type);
		llAddress=(LinearLayout)findViewById(R.id.linearlayout_address);
		llAddress.setOnClickListener(this);
		llSendType.setOnClickListener(this);
		tvStoreName.setOnClickListener(this);
		tvCoupon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.textview_back:
				finish();
				break;
			case R.id.linearlayout_address:
				Intent intent=new Intent();
				intent.setClass(OrderFillActivity.this, AddressManagerListActivity.class);
				// Passes 1 under INTENT_KEY_FROM; request code 1 is the one onActivityResult
				// checks.
				intent.putExtra(AddressManagerListActivity.INTENT_KEY_FROM, 1);
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_store_name:
				// Reuses the intent variable declared in the address case; this compiles because
				// all cases share the switch block's scope.
				intent=new Intent();
				intent.setClass(OrderFillActivity.this, StoreHomeActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_coupon:
				intent=new Intent();
				intent.setClass(OrderFillActivity.this, CouponListActivity.class);
				startActivity(intent);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Requires both RESULT_OK and request code 1; a null data intent would throw here and
			// be caught below.
			if(resultCode==RESULT_OK && requestCode==1){
				// The address is read under AddressManagerAddActivity's key, not the list
				// activity's.
				Address address=(Address)data.getExtras().getSerializable(AddressManagerAddActivity.INTENT_KEY_ADDRESS);
				if(address!=null){
					tvName.setText(address.getConsignee());
					tvPhone.setText(address.getPhoneMobile());
					// The region name and street address are joined with no separator.
					tvAddress.setText(address.getRegionName()+address.getAddress());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SHOW_PROGRESS_DIALOG:
				try{
					// Closes any earlier dialog before creating a new one, so at most one is
					// shown.
					if(mProgressDialog!=null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog=null;
					}
					mProgressDialog=Utils.getProgressDialog(OrderFillActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if(mProgressDialog!=null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(OrderFillActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Shows a progress dialog, checks the network and either toasts an error and dismisses, or
	 * posts REFRESH_VIEW and then a dismiss.
	 */
	private class GetFriendListThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg=new Message();
			msg.what=SHOW_PROGRESS_DIALOG;
			// Activity.getString can be called from this background thread; only the dialog and
			// toast work is passed to myHandler.
			msg.obj=getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			try{
				boolean b=Utils.getNetWorkStatus(OrderFillActivity.this);
				if(!b){
					String message=getString(R.string.connection_error);
					Message msg2=new Message();
					msg2.what=SHOW_TOAST_MESSAGE;
					msg2.obj=message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
