/*
 * Registers a new account by mobile number in two steps: the user requests an SMS code, then
 * submits the account, password and code. Clicks are validated on the UI thread and start one of
 * two worker threads. Each thread calls the network wrapper and reads a JSON reply in which status
 * 0 means success. The threads report back only by posting message codes to myHandler, which shows
 * toasts, manages the progress dialog and finishes the screen. After a code is sent, a Timer
 * counts TIME_COUNT down once per second and blocks new requests until it reaches zero.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class RegisterActivity extends BaseRegisterActivity implements View.OnClickListener
{
	/**
	 * Message codes sent by the worker threads and the timer path; each is handled by one case in
	 * myHandler.
	 */
	private static final int REGISTER_SUCCESS = 1;

	private static final int SHOW_PROGRESS_DIALOG = 2;

	private static final int DISMISS_PROGRESS_DIALOG = 3;

	private static final int SHOW_TOAST_MESSAGE = 4;

	private static final int GET_VERIFY_CODE_SUCCESS = 5;
	
	/**
	 * Extra key under which the registered account is returned to the caller in the RESULT_OK
	 * intent.
	 */
	public static String INTENT_KEY_ACCOUNT = "account";

	private TextView tvBack;

	private TextView tvTitle;

	private TextView tvUserProtocal;
	
	private TextView tvGetValidCode;
	
	private TextView tvRegister;

	private CheckBox cbAgreeProtocal;

	private EditText etAccount;

	private EditText etPassword;

	private EditText etValidcode;

	private ProgressDialog mProgressDialog;

	private String account;

	private String password;

	private String validCode;
	
	/**
	 * SMS code returned by the server's request call; the registration check compares the typed
	 * code against it.
	 */
	private String validCodeReceive;
	
	private String uid;

	private String accessToken;

	/**
	 * Kept in step with the checkbox by its change listener; starting as true means registration
	 * is allowed until the user unchecks the box.
	 */
	private boolean isAgreeUserProtocal = true;

	private SharedPreferencesSettings preferencesSettings;

	// 获取验证码相关参数
	private Timer mTimer;

	/**
	 * Current countdown task, kept so onDestroy can cancel it.
	 */
	private TimerTask mTimerTask;

	/**
	 * Seconds left before another code may be requested. It shows in the countdown label and in
	 * the "wait" toast, and is reset to 60 when the countdown ends.
	 */
	private int TIME_COUNT = 60;

	/**
	 * Set false when a code is sent and back to true by the timer task at the end of the
	 * countdown; the get-code click checks it first.
	 */
	private boolean isCanGetVerifyCode = true;

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread; worker threads use it to touch views safely.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Returns the account to the calling activity and closes the screen.
				case REGISTER_SUCCESS:
					try
					{
						Utils.showToast(RegisterActivity.this, "注册成功！");
						Intent intent = new Intent();
						intent.putExtra(INTENT_KEY_ACCOUNT, account);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				// Dismisses and drops any existing dialog so only one is shown; msg.obj must be
				// the dialog text as a String.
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
						mProgressDialog = Utils.getProgressDialog(RegisterActivity.this, (String) msg.obj);
						mProgressDialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				// Only hides the dialog; the reference stays until the next SHOW replaces it.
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

				case SHOW_TOAST_MESSAGE:
					try
					{
						Utils.showToast(RegisterActivity.this, msg.obj.toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				// The label starts at 60 to match TIME_COUNT's reset value, and the timer task
				// then lowers the number each second.
				case GET_VERIFY_CODE_SUCCESS:
					try
					{
						isCanGetVerifyCode = false;

						tvGetValidCode.setText("验证码已发送(60)");
						tvGetValidCode.setTextColor(Color.parseColor("#000000"));

						// 设置TimerTask
						setTimerTask();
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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		preferencesSettings = new SharedPreferencesSettings(this);
		// A daemon timer, so its thread does not keep the process alive; onDestroy cancels it.
		mTimer = new Timer(true);
		initViews();
	}

	private void initViews()
	{
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvBack.setOnClickListener(this);
		tvTitle.setText("用户注册");
		tvRegister = (TextView) findViewById(R.id.textview_register);
		tvUserProtocal = (TextView) findViewById(R.id.textview_user_protocal);
		tvGetValidCode = (TextView) findViewById(R.id.textview_get_valid_code);
		etAccount = (EditText) findViewById(R.id.edittext_account);
		etPassword = (EditText) findViewById(R.id.edittext_password);
		etValidcode = (EditText) findViewById(R.id.edittext_valid_code);
		cbAgreeProtocal = (CheckBox) findViewById(R.id.checkbox_agree_protocal);
		tvRegister.setOnClickListener(this);
		tvUserProtocal.setOnClickListener(this);
		tvGetValidCode.setOnClickListener(this);
		cbAgreeProtocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				isAgreeUserProtocal = isChecked;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Cancel the task and then the timer so no countdown tick updates views after the
			// activity is gone.
			if (mTimerTask != null)
			{
				mTimerTask.cancel();
			}
			if (mTimer != null)
			{
				mTimer.cancel();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				// While the countdown runs, a toast shows the remaining seconds. Otherwise the
				// account is stored in the field that GetVerifyCodeThread reads, and it must be 11
				// characters long.
				case R.id.textview_get_valid_code:// 获取验证码
					if (!isCanGetVerifyCode)
					{
						Utils.showToast(RegisterActivity.this, TIME_COUNT + "秒之后才能重新获取验证码");
					}
					else
					{
						account = etAccount.getText().toString();
						if (TextUtils.isEmpty(account))
						{
							Utils.showToast(RegisterActivity.this, "请输入账号");
						}
						else if (account.length() != 11)
						{
							Utils.showToast(RegisterActivity.this, "账号不合法，必须是手机号码");
						}
						else
						{
							new GetVerifyCodeThread().start();
						}
					}
					break;

				// Checks run in order and stop at the first failure: account empty, password
				// empty, not a mobile number, length not 11, code empty.
				case R.id.textview_register:// 注册
					account = etAccount.getText().toString();
					password = etPassword.getText().toString();
					validCode = etValidcode.getText().toString();

					if (TextUtils.isEmpty(account))
					{
						Utils.showToast(RegisterActivity.this, "请输入手机号码");
					}
					else if (TextUtils.isEmpty(password))
					{
						Utils.showToast(RegisterActivity.this, "请设置密码");
					}
					else if (!Utils.isMobileNum(account))
					{
						Utils.showToast(RegisterActivity.this, "手机号码不合法");
					}
					else if (account.length() != 11)
					{
						Utils.showToast(RegisterActivity.this, "手机号码不合法");
					}
					else if (TextUtils.isEmpty(validCode))
					{
						Utils.showToast(RegisterActivity.this, "请输入短信验证码");
					}
					else
					{
						// If no code is held in memory, the value saved in preferences by
						// GetVerifyCodeThread is used; the "" default keeps the field non-null for
						// the equals call.
						if (TextUtils.isEmpty(validCodeReceive))
						{
							validCodeReceive = preferencesSettings.getPreferenceValue(
									SharedPreferencesSettings.PREFERENCE_KEY_SMS_VERICODE, "");
						}

						// Returning here skips the break, with the same effect.
						if (!validCodeReceive.equals(validCode))
						{
							Utils.showToast(RegisterActivity.this, "短信验证码不正确");
							return;
						}

						if (!isAgreeUserProtocal)
						{
							Utils.showToast(RegisterActivity.this, "注册必须同意用户协议");
						}
						else
						{
							new RegisterThread().start();
						}
					}
					break;

				// Opens the in-app browser on the user agreement page, with its title.
				case R.id.textview_user_protocal:// 用户协议
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, MyBrowserActivity.class);
					intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "用户协议");
					intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, "http://www.app.example/protocol/agreement.html");
					startActivity(intent);
					break;

				case R.id.textview_back:
					finish();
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
	 * Runs off the UI thread and reads account, password and validCode, which onClick sets before
	 * start.
	 */
	private class RegisterThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();

			// The progress dialog is requested first, and each exit path below posts
			// DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = RegisterActivity.this.getString(R.string.progress_message_set_data);;
			myHandler.sendMessage(msg);

			boolean success = false;
			String message = RegisterActivity.this.getString(R.string.error_unknow);

			try
			{
				// If the network check itself throws, the exception is printed and the request is
				// still attempted.
				boolean isNetworkAvailable = Utils.getNetWorkStatus(RegisterActivity.this);

				if (!isNetworkAvailable)
				{
					message = RegisterActivity.this.getString(R.string.connection_error);

					Message message2 = new Message();
					message2.what = SHOW_TOAST_MESSAGE;
					message2.obj = message;
					myHandler.sendMessage(message2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				String result = WrapperInterFace.userRegister(account, password, validCode);

				// An empty reply leaves success false, so the generic unknown-error text is shown.
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0)
					{
						success = true;
						// On success the result object carries the token and user id; optInt
						// yields 0 when user_id is absent, giving uid "0".
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						accessToken = jsonObjectResult.optString("access_token");
						uid = String.valueOf(jsonObjectResult.optInt("user_id"));
					}
					else
					{
						message = jsonObject.getString("error");
					}
				}
			}
			catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
				message = RegisterActivity.this.getString(R.string.connection_error);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				message = e.getMessage();
			}

			// Messages are handled in the order posted, so the success toast and finish run before
			// the dialog is dismissed.
			if (success)
			{
				myHandler.sendEmptyMessage(REGISTER_SUCCESS);
			}
			else
			{
				Message message2 = new Message();
				message2.what = SHOW_TOAST_MESSAGE;
				message2.obj = message;
				myHandler.sendMessage(message2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Same flow as RegisterThread, but it requests an SMS code for the "register" purpose.
	 */
	private class GetVerifyCodeThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = RegisterActivity.this.getString(R.string.progress_message_get_data);;
			myHandler.sendMessage(msg);

			boolean success = false;
			String message = RegisterActivity.this.getString(R.string.error_unknow);

			try
			{
				boolean isNetworkAvailable = Utils.getNetWorkStatus(RegisterActivity.this);

				if (!isNetworkAvailable)
				{
					message = RegisterActivity.this.getString(R.string.connection_error);

					Message message2 = new Message();
					message2.what = SHOW_TOAST_MESSAGE;
					message2.obj = message;
					myHandler.sendMessage(message2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				String result = WrapperInterFace.smsRequest(account, "register");

				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0)
					{
						success = true;
						// The code is kept both in memory and in preferences, so registration can
						// compare against it even if the field is empty later.
						validCodeReceive = jsonObject.optString("result");
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SMS_VERICODE, validCodeReceive);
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
				message = e.getMessage();
			}

			if (success)
			{
				myHandler.sendEmptyMessage(GET_VERIFY_CODE_SUCCESS);
			}
			else
			{
				Message message2 = new Message();
				message2.what = SHOW_TOAST_MESSAGE;
				message2.obj = message;
				myHandler.sendMessage(message2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Builds a fresh countdown task on each call. From 60, the first 60 ticks lower TIME_COUNT to
	 * 0, and the 61st tick resets it, cancels the task and re-enables the button.
	 */
	private void setTimerTask()
	{

		mTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					// The check runs on the timer thread, while the decrement and label update are
					// posted to the UI thread.
					if (TIME_COUNT > 0)
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								try
								{
									TIME_COUNT -= 1;
									tvGetValidCode.setText("验证码已发送(" + TIME_COUNT + ")");
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});

					}
					else
					{
						// TIME_COUNT is reset before cancelling so the next countdown starts again
						// from 60.
						TIME_COUNT = 60;

						cancel();

						isCanGetVerifyCode = true;

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								try
								{
									tvGetValidCode.setText("获取验证码");
									tvGetValidCode.setTextColor(Color.parseColor("#FFFFFF"));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		// The first tick comes one second after scheduling, then every second.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

}
