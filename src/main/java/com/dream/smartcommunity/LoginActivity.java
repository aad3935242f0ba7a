/*
 * Shows an account and password login screen and runs the login on a background LoginThread, which
 * reaches the UI only by sending messages to myHandler (show or dismiss the progress dialog, show
 * a toast, report success). A successful login stores the token, user id, account and password in
 * shared preferences, MyApplication.user and the USER table, and sets resultCode to RESULT_OK so a
 * caller that used startActivityForResult sees success. Every way out broadcasts
 * ACTION_CANCEL_LOGIN except the success path, which only sets the result and finishes.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.database.DataType;
import com.dream.smartcommunity.database.DatabaseHelper;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for myHandler; the worker thread never touches views and sends one of these
	 * instead.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int LOGIN_SUCCESS = 5;
	private TextView tvBack, tvNext, tvTitle;
	private TextView tvLogin, tvRegister, tvForgetPassword;
	private EditText etAccount, etPassword;
	private DatabaseHelper databaseHelper;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts as RESULT_CANCELED and is set to RESULT_OK by LoginThread once the server reports
	 * status 0; back, the back button and the success message all pass its current value to
	 * setResult.
	 */
	private int resultCode = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);

		databaseHelper = new DatabaseHelper(this);

		initViews();
		// getUserInfo(this) is called before the two input fields are filled from
		// MyApplication.user, and initViews must come first because etAccount and etPassword are
		// null until it looks them up.
		getUserInfo(this);
		etAccount.setText(MyApplication.user.getAccount());
		etPassword.setText(MyApplication.user.getPassword());
	}

	private void initViews() {
		tvBack = (TextView) this.findViewById(R.id.textview_back);
		tvNext = (TextView) this.findViewById(R.id.textview_next);
		tvTitle = (TextView) this.findViewById(R.id.textview_title);

		// A single space replaces the label so the button shows only the home icon set next.
		tvNext.setText(" ");
		tvNext.setCompoundDrawablesWithIntrinsicBounds(
				this.getResources().getDrawable(R.drawable.back_to_home_icon),
				null, null, null);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		tvLogin = (TextView) findViewById(R.id.textview_login);
		tvRegister = (TextView) findViewById(R.id.textview_register);
		tvForgetPassword = (TextView) findViewById(R.id.textview_forget_password);
		etPassword = (EditText) findViewById(R.id.edittext_password);
		etAccount = (EditText) findViewById(R.id.edittext_account);

		tvLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);

		tvTitle.setText("账户登陆");
	}

	@Override
	public void onBackPressed() {
		// Listeners of ACTION_CANCEL_LOGIN are told the login was abandoned; the result is
		// RESULT_CANCELED unless a login already succeeded.
		sendBroadcast(new Intent(BaseRequestLoginActivity.ACTION_CANCEL_LOGIN));
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != databaseHelper) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	/**
	 * Copied from the inputs on the UI thread when login is tapped and read later by LoginThread;
	 * a register result also overwrites account.
	 */
	private String account, password;

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Goes to MainActivity without calling setResult, so a caller waiting on this screen
			// gets the default RESULT_CANCELED.
			case R.id.textview_next:
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				this.startActivity(intent);
				sendBroadcast(new Intent(BaseRequestLoginActivity.ACTION_CANCEL_LOGIN));
				finish();
				break;
			case R.id.textview_back:
				sendBroadcast(new Intent(BaseRequestLoginActivity.ACTION_CANCEL_LOGIN));
				setResult(resultCode);
				finish();
				break;
			case R.id.textview_login:
				account = etAccount.getText().toString();
				password = etPassword.getText().toString();
				// Both fields must be non-empty; an empty one shows a toast and no thread is
				// started.
				if (TextUtils.isEmpty(account)) {
					Utils.showToast(LoginActivity.this, "账号不能为空");
					return;
				}
				if (TextUtils.isEmpty(password)) {
					Utils.showToast(LoginActivity.this, "密码不能为空");
					return;
				}
				// A new LoginThread starts on every tap, even if one is already running.
				new LoginThread().start();
				break;
			case R.id.textview_register:
				intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				// Request code 1 is the one onActivityResult matches to copy the registered
				// account back.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_forget_password:
				intent = new Intent();
				intent.setClass(this, ForgetPasswordActivity.class);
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
		// -1 equals RESULT_OK, so a cancelled registration leaves the account field unchanged.
		if (-1 == resultCode)
			switch (requestCode) {
			case 1:
				try {
					account = data
							.getStringExtra(RegisterActivity.INTENT_KEY_ACCOUNT);
					etAccount.setText(account);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
	}

	/**
	 * Runs on the main thread; during login it is the only place the dialog, toasts and finish()
	 * are driven from.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// An older dialog is dismissed and dropped first, so repeated logins never
					// stack two dialogs.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(LoginActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(LoginActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOGIN_SUCCESS:
				try {
					LogUtils.logDebug("********login success");
					// On success LoginThread sends this before DISMISS_PROGRESS_DIALOG, so
					// finish() is called while the dialog may still show and the dismiss message
					// is handled afterwards.
					setResult(resultCode);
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

	private class LoginThread extends Thread {
		public void run() {
			super.run();
			
			android.os.Message msg = new android.os.Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean success = false;
			// Default text, shown when the server reply is empty or an exception other than a
			// connect timeout occurs.
			String message = getString(R.string.error_unknow);
			boolean b;
			// An exception inside the network check is only printed and the login still goes
			// ahead.
			try {
				b = Utils.getNetWorkStatus(LoginActivity.this);
				if (!b) {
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
				String result = WrapperInterFace.userLogin(account, password);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success; any other status toasts the server's error text,
					// e.g. a reply with status 1 and error "x" shows "x".
					if (status == 0) {
						success = true;
						
						resultCode = RESULT_OK;
						JSONObject jsonObjectResult = jsonObject
								.getJSONObject("result");
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_ACCESSTOKEN,
								jsonObjectResult.optString("access_token"));
						MyApplication.user.setAccessToken(jsonObjectResult
								.optString("access_token"));
						MyApplication.user.setUid(jsonObjectResult
								.optString("user_id"));
					} else {
						message = jsonObject.getString("error");
					}
				}

				// The whole raw reply is stored under the user info key before getUserInfo is
				// called again.
				if (success) {
					preferencesSettings.setPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO,
							result);
					getUserInfo(LoginActivity.this);

					preferencesSettings.setPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_PASSWORD,
							password);
					MyApplication.user.setAccount(account);
					MyApplication.user.setPassword(password);

					ContentValues values = new ContentValues();
					values.put("account", account);
					values.put("password", password);
					values.put("access_token",
							MyApplication.user.getAccessToken());
					values.put("user_id",
							MyApplication.user.getUid());
					// With a null where clause the update changes every USER row; only when it
					// changes none, as on an empty table, is a new row inserted.
					if (databaseHelper.update(DataType.USER, values, null, null) < 1)
						databaseHelper.insert(DataType.USER, values);
				}

			} catch (ConnectTimeoutException conException) {
				conException.printStackTrace();
				message = getString(R.string.connection_error);
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			// Either the success message or one toast is sent, and the dialog dismiss always
			// follows.
			if (success)
				myHandler.sendEmptyMessage(LOGIN_SUCCESS);
			else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
