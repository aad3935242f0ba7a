/*
 * Shows the goods of one reduction activity in a grid inside a pull-to-refresh scroll view, with
 * the activity's title and picture above it, and opens a product's detail page when a cell is
 * tapped. The activity arrives as a ProductReductionCategory extra under INTENT_KEY_CATEGORY, read
 * once in onCreate. Each load runs on a GetFriendListThread that requests page currentPage for
 * that activity and the user's community. The thread parses the JSON into ProductReductionGood
 * objects and posts them to myHandler, which appends them to mListFriend and updates the grid on
 * the UI thread. Pulling down restarts from page 1, and pulling up asks for the next page.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.smartcommunity.model.ProductReductionCategory;
import com.dream.smartcommunity.model.ProductReductionGood;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReductionGoodsListActivity extends BaseActivity implements View.OnClickListener
{
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ExpandGridView expandGridView;
	private FriendAdapter friendAdapter;
	private List<ProductReductionGood> mListFriend = new ArrayList<ProductReductionGood>();
	private ProgressBar progressBar;
	private ProgressDialog mProgressDialog;
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Intent extra key for the ProductReductionCategory this screen shows. Callers put a
	 * serializable category under it.
	 */
	public static String INTENT_KEY_CATEGORY = "category";

	/**
	 * Page number for the next request. It starts at 1 and is advanced only after a page returns
	 * at least one good.
	 */
	private int currentPage = 1;

	private Resources resources;

	private TextView tvBack,tvNext;

	private TextView tvTitle;

	private ImageView ivActivityPic;

	/**
	 * Read from the intent in onCreate. It stays null if the extra is missing, and also if it has
	 * another type, because the failed cast is caught.
	 */
	private ProductReductionCategory productReductionCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_reduction_goods_list_activity);
		resources = getResources();
		try
		{
			productReductionCategory = (ProductReductionCategory) getIntent().getSerializableExtra(INTENT_KEY_CATEGORY);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		initViews();
		// Without a category, the title set in initViews stays and no banner image is loaded.
		if(productReductionCategory != null)
		{
			tvTitle.setText(productReductionCategory.getTitle());
			String pic = productReductionCategory.getImage();
			ImageLoader.getInstance().displayImage("http://www.shop.example/" + pic, ivActivityPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

		}
		// Started after the category is read, because the request uses its activity id.
		new GetFriendListThread().start();
	}

	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvNext.setText("关闭");
		tvTitle.setText("活动标题");
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// The grid sits inside the scroll view. Pull gestures are handled by
		// mPullToRefreshScrollView, while items go to this grid.
		expandGridView = (ExpandGridView) findViewById(R.id.pull_refresh_grid);
		ivActivityPic = (ImageView) findViewById(R.id.imageview_activity_pic);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Do work to refresh the list here.
				LogUtils.logDebug("****onPullDownToRefresh");
				// Clearing the list and dropping the grid's adapter makes the next REFRESH_VIEW
				// create and attach a fresh adapter.
				mListFriend.clear();
				if (friendAdapter != null)
				{
					friendAdapter.notifyDataSetChanged();
					friendAdapter = null;
					expandGridView.setAdapter(null);
				}
				currentPage = 1;
				new GetFriendListThread().start();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Do work to refresh the list here.
				LogUtils.logDebug("****onPullUpToRefresh");
				// Keeps the currentPage that the last non-empty page left, so this asks for the
				// page after it.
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
				// The second title button behaves the same as back and only finishes the activity.
				case R.id.textview_next:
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

		/**
		 * Both overrides return BaseAdapter's defaults, which give one view type for every cell.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount()
		{
			return super.getViewTypeCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			HolderView holderView;
			// convertView is reused when one is given, but the three child views are looked up
			// again on each call.
			View view = convertView;
			final int mPosition = position;
			if (view == null)
			{
				LayoutInflater cntx = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = cntx.inflate(R.layout.list_item_store_home_goods, null);
			}
			holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_product_pic);
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_goods_name);
			holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_goods_price);
			try
			{
				ProductReductionGood reductionGood = mListFriend.get(mPosition);
				holderView.mTextViewName.setText(reductionGood.getGoodsName());
				holderView.mTextViewPrice.setText(reductionGood.getPrice());
				// Cells show the default_image field, stored as the good pic, not the image field,
				// appended to the fixed base address.
				ImageLoader.getInstance().displayImage("http://www.shop.example/" + reductionGood.getGoodPic(), holderView.mImageViewPic, ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));

				// Only the goods id is passed on. The listener reads it from mListFriend at tap
				// time, using the captured position.
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent();
							intent.setClass(ActivityReductionGoodsListActivity.this, ProductDetailActivity.class);
							intent.putExtra(ProductDetailActivity.INTENT_KEY_GOODS_ID, mListFriend.get(mPosition).getGoodsId());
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
		private TextView mTextViewName;
		private TextView mTextViewPrice;
	}

	/**
	 * Loads one page off the UI thread. It posts SHOW_PROGRESS_DIALOG, then an optional toast,
	 * then REFRESH_VIEW and DISMISS_PROGRESS_DIALOG, and all of them are handled in that order on
	 * the UI thread.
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
			try
			{
				// Without a network the toast, REFRESH_VIEW and the dismiss are sent. The grid is
				// redrawn as it was, which ends the pull, and currentPage is unchanged.
				boolean isNetworkAvailable = Utils.getNetWorkStatus(ActivityReductionGoodsListActivity.this);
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

			// Built on this thread and handed over whole in the REFRESH_VIEW message, so
			// mListFriend is only appended to inside the handler.
			List<ProductReductionGood> loaded = new ArrayList<ProductReductionGood>();
			try
			{
				// If productReductionCategory is null this call throws, and the catch below turns
				// that into the generic error toast. An empty result skips parsing, with success
				// false and message null.
				String result = WrapperInterFace.activityReductionGood(productReductionCategory.getActivityId(), MyApplication.user.getCommunityId(), currentPage, MyApplication.DEFAULT_PAGE_COUNT);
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
							ProductReductionGood storeCategory = new ProductReductionGood();
							storeCategory.setGoodsId(jsonObjectCommunity.optString("goods_id"));
							storeCategory.setActivityId(jsonObjectCommunity.optString("activity_id"));
							storeCategory.setTitle(jsonObjectCommunity.optString("title"));
							storeCategory.setImage(jsonObjectCommunity.optString("image"));
							storeCategory.setGoodsName(jsonObjectCommunity.optString("goods_name"));
							storeCategory.setGoodPic(jsonObjectCommunity.optString("default_image"));
							storeCategory.setPrice(jsonObjectCommunity.optString("price"));
							loaded.add(storeCategory);
						}
						// For example, 10 goods on page 1 move currentPage to 2. An empty page
						// leaves it unchanged, so the next pull up repeats that page.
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
				// Any failure, including a JSON error after some goods were added, sets the
				// generic error text. The goods parsed before it are still posted.
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}

			// A non-zero status, an exception or an empty response all reach this point. After an
			// empty response, the toast's message is null.
			if (!success)
			{
				Message msgToast = new Message();
				msgToast.what = SHOW_TOAST_MESSAGE;
				msgToast.obj = message;
				myHandler.sendMessage(msgToast);
			}

			// Posted on failure too, so onRefreshComplete still stops the pull indicator.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created on the activity's thread, so every case runs on the main looper, where views and
	 * dialogs may be touched.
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
						// The no-network path sends no object, so nothing is added and the grid
						// only redraws.
						if (msg.obj instanceof List)
						{
							mListFriend.addAll((List<ProductReductionGood>) msg.obj);
						}
						// A null adapter means a first load or a pull down, so a new adapter is
						// set on the grid. Otherwise the current one is notified.
						if (friendAdapter == null)
						{
							friendAdapter = new FriendAdapter();
							expandGridView.setAdapter(friendAdapter);
						} else
						{
							friendAdapter.notifyDataSetChanged();
						}
						// Ends the pull on the scroll view, which owns the gesture, not on the
						// grid.
						mPullToRefreshScrollView.onRefreshComplete();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try
					{
						// Any dialog left from an earlier load is closed and dropped, so
						// DISMISS_PROGRESS_DIALOG closes the newest one.
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						String message = (String) msg.obj;
						mProgressDialog = Utils.getProgressDialog(ActivityReductionGoodsListActivity.this, message);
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
						// catch then skips the toast.
						Utils.showToast(ActivityReductionGoodsListActivity.this, msg.obj.toString());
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
