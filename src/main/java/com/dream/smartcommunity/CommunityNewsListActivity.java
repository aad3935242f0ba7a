/*
 * Lists news items of one type for the signed-in user's bound community. onCreate reads the type
 * and sets the header. If a user with uid and token is present, it either sends them to
 * CommunitySwitchActivity to bind a community or starts GetCommunityNewsListThread. That thread
 * calls WrapperInterFace.newsList, parses the JSON reply into CommunityNews objects appended to
 * mListCommunityNews, and posts messages that myHandler turns into adapter creation or refresh,
 * toasts and dialog changes on the main thread. onActivityResult restarts the fetch after binding
 * or request 4369, or closes the screen when either is cancelled; tapping a row opens
 * CommunityNewsDetailActivity.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityNews;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CommunityNewsListActivity
 * @Description: 社区新闻列表
 * 
 */
public class CommunityNewsListActivity extends BaseRequestLoginActivity implements View.OnClickListener {
    private static final int REFRESH_VIEW = 0X01;
    private static final int SHOW_PROGRESS_DIALOG = 0X02;
    private static final int DISMISS_PROGRESS_DIALOG = 0X03;
    private static final int SHOW_TOAST_MESSAGE = 0X04;
    /**
     * Request code for the community-binding screen; it must differ from 4369, which
     * onActivityResult handles separately.
     */
    public static final int REQUESTCODE_BIND_COMMUNITY = 0X1112;
    public static String INTENT_KEY_TYPE = "type";
    private Resources resources;
    private TextView tvBack;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private PullToRefreshListView mPullToRefreshListViewCommunityNews;

