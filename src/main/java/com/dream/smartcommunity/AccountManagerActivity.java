/*
 * Shows the account management menu and sends the user to a sub-screen. initViews binds the back
 * and title views and three menu entries to the shared onClick handler, which is the only router.
 * Back finishes this screen. Each menu entry starts a separate screen: personal info, address list
 * or password change. This screen stays on the back stack underneath it.
 */
package com.dream.smartcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener{


	private TextView tvBack;
	private TextView tvTitle;
	
	private TextView tvPersonInfo;
	private TextView tvAccountSecurity;
	private TextView tvAddressManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_activity);
		initViews();
	}
	
	private void initViews()
	{
		
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("账户管理");
		
		tvPersonInfo = (TextView) findViewById(R.id.textview_person_info);
		tvAccountSecurity = (TextView) findViewById(R.id.textview_account_security);
		tvAddressManager = (TextView) findViewById(R.id.textview_address_manager);
		
		tvPersonInfo.setOnClickListener(this);
		tvAccountSecurity.setOnClickListener(this);
		tvAddressManager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try
		{
			switch(v.getId())
			{
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_person_info:
				{
					Intent intent = new Intent();
					intent.setClass(this, PersonInfoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.textview_address_manager:
			{
				Intent intent = new Intent();
				intent.setClass(this, AddressManagerListActivity.class);
				startActivity(intent);
				
				
			}
			break;
			case R.id.textview_account_security:
			{
				Intent intent = new Intent();
				intent.setClass(this, ChangePasswordActivity.class);
				startActivity(intent);
				
			}
			break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
