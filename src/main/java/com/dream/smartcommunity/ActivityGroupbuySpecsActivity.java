/*
 * Lets a signed-in user join a group buy by choosing a quantity for each price spec and entering a
 * name and a mobile number. The Groupbuy comes in as a Serializable intent extra. A REFRESH_VIEW
 * message copies its spec list into mListSpecs and binds StoreAdapter, whose plus and minus
 * buttons change the quantity strings on those same objects. Pressing buy validates the form and
 * checks the login state, then starts JoinGroupbuyThread. That thread posts the JSON order to the
 * server and reports back only through myHandler messages, so every UI change happens on the main
 * thread.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.GroupbuySpecialPrice;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupbuySpecsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Extra key under which the caller must put a Serializable Groupbuy; without it groupbuy stays
	 * null and no specs are shown.
	 */
	public static String INTENT_KEY_GROUPBUY="groupbuy";
	
	/**
	 * What-codes for myHandler; the worker thread uses them to ask the main thread for progress,
	 * toast and navigation updates.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG=2;
	private static final int DISMISS_PROGRESS_DIALOG=3;
	private static final int SHOW_TOAST_MESSAGE=4;
	private static final int JOIN_GROUPBUY_SUCCESS=6;
	
	
	private Resources resources;
	private ProgressDialog mProgressDialog;
	private TextView tvBack;
	private TextView tvTitle;
	
	private ProgressBar progressBar;
	private ExpandListView expandListView;
	private StoreAdapter adapter;
	
	private TextView tvSpecs;
	private EditText etRealname;
	private EditText etContacts;
	private TextView tvJoinGroupbuy;
	
	private Groupbuy groupbuy;
	/**
	 * Replaced on refresh by the Groupbuy's own list, so quantity edits change the Groupbuy's spec
	 * objects directly.
	 */
	private List<GroupbuySpecialPrice> mListSpecs=new ArrayList<GroupbuySpecialPrice>();
	
	/**
	 * Captured on the UI thread at buy time and read later by JoinGroupbuyThread when it builds
	 * the request.
	 */
	private String realname="";
	private String contacts="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_specs_activity);
		resources = getResources();
		
		try{
			groupbuy = (Groupbuy) getIntent().getSerializableExtra(INTENT_KEY_GROUPBUY);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		initViews();
		// Posted rather than handled directly, so the first bind runs after onCreate returns. If
		// groupbuy is null, the handler skips it.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("团购信息");
		
		tvSpecs = (TextView) findViewById(R.id.textview_spec);
		tvJoinGroupbuy = (TextView) findViewById(R.id.textview_buy_now);
		etRealname = (EditText) findViewById(R.id.edittext_realname);
		etContacts = (EditText) findViewById(R.id.edittext_contact);
		expandListView = (ExpandListView) findViewById(R.id.expandablelistview);
		
		tvJoinGroupbuy.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		try {
			switch(v.getId())
			{
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_buy_now:
				realname = etRealname.getText().toString();
				contacts = etContacts.getText().toString();
				if(TextUtils.isEmpty(realname))
				{
					Utils.showToast(this, "请填写真实姓名");
					return;
				}
				if(TextUtils.isEmpty(contacts))
				{
					Utils.showToast(this, "请填写联系方式");
					return;
				}
				if(!Utils.isMobileNum(contacts))
				{
					Utils.showToast(this, "联系方式不合法");
					return;
				}
				
				
				// Returns true when it has just opened the login screen, so the order is not sent
				// without credentials.
				if(goToLoginActivity())
				{
					return;
				}
				
				new JoinGroupbuyThread().start();
				
			
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-guarded because mListSpecs is reassigned from the Groupbuy, whose list may be
			// absent.
			return mListSpecs == null ? 0 : mListSpecs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the spec object; rows read mListSpecs directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.list_item_activity_groupbuy_sepcs, null);
	
			}

			// A new holder is filled on every call and the listeners are rebound, so a recycled
			// row always acts on its current position.
			HolderView holderView = new HolderView();
			holderView.mTextViewSpec=((TextView) convertView.findViewById(R.id.textview_item_spec));
			holderView.mImageViewSubtract = ((ImageView) convertView.findViewById(R.id.textview_item_subtract));
			holderView.mImageViewAdd = ((ImageView) convertView.findViewById(R.id.textview_item_add));
			holderView.mTextViewOldPrice = ((TextView) convertView.findViewById(R.id.textview_item_price_old));
			holderView.mTextViewPrice = ((TextView) convertView.findViewById(R.id.textview_item_price));
			holderView.mTextViewQuantity=((TextView) convertView.findViewById(R.id.textview_item_quantity));
			
			final int mPosition=position;
			LogUtils.logDebug("****position="+mPosition);
			try {
				GroupbuySpecialPrice groupbuySpecialPrice = (GroupbuySpecialPrice) mListSpecs.get(mPosition);
				
				holderView.mTextViewSpec.setText(groupbuySpecialPrice.getSpec());
				holderView.mTextViewOldPrice.setText("￥"+groupbuySpecialPrice.getPriceOld());
				holderView.mTextViewPrice.setText("￥"+groupbuySpecialPrice.getPrice());
				// The quantity is stored as a string, so it is set as text, not as a resource id.
				holderView.mTextViewQuantity.setText(groupbuySpecialPrice.getQuantity());
			
				holderView.mImageViewSubtract.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							GroupbuySpecialPrice groupbuySpecialPrice = (GroupbuySpecialPrice) mListSpecs.get(mPosition);
							// Decrements only while the count is above zero, so the quantity never
							// goes below 0; a non-numeric string throws and is ignored.
							int quantity=Integer.parseInt(groupbuySpecialPrice.getQuantity());
							if(quantity>0)
							{
								--quantity;
								
								groupbuySpecialPrice.setQuantity(quantity+"");
								// Stores back the same instance it edited; the change is already
								// in the object, and notifyDataSetChanged redraws the count.
								mListSpecs.set(mPosition, groupbuySpecialPrice);
								notifyDataSetChanged();
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			
				holderView.mImageViewAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							GroupbuySpecialPrice groupbuySpecialPrice = (GroupbuySpecialPrice) mListSpecs.get(mPosition);
							int quantity=Integer.parseInt(groupbuySpecialPrice.getQuantity());
							// The cap applies to each spec row separately: with maxPerUser "3", a
							// row at 3 stays at 3 and shows the limit toast, while other rows can
							// still rise.
							if(quantity<Integer.parseInt(groupbuy.getMaxPerUser()))
							{
								++quantity;
								
								groupbuySpecialPrice.setQuantity(quantity+"");
								mListSpecs.set(mPosition, groupbuySpecialPrice);
								notifyDataSetChanged();
							}
							else
							{
								Utils.showToast(ActivityGroupbuySpecsActivity.this, "最多只能购买"+groupbuy.getMaxPerUser()+"件");
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return convertView;
		}
	}

	private class HolderView {
		private TextView mTextViewSpec;
		private ImageView mImageViewSubtract;
		private ImageView mImageViewAdd;
		private TextView mTextViewOldPrice;
		private TextView mTextViewPrice;
		private TextView mTextViewQuantity;
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Pulls the spec text and list from groupbuy. The adapter is created once and
			// attached; later refreshes only notify it.
			case REFRESH_VIEW:
			{
				try
				{
					if(groupbuy!=null)
					{
						tvSpecs.setText(groupbuy.getSpec());
						mListSpecs=groupbuy.getmListSpecialPrice();
						if(adapter == null)
						{
							adapter=new StoreAdapter();
							expandListView.setAdapter(adapter);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any dialog already open is dismissed and dropped first, so only one progress
				// dialog exists at a time. msg.obj carries its text.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(ActivityGroupbuySpecsActivity.this, (String) msg.obj);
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
				try
				{
					Utils.showToast(ActivityGroupbuySpecsActivity.this, msg.obj.toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			//参加团购成功
			case JOIN_GROUPBUY_SUCCESS:
				try
				{
					// On success, opens the user's group-buy order list, returns RESULT_OK to the
					// caller and closes this screen.
					Intent intent=new Intent();
					intent.setClass(ActivityGroupbuySpecsActivity.this, MyGroupbuyOrderListActivity.class);
					startActivity(intent);
					ActivityGroupbuySpecsActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	private class JoinGroupbuyThread extends Thread
	{
		@Override
		public void run() 
		{
			super.run();
			{
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = getString(R.string.progress_message_set_data);
				myHandler.sendMessage(msg);
			}

			boolean success = false;
			String message = null;
			
			try {
				// An exception in the network check is only printed, and the request goes ahead
				// anyway.
				boolean networkAvailable = Utils.getNetWorkStatus(ActivityGroupbuySpecsActivity.this);
				if (!networkAvailable) {
					message = getString(R.string.connection_error);
					{
						Message m = new Message();
						m.what = SHOW_TOAST_MESSAGE;
						m.obj = message;
						myHandler.sendMessage(m);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try
			{
				int quantity=0;
		    	String result = null;
		    	JSONArray jsonArray=new JSONArray();
		    	
		    	// Every spec is sent, including those with quantity 0. The sum only checks that at
		    	// least one item was chosen: quantities 0, 2 and 0 give 2 and proceed, and all
		    	// zeros stop with a toast.
		    	for(int i=0;i<mListSpecs.size();i++)
	    		{
		    		JSONObject jsonObject=new JSONObject();
		    		GroupbuySpecialPrice groupbuySpecialPrice=mListSpecs.get(i);
		    		jsonObject.put("spec", groupbuySpecialPrice.getSpec());
		    		jsonObject.put("spec_id", groupbuySpecialPrice.getId());
		    		jsonObject.put("quantity", groupbuySpecialPrice.getQuantity());
		    		jsonArray.put(jsonObject);
		    		
		    		quantity+=Integer.parseInt(groupbuySpecialPrice.getQuantity());
	    		}
		    	
		    	if(quantity==0)
		    	{
		    		message ="请选择购买数量";
					{
						Message m = new Message();
						m.what = SHOW_TOAST_MESSAGE;
						m.obj = message;
						myHandler.sendMessage(m);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
		    		
		    	}
		    	
		    	// Sends the uid, access token, group-buy id, the spec array as a JSON string, and
		    	// the name and contact from the form.
		    	result=WrapperInterFace.orderGroupbuyJoin(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),groupbuy.getId(),jsonArray.toString(), realname, contacts);

				if(!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject=new JSONObject(result);
					// A status of 0 means success; any other status shows the server's "error"
					// text. A parse failure uses the generic unknown-error string.
					int status=jsonObject.getInt("status");
					if(status==0)
					{
						success=true;
						message ="参加团购成功!";
					}
					else
					{
						message=jsonObject.getString("error");
					}	
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				message=getString(R.string.error_unknow);
			}
			
			//显示提示信息
			{
				Message m = new Message();
				m.what = SHOW_TOAST_MESSAGE;
				m.obj = message;
				myHandler.sendMessage(m);
			}
			
			if(success)
			{
				myHandler.sendEmptyMessage(JOIN_GROUPBUY_SUCCESS);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	private boolean goToLoginActivity()
	{
		try {
			if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				BaseActivity.getUserInfo(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean needLogin = false;

		try {
			if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return needLogin;
	
	}

	
	
}
