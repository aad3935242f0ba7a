/*
 * Collects the shop position from the location that MyApplication already holds, prefers the GPS
 * fix over the network fix, and prefills the address field with the located province, city and
 * district. "Next" returns the address and coordinates once both are present; otherwise a toast is
 * shown and the screen stays open.
 */
package com.dream.smartcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

/**
 * The shop's position: the device location that MyApplication keeps and the address the user
 * types. Returns them under INTENT_KEY_ADDRESS, INTENT_KEY_LAT and INTENT_KEY_LNG with RESULT_OK.
 */
public class CompanyPositionChooseMapActivity extends BaseActivity implements View.OnClickListener {

	public static String INTENT_KEY_ADDRESS = "address";
	public static String INTENT_KEY_LAT = "lat";
	public static String INTENT_KEY_LNG = "lng";

	private TextView tvBack, tvTitle, tvNext;
	private TextView tvLocation;
	private EditText etAddress;

	/**
	 * Kept as strings built from the doubles; they stay empty when neither fix is set.
	 */
	private String lat = "";
	private String lng = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_position_choose_map_activity);
		initViews();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvLocation = (TextView) findViewById(R.id.textview_location);
		etAddress = (EditText) findViewById(R.id.edittext_address);

		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvTitle.setText("商家位置");

		// the network fix first, a GPS fix wins over it
		if (MyApplication.latNetwork != 0.0 && MyApplication.lngNetWork != 0.0) {
			lat = MyApplication.latNetwork + "";
			lng = MyApplication.lngNetWork + "";
		}
		// A zero latitude or longitude counts as no fix, so a fix with exactly 0.0 on one axis is
		// ignored.
		if (MyApplication.lat != 0.0 && MyApplication.lng != 0.0) {
			lat = MyApplication.lat + "";
			lng = MyApplication.lng + "";
		}
		LogUtils.logDebug("***company position lat=" + lat + ",lng=" + lng);

		// Empty only when both fixes were skipped, and in that case lng is empty too.
		if (TextUtils.isEmpty(lat)) {
			tvLocation.setText("未获取到当前位置");
		} else {
			tvLocation.setText(lat + ", " + lng);
		}

		// the located province, city and district to start the address with
		String region = (TextUtils.isEmpty(MyApplication.province) ? "" : MyApplication.province)
				+ (TextUtils.isEmpty(MyApplication.city) ? "" : MyApplication.city)
				+ (TextUtils.isEmpty(MyApplication.area) ? "" : MyApplication.area);
		etAddress.setText(region);
		// Places the cursor after the prefilled region, so typing continues with the street.
		etAddress.setSelection(region.length());
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_next:
				String address = etAddress.getText().toString().trim();
				// The location is checked before the address, so a missing fix is reported even
				// when an address was typed.
				if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
					Utils.showToast(this, "未获取到当前位置");
					break;
				}
				if (TextUtils.isEmpty(address)) {
					Utils.showToast(this, "请填写商家地址");
					break;
				}
				// lat and lng go out as strings, e.g. "30.5" and "114.3" for the doubles 30.5 and
				// 114.3.
				Intent intent = new Intent();
				intent.putExtra(INTENT_KEY_ADDRESS, address);
				intent.putExtra(INTENT_KEY_LAT, lat);
				intent.putExtra(INTENT_KEY_LNG, lng);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
