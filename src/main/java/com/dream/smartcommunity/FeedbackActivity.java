/*
 * Feedback screen. The user enters a suggestion and a contact; Send checks that both are non-empty
 * and starts a worker thread. The thread checks the network, calls WrapperInterFace.suggest, and
 * reads the JSON status. It reports back through a main-thread handler that shows and dismisses a
 * progress dialog, shows toasts, and finishes the activity on success. Tapping the hotline text
 * opens the dialer with that text as the number.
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
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;// 显示等待框
	private static final int DISMISS_PROGRESS_DIALOG = 3;// 取消等待框
	private static final int SHOW_TOAST_MESSAGE = 4;// 显示土司
	private static final int FEEDBACK_SUCCESS = 5;// 反馈成功

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvFeedbackLine;

	private EditText etContent;
	private EditText etPhone;
	private TextView tvSend;

	/**
	 * Set on the UI thread just before the thread starts. Thread.start makes these writes visible
	 * to the worker, which passes them to the request.
	 */
	private String content = "";// 内容
	private String phone = "";// 联系方式
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initViews();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("改进建议");
		tvFeedbackLine = (TextView) findViewById(R.id.textview_feedback_line);
		tvSend = (TextView) findViewById(R.id.textview_send);
		etContent = (EditText) findViewById(R.id.edittext_content);
		etPhone = (EditText) findViewById(R.id.edittext_phone);

		tvFeedbackLine.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			// 反馈热线
			case R.id.textview_feedback_line:
				Intent phoneIntent = new Intent();
				phoneIntent.setAction(Intent.ACTION_DIAL);
				// The number is taken from the displayed text. ACTION_DIAL only fills in the
				// dialer; the user still places the call.
				phoneIntent.setData(Uri.parse("tel:"
						+ tvFeedbackLine.getText().toString()));
				startActivity(phoneIntent);
				break;
			case R.id.textview_send:
				content = etContent.getText().toString();
				phone = etPhone.getText().toString();
				// Both fields are required. When one is empty, a toast is shown and the method
				// returns before any thread starts.
				if (TextUtils.isEmpty(content)) {
					Utils.showToast(this, "请输入建议内容");
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					Utils.showToast(this, "请输入联系方式");
					return;
				}
				FeedbackThread feedbackThread = new FeedbackThread();
				feedbackThread.start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the main looper, so the dialog, toast and finish() calls posted from FeedbackThread
	 * run on the UI thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							FeedbackActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// FEEDBACK_SUCCESS is posted after the success toast, so the toast shows before the
			// screen closes.
			case FEEDBACK_SUCCESS:
				try {
					finish();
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
					Utils.showToast(FeedbackActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}
	};

	// 提交反馈
	private class FeedbackThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;
			try {
				// When the device is offline, the thread shows the connection-error toast,
				// dismisses the dialog and stops before the request. An exception from the check
				// itself is only logged, and the request still goes ahead.
				boolean b = Utils.getNetWorkStatus(FeedbackActivity.this);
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

				String result = WrapperInterFace.suggest(content, phone);
				// Status 0 counts as success, with a fixed success text. Any other status shows
				// the server's "error" field. An empty response leaves success false.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 0) {
						success = true;
						message = "发送成功";
					} else {
						message = jsonObject.getString("error");
					}
				}

			} catch (Exception e) {
				// Any network or JSON parse failure maps to the generic unknown-error text.
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);

			if (success) {
				myHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
			}

			// Dismiss is posted last on every path that reaches here, after the toast and any
			// success message.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		}
	}

}
