/*
 * Shows the signed-in user's collected stores and collected goods in two pull-to-refresh lists.
 * Two tabs switch between them, and only one list is visible at a time. Each load runs on a
 * GetCouponListThread, which fetches one page from WrapperInterFace.userCollectList and posts the
 * rows and the next cursor to myHandler. myHandler alone appends to the lists, moves the cursors
 * and redraws, all on the main thread. Each thread's constructor bumps a per-list load counter, so
 * only the newest load's page is kept. Pulling down clears a list and restarts it from cursor 0,
 * and pulling up fetches the page after the saved cursor.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.Collect;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialCircleListActivity extends BaseActivity implements View.OnClickListener {

    private static final int REFRESH_VIEW = 0x01; // 刷新界面
    private static final int SHOW_PROGRESS_DIALOG = 0x02; // 显示进度框
    private static final int DISMISS_PROGRESS_DIALOG = 0x03; // 取消进度框
    private static final int SHOW_TOAST_MESSAGE = 0x04; // 显示提示信息
    /**
     * REFRESH_VIEW_STORE and REFRESH_VIEW_PRODUCT carry a loaded page and its load number for one
     * list. Plain REFRESH_VIEW carries nothing; it only redraws both lists and ends their pulls.
     */
    private static final int REFRESH_VIEW_STORE = 0x05; // 刷新界面
    private static final int REFRESH_VIEW_PRODUCT = 0x06; // 刷新界面

    private Resources resources;
    private TextView tvBack;
    private TextView tvNext;
    private TextView tvTabMyCircle;
    private TextView tvTabHobbyCircle;
    private LinearLayout llTab;
    private ProgressDialog mProgressDialog;
    private PullToRefreshListView mPullToRefreshListViewMyCircle;
    private PullToRefreshListView mPullToRefreshListViewHobbyCircle;
    private ProgressBar progressBar;
    /**
     * Each adapter wraps the live list below, not a copy, so appending to the list and calling
     * notifyDataSetChanged is enough. Each is null until the first refresh message after creation
     * or after a pull-down, and that message builds it anew.
     */
    private StoreAdapter storeAdapter;
    private StoreAdapter productAdapter;
    /**
     * Only myHandler appends to these lists and only the pull-down listeners clear them, and both
     * run on the main thread, so the adapters see every change on that thread.
     */
    private List<Collect> mListCollectStore = new ArrayList<Collect>();
    private List<Collect> mListCollectProduct = new ArrayList<Collect>();

    /**
     * Paging cursors sent with each request, starting at 0. Each is replaced by the server's
     * "last_time" after a successful page. Pull-down clears the matching list and resets its
     * cursor to 0.
     */
    private long lastTimeStore = 0;
    private long lastTimeProduct = 0;
    /**
     * The number of loads started for each list. Only the last one's rows and cursor are taken, so
     * a load still running when a pull starts another for the same list adds nothing.
     */
    private int loadsStore = 0;
    private int loadsProduct = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.social_circle_list_activity);
        resources = getResources();
        initViews();

        // Only the store list is fetched at start. The goods list gets an empty adapter from this
        // load's refresh message and fills only when the user pulls it.
        new GetCouponListThread("0").start();
    }

    private void initViews() {
        tvBack = (TextView) this.findViewById(R.id.textview_back);
        tvNext = (TextView) this.findViewById(R.id.textview_next);
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        tvTabMyCircle = (TextView) this.findViewById(R.id.textview_tab_my_circle);
        tvTabHobbyCircle = (TextView) this.findViewById(R.id.textview_tab_hobby_circle);
        llTab = (LinearLayout) this.findViewById(R.id.linearlayout_tab);
        tvTabMyCircle.setOnClickListener(this);
        tvTabHobbyCircle.setOnClickListener(this);

        mPullToRefreshListViewMyCircle = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        // Each list has its own listener. Pull-down restarts from the first page, and pull-up asks
        // for the page after the saved cursor.
        mPullToRefreshListViewMyCircle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.logDebug("****onPullDownToRefresh");
                // The list is cleared and the old adapter is told before it is dropped, so the
                // ListView never keeps a row count larger than its data. setAdapter(null) then
                // detaches the adapter, and the next refresh message builds a fresh one.
                mListCollectStore.clear();
                if (storeAdapter != null) {
                    storeAdapter.notifyDataSetChanged();
                    storeAdapter = null;
                    mPullToRefreshListViewMyCircle.setAdapter(null);
                }

                // The thread reads the cursor when it runs, not when it is built, so resetting it
                // here makes the new request ask for the first page.
                lastTimeStore = 0;
                new GetCouponListThread("0").start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.logDebug("****onPullUpToRefresh");
                // Pull-up sends the cursor saved from the last accepted page and does not clear
                // the list, so the returned rows are appended after those already shown.
                new GetCouponListThread("0").start();
            }
        });

        mPullToRefreshListViewHobbyCircle = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list2);
        mPullToRefreshListViewHobbyCircle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.logDebug("****onPullDownToRefresh");
                mListCollectProduct.clear();
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                    productAdapter = null;
                    mPullToRefreshListViewHobbyCircle.setAdapter(null);
                }
                lastTimeProduct = 0;
                // Type "1" selects the goods list, its counter and its cursor throughout
                // GetCouponListThread.
                new GetCouponListThread("1").start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.logDebug("****onPullUpToRefresh");
                new GetCouponListThread("1").start();

            }
        });

        // The store list starts visible to match the initial load. A hidden list keeps its data
        // and adapter across tab switches.
        mPullToRefreshListViewMyCircle.setVisibility(View.VISIBLE);
        mPullToRefreshListViewHobbyCircle.setVisibility(View.GONE);
    }

    /**
     * The handler is created on the main thread, so every message runs there. It is the only place
     * the lists and cursors change after a load, which keeps them in step with the adapters.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The three refresh codes share one body. A page is taken only when arg1 matches the
            // current counter for its list, and both lists are redrawn and both pulls completed
            // regardless. Example: store loads 1 and 2 start, so loadsStore is 2. When load 1
            // reports with arg1 1, its rows are dropped, but the list still redraws and its pull
            // indicator ends.
            case REFRESH_VIEW_STORE:
            case REFRESH_VIEW_PRODUCT:
            case REFRESH_VIEW:
                try {
                    if (msg.what == REFRESH_VIEW_STORE && msg.arg1 == loadsStore) {
                        mListCollectStore.addAll((List<Collect>) msg.obj);
                        // getLong falls back to the present cursor when the Bundle has no
                        // last_time, as after an error or a non-zero status. A failed page
                        // therefore leaves the cursor unchanged.
                        lastTimeStore = msg.getData().getLong("last_time", lastTimeStore);
                    } else if (msg.what == REFRESH_VIEW_PRODUCT && msg.arg1 == loadsProduct) {
                        mListCollectProduct.addAll((List<Collect>) msg.obj);
                        lastTimeProduct = msg.getData().getLong("last_time", lastTimeProduct);
                    }
                    // This runs for both lists on every refresh. So the first message after
                    // creation or after a pull-down attaches an adapter even to a list this load
                    // did not touch.
                    if (storeAdapter == null) {
                        storeAdapter = new StoreAdapter(mListCollectStore);
                        mPullToRefreshListViewMyCircle.setAdapter(storeAdapter);
                    } else {
                        storeAdapter.notifyDataSetChanged();
                    }
                    mPullToRefreshListViewMyCircle.onRefreshComplete();
                    if (productAdapter == null) {
                        productAdapter = new StoreAdapter(mListCollectProduct);
                        mPullToRefreshListViewHobbyCircle.setAdapter(productAdapter);
                    } else {
                        productAdapter.notifyDataSetChanged();
                    }
                    mPullToRefreshListViewHobbyCircle.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Any dialog still showing is closed first, so at most one is on screen. With two
            // loads overlapping, the first DISMISS_PROGRESS_DIALOG closes the dialog the second
            // one opened.
            case SHOW_PROGRESS_DIALOG:
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                    mProgressDialog = Utils.getProgressDialog(SocialCircleListActivity.this, (String) msg.obj);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DISMISS_PROGRESS_DIALOG:
                try {
                    // Dismissing keeps the reference, and the next show replaces it.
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
                    Utils.showToast(SocialCircleListActivity.this, msg.obj.toString());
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
            case R.id.textview_back:
                finish();
                break;
            // Opens SocialCreateCircleActivity without asking for a result.
            case R.id.textview_next:
                Intent intent = new Intent();
                intent.setClass(this, SocialCreateCircleActivity.class);
                startActivity(intent);
                break;
            // Each tab first sets both captions back to blue through resetTab, then whitens its
            // own caption, moves the background to its side and shows only its own list. No load
            // is started by switching.
            case R.id.textview_tab_my_circle:
                resetTab();
                tvTabMyCircle.setTextColor(getResources().getColor(R.color.white));
                llTab.setBackgroundResource(R.drawable.tab_left_on);
                mPullToRefreshListViewMyCircle.setVisibility(View.VISIBLE);
                mPullToRefreshListViewHobbyCircle.setVisibility(View.GONE);
                break;
            case R.id.textview_tab_hobby_circle:
                resetTab();
                tvTabHobbyCircle.setTextColor(getResources().getColor(R.color.white));
                llTab.setBackgroundResource(R.drawable.tab_right_on);
                mPullToRefreshListViewMyCircle.setVisibility(View.GONE);
                mPullToRefreshListViewHobbyCircle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetTab() {
        tvTabMyCircle.setTextColor(getResources().getColor(R.color.blue));
        tvTabHobbyCircle.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Fetches one page for one list in the background. Type "0" means stores and any other value
     * means goods; the same test picks the counter, the request's list name and the reply code.
     */
    private class GetCouponListThread extends Thread {
        private String type = "0";
        private final int load;

        /**
         * 
         * @param type
         *            0：店铺 1：商品
         * */
        public GetCouponListThread(String type) {
            this.type = type;
            // This runs on the creating thread, which is the main thread for every call here, so
            // counters rise in order with the handler's checks. The number travels back as arg1 of
            // the finishing message.
            load = "0".equals(type) ? ++loadsStore : ++loadsProduct;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            // The dialog is requested before the network check, and each path below ends with one
            // DISMISS_PROGRESS_DIALOG, queued after its refresh message.
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);
            String message = "";
            try {
                boolean connected = Utils.getNetWorkStatus(SocialCircleListActivity.this);

                // When offline, the thread shows the connection error, redraws the lists through
                // REFRESH_VIEW, which also ends the pull, then dismisses the dialog and returns.
                if (!connected) {
                    message = resources.getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e1) {
                // If the status check itself throws, the load goes ahead as though the device were
                // online.
                e1.printStackTrace();
            }

            // loaded and cursor start empty, so an empty response, a non-zero status or an
            // exception still yields a valid message. In those cases the handler adds nothing and
            // keeps its cursor.
            List<Collect> loaded = new ArrayList<Collect>();
            Bundle cursor = new Bundle();
            try {
                String result;
                // The cursor is read here, when the thread runs. The type chooses "store" or
                // "goods" as the list name sent with it.
                if ("0".equals(type))
                    result = WrapperInterFace.userCollectList(MyApplication.user.getUid(),
                            com.dream.smartcommunity.MyApplication.user.getAccessToken(), "store", lastTimeStore);
                else
                    result = WrapperInterFace.userCollectList(MyApplication.user.getUid(),
                            com.dream.smartcommunity.MyApplication.user.getAccessToken(), "goods", lastTimeProduct);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Status 0 is success. Each entry of result.list becomes a Collect holding its
                    // user_id and item_id, and optString turns a missing key into an empty string.
                    if (status == 0) {

                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        JSONArray jsonArrayResult = resultObject.getJSONArray("list");
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObjectCollect = (JSONObject) jsonArrayResult.get(i);
                            Collect collect = new Collect();
                            collect.setUserId(jsonObjectCollect.optString("user_id"));
                            collect.setItemId(jsonObjectCollect.optString("item_id"));
                            loaded.add(collect);
                        }
                        String time = resultObject.optString("last_time");
                        // If last_time is absent or not a number, parseLong throws and the catch
                        // below runs. The rows parsed so far are still sent, but with no cursor,
                        // so the next pull-up repeats the old cursor.
                        cursor.putLong("last_time", Long.parseLong(time));
                    } else {
                        String error = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any request or parse error shows the generic error toast before the refresh
                // message is sent.
                message = resources.getString(R.string.error_unknow);
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            // REFRESH_VIEW_STORE or REFRESH_VIEW_PRODUCT adds the page to its list and takes its
            // cursor if no later load for that list has started, then refreshes as REFRESH_VIEW.
            // It is sent after success, failure or an empty response, and the offline path sends
            // REFRESH_VIEW, so the pull indicator is always completed.
            Message done = myHandler.obtainMessage("0".equals(type) ? REFRESH_VIEW_STORE : REFRESH_VIEW_PRODUCT, load, 0, loaded);
            done.setData(cursor);
            done.sendToTarget();
            // Handler messages run in order, so the list is updated before the dialog closes.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * 收藏列表适配器
     * */
    private class StoreAdapter extends BaseAdapter {
        /**
         * Holds the activity's list itself, so after notifyDataSetChanged the count follows
         * appends and clears.
         */
        private List<Collect> mListCollect;

        public StoreAdapter(List<Collect> appliances) {
            mListCollect = appliances;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return (mListCollect == null) ? 0 : mListCollect.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Collect, so code needing the row's data must read the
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
                view = inflater.inflate(R.layout.list_item_collect, null);
            }
            HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mImageViewLevel = (ImageView) view.findViewById(R.id.imageview_item_level);
            holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);

            try {
                // A position past the list's end is caught and printed, and the recycled row keeps
                // its old text.
                final Collect collect = mListCollect.get(mPosition);

                // The row's name field shows the item id string.
                holderView.mTextViewName.setText(collect.getItemId());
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
     * Groups one row's views for a single getView call.
     */
    private class HolderView {
        private TextView mTextViewName;
        private ImageView mImageViewIcon;
        private ImageView mImageViewLevel;

    }

}
