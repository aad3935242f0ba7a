/*
 * Personal-centre screen that shows the signed-in user's avatar, nickname, store review state and
 * badge counts for orders and bookings, and sends each tap to another screen. Background Thread
 * subclasses call WrapperInterFace, parse the JSON reply (status 0 means success) and post a
 * message code to myHandler. The handler then updates views and the local USER table on the main
 * thread. onCreate loads user info once and sets up the Umeng share service, while onResume
 * reloads both count requests every time the screen returns. The share entry registers platform
 * handlers and share media on mController just before it opens the share panel.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.config.SocializeConfigDemo;
import com.dream.smartcommunity.database.DataType;
import com.dream.smartcommunity.database.DatabaseHelper;
import com.dream.smartcommunity.model.Store;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.CircleImageView;
import com.dream.smartcommunity.warrantydeal.WarrantyDealListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWebPage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinCircleShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonCenterActivity extends BaseRequestLoginActivity implements
	View.OnClickListener
{
	/**
	 * Values for msg.what that myHandler switches on; worker threads send these codes instead of
	 * touching views, because views may only be changed on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	/**
	 * Posted by the order-count, booking-count and community-bind threads alike. The handler
	 * redraws all five badges from the fields, so whichever reply arrives last shows the latest
	 * values of every field.
	 */
	private static final int GET_ORDER_STATUS_NUM_SUCCESS = 5;// 获取用户订单各状态数量
	private static final int GET_USER_INFO_SUCCESS = 6;// 获取用户信息
	/**
	 * Opened in onCreate and closed and nulled in onDestroy. Between those, the
	 * GET_USER_INFO_SUCCESS handler uses it to save the user row.
	 */
	private DatabaseHelper databaseHelper;
	private TextView tvBack;
	private ImageView ivSettings;

	private CircleImageView ivAvatar;// 头像
	private TextView tvName;// 昵称

	private TextView tvAllOrders;// 全部订单
	/**
	 * Each plain label opens a filtered order list; its matching ...Num view is a badge, shown
	 * only for a non-empty count other than "0".
	 */
	private TextView tvWaitForPay;
	private TextView tvWaitForPayNum;
	private TextView tvWaitForSend;
	private TextView tvWaitForSendNum;
	private TextView tvWaitForReceiver;
	private TextView tvWaitForReceiverNum;
	private TextView tvWaitForEvaluation;
	private TextView tvWaitForEvaluationNum;
	private TextView tvAfterSale;
	private TextView tvAfterSaleNum;
	private TextView tvGroupbuy;//拼团购物

	private TextView tvCoupon;
	private TextView tvMyCollect;
	private TextView tvMyProperty;
	private TextView tvMyBookings;
	private TextView tvAccountManager;
	private LinearLayout llApplySale;
	private TextView tvMyConvenienceService;
	private TextView tvChangeCommunity;

	private ProgressDialog mProgressDialog;
	private LinearLayout llWarrentyDeal;
	private TextView tvStoreProductManager;//:商品管理
	private TextView tvStoreOrderManager;//:订单管理
	private TextView tvStoreHome;//:我的店铺
	private TextView tvStoreState;//:我的店铺审核状态
	private LinearLayout llStoreManager;
	private LinearLayout llShare;//分享
	private TextView tvMyBookingsNum;//我预定的数量
	/**
	 * The count strings below are written by worker threads and read by myHandler after the
	 * message arrives. They hold whatever optString returned, so a missing value becomes "".
	 */
	private String mybooks;//我的预定数量
	private String waitForPay;
	private String waitForSend;
	private String waitForReceiver;
	private String waitForEvaluation;
	private LinearLayout llMyBookings;
	/**
	 * Request code for the open-store form. onActivityResult matches it so that user info,
	 * including the store state, is reloaded after the form returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_OPEN_STORE = 0X00021;// 开店
	/********************** 友盟社会化分享 **************************************/

	private UMSocialService mController = null;

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so handleMessage runs on that thread's looper and may safely change views.
	 */
	private Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Any dialog already showing is dismissed and dropped before a new one is created, so
			// two show messages in a row leave a single dialog. msg.obj must be the String text to
			// display.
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
					mProgressDialog = Utils.getProgressDialog(
							PersonCenterActivity.this, (String) msg.obj);
					mProgressDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			// Only hides the dialog and keeps the reference; the next SHOW_PROGRESS_DIALOG
			// dismisses and replaces it.
			case DISMISS_PROGRESS_DIALOG:
				try
				{
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			// Shows msg.obj as text. A null obj throws inside toString and is only logged by the
			// catch below.
			case SHOW_TOAST_MESSAGE:
				try
				{
					Utils.showToast(PersonCenterActivity.this, msg.obj
							.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case GET_ORDER_STATUS_NUM_SUCCESS:// 获取用户订单各状态数量
				try
				{
					// TextUtils.isEmpty also treats null as empty, so a badge whose request has
					// not yet finished stays hidden. Example: waitForPay "3" shows "3", while "0",
					// "" or null make it INVISIBLE, which keeps its space in the layout.
					if (!TextUtils.isEmpty(waitForPay)
							&& !"0".equals(waitForPay))
					{
						tvWaitForPayNum.setVisibility(View.VISIBLE);
						tvWaitForPayNum.setText(waitForPay);
					}
					else
					{
						tvWaitForPayNum.setVisibility(View.INVISIBLE);
					}
					if (!TextUtils.isEmpty(waitForSend)
							&& !"0".equals(waitForSend))
					{
						tvWaitForSendNum.setVisibility(View.VISIBLE);
						tvWaitForSendNum.setText(waitForSend);
					}
					else
					{
						tvWaitForSendNum.setVisibility(View.INVISIBLE);
					}
					if (!TextUtils.isEmpty(waitForReceiver)
							&& !"0".equals(waitForReceiver))
					{
						tvWaitForReceiverNum.setVisibility(View.VISIBLE);
						tvWaitForReceiverNum.setText(waitForReceiver);
					}
					else
					{
						tvWaitForReceiverNum.setVisibility(View.INVISIBLE);
					}
					if (!TextUtils.isEmpty(waitForEvaluation)
							&& !"0".equals(waitForEvaluation))
					{
						tvWaitForEvaluationNum.setVisibility(View.VISIBLE);
						tvWaitForEvaluationNum.setText(waitForEvaluation);
					}
					else
					{
						tvWaitForEvaluationNum.setVisibility(View.INVISIBLE);
					}
					if (!TextUtils.isEmpty(mybooks) && !"0".equals(mybooks))
					{
						tvMyBookingsNum.setVisibility(View.VISIBLE);
						tvMyBookingsNum.setText(mybooks);
					}
					else
					{
						tvMyBookingsNum.setVisibility(View.INVISIBLE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			// Saves the current MyApplication.user fields into the USER table as an upsert. When
			// update reports fewer than one changed row, the same values are inserted instead, so
			// the first save creates the row and later saves overwrite it.
			case GET_USER_INFO_SUCCESS:// 获取用户个人信息
				try
				{
					tvName.setText(MyApplication.user.getNickname());
					// 保存个人信息
					ContentValues values = new ContentValues();
					values.put("user_id", MyApplication.user.getUid());
					values.put("user_name", MyApplication.user.getUserName());
					values.put("email", MyApplication.user.getEmail());
					values.put("nick_name", MyApplication.user.getNickname());
					values.put("birthday", MyApplication.user.getBirthday());
					values.put("phone", MyApplication.user.getPhone());
					values.put("avatar", MyApplication.user.getAvatar());
					if (databaseHelper.update(DataType.USER, values, null, null) < 1)
					{
						databaseHelper.insert(DataType.USER, values);
					}
					// Called after the nickname and database are updated, so the avatar and
					// store-state views also reflect the newly loaded user.
					refreshView();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The order matters: the layout must be set before initViews looks up views, and the database
	 * helper must exist before GetUserInfoThread can lead to the handler that writes to it. The
	 * global share config is set on the "com.umeng.share" SOCIAL service before mController is
	 * fetched under the same descriptor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_activity);
		databaseHelper = new DatabaseHelper(this);
		initViews();
		new GetUserInfoThread().start();
		/********************** 友盟社会化分享 **************************************/
		UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL).setGlobalConfig(
				SocializeConfigDemo.getSocialConfig(this));
		// Turns on the share SDK's log output.
		Log.LOG = true;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		// 支持邮件分享
		SocializeConfig config = mController.getConfig();
		config.setShareMail(true);
		// Registers the Sina and Tencent Weibo SSO handlers on the same config where mail sharing
		// was just enabled.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/**
	 * Counts are requested again each time the screen becomes visible, for example after returning
	 * from an order list. refreshView redraws at once from the user data already in memory,
	 * without waiting for the network.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		new GetOrderStatuNumsThread().start();
		new GetBookingOrderNumThread().start();
		refreshView();
	}

	/**
	 * After this the helper is null. A late GET_USER_INFO_SUCCESS would then throw inside the
	 * handler and be caught and logged there.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (null != databaseHelper)
		{
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	/**
	 * Must run after setContentView. Every badge starts INVISIBLE and is shown only once a
	 * non-zero count arrives through myHandler.
	 */
	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvBack.setOnClickListener(this);

		ivSettings = (ImageView) findViewById(R.id.imageview_settings);

		ivAvatar = (CircleImageView) findViewById(R.id.circleiamgeview_avatar);
		tvAllOrders = (TextView) findViewById(R.id.textview_all_orders);
		tvWaitForPay = (TextView) findViewById(R.id.textview_wait_for_pay);
		tvWaitForPayNum = (TextView) findViewById(R.id.textview_wait_for_pay_num);
		tvWaitForSend = (TextView) findViewById(R.id.textview_wait_for_send);
		tvWaitForSendNum = (TextView) findViewById(R.id.textview_wait_for_send_num);
		tvWaitForReceiver = (TextView) findViewById(R.id.textview_wait_for_reveiver);
		tvWaitForReceiverNum = (TextView) findViewById(R.id.textview_wait_for_reveiver_num);
		tvWaitForEvaluation = (TextView) findViewById(R.id.textview_wait_for_evaluation);
		tvWaitForEvaluationNum = (TextView) findViewById(R.id.textview_wait_for_evaluation_num);
		tvAfterSale = (TextView) findViewById(R.id.textview_after_sale);
		tvAfterSaleNum = (TextView) findViewById(R.id.textview_after_sale_num);
		tvCoupon = (TextView) findViewById(R.id.textview_coupon);
		tvMyCollect = (TextView) findViewById(R.id.textview_my_collect);
		tvMyProperty = (TextView) findViewById(R.id.textview_my_property);
		tvMyBookings = (TextView) findViewById(R.id.textview_my_bookings);
		tvAccountManager = (TextView) findViewById(R.id.textview_account_manager);
		llApplySale = (LinearLayout) findViewById(R.id.linearlayout_apply_saller);
		tvMyConvenienceService = (TextView) findViewById(R.id.textview_my_convenience_service);
		tvChangeCommunity = (TextView) findViewById(R.id.textview_change_community);
		tvName = (TextView) findViewById(R.id.textview_nickname);
		llWarrentyDeal = (LinearLayout) findViewById(R.id.linearlayout_warranty_deal);
		tvStoreState = (TextView) findViewById(R.id.textview_store_state);
		tvStoreProductManager = (TextView) findViewById(R.id.textview_product_manager);
		tvStoreOrderManager = (TextView) findViewById(R.id.textview_order_manager);
		llStoreManager = (LinearLayout) findViewById(R.id.linearlayout_store_manager);
		tvStoreHome = (TextView) findViewById(R.id.textview_store_home);
		llShare = (LinearLayout) findViewById(R.id.linearlayout_share);
		tvMyBookingsNum = (TextView) findViewById(R.id.textview_my_bookings_num);
		llMyBookings = (LinearLayout) findViewById(R.id.linearlayout_my_bookings);
		tvGroupbuy = (TextView) findViewById(R.id.textview_groupbuy);

		// Every view registered here is handled by the id switch in onClick. tvName and
		// tvStoreState are display-only and get no listener.
		ivSettings.setOnClickListener(this);
		tvAllOrders.setOnClickListener(this);
		tvWaitForPay.setOnClickListener(this);
		tvWaitForSend.setOnClickListener(this);
		tvWaitForReceiver.setOnClickListener(this);
		tvWaitForEvaluation.setOnClickListener(this);
		tvCoupon.setOnClickListener(this);
		tvMyCollect.setOnClickListener(this);
		tvMyProperty.setOnClickListener(this);
		tvMyBookings.setOnClickListener(this);
		tvAccountManager.setOnClickListener(this);
		llApplySale.setOnClickListener(this);
		tvMyConvenienceService.setOnClickListener(this);
		tvChangeCommunity.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);

		tvAfterSale.setOnClickListener(this);
		llWarrentyDeal.setOnClickListener(this);
		tvStoreProductManager.setOnClickListener(this);
		tvStoreOrderManager.setOnClickListener(this);
		tvStoreHome.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llMyBookings.setOnClickListener(this);
		tvGroupbuy.setOnClickListener(this);

		tvWaitForPayNum.setVisibility(View.INVISIBLE);
		tvWaitForSendNum.setVisibility(View.INVISIBLE);
		tvWaitForReceiverNum.setVisibility(View.INVISIBLE);
		tvWaitForEvaluationNum.setVisibility(View.INVISIBLE);
		tvAfterSaleNum.setVisibility(View.INVISIBLE);
		tvMyBookingsNum.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads MyApplication.user only and makes no network call. The avatar is loaded by adding the
	 * user's relative avatar path to the server base URL, and it is skipped when the path is empty
	 * so the default image stays.
	 */
	private void refreshView()
	{
		try
		{
			if (!TextUtils.isEmpty(MyApplication.user.getAvatar()))
			{
				ImageLoader
						.getInstance().displayImage(
								"http://www.community-shop.example/"
										+ MyApplication.user.getAvatar(),
								ivAvatar, ImageLoadOptions.getOptionsAvatar());
			}
			// Store state "0" shows the under-review text, "3" shows the review-failed text, and
			// "1" swaps the apply row for the store-management row. Any other value, or an empty
			// one, leaves the views as they are. No branch undoes the "1" swap, so the management
			// row stays for the life of this activity.
			String storeState = MyApplication.user.getStoreState();
			if (!TextUtils.isEmpty(storeState))
			{// 店铺状态:0审核中,1审核成功,3审核失败
				if ("0".equals(storeState))
				{
					tvStoreState.setText("审核中");
				}
				else if ("3".equals(storeState))
				{
					tvStoreState.setText("审核失败");
				}
				else if ("1".equals(storeState))
				{
					llApplySale.setVisibility(View.GONE);
					llStoreManager.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// 绑定小区(示例)
	private class BindCommunityThread extends Thread
	{

		/**
		 * Shows a progress dialog, checks the network, then calls communityBind with fixed
		 * argument strings. With no network it shows the connection toast, dismisses the dialog
		 * and returns early; otherwise it ends by dismissing the dialog whatever the outcome.
		 */
		@Override
		public void run()
		{
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String failedInfo = getString(R.string.error_unknow);
			boolean success = false;
			try
			{
				// If the network check itself throws, the exception is only logged and the request
				// still goes ahead.
				boolean b = Utils.getNetWorkStatus(PersonCenterActivity.this);
				if (!b)
				{
					failedInfo = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = failedInfo;
					myHandler.sendMessage(msg);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				String result = WrapperInterFace.communityBind(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), "1", "1", "101",
						"x", "x");
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					// A missing "status" or "error" key throws JSONException. The general catch
					// then replaces the message with the unknown-error text.
					int status = jsonObject.getInt("status");
					if (0 == status)
					{
						success = true;
					}
					else
					{
						failedInfo = jsonObject.getString("error");
					}
				}
			}
			catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.connection_error);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.error_unknow);
			}
			// An empty reply leaves success false, so the user sees the default unknown-error
			// toast.
			if (success)
			{
				myHandler.sendEmptyMessage(GET_ORDER_STATUS_NUM_SUCCESS);
			}
			else
			{
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = failedInfo;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// 获取用户订单各状态数量
	private class GetOrderStatuNumsThread extends Thread
	{

		/**
		 * Runs silently, with no dialog and no toast. It returns at once when offline and posts a
		 * message only on success. The "result" array is read by position: 0 waiting for pay, 1
		 * waiting to send, 2 waiting to receive, 3 waiting for evaluation. Example: [2,0,1,5]
		 * gives "2","0","1","5", so the badges show 2, hidden, 1 and 5.
		 */
		@Override
		public void run()
		{
			super.run();
			String failedInfo = getString(R.string.error_unknow);
			boolean success = false;
			try
			{
				boolean b = Utils.getNetWorkStatus(PersonCenterActivity.this);
				if (!b)
				{
					return;
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				String result = WrapperInterFace.userOrderNums(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (0 == status)
					{
						success = true;
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// optString turns numbers into text and returns "" for an index past the
						// end of the array, so a short array hides the badges it leaves out.
						waitForPay = jsonArray.optString(0);
						waitForSend = jsonArray.optString(1);
						waitForReceiver = jsonArray.optString(2);
						waitForEvaluation = jsonArray.optString(3);
					}
					else
					{
						failedInfo = jsonObject.getString("error");
					}
				}
			}
			catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.connection_error);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.error_unknow);
			}
			// Failures are never shown to the user; the badges simply keep their previous state.
			if (success)
			{
				myHandler.sendEmptyMessage(GET_ORDER_STATUS_NUM_SUCCESS);
			}
		}
	}

	// 获取我的预定数量
	private class GetBookingOrderNumThread extends Thread
	{

		/**
		 * Also silent. It reads "book_count" from the "result" object of userUnread into mybooks,
		 * then posts the shared redraw message, so the order badges are redrawn too from whatever
		 * values they currently hold. Example: {"book_count":4} shows 4, and a missing key gives
		 * "" and hides the badge.
		 */
		@Override
		public void run()
		{
			super.run();
			String failedInfo = getString(R.string.error_unknow);
			boolean success = false;
			try
			{
				boolean b = Utils.getNetWorkStatus(PersonCenterActivity.this);
				if (!b)
				{
					return;
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				String result = WrapperInterFace.userUnread(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (0 == status)
					{
						success = true;
						JSONObject jsonObjectResult = jsonObject
								.getJSONObject("result");
						mybooks = jsonObjectResult.optString("book_count");
					}
					else
					{
						failedInfo = jsonObject.getString("error");
					}
				}
			}
			catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.connection_error);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.error_unknow);
			}
			if (success)
			{
				myHandler.sendEmptyMessage(GET_ORDER_STATUS_NUM_SUCCESS);
			}
		}
	}

	// 获取用户信息
	private class GetUserInfoThread extends Thread
	{

		/**
		 * Loads the user profile. On status 0 it saves the raw response string in preferences
		 * under PREFERENCE_KEY_USER_INFO before calling BaseActivity.getUserInfo, then posts
		 * GET_USER_INFO_SUCCESS so the handler shows and stores MyApplication.user.
		 */
		@Override
		public void run()
		{
			super.run();
			String failedInfo = getString(R.string.error_unknow);
			boolean success = false;
			try
			{
				boolean b = Utils.getNetWorkStatus(PersonCenterActivity.this);
				if (!b)
				{
					return;
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				String result = WrapperInterFace.userInfo(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (0 == status)
					{
						success = true;
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO,
								result);
						BaseActivity.getUserInfo(PersonCenterActivity.this);
					}
					else
					{
						failedInfo = jsonObject.getString("error");
					}
				}
			}
			catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.connection_error);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failedInfo = getString(R.string.error_unknow);
			}
			if (success)
			{
				myHandler.sendEmptyMessage(GET_USER_INFO_SUCCESS);
			}
		}
	}

	/**
	 * Builds one Intent for each tap and switches on the view id. Any exception thrown while
	 * starting a screen is only logged.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			Intent intent = new Intent();
			switch (v.getId())
			{
			case R.id.textview_back:
				finish();
				break;

			case R.id.imageview_settings:
				intent.setClass(PersonCenterActivity.this,
						SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_coupon:
				intent.setClass(PersonCenterActivity.this,
						CouponListActivity.class);
				startActivity(intent);
				break;
			case R.id.circleiamgeview_avatar:
				intent.setClass(PersonCenterActivity.this,
						PersonInfoActivity.class);
				startActivity(intent);
				break;
			// The five order-list entries differ only in INTENT_KEY_FROM: 0 all, 1 pay, 2 send, 3
			// receive, 4 evaluate. These follow the same order as the badges.
			case R.id.textview_all_orders:
				intent.setClass(PersonCenterActivity.this,
						MyOrderListActivity.class);
				intent.putExtra(MyOrderListActivity.INTENT_KEY_FROM, 0);
				startActivity(intent);
				break;
			case R.id.textview_wait_for_pay:
				intent.setClass(PersonCenterActivity.this,
						MyOrderListActivity.class);
				intent.putExtra(MyOrderListActivity.INTENT_KEY_FROM, 1);
				startActivity(intent);
				break;
			case R.id.textview_wait_for_send:
				intent.setClass(PersonCenterActivity.this,
						MyOrderListActivity.class);
				intent.putExtra(MyOrderListActivity.INTENT_KEY_FROM, 2);
				startActivity(intent);
				break;
			case R.id.textview_wait_for_reveiver:
				intent.setClass(PersonCenterActivity.this,
						MyOrderListActivity.class);
				intent.putExtra(MyOrderListActivity.INTENT_KEY_FROM, 3);
				startActivity(intent);
				break;
			case R.id.textview_wait_for_evaluation:
				intent.setClass(PersonCenterActivity.this,
						MyOrderListActivity.class);
				intent.putExtra(MyOrderListActivity.INTENT_KEY_FROM, 4);
				startActivity(intent);
				break;
			case R.id.textview_after_sale:
				intent.setClass(PersonCenterActivity.this,
						OrderAfterSaleActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_groupbuy:// 拼团购物
				intent.setClass(PersonCenterActivity.this,
						MyGroupbuyOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_my_collect:
				intent.setClass(PersonCenterActivity.this,
						CollectActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_my_property:
				intent.setClass(PersonCenterActivity.this,
						MyPropertyMainActivity.class);
				startActivity(intent);
				break;
			// The bookings row and its label open the same list, so a tap anywhere on the row
			// works.
			case R.id.linearlayout_my_bookings:
			case R.id.textview_my_bookings:
				intent.setClass(PersonCenterActivity.this,
						MyBookingListActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_my_convenience_service:
				intent.setClass(PersonCenterActivity.this,
						MyConvenienceServiceListActivity.class);
				startActivity(intent);
				break;
			case R.id.linearlayout_warranty_deal:
				intent.setClass(PersonCenterActivity.this,
						WarrantyDealListActivity.class);
				startActivity(intent);
				break;

			case R.id.textview_account_manager:
				intent.setClass(PersonCenterActivity.this,
						AccountManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_change_community:
				intent.setClass(PersonCenterActivity.this,
						CommunitySwitchActivity.class);
				startActivity(intent);
				break;
			// Platforms are added to mController on every tap, then Renren and Douban are removed.
			// The panel order is set to WEIXIN_CIRCLE, WEIXIN, QQ, SMS, and the text content
			// (SHARE_CONTENT plus SHARE_URL) is set last, right before openShare.
			case R.id.linearlayout_share:
				LogUtils.logDebug("***start to share");
				addWXPlatform();
				addQQPlatform();
				addQZonePlatform();
				addSMSPlatform();
				addMailPlatform();
				closeSSO();
				// 移除平台
				removePlatform();
				// 设置分享到朋友圈,微信,qq,短信
				mController
						.getConfig()
						.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
								SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
								SHARE_MEDIA.SMS);
				// 设置分享内容
				mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT
						+ SocializeConfigDemo.SHARE_URL);

				mController.openShare(PersonCenterActivity.this, false);
				break;
			// The application form opens only when the user has no store id or the review failed
			// (state "3"). Example: store id present with state "0" or "1" makes the tap do
			// nothing. The result comes back through onActivityResult under
			// REQUEST_CODE_OPEN_STORE.
			case R.id.linearlayout_apply_saller:// 申请卖家
				if (TextUtils.isEmpty(MyApplication.user.getStoreId())
						|| "3".equals(MyApplication.user.getStoreState()))
				{
					intent.setClass(PersonCenterActivity.this,
							ApplyOpenShopActivity.class);
					startActivityForResult(intent, REQUEST_CODE_OPEN_STORE);
				}

				break;
			case R.id.textview_product_manager:// 商品管理
				intent.setClass(PersonCenterActivity.this,
						StoreProductManagerListActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_order_manager:// 订单管理
				intent.setClass(PersonCenterActivity.this,
						StoreOrderManagerListActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_store_home:// 我的店铺
				// The store home screen receives a Store on which only the id has been set here.
				Store store = new Store();
				store.setId(MyApplication.user.getStoreId());
				intent.setClass(PersonCenterActivity.this,
						StoreHomeActivity.class);
				intent.putExtra(StoreHomeActivity.INTENT_KEY_STORE, store);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Acts only on RESULT_OK. The open-store code and 4369 both start a fresh GetUserInfoThread,
	 * and any other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			LogUtils.logDebug("*****person center onActivity result="
					+ resultCode + "-" + requestCode);
			if (Activity.RESULT_OK == resultCode)
			{
				switch (requestCode)
				{
				case REQUEST_CODE_OPEN_STORE:// 开店,刷新个人中心
					new GetUserInfoThread().start();
					break;
				case 4369:
					new GetUserInfoThread().start();
					break;

				default:
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述:添加微信平台分享
	 */
	private void addWXPlatform()
	{
		// Registers two UMWXHandler instances with the same app id, the second flagged for circle
		// sharing. Each gets matching share content made of the app name as title, SHARE_URL as
		// target and the launcher icon as image.
		String appId = SocializeConfigDemo.WEIXIN_APP_ID;

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,
				SocializeConfigDemo.WEIXIN_APP_ID);
		wxHandler.addToSocialSDK();
		wxHandler.setTitle(getString(R.string.app_name));
		wxHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(SocializeConfigDemo.SHARE_CONTENT
				+ SocializeConfigDemo.SHARE_URL);
		weixinContent.setTitle(getString(R.string.app_name));
		weixinContent.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		UMImage localImage = new UMImage(this, R.drawable.ic_launcher);
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
		// The circle flag is set before addToSocialSDK, so this handler is registered as the
		// circle variant.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		wxCircleHandler.setTitle(getString(R.string.app_name));
		wxCircleHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(SocializeConfigDemo.SHARE_CONTENT
				+ SocializeConfigDemo.SHARE_URL);
		circleMedia.setTitle(getString(R.string.app_name));
		UMImage localImage2 = new UMImage(this, R.drawable.ic_launcher);
		circleMedia.setShareImage(localImage2);
		circleMedia.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * 功能描述:添加QQ平台
	 */
	private void addQQPlatform()
	{
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				SocializeConfigDemo.QQ_APP_ID, SocializeConfigDemo.QQ_APP_KEY);
		// Registers the QQ handler with the configured app id and key, targeting SHARE_URL.
		qqSsoHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		qqSsoHandler.addToSocialSDK();

		UMImage mImage = new UMImage(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher));
		mImage.setTitle(getString(R.string.app_name));
		UMusic uMusic = new UMusic("http://sns.whalecloud.com/test_music.mp3");
		uMusic.setAuthor("demo_author");
		uMusic.setTitle("天籁之音");
		uMusic.setThumb("http://www.umeng.com/images/pic/banner_module_social.png");

		// 设置音频视频多媒体内容
		UMVideo umVedio = new UMVideo(
				"http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
		umVedio.setThumb("http://www.umeng.com/images/pmShareImageic/banner_module_social.png");
		umVedio.setTitle("友盟社会化组件视频");

		// The QQ share uses the generic text content, with the launcher bitmap, titled with the
		// app name, as its media.
		mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT
				+ SocializeConfigDemo.SHARE_URL);

		mController.setShareMedia(mImage);
	}

	/**
	 * 功能描述:添加QQ空间平台
	 */
	private void addQZonePlatform()
	{
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				SocializeConfigDemo.QQ_APP_ID, SocializeConfigDemo.QQ_APP_KEY);
		// Same setup as QQ, but through the QZone handler. The share media is again the launcher
		// bitmap titled with the app name.
		qZoneSsoHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		qZoneSsoHandler.addToSocialSDK();

		UMImage mImage = new UMImage(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher));
		mImage.setTitle(getString(R.string.app_name));
		UMusic uMusic = new UMusic("http://sns.whalecloud.com/test_music.mp3");
		uMusic.setAuthor("demo_author");
		uMusic.setTitle("天籁之音");
		uMusic.setThumb("http://www.umeng.com/images/pic/banner_module_social.png");

		// 设置音频视频多媒体内容
		UMVideo umVedio = new UMVideo(
				"http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
		umVedio.setThumb("http://www.umeng.com/images/pmShareImageic/banner_module_social.png");
		umVedio.setTitle("友盟社会化组件视频");

		mController.setShareContent(SocializeConfigDemo.SHARE_CONTENT
				+ SocializeConfigDemo.SHARE_URL);

		// qq空间分享内容
		mController.setShareMedia(mImage);
	}

	/**
	 * 功能描述:添加易信平台
	 */
	private void addYXPlatform()
	{
		// Sets YiXin friend and circle share content, each with the launcher image and SHARE_URL
		// as target. It then registers two UMYXHandler instances, the second flagged for circle
		// sharing.
		final UMImage mUMImgBitmap = new UMImage(this, R.drawable.ic_launcher);
		// 1、添加音乐
		final UMusic uMusic = new UMusic(
				"http://files.example/sample.mp3");
		uMusic.setTargetUrl("http://www.umeng.com/images/pic/banner_module_social.png");
		uMusic.setAuthor("蔡琴");
		uMusic.setThumb(new UMImage(this, R.drawable.ic_launcher));
		uMusic.setTitle("反方向的钟");
		UMVideo video = new UMVideo(
				"http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
		video.setTitle("友盟社会化组件视频");

		// 新建图文类型
		UMWebPage urlWeb = new UMWebPage("http://www.umeng.com");
		urlWeb.setTitle("友盟社会化分享-title");
		urlWeb.setDescription("友盟社会化组件还不错，让移动应用快速整合社交分享功能 - description");

		// 设置缩略图
		urlWeb.setThumb(new UMImage(this, "/mnt/sdcard/bigimage.jpg"));

		// 易信好友分享内容
		YiXinShareContent yixin = new YiXinShareContent();
		yixin.setTitle("易信的title ");
		yixin.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		yixin.setShareMedia(mUMImgBitmap);
		mController.setShareMedia(yixin);

		// 分享朋友圈
		YiXinCircleShareContent yixinCircle = new YiXinCircleShareContent();
		yixinCircle.setTitle("易信的title ");
		yixinCircle.setShareContent("来自于友盟分享组件-易信朋友圈");
		yixinCircle.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		yixinCircle.setShareMedia(mUMImgBitmap);
		mController.setShareMedia(yixinCircle);

		mController.setShareContent("友盟社会化组件分享到易信,");

		// 参数1为当前Activity，参数2注册到易信的appkey
		UMYXHandler yixinHandler = new UMYXHandler(this,
				"YIXIN_APP_KEY_PLACEHOLDER");
		yixinHandler.enableLoadingDialog(false);
		yixinHandler.setTargetUrl(SocializeConfigDemo.SHARE_URL);
		yixinHandler.addToSocialSDK();
		UMYXHandler yxCircleHandler = new UMYXHandler(this,
				"YIXIN_APP_KEY_PLACEHOLDER");
		yxCircleHandler.setToCircle(true);
		yxCircleHandler.addToSocialSDK();
	}

	/**
	 * 功能描述:添加短信平台
	 */
	private void addSMSPlatform()
	{
		// 添加短信
		UMImage urlImage = new UMImage(this,
				"http://www.umeng.com/images/pic/banner_module_social.png");
		// The SMS content is SHARE_CONTENT followed by SHARE_URL. Its handler is registered after
		// the media is set.
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(SocializeConfigDemo.SHARE_CONTENT
				+ SocializeConfigDemo.SHARE_URL);

		mController.setShareMedia(sms);
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	private void addMailPlatform()
	{
		// 添加邮件
		UMImage urlImage = new UMImage(this,
				"http://www.umeng.com/images/pic/banner_module_social.png");
		// The mail content is the same SHARE_CONTENT plus SHARE_URL text, registered through
		// EmailHandler.
		MailShareContent mail = new MailShareContent();
		mail.setShareContent(SocializeConfigDemo.SHARE_CONTENT
				+ SocializeConfigDemo.SHARE_URL);

		mController.setShareMedia(mail);
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

	/**
	 * Has an empty body, so the call from the share branch has no effect.
	 */
	private void closeSSO()
	{
	}

	/**
	 * Public, and called on each share tap after the platforms are added. It drops Renren and
	 * Douban from the panel.
	 */
	public void removePlatform()
	{
		// 移除人人、豆瓣平台
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		// Turns on the SMS share entry, alongside the mail entry enabled in onCreate.
		mController.getConfig().setShareSms(true);
	}

}
