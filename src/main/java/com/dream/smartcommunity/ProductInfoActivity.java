/*
 * Shows one product passed in the starting intent as a serialized Goods: a header with name,
 * price, number and sales, a main image, a web page for the description, and three tabbed
 * pull-to-refresh lists of comments, consultations and sale records. Each list page is fetched by
 * a background thread that calls WrapperInterFace, parses the JSON reply into its own list and
 * posts it to myHandler. The handler runs on the main thread and appends the rows and moves that
 * tab's time cursor only when the message carries the newest load number. onCreate must read goods
 * before initViews and the first REFRESH_VIEW, since the threads and the header read it.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.GoodsComment;
import com.dream.smartcommunity.model.GoodsConsult;
import com.dream.smartcommunity.model.GoodsImage;
import com.dream.smartcommunity.model.GoodsSaleRecord;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes handled by myHandler. Worker threads send these instead of touching views,
	 * because views and the row lists are changed only on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 5;
	private static final int REFRESH_COMMENT_VIEW = 6;
	private static final int REFRESH_SALE_RECORD_VIEW = 7;
	private static final int REFRESH_CONSULT_VIEW = 8;
	
	/**
	 * Key under which the caller stores a serializable Goods extra; onCreate reads it.
	 */
	public static String INTENT_KEY_GOODS = "goods";
	private ProgressDialog mProgressDialog;
	private TextView tvTitle,tvBack;
	private TextView tvProductTitle;
	private TextView tvPrice,tvProductNum,tvPriceReference;
	private ImageView ivPic;
	private WebView webViewInfo;
	private PullToRefreshListView pullToRefreshListViewComents,pullToRefreshListViewZhixun,pullToRefreshListViewSaleRecord;
	private InfoAdapter infoAdapter;
	private Goods goods;
	/**
	 * Starts empty and is replaced by the goods' image list in onCreate; stays empty if goods
	 * can't be read.
	 */
	private List<GoodsImage> mListGoodsImage=new ArrayList<GoodsImage>();
	
	/**
	 * Paging cursors in Unix seconds, one per tab. They start at the creation time, so the first
	 * fetch asks for rows before now; each pull-down resets its cursor to the current time, and
	 * each accepted page sets it to the server's last_time.
	 */
	private long lastTimeComment = System.currentTimeMillis() / 1000;
	private long lastTimeZhixun = System.currentTimeMillis() / 1000;
	private long lastTimeSaleRecord = System.currentTimeMillis() / 1000;
	/**
	 * The number of loads started for each tab. Only the last one's rows and cursor are taken, so
	 * a load still running when a pull or a return to that tab starts another adds nothing.
	 */
	private int loadsComment = 0;
	private int loadsZhixun = 0;
	private int loadsSaleRecord = 0;
	/**
	 * These lists are changed only on the main thread: cleared by the pull-down listeners,
	 * appended by the handler, and read by the adapters. The threads build separate lists.
	 */
	private List<GoodsComment> mListComments=new ArrayList<GoodsComment>();
	private List<GoodsConsult> mListConsult=new ArrayList<GoodsConsult>();
	private List<GoodsSaleRecord> mListSaleRecord=new ArrayList<GoodsSaleRecord>();
	/**
	 * Created by the handler on the first result for a tab and set to null by a pull-down, so the
	 * next result installs a fresh adapter on the emptied list.
	 */
	private CommentAdapter commentAdapter;
	private ConsultAdapter consultAdapter;
	private SaleRecordAdapter saleRecordAdapter;
	private TextView tvTabProductIntro,tvTabProductComment,tvTabProductConsult,tvTabSaleRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info_activity);
		try {
			// If the extra is missing, goods is null and the next line throws into the catch, so
			// mListGoodsImage stays the empty list.
			goods = (Goods) getIntent().getSerializableExtra(INTENT_KEY_GOODS);
			mListGoodsImage=goods.getmListGoodsImage();
			LogUtils.logDebug("******goods image size="+mListGoodsImage.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		// The header is filled through the handler, so it runs in a later main-thread pass after
		// onCreate returns and the views are bound.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	private void initViews() {
		tvBack=(TextView) this.findViewById(R.id.textview_back);
		tvTitle=(TextView) this.findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("商品详情");
		tvProductTitle=(TextView) this.findViewById(R.id.textview_product_name);
		tvProductNum=(TextView) this.findViewById(R.id.textview_product_num);
		tvPrice=(TextView) this.findViewById(R.id.textview_price);
		tvPriceReference=(TextView) this.findViewById(R.id.textview_price_reference);
		tvTabProductIntro=(TextView) this.findViewById(R.id.textview_product_intro);
		tvTabProductComment=(TextView) this.findViewById(R.id.textview_product_comment);
		tvTabProductConsult=(TextView) this.findViewById(R.id.textview_product_consult);
		tvTabSaleRecord=(TextView) this.findViewById(R.id.textview_sale_record);
		ivPic=(ImageView) this.findViewById(R.id.imageview_pic);
		
		tvTabProductComment.setOnClickListener(this);
		tvTabProductConsult.setOnClickListener(this);
		tvTabProductIntro.setOnClickListener(this);
		tvTabSaleRecord.setOnClickListener(this);
		
		webViewInfo=(WebView) this.findViewById(R.id.webview_info);
		// JavaScript is on for the description page that REFRESH_VIEW loads into this view.
		webViewInfo.getSettings().setJavaScriptEnabled(true);
		pullToRefreshListViewComents=(PullToRefreshListView) findViewById(R.id.pull_refresh_list_comments);
		// Pull-down restarts the comment list from the current time; pull-up fetches the next page
		// from the cursor left by the last accepted page.
		pullToRefreshListViewComents.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// The list is cleared and the adapter detached before the thread starts, so the
				// handler's null check builds a new adapter. Building the thread also raises
				// loadsComment, so any older comment load still running gets its reply dropped.
				mListComments.clear();
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
					commentAdapter = null;
					pullToRefreshListViewComents.setAdapter(null);
				}
				lastTimeComment = System.currentTimeMillis() / 1000;
				new GetCommentsListThread().start();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// No clearing here, so the next page is appended below the rows already shown.
				new GetCommentsListThread().start();
			}
        });
		pullToRefreshListViewZhixun=(PullToRefreshListView) findViewById(R.id.pull_refresh_list_zhixun);
		// Same refresh rules as the comment list, for consultations, with lastTimeZhixun and
		// loadsZhixun.
		pullToRefreshListViewZhixun.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				mListConsult.clear();
				if (consultAdapter != null) {
					consultAdapter.notifyDataSetChanged();
					consultAdapter = null;
					pullToRefreshListViewZhixun.setAdapter(null);
				}
				lastTimeZhixun = System.currentTimeMillis() / 1000;
				new GetConsultListThread().start();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetConsultListThread().start();
			}
        });
		pullToRefreshListViewSaleRecord=(PullToRefreshListView) findViewById(R.id.pull_refresh_list_sale_record);
		// Same refresh rules as the comment list, for sale records, with lastTimeSaleRecord and
		// loadsSaleRecord.
		pullToRefreshListViewSaleRecord.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				mListSaleRecord.clear();
				if (saleRecordAdapter != null) {
					saleRecordAdapter.notifyDataSetChanged();
					saleRecordAdapter = null;
					pullToRefreshListViewSaleRecord.setAdapter(null);
				}
				lastTimeSaleRecord = System.currentTimeMillis() / 1000;
				new GetSaleRecordListThread().start();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetSaleRecordListThread().start();
			}
        });
		// The intro tab's web view is shown first; the three lists stay hidden until their tab is
		// picked.
		webViewInfo.setVisibility(View.VISIBLE);
		pullToRefreshListViewComents.setVisibility(View.GONE);
		pullToRefreshListViewSaleRecord.setVisibility(View.GONE);
		pullToRefreshListViewZhixun.setVisibility(View.GONE);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_product_comment:
				resetTab();
				tvTabProductComment.setTextColor(getResources().getColor(R.color.black));
				pullToRefreshListViewComents.setVisibility(View.VISIBLE);
				if(mListComments==null||mListComments.size()<1){
					new GetCommentsListThread().start();
				}
				break;
			case R.id.textview_product_intro:
				resetTab();
				tvTabProductIntro.setTextColor(getResources().getColor(R.color.black));
				webViewInfo.setVisibility(View.VISIBLE);
				break;
			case R.id.textview_product_consult:
				resetTab();
				tvTabProductConsult.setTextColor(getResources().getColor(R.color.black));
				pullToRefreshListViewZhixun.setVisibility(View.VISIBLE);
				if(mListConsult==null||mListConsult.size()<1){
					new GetConsultListThread().start();
				}
				break;
			case R.id.textview_sale_record:
				resetTab();
				tvTabSaleRecord.setTextColor(getResources().getColor(R.color.black));
				pullToRefreshListViewSaleRecord.setVisibility(View.VISIBLE);
				if(mListSaleRecord==null||mListSaleRecord.size()<1){
					new GetSaleRecordListThread().start();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Grays all four tab labels and hides all four content views, so each onClick case needs to
	 * show only its own view.
	 */
	private void resetTab() {
		tvTabProductIntro.setTextColor(getResources().getColor(R.color.gray_text));
		tvTabProductComment.setTextColor(getResources().getColor(R.color.gray_text));
		tvTabProductConsult.setTextColor(getResources().getColor(R.color.gray_text));
		tvTabSaleRecord.setTextColor(getResources().getColor(R.color.gray_text));

		webViewInfo.setVisibility(View.GONE);
		pullToRefreshListViewComents.setVisibility(View.GONE);
		pullToRefreshListViewSaleRecord.setVisibility(View.GONE);
		pullToRefreshListViewZhixun.setVisibility(View.GONE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
				case 1:
					Bundle bundle=data.getExtras();
					String orderId=bundle.getString("result");
					if(TextUtils.isEmpty(orderId)){
						Utils.showToast(ProductInfoActivity.this, getString(R.string.scan_retry));
					}else{
						Utils.showToast(ProductInfoActivity.this, orderId);
					}
					break;
				default:
					break;
			}
		}
	}
	private class HolderViewInfo{
		private TextView mTextViewText;
		private ImageView mImageViewPic;
	}
	private class InfoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListGoodsImage==null?0:mListGoodsImage.size();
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
			View view=null;
			final int mPosition=position;
			if(convertView==null){
				view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_home_top_ad, null);
			}else{
				view=convertView;
			}
			HolderViewInfo holderViewInfo=new HolderViewInfo();
			holderViewInfo.mTextViewText=(TextView) view.findViewById(R.id.textview_item_guide);
			holderViewInfo.mImageViewPic=(ImageView) view.findViewById(R.id.imageview_item_guide);
			try {
				GoodsImage goodsImage=mListGoodsImage.get(mPosition);
				holderViewInfo.mTextViewText.setText("");
				ImageLoader.getInstance().displayImage("http://www.shop.example/"+goodsImage.getThumbnail(), holderViewInfo.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	private class HolderViewComment{
		private TextView mTextViewName,mTextViewDescript,mTextViewTitle,mTextViewTime;
	}
	/**
	 * Binds mListComments to rows. getItem and getItemId both return the position, not the row
	 * object.
	 */
	private class CommentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListComments==null?0:mListComments.size();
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
			View view=null;
			final int mPosition=position;
			if(convertView==null){
				view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_product_info_comment, null);
			}else{
				view=convertView;
			}
			// The holder is not stored on the view, so the four lookups run on every call, for new
			// and recycled rows alike.
			HolderViewComment holderViewComment=new HolderViewComment();
			holderViewComment.mTextViewName=(TextView) view.findViewById(R.id.textview_item_name);
			holderViewComment.mTextViewDescript=(TextView) view.findViewById(R.id.textview_item_descript);
			holderViewComment.mTextViewTitle=(TextView) view.findViewById(R.id.textview_item_title);
			holderViewComment.mTextViewTime=(TextView) view.findViewById(R.id.textview_item_time);
			try {
				GoodsComment goodsComment=mListComments.get(mPosition);
				holderViewComment.mTextViewDescript.setText(goodsComment.getSpecification());
				holderViewComment.mTextViewTitle.setText(goodsComment.getComment());
				// The stored time is seconds as a string, multiplied by 1000 for milliseconds; for
				// example "1500000000" becomes 1500000000000 ms before being formatted as a date.
				// A non-numeric time throws into the catch before the name is set, so that row's
				// name line is not updated.
				holderViewComment.mTextViewTime.setText(TimeUtil.longToString((long)Long.parseLong(goodsComment.getTime())*1000, "yyyy-MM-dd"));
				String name=goodsComment.getUserName();
				// Masks the user name. Two characters keep the first plus "***"; longer names keep
				// the first, "***" and the second-to-last character, so "abcdef" becomes "a***e".
				// Names of zero or one character are shown unchanged, and a null name throws into
				// the catch.
				if(name.length()==2){
					name=name.substring(0, 1)+"***";
				}else if(name.length()>2){
					name=name.substring(0, 1)+"***"+name.substring(name.length()-2, name.length()-1);
				}
				holderViewComment.mTextViewName.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	private class HolderViewConsult{
		private TextView mTextViewQuestion,mTextViewReply,mTextViewName,mTextViewTime;
	}
	/**
	 * Binds mListConsult rows: labelled question and reply, the poster's name, and a date from
	 * time_post. The seconds-to-date step works as in CommentAdapter, and a parse failure leaves
	 * the name line unset.
	 */
	private class ConsultAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListConsult==null?0:mListConsult.size();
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
			View view=null;
			final int mPosition=position;
			if(convertView==null){
				view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_product_info_consult, null);
			}else{
				view=convertView;
			}
			HolderViewConsult holderViewConsult=new HolderViewConsult();
			holderViewConsult.mTextViewName=(TextView) view.findViewById(R.id.textview_item_name);
			holderViewConsult.mTextViewQuestion=(TextView) view.findViewById(R.id.textview_item_question);
			holderViewConsult.mTextViewReply=(TextView) view.findViewById(R.id.textview_item_reply);
			holderViewConsult.mTextViewTime=(TextView) view.findViewById(R.id.textview_item_time);
			try {
				GoodsConsult goodsConsult=mListConsult.get(mPosition);
				holderViewConsult.mTextViewQuestion.setText("【咨询内容】 "+goodsConsult.getQuestionContent());
				holderViewConsult.mTextViewReply.setText("【回复】 "+goodsConsult.getReplyContent());
				holderViewConsult.mTextViewTime.setText(TimeUtil.longToString((long)Long.parseLong(goodsConsult.getTimePost())*1000, "yyyy-MM-dd"));
				holderViewConsult.mTextViewName.setText(goodsConsult.getUserName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	private class HolderViewSaleRecord{
		private TextView mTextViewBuyer,mTextViewDescript,mTextViewPrice,mTextViewQuantity,mTextViewTime;
	}
	/**
	 * Binds mListSaleRecord rows with labelled price, quantity, purchase date and specification.
	 */
	private class SaleRecordAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListSaleRecord==null?0:mListSaleRecord.size();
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
			View view=null;
			final int mPosition=position;
			if(convertView==null){
				view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_product_info_sale_record, null);
			}else{
				view=convertView;
			}
			HolderViewSaleRecord holderViewSaleRecord= new HolderViewSaleRecord();
			holderViewSaleRecord.mTextViewBuyer=(TextView) view.findViewById(R.id.textview_item_buyer);
			holderViewSaleRecord.mTextViewPrice=(TextView) view.findViewById(R.id.textview_item_price);
			holderViewSaleRecord.mTextViewQuantity=(TextView) view.findViewById(R.id.textview_item_quantity);
			holderViewSaleRecord.mTextViewDescript=(TextView) view.findViewById(R.id.textview_item_descript);
			holderViewSaleRecord.mTextViewTime=(TextView) view.findViewById(R.id.textview_item_time);
			try {
				GoodsSaleRecord goodsSaleRecord=mListSaleRecord.get(mPosition);
				holderViewSaleRecord.mTextViewBuyer.setText(goodsSaleRecord.getUserName());
				holderViewSaleRecord.mTextViewPrice.setText("￥ "+goodsSaleRecord.getPrice());
				holderViewSaleRecord.mTextViewQuantity.setText("数量 : "+goodsSaleRecord.getQuantity());
				// The date is set before the specification, so a non-numeric time throws into the
				// catch and leaves the specification line unset.
				holderViewSaleRecord.mTextViewTime.setText("购买时间: "+TimeUtil.longToString((long)Long.parseLong(goodsSaleRecord.getTime())*1000, "yyyy-MM-dd"));
				holderViewSaleRecord.mTextViewDescript.setText("属性: "+goodsSaleRecord.getSpecification());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Every view change
	 * and every change to the row lists and cursors made by the threads passes through it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// With goods null the header is skipped, but the next line dereferences goods
					// and throws into the catch, so neither the page nor the image loads.
					if(goods!=null){
						tvProductTitle.setText(goods.getName());
						tvPrice.setText("￥ "+goods.getPrice());
						tvProductNum.setText("商品编号: "+goods.getId());
						tvPriceReference.setText(String.format("售出%1$s件", goods.getSales()));
					}
					
					// Both URLs are built by putting the shop host in front of the relative paths
					// held in goods.
					webViewInfo.loadUrl("http://www.shop.example/"+goods.getDescription());
					ImageLoader.getInstance().displayImage("http://www.shop.example/"+goods.getImage(), ivPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Only one dialog is kept: any dialog already showing is dismissed and
					// replaced. Each load sends one SHOW and one DISMISS, so with two loads
					// running the first to finish closes the dialog while the other is still
					// working.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(ProductInfoActivity.this, (String) msg.obj);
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
					// msg.obj is null when a thread got an empty reply; toString then throws into
					// the catch, and no toast appears.
					Utils.showToast(ProductInfoActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_COMMENT_VIEW:
				try {
					// Rows are taken only from the newest comment load. For example, if a pull-up
					// starts load 3 while load 2 is running, load 2 replies with arg1 = 2, which
					// is not 3, so its rows and cursor are dropped. The offline path's empty
					// message has a null obj and fails the instanceof test.
					if (msg.obj instanceof List && msg.arg1 == loadsComment) {
						mListComments.addAll((List<GoodsComment>) msg.obj);
						// An empty bundle (a failed load or a bad last_time) has no "last_time",
						// so the default keeps the current cursor.
						lastTimeComment = msg.getData().getLong("last_time", lastTimeComment);
					}
					// The adapter step and onRefreshComplete run for every message, accepted or
					// dropped, so any reply, including a stale one, ends the pull indicator.
					if (commentAdapter == null) {
						commentAdapter = new CommentAdapter();
						pullToRefreshListViewComents.setAdapter(commentAdapter);
					} else {
						commentAdapter.notifyDataSetChanged();
					}
					pullToRefreshListViewComents.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_SALE_RECORD_VIEW:
				try {
					if (msg.obj instanceof List && msg.arg1 == loadsSaleRecord) {
						mListSaleRecord.addAll((List<GoodsSaleRecord>) msg.obj);
						lastTimeSaleRecord = msg.getData().getLong("last_time", lastTimeSaleRecord);
					}
					if (saleRecordAdapter == null) {
						saleRecordAdapter = new SaleRecordAdapter();
						pullToRefreshListViewSaleRecord.setAdapter(saleRecordAdapter);
					} else {
						saleRecordAdapter.notifyDataSetChanged();
					}
					pullToRefreshListViewSaleRecord.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_CONSULT_VIEW:
				try {
					if (msg.obj instanceof List && msg.arg1 == loadsZhixun) {
						mListConsult.addAll((List<GoodsConsult>) msg.obj);
						lastTimeZhixun = msg.getData().getLong("last_time", lastTimeZhixun);
					}
					if (consultAdapter == null) {
						consultAdapter = new ConsultAdapter();
						pullToRefreshListViewZhixun.setAdapter(consultAdapter);
					} else {
						consultAdapter.notifyDataSetChanged();
					}
					pullToRefreshListViewZhixun.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each click or pull starts a new thread. Two fetches can overlap, but only the last one
	 * started adds to mListComments and moves lastTimeComment, through the handler.
	 */
	private class GetCommentsListThread extends Thread {
		/**
		 * The load number is taken in the field initializer, so it is assigned when the thread
		 * object is built in a listener on the main thread, not in run. The counter is therefore
		 * raised on the same thread that compares it in the handler.
		 */
		private final int load = ++loadsComment;

		@Override
		public void run() {
			super.run();
			// The progress dialog is requested first, so it shows before the network check and the
			// fetch.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean b;
			String message = null;
			boolean success = false;
			try {
				b = Utils.getNetWorkStatus(ProductInfoActivity.this);
				if (!b) {// 判断网络是否可用
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					// This early return sends REFRESH_COMMENT_VIEW, so a pull started while offline
					// is still completed by this thread.
					myHandler.sendEmptyMessage(REFRESH_COMMENT_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// The rows and the new cursor belong to this thread alone and reach the main thread
			// together in a single message.
			List<GoodsComment> loaded = new ArrayList<GoodsComment>();
			Bundle cursor = new Bundle();
			try {
				// Asks for DEFAULT_PAGE_COUNT rows, passed as a string, before lastTimeComment as
				// read at this moment on the worker thread.
				String result = WrapperInterFace.goodsComments(goods.getId(), MyApplication.DEFAULT_PAGE_COUNT + "",
						lastTimeComment);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// success is set as soon as the status is 0, before the body is parsed. An
						// exception after this point sets message but sends no toast, because the
						// toast step below checks only success.
						success = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							GoodsComment community = new GoodsComment();
							community.setGoodsId(jsonObjectCommunity.optString("goods_id"));
							community.setGoodsName(jsonObjectCommunity.optString("goods_name"));
							community.setSpecification(jsonObjectCommunity.optString("specification"));
							community.setEvaluation(jsonObjectCommunity.optString("evaluation"));
							community.setComment(jsonObjectCommunity.optString("comment"));
							community.setTime(jsonObjectCommunity.optString("evaluation_time"));
							community.setUserName(jsonObjectCommunity.optString("user_name"));
							// Rows are collected here and added to mListComments by the handler.
							loaded.add(community);
						}
						String time = jsonObject2.optString("last_time");
						// The server's last_time becomes the cursor for the next pull-up, set by the
						// handler with the rows, so each page continues where the previous one
						// ended. A missing or non-numeric value throws here after the rows were
						// already appended, so that page stays in the list but the toast reports an
						// unknown error.
						cursor.putLong("last_time", Long.parseLong(time));
					} else {
						// A non-zero status toasts the server's error text; a reply without an
						// "error" key throws, and the unknown-error string is used instead.
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			// The toast is sent only when success is still false: after an empty reply (message
			// stays null), a non-zero status, or an exception before the status was read.
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// This message is sent on failure too, with whatever rows were collected, so the pull
			// indicator is always completed. arg1 carries this thread's load number for the
			// handler's check.
			Message done = myHandler.obtainMessage(REFRESH_COMMENT_VIEW, load, 0, loaded);
			done.setData(cursor);
			done.sendToTarget();
			// Sent after the result message, so the dialog closes after the list has been updated.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	};
	/**
	 * Same steps as GetCommentsListThread for consultations: it reads and advances lastTimeZhixun,
	 * stamps loadsZhixun and replies with REFRESH_CONSULT_VIEW.
	 */
	private class GetConsultListThread extends Thread {
		private final int load = ++loadsZhixun;

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean b;
			String message = null;
			boolean success = false;
			try {
				b = Utils.getNetWorkStatus(ProductInfoActivity.this);
				if (!b) {// 判断网络是否可用
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_CONSULT_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			List<GoodsConsult> loaded = new ArrayList<GoodsConsult>();
			Bundle cursor = new Bundle();
			try {
				String result = WrapperInterFace.goodsConsult(goods.getId(), MyApplication.DEFAULT_PAGE_COUNT + "",
						lastTimeZhixun);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							GoodsConsult community = new GoodsConsult();
							community.setQuestionContent(jsonObjectCommunity.optString("question_content"));
							community.setReplyContent(jsonObjectCommunity.optString("reply_content"));
							community.setUserName(jsonObjectCommunity.optString("user_name"));
							// time_reply is stored, but ConsultAdapter shows only time_post.
							community.setTimePost(jsonObjectCommunity.optString("time_post"));
							community.setTimeReply(jsonObjectCommunity.optString("time_reply"));
							loaded.add(community);
						}
						String time = jsonObject2.optString("last_time");
						cursor.putLong("last_time", Long.parseLong(time));
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			Message done = myHandler.obtainMessage(REFRESH_CONSULT_VIEW, load, 0, loaded);
			done.setData(cursor);
			done.sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	};
	/**
	 * Same steps as GetCommentsListThread for sale records: it reads and advances
	 * lastTimeSaleRecord, stamps loadsSaleRecord and replies with REFRESH_SALE_RECORD_VIEW.
	 */
	private class GetSaleRecordListThread extends Thread {
		private final int load = ++loadsSaleRecord;

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean b;
			String message = null;
			boolean success = false;
			try {
				b = Utils.getNetWorkStatus(ProductInfoActivity.this);
				if (!b) {// 判断网络是否可用
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_SALE_RECORD_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			List<GoodsSaleRecord> loaded = new ArrayList<GoodsSaleRecord>();
			Bundle cursor = new Bundle();
			try {
				String result = WrapperInterFace.goodsOrderLog(goods.getId(), MyApplication.DEFAULT_PAGE_COUNT + "",
						lastTimeSaleRecord);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObject2.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							GoodsSaleRecord community = new GoodsSaleRecord();
							community.setGoodsId(jsonObjectCommunity.optString("goods_id"));
							community.setGoodsName(jsonObjectCommunity.optString("goods_name"));
							community.setSpecification(jsonObjectCommunity.optString("specification"));
							community.setEvaluation(jsonObjectCommunity.optString("evaluation"));
							community.setPrice(jsonObjectCommunity.optString("price"));
							// finished_time becomes the row's time, which SaleRecordAdapter shows
							// as the purchase date.
							community.setTime(jsonObjectCommunity.optString("finished_time"));
							community.setQuantity(jsonObjectCommunity.optString("quantity"));
							community.setUserName(jsonObjectCommunity.optString("user_name"));
							loaded.add(community);
						}
						String time = jsonObject2.optString("last_time");
						cursor.putLong("last_time", Long.parseLong(time));
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			if (!success) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			Message done = myHandler.obtainMessage(REFRESH_SALE_RECORD_VIEW, load, 0, loaded);
			done.setData(cursor);
			done.sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	};
}
