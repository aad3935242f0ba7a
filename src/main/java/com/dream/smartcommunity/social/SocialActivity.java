/*
 * Shows three pager tabs of social feeds and runs a photo flow that ends in
 * SocialAddDynamicActivity. The title-bar back view first checks login. If the user is logged in,
 * it opens ChangeIconActivity, whose result chooses a gallery pick or a camera capture. Either
 * image goes through the system crop action, and the cropped file's path is forwarded as an extra.
 * The static mTempFile and mCurrentPhotoFile carry file paths across each
 * startActivityForResult/onActivityResult round trip. A popup menu of extra screens is also built
 * in onCreate.
 */
package com.dream.smartcommunity.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.BaseFrgmengActivity;
import com.dream.smartcommunity.ChangeIconActivity;
import com.dream.smartcommunity.LoginActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.PersonInfoActivity;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.fragment.SocialHotFragment;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SocialActivity extends BaseFrgmengActivity implements View.OnClickListener {
	/**
	 * Request codes must stay distinct so onActivityResult can tell the round trips apart; the
	 * login launch in goToLoginActivity uses 4369, which matches no case there, so its result is
	 * ignored.
	 */
	private final static int REQUEST_SET_MALE = 12;
	private final static int REQUEST_CODE_ADD = 18;
	private final static int REQUEST_CHANGE_ICON = 102;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private FragmentStatePagerAdapter mAdapter;
	private Bitmap mBitmap;
	private TextView tvBack, tvTitle;
	private TextView tvNext;
	private Resources resources;
	private String[] sorts;
	private ListView mListViewSort;
	private PopupWindow mPopupWindowSort;
	/**
	 * Holds camera captures and the temp.jpg copy of a gallery pick, under the external storage
	 * root.
	 */
	private final static File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Static, so the path set before launching an external activity is still readable when its
	 * result arrives, even in a new instance within the same process.
	 */
	private static File mTempFile;
	private static File mCurrentPhotoFile;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_CROP_REQUEST = 3024;
	/** 剪切化的图片大小 */
	private int outputX = 300;
	/**
	 * These defaults are replaced in onCreate by the shorter screen side.
	 */
	private int outputY = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_activity);
		resources = getResources();
		// Takes the smaller screen dimension for both sides so the crop output is square: a
		// 720x1280 screen gives outputX = 720 and outputY = 720, matching the 1:1 aspect extras.
		outputX = Utils.getWidthHeight(this)[0];
		outputY = Utils.getWidthHeight(this)[1];
		outputX = outputX < outputY ? outputX : outputY;
		outputY = outputX;
		initViews();
		initPopupMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initViews() {
		mIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_pager);
		mAdapter = new TabAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// Binds the indicator to the pager and starts on the first tab.
		mIndicator.setViewPager(mViewPager, 0);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					LogUtils.logDebug("*****onPageSelected--" + position);
					// Selecting the third tab only triggers the login check; if the user is
					// already logged in, nothing else happens.
					if (2 == position) {
						goToLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With only three pages, a limit of 3 keeps every fragment alive, so switching tabs does
		// not rebuild the feeds.
		mViewPager.setOffscreenPageLimit(3);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvTitle.setText("邻里圈");
		tvNext.setText("");
		// The back view carries the picture drawable on its right and acts as the photo button
		// handled in onClick.
		tvBack.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.social_take_picture_icon),
				null);
		tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.social_more), null, null, null);
		tvNext.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				// ChangeIconActivity opens only when goToLoginActivity returns false, meaning a
				// uid and access token are already present.
				if (!goToLoginActivity()) {
					Intent intent = new Intent();
					intent.setClass(this, ChangeIconActivity.class);
					startActivityForResult(intent, REQUEST_CHANGE_ICON);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Every branch below runs only for RESULT_OK; a cancelled picker, camera or crop does
			// nothing.
			if (Activity.RESULT_OK == resultCode) {
				switch (requestCode) {
				case REQUEST_CHANGE_ICON:
					// Extra value 1 means gallery and 2 means camera; any other value ends the
					// flow. A null data throws here and is caught by the outer handler.
					int returnresult = data.getExtras().getInt("changeicon");
					if (returnresult == 1) {
						// 来自相册
						doPickPhotoFromGallery();
					} else if (returnresult == 2) {
						// 拍照取的照片
						doTakePhoto();
					}
					break;
				case CAMERA_WITH_DATA:
					if (resultCode == Activity.RESULT_OK) {
						try {
							LogUtils.logDebug("*****camera with data-current photo file exit="
									+ mCurrentPhotoFile.exists());
							// The camera wrote the image into mCurrentPhotoFile through
							// EXTRA_OUTPUT, so that file, not the returned data, is sent to the
							// crop step.
							doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case PHOTO_PICKED_WITH_CAMERA_DATA:
					try {
						// Forwards whatever path mTempFile currently holds.
						Intent intent = new Intent();
						intent.setClass(this, SocialAddDynamicActivity.class);
						intent.putExtra(
								SocialAddDynamicActivity.INTENT_KEY_PIC_PAHT,
								mTempFile.toString());
						startActivityForResult(intent, REQUEST_CODE_ADD);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case PHOTO_PICKED_WITH_DATA:
					if (resultCode == Activity.RESULT_OK && data != null) {
						try {
							// 调用系统剪切图片功能
							Uri mTempUri = data.getData();
							if (mTempUri != null) {
								// The picked content URI is copied into temp.jpg so the crop
								// action receives a file URI. getCropImageIntent then reassigns
								// mTempFile to crop.jpg, so the crop branch later forwards
								// crop.jpg, not temp.jpg.
								mTempFile = new File(PHOTO_DIR + "/temp.jpg");
								File mParentFile = new File(
										mTempFile.getParent());
								if (!mParentFile.exists()) {
									mParentFile.mkdirs();
								}
								if (mTempFile.exists()) {
									mTempFile.delete();
								}
								mTempFile.createNewFile();
								Uri mUri = Uri.fromFile(mTempFile);
								savaPhotoFromUriToUri(this, mTempUri, mUri,
										false);
								doCropPhoto(mUri);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;
				case PHOTO_CROP_REQUEST:
					if (resultCode == Activity.RESULT_OK && data != null) {
						// The crop action wrote its output to the mTempFile set in
						// getCropImageIntent, and that path is handed on for the new post.
						Intent intent = new Intent();
						intent.setClass(this, SocialAddDynamicActivity.class);
						intent.putExtra(
								SocialAddDynamicActivity.INTENT_KEY_PIC_PAHT,
								mTempFile.toString());
						startActivityForResult(intent, REQUEST_CODE_ADD);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initPopupMenu() {
		// Menu labels come from an array resource; SortAdapter reads this field, so it must be set
		// before the adapter is attached.
		sorts = resources.getStringArray(R.array.social_pop_funcs);
		mListViewSort = new ListView(this);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		mListViewSort.setLayoutParams(params);
		mListViewSort.setBackgroundResource(android.R.color.transparent);
		mListViewSort.setDividerHeight(2);
		mListViewSort.setDivider(getResources().getDrawable(
				R.drawable.line_v_white));
		mListViewSort.setCacheColorHint(resources
				.getColor(android.R.color.transparent));
		mListViewSort.setPadding(0, 20, 0, 5);
		mListViewSort.setAdapter(new SortAdapter());
		mListViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("***menu position click=" + position);
				Intent intent = new Intent();
				// Only positions 2 and 4 open another screen; every other item just dismisses the
				// popup.
				switch (position) {
				case 0:
					mPopupWindowSort.dismiss();
					break;
				case 1:
					mPopupWindowSort.dismiss();
					break;
				case 2:
					mPopupWindowSort.dismiss();
					intent.setClass(SocialActivity.this,
							SocialCircleListActivity.class);
					startActivity(intent);
					break;
				case 3:
					mPopupWindowSort.dismiss();
					break;
				case 4:
					mPopupWindowSort.dismiss();
					intent.setClass(SocialActivity.this,
							SocialContactActivity.class);
					startActivity(intent);
					break;
				case 5:
					mPopupWindowSort.dismiss();
					break;
				default:
					break;
				}
			}
		});
		mListViewSort.setFocusableInTouchMode(true);
		// The popup is one third of the display width; for example, 1080 pixels gives 360.
		mPopupWindowSort = new PopupWindow(mListViewSort, getWindowManager().getDefaultDisplay().getWidth()*1/3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowSort.setFocusable(true);
		mPopupWindowSort.update();
		mPopupWindowSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.social_popup_func_bg));
	}

	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero rows when the label array is missing, so the list shows nothing instead
			// of failing.
			return sorts == null ? 0 : sorts.length;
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
			int mPosition = position;
			if (null == convertView) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_social_popup_func, null);
			}
			// A fresh holder is created on every call and not stored as a tag, so it only wraps
			// the text view lookup.
			HolderViewSort holderView = new HolderViewSort();
			holderView.mTextViewSort = (TextView) convertView
					.findViewById(R.id.textview_item_sort);
			try {
				holderView.mTextViewSort.setText(sorts[mPosition]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	private class HolderViewSort {
		private TextView mTextViewSort;
	}

	/**
	 * Checks twice: the first pass tries to reload the user through BaseActivity.getUserInfo, and
	 * the second re-checks and opens LoginActivity if uid or token is still empty. Returns true
	 * only when the login screen was launched; an exception in the second pass leaves it false.
	 */
	private boolean goToLoginActivity() {
		boolean needLogin = false;
		try {
			if (null == MyApplication.user
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils
							.isEmpty(MyApplication.user.getAccessToken())) {
				BaseActivity.getUserInfo(this);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			if (null == MyApplication.user
					|| TextUtils.isEmpty(MyApplication.user.getUid())
					|| TextUtils
							.isEmpty(MyApplication.user.getAccessToken())) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 4369);
				needLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needLogin;
	}

	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			// The pattern yields 14 digits plus ".jpg", so two captures within the same second
			// reuse one name; createNewFile leaves an existing file in place.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			mCurrentPhotoFile.createNewFile();
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			LogUtils.logDebug("****do take photo--mcurrent photo file="
					+ mCurrentPhotoFile.exists());
			LogUtils.logDebug("****paht=" + mCurrentPhotoFile.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to the given file, which is why the
	 * camera result is read from the file and not from the returned intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Copies the input stream to the output URI in 16 KB chunks. Returns true only when the whole
	 * copy finishes without an IOException; totalReadLen is counted but not returned. Because the
	 * delete sits in finally, deleteInUri removes the source even when the copy failed.
	 */
	public static boolean savaPhotoFromUriToUri(Context context, Uri inUri,
			Uri outUri, boolean deleteInUri) {
		boolean bRet = false;

		FileOutputStream fileOutputStream = null;
		InputStream is = null;
		try {
			fileOutputStream = context.getContentResolver()
					.openAssetFileDescriptor(outUri, "rw").createOutputStream();

			is = context.getContentResolver().openInputStream(inUri);
			byte readData[] = new byte[1024 * 16];
			int readLen = 0, totalReadLen = 0;
			// read returns -1 at end of stream, and the loop also stops on a zero-length read.
			while ((readLen = is.read(readData)) > 0) {
				fileOutputStream.write(readData, 0, readLen);
				totalReadLen += readLen;
			}

			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (deleteInUri)
				context.getContentResolver().delete(inUri, null, null);
		}

		return bRet;
	}

	private void doCropPhoto(Uri uri) {
		try {
			final Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, PHOTO_CROP_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Has a side effect: it recreates an empty crop.jpg under the cache image path and points
	 * mTempFile at it. On an exception it returns null, and doCropPhoto's launch then fails inside
	 * its own catch.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		try {
			mTempFile = new File(PersonInfoActivity.STORE_CACHE_IMAGE_PATH
					+ "crop.jpg");
			File mParentFile = new File(mTempFile.getParent());
			if (!mParentFile.exists()) {
				mParentFile.mkdirs();
			}
			if (mTempFile.exists()) {
				mTempFile.delete();
			}
			mTempFile.createNewFile();
			
			// The extras ask for a scaled 1:1 selection of outputX by outputY pixels, without face
			// detection, saved as JPEG into mTempFile.
			intent = new Intent("com.android.camera.action.CROP", null);
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra("nofacedetection", true);
			intent.putExtra("output", Uri.fromFile(mTempFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return intent;
	}

	public class TabAdapter extends FragmentStatePagerAdapter {
		/**
		 * Tab titles for the indicator, in the same order as the feed keys in getItem.
		 */
		public final String[] TITLES = { "最新", "最热", "兴趣圈" };

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the three titles; for example, position 4 shows
			// index 1.
			return TITLES[position % TITLES.length];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Position 0 sorts by "add_time", 1 by "hot" and 2 uses "owner"; any other position
			// returns null.
			switch (position) {
			case 0:
				fragment = SocialHotFragment.newInstance("add_time");
				break;

			case 1:
				fragment = SocialHotFragment.newInstance("hot");
				break;

			case 2:
				fragment = SocialHotFragment.newInstance("owner");
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

}
