/*
 * Lets the user bind one of their properties to a community. The area picker (request 1) fills
 * districtId, and the community picker (request 2) fills communityId; the community picker can
 * only be opened once a district is set. The four text fields are read when save is tapped. Save
 * checks all six values in order, then starts AddPropertyThread, which calls the bind service off
 * the main thread and posts message codes to myHandler. The handler shows or hides the progress
 * dialog, shows an error toast, or finishes with RESULT_OK, while resultCode carries the outcome
 * to the back button and back key as well.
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

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

public class MyPropertyAddActivity extends BaseActivity implements View.OnClickListener{	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Message codes passed from AddPropertyThread to myHandler, so that dialog, toast and finish
	 * calls run on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int ADD_SUCCESS = 5;
	
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvCountry;
	private TextView tvCity;
	private TextView tvArea;
	private TextView tvResidentialName;
	private EditText etBuildInfo;
	private EditText etHouseInfo;
	private EditText etOwnerIdCard;
	private EditText etOwnerName;
	private TextView tvSave;
	
	/**
	 * Set only from the community picker's result; save refuses to continue while it is still
	 * empty.
	 */
	private String communityId = "";
	private String building = "";
	private String room = "";
	private String ownerName = "";
	private String ownerIdCard = "";
	/**
	 * Starts at 0 (RESULT_CANCELED) until the worker thread records a successful bind as
	 * RESULT_OK; the back button and the back key both return this value to the caller.
	 */
	private int resultCode = 0;
	/**
	 * Null until the area picker returns; TextUtils.isEmpty treats null as empty, so both the
	 * community picker and save stay blocked until then.
	 */
	private String districtId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_property_add_activity);
		initViews();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("新增物业");
		
		tvCountry = (TextView) findViewById(R.id.textview_country);
		tvCity = (TextView) findViewById(R.id.textview_city);
		tvArea = (TextView) findViewById(R.id.textview_area);
		tvResidentialName = (TextView) findViewById(R.id.textview_residential_name);
		tvSave = (TextView) findViewById(R.id.textview_save);
		
		etBuildInfo = (EditText) findViewById(R.id.edittext_build_info);
		etHouseInfo = (EditText) findViewById(R.id.edittext_house_info);
		etOwnerIdCard = (EditText) findViewById(R.id.edittext_idcard);
		etOwnerName = (EditText) findViewById(R.id.edittext_owner_name);
		
		tvSave.setOnClickListener(this);
		// Country, city and area all open the same picker and are handled below as one case.
		tvCountry.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		tvResidentialName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				setResult(resultCode);
				finish();
				break;
			case R.id.textview_residential_name:
				// Communities are chosen within a district, so the community picker needs
				// districtId passed in.
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请先选择地区");
					return;
				}
				Intent communityIntent = new Intent();
				communityIntent.setClass(this, CommunityPickerCustomActivity.class);
				communityIntent.putExtra(CommunityPickerCustomActivity.INTENT_KEY_DISTRICT_ID, districtId);
				// Request code 2 is matched in onActivityResult to read the community choice.
				startActivityForResult(communityIntent, 2);
				break;
			case R.id.textview_country:
			case R.id.textview_city:
			case R.id.textview_area:
				Intent intent = new Intent();
				intent.setClass(this, CountryPickerCustomActivity.class);
				// Request code 1 is matched in onActivityResult to read the area choice and its
				// district id.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_save:
				// Values are copied into fields here because AddPropertyThread reads these fields,
				// not the views, when it sends the request.
				building = etBuildInfo.getText().toString();
				room = etHouseInfo.getText().toString();
				ownerName = etOwnerName.getText().toString();
				ownerIdCard = etOwnerIdCard.getText().toString();
				
				// Checks run in screen order and stop at the first empty value with a toast, so
				// the thread starts only when all six values are filled.
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请选择地区");
					return;
				}
				
				if (TextUtils.isEmpty(communityId)) {
					Utils.showToast(this, "请选择小区");
					return;
				}
				
				if (TextUtils.isEmpty(building)) {
					Utils.showToast(this, "请填写楼栋信息");
					return;
				}
				
				if (TextUtils.isEmpty(room)) {
					Utils.showToast(this, "请填写房号信息");
					return;
				}
				
				if (TextUtils.isEmpty(ownerName)) {
					Utils.showToast(this, "请填写业主姓名");
					return;
				}
				
				if (TextUtils.isEmpty(ownerIdCard)) {
					Utils.showToast(this, "请填写身份证号码");
					return;
				}
				
				// The network call must not run on the main thread; its outcome comes back only
				// through myHandler.
				new AddPropertyThread().start();
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	@Override
	public void onBackPressed() {
		setResult(resultCode);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// -1 is RESULT_OK; a cancelled picker leaves the current choice as it was.
			if (-1 == resultCode) {
				switch (requestCode) {
				case 1:
					String result = data.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose address->"+result);
					// The picker returns names and an id joined by '|', escaped because split
					// takes a regex; for "A|B|C|42" the area view shows "A B C" and districtId
					// becomes "42". With fewer than four parts the index fails, the catch below
					// logs it, and districtId keeps its old value.
					String[] resultSplit= result.split("\\|");
					tvArea.setText(resultSplit[0] + " " + resultSplit[1] + " " + resultSplit[2]);
					districtId = resultSplit[3];
					break;
				case 2:
					String result2 = data.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose community->"+result2);
					// The community result has the name first and the id second, so "Name|9" shows
					// "Name" and sets communityId to "9".
					String[] resultSplit2= result2.split("\\|");
					tvResidentialName.setText(resultSplit2[0]);
					communityId = resultSplit2[1];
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
	 * Sends the bind request built from the fields set in onClick and reports back only through
	 * myHandler messages; both of its exit paths end by asking for the progress dialog to close.
	 */
	private class AddPropertyThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message message = new Message();
			message.what = SHOW_PROGRESS_DIALOG;
			message.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(message);
			
			String errorMessage = null;
			try {
				// Offline: show the connection error and close the dialog without calling the
				// server. If the status check itself throws, the request is still attempted.
				boolean connect = Utils.getNetWorkStatus(MyPropertyAddActivity.this);
				if (!connect) {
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
			
			boolean isSuccess = false;
			try {
				// The user id and access token come from the logged-in user held by MyApplication.
				String result = WrapperInterFace.communityBind(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(),
						communityId,
						building,
						room,
						ownerName,
						ownerIdCard);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// A status of 0 marks success; any other status carries the server's text in
					// "error", which becomes the toast.
					if (status == 0) {
						isSuccess = true;
						// Stored so that leaving by back also reports success to the list screen.
						resultCode = RESULT_OK;
					} else
						errorMessage = jsonObject.getString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request and malformed JSON both end here with the generic message.
				errorMessage = getString(R.string.error_unknow);
			}
			if (isSuccess)
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			else {
				message = new Message();
				message.what = SHOW_TOAST_MESSAGE;
				message.obj = errorMessage;
				myHandler.sendMessage(message);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is closed and dropped first so that only one is on
					// screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(MyPropertyAddActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(MyPropertyAddActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_SUCCESS:
				try {
					// RESULT_OK tells MyPropertyListActivity to reload its list.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}
	};
}
