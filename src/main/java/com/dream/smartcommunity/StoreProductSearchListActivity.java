/*
 * Runs a search screen that looks up either stores or goods by keyword and shows them in one of
 * two pull-to-refresh lists, where only the list for the chosen type is visible. A tap on search,
 * or a pull on the visible list, starts a worker thread. The thread fetches one JSON page, parses
 * it, and posts it to myHandler. The handler appends the page on the UI thread and updates the
 * adapters. Every load takes a number from the shared loads counter. A page is applied only if its
 * number still equals loads, so a later pull, search or type switch drops any earlier load that is
 * still running.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.FilterSort;
import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.StoreProductSearchChooseTypeDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreProductSearchListActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * These are message codes for myHandler. REFRESH_VIEW carries no rows and only ends the pull
	 * state. REFRESH_VIEW_STORE and REFRESH_VIEW_PRODUCT carry a parsed page in obj, the load
	 * number in arg1 and the page advance in arg2.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW_STORE = 5;
	private static final int REFRESH_VIEW_PRODUCT = 6;

	/**
	 * The adapters hold these same list objects. Appending here and then calling
	 * notifyDataSetChanged is how new rows appear, and clearing a list while dropping its adapter
	 * resets that view.
	 */
	private List<Store> mListStore = new ArrayList<Store>();
	private List<Goods> mListProduct = new ArrayList<Goods>();
	/**
	 * A null adapter means the next refresh message builds a new adapter and attaches it to its
	 * list view.
	 */
	private StoreAdapter storeAdapter;
	private ProductAdapter productAdapter;

	private Resources resources;
	private ProgressDialog mProgressDialog;
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvType;
	private TextView tvSearch;
	private ProgressBar progressBar;
	private EditText etKeywords;
	private PullToRefreshListView mPullToRefreshListViewStore;
	private PullToRefreshListView mPullToRefreshListViewProduct;

	/**
	 * Set only when search is tapped with non-empty text. Worker threads read it when they build
	 * the request, so a pull reuses the last searched keywords, not whatever is in the text field
	 * now.
	 */
	private String keywords = "";
	/**
	 * The value 2 shows the store list and any other value shows the goods list. It is replaced by
	 * the parsed value of the entry picked in the type dialog.
	 */
	private int type = 2;// 1:宝贝2:店铺
	/**
	 * These are 1-based page numbers sent with the next request. A pull-down or a search resets
	 * them to 1. A load raises them by one only when its page came back non-empty, so an empty
	 * page makes the next pull-up ask for the same page again.
	 */
	private int pageStore = 1;
	private int pageProduct = 1;
	/**
	 * The number of loads and type switches made. Only the last load's rows are taken, and only if
	 * the type was not switched after it, so a load still running when a pull, a search or a type
	 * switch comes after it adds nothing.
	 */
	private int loads = 0;

	/**
	 * Filled once in onCreate with two entries whose values "1" and "2" become type when picked.
	 */
	private List<FilterSort> mListType = new ArrayList<FilterSort>();

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. Worker threads only post messages, and every list and
	 * view change happens here.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REFRESH_VIEW:
				case REFRESH_VIEW_STORE:
				case REFRESH_VIEW_PRODUCT:
					try
					{
						// Example: a search starts load 3, so loads is 3. A pull-up before it
						// returns creates load 4. Load 3's message then has arg1 of 3, which is
						// not 4, so its rows are dropped, but the views below still refresh.
						// REFRESH_VIEW has a null obj and only reaches the view updates.
						if (msg.obj instanceof List && msg.arg1 == loads)
						{
							if (REFRESH_VIEW_STORE == msg.what)
							{
								mListStore.addAll((List<Store>) msg.obj);
								// arg2 is 0 or 1, so a page with rows moves the page number
								// forward by exactly one.
								pageStore += msg.arg2;
							}
							else
							{
								mListProduct.addAll((List<Goods>) msg.obj);
								pageProduct += msg.arg2;
							}
						}
						// Both lists are refreshed whatever the message, so both pull views leave
						// their refreshing state even for a dropped or failed load.
						if (storeAdapter == null)
						{
							storeAdapter = new StoreAdapter(
									mListStore);
							mPullToRefreshListViewStore.setAdapter(
									storeAdapter);
						}
						else
						{
							storeAdapter.notifyDataSetChanged();
						}
						mPullToRefreshListViewStore.onRefreshComplete();

						if (productAdapter == null)
						{
							productAdapter = new ProductAdapter(
									mListProduct);
							mPullToRefreshListViewProduct.setAdapter(
									productAdapter);
						}
						else
						{
							productAdapter.notifyDataSetChanged();
						}
						mPullToRefreshListViewProduct.onRefreshComplete();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				case DISMISS_PROGRESS_DIALOG:
					try
					{
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				// Any open dialog is closed and replaced, so mProgressDialog tracks at most one.
				// msg.obj holds the dialog text.
				case SHOW_PROGRESS_DIALOG:
					try
					{
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						mProgressDialog = Utils
								.getProgressDialog(StoreProductSearchListActivity.this, (String) msg.obj);
						mProgressDialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				// The toast text comes from msg.obj.toString(). An exception here, such as one
				// from a null obj, is caught and no toast is shown.
				case SHOW_TOAST_MESSAGE:
					try
					{
						Utils.showToast(
								StoreProductSearchListActivity.this, msg.obj.toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * The type dialog calls this with the chosen entry. A value that does not parse as an int
	 * throws NumberFormatException before anything changes, and the catch below leaves type and
	 * both lists as they were.
	 */
	private StoreProductSearchChooseTypeDialog.IItemClickInterface sortItemClick = new StoreProductSearchChooseTypeDialog.IItemClickInterface()
	{
		@Override
		public void itemClick(FilterSort mFilterSortType)
		{
			try
			{
				LogUtils.logDebug("****sort name=" + mFilterSortType.getName());
				type = Integer.parseInt(mFilterSortType.getValue());
				tvType.setText(mFilterSortType.getName());

				if (2 == type)
				{
					mPullToRefreshListViewStore
							.setVisibility(View.VISIBLE);
					mPullToRefreshListViewProduct
							.setVisibility(View.GONE);
				}
				else
				{
					mPullToRefreshListViewStore
							.setVisibility(View.GONE);
					mPullToRefreshListViewProduct
							.setVisibility(View.VISIBLE);
				}

				// Both lists are emptied and their adapters dropped, so the next REFRESH_VIEW
				// builds fresh adapters. Switching type starts no request and drops the rows of
				// any load still running; results appear only after the next search.
				loads++;
				mListStore.clear();
				if (storeAdapter != null)
				{
					storeAdapter.notifyDataSetChanged();
					storeAdapter = null;
					mPullToRefreshListViewStore.setAdapter(null);
				}

				mListProduct.clear();
				if (productAdapter != null)
				{
					productAdapter.notifyDataSetChanged();
					productAdapter = null;
					mPullToRefreshListViewProduct.setAdapter(null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the views before the type entries. The store list starts visible, which matches the
	 * initial type of 2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_search_list_activity);
		resources = getResources();
		initViews();

		// The entries are added in order, value "1" then value "2". onClick hands this list to the
		// type dialog.
		mListType.clear();
		FilterSort mFilterSort = new FilterSort();
		mFilterSort.setName("\u5b9d\u8d1d");
		mFilterSort.setValue("1");
		FilterSort mFilterSort2 = new FilterSort();
		mFilterSort2.setName("\u5e97\u94fa");
		mFilterSort2.setValue("2");
		mListType.add(mFilterSort);
		mListType.add(mFilterSort2);
	}

	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("\u641c\u7d22");

		tvType = (TextView) findViewById(R.id.textview_type);
		tvSearch = (TextView) findViewById(R.id.textview_search);
		etKeywords = (EditText) findViewById(R.id.edittext_keywords);
		tvType.setOnClickListener(this);
		tvSearch.setOnClickListener(this);

		mPullToRefreshListViewStore = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// A pull-down clears the store rows and starts again from page 1. A pull-up appends the
		// next page using the current pageStore.
		mPullToRefreshListViewStore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				LogUtils.logDebug("****onPullDownToRefresh");
				pageStore = 1;
				mListStore.clear();
				if (storeAdapter != null)
				{
					storeAdapter.notifyDataSetChanged();
					storeAdapter = null;
					mPullToRefreshListViewStore.setAdapter(null);
				}
				// The thread's load number is taken here, on the UI thread, when the thread object
				// is constructed.
				new GetStoreListThread().start();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetStoreListThread().start();
			}
		});

		mPullToRefreshListViewProduct = (PullToRefreshListView) findViewById(R.id.pull_refresh_list2);
		mPullToRefreshListViewProduct.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				LogUtils.logDebug("****onPullDownToRefresh");
				pageProduct = 1;
				mListProduct.clear();
				if (productAdapter != null)
				{
					productAdapter.notifyDataSetChanged();
					productAdapter = null;
					mPullToRefreshListViewProduct.setAdapter(null);
				}
				// The argument 2 selects the sort-by-sales branch of GetGoodsListThread.
				new GetGoodsListThread(2).start();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				LogUtils.logDebug("****onPullUpToRefresh");
				new GetGoodsListThread(2).start();
			}
		});

		mPullToRefreshListViewStore.setVisibility(View.VISIBLE);
		mPullToRefreshListViewProduct.setVisibility(View.GONE);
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

				case R.id.textview_type:
					// Each tap builds a new dialog, wires its click callback and data, then places
					// it at the top left, level with the top of the frame layout.
					StoreProductSearchChooseTypeDialog sortFilterDialog = new StoreProductSearchChooseTypeDialog(
							StoreProductSearchListActivity.this);
					sortFilterDialog.setItemClickListener(sortItemClick);
					sortFilterDialog.setData(mListType);

					Window window = sortFilterDialog.getWindow();
					WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
					wl.gravity = Gravity.TOP | Gravity.LEFT;
					wl.y = findViewById(R.id.framelayout).getTop();
					wl.height = 120;
					window.setAttributes(wl);

					sortFilterDialog.setCanceledOnTouchOutside(true);
					sortFilterDialog.setActivity(this);
					sortFilterDialog.show();
					// setLayout after show sets the width to WRAP_CONTENT and the height to 200,
					// replacing the height of 120 given in the attributes above.
					sortFilterDialog.getWindow().setLayout(
							WindowManager.LayoutParams.WRAP_CONTENT, 200);
					break;

				case R.id.textview_search:
					keywords = etKeywords.getText().toString();
					// Empty input only shows a toast. No request starts and both lists stay as
					// they are.
					if (TextUtils.isEmpty(keywords))
					{
						Utils.showToast(StoreProductSearchListActivity.this, "\u8bf7\u8f93\u5165\u641c\u7d22\u8bcd");
					}
					else
					{
						// Only the list for the current type is cleared and reloaded. The other
						// list keeps its old rows until the type is switched.
						if (2 == type)
						{
							pageStore = 1;
							mListStore.clear();
							if (storeAdapter != null)
							{
								storeAdapter.notifyDataSetChanged();
								storeAdapter = null;
								mPullToRefreshListViewStore
										.setAdapter(null);
							}
							new GetStoreListThread().start();
						}
						else
						{
							pageProduct = 1;
							mListProduct.clear();
							if (productAdapter != null)
							{
								productAdapter.notifyDataSetChanged();
								productAdapter = null;
								mPullToRefreshListViewProduct
										.setAdapter(null);
							}
							new GetGoodsListThread(2).start();
						}
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress dialog, checks the network and fetches one page. It then posts
	 * REFRESH_VIEW_STORE, which appends the page to mListStore and advances pageStore if no later
	 * load or type switch came, then DISMISS_PROGRESS_DIALOG.
	 */
	private class GetStoreListThread extends Thread
	{
		/**
		 * This is evaluated in the constructor, which runs where the thread is created. Every
		 * creation and type switch here happens on the UI thread, so loads only changes on that
		 * thread.
		 */
		private final int load = ++loads;

		@Override
		public void run()
		{
			super.run();

			// The dialog request is posted first, so it is handled before any toast or rows from
			// this run.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = StoreProductSearchListActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean success = false;
			String message = null;
			int advance = 0;
			List<Store> loaded = new ArrayList<Store>();
			try
			{
				boolean isConnected = Utils.getNetWorkStatus(StoreProductSearchListActivity.this);
				// With no network, the thread toasts, posts REFRESH_VIEW to end the pull, closes
				// the dialog and returns before any request.
				if (!isConnected)
				{
					message = StoreProductSearchListActivity.this.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			try
			{
				// Sends an empty first argument, the current page, the page size
				// MyApplication.DEFAULT_PAGE_COUNT and the keywords. pageStore is read at this
				// moment, not when the thread was created.
				String json = WrapperInterFace.storeLists("", pageStore+"", MyApplication.DEFAULT_PAGE_COUNT+"",keywords);
				if (!TextUtils.isEmpty(json))
				{
					JSONObject jsonObject = new JSONObject(json);
					int status = jsonObject.getInt("status");
					if (status == 0)
					{
						// success is set before parsing. A parse error partway through the list
						// keeps the rows parsed so far and shows no error toast.
						success = true;

						JSONArray jsonArray = jsonObject.getJSONObject(
								"result").getJSONArray("list");
						JSONObject jsonObjectWarranty = null;
						// Each list entry becomes a Store. optString yields an empty string for a
						// missing key instead of throwing.
						for (int i = 0; i < jsonArray.length(); i++)
						{
							jsonObjectWarranty = (JSONObject) jsonArray.get(i);
							Store mStore = new Store();
							mStore.setId(jsonObjectWarranty
									.optString("store_id"));
							mStore.setName(jsonObjectWarranty
									.optString("store_name"));
							mStore.setOwner(jsonObjectWarranty
									.optString("store_owner"));
							mStore.setSgrade(jsonObjectWarranty
									.optString("sgrade"));
							mStore.setCreditValue(jsonObjectWarranty
									.optString("credit_value"));
							mStore.setGoodsCount(jsonObjectWarranty
									.optString("goods_count"));
							mStore.setImage(jsonObjectWarranty
									.optString("store_logo"));
							loaded.add(mStore);
						}
						// Example: a page of 10 stores gives advance 1, so pageStore goes from 1
						// to 2 when the page is applied. An empty list gives 0 and the page number
						// stays.
						if (jsonArray != null && jsonArray.length() > 0)
						{
							advance = 1;
						}
					}
					else
					{
						// A non-zero status leaves success false, whether or not the "error" key
						// exists, so the generic error toast follows.
						jsonObject.getString("error");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// An empty response, a non-zero status, or an exception before success is set all lead
			// to the same generic toast. The possibly empty row list is still posted below.
			if (!success)
			{
				message = StoreProductSearchListActivity.this.getString(R.string.error_unknow);
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Packs the load number as arg1, the advance as arg2 and the rows as obj. The handler
			// compares arg1 with loads before appending. The dialog is dismissed after the rows.
			myHandler.obtainMessage(REFRESH_VIEW_STORE, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Goods counterpart of GetStoreListThread, with the same dialog, network check, load numbering
	 * and message order. Its own type field, which hides the activity's type, picks the sort key.
	 * A server error toast shows the response's "error" text instead of the generic message.
	 */
	private class GetGoodsListThread extends Thread
	{
		private int type = 0;// 0:最新1:价格2:销量其他:人气
		private final int load = ++loads;

		public GetGoodsListThread(int type)
		{
			this.type = type;
		}

		@Override
		public void run()
		{
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// Uses the resources field, which onCreate sets before any thread can start.
			msg.obj = StoreProductSearchListActivity.this.resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean success = false;
			String message = null;
			int advance = 0;
			List<Goods> loaded = new ArrayList<Goods>();
			try
			{
				boolean isConnected = Utils
						.getNetWorkStatus(StoreProductSearchListActivity.this);
				if (!isConnected)
				{
					message = StoreProductSearchListActivity.this.resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			try
			{
				// The sort key follows this.type: 0 gives add_time, 1 gives price, 2 gives sales
				// and any other value gives views, all in descending order. The callers in this
				// class all pass 2.
				String json = null;
				if (this.type == 0)
				{
					json = WrapperInterFace.goodsListByCategory("", "", pageProduct
									+ "", MyApplication.DEFAULT_PAGE_COUNT + "",
							"add_time", "desc", keywords);
				}
				else if (1 == this.type)
				{
					json = WrapperInterFace.goodsListByCategory("", "", pageProduct
									+ "", MyApplication.DEFAULT_PAGE_COUNT + "",
							"price", "desc", keywords);
				}
				else if (2 == this.type)
				{
					json = WrapperInterFace.goodsListByCategory("", "", pageProduct
									+ "", MyApplication.DEFAULT_PAGE_COUNT + "",
							"sales", "desc", keywords);
				}
				else
				{
					json = WrapperInterFace.goodsListByCategory("", "", pageProduct
									+ "", MyApplication.DEFAULT_PAGE_COUNT + "",
							"views", "desc", keywords);
				}
				if (!TextUtils.isEmpty(json))
				{
					JSONObject jsonObject = new JSONObject(json);
					int status = jsonObject.getInt("status");
					if (status == 0)
					{
						// As in the store thread, success is set before parsing. A parse error
						// partway through keeps the rows read so far and shows no toast.
						success = true;

						JSONArray jsonArrayResult = jsonObject.getJSONObject(
								"result").getJSONArray("list");
						JSONObject jsonObjectGood = null;
						Goods mGoods = null;
						for (int i = 0; i < jsonArrayResult.length(); i++)
						{
							jsonObjectGood = (JSONObject) jsonArrayResult.get(i);
							mGoods = new Goods();
							mGoods.setId(jsonObjectGood.optString("goods_id"));

							mGoods.setStoreId(jsonObjectGood
									.optString("store_id"));
							mGoods.setType(jsonObjectGood.optString("type"));
							mGoods.setName(jsonObjectGood
									.optString("goods_name"));
							mGoods.setCateId(jsonObjectGood
									.optString("cate_id"));
							mGoods.setCateName(jsonObjectGood
									.optString("cate_name"));
							mGoods.setBrand(jsonObjectGood.optString("brand"));
							mGoods.setSpecQty(jsonObjectGood
									.optString("spec_qty"));
							mGoods.setSpecName1(jsonObjectGood
									.optString("spec_name_1"));
							mGoods.setSpecName2(jsonObjectGood
									.optString("spec_name_2"));
							mGoods.setIfShow(jsonObjectGood
									.optString("if_show"));
							mGoods.setClosed(jsonObjectGood.optString("closed"));
							mGoods.setAddTime(jsonObjectGood
									.optString("add_time"));
							mGoods.setRecommended(jsonObjectGood
									.optString("recommended"));

							mGoods.setImage(jsonObjectGood.optString("default_image"));
							mGoods.setSpecId(jsonObjectGood.optString("spec_id"));
							mGoods.setSpec1(jsonObjectGood.optString("spec_1"));
							mGoods.setSpec2(jsonObjectGood.optString("spec_2"));
							mGoods.setColorRGB(jsonObjectGood
									.optString("color_rgb"));
							mGoods.setPrice(jsonObjectGood.optString("price"));
							mGoods.setStock(jsonObjectGood.optString("stock"));

							mGoods.setStoreName(jsonObjectGood
									.optString("store_name"));
							mGoods.setRegionId(jsonObjectGood
									.optString("region_id"));
							mGoods.setRegionName(jsonObjectGood
									.optString("region_name"));
							mGoods.setCreditValue(jsonObjectGood
									.optString("credit_value"));
							mGoods.setSgrade(jsonObjectGood
									.optString("sgrade"));
							mGoods.setViews(jsonObjectGood.optString("views"));
							mGoods.setSales(jsonObjectGood.optString("sales"));
							mGoods.setComments(jsonObjectGood
									.optString("comments"));

							loaded.add(mGoods);
						}
						if (jsonArrayResult != null
								&& jsonArrayResult.length() > 0)
						{
							advance = 1;
						}
					}
					else
					{
						// The server's error text becomes the toast shown below.
						message = jsonObject.getString("error");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An exception sets the generic message. The message is only shown if success was
				// not yet set.
				message = StoreProductSearchListActivity.this.resources.getString(R.string.error_unknow);
			}

			if (!success)
			{
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}

			myHandler.obtainMessage(REFRESH_VIEW_PRODUCT, load, advance, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Displays the activity's goods list. getItem and getItemId both return the position itself.
	 */
	private class ProductAdapter extends BaseAdapter
	{
		private List<Goods> mListCollect;

		public ProductAdapter(List<Goods> mListCollect)
		{
			super();
			this.mListCollect = mListCollect;
		}

		public int getCount()
		{
			return mListCollect == null ? 0 : mListCollect.size();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Inflates a new row only when no recycled view is given. It then looks up the child views
		 * on every call and binds name, a yen-prefixed price and the image.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			final int mPosition = position;
			View view = null;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_collect_product, null);// 根据layout文件创建view对象
			}
			else
			{
				view = convertView;
			}

			HolderView2 holderView = new HolderView2();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mTextViewPrice = (TextView) view
					.findViewById(R.id.textview_item_price);
			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_item_avatar);

			LogUtils.logDebug("****position=" + position);
			try
			{
				Goods mGoods = mListCollect.get(position);
				holderView.mTextViewName.setText(mGoods.getName());
				holderView.mTextViewPrice.setText("￥"+mGoods.getPrice());

				LogUtils.logDebug("****logo=" + mGoods.getImage());
				// A non-empty image path is appended to a fixed base address and loaded
				// asynchronously, with warranty_item_icon as the option drawable. An empty path
				// sets that drawable directly.
				if (!TextUtils.isEmpty(mGoods.getImage()))
				{
					ImageLoader.getInstance().displayImage(
							"http://www.mall.example/" + mGoods.getImage(),
							holderView.mImageViewIcon,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				}
				else
				{
					holderView.mImageViewIcon
							.setImageResource(R.drawable.warranty_item_icon);
				}

				// Opens ProductDetailActivity with the goods id. The list is read at click time
				// using the captured position.
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent();
							intent.setClass(
									StoreProductSearchListActivity.this,
									ProductDetailActivity.class);
							intent.putExtra(
									ProductDetailActivity.INTENT_KEY_GOODS_ID,
									mListCollect.get(mPosition).getId());
							StoreProductSearchListActivity.this.startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Displays the activity's store list, binding name, level badge and logo. Tapping a row opens
	 * the store's home screen.
	 */
	private class StoreAdapter extends BaseAdapter
	{
		private List<Store> mListCollect;

		public StoreAdapter(List<Store> mListCollect)
		{
			super();
			this.mListCollect = mListCollect;
		}

		public int getCount()
		{
			return mListCollect == null ? 0 : mListCollect.size();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			final int mPosition = position;
			View view = null;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_collect, null);// 根据layout文件创建view对象
			}
			else
			{
				view = convertView;
			}

			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewLevel = (ImageView) view
					.findViewById(R.id.imageview_item_level);
			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_item_avatar);

			LogUtils.logDebug("****position=" + position);
			try
			{
				Store mStore = mListCollect.get(position);
				holderView.mTextViewName.setText(mStore.getName());

				// A non-empty level is turned into a drawable id by Utils.getStoreLevel. An empty
				// level falls back to store_level_1.
				String level = mStore.getLevel();
				if (!TextUtils.isEmpty(level))
				{
					holderView.mImageViewLevel.setBackgroundResource(
							Utils.getStoreLevel(level));
				}
				else
				{
					holderView.mImageViewLevel.setBackgroundResource(R.drawable.store_level_1);
				}

				LogUtils.logDebug("****logo=" + mStore.getImage());
				// An empty logo path shows ic_launcher. A non-empty one loads from the base
				// address with warranty_item_icon in its options.
				if (!TextUtils.isEmpty(mStore.getImage()))
				{
					ImageLoader.getInstance().displayImage(
							"http://www.mall.example/" + mStore.getImage(),
							holderView.mImageViewIcon,
							ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				}
				else
				{
					holderView.mImageViewIcon
							.setImageResource(R.drawable.ic_launcher);
				}

				// Passes StoreHomeActivity a new Store that carries only the id of the tapped row.
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent();
							intent.setClass(
									StoreProductSearchListActivity.this,
									StoreHomeActivity.class);
							Store mStore = new Store();
							mStore.setId(mListCollect.get(mPosition).getId());
							intent.putExtra(
									StoreHomeActivity.INTENT_KEY_STORE, mStore);
							StoreProductSearchListActivity.this.startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Holds a store row's child views. A new one is built on each getView and is not kept on the
	 * view.
	 */
	private class HolderView
	{
		private TextView mTextViewName;
		private ImageView mImageViewLevel;
		private ImageView mImageViewIcon;
	}

	/**
	 * Holds a goods row's child views, built fresh on each getView in the same way.
	 */
	private class HolderView2
	{
		private TextView mTextViewName;
		private ImageView mImageViewIcon;
		private TextView mTextViewPrice;
	}
}
