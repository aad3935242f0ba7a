/*
 * Screen for changing the signed-in user's password. A click on the confirm button checks the
 * three input fields and, if they pass, starts a worker thread. The thread checks the network,
 * then sends the user id, access token, old password and new password through
 * WrapperInterFace.userInfoChangePassword and reads the JSON reply. It never touches views itself:
 * it posts codes to myHandler, which shows and dismisses the progress dialog, shows toasts, and
 * closes the screen on success. The thread reads oldPwd and newPwd1, which onClick fills in just
 * before starting it.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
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
 * <p>描述：修改密码</p>
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values for Message.what, sent by the worker thread and switched on in myHandler.
     */
    private static final int REFRESH_VIEW = 0X01;
    private static final int SHOW_PROGRESS_DIALOG = 0X02;
    private static final int DISMISS_PROGRESS_DIALOG = 0X03;
    private static final int SHOW_TOAST_MESSAGE = 0X04;
    private static final int ADD_SUCCESS = 0X05;

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSure;                //确认修改密码
    private EditText etOldPwd;                     //原密码
    private EditText etNewPwd1;                    //新密码
    private EditText etNewPwd2;                    //再次填写新密码

    /**
     * Snapshots of the input fields, taken on the UI thread, so the worker thread never reads the
     * EditTexts.
     */
    private String oldPwd;
    private String newPwd1;
    private String newPwd2;
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        initViews();
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvBack.setOnClickListener(this);
        tvTitle.setText("账户安全");

        etOldPwd = (EditText) findViewById(R.id.edittext_old_password);
        etNewPwd1 = (EditText) findViewById(R.id.edittext_new_password1);
        etNewPwd2 = (EditText) findViewById(R.id.edittext_new_password2);

        tvSure = (TextView) findViewById(R.id.textview_sure);
        tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.textview_back:
                    finish();
                    break;

                case R.id.textview_sure:
                    oldPwd = etOldPwd.getText().toString();
                    newPwd1 = etNewPwd1.getText().toString();
                    newPwd2 = etNewPwd2.getText().toString();

                    // Only the first failing check shows a toast, and nothing is sent.
                    // TextUtils.isEmpty treats only null or zero length as empty, so a field of
                    // spaces passes. Example: old "a", new "b", confirm "c" fails only the match
                    // check.
                    if (TextUtils.isEmpty(oldPwd)) {
                        Utils.showToast(this, "请填写原密码");
                    } else if (TextUtils.isEmpty(newPwd1)) {
                        Utils.showToast(this, "请填写新密码");
                    } else if (TextUtils.isEmpty(newPwd2)) {
                        Utils.showToast(this, "请填写确认密码");
                    } else if (!newPwd1.equals(newPwd2)) {
                        Utils.showToast(this, "两次输入的密码不一致");
                    } else {
                        new ChangePasswordThread().start();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread with no Looper argument, so it runs on the main looper, where
     * view and dialog calls are allowed.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any earlier dialog is dismissed and dropped, so mProgressDialog refers
                        // to at most one dialog.
                        if (null != mProgressDialog) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(ChangePasswordActivity.this,
                                (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(ChangePasswordActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Only the worker thread sends this code, and only when the server returns status
                // 0.
                case ADD_SUCCESS:
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private class ChangePasswordThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The progress dialog is requested before any network work.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = null;
            boolean success = false;
            try {
                // If this check throws, the exception is only printed and the request still goes
                // ahead.
                boolean b = Utils.getNetWorkStatus(ChangePasswordActivity.this);
                if (!b) {
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    // The toast is queued before the dismiss, and return skips the server call.
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String result = WrapperInterFace.userInfoChangePassword(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), oldPwd, newPwd1);
                // An empty reply leaves message null and success false, so the toast step has no
                // text. The exception this raises is caught inside the handler.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "status" or "error" key throws JSONException. The catch below then
                    // replaces message with the generic error string.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        success = true;
                        message = "修改密码成功";
                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }

            // The Handler delivers messages in the order they are sent. On success the order is
            // finish, then the toast, then the dismiss.
            if (success) {
                myHandler.sendEmptyMessage(ADD_SUCCESS);
            }

            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);
            // Sent last on every path that reaches the server call, so the dialog closes after the
            // toast is shown.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }
}
