/*
 * Form screen for publishing a new convenience-service listing or editing an existing one, chosen
 * by the "from" extra. onCreate reads the extras, and the service type decides which time rows
 * setView shows. Region, dates, hour range and photos are gathered through picker activities whose
 * replies arrive in onActivityResult. A photo goes gallery or camera, then crop, then upload.
 * Network work runs on plain threads that reach the UI only by posting messages to myHandler,
 * which shows or dismisses the progress dialog, toasts, refills fields, redraws the picture strip
 * or finishes. mListImage keeps a trailing placeholder (id "-1") drawn as the add-photo button;
 * uploads are inserted before it, and save sends every entry but the last.
 */
package com.dream.smartcommunity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.ConvenienceService;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.GalleryInScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity behind the form; it is its own click listener for back, region, start date, end date,
 * hour range and save, and onClick tells them apart by view id.
 */
public class MyConvenienceServiceAddActivity extends
		BaseRequestLoginActivity implements View.OnClickListener {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvCountry;
	private TextView tvServiceTime;
	private TextView tvPriceUnit;
	private TextView tvSave;
	private EditText etName;
	private EditText etPhone;
	private EditText etPrice;
	private EditText etDetailDescript;
	private EditText etDetailAddress;
	private EditText etTitle;
	private TextView tvServiceStartTime;
	private TextView tvServiceEndTime;

	private GalleryInScrollView galleryPic;
	private LinearLayout llServerStart;
	private LinearLayout llServerEnd;
	private LinearLayout llServerHour;

	private ProgressDialog mProgressDialog;

	/**
	 * Request code for ChangeIconActivity; its reply carries "changeicon", where 1 starts a
	 * gallery pick and 2 starts the camera.
	 */
	private static final int REQUEST_CHANGE_ICON = 102;
	/**
	 * Photos of the listing plus the trailing placeholder; the UI thread changes it, and the add
	 * and update threads read it to build the image string.
	 */
	private List<ConvenienceImage> mListImage = new ArrayList<ConvenienceImage>();
	/**
	 * Request code for the gallery pick; its reply is copied to temp.jpg and then cropped.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;
	/**
	 * Request code for the camera; its reply crops the file the camera wrote into
	 * mCurrentPhotoFile.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request code for the crop; its reply decodes mTempFile and starts the upload.
	 */
	private static final int PHOTO_CROP_REQUEST = 3024;
	// 照片存储目录
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * File handed to the camera as EXTRA_OUTPUT, kept so the CAMERA_WITH_DATA reply knows which
	 * file to crop.
	 */
	private static File mCurrentPhotoFile;
	/**
	 * Points first at temp.jpg, holding the copied gallery image, then at crop.jpg once
	 * getCropImageIntent runs; the crop reply and UploadAvatarThread read whichever it points to
	 * last.
	 */
	private static File mTempFile;
	private Bitmap mBitmap;

	// DATAS
	private String name = "";
	private String phone = "";
	private String title = "";
	private String detailAddress = "";
	private String price = "";
	private String detailDescript = "";
	private String priceUnit = "";
	private String serviceTime = "";

	/**
	 * Category id sent by the add request, taken from the passed category or, when editing, from
	 * the service.
	 */
	private String cateId = "";
	/**
	 * District id from the fourth field of the region picker reply, or from the service when
	 * editing; save refuses to go on while it is empty.
	 */
	private String districtId;
	/**
	 * Hour range text from the hour picker, sent unchanged; save requires it when type is 1.
	 */
	private String timeRange;
	/**
	 * Date parts from the date pickers; save checks only yearStart and yearEnd for emptiness, to
	 * tell whether a date was chosen.
	 */
	private String yearStart;
	private String monthStart;
	private String dayStart;
	private String yearEnd;
	private String monthEnd;
	private String dayEnd;
	/**
	 * Chosen start and end dates as epoch seconds in decimal text, compared with Long.parseLong on
	 * save and sent with the request.
	 */
	private String start = "";
	private String end = "";
	// 1=编辑，0=添加
	private int from = 0;
	/**
	 * Service type "0" to "3", used by setView for layout and by save for extra checks; both run
	 * it through Integer.parseInt.
	 */
	private String type = "0";
	/**
	 * Intent extra keys: "from" is an int, the category a Parcelable, the service a Serializable.
	 */
	public static String INTENT_KEY_FROM = "from";
	public static String INTENT_KEY_CONVENIENCE_CATEGORY = "convenience_category";
	public static String INTENT_KEY_CONVENIENCE_SERVICE = "convenience_service";
	private ConvenienceCategory convenienceCategory;
	private ConvenienceService convenienceService;
	/**
	 * Shared by both date replies, which set only year, month and day, so the time of day stays
	 * the one from creation and matches for start and end; picking the same day twice gives start
	 * equal to end, which save rejects.
	 */
	private Calendar calendar = Calendar.getInstance(); // 获取当前日期
	// 消息类型
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW = 1;
	private static final int ADD_SUCCESS = 5;
	private static final int REQUEST_SET_MALE = 12;
	private static final int REFRESH_PIC_VIEW = 6;

	/**
	 * Built on the first REFRESH_PIC_VIEW and told about changes on later ones.
	 */
	private FriendAdapter friendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read inside try, so a malformed extra leaves the fields null and the screen
		// opens as an empty form.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_convenience_service_add_activity);
		try {
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
			convenienceCategory = (ConvenienceCategory) getIntent()
					.getParcelableExtra(
							MyConvenienceServiceAddActivity.INTENT_KEY_CONVENIENCE_CATEGORY);
			convenienceService = (ConvenienceService) getIntent()
					.getSerializableExtra(
							MyConvenienceServiceAddActivity.INTENT_KEY_CONVENIENCE_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Binds the views; it has to run before the prefill below and before setView touch them.
		initViews();
		try {
			// Edit mode: fill the form at once from the passed object, then fetch the full record
			// from the server to refresh it.
			if (1 == from) {
				if (convenienceService != null) {
					etTitle.setText(convenienceService.getTitle());
					etPrice.setText(convenienceService.getPrice());
					etDetailAddress.setText(convenienceService.getAddress());
					etDetailDescript.setText(convenienceService.getContent());
					etName.setText(convenienceService.getContacts());
					etPhone.setText(convenienceService.getPhone());
					districtId = convenienceService.getDistriceId();
					cateId = convenienceService.getCateId();
					type = convenienceService.getType();
					// get data
					new GetConvenienceServiceDetailThread().start();
				}
			} else {
				// Add mode: category id and type come from the chosen category.
				if (convenienceCategory != null) {
					cateId = convenienceCategory.getId();
					type = convenienceCategory.getType();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Turns a missing type, or the text "null" from the server, into "0" so Integer.parseInt
		// in setView and in save does not throw.
		if (TextUtils.isEmpty(type) || "null".equalsIgnoreCase(type))
			type = "0";
		setView();

		// Appends the add-photo placeholder and has the handler build the adapter once the main
		// thread gets the message.
		if (mListImage == null)
			mListImage = new ArrayList<ConvenienceImage>();
		ConvenienceImage mImage = new ConvenienceImage();
		mImage.setId("-1");
		mListImage.add(mImage);
		myHandler.sendEmptyMessage(REFRESH_PIC_VIEW);
	}

	/**
	 * Looks up every view of the layout and registers this activity for the clickable ones.
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("发布便民信息");

		tvCountry = (TextView) findViewById(R.id.textview_country);
		tvServiceTime = (TextView) findViewById(R.id.textview_service_time);
		tvSave = (TextView) findViewById(R.id.textview_save);
		etName = (EditText) findViewById(R.id.edittext_name);
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		etPrice = (EditText) findViewById(R.id.edittext_price);
		etDetailDescript = (EditText) findViewById(R.id.edittext_detail_descript);
		etDetailAddress = (EditText) findViewById(R.id.edittext_detail_address);
		etTitle = (EditText) findViewById(R.id.edittext_title);
		tvPriceUnit = (TextView) findViewById(R.id.textview_price_unit);
		tvServiceStartTime = (TextView) findViewById(R.id.textview_service_start_time);
		tvServiceEndTime = (TextView) findViewById(R.id.textview_service_end_time);

		llServerStart = (LinearLayout) findViewById(R.id.linearlayout_star_time);
		llServerEnd = (LinearLayout) findViewById(R.id.linearlayout_end_time);
		llServerHour = (LinearLayout) findViewById(R.id.linearlayout_hour);

		galleryPic = (GalleryInScrollView) findViewById(R.id.gallery_pic);

		tvSave.setOnClickListener(this);
		tvCountry.setOnClickListener(this);
		tvServiceTime.setOnClickListener(this);
		tvServiceStartTime.setOnClickListener(this);
		tvServiceEndTime.setOnClickListener(this);
	}

	/**
	 * Type 0 hides the start, end and hour rows and the price unit; 1 hides the date rows, keeps
	 * the hour row and sets the unit to hour; 2 and 3 hide the hour row, keep the date rows and
	 * set the unit to day or month. Other values keep the layout as inflated.
	 */
	private void setView() {
		switch (Integer.parseInt(type)) {
		case 0:
			llServerStart.setVisibility(View.GONE);
			llServerEnd.setVisibility(View.GONE);
			llServerHour.setVisibility(View.GONE);
			tvPriceUnit.setVisibility(View.INVISIBLE);
			break;
		case 1:
			llServerStart.setVisibility(View.GONE);
			llServerEnd.setVisibility(View.GONE);
			tvPriceUnit.setText("小时");
			break;
		case 2:
			llServerHour.setVisibility(View.GONE);
			tvPriceUnit.setText("天");
			break;
		case 3:
			llServerHour.setVisibility(View.GONE);
			tvPriceUnit.setText("月");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Wrapped in try, so a parse failure during save is printed instead of ending the
		// activity.
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_country:
				// Region picker, request code 1; the reply sets tvCountry and districtId.
				Intent intent = new Intent();
				intent.setClass(MyConvenienceServiceAddActivity.this,
						CountryPickerCustomActivity.class);
				MyConvenienceServiceAddActivity.this.startActivityForResult(
						intent, 1);
				break;
			// Start date picker, request code 2.
			case R.id.textview_service_start_time:
				// 日期选择
				Intent intentDayFuture = new Intent();
				intentDayFuture.setClass(this,
						DayFuturePickerCustomActivity.class);
				this.startActivityForResult(intentDayFuture, 2);
				break;
			// End date picker, request code 3.
			case R.id.textview_service_end_time:
				// 日期选择
				Intent intentDayFuture1 = new Intent();
				intentDayFuture1.setClass(this,
						DayFuturePickerCustomActivity.class);
				this.startActivityForResult(intentDayFuture1, 3);
				break;
			// Hour range picker, request code 4.
			case R.id.textview_service_time:
				// 时间选择
				Intent intentTime = new Intent();
				intentTime.setClass(this, HourPickerCustomActivity.class);
				this.startActivityForResult(intentTime, 4);
				break;
			case R.id.textview_save:
				// Field values are copied into members here, so the background thread sends what
				// was on screen when save was pressed.
				name = etName.getText().toString();
				phone = etPhone.getText().toString();
				title = etTitle.getText().toString();
				detailAddress = etDetailAddress.getText().toString();
				price = etPrice.getText().toString();
				detailDescript = etDetailDescript.getText().toString();

				// Checks run in a fixed order and the first failure shows one toast; a later field
				// is checked only after every earlier one is filled.
				if (TextUtils.isEmpty(districtId)) {
					Utils.showToast(this, "请选择地区");
				} else if (TextUtils.isEmpty(phone)) {
					Utils.showToast(this, "请填写手机号码");
				} else if (TextUtils.isEmpty(name)) {
					Utils.showToast(this, "请填写联系人");
				} else if (TextUtils.isEmpty(title)) {
					Utils.showToast(this, "请填写标题");
				} else if (TextUtils.isEmpty(detailAddress)) {
					Utils.showToast(this, "请填写详细地址");
				} else if (TextUtils.isEmpty(detailDescript)) {
					Utils.showToast(this, "请填写详细描述");
				} else if (TextUtils.isEmpty(price)) {
					Utils.showToast(this, "请填写价格");
				} else {
					// Checks that depend on the type: 1 needs an hour range, 2 and 3 need both
					// dates with end later than start, and 0 needs neither.
					switch (Integer.parseInt(type)) {
					case 1:
						if (TextUtils.isEmpty(timeRange)) {
							Utils.showToast(this, "请选择服务时间");
							return;
						}
						break;
					case 2:
					case 3:
						if (TextUtils.isEmpty(yearStart)) {
							Utils.showToast(this, "请选择开始时间");
							return;
						}
						if (TextUtils.isEmpty(yearEnd)) {
							Utils.showToast(this, "请选择结束时间");
							return;
						}
						// Seconds are compared as numbers; equal dates fail because the shared
						// calendar keeps the same time of day for both.
						if (Long.parseLong(start) >= Long.parseLong(end)) {
							Utils.showToast(this, "结束时间必须晚于开始时间");
							return;
						}
						break;
					default:
						break;
					}
					// Two entries means at least one real photo besides the placeholder; with only
					// the placeholder the user is asked to add one.
					if (null != mListImage && mListImage.size() >= 2) {
						// The phone format is checked last, after the photo requirement.
						if (!Utils.isMobileNum(phone)) {
							Utils.showToast(this, "手机号码不合法");
						} else {
							// Editing updates the existing record; otherwise a new one is added.
							if (1 == from) {
								new UpdateConvenienceServiceThread()
										.start();
							} else {
								new AddConvenienceServiceThread()
										.start();
							}
						}
					} else {
						Utils.showToast(this, "请添加照片");
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Replies with any other result code, such as a cancelled picker, are ignored.
			if (RESULT_OK == resultCode) {
				String address;
				String[] datas;
				switch (requestCode) {
				// The region reply is a "|"-separated string: fields 0 to 2 are joined for display
				// and field 3 is the district id.
				case 1:
					address = data
							.getStringExtra(CountryPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose address->" + address);
					datas = address.split("\\|");
					tvCountry.setText(datas[0] + datas[1] + datas[2]);
					districtId = datas[3];
					break;
				case 2:
					// Date replies are read under RepairTypePickerCustomActivity's extra key and
					// split into year, month and day on "|".
					address = data
							.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose picktype->" + address);
					datas = address.split("\\|");
					tvServiceStartTime.setText(datas[0] + "-" + datas[1] + "-"
							+ datas[2]);
					yearStart = datas[0];
					monthStart = datas[1];
					dayStart = datas[2];
					// 将calendar的时间设置为所选日期
					calendar.set(Calendar.YEAR, Integer.parseInt(yearStart)); // 先设置年份
					// Calendar months count from 0, so a picked month of "3" becomes MONTH 2.
					calendar.set(Calendar.MONTH, Integer.parseInt(monthStart) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayStart));
					// Milliseconds divided by 1000 give epoch seconds, kept as text.
					start = calendar.getTimeInMillis() / 1000 + "";
					break;
				case 3:
					address = data
							.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose picktype->" + address);
					datas = address.split("\\|");
					tvServiceEndTime.setText(datas[0] + "-" + datas[1] + "-"
							+ datas[2]);
					yearEnd = datas[0];
					monthEnd = datas[1];
					dayEnd = datas[2];
					// 将calendar的时间设置为所选日期
					calendar.set(Calendar.YEAR, Integer.parseInt(yearEnd)); // 先设置年份
					calendar.set(Calendar.MONTH, Integer.parseInt(monthEnd) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayEnd));
					end = calendar.getTimeInMillis() / 1000 + "";
					break;
				// The hour range text is shown and stored as received, with no parsing.
				case 4:
					// 时间选择
					address = data
							.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose picktype->" + address);
					tvServiceTime.setText(address);
					timeRange = address;
					break;
				case REQUEST_CHANGE_ICON:
					int returnresult = data.getExtras().getInt("changeicon");
					if (returnresult == 1) {
						doPickPhotoFromGallery();
					} else if (returnresult == 2) {
						doTakePhoto();
					}
					break;
				// A gallery pick is copied into a fresh temp.jpg under PHOTO_DIR and that copy is
				// cropped, so the crop app works on a plain file.
				case PHOTO_PICKED_WITH_DATA: {
					if (resultCode != RESULT_OK || data == null)
						return;
					try {
						Uri mTempUri = data.getData();
						if (mTempUri != null) {
							mTempFile = new File(PHOTO_DIR + "/temp.jpg");
							File mParentFile = new File(mTempFile.getParent());
							if (!mParentFile.exists())
								mParentFile.mkdirs();
							// Deleting and recreating the file means the copy starts from an empty
							// file.
							if (mTempFile.exists()) {
								mTempFile.delete();
							}
							mTempFile.createNewFile();
							Uri mUri = Uri.fromFile(mTempFile);
							savaPhotoFromUriToUri(this, mTempUri, mUri, false);
							doCropPhoto(mUri);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The crop app wrote into mTempFile, which now points at crop.jpg; the file is
				// decoded and uploaded in the background.
				case PHOTO_CROP_REQUEST:
					if (resultCode == RESULT_OK && data != null) {
						mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
						new UploadAvatarThread().start();
					}
					break;
				case PHOTO_PICKED_WITH_CAMERA_DATA: {
					try {
						mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
						new UploadAvatarThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The camera wrote its image into mCurrentPhotoFile, which goes on to the crop
				// step.
				case CAMERA_WITH_DATA:
					if (resultCode == RESULT_OK)
						doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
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
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		// Creates the photo folder and a timestamped file and passes it as the camera output, so
		// the full-size image lands there and the CAMERA_WITH_DATA reply can crop it.
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			mCurrentPhotoFile.createNewFile();
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an image-capture intent that asks the camera app to write its result to the given
	 * file.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * Names the file after the current local time down to the second, with a .jpg suffix.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 选择图片库图片
	 * 
	 */
	protected void doPickPhotoFromGallery() {
		// If no app handles the pick intent, the ActivityNotFoundException is printed and nothing
		// happens.
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for any content of an image type, which lets the user choose the source app.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Copies the bytes behind AUri into BUri through the content resolver, opening the target in
	 * "rw" mode; returns true when the copy finishes, false on an IOException, and deletes the
	 * source afterwards if isDeleteA is set.
	 */
	public static boolean savaPhotoFromUriToUri(Context context, Uri AUri,
			Uri BUri, boolean isDeleteA) {
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			fileOutputStream = (FileOutputStream) context
					.getContentResolver().openAssetFileDescriptor(BUri, "rw")
					.createOutputStream();
			inputStream = context.getContentResolver()
					.openInputStream(AUri);
			// Copies 16 KB at a time; read gives -1 at end of stream, which ends the loop.
			byte[] buffer = new byte[16384];
			int count = 0;
			int n = 0;
			while ((n = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, n);
				count += n;
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				inputStream.close();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Sits in finally, so when asked the source is deleted whether or not the copy
			// succeeded.
			if (isDeleteA) {
				context.getContentResolver().delete(AUri, null, null);
			}
		}
	}

	/**
	 * 截取图片
	 * 
	 * @param uri
	 */
	private void doCropPhoto(Uri uri) {
		// Any failure building or starting the crop intent is printed, and no crop reply will
		// come.
		try {
			final Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, PHOTO_CROP_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * As a side effect points mTempFile at a freshly emptied crop.jpg, which the crop app fills
	 * and the PHOTO_CROP_REQUEST reply reads; asks for a square 300 by 300 JPEG crop, and returns
	 * null if preparing the file throws.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		try {
			mTempFile = new File(PHOTO_DIR + "/crop.jpg");
			File mParentFile = new File(mTempFile.getParent());
			if (!mParentFile.exists())
				mParentFile.mkdirs();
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
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Created while the activity is constructed on the main thread, so every branch runs there and
	 * may touch views; background threads talk to the UI only through it.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载bar
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							MyConvenienceServiceAddActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 取消bar
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// toast
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(MyConvenienceServiceAddActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Refills the fields from convenienceService, which the detail thread has just
			// updated, then passes msg.obj on so the image list is replaced too; type is not read
			// again here.
			case REFRESH_VIEW:
				try {
					if (convenienceService != null) {
						etTitle.setText(convenienceService.getTitle());
						etPrice.setText(convenienceService.getPrice());
						etDetailAddress.setText(convenienceService.getAddress());
						etDetailDescript.setText(convenienceService
								.getContent());
						etName.setText(convenienceService.getContacts());
						etPhone.setText(convenienceService.getPhone());
						districtId = convenienceService.getDistriceId();
						cateId = convenienceService.getCateId();
					}
					myHandler.obtainMessage(REFRESH_PIC_VIEW, msg.obj).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Tells the caller the save succeeded and closes the form.
			case ADD_SUCCESS:
				try {
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A List replaces the whole image list; a single image goes just before the
			// placeholder, so [p1, placeholder] becomes [p1, new, placeholder]; any other value,
			// null included, only redraws.
			case REFRESH_PIC_VIEW:
				try {
					if (msg.obj instanceof List) {
						mListImage.clear();
						mListImage.addAll((List<ConvenienceImage>) msg.obj);
					} else if (msg.obj instanceof ConvenienceImage) {
						mListImage.add(mListImage.size() - 1,
								(ConvenienceImage) msg.obj);
					}
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						galleryPic.setAdapter(friendAdapter);
					} else {
						friendAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Adapter for the picture strip: each entry shows its server image, and the last position is
	 * the add-photo button.
	 */
	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (null == mListImage) ? 0 : mListImage.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the image; nothing shown here reads it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given one, finds the image view again on every call, and sets
		 * both the picture and the click handler for the position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int mPosition = position;
			View v;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_convenience_detail_image,
						null);
			} else
				v = convertView;
			HolderView holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) v
					.findViewById(R.id.imageview_item_pic);

			try {
				final ConvenienceImage convenienceService = mListImage
						.get(position);
				// The last position gets the take-picture icon; other positions load their image
				// by prefixing the server base address to the stored relative path, with a
				// fallback drawable.
				if (mPosition == mListImage.size() - 1) {
					holderView.mImageViewPic
							.setImageResource(R.drawable.take_picture_icon);
				} else {
					ImageLoader
							.getInstance()
							.displayImage(
									"http://www.community-service.example/"
											+ convenienceService.getUrl(),
									holderView.mImageViewPic,
									ImageLoadOptions
											.getOptions(R.drawable.warranty_item_icon));
				}

				// Only the last item reacts to a click, opening ChangeIconActivity to choose
				// gallery or camera.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (mPosition == mListImage.size() - 1) {
								Intent intent = new Intent();
								intent.setClass(MyConvenienceServiceAddActivity.this,
										ChangeIconActivity.class);
								startActivityForResult(intent,
										REQUEST_CHANGE_ICON);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	/**
	 * Holds the picture view of one strip item.
	 */
	private class HolderView {
		private ImageView mImageViewPic;
	}

	/**
	 * 上传图片
	 * 
	 * 
	 */
	private class UploadAvatarThread extends Thread {

		/**
		 * Shows progress, checks the network, uploads mTempFile together with the user id and
		 * access token, and on status 0 turns the first returned path into a ConvenienceImage
		 * holding only a URL; that image goes to REFRESH_PIC_VIEW, while any failure shows a
		 * toast. Each path that ends the thread dismisses the dialog.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = MyConvenienceServiceAddActivity.this
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// Kept as the toast text when the server gives an empty reply or mTempFile is missing.
			String ret = getString(R.string.error_code_message_unknown);
			boolean bGetData = false;
			ConvenienceImage uploaded = null;
			try {
				boolean bNewWorkReady = Utils
						.getNetWorkStatus(MyConvenienceServiceAddActivity.this);
				if (!bNewWorkReady) {
					ret = MyConvenienceServiceAddActivity.this
							.getString(R.string.connection_error);
					Message msgToast = new Message();
					msgToast.what = SHOW_TOAST_MESSAGE;
					msgToast.obj = ret;
					myHandler.sendMessage(msgToast);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (mTempFile.exists()) {
					String result = Utils.uploadFile2(
							"https://www.community-service.example/common/upload/?user_id="
							+ MyApplication.user.getUid() + "&access_token="
							+ MyApplication.user.getAccessToken()
							+ "&type=photo", mTempFile.getAbsolutePath(), null);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// Status 0 counts as success even with an empty result array; then
						// uploaded stays null and the strip is only redrawn.
						if (status == 0) {
							bGetData = true;
							JSONArray jsonArrayResult = jsonObject
									.getJSONArray("result");
							if (jsonArrayResult != null
									&& jsonArrayResult.length() > 0) {
								String avatar = ((JSONObject) jsonArrayResult
										.get(0)).optString("path");
								ConvenienceImage convenienceImage = new ConvenienceImage();
								convenienceImage.setUrl(avatar);
								uploaded = convenienceImage;
							}
						} else {
							ret = jsonObject.getString("error");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception's own message becomes the toast text.
				ret = e.getMessage();
			}
			if (bGetData) {
				myHandler.obtainMessage(REFRESH_PIC_VIEW, uploaded).sendToTarget();
			} else {
				Message msgToast = new Message();
				msgToast.what = SHOW_TOAST_MESSAGE;
				msgToast.obj = ret;
				myHandler.sendMessage(msgToast);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 获取网络数据
	 * 
	 * 
	 */
	private class GetConvenienceServiceDetailThread extends Thread {

		/**
		 * Fetches the record by id, copies its fields into convenienceService, and builds the
		 * image list for the strip with the placeholder added last. REFRESH_VIEW is sent in every
		 * case after the network check; when the request fails before the list is built, loaded
		 * stays null and the images on screen are left as they are.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = MyConvenienceServiceAddActivity.this
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String ret = null;
			boolean bMessageReady = false;
			List<ConvenienceImage> loaded = null;
			try {
				boolean bNewWorkReady = Utils
						.getNetWorkStatus(MyConvenienceServiceAddActivity.this);
				if (!bNewWorkReady) {
					ret = MyConvenienceServiceAddActivity.this
							.getString(R.string.connection_error);
					Message msgToast = new Message();
					msgToast.what = SHOW_TOAST_MESSAGE;
					msgToast.obj = ret;
					myHandler.sendMessage(msgToast);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String result = WrapperInterFace
						.serviceInfo(convenienceService.getId());
				// An empty reply leaves bMessageReady false and ret null, so the toast gets a null
				// message.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						bMessageReady = true;
						JSONObject jsonObjectCommunity = jsonObject
								.getJSONObject("result");
						if (convenienceService == null)
							convenienceService = new ConvenienceService();
						convenienceService
								.setId(jsonObjectCommunity
										.optString("service_id"));
						convenienceService
								.setUserId(jsonObjectCommunity
										.optString("user_id"));
						convenienceService
								.setCateId(jsonObjectCommunity
										.optString("cate_id"));
						convenienceService
								.setTitle(jsonObjectCommunity.optString("title"));
						convenienceService
								.setContent(jsonObjectCommunity
										.optString("content"));
						convenienceService
								.setPrice(jsonObjectCommunity.optString("price"));
						convenienceService
								.setDistriceId(jsonObjectCommunity
										.optString("distric_id"));
						convenienceService
								.setAddress(jsonObjectCommunity.optString("address"));
						convenienceService
								.setContacts(jsonObjectCommunity
										.optString("contacts"));
						convenienceService
								.setPhone(jsonObjectCommunity.optString("phone"));
						convenienceService
								.setAddTime(jsonObjectCommunity
										.optString("add_time"));
						convenienceService
								.setStatus(jsonObjectCommunity.optString("status"));
						convenienceService.setUser(jsonObjectCommunity
								.optString("user"));
						convenienceService
								.setRegionName(jsonObjectCommunity
										.optString("region_name"));
						convenienceService
								.setImage(jsonObjectCommunity.optString("image"));

						// The list for the strip and the list stored on the service are built side
						// by side, but only the one for the strip gets the placeholder.
						loaded = new ArrayList<ConvenienceImage>();
						JSONArray jsonArrayImage = jsonObjectCommunity
								.optJSONArray("images");
						if (jsonArrayImage != null && jsonArrayImage.length() > 0) {
							List<ConvenienceImage> mImages = new ArrayList<ConvenienceImage>();
							for (int j = 0; j < jsonArrayImage.length(); j++) {
								ConvenienceImage image = new ConvenienceImage();
								JSONObject jsonObjectImage = (JSONObject) jsonArrayImage
										.get(j);
								image.setId(jsonObjectImage.optString("image_id"));
								image.setUrl(jsonObjectImage
										.optString("image_url"));
								image.setThumbUrl(jsonObjectImage
										.optString("thumb_url"));
								mImages.add(image);
								loaded.add(image);
							}
							convenienceService.setmListImages(mImages);
						}
						// The placeholder goes at the end, so the strip's last position stays the
						// add-photo button after the list is replaced.
						ConvenienceImage convenienceImage = new ConvenienceImage();
						convenienceImage.setId("-1");
						loaded.add(convenienceImage);
					} else {
						ret = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = MyConvenienceServiceAddActivity.this
						.getString(R.string.error_unknow);
			}
			if (!bMessageReady) {
				// 消息提示
				Message msgToast = new Message();
				msgToast.what = SHOW_TOAST_MESSAGE;
				msgToast.obj = ret;
				myHandler.sendMessage(msgToast);
			}

			// Posted after the error toast, so the form is refilled from whatever the service
			// object holds even when the fetch failed.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();

			// 关闭加载进度条
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 添加便民服务
	 * 
	 * 
	 */
	private class AddConvenienceServiceThread extends Thread {

		/**
		 * Shows progress, checks the network, and sends the values captured in onClick with the
		 * category id, time fields and joined image URLs; status 0 posts ADD_SUCCESS, anything
		 * else shows the server's error or a generic message.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = MyConvenienceServiceAddActivity.this
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String ret = null;
			boolean bResult = false;
			try {
				boolean bNewWorkReady = Utils
						.getNetWorkStatus(MyConvenienceServiceAddActivity.this);
				if (!bNewWorkReady) {
					ret = MyConvenienceServiceAddActivity.this
							.getString(R.string.connection_error);
					Message msgToast = new Message();
					msgToast.what = SHOW_TOAST_MESSAGE;
					msgToast.obj = ret;
					myHandler.sendMessage(msgToast);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result;
			try {
				String images = "";
				// Joins the URLs of every entry except the placeholder with commas, with no
				// leading comma; two photos a.jpg and b.jpg give "a.jpg,b.jpg".
				for (int i = 0; i < mListImage.size() - 1; i++) {
					ConvenienceImage convenienceImage = mListImage.get(i);
					if (!TextUtils.isEmpty(images)) {
						images += ",";
					}
					images += convenienceImage.getUrl();
				}
				result = WrapperInterFace.userServiceAdd(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), cateId, title,
						detailDescript, price, districtId, detailAddress,
						phone, name, timeRange, start, end, images);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Only status 0 counts as success; a non-zero status shows the server's
					// "error" field.
					if (status == 0) {
						bResult = true;
					} else {
						ret = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = MyConvenienceServiceAddActivity.this
						.getString(R.string.error_unknow);
			}
			if (bResult) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				Message msgToast = new Message();
				msgToast.what = SHOW_TOAST_MESSAGE;
				msgToast.obj = ret;
				myHandler.sendMessage(msgToast);
			}
			// 关闭加载进度条
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 更新便民服务
	 * 
	 * 
	 */
	private class UpdateConvenienceServiceThread extends Thread {

		/**
		 * Same flow as the add thread, but sends the existing service id instead of the category
		 * id and calls the update endpoint.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = MyConvenienceServiceAddActivity.this
					.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String ret = null;
			boolean bResult = false;
			try {
				boolean bNewWorkReady = Utils
						.getNetWorkStatus(MyConvenienceServiceAddActivity.this);
				if (!bNewWorkReady) {
					ret = MyConvenienceServiceAddActivity.this
							.getString(R.string.connection_error);
					Message msgToast = new Message();
					msgToast.what = SHOW_TOAST_MESSAGE;
					msgToast.obj = ret;
					myHandler.sendMessage(msgToast);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result;
			try {
				String images = "";
				// Builds the same comma-separated URL list as the add thread, skipping the
				// trailing placeholder.
				for (int i = 0; i < mListImage.size() - 1; i++) {
					ConvenienceImage convenienceImage = mListImage.get(i);
					if (!TextUtils.isEmpty(images)) {
						images += ",";
					}
					images += convenienceImage.getUrl();
				}
				result = WrapperInterFace.userServiceUpdate(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(),
						convenienceService.getId(), title, detailDescript,
						price, districtId, detailAddress, phone, name,
						timeRange, start, end, images);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Success finishes the form with RESULT_OK through ADD_SUCCESS, the same as an
					// add.
					if (status == 0) {
						bResult = true;
					} else {
						ret = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = MyConvenienceServiceAddActivity.this
						.getString(R.string.error_unknow);
			}
			if (bResult) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				Message msgToast = new Message();
				msgToast.what = SHOW_TOAST_MESSAGE;
				msgToast.obj = ret;
				myHandler.sendMessage(msgToast);
			}
			// 关闭加载进度条
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
