/*
 * Builds an order-confirmation screen from a cart JSON string passed in the launching Intent, and
 * lets the user pick a shipping method, coupon, note and delivery address for each store before
 * submitting. ParseDataThread parses that string on a worker thread into parentList (one
 * ShoppingCarStore per store, with an address placeholder group inserted at index 0) and childList
 * (goods keyed by store id), and sums totalPrice. It then posts REFRESH_VIEW to myHandler, which
 * creates or refreshes BaesExpandableAdapter on the main thread. Picker screens report back
 * through onActivityResult, which writes the choice into the store at editGroupPosition.
 * GenerateThread serializes the stores from index 1 onward, calls the group-buy or the regular
 * order endpoint, and on success posts GENERATE_SUCCESS. Worker threads touch views only through
 * myHandler, but they mutate parentList, childList and totalPrice directly.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.Address;
import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.Coupon;
import com.dream.smartcommunity.model.Groupbuy;
import com.dream.smartcommunity.model.Shipping;
import com.dream.smartcommunity.model.ShoppingCarGoods;
import com.dream.smartcommunity.model.ShoppingCarStore;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that shows the editable order summary and submits it; it handles its own back and
 * submit taps.
 */
public class WriteOrderListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack, tvTitle, tvTotalPrice, tvPay;
	private ExpandableListView expandableListView;
	private BaesExpandableAdapter adapter;
	private ProgressBar progressBar;
	
	/**
	 * Message codes for myHandler; worker threads post these because views may only be changed on
	 * the main thread.
	 */
	private static final int REFRESH_VIEW = 0x01;
	private static final int SHOW_PROGRESS_DIALOG = 0x02;
	private static final int DISMISS_PROGRESS_DIALOG = 0x03;
	private static final int SHOW_TOAST_MESSAGE = 0x04;
	/**
	 * REMOVE_SUCCESS reruns ParseDataThread on the same result string; GENERATE_SUCCESS leaves
	 * this screen for the order list.
	 */
	private static final int REMOVE_SUCCESS = 0x05;
	private static final int GENERATE_SUCCESS = 0x06;
	/**
	 * After a successful parse, index 0 is the address placeholder (id "-1") and the stores follow
	 * in the server's cart_goods order. The adapter is given this same list object, so it sees
	 * in-place changes after notifyDataSetChanged.
	 */
	private List<ShoppingCarStore> parentList = new ArrayList<ShoppingCarStore>();
	// childList集合中的Map
	private Map<String, List<ShoppingCarGoods>> childList = new HashMap<String, List<ShoppingCarGoods>>();
	
	private long lastTimePublish = 0;
	private long lastTimeCollect = 0;
	private ProgressDialog mProgressDialog;
	private Resources resources;
	/**
	 * Sum of every store's sub_total, parsed as a double and accumulated as a float, and reset to
	 * 0 on each successful parse. For example, "12.5" and "30" give 42.5, shown as "￥42.5".
	 */
	private float totalPrice = 0;
	private ProductAdapter newsAdapter;
	/**
	 * Raw cart JSON taken from the Intent extra; ParseDataThread parses this string rather than
	 * fetching the cart itself.
	 */
	private String result;
	
	/**
	 * When true, GenerateThread calls the group-buy endpoint with groupbuy's id instead of the
	 * regular order endpoint.
	 */
	private boolean isGroupBuy = false;
	private Groupbuy groupbuy;
	/**
	 * Index in parentList of the store whose statistical row last opened a picker. It is -1 until
	 * a picker opens, and onActivityResult writes the returned choice into parentList at this
	 * index.
	 */
	private int editGroupPosition = -1;
	public static String INTENT_KEY_RESULT = "result";
	public static String INTENT_KEY_IS_GROUP_BUY = "is_group_buy";
	public static String INTENT_KEY_GROUP_BUY = "groupbuy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_order_list_activity);
		try {
			// The extras are read inside the try, so an exception here leaves any field not yet
			// assigned at its default (null, or false).
			result = getIntent().getStringExtra(INTENT_KEY_RESULT);
			isGroupBuy = getIntent().getBooleanExtra(INTENT_KEY_IS_GROUP_BUY, false);
			groupbuy = (Groupbuy)getIntent().getSerializableExtra(INTENT_KEY_GROUP_BUY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cached before the worker thread starts, because ParseDataThread reads its progress and
		// error strings through it.
		resources = getResources();
		initViews();
		// Parsing runs off the main thread; its results reach the list only when myHandler handles
		// REFRESH_VIEW.
		ParseDataThread pataThread = new ParseDataThread();
		pataThread.start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("填写订单");
		tvTotalPrice = (TextView) findViewById(R.id.textview_total_price);
		tvPay = (TextView) findViewById(R.id.textview_sure);
		tvPay.setOnClickListener(this);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		// Returning true marks child taps as handled by the list itself; each row sets its own
		// click listeners in the adapter.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}

		});

		// Returning true consumes group taps, so the groups that REFRESH_VIEW expands cannot be
		// collapsed by the user.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		// 使用透明选择器，去掉点击高亮
		expandableListView.setSelector(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_sure:
				// Submission needs an address with a non-empty id. The field starts as an empty
				// Address object, so the id check is the part that blocks submission before any
				// address is set.
				if (address == null || TextUtils.isEmpty(address.getId())) {
					Utils.showToast(this, "请设置收货地址");
				} else if(parentList == null || parentList.size() < 2) {
					Utils.showToast(this, "没有商品，请先选择商品数据");
				}else {
					// The order request runs on a worker thread, which reports back through
					// myHandler.
					GenerateThread generateooThread = new GenerateThread();
					generateooThread.start();
				}
				break;
			case R.id.textview_back:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the messages posted from
	 * worker threads are handled on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates the adapter over the same parentList and childList
					// objects; later refreshes only notify it.
					if (adapter == null) {
						adapter = new BaesExpandableAdapter(
								WriteOrderListActivity.this, parentList, childList);
						expandableListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Expands the groups so that the address row, every store's goods and each
					// store's statistical row show without tapping.
					int groupCount = expandableListView.getCount();
					for (int i = 0; i < groupCount; i++) {
						expandableListView.expandGroup(i);
					}
					// totalPrice is a float, so it prints in Java float form; for example 42.5
					// shows as "￥42.5".
					tvTotalPrice.setText("￥" + totalPrice);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any open dialog is dismissed and dropped before a new one is made, so only
					// one dialog is tracked at a time. msg.obj carries its text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							WriteOrderListActivity.this, (String) msg.obj);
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
					// msg.obj is the message string that the posting thread set.
					Utils.showToast(WriteOrderListActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REMOVE_SUCCESS:
				try {
					// Re-parses the same result string held since onCreate.
					ParseDataThread pataThread = new ParseDataThread();
					pataThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GENERATE_SUCCESS:
				try {
					// Opens MyOrderListActivity with INTENT_KEY_FROM 1, returns RESULT_OK to the
					// caller, then closes this screen.
					Intent intent = new Intent();
					intent.setClass(WriteOrderListActivity.this, MyOrderListActivity.class);
					intent.putExtra(MyOrderListActivity.INTENT_KEY_FROM, 1);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Views of one goods row; a new holder is built on every bind and is never stored as a view
	 * tag.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewNum;
		private TextView mTextViewPrice;
		private ImageView mImageViewIcon;
		private TextView mTextViewSpecification;
	}

	/**
	 * Views of a store's trailing row for shipping, pay type, coupon and note; mEditTextCoupon
	 * displays the chosen coupon sn.
	 */
	private class HolderViewStatistical {
		private TextView mTextViewSendType;
		private TextView mTextViewPayType;
		private TextView mTextViewCoupon;
		private EditText mEditTextNotice;
		private TextView mEditTextCoupon;
	}
	
	/**
	 * Views of the address row shown as the only child of group 0.
	 */
	private class HolderViewAddress {
		private TextView mTextViewRegionName;
		private TextView mTextViewReceiverName;
		private TextView mTextViewAddress;
		private TextView mTextViewPhone;
	}
	
	/**
	 * Plain list adapter with one row per parentList entry. Its rows only attach a tap handler
	 * that opens ProductDetailActivity without extras.
	 */
	private class ProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return parentList == null ? 0 : parentList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when the list supplies one, but looks up the child views again
			// each time.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.list_item_shoppingcar, null);
			} else {
				view = convertView;
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_title);
			holderView.mTextViewNum = (TextView) view.findViewById(R.id.textview_item_num);
			holderView.mTextViewPrice = (TextView) view.findViewById(R.id.textview_item_price);
			holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);

			try {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(WriteOrderListActivity.this,
									ProductDetailActivity.class);
							startActivity(intent);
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

	private class ParseDataThread extends Thread {
		@Override
		public void run() {
			// Shows the progress dialog first; every exit path below posts
			// DISMISS_PROGRESS_DIALOG.
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean status = false;
			String message = null;
			try {
				boolean result = Utils.getNetWorkStatus(WriteOrderListActivity.this);
				// With no network, the lists and totals stay untouched: a toast is shown, the
				// dialog is closed and the thread returns.
				if(!result) {
					message = resources.getString(R.string.connection_error);
					Message mymsg = new Message();
					mymsg.what = SHOW_TOAST_MESSAGE;
					mymsg.obj = message;
					myHandler.sendMessage(mymsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// When result is empty, nothing is parsed, status stays false and message stays
				// null, so the failure branch below still runs.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int statusServer = jsonObject.getInt("status");
					// Status 0 means success. Only then are the lists cleared and the total reset,
					// so a failed response keeps whatever was shown before.
					if (statusServer == 0) {
						status = true;
						parentList.clear();
						childList.clear();
						totalPrice = 0;
						
						
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						// getJSONArray and getJSONObject throw when the key is missing; the outer
						// catch turns that into the generic error message.
						JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("cart_goods");
						if(jsonArrayResult != null && jsonArrayResult.length() > 0) {
							for (int i = 0; i < jsonArrayResult.length(); i++) {
								JSONObject jsonObjectCommunity = (JSONObject) jsonArrayResult.get(i);
								ShoppingCarStore info = new ShoppingCarStore();
								// optString returns an empty string for a missing key, so absent
								// fields become "" rather than null.
								info.setId(jsonObjectCommunity.optString("store_id"));
								info.setTotal(jsonObjectCommunity.optString("sub_total"));
								info.setCount(jsonObjectCommunity.optString("count"));
								info.setName(jsonObjectCommunity.optString("store_name"));
								
								
								String price = null;
								List<Shipping> mListShipping = new ArrayList<Shipping>();
								// shipping_list is optional; when it is missing or empty, the
								// store gets an empty shipping list.
								JSONArray jsonArrayShipping = jsonObjectCommunity.optJSONArray("shipping_list");
								if(jsonArrayShipping != null && jsonArrayShipping.length() > 0) {
									for(int j = 0; j < jsonArrayShipping.length(); j ++) {
										Shipping shipping = new Shipping();
										JSONObject jsonObjectGood = jsonArrayShipping.optJSONObject(j);
										shipping.setId(jsonObjectGood.optString("shipping_id"));
										shipping.setName(jsonObjectGood.optString("shipping_name"));
										shipping.setFee(jsonObjectGood.optString("shipping_fee"));
										mListShipping.add(shipping);
									}
								}
								info.setmListShipping(mListShipping);
								
								List<Coupon> mListCoupon = new ArrayList<Coupon>();
								JSONArray jsonArrayCoupon = jsonObjectCommunity.optJSONArray("coupon_list");
								if(jsonArrayCoupon != null && jsonArrayCoupon.length() > 0) {
									for(int j = 0; j < jsonArrayCoupon.length(); j ++) {
										Coupon coupon = new Coupon();
										JSONObject jsonObjectGood = jsonArrayCoupon.optJSONObject(j);
										coupon.setId(jsonObjectGood.optString("coupon_id"));
										coupon.setName(jsonObjectGood.optString("coupon_name"));
										coupon.setSn(jsonObjectGood.optString("coupon_sn"));
										coupon.setValue(jsonObjectGood.optString("coupon_value"));
										mListCoupon.add(coupon);
									}
								}
								info.setmListCoupon(mListCoupon);
								
								parentList.add(info);
								
								// A sub_total that is not a number is skipped by the inner catch,
								// so one bad value does not stop the parse. For example, "abc"
								// adds nothing while "8.5" adds 8.5.
								price = jsonObjectCommunity.optString("sub_total");
								if (!TextUtils.isEmpty(price)) {
									try {
										double pr = Double.parseDouble(price);
										totalPrice = (float) (totalPrice + pr);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								
								List<ShoppingCarGoods> mListGoods = new ArrayList<ShoppingCarGoods>();
								JSONArray jsonArrayGoodsList = jsonObjectCommunity.optJSONArray("goods_list"); 
								if(jsonArrayGoodsList != null && jsonArrayGoodsList.length() > 0) {
									for(int k = 0; k < jsonArrayGoodsList.length(); k ++) {
										ShoppingCarGoods shoppingCarGoods = new ShoppingCarGoods();
										JSONObject jsonObjectGood = jsonArrayGoodsList.optJSONObject(k);
										shoppingCarGoods.setId(jsonObjectGood.optString("goods_id"));
										shoppingCarGoods.setUserId(jsonObjectGood.optString("user_id"));
										shoppingCarGoods.setRecId(jsonObjectGood.optString("rec_id"));
										shoppingCarGoods.setStoreId(jsonObjectGood.optString("store_id"));
										shoppingCarGoods.setName(jsonObjectGood.optString("goods_name"));
										shoppingCarGoods.setSpecId(jsonObjectGood.optString("spec_id"));
										shoppingCarGoods.setSpecification(jsonObjectGood.optString("specification"));
										shoppingCarGoods.setPrice(jsonObjectGood.optString("price"));
										shoppingCarGoods.setQuantity(jsonObjectGood.optString("quantity"));
										shoppingCarGoods.setImage(jsonObjectGood.optString("goods_image"));
										shoppingCarGoods.setOutOfStock(jsonObjectGood.optString("out_of_stock"));
										shoppingCarGoods.setType(jsonObjectGood.optString("goods_type"));
										mListGoods.add(shoppingCarGoods);
									}
								}
								// Goods are keyed by store id; a repeated store id replaces the
								// earlier list while both stores stay in parentList.
								childList.put(info.getId(), mListGoods);
							}
						}
						//address
						try {
							// A missing address key throws here and is caught locally, so the
							// previous address object is kept and parsing still succeeds.
							JSONObject jsonObjectAddress = jsonObjectResult.getJSONObject("address");
							if(jsonObjectAddress != null) {
								address = new Address();
								address.setId(jsonObjectAddress.optString("addr_id"));
								address.setUserId(jsonObjectAddress.optString("user_id"));
								address.setConsignee(jsonObjectAddress.optString("consignee"));
								address.setRegionId(jsonObjectAddress.optString("region_id"));
								address.setRegionName(jsonObjectAddress.optString("region_name"));
								address.setAddress(jsonObjectAddress.optString("address"));
								address.setZipcode(jsonObjectAddress.optString("zipcode"));
								address.setPhoneTel(jsonObjectAddress.optString("phone_tel"));
								address.setPhoneMobile(jsonObjectAddress.optString("phone_mob"));
								address.setIsDefault(jsonObjectAddress.optString("is_default"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The placeholder group with id "-1" goes in at index 0 after the stores
						// are added. The adapter renders group 0 as the address row, and the
						// submit checks start counting stores from index 1.
						ShoppingCarStore info = new ShoppingCarStore();
						info.setId("-1");
						info.setTotal("0");
						info.setCount("0");
						info.setName("收货信息");
						parentList.add(0, info);
						List<ShoppingCarGoods> mListGoods = new ArrayList<ShoppingCarGoods>();
						childList.put(info.getId(), mListGoods);
					} else {
						// getString throws if the server sends no error field; the outer catch
						// then sets the generic error message.
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}
			// A toast appears only on failure, while REFRESH_VIEW is always sent, so the list
			// redraws with either the new data or the data kept from before.
			if (!status) {
				Message mymsg = new Message();
				mymsg.what = SHOW_TOAST_MESSAGE;
				mymsg.obj = message;
				myHandler.sendMessage(mymsg);
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Removes one cart line on the server by its rec id.
	 */
	private class RemoveToCartThread extends Thread {
		private ShoppingCarGoods shoppingCarGoods = null;

		public RemoveToCartThread(ShoppingCarGoods shoppingCarGoods) {
			this.shoppingCarGoods = shoppingCarGoods;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean status = false;
			String message = null;
			try {
				boolean result = Utils
						.getNetWorkStatus(WriteOrderListActivity.this);
				if (!result) {
					message = getString(R.string.connection_error);
					Message mymsg = new Message();
					mymsg.what = SHOW_TOAST_MESSAGE;
					mymsg.obj = message;
					myHandler.sendMessage(mymsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Uses the uid and access token from MyApplication.user; the server reply uses the
				// same status/error shape as the other calls.
				String result = WrapperInterFace.cartRemoveProduct(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(),
						shoppingCarGoods.getRecId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int statusServer = jsonObject.getInt("status");
					if (statusServer == 0) {
						status = true;
						message = "删除商品成功!";
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			// On success the list is redrawn from parentList and childList as they are; on failure
			// a toast shows the server error or the generic message.
			if (status) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				Message mymsg = new Message();
				mymsg.what = SHOW_TOAST_MESSAGE;
				mymsg.obj = message;
				myHandler.sendMessage(mymsg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Holds the same list and map objects as the activity, so changes made in place become visible
	 * on notifyDataSetChanged. Group 0 is the address; every other group shows its goods followed
	 * by one statistical row.
	 */
	public class BaesExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<ShoppingCarStore> parentList = null;
		private Map<String, List<ShoppingCarGoods>> childList = null;

		public BaesExpandableAdapter(Context context,
				List<ShoppingCarStore> parentList,
				Map<String, List<ShoppingCarGoods>> childList) {
			this.context = context;
			this.childList = childList;
			this.parentList = parentList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the group's whole goods list; childPosition is not used.
			return childList.get(parentList.get(groupPosition).getId());
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// 得到特定子类中特定条目的内容
			LogUtils.logDebug("****child position=" + childPosition);
			LogUtils.logDebug("***chilid list size="+childList.size()+",parent size="+parentList.size()+",all child size="+childList.get(parentList.get(groupPosition).getId()).size());
			// Group 0 always renders the address row. Its goods list is empty, so it has exactly
			// one child.
			if(groupPosition == 0) {
				View view = getGenericViewAddress();
				return view;
			}
			// The position one past the last goods index is the extra statistical row. For
			// example, with 2 goods, positions 0 and 1 are goods rows and 2 is the statistical
			// row.
			if(childPosition == childList.get(parentList.get(groupPosition).getId()).size()) {
				// The cast holds because ParseDataThread stores an ArrayList for each store id.
				View view = getGenericViewStatistical(parentList.get(groupPosition),(ArrayList<ShoppingCarGoods>) childList.get(parentList.get(groupPosition).getId()), groupPosition);
				return view;
			}
			View view = getGenericView(childList.get(parentList.get(groupPosition).getId()).get(childPosition));
			return view;
		}

		/**
		 * For store groups, the count is the goods plus one row; for the placeholder group, an
		 * empty list plus one gives the single address row.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			//因为最后多加上了一项
			return childList.get(parentList.get(groupPosition).getId()).size()+1;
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// Inflates a new header on every call, ignoring convertView; the header shows the
			// store name, or the placeholder's name for group 0.
			View view = LayoutInflater.from(context).inflate(
					R.layout.parentitem_shoppingcar, null);
			TextView textview = (TextView) view.findViewById(R.id.text_parent);
			textview.setText(parentList.get(groupPosition).getName());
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
		 * Builds one goods row showing the name, price, quantity, specification and image; each
		 * call inflates a new view.
		 */
		public View getGenericView(ShoppingCarGoods shoppingCarGoods) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_write_order_goods, null);
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_title);
			holderView.mTextViewNum = (TextView) view
					.findViewById(R.id.textview_item_quantiry);
			holderView.mTextViewPrice = (TextView) view
					.findViewById(R.id.textview_item_price);
			holderView.mTextViewSpecification = (TextView) view
					.findViewById(R.id.textview_item_specification);
			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_item_icon);

			try {
				holderView.mTextViewName.setText(shoppingCarGoods.getName());
				// Price and quantity are shown as the raw strings from the cart JSON, with a
				// currency prefix and an " x" prefix.
				holderView.mTextViewPrice.setText(" ￥" + shoppingCarGoods.getPrice());
				holderView.mTextViewNum.setText(" x"
						+ shoppingCarGoods.getQuantity());
				holderView.mTextViewSpecification.setText(shoppingCarGoods
						.getSpecification());
				// The image path from goods_image is appended to a fixed host prefix;
				// ImageLoadOptions supplies the drawable used while loading and on failure.
				ImageLoader.getInstance().displayImage("http://www.shop-host.example/"
						+ shoppingCarGoods.getImage(),
						holderView.mImageViewIcon,ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(WriteOrderListActivity.this, ProductDetailActivity.class);
								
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
		
		/**
		 * Builds a store's trailing row from the values stored on the ShoppingCarStore, so the
		 * choices survive the re-inflation on every refresh.
		 */
		public View getGenericViewStatistical(final ShoppingCarStore shoppingCarStore, ArrayList<ShoppingCarGoods> orderGoods, final int groupPosition) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_write_order_statistical, null);
			
			final HolderViewStatistical holderView = new HolderViewStatistical();
			holderView.mTextViewSendType = (TextView) view.findViewById(R.id.textview_item_send_type);
			holderView.mTextViewPayType = (TextView) view.findViewById(R.id.textview_item_pay_type);
			holderView.mTextViewCoupon = (TextView) view.findViewById(R.id.textview_item_compount);
			holderView.mEditTextNotice = (EditText) view.findViewById(R.id.edittext_item_notice);
			holderView.mEditTextCoupon = (TextView) view.findViewById(R.id.textview_item_compount_num);
			if(shoppingCarStore != null) {
				try {
					String notice = shoppingCarStore.getPostscript();
					String sn = shoppingCarStore.getCouponSn();
					String shippingName = shoppingCarStore.getShippingName();
					String fee = shoppingCarStore.getShippingFee();
					// An empty fee or exactly "0" shows the free label; other values get the yuan
					// suffix. For example, "5" becomes "  5元", while "0.00" is not matched and
					// shows "  0.00元".
					if(TextUtils.isEmpty(fee) || "0".equals(fee)) {
						fee = "  免费";
					} else {
						fee = "  "+fee+"元";
					}
					// Shipping text is set only after onActivityResult has stored a shipping name;
					// until then the layout's default text stays.
					if(!TextUtils.isEmpty(shippingName)) {
						holderView.mTextViewSendType.setText(shippingName+fee);
					}
					if(!TextUtils.isEmpty(sn)) {
						holderView.mEditTextCoupon.setText(sn);
					}
					if(!TextUtils.isEmpty(notice)) {
						holderView.mEditTextNotice.setText(notice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				holderView.mTextViewSendType.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The group is recorded before launching so that onActivityResult
							// knows which store to update; request code 1 means shipping.
							editGroupPosition = groupPosition;
							Intent intent = new Intent();
							intent.setClass(WriteOrderListActivity.this, WriteOrderShippingPickerCustomActivity.class);
							// The cast holds because ParseDataThread always sets an ArrayList of
							// Shipping on each store.
							intent.putParcelableArrayListExtra(WriteOrderShippingPickerCustomActivity.INTENT_KEY_SHIPPING_LIST, (ArrayList<Shipping>)shoppingCarStore.getmListShipping());
							startActivityForResult(intent, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				holderView.mTextViewPayType.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				});
				holderView.mTextViewCoupon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Request code 2 means coupon; this shares editGroupPosition with the
							// shipping picker.
							editGroupPosition = groupPosition;
							Intent intent = new Intent();
							intent.setClass(WriteOrderListActivity.this, WriteOrderCouponPickerCustomActivity.class);
							intent.putParcelableArrayListExtra(WriteOrderCouponPickerCustomActivity.INTENT_KEY_COUPON_LIST, (ArrayList<Coupon>)shoppingCarStore.getmListCoupon());
							startActivityForResult(intent, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// The saved note was put into the field above before this watcher is attached, so
				// restoring it does not fire the watcher.
				holderView.mEditTextNotice.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						try {
							// Each edit is written back to the store at once, so GenerateThread
							// sends the latest text as postscript.
							String notice = s.toString();
							ShoppingCarStore shoppingCarStore = parentList.get(groupPosition);
							shoppingCarStore.setPostscript(notice);
							parentList.set(groupPosition, shoppingCarStore);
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
		
		/**
		 * Fills the address row from the activity's address field; tapping it opens the address
		 * list for picking.
		 */
		public View getGenericViewAddress() {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_write_order_statistical_address, null);
			final HolderViewAddress holderView = new HolderViewAddress();
			holderView.mTextViewRegionName = (TextView) view.findViewById(R.id.textview_item_region_name);
			holderView.mTextViewAddress = (TextView) view.findViewById(R.id.textview_item_address);
			holderView.mTextViewReceiverName = (TextView) view.findViewById(R.id.textview_item_receiver_name);
			holderView.mTextViewPhone = (TextView) view.findViewById(R.id.textview_item_phone);
			try {
				// Fields with empty values keep the layout's default text, except the street
				// address, which shows a prompt to create one.
				if(address != null) {
					String mRegionName = address.getRegionName();
					String mAddress = address.getAddress();
					String mReceiverName = address.getConsignee();
					String mPhone = address.getPhoneMobile();
					if(!TextUtils.isEmpty(mRegionName)) {
						holderView.mTextViewRegionName.setText(mRegionName);
					}
					if(!TextUtils.isEmpty(mAddress)) {
						holderView.mTextViewAddress.setText(mAddress);
					} else {
						holderView.mTextViewAddress.setText("您当前还没有收货地址，点击新建");
					}
					if(!TextUtils.isEmpty(mReceiverName)) {
						holderView.mTextViewReceiverName.setText(mReceiverName);
					}
					if(!TextUtils.isEmpty(mPhone)) {
						holderView.mTextViewPhone.setText(mPhone);
					}
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(WriteOrderListActivity.this, AddressManagerListActivity.class);
							// INTENT_KEY_FROM 1 and request code 3 route the picked address back
							// into onActivityResult case 3.
							intent.putExtra(AddressManagerListActivity.INTENT_KEY_FROM, 1);
							startActivityForResult(intent, 3);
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
		
		/**
		 * Grid adapter that shows the name of each ConvenienceCategory; value must not be null,
		 * because getCount calls size on it.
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
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.gradchilditem, null);
				TextView textview = (TextView) view.findViewById(R.id.textchild);
				textview.setText(value.get(position).getName());
				return view;
			}
		}
	}
	
	/**
	 * Starts as an empty Address, so the address row and onClick never see null before a parse;
	 * onClick still needs a non-empty id.
	 */
	private Address address = new Address();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied; a cancelled picker leaves the store unchanged.
		if (RESULT_OK == resultCode) {
			Exception e;
			try {
				switch(requestCode) {
				case 1:
					// Stores the chosen shipping's id, name and fee on the store at
					// editGroupPosition; GenerateThread sends the id, and the statistical row
					// shows the name and fee.
					Shipping shipping = (Shipping)data
							.getExtras().getParcelable(WriteOrderShippingPickerCustomActivity.INTENT_KEY_EXTRA);
					if (shipping != null) {
						ShoppingCarStore shoppingCarStore = parentList.get(editGroupPosition);
						shoppingCarStore.setShippingId(shipping.getId());
						shoppingCarStore.setShippingName(shipping.getName());
						shoppingCarStore.setShippingFee(shipping.getFee());
						parentList.set(editGroupPosition, shoppingCarStore);
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// Only the coupon sn is kept; it is shown in the statistical row and sent as
					// coupon_sn.
					Coupon coupon = (Coupon)data
							.getExtras().getParcelable(WriteOrderShippingPickerCustomActivity.INTENT_KEY_EXTRA);
					if (coupon != null) {
						ShoppingCarStore shoppingCarStore = parentList.get(editGroupPosition);
						shoppingCarStore.setCouponSn(coupon.getSn());
						parentList.set(editGroupPosition, shoppingCarStore);
						adapter.notifyDataSetChanged();
					}
					break;
				case 3:
					// The local variable shadows the field, hence the this.address assignment
					// below.
					Address address = (Address)data
							.getExtras().getSerializable(AddressManagerAddActivity.INTENT_KEY_ADDRESS);
					if(address != null) {
						this.address = address;
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				
			} catch (Exception e1) {
				// Any failure here, such as a missing extra, is printed and the result is ignored.
				e = e1;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Collects the per-store choices, validates that every store has a shipping method, and
	 * submits the order.
	 */
	private class GenerateThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean status = false;
			String message = null;
			try {
				boolean result = Utils.getNetWorkStatus(WriteOrderListActivity.this);
				if(!result) {
					message = resources.getString(R.string.connection_error);
					Message mymsg = new Message();
					mymsg.what = SHOW_TOAST_MESSAGE;
					mymsg.obj = message;
					myHandler.sendMessage(mymsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				boolean isSede = true;
				JSONArray jsonArray = new JSONArray();
				// Starts at 1 to skip the address placeholder at index 0.
				for(int i = 1; i < parentList.size(); i ++) {
					JSONObject jsonObject = new JSONObject();
					ShoppingCarStore shoppingCarStore = parentList.get(i);
					jsonObject.put("store_id", shoppingCarStore.getId());
					jsonObject.put("shipping_id", shoppingCarStore.getShippingId());
					jsonObject.put("postscript", shoppingCarStore.getPostscript());
					jsonObject.put("coupon_sn", shoppingCarStore.getCouponSn());
					List<ShoppingCarGoods> mListShoppingCarGoods = childList.get(shoppingCarStore.getId());
					// Joins the rec ids of the store's goods with commas; for example, ids "11"
					// and "12" give "11,12".
					String rec_list = "";
					for(int j = 0; j < mListShoppingCarGoods.size(); j ++) {
						ShoppingCarGoods shoppingCarGood = mListShoppingCarGoods.get(j);
						if(!TextUtils.isEmpty(rec_list)) {
							rec_list += ",";
						}
						rec_list += shoppingCarGood.getRecId();
					}
					jsonObject.put("rec_list", rec_list);
					jsonArray.put(jsonObject);
					// Checked after the store is appended. The loop stops at the first store
					// without a shipping id, and the whole submission is then abandoned with a
					// toast.
					if(TextUtils.isEmpty(shoppingCarStore.getShippingId())) {
						isSede = false;
						break;
					}
				}
				if(!isSede) {
					message = "请选择配送方式";
					Message mymsg = new Message();
					mymsg.what = SHOW_TOAST_MESSAGE;
					mymsg.obj = message;
					myHandler.sendMessage(mymsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
				
				String mResult;
				// The group-buy call uses only the first store (index 1) for its note and shipping
				// id, plus groupbuy's id; jsonArray is not sent in this branch.
				if(isGroupBuy) {
					mResult = WrapperInterFace.orderBuyerGroupbuy(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(),
							groupbuy.getId(),
							parentList.get(1).getPostscript(),
							address.getId(),
							"",
							parentList.get(1).getShippingId(),
							"1");
				} else {
					mResult = WrapperInterFace.orderBuyerGenerate(MyApplication.user.getUid(),
							MyApplication.user.getAccessToken(),
							jsonArray.toString(),
							address.getId(),
							"1");
				}
						
				
				// An empty response leaves status false and message null; a non-zero status
				// carries the server's error text.
				if (!TextUtils.isEmpty(mResult)) {
					JSONObject jsonObject = new JSONObject(mResult);
					int statusServer = jsonObject.getInt("status");
					if (statusServer == 0) {
						status = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = resources.getString(R.string.error_unknow);
			}
			// On success, myHandler opens the order list and closes this screen; the dismiss that
			// follows is still handled.
			if (!status) {
				Message mymsg = new Message();
				mymsg.what = SHOW_TOAST_MESSAGE;
				mymsg.obj = message;
				myHandler.sendMessage(mymsg);
			} else {
				myHandler.sendEmptyMessage(GENERATE_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
