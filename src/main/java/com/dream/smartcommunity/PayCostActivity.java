/*
 * Builds the fee-payment screen, with a title bar, a protocol checkbox, area and company labels
 * and an account field. onCreate inflates the layout, then initViews finds the widgets and wires
 * their listeners. The checkbox listener copies its state into isAgreeUserProtocal.
 * GetFriendListThread does its work off the UI thread and reports back only by posting the int
 * message codes to myHandler. That handler is created on the main thread and owns mProgressDialog,
 * so every dialog and toast change runs there.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.utils.Utils;

public class PayCostActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tvBack;
	private TextView tvTitle;
	private ProgressDialog mProgressDialog;
	private TextView tvUserProtocal;
	private CheckBox cbAgreeProtocal;
	/**
	 * Starts false and changes only through the checkbox listener.
	 */
	private boolean isAgreeUserProtocal = false;
	private TextView tvPayArea;
	private TextView tvPayCompany;
	private EditText etPayAccount;
	
	/**
	 * Message codes shared by the worker thread and myHandler; they must stay distinct because
	 * handleMessage switches on them.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG=2;
	private final static int DISMISS_PROGRESS_DIALOG=3;
	private final static int SHOW_TOAST_MESSAGE=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_cost_activity);
		initViews();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; called
	 * earlier it returns null and setOnClickListener would throw.
	 */
	private void initViews()
	{
		tvBack=(TextView) findViewById(R.id.textview_back);
		tvTitle=(TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		
		tvTitle.setText("缴费");
		cbAgreeProtocal=(CheckBox) findViewById(R.id.checkbox_agree_protocal);
		tvUserProtocal=(TextView) findViewById(R.id.textview_user_protocal);
		
		tvPayArea=(TextView) findViewById(R.id.textview_pay_area);
		tvPayCompany=(TextView) findViewById(R.id.textview_pay_company);
		etPayAccount=(EditText) findViewById(R.id.edittext_account);
		
		// Both labels send clicks to onClick, which picks its action by view id.
		tvPayArea.setOnClickListener(this);
		tvPayCompany.setOnClickListener(this);
		
		cbAgreeProtocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				// Mirrors the new state so other code can check agreement without reading the
				// widget.
				isAgreeUserProtocal=isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		// The try/catch keeps an exception thrown by a click action from reaching the UI thread's
		// looper.
		try
		{
			switch(v.getId())
			{
			case R.id.textview_back:
			{
				PayCostActivity.this.finish();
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
	 * Posts show-dialog before any work and ends every path with a dismiss message, so the dialog
	 * is closed both on the offline return and on the normal exit.
	 */
	private class GetFriendListThread extends Thread
	{
		@Override
		public void run() 
		{
			super.run();
			
			Message message2=new Message();
			message2.what=SHOW_PROGRESS_DIALOG;
			// The dialog text travels in obj; the handler casts it back to String.
			message2.obj=getString(R.string.progress_message_get_data);
			myHandler.sendMessage(message2);
			
			try
			{
				
				boolean networkStatus=false;
				networkStatus=Utils.getNetWorkStatus(PayCostActivity.this);
				// When offline it queues the toast and then the dismiss on the same handler, so
				// they run in that order, and it returns before REFRESH_VIEW is sent.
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
			// Reached on success and also after any exception caught above.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	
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
					// Closes and drops any existing dialog first, so at most one is on screen and
					// the old window is not left open.
					if(mProgressDialog!=null)
					{
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						
						mProgressDialog=null;
						
					}
					mProgressDialog = Utils.getProgressDialog(PayCostActivity.this, (String)msg.obj);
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
					// The null check covers a dismiss that arrives before any show.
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

					// A null obj makes toString throw; the catch absorbs it and no toast appears.
					Utils.showToast(PayCostActivity.this, msg.obj.toString());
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
