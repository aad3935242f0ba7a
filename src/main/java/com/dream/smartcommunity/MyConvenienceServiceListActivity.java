/*
 * Shows two pull-to-refresh lists of convenience-service entries, those the user published (type
 * 0) and those the user collected (type 1), and switches between them with two tabs. Each load
 * runs on a GetConvenienceServiceListThread. The thread fetches one page from WrapperInterFace,
 * starting at that list's last_time cursor, and parses the JSON into ConvenienceService objects.
 * It then posts REFRESH_VIEW to myHandler, which appends the items and advances the cursor on the
 * main thread. A pull-down, or a RESULT_OK return from the add or edit screens, clears the list,
 * the cursor and the adapter before reloading, while a pull-up fetches the next page with the
 * current cursor.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.ConvenienceService;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyConvenienceServiceListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Cached in onCreate so the loader thread can read its progress and error strings.
	 */
	private Resources resources;
	private TextView tvBack;
	private TextView tvNext;
	private TextView tvTitle;
	private TextView tvTabPublish;
	private TextView tvTabCollect;
	private LinearLayout llTab;
	private PullToRefreshListView mPullToRefreshListViewStore;
	private PullToRefreshListView mPullToRefreshListViewProduct;
	// 各种发布信息
	private List<ConvenienceService> mListConvenienceServicePublish = new ArrayList<ConvenienceService>();
	// 各种收藏信息
	private List<ConvenienceService> mListConvenienceServiceCollect = new ArrayList<ConvenienceService>();

	/**
	 * A null adapter tells the next refresh message to build a new one over the matching list and
	 * attach it.
	 */
	private StoreAdapter storeAdapter;
	private StoreAdapter productAdapter;

	// 记录上次刷新时间

	private long lastTimePublish = 0;
	/**
	 * Each cursor is sent with its next request, where 0 asks for the list from its start. It is
	 * replaced only by the last_time a successful response carries.
	 */
	private long lastTimeCollect = 0;
	/**
	 * The number of loads started for each list. Only the last one's items and cursor are taken, so
	 * a load still running when a pull, a reload or a return to its tab starts another adds nothing.
	 */
	private int loadsPublish = 0;
	private int loadsCollect = 0;

	private ProgressDialog mProgressDialog;

	/**
	 * Message codes for myHandler. Loader threads post them so that the dialog, toasts and list
	 * updates all happen on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;
	private ProgressBar progressBar;

	/**
	 * Built while the activity is being constructed, so it is bound to the main thread's looper.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// 商店
				try {
					if (msg.obj instanceof List) {
						// arg1 is the list type and arg2 the load number. For example, a pull-up
						// starts load 3 and a pull-down then starts load 4. Load 3's result
						// arrives with arg2 3 while loadsPublish is 4, so it is dropped. The empty
						// message from the no-network path has no List in obj, so it appends
						// nothing but still refreshes both lists.
						if (msg.arg1 == 0 && msg.arg2 == loadsPublish) {
							mListConvenienceServicePublish.addAll((List<ConvenienceService>) msg.obj);
							// A result with no cursor in its data, such as one whose last_time
							// failed to parse, leaves the old cursor in place.
							lastTimePublish = msg.getData().getLong("last_time", lastTimePublish);
						} else if (msg.arg1 != 0 && msg.arg2 == loadsCollect) {
							mListConvenienceServiceCollect.addAll((List<ConvenienceService>) msg.obj);
							lastTimeCollect = msg.getData().getLong("last_time", lastTimeCollect);
						}
					}
					// The adapter holds the same list object the loaded rows are appended to, so
					// notifyDataSetChanged is enough to show new items. A new adapter is only made
					// after a pull-down or a reload set it to null.
					if (null == storeAdapter) {
						storeAdapter = new StoreAdapter(mListConvenienceServicePublish);
						mPullToRefreshListViewStore.setAdapter(storeAdapter);
					} else {
						storeAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewStore.onRefreshComplete();

					// 产品
					if (null == productAdapter) {
						productAdapter = new StoreAdapter(mListConvenienceServiceCollect);
						mPullToRefreshListViewProduct.setAdapter(productAdapter);
					} else {
						productAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewProduct.onRefreshComplete();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW_STORE:
				// 商店
				try {
					// Refreshes only the published list and leaves the stored data as it is.
					if (null == storeAdapter) {
						storeAdapter = new StoreAdapter(mListConvenienceServicePublish);
						mPullToRefreshListViewStore.setAdapter(storeAdapter);
					} else {
						storeAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewStore.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW_PRODUCT:
				// 产品
				try {
					if (null == productAdapter) {
						productAdapter = new StoreAdapter(mListConvenienceServiceCollect);
						mPullToRefreshListViewProduct.setAdapter(productAdapter);
					} else {
						productAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListViewProduct.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// The old dialog is dismissed and dropped before a new one is made, so only
					// one is referenced at a time. msg.obj carries the dialog text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(
							MyConvenienceServiceListActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The reference is kept after dismissal. A later SHOW_PROGRESS_DIALOG drops
					// and replaces it.
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj must be non-null here. Both senders put a resource string in it.
					Utils.showToast(MyConvenienceServiceListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_convernience_service_list_activity);
		resources = getResources();
		initViews();
		// Only the published list loads at start. The collected list loads the first time its tab
		// is opened while it is empty.
		new GetConvenienceServiceListThread(0).start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		tvTitle.setText("便民信息列表");
		tvNext.setText("");
		// The next button shows only an add icon, which opens the category picker in onClick.
		tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.add), null, null, null);

		tvTabPublish = (TextView) findViewById(R.id.textview_publish);
		tvTabCollect = (TextView) findViewById(R.id.textview_collect);
		llTab = (LinearLayout) findViewById(R.id.linearlayout_tab);

		tvTabPublish.setOnClickListener(this);
		tvTabCollect.setOnClickListener(this);

		mPullToRefreshListViewStore = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewStore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Resetting the cursor to 0 makes the server return the list from its start. The
				// view is notified of the emptied list before the adapter is detached, and the
				// null adapter makes the handler attach a fresh one when the reload arrives.
				lastTimePublish = 0;
				mListConvenienceServicePublish.clear();
				if (storeAdapter != null) {
					storeAdapter.notifyDataSetChanged();
					storeAdapter = null;
					mPullToRefreshListViewStore.setAdapter(null);
				}
				new GetConvenienceServiceListThread(0).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// Keeps the items already shown and asks for the page after lastTimePublish.
				new GetConvenienceServiceListThread(0).start();
			}

		});

		mPullToRefreshListViewProduct = (PullToRefreshListView) findViewById(R.id.pull_refresh_list2);
		mPullToRefreshListViewProduct.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				lastTimeCollect = 0;
				mListConvenienceServiceCollect.clear();
				if (productAdapter != null) {
					productAdapter.notifyDataSetChanged();
					productAdapter = null;
					mPullToRefreshListViewProduct.setAdapter(null);
				}
				// Same reset as the published list, applied to the collected list and its cursor.
				new GetConvenienceServiceListThread(1).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetConvenienceServiceListThread(1).start();
			}

		});

		// Starts on the published tab, which matches the load started in onCreate.
		mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
		mPullToRefreshListViewProduct.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			// Uses request code 1, the same code as the edit button in the rows, so both return
			// through onActivityResult.
			case R.id.textview_next: {
				Intent intent = new Intent();
				intent.setClass(this, ConvenienceCategoryListActivity.class);
				intent.putExtra(ConvenienceCategoryListActivity.INTENT_KEY_FROM, 1);
				startActivityForResult(intent, 1);
			}
			break;
			case R.id.textview_publish:
				// Both tab texts are first set back to the idle colour, then the chosen one is
				// highlighted and its background drawable picks the left or right half.
				resetTab();
				tvTabPublish.setTextColor(getResources().getColor(
						R.color.white));
				llTab.setBackgroundResource(R.drawable.tab_left_on);
				mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
				mPullToRefreshListViewProduct.setVisibility(View.GONE);
				// Fetches only when the list is empty, so switching tabs keeps rows already loaded
				// and their cursor.
				if (mListConvenienceServicePublish == null
						|| mListConvenienceServicePublish.size() < 1) {
					new GetConvenienceServiceListThread(0)
							.start();
				}
				break;
			case R.id.textview_collect:
				resetTab();
				tvTabCollect
						.setTextColor(getResources().getColor(R.color.white));
				llTab.setBackgroundResource(R.drawable.tab_right_on);
				mPullToRefreshListViewStore.setVisibility(View.GONE);
				mPullToRefreshListViewProduct.setVisibility(View.VISIBLE);
				if (mListConvenienceServiceCollect == null
						|| mListConvenienceServiceCollect.size() < 1) {
					new GetConvenienceServiceListThread(1)
							.start();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetTab() {
		tvTabPublish.setTextColor(getResources().getColor(
				R.color.blue_search_text));
		tvTabCollect.setTextColor(getResources().getColor(
				R.color.blue_search_text));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After an add or an edit returns RESULT_OK, the published list is reloaded from its
		// start, as on a pull-down. The collected list is not touched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					lastTimePublish = 0;
					mListConvenienceServicePublish.clear();
					if (storeAdapter != null) {
						storeAdapter.notifyDataSetChanged();
						storeAdapter = null;
						mPullToRefreshListViewStore.setAdapter(null);
					}
					new GetConvenienceServiceListThread(0).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	}

	// 从服务器获息
	private class GetConvenienceServiceListThread extends Thread {

		/**
		 * Selects both the request and the list and cursor the result goes to.
		 */
		private int type = 0;

		// 0为发布，1为收藏

		private final int load;

		public GetConvenienceServiceListThread(int type) {
			this.type = type;
			// Runs on the thread that creates the loader, before start(). This numbers the load
			// before any of its messages can reach the handler.
			load = type == 0 ? ++loadsPublish : ++loadsCollect;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			// The dialog is requested first so it shows even when the network check ends the load
			// early.
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = "";// 为用户显示错误信息
			List<ConvenienceService> loaded = new ArrayList<ConvenienceService>();
			Bundle cursor = new Bundle();
			try {
				boolean b = Utils
						.getNetWorkStatus(MyConvenienceServiceListActivity.this);
				// With no connection the load stops after a toast. The empty REFRESH_VIEW still
				// closes both pull indicators, and the dialog is dismissed.
				if (!b) {
					message = resources.getString(R.string.connection_error);// 连接错误
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				// An exception from the network check is only printed, and the request is still
				// attempted.
				e.printStackTrace();
			}

			try {
				String result = null;

				// The cursor field is read now, on this thread, so the request uses whatever value
				// it has when run() executes.
				if (type == 0) {
					result = WrapperInterFace.userServiceList(
							MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(),
							lastTimePublish);

				} else {
					result = WrapperInterFace.userCollectList(
							MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(),

							"service", lastTimeCollect);
				}

				// An empty or null response adds no items and shows no toast, but REFRESH_VIEW is
				// still sent below.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 is the only value whose result.list is parsed.
					if (status == 0) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");

						JSONArray jsonArrayResult = jsonObject2
								.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++) {
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult
									.get(i);
							// optString returns an empty string for a missing key, so absent
							// fields never stop the parse of an entry.
							ConvenienceService community = new ConvenienceService();
							community.setId(jsonObjectCommunity
									.optString("service_id"));
							community.setUserId(jsonObjectCommunity
									.optString("user_id"));
							community.setCateId(jsonObjectCommunity
									.optString("cate_id"));
							community.setTitle(jsonObjectCommunity
									.optString("title"));
							community.setContent(jsonObjectCommunity
									.optString("content"));
							community.setPrice(jsonObjectCommunity
									.optString("price"));
							community.setDistriceId(jsonObjectCommunity
									.optString("distric_id"));
							community.setAddress(jsonObjectCommunity
									.optString("address"));
							community.setContacts(jsonObjectCommunity
									.optString("contacts"));
							community.setPhone(jsonObjectCommunity
									.optString("phone"));
							community.setAddTime(jsonObjectCommunity
									.optString("add_time"));
							community.setStatus(jsonObjectCommunity
									.optString("status"));
							community.setUser(jsonObjectCommunity
									.optString("user"));
							community.setRegionName(jsonObjectCommunity
									.optString("region_name"));
							community.setImage(jsonObjectCommunity
									.optString("image"));

							JSONArray jsonArrayImage = jsonObjectCommunity
									.optJSONArray("images");

							// The image list is set only when the response has a non-empty images
							// array.
							if (null != jsonArrayImage
									&& jsonArrayImage.length() > 0) {
								List<ConvenienceImage> mImages = new ArrayList<ConvenienceImage>();
								for (int j = 0; j < jsonArrayImage.length(); j++) {
									ConvenienceImage image = new ConvenienceImage();
									JSONObject jsonObjectImage = (JSONObject) jsonArrayImage
											.get(j);
									image.setId(jsonObjectImage
											.optString("image_id"));
									image.setUrl(jsonObjectImage
											.optString("image_url"));
									image.setThumbUrl(jsonObjectImage
											.optString("thumb_url"));
									mImages.add(image);
								}
								community.setmListImages(mImages);
							}

							loaded.add(community);

						}

						String time = jsonObject2.optString("last_time");
						// A missing or non-numeric last_time makes parseLong throw. The catch
						// below then shows the unknown-error toast, and the items parsed so far
						// are still delivered, without a cursor.
						cursor.putLong("last_time", Long.parseLong(time));

					} else {
						// Any other status yields no items. getString throws if the error key is
						// absent, which routes to the unknown-error toast.
						jsonObject.getString("error");
					}

				}

			} catch (Exception e) {
				// Any exception during the request or parse ends up here. Entries added to loaded
				// before it are kept and still sent.
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);// 未知错误
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// This is sent on every path past the network check, including parse failures, so both
			// lists get onRefreshComplete and the pull indicator closes. The items and cursor are
			// taken only if no later load for this type's list has started.
			Message done = myHandler.obtainMessage(REFRESH_VIEW, type, load, loaded);
			done.setData(cursor);
			done.sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * Binds ConvenienceService entries to row views for either list. Each instance holds the
	 * activity's own list rather than a copy.
	 */
	private class StoreAdapter extends BaseAdapter {

		private List<ConvenienceService> mListConvenienceService;

		public StoreAdapter(List<ConvenienceService> mListConvenienceService) {
			this.mListConvenienceService = mListConvenienceService;
		}

		@Override
		public int getCount() {
			// The list is the activity's own list, not a copy, so the count follows whatever the
			// handler has added.
			return mListConvenienceService == null ? 0
					: mListConvenienceService.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry. Callers needing the entry read the list
			// directly, as the edit click does.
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
				LayoutInflater factory = (LayoutInflater) MyConvenienceServiceListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = factory.inflate(
						R.layout.list_item_my_convernience_service, null);
			} else {
				view = convertView;
			}

			// A new holder is filled on every call, so every row lookup runs again even when
			// convertView is reused.
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_title);
			holderView.mTextViewEdit = (TextView) view.findViewById(R.id.textview_item_edit);
			holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_pic);
			holderView.mTextViewReview = (TextView) view.findViewById(R.id.textview_item_review);
			try {
				final ConvenienceService convenienceService = mListConvenienceService
						.get(position);

				holderView.mTextViewTitle.setText(convenienceService.getTitle());
				// add_time is taken as seconds and multiplied by 1000 to get milliseconds, so
				// "1500000000" becomes 1500000000000. A value that isn't a number throws here, and
				// the rest of this row's binding is skipped.
				holderView.mTextViewTime.setText(TimeUtil.longToString(
						Long.parseLong(convenienceService.getAddTime()) * 1000,
						"yyyy-MM-dd HH:mm"));

				holderView.mTextViewEdit.setVisibility(View.GONE);

				holderView.mTextViewReview.setVisibility(View.GONE);

				String status = convenienceService.getStatus();
				// Status "1" shows the edit button. Any other value, including empty, shows the
				// review label instead.
				if ("1".equals(status)) {
					holderView.mTextViewEdit.setVisibility(View.VISIBLE);
				} else {
					holderView.mTextViewReview.setVisibility(View.VISIBLE);
				}

				// Opens the add screen in edit mode with this entry. The entry is read from the
				// list when the button is clicked, and request code 1 makes a saved edit reload
				// the published list.
				holderView.mTextViewEdit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent();
									intent.setClass(MyConvenienceServiceListActivity.this,MyConvenienceServiceAddActivity.class);
									intent.putExtra(MyConvenienceServiceAddActivity.INTENT_KEY_FROM,1);
									intent.putExtra(MyConvenienceServiceAddActivity.INTENT_KEY_CONVENIENCE_SERVICE,(Serializable) mListConvenienceService.get(position));
									startActivityForResult(intent, 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				// The entry's image path is appended to a fixed base URL. The warranty icon
				// drawable is passed to the loader options.
				ImageLoader.getInstance().displayImage(
						"http://www.service-portal.example/" + convenienceService.getImage(),
						holderView.mImageViewIcon,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Holds the five views of one row while getView fills them. It is not stored on the view.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewEdit;
		private TextView mTextViewTime;
		private ImageView mImageViewIcon;
		private TextView mTextViewReview;
	}

}
