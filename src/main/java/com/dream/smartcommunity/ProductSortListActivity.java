/*
 * Shows the goods of one category in four pull-to-refresh lists, one per sort tab (newest, price,
 * sales, views, each in descending order), and only the selected tab's list is visible. Each fetch
 * runs on a GetGoodsListThread, which claims a load number for its tab, requests that tab's
 * current page, parses the JSON reply into Goods and posts the rows to myHandler. The handler adds
 * the rows and advances the page counter only when the reply comes from the latest load of that
 * tab, then rebinds or refreshes all four adapters. Each adapter wraps its tab's list instance,
 * which is cleared but never replaced, so appended rows show after notifyDataSetChanged.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.GoodCategory;
import com.dream.smartcommunity.model.Goods;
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

public class ProductSortListActivity extends BaseActivity implements OnClickListener
{
    /**
     * Extra key under which the caller passes a serialized GoodCategory; onCreate reads the
     * category back under this same key.
     */
    public static String INTENT_KEY_CATEGORY = "category";

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvNext;

    /**
     * Kept so the worker threads can look up message strings; onCreate sets it before the first
     * thread starts.
     */
    private Resources resources;

    private TextView tvTabNews;
    private TextView tvTabPrice;
    private TextView tvTabSale;
    private TextView tvTabPopular;
    private LinearLayout llTab;
    
    private ImageView ivTabNews;
    private ImageView ivTabPrice;
    private ImageView ivTabSale;
    private ImageView ivTabPopular;
    
    /**
     * One list per tab. resetTab hides all four and each tab case in onClick then shows its own,
     * so one list is visible after any tab change.
     */
    private PullToRefreshListView mPullToRefreshListViewNews;
    private PullToRefreshListView mPullToRefreshListViewPrice;
    private PullToRefreshListView mPullToRefreshListViewSale;
    private PullToRefreshListView mPullToRefreshListViewPopular;

    /**
     * Row lists, one per tab. These instances are only cleared and appended to, never reassigned,
     * because each ProductAdapter keeps the reference it was built with.
     */
    private List<Goods> mListNews = new ArrayList<Goods>();
    private List<Goods> mListPrice = new ArrayList<Goods>();
    private List<Goods> mListSale = new ArrayList<Goods>();
    private List<Goods> mListPopular = new ArrayList<Goods>();

    /**
     * Next page to request for each tab, starting at 1. The handler adds a fetch's advance to it,
     * and a pull-down resets it to 1.
     */
    private int pageNews = 1;
    private int pagePrices = 1;
    private int pageSale= 1;
    private int pagePopular = 1;
    /**
     * The number of loads started for each sort tab, by type. Only a tab's last load adds its rows
     * and page step, so a load still running when a pull or a return to that tab starts another
     * adds nothing.
     */
    private int[] loads = new int[4];
    
    private ProductAdapter newsAdapter;
    private ProductAdapter priceAdapter;
    private ProductAdapter saleAdapter;
    private ProductAdapter popularAdapter;
    
    private ProgressBar progressBar;
    
    /**
     * Message codes for myHandler. Worker threads post them so that dialogs, toasts and list
     * changes run on the thread that created the handler along with the activity.
     */
    private final static int REFRESH_VIEW = 1;
    private final static int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int REFRESH_VIEW_STORE = 5;
    private static final int REFRESH_VIEW_PRODUCT = 6;
    private ProgressDialog mProgressDialog;
    
    /**
     * Category whose goods are listed, taken from the intent extra; it stays null if the extra is
     * missing or the cast fails.
     */
    private GoodCategory goodCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_sort_list_activity);
        
        // A failed read or cast is logged and leaves goodCategory null. The title then keeps the
        // text set in initViews, and the fetch's goodCategory.getId() call throws inside its try,
        // so the thread posts the unknown-error toast.
        try
        {
            goodCategory = (GoodCategory) getIntent().getSerializableExtra(INTENT_KEY_CATEGORY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        resources = this.getResources();
        initViews();
        if(goodCategory != null)
        tvTitle.setText(goodCategory.getName());
        // Only the newest tab loads at start; each other tab loads the first time it is clicked
        // while its list is empty.
        new GetGoodsListThread(0).start();
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {
    	tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvNext = (TextView) findViewById(R.id.textview_next);
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // This fixed title remains only when onCreate finds no category; otherwise the category
        // name replaces it.
        tvTitle.setText("空调");
        tvNext.setText("");
        
        tvTabNews = (TextView) findViewById(R.id.textview_tab_news);
        tvTabPrice = (TextView) findViewById(R.id.textview_tab_price);
        tvTabSale = (TextView) findViewById(R.id.textview_tab_sale);
        tvTabPopular = (TextView) findViewById(R.id.textview_tab_popular);
        llTab = (LinearLayout) findViewById(R.id.linearlayout_tab);
        
        ivTabNews = (ImageView) findViewById(R.id.imageview_tab_news);
        ivTabPrice = (ImageView) findViewById(R.id.imageview_tab_price);
        ivTabSale = (ImageView) findViewById(R.id.imageview_tab_sale);
        ivTabPopular = (ImageView) findViewById(R.id.imageview_tab_popular);
        
        tvTabNews.setOnClickListener(this);
        tvTabPrice.setOnClickListener(this);
        tvTabSale.setOnClickListener(this);
        tvTabPopular.setOnClickListener(this);
        
        ivTabNews.setOnClickListener(this);
        ivTabPrice.setOnClickListener(this);
        ivTabSale.setOnClickListener(this);
        ivTabPopular.setOnClickListener(this);
        
        mPullToRefreshListViewNews = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_news);
        mPullToRefreshListViewNews.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullDownToRefresh");
                // A pull-down restarts the tab. Rows and page are reset before the thread starts,
                // so it requests page 1, and the adapter is dropped and detached, so the next
                // REFRESH_VIEW builds a new one over the same, now empty, list.
                mListNews.clear();
                pageNews = 1;
                if(newsAdapter != null)
                {
                    newsAdapter.notifyDataSetChanged();
                    newsAdapter = null;
                    mPullToRefreshListViewNews.setAdapter(null);
                }
                new GetGoodsListThread(0).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullUpToRefresh");
                // A pull-up requests the page held in pageNews, which the handler has already
                // moved past the last page that returned rows.
                new GetGoodsListThread(0).start();
            }

        });
        
        mPullToRefreshListViewPrice = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_price);
        // Same pull handling as the news list, for the price tab (type 1) with mListPrice and
        // pagePrices.
        mPullToRefreshListViewPrice.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullDownToRefresh");
                mListPrice.clear();
                pagePrices = 1;
                if(priceAdapter != null)
                {
                    priceAdapter.notifyDataSetChanged();
                    priceAdapter = null;
                    mPullToRefreshListViewPrice.setAdapter(null);
                }
                new GetGoodsListThread(1).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullUpToRefresh");
                new GetGoodsListThread(1).start();
            }

        });
        
        mPullToRefreshListViewSale = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_sale);
        // Same pull handling as the news list, for the sales tab (type 2) with mListSale and
        // pageSale.
        mPullToRefreshListViewSale.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullDownToRefresh");
                mListSale.clear();
                pageSale = 1;
                if(saleAdapter != null)
                {
                    saleAdapter.notifyDataSetChanged();
                    saleAdapter = null;
                    mPullToRefreshListViewSale.setAdapter(null);
                }
                new GetGoodsListThread(2).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullUpToRefresh");
                new GetGoodsListThread(2).start();
            }

        });
        
        mPullToRefreshListViewPopular = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_popular);
        // Same pull handling as the news list, for the popular tab (type 3) with mListPopular and
        // pagePopular.
        mPullToRefreshListViewPopular.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullDownToRefresh");
                mListPopular.clear();
                pagePopular = 1;
                if(popularAdapter != null)
                {
                    popularAdapter.notifyDataSetChanged();
                    popularAdapter = null;
                    mPullToRefreshListViewPopular.setAdapter(null);
                }
                new GetGoodsListThread(3).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtils.logDebug("****onPullUpToRefresh");
                new GetGoodsListThread(3).start();
            }

        });
        
        // The news list shows first, matching the tab whose load onCreate starts.
        mPullToRefreshListViewNews.setVisibility(View.VISIBLE);
        mPullToRefreshListViewPrice.setVisibility(View.GONE);
        mPullToRefreshListViewSale.setVisibility(View.GONE);
        mPullToRefreshListViewPopular.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // Only the back view and the four tab text views have cases; the next view and the tab
            // icons, though registered in initViews, fall through to default.
            switch (v.getId())
            {
                case R.id.textview_back:
                    finish();
                    break;
                case R.id.textview_tab_news:
                    resetTab();
                    tvTabNews.setTextColor(getResources().getColor(R.color.black));
                    ivTabNews.setImageResource(R.drawable.product_sort_news_pressl);
                    
                    mPullToRefreshListViewNews.setVisibility(View.VISIBLE);
                    // A tab fetches only when its list is empty, so switching back to a loaded tab
                    // keeps its rows and its page counter.
                    if(mListNews == null || mListNews.size() < 1)
                    new GetGoodsListThread(0).start();
                    break;
                case R.id.textview_tab_price:
                    resetTab();
                    tvTabPrice.setTextColor(getResources().getColor(R.color.black));
                    ivTabPrice.setImageResource(R.drawable.product_sort_price_press);
                    
                    mPullToRefreshListViewPrice.setVisibility(View.VISIBLE);
                    if(mListPrice == null || mListPrice.size() < 1)
                    new GetGoodsListThread(1).start();
                    break;
                case R.id.textview_tab_sale:
                    resetTab();
                    tvTabSale.setTextColor(getResources().getColor(R.color.black));
                    ivTabSale.setImageResource(R.drawable.product_sort_sale_press);
                    
                    mPullToRefreshListViewSale.setVisibility(View.VISIBLE);
                    if(mListSale == null || mListSale.size() < 1)
                    new GetGoodsListThread(2).start();
                    break;
                case R.id.textview_tab_popular:
                    resetTab();
                    tvTabPopular.setTextColor(getResources().getColor(R.color.black));
                    ivTabPopular.setImageResource(R.drawable.product_sort_popular_press);
                    mPullToRefreshListViewPopular.setVisibility(View.VISIBLE);
                    if(mListPopular == null || mListPopular.size() < 1)
                    new GetGoodsListThread(3).start();
                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // 重置按钮的颜色
    private void resetTab()
    {
        tvTabNews.setTextColor(getResources().getColor(R.color.gray_text));
        tvTabPrice.setTextColor(getResources().getColor(R.color.gray_text));
        tvTabSale.setTextColor(getResources().getColor(R.color.gray_text));
        tvTabPopular.setTextColor(getResources().getColor(R.color.gray_text));
        ivTabNews.setImageResource(R.drawable.product_sort_news_normal);
        ivTabPopular.setImageResource(R.drawable.product_sort_popular_normal);
        ivTabPrice.setImageResource(R.drawable.product_sort_price_normal);
        ivTabSale.setImageResource(R.drawable.product_sort_sale_normal);
        
        // Besides the colors, this hides all four lists, so each caller has to show the chosen
        // list afterwards or none stays visible.
        mPullToRefreshListViewNews.setVisibility(View.GONE);
        mPullToRefreshListViewPrice.setVisibility(View.GONE);
        mPullToRefreshListViewSale.setVisibility(View.GONE);
        mPullToRefreshListViewPopular.setVisibility(View.GONE);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the thread that created the activity; every widget and list change requested by the
     * worker threads passes through here.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SHOW_PROGRESS_DIALOG:
                    try
                    {
                        // A dialog left from an earlier fetch is closed and released before the
                        // new one is made, so only one dialog is referenced; its text comes from
                        // msg.obj.
                        if (mProgressDialog != null)
                        {
                            if (mProgressDialog.isShowing())
                            {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(ProductSortListActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try
                    {
                        // msg.obj carries the error text; an exception while showing it is logged
                        // and the toast is skipped.
                        Utils.showToast(ProductSortListActivity.this, msg.obj.toString());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_VIEW:
                    
                    // The instanceof test comes first, so the empty REFRESH_VIEW sent on the
                    // offline path, which has no obj, never indexes loads. A reply whose arg2 is
                    // older than loads[arg1] keeps none of its rows and does not move the page.
                    try
                    {
                        // Rows and the page step are applied to the list and page counter of the
                        // fetch's type (arg1), the list instance its adapter holds, only if the
                        // fetch (arg2) is the last one started for that type.
                        if (msg.obj instanceof List && msg.arg2 == loads[msg.arg1])
                        {
                            if(msg.arg1 == 0)
                            {
                                mListNews.addAll((List<Goods>) msg.obj);
                                pageNews += msg.getData().getInt("advance");
                            }
                            else if(1 == msg.arg1)
                            {
                                mListPrice.addAll((List<Goods>) msg.obj);
                                pagePrices += msg.getData().getInt("advance");
                            }
                            else if(2 == msg.arg1)
                            {
                                mListSale.addAll((List<Goods>) msg.obj);
                                pageSale += msg.getData().getInt("advance");
                            }
                            else
                            {
                                // Any type other than 0 to 2 lands in this popular branch.
                                mListPopular.addAll((List<Goods>) msg.obj);
                                pagePopular += msg.getData().getInt("advance");
                            }
                        }
                        // All four adapters are then built or refreshed and every list's pull
                        // state is ended, whatever the fetch's type and whether its rows were
                        // kept. The first REFRESH_VIEW therefore attaches adapters to all four
                        // lists, even empty ones.
                        if (newsAdapter == null)
                        {
                            newsAdapter = new ProductAdapter(mListNews);
                            mPullToRefreshListViewNews.setAdapter(newsAdapter);
                        }
                        else
                        { 
                            newsAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewNews.onRefreshComplete();
                        
                        if (priceAdapter == null)
                        {
                            priceAdapter = new ProductAdapter(mListPrice);
                            mPullToRefreshListViewPrice.setAdapter(priceAdapter);
                        }
                        else
                        { 
                            priceAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewPrice.onRefreshComplete();
                        
                        if (saleAdapter == null)
                        {
                            saleAdapter = new ProductAdapter(mListSale);
                            mPullToRefreshListViewSale.setAdapter(saleAdapter);
                        }
                        else
                        { 
                            saleAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewSale.onRefreshComplete();
                        
                        if (popularAdapter == null)
                        {
                            popularAdapter = new ProductAdapter(mListPopular);
                            mPullToRefreshListViewPopular.setAdapter(popularAdapter);
                        }
                        else
                        { 
                            popularAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewPopular.onRefreshComplete();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // Rebinds or refreshes only the news list and ends its pull, leaving rows and page
                // counters unchanged.
                case REFRESH_VIEW_STORE:
                    
                    try{
                        if (newsAdapter == null)
                        {
                            newsAdapter = new ProductAdapter(mListNews);
                            mPullToRefreshListViewNews.setAdapter(newsAdapter);
                        }
                        else
                        { 
                            newsAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewNews.onRefreshComplete();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // Rebinds or refreshes only the price list and ends its pull, leaving rows and
                // page counters unchanged.
                case REFRESH_VIEW_PRODUCT:
                    
                    try
                    {
                        if (priceAdapter == null)
                        {
                            priceAdapter = new ProductAdapter(mListPrice);
                            mPullToRefreshListViewPrice.setAdapter(priceAdapter);
                        }
                        else
                        { 
                            priceAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshListViewPrice.onRefreshComplete();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try
                    {
                        // Only a dialog that is still showing is dismissed; the reference stays
                        // and is replaced by the next SHOW_PROGRESS_DIALOG.
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                        {
                            mProgressDialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Binds one tab's Goods list to list rows. It reads the list instance given at construction,
     * so rows appended to that list show after notifyDataSetChanged.
     */
    private class ProductAdapter extends BaseAdapter
    {
        private List<Goods> mListGoods;

        public ProductAdapter(List<Goods> mList)
        {
            this.mListGoods = mList;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return mListGoods == null ? 0 : mListGoods.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the Goods; the row click handler reads mListGoods
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	final int mPosition = position;
        	View view = convertView;
            // A recycled row view is reused as it is; only a missing one is inflated.
            if (convertView == null)
            {
                view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.list_item_product_sort, null);
            }
            // The holder is filled by view lookups on every call and is not stored on the view, so
            // it lives only for this binding.
            HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_title);
            holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);
            holderView.mTextViewSale = (TextView) view.findViewById(R.id.textview_item_sale);
            holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_pic);
            try
            {
                // A failure while binding, such as a position outside the list, is logged and the
                // view is returned as it stands.
                Goods goods = mListGoods.get(position);
                holderView.mTextViewName.setText(goods.getName());
                // Price and sales are shown as the server's strings; only the price gets a yen
                // sign in front.
                holderView.mTextViewPrice.setText("￥" + goods.getPrice());
                holderView.mTextViewSale.setText(goods.getSales());
                
                // The server's image path is appended to a fixed base address, with loader options
                // built from a drawable resource.
                ImageLoader.getInstance().displayImage("http://www.shop.example/" + goods.getImage(), holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
                
                // A new listener is set on every binding, so a recycled row opens the goods now at
                // its position. The id is read from the list at mPosition when the row is clicked.
                view.setOnClickListener(new OnClickListener()
                {
					
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent();
							intent.setClass(ProductSortListActivity.this, ProductDetailActivity.class);
							// The detail screen receives only the goods id, under its own key.
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListGoods.get(mPosition).getId());
							startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Per-call bundle of one row's views, filled and used within a single getView call.
     */
    private class HolderView
    {
        private TextView mTextViewName;
        private TextView mTextViewPrice;
        private TextView mTextViewSale;
        private ImageView mImageViewIcon;
    }

    /**
     * Fetches one page for one tab on a background thread and reports to myHandler. Every
     * construction in this class happens on the UI thread, where the constructor bumps loads for
     * the type; the handler compares against loads on that same thread.
     */
    private class GetGoodsListThread extends Thread 
    {
    	/**
    	 * The type selects the sort tab, 0 to 3. It decides which sort key, load count, page
    	 * counter and list a fetch uses.
    	 */
    	private int type = 0;
    	/**
    	 * The load number this thread claimed. It returns as arg2 so the handler can tell whether
    	 * a newer load for the type has started since.
    	 */
    	private final int load;
        /**
         *          0---新品 
         *          1---价格 
         *          2---销量 
         *          3---人气 
         */
        public GetGoodsListThread(int type)
        {
        	this.type = type;
        	// Example: the first news load sets loads[0] and load to 1; a second news load started
        	// before the first one replies makes loads[0] 2, so the first reply's arg2 of 1 no
        	// longer matches and its rows are dropped.
        	load = ++loads[type];
        }

        @Override
        public void run()
        {
            super.run();
            // Every run begins by showing the progress dialog and ends by posting
            // DISMISS_PROGRESS_DIALOG, on the offline path and the normal path alike.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);
            // success means the server answered with status 0; loaded stays empty and advance
            // stays 0 unless rows were parsed.
            boolean success = false;
            List<Goods> loaded = new ArrayList<Goods>();
            int advance = 0;
            String errorMsg = null;
            try
            {
                boolean b = Utils.getNetWorkStatus(ProductSortListActivity.this);
                // When offline, the thread shows the connection-error toast, sends REFRESH_VIEW
                // (lists redrawn as they were, pull ended), dismisses the dialog and returns.
                if (!b)
                {
                    errorMsg = resources.getString(R.string.connection_error);
                    Message msgError = new Message();
                    msgError.what = SHOW_TOAST_MESSAGE;
                    msgError.obj = errorMsg;
                    myHandler.sendMessage(msgError);
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    //取消进度条
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            }
            catch (Exception e)
            {
                // If the network check itself throws, the exception is logged and the fetch goes
                // ahead as if online.
                e.printStackTrace();
            }
            try
            {
            	String str = "";
            	// The page counter is read here on the worker thread when the request is built.
            	// All tabs ask for the same page size in descending order, sorted by add_time,
            	// price, sales or views for types 0 to 3.
            	if(type == 0)
            	{
            	    str = WrapperInterFace.goodsListByCategory(goodCategory.getId(), "", pageNews + "", MyApplication.DEFAULT_PAGE_COUNT + "", "add_time", "desc", "");
            	}
            	else if(1 == type)
            	{
            	    str = WrapperInterFace.goodsListByCategory(goodCategory.getId(), "", pagePrices + "", MyApplication.DEFAULT_PAGE_COUNT + "", "price", "desc", "");
            	}
            	else if(2 == type)
            	{
            	    str = WrapperInterFace.goodsListByCategory(goodCategory.getId(), "", pageSale + "", MyApplication.DEFAULT_PAGE_COUNT + "", "sales", "desc", "");
            	}
            	else
            	{
            	    str = WrapperInterFace.goodsListByCategory(goodCategory.getId(), "", pagePopular + "", MyApplication.DEFAULT_PAGE_COUNT + "", "views", "desc", "");
            	}
                // An empty response skips parsing, so success stays false and the failure path
                // below runs.
                if (!TextUtils.isEmpty(str))
                {
                    JSONObject jsonObject = new JSONObject(str);
                    int status = jsonObject.getInt("status");
                    // Status 0 marks success; any other status takes the server's error text for
                    // the toast.
                    if (status == 0)
                    {
                        success = true;
                        JSONArray jsonArrayResult = jsonObject.getJSONObject("result").getJSONArray("list");
                        for (int i = 0; i < jsonArrayResult.length(); i++)
                        {
                            // Each element becomes a Goods. optString yields an empty string for a
                            // missing key, so absent fields do not stop parsing.
                            JSONObject jsonObjectGood = (JSONObject) jsonArrayResult.get(i);
                            Goods goods = new Goods();
                            goods.setId(jsonObjectGood.optString("goods_id"));
                            goods.setStoreId(jsonObjectGood.optString("store_id"));
                            goods.setType(jsonObjectGood.optString("type"));
                            goods.setName(jsonObjectGood.optString("goods_name"));
                            goods.setCateId(jsonObjectGood.optString("cate_id"));
                            goods.setCateName(jsonObjectGood.optString("cate_name"));
                            goods.setBrand(jsonObjectGood.optString("brand"));
                            goods.setSpecQty(jsonObjectGood.optString("spec_qty"));
                            goods.setSpecName1(jsonObjectGood.optString("spec_name_1"));
                            goods.setSpecName2(jsonObjectGood.optString("spec_name_2"));
                            goods.setIfShow(jsonObjectGood.optString("if_show"));
                            goods.setClosed(jsonObjectGood.optString("closed"));
                            goods.setAddTime(jsonObjectGood.optString("add_time"));
                            goods.setRecommended(jsonObjectGood.optString("recommended"));
                            goods.setImage(jsonObjectGood.optString("default_image"));
                            goods.setSpecId(jsonObjectGood.optString("spec_id"));
                            goods.setSpec1(jsonObjectGood.optString("spec_1"));
                            goods.setSpec2(jsonObjectGood.optString("spec_2"));
                            goods.setColorRGB(jsonObjectGood.optString("color_rgb"));
                            goods.setPrice(jsonObjectGood.optString("price"));
                            goods.setStock(jsonObjectGood.optString("stock"));
                            goods.setStoreName(jsonObjectGood.optString("store_name"));
                            goods.setRegionId(jsonObjectGood.optString("region_id"));
                            goods.setRegionName(jsonObjectGood.optString("region_name"));
                            goods.setCreditValue(jsonObjectGood.optString("credit_value"));
                            goods.setSgrade(jsonObjectGood.optString("sgrade"));
                            goods.setViews(jsonObjectGood.optString("views"));
                            goods.setSales(jsonObjectGood.optString("sales"));
                            goods.setComments(jsonObjectGood.optString("comments"));
                            loaded.add(goods);
                        }
                        // The page counter moves on, in the handler, only when this page returned
                        // items. For example, page 1 with 10 items sets pageNews to 2. If page 2
                        // then comes back empty, pageNews stays 2 and the next pull-up asks for
                        // page 2 again.
                        if(jsonArrayResult != null && jsonArrayResult.length() > 0)
                        {
                        	advance = 1;
                        }
                    }
                    else
                    {
                        errorMsg = jsonObject.getString("error");
                    }
                }

            }
            catch (Exception e)
            {
                // Any request or parse failure, including a missing result or list key, is logged
                // and replaces errorMsg with the unknown-error text.
                e.printStackTrace();
                errorMsg = resources.getString(R.string.error_unknow);
            }
            if (!success)
            {
                // On failure the toast is posted before the refresh message, so it shows ahead of
                // the list update.
                Message msgError = new Message();
                msgError.what = SHOW_TOAST_MESSAGE;
                msgError.obj = errorMsg;
                myHandler.sendMessage(msgError);
            }
            //刷新View
            Message done = myHandler.obtainMessage(REFRESH_VIEW, type, load, loaded);
            // REFRESH_VIEW is posted on success and on failure alike, with the type as arg1, the
            // load number as arg2 and the parsed rows, possibly none, as obj. advance travels in
            // the data bundle so the handler moves the page only for the latest load.
            done.getData().putInt("advance", advance);
            done.sendToTarget();
            //取消进度条
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }
}
