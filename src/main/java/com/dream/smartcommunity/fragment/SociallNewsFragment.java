/*
 * Shows a pull-to-refresh list of SocialNews items, filled by worker threads that talk to the UI
 * only through a Handler. onAttach stores the Resources; onCreateView inflates
 * social_news_fragment, attaches the pull listeners and launches the first GetMerchantsThread.
 * Every thread asks for a progress dialog, checks connectivity, clears mListLoveCompany, then
 * requests a list refresh and dialog dismissal. That list is shared by the threads, the pull
 * listeners and the adapter.
 */
package com.dream.smartcommunity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.SocialNews;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SociallNewsFragment extends Fragment{
	
	
	private Resources resources;

	private ProgressDialog mProgressDialog;
	
	private int page = 1;
	
	private LoveCompanyAdapter volunteerAdapter;

	private PullToRefreshListView mPullRefreshListViewAppeals;

	
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	private List<SocialNews> mListLoveCompany = new ArrayList<SocialNews>();
	
	/**
	 * The no-argument Handler is bound to the looper of the thread constructing the fragment, so
	 * messages from worker threads are handled there, where views may be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_VIEW:
				
				try {

				// Only the first refresh builds and attaches the adapter; afterwards
				// notifyDataSetChanged is enough because the adapter reads the shared list each
				// time.
				if (volunteerAdapter == null) {
					volunteerAdapter = new LoveCompanyAdapter();
					mPullRefreshListViewAppeals.setAdapter(volunteerAdapter);
				} else {
					volunteerAdapter.notifyDataSetChanged();
				}

				// Called on every refresh, including after a failed load, so the pull indicator
				// always stops.
				mPullRefreshListViewAppeals.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case SHOW_PROGRESS_DIALOG:

				try {
					// An older dialog is dismissed and dropped before the new one is shown,
					// keeping one dialog visible when loads overlap; msg.obj is cast to String.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {

							mProgressDialog.dismiss();

						}
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(getActivity(),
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
					Utils.showToast(getActivity(), msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Stored so worker threads can fetch strings; onAttach precedes onCreateView, where the
		// first thread is started.
		resources = activity.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_news_fragment, container, false);
		
		findView(view);
		
		init();
		
		return view;
	}

	private void findView(View v) {
		mPullRefreshListViewAppeals = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		mPullRefreshListViewAppeals
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---clear");

						// A pull down empties the list and sets page back to 1 before loading
						// again.
						mListLoveCompany.clear();
						page = 1;
						new GetMerchantsThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---add");

						// A pull up loads again without clearing the list or touching page; every
						// pull starts a separate thread.
						new GetMerchantsThread().start();
					}
				});
	}

	
	private void init() {
		new GetMerchantsThread().start();
	}
	
	private class LoveCompanyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListLoveCompany == null ? 0 : mListLoveCompany.size();
		}

		@Override
		public Object getItem(int position) {
			// The boxed position is returned rather than the SocialNews entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_collect, null);
			}

			final HolderView holder = new HolderView();
			try {
				final SocialNews entity = mListLoveCompany.get(mPosition);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
							
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}
	
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewPosts;

	}
	
	private class GetMerchantsThread extends Thread {
		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean isConnected = false;
			try {
				isConnected = Utils.getNetWorkStatus(getActivity());
				if (!isConnected) {
					String mssage = resources
							.getString(R.string.connection_error);
					Message msgTost = new Message();
					msgTost.what = SHOW_TOAST_MESSAGE;
					msgTost.obj = mssage;
					myHandler.sendMessage(msgTost);

					// Without a network the handler receives the error toast, then a refresh that
					// ends the pull animation, then the dismissal, and the thread returns.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}

			} catch (Exception e) {
				// An exception from the status check is only logged; the thread then continues to
				// the loading step.
				e.printStackTrace();
			}
			
			//TODO:拉数据
			
			try {
				mListLoveCompany.clear();
			} catch (Exception e) {
				e.printStackTrace();
				String mssage = resources
						.getString(R.string.error_code_message_unknown);
				Message msgTost = new Message();

				msgTost.what = SHOW_TOAST_MESSAGE;

				msgTost.obj = mssage;

				myHandler.sendMessage(msgTost);
			}

			// Both the normal and the error path reach these two messages, so each load past the
			// network check refreshes the list and closes the dialog.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}
}
