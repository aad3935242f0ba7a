/*
 * Shows one news item handed over by the list screen. onCreate reads a type code and a serialized
 * CommunityNews from the intent, and initViews binds the views and picks the header title from
 * that type. The item's title, content, author and formatted time are then filled in, and a
 * WebView loads the item's file path appended to a fixed site prefix. myHandler runs on the main
 * thread and shows or dismisses a progress dialog or shows a toast when a worker thread posts
 * message codes to it.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityNews;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

/**
 * 
 * @ClassName: CommunityNewsDetailActivity
 * @Description: 社区新闻详情
 * 
 */
public class CommunityNewsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys the list screen uses when it starts this activity, so both sides must keep the
     * same strings.
     */
    public static String INTENT_KEY_TYPE = "type";
    public static String INTENT_KEY_NEWS= "news";// news对象
    /**
     * Message codes that worker threads post to myHandler; handleMessage switches on them in the
     * order they arrive.
     */
    private static final int REFRESH_VIEW = 0X01;
    private static final int SHOW_PROGRESS_DIALOG = 0X02;
    private static final int DISMISS_PROGRESS_DIALOG = 0X03;
    private static final int SHOW_TOAST_MESSAGE = 0X04;
    /**
     * Default 1 matches the getIntExtra fallback, so a missing extra shows the same title as type
     * 1.
     */
    private int type=1;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvNewsTitle;
    private TextView tvNewsContent;
    private TextView tvAuthor;//作者
    private TextView tvTime;//时间
    private WebView webView;
    private ProgressDialog mProgressDialog;// 加载dialog
    private CommunityNews communityNews;
    
    /**
     * Built as a field initializer while the activity is created, so it is bound to the main
     * looper and handleMessage may touch views and dialogs.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Dismisses and drops any earlier dialog before creating a new one, so at most one
                // is ever showing; msg.obj must be a String because of the cast.
                case SHOW_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null) {

                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }

                        mProgressDialog = Utils.getProgressDialog(CommunityNewsDetailActivity.this,
                                (String) msg.obj);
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

                        // A null msg.obj makes toString throw, which the catch absorbs so no toast
                        // appears.
                        Utils.showToast(CommunityNewsDetailActivity.this, msg.obj.toString());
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_news_detail_activity);

        try {
            // Must run before initViews, which reads type to choose the header title.
            type = getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
            // If the extra is absent, communityNews stays null and the whole fill block below is
            // skipped, leaving the layout's default texts.
            communityNews = (CommunityNews) getIntent().getSerializableExtra(INTENT_KEY_NEWS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        initViews();

        try {
            if (communityNews!=null) {
                String title=communityNews.getTitle();
                String content=communityNews.getContent();
                String time=communityNews.getTime();
                String author=communityNews.getAuthor();
                String url=communityNews.getFileUrl();
                
                // Null or empty fields are set to "" so no stale text remains.
                if (!TextUtils.isEmpty(title)) {
                    tvNewsTitle.setText(title);
                }else {
                    tvNewsTitle.setText("");
                }
                
                if (!TextUtils.isEmpty(content)) {
                    tvNewsContent.setText(content);
                }else {
                    tvNewsContent.setText("");
                }
                
                if (!TextUtils.isEmpty(author)) {
                    tvAuthor.setText(author);
                }else {
                    tvAuthor.setText("");
                }
                
                if (!TextUtils.isEmpty(time)) {
                    // time holds epoch seconds as a decimal string; multiplying by 1000 gives
                    // milliseconds, e.g. "1500000000" becomes 1500000000000 ms before formatting.
                    // A non-numeric value throws NumberFormatException and jumps to the catch, so
                    // the page below is not loaded either.
                    tvTime.setText(TimeUtil.longToString(Long.parseLong(time)*1000, "yyyy-MM-dd HH:mm"));
                }else {
                    tvTime.setText("");
                }
                LogUtils.logDebug("****url="+url);
                // The file path is relative and only ever prefixed here; an empty path loads the
                // prefix itself.
                webView.loadUrl("http://www.news-portal.example/"+url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {

        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvBack.setOnClickListener(this);
        // Types 1, 2, 3 and 8 set a fixed header text; any other value keeps the layout's text.
        switch (type) {
            case 1:
                tvTitle.setText("社区新闻");
                break;
                
            case 2:
                tvTitle.setText("理财学院");
                break;
            
            case 3:
                tvTitle.setText("翼家人");
                break;
                
            case 8:
                tvTitle.setText("智慧家居");
                
            default:
                break;
        }
        tvNewsTitle=(TextView) findViewById(R.id.textview_news_title);
        tvNewsContent=(TextView) findViewById(R.id.textview_news_content);
        tvAuthor=(TextView) findViewById(R.id.textview_author);
        tvTime=(TextView) findViewById(R.id.textview_time);
        
        webView=(WebView) findViewById(R.id.webview);
        WebSettings ws=webView.getSettings();
        // Needed for pages whose content is rendered by their own scripts.
        ws.setJavaScriptEnabled(true);

    }

    @Override
    public void onClick(View v) {
        try {
            // Only the back view registers this listener, so the other ids fall to default.
            switch (v.getId()) {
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
     * Posts SHOW_PROGRESS_DIALOG first, then checks connectivity. With no network it posts a toast
     * and a dismiss, then returns; otherwise it posts REFRESH_VIEW and then
     * DISMISS_PROGRESS_DIALOG. If the check throws, isNetok stays false but the run continues past
     * the catch to the final two messages.
     */
    private class GetCommunityNewsDetailThread extends Thread {
        @Override
        public void run() {
            super.run();

            String message = null;// 消息内容

            Message msg1 = new Message();
            msg1.what = SHOW_PROGRESS_DIALOG;
            msg1.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg1);

            // 检查网络
            boolean isNetok = false;
            try {
                isNetok = Utils.getNetWorkStatus(CommunityNewsDetailActivity.this);
                if (!isNetok) {
                    message = getString(R.string.connection_error);
                    Message msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

}
