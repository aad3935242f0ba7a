/*
 * Shows a bottom-docked, full-width picker with two linked wheels: top-level goods categories on
 * the left and the children of the selected one on the right. Category data is loaded on a worker
 * thread, first from a JSON string cached in shared preferences and otherwise from the network,
 * and parsed into static lists and a map that outlive the activity, so a later launch with filled
 * collections skips loading. The worker only posts messages to a main-thread handler, which builds
 * the wheels, shows or hides the progress dialog and shows toasts. Moving the left wheel swaps the
 * right wheel's list, and the chosen pair goes back to the caller as one pipe-joined string.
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

public class ProductTypePickerCustomActivity extends Activity implements
		View.OnClickListener {
	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Selected wheel indices are static, so a reopened picker starts at the last parent and child;
	 * updateCities moves the parent index and resets the child index to 0.
	 */
	public static int mActiveCountry = 0;
	public static int mActiveCity = 0;

	/**
	 * Shared category cache: hashMapCity maps a parent's id string to its child list, and
	 * mListRegionCity points at the entry for the current parent, which both adapters read on
	 * every call.
	 */
	public static List<GoodCategory> mListRegionProvince = new ArrayList<GoodCategory>();
	public static List<GoodCategory> mListRegionCity = new ArrayList<GoodCategory>();
	public static HashMap<String, List<GoodCategory>> hashMapCity = new HashMap<String, List<GoodCategory>>();
	private ProgressDialog mProgressDialog;

	private SharedPreferencesSettings preferencesSettings;
	private TextView tvCancel;
	private TextView tvNext;
	// Scrolling flag
	private boolean scrolling = false;
	private static final int GET_CITY_SUCCESS = 1;
	private AbstractWheel country;
	private AbstractWheel city;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private String countryName;
	private String cityName;
	/**
	 * Picks both the cache key suffix (PREFERENCE_KEY_GOODS_CATEGORY + "1") and the request
	 * argument: 1 sends "0", any other value sends "1".
	 */
	private int type = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_type_picker_custom);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Widths are set to the display width so the window spans the screen while gravity keeps
		// it at the bottom.
		p.width = d.getWidth(); // 宽度设置为屏幕
		android.view.WindowManager.LayoutParams param = dialogWindow
				.getAttributes(); // 获取对话框当前的参数值
		param.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(param);

		preferencesSettings = new SharedPreferencesSettings(this);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// Only when all three static collections already hold data from an earlier load are the
		// wheels built at once; otherwise the worker thread fills them first.
		if (mListRegionProvince != null && mListRegionProvince.size() >= 1
				&& mListRegionCity != null && mListRegionCity.size() >= 1
				&& hashMapCity != null && hashMapCity.size() >= 1) {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		} else {
			new GetOpenRegionThread().start();
		}

	}

	/**
	 * Built during construction on the main thread, so work posted here from GetOpenRegionThread
	 * runs where views may be touched.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs once data is ready; any exception is printed and the rest of the setup is
			// skipped.
			case GET_CITY_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(
							ProductTypePickerCustomActivity.this));
					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new CityAdapter(
							ProductTypePickerCustomActivity.this));
					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue,
								int newValue) {
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--"
										+ newValue);
								updateCities(city, newValue);
							}
						}
					});
					country.addScrollingListener(new OnWheelScrollListener() {
						@Override
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						@Override
						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							LogUtils.logDebug("***country--onScrollingFinished--"
									+ country.getCurrentItem());
							updateCities(city, country.getCurrentItem());
						}
					});
					LogUtils.logDebug("***country--select--" + mActiveCountry
							+ ",city select=" + mActiveCity);
					// Restores the saved selection; the names are read from the same indices so
					// onClick-independent fields match the wheels.
					country.setCurrentItem(mActiveCountry);
					city.setCurrentItem(mActiveCity);
					countryName = mListRegionProvince.get(mActiveCountry)
							.getName();
					// The child list may be empty or shorter than the saved index, in which case
					// cityName becomes empty.
					if (mListRegionCity != null && mListRegionCity.size() > mActiveCity) {
						cityName = mListRegionCity.get(mActiveCity).getName();
					} else {
						cityName = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped before a new one is made, so at
					// most one is showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							ProductTypePickerCustomActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(ProductTypePickerCustomActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * Updates the city wheel
	 */
	private void updateCities(AbstractWheel city, int index) {
		try {
			LogUtils.logDebug("***update cities--index=" + index);
			// Resets the child index and repoints mListRegionCity at the new parent's children,
			// using the same id key parseRegion used. Example: a parent at index 2 with id "15"
			// selects hashMapCity.get("15"); a parent that had no children maps to an empty list,
			// so cityName becomes "".
			mActiveCountry = index;
			mActiveCity = 0;
			countryName = mListRegionProvince.get(mActiveCountry).getName();
			mListRegionCity = hashMapCity.get(mListRegionProvince.get(
					mActiveCountry).getId()
					+ "");
			if (mListRegionCity != null && mListRegionCity.size() > 0) {
				cityName = mListRegionCity.get(mActiveCity).getName();
			} else {
				cityName = "";
			}
			// A fresh adapter is set because the wheel must pick up the new item count from the
			// replaced list.
			city.setViewAdapter(new CityAdapter(
					ProductTypePickerCustomActivity.this));
			city.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Country adapter
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		protected CountryAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Null list gives zero items; getItemText assumes the wheel only asks for indices
			// below this count.
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {

			return mListRegionProvince.get(index).getName();
		}
	}

	/**
	 * City adapter
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Same guard as the parent adapter, but over whichever child list updateCities last
			// assigned.
			return mListRegionCity == null ? 0 : mListRegionCity.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionCity.get(index).getName();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				// Builds "parent|child|childId" from the current wheel positions. When the current
				// parent has no children, the parent fills both name slots, e.g. a parent "Food"
				// with id 3 returns "Food|Food|3".
				if (mListRegionCity != null && mListRegionCity.size() > 0) {
					intent.putExtra(
							INTENT_KEY_EXTRA,
							mListRegionProvince.get(country.getCurrentItem())
									.getName()
									+ "|"
									+ mListRegionCity
											.get(city.getCurrentItem())
											.getName()
									+ "|"
									+ mListRegionCity
											.get(city.getCurrentItem()).getId());
				} else {
					intent.putExtra(INTENT_KEY_EXTRA,
							mListRegionProvince
									.get(country.getCurrentItem()).getName()
									+ "|"
									+ mListRegionProvince.get(
											country.getCurrentItem()).getName()
									+ "|"
									+ mListRegionProvince.get(
											country.getCurrentItem()).getId());
				}
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread and expects {"status":0,"result":[{cate_id, cate_name, parent_id,
	 * recommended, cate_image, children:[...]}]}. It clears the shared list and map first, then
	 * reports through the handler: success or a toast, followed in both cases by a dismiss. An
	 * empty string leaves isSuccess false and toasts the unknown-error text.
	 */
	private boolean parseRegion(String result) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);

		mListRegionProvince.clear();
		hashMapCity.clear();
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");// 获取status，0代表成功
				// A nonzero status takes the toast text from "error"; if that key is absent the
				// JSON exception's message is shown instead.
				if (status == 0) {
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
						// Every parent gets a map entry, even without a "children" array, so
						// lookups for known parents return an empty list rather than null.
						List<GoodCategory> mList = new ArrayList<GoodCategory>();
						if (jsonObjectWarranty.has("children")) {
							JSONArray jsonArrayChild = jsonObjectWarranty
									.getJSONArray("children");
							if (jsonArrayChild != null) {
								for (int j = 0; j < jsonArrayChild.length(); j++) {
									JSONObject jsonObjectChild = jsonArrayChild
											.getJSONObject(j);
									GoodCategory goodCategoryChild = new GoodCategory();
									goodCategoryChild.setId(jsonObjectChild
											.optString("cate_id"));
									goodCategoryChild.setName(jsonObjectChild
											.optString("cate_name"));
									goodCategoryChild.setParentId(jsonObjectChild
											.optString("parent_id"));
									goodCategoryChild.setRecommended(jsonObjectChild
											.optString("recommended"));
									goodCategoryChild.setImage(jsonObjectChild
											.optString("cate_image"));

									mList.add(goodCategoryChild);
								}
							}
						}
						hashMapCity.put(goodCategory.getId(), mList);
					}
					// Uses the saved parent index; with an empty "result" array or a saved index
					// past its end, get throws and the catch turns the load into a failure showing
					// the exception message.
					mListRegionCity = hashMapCity.get(mListRegionProvince.get(
							mActiveCountry).getId()
							+ "");
				} else {
					message = jsonObject.getString("error");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
			message = e.getMessage();
		}
		if (isSuccess) {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		} else {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}

	/**
	 * Shows the progress dialog, then tries the cached JSON; a cached string that parses ends the
	 * thread, since parseRegion has already posted the wheel setup and dismiss.
	 */
	private class GetOpenRegionThread extends Thread {
		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String result = preferencesSettings
					.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY+type, "");
			if (!TextUtils.isEmpty(result)) {
				boolean success = parseRegion(result);
				if (success) {
					return;
				}
			}
			// A cached string that fails to parse has already posted its toast and dismiss inside
			// parseRegion, after which control continues here to fetch from the network.
			try {
				boolean b = Utils
						.getNetWorkStatus(ProductTypePickerCustomActivity.this);
				// With no network the thread toasts, hides the dialog and stops without touching
				// the cache.
				if (!b) {//无网络
					String message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 网络请求数据
			try {
					// Reset so a request that throws leaves an empty string, which parseRegion
					// then reports as an unknown error; in that case nothing is written to the
					// cache.
					result = "";
					if(1 == type){
						result = WrapperInterFace.categoryGoodList("0","");
					}else {
						result = WrapperInterFace.categoryGoodList("1","");
					}
				// The response is cached before it is parsed, whatever its status, and read back
				// on the next launch that finds the static collections empty.
				preferencesSettings
						.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY+type,
								result);// 保存商品分类的缓存
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parseRegion(result);
		}
	}
}
