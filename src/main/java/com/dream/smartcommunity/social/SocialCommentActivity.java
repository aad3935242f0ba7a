/*
 * Shows one social post with its picture, tappable labels, praise avatars and a paged comment
 * list, and lets the signed-in user praise the post or add a comment. Work is split between
 * background threads and myHandler. GetStoreInfoThread loads the post and a comment page,
 * GetProductListThread loads later pages, and PraiseThread and CommentThread send actions through
 * WrapperInterFace. Each thread posts Messages to myHandler, which changes the views on the main
 * thread. The threads and the handler share socialShow, mListComment, currentPage and next. A
 * reset (pull-down or a successful comment) clears mListComment, drops the adapter and sets
 * currentPage to 1 before fetching again.
 */
package com.dream.smartcommunity.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.LoginActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.ProductDetailActivity;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.StoreHomeActivity;
import com.dream.smartcommunity.model.SocialComment;
import com.dream.smartcommunity.model.SocialLabel;
import com.dream.smartcommunity.model.SocialNice;
import com.dream.smartcommunity.model.SocialShow;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.DensityUtil;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.dream.smartcommunity.view.ExpandListView;
import com.dream.smartcommunity.view.SquareImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, picture, praise and submit views, and
 * onClick tells them apart by view id.
 */
