/*
 * Lists community announcements grouped by date in an expandable list. onCreate makes sure a
 * logged-in user is loaded; with no community bound it opens the community switch screen for a
 * result, otherwise it starts GetCategoryListThread. That thread fetches the list through
 * WrapperInterFace, parses the JSON into parentList (date keys) and childList (announcements per
 * date), and posts messages to myHandler, which on the main thread creates or refreshes the
 * adapter and shows dialogs and toasts. onActivityResult restarts the fetch once login or binding
 * succeeds and closes the screen if either does not. Tapping an announcement opens the detail
 * activity with it serialized in the Intent.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityAnnouncement;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityAnnouncementListActivity extends BaseRequestLoginActivity implements View.OnClickListener {
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private TextView tvBack, tvTitle;
	private ExpandableListView expand_ctv;//可展开的ListView
	private BaesExpandableAdapter adapter;
	/**
	 * parentList and childList are handed to the adapter by reference: the background thread fills
	 * them and the adapter reads them, and each date in parentList is a key into childList. Group
	 * order follows the order of the server's list.
	 */
	private List<String> parentList = new ArrayList<String>();
	private Resources resources;
	private Map<String, List<CommunityAnnouncement>> childList = new HashMap<String, List<CommunityAnnouncement>>();
	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;
	/**
	 * Request code for the community switch screen; onActivityResult matches results against it.
	 */
	public static final int REQUESTCODE_BIND_COMMUNITY = 4370;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter is created once, on the first refresh, over the same list and map
			// objects, so later refreshes only need notifyDataSetChanged. The first group is
			// expanded whenever any group exists.
			case REFRESH_VIEW:
				try {
					if (null == adapter) {
						adapter = new BaesExpandableAdapter(CommunityAnnouncementListActivity.this, parentList, childList);
						expand_ctv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					if (parentList.size() > 0) {
						expand_ctv.expandGroup(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(CommunityAnnouncementListActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(CommunityAnnouncementListActivity.this, msg.obj.toString());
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
		setContentView(R.layout.community_announcement_list_activity);
		resources = this.getResources();
		initViews();
		try {
			// When the in-memory user lacks a uid or token, BaseActivity.getUserInfo is asked to
			// load it; the check is repeated afterwards because the user may still be incomplete,
			// and then nothing is started here.
			if (null == MyApplication.user || TextUtils.isEmpty(MyApplication.user.getUid()) || TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
				BaseActivity.getUserInfo(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != MyApplication.user && !TextUtils.isEmpty(MyApplication.user.getUid()) && !TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
			if (TextUtils.isEmpty(MyApplication.communityId)) {
				Utils.showToast(this, "请先绑定小区");
				Intent intent = new Intent();
				intent.setClass(this, CommunitySwitchActivity.class);
				startActivityForResult(intent, REQUESTCODE_BIND_COMMUNITY);
			} else {
				new GetCategoryListThread().start();
			}
		}
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("小区公告");
		expand_ctv = (ExpandableListView) findViewById(R.id.expandablelistview);
		expand_ctv.setSelector(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			LogUtils.logDebug("*****community announcement onActivity result=" + resultCode + "-" + requestCode);
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				// Result for request code 4369: the same binding check as in onCreate decides
				// between opening the switch screen and fetching.
				case 4369:
					LogUtils.logDebug("*****community announcement onActivity login success");
					if (TextUtils.isEmpty(MyApplication.communityId)) {
						Utils.showToast(this, "请先绑定小区");
						Intent intent = new Intent();
						intent.setClass(this, CommunitySwitchActivity.class);
						startActivityForResult(intent, REQUESTCODE_BIND_COMMUNITY);
					} else {
						new GetCategoryListThread().start();
					}
					break;
				// After a successful bind the fetch starts without rechecking communityId.
				case REQUESTCODE_BIND_COMMUNITY:
					new GetCategoryListThread().start();
					break;
				default:
					break;
				}
			} else {
				switch (requestCode) {
				case 4369:
					finish();
					break;
				case REQUESTCODE_BIND_COMMUNITY:
					finish();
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
	 * Each date group has exactly one child row, and that row holds a whole nested list of the
	 * group's announcements; this is why getChildrenCount returns 1 and getChild returns the
	 * group's entire list.
	 */
	public class BaesExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<String> parentList;
		private Map<String, List<CommunityAnnouncement>> childList;

		public BaesExpandableAdapter(Context context, List<String> parentList, Map<String, List<CommunityAnnouncement>> childList) {
			this.context = context;
			this.childList = childList;
			this.parentList = parentList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(parentList.get(groupPosition));
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.expandable_announcement_childitem, null);
			ExpandListView gridchild = (ExpandListView) view.findViewById(R.id.GridView_toolbar);
			// Kept final so the click listener can index it: a row's position in the nested list
			// is its index in this group's list.
			final List<CommunityAnnouncement> value = childList.get(parentList.get(groupPosition));
			final ChildGridView gridview = new ChildGridView(context, value);
			gridchild.setAdapter(gridview);
			gridchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Intent intent = new Intent();
						intent.setClass(CommunityAnnouncementListActivity.this, CommunityAnnouncementDetailActivity.class);
						// The detail activity reads this back with getSerializableExtra under the
						// same key; any exception while launching is swallowed, so a failed tap
						// does nothing.
						intent.putExtra(CommunityAnnouncementDetailActivity.INTENT_KEY_ANNOUNCEMENT, (Serializable) value.get(position));
						startActivity(intent);
					} catch (Exception e) {}
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.parentitem_community_announcement, null);
			TextView textview = (TextView) view.findViewById(R.id.text_parent);
			ImageView imageview = (ImageView) view.findViewById(R.id.imageview_parent);
			// Group keys are seconds since the epoch as strings, multiplied by 1000 and formatted
			// as a date only, e.g. "1500000000" becomes 1500000000000 ms; a non-numeric key throws
			// out of this method because nothing here catches it.
			textview.setText(TimeUtil.longToString(Long.parseLong(parentList.get(groupPosition)) * 1000, "yyyy-MM-dd"));
			// The arrow image follows the group's expanded state.
			if (isExpanded) {
				imageview.setImageResource(R.drawable.item_bottom);
			} else {
				imageview.setImageResource(R.drawable.item_right);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Adapter for the nested list inside one group, showing title, time and a running number
		 * for each announcement.
		 */
		class ChildGridView extends BaseAdapter {
			private Context context;
			private List<CommunityAnnouncement> value;

			ChildGridView(Context context, List<CommunityAnnouncement> value) {
				this.context = context;
				this.value = value;
			}

			@Override
			public int getCount() {
				return value.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position rather than the announcement; the click listener above
				// reads from value directly.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(R.layout.gradchilditem_community_announcement, null);
				TextView textview = (TextView) view.findViewById(R.id.textchild);
				TextView textviewTime = (TextView) view.findViewById(R.id.textchild_time);
				TextView textviewNo = (TextView) view.findViewById(R.id.textchild_no);
				textview.setText(value.get(position).getTitle());
				// Same seconds-to-milliseconds conversion, shown as hour:minute only because the
				// group header already carries the date.
				textviewTime.setText(TimeUtil.longToString(Long.parseLong(value.get(position).getTime()) * 1000, "HH:mm"));
				// Numbers rows from 1, so position 0 shows "1.".
				textviewNo.setText((position + 1) + ".");
				return view;
			}
		}
	}

	/*
	 * 获取小区公告列表
	 */
	private class GetCategoryListThread extends Thread {
		@Override
		public void run() {
			// Shows the dialog, returns early with a toast when offline, otherwise calls the
			// server, parses, and always ends with REFRESH_VIEW followed by
			// DISMISS_PROGRESS_DIALOG.
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			// Becomes true only when the server answers with status 0; while false, a toast with
			// message is sent at the end.
			boolean flage = false;
			try {
				boolean b = Utils.getNetWorkStatus(CommunityAnnouncementListActivity.this);
				if (!b) {
					message = resources.getString(R.string.connection_error);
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
				// MyApplication.user is dereferenced without a check; the thread is only started
				// after onCreate or a successful result has confirmed a loaded user.
				String result = WrapperInterFace.announceList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),
						MyApplication.communityId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					// Expected shape: result.list is an array of groups, each with a date string
					// and a data array of announcement objects whose fields are copied below via
					// optString, which yields empty text for a missing key.
					if (status == 0) {
						flage = true;
						JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
						JSONArray jsonArrayResult = jsonObjectResult.optJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectGroup = (JSONObject) jsonArrayResult.get(i);
							String date = jsonObjectGroup.optString("date");
							parentList.add(date);
							List<CommunityAnnouncement> mList = new ArrayList<CommunityAnnouncement>();
							JSONArray jsonArrayChild = jsonObjectGroup.optJSONArray("data");
							for (int j = 0; j < jsonArrayChild.length(); j++) {
								CommunityAnnouncement communityAnnouncement = new CommunityAnnouncement();
								JSONObject jsonObjectChild = jsonArrayChild.getJSONObject(j);
								communityAnnouncement.setId(jsonObjectChild.optString("announce_id"));
								communityAnnouncement.setContent(jsonObjectChild.optString("content"));
								communityAnnouncement.setUseId(jsonObjectChild.optString("user_id"));
								communityAnnouncement.setPublisher(jsonObjectChild.optString("publisher"));
								communityAnnouncement.setTime(jsonObjectChild.optString("add_time"));
								communityAnnouncement.setTitle(jsonObjectChild.optString("title"));
								communityAnnouncement.setFileUrl(jsonObjectChild.optString("file_url"));
								mList.add(communityAnnouncement);
							}
							// A date repeated in the response adds a second group header, while
							// put keeps only the last list for that date, so both headers show the
							// same announcements.
							childList.put(date, mList);
						}
					} else {
						// getString throws when "error" is absent; the catch below then replaces
						// message with the unknown-error text.
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}
			// An empty result leaves message null, so the handler's msg.obj.toString() throws, is
			// caught there, and no toast appears.
			if (!flage) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Sent on failure too, so the list is bound to whatever the two collections hold,
			// possibly nothing.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
