/*
 * Lets the user rate each goods line of one order and send all ratings in one request. onCreate
 * reads the store and goods list from the intent, falling back to empty objects, then posts
 * REFRESH_VIEW so the handler builds one OrderEvaluation per goods item. The adapter draws each
 * row from that map, and the rating, comment and submit listeners write back to it or start
 * SubmitEvaluationThread. That thread turns the map into a JSON array, calls the server and
 * reports back only through myHandler messages. resultCode carries the outcome back to the calling
 * activity on back press or success.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.OrderEvaluation;
import com.dream.smartcommunity.model.OrderGoods;
import com.dream.smartcommunity.model.OrderStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderEvaluationActivity extends BaseActivity implements OnClickListener{
	private TextView tvBack,tvTitle;
	private PullToRefreshListView mPullToRefreshListViewCommunityNews;
	private CommunityNewsAdapter communityNewsAdapter;
	public static String INTENT_KEY_ORDER_STORE="order_store";
	public static String INTENT_KEY_ORDER_GOODS="order_goods";
	private OrderStore orderStore;
	private List<OrderGoods> mListOrderGoods=new ArrayList<OrderGoods>();
	/**
	 * Keys are list positions as strings ("0".."n-1") matching mListOrderGoods indexes; submission
	 * reads them by counting from 0 to size-1, so the keys must stay contiguous.
	 */
	private Map<String,OrderEvaluation> hashMapEvaluation=new HashMap<String, OrderEvaluation>();
	private Resources resources;
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes handled by myHandler; the background thread uses them to get UI work done on
	 * the main thread.
	 */
	private static final int REFRESH_VIEW=1; 
	private static final int SHOW_PROGRESS_DIALOG=2;
	private static final int DISMISS_PROGRESS_DIALOG=3;
	private static final int SHOW_TOAST_MESSAGE=4;
	private static final int EVALUATION_SUCCESS=5;
	private ProgressBar progressBar;
	/**
	 * Starts at 0, which equals RESULT_CANCELED, and becomes RESULT_OK only after the server
	 * returns status 0, so a back press after a successful submit still reports success.
	 */
	private int resultCode=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_evaluation_activity);
		// If reading an extra throws, the field keeps its previous value and the null checks below
		// supply an empty store or list.
		try{
			orderStore=(OrderStore)getIntent().getSerializableExtra(INTENT_KEY_ORDER_STORE);
			mListOrderGoods=getIntent().getParcelableArrayListExtra(INTENT_KEY_ORDER_GOODS);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(orderStore==null){
			orderStore=new OrderStore();
		}
		if(mListOrderGoods==null){
			mListOrderGoods=new ArrayList<OrderGoods>();
		}
		resources=getResources();
		initViews();
		// Posting instead of calling runs the map build and adapter setup after onCreate returns.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	private void initViews(){
		tvBack=(TextView)findViewById(R.id.textview_back);
		tvTitle=(TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("订单评价");
		mPullToRefreshListViewCommunityNews=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is turned off, so the list only changes through REFRESH_VIEW and adapter
		// notifications.
		mPullToRefreshListViewCommunityNews.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.textview_back:
				// Returns 0 unless a submission has already succeeded.
				setResult(resultCode);
				finish();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Created in a field initializer during activity construction on the main thread, so it
	 * handles messages there; every UI change from SubmitEvaluationThread goes through it.
	 */
	private Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case REFRESH_VIEW:
				try{
					// Rebuilding from scratch resets every rating to "3" and every comment to
					// empty, so any REFRESH_VIEW discards what the user entered.
					hashMapEvaluation.clear();
					for(int i=0;i<mListOrderGoods.size();i++){
						OrderEvaluation orderEvaluation=new OrderEvaluation();
						orderEvaluation.setEvaluation("3");
						orderEvaluation.setRecId(mListOrderGoods.get(i).getRecId());
						orderEvaluation.setComment("");
						// With three goods the keys are "0", "1" and "2", each holding that item's
						// rec id.
						hashMapEvaluation.put(i+"", orderEvaluation);
					}
					// The adapter is created and attached once; later refreshes only notify it.
					if(communityNewsAdapter==null){
						communityNewsAdapter=new CommunityNewsAdapter();
						mPullToRefreshListViewCommunityNews.setAdapter(communityNewsAdapter);
					}else{
						communityNewsAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewCommunityNews.onRefreshComplete();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// Dismisses and drops any earlier dialog first, so at most one progress dialog
					// is on screen.
					if(mProgressDialog!=null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog=null;
					}
					mProgressDialog=Utils.getProgressDialog(OrderEvaluationActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if(mProgressDialog!=null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(OrderEvaluationActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case EVALUATION_SUCCESS:
				try{
					// resultCode was already set to RESULT_OK by the thread before this message
					// was sent, so both exit paths report the same value.
					setResult(RESULT_OK);
					OrderEvaluationActivity.this.finish();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Adapts mListOrderGoods to rows; getItem and getItemId both just return the position, and the
	 * row state comes from hashMapEvaluation.
	 */
	private class CommunityNewsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListOrderGoods==null?0:mListOrderGoods.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int mPosition=position;
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused, so listeners and
			// the TextWatcher are attached to a fresh view each time.
			convertView=inflater.inflate(R.layout.list_item_order_evaluation, null);
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle=(TextView)convertView.findViewById(R.id.textview_item_title);
			holderView.mImageViewGoodEvaluation=(ImageView)convertView.findViewById(R.id.imageview_item_good_evaluation);
			holderView.mImageViewMiddleEvaluation=(ImageView)convertView.findViewById(R.id.imageview_item_middle_evaluation);
			holderView.mImageViewBadEvaluation=(ImageView)convertView.findViewById(R.id.imageview_item_bad_evaluation);
			holderView.mTextViewSubmitEvaluation=(TextView)convertView.findViewById(R.id.textview_item_submit_evaluation);
			holderView.mEdittextEvaluation=(EditText)convertView.findViewById(R.id.edittext_item_evaluation);
			holderView.mImageViewIcon=(ImageView)convertView.findViewById(R.id.imageview_item_icon);
			try{
				OrderGoods orderGoods=mListOrderGoods.get(mPosition);
				OrderEvaluation orderEvaluation=hashMapEvaluation.get(mPosition+"");
				holderView.mTextViewTitle.setText(orderGoods.getName());
				// The comment is restored before the TextWatcher is added, so this setText does
				// not trigger a write back into the map.
				holderView.mEdittextEvaluation.setText(orderEvaluation.getComment());
				// Only the last row shows the submit control, e.g. with three goods only position
				// 2.
				if(mPosition==mListOrderGoods.size()-1){
					holderView.mTextViewSubmitEvaluation.setVisibility(View.VISIBLE);
				}else{
					holderView.mTextViewSubmitEvaluation.setVisibility(View.GONE);
				}
				// The rating string picks which of the three images is highlighted: "1" bad, "2"
				// middle, "3" good. Any other number leaves the layout's images, and a non-numeric
				// value throws and is caught below, leaving the rest of the row unbound.
				switch(Integer.parseInt(orderEvaluation.getEvaluation())){
				case 1:
					holderView.mImageViewGoodEvaluation.setImageResource(R.drawable.evaluation_good_normal);
					holderView.mImageViewMiddleEvaluation.setImageResource(R.drawable.evaluation_middle_normal);
					holderView.mImageViewBadEvaluation.setImageResource(R.drawable.evaluation_bad_select);
					break;
				case 2:
					holderView.mImageViewGoodEvaluation.setImageResource(R.drawable.evaluation_good_normal);
					holderView.mImageViewMiddleEvaluation.setImageResource(R.drawable.evaluation_middle_select);
					holderView.mImageViewBadEvaluation.setImageResource(R.drawable.evaluation_bad_normal);
					break;
				case 3:
					holderView.mImageViewGoodEvaluation.setImageResource(R.drawable.evaluation_good_select);
					holderView.mImageViewMiddleEvaluation.setImageResource(R.drawable.evaluation_middle_normal);
					holderView.mImageViewBadEvaluation.setImageResource(R.drawable.evaluation_bad_normal);
					break;
				}
				// The image URL is a fixed host prefix followed by the goods' image path; the
				// options supply a placeholder drawable.
				ImageLoader.getInstance().displayImage("http://www.shop-images.example/"+orderGoods.getImage(), holderView.mImageViewIcon, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				holderView.mImageViewGoodEvaluation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							OrderEvaluation orderEvaluation=hashMapEvaluation.get(mPosition+"");
							orderEvaluation.setEvaluation("3");
							hashMapEvaluation.put(mPosition+"", orderEvaluation);
							// Notifying rebinds every row, so the highlighted image moves;
							// comments survive because each edit is already stored in the map.
							communityNewsAdapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				holderView.mImageViewMiddleEvaluation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							OrderEvaluation orderEvaluation=hashMapEvaluation.get(mPosition+"");
							orderEvaluation.setEvaluation("2");
							hashMapEvaluation.put(mPosition+"", orderEvaluation);
							communityNewsAdapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				holderView.mImageViewBadEvaluation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							OrderEvaluation orderEvaluation=hashMapEvaluation.get(mPosition+"");
							orderEvaluation.setEvaluation("1");
							hashMapEvaluation.put(mPosition+"", orderEvaluation);
							communityNewsAdapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				holderView.mEdittextEvaluation.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						try{
							OrderEvaluation orderEvaluation=hashMapEvaluation.get(mPosition+"");
							orderEvaluation.setComment(s.toString());
							hashMapEvaluation.put(mPosition+"", orderEvaluation);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				holderView.mTextViewSubmitEvaluation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Each tap starts a new thread that sends the whole map.
							new SubmitEvaluationThread().start();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Groups the views found in one inflated row; it is not kept as a tag, so it lives only for
	 * one getView call.
	 */
	private class HolderView{
		private TextView mTextViewTitle;
		private ImageView mImageViewGoodEvaluation;
		private ImageView mImageViewMiddleEvaluation;
		private ImageView mImageViewBadEvaluation;
		private TextView mTextViewSubmitEvaluation;
		private EditText mEdittextEvaluation;
		private ImageView mImageViewIcon;
	}
	
	/**
	 * Runs off the main thread: shows the progress dialog, checks the network, posts the ratings,
	 * then sends either a toast or EVALUATION_SUCCESS followed by a dismiss.
	 */
	private class SubmitEvaluationThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg=new Message();
			msg.what=SHOW_PROGRESS_DIALOG;
			msg.obj=resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message=null;
			boolean success=false;
			try{
				// With no network it shows a toast, dismisses the dialog and returns without
				// calling the server.
				boolean b=Utils.getNetWorkStatus(OrderEvaluationActivity.this);
				if(!b){
					message=resources.getString(R.string.connection_error);
					Message msg2=new Message();
					msg2.what=SHOW_TOAST_MESSAGE;
					msg2.obj=message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				JSONArray jsonArray=new JSONArray();
				JSONObject jsonObject;
				// Reading keys in index order keeps the array in list order, e.g.
				// [{"rec_id":…,"evaluation":"3","comment":""}, …].
				for(int i=0;i<hashMapEvaluation.size();i++){
					jsonObject=new JSONObject();
					OrderEvaluation orderEvaluation=hashMapEvaluation.get(i+"");
					jsonObject.put("rec_id", orderEvaluation.getRecId());
					jsonObject.put("evaluation", orderEvaluation.getEvaluation());
					jsonObject.put("comment", orderEvaluation.getComment());
					jsonArray.put(jsonObject);
				}
				// Uses the logged-in user's uid and access token from MyApplication and the id of
				// the order store.
				String result=WrapperInterFace.orderBuyerEvaluate(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),orderStore.getId(), jsonArray.toString());
				// An empty result leaves success false and message null.
				if(!TextUtils.isEmpty(result)){
					jsonObject=new JSONObject(result);
					int status=jsonObject.getInt("status");
					// Status 0 means success; any other status shows the server's "error" text.
					if(status==0){
						success=true;
						// Written on this thread and read by the back handlers on the main thread.
						resultCode=RESULT_OK;
					}else{
						message=jsonObject.getString("error");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// Any failure in building, sending or parsing replaces the message with the
				// generic error string.
				message=resources.getString(R.string.error_unknow);
			}
			if(!success){
				Message msg2=new Message();
				msg2.what=SHOW_TOAST_MESSAGE;
				msg2.obj=message;
				myHandler.sendMessage(msg2);
			}else{
				myHandler.sendEmptyMessage(EVALUATION_SUCCESS);
			}
			// Sent last on the same handler, so it is handled after the toast or success message.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Behaves like the back button: returns resultCode and closes.
		setResult(resultCode);
		finish();
	}

}
