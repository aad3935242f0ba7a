/*
 * An AlertDialog that lists three fixed sort options and hands the tapped one to a listener.
 * onCreate inflates the layout, finds the ListView, then starts a worker thread. The worker fills
 * mListFriend and posts messages to myHandler, which shows and closes a progress dialog and
 * creates or refreshes the adapter on the handler's thread. A row click passes the matching
 * FilterSort to the registered IItemClickInterface, if any, and then dismisses the dialog.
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

public class ActivityGroupbuySortFilterDialog extends AlertDialog {
	LinearLayout mainLayout = null;
	private Context context;
	private SharedPreferencesSettings preferencesSettings;
	private CategoryAdapter categoryAdapter;
	private ProgressBar progressBar;
	private ListView expandListView;
	/**
	 * The worker thread fills this list and the adapter reads it; the adapter is created or
	 * refreshed only on REFRESH_VIEW, which the worker posts after its last add.
	 */
	private List<FilterSort> mListFriend = new ArrayList<FilterSort>();
	private IItemClickInterface calendarDialogItemClickInterface;
	private Activity activity;

	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;

	private ProgressDialog mProgressDialog;

	public ActivityGroupbuySortFilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ActivityGroupbuySortFilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Set this before the dialog is shown: onCreate passes this activity to Utils for the window
	 * size, and the handler uses it to build the progress dialog.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int width = Utils.getWidthHeight(activity)[0];
		Utils.logDebug("***window width=" + width);
		if (width > 960) {
			width = width / 2;
		}
		int height = Utils.getWidthHeight(activity)[1];
		Utils.logDebug("***window height=" + height);
		if (height > 960) {
			width = width / 2;
		}

		mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.area_filter_dialog, null);
		this.setContentView(mainLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		initViews();

		// Started after initViews, so expandListView is already found when the worker's
		// REFRESH_VIEW message is handled.
		new GetFriendListThread().start();

	}

	private void initViews() {
		expandListView = (ListView) findViewById(R.id.expand_listview);
	}

	public interface IItemClickInterface {
		void itemClick(FilterSort friend);
	}

	/**
	 * 设置列表项点击回调接口
	 */
	public void setItemClickListener(IItemClickInterface itemClickInterface) {
		this.calendarDialogItemClickInterface = itemClickInterface;
	}

	private class CategoryAdapter extends BaseAdapter {

		public CategoryAdapter() {
		}

		@Override
		public int getCount() {
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the FilterSort; getView and the click listener fetch the
			// element from mListFriend by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int mPosition = position;
			View view = convertView;
			// A row is inflated only when no recycled view is passed in, but its child views are
			// looked up on every call because no holder is kept as a tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_business_super_1,
						null);
			}

			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewIndicator = (ImageView) view
					.findViewById(R.id.imageview_item_indicator);
			try {
				FilterSort region = mListFriend.get(position);
				view.setBackgroundColor(Color.parseColor("#F2F2F2"));
				holderView.mTextViewName.setTextColor(context.getResources()
						.getColor(R.color.gray));
				holderView.mImageViewIndicator.setVisibility(View.GONE);

				holderView.mTextViewName.setText(region.getName());
				// A new listener replaces the one from the view's previous use, so a recycled row
				// reports the position it was last bound to.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (calendarDialogItemClickInterface != null) {
								calendarDialogItemClickInterface
										.itemClick(mListFriend.get(mPosition));
							}
							// This runs after the callback even when no listener is set; if the
							// callback throws, the catch skips the dismiss and the dialog stays
							// open.
							ActivityGroupbuySortFilterDialog.this.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			} catch (Exception e) {
				// An index outside mListFriend lands here, and the row keeps whatever it showed
				// before.
				e.printStackTrace();
			}

			return view;
		}

	}

	private class HolderView {
		private TextView mTextViewName;
		private ImageView mImageViewIndicator;

	}
	
	
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * the dialog; the worker routes all view and dialog changes through it.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case REFRESH_VIEW:
				try {
					// The adapter is made lazily on the first refresh, when the list is already
					// filled; later refreshes only notify it.
					if(categoryAdapter == null) {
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
					// A progress dialog that is still open is dismissed and dropped first, so at
					// most one is shown.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// msg.obj must be a String here; any other type throws ClassCastException,
					// which the catch absorbs, and no dialog appears.
					mProgressDialog = Utils.getProgressDialog(activity, (String) msg.obj);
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
					Utils.showToast(context,msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message hanMessage = new Message();
			hanMessage.what = SHOW_PROGRESS_DIALOG;
			hanMessage.obj =  context.getString(R.string.progress_message_get_data);
			// The handler processes these messages in the order they are sent: progress dialog,
			// then list refresh, then dismissal.
			myHandler.sendMessage(hanMessage);
			
			context.getString(R.string.error_unknow);
			
			mListFriend.clear();
			
			try {
				// 固定的排序选项
				FilterSort filterSort1 = new FilterSort();
				filterSort1.setName("默认排序");
				filterSort1.setValue("end_time");
				FilterSort filterSort2 = new FilterSort();
				filterSort2.setName("按销量");
				filterSort2.setValue("booked");
				FilterSort filterSort3 = new FilterSort();
				filterSort3.setName("按热度");
				filterSort3.setValue("views");

				mListFriend.add(filterSort1);
				mListFriend.add(filterSort2);
				mListFriend.add(filterSort3);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent after the try, so the list is refreshed and the progress dialog is closed even
			// if building the options threw.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}
}
