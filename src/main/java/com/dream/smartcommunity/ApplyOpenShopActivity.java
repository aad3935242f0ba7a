/*
 * Collects an application to open a shop from typed contact fields, a region, a shop category and
 * a map location chosen in child activities, and two uploaded images. Pickers are started from
 * onClick with request codes, and their answers come back through onActivityResult, which stores
 * ids, coordinates and labels in fields. An image goes from gallery or camera to the system crop
 * screen and then to UploadAvatarThread, which stores the server path in image1Url or image2Url
 * according to choosePicPosition. Submission starts ApplyOpenStoreThread only after every required
 * value is present. Both worker threads reach the UI only by sending messages to myHandler, which
 * shows or dismisses the progress dialog, shows toasts and finishes the activity.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyOpenShopActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvBack, tvTitle,tvCountry, tvType, tvApply,tvCompanyAddress;
	private EditText etName, etPhone, etIdCard, etDetailAddress, etShopName;
	private ImageView ivZhengjian, ivZhizhao;
	/**
	 * Form state filled by onActivityResult, onClick and the upload thread and read at submission;
	 * all start empty except districtId, which starts null, and TextUtils.isEmpty treats the two
	 * alike.
	 */
	private String name = "", phone = "", idCard = "", detailAddress = "",
			shopName = "" ,shopTypeId = "" ,lat="" ,lng="" ,address="",image1Url = "" ,image2Url="", districtId;

	private Bitmap mBitmap;
	/**
	 * Image slot the current pick targets: 1 means the ivZhengjian view and image1Url, any other
	 * value the ivZhizhao view and image2Url. It is read again when the crop returns and when the
	 * upload finishes, so it must not change in between.
	 */
	private int choosePicPosition = 1;
	/**
	 * Message codes understood by myHandler; worker threads send these instead of touching views
	 * themselves.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int ADD_SUCCESS = 5;
	private static final int DELETE_SUCCESS = 7;
	private final static int REQUEST_CHANGE_ICON = 102;
	// 请求拍照
	private static final int CAMERA_WITH_DATA = 3023;
	// 请求相册
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	// 照片的缩放
	private static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;
	// 照片库存放的目录
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	// 请求剪切照片
	private static final int PHOTO_CROP_REQUEST = 3024;
	private ProgressDialog mProgressDialog;
	/**
	 * Shared by the photo steps: mCurrentPhotoFile receives the camera output, while mTempFile is
	 * first the gallery copy and is then reassigned by getCropImageIntent to the crop output,
	 * which is the file previewed and uploaded.
	 */
	private static File mCurrentPhotoFile;// 照相机拍照得到的图片
	private static File mTempFile;

	// use myHandler to manager all UI update from threads
	private Handler myHandler = new Handler() {
		// Runs on the looper the handler was bound to when the activity's fields were initialised,
		// the main thread, so views may be touched here; each case catches its own exceptions and
		// only prints them.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// Any existing dialog is dismissed and dropped first, so two show messages in
					// a row leave a single dialog on screen.
					mProgressDialog = Utils.getProgressDialog(
							ApplyOpenShopActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE: {
				try {
					// toString is called on msg.obj, so senders must supply non-null text for a
					// toast to appear.
					Utils.showToast(ApplyOpenShopActivity.this, msg.obj
							.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case ADD_SUCCESS:
				try {
					// RESULT_OK is handed to the calling activity before this one closes.
					ApplyOpenShopActivity.this.setResult(RESULT_OK);
					ApplyOpenShopActivity.this.finish();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			case DELETE_SUCCESS:
				try {
					ApplyOpenShopActivity.this.setResult(RESULT_OK);
					ApplyOpenShopActivity.this.finish();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apply_open_shop_activity);
		initViews();
	}

	private void initViews() {
		// The title is set in code; back, apply, the three picker labels and both image views all
		// send taps to onClick.
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);		
		tvBack.setOnClickListener(this);
		tvTitle.setText("申请开店");
		
		tvCountry = (TextView) findViewById(R.id.textview_country);
		tvType = (TextView) findViewById(R.id.textview_type);
		tvApply = (TextView) findViewById(R.id.textview_apply);
		
		etName = (EditText) findViewById(R.id.edittext_name);
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		etIdCard = (EditText) findViewById(R.id.edittext_id_card);
		etDetailAddress = (EditText) findViewById(R.id.edittext_detail_address);
		etShopName= (EditText) findViewById(R.id.edittext_shop_name);
		
		tvCompanyAddress = (TextView) findViewById(R.id.textview_company_address);
		
		ivZhengjian = (ImageView) findViewById(R.id.imageview_zhengjian);
		ivZhizhao = (ImageView) findViewById(R.id.imageview_zhizhao);
		
		tvApply.setOnClickListener(this);
		tvCountry.setOnClickListener(this);
		tvType.setOnClickListener(this);
		tvCompanyAddress.setOnClickListener(this);
		ivZhengjian.setOnClickListener(this);
		ivZhizhao.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		try {
			// One Intent is reused per tap; request codes are 1 for region, 3 for category, 4 for
			// map location and REQUEST_CHANGE_ICON for an image, and each answer returns to
			// onActivityResult under the same code.
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.textview_country:
				intent.setClass(ApplyOpenShopActivity.this, CountryPickerCustomActivity.class);		
				startActivityForResult(intent, 1);
				break;		
			case R.id.textview_type:
				intent.setClass(ApplyOpenShopActivity.this, CompanyTypePickerCustomActivity.class);
				// The category picker receives the current districtId, which is still null if no
				// region has been chosen.
				intent.putExtra(CommunityPickerCustomActivity.INTENT_KEY_DISTRICT_ID, districtId);
				startActivityForResult(intent, 3);
				break;
			
			case R.id.textview_company_address:
				intent.setClass(ApplyOpenShopActivity.this, CompanyPositionChooseMapActivity.class);
				startActivityForResult(intent, 4);
				break;

			case R.id.imageview_zhengjian:
				// The slot is remembered before leaving, because the result path has no other way
				// to know which image was tapped.
				choosePicPosition = 1;				
			    intent.setClass(ApplyOpenShopActivity.this, ChangeIconActivity.class);
				startActivityForResult(intent, REQUEST_CHANGE_ICON);							
				break;
			case R.id.imageview_zhizhao:
				choosePicPosition = 2;				
			    intent.setClass(ApplyOpenShopActivity.this, ChangeIconActivity.class);
				startActivityForResult(intent, REQUEST_CHANGE_ICON);							
				break;
			case R.id.textview_apply:
				// Text fields are read only at submit time, so edits made after earlier picks are
				// included.
				name=etName.getText().toString();
				phone=etPhone.getText().toString();
				idCard=etIdCard.getText().toString();
				shopName=etShopName.getText().toString();
				detailAddress=etDetailAddress.getText().toString();
				
				// Checks run in a fixed order; the first missing item shows one toast and breaks
				// out of the switch, so the thread is not started.
				if(TextUtils.isEmpty(districtId))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请选择地区");
					break;
				}
				if(TextUtils.isEmpty(phone))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请填写联系电话");
					break;
				}
				if(TextUtils.isEmpty(name))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请填写姓名");
					break;
				}
				if(TextUtils.isEmpty(idCard))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请填写身份证");
					break;
				}
				if(TextUtils.isEmpty(detailAddress))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请填写详细地址");
					break;
				}
				if(TextUtils.isEmpty(shopName))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请填写店铺名称");
					break;
				}
				// lat and lng are set only by the map result, and both must be present.
				if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lng))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请选择商家位置");
					break;
				}
				if(TextUtils.isEmpty(shopTypeId))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请选择所属分类");
					break;
				}
				// The URLs are filled only after a successful upload, so a previewed image whose
				// upload failed still blocks submission.
				if(TextUtils.isEmpty(image1Url))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请上传证件");
					break;
				}
				if(TextUtils.isEmpty(image2Url))
				{
					Utils.showToast(ApplyOpenShopActivity.this,"请上传执照");
					break;
				}
				
				
				// All checks passed; the network call runs off the main thread.
				new ApplyOpenStoreThread().start();				
				break;			
			case R.id.textview_back:
				finish();
				break;
			
			case R.id.textview_residential_name:

				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(ApplyOpenShopActivity.this, "请先选择地区");
					break;
				}

				intent.setClass(ApplyOpenShopActivity.this,
						CommunityPickerCustomActivity.class);
				intent.putExtra(
						CommunityPickerCustomActivity.INTENT_KEY_DISTRICT_ID,
						districtId);
				startActivityForResult(intent, 2);

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 try {
			// Any result other than RESULT_OK is ignored, which leaves earlier selections
			// unchanged.
			if (RESULT_OK == resultCode) {
			 switch (requestCode) {
			 case 1:
				String address=data.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
				LogUtils.logDebug("***choose address->"+address);
				// The region answer is split on a literal pipe, escaped because split takes a
				// regex: "A|B|C|12" shows "ABC" and stores districtId "12". Fewer than four parts
				// throws, and the outer catch leaves the previous selection in place.
				String[] detailInfo = address.split("\\|");					
				tvCountry.setText(detailInfo[0]+detailInfo[1]+detailInfo[2]);
				districtId=detailInfo[3];
				break;	
				
			 case 3:
				String type = data.getStringExtra(CompanyTypePickerCustomActivity.INTENT_KEY_EXTRA);
				LogUtils.logDebug("***choose company type->"+type);
				// Part 1 is displayed and part 2 becomes the id: "x|Food|7" shows "Food" and sets
				// shopTypeId to "7".
				String[] detailInfo2 = type.split("\\|");					
				tvType.setText(detailInfo2[1]);
				shopTypeId=detailInfo2[2];
				break;
				
			case 4:
				String companyAddress = data.getStringExtra(CompanyPositionChooseMapActivity.INTENT_KEY_ADDRESS);
				lat = data.getStringExtra(CompanyPositionChooseMapActivity.INTENT_KEY_LAT);
				lng = data.getStringExtra(CompanyPositionChooseMapActivity.INTENT_KEY_LNG);
				// The full address is kept for submission; only the label is shortened below.
				// Submission sends this map address, while the typed detailAddress is only
				// validated.
				this.address = companyAddress;
				
				// show only the part after the county or district
				if(!TextUtils.isEmpty(companyAddress)&&companyAddress.contains("县"))
					 companyAddress=companyAddress.substring(companyAddress.indexOf("县")+1);
				else if(!TextUtils.isEmpty(companyAddress)&&companyAddress.contains("区"))
					 companyAddress=companyAddress.substring(companyAddress.indexOf("区")+1);
				 
				// For example, "甲市乙区丙路1号" is labelled "丙路1号"; an address holding neither character
				// is shown whole.
				tvCompanyAddress.setText(companyAddress);
				break;
				
				
						
			case REQUEST_CHANGE_ICON:
				// ChangeIconActivity answers 1 for the gallery and 2 for the camera; any other
				// value starts nothing.
				int returnresult = data.getExtras().getInt("changeicon");
				if (returnresult == 1) {
					doPickPhotoFromGallery();

				} else if (returnresult == 2) {
					doTakePhoto();
				}

				break;
			case PHOTO_PICKED_WITH_DATA:// 处理相册
				if (resultCode == RESULT_OK) {
					if (data != null) {
						try {
							Uri mTempUri = data.getData();
							if (mTempUri != null) {
								// The picked content is copied to a fixed temp.jpg, which replaces
								// the previous copy, so the crop screen gets a file URI; the
								// copy's boolean result is not checked.
								mTempFile = new File(PHOTO_DIR + "/temp.jpg");
								File mParentFile = new File(mTempFile
										.getParent());
								if (!mParentFile.exists()) {
									mParentFile.mkdirs();
								}
								if (mTempFile.exists()) {
									mTempFile.delete();
								}
								mTempFile.createNewFile();
								Uri mUri = Uri.fromFile(mTempFile);
								savaPhotoFromUriToUri(ApplyOpenShopActivity.this,
										mTempUri, mUri, false);
								// doCropPhoto then points mTempFile at the crop file, so temp.jpg
								// serves only as crop input.
								doCropPhoto(mUri);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
				break;

			case PHOTO_PICKED_WITH_CAMERA_DATA:

				// 返回图片为Uri类型获得路径
				try {
					// Decodes whatever file mTempFile currently points to and uploads it, the same
					// way as the crop result.
					mBitmap = BitmapFactory.decodeFile(mTempFile.toString());

					if (1 == choosePicPosition)
						ivZhengjian.setImageBitmap(mBitmap);
					else
						ivZhizhao.setImageBitmap(mBitmap);

					new UploadAvatarThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case CAMERA_WITH_DATA:
				if (resultCode == RESULT_OK) {
					try {
						LogUtils.logDebug("*****camera with data-current photo file exit="
								+ mCurrentPhotoFile.exists());
						// The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so that
						// file, not the returned data, is the crop input.
						doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case PHOTO_CROP_REQUEST:

				if (resultCode == RESULT_OK) {
					if (data != null) {
						// data is only checked for null, and the bitmap is read from the crop
						// file. The preview is shown before the upload, so it can appear even if
						// the upload later fails.
						mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
						if (1 == choosePicPosition)
							ivZhengjian.setImageBitmap(mBitmap);
						else
							ivZhizhao.setImageBitmap(mBitmap);

						new UploadAvatarThread().start();

					}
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
	

	/**
	 * do take photo
	 */
	protected void doTakePhoto() {
		// An empty timestamped file is created first so the camera has a target; an IOException
		// here means the camera is never started.
		try {
			// Launch camera to take photo
			PHOTO_DIR.mkdirs();// create folder on sdcard
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 是Intent中为指定data为EXTRA_OUTPUT时新建的用于保存照片的文件
			mCurrentPhotoFile.createNewFile();
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			LogUtils.logDebug("****do take photo--mcurrent photo file="
					+ mCurrentPhotoFile.exists());
			LogUtils.logDebug("****paht=" + mCurrentPhotoFile.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full image to f instead of returning it in the
		// result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * get photo file name
	 * 
	 * @return name
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// The name is a 14-digit local timestamp to the second plus ".jpg"; two shots within one
		// second share a file.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * pick photo from gallery
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return intent
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * @param context
	 * @param input
	 * @param output
	 * @param deleteAfterSave
	 * @return if is succcess
	 */
	public static boolean savaPhotoFromUriToUri(Context context, Uri input,
			Uri output, boolean deleteAfterSave) {
		// Copies in 16 KB chunks until read returns 0 or less. It returns true only if the loop
		// finishes without an IOException, and with deleteAfterSave the input is deleted in
		// finally even after a failed copy.
		boolean isSuccess = false;
		FileOutputStream fos = null;
		InputStream fin = null;
		try {
			fos = context.getContentResolver().openAssetFileDescriptor(output,
					"rw").createOutputStream();
			fin = context.getContentResolver().openInputStream(input);
			byte[] buffer = new byte[16 * 1024];
			int len = 0;
			while ((len = fin.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			isSuccess = true;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fin.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (deleteAfterSave) {
				context.getContentResolver().delete(input, null, null);
			}
		}
		return isSuccess;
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
	 * @param photoUri
	 * @return intent
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		try {
			// The crop output always goes to the same path under PersonInfoActivity's cache
			// directory and is recreated empty on each call; reassigning mTempFile here is what
			// later decoding and uploading rely on.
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

			intent = new Intent("com.android.camera.action.CROP", null);
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			// Requests a square crop scaled to 300x300 and saved as JPEG into mTempFile. If file
			// preparation throws, null is returned, and the catch in doCropPhoto absorbs the
			// failed start.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);
			intent.putExtra("nofacedetection", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}
	
				
	private class ApplyOpenStoreThread extends Thread
	{
		@Override
		public void run() {
			super.run();			
			
			// Sequence: show the progress dialog, check the network, submit, then report the
			// outcome; the dismiss message is always sent last.
			Message msg=new Message();
			msg.what=SHOW_PROGRESS_DIALOG;
			msg.obj=ApplyOpenShopActivity.this.getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);			
						
			String errorMessage=null;
			boolean isAddSuccess = false;
			try {
				
				boolean b = Utils.getNetWorkStatus(ApplyOpenShopActivity.this);
				// When offline, a toast and a dismiss are sent and the thread returns before any
				// request is made.
				if (!b) {
					errorMessage = ApplyOpenShopActivity.this
							.getString(R.string.connection_error);
					
					
					Message msg_2 = new Message();
					msg_2.what = SHOW_TOAST_MESSAGE;
					msg_2.obj = errorMessage;
					myHandler.sendMessage(msg_2);			

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					
					return;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// Sends the uid and token from MyApplication.user along with the form fields, the map
			// address, both uploaded paths and the coordinates.
			try {
				/**返回结果**/
				String result=WrapperInterFace.userStoreOpen(MyApplication.user.getUid(), MyApplication.user.getAccessToken(),
						shopName,idCard,name,shopTypeId,districtId,address,phone,image1Url,image2Url,lng,lat);
				
				/**返回处理**/
				if(!TextUtils.isEmpty(result))
				{
					JSONObject jsonObject=new JSONObject(result);
					// Status 0 means the application was accepted; other values carry their text
					// in "error". An empty response leaves errorMessage null.
					int status=jsonObject.getInt("status");		
					
					if(status==0)
					{
						isAddSuccess = true;						
						errorMessage = "添加成功！";					
					}		
					else
						errorMessage = jsonObject.getString("error");		
				}								
			} catch (Exception e) {

				e.printStackTrace();
				// Any network or parsing exception falls back to a generic error string.
				errorMessage = ApplyOpenShopActivity.this.getString(R.string.error_unknow);
			}
			
			/**add success,return**/
			if(isAddSuccess)
			{
				// On success the handler finishes the activity; otherwise the error text is shown
				// as a toast.
				myHandler.sendEmptyMessage(ADD_SUCCESS);			
			
			}
			else
			{
				/**show error**/				
				Message msg_2 = new Message();
				msg_2.what = SHOW_TOAST_MESSAGE;
				msg_2.obj = errorMessage;
				myHandler.sendMessage(msg_2);			

			}
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			
			
		}		
	}	
	/**
	 * web call for Upload Avatar
	 */

	private class UploadAvatarThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Uploads the current image, stores its server path in the chosen slot and then always
			// shows a toast and dismisses the dialog.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			// This default message stays if mTempFile is missing or the response is empty, so some
			// toast is always shown.
			String errorMsg = getString(R.string.error_code_message_unknown);

			try {
				boolean b = Utils
						.getNetWorkStatus(ApplyOpenShopActivity.this);
				if (!b) {
					errorMsg = ApplyOpenShopActivity.this
							.getString(R.string.connection_error);

					Message msg_2 = new Message();
					msg_2.what = SHOW_TOAST_MESSAGE;
					msg_2.obj = errorMsg;
					myHandler.sendMessage(msg_2);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			try {
				// The file uploaded is whichever one mTempFile points to when the thread runs; the
				// user id and token travel as query parameters along with type=photo.
				if (mTempFile.exists()) {
					String rspCode = Utils
							.uploadFile2(
									"https://www.shop-service.example/common/upload/?user_id="
											+ MyApplication.user.getUid()
											+ "&access_token="
											+ MyApplication.user
													.getAccessToken()
											+ "&type=photo",
									mTempFile.getAbsolutePath(), null);

					if (!TextUtils.isEmpty(rspCode)) {
						JSONObject jsonObject = new JSONObject(rspCode);
						int status = jsonObject.getInt("status");

						if (status == 0) {
							errorMsg = "上传成功!";

							// On status 0 the "path" of the first element in "result" is used; an
							// empty array still reports success but stores nothing.
							JSONArray jsonArrayResult = jsonObject
									.getJSONArray("result");

							if (jsonArrayResult != null
									&& jsonArrayResult.length() > 0) {
								JSONObject jsonResultChild = (JSONObject) jsonArrayResult
										.get(0);
								String avatar = jsonResultChild
										.optString("path");

								// choosePicPosition is read when the upload completes, not when
								// the thread started.
								if (1 == choosePicPosition)
									image1Url = avatar;
								else 
									image2Url = avatar;
							}
						} else {
							errorMsg = jsonObject.getString("error");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception's message becomes the toast text.
				errorMsg = e.getMessage();
			}

			Message msg_2 = new Message();
			msg_2.what = SHOW_TOAST_MESSAGE;
			msg_2.obj = errorMsg;
			myHandler.sendMessage(msg_2);

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
