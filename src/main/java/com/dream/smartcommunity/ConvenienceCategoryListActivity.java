/*
 * Shows the convenience-service categories as an expandable list of top-level groups, each with a
 * grid of its sub-categories. onCreate reads the launch mode from the intent, builds the views,
 * then starts a background thread that fetches and parses the category JSON into parentList and
 * childList. The thread reports back only through myHandler messages, which show and dismiss the
 * progress dialog, show toasts and bind or refresh the adapter. Tapping a sub-category opens
 * either a listing screen or an add screen, depending on the launch mode.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.widget.Toast;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenienceCategoryListActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvBack, tvTitle, tvNext;
	private ExpandableListView expand_ctv;// 外部list
	/**
	 * Holds only groups that have at least one child; its order is the display order of the
	 * groups.
	 */
	private List<ConvenienceCategory> parentList = new ArrayList<ConvenienceCategory>();// 父级list
	/**
	 * Keyed by a parent category id, as read from cate_id, and holds that parent's sub-categories
	 * in response order.
	 */
	private Map<String, List<ConvenienceCategory>> childList = new HashMap<String, List<ConvenienceCategory>>();// 子级list

	/**
	 * Created once on the first REFRESH_VIEW and bound to the same parentList and childList
	 * instances, so later changes to them show up through notifyDataSetChanged.
	 */
	private BaesExpandableAdapter adapter;
	private ProgressBar progressBar;
	private ProgressDialog mProgressDialog;
	private Resources resources;
	
	/**
	 * Group indicator colours, chosen by group index modulo the array length.
	 */
	private int[] indicatorColor ;

	// HANDER的what属性
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	public static String INTENT_KEY_FROM = "from";// 标示该页面是由哪个页面启动过来的

	private int from = 0;// 0表示从主页面启动过来的，1表示从“我的便民服务”页面启动过来的

	/**
	 * The category fetch starts here, right after the views exist, so the handler always finds
	 * expand_ctv set when REFRESH_VIEW arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_category_list_activity);

		try {
			Intent intent = getIntent();
			// Any value other than 0 takes the add-service branch in the grid click handler.
			from = intent.getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		resources = getResources();
		initViews();
		new GetCategoryListThread().start();
	}

	private void initViews() {
		//定义每项的指示颜色
		indicatorColor = new int[]{Color.parseColor("#3d8bda"),Color.parseColor("#833dda"),Color.parseColor("#da3da4"),Color.parseColor("#5ebe1e"),Color.parseColor("#1eb8be"),Color.parseColor("#4545eb"),Color.parseColor("#8da8c4"),Color.parseColor("#b77825"),Color.parseColor("#b4265f"),Color.parseColor("#a8e120"),Color.parseColor("#99a6eb"),Color.parseColor("#6d6d6d")};
		
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvBack.setOnClickListener(this);

		tvTitle.setText("我的便民服务");
		tvNext.setText("");
		tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.search_icon_white), null, null, null);
		// The search icon is attached but kept hidden while still taking up its space.
		tvNext.setVisibility(View.INVISIBLE);

		expand_ctv = (ExpandableListView) findViewById(R.id.expandablelistview);

		expand_ctv
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// Looks up the tapped child by the group's id in childList.
						Toast.makeText(
								ConvenienceCategoryListActivity.this,
								childList.get(parentList.get(groupPosition).getId())
										.get(childPosition).getName(),
								1000).show();
						return true;
					}
				});
		expand_ctv
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group taps, so groups that REFRESH_VIEW expanded
						// cannot be collapsed by the user.
						return true;
					}
				});

		expand_ctv.setSelector(android.R.color.transparent);//重新设定背景颜色，统一为透明色
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.textview_back:
				finish();
				break;

			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the add screen, is handled; either outcome is passed back to the
		// caller and this screen closes.
		if (RESULT_OK == resultCode) {
			try {
				switch (requestCode) {
				case 1:// 添加类别成功的返回
					setResult(RESULT_OK);
					finish();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				switch (requestCode) {
				case 1:// 添加类别页面未成功的返回
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each group has exactly one child row, and that row holds a grid of every sub-category of the
	 * group.
	 */
	public class BaesExpandableAdapter extends BaseExpandableListAdapter {

		private Context context;
		private Map<String, List<ConvenienceCategory>> childList;
		private List<ConvenienceCategory> parentList;

		public BaesExpandableAdapter(Context context,
				List<ConvenienceCategory> parentList,
				Map<String, List<ConvenienceCategory>> childList) {
			this.context = context;
			this.childList = childList;
			this.parentList = parentList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the whole sub-category list of the group, whatever childPosition is.
			return childList.get(parentList.get(groupPosition).getId());
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each expanded
			// group builds its grid from scratch.
			View view = LayoutInflater.from(context).inflate(
					R.layout.expandable_childitem, null);
			ExpandGridView gridchild = (ExpandGridView) view
					.findViewById(R.id.GridView_toolbar);
			// Final so the click listener below can reach the same list that the grid displays.
			final List<ConvenienceCategory> value = childList.get(parentList
					.get(groupPosition).getId());
			ChildGridView gridview = new ChildGridView(context, value);
			gridchild.setAdapter(gridview);
			gridchild
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							try {
								Intent intent = new Intent();
								// from 0 opens the listing screen with the tapped category and all
								// of its siblings; any other value opens the add screen for a
								// result that onActivityResult handles.
								if (from == 0) {
									intent.setClass(
											ConvenienceCategoryListActivity.this,
											ConvenienceListByCategoryActivity.class);
									intent.putExtra(
											ConvenienceListByCategoryActivity.INTENT_KEY_CONVENIENCE_CATEGORY,
											(Parcelable) value.get(arg2));
									// The cast holds because the thread always stores ArrayList
									// instances in childList.
									intent.putParcelableArrayListExtra(
											ConvenienceListByCategoryActivity.INTENT_KEY_CONVENIENCE_CATEGORY_LIST,
											(ArrayList<ConvenienceCategory>) value);
									startActivity(intent);
								} else {
									intent.setClass(
											ConvenienceCategoryListActivity.this,
											MyConvenienceServiceAddActivity.class);
									intent.putExtra(
											MyConvenienceServiceAddActivity.INTENT_KEY_CONVENIENCE_CATEGORY,
											(Parcelable) value.get(arg2));
									startActivityForResult(intent, 1);
								}

							} catch (Exception e) {

							}

						}
					});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Fixed at 1 because getChildView puts all sub-categories of a group into a single
			// grid row.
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.parentitem_convenience_category, null);
			TextView textview = (TextView) view.findViewById(R.id.text_parent);

			ImageView imageview = (ImageView) view
					.findViewById(R.id.imageivew_indicator);
			textview.setText(parentList.get(groupPosition).getName());

			// For example, with twelve colours, groupPosition 14 gets index 2.
			imageview.setBackgroundColor(indicatorColor[groupPosition%indicatorColor.length]);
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
		 * Grid adapter for one group's sub-categories; it only renders names, and clicks are
		 * handled by the listener set in getChildView.
		 */
		class ChildGridView extends BaseAdapter {

			private Context context;
			private List<ConvenienceCategory> value;

			ChildGridView(Context context, List<ConvenienceCategory> value) {
				this.context = context;
				this.value = value;
			}

			@Override
			public int getCount() {
				return value.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position rather than the category; the click listener reads the
				// category from its own list.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.gradchilditem_convenience_category, null);
				TextView textview = (TextView) view
						.findViewById(R.id.textchild);
				textview.setText(value.get(position).getName());
				return view;
			}
		}

	}

	/**
	 * Runs the network check, fetch and parse off the UI thread and fills parentList and childList
	 * directly, then asks the handler to rebind.
	 */
	private class GetCategoryListThread extends Thread {

		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// The dialog text travels as msg.obj because the handler casts it to String.
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {
				boolean networkStatus = Utils
						.getNetWorkStatus(ConvenienceCategoryListActivity.this);
				if (!networkStatus) {
					String message = resources
							.getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					// When offline it returns before REFRESH_VIEW, so the list stays unbound and
					// empty.
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				String result = WrapperInterFace.serviceCategoryList();
				// An empty response or a non-zero status skips parsing, and the REFRESH_VIEW below
				// then shows whatever is already in the lists.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (0 == status) {// 返回数据成功
						JSONArray jsonArrayResult = jsonObject
								.optJSONArray("result");
						// A missing result array leaves jsonArrayResult null, and the resulting
						// exception lands in the catch below.
						for (int i = 0; i < jsonArrayResult.length(); i++) {// group的循环
							ConvenienceCategory convenienceCategoryParent = new ConvenienceCategory();// 定义存放父级group的对象
							JSONObject jsonObjectGroup = (JSONObject) jsonArrayResult
									.get(i);

							convenienceCategoryParent.setId(jsonObjectGroup
									.optString("cate_id"));
							convenienceCategoryParent.setName(jsonObjectGroup
									.optString("cate_name"));
							convenienceCategoryParent.setType(jsonObjectGroup
									.optString("type"));
							convenienceCategoryParent
									.setParentId(jsonObjectGroup
											.optString("parent_id"));
							convenienceCategoryParent.setIfShow(jsonObjectGroup
									.optString("if_show"));
							convenienceCategoryParent
									.setSortOrder(jsonObjectGroup
											.optString("sort_order"));

							JSONArray jsonArrayChild = jsonObjectGroup
									.optJSONArray("children");
							// A group with a missing or empty children array is dropped completely
							// and never reaches parentList.
							if (null != jsonArrayChild
									&& jsonArrayChild.length() > 0) {// 表示存在childlist不为空，则放进parent列表里

								// The group is added before its children are read, so an exception
								// while reading a child leaves the group in parentList with no
								// entry in childList.
								parentList.add(convenienceCategoryParent);

								List<ConvenienceCategory> listChild = new ArrayList<ConvenienceCategory>();
								for (int j = 0; j < jsonArrayChild.length(); j++) {
									ConvenienceCategory convenienceCategoryChild = new ConvenienceCategory();// 定义存放子级child的对象
									JSONObject jsonObjectChild = (JSONObject) jsonArrayChild
											.get(j);

									convenienceCategoryChild
											.setId(jsonObjectChild
													.optString("cate_id"));
									convenienceCategoryChild
											.setName(jsonObjectChild
													.optString("cate_name"));
									convenienceCategoryChild
											.setType(jsonObjectChild
													.optString("type"));
									convenienceCategoryChild
											.setParentId(jsonObjectChild
													.optString("parent_id"));
									convenienceCategoryChild
											.setIfShow(jsonObjectChild
													.optString("if_show"));
									convenienceCategoryChild
											.setSortOrder(jsonObjectChild
													.optString("sort_order"));

									listChild.add(convenienceCategoryChild);
								}
								childList
										.put(convenienceCategoryParent.getId(),
												listChild);
							}

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// After a parse or network error the toast is queued, and the code then still
				// continues to the refresh and the dismiss.
				String message = resources.getString(R.string.error_unknow);
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// Sent on success and on error alike; the dismiss after it closes the dialog that was
			// opened at the start of run.
			myHandler.sendEmptyMessage(REFRESH_VIEW);

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created on the main thread as a field, so the messages posted by the worker thread are
	 * handled on the UI thread.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					if (adapter == null) {
						adapter = new BaesExpandableAdapter(
								ConvenienceCategoryListActivity.this,
								parentList, childList);
						expand_ctv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// 展开所有列表
					int count = expand_ctv.getCount();
					for (int i = 0; i < count; i++) {
						expand_ctv.expandGroup(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is closed and dropped first, so at most one dialog is
					// held in mProgressDialog.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(
							ConvenienceCategoryListActivity.this,
							(String) msg.obj);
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
					// msg.obj is always a String built from resources by the thread before it
					// posts this message.
					Utils.showToast(ConvenienceCategoryListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		};

	};

}
