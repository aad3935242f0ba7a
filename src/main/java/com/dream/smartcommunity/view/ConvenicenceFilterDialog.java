/*
 * Shows a caller-supplied list of ConvenienceCategory items in a dialog and reports the item the
 * user taps. The caller sets the activity and an optional listener, then passes the items to
 * setData. setData posts REFRESH_VIEW to myHandler, which attaches the adapter on the first
 * refresh and notifies it on later ones. Tapping a row hands that item to the listener and
 * dismisses the dialog.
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
import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConvenicenceFilterDialog extends AlertDialog{
	private IItemClickInterface calendarDialogItemClickInterface;
	LinearLayout mainLayout = null;
	private Activity activity;
	/**
	 * Replaced by setData with the caller's own list object, so later changes the caller makes to
	 * that list appear at the next refresh.
	 */
	private List<ConvenienceCategory> mListData = new ArrayList<>();
	
	public ConvenicenceFilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ConvenicenceFilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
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

		// Reuses the area dialog's layout; initViews depends on that layout containing
		// expand_listview.
		mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.area_filter_dialog, null);
		setContentView(mainLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		initViews();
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
	 * Only stores the reference and posts a refresh, so the adapter work runs on myHandler's
	 * thread. Passing null gives an empty list, because getCount checks for null.
	 */
	public void setData(List<ConvenienceCategory> data){
		
		mListData = data;
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	};
	
	/**
	 * Created without an explicit Looper, so its messages run on the thread that constructed the
	 * dialog. Within this class only setData posts to it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates and attaches the adapter. Later refreshes only
					// notify it, since getCount and getView read mListData on each call, so a list
					// swapped in by setData shows up.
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
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; the click listener reads mListData
			// itself.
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
				final ConvenienceCategory region = mListData.get(position);
				view.setBackgroundColor(Color.parseColor("#F2F2F2"));
				holderView.mTextViewName.setTextColor(context.getResources().getColor(R.color.gray));
				holderView.mImageViewIndicator.setVisibility(View.GONE);
				holderView.mTextViewName.setText(region.getName());

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The listener is optional. The dialog closes after a tap whether or
							// not a listener is set.
							if (calendarDialogItemClickInterface != null) {
								calendarDialogItemClickInterface.itemClick( mListData.get(position));
							}
							ConvenicenceFilterDialog.this.dismiss();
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
	 * Callback receiving the tapped ConvenienceCategory, taken from mListData at the row's
	 * position.
	 */
	public interface IItemClickInterface {
		public void itemClick(ConvenienceCategory regionFirst);
	}
}
