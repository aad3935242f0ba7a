/*
 * Shows the signed-in user's collected stores as a pull-to-refresh list, loaded page by page from
 * the server, and opens a store's home screen when a row is tapped. A worker thread
 * (GetCouponListThread) fetches and parses one page and reports back only by posting messages to
 * myHandler. myHandler runs on the main thread and owns the visible list, the progress dialog and
 * toasts. Each fetch posts its messages in this order: show dialog, an optional toast,
 * REFRESH_VIEW, then dismiss dialog. The shared state is mListCollectStore, the adapter bound to
 * it, and the lastTimeStore paging cursor, which pull-down resets and each successful response
 * advances.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Collect;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退换售後
 */
public class OrderAfterSaleActivity extends BaseActivity implements OnClickListener {

    /**
     * Message codes sent by the worker thread and dispatched in myHandler.handleMessage; each
     * value must stay distinct.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;

    private static final int REFRESH_VIEW_STORE = 5;
    private static final int REFRESH_VIEW_PRODUCT = 6;

    private TextView tvTitle;
    private TextView tvBack;
    private PullToRefreshListView mPullToRefreshListViewStore;
    private StoreAdapter storeAdapter;
    private ProductAdapter productAdapter;
    /**
     * Rows for the store list; the adapter holds this same instance, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<Collect> mListCollectStore = new ArrayList<Collect>();
    /**
     * Paging cursor sent with the next store request: 0 asks for the first page, and each
     * successful response replaces it with its "last_time" value.
     */
    private long lastTimeStore = 0;
    private long lastTimeProduct = 0;

    private ProgressDialog mProgressDialog;

