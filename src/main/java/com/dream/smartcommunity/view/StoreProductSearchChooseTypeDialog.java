/*
 * Shows a dialog listing sort options (FilterSort items) in a ListView, and reports the tapped
 * option through IItemClickInterface before dismissing itself. The caller hands in the options
 * with setData, which stores the list and posts REFRESH_VIEW to myHandler. On the first refresh
 * the handler attaches a CategoryAdapter, and on later ones it only notifies it. The adapter reads
 * the shared mListFriend field on every call. myHandler also handles the progress-dialog messages
 * that GetFriendListThread posts around filling that list with three fixed options.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.FilterSort;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品排序方式的对话框
 *
 */
public class StoreProductSearchChooseTypeDialog extends AlertDialog {

	/**
	 * onCreate reads this to query the screen size, and progress dialogs are built with it, so set
	 * it with setActivity before the dialog is first shown.
	 */
	private Activity activity;
	private Context context;

	private CategoryAdapter categoryAdapter;

	private ListView expandListView;

	private ProgressDialog mProgressDialog;
	/**
	 * Message codes for myHandler; each case in handleMessage matches one of these values.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	LinearLayout mainLayout = null;
	private ProgressBar progressBar;

	private SharedPreferencesSettings preferencesSettings;
	private IItemClickInterface calendarDialogItemClickInterface;
	/**
	 * Backs the adapter; setData replaces this reference instead of copying, so later edits to the
	 * caller's list appear after the next refresh.
	 */
	private List<FilterSort> mListFriend = new ArrayList<FilterSort>();

	public interface IItemClickInterface {
		void itemClick(FilterSort bPoiCategory);
	}

	public StoreProductSearchChooseTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public StoreProductSearchChooseTypeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int windowWidth = Utils.getWidthHeight(activity)[0];
		Utils.logDebug("***window width=" + windowWidth);
		if (windowWidth > 960) {
			windowWidth = windowWidth / 2;
		}
		int windowHeight = Utils.getWidthHeight(activity)[1];
		Utils.logDebug("***window height=" + windowHeight);
		if (windowHeight > 960) {
			windowHeight = windowWidth / 2;
		}

		mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.area_filter_dialog, null);
		LinearLayout.LayoutParams paramsClass = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content view gets wrap-content parameters in both directions.
		setContentView(mainLayout, paramsClass);

		// initViews must follow setContentView, because findViewById searches the content that was
		// just set.
		initViews();

	}

	private void initViews() {
		expandListView = (ListView) findViewById(R.id.expand_listview);
	}

	public void setItemClickListener(IItemClickInterface itemClickInterface) {
		calendarDialogItemClickInterface = itemClickInterface;
	}

	public void setData(List<FilterSort> mListData) {
		mListFriend = mListData;
		// The refresh is posted rather than done directly, so it runs later on the handler's
		// thread; when setData is called on the UI thread just before show(), onCreate has already
		// found the list view by the time the message is handled.
		myHandler.sendEmptyMessage(REFRESH_VIEW);

	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_VIEW:
				try {

					// The adapter is created and attached once; later refreshes only redraw, since
					// the adapter reads mListFriend on each call.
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
					// Any earlier progress dialog is dismissed and dropped first, so this handler
					// keeps at most one on screen; msg.obj must hold the message String.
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
					// A null msg.obj throws here, is caught, and no toast is shown.
					Utils.showToast(context, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * Posts a progress message, then empties and refills mListFriend in place with three
	 * name/value options (end_time, booked, views). The refresh is posted before the dismiss, so
	 * the list redraws while the progress dialog is still up. clear() empties whatever list
	 * setData last handed in.
	 */
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = context.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String result = context.getString(R.string.error_unknow);

			mListFriend.clear();
			try {
				FilterSort filterSort = new FilterSort();
				filterSort.setName("默认排序");
				filterSort.setValue("end_time");
				FilterSort filterSort2 = new FilterSort();
				filterSort2.setName("按销量");
				filterSort2.setValue("booked");
				FilterSort filterSort3 = new FilterSort();
				filterSort3.setName("按热度");
				filterSort3.setValue("views");
				mListFriend.add(filterSort);
				mListFriend.add(filterSort2);
				mListFriend.add(filterSort3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);// 向主线程真正发送更新ui的信息
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list from setData shows as an empty list instead of failing.
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			final int mPosition = position;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows are reused, but their child views are looked up again on every call
			// because no holder is stored on the view.
			if (convertView == null) {
				view = inflater.inflate(
						R.layout.list_item_store_product_search_type, null);
			} else {
				view = convertView;
			}

			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);

			holderView.mImageViewIndicator = (ImageView) view
					.findViewById(R.id.imageview_item_indicator);
			try {
				final FilterSort region = mListFriend.get(mPosition);
				// Every row gets the same gray text on a light background and a hidden indicator,
				// so no option is marked as selected.
				view.setBackgroundColor(Color.parseColor("#F2F2F2"));
				holderView.mTextViewName.setTextColor(context.getResources()
						.getColor(R.color.gray));
				holderView.mImageViewIndicator.setVisibility(View.GONE);

				holderView.mTextViewName.setText(region.getName());

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							if (calendarDialogItemClickInterface != null) {
								// The item is fetched at click time by the captured position, so
								// the listener receives whatever sits at that index then.
								calendarDialogItemClickInterface.itemClick(mListFriend.get(mPosition));
							}
							// The dialog closes after each click, even when no listener is set.
							StoreProductSearchChooseTypeDialog.this.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

			} catch (Exception e) {
				// If the position is outside mListFriend, the error is printed and the row is
				// returned as inflated or recycled, without fresh text or a new click handler.
				e.printStackTrace();
			}
			return view;
		} // end-getView
	} // end-class-CategoryAdapter

	/**
	 * Holds a row's two child views; getView fills a fresh one on each call.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private ImageView mImageViewIndicator;
	}

}
