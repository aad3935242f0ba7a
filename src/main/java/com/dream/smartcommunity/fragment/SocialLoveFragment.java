/*
 * Shows a pull-to-refresh list of SocialLove items, loaded on worker threads that report back
 * through a Handler. onAttach keeps the Resources; onCreateView inflates the layout, wires the
 * pull listeners and starts the first GetMerchantsThread. Each thread shows a progress dialog,
 * checks the network, clears the shared list, then asks for a refresh and a dialog dismissal.
 * mListLoveCompany is shared by the threads, the listeners and the adapter.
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
import com.dream.smartcommunity.model.SocialLove;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SocialLoveFragment extends Fragment{
	
	
	private Resources resources;

	private ProgressDialog mProgressDialog;
	
	private int page = 1;
	
	private LoveCompanyAdapter volunteerAdapter;

	private PullToRefreshListView mPullRefreshListViewAppeals;

	
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	private List<SocialLove> mListLoveCompany = new ArrayList<SocialLove>();
	
	/**
	 * Created with no Looper argument, this Handler runs its messages on the thread that builds
	 * the fragment, so worker threads change views only by sending it the what codes above.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_VIEW:
				
				try {

				// The adapter is created and attached on the first refresh only; later refreshes
				// just notify it, since it reads mListLoveCompany directly.
				if (volunteerAdapter == null) {
					volunteerAdapter = new LoveCompanyAdapter();
					mPullRefreshListViewAppeals.setAdapter(volunteerAdapter);
				} else {
					volunteerAdapter.notifyDataSetChanged();
				}

				// Ends the pull animation, which is needed even when loading failed so the list
				// does not stay in its refreshing state.
				mPullRefreshListViewAppeals.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case SHOW_PROGRESS_DIALOG:

				try {
					// Any dialog still open from an earlier load is dismissed before a new one is
					// made, so overlapping loads leave one dialog on screen; msg.obj must be a
					// String for the cast below.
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
		
		// Kept here because GetMerchantsThread reads strings from it off the main thread; onAttach
		// runs before onCreateView, which starts the first thread.
		resources = activity.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_love_fragment, container, false);
		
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

						// Pull down starts over: the list is emptied and page reset to 1 before a
						// new load thread starts.
						mListLoveCompany.clear();
						page = 1;
						new GetMerchantsThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---add");

						// Pull up starts another load without clearing the list or changing page;
						// each pull starts its own thread, so several can run at once.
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
			// Returns the boxed position, not the SocialLove item, so callers of getItem get an
			// Integer.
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
				final SocialLove entity = mListLoveCompany.get(mPosition);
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
		private TextView mTextViewAuthor;
		private TextView mTextViewPublishTime;
		private TextView mTextViewViewTimes;
		private TextView mTextViewReplyTimes;
		private TextView mTextViewTitle;
		private TextView mTextViewContent;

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

					// With no network the handler gets, in order, the error toast, a refresh that
					// stops the pull animation, and the dialog dismissal; then the thread ends.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}

			} catch (Exception e) {
				// If the status check throws, the thread logs it and goes on to the loading step
				// rather than returning.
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

			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}
}
