/*
 * Shows a bottom-docked, full-width picker with two wheels for choosing a goods category and one
 * of its subcategories for a store. A worker thread fetches the category list, and parseRegion
 * fills the top-level list and a map from category id to its children. Results reach the main
 * thread as messages to myHandler, whose success case builds both wheels. Moving the left wheel
 * reloads the right one through updateCities. Tapping next returns "name|name|id" as the activity
 * result, and cancel just finishes.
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
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.model.GoodCategory;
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

public class StoreProductTypePickerCustomActivity extends Activity implements View.OnClickListener {
	/**
	 * Key under which the chosen "name|name|id" string is put on the result intent.
	 */
	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Message codes for myHandler; the worker thread posts these so that every dialog, toast and
	 * wheel change happens on the main thread.
	 */
	private static final int GET_CITY_SUCCESS = 1, SHOW_PROGRESS_DIALOG = 2,
			DISMISS_PROGRESS_DIALOG = 3, SHOW_TOAST_MESSAGE = 4;
	/**
	 * Both wheels are assigned only in the GET_CITY_SUCCESS case and stay null until the data has
	 * arrived.
	 */
	private AbstractWheel country, city;
	private SharedPreferencesSettings preferencesSettings;
	/**
	 * True while the left wheel is being dragged, so per-step onChanged calls are skipped and the
	 * right wheel is rebuilt once in onScrollingFinished.
	 */
	private boolean scrolling = false;
	private TextView tvCancel, tvNext;
	private String countryName, cityName;
	public static String INTENT_KEY_STORE_ID = "store_id";
	/**
	 * mActiveCountry indexes mListRegionProvince; mActiveCity is reset to 0 whenever the top-level
	 * selection changes.
	 */
	public int mActiveCountry = 0, mActiveCity = 0;
	private ProgressDialog mProgressDialog;
	private int type = 1;
	private String storeId = "";
	/**
	 * Index 0 always holds the synthetic entry with id "-1" added by parseRegion; server
	 * categories follow in response order.
	 */
	public List<GoodCategory> mListRegionProvince = new ArrayList<GoodCategory>();
	/**
	 * Points at one of the lists held in hashMapCity rather than a copy, and is null when a lookup
	 * finds no key.
	 */
	public List<GoodCategory> mListRegionCity = new ArrayList<GoodCategory>();
	/**
	 * Keyed by category id string; every parsed top-level category gets an entry, which is an
	 * empty list when it has no children.
	 */
	public HashMap<String, List<GoodCategory>> hashMapCity = new HashMap<String, List<GoodCategory>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.company_type_picker_custom);

		// Bottom gravity plus a width equal to the display width make the activity show as a sheet
		// along the bottom edge.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) d.getWidth();
		WindowManager.LayoutParams param = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		preferencesSettings = new SharedPreferencesSettings(this);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// If the extra is absent, getStringExtra returns null and storeId is passed to the request
		// as null.
		try {
			storeId = getIntent().getStringExtra(INTENT_KEY_STORE_ID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The network call runs off the main thread; its outcome comes back only through
		// myHandler.
		new GetOpenRegionThread().start();
	}

	@SuppressWarnings("deprecation")
	private void updateCities(AbstractWheel city, int index) {
		try {
			LogUtils.logDebug("***update cities--index=" + index);
			mActiveCountry = index;
			mActiveCity = 0;
			countryName = mListRegionProvince.get(mActiveCountry).getName();
			// Keys are the same getId() strings used in parseRegion; appending "" only turns the
			// id into a String.
			mListRegionCity = hashMapCity.get(mListRegionProvince.get(mActiveCountry).getId() + "");
			if(mListRegionCity != null && mListRegionCity.size() > 0)
				cityName = mListRegionCity.get(mActiveCity).getName();
			else
				cityName = "";

			city.setViewAdapter(new CityAdapter(this));
			city.setCurrentItem(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread. It clears and rebuilds both collections, then posts either
	 * success or a toast, always followed by a dismiss. Messages are handled in posting order, so
	 * the dialog closes after the result is handled.
	 */
	private boolean parseRegion(String result) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		mListRegionProvince.clear();
		hashMapCity.clear();
		GoodCategory goodCategoryAll = new GoodCategory();
		goodCategoryAll.setId("-1");
		goodCategoryAll.setName("全部");
		goodCategoryAll.setParentId("-1");
		goodCategoryAll.setRecommended("1");
		goodCategoryAll.setImage("");
		mListRegionProvince.add(goodCategoryAll);
		List<GoodCategory> mListAll = new ArrayList<GoodCategory>();
		hashMapCity.put(goodCategoryAll.getId(), mListAll);
		try {
			// An empty result, which the thread leaves after a timeout or JSON error, skips
			// parsing and reports the default unknown-error message.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				// Only status 0 counts as success; any other status shows the server's "error"
				// text.
				if (0 == status) {
					isSuccess = true;
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectWarranty = (JSONObject) jsonArray
								.get(i);
						GoodCategory goodCategory = new GoodCategory();
						goodCategory.setId(jsonObjectWarranty
								.optString("cate_id"));
						goodCategory.setName(jsonObjectWarranty
								.optString("cate_name"));
						goodCategory.setParentId(jsonObjectWarranty
								.optString("parent_id"));
						goodCategory.setRecommended(jsonObjectWarranty
								.optString("recommended"));
						goodCategory.setImage(jsonObjectWarranty
								.optString("cate_image"));
						mListRegionProvince.add(goodCategory);
						List<GoodCategory> mList = new ArrayList<GoodCategory>();
						// Categories without "children" still map to an empty list, so lookups for
						// them give an empty list rather than null.
						if (jsonObjectWarranty.has("children")) {
							JSONArray jsonArrayChild = jsonObjectWarranty
									.getJSONArray("children");
							if (jsonArrayChild != null) {
								for (int j = 0; j < jsonArrayChild.length(); j++) {
									JSONObject jsonObjectChild = jsonArrayChild
											.getJSONObject(j);
									GoodCategory goodCategoryChild = new GoodCategory();
									goodCategoryChild
											.setId(jsonObjectChild
													.optString("cate_id"));
									goodCategoryChild
											.setName(jsonObjectChild
													.optString("cate_name"));
									goodCategoryChild.setParentId(jsonObjectChild
											.optString("parent_id"));
									goodCategoryChild
											.setRecommended(jsonObjectChild
													.optString("recommended"));
									goodCategoryChild.setImage(jsonObjectChild
											.optString("cate_image"));
									mList.add(goodCategoryChild);
								}
							}
						}
						hashMapCity.put(goodCategory.getId(), mList);
					}

					// Preselects the children of the current top-level index, which is 0 on first
					// load, giving the synthetic entry's empty list.
					mListRegionCity = hashMapCity.get(mListRegionProvince.get(
							mActiveCountry).getId()
							+ "");
				} else {
					// getString throws if "error" is missing; the catch below then uses the
					// exception message instead.
					message = jsonObject.getString("error");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuccess = false;
			message = ex.getMessage();
		}
		if (isSuccess)
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		else {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}

	@SuppressWarnings("deprecation")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS: {
				try {
					// Wheels are set up only here, once data is ready; listeners are added each
					// time this case runs.
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(
							StoreProductTypePickerCustomActivity.this));

					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new CityAdapter(
							StoreProductTypePickerCustomActivity.this));

					country.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(AbstractWheel wheel,
								int oldValue, int newValue) {
							// Changes made while not dragging, such as taps or setCurrentItem,
							// update the right wheel here.
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--" + newValue);
								updateCities(city, newValue);
							}
						}
					});

					country.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							LogUtils.logDebug("***country--onScrollingFinished--" + country.getCurrentItem());
							updateCities(city, country.getCurrentItem());
						}
					});

					LogUtils.logDebug("***country--select--" + mActiveCountry + ",city select=" + mActiveCity);
					country.setCurrentItem(mActiveCountry);
					city.setCurrentItem(mActiveCity);
					countryName = mListRegionProvince.get(mActiveCountry).getName();
					cityName = mListRegionProvince.get(mActiveCity).getName();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			case SHOW_PROGRESS_DIALOG:{
				try {
					// Any earlier dialog is closed and dropped, so at most one progress dialog is
					// open at a time.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							StoreProductTypePickerCustomActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			case DISMISS_PROGRESS_DIALOG:{
				try{
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}catch(Exception ex){ex.printStackTrace(); }
				break;
			}
			case SHOW_TOAST_MESSAGE:{
				try{
					Utils.showToast(StoreProductTypePickerCustomActivity.this,msg.obj.toString() );
				}catch(Exception ex){ex.printStackTrace(); };
				break;
			}
			}
		}
	};

	private class CountryAdapter extends AbstractWheelTextAdapter {
		protected CountryAdapter(Context context) {
			super(context, R.layout.country_item, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// The count is read on every call, so the wheel reflects the list as it stands when
			// the adapter is queried.
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getName();
		}
	}

	private class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			super(context, R.layout.country_item, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// The null guard covers a mListRegionCity left null by a failed map lookup.
			return mListRegionCity == null ? 0 : mListRegionCity.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionCity.get(index).getName();
		}
	}
	


	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.textview_cancel:{
				StoreProductTypePickerCustomActivity.this.finish();
				break;
			}
			case R.id.textview_next:{
				Intent intent = new Intent();
				// With children, the result is "parent|child|childId". Without them, the parent's
				// name is repeated and its own id is used; for the synthetic entry that gives its
				// name twice and "-1".
				if(mListRegionCity != null && mListRegionCity.size() > 0)
					intent.putExtra(INTENT_KEY_EXTRA,
						mListRegionProvince.get(country.getCurrentItem()).getName()
							+ "|" + mListRegionCity.get(city.getCurrentItem()).getName()
							+ "|" + mListRegionCity.get(city.getCurrentItem()).getId());
				else
					intent.putExtra(INTENT_KEY_EXTRA,
							mListRegionProvince.get(country.getCurrentItem()).getName()
								+ "|" + mListRegionProvince.get(country.getCurrentItem()).getName()
								+ "|" + mListRegionProvince.get(country.getCurrentItem()).getId());
				setResult(RESULT_OK, intent);
				StoreProductTypePickerCustomActivity.this.finish();
				break;
			}
			}
		}catch(Exception ex){ex.printStackTrace(); }
	}
	
	/**
	 * 获取商品分类列表
	 * **/
	private class GetOpenRegionThread extends Thread {
		/**
		 * Order: show progress, check connectivity, fetch, parse. With no network it shows a
		 * toast, dismisses the dialog and returns before parsing, so the wheels are never built.
		 */
		public void run() {
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String result = "";
			try{
				boolean b = Utils
						.getNetWorkStatus(StoreProductTypePickerCustomActivity.this);
				if(!b) {
					String message = getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch(Exception ex){ ex.printStackTrace();} ;
			
			
			// Timeouts and JSON errors are only printed, and result stays "", which parseRegion
			// treats as failure.
			try {
				result = WrapperInterFace.categoryGoodList("",storeId);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parseRegion(result);
		}
	}
}
