/*
 * Shows the details of one repair request whose id comes from the launching Intent. onCreate binds
 * the views and starts a worker thread that checks the network, calls the detail service with the
 * logged-in user's uid and token, and parses the JSON reply into the warranty object plus the
 * image and handler lists. The thread never touches views; it posts numbered messages to
 * myHandler, whose handleMessage runs on the main thread and shows or dismisses the progress
 * dialog, shows toasts, or on REFRESH_VIEW fills the text fields, attaches the handler list and
 * builds the image pager with its indicator dots. Tapping a pager page opens the picture viewer on
 * the full URL list, and the call icons dial the shown phone or a handler's contact.
 */
package com.dream.smartcommunity.warrantydeal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.PictureViewActivity;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.Warranty;
import com.dream.smartcommunity.model.WarrantyHandler;
import com.dream.smartcommunity.model.WarrantyImage;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.ExpandListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarrantyDealDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for myHandler, sent by the worker thread in this order: SHOW_PROGRESS_DIALOG
	 * first, then REFRESH_VIEW or SHOW_TOAST_MESSAGE, then DISMISS_PROGRESS_DIALOG last.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	// UI
	private TextView tvBack;
	private TextView tvTitle;
	private ViewPager viewPager;
	private LinearLayout llPoint;
	// adapter
	private TopADAdapter topADAdapter;
	private DealHandlerAdapter dealHandlerAdapter;
	private FriendAdapter friendAdapter;
	/**
	 * Index of the selected pager page; TopADPageChangeListener updates it and REFRESH_VIEW uses
	 * it to choose which dot starts highlighted (0 on first load).
	 */
	private int currentViewPosition = 0;
	private TextView tvNumber;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvAddress;
	private TextView tvName;
	private TextView tvPhone;
	private ImageView ivCall;
	private ExpandListView expandListView;
	// global variable
	private ProgressDialog mProgressDialog;
	/**
	 * Extra key callers use for the request id; the value read in onCreate goes to the detail
	 * request as is, null if the extra is absent.
	 */
	public static String INTENT_KEY_WARRANTY_ID = "warranty_id";
	private String warrantyId;
	/**
	 * Filled in place by the worker thread and read by REFRESH_VIEW, which is only sent after
	 * parsing has run.
	 */
	private Warranty warranty = new Warranty();
	private List<WarrantyHandler> mListWarrantyHandler = new ArrayList<WarrantyHandler>();
	/**
	 * mListWarrantyImage and mListImage are appended in the same loop, so index i in one matches
	 * index i in the other; the pager relies on this when it hands a page position to the picture
	 * viewer.
	 */
	private List<WarrantyImage> mListWarrantyImage = new ArrayList<WarrantyImage>();
	private List<String> mListImage = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warranty_deal_detail_activity);
		// If reading the extra throws, warrantyId stays null and the request is still started.
		try {
			warrantyId = getIntent().getStringExtra(INTENT_KEY_WARRANTY_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initViews runs first so every view field is set before any handler message can write to
		// it.
		initViews();
		new GetWarrantyDetailThread().start();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("我的报修");
		viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
		llPoint = (LinearLayout) findViewById(R.id.linearylayout_point);
		expandListView = (ExpandListView) findViewById(R.id.expand_listview);
		tvNumber = (TextView) findViewById(R.id.textview_number);
		tvTime = (TextView) findViewById(R.id.textview_time);
		tvContent = (TextView) findViewById(R.id.textview_content);
		tvAddress = (TextView) findViewById(R.id.textview_address);
		tvName = (TextView) findViewById(R.id.textview_name);
		tvPhone = (TextView) findViewById(R.id.textview_phone);
		ivCall = (ImageView) findViewById(R.id.imageview_call);
		ivCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				WarrantyDealDetailActivity.this.finish();
				break;
			// 电话
			case R.id.imageview_call:
				// Dials whatever tvPhone currently shows, which is the phone set by REFRESH_VIEW,
				// or the layout's text before data arrives.
				Utils.dialNumber(this, tvPhone.getText().toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// adapter
	private class TopADAdapter extends PagerAdapter {
		/**
		 * One page per WarrantyImage; the count is 0 until the worker thread has added images and
		 * REFRESH_VIEW installs a new adapter that reads it again.
		 */
		@Override
		public int getCount() {
			return mListWarrantyImage == null ? 0 : mListWarrantyImage.size();
		}

		@Override
		public Object instantiateItem(View pager, final int position) {
			LogUtils.logDebug("*****pager adapter instantiateItem->"
					+ position);
			// Each page is inflated fresh, with no recycling; if anything throws, the page is not
			// added and null is returned.
			View mView = null;
			HolderViewAD mHolderViewAD = null;
			try {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = mInflater.inflate(R.layout.list_item_home_top_ad, null);
				mHolderViewAD = new HolderViewAD();
				mHolderViewAD.mTextViewGuide = (TextView) mView
						.findViewById(R.id.textview_item_guide);
				mHolderViewAD.mImageViewGuide = (ImageView) mView
						.findViewById(R.id.imageview_item_guide);
				WarrantyImage warrantyImage = mListWarrantyImage.get(position);
				// The page's text view shows the image id.
				mHolderViewAD.mTextViewGuide.setText(warrantyImage.getId());
				// The relative image_url is appended to a fixed base URL, with options built from
				// warranty_item_icon.
				ImageLoader.getInstance().displayImage(
						"http://www.service.example/" + warrantyImage.getImageUrl(),
						mHolderViewAD.mImageViewGuide,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// The viewer opens only when there is at least one URL; position is
							// the page index, which is valid in mListImage because both lists grow
							// together.
							if (mListImage != null && mListImage.size() > 0) {
								Intent intent = new Intent();
								intent.setClass(WarrantyDealDetailActivity.this,
										PictureViewActivity.class);
								intent.putExtra(
										PictureViewActivity.INTENT_KEY_POSITION,
										position);
								intent.putStringArrayListExtra(
										PictureViewActivity.INTENT_KEY_PICTURE_LIST,
										(ArrayList<String>) mListImage);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				((ViewPager) pager).addView(mView);
			} catch (Exception e) {
				e.printStackTrace();
				mView = null;
			}
			return mView;
		}

		@Override
		public void destroyItem(View pager, int position, Object obj) {
			((ViewPager) pager).removeView((View) obj);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable obj, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View pager) {
		}

		@Override
		public void finishUpdate(View pager) {
		}

	}

	private class HolderViewAD {
		private TextView mTextViewGuide;
		private ImageView mImageViewGuide;
	}

	// adapter
	private class DealHandlerAdapter extends BaseAdapter {
		/**
		 * One row per handler step, in the order the server listed them.
		 */
		@Override
		public int getCount() {
			return mListWarrantyHandler == null ? 0 : mListWarrantyHandler
					.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position, not the entry; code that needs the data indexes
			// mListWarrantyHandler directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			HolderViewHanlder mHolderViewHanlder = null;
			// A recycled row is reused when given, but its children are looked up again on every
			// call because the holder is not stored on the view.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(
						R.layout.list_item_warranty_detail_handler, null);
			}
			mHolderViewHanlder = new HolderViewHanlder();
			mHolderViewHanlder.mImageViewCall = (ImageView) view
					.findViewById(R.id.imageview_item_phone);
			mHolderViewHanlder.mTextViewContent = (TextView) view
					.findViewById(R.id.textview_item_content);
			mHolderViewHanlder.mTextViewContact = (TextView) view
					.findViewById(R.id.textview_item_contact);
			mHolderViewHanlder.mTextViewTime = (TextView) view
					.findViewById(R.id.textview_item_time);
			mHolderViewHanlder.mTextViewOperation = (TextView) view
					.findViewById(R.id.textview_item_operation);
			mHolderViewHanlder.mViewLine = view
					.findViewById(R.id.view_bottom_line);
			try {
				WarrantyHandler warrantyHandler = mListWarrantyHandler
						.get(position);
				mHolderViewHanlder.mTextViewContent.setText(warrantyHandler
						.getContent());
				mHolderViewHanlder.mTextViewContact.setText(warrantyHandler
						.getName());
				mHolderViewHanlder.mTextViewOperation.setText(warrantyHandler
						.getOperate());
				// handle_time is Unix seconds; empty, "0" and the text "null" blank the time. For
				// example "1500000000" becomes 1500000000000 ms before formatting; non-numeric
				// text throws, and the catch below then skips the rest of this row's setup.
				String handleTime = warrantyHandler.getHandlerTime();
				if (TextUtils.isEmpty(handleTime) || "0".equals(handleTime)
						|| "null".equals(handleTime)) {
					mHolderViewHanlder.mTextViewTime.setText("");
				} else {
					mHolderViewHanlder.mTextViewTime.setText(TimeUtil
							.longToString(Long.parseLong(handleTime) * 1000,
									"yyyy-MM-dd HH:mm"));
				}
				// 最后一个item不显示分隔线
				if (position == mListWarrantyHandler.size() - 1) {
					mHolderViewHanlder.mViewLine.setVisibility(View.GONE);
				} else {
					// Reset to visible because a recycled view may come from the last row, where
					// the line was hidden.
					mHolderViewHanlder.mViewLine.setVisibility(View.VISIBLE);
				}
				// The listener looks up the contact at click time by position; ACTION_DIAL opens
				// the dialer with the number filled in rather than placing the call.
				mHolderViewHanlder.mImageViewCall
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"
											+ mListWarrantyHandler
													.get(position)
													.getContact()));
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

	private class HolderViewHanlder {
		private TextView mTextViewContent;
		private TextView mTextViewContact;
		private TextView mTextViewTime;
		private TextView mTextViewOperation;
		private ImageView mImageViewCall;
		private View mViewLine;
	}

	// adapter
	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Builds image cells from the same image list as the pager, so its count follows
			// mListWarrantyImage.
			return mListWarrantyImage == null ? 0 : mListWarrantyImage.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			HolderView mHolderView = null;
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(
						R.layout.list_item_convenience_detail_image, null);
			}
			// Like the handler rows, the child lookup is repeated on every call, even for recycled
			// views.
			mHolderView = new HolderView();
			mHolderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_pic);
			try {
				WarrantyImage warrantyImage = mListWarrantyImage.get(position);
				// Uses the same base-URL rule and placeholder options as the pager pages.
				ImageLoader.getInstance().displayImage(
						"http://www.service.example/" + warrantyImage.getImageUrl(),
						mHolderView.mImageViewPic,
						ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	private class HolderView {
		private ImageView mImageViewPic;
	}

	/**
	 * Keeps the indicator dots in step with the pager's selected page.
	 */
	private class TopADPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Every dot is reset to normal and then the selected one is marked; this expects
				// llPoint to hold one child per page, as REFRESH_VIEW builds it.
				currentViewPosition = position;
				for (int i = 0; i < llPoint.getChildCount(); i++) {
					llPoint.getChildAt(i).setBackgroundResource(
							R.drawable.point_normal);
				}
				// change the position chosen
				llPoint.getChildAt(currentViewPosition).setBackgroundResource(
						R.drawable.point_press);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 获取报修详情
	private class GetWarrantyDetailThread extends Thread {
		/**
		 * Runs off the main thread; all UI changes are posted through myHandler as messages.
		 */
		@Override
		public void run() {
			super.run();
			// 显示progress对话框
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;
			try {
				// With no network it sends the error toast and the dismiss message and returns, so
				// REFRESH_VIEW is never sent; if the check itself throws, that is only logged and
				// the request goes ahead.
				boolean networkAvailable = Utils
						.getNetWorkStatus(WarrantyDealDetailActivity.this);
				if (!networkAvailable) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Needs MyApplication.user to be set; a null user throws here, which the catch
				// below turns into the unknown-error message.
				String result = WrapperInterFace.eventUserDetail(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), warrantyId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// Status 0 means success; any other status takes the toast text from the
					// "error" field. getInt throws if status is missing, which leads to the
					// unknown-error message.
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// success is set before parsing the body, so a later exception still leads
						// to REFRESH_VIEW with whatever was parsed so far, and the unknown-error
						// text is not shown.
						success = true;
						JSONObject jsonObjectResult = jsonObject
								.getJSONObject("result");
						// optString gives a default for missing keys, so absent fields do not stop
						// parsing; only getJSONObject, getInt and the element casts can throw.
						warranty.setId(jsonObjectResult.optString("event_id"));
						warranty.setType(jsonObjectResult.optString("type"));
						warranty.setStatus(jsonObjectResult.optString("status"));
						warranty.setContent(jsonObjectResult
								.optString("content"));
						warranty.setAddTime(jsonObjectResult
								.optString("add_time"));
						warranty.setContacts(jsonObjectResult
								.optString("contacts"));
						warranty.setAddres(jsonObjectResult
								.optString("address"));
						warranty.setPhone(jsonObjectResult.optString("phone"));
						JSONArray jsonArrayImage = jsonObjectResult
								.optJSONArray("images");
						if (jsonArrayImage != null && jsonArrayImage.length() > 0) {
							for (int i = 0; i < jsonArrayImage.length(); i++) {
								// Each element must be a JSONObject; anything else throws
								// ClassCastException into the catch below.
								JSONObject jsonObjectWarrantyImage = (JSONObject) jsonArrayImage
										.get(i);
								WarrantyImage warrantyImage = new WarrantyImage();
								warrantyImage.setId(jsonObjectWarrantyImage
										.optString("image_id"));
								warrantyImage.setEventId(jsonObjectWarrantyImage
										.optString("event_id"));
								warrantyImage.setThumbUrl(jsonObjectWarrantyImage
										.optString("thumb_url"));
								warrantyImage.setImageUrl(jsonObjectWarrantyImage
										.optString("image_url"));
								// 添加数据
								mListWarrantyImage.add(warrantyImage);
								mListImage.add(jsonObjectWarrantyImage.optString("image_url"));
							}
						}
						JSONArray jsonArrayHandler = jsonObjectResult
								.optJSONArray("handles");
						// Handler steps are appended in array order, which is the order the list
						// displays them.
						if (jsonArrayHandler != null && jsonArrayHandler.length() > 0) {
							for (int i = 0; i < jsonArrayHandler.length(); i++) {
								JSONObject jsonObjectWarrantyHandler = (JSONObject) jsonArrayHandler
										.get(i);
								WarrantyHandler warrantyHandler = new WarrantyHandler();
								warrantyHandler.setName(jsonObjectWarrantyHandler
										.optString("name"));
								warrantyHandler.setContact(jsonObjectWarrantyHandler
										.optString("contact"));
								warrantyHandler.setContent(jsonObjectWarrantyHandler
										.optString("content"));
								warrantyHandler.setOperate(jsonObjectWarrantyHandler
										.optString("operate"));
								warrantyHandler.setHandlerTime(jsonObjectWarrantyHandler
										.optString("handle_time"));
								// 添加数据
								mListWarrantyHandler.add(warrantyHandler);
							}
						}
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}
			// Either the view refresh or the toast is sent, never both, and the dismiss message
			// always follows, so the dialog closes after the views are filled.
			if (success) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is closed and dropped first, so at most one progress
					// dialog is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							WarrantyDealDetailActivity.this,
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
					// msg.obj is the message string chosen by the worker thread.
					Utils.showToast(WarrantyDealDetailActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW:
				try {
					if (warranty != null) {
						tvNumber.setText(warranty.getId());
						if (!TextUtils.isEmpty(warranty.getAddTime())
								&& !"null".equals(warranty.getAddTime())) {
							// add_time is in seconds and is multiplied by 1000 for the
							// millisecond-based formatter. The check skips formatting when the
							// field is empty or null.
							tvTime.setText(TimeUtil.longToString(Long
									.parseLong(warranty.getAddTime()) * 1000,
									"yyyy-MM-dd HH:mm"));
						}
						tvContent.setText(warranty.getContent());
						tvAddress.setText(warranty.getAddres());
						tvName.setText(warranty.getContacts());
						tvPhone.setText(warranty.getPhone());

					}
					// The first refresh creates and attaches the adapter; later refreshes only
					// notify it.
					if (dealHandlerAdapter == null) {
						dealHandlerAdapter = new DealHandlerAdapter();
						expandListView.setAdapter(dealHandlerAdapter);
					} else {
						dealHandlerAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// A new pager adapter is set on each refresh so the page count is read again
					// from mListWarrantyImage.
					topADAdapter = new TopADAdapter();
					viewPager.setAdapter(topADAdapter);
					viewPager
							.setOnPageChangeListener(new TopADPageChangeListener());
					viewPager.setCurrentItem(currentViewPosition - 1);// 显示轮播图片
					// point
					llPoint.removeAllViews();
					for (int i = 0; i < mListWarrantyImage.size(); i++) {
						ImageView imageView = new ImageView(
								WarrantyDealDetailActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Margins are in pixels, not density-independent units, so the dot spacing
						// varies with screen density.
						params.leftMargin = 5;
						params.rightMargin = 5;
						if (i != currentViewPosition) {
							imageView
									.setBackgroundResource(R.drawable.point_normal);
						} else {
							imageView
									.setBackgroundResource(R.drawable.point_press);
						}
						llPoint.addView(imageView, params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}
	};
}
