/*
 * Shows the community's stores as pictures in a pull-to-refresh list and opens a store's home page
 * when a row is tapped. Each load runs on a GetFriendListThread. The thread reads the page number
 * in currentPage, calls the server, parses the JSON into Store objects and posts them to
 * myHandler. The handler appends them to mListFriend on the UI thread and refreshes the adapter.
 * Pulling down clears the list and restarts at page 1, and pulling up fetches the next page. The
 * worker thread only sends messages, and the handler makes every view and dialog change.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNiceStoreListActivity extends BaseActivity implements View.OnClickListener
{
	private PullToRefreshListView mPullToRefreshListViewFriend;
	private FriendAdapter friendAdapter;
	/**
	 * Backing list for FriendAdapter. It is changed by the pull-down listener, which clears it,
	 * and by the REFRESH_VIEW case in myHandler, which appends to it.
	 */
	private List<Store> mListFriend = new ArrayList<Store>();
	private ProgressBar progressBar;
	private ProgressDialog mProgressDialog;
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Page number sent with the next request. It starts at 1 and grows by one only after a page
	 * comes back with at least one item, so an empty page is asked for again on the next pull up.
	 */
	private int currentPage = 1;
	private Resources resources;

	private TextView tvBack;

	private TextView tvTitle;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nicestore_list_activity);
		resources = getResources();
		initViews();
		new GetFriendListThread().start();
	}

	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvTitle.setText("好店铺");
		tvBack.setOnClickListener(this);
		mPullToRefreshListViewFriend = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Do work to refresh the list here.
				LogUtils.logDebug("****onPullDownToRefresh");
				// Clearing the list and dropping the adapter makes the next REFRESH_VIEW build a
				// fresh adapter and attach it, instead of just notifying the old one.
				mListFriend.clear();
				if (friendAdapter != null)
				{
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					mPullToRefreshListViewFriend.setAdapter(null);
				}
				currentPage = 1;
				new GetFriendListThread().start();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Do work to refresh the list here.
				LogUtils.logDebug("****onPullUpToRefresh");
				// There is no reset here. The thread reads the currentPage left by the last
				// non-empty page: after pages 1 and 2 each returned items, it asks for page 3.
				new GetFriendListThread().start();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.textview_back:
					finish();
					break;
				default:

					break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class FriendAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mListFriend == null ? 0 : mListFriend.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			HolderView holderView;
			// convertView is reused when one is given, but the image view is looked up again on
			// each call.
			View view = convertView;
			final int mPosition = position;
			if (view == null)
			{
				LayoutInflater cntx = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = cntx.inflate(R.layout.list_item_product_reduction_activity, null);
			}
			holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) view.findViewById(R.id.item_imageview_pic);
			try
			{
				Store store = mListFriend.get(mPosition);
				// The store's image path is appended to a fixed base address and loaded
				// asynchronously by the shared ImageLoader.
				ImageLoader.getInstance().displayImage("http://www.shop.example/" + store.getImage(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

				// The listener captures mPosition and reads the store from mListFriend only when
				// tapped. It then passes the whole object to StoreHomeActivity under that
				// activity's key.
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent();
							intent.setClass(ActivityNiceStoreListActivity.this, StoreHomeActivity.class);
							intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, (Serializable) mListFriend.get(mPosition));
							startActivity(intent);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}

			return view;
		}
	}

	private class HolderView
	{
		private ImageView mImageViewPic;
	}

	/**
	 * Loads one page on a worker thread. It posts SHOW_PROGRESS_DIALOG first and
	 * DISMISS_PROGRESS_DIALOG last, with an optional toast and REFRESH_VIEW between them, and
	 * myHandler handles them in that order.
	 */
	private class GetFriendListThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			// Filled here and handed over whole in the REFRESH_VIEW message, so mListFriend itself
			// is only appended to inside the handler.
			List<Store> loaded = new ArrayList<Store>();
			try
			{
				boolean isNetworkAvailable = Utils.getNetWorkStatus(ActivityNiceStoreListActivity.this);
				// Without a network the toast, REFRESH_VIEW and the dismiss are sent. The list is
				// redrawn as it was, which ends the pull, and currentPage is unchanged.
				if (!isNetworkAvailable)
				{
					message = resources.getString(R.string.connection_error);

					Message msgToast = new Message();
					msgToast.what = SHOW_TOAST_MESSAGE;
					msgToast.obj = message;
					myHandler.sendMessage(msgToast);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// Requests page currentPage of the user's community with the app's default page
				// size. An empty result skips parsing, leaving success false and message null.
				String result = WrapperInterFace.activityNiceStoreList(MyApplication.user.getCommunityId(), currentPage, MyApplication.DEFAULT_PAGE_COUNT);
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// 0代表没有错误发生
					if (status == 0)
					{
						success = true;
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("list");
						for (int i = 0; i < jsonArrayResult.length(); i++)
						{
							JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
							Store storeCategory = new Store();
							storeCategory.setId(jsonObjectCommunity.optString("store_id"));
							storeCategory.setImage(jsonObjectCommunity.optString("image"));
							storeCategory.setName(jsonObjectCommunity.optString("store_name"));
							loaded.add(storeCategory);
						}
						// For example, a page of 10 stores moves currentPage from 1 to 2, while an
						// empty list leaves it at 1.
						if (null != jsonArrayResult && jsonArrayResult.length() > 0)
						{
							currentPage++;
						}
					} else
					{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				// Any failure here replaces the server's error text with the generic one. Items
				// parsed before the failure are still added to the list.
				message = resources.getString(R.string.error_unknow);
			}

			// This branch covers a non-zero status, an exception and an empty response. In the
			// last case the toast carries a null message.
			if (!success)
			{
				Message msgToast = new Message();
				msgToast.what = SHOW_TOAST_MESSAGE;
				msgToast.obj = message;
				myHandler.sendMessage(msgToast);
			}

			// Sent on failure too, so onRefreshComplete still runs and the pull indicator stops.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the main looper, where the views
	 * may be changed.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REFRESH_VIEW:
					try
					{
						// The no-network path sends REFRESH_VIEW without an object, so nothing is
						// added and only the adapter is refreshed.
						if (msg.obj instanceof List)
						{
							mListFriend.addAll((List<Store>) msg.obj);
						}
						// A null adapter means a first load or a pull down, so a new one is
						// created and set. Otherwise the existing one is notified.
						if (friendAdapter == null)
						{
							friendAdapter = new FriendAdapter();
							mPullToRefreshListViewFriend.setAdapter(friendAdapter);
						} else
						{
							friendAdapter.notifyDataSetChanged();
						}
						mPullToRefreshListViewFriend.onRefreshComplete();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try
					{
						// A dialog still open from an earlier load is closed and dropped first, so
						// mProgressDialog names the newest one for DISMISS_PROGRESS_DIALOG to
						// close.
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						String message = (String) msg.obj;
						mProgressDialog = Utils.getProgressDialog(ActivityNiceStoreListActivity.this, message);
						mProgressDialog.show();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case DISMISS_PROGRESS_DIALOG:
					try
					{
						if (mProgressDialog != null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case SHOW_TOAST_MESSAGE:
					try
					{
						// A null obj, as after an empty response, makes toString throw, and the
						// catch then drops the toast.
						Utils.showToast(ActivityNiceStoreListActivity.this, msg.obj.toString());
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

}
