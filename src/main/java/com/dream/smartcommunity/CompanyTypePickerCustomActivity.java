/*
 * Shows a full-width, bottom-anchored picker with two linked wheels: a parent category on the left
 * and its child categories on the right. The selection is returned to the caller as
 * "parentName|childName|id". Category data lives in static lists, so it is shared by every
 * instance. When any of those lists is empty, GetOpenRegionThread loads JSON from the preference
 * cache or the network and parses it with parseRegion. It then posts messages to myHandler, which
 * builds the wheels and shows progress and toasts on the main thread. Turning the parent wheel
 * calls updateCities, which swaps the child wheel's data.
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

public class CompanyTypePickerCustomActivity extends Activity implements View.OnClickListener {
	/**
	 * Result extra key; its value is the pipe-joined string built in onClick.
	 */
	public static String INTENT_KEY_EXTRA = "extra";

	private AbstractWheel country;
	private AbstractWheel city;

	/**
	 * Static selection indices outlive the activity, so reopening the picker restores the last
	 * parent and child position.
	 */
	public static int mActiveCountry=0, mActiveCity=0;
	public static List<GoodCategory> mListRegionProvince = new ArrayList<GoodCategory>();
	public static List<GoodCategory> mListRegionCity = new ArrayList<GoodCategory>();
	/**
	 * Maps a parent category id string to its child list; parseRegion gives every parent an entry,
	 * using an empty list when it has no children.
	 */
	public static HashMap<String, List<GoodCategory>> hashMapCity = new HashMap<String, List<GoodCategory>>();
	private TextView tvCancel, tvNext;
	private String countryName, cityName;

	/**
	 * Message codes for myHandler; the loader thread posts them so all UI work runs on the main
	 * thread.
	 */
	private static final int GET_CITY_SUCCESS = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;
	private ProgressDialog mProgressDialog;
	private SharedPreferencesSettings preferencesSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_type_picker_custom);

		// Anchors the window to the bottom and sets its width to the display width so the picker
		// spans the screen.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();

		WindowManager.LayoutParams dialogWindowAttributes = dialogWindow.getAttributes();
		dialogWindowAttributes.width = display.getWidth();
		dialogWindow.setAttributes(dialogWindowAttributes);

		preferencesSettings = new SharedPreferencesSettings(this);
		
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		// Any null or empty shared collection triggers a reload. This includes an empty child
		// list, as when the saved parent has no children. Otherwise the wheels are built at once
		// from the cached data.
		if (CompanyTypePickerCustomActivity.mListRegionProvince == null || CompanyTypePickerCustomActivity.mListRegionProvince.size() < 1 || CompanyTypePickerCustomActivity.mListRegionCity == null
				|| CompanyTypePickerCustomActivity.mListRegionCity.size() < 1 || CompanyTypePickerCustomActivity.hashMapCity == null || CompanyTypePickerCustomActivity.hashMapCity.size() < 1) {
			new GetOpenRegionThread().start();
		} else {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		}
	}

	/**
	 * True while the parent wheel is being dragged. onChanged then skips its per-step refresh, and
	 * onScrollingFinished refreshes once with the final item.
	 */
	private boolean scrolling = false;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					// The parent wheel shows 3 rows and the child wheel 5. Both adapters read the
					// static lists at the moment they are created.
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(CompanyTypePickerCustomActivity.this));

					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new CityAdapter(CompanyTypePickerCustomActivity.this));

					country.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--"+newValue);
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
							LogUtils.logDebug("***country--onScrollingFinished--"+country.getCurrentItem());
							updateCities(city, country.getCurrentItem());
						}
					});
					LogUtils.logDebug("***country--select--"+mActiveCountry+",city select="+mActiveCity);
					// Restores the saved positions. The child index applies to whatever
					// mListRegionCity holds at this moment.
					country.setCurrentItem(mActiveCountry);
					city.setCurrentItem(mActiveCity);

					countryName = mListRegionProvince.get(mActiveCountry).getName();
					cityName = mListRegionProvince.get(mActiveCity).getName();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismisses and drops any earlier dialog so only one progress dialog exists;
					// msg.obj carries its text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(CompanyTypePickerCustomActivity.this, (String) msg.obj);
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
					// msg.obj is the toast text, either a resource string or an error from
					// parseRegion.
					Utils.showToast(CompanyTypePickerCustomActivity.this, msg.obj.toString());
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
	 * Marks the parent at index as active and resets the child selection to 0. It then looks up
	 * that parent's children by id and refreshes both cached names, leaving the child name empty
	 * when there are no children. Finally it gives the wheel passed in a fresh CityAdapter over
	 * the new list. For example, choosing a parent with id "15" loads hashMapCity.get("15").
	 */
	private void updateCities(AbstractWheel country, int index) {
		try {
			LogUtils.logDebug("***update cities--index="+index);
			mActiveCountry = index;
			mActiveCity = 0;
			countryName = mListRegionProvince.get(mActiveCountry).getName();
			// The + "" turns the id into the same string key used when the map was filled.
			mListRegionCity = CompanyTypePickerCustomActivity.hashMapCity.get(mListRegionProvince.get(mActiveCountry).getId() + "");
			if (mListRegionCity != null && mListRegionCity.size() > 0)
				cityName = mListRegionCity.get(mActiveCity).getName();
			else
				cityName = "";
			// A new adapter is needed because CityAdapter reads mListRegionCity, which was just
			// reassigned, and the wheel must redraw from item 0.
			country.setViewAdapter(new CityAdapter(CompanyTypePickerCustomActivity.this));
			country.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
			// A null list counts as zero rows, so the wheel shows nothing.
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getName();
		}
	}

	private class CityAdapter extends AbstractWheelTextAdapter {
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
			// The child count follows the current mListRegionCity, which updateCities replaces
			// when the parent changes.
			return mListRegionCity == null ? 0 : mListRegionCity.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionCity.get(index).getName();
		}
	}

	/**
	 * Runs off the main thread: it shows progress, tries the cached JSON, then checks the network,
	 * fetches, stores and parses.
	 */
	private class GetOpenRegionThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			// parseRegion posts its own success and dismiss messages, so a good cached parse
			// simply ends the thread. A failed cached parse posts a toast, then falls through to
			// the network.
			String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_COMPANY_TYPE_LIST, "");
			if (!TextUtils.isEmpty(result)) {
				boolean success = parseRegion(result);
				if (success)
					return;
			}

			try {
				// network check
				boolean isNetworkAvailable = Utils.getNetWorkStatus(CompanyTypePickerCustomActivity.this);
				// With no network it shows a toast, closes the dialog and stops. If the status
				// check itself throws, the fetch still goes ahead.
				if (!isNetworkAvailable) {
					String message = getString(R.string.connection_error);
					Message failmsg = new Message();
					failmsg.what = SHOW_TOAST_MESSAGE;
					failmsg.obj = message;
					myHandler.sendMessage(failmsg);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The response is saved to preferences before it is checked, so a reply with a
				// non-zero status is cached too. On timeout or JSONException, result keeps the
				// cached string, which may be empty. Parsing an empty string posts the
				// unknown-error toast.
				result = WrapperInterFace.categoryStoreList();
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_COMPANY_TYPE_LIST, result);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			parseRegion(result);
		}
	}

	/**
	 * Clears the shared parent list and map, then rebuilds them from JSON shaped as status plus a
	 * result array of parents with cate_id, cate_name, parent_id, recommended and cate_image, each
	 * with an optional children array. It returns true only when status is 0 and parsing throws
	 * nothing. For example, one parent with id "7" and two children yields a parent list of size 1
	 * and the map {"7": [two children]}.
	 */
	private boolean parseRegion(String result) {
		boolean success = false;
		String error = getString(R.string.error_code_message_unknown);
		mListRegionProvince.clear();
		hashMapCity.clear();

		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObjectBody = new JSONObject(result);
				// A missing or non-integer status throws, and the catch then uses the exception
				// message as the error text.
				int errcode = jsonObjectBody.getInt("status");
				// handle the response
				if (errcode == 0) {
					success = true;
					JSONArray jsonArrayHelp = jsonObjectBody.getJSONArray("result");
					JSONObject jsonObjectWarranty;
					for (int i = 0; i < jsonArrayHelp.length(); i++) {
						jsonObjectWarranty = (JSONObject) jsonArrayHelp.get(i);
						GoodCategory goodCategory = new GoodCategory();
						goodCategory.setId(jsonObjectWarranty.optString("cate_id"));
						goodCategory.setName(jsonObjectWarranty.optString("cate_name"));
						goodCategory.setParentId(jsonObjectWarranty.optString("parent_id"));
						goodCategory.setRecommended(jsonObjectWarranty.optString("recommended"));
						goodCategory.setImage(jsonObjectWarranty.optString("cate_image"));
						mListRegionProvince.add(goodCategory);

						List<GoodCategory> mList = new ArrayList<GoodCategory>();
						JSONArray jsonArrayChild;
						if (jsonObjectWarranty.has("children")) {
							jsonArrayChild = jsonObjectWarranty.getJSONArray("children");
							if (jsonArrayChild != null) {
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
						CompanyTypePickerCustomActivity.hashMapCity.put(goodCategory.getId(), mList);
					}

					// Selects the child list for the saved parent index so the wheels match the
					// restored positions.
					mListRegionCity = CompanyTypePickerCustomActivity.hashMapCity.get(mListRegionProvince.get(mActiveCountry).getId() + "");
				}
				// failed
				else {
					// A non-zero status takes the server's error field as the toast text.
					error = jsonObjectBody.getString("error");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			error = e.getMessage();
		}

		// success or failed
		if (success) {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		} else {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = error;
			myHandler.sendMessage(msg);
		}
		// The dismiss message is always posted last, after either the success message or the error
		// toast.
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
				Intent mIntent = new Intent();
				// With children, the result is parent name, child name and child id, for example
				// "Food|Bakery|12". For a parent with no children, its name is repeated and its
				// own id is used, for example "Services|Services|4".
				if (mListRegionCity != null && mListRegionCity.size() > 0)
					mIntent.putExtra(INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName() + "|" + mListRegionCity.get(city.getCurrentItem()).getName() + "|"
							+ mListRegionCity.get(city.getCurrentItem()).getId());
				else
					mIntent.putExtra(INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName() + "|" + mListRegionProvince.get(country.getCurrentItem()).getName() + "|"
							+ mListRegionProvince.get(country.getCurrentItem()).getId());
				setResult(RESULT_OK, mIntent);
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
