/*
 * Builds a shopping home screen whose content depends on an integer type passed in the launching
 * intent: a paging ad banner, category tiles, hot goods, a store-logo grid, recommended store
 * groups and three seckill goods with a countdown. onCreate starts two worker threads. Each one
 * fetches and parses JSON through WrapperInterFace and hands its results to myHandler, which runs
 * on the main thread and is the only place that rebuilds views from the shared lists. REFRESH_VIEW
 * ends by restarting a Timer task that recomputes the countdown each second and posts the text
 * back through runOnUiThread, while REFRESH_TOP_BAR starts a self-reposting SHOW_NEXT message that
 * advances the banner. Taps open other activities, passing ids or model objects taken from those
 * lists as extras.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Advertisement;
import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.RecomStore;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.model.StoreCategory;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadListenerUtils;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.dream.smartcommunity.view.LogoImageView;
import com.google.zxing.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the fixed header and section views wired in
 * initViews. Rows and grid cells built at run time get their own listeners instead.
 */
public class LifeSupermarketsActivity extends Activity implements View.OnClickListener {
    /**
     * Extra key read in onCreate. The int stored under it defaults to 1, and 1 versus any other
     * value decides which ad position and which store page the worker threads request.
     */
    public static String INTENT_KEY_TYPE = "type";
    //扫码
    private TextView tvScan;
    //切换
    private TextView tvSwitch;
    //秒杀状态标签
    private TextView tvSeckillingLabel;
    //秒杀小时
    private TextView tvHour;
    //秒杀分
    private TextView tvMin;
    //秒杀秒
    private TextView tvSec;
    //秒杀
    private TextView tvMiaosha;
    //团购
    private TextView tvTuangou;
    //满减
    private TextView tvManjian;
    //好店
    private TextView tvHaodian;
    //搜索
    private TextView tvSearch;
    //特价
    private TextView tvSecondPrice1;
    private TextView tvSecondPrice2;
    private TextView tvSecondPrice3;
    //特价 imageview
    private ImageView ivSecondPic1;
    private ImageView ivSecondPic2;
    private ImageView ivSecondPic3;
    //推荐商品更多
    private TextView tvHotMore;
    //热销店铺更多
    private TextView tvHotStoreMore;
    /**
     * Message codes for myHandler. Worker threads never touch views; they send these codes with
     * payloads in obj, and handleMessage does the view work on the main thread.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_NEXT = 4;
    private static final int SHOW_TOAST_MESSAGE = 5;
    private static final int REFRESH_TOP_BAR = 10;
    /**
     * Index of the banner page being shown. SHOW_NEXT advances and wraps it, and onPageSelected
     * overwrites it after a swipe, so automatic paging resumes from the page the user picked.
     */
    private int currentViewPosition = 0;
    private int totalTopView = 1;
    /**
     * Delay in milliseconds between automatic banner advances. It is used both when
     * REFRESH_TOP_BAR starts the cycle and each time SHOW_NEXT reposts itself.
     */
    private int PAGE_DURATION = 10000; //10s
    //View Pager
    private ViewPager viewPager;
    private LinearLayout llPoint;
    //Top Advisement list
    private List<Advertisement> mListAdTop = new ArrayList<Advertisement>();
    //Store Category list
    private List<StoreCategory> mListStoreCategory = new ArrayList<StoreCategory>();
    //Store list
    private Map<String, List<Store>> hashMap = new HashMap<String, List<Store>>();
    /**
     * Every store of every recom_cate category, flattened into one list in response order.
     * HotStoreAdapter draws the logo grid from it.
     */
    private List<Store> mListStoreChild = new ArrayList<Store>();
    //Recommend Store list
    private List<RecomStore> mListRecomStore = new ArrayList<RecomStore>();
    //秒杀结束时间
    private long secTimeEnd = 0l;
    //秒杀开始时间
    private long secTimeStart = 0l;
    //Hot Goods list
    private List<Goods> mListGoodsHot = new ArrayList<Goods>();
    //Sec Goods list
    private List<Goods> mListGoodsSec = new ArrayList<Goods>();
    // Progress Dialog
    private ProgressDialog mProgressDialog;
    //PullToRefreshScrollView
    private PullToRefreshScrollView pullToRefreshScrollView;
    //ScrollView
    private ScrollView mScrollView;
    /**
     * Replaced by a new instance on each REFRESH_TOP_BAR. The grid adapters below, by contrast,
     * are created once and afterwards only notified.
     */
    private TopADAdapter topADAdapter;
    //HotStore ExpandGridView
    private ExpandGridView expandGridViewHotStore;
    private HotStoreAdapter hotStoreAdapter;
    //Store Category
    private LinearLayout llStoreCategoryContain;
    //Hot ExpandGridView
    private ExpandGridView expandGridViewHot;
    private HotAdapter hotAdapter;
    //type ExpandGridView
    private ExpandGridView expandGridViewType;
    private CateTypeAdapter cateTypeAdapter;
    private SecondAdapter secondAdapter;
    /**
     * Copy of the intent extra. It is also passed on to the seckill list (as a string), the
     * recommended product list and the category list screens.
     */
    private int type = 1;
    /**
     * Created as a daemon timer in onCreate and cancelled in onDestroy; setTimerTask schedules the
     * countdown on it.
     */
    private Timer mTimer;
    /**
     * The one countdown task currently scheduled. setTimerTask cancels it before making a new one,
     * so repeated refreshes do not stack ticks.
     */
    private TimerTask mTimerTask;
    /**
     * Three-element results of TimeUtil.getTimeBetween for the end and start times. They are
     * replaced on each timer tick on the timer thread and read on the main thread, where entries
     * 0, 1 and 2 go to the hour, minute and second views.
     */
    private long[] resetTimesEnd;
    private long[] resetTimesStart;

    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the activity, which is the main thread. Each case catches its own exceptions, so one failed
     * update does not stop the steps after it.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // Rebuilds every section fed by GetGoodRecomListThread: recommended store rows,
                // the three grids, the seckill slots and the countdown, then scrolls back to the
                // top.
                case REFRESH_VIEW: {
                    try {
                        // loaded is null when the fetch failed; in that case the old lists are
                        // kept and only the views are rebuilt from them. The five slots arrive in
                        // the order GetGoodRecomListThread builds them: categories, flattened
                        // stores, hot goods, seckill goods, recommended store groups.
                        if (msg.obj instanceof Object[]) {
                            Object[] loaded = (Object[]) msg.obj;
                            // The lists are cleared and refilled in place rather than replaced,
                            // because the adapters read these same field objects.
                            mListStoreCategory.clear();
                            mListStoreCategory.addAll((List<StoreCategory>) loaded[0]);
                            mListStoreChild.clear();
                            mListStoreChild.addAll((List<Store>) loaded[1]);
                            mListGoodsHot.clear();
                            mListGoodsHot.addAll((List<Goods>) loaded[2]);
                            mListGoodsSec.clear();
                            mListGoodsSec.addAll((List<Goods>) loaded[3]);
                            mListRecomStore.clear();
                            mListRecomStore.addAll((List<RecomStore>) loaded[4]);
                        }
                        // Removes the previous rows so a refresh rebuilds the recommended store
                        // section from scratch instead of appending to it.
                        llStoreCategoryContain.removeAllViews();
                        LogUtils.logDebug("***recom store size=" + mListRecomStore.size());
                        // Recommend RecomStore List
                        for (int i = 0; i < mListRecomStore.size(); i++) {
                            final RecomStore storeCategory = mListRecomStore.get(i);
                            // Each recommended group renders into a fixed layout with four store
                            // slots. Every slot starts invisible, and the switch below reveals the
                            // first N.
                            final List<Store> mListStore = storeCategory.getmListStore();
                            // A new row view is inflated for every group; rows are not reused,
                            // because the container was emptied above.
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.list_item_life_supermarket_recom_store, null);

                            LogoImageView ivStore1 = (LogoImageView) view.findViewById(R.id.item_imageview_store_1);
                            LogoImageView ivStore2 = (LogoImageView) view.findViewById(R.id.item_imageview_store_2);
                            LogoImageView ivStore3 = (LogoImageView) view.findViewById(R.id.item_imageview_store_3);
                            LogoImageView ivStore4 = (LogoImageView) view.findViewById(R.id.item_imageview_store_4);
                            //Title
                            TextView tvCategory = (TextView) view.findViewById(R.id.item_textview_category);
                            //Name
                            TextView tvStore1 = (TextView) view.findViewById(R.id.item_textview_store_1);
                            TextView tvStore2 = (TextView) view.findViewById(R.id.item_textview_store_2);
                            TextView tvStore3 = (TextView) view.findViewById(R.id.item_textview_store_3);
                            TextView tvStore4 = (TextView) view.findViewById(R.id.item_textview_store_4);
                            //More
                            TextView tvMore = (TextView) view.findViewById(R.id.item_textview_more);
                            //Level
                            ImageView ivStoreLevel1 = (ImageView) view.findViewById(R.id.item_imageview_store_level_1);
                            ImageView ivStoreLevel2 = (ImageView) view.findViewById(R.id.item_imageview_store_level_2);
                            ImageView ivStoreLevel3 = (ImageView) view.findViewById(R.id.item_imageview_store_level_3);
                            ImageView ivStoreLevel4 = (ImageView) view.findViewById(R.id.item_imageview_store_level_4);

                            LinearLayout llStore1 = (LinearLayout) view.findViewById(R.id.linearlayout_store1);
                            LinearLayout llStore2 = (LinearLayout) view.findViewById(R.id.linearlayout_store2);
                            LinearLayout llStore3 = (LinearLayout) view.findViewById(R.id.linearlayout_store3);
                            LinearLayout llStore4 = (LinearLayout) view.findViewById(R.id.linearlayout_store4);

                            //Title
                            tvCategory.setText(storeCategory.getName());
                            //Invisible
                            ivStore1.setVisibility(View.INVISIBLE);
                            ivStore2.setVisibility(View.INVISIBLE);
                            ivStore3.setVisibility(View.INVISIBLE);
                            ivStore4.setVisibility(View.INVISIBLE);
                            //Name
                            tvStore1.setVisibility(View.INVISIBLE);
                            tvStore2.setVisibility(View.INVISIBLE);
                            tvStore3.setVisibility(View.INVISIBLE);
                            tvStore4.setVisibility(View.INVISIBLE);
                            //Level
                            ivStoreLevel1.setVisibility(View.INVISIBLE);
                            ivStoreLevel2.setVisibility(View.INVISIBLE);
                            ivStoreLevel3.setVisibility(View.INVISIBLE);
                            ivStoreLevel4.setVisibility(View.INVISIBLE);

                            llStore1.setVisibility(View.INVISIBLE);
                            llStore2.setVisibility(View.INVISIBLE);
                            llStore3.setVisibility(View.INVISIBLE);
                            llStore4.setVisibility(View.INVISIBLE);

                            // Falls through so that every store up to the list size is shown
                            switch (mListStore.size()) {
                                // Because the cases fall through, execution enters at the case
                                // matching the list size and runs every case below it. For
                                // example, a size of 2 enters at case 2 and fills slot 2, then
                                // slot 1. Any size outside 1 to 4 reaches default and leaves all
                                // four slots hidden.
                                case 4:
                                    //Fourth Store
                                    String store1Image = mListStore.get(3).getImage();
                                    ivStore4.setVisibility(View.VISIBLE);
                                    tvStore4.setVisibility(View.VISIBLE);
                                    ivStoreLevel4.setVisibility(View.VISIBLE);
                                    llStore4.setVisibility(View.VISIBLE);
                                    tvStore4.setText(mListStore.get(3).getName());
                                    // An empty image name shows the app icon without a remote
                                    // request. Otherwise the name is appended to the fixed host
                                    // prefix and loaded asynchronously with a placeholder.
                                    if (!TextUtils.isEmpty(store1Image)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + store1Image, ivStore4, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivStore4.setImageResource(R.drawable.ic_launcher);
                                    }
                                    // The image, name and container each get their own listener
                                    // for the same store, so a tap anywhere in the slot opens that
                                    // store's home screen.
                                    ivStore4.setOnClickListener(new StoreClickListener(mListStore.get(3)));
                                    tvStore4.setOnClickListener(new StoreClickListener(mListStore.get(3)));
                                    llStore4.setOnClickListener(new StoreClickListener(mListStore.get(3)));
                                    // getStoreLevel turns the store's level string into a drawable
                                    // resource for the badge. Level is only parsed for stores
                                    // inside recom_store groups.
                                    ivStoreLevel4.setImageResource(Utils.getStoreLevel(mListStore.get(3).getLevel()));
                                case 3:
                                    //Third Store
                                    String store2Image = mListStore.get(2).getImage();
                                    ivStore3.setVisibility(View.VISIBLE);
                                    tvStore3.setVisibility(View.VISIBLE);
                                    ivStoreLevel3.setVisibility(View.VISIBLE);
                                    llStore3.setVisibility(View.VISIBLE);
                                    tvStore3.setText(mListStore.get(2).getName());
                                    if (!TextUtils.isEmpty(store2Image)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + store2Image, ivStore3, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivStore3.setImageResource(R.drawable.ic_launcher);
                                    }
                                    ivStore3.setOnClickListener(new StoreClickListener(mListStore.get(2)));
                                    tvStore3.setOnClickListener(new StoreClickListener(mListStore.get(2)));
                                    llStore3.setOnClickListener(new StoreClickListener(mListStore.get(2)));
                                    ivStoreLevel3.setImageResource(Utils.getStoreLevel(mListStore.get(2).getLevel()));
                                case 2:
                                    //Second Store
                                    String store3Image = mListStore.get(1).getImage();
                                    ivStore2.setVisibility(View.VISIBLE);
                                    tvStore2.setVisibility(View.VISIBLE);
                                    ivStoreLevel2.setVisibility(View.VISIBLE);
                                    llStore2.setVisibility(View.VISIBLE);
                                    tvStore2.setText(mListStore.get(1).getName());
                                    if (!TextUtils.isEmpty(store3Image)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + store3Image, ivStore2, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivStore2.setImageResource(R.drawable.ic_launcher);
                                    }
                                    ivStore2.setOnClickListener(new StoreClickListener(mListStore.get(1)));
                                    tvStore2.setOnClickListener(new StoreClickListener(mListStore.get(1)));
                                    llStore2.setOnClickListener(new StoreClickListener(mListStore.get(1)));
                                    ivStoreLevel2.setImageResource(Utils.getStoreLevel(mListStore.get(1).getLevel()));
                                case 1:
                                    //First Store
                                    String store4Image = mListStore.get(0).getImage();
                                    ivStore1.setVisibility(View.VISIBLE);
                                    tvStore1.setVisibility(View.VISIBLE);
                                    ivStoreLevel1.setVisibility(View.VISIBLE);
                                    llStore1.setVisibility(View.VISIBLE);
                                    tvStore1.setText(mListStore.get(0).getName());
                                    if (!TextUtils.isEmpty(store4Image)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + store4Image, ivStore1, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivStore1.setImageResource(R.drawable.ic_launcher);
                                    }
                                    ivStore1.setOnClickListener(new StoreClickListener(mListStore.get(0)));
                                    tvStore1.setOnClickListener(new StoreClickListener(mListStore.get(0)));
                                    llStore1.setOnClickListener(new StoreClickListener(mListStore.get(0)));
                                    ivStoreLevel1.setImageResource(Utils.getStoreLevel(mListStore.get(0).getLevel()));
                                    break;
                                default:
                                    break;
                            }
                            //More Click
                            tvMore.setOnClickListener(new MoreClickListener2(storeCategory));
                            // Each group row is followed by a divider one pixel high in the
                            // hor_line colour. It is added after the row, so dividers sit below
                            // each group.
                            llStoreCategoryContain.addView(view);
                            //Add View
                            View viewLine = new View(LifeSupermarketsActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            viewLine.setBackgroundColor(getResources().getColor(R.color.hor_line));
                            viewLine.setLayoutParams(params);
                            llStoreCategoryContain.addView(viewLine);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The adapter is created and attached on the first refresh only. Later
                        // refreshes notify it, so the grid rereads the lists refilled above.
                        if (null == hotAdapter) {
                            hotAdapter = new HotAdapter();
                            expandGridViewHot.setAdapter(hotAdapter);
                        } else {
                            hotAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (null == hotStoreAdapter) {
                            hotStoreAdapter = new HotStoreAdapter();
                            expandGridViewHotStore.setAdapter(hotStoreAdapter);
                        } else {
                            hotStoreAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (null == cateTypeAdapter) {
                            cateTypeAdapter = new CateTypeAdapter();
                            expandGridViewType.setAdapter(cateTypeAdapter);
                        } else {
                            cateTypeAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (null != mListGoodsSec) {
                            // The three seckill slots are fixed views rather than an adapter. Like
                            // the store slots, the switch falls through, so a size of 2 writes
                            // slots 2 and 1. Only slots up to the list size are written, and sizes
                            // above 3 reach default.
                            switch (mListGoodsSec.size()) {
                                case 3:
                                    Goods goods3 = mListGoodsSec.get(2);
                                    tvSecondPrice3.setText("￥ " + goods3.getPrice());
                                    String pic3 = goods3.getImage();
                                    if (!TextUtils.isEmpty(pic3)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + pic3, ivSecondPic3, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivSecondPic3.setImageResource(R.drawable.ic_launcher);
                                    }
                                case 2:
                                    Goods goods2 = mListGoodsSec.get(1);
                                    tvSecondPrice2.setText("￥ " + goods2.getPrice());
                                    String pic2 = goods2.getImage();
                                    if (!TextUtils.isEmpty(pic2)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + pic2, ivSecondPic2, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivSecondPic2.setImageResource(R.drawable.ic_launcher);
                                    }
                                case 1:
                                    Goods goods1 = mListGoodsSec.get(0);
                                    tvSecondPrice1.setText("￥ " + goods1.getPrice());
                                    String pic1 = goods1.getImage();
                                    if (!TextUtils.isEmpty(pic1)) {
                                        ImageLoader.getInstance().displayImage("http://www.market.example/" + pic1, ivSecondPic1, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                                    } else {
                                        ivSecondPic1.setImageResource(R.drawable.ic_launcher);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        LogUtils.logDebug("****sec time end=" + secTimeEnd);
                        // Fresh zeroed arrays. The countdown task restarted next replaces them on
                        // its first tick, using secTimeStart and secTimeEnd as set by the worker.
                        resetTimesEnd = new long[3];
                        resetTimesStart = new long[3];
                        setTimerTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Posted so the scroll to the top runs after this handler call returns,
                        // following the content changes made above.
                        mScrollView.post(new Runnable() {

                            @Override
                            public void run() {
                                mScrollView.scrollTo(0, 0);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Both worker threads send this code at their start, each with the loading text as
                // obj.
                case SHOW_PROGRESS_DIALOG: {
                    try {
                        // Any existing dialog is dismissed and dropped before a new one is made,
                        // so the two threads never leave two dialogs stacked. The first
                        // DISMISS_PROGRESS_DIALOG from either thread closes the single dialog.
                        if (null != mProgressDialog) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(LifeSupermarketsActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Only dismisses; the field keeps the dialog object until the next
                // SHOW_PROGRESS_DIALOG replaces it.
                case DISMISS_PROGRESS_DIALOG: {
                    try {
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
                // Only REFRESH_TOP_BAR starts this cycle and only onDestroy removes it outside
                // that handler. A null pager ends the cycle, because no new message is posted.
                case SHOW_NEXT: {
                    try {
                        if (null != viewPager) {
                            // Pages wrap: with three ads the position goes 0, 1, 2, 0. With no ads
                            // the position resets to 0 each time.
                            currentViewPosition++;
                            if (currentViewPosition < mListAdTop.size()) {
                                viewPager.setCurrentItem(currentViewPosition, true);
                            } else {
                                currentViewPosition = 0;
                                viewPager.setCurrentItem(currentViewPosition, true);
                            }
                            sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // obj is expected to carry the text to show; a null obj ends in the catch and no
                // toast appears.
                case SHOW_TOAST_MESSAGE: {
                    try {
                        Utils.showToast(LifeSupermarketsActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case REFRESH_TOP_BAR: {
                    try {
                        // msg.obj is the parsed list only on success. A failed fetch sends null,
                        // which keeps the previous ads while the pager and dots are still rebuilt.
                        if (msg.obj instanceof List) {
                            mListAdTop.clear();
                            mListAdTop.addAll((List<Advertisement>) msg.obj);
                        }
                        topADAdapter = new TopADAdapter();
                        viewPager.setAdapter(topADAdapter);
                        viewPager.setOnPageChangeListener(new TopADPageChangeListener());
                        viewPager.setCurrentItem(currentViewPosition - 1);

                        llPoint.removeAllViews();

                        // One dot per ad, with 5 pixels of margin on each side. The dot at
                        // currentViewPosition gets the pressed drawable and the rest get the
                        // normal one; onPageSelected keeps them in step afterwards.
                        for (int i = 0; i < mListAdTop.size(); i++) {
                            ImageView mImagemImageViewView = new ImageView(LifeSupermarketsActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = 5;
                            params.rightMargin = 5;

                            if (i != currentViewPosition) {
                                mImagemImageViewView.setBackgroundResource(R.drawable.point_normal);
                            } else {
                                mImagemImageViewView.setBackgroundResource(R.drawable.point_press);
                            }
                            llPoint.addView(mImagemImageViewView, params);
                        }

                        // Starts the self-repeating SHOW_NEXT cycle once the pager has its pages.
                        // A cycle left from an earlier load is dropped first, so one cycle runs.
                        removeMessages(SHOW_NEXT);
                        sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        setContentView(R.layout.life_supermarkets_activity);
        try {
            type = getIntent().getIntExtra(INTENT_KEY_TYPE, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initViews must run before the threads start, since their results come back through
        // myHandler, which writes into the views it finds.
        initViews();
        new GetGoodRecomListThread().start();
        new GetAdvisermentListThread().start();

        // Creating the timer after the threads start is still in time. Their REFRESH_VIEW message,
        // which calls setTimerTask, is handled on the main looper only after onCreate returns.
        mTimer = new Timer(true);
    }

    /**
     * Finds the fixed views in the layout and attaches this activity as their click listener. The
     * ExpandGridViews get adapters later, on the first REFRESH_VIEW.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
        llPoint = (LinearLayout) findViewById(R.id.linearylayout_point);

        mScrollView = (ScrollView) findViewById(R.id.pull_refresh_scrollview);
        tvScan = (TextView) findViewById(R.id.textview_scan);
        tvSwitch = (TextView) findViewById(R.id.textview_switch);
        llStoreCategoryContain = (LinearLayout) findViewById(R.id.linearlayout_store_category_contain);
        tvMiaosha = (TextView) findViewById(R.id.textview_miaosha);
        tvTuangou = (TextView) findViewById(R.id.textview_tuangou);
        tvManjian = (TextView) findViewById(R.id.textview_manjian);
        tvHaodian = (TextView) findViewById(R.id.textview_haodian);
        expandGridViewHot = (ExpandGridView) findViewById(R.id.pull_refresh_grid_hot);
        tvHotMore = (TextView) findViewById(R.id.textview_hot_more);
        tvSearch = (TextView) findViewById(R.id.edittext_search);
        tvSecondPrice1 = (TextView) findViewById(R.id.textview_second_price_1);
        tvSecondPrice2 = (TextView) findViewById(R.id.textview_second_price_2);
        tvSecondPrice3 = (TextView) findViewById(R.id.textview_second_price_3);
        ivSecondPic1 = (ImageView) findViewById(R.id.imageview_second_1);
        ivSecondPic2 = (ImageView) findViewById(R.id.imageview_second_2);
        ivSecondPic3 = (ImageView) findViewById(R.id.imageview_second_3);
        expandGridViewType = (ExpandGridView) findViewById(R.id.pull_refresh_grid_type);
        expandGridViewHotStore = (ExpandGridView) findViewById(R.id.pull_refresh_grid_hot_store);
        tvHotStoreMore = (TextView) findViewById(R.id.textview_hot_store_more);

        tvScan.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        tvMiaosha.setOnClickListener(this);
        tvTuangou.setOnClickListener(this);
        tvManjian.setOnClickListener(this);
        tvHaodian.setOnClickListener(this);
        tvHotMore.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvSecondPrice1.setOnClickListener(this);
        tvSecondPrice2.setOnClickListener(this);
        tvSecondPrice3.setOnClickListener(this);
        ivSecondPic1.setOnClickListener(this);
        ivSecondPic2.setOnClickListener(this);
        ivSecondPic3.setOnClickListener(this);
        tvHotStoreMore.setOnClickListener(this);

        // The countdown views take no clicks; only the timer task's main-thread runnable writes
        // them.
        tvHour = (TextView) findViewById(R.id.textview_hour);
        tvMin = (TextView) findViewById(R.id.textview_min);
        tvSec = (TextView) findViewById(R.id.textview_sec);
        tvSeckillingLabel = (TextView) findViewById(R.id.textview_seckilling_label);
    }

    /**
     * Dispatches by view id. One Intent is built up front and is only launched in the cases that
     * set a target class. Request codes 1 and 2 are matched in onActivityResult.
     */
    public void onClick(View v) {
        try {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.textview_scan:
                    intent.setClass(this, CaptureActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.edittext_search:
                    intent.setClass(this, StoreProductSearchListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.textview_switch:
                    // The switch screen opens only for a logged-in user; otherwise
                    // goToLoginActivity has already started the login screen.
                    if (!goToLoginActivity()) {
                        intent.setClass(this, CommunitySwitchActivity.class);
                        startActivityForResult(intent, 2);
                    }
                    break;
                case R.id.textview_miaosha:
                    intent.setClass(this, ActivitySeckillingListActivity.class);
                    // The type is passed here as a string, while the hot-more and category screens
                    // receive it as an int.
                    intent.putExtra(ActivitySeckillingListActivity.INTENT_KEY_STORE_TYPE, "" + type);
                    startActivity(intent);
                    break;
                case R.id.textview_tuangou:
                    intent.setClass(this, ActivityGroupbuyListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.textview_manjian:
                    intent.setClass(this, ActivityReductionListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.textview_haodian:
                    intent.setClass(this, ActivityNiceStoreListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.textview_hot_store_more: {
                    intent.setClass(this, GoodsCategoryByCategoryActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.textview_second_price_1:
                case R.id.imageview_second_1: {
                    // Each seckill slot's price and picture share one case. The size check skips
                    // the launch when the list holds fewer goods than the slot number; for
                    // example, slot 3 does nothing when there are two goods.
                    if (null != mListGoodsSec && mListGoodsSec.size() > 0) {
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoodsSec.get(0).getId());
                        startActivity(intent);
                    }
                }
                break;
                case R.id.textview_second_price_2:
                case R.id.imageview_second_2: {
                    if (null != mListGoodsSec && mListGoodsSec.size() > 1) {
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoodsSec.get(1).getId());
                        startActivity(intent);
                    }
                }
                break;
                case R.id.textview_second_price_3:
                case R.id.imageview_second_3: {
                    if (null != mListGoodsSec && mListGoodsSec.size() > 2) {
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoodsSec.get(2).getId());
                        startActivity(intent);
                    }
                }
                break;
                case R.id.textview_hot_more: {
                    intent.setClass(this, RecommendProductListActivity.class);
                    intent.putExtra(RecommendProductListActivity.INTENT_KEY_TYPE, type);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and the ad paging so no further ticks touch this activity's views
        // after it is destroyed.
        super.onDestroy();
        myHandler.removeMessages(SHOW_NEXT);
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            // A cancelled Timer discards its scheduled tasks and accepts no new ones, so the
            // countdown cannot be scheduled on this instance again.
            if (mTimer != null) {
                mTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            LogUtils.logDebug("*****life supermarket onActivity result=" + resultCode + "-" + requestCode);
            // Only RESULT_OK results are acted on; cancelled scans or switches change nothing.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1: {
                        // The scanner returns its text under the "result" extra. An empty result
                        // shows the retry message; otherwise the scanned text itself is shown in a
                        // toast.
                        String result = data.getExtras().getString("result");
                        if (TextUtils.isEmpty(result)) {
                            Utils.showToast(LifeSupermarketsActivity.this, getString(R.string.scan_retry));
                        } else {
                            Utils.showToast(LifeSupermarketsActivity.this, result);
                        }
                    }
                    break;
                    case 2: {
                        // After a community switch both feeds are fetched again. This reruns
                        // REFRESH_VIEW and REFRESH_TOP_BAR, and so restarts the countdown and the
                        // banner paging.
                        new GetGoodRecomListThread().start();
                        new GetAdvisermentListThread().start();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when it had to launch the login screen. A missing user, uid or access token
     * first triggers BaseActivity.getUserInfo, and the same three checks are repeated afterwards.
     * LoginActivity is started with request code 4369 only if they still fail.
     */
    private boolean goToLoginActivity() {
        boolean needLogin = false;
        try {
            if (null == MyApplication.user || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
                BaseActivity.getUserInfo(LifeSupermarketsActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null == MyApplication.user || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
                Intent intent = new Intent();
                intent.setClass(LifeSupermarketsActivity.this, LoginActivity.class);
                startActivityForResult(intent, 4369);
                needLogin = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needLogin;
    }

    /**
     * Carries a StoreCategory as given into GoodsCategoryByCategoryActivity under its category
     * key.
     */
    private class MoreClickListener implements View.OnClickListener {

        StoreCategory storeCategory;

        public MoreClickListener(StoreCategory storeCategory) {
            this.storeCategory = storeCategory;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setClass(LifeSupermarketsActivity.this, GoodsCategoryByCategoryActivity.class);
                intent.putExtra(GoodsCategoryByCategoryActivity.INTENT_KEY_STORE_CATEGORY, storeCategory);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The category screen takes a StoreCategory, so the constructor copies only the id and name of
     * the recommended group into a new one. Other StoreCategory fields keep their defaults.
     */
    private class MoreClickListener2 implements View.OnClickListener {

        StoreCategory storeCategory = new StoreCategory();

        public MoreClickListener2(RecomStore recomStore) {
            storeCategory.setId(recomStore.getId());
            storeCategory.setName(recomStore.getName());
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setClass(LifeSupermarketsActivity.this, GoodsCategoryByCategoryActivity.class);
                intent.putExtra(GoodsCategoryByCategoryActivity.INTENT_KEY_STORE_CATEGORY, storeCategory);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Opens the category list carrying only the current type, with no particular category.
     */
    private class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setClass(LifeSupermarketsActivity.this, GoodsCategoryListActivity.class);
                intent.putExtra(GoodsCategoryListActivity.INTENT_KEY_TYPE, type);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Holds the Store chosen when the row was built and passes it whole to StoreHomeActivity.
     */
    private class StoreClickListener implements View.OnClickListener {

        Store store;

        public StoreClickListener(Store store) {
            this.store = store;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setClass(LifeSupermarketsActivity.this, StoreHomeActivity.class);
                intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class TopADPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps currentViewPosition in step with manual swipes and moves the pressed dot: every
         * dot is reset first, then the selected one is pressed.
         */
        @Override
        public void onPageSelected(int position) {
            try {
                currentViewPosition = position;

                for (int i = 0; i < llPoint.getChildCount(); i++) {
                    llPoint.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
                }

                llPoint.getChildAt(currentViewPosition).setBackgroundResource(R.drawable.point_press);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Pager over mListAdTop using the older View-container overloads. Each page is the inflated
     * view itself, which isViewFromObject compares by identity.
     */
    private class TopADAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the shared list at call time, so a new adapter sees the ads that
            // REFRESH_TOP_BAR copied in just before creating it.
            return mListAdTop == null ? 0 : mListAdTop.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one banner page: name text, the image from the host prefix plus image_url, and a
         * click handler. On any failure the page is returned as null and nothing is added to the
         * container.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
            View view = null;

            try {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_home_top_ad, null);
                HolderView holderView = new HolderView();
                holderView.mTextViewGuide = (TextView) view.findViewById(R.id.textview_item_guide);
                holderView.mImageViewGuide = (ImageView) view.findViewById(R.id.imageview_item_guide);
                Advertisement advertisement = mListAdTop.get(position);
                holderView.mTextViewGuide.setText(advertisement.getName());
                ImageLoader.getInstance().displayImage("http://www.market.example/" + advertisement.getImageUrl(), holderView.mImageViewGuide, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                holderView.mImageViewGuide.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The ad is looked up again at click time from the shared list by page
                            // position. Type "1" opens a product by target id, "2" opens a store
                            // and "3" opens a group buy; the last two wrap the target id in an
                            // otherwise empty model object.
                            Advertisement advertisement = mListAdTop.get(position);
                            Intent intent = new Intent();
                            if ("1".equals(advertisement.getType())) {
                                intent.setClass(LifeSupermarketsActivity.this, ProductDetailActivity.class);
                                intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, advertisement.getTargetId());
                            } else if ("2".equals(advertisement.getType())) {
                                intent.setClass(LifeSupermarketsActivity.this, StoreHomeActivity.class);
                                Store store = new Store();
                                store.setId(advertisement.getTargetId());
                                intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
                            } else if ("3".equals(advertisement.getType())) {
                                intent.setClass(LifeSupermarketsActivity.this, ActivityGroupbuyDetailActivity.class);
                                Groupbuy groupbuy = new Groupbuy();
                                groupbuy.setId(advertisement.getTargetId());
                                intent.putExtra(ActivityGroupbuyDetailActivity.INTENT_KEY_GROUPBUY, groupbuy);
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                ((ViewPager) container).addView(view);
            } catch (Exception e) {
                e.printStackTrace();
                view = null;
            }

            return view;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No pager state is saved, so restoreState has nothing to apply.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    /**
     * Used only inside instantiateItem to group the two views of a banner page while binding it.
     */
    private class HolderView {
        private ImageView mImageViewGuide;
        private TextView mTextViewGuide;
    }

    /**
     * Fetches the banner ads in the background. It shows the progress dialog and stops early with
     * a toast when there is no network. Otherwise it always sends REFRESH_TOP_BAR, then an error
     * toast on failure, then a dismiss.
     */
    private class GetAdvisermentListThread extends Thread {
        public void run() {
            super.run();

            // Sent before the network check, so the dialog appears even when the thread stops at
            // once.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);

            myHandler.sendMessage(msg);

            String message = null;

            boolean success = false;
            List<Advertisement> ads = null;

            try {
                boolean b = Utils.getNetWorkStatus(LifeSupermarketsActivity.this);
                if (!b) {
                    message = getString(R.string.connection_error);
                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    // Returning here skips REFRESH_TOP_BAR, so the banner keeps whatever pages it
                    // had and no paging cycle starts.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                String result = null;
                // Type 1 requests ads with the first argument "3"; any other type uses "4". Both
                // use the community id from MyApplication and an empty third argument.
                if (1 == type) {
                    result = WrapperInterFace.advisementList("3", MyApplication.communityId, "");
                } else {
                    result = WrapperInterFace.advisementList("4", MyApplication.communityId, "");
                }

                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);

                    int status = jsonObject.getInt("status");

                    // A status of 0 marks success and yields the result array. Any other status
                    // takes the server's error text for the toast.
                    if (status == 0) {
                        success = true;
                        ads = new ArrayList<Advertisement>();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectAd = (JSONObject) jsonArray.get(i);
                            Advertisement ad = new Advertisement();
                            // optString yields an empty string for a missing key, so a partial ad
                            // still becomes an entry.
                            ad.setId(jsonObjectAd.optString("ads_id"));
                            ad.setType(jsonObjectAd.optString("type"));
                            ad.setName(jsonObjectAd.optString("ads_name"));
                            ad.setTargetId(jsonObjectAd.optString("target_id"));
                            ad.setImageUrl(jsonObjectAd.optString("image_url"));

                            ads.add(ad);
                        }

                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }

            // Sent whether or not the fetch worked; on failure ads is null and the handler keeps
            // the old list.
            myHandler.obtainMessage(REFRESH_TOP_BAR, ads).sendToTarget();

            if (!success) {
                Message msg1 = new Message();
                msg1.what = SHOW_TOAST_MESSAGE;
                msg1.obj = message;
                myHandler.sendMessage(msg1);
            }

            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Fetches the rest of the page: categories, hot goods, seckill goods, recommended store groups
     * and the seckill time window. All of it is parsed into fresh lists and handed to the main
     * thread in one REFRESH_VIEW message.
     */
    private class GetGoodRecomListThread extends Thread {
        public void run() {
            super.run();

            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);

            myHandler.sendMessage(msg);

            String message = null;

            boolean success = false;
            Object[] loaded = null;

            try {
                boolean b = Utils.getNetWorkStatus(LifeSupermarketsActivity.this);
                if (!b) {
                    message = getString(R.string.connection_error);
                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    // Returning here skips REFRESH_VIEW, so the sections keep their old content
                    // and the countdown is not restarted.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The end time is zeroed before the request, so a failed fetch leaves no earlier
                // end time behind for the countdown.
                secTimeEnd = 0l;
                String result = null;
                // Type 1 requests pageStore with "0" and other types with "1"; both ask for page 1
                // with 8 entries.
                if (1 == type) {
                    result = WrapperInterFace.pageStore("0", 1, 8);
                } else {
                    result = WrapperInterFace.pageStore("1", 1, 8);
                }

                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);

                    int status = jsonObject.getInt("status");

                    if (status == 0) {
                        success = true;
                        List<StoreCategory> categories = new ArrayList<StoreCategory>();
                        List<Store> storeChildren = new ArrayList<Store>();
                        // hashMap is rebuilt here on the worker thread, keyed by category id. A
                        // category without stores still gets an empty list.
                        hashMap.clear();
                        List<Goods> goodsHot = new ArrayList<Goods>();
                        List<Goods> goodsSec = new ArrayList<Goods>();
                        List<RecomStore> recomStores = new ArrayList<RecomStore>();
                        // The array exists before parsing starts, so every list is filled in place
                        // as parsing reaches it. The slot order must match the casts in
                        // REFRESH_VIEW.
                        loaded = new Object[]{categories, storeChildren, goodsHot, goodsSec, recomStores};

                        JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
                        // recom_cate, hot_sale and sec_goods are read with getJSONArray, which
                        // throws when the key is absent and sends control to the catch below.
                        // recom_store is read with optJSONArray and may be missing.
                        JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("recom_cate");
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
                            StoreCategory storeCategory = new StoreCategory();

                            storeCategory.setId(jsonObjectCommunity.optString("cate_id"));
                            storeCategory.setName(jsonObjectCommunity.optString("cate_name"));
                            storeCategory.setImage(jsonObjectCommunity.optString("cate_image"));

                            categories.add(storeCategory);

                            JSONArray jsonArrayStore = jsonObjectCommunity.optJSONArray("store_list");
                            if (null != jsonArrayStore && jsonArrayStore.length() > 0) {
                                List<Store> mListStore = new ArrayList<Store>();
                                for (int j = 0; j < jsonArrayStore.length(); j++) {
                                    JSONObject jsonObjectStore = (JSONObject) jsonArrayStore.get(j);
                                    Store store = new Store();
                                    store.setId(jsonObjectStore.optString("store_id"));
                                    store.setName(jsonObjectStore.optString("store_name"));
                                    store.setImage(jsonObjectStore.optString("store_logo"));
                                    mListStore.add(store);
                                }
                                hashMap.put(storeCategory.getId(), mListStore);
                                // Every store of every category is appended to one flat list for
                                // the logo grid. For example, categories with 3 and 2 stores give
                                // 5 grid entries.
                                storeChildren.addAll(mListStore);
                            } else {
                                hashMap.put(storeCategory.getId(), new ArrayList<Store>());
                            }
                        }

                        //热销商品
                        JSONArray jsonArrayHot = jsonObjectResult.getJSONArray("hot_sale");
                        for (int i = 0; i < jsonArrayHot.length(); i++) {
                            JSONObject jsonObjectCommunity = (JSONObject) jsonArrayHot.get(i);
                            Goods goods = new Goods();

                            goods.setId(jsonObjectCommunity.optString("goods_id"));
                            goods.setName(jsonObjectCommunity.optString("goods_name"));
                            goods.setImage(jsonObjectCommunity.optString("default_image"));
                            goods.setPrice(jsonObjectCommunity.optString("price"));
                            goodsHot.add(goods);
                        }
                        //特价商品
                        JSONArray jsonArraySec = jsonObjectResult.getJSONArray("sec_goods");
                        for (int i = 0; i < jsonArraySec.length(); i++) {
                            JSONObject jsonObjectCommunity = (JSONObject) jsonArraySec.get(i);
                            Goods goods = new Goods();

                            goods.setId(jsonObjectCommunity.optString("goods_id"));
                            goods.setName(jsonObjectCommunity.optString("goods_name"));
                            goods.setImage(jsonObjectCommunity.optString("default_image"));
                            // Seckill goods take their price from spec_price, while hot goods
                            // above use price.
                            goods.setPrice(jsonObjectCommunity.optString("spec_price"));
                            goodsSec.add(goods);
                        }
                        //推荐店铺
                        JSONArray jsonArrayRecomStore = jsonObjectResult.optJSONArray("recom_store");
                        if (null != jsonArrayRecomStore && jsonArrayRecomStore.length() > 0) {
                            for (int j = 0; j < jsonArrayRecomStore.length(); j++) {
                                RecomStore recomStore = new RecomStore();
                                JSONObject jsonObjectRecomStore = (JSONObject) jsonArrayRecomStore.get(j);
                                recomStore.setId(jsonObjectRecomStore.optString("cate_id"));
                                recomStore.setName(jsonObjectRecomStore.optString("cate_name"));
                                List<Store> mListStores = new ArrayList<Store>();
                                JSONArray jsonArrayStore = jsonObjectRecomStore.optJSONArray("store_list");
                                if (null != jsonArrayStore && jsonArrayStore.length() > 0) {
                                    for (int m = 0; m < jsonArrayStore.length(); m++) {
                                        Store store = new Store();
                                        JSONObject jsonObjectStore = jsonArrayStore.getJSONObject(m);
                                        store.setId(jsonObjectStore.optString("store_id"));
                                        store.setName(jsonObjectStore.optString("store_name"));
                                        store.setImage(jsonObjectStore.optString("store_logo"));
                                        // Only stores in recommended groups carry a level, read as
                                        // a string for the level badge.
                                        store.setLevel(jsonObjectStore.optString("level"));
                                        mListStores.add(store);
                                    }
                                }
                                recomStore.setmListStore(mListStores);
                                recomStores.add(recomStore);
                            }
                        }
                        //秒杀时间
                        secTimeStart = jsonObjectResult.optLong("sec_start_time");
                        // optLong returns 0 for a missing key. The countdown task compares these
                        // values with the current time in seconds.
                        secTimeEnd = jsonObjectResult.optLong("sec_end_time");
                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }

            if (!success) {
                Message msg1 = new Message();
                msg1.what = SHOW_TOAST_MESSAGE;
                msg1.obj = message;
                myHandler.sendMessage(msg1);
            }

            // Sent even on failure, with loaded still null, so the handler rebuilds the views from
            // the lists it already holds.
            myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Grid of hot goods over mListGoodsHot. Views are reused through convertView, but the holder
     * is rebuilt on every call, so the child views are looked up each time.
     */
    private class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListGoodsHot == null ? 0 : mListGoodsHot.size();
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
        public View getView(int mPosition, View convertView, ViewGroup parent) {
            // The position is copied to a final local so the click listener can capture it. The
            // listener reads the list when tapped, not when bound.
            final int position = mPosition;
            View view = convertView;
            if (null == view) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_recommend_product_goods, null);
            }
            HolderViewHot holderView = new HolderViewHot();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_goods_name);
            holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_goods_price);
            holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_product_pic);

            try {
                Goods goods = mListGoodsHot.get(position);
                holderView.mTextViewName.setText(goods.getName());
                holderView.mTextViewPrice.setText("￥ " + goods.getPrice());
                String pic = goods.getImage();
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoader.getInstance().displayImage("http://www.market.example/" + pic, holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                } else {
                    holderView.mImageViewPic.setImageResource(R.drawable.ic_launcher);
                }

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(LifeSupermarketsActivity.this, ProductDetailActivity.class);
                            intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoodsHot.get(position).getId());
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
     * Shared by HotAdapter and SecondAdapter, whose layouts use the same three view ids.
     */
    private class HolderViewHot {
        private TextView mTextViewName;
        private TextView mTextViewPrice;
        private ImageView mImageViewPic;
    }

    /**
     * Logo grid over the flattened store list; tapping a cell opens that store's home screen.
     */
    private class HotStoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListStoreChild == null ? 0 : mListStoreChild.size();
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
        public View getView(int mPosition, View convertView, ViewGroup parent) {
            final int position = mPosition;
            View view = convertView;
            if (null == view) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_life_supermarket_store, null);
            }
            HolderViewStore holderView = new HolderViewStore();
            holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_store_logo);
            holderView.mViewBottomLine = view.findViewById(R.id.view_item_bottom_line);

            try {
                Store goods = mListStoreChild.get(position);

                String pic = goods.getImage();
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoader.getInstance().displayImage("http://www.market.example/" + pic, holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.store_logo), ImageLoadListenerUtils.getImageLoadingListener());
                } else {
                    holderView.mImageViewPic.setImageResource(R.drawable.store_logo);
                }
                // Items in the last row of five have no bottom line
                int rows = mListStoreChild.size() / 5;
                // Bottom lines are hidden from the first index after the last full row of five.
                // With 12 stores, rows is 2 and the cut is 10, so positions 10 and 11 lose the
                // line. With 10 stores the cut is 10 and every line shows; with 3 stores the cut
                // is 0 and no line shows.
                int bottomFirset = rows * 5;
                if (position >= bottomFirset) {
                    holderView.mViewBottomLine.setVisibility(View.GONE);
                } else {
                    // Set explicitly in both branches because a reused view may still have the
                    // line hidden from an earlier position.
                    holderView.mViewBottomLine.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(LifeSupermarketsActivity.this, StoreHomeActivity.class);
                            // The cast to Serializable selects the Serializable overload of
                            // putExtra for the Store.
                            intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, (Serializable) mListStoreChild.get(position));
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
     * Holder for one logo cell: the logo image and the bottom divider toggled by position.
     */
    private class HolderViewStore {
        private ImageView mImageViewPic;
        private View mViewBottomLine;
    }

    /**
     * Adapter over the seckill goods with a list_item_life_supermarkets_second layout and the same
     * click behaviour as the hot goods grid. REFRESH_VIEW fills the three fixed seckill slots
     * directly rather than through an adapter.
     */
    private class SecondAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListGoodsSec == null ? 0 : mListGoodsSec.size();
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
        public View getView(int mPosition, View convertView, ViewGroup parent) {
            final int position = mPosition;
            View view = convertView;
            if (null == view) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_life_supermarkets_second, null);
            }
            HolderViewHot holderView = new HolderViewHot();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_goods_name);
            holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_goods_price);
            holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_product_pic);

            try {
                Goods goods = mListGoodsSec.get(position);
                holderView.mTextViewName.setText(goods.getName());
                holderView.mTextViewPrice.setText("￥ " + goods.getPrice());
                String pic = goods.getImage();
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoader.getInstance().displayImage("http://www.market.example/" + pic, holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                } else {
                    holderView.mImageViewPic.setImageResource(R.drawable.ic_launcher);
                }

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(LifeSupermarketsActivity.this, ProductDetailActivity.class);
                            intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoodsSec.get(position).getId());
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
     * Holder for one category tile: its image and its label.
     */
    private class HolderViewType {
        private ImageView mImageViewPic;
        private TextView mTextViewName;
    }

    /**
     * Grid of the recom_cate categories. Each cell opens the category list with the current type
     * and the category object.
     */
    private class CateTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListStoreCategory == null ? 0 : mListStoreCategory.size();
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
        public View getView(int mPosition, View convertView, ViewGroup parent) {
            final int position = mPosition;
            View view = convertView;
            if (null == view) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_life_supermarket_type, null);
            }
            HolderViewType holderView = new HolderViewType();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.item_textview_category);
            holderView.mImageViewPic = (ImageView) view.findViewById(R.id.item_imageview_category);

            try {
                StoreCategory goods = mListStoreCategory.get(position);
                // A category whose id is "0" shows the fixed label 类目 instead of its own name.
                if ("0".equals(goods.getId())) {
                    holderView.mTextViewName.setText("类目");
                } else {
                    holderView.mTextViewName.setText(goods.getName());
                }
                String pic = goods.getImage();
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoader.getInstance().displayImage("http://www.market.example/" + pic, holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon), ImageLoadListenerUtils.getImageLoadingListener());
                } else {
                    holderView.mImageViewPic.setImageResource(R.drawable.ic_launcher);
                }

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(LifeSupermarketsActivity.this, GoodsCategoryListActivity.class);
                            intent.putExtra(GoodsCategoryListActivity.INTENT_KEY_TYPE, type);
                            // Passes both the int type and the whole category object, cast to pick
                            // the Serializable overload.
                            intent.putExtra(GoodsCategoryListActivity.INTENT_KEY_STORE_CATEGORY, (Serializable) mListStoreCategory.get(position));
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
     * Restarts the seckill countdown. Each tick runs on the timer's thread, recomputes both
     * differences from the current time, and posts the view update to the main thread.
     */
    private void setTimerTask() {
        // 如果存在，就先取消
        if (null != mTimerTask) {
            mTimerTask.cancel();
        }

        // 实例化
        mTimerTask = new TimerTask() {

            @Override // 实现抽象类中的 run 方法
            public void run() {

                try {
                    // The current time is reduced to whole seconds, the unit the start and end
                    // fields are compared in.
                    resetTimesStart = TimeUtil.getTimeBetween(System.currentTimeMillis() / 1000, secTimeStart);
                    resetTimesEnd = TimeUtil.getTimeBetween(System.currentTimeMillis() / 1000, secTimeEnd);

                    LifeSupermarketsActivity.this.runOnUiThread(new Runnable() { // 更新界面

                        public void run() {
                            try {
                                // The start countdown takes priority while any of its parts is
                                // non-zero, then the end countdown. When both are all zero, the
                                // ended label and 00:00:00 are shown.
                                if (0l != resetTimesStart[0] || 0l != resetTimesStart[1] || 0l != resetTimesStart[2]) {
                                    tvHour.setText(formatTime(resetTimesStart[0]));
                                    tvMin.setText(formatTime(resetTimesStart[1]));
                                    tvSec.setText(formatTime(resetTimesStart[2]));
                                    tvSeckillingLabel.setText("预告");
                                } else if (0l != resetTimesEnd[0] || 0l != resetTimesEnd[1] || 0l != resetTimesEnd[2]) {
                                    tvHour.setText(formatTime(resetTimesEnd[0]));
                                    tvMin.setText(formatTime(resetTimesEnd[1]));
                                    tvSec.setText(formatTime(resetTimesEnd[2]));
                                    tvSeckillingLabel.setText("进行");
                                } else {
                                    tvSeckillingLabel.setText("结束");
                                    tvHour.setText("00");
                                    tvMin.setText("00");
                                    tvSec.setText("00");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

        // 1秒后开始，每秒执行一次
        mTimer.schedule(mTimerTask, 1000, 1000); // 启动定时器
    }

    /**
     * Pads a countdown part to two digits: 7 becomes "07", while 12 stays "12".
     */
    private String formatTime(long time) {
        String result = "" + time;
        try {
            if (time < 10) {
                result = "0" + time;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
