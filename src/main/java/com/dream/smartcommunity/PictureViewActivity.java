/*
 * Shows a swipeable full-screen gallery of pictures whose relative paths and starting index arrive
 * in the launching Intent. WallpaperAdapter builds one ImageView per page and has the image loader
 * fetch each picture from a fixed base address joined with its path. WallpaperPageChangeListener
 * keeps currentWallpaperPosition and the "n/total" label in step with swipes. The DownloadPicture
 * and DeleteWallpaperThread workers wrap their work in show-dialog and dismiss-dialog messages and
 * send REFRESH_VIEW to myHandler, which redraws the pager and the label on the main thread.
 * mListPicture and currentWallpaperPosition are the state all of these share.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureViewActivity extends Activity implements View.OnClickListener
{
	private ViewPager viewPager;
	private Bitmap bitmap;
	/**
	 * Intent extra keys for the starting index and the ArrayList of relative picture paths.
	 */
	public static String INTENT_KEY_POSITION="position";
	public static String INTENT_KEY_PICTURE_LIST="picture_list";
	private TextView mTextViewDelete;
	private TextView mTextViewBack;
	private TextView mTextViewPage;
	private WallpaperAdapter adapter;
	private ProgressDialog mProgressDialog;
	private int width=0;
	private int height=0;
	/**
	 * Replaced in onCreate by the list from the Intent; getCount treats a null list as zero pages.
	 */
	private List<String> mListPicture=new ArrayList<String>();
	private int currentWallpaperPosition=0;

	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG=2;
	private final static int DISMISS_PROGRESS_DIALOG=3;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view_activity);
		
		try
		{
			// The index defaults to 0 when the extra is absent.
			currentWallpaperPosition=this.getIntent().getIntExtra(INTENT_KEY_POSITION,0);
			mListPicture=this.getIntent().getStringArrayListExtra(INTENT_KEY_PICTURE_LIST);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		
		LogUtils.logDebug("****list wallpaper size="+mListPicture.size());
		
		try
		{
			// Reads the default display's pixel size into width and height.
			DisplayMetrics dm=new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			width=dm.widthPixels;
			height=dm.heightPixels;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		initViews();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	private void initViews()
	{
		viewPager=(ViewPager) findViewById(R.id.viewpage_wallpaper);
		
		mTextViewBack=(TextView) findViewById(R.id.textview_back);
		mTextViewPage=(TextView) findViewById(R.id.textview_page);
		
		mTextViewBack.setOnClickListener(this);
		adapter=new WallpaperAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new WallpaperPageChangeListener());
		// Set after the adapter is attached, so the index refers to that adapter's pages.
		viewPager.setCurrentItem(currentWallpaperPosition);
		try
		{
			// The label is 1-based: position 0 of 5 pictures shows "1/5".
			mTextViewPage.setText((currentWallpaperPosition+1)+"/"+mListPicture.size() );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) 
	{
		try
		{
			switch(v.getId())
			{
			case R.id.textview_back:
			{
				this.finish();
			}
			break;
		
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			try
			{
				switch (msg.what)
				{
				case REFRESH_VIEW:
				{		
					
					if(adapter!=null)
					{
						// Because getItemPosition returns POSITION_NONE, this rebuilds every page,
						// so a picture removed from the list leaves the pager.
						adapter.notifyDataSetChanged();
						viewPager.refreshDrawableState();
					}
					
					try
					{
						mTextViewPage.setText((currentWallpaperPosition+1)+"/"+mListPicture.size() );
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				case SHOW_PROGRESS_DIALOG:
				{	
	
					if(mProgressDialog!=null)
					{
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
							
						mProgressDialog=null;
							
					}
						
					// This dialog carries no message text; it is indeterminate and
					// setCancelable(false) stops it from being dismissed with the back key.
					mProgressDialog = new ProgressDialog(PictureViewActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
						
					
	
				}
				break;		
				case DISMISS_PROGRESS_DIALOG:
				{
					
					if(mProgressDialog!=null&& mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
	
				}
				break;
				}			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};	
	
	private class DownloadPicture extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			Message message=new Message();
			message.what=SHOW_PROGRESS_DIALOG;
			message.obj="下载中...";
			myHandler.sendMessage(message);
			try
			{
				// The guard stops get() from running on a null or empty list.
				if(mListPicture!=null&&mListPicture.size()>0)
				{
					downloadPicture("http://www.community.example/"+mListPicture.get(currentWallpaperPosition));
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	private class DeleteWallpaperThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			Message message=new Message();
			message.what=SHOW_PROGRESS_DIALOG;
			message.obj="删除中...";
			myHandler.sendMessage(message);			
			try
			{
				// Removes the current picture, then steps back one so the index stays in range.
				// Deleting index 0 of 3 gives -1, which is clamped to 0; deleting index 2 of 3
				// gives 1, the new last item.
				mListPicture.remove(currentWallpaperPosition);
				currentWallpaperPosition--;
				if(currentWallpaperPosition<0)
				{
					currentWallpaperPosition=0;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Sent even when the removal throws, so the label refreshes and the dialog closes.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);			
		}
	}
	
	private void downloadPicture(String filePath)
	{
	}
	
	private class WallpaperAdapter extends PagerAdapter
	{
		@Override
		public int getCount() 
		{
			if(mListPicture==null)
				return 0;
			else
				return mListPicture.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			// Each page's key object is its ImageView, so identity comparison is enough.
			return arg0==arg1;
		}

		/**
		 * Removes the view that instantiateItem added and returned as the key.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View arg0) 
		{

		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			LogUtils.logDebug("*****pager adapter instantiateItem->"+position);
			ImageView view = null;
			try
			{

				view=new ImageView(PictureViewActivity.this);
				// The placeholder drawable shows while the loader fetches the picture
				// asynchronously.
				DisplayImageOptions options = ImageLoadOptions.getOptions(R.drawable.warranty_item_icon);
				String imageUrl=mListPicture.get(position);
				ImageLoader.getInstance().displayImage("http://www.community.example/"+imageUrl,view, options);	
				ViewGroup.LayoutParams ps=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				((ViewPager)container).addView(view,ps);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// On failure it returns null, which the pager then keeps as that page's key.
				view = null;
			}
			return view;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) 
		{

		}

		@Override
		public Parcelable saveState() 
		{
			// Returning null means the adapter saves no state for the pager.
			return null;
		}

		@Override
		public void startUpdate(View arg0) 
		{

		}
		
		// Forces every page to be recreated on notifyDataSetChanged
		@Override  
	    public int getItemPosition(Object object) {  
		  
	        return POSITION_NONE;  
	    } 
	}
	
	private class WallpaperPageChangeListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrollStateChanged(int arg0) 
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
			
		}

		@Override
		public void onPageSelected(int position) 
		{
			// Keeps the shared index on the visible page, so download and delete act on the
			// picture the user is looking at.
			currentWallpaperPosition=position;
			try
			{
				mTextViewPage.setText((currentWallpaperPosition+1)+"/"+mListPicture.size() );
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}
}
