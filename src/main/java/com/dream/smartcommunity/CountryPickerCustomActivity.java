/*
 * Shows a bottom panel with province, city and district wheels over the backend's flat region
 * list. GetRegionThread parses the stored answer if one exists, otherwise it fetches the list,
 * stores it and parses it. parseRegion builds the province list and a parent-id-to-children map
 * and posts GET_CITY_SUCCESS. The handler then derives the city and district lists from the static
 * indices and builds the wheels; changing a wheel cascades resets into the levels below it. All
 * lists and indices are static, so they survive between openings.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.model.Region;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom picker of province, city and district over the backend's regions. Returns
 * "province|city|district|districtId" under INTENT_KEY_EXTRA with RESULT_OK.
 */
public class CountryPickerCustomActivity extends Activity implements View.OnClickListener {

	/**
	 * The caller reads "province|city|district|districtId" under this key.
	 */
	public static String INTENT_KEY_EXTRA = "extra";

	/**
	 * Codes of the messages that myHandler handles; GET_CITY_SUCCESS means the province list and
	 * the children map are ready.
	 */
	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	// top-level regions have this parent (as in AreaFilterDialog)
	private static final String PROVINCE_PARENT_ID = "1";

	/**
	 * Province, city and district wheels, in that order; each stays null until GET_CITY_SUCCESS is
	 * handled.
	 */
	private AbstractWheel country;
	private AbstractWheel city;
	private AbstractWheel area;

	private TextView tvCancel, tvNext;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the stored region answer under PREFERENCE_KEY_REGION.
	 */
	private SharedPreferencesSettings preferencesSettings;

