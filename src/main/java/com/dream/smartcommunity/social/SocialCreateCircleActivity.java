/*
 * Builds a screen for creating a circle, where the user enters a name and an introduction and
 * picks an image. Tapping the avatar opens ChangeIconActivity, and its answer starts either a
 * gallery pick or a camera capture. A gallery image is first copied to temp.jpg; both paths then
 * go to a crop activity that writes crop.jpg, which is decoded, shown and uploaded on a worker
 * thread. Each worker thread reports only through myHandler, posting show-dialog, toast and
 * dismiss messages that run on the UI thread. The static mTempFile is shared by these steps and is
 * repointed at each stage, so the order of the activity results decides which file it names.
 */
package com.dream.smartcommunity.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.ChangeIconActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 创建圈子
 */
public class SocialCreateCircleActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etName;
	private EditText etIntro;
	private TextView tvSave;
	private TextView tvAddress;
	private TextView tvType;
	/**
	 * Filled from the edit texts on save and also from the profile that GetPersonInfoThread writes
	 * from its worker thread.
	 */
	private String name;
	private String type;
	private String address;
	private String avatar;
	private String meIntro;

	private TextView tvBack;
	private TextView tvTitle;
	/**
	 * The `what` codes of messages that worker threads post to myHandler.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;
	private final static int ADD_SUCCESS = 5;
	private final static int UPLOAD_AVATAR_SUCCESS = 6;
	private ProgressDialog mProgressDialog;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; 0x66 is 102
	 * and 0x0C is 12, so they cannot clash with the 3021–3024 image codes.
	 */
	private final static int REQUEST_CHANGE_ICON = 0x66;
	private final static int REQUEST_SET_MALE = 0x0C;
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	private final static int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;
	private final static int CAMERA_WITH_DATA = 3023;
	private final static int PHOTO_CROP_REQUEST = 3024;
	/**
	 * Resolved once, when the class loads, from the external storage root; temp.jpg, crop.jpg and
	 * the timestamped camera files are all created here.
	 */
	private final static File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Points first at temp.jpg for a gallery copy, then getCropImageIntent repoints it at crop.jpg
	 * before the crop starts, so when the crop returns it names the cropped output.
	 */
	private static File mTempFile;
	/**
	 * Set by doTakePhoto and read again when CAMERA_WITH_DATA returns, to hand the captured file
	 * to the crop step.
	 */
	private static File mCurrentPhotoFile;
	private CircleImageView circleImageView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_create_circle_activity);
		initViews();
		// Runs the profile request off the main thread; myHandler is set up during field
		// initialisation, so it already exists when this thread posts to it.
		new GetPersonInfoThread().start();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Only back, save and the avatar get click listeners; the address and type views are
		// looked up but not made clickable.
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("创建圈子");
		etName = (EditText) findViewById(R.id.edittext_name);
		etIntro = (EditText) findViewById(R.id.edittext_intro);
		tvSave = (TextView) findViewById(R.id.textview_save);
		tvAddress = (TextView) findViewById(R.id.textview_address);
		tvType = (TextView) findViewById(R.id.textview_type);
		circleImageView = (CircleImageView) findViewById(R.id.imageview_avatar);
		tvSave.setOnClickListener(this);
		circleImageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_save:
				// Both fields are read before either is checked, and the name is checked first, so
				// with both empty only the name prompt appears.
				name = etName.getText().toString();
				meIntro = etIntro.getText().toString();
				if (TextUtils.isEmpty(name)) {
					Utils.showToast(this, "请填写圈名称");
					return;
				}
				if (TextUtils.isEmpty(meIntro)) {
					Utils.showToast(this, "请填写圈介绍");
					return;
				}

				break;
			case R.id.textview_back:
				this.finish();
				break;
			// ChangeIconActivity's choice comes back through onActivityResult as
			// REQUEST_CHANGE_ICON.
			case R.id.imageview_avatar:
				Intent intent = new Intent();
				intent.setClass(this, ChangeIconActivity.class);
				this.startActivityForResult(intent, REQUEST_CHANGE_ICON);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转回调函数
	 */
	@Override
	protected void onActivityResult(int ret, int result, Intent data) {
		try {
			// Any result other than RESULT_OK, such as a cancel, is dropped here, so the inner
			// RESULT_OK checks always pass; the outer catch logs failures such as a null data
			// Intent instead of crashing.
			if (Activity.RESULT_OK == result) {
				switch (ret) {
				case PHOTO_PICKED_WITH_DATA:
					if (result == RESULT_OK) {
						if (data != null) {
							try {
								// The picked content Uri is copied into PHOTO_DIR/temp.jpg, and
								// the crop is started on that file's Uri.
								Uri mTempUri = data.getData();
								if (mTempUri != null) {
									mTempFile = new File(PHOTO_DIR
											+ "/temp.jpg");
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
									// Passing false leaves the original gallery image in place.
									savaPhotoFromUriToUri(this, mTempUri, mUri,
											false);
									doCropPhoto(mUri);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case REQUEST_CHANGE_ICON:
					// An extra value of 1 means gallery and 2 means camera; any other value starts
					// nothing.
					int returnresult = data.getExtras().getInt("changeicon");
					if (returnresult == 1) {
						doPickPhotoFromGallery();
					} else if (returnresult == 2) {
						doTakePhoto();
					}
					break;
				case PHOTO_CROP_REQUEST:
					if (result == RESULT_OK && data != null) {
						// mTempFile names crop.jpg at this point, so the same cropped file is both
						// shown and uploaded.
						mBitmap = BitmapFactory.decodeFile(mTempFile
								.toString());
						circleImageView.setImageBitmap(mBitmap);
						new UploadAvatarThread().start();
					}
					break;
				case PHOTO_PICKED_WITH_CAMERA_DATA:
					try {
						mBitmap = BitmapFactory.decodeFile(mTempFile
								.toString());
						circleImageView.setImageBitmap(mBitmap);
						new UploadAvatarThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case CAMERA_WITH_DATA:
					if (result == RESULT_OK) {
						// The camera wrote the full image into mCurrentPhotoFile through
						// EXTRA_OUTPUT, and that file becomes the crop input.
						doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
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

	/** 摄像头拍照处理 */
	protected void doTakePhoto() {
		// Creates an empty timestamped file and passes its file Uri as the capture output; if an
		// IOException occurs, the camera is never launched.
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			mCurrentPhotoFile.createNewFile();
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 构造拍照Intent,照片输出到指定文件 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The pattern yyyyMMddHHmmss gives a 14-digit name plus ".jpg"; two captures in the same
		// second get the same name, and createNewFile then returns false and keeps the existing
		// file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/** 相册选择图片处理 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 构造相册选择图片的Intent */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/** 保存来自于Uri的图片,按需删除原图片内容 */
	public static boolean savaPhotoFromUriToUri(Context context,
			Uri uriOrginal, Uri uriSave, boolean onResultDel) {
		boolean ret = false;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			AssetFileDescriptor afd = context.getContentResolver()
					.openAssetFileDescriptor(uriSave, "rw");
			fos = afd.createOutputStream();
			is = context.getContentResolver().openInputStream(uriOrginal);
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = is.read(buffer)) > 0) {
				fos.write(buffer, 0, n);
			}
			ret = true;
		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This runs in finally, so when onResultDel is true the original is deleted whether or
			// not the copy succeeded.
			if (onResultDel) {
				context.getContentResolver().delete(uriOrginal, null, null);
			}
		}
		return ret;
	}

	/** 启动图片裁剪 */
	private void doCropPhoto(Uri uri) {
		try {
			Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, PHOTO_CROP_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 图片格式,大小等的设置 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		try {
			mTempFile = new File(PHOTO_DIR + "/crop.jpg");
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
			// Requests a 1:1 crop scaled to 300 × 300 pixels and saved as JPEG into crop.jpg.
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

	/**
	 * 消息处理机制
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped before a new one is made, so at
					// most one progress dialog is shown at a time.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							SocialCreateCircleActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The reference is kept after dismissal; the next SHOW_PROGRESS_DIALOG
					// replaces it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// A null msg.obj throws here, and the exception is caught and logged, so no
					// toast appears.
					Utils.showToast(SocialCreateCircleActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 获取个人资料
	 */
	private class GetPersonInfoThread extends Thread {
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String error = null;
			boolean success = false;
			try {
				// If the device is offline, the thread posts a toast and a dismiss and stops; an
				// exception from the check itself is only logged, and the request goes ahead.
				boolean isNetWorkStatus = Utils
						.getNetWorkStatus(SocialCreateCircleActivity.this);
				if (!isNetWorkStatus) {
					error = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = error;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String ret = WrapperInterFace.userInfo(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken());
				// An empty response leaves success false and error null, so the failure toast
				// carries null and is dropped in handleMessage.
				if (!TextUtils.isEmpty(ret)) {
					JSONObject jsonObject = new JSONObject(ret);
					int status = jsonObject.getInt("status");
					// A status of 0 marks success, and nick_name, intro and portrait are copied
					// into name, meIntro and avatar.
					if (status == 0) {
						success = true;
						JSONObject jsonObjectResult = jsonObject
								.optJSONObject("result");
						name = jsonObjectResult.optString("nick_name");
						jsonObjectResult.optString("birthday");
						meIntro = jsonObjectResult.optString("intro");
						avatar = jsonObjectResult.optString("portrait");
						jsonObjectResult.optString("sex");
					} else {
						error = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = getString(R.string.error_unknow);
			}
			if (success) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = error;
				myHandler.sendMessage(msg2);
			}
			// Dismiss is always posted last, so the handler processes the result message before
			// it.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 更新个人资料
	 */
	private class UpdatePersonInfoThread extends Thread {
		/**
		 * Uses the same show, network-check and dismiss sequence as GetPersonInfoThread.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String error = null;
			try {
				boolean isNetWorkStatus = Utils
						.getNetWorkStatus(SocialCreateCircleActivity.this);
				if (!isNetWorkStatus) {
					error = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = error;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String ret = "";
				if (!TextUtils.isEmpty(ret)) {
					JSONObject jsonObject = new JSONObject(ret);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						error = "修改成功!";
					} else {
						error = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = getString(R.string.error_unknow);
			}
			// The toast is posted whether or not the update succeeded; on a status of 0 its text
			// is the success message.
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = error;
			myHandler.sendMessage(msg2);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class UploadAvatarThread extends Thread {
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// Starts as the generic unknown-error text, so if no upload is attempted because the
			// file is missing, the toast shows that text.
			String error = getString(R.string.error_code_message_unknown);
			try {
				boolean isNetWorkStatus = Utils
						.getNetWorkStatus(SocialCreateCircleActivity.this);
				if (!isNetWorkStatus) {
					error = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = error;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				if (mTempFile.exists()) {
					// The upload query carries the user id, the access token and type=photo.
					String uri = "https://www.upload-host.example/common/upload/"
							+ "?user_id="
							+ MyApplication.user.getUid()
							+ "&access_token="
							+ MyApplication.user.getAccessToken()
							+ "&type=photo";
					JSONObject jsonObject = new JSONObject(Utils.uploadFile2(uri,
							mTempFile.getAbsolutePath(), null));
					// A status of 0 in the response to uploadFile2 marks success; otherwise the
					// server's error text is shown.
					if (jsonObject.getInt("status") == 0) {
						isSuccess = true;
					} else {
						error = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// getMessage can be null, and a null message ends the same way as a null error in
				// handleMessage.
				error = e.getMessage();
			}
			if (isSuccess) {
				myHandler.sendEmptyMessage(UPLOAD_AVATAR_SUCCESS);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = error;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
