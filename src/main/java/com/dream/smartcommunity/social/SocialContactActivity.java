/*
 * Shows a contact list with a letter index bar. Tapping a row returns that SocialContact to the
 * caller under INTENT_KEY_DATA with RESULT_OK and closes the screen. Loading runs on
 * GetCompanyThread, which shows a progress dialog, checks the network and reports through
 * myHandler. myHandler builds the adapter, shows toasts and manages the dialog on the main thread,
 * using the same message codes as the other social list screens.
 */
package com.dream.smartcommunity.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.SocialContact;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.MyLetterView;

import java.util.ArrayList;
import java.util.List;

public class SocialContactActivity extends BaseActivity implements View.OnClickListener {

    private static final int REFRESH_VIEW = 0x01; // 刷新界面
    private static final int SHOW_PROGRESS_DIALOG = 0x02; // 显示进度框
    private static final int DISMISS_PROGRESS_DIALOG = 0x03; // 取消进度框
    private static final int SHOW_TOAST_MESSAGE = 0x04; // 显示提示信息

    /**
     * Extra key for the chosen SocialContact. putExtra accepts the contact only because
     * SocialContact is Serializable or Parcelable.
     */
    public static String INTENT_KEY_DATA = "data";

    private ListView mListViewCourierCompany;
    private TextView tvBack;
    private TextView tvNext;
    private MyLetterView myLetterView;
    private TextView tvTitle;
    private ProgressDialog mProgressDialog;
    private AppealAdapter appealAdapter;
    /**
     * The adapter wraps this list itself, so rows added here appear after the next REFRESH_VIEW.
     */
    private List<SocialContact> mListCompany = new ArrayList<SocialContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.social_contact_activity);
        initViews();
        new GetCompanyThread().start();
    }

    private void initViews() {
        tvBack = (TextView) this.findViewById(R.id.textview_back);
        tvTitle = (TextView) this.findViewById(R.id.textview_title);
        tvNext = (TextView) this.findViewById(R.id.textview_next);
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        mListViewCourierCompany = (ListView) this.findViewById(R.id.listview_courier_company);
        myLetterView = (MyLetterView) this.findViewById(R.id.myletterview);

        // The title and right-button text are set here, not taken from resources. onClick handles
        // only the back button, so a tap on tvNext reaches its default case and does nothing.
        tvTitle.setText("通讯录");
        tvNext.setText("完成");
        // Touching the letter bar only toasts the touched letter; the list does not scroll.
        myLetterView.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    Utils.showToast(SocialContactActivity.this, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The handler is created on the main thread, so the adapter is built and notified there. The
     * first REFRESH_VIEW creates the adapter and later ones only notify it.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_VIEW:
                try {
                    if (appealAdapter == null) {
                        appealAdapter = new AppealAdapter(mListCompany);
                        mListViewCourierCompany.setAdapter(appealAdapter);
                    } else {
                        appealAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Any dialog still showing is closed first, so at most one is on screen.
            case SHOW_PROGRESS_DIALOG:
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                    mProgressDialog = Utils.getProgressDialog(SocialContactActivity.this, (String) msg.obj);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DISMISS_PROGRESS_DIALOG:
                try {
                    // Dismissing keeps the reference, and the next show discards it.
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
                    Utils.showToast(SocialContactActivity.this, msg.obj.toString());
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
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            // Back finishes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.textview_back:
                finish();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one load. Every exit sends exactly one DISMISS_PROGRESS_DIALOG, after any toast it
     * shows.
     */
    private class GetCompanyThread extends Thread {

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);
            // message starts as the unknown-error text, so a failure path without its own text
            // toasts that.
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean connected = Utils.getNetWorkStatus(SocialContactActivity.this);
                if (!connected) {
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                // If the status check throws, the thread carries on as though online.
                e.printStackTrace();
            }

            boolean isSuccess = false;

            if (isSuccess) {
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            } else {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * 通讯录列表适配器
     * */
    private class AppealAdapter extends BaseAdapter {
        /**
         * Holds the activity's list itself rather than a copy, so its count follows that list once
         * notified.
         */
        private List<SocialContact> mListAppeals;

        public AppealAdapter(List<SocialContact> appliances) {
            mListAppeals = appliances;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return (mListAppeals == null) ? 0 : mListAppeals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the SocialContact, so the contact must be read from the
            // list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final int mPosition = position;
            // A recycled row is reused, but its child views are looked up again on each call
            // because the HolderView is not kept on the row.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_social_contact, null);
            }
            HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.item_textview_name);
            holderView.mTextViewLabel = (TextView) view.findViewById(R.id.item_textview_label);
            holderView.mImageViewLogo = (ImageView) view.findViewById(R.id.item_imageview_logo);

            try {
                // A position outside the list is caught and printed, and the recycled row keeps
                // its old text and click listener.
                final SocialContact socialContact = mListAppeals.get(mPosition);

                holderView.mTextViewName.setText(socialContact.getName());
                // The contact is captured as a final per row, so a reused row's new listener
                // replaces the old one and returns the current contact. setResult comes before
                // finish so the result is delivered with the close.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra(SocialContactActivity.INTENT_KEY_DATA, socialContact);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Groups one row's views for a single getView call.
     */
    private class HolderView {
        private TextView mTextViewName;
        private ImageView mImageViewLogo;
        private TextView mTextViewLabel;

    }

}