	/**
	 * Static, so the regions are loaded once and the last choice comes back on the next opening.
	 */
	public static int mActiveCountry = 0, mActiveCity = 0, mActiveArea = 0;
	/**
	 * mListRegionCity and mListRegionArea are always derived through getChildren from the current
	 * province and city choices.
	 */
	public static List<Region> mListRegionProvince = new ArrayList<Region>();
	public static List<Region> mListRegionCity = new ArrayList<Region>();
	public static List<Region> mListRegionArea = new ArrayList<Region>();
	// children of each region, by region id
	public static HashMap<String, List<Region>> hashMapChildren = new HashMap<String, List<Region>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_picker_custom_activity);

		// bottom panel as wide as the display
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		preferencesSettings = new SharedPreferencesSettings(this);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// The province list is already filled from an earlier opening, so no fetch is made; the
		// message runs after onCreate returns, when the views exist.
		if (mListRegionProvince == null || mListRegionProvince.size() < 1) {
			new GetRegionThread().start();
		} else {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					// The lower lists are derived from the saved indices before any wheel is
					// built, so each wheel can restore its own index.
					mListRegionCity = getChildren(mListRegionProvince, mActiveCountry);
					mListRegionArea = getChildren(mListRegionCity, mActiveCity);

					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(5);
					country.setViewAdapter(new RegionAdapter(CountryPickerCustomActivity.this, mListRegionProvince));
					country.setCurrentItem(mActiveCountry);

					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new RegionAdapter(CountryPickerCustomActivity.this, mListRegionCity));
					city.setCurrentItem(mActiveCity);

					area = (AbstractWheel) findViewById(R.id.area);
					area.setVisibleItems(5);
					area.setViewAdapter(new RegionAdapter(CountryPickerCustomActivity.this, mListRegionArea));
					area.setCurrentItem(mActiveArea);

					// listeners come after the restore, so it does not reset the choice
					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							LogUtils.logDebug("***province--onChanged--" + newValue);
							// A new province resets the city and the district to their first
							// entries.
							updateCities(newValue);
						}
					});
					city.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							// A new city resets only the district.
							updateAreas(newValue);
						}
					});
					area.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							mActiveArea = newValue;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(CountryPickerCustomActivity.this, (String) msg.obj);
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
					Utils.showToast(CountryPickerCustomActivity.this, msg.obj.toString());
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
	 * A new province: its cities fill the city wheel, and the first city's districts the district
	 * wheel.
	 */
	private void updateCities(int index) {
		try {
			mActiveCountry = index;
			mActiveCity = 0;
			mListRegionCity = getChildren(mListRegionProvince, mActiveCountry);
			city.setViewAdapter(new RegionAdapter(CountryPickerCustomActivity.this, mListRegionCity));
			city.setCurrentItem(0);
			// Also resets the district index and rebuilds the district wheel for the first city.
			updateAreas(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the city index, resets the district to 0 and rebuilds the district list from
	 * mListRegionCity, so that list must already belong to the current province.
	 */
	private void updateAreas(int index) {
		try {
			mActiveCity = index;
			mActiveArea = 0;
			mListRegionArea = getChildren(mListRegionCity, mActiveCity);
			area.setViewAdapter(new RegionAdapter(CountryPickerCustomActivity.this, mListRegionArea));
			area.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The children of list[index], or an empty list.
	 */
	private static List<Region> getChildren(List<Region> list, int index) {
		List<Region> children = null;
		// An index out of range, a null list or a region without children gives a new empty list,
		// never null, so callers can always call size() and build adapters.
		if (list != null && index >= 0 && index < list.size()) {
			children = hashMapChildren.get(list.get(index).getId());
		}
		return children == null ? new ArrayList<Region>() : children;
	}

	/**
	 * Shows each Region by its name; the list is read directly, so the wheel needs a new adapter
	 * whenever the list object is replaced.
	 */
	private class RegionAdapter extends AbstractWheelTextAdapter {
		private List<Region> mList;

		protected RegionAdapter(Context context, List<Region> list) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
			mList = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mList.get(index).getName();
		}
	}

	/**
	 * Reads the stored answer first and goes to the network only when that answer is missing or
	 * does not parse; each parseRegion call posts its own result and dismiss messages.
	 */
	private class GetRegionThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			// the answer stored by an earlier fetch (shared with AreaFilterDialog)
			String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_REGION, "");
			if (!TextUtils.isEmpty(result)) {
				// A stored answer that fails to parse has already produced an error toast and a
				// dismiss before the fetch below starts.
				boolean success = parseRegion(result);
				if (success) {
					return;
				}
			}

			try {
				// An exception from the network check is only printed, and the fetch is still
				// tried.
				boolean isNetworkAvailable = Utils.getNetWorkStatus(CountryPickerCustomActivity.this);
				if (!isNetworkAvailable) {
					Message failmsg = new Message();
					failmsg.what = SHOW_TOAST_MESSAGE;
					failmsg.obj = getString(R.string.connection_error);
					myHandler.sendMessage(failmsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				result = WrapperInterFace.commonRegionParent();
				// The answer is stored whatever its status; an answer that fails to parse on the
				// next opening falls through to a new fetch.
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_REGION, result);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the fetch threw, result still holds the stored value, which is possibly empty, so
			// parseRegion reports the failure.
			parseRegion(result);
		}
	}

	/**
	 * Parses {"status":0,"result":[{region_id,parent_id,region_name,sort_order}]} (all regions in
	 * one flat list) into the provinces and the children of each region. Posts the wheels or an
	 * error toast, then the dismiss.
	 */
	private boolean parseRegion(String result) {
		boolean success = false;
		String error = getString(R.string.error_code_message_unknown);
		// Built locally and swapped into the static fields only on success, so a failed parse
		// leaves the earlier lists and the open wheels unchanged.
		List<Region> mListProvince = new ArrayList<Region>();
		HashMap<String, List<Region>> mapChildren = new HashMap<String, List<Region>>();

		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				if (status == 0) {
					JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArrayResult.length(); i++) {
						JSONObject jsonObjectRegion = jsonArrayResult.getJSONObject(i);
						Region region = new Region();
						region.setId(jsonObjectRegion.optString("region_id"));
						region.setParentId(jsonObjectRegion.optString("parent_id"));
						region.setName(jsonObjectRegion.optString("region_name"));
						region.setSortOrder(jsonObjectRegion.optString("sort_order"));

						// Only regions with parent "1" become provinces.
						if (PROVINCE_PARENT_ID.equals(region.getParentId())) {
							mListProvince.add(region);
						}
						// Every region is also filed under its parent id, e.g.
						// {"region_id":"12","parent_id":"3"} goes into the list at key "3", so
						// getChildren finds cities and districts by their parent's id.
						List<Region> mList = mapChildren.get(region.getParentId());
						if (mList == null) {
							mList = new ArrayList<Region>();
							mapChildren.put(region.getParentId(), mList);
						}
						mList.add(region);
					}
					// A status of 0 with no province still counts as a failure and shows the
					// default unknown-error message.
					success = mListProvince.size() > 0;
				} else {
					error = jsonObject.getString("error");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage();
		}

		if (success) {
			// Static fields are replaced from the worker thread, and the handler reads them only
			// after the GET_CITY_SUCCESS message that follows.
			mListRegionProvince = mListProvince;
			hashMapChildren = mapChildren;
			// a saved choice may not fit the new lists
			if (mActiveCountry >= mListRegionProvince.size()) {
				mActiveCountry = 0;
			}
			if (mActiveCity >= getChildren(mListRegionProvince, mActiveCountry).size()) {
				mActiveCity = 0;
			}
			if (mActiveArea >= getChildren(getChildren(mListRegionProvince, mActiveCountry), mActiveCity).size()) {
				mActiveArea = 0;
			}
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		} else {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = error;
			myHandler.sendMessage(msg);
		}
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return success;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				// A province without cities, or a city without districts, stands in for the
				// missing level, e.g. "A|B|B|12" for city B (id 12) with no districts.
				Region province = mListRegionProvince.get(country.getCurrentItem());
				Region cityRegion = province;
				if (mListRegionCity != null && mListRegionCity.size() > 0) {
					cityRegion = mListRegionCity.get(city.getCurrentItem());
				}
				Region district = cityRegion;
				// The district is read only when a real city was chosen; otherwise the province
				// stands in for all three names and its id is sent.
				if (cityRegion != province && mListRegionArea != null && mListRegionArea.size() > 0) {
					district = mListRegionArea.get(area.getCurrentItem());
				}
				Intent intent = new Intent();
				// The id is the district's, or the city's or province's id when that level stands
				// in for the district.
				intent.putExtra(INTENT_KEY_EXTRA, province.getName() + "|" + cityRegion.getName() + "|"
						+ district.getName() + "|" + district.getId());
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