public class SocialCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller passes a Serializable SocialShow; onCreate reads it before
     * the first network load, so the header can be drawn even when that load fails.
     */
    public static String INTENT_KEY_SOCIAL_SHOW = "social_show";

    private TextView tvBack;
    private TextView tvTitle;

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvAddTime;
    private TextView tvPraise;
    private TextView tvChat;
    private TextView tvPraiseTotal;
    private TextView tvContent;
    /**
     * Holds one inflated view per label, placed by pixel coordinates over the square picture; its
     * visibility follows the post's isShowLabel value.
     */
    private AbsoluteLayout absoluteLayoutLabel;
    /**
     * Grid of praising users' portraits, fed by NiceAdapter, which shows at most 8 of them.
     */
    private ExpandGridView expandGridViewNice;
    private SquareImageView ivPic;
    private EditText etComment;
    private TextView tvCommentSubmit;
    private ExpandListView expandListView;

    private PullToRefreshScrollView pullToRefreshScrollView;

    private Resources resources;
    private ProgressDialog mProgressDialog;

    /**
     * Message codes for myHandler, one switch case each. Workers only post these codes and never
     * touch views directly.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int REFRESH_GRIDVIEW = 5;
    private static final int COMMENT_SUCCESS = 6;

    private CommentAdapter commentAdapter;
    /**
     * Comment text taken from the input on the main thread at submit time; CommentThread reads
     * this field from its worker thread.
     */
    private String comment;

    private SocialShow socialShow;

    private List<SocialComment> mListComment = new ArrayList<SocialComment>();

    /**
     * One-based page index sent to showInfo. It moves forward only after a page that returned at
     * least one comment, and resets to 1 on pull-down or after a comment is posted.
     */
    private int currentPage = 1;
    /**
     * Value of "next" from the last page reply; pull-up loads another page only while it is
     * greater than 0, and a missing key yields 0.
     */
    private int next = 0;

    /**
     * Set in onCreate to (screen width minus 10dp in pixels) / 9 with integer division: if dip2px
     * returns 30 on a 1080 px screen, 1050 / 9 gives 116.
     */
    private int itemwidth = 40;
    /**
     * Starts at 480 until onCreate reads the real width. It also serves as the picture's side
     * length, since label x and y fractions are both scaled by it.
     */
    private int screenWidth = 480;
    private ProgressBar progressBar;

    /**
     * Comment being replied to. When null, CommentThread sends an empty to-user id, so the comment
     * is posted to the show itself.
     */
    private SocialComment socialCommentSelected;

    /**
     * Built in a field initializer on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage runs there. Messages from one worker are handled in the order
     * sent.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Rebinds the header from socialShow, then forwards msg.obj to REFRESH_GRIDVIEW,
                // so comments loaded with the header are appended in the same pass.
                case REFRESH_VIEW:
                    try {
                        if (socialShow != null) {

                            tvName.setText(socialShow.getNickname());
                            tvContent.setText(socialShow.getContent());
                            // add_time arrives in seconds and is scaled to milliseconds. For
                            // example, "1400000000" becomes 1400000000000 ms. The pattern uses HH,
                            // a 24-hour clock.
                            tvAddTime.setText(TimeUtil.longToString(Long.parseLong(socialShow.getAddTime()) * 1000, "MM-dd HH:mm"));
                            List<SocialNice> mListNice = socialShow.getmListNices();
                            // A null or empty praise list hides both the grid and the counter with
                            // GONE, so they take no space.
                            if (mListNice != null && mListNice.size() > 0) {
                                expandGridViewNice.setVisibility(View.VISIBLE);
                                // The grid shows at most 8 avatars, so the full count appears only
                                // beyond that: with 12 praises the grid shows 8 and the counter
                                // reads "12".
                                if (mListNice.size() > 8) {
                                    tvPraiseTotal.setText(String.valueOf(mListNice.size()));
                                    tvPraiseTotal.setVisibility(View.VISIBLE);
                                } else {
                                    // INVISIBLE keeps the counter's space so the row layout stays
                                    // fixed when there are 8 or fewer praises.
                                    tvPraiseTotal.setVisibility(View.INVISIBLE);
                                }
                                expandGridViewNice.setAdapter(new NiceAdapter(mListNice));
                            } else {
                                expandGridViewNice.setVisibility(View.GONE);
                                tvPraiseTotal.setVisibility(View.GONE);
                            }

                            String avatar = socialShow.getPortrait();
                            if (!TextUtils.isEmpty(avatar)) {
                                // The portrait is a relative path appended to a fixed image base
                                // URL; ImageLoader fetches it asynchronously and shows the avatar
                                // drawable until it arrives.
                                ImageLoader.getInstance().displayImage("http://www.photos.example/" + avatar, ivAvatar, ImageLoadOptions.getOptions(R.drawable.avatar));
                            } else {
                                ivAvatar.setImageResource(R.drawable.avatar);
                            }

                            // The post image is loaded without an empty check; the placeholder
                            // drawable stays if the load fails.
                            ImageLoader.getInstance().displayImage("http://www.photos.example/" + socialShow.getImage(), ivPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

                            final List<SocialLabel> mListLabel = socialShow.getmListLabels();
                            if (mListLabel != null && mListLabel.size() >= 1) {
                                // Existing label views are removed first, because REFRESH_VIEW
                                // runs again after each load or praise and would otherwise stack
                                // duplicate labels.
                                absoluteLayoutLabel.removeAllViews();
                                for (int j = 0; j < mListLabel.size(); j++) {
                                    final SocialLabel socialLabel = mListLabel.get(j);

                                    View viewLabel = null;
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Inflated without a parent; the AbsoluteLayout params passed
                                    // to addView below give its position.
                                    viewLabel = inflater.inflate(R.layout.list_item_social_label_left, null);

                                    TextView textView = (TextView) viewLabel.findViewById(R.id.textview_item_label);
                                    textView.setText(socialLabel.getText());
                                    // label coordinates are fractions of the square picture; keep labels inside it
                                    int x = (int) (Float.parseFloat(socialLabel.getX()) * screenWidth);
                                    int y = (int) (Float.parseFloat(socialLabel.getY()) * screenWidth);
                                    // Keeps the label's corner at least 130dp from the right and
                                    // bottom edges. For example, on a 1080 px screen where 130dp
                                    // is 390 px, x and y are capped at 690, so a label at 0.9 (972
                                    // px) moves to 690. A non-numeric coordinate throws, and the
                                    // outer catch then skips the remaining labels and header
                                    // steps.
                                    if (x > screenWidth - DensityUtil.dip2px(SocialCommentActivity.this, 130)) {
                                        x = screenWidth - DensityUtil.dip2px(SocialCommentActivity.this, 130);
                                    }
                                    if (y > screenWidth - DensityUtil.dip2px(SocialCommentActivity.this, 130)) {
                                        y = screenWidth - DensityUtil.dip2px(SocialCommentActivity.this, 130);
                                    }
                                    AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
                                    absoluteLayoutLabel.addView(viewLabel, lp1);
                                    viewLabel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent intent = new Intent();
                                                // Label type "0" opens the list of shows for that
                                                // label, "1" opens the product whose goods id is the
                                                // relation, and "2" opens the store whose id is the
                                                // relation. Any other type does nothing on tap.
                                                if ("0".equals(socialLabel.getType())) {
                                                    intent.setClass(SocialCommentActivity.this, SocialShowByLabelListActivity.class);
                                                    intent.putExtra(SocialShowByLabelListActivity.INTENT_KEY_SOCIAL_LABEL, socialLabel);
                                                    startActivity(intent);
                                                } else if ("1".equals(socialLabel.getType())) {
                                                    intent.setClass(SocialCommentActivity.this, ProductDetailActivity.class);
                                                    intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, socialLabel.getRelation());
                                                    startActivity(intent);
                                                } else if ("2".equals(socialLabel.getType())) {
                                                    intent.setClass(SocialCommentActivity.this, StoreHomeActivity.class);
                                                    Store store = new Store();
                                                    store.setId(socialLabel.getRelation());
                                                    intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
                                                    startActivity(intent);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }

                            } else {
                                absoluteLayoutLabel.removeAllViews();
                            }

                            // Only "1" shows the labels; any other value, null included, hides
                            // them with INVISIBLE so the picture keeps its size.
                            String isShow = socialShow.getIsShowLabel();
                            if ("1".equals(isShow)) {
                                absoluteLayoutLabel.setVisibility(View.VISIBLE);
                            } else {
                                absoluteLayoutLabel.setVisibility(View.INVISIBLE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sent outside the try, so the comment list is refreshed and the pull
                    // indicator closed even when header binding throws. A null obj (from a praise
                    // or an offline load) appends nothing.
                    obtainMessage(REFRESH_GRIDVIEW, msg.obj).sendToTarget();

                    break;
                case SHOW_PROGRESS_DIALOG:
                    // Any earlier dialog is dismissed and dropped first, so only one progress
                    // dialog is tracked; msg.obj holds its message text.
                    try {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;

                        }
                        mProgressDialog = Utils.getProgressDialog(SocialCommentActivity.this, (String) msg.obj);
                        mProgressDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        // Only hides the dialog; the field keeps the reference until the next
                        // SHOW_PROGRESS_DIALOG replaces it.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        // A null obj makes toString throw, and the catch then swallows it, so a
                        // failure reply with no message shows no toast.
                        Utils.showToast(SocialCommentActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_GRIDVIEW:
                    try {
                        // The instanceof check lets messages with no list (null obj) just refresh
                        // the adapter and stop the pull indicator.
                        if (msg.obj instanceof List) {
                            mListComment.addAll((List<SocialComment>) msg.obj);
                        }
                        // The adapter is created lazily, so after a reset sets it to null, the
                        // next page builds and attaches a fresh one.
                        if (commentAdapter == null) {
                            commentAdapter = new CommentAdapter();
                            expandListView.setAdapter(commentAdapter);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                        // Ends the pull-to-refresh animation once the list has been updated, for
                        // both pull-down and pull-up loads.
                        pullToRefreshScrollView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // After a successful post, clears the input and the loaded comments, detaches the
                // adapter and reloads from page 1 so the new comment shows in server order.
                case COMMENT_SUCCESS:
                    try {
                        etComment.setText("");
                        mListComment.clear();
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                            commentAdapter = null;
                            // commentAdapter is null here, so this detaches the list until
                            // REFRESH_GRIDVIEW attaches a new adapter.
                            expandListView.setAdapter(commentAdapter);
                        }
                        currentPage = 1;
                        new GetStoreInfoThread().start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


            }
        }
    };

    /**
     * Takes the post from the intent, measures the screen, binds views and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_comment_activity);

        try {
            socialShow = (SocialShow) getIntent().getSerializableExtra(INTENT_KEY_SOCIAL_SHOW);
            // If the extra is missing, this call throws and is caught, leaving socialShow null.
            // The first load then fails inside its own try and shows the error toast.
            LogUtils.logDebug("****social show nice size=" + socialShow.getmListNices().size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        resources = getResources();
        // The screen width must be known before the first REFRESH_VIEW, because label placement
        // scales by it.
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        screenWidth = dMetrics.widthPixels;
        int w = screenWidth - DensityUtil.dip2px(this, 10);
        itemwidth = w / 9;

        initViews();
        // The first load runs on a worker thread and reaches the views only through myHandler.
        new GetStoreInfoThread().start();
    }

    /**
     * Must run after setContentView, since every findViewById here looks up views of that layout.
     */
    private void initViews() {
        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvBack.setOnClickListener(this);
        tvTitle.setText("浏览照片");

        ivAvatar = (ImageView) findViewById(R.id.imageview_item_avatar);
        tvName = (TextView) findViewById(R.id.textview_item_name);
        tvAddTime = (TextView) findViewById(R.id.textview_item_time);
        tvPraise = (TextView) findViewById(R.id.textview_item_praise);
        tvChat = (TextView) findViewById(R.id.textview_item_chat);
        tvPraiseTotal = (TextView) findViewById(R.id.textview_item_nice_total);
        tvContent = (TextView) findViewById(R.id.textview_item_content);
        absoluteLayoutLabel = (AbsoluteLayout) findViewById(R.id.absolutelayout_item_label);
        expandGridViewNice = (ExpandGridView) findViewById(R.id.gallery_pic);
        ivPic = (SquareImageView) findViewById(R.id.imageview_item_pic);
        etComment = (EditText) findViewById(R.id.edittext_commment);
        tvCommentSubmit = (TextView) findViewById(R.id.textview_comment_submit);
        expandListView = (ExpandListView) findViewById(R.id.pull_refresh_listview);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // OnRefreshListener2 gives separate callbacks: pull-down resets and reloads page 1 with
        // the header, and pull-up appends the next comment page.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.logDebug("****onPullDownToRefresh");
                // The list is cleared and the adapter dropped before the reload starts, so the
                // page-1 comments are not appended after the old ones.
                mListComment.clear();
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                    commentAdapter = null;
                    expandListView.setAdapter(commentAdapter);
                }
                currentPage = 1;
                new GetStoreInfoThread().start();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.logDebug("****onPullUpToRefresh");
                // Pull-up fetches only while the last reply reported more pages; otherwise it just
                // closes the indicator so the list does not hang in the loading state.
                if (next > 0) {
                    new GetProductListThread().start();
                } else {
                    pullToRefreshScrollView.onRefreshComplete();
                }


            }
        });

        tvPraise.setOnClickListener(this);
        tvChat.setOnClickListener(this);
        tvCommentSubmit.setOnClickListener(this);
        ivPic.setOnClickListener(this);

    }

    /**
     * Exceptions from any branch are caught, so a missing socialShow turns a tap into a no-op
     * instead of a crash.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.textview_back:
                    finish();
                    break;
                case R.id.imageview_item_pic:
                    // The toggle is stored on the in-memory SocialShow. Later loads overwrite
                    // fields on the same object without setting isShowLabel, so the user's choice
                    // survives a refresh.
                    String isShow = socialShow.getIsShowLabel();
                    if ("1".equals(isShow)) {
                        socialShow.setIsShowLabel("0");
                        absoluteLayoutLabel.setVisibility(View.INVISIBLE);
                    } else {
                        socialShow.setIsShowLabel("1");
                        absoluteLayoutLabel.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.textview_item_praise:
                    // goToLoginActivity returns true when it has opened the login screen, so the
                    // praise is sent only for a user who is already signed in.
                    if (!goToLoginActivity()) {
                        new PraiseThread(socialShow.getId()).start();
                    }
                    break;
                case R.id.textview_comment_submit:
                    comment = etComment.getText().toString();
                    // TextUtils.isEmpty checks only for null or zero length, so a comment of only
                    // spaces is still sent.
                    if (TextUtils.isEmpty(comment)) {
                        Utils.showToast(this, "请输入评论");
                    } else {
                        if (!goToLoginActivity()) {
                            // socialCommentSelected is passed at start, so the thread keeps the
                            // reply target that was current at tap time.
                            new CommentThread(socialCommentSelected).start();
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the next page of comments for the show and appends it to loaded. Runs on a
     * worker thread and blocks on the network call. Only a reply with status 0 changes any state.
     */
    private void getProducts(List<SocialComment> loaded) {
        // The reply is read in the same format GetStoreInfoThread uses for comments, but only
        // comment_list and next are used here; the header and labels are left as they are.
        try {
            String result = WrapperInterFace.showInfo(socialShow.getId(), currentPage, MyApplication.DEFAULT_PAGE_COUNT);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // A non-zero status or an empty result changes nothing and gives no toast; the
                // caller still posts the empty list, which closes the pull indicator.
                if (status == 0) {
                    JSONObject jsonObjectCommunity = jsonObject.getJSONObject("result");
                    List<SocialComment> mListCom = new ArrayList<>();
                    JSONArray jsonArraySocialComment = jsonObjectCommunity.optJSONArray("comment_list");
                    if (jsonArraySocialComment != null && jsonArraySocialComment.length() > 0) {
                        for (int j = 0; j < jsonArraySocialComment.length(); j++) {
                            SocialComment socialComment = new SocialComment();
                            JSONObject jsonObjectLabel = (JSONObject) jsonArraySocialComment.get(j);
                            socialComment.setId(jsonObjectLabel.optString("comment_id"));
                            socialComment.setUserId(jsonObjectLabel.optString("user_id"));
                            socialComment.setShowId(jsonObjectLabel.optString("show_id"));
                            socialComment.setToUserId(jsonObjectLabel.optString("to_user_id"));
                            socialComment.setContent(jsonObjectLabel.optString("content"));
                            socialComment.setReplyTime(jsonObjectLabel.optString("reply_time"));
                            socialComment.setUser(jsonObjectLabel.optString("user"));
                            socialComment.setToUser(jsonObjectLabel.optString("to_user"));
                            socialComment.setPortrait(jsonObjectLabel.optString("portrait"));

                            mListCom.add(socialComment);
                        }
                    }
                    // Results are added to the caller's list rather than to mListComment, since
                    // only the handler on the main thread may change the shared list.
                    loaded.addAll(mListCom);

                    // The show's own comment list is replaced with just this page, not the total
                    // loaded so far.
                    socialShow.setmListComments(mListCom);
                    // An empty page leaves currentPage unchanged, so the next pull-up asks for the
                    // same page again.
                    if (mListCom != null && mListCom.size() > 0) {
                        currentPage++;
                    }

                    next = jsonObjectCommunity.optInt("next");


                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns true only when it has opened the login screen. If the cached user lacks a uid or an
     * access token, it first calls BaseActivity.getUserInfo and checks again, so a user restored
     * there passes without seeing the login screen.
     */
    private boolean goToLoginActivity() {
        boolean needLogin = false;
        try {
            if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
                BaseActivity.getUserInfo(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                // Started for a result, and needLogin is set so the caller skips the action that
                // needed a user.
                startActivityForResult(intent, 4369);
                needLogin = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return needLogin;
    }

    /**
     * Loads the next comment page for pull-up. It shows a progress dialog, checks the network,
     * fetches through getProducts and hands the page to REFRESH_GRIDVIEW.
     */
    private class GetProductListThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Messages go to the same handler in order, so the dialog is shown before the DISMISS
            // sent at the end of run.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = null;

            try {
                boolean b = Utils.getNetWorkStatus(SocialCommentActivity.this);
                if (!b) {
                    message = resources.getString(R.string.connection_error);
                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    // An empty REFRESH_GRIDVIEW is still sent offline, so the pull-up indicator
                    // closes.
                    myHandler.sendEmptyMessage(REFRESH_GRIDVIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<SocialComment> loaded = new ArrayList<SocialComment>();
            getProducts(loaded);
            // The worker does not touch loaded after this, so the main thread can append it to
            // mListComment.
            myHandler.obtainMessage(REFRESH_GRIDVIEW, loaded).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Holds the avatar view of one praise cell; a new holder is built on each getView call and is
     * not stored on the view.
     */
    private class HolderViewNice {
        private SquareImageView mImageViewPic;
    }

    /**
     * Holds the views of one comment row; like HolderViewNice, it is rebuilt on each getView call.
     */
    private class HolderView {
        private TextView mTextViewName;
        private TextView mTextViewTime;
        private TextView mTextViewContent;
        private ImageView mImageViewAvatar;
    }

    /**
     * Reads the shared mListComment directly. That list changes only on the main thread, through
     * the handler and the pull-down listener, so counts and rows stay in step during layout.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListComment == null ? 0 : mListComment.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the comment; rows look up their data by index in
            // mListComment.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int mPosition = position;
            View view = null;
            // Reuses the recycled row when given one, so each field below must be set again for
            // the new position.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_social_comment, null);
            } else {
                view = convertView;
            }

            HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
            holderView.mTextViewContent = (TextView) view.findViewById(R.id.textview_item_content);
            holderView.mImageViewAvatar = (ImageView) view.findViewById(R.id.imageview_item_avatar);

            try {
                SocialComment socialComment = mListComment.get(mPosition);
                holderView.mTextViewName.setText(socialComment.getUser());
                // reply_time is in seconds and is scaled to milliseconds for TimeUtil. A
                // non-numeric value throws here and leaves the content and avatar of this row
                // unbound.
                holderView.mTextViewTime.setText(TimeUtil.getDescriptionTimeFromTimestamp(Long.parseLong(socialComment.getReplyTime()) * 1000));
                holderView.mTextViewContent.setText(socialComment.getContent());

                String pic = socialComment.getPortrait();
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoader.getInstance().displayImage("http://www.photos.example/" + pic, holderView.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.avatar));
                } else {
                    holderView.mImageViewAvatar.setImageResource(R.drawable.avatar);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }
    }

    /**
     * Feeds expandGridViewNice with the praise list it was built with; REFRESH_VIEW creates a new
     * one on each header refresh.
     */
    private class NiceAdapter extends BaseAdapter {
        private List<SocialNice> mListNices;

        public NiceAdapter(List<SocialNice> mListNices) {
            this.mListNices = mListNices;
        }

        @Override
        public int getCount() {
            // Caps the cells at 8: 12 praises give 8 cells, 5 give 5, and a null list gives 0.
            // Positions therefore never pass index 7.
            return mListNices == null ? 0 : mListNices.size() > 8 ? 8 : mListNices.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int mPosition = position;
            View view = null;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_social_hot_fragment_nice, null);
            } else {
                view = convertView;
            }

            HolderViewNice holderView = new HolderViewNice();
            holderView.mImageViewPic = (SquareImageView) view.findViewById(R.id.imageview_item_pic);

            try {
                SocialNice socialNice = mListNices.get(mPosition);
                // The portrait is used without an empty check, so an empty path leaves the avatar
                // placeholder showing.
                ImageLoader.getInstance().displayImage("http://www.photos.example/" + socialNice.getPortrait(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.avatar));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mListNices != null) {
                                mListNices.size();
                            }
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
     * Sends a praise for the given show id. On success it posts REFRESH_VIEW with no list, which
     * rebinds the header from the current socialShow without fetching it again.
     */
    private class PraiseThread extends Thread {
        private String showId;

        public PraiseThread(String showId) {
            this.showId = showId;
        }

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
                boolean b = Utils.getNetWorkStatus(SocialCommentActivity.this);
                if (!b) {
                    message = getString(R.string.connection_error);
                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // MyApplication.user is read without a null check; onClick starts this thread only
                // after goToLoginActivity has found a uid and a token.
                String result = WrapperInterFace.userShowNice(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), showId);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        success = true;
                    } else {
                        // The server's "error" text becomes the toast. When the result is empty,
                        // message stays null and the handler shows no toast.
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }
            // Exactly one of REFRESH_VIEW or a toast is queued, and it is handled before the
            // dialog is dismissed.
            if (success) {
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            } else {
                Message msg1 = new Message();
                msg1.what = SHOW_TOAST_MESSAGE;
                msg1.obj = message;
                myHandler.sendMessage(msg1);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Posts the text in the comment field. On success COMMENT_SUCCESS resets the list and reloads
     * page 1; on failure it shows the server error or a generic message.
     */
    private class CommentThread extends Thread {
        private SocialComment socialComment;

        public CommentThread(SocialComment socialComment) {
            this.socialComment = socialComment;
        }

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
                boolean b = Utils.getNetWorkStatus(SocialCommentActivity.this);
                if (!b) {
                    message = getString(R.string.connection_error);
                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                String result = null;
                // A null reply target sends "" as the to-user id; otherwise the replied comment's
                // author id is sent.
                if (socialComment == null) {
                    result = WrapperInterFace.userShowComment(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), socialShow.getId(), "", comment);
                } else {
                    result = WrapperInterFace.userShowComment(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), socialShow.getId(), socialComment.getUserId(), comment);
                }
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        success = true;
                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }
            if (success) {
                myHandler.sendEmptyMessage(COMMENT_SUCCESS);
            } else {
                Message msg1 = new Message();
                msg1.what = SHOW_TOAST_MESSAGE;
                msg1.obj = message;
                myHandler.sendMessage(msg1);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Loads the post and the comments of currentPage. It writes the header fields, labels and
     * praises into socialShow and gives the comments to REFRESH_VIEW, which sends them on to
     * REFRESH_GRIDVIEW.
     */
    private class GetStoreInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = null;
            boolean success = false;
            List<SocialComment> loaded = new ArrayList<SocialComment>();

            try {
                boolean b = Utils.getNetWorkStatus(SocialCommentActivity.this);
                if (!b) {
                    message = resources.getString(R.string.connection_error);
                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    // Offline, REFRESH_VIEW is still sent so the header from the intent extra is
                    // drawn, and it also closes the pull indicator.
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                String result = WrapperInterFace.showInfo(socialShow.getId(), currentPage, MyApplication.DEFAULT_PAGE_COUNT);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        success = true;
                        JSONObject jsonObjectCommunity = jsonObject.getJSONObject("result");
                        // Fields are written onto the existing object, so isShowLabel, which this
                        // reply does not set, keeps its earlier value.
                        if (socialShow == null) {
                            socialShow = new SocialShow();
                        }
                        socialShow.setId(jsonObjectCommunity.optString("show_id"));
                        socialShow.setUserId(jsonObjectCommunity.optString("user_id"));
                        socialShow.setContent(jsonObjectCommunity.optString("content"));
                        socialShow.setImage(jsonObjectCommunity.optString("image"));
                        socialShow.setComments(jsonObjectCommunity.optString("comments"));
                        socialShow.setShared(jsonObjectCommunity.optString("shared"));
                        socialShow.setNice(jsonObjectCommunity.optString("nice"));
                        socialShow.setAddTime(jsonObjectCommunity.optString("add_time"));
                        socialShow.setNickname(jsonObjectCommunity.optString("nick_name"));
                        socialShow.setPortrait(jsonObjectCommunity.optString("portrait"));

                        // Labels and praises are rebuilt from each reply and replace the previous
                        // lists outright.
                        List<SocialLabel> mListLabels = new ArrayList<SocialLabel>();
                        JSONArray jsonArrayLabel = jsonObjectCommunity.optJSONArray("label_list");
                        if (jsonArrayLabel != null && jsonArrayLabel.length() > 0) {
                            for (int j = 0; j < jsonArrayLabel.length(); j++) {
                                SocialLabel socialLabel = new SocialLabel();
                                JSONObject jsonObjectLabel = (JSONObject) jsonArrayLabel.get(j);
                                socialLabel.setId(jsonObjectLabel.optString("label_id"));
                                socialLabel.setShowId(jsonObjectLabel.optString("show_id"));
                                socialLabel.setX(jsonObjectLabel.optString("x"));
                                socialLabel.setY(jsonObjectLabel.optString("y"));
                                socialLabel.setOrientation(jsonObjectLabel.optString("orientation"));
                                socialLabel.setText(jsonObjectLabel.optString("text"));
                                socialLabel.setType(jsonObjectLabel.optString("type"));
                                socialLabel.setRelation(jsonObjectLabel.optString("relation"));

                                mListLabels.add(socialLabel);
                            }
                        }

                        socialShow.setmListLabels(mListLabels);

                        List<SocialNice> mListNice = new ArrayList<SocialNice>();
                        JSONArray jsonArraySocialNice = jsonObjectCommunity.optJSONArray("nice_list");
                        if (jsonArraySocialNice != null && jsonArraySocialNice.length() > 0) {
                            for (int j = 0; j < jsonArraySocialNice.length(); j++) {
                                SocialNice socialNice = new SocialNice();
                                JSONObject jsonObjectLabel = (JSONObject) jsonArraySocialNice.get(j);
                                socialNice.setUserId(jsonObjectLabel.optString("user_id"));
                                socialNice.setPortrait(jsonObjectLabel.optString("portrait"));

                                mListNice.add(socialNice);
                            }
                        }
                        socialShow.setmListNices(mListNice);

                        List<SocialComment> mListCom = new ArrayList<>();
                        JSONArray jsonArraySocialComment = jsonObjectCommunity.optJSONArray("comment_list");
                        if (jsonArraySocialComment != null && jsonArraySocialComment.length() > 0) {
                            for (int j = 0; j < jsonArraySocialComment.length(); j++) {
                                SocialComment socialComment = new SocialComment();
                                JSONObject jsonObjectLabel = (JSONObject) jsonArraySocialComment.get(j);
                                socialComment.setId(jsonObjectLabel.optString("comment_id"));
                                socialComment.setUserId(jsonObjectLabel.optString("user_id"));
                                socialComment.setShowId(jsonObjectLabel.optString("show_id"));
                                socialComment.setToUserId(jsonObjectLabel.optString("to_user_id"));
                                socialComment.setContent(jsonObjectLabel.optString("content"));
                                socialComment.setReplyTime(jsonObjectLabel.optString("reply_time"));
                                socialComment.setUser(jsonObjectLabel.optString("user"));
                                socialComment.setToUser(jsonObjectLabel.optString("to_user"));
                                socialComment.setPortrait(jsonObjectLabel.optString("portrait"));

                                mListCom.add(socialComment);
                            }
                        }
                        // REFRESH_GRIDVIEW appends these to the shared list, so callers must clear
                        // mListComment and reset currentPage before refetching page 1, or comments
                        // would be shown twice.
                        loaded.addAll(mListCom);

                        socialShow.setmListComments(mListCom);
                        if (mListCom != null && mListCom.size() > 0) {
                            currentPage++;
                        }

                        // optInt gives 0 when "next" is absent, which stops pull-up from loading
                        // further pages.
                        next = jsonObjectCommunity.optInt("next");


                    } else {
                        message = jsonObject.getString("error");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }
            // On failure the toast is queued, but the REFRESH_VIEW below is still sent, with an
            // empty list, so the view and the pull indicator do not stay stale.
            if (!success) {
                Message msg1 = new Message();
                msg1.what = SHOW_TOAST_MESSAGE;
                msg1.obj = message;
                myHandler.sendMessage(msg1);
            }
            myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }


}
