/*
 * Shows the utilities query screen, which at present has a title bar and a back control. onCreate
 * inflates the layout and initViews binds the title and back views. GetFriendListThread checks
 * connectivity off the UI thread and talks to the screen only through int message codes posted to
 * myHandler. myHandler runs on the main thread and is the only place that creates, shows or
 * dismisses mProgressDialog and shows toasts.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dream.smartcommunity.utils.Utils;

public class PaymentInfoActivity extends BaseActivity implements View.OnClickListener
{

	private TextView tvBack;
	private TextView tvTitle;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Codes passed in Message.what between the worker thread and myHandler.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG=2;
	private final static int DISMISS_PROGRESS_DIALOG=3;
	private final static int SHOW_TOAST_MESSAGE=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment_info_activity);
		initViews();
	}
	
	/**
	 * Needs the layout from setContentView already inflated, or the lookups return null.
	 */
	private void initViews()
	{
		tvBack=(TextView) findViewById(R.id.textview_back);
		tvTitle=(TextView) findViewById(R.id.textview_title);
		// A tap on back reaches onClick, which finishes the activity.
		tvBack.setOnClickListener(this);
		
		tvTitle.setText("水电煤查询");
	}

	@Override
	public void onClick(View v) 
	{
		try
		{
			switch(v.getId())
			{
			case R.id.textview_back:
			{
				PaymentInfoActivity.this.finish();
			}
			break;

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Always sends a dismiss after the show message, whether it returns early when offline or runs
	 * to the end.
	 */
	private class GetFriendListThread extends Thread
	{
		@Override
		public void run() 
		{
			super.run();
			
			Message message2=new Message();
			message2.what=SHOW_PROGRESS_DIALOG;
			message2.obj=getString(R.string.progress_message_get_data);
			myHandler.sendMessage(message2);
			
			try
			{
				
				boolean networkStatus=false;
				// Reads connectivity through Utils; when it is false the code queues a toast and a
				// dismiss, then returns.
				networkStatus=Utils.getNetWorkStatus(PaymentInfoActivity.this);
				if(networkStatus==false)
				{
					String toastMessage=getString(R.string.connection_error);
					Message message=new Message();
					message.what=SHOW_TOAST_MESSAGE;
					message.obj=toastMessage;
					myHandler.sendMessage(message);	
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
				
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Also reached when the try block throws, so the dialog is still dismissed.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	
	/**
	 * Bound to the main thread's looper because the field is built during activity construction,
	 * so widget calls here run on the UI thread.
	 */
	private Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{

			switch (msg.what) 
			{
		
			case SHOW_PROGRESS_DIALOG:
			{	
				try
				{
					// Replaces any earlier dialog rather than stacking a second one.
					if(mProgressDialog!=null)
					{
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						
						mProgressDialog=null;
						
					}
					mProgressDialog = Utils.getProgressDialog(PaymentInfoActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;		
			case DISMISS_PROGRESS_DIALOG:
			{
				try
				{
					// Safe to receive before a show, or twice in a row.
					if(mProgressDialog!=null&& mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			break;

			case SHOW_TOAST_MESSAGE:
			{
				try
				{

					// The message must carry a non-null obj; otherwise the catch swallows the
					// exception.
					Utils.showToast(PaymentInfoActivity.this, msg.obj.toString());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			break;
			}
		}
	};
}
