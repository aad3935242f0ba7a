/*
 * Shows a dialog listing the districts under the user's current city and reports the row the user
 * taps. onCreate inflates the layout and starts GetOpenRegionThread. That thread works out the
 * province and city names, then parses a cached region response or fetches a new one. parseRegion
 * fills the static region lists and rebuilds mListRegionFirst. The background work reaches the
 * screen only through myHandler messages, which refresh the list, show or close a progress dialog,
 * or show a toast.
 */
package com.dream.smartcommunity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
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

public class AreaFilterDialog extends AlertDialog{
	private IItemClickInterface calendarDialogItemClickInterface;
	LinearLayout mainLayout = null;
	private Activity activity;
	private SharedPreferencesSettings preferencesSettings;
	/**
	 * Rows shown by the list: one fixed first entry with an empty id, then the children of the
	 * matched city. Rebuilt on each parseRegion call.
	 */
	private List<Region> mListRegionFirst = new ArrayList<Region>();
	/**
	 * Static, so every instance of the dialog shares it. Holds every region from the last parse
	 * and is cleared at the start of parseRegion.
	 */
	public static List<Region> mListRegion = new ArrayList<Region>();
	public static List<Region> mListRegionProvince = new ArrayList<Region>();
	public static List<Region> mListRegionCity = new ArrayList<Region>();
	public static List<Region> mListRegionArea = new ArrayList<Region>();
	public static HashMap<String , List<Region>> hashMapCity = new HashMap<>();
	public static HashMap<String , List<Region>> hashMapArea = new HashMap<>();
	/**
	 * Set by parseRegion to the top-level region (parent id "1") whose name equals province;
	 * regionCity is then searched among its children.
	 */
	private Region regionProvince;
	private Region regionCity;
	/**
	 * Filled on the worker thread before parsing and compared by exact equality with region names.
	 */
	private String province = "";
	private String city = "";
	
	public AreaFilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AreaFilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * onCreate and the progress dialogs built in myHandler use this activity, so set it before the
	 * dialog is shown.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int[] widthHeight = Utils.getWidthHeight(activity);
		int width = widthHeight[0];
		Utils.logDebug("***window width=" + width);
		if (width > 960) {
			width = width / 2;
		}
		int height = Utils.getWidthHeight(activity)[1];
		Utils.logDebug("***window height=" + height);
		if (height > 960) {
			height = width / 2;
		}

