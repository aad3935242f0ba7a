/*
 * Shows the user's frequently used communities in a horizontal list and lets the user make one the
 * default, or pick a district and community and bind that community. Each of the three worker
 * threads shows a progress dialog, checks connectivity, calls WrapperInterFace and parses a JSON
 * reply with a "status" field, then sends either a success code or a toast to myHandler, and
 * finally a dismiss. myHandler applies these on the UI thread, and a successful bind or default
 * change starts a fresh list load. A successful bind or default change also sets resultCode to -1,
 * which setResult passes back when the screen is left.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityOffen;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunitySwitchActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes that only myHandler reads; the worker threads send them instead of touching
	 * views off the UI thread.
	 */
	private static final int REFRESH_VIEW = 0x1;
	private static final int SHOW_PROGRESS_DIALOG = 0x2;
	private static final int DISMISS_PROGRESS_DIALOG = 0x3;
	private static final int SHOW_TOAST_MESSAGE = 0x4;
	private static final int ADD_SUCCESS = 0x5;
	private static final int SET_DEFAULT_COMMUNITY_SUCCESS = 0x6;
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvMyLocation;
	private TextView tvCountry;
	private TextView tvRoad;
	private TextView tvCommunity;
	private TextView tvAdd;
	private HorizontalListView galleryCommunity;
	private ProgressDialog mProgressDialog;
	/**
	 * Set only from the district picker's result (request code 1); the road, community and add
	 * actions refuse to proceed while it is empty.
	 */
	private String districtId;
	private String roadId;
	/**
	 * Starts empty so the add action's TextUtils.isEmpty check blocks binding until the community
	 * picker (request code 2) has returned an id.
	 */
	private String communityId = "";
	/**
	 * Stays 0 (Activity.RESULT_CANCELED) unless a bind or default change succeeds and sets -1
	 * (Activity.RESULT_OK); it is returned on both back paths.
	 */
	private int resultCode = 0;
	/**
	 * Backing list for PropertyAdapter and for item clicks; its contents are replaced only inside
	 * REFRESH_VIEW, on the UI thread.
	 */
	private List<CommunityOffen> mListCommunities = new ArrayList<CommunityOffen>();
	private PropertyAdapter propertyAdapter;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case below runs on the UI thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Clearing and refilling keeps the same list object, which the adapter reads
					// directly, so notifyDataSetChanged sees the new rows.
					mListCommunities.clear();
					mListCommunities.addAll((List<CommunityOffen>) msg.obj);
					// The adapter is made on the first successful load; later loads only notify
					// it.
					if (propertyAdapter == null) {
						propertyAdapter = new PropertyAdapter();
						galleryCommunity.setAdapter(propertyAdapter);
					} else {
						propertyAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped first, so a second SHOW from an
					// overlapping thread does not leave an orphaned dialog on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							CommunitySwitchActivity.this, (String) msg.obj);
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
					Utils.showToast(CommunitySwitchActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_SUCCESS:
				// The list is reloaded; REFRESH_VIEW replaces its contents on the UI thread, so no
				// entry is duplicated.
				try {
					new GetPropertyListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SET_DEFAULT_COMMUNITY_SUCCESS:
				try {
					// Reloading after a new default redraws which row shows the default marker,
					// since the server's is_default flags are reread.
					new GetPropertyListThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_switch_activity);
		initViews();
		// The list load starts at once; its progress dialog covers the screen until
		// DISMISS_PROGRESS_DIALOG arrives.
		new GetPropertyListThread().start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("切换小区");
		tvMyLocation = (TextView) findViewById(R.id.textview_location);
		tvCountry = (TextView) findViewById(R.id.textview_country);
		tvRoad = (TextView) findViewById(R.id.textview_road);
		tvCommunity = (TextView) findViewById(R.id.textview_community);
		tvAdd = (TextView) findViewById(R.id.textview_add);
		galleryCommunity = (HorizontalListView) findViewById(R.id.gallery_community);
		tvCountry.setOnClickListener(this);
		tvRoad.setOnClickListener(this);
		tvCommunity.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		galleryCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// arg2 is the tapped position, which matches an index of mListCommunities
					// because getCount returns that list's size.
					new SetDefaultCommunityThread(mListCommunities.get(arg2))
							.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_country:
				// 选择区域
				Intent intent = new Intent();
				intent.setClass(this, CountryPickerCustomActivity.class);
				// Request code 1 is read back in onActivityResult to fill the district text and
				// districtId.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_add:
				// 添加小区
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(CommunitySwitchActivity.this, "请先选省市区");
					break;
				}
				if (TextUtils.isEmpty(communityId)) {
					Utils.showToast(CommunitySwitchActivity.this, "请选择小区");
					break;
				}
				new BindCommunityThread().start();
				break;
			case R.id.textview_road:
				// 选择路
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(CommunitySwitchActivity.this, "请先选省市区");
					break;
				}
				// This action only checks that a district was chosen; it opens nothing.
				break;
			case R.id.textview_community:
				// 选择小区
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(CommunitySwitchActivity.this, "请先选省市区");
					break;
				}
				Intent intentCommunity = new Intent();
				intentCommunity.setClass(this,
						CommunityPickerCustomActivity.class);
				// The district id is passed so the community picker can offer communities of that
				// district.
				intentCommunity.putExtra(
						CommunityPickerCustomActivity.INTENT_KEY_DISTRICT_ID,
						districtId);
				startActivityForResult(intentCommunity, 2);
				break;
			case R.id.textview_back:
				setResult(resultCode);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// -1 is Activity.RESULT_OK; cancelled pickers leave the current district and community
			// unchanged.
			if (-1 == resultCode) {
				switch (requestCode) {
				case 1:
					String content = data
							.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose address->" + content);
					// The reply is split on a literal "|" (escaped for the regex); for example
					// "A|B|C|42" shows "ABC" and sets districtId to "42". Fewer than four parts
					// throws, and the catch below swallows it.
					String[] details = content.split("\\|");
					tvCountry.setText(details[0] + details[1] + details[2]);
					districtId = details[3];
					break;
				case 2:
					String content2 = data
							.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose community->" + content2);
					// A community reply such as "Park|7" shows "Park" and sets communityId to "7".
					String[] details2 = content2.split("\\|");
					tvCommunity.setText(details2[0]);
					communityId = details2[1];
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加小区
	 * 
	 */
	private class BindCommunityThread extends Thread {
		/**
		 * Binds communityId to the user's frequent communities in the background; on success
		 * ADD_SUCCESS makes the handler reload the list.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();// 显示进度对话框
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				// If the connectivity check itself throws, the exception is only logged and the
				// request is still attempted.
				boolean b = Utils.getNetWorkStatus(CommunitySwitchActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);// 网络异常
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					// Returning here skips the request; the toast and the dismiss were already
					// queued in that order.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The user id and token come from MyApplication.user; the community id comes from
				// the last community picker result.
				String result = WrapperInterFace.communityOffenBind(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),communityId); 
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						// Written from this worker thread; it is only read later, when the user
						// leaves the screen.
						resultCode = -1;
						MyApplication.communityId=communityId;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			if (success) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Handler messages run in the order sent, so the dismiss comes after the success
			// reload or the toast has been queued.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Holds the three views of one row; getView fills a new holder on each call.
	 */
	private class HolderView {
		private ImageView mImageViewBuild;
		private TextView mTextViewCommunityName;
		private TextView mTextViewDefaultCommunity;
	}

	private class PropertyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, giving zero rows.
			return mListCommunities == null ? 0 : mListCommunities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; row data is read from mListCommunities by index in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			View view;
			// A recycled row view is reused when offered, otherwise a new one is inflated.
			if (convertView == null) {
				view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_community_switch, null);
			} else {
				view = convertView;
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewCommunityName = (TextView) view
					.findViewById(R.id.textview_item_community_name);
			holderView.mTextViewDefaultCommunity = (TextView) view
					.findViewById(R.id.textview_item_default_community);
			holderView.mImageViewBuild = (ImageView) view
					.findViewById(R.id.imageview_item_build);
			try {
				CommunityOffen community = mListCommunities.get(mPosition);
				holderView.mTextViewCommunityName.setText(community.getName());
				// "1" marks the default community; INVISIBLE rather than GONE keeps the row's
				// layout the same width either way.
				if ("1".equals(community.getIsDefault())) {
					holderView.mTextViewDefaultCommunity.setVisibility(View.VISIBLE);
				} else {
					holderView.mTextViewDefaultCommunity.setVisibility(View.INVISIBLE);
				}
				String logo = community.getLogo();
				// A non-empty logo is treated as a path appended to the base address, with the
				// same icon as placeholder; an empty logo shows that icon directly.
				if (!TextUtils.isEmpty(logo)) {
					ImageLoader.getInstance().displayImage(
							"http://www.community-app.example/" + logo,
							holderView.mImageViewBuild,
							ImageLoadOptions.getOptionsFill(R.drawable.warranty_item_icon));
				} else {
					holderView.mImageViewBuild.setImageResource(R.drawable.warranty_item_icon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * 获取常用小区列表
	 * 
	 */
	private class GetPropertyListThread extends Thread {
		/**
		 * Fetches the frequent-community list and hands a fully built new list to REFRESH_VIEW, so
		 * the shared list is never changed off the UI thread.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();// 显示进度对话框
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			List<CommunityOffen> listCommunities = new ArrayList<CommunityOffen>();
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(CommunitySwitchActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);// 网络异常
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = WrapperInterFace.communityListOfen(MyApplication.user.getUid(), MyApplication.user.getAccessToken()); 
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
						JSONArray jsonArrayResult = jsonObject
								.getJSONArray("result");
						// Every field uses optString, so a missing key becomes an empty string
						// rather than an error.
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult
									.get(i);
							CommunityOffen community = new CommunityOffen();
							community.setId(jsonObjectCommunity
									.optString("community_id"));
							community.setName(jsonObjectCommunity
									.optString("community_name"));
							community.setIsDefault(jsonObjectCommunity
									.optString("is_default"));
							community.setLogo(jsonObjectCommunity
									.optString("community_logo"));
							community.setOffenId(jsonObjectCommunity
									.optString("often_id"));
							community.setUserId(jsonObjectCommunity
									.optString("user_id"));
							community.setBindTime(jsonObjectCommunity
									.optString("bind_time"));
							// The entry flagged "1" becomes the global current community; if
							// several are flagged, the last one in the array wins.
							if ("1".equals(jsonObjectCommunity
									.optString("is_default"))) {
								MyApplication.user.setCommunityId(community.getId());
								MyApplication.user.setCommunityName(community.getName());
								MyApplication.communityId=community.getId();
							}
							listCommunities.add(community);
						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			if (success) {
				msg = new Message();
				msg.what = REFRESH_VIEW;
				// Once sent, the list is used only by the handler; this thread no longer reads it.
				msg.obj = listCommunities;
				myHandler.sendMessage(msg);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 设置常用小区为默认
	 * 
	 */
	private class SetDefaultCommunityThread extends Thread {

		/**
		 * The tapped entry: its often_id is sent to the server, and its id and name become the
		 * global default on success.
		 */
		private CommunityOffen communityOffen;

		public SetDefaultCommunityThread(CommunityOffen communityOffen) {
			this.communityOffen = communityOffen;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();// 显示进度对话框
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				boolean b = Utils.getNetWorkStatus(CommunitySwitchActivity.this);
				if (!b) {
					message = getString(R.string.connection_error);// 网络异常
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The server identifies the frequent-community record by often_id, not by
				// community_id.
				String result = WrapperInterFace.communitysetDefault(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),communityOffen.getOffenId()); 
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
				// The globals and resultCode change only after a status of 0; a failed call leaves
				// the previous default in place.
				if (success) {
					resultCode=-1;
					MyApplication.user.setCommunityId(communityOffen.getId());// 设置当前默认小区
					MyApplication.user.setCommunityName(communityOffen.getName());// 设置当前默认小区名称
					MyApplication.communityId=communityOffen.getId();
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			if (success) {
				// Success triggers a list reload rather than editing rows locally, so the default
				// marker follows the server's data.
				myHandler.sendEmptyMessage(SET_DEFAULT_COMMUNITY_SUCCESS);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
