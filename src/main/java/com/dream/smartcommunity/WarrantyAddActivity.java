/*
 * Lets a resident fill in and submit a repair request with a community, repair type, description,
 * contact name, phone, address and optional photos. Community and type come back from picker
 * activities as "label|id" strings. Photos come from the gallery or the camera, are cropped to a
 * 300x300 square and uploaded on a worker thread, and each returned server path is appended to
 * mListImage and shown in the horizontal gallery. Saving validates the form and then starts a
 * second worker thread that sends the fields plus the comma-joined image paths. Both threads
 * report back only by posting messages to myHandler, which touches the UI on the main thread.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarrantyAddActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvBack;
	private TextView tvTitle;
	/**
	 * Shows how many of the 500 description characters are left, updated by textWatcher.
	 */
	private TextView tvContentRemain;
	private TextView tvSave;
	private EditText etContent;
	private TextView tvCommunity;
	private TextView tvChangeCommunity;
	private TextView tvRepairType;
	private EditText etName;
	private EditText etPhone;
	private EditText etDetailAddress;
	private ImageView ivAddPic;
	private HorizontalListView galleryPic;

	/**
	 * Form values copied from the inputs when Save is tapped, then read by AddWarrantyThread on
	 * its worker thread.
	 */
	private String content;
	/**
	 * repairType and communityId are set only from picker results (the part after "|"), so they
	 * stay null until the user picks each one.
	 */
	private String repairType;
	private String communityId;
	private String name;
	private String phone;
	private String detailAddress;

	/**
	 * Created lazily on the first REFRESH_PIC_VIEW message and reused after that.
	 */
	private FriendAdapter friendAdapter;
	private ProgressDialog mProgressDialog;

	private static final int REQUEST_CHANGE_ICON = 102;
	private static final int REQUEST_SET_MALE = 12;
	/**
	 * These values are message codes for myHandler; REFRESH_VIEW is also reused as the request
	 * code for the repair-type picker.
	 */
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int REFRESH_VIEW = 1;
	private static final int ADD_SUCCESS = 5;
	private static final int REFRESH_PIC_VIEW = 6;

	/**
	 * Server paths of uploaded photos, shown by FriendAdapter and joined into the submit request;
	 * additions and removals both run on the main thread.
	 */
	private List<ConvenienceImage> mListImage = new ArrayList<ConvenienceImage>();
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_CROP_REQUEST = 3024;
	/**
	 * Folder that holds the camera output file and the temp.jpg and crop.jpg working files.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Static, so the file paths outlive the activity instance; mTempFile first points at the
	 * gallery copy temp.jpg and is then reassigned to crop.jpg by getCropImageIntent, which the
	 * upload thread reads.
	 */
	private static File mCurrentPhotoFile;
	private static File mTempFile;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warranty_add_activity);
		initViews();

		// The try keeps the screen usable when no logged-in user or phone is available, leaving
		// the phone field empty.
		try {
			etPhone.setText(MyApplication.user.getPhone());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("报修详情");
		tvContentRemain = (TextView) findViewById(R.id.textview_content_remain);
		tvSave = (TextView) findViewById(R.id.textview_save);
		etContent = (EditText) findViewById(R.id.edittext_content);
		tvCommunity = (TextView) findViewById(R.id.textview_estate);
		tvChangeCommunity = (TextView) findViewById(R.id.textview_change_estate);
		tvRepairType = (TextView) findViewById(R.id.textview_type);
		etName = (EditText) findViewById(R.id.edittext_name);
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		etDetailAddress = (EditText) findViewById(R.id.edittext_detail_address);
		ivAddPic = (ImageView) findViewById(R.id.imageview_add_pic);
		galleryPic = (HorizontalListView) findViewById(R.id.gallery_pic);

		etContent.addTextChangedListener(textWatcher);
		tvSave.setOnClickListener(this);
		tvChangeCommunity.setOnClickListener(this);
		tvRepairType.setOnClickListener(this);
		ivAddPic.setOnClickListener(this);

		// Tapping a thumbnail asks for confirmation and then removes that entry; the position is
		// captured at tap time.
		galleryPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					new AlertDialog.Builder(WarrantyAddActivity.this)
							.setTitle("提示")
							.setMessage("确定要删除这种图片吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												mListImage.remove(position);
												// Sent without an obj, so the handler only redraws
												// and nothing is appended.
												myHandler
														.sendEmptyMessage(REFRESH_PIC_VIEW);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).setNegativeButton("取消", null).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Counts every character, so with 12 typed the label reads "488/500".
				int length = s.toString().length();
				tvContentRemain.setText(new StringBuilder().append(500 - length)
						.append("/500").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_save:
				content = etContent.getText().toString();
				name = etName.getText().toString();
				phone = etPhone.getText().toString();
				detailAddress = etDetailAddress.getText().toString();

				// Checks run in order and only the first failing one is reported; e.g. with no
				// community and no name, only the community prompt shows, and the phone format
				// check runs only when every field is filled.
				if (TextUtils.isEmpty(communityId)) {
					Utils.showToast(this, "请选择小区");
				} else if (TextUtils.isEmpty(repairType)) {
					Utils.showToast(this, "请选择报修类型");
				} else if (TextUtils.isEmpty(content)) {
					Utils.showToast(this, "请填写报修内容");
				} else if (TextUtils.isEmpty(name)) {
					Utils.showToast(this, "请输入联系人");
				} else if (TextUtils.isEmpty(phone)) {
					Utils.showToast(this, "请输入电话");
				} else if (TextUtils.isEmpty(detailAddress)) {
					Utils.showToast(this, "请输入详细地址");
				} else if (!Utils.isMobileNum(phone)) {
					Utils.showToast(this, "手机号码不合法");
				} else {
					// Runs with the field snapshots taken just above.
					new AddWarrantyThread().start();
				}
				break;
			case R.id.textview_type:
				Intent intent = new Intent();
				intent.setClass(this, RepairTypePickerCustomActivity.class);
				startActivityForResult(intent, REFRESH_VIEW);
				break;
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_change_estate:
				Intent intent2 = new Intent();
				intent2.setClass(this, PropertyPickerCustomActivity.class);
				// Request code 2 is matched by the literal case 2 in onActivityResult.
				startActivityForResult(intent2, 2);
				break;
			case R.id.imageview_add_pic:
				Intent intent3 = new Intent();
				intent3.setClass(this, ChangeIconActivity.class);
				// The chooser returns an int extra "changeicon": 1 for gallery, 2 for camera.
				startActivityForResult(intent3, REQUEST_CHANGE_ICON);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled or failed results are ignored for every request code.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case REFRESH_VIEW:
					String content = data
							.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose picktype->" + content);
					// split takes a regex, so "|" must be escaped; "Plumbing|7" gives label
					// "Plumbing" and id "7".
					String[] details = content.split("\\|");
					tvRepairType.setText(details[0]);
					repairType = details[1];
					break;
				case 2:
					String content2 = data
							.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose community->" + content2);
					String[] details2 = content2.split("\\|");
					tvCommunity.setText(details2[0]);
					communityId = details2[1];
					break;
				case REQUEST_CHANGE_ICON:
					// 1: pick from gallery, 2: take a new photo
					int returnresult = data.getExtras().getInt("changeicon");
					if (returnresult == 1) {
						doPickPhotoFromGallery();
					} else if (returnresult == 2) {
						doTakePhoto();
					}
					break;
				case PHOTO_PICKED_WITH_DATA:
					if (resultCode == RESULT_OK) {
						if (data != null) {
							try {
								// The picked content Uri is copied into a freshly recreated
								// temp.jpg, and the crop step is started on that local file Uri.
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
				case PHOTO_PICKED_WITH_CAMERA_DATA:
					try {
						mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
						new UploadAvatarThread().start();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					break;
				case CAMERA_WITH_DATA:
					if (resultCode == RESULT_OK) {
						// The camera wrote the full photo to mCurrentPhotoFile through
						// EXTRA_OUTPUT, so that file is cropped next.
						doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
					}
					break;
				case PHOTO_CROP_REQUEST:
					if (resultCode == RESULT_OK) {
						if (data != null) {
							// mTempFile now points at crop.jpg, where the crop activity wrote its
							// output; the upload thread reads that file.
							mBitmap = BitmapFactory.decodeFile(mTempFile
									.toString());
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
	 * The target file gets a timestamp name and is created before the camera starts, so
	 * EXTRA_OUTPUT points at an existing path.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			mCurrentPhotoFile.createNewFile();
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Camera capture intent that tells the camera to write the full-size image to f instead of
	 * returning a thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(f));
		return intent;
	}

	/**
	 * Items are plain positions into mListImage; each row loads its image by prefixing the stored
	 * relative path with the service host, with a placeholder drawable for loading and failure.
	 */
	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListImage == null ? 0 : mListImage.size();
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
		public View getView(int mPosition, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.list_item_convenience_detail_image, null);
			}
			// A new holder is built on every call and is not stored on the view, so findViewById
			// runs each time.
			HolderView holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_pic);

			try {
				final ConvenienceImage convenienceService = mListImage
						.get(mPosition);
				ImageLoader.getInstance().displayImage("http://www.community-service.example/"
						+ convenienceService.getUrl(),
						holderView.mImageViewPic,
						ImageLoadOptions
								.getOptions(R.drawable.warranty_item_icon));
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
	 * Second-resolution name of 14 digits plus ".jpg", so two captures in the same second share a
	 * name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return new StringBuilder().append(dateFormat.format(date))
				.append(".jpg").toString();
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Copies inputUri to outputUri in 16 KiB chunks until read returns 0 or -1, and returns false
	 * if an IOException interrupts the copy; when deleteAfterSave is true the source is deleted
	 * through the content resolver even after a failure.
	 */
	public static boolean savaPhotoFromUriToUri(Context context,
			Uri inputUri, Uri outputUri, boolean deleteAfterSave) {

		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		boolean bret = true;

		try {
			fileOutputStream = (FileOutputStream) context
					.getContentResolver()
					.openAssetFileDescriptor(outputUri, "rw")
					.createOutputStream();
			inputStream = context.getContentResolver()
					.openInputStream(inputUri);

			byte[] buffer = new byte[16 * 1024];
			int count = 0;
			int n = 0;
			while ((n = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, n);
				count += n;
			}
		} catch (IOException ioe) {
			bret = false;
		} finally {
			try {
				inputStream.close();
				fileOutputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (deleteAfterSave) {
				context.getContentResolver().delete(inputUri, null, null);
			}
		}

		return bret;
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
	 * Recreates an empty crop.jpg, points mTempFile at it and asks for a 1:1 crop scaled to
	 * 300x300 JPEG written there; returns null if preparing the file throws, and doCropPhoto's
	 * catch then absorbs the failed start.
	 */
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
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);
			intent.putExtra("nofacedetection", true);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Runs on the main thread; both worker threads change the UI only through the messages handled
	 * here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SUCCESS:
				try {
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(WarrantyAddActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Any dialog already open is dismissed and replaced, so at most one progress dialog is
			// tracked.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							WarrantyAddActivity.this, (String) msg.obj);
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
			case REFRESH_PIC_VIEW:
				try {
					// The upload thread passes its list of new images here; delete requests carry
					// no list and only trigger a redraw.
					if (msg.obj instanceof List) {
						mListImage.addAll((List<ConvenienceImage>) msg.obj);
					}
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						galleryPic.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}

					// The gallery is hidden once the last image is removed.
					if (mListImage != null && mListImage.size() > 0) {
						galleryPic.setVisibility(View.VISIBLE);
					} else {
						galleryPic.setVisibility(View.GONE);
					}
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
	 * Shows progress, checks the network, posts mTempFile as a photo upload and, when the JSON
	 * status is 0, wraps the first returned "path" as a new image. Every path ends with
	 * DISMISS_PROGRESS_DIALOG.
	 */
	private class UploadAvatarThread extends Thread {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);

			try {
				boolean networkAvailable = Utils
						.getNetWorkStatus(WarrantyAddActivity.this);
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

			// Stays false if mTempFile is missing or the response is empty, and the toast then
			// shows the default unknown-error text.
			boolean isSuccess = false;
			List<ConvenienceImage> uploaded = new ArrayList<ConvenienceImage>();
			try {
				if (mTempFile.exists()) {
					String result = Utils.uploadFile2(
							"https://www.community-service.example/common/upload/?user_id="
									+ MyApplication.user.getUid()
									+ "&access_token="
									+ MyApplication.user.getAccessToken()
									+ "&type=photo", mTempFile.getAbsolutePath(),
							null);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// Status 0 counts as success even if "result" is empty, in which case an
						// empty list is posted and nothing is added.
						if (status == 0) {
							isSuccess = true;
							JSONArray jsonArrayResult = jsonObject
									.getJSONArray("result");
							if (jsonArrayResult != null
									&& jsonArrayResult.length() > 0) {
								JSONObject jsonObjectResult = (JSONObject) jsonArrayResult
										.get(0);
								String avatar = jsonObjectResult
										.optString("path");
								ConvenienceImage convenienceImage = new ConvenienceImage();
								convenienceImage.setUrl(avatar);
								uploaded.add(convenienceImage);
							}

						} else {
							message = jsonObject.getString("error");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception text replaces any earlier error message for the toast.
				message = e.getMessage();
			}

			if (isSuccess) {
				myHandler.obtainMessage(REFRESH_PIC_VIEW, uploaded).sendToTarget();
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
	 * Sends the saved form and image paths; on status 0 the handler sets RESULT_OK and closes the
	 * screen, otherwise the server "error" text or a generic message is toasted.
	 */
	private class AddWarrantyThread extends Thread {

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = null;
			boolean success = false;

			try {
				boolean networkAvailable = Utils
						.getNetWorkStatus(WarrantyAddActivity.this);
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
				// Comma-joins the paths, e.g. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg", and gives ""
				// when no photos were added.
				String images = "";
				for (int i = 0; i < mListImage.size(); i++) {
					ConvenienceImage convenienceImage = mListImage.get(i);
					if (!TextUtils.isEmpty(images)) {
						images = new StringBuilder().append(images)
								.append(",").toString();
					}
					images = new StringBuilder().append(images)
							.append(convenienceImage.getUrl()).toString();
				}

				String result = WrapperInterFace.eventUserAdd(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), repairType,
						communityId, content, phone, name, detailAddress,
						images);
				// An empty response leaves success false and message null.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						success = true;
					} else {
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			if (success) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// Sent after ADD_SUCCESS as well, so the dialog is closed before the activity
			// finishes.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

}