		// findViewById in initViews finds the list only after this content view is set, so this
		// order is required.
		mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.area_filter_dialog, null);
		setContentView(mainLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		initViews();
		// Created before the thread starts, because the thread reads preferences straight away.
		preferencesSettings = new SharedPreferencesSettings(context);
		new GetOpenRegionThread().start();
	}
	
	private ProgressBar progressBar;
	private ListView expandListView;
	private CategoryAdapter categoryAdapter;
	private Context context;
	private ProgressDialog mProgressDialog;
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private void initViews() {
		expandListView = (ListView) findViewById(R.id.expand_listview);
	}

	public void setItemClickListener(IItemClickInterface itemClickInterface) {
		calendarDialogItemClickInterface = itemClickInterface;
	}
	
	/**
	 * Every return path leaves one DISMISS_PROGRESS_DIALOG queued, sent either directly or by
	 * parseRegion, to close the progress dialog posted at its start.
	 */
	private class GetOpenRegionThread extends Thread {
		@Override
		public void run() {
			super.run();
			final Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = context.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// Application-wide values take priority; saved preferences fill in only the names that
			// are empty.
			province = MyApplication.province;
			city = MyApplication.city;
			if(TextUtils.isEmpty(province)){
				province = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PROVINCE,"");
			}
			if(TextUtils.isEmpty(city)){
				city = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_CITY,"");
			}
			// strip the province/city suffix so the names match the region names
			if(province.contains("省")){
				// Only the text before the first suffix is kept; a name without the suffix passes
				// through unchanged.
				province = province.substring(0,province.indexOf("省"));
			}
			if(city.contains("市")){
				city = city.substring(0,city.indexOf("市"));
				
			}
			// A cached response that parses with status 0 ends the thread with no network access.
			// If the cached response fails to parse, parseRegion has already posted a toast and a
			// dismiss before the fetch below.
			String result = preferencesSettings
					.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_REGION, "");
			if(!TextUtils.isEmpty(result)){
				boolean success = parseRegion(result);
				if(success){
					return;
				}
			}
			try {
				// When offline, the thread shows a toast, closes the progress dialog and stops. An
				// exception thrown by the check itself is only printed, and the fetch goes ahead.
				boolean b = Utils.getNetWorkStatus(context);
				if(!b){
					String message = context.getString(R.string.connection_error);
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
				// The response is cached before parsing, so the next opening can skip the network.
				// On a timeout or JSON error, result keeps the cached string read above.
				result = WrapperInterFace.commonRegionParent();
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_REGION, result);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parseRegion(result);
		}
	}
	
	/**
	 * Returns true only when the response has status 0 and the province, city and district lookups
	 * complete. Always posts either REFRESH_VIEW or a toast, then a dismiss.
	 */
	private boolean parseRegion(String result){
		boolean isSuccess = false;
		String message = context.getString(R.string.error_code_message_unknown);
		mListRegionProvince.clear();
		mListRegionCity.clear();
		mListRegionArea.clear();
		mListRegion.clear();
		mListRegionFirst.clear();
		// Fixed first row with an empty id. Tapping it passes this region to the listener.
		Region r = new Region();
		r.setId("");
		r.setName("全部");
		mListRegionFirst.add(r);
		try {
			// An empty result skips parsing, so the call fails with the unknown-error message.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				// Any other status fails the call with the response's "error" text as the toast.
				if (status == 0) {
					isSuccess = true;
					JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArrayResult.length(); i++) {
						JSONObject jsonObjectRegion = (JSONObject) jsonArrayResult.get(i);
						Region region = new Region();
						// optString yields an empty string for a missing key, so a region without
						// parent_id never matches the lookups below.
						region.setId(jsonObjectRegion.optString("region_id"));
						region.setParentId(jsonObjectRegion.optString("parent_id"));
						region.setName(jsonObjectRegion.optString("region_name"));
						region.setSortOrder(jsonObjectRegion.optString("sort_order"));
						mListRegion.add(region);
					}
				} else {
					message = jsonObject.getString("error");
				}
			}
			LogUtils.logDebug("***queryOpenRegions--response size=" + (mListRegion == null ? 0 : mListRegion.size()));
			if (mListRegion == null) {
				mListRegion = new ArrayList<Region>();
			}
			
			// Three passes over all regions. For example, if the province matched has id 6, the
			// region with parent_id 6 and the city's name becomes regionCity, and every region
			// whose parent_id is that city's id becomes a row.
			for(int i=0; i<mListRegion.size(); i++){
				Region region = mListRegion.get(i);
				if("1".equals(region.getParentId()) && province.equals(region.getName())){
					regionProvince = region;
					break;
				}
			}
			for(int i=0; i<mListRegion.size(); i++){
				Region region = mListRegion.get(i);
				// If regionProvince is null here, the dereference throws. The catch below then
				// turns the call into a failure whose toast shows the exception's message. The
				// same applies to regionCity in the next loop.
				if(regionProvince.getId().equals(region.getParentId()) && city.equals(region.getName())){
					regionCity = region;
					break;
				}
			}
			for(int i=0; i<mListRegion.size(); i++){
				Region region = mListRegion.get(i);
				if(regionCity.getId().equals(region.getParentId())){
					mListRegionFirst.add(region);
				}
			}
			LogUtils.logDebug("***region size=" + mListRegionArea.size());
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
			message = e.getMessage();
		}
		if (isSuccess) {
			myHandler.sendEmptyMessage(REFRESH_VIEW);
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
	 * Created without an explicit Looper, so messages run on the thread that built the dialog. The
	 * worker thread posts here so that list and dialog changes happen on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates and attaches the adapter. Later refreshes only
					// notify it, since it reads mListRegionFirst on each call.
					if (categoryAdapter == null) {
						categoryAdapter = new CategoryAdapter();
						expandListView.setAdapter(categoryAdapter);
					} else {
						categoryAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier progress dialog is closed first, so at most one is showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(activity,
							(String) msg.obj);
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
					Utils.showToast(context, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};

	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListRegionFirst == null ? 0 : mListRegionFirst.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Region; the click listener reads the row from
			// mListRegionFirst itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_business_super_1, null);
			} else {
				view = convertView;
			}
			// A new holder is built and the views are looked up again on every call, including for
			// recycled views.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
			holderView.mImageViewIndicator = (ImageView) view.findViewById(R.id.imageview_item_indicator);
			try {
				final Region region =  mListRegionFirst.get(position);
				view.setBackgroundColor(Color.parseColor("#F2F2F2"));
				holderView.mTextViewName.setTextColor(context.getResources().getColor(R.color.gray));
				holderView.mImageViewIndicator.setVisibility(View.GONE);
				holderView.mTextViewName.setText(region.getName());

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The listener is optional. The dialog is dismissed after a tap
							// whether or not a listener is set.
							if (calendarDialogItemClickInterface != null) {
								calendarDialogItemClickInterface.itemClick( mListRegionFirst.get(position));
							}
							AreaFilterDialog.this.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	private class HolderView {
		private ImageView mImageViewIndicator;
		private TextView mTextViewName;
	}

	/**
	 * Callback receiving the tapped Region. The fixed first row arrives with an empty id.
	 */
	public interface IItemClickInterface {
		public void itemClick(Region region);
	}
}
