/*
 * Drives a password-reset screen: the user enters a phone-number account, requests an SMS
 * verification code, then submits a new password with that code. Clicks validate input on the UI
 * thread and then start a worker thread that calls WrapperInterFace and parses a JSON reply, where
 * a "status" of 0 means success. The worker threads post numbered messages to myHandler, which
 * shows or dismisses the progress dialog, shows toasts, closes the screen or starts the countdown.
 * After a code is sent, a one-second timer counts TIME_COUNT down and re-enables code requests at
 * zero.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tvBack, tvTitle, tvSure, tvGetValidCode;
	private EditText etAccount, etPassword, etValidcode;
	
	private CheckBox cbShowPwd;
	private boolean isShowPwd = false;
	
	/**
	 * account, password and validCode are filled by onClick just before a thread starts, and the
	 * threads read these fields while running.
	 */
	private String account, password, validCode, uid, accessToken;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Message codes handled by myHandler; REGISTER_SUCCESS is sent by ForgetThread after a
	 * successful reset and finishes the activity.
	 */
	private static final int REGISTER_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int GET_VERIFY_CODE_SUCCESS = 5;
	
	private Timer mTimer ;//定时器 
	private TimerTask mTimerTask;
	
	/**
	 * Seconds left before another code may be requested; decremented once per timer tick, reset to
	 * 60 at zero, and shown in the wait toast.
	 */
	private int TIME_COUNT = 60;
	/**
	 * False from a successful code request until the countdown ends; while false, the get-code
	 * click only shows a toast.
	 */
	private boolean isCanGetVerifyCode = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		// A daemon timer, so its thread does not keep the process alive; it is created once here
		// and reused by every call to setTimerTask.
		mTimer = new Timer(true);
		initViews();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack = (TextView) findViewById(R.id.textview_back);
		
		tvBack.setOnClickListener(this);
		tvTitle.setText("忘记密码");
		tvSure = (TextView) findViewById(R.id.textview_sure);
		tvGetValidCode = (TextView) findViewById(R.id.textview_get_valid_code);
		etAccount = (EditText) findViewById(R.id.edittext_account);
		etPassword = (EditText) findViewById(R.id.edittext_password);
		etValidcode = (EditText) findViewById(R.id.edittext_valid_code);
		cbShowPwd = (CheckBox) findViewById(R.id.checkbox_show_pwd);
		tvSure.setOnClickListener(this);
		tvGetValidCode.setOnClickListener(this);
		
		cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isShowPwd = isChecked;
				// HideReturnsTransformationMethod shows the password as plain text, while
				// PasswordTransformationMethod masks it.
				if(isChecked){  
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
		        }else{  
		        	etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		        }  
			}
		  
        
	    });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both stops the timer thread, so no more countdown updates are posted once the
		// activity is destroyed.
		try {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_user_protocal:
				Intent intent = new Intent();
				intent.setClass(this, ProtocolActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_get_valid_code:
				// While the countdown runs, the toast reports the seconds left; for example, after
				// 15 ticks it says 45.
				if(!isCanGetVerifyCode){
					Utils.showToast(this, TIME_COUNT+"秒之后才能重新获取验证码");
					return;
				}
				account = etAccount.getText().toString();
				
				if(TextUtils.isEmpty(account)){
					Utils.showToast(this, "请输入账号");
					return;
				}else if(account.length() != 11){
					Utils.showToast(this, "账号不合法，必须是手机号码");
					return;
				}
				new GetVerifyCodeThread().start();
				break;
			case R.id.textview_sure:
				account = etAccount.getText().toString();
				password = etPassword.getText().toString();
				validCode = etValidcode.getText().toString();
				// Submit stops with a toast on an empty account, an empty password, a failed
				// isMobileNum check, or a length other than 11; an empty verification code is
				// passed on unchanged.
				boolean isRightAccount = false;
				if(TextUtils.isEmpty(account)){
					Utils.showToast(this, "请输入手机号码");
					return;
				}else if(TextUtils.isEmpty(password)){
					Utils.showToast(this, "请设置密码");
					return;
				}
				else{
					if(!Utils.isMobileNum(account)){
						Utils.showToast(this, "手机号码不合法");
						return;
					}
					if(account.length() == 11){
						isRightAccount = true;
					}else{
						isRightAccount = false;
					}
				}
				if(!isRightAccount){
					Utils.showToast(this, "手机号码不合法");
					return;
				}
				// The reset request does network I/O, so it runs on its own thread instead of the
				// UI thread.
				new ForgetThread().start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 忘记密码
	 */
	private class ForgetThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The dialog is requested first so that it shows during the network check and the
			// request; every exit path below sends DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			boolean isSuccess = false;
			String result = null;
			// The message starts as the generic unknown-error string and stays that way when the
			// reply is empty.
			String message = getString(R.string.error_unknow);
			boolean b = false;
			try {
				// If the network-status check throws, the exception is only logged and the request
				// still goes ahead.
				b = Utils.getNetWorkStatus(ForgetPasswordActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				result = WrapperInterFace.userForget(account, validCode, password);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// Any status other than 0 makes the server's "error" text the toast; a reply
					// without "status" throws a JSONException, whose message is shown by the catch
					// below.
					int status = jsonObject.getInt("status");
					if (status == 0) {
						isSuccess = true;
						message = "修改成功" + "!";
					} else {
						message = jsonObject.getString("error");
					}
				}
			}catch(ConnectTimeoutException e) {
				e.printStackTrace();
				message = getString(R.string.connection_error);
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}
			// The toast is queued on both success and failure, and ahead of REGISTER_SUCCESS, so
			// it is handled before the screen finishes.
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			if(isSuccess){
				myHandler.sendEmptyMessage(REGISTER_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * 获取验证码
	 */
	private class GetVerifyCodeThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean isSuccess = false;
			String result = null;
			String message = getString(R.string.error_unknow);
			boolean b = false;
			try {
				b = Utils.getNetWorkStatus(ForgetPasswordActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				result = WrapperInterFace.smsRequest(account, "register");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						isSuccess = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}
			
			// Unlike ForgetThread, success shows no toast here; GET_VERIFY_CODE_SUCCESS locks the
			// button and starts the countdown instead.
			if(isSuccess){
				myHandler.sendEmptyMessage(GET_VERIFY_CODE_SUCCESS);
			}else{
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * This field is initialised while the activity is constructed on the main thread, so the
	 * handler binds to the main looper and handleMessage runs on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCCESS:
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_VERIFY_CODE_SUCCESS:
				try {
					isCanGetVerifyCode = false;
					// The label starts at 60 to match the initial TIME_COUNT; later ticks rewrite
					// it with the decremented value.
					tvGetValidCode.setText("验证码已发送(60)");
					tvGetValidCode.setTextColor(Color.parseColor("#000000"));
					setTimerTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ForgetPasswordActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped before a new one is built, so
					// back-to-back requests replace the dialog rather than stacking it.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ForgetPasswordActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// A dismiss can arrive when no dialog was ever created or it is already
					// hidden, hence the guard.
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
		}
	};
	
	/**
	 * 开启定时发送短信验证码
	 */
	private void setTimerTask() {
		// Runs on the timer thread each second after a one-second delay. While TIME_COUNT > 0,
		// each tick posts a decrement to the UI thread: starting from 60 the label shows 59 after
		// one second and reaches 0 after 60 ticks. The next tick resets the count and re-enables
		// requests.
		mTimerTask = new TimerTask() {  
           @Override  
           public void run() {  
           	try {
           		if(TIME_COUNT > 0){
				   	runOnUiThread(new Runnable() { // UI thread  
					  @Override  
					  public void run() {  
						  try {
							  TIME_COUNT--;
							  tvGetValidCode.setText("验证码已发送("+TIME_COUNT+")");
						  } catch (Exception e) {
						      e.printStackTrace();
						  }
					  }  
                   });  
				}else{
					TIME_COUNT = 60;
					// Cancels only this TimerTask and leaves mTimer running, so the next
					// successful code request can schedule a fresh countdown on it.
					cancel();
					isCanGetVerifyCode = true;
					runOnUiThread(new Runnable() { // UI thread  
						@Override  
						public void run() {  
	       				try {
	       					tvGetValidCode.setText("获取验证码");
		       				tvGetValidCode.setTextColor(Color.parseColor("#FFFFFF"));
	       				  } catch (Exception e) {
					     e.printStackTrace();
					  }
					}  
					});  
				}
		      	} catch (Exception e) {
		            e.printStackTrace();
		        }
		   	}  
       	};
       	// Fixed-delay scheduling, with a first run after 1000 ms and repeats every 1000 ms until
       	// the task cancels itself.
       	mTimer.schedule(mTimerTask, 1000, 1000); 
	}
	
}