    /**
     * The only data source for the adapter: the worker thread appends to it, the adapter reads it
     * on the main thread, and REFRESH_VIEW is what tells the adapter to redraw after a fetch.
     */
    private List<CommunityNews> mListCommunityNews = new ArrayList<CommunityNews>();
    private CommunityNewsAdapter communityNewsAdapter;
    private ProgressDialog mProgressDialog;// 加载dialog
    private long lastTime = 0;
    /**
     * Sent both to the server as the news type and to the detail screen; defaults to 1 when the
     * intent has no extra.
     */
    private int type=1;

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first REFRESH_VIEW creates and attaches the adapter, later ones only notify
                // it. onRefreshComplete then ends any pull indicator, so this message is posted
                // after every fetch, successful or not.
                case REFRESH_VIEW:
                    try {
                        if (communityNewsAdapter == null) {
                            communityNewsAdapter = new CommunityNewsAdapter();
                            mPullToRefreshListViewCommunityNews.setAdapter(communityNewsAdapter);
                        } else {
                            communityNewsAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewCommunityNews.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Replaces any existing dialog so only one is ever showing; msg.obj must be a
                // String because of the cast.
                case SHOW_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null) {

                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }

                        mProgressDialog = Utils.getProgressDialog(CommunityNewsListActivity.this,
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
                        
                        // A null msg.obj makes toString throw; the catch then swallows it and no
                        // toast is shown.
                        Utils.showToast(CommunityNewsListActivity.this, msg.obj.toString());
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
        setContentView(R.layout.community_news_list_activity);
        try {
            // Read before the title switch and before any fetch, because both depend on it.
            type = getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resources = getResources();

        
        initViews();
        // Overrides the default title set in initViews for types 1 to 3; other values keep that
        // default.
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

            default:
                break;
        }

        // Loads only for a user with both uid and access token; otherwise onCreate starts nothing
        // and the list stays empty until a result arrives in onActivityResult.
        if (MyApplication.user!=null&&!TextUtils.isEmpty(MyApplication.user.getUid())&&!TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
            // Without a bound community the request has no community id, so the user is sent to
            // bind one first and the fetch waits for that result.
            if (TextUtils.isEmpty(MyApplication.communityId)) {
            
                Utils.showToast(this, "请先绑定小区");
                Intent intent=new Intent();
                intent.setClass(CommunityNewsListActivity.this, CommunitySwitchActivity.class);
                startActivityForResult(intent, REQUESTCODE_BIND_COMMUNITY);
                return;
            }else {
                new GetCommunityNewsListThread().start();
            }   
        }
                
    }

    private void initViews() {

        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvBack.setOnClickListener(this);
        // Placeholder title; onCreate replaces it according to type.
        tvTitle.setText("社区新闻");

        mPullToRefreshListViewCommunityNews = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // With mode DISABLED the pull gestures are off, so the listener below only fires if the
        // mode is changed elsewhere.
        mPullToRefreshListViewCommunityNews.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListViewCommunityNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                LogUtils.logDebug("****onPullDownToRefresh");
                // Pull-down clears the data and detaches the adapter, so the next REFRESH_VIEW
                // builds a fresh one instead of notifying the old one.
                mListCommunityNews.clear();

                if (communityNewsAdapter != null) {
                    communityNewsAdapter.notifyDataSetChanged();
                    communityNewsAdapter=null;
                    mPullToRefreshListViewCommunityNews.setAdapter(null);
                }
                new GetCommunityNewsListThread().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                LogUtils.logDebug("****onPullUpToRefresh");
                // Pull-up leaves the list in place, so the fetched items are appended after the
                // existing ones.
                new GetCommunityNewsListThread().start();
            }
        });

    }


    @Override
    public void onClick(View v) {
        try {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Binding finished, so communityId is assumed set and the fetch starts directly.
                case REQUESTCODE_BIND_COMMUNITY:
                    try {
                        new GetCommunityNewsListThread().start();
                    } catch (Exception e) {    
                        
                        e.printStackTrace();
                    }
                    
                    break;
                // Request 4369, logged as a login success, repeats the same binding check as
                // onCreate before fetching.
                case 4369:
                    
                    try {
                        LogUtils.logDebug("****community news list activity login success");
                        if (TextUtils.isEmpty(MyApplication.communityId)) {
                            
                            Utils.showToast(this, "请先绑定小区");
                            Intent intent=new Intent();
                            intent.setClass(CommunityNewsListActivity.this, CommunitySwitchActivity.class);
                            startActivityForResult(intent, REQUESTCODE_BIND_COMMUNITY);

                            
                            return;
                        }else {
                            new GetCommunityNewsListThread().start();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    break;

                default:
                    break;
            }
            
        }else {//取消登录，返回
            try {
                switch (requestCode) {
                    case 4369:
                        
                        finish();
                        break;
                    case REQUESTCODE_BIND_COMMUNITY:
                        finish();
                        break;
                        
                    default:
                        break;
                }
                                     
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the dialog, checks connectivity, then requests and parses the list. isOk becomes true
     * only when the reply has status 0. On failure it toasts either the server's error text or the
     * generic unknown-error string. REFRESH_VIEW and DISMISS_PROGRESS_DIALOG are always posted
     * last, in that order.
     */
    private class GetCommunityNewsListThread extends Thread {
        @Override
        public void run() {
            super.run();

            String message = null;// 消息内容

            Message msg1 = new Message();
            msg1.what = SHOW_PROGRESS_DIALOG;
            // Reading resources here off the main thread relies on the field set in onCreate
            // before any thread starts.
            msg1.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg1);

            // 检查网络
            boolean isNetok = false;
            try {
                isNetok = Utils.getNetWorkStatus(CommunityNewsListActivity.this);
                if (!isNetok) {
                    message = resources.getString(R.string.connection_error);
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

            boolean isOk = false;// 成功标识

            try {
                // Reads the user, token and communityId at call time; type is sent as its decimal
                // string.
                String result = WrapperInterFace.newsList(MyApplication.user.getUid(),// 居民UID
                        MyApplication.user.getAccessToken(),// 居民Token
                        type + "",// 信息类型
                        MyApplication.communityId);


                // The reply is expected as status, then result.list holding an array of items.
                // getInt, getJSONObject and getJSONArray throw when a key is missing, which sends
                // control to the catch and the unknown-error toast.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        isOk = true;
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        
                        JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("list");
                        // Items parsed before an exception stay appended, so a partly bad array
                        // can still show its leading items.
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
                            CommunityNews news = new CommunityNews();
                            // optString returns "" for a missing key, so absent fields arrive as
                            // empty strings rather than failing the parse.
                            news.setId(jsonObjectCommunity.optString("news_id"));
                            news.setTitle(jsonObjectCommunity.optString("title"));
                            news.setContent(jsonObjectCommunity.optString("content"));
                            news.setAuthorId(jsonObjectCommunity.optString("author_id"));
                            news.setAuthor(jsonObjectCommunity.optString("author"));
                            // add_time is kept as the raw string of epoch seconds; the adapter and
                            // detail screen multiply it by 1000 when formatting.
                            news.setTime((jsonObjectCommunity.optString("add_time")));
                            news.setViews((jsonObjectCommunity.optString("views")));
                            news.setImage((jsonObjectCommunity.optString("image_url")));
                            news.setHeadline((jsonObjectCommunity.optString("headline")));
                            news.setFileUrl((jsonObjectCommunity.optString("file_url")));
                            mListCommunityNews.add(news);
                        }

                    } else {
                        // A non-zero status leaves isOk false and uses the server's error text as
                        // the toast message.
                        message = jsonObject.getString("error");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                message = resources.getString(R.string.error_unknow);
            }
            if (!isOk) {
                Message msg = new Message();
                msg.what = SHOW_TOAST_MESSAGE;
                msg.obj = message;
                myHandler.sendMessage(msg);
            }
            // Sent even after a failure so the adapter exists and any pull indicator is stopped.
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }


    private class CommunityNewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows the list size, so clearing the list empties the view on the next
            // notify.
            return mListCommunityNews == null ? 0 : mListCommunityNews.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the news item; rows are read from mListCommunityNews
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates only when no recycled view is given; the holder is rebuilt by findViewById
            // on every call rather than stored on the view.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_item_community_news, null);
            }
            final HolderView holderView = new HolderView();
            holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_title);
            holderView.mTextViewDescript = (TextView) view.findViewById(R.id.textview_item_descript);
            holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
            holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);
            

            try {
                CommunityNews communityNews = mListCommunityNews.get(position);
                holderView.mTextViewTitle.setText(communityNews.getTitle());
                holderView.mTextViewDescript.setText(communityNews.getHeadline());
                // Epoch seconds times 1000 give milliseconds, shown as date only. A non-numeric
                // time throws here, so the image and click binding below are skipped for that row.
                String time=TimeUtil.longToString(Long.parseLong(communityNews.getTime())*1000, "yyyy-MM-dd");
                holderView.mTextViewTime.setText(time);

                // The image path is relative and is appended to the fixed site prefix; the display
                // options come from ImageLoadOptions built around warranty_item_icon.
                ImageLoader.getInstance().displayImage("http://www.news-portal.example/"+communityNews.getImage(), holderView.mImageViewIcon,ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
                
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent =new Intent();
                            intent.setClass(CommunityNewsListActivity.this, CommunityNewsDetailActivity.class);
                            intent.putExtra(CommunityNewsDetailActivity.INTENT_KEY_TYPE, type);
                            // The cast requires CommunityNews to be Serializable; the detail
                            // screen reads it back with getSerializableExtra under the same key.
                            intent.putExtra(CommunityNewsDetailActivity.INTENT_KEY_NEWS, (Serializable)mListCommunityNews.get(position));
                            startActivity(intent);
                            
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
     * Plain holder for one row's views, filled anew in each getView call.
     */
    private class HolderView {
        private TextView mTextViewTitle;// 标题
        private TextView mTextViewDescript;// 描述
        private TextView mTextViewTime;// 时间
        private ImageView mImageViewIcon;// icon
    }


}