    private Resources resources;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_after_sale_activity);
        resources = getResources();

        // Views and the refresh listener must exist before the first fetch, because the fetch's
        // REFRESH_VIEW message binds the adapter to mPullToRefreshListViewStore.
        initViews();
        // Initial load of the first store page, using lastTimeStore = 0.
        new GetCouponListThread("0").start();
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);

        tvBack.setOnClickListener(this);
        tvTitle.setText("退款售后");

        mPullToRefreshListViewStore = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListViewStore.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                LogUtils.logDebug("****onPullDownToRefresh");
                // Pull-down starts over: the rows are cleared and the adapter is told before it is
                // dropped, so the list never draws stale positions. Setting storeAdapter to null
                // makes the next REFRESH_VIEW build and bind a fresh adapter.
                mListCollectStore.clear();

                if (storeAdapter != null) {
                    storeAdapter.notifyDataSetChanged();
                    storeAdapter = null;
                    mPullToRefreshListViewStore.setAdapter(null);
                }
                // Resetting the cursor makes the request below return the first page again.
                lastTimeStore = 0;
                new GetCouponListThread("0").start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                LogUtils.logDebug("****onPullUpToRefresh");
                // Pull-up loads the next page, because lastTimeStore still holds the cursor from
                // the previous successful response; new rows are appended, not replaced.
                new GetCouponListThread("0").start();
            }
        });
        mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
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

    /**
     * Fetches one page of collected items off the main thread and hands the parsed list to
     * myHandler. It never touches views itself.
     */
    private class GetCouponListThread extends Thread {
        /**
         * "0" selects the store list and its cursor; any other value selects goods and
         * lastTimeProduct.
         */
        private String type = "0";

        public GetCouponListThread(String type) {
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            // resources is assigned in onCreate before any thread starts, so it is set here.
            msg.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            boolean success = false;
            String message;
            List<Collect> newItems = new ArrayList<Collect>();
            boolean isNetworkAvailable = true;
            try {
                // If the status check throws, isNetworkAvailable keeps its default of true and the
                // request is still attempted.
                isNetworkAvailable = Utils.getNetWorkStatus(OrderAfterSaleActivity.this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The offline path toasts, sends REFRESH_VIEW with no rows to end the pull and
            // dismisses the dialog, then returns.
            if (!isNetworkAvailable) {
                message = resources.getString(R.string.connection_error);
                Message errorMsg = new Message();
                errorMsg.what = SHOW_TOAST_MESSAGE;
                errorMsg.obj = message;

                myHandler.sendMessage(errorMsg);
                myHandler.sendEmptyMessage(REFRESH_VIEW);
                myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                return;
            }

            try {
                String result;
                // The type string picks both the collect category sent to the server and the
                // cursor to pass along.
                if ("0".equals(type)) {
                    result = WrapperInterFace.userCollectList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "store",
                            lastTimeStore);
                } else {
                    result = WrapperInterFace.userCollectList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "goods",
                            lastTimeProduct);
                }
                // An empty or null response skips parsing and leaves success false, so the generic
                // error toast is shown below.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        success = true;
                        JSONObject jsonObject2 = jsonObject.getJSONObject("result");
                        JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObjectCollect = (JSONObject) jsonArrayResult.get(i);
                            Collect collect = new Collect();
                            collect.setUserId(jsonObjectCollect.optString("user_id"));
                            collect.setAddTime(jsonObjectCollect.optString("add_time"));

                            // Optional keys are copied in this order, and later ones overwrite
                            // earlier ones. For example, a row with both "store_id":"7" and
                            // "goods_id":"9" ends with itemId "9", and "service_id" or "title"
                            // would override both again. Missing keys leave the field untouched.
                            if (jsonObjectCollect.has("store_id")) {
                                collect.setItemId(jsonObjectCollect.optString("store_id"));
                            }
                            if (jsonObjectCollect.has("store_name")) {
                                collect.setName(jsonObjectCollect.optString("store_name"));
                            }
                            if (jsonObjectCollect.has("store_logo")) {
                                collect.setLogo(jsonObjectCollect.optString("store_logo"));
                            }
                            if (jsonObjectCollect.has("level")) {
                                collect.setLevel(jsonObjectCollect.optString("level"));
                            }
                            if (jsonObjectCollect.has("goods_id")) {
                                collect.setItemId(jsonObjectCollect.optString("goods_id"));
                            }
                            if (jsonObjectCollect.has("goods_name")) {
                                collect.setName(jsonObjectCollect.optString("goods_name"));
                            }
                            if (jsonObjectCollect.has("default_image")) {
                                collect.setLogo(jsonObjectCollect.optString("default_image"));
                            }
                            if (jsonObjectCollect.has("price")) {
                                collect.setPrice(jsonObjectCollect.optString("price"));
                            }
                            if (jsonObjectCollect.has("service_id")) {
                                collect.setItemId(jsonObjectCollect.optString("service_id"));
                            }
                            if (jsonObjectCollect.has("title")) {
                                collect.setName(jsonObjectCollect.optString("title"));
                            }
                            newItems.add(collect);
                        }
                        // The cursor is taken from the response. If "last_time" is absent,
                        // optString gives "" and parseLong throws NumberFormatException, which the
                        // catch below absorbs. Because success is already true and newItems is
                        // filled, the rows still appear and no toast is shown, but the cursor
                        // keeps its old value.
                        String time = jsonObject2.optString("last_time");
                        if ("0".equals(type)) {
                            lastTimeStore = Long.parseLong(time);
                        } else {
                            lastTimeProduct = Long.parseLong(time);
                        }
                    } else {
                        // With a non-zero status, success stays false, so the generic error toast
                        // below is shown whatever the server's text says. If the "error" key is
                        // missing, getString throws and the catch handles it.
                        jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any parse failure also lands here, because the catch leaves success as false.
            if (!success) {
                message = resources.getString(R.string.error_unknow);
                Message errorMsg = new Message();
                errorMsg.what = SHOW_TOAST_MESSAGE;
                errorMsg.obj = message;

                myHandler.sendMessage(errorMsg);
            }

            // REFRESH_VIEW is sent even after a failure, with an empty list, so the handler still
            // calls onRefreshComplete and the pull indicator stops.
            myHandler.sendMessage(myHandler.obtainMessage(REFRESH_VIEW, newItems));
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views and mListCollectStore.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_VIEW:
                try {
                    // obj is null when the message comes from sendEmptyMessage on the offline
                    // path; then nothing is added, but the refresh is still completed.
                    if (msg.obj != null) {
                        mListCollectStore.addAll((List<Collect>) msg.obj);
                    }
                    // After a pull-down has nulled the adapter, or on the first load, a new
                    // adapter is bound. Otherwise the existing one is only notified.
                    if (storeAdapter == null) {
                        storeAdapter = new StoreAdapter(mListCollectStore);
                        mPullToRefreshListViewStore.setAdapter(storeAdapter);
                    } else {
                        storeAdapter.notifyDataSetChanged();
                    }
                    mPullToRefreshListViewStore.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_PROGRESS_DIALOG:
                try {
                    // Any dialog left from an earlier fetch is closed before a new one is created,
                    // so two overlapping fetches leave at most one dialog on screen.
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                    mProgressDialog = Utils.getProgressDialog(OrderAfterSaleActivity.this, (String) msg.obj);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DISMISS_PROGRESS_DIALOG:
                try {
                    // The null and isShowing checks let this message arrive safely after the
                    // dialog was already closed or never created.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_TOAST_MESSAGE:
                try {
                    // Every SHOW_TOAST_MESSAGE sent in this class carries a String in obj, so
                    // toString yields the text.
                    Utils.showToast(OrderAfterSaleActivity.this, msg.obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };

    private class StoreAdapter extends BaseAdapter {

        private List<Collect> mListCollect;

        public StoreAdapter(List<Collect> mListCollect) {
            super();
            this.mListCollect = mListCollect;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return mListCollect == null ? 0 : mListCollect.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Collect at that position; callers that need the data
            // read mListCollect directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int mPosition = position;
            View view;

            if (convertView == null) {
                // A new row is inflated only when the list has no view to recycle.
                view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_collect, null);
            } else {
                view = convertView;
            }

            // Child views are looked up again on every bind, because the holder is not stored on
            // the row.
            HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mImageViewLevel = (ImageView) view.findViewById(R.id.imageview_item_level);
            holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_avatar);

            LogUtils.logDebug("****position=" + position);
            try {
                Collect collect = mListCollect.get(mPosition);
                holderView.mTextViewName.setText(collect.getName());
                String level = collect.getLevel();
                if (!TextUtils.isEmpty(level)) {
                    // A non-empty level string is mapped to a badge drawable by
                    // Utils.getStoreLevel; rows without a level fall back to store_level_1.
                    holderView.mImageViewLevel.setBackgroundResource(Utils.getStoreLevel(level));
                } else {
                    holderView.mImageViewLevel.setBackgroundResource(R.drawable.store_level_1);
                }
                LogUtils.logDebug("****logo=" + collect.getLogo());
                if (!TextUtils.isEmpty(collect.getLogo())) {
                    // The logo field is a relative path joined to a fixed site prefix; the
                    // placeholder icon is shown while it loads. Rows with no logo get the
                    // placeholder directly.
                    ImageLoader.getInstance().displayImage("http://www.mall.example/" + collect.getLogo(), holderView.mImageViewIcon,
                            ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
                } else {
                    holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
                }
                // The click listener is set again on each bind so that a recycled row opens the
                // item at its current position, captured in mPosition.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(OrderAfterSaleActivity.this, StoreHomeActivity.class);
                            // Only the id is filled in on the Store passed to StoreHomeActivity.
                            Store store = new Store();
                            store.setId(StoreAdapter.this.mListCollect.get(mPosition).getItemId());

                            intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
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
     * Uses the same binding pattern as StoreAdapter, but with a price line instead of a level
     * badge. Tapping a row opens ProductDetailActivity with the item id as the goods id.
     */
    private class ProductAdapter extends BaseAdapter {

        private List<Collect> mListCollect;

        public ProductAdapter(List<Collect> mListCollect) {
            super();
            this.mListCollect = mListCollect;
        }

        @Override
        public int getCount() {
            return mListCollect == null ? 0 : mListCollect.size();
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
            View view;

            if (convertView == null) {
                view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_collect_product, null);
            } else {
                view = convertView;
            }

            HolderView2 holderView = new HolderView2();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);
            holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_avatar);

            LogUtils.logDebug("****position=" + position);
            try {
                Collect collect = mListCollect.get(mPosition);
                holderView.mTextViewName.setText(collect.getName());
                // The price string is shown after a yuan sign, exactly as the server sent it.
                holderView.mTextViewPrice.setText("￥" + collect.getPrice());
                LogUtils.logDebug("****logo=" + collect.getLogo());
                if (!TextUtils.isEmpty(collect.getLogo())) {
                    ImageLoader.getInstance().displayImage("http://www.mall.example/" + collect.getLogo(), holderView.mImageViewIcon,
                            ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
                } else {
                    holderView.mImageViewIcon.setImageResource(R.drawable.warranty_item_icon);
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(OrderAfterSaleActivity.this, ProductDetailActivity.class);
                            intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, ProductAdapter.this.mListCollect.get(mPosition).getItemId());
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
     * Short-lived holder for the store row's child views, filled anew on each getView call.
     */
    private class HolderView {

        private TextView mTextViewName;
        private ImageView mImageViewLevel;
        private ImageView mImageViewIcon;
    }

    /**
     * Holder for the product row's child views: name, price and image.
     */
    private class HolderView2 {

        private TextView mTextViewName;
        private TextView mTextViewPrice;
        private ImageView mImageViewIcon;
    }
}
