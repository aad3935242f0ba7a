/*
 * Lets the user pick any set of hours from a grid of 24 hourly slots, in a full-width window
 * pinned to the bottom of the screen, and returns the choice to the caller. The slot labels live
 * in the static mListHour, which GetOpenRegionThread fills and later instances reuse. Selection
 * flags live in the per-instance status array and are toggled by taps in FriendAdapter. The next
 * button turns the flags into a comma-separated list of 1-based hour numbers and finishes with
 * RESULT_OK; cancel finishes without setting a result.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class HourPickerCustomActivity extends Activity implements OnClickListener{
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_GRIDVIEW = 5;
	
	/**
	 * Result extra key holding the selected hours, such as "1,3" for 1:00 and 3:00, or an empty
	 * string when none are picked.
	 */
	public static String INTENT_KEY_EXTRA = "extra";
	
	private ProgressDialog mProgressDialog;
	private ExpandGridView mPullToRefreshGridView;
	
	private TextView tvCancel;
	private TextView tvNext;
	
	/**
	 * Static, so the 24 labels outlive this activity and later instances skip reloading them.
	 */
	public static List<String> mListHour = new ArrayList<String>();
	/**
	 * One flag per hour: 1 when selected, 0 otherwise. getView indexes it by grid position, so its
	 * length must match the 24 labels.
	 */
	private int[] status = new int[24];
	private FriendAdapter friendAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hour_picker_custom_activity);
		
	    // Pins the window to the bottom edge and stretches it to the screen width.
	    Window dialogWindow = this.getWindow();
	    dialogWindow.setGravity(Gravity.BOTTOM);
	    WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	    p.width = d.getWidth();    //宽度设置为屏幕宽度
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        param.width = d.getWidth();
        dialogWindow.setAttributes(param);
		
		tvCancel = (TextView)findViewById(R.id.textview_cancel);
		tvNext = (TextView)findViewById(R.id.textview_next);
		
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		
		mPullToRefreshGridView = (ExpandGridView)findViewById(R.id.pull_refresh_grid);
		
		// Starts with nothing selected, so each new instance begins clear even though the labels
		// are shared.
		for(int i = 0; i < status.length; i++){
			status[i] = 0;
		}
		
		// When labels are already loaded, the handler is only asked to build the grid; that
		// message is handled after onCreate returns.
		if (mListHour != null && mListHour.size() >= 1){
			myHandler.sendEmptyMessage(REFRESH_GRIDVIEW);
		}else{
			new GetOpenRegionThread().start();
		}
	}
	
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:{
				Intent intent = new Intent();
				
				String result = "";
				// Index i maps to hour i + 1, so selecting the first and third cells (1:00 and
				// 3:00) yields "1,3"; commas go only between entries.
				for (int i = 0; i < status.length; i++){
					if (1 == status[i]){
						if (result.length() > 0){
							result += ",";
						}
						result += (i + 1);
					}
				}
				intent.putExtra(INTENT_KEY_EXTRA, result);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Creates the adapter on the first refresh and afterwards only redraws it.
			case REFRESH_GRIDVIEW:{
				try{
					if (friendAdapter == null){
						friendAdapter = new FriendAdapter();
						mPullToRefreshGridView.setAdapter(friendAdapter);
					}else{
						friendAdapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			}
			// Replaces any open dialog so only one shows; obj must be the message text.
			case SHOW_PROGRESS_DIALOG:
				try{
					if (mProgressDialog != null){
						if (mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(HourPickerCustomActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(HourPickerCustomActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private class FriendAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListHour == null ? 0 : mListHour.size();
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
		public View getView(final int mPosition, View view, ViewGroup parent) {
			if (view == null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_hour_pick_customer, null);
			}
			
			HolderView holderView = new HolderView();
			holderView.mTextViewHour = (TextView)view .findViewById(R.id.textview_item_hour);
			try{
				holderView.mTextViewHour.setText(mListHour.get(mPosition));
				
				// Selected hours are drawn blue, the others white.
				if (1 == status[mPosition]){
					holderView.mTextViewHour.setBackgroundResource(R.color.blue);
				}else{
					holderView.mTextViewHour.setBackgroundResource(R.color.white);
				}
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Toggles the flag between 0 and 1, then redraws every cell so the
							// color follows.
							status[mPosition] = 1 - status[mPosition];
							FriendAdapter.this.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return view;
		}
	}
	
	private class GetOpenRegionThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			// Runs off the main thread, so the dialog, toast and grid updates are posted to
			// myHandler.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = getString(R.string.error_code_message_unknown);
			boolean isSuccess = false;

			try{
				// Clearing first keeps the list at exactly 24 labels, "1:00" to "24:00", even if
				// it already held entries.
				mListHour.clear();
				for (int i=1;i<=24;i++){
					mListHour.add(String.valueOf(i) + ":00");
				}
				isSuccess = true;
			}catch(Exception e){
				e.printStackTrace();
				message = e.getMessage();
			}
			
			// On failure the toast shows the exception's message instead of the default text.
			if (!isSuccess){
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;	
				myHandler.sendMessage(msg);
			}else{
				msg = new Message();
				msg.what = REFRESH_GRIDVIEW;
				myHandler.sendMessage(msg);
			}
			// Sent in both cases, after the refresh or toast message.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	private class HolderView{
		private TextView mTextViewHour;
	}
}
