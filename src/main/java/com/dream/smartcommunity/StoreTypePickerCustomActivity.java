/*
 * Lets the user pick a goods category and one of its child categories on two linked spinner
 * wheels, then returns the choice to the caller. The category tree is held in static lists, so a
 * later launch that finds them filled shows the wheels at once; otherwise a worker thread parses
 * the cached JSON from preferences, or fetches and caches it from the server. The worker never
 * touches views: it posts message codes to the main-thread handler, which shows or dismisses the
 * progress dialog, shows toasts and builds the wheels. Scrolling the first wheel rebuilds the
 * second from the map of children.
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

public class StoreTypePickerCustomActivity extends Activity implements View.OnClickListener {
	/**
	 * Key of the result extra, whose value is "parentName|childName|childId".
	 */
	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Static selection and data fields are shared by every instance and outlive the activity, so
	 * the last chosen top-level index is restored on the next launch.
	 */
	public static int mActiveCountry = 0;
	public static int mActiveCity = 0;
	public static List<GoodCategory> mListRegionProvince = new ArrayList<GoodCategory>();
	public static List<GoodCategory> mListRegionCity = new ArrayList<GoodCategory>();
	/**
	 * Maps a top-level category id to its child list; a category without children maps to an empty
	 * list.
	 */
	public static HashMap<String, List<GoodCategory>> hashMapCity = new HashMap<String, List<GoodCategory>>();
	private TextView tvCancel;
	private TextView tvNext;
	private SharedPreferencesSettings preferencesSettings;
	private ProgressDialog mProgressDialog;
	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private AbstractWheel country;
	private AbstractWheel city;
	/**
	 * True while the first wheel is being dragged or flung, so intermediate item changes do not
	 * rebuild the second wheel.
	 */
	private boolean scrolling = false;
	private String countryName;
	private String cityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_type_picker_custom);
		// Docks the window at the bottom of the screen and stretches it to the full display width.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		android.view.WindowManager.LayoutParams param = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		param.width = (int) (d.getWidth());
		dialogWindow.setAttributes(param);
		preferencesSettings = new SharedPreferencesSettings(this);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// check data information
		if (null != mListRegionProvince && mListRegionProvince.size() >= 1 && null != mListRegionCity && mListRegionCity.size() >= 1 && null != hashMapCity && hashMapCity.size() >= 1) {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		} else {
			new GetOpenRegionThread().start();
		}
	}

	/**
	 * Created on the main thread, so every case runs there; the loader thread only sends message
	 * codes and strings.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(StoreTypePickerCustomActivity.this));
					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new CityAdapter(StoreTypePickerCustomActivity.this));

					// Handles selection changes made without a scroll gesture; changes during a
					// scroll are left to onScrollingFinished.
					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--" + newValue);
								updateCities(city, newValue);
							}
						}
					});

					// One update per gesture: the child wheel is rebuilt once, for the item the
					// wheel settles on.
					country.addScrollingListener(new OnWheelScrollListener() {
						@Override
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						@Override
						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							LogUtils.logDebug("***country--onScrollingFinished--" + country.getCurrentItem());
							updateCities(city, country.getCurrentItem());
						}
					});

					LogUtils.logDebug("***country--select--" + mActiveCountry + ",city select=" + mActiveCity);
					// Restores the indexes kept in the static fields from the previous pick.
					country.setCurrentItem(mActiveCountry);
					city.setCurrentItem(mActiveCity);
					countryName = mListRegionProvince.get(mActiveCountry).getName();
					cityName = mListRegionProvince.get(mActiveCity).getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed and dropped first, so at most one progress
				// dialog is on screen.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(StoreTypePickerCustomActivity.this, (String) msg.obj);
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
					Utils.showToast(StoreTypePickerCustomActivity.this, msg.obj.toString());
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
	 * Updates the city wheel
	 */
	private void updateCities(AbstractWheel city, int index) {
		// Stores the new parent index, resets the child selection to 0 and looks up the children
		// by the parent's id; because CityAdapter reads the static list at call time, a new
		// adapter is installed to refresh the wheel. Example: index 2 whose id is "15" loads the
		// list under "15" and shows its first entry, or an empty wheel and empty name if there are
		// no children.
		try {
			LogUtils.logDebug("***update cities--index=" + index);
			mActiveCountry = index;
			mActiveCity = 0;
			countryName = mListRegionProvince.get(mActiveCountry).getName();
			mListRegionCity = hashMapCity.get(mListRegionProvince.get(mActiveCountry).getId() + "");
			if (null != mListRegionCity && mListRegionCity.size() > 0) {
				cityName = mListRegionCity.get(mActiveCity).getName();
			} else {
				cityName = "";
			}
			city.setViewAdapter(new CityAdapter(StoreTypePickerCustomActivity.this));
			city.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求区域数据
	 * 
	 */
	private class GetOpenRegionThread extends Thread {

		/**
		 * Loads the category tree off the main thread, preferring the copy stored in preferences
		 * over a network request.
		 */
		@Override
		public void run() {
			super.run();
			// display progress dialog
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// A cached copy that parses with status 0 ends the thread without any network call.
			String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY, "");
			if (!TextUtils.isEmpty(result)) {
				boolean success = parseRegion(result);
				if (success) {
					return;
				}
			}
			try {
				// With no connection, a toast is posted and the dialog dismissed before returning,
				// so no request is attempted.
				boolean b = Utils.getNetWorkStatus(StoreTypePickerCustomActivity.this);
				if (!b) {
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
			try {
				// The response is stored only after the request returns; on a timeout or JSON
				// error, result keeps its earlier value and is still parsed below.
				result = WrapperInterFace.categoryStoreList();
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY, result);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Parsing an empty or failed result posts the error toast and dismisses the dialog.
			parseRegion(result);
		}
	};

	/**
	 * Rebuilds the static parent list and child map from a response and posts the outcome to the
	 * handler. It returns true only when status is 0 and every entry reads without an exception.
	 * An empty string leaves the lists cleared and yields the generic unknown-error toast. The
	 * dismiss message is sent in every case.
	 */
	private boolean parseRegion(String result) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// Both collections are emptied first, so a failed parse leaves no entries from an earlier
		// load.
		mListRegionProvince.clear();
		hashMapCity.clear();
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				if (status == 0) {
					// Set before the array is read; an exception while reading entries clears it
					// again in the catch below.
					isSuccess = true;
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					// Each top-level entry becomes a parent item; missing fields become empty
					// strings through optString.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectWarranty = (JSONObject) jsonArray.get(i);
						GoodCategory goodCategory = new GoodCategory();
						goodCategory.setId(jsonObjectWarranty.optString("cate_id"));
						goodCategory.setName(jsonObjectWarranty.optString("cate_name"));
						goodCategory.setParentId(jsonObjectWarranty.optString("parent_id"));
						goodCategory.setRecommended(jsonObjectWarranty.optString("recommended"));
						goodCategory.setImage(jsonObjectWarranty.optString("cate_image"));
						mListRegionProvince.add(goodCategory);

						// store region
						List<GoodCategory> mList = new ArrayList<GoodCategory>();
						// Children are read only when the key is present, so a parent without it
						// still gets an empty list in the map.
						if (jsonObjectWarranty.has("children")) {
							JSONArray jsonArrayChild = jsonObjectWarranty.getJSONArray("children");
							if (null != jsonArrayChild) {
								for (int j = 0; j < jsonArrayChild.length(); j++) {
									JSONObject jsonObjectChild = jsonArrayChild.getJSONObject(j);
									GoodCategory goodCategoryChild = new GoodCategory();
									goodCategoryChild.setId(jsonObjectChild.optString("cate_id"));
									goodCategoryChild.setName(jsonObjectChild.optString("cate_name"));
									goodCategoryChild.setParentId(jsonObjectChild.optString("parent_id"));
									goodCategoryChild.setRecommended(jsonObjectChild.optString("recommended"));
									goodCategoryChild.setImage(jsonObjectChild.optString("cate_image"));
									mList.add(goodCategoryChild);
								}
							}
						}
						// Keyed by the parent id string, the same key updateCities and the wheel
						// setup look up.
						hashMapCity.put(goodCategory.getId(), mList);
					}
					// Selects the children for the remembered parent index. An empty result array,
					// or an index past its end, throws here and turns the parse into a failure
					// whose toast text is the exception message.
					mListRegionCity = hashMapCity.get(mListRegionProvince.get(mActiveCountry).getId() + "");
				} else {
					// A non-zero status makes the server's error field the toast text.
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
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
		}
		// Sent after the success or toast message, so the dialog closes after the wheels are built
		// or the error is shown.
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}

	/**
	 * Next returns "parentName|childName|childId" when the current parent has children; otherwise
	 * the parent's name is used twice, followed by the parent's id.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				if (null != mListRegionCity && mListRegionCity.size() > 0) {
					intent.putExtra(INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName() + "|" + mListRegionCity.get(city.getCurrentItem()).getName() + "|"
							+ mListRegionCity.get(city.getCurrentItem()).getId());
				} else {
					intent.putExtra(INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName() + "|" + mListRegionProvince.get(country.getCurrentItem()).getName() + "|"
							+ mListRegionProvince.get(country.getCurrentItem()).getId());
				}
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

	/**
	 * Adapter for countries and cities
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Both adapters inflate the same item layout and put the text in the same view.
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
			// Reads the static parent list on every call.
			return (null == mListRegionProvince) ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getName();
		}
	}

	/**
	 * Adapter for countries and cities
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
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
			// Follows whichever list updateCities last assigned, which is why a new adapter is set
			// after each parent change.
			return null == mListRegionCity ? 0 : mListRegionCity.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionCity.get(index).getName();
		}
	}
}
