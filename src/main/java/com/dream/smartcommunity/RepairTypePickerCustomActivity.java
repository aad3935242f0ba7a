/*
 * Shows a full-width picker window anchored to the bottom of the screen, with one wheel of repair
 * categories, and returns the chosen category as a "name|id" string. On create it reads an
 * optional district id from the intent. A worker thread then refills the static list with eight
 * fixed categories, ids 1 to 8, and posts GET_CITY_SUCCESS. The handler then binds the wheel to
 * CountryAdapter and restores the last selected index. The list and the selection index are
 * static, so they carry over from one opening of the picker to the next.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.dream.smartcommunity.model.EventType;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RepairTypePickerCustomActivity extends Activity implements View.OnClickListener
{

	private static final int GET_CITY_SUCCESS = 1;
	
	private static final int SHOW_PROGRESS_DIALOG = 2;
	
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Looked up and bound in the GET_CITY_SUCCESS branch, not in onCreate.
	 */
	private AbstractWheel country;

	/**
	 * Static index of the last wheel position; the changing listener updates it, and the next
	 * opening uses it to restore the wheel.
	 */
	public static int mActiveCountry = 0;

	public static int mActiveCity = 0;
	
	public static int mActiveArea = 0;
	
	/**
	 * Shared list behind CountryAdapter; GetPropertyListThread fills it and the main thread reads
	 * it.
	 */
	public static List<EventType> mListRegionProvince = new ArrayList<EventType>();

	private TextView tvCancel;

	private TextView tvNext;

	private String cityName;

	private String areaName;

	private String countryName;

	public static String INTENT_KEY_EXTRA = "extra";

	private ProgressDialog mProgressDialog;
	
	public static String INTENT_KEY_DISTRICT_ID = "districtId";
	
	/**
	 * Static; set from the intent on every create, with null or empty stored as an empty string.
	 */
	public static String districtId;

	/**
	 * Nothing in this class sets it to true, so the changing listener always records the new
	 * index.
	 */
	private boolean scrolling = false;

	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case GET_CITY_SUCCESS:
					try
					{
						// The adapter reads mListRegionProvince directly, so the list must be
						// filled before this branch runs; GetPropertyListThread posts this message
						// after its loop.
						country = (AbstractWheel) findViewById(R.id.country);
						country.setVisibleItems(3);
						country.setViewAdapter(new CountryAdapter(RepairTypePickerCustomActivity.this));

						country.addChangingListener(new OnWheelChangedListener()
						{
							@Override
							public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
							{
								if (!scrolling)
								{
									LogUtils.logDebug("***country--onChanged--" + newValue);

									mActiveCountry = newValue;
								}
							}
						});

						LogUtils.logDebug("***community--select--" + mActiveCountry);

						// Example: if the wheel was left on index 4 the last time, it reopens on
						// that category, because mActiveCountry is static.
						country.setCurrentItem(mActiveCountry);

						countryName = mListRegionProvince.get(mActiveCountry).getName();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
					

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
						mProgressDialog = Utils.getProgressDialog(RepairTypePickerCustomActivity.this, (String) msg.obj);
						mProgressDialog.show();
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

				case SHOW_TOAST_MESSAGE:
					try
					{
						Utils.showToast(RepairTypePickerCustomActivity.this, msg.obj.toString());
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.community_picker_custom_activity);

		// Anchors the window at the bottom and sets its width to the display width.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参值
		p.width = d.getWidth(); // 宽度设置为全屏

		android.view.WindowManager.LayoutParams param = dialogWindow.getAttributes(); // 获取对话框当前的参值
		param.width = d.getWidth(); // 宽度设置为全屏
		// Applies the widened layout parameters to the window.
		dialogWindow.setAttributes(param);
		
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		try
		{
			districtId = getIntent().getStringExtra(INTENT_KEY_DISTRICT_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A missing extra and an empty one are both stored as an empty string.
		if(TextUtils.isEmpty(districtId))
		{
			districtId = "";
		}
		
		new GetPropertyListThread().start();
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.textview_cancel:
					finish();
					break;

				case R.id.textview_next:
					Intent intent = new Intent();
					// The result is the name, a pipe and the id, for example "房屋报修|5" for index 4.
					// It reads the wheel's current item directly rather than mActiveCountry.
					intent.putExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA, mListRegionProvince.get(country.getCurrentItem()).getName()
							+ "|"
							+ mListRegionProvince.get(country.getCurrentItem()).getId());
					setResult(Activity.RESULT_OK, intent);
					finish();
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
	 * Text adapter over mListRegionProvince; it inflates country_item and writes each category
	 * name into that item's country_name view.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter
	{
		protected CountryAdapter(Context context)
		{
			super(context, R.layout.country_item, NO_RESOURCE);

			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			View view = super.getItem(index, cachedView, parent);

			return view;
		}

		/**
		 * @return The number of repair types
		 */
		@Override
		public int getItemsCount()
		{
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return mListRegionProvince.get(index).getName();
		}
	}
	
	private class GetPropertyListThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			
			// The dialog is shown through the handler because this code runs off the main thread.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = RepairTypePickerCustomActivity.this.getString(R.string.progress_message_get_data);;
			myHandler.sendMessage(msg);
			
			try
			{
				// the list is static and would otherwise grow on every open
				mListRegionProvince.clear();
				// The loop covers i from 1 to 8, and each id is i as a string, so a category's
				// wheel index is always its id minus one.
				for (int i=1;i<9;i++)
				{
					EventType eventType = new EventType();
					
					eventType.setId(i+"");
					
					switch (i)
					{
						case 1:
							eventType.setName("家电维修");
							break;

						case 2:
							eventType.setName("电子产品维修");
							break;

						case 3:
							eventType.setName("上门开锁");
							break;

						case 4:
							eventType.setName("水电设施");
							break;

						case 5:
							eventType.setName("房屋报修");
							break;

						case 6:
							eventType.setName("公共基础设施");
							break;

						case 7:
							eventType.setName("投诉建议");
							break;

						case 8:
							eventType.setName("其他");
							break;

						default:
							break;
					}
					
					mListRegionProvince.add(eventType);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				String message = RepairTypePickerCustomActivity.this.getString(R.string.error_unknow);
				Message message2 = new Message();
				message2.what = SHOW_TOAST_MESSAGE;
				message2.obj = message;
				myHandler.sendMessage(message2);
			}
			
			// Posted even when the loop threw, so the wheel is still bound to whatever the list
			// holds; DISMISS follows and is handled after it.
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
