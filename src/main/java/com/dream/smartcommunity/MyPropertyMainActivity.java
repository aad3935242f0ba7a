/*
 * A menu screen for the user's property services. Water, electricity and gas each open
 * PayCostActivity with the same empty intent, so the opened screen gets no extra telling which
 * bill was chosen. The property bill entry opens MyPropertyListActivity, and warranty opens
 * WarrantyListActivity. None of them wait for a result.
 */
package com.dream.smartcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MyPropertyMainActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvWaterBill;
	private TextView tvElectricityBill;
	private TextView tvGasBill;
	private TextView tvPropertyBill;
	private TextView tvWarranty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_property_main_activity);
		initViews();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我的物业");

		tvWaterBill = (TextView) findViewById(R.id.textview_water_bill);
		tvElectricityBill = (TextView) findViewById(R.id.textview_electricity_bill);
		tvGasBill = (TextView) findViewById(R.id.textview_gas_bill);
		tvPropertyBill = (TextView) findViewById(R.id.textview_property_bill);
		tvWarranty = (TextView) findViewById(R.id.textview_warranty);
		
		// All five entries and the back button share this activity's onClick, which picks the
		// target by view id.
		tvWaterBill.setOnClickListener(this);
		tvElectricityBill.setOnClickListener(this);
		tvGasBill.setOnClickListener(this);
		tvPropertyBill.setOnClickListener(this);
		tvWarranty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_water_bill:
				// Water, electricity and gas build identical intents, so PayCostActivity is opened
				// the same way for each.
				Intent waterBillIntent = new Intent();
				waterBillIntent.setClass(this, PayCostActivity.class);
				startActivity(waterBillIntent);
				break;
			case R.id.textview_electricity_bill:
				Intent electricityBillIntent = new Intent();
				electricityBillIntent.setClass(this, PayCostActivity.class);
				startActivity(electricityBillIntent);
				break;
			case R.id.textview_gas_bill:
				Intent gasBillIntent = new Intent();
				gasBillIntent.setClass(this, PayCostActivity.class);
				startActivity(gasBillIntent);
				break;
			case R.id.textview_property_bill:
				Intent propertyBillIntent = new Intent();
				// The property bill entry leads to the list of properties bound to the user, not
				// to a payment screen.
				propertyBillIntent.setClass(this, MyPropertyListActivity.class);
				startActivity(propertyBillIntent);
				break;
			case R.id.textview_warranty:
				Intent warrantyIntent = new Intent();
				warrantyIntent.setClass(this, WarrantyListActivity.class);
				startActivity(warrantyIntent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
