/*
 * Shows a form that either creates a delivery address or edits one passed in, depending on the
 * "from" extra. The region is picked in a separate activity, whose pipe-separated reply fills the
 * region label and districtId. Save and set-default clicks copy the four inputs into fields, check
 * them together with districtId in a fixed order, and then start a worker thread. That thread
 * calls the remote address API and reads the JSON status. Worker threads never touch views; they
 * post codes to myHandler, which shows or dismisses the progress dialog, shows a toast, sets the
 * result or finishes on the main thread.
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

import com.dream.smartcommunity.model.Address;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

public class AddressManagerAddActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes sent from the worker threads to myHandler; each value picks one case in
	 * handleMessage.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int ADD_SUCCESS = 5;
	private static final int SET_DEFAULT_SUCCESS = 6;
	private static final int DELETE_SUCCESS = 7;

	private TextView tvBack;
	private TextView tvNext;
	private TextView tvTitle;
	private TextView tvCountry;
	private EditText etName;
	private EditText etPhone;
	private EditText etPostalcode;
	private EditText etDetailAddress;
	private TextView tvSave;
	private TextView tvSetDefault;

	private ProgressDialog mProgressDialog;

	/**
	 * A "from" value of 1 means edit and expects an Address under INTENT_KEY_ADDRESS; 0, the
	 * default when the extra is absent, means add.
	 */
	public static String INTENT_KEY_FROM = "from";
	public static String INTENT_KEY_ADDRESS = "address";

	private Address address;

	private String name = "";
	private String phone = "";
	/**
	 * Set only from the edited address or the region picker reply; save and set-default refuse to
	 * go on while it is null or empty.
	 */
	private String districtId;

	private String postalcode = "";
	private String detailAddress = "";
	private int from = 0;
	/**
	 * Returned when the user leaves by back; it stays 0 (RESULT_CANCELED) until a set-default
	 * succeeds, because that path does not finish the activity itself.
	 */
	private int resultCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.address_manager_add_activity);

		// A failed cast of the Serializable extra is caught here, leaving address null and from at
		// whatever was already read.
		try {
			from = this.getIntent().getIntExtra(INTENT_KEY_FROM, 0);
			address = (Address) this.getIntent().getSerializableExtra(
					INTENT_KEY_ADDRESS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run after from is read, since it hides views when from is 0, and before the prefill
		// below, which needs the EditTexts.
		this.initViews();

		try {
			// Edit mode prefills the form; if address is null the first getter throws, the catch
			// swallows it, and the form stays blank with districtId null.
			if (1 == from) {
				etName.setText(address.getConsignee());
				etPhone.setText(address.getPhoneMobile());
				etPostalcode.setText(address.getZipcode());
				etDetailAddress.setText(address.getAddress());

				tvCountry.setText(address.getRegionName());

				districtId = address.getRegionId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvBack.setOnClickListener(this);

		tvTitle.setText("收货地址");
		tvNext.setText("删除");

		tvCountry = (TextView) findViewById(R.id.textview_country);
		tvSetDefault = (TextView) findViewById(R.id.textview_set_default);
		tvSave = (TextView) findViewById(R.id.textview_save);

		etName = (EditText) findViewById(R.id.edittext_name);
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		etPostalcode = (EditText) findViewById(R.id.edittext_postalcode);
		etDetailAddress = (EditText) findViewById(R.id.edittext_detail_address);

		tvSave.setOnClickListener(this);
		tvCountry.setOnClickListener(this);
		tvSetDefault.setOnClickListener(this);

		// hide delete button if it is adding address
		if (0 == from) {
			// INVISIBLE keeps the delete label's space in the title bar, while GONE removes the
			// set-default row from the layout.
			tvNext.setVisibility(View.INVISIBLE);
			tvSetDefault.setVisibility(View.GONE);
		}

	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so messages
	 * from the worker threads run here, on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_PROGRESS_DIALOG:

				try {
					// Any earlier dialog is dismissed and dropped first, so a second SHOW message
					// never leaves an orphaned dialog on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							AddressManagerAddActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case DISMISS_PROGRESS_DIALOG:

				try {
					// The reference is kept, so the next SHOW message finds it and dismisses it
					// again before replacing it.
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

					Utils.showToast(AddressManagerAddActivity.this,
							msg.obj.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case ADD_SUCCESS:

				try {

					// Add and update both close the form with RESULT_OK, the same way a delete
					// does below.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case SET_DEFAULT_SUCCESS:

				try {
					// Unlike add, set-default leaves the form open and only records RESULT_OK for
					// a later back press or back click.
					resultCode = RESULT_OK;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case DELETE_SUCCESS:
				

				try {
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Hands back the stored resultCode instead of the default cancel, so a set-default done
		// earlier is still reported.
		setResult(resultCode);
		finish();
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.textview_back:
				setResult(resultCode);
				finish();
				break;

			case R.id.textview_country:
				Intent intent = new Intent();
				intent.setClass(this, CountryPickerCustomActivity.class);
				// Request code 1 matches the only case handled in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_save:
				name = etName.getText().toString();
				phone = etPhone.getText().toString();
				postalcode = etPostalcode.getText().toString();
				detailAddress = etDetailAddress.getText().toString();

				// Fields are checked in the order district, phone, name, postal code, detail; the
				// first empty one shows its prompt and stops, and only when all five pass is a new
				// thread started, one per click.
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请选择地区");
				} else {
					if (TextUtils.isEmpty(phone)) {
						Utils.showToast(this, "请填写手机号码");
					} else {
						if (TextUtils.isEmpty(name)) {
							Utils.showToast(this, "请填写收件人");
						} else {
							if (TextUtils.isEmpty(postalcode)) {
								Utils.showToast(this, "请填写邮编");
							} else {
								if (TextUtils.isEmpty(detailAddress)) {
									Utils.showToast(this, "请填写详细地址");
								} else {
									// The thread reads the fields set just above; they are written
									// before start() on this thread, so the thread sees them.
									new AddAddressThread().start();
								}
							}
						}

					}
				}

				break;
			// Runs the same five checks as save, though the request it triggers sends only the
			// address id.
			case R.id.textview_set_default:
				name = etName.getText().toString();
				phone = etPhone.getText().toString();
				postalcode = etPostalcode.getText().toString();
				detailAddress = etDetailAddress.getText().toString();

				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请选择地区");
				} else {
					if (TextUtils.isEmpty(phone)) {
						Utils.showToast(this, "请填写手机号码");
					} else {
						if (TextUtils.isEmpty(name)) {
							Utils.showToast(this, "请填写收件人");
						} else {
							if (TextUtils.isEmpty(postalcode)) {
								Utils.showToast(this, "请填写邮编");
							} else {
								if (TextUtils.isEmpty(detailAddress)) {
									Utils.showToast(this, "请填写详细地址");
								} else {
									new SetDefaultAddressThread().start();
								}
							}
						}

					}
				}

				break;

			case R.id.textview_residential_name:
				// The community picker needs a district first; its request code 2 has no case in
				// onActivityResult, so its reply reaches the default branch.
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请先选择地区");
				} else {
					intent = new Intent();
					intent.setClass(this, CommunityPickerCustomActivity.class);
					intent.putExtra(
							CommunityPickerCustomActivity.INTENT_KEY_DISTRICT_ID,
							districtId);
					startActivityForResult(intent, 2);
				}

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
			if (RESULT_OK == resultCode) {
				switch (requestCode) {

				case 1:

					String content = data
							.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);

					LogUtils.logDebug("***choose address->" + content);

					// The escape makes split treat the pipe literally; for example "A|B|C|42"
					// gives the label "ABC" and districtId "42". A reply with fewer than four
					// parts throws inside the catch, leaving both unchanged.
					String[] details = content.split("\\|");

					tvCountry
							.setText(details[0] + details[1] + details[2]);
					districtId = details[3];

					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SetDefaultAddressThread extends Thread {

		@Override
		public void run() {

			super.run();

			// The dialog is requested first, and every exit path below posts
			// DISMISS_PROGRESS_DIALOG afterwards.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;
			// 判断联网情况
			try {
				// If the status check itself throws, the exception is printed and the request is
				// still attempted.
				boolean b = Utils.getNetWorkStatus(AddressManagerAddActivity.this);
				if (b == false) {

					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

					return;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Only the id of the address passed in is sent, so this needs edit mode; the text
				// read from the inputs is not part of this request.
				String result = WrapperInterFace.userAddressSetDefault(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), address.getId());

				// A status of 0 means success; any other value shows the server's "error" text. A
				// parse or network exception replaces the message with error_unknow, and an empty
				// response leaves success false and message null.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);

					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;
						message = "设置成功！";
					} else {
						message = jsonObject.getString("error");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			// The success code is queued before the toast, so resultCode is set before the user
			// sees the message.
			if (success) {
				myHandler.sendEmptyMessage(SET_DEFAULT_SUCCESS);
			}

			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		}

	}

	private class AddAddressThread extends Thread {

		@Override
		public void run() {

			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;
			// 判断联网情况
			try {
				boolean b = Utils.getNetWorkStatus(AddressManagerAddActivity.this);
				if (b == false) {

					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

					return;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				String result = "";

				// A from value of 0 creates an address; any other value updates the one passed in
				// by its id.
				if (0 == from) {
					result = WrapperInterFace.userAddressAdd(
							MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), name, phone,
							districtId, detailAddress, postalcode);
				} else {
					result = WrapperInterFace.userAddressUpdate(
							MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(), address.getId(),
							name, phone,
							districtId, detailAddress, postalcode);
				}

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);

					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;
						message = "添加成功！";
					} else {
						message = jsonObject.getString("error");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			// ADD_SUCCESS is queued ahead of the toast and dismiss messages, so the handler calls
			// finish before it handles those two.
			if (success) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			}

			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		}

	}

}
