/*
 * Lets a store owner create a new product or edit or delete an existing one, with its name, price,
 * stock, category, visibility flag, recommended flag and a strip of photos. Each server call runs
 * on its own Thread subclass. That thread posts progress, toast, refresh and success messages to
 * myHandler, which makes all view updates and photo-list changes on the main thread. Photos come
 * from the gallery or the camera, are copied or saved under PHOTO_DIR, cropped to a square,
 * uploaded, and inserted into mListImage. mListImage keeps a placeholder entry with id "-1" as its
 * last element; the adapter draws it as the add-photo tile, and every request loop stops one short
 * of it. The from extra chooses adding (0) or editing (1); editing first loads the details and
 * turns the right title button into delete.
 */
package com.dream.smartcommunity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.smartcommunity.model.Goods;
import com.dream.smartcommunity.model.GoodsImage;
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
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺商品添加
 * 
 */
public class StoreProductAddEditAddActivity extends BaseRequestLoginActivity
		implements View.OnClickListener {
	/**
	 * Message codes handled by myHandler. REFRESH_VIEW fills the form from goods and then forwards
	 * its object to REFRESH_PIC_VIEW, which replaces, inserts or removes photos depending on that
	 * object's type.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int ADD_SUCCESS = 5;
	private static final int REFRESH_PIC_VIEW = 6;
	/**
	 * Request code for ChangeIconActivity; its int extra changeicon picks the gallery (1) or the
	 * camera (2).
	 */
	private static final int REQUEST_CHANGE_ICON = 102;

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvNext;
	private TextView tvSave;// 保存
	private EditText etName;// 商品名称
	private EditText etPrice;// 价格
	private EditText etStock;// 库存
	private TextView tvProductType;// 商品类别
	private TextView tvIfShow;// 是否显示
	private TextView tvRecommend;// 推荐
	private GalleryInScrollView galleryPic;

	/**
	 * Product being edited, passed in the goods extra and then filled in by
	 * GetProductDetailThread; null when adding.
	 */
	private Goods goods;
	/**
	 * Photo strip backing the adapter. The last element is the add-photo placeholder, so n real
	 * photos give size n+1, and save requires a size of at least 2.
	 */
	private List<GoodsImage> mListImage = new ArrayList<GoodsImage>();// 照片

	private Bitmap mBitmap;
	private String name = "";
	private String price = "";
	private String stock = "";
	/**
	 * Flag values sent to the server, "1" until a picker result or the loaded details overwrite
	 * them.
	 */
	private String ifShow = "1";
	private String recommend = "1";
	/**
	 * Category id; stays empty until the category picker returns or the details load.
	 */
	private String cateId = "";// 类别id
	public static String INTENT_KEY_FROM = "from";// 0：添加，1：修改
	public static String INTENT_KEY_GOODS = "goods";
	/**
	 * 1 edits goods on save; any other value adds on save. Delete is offered whenever it is not 0.
	 */
	private int from = 0;

	private FriendAdapter friendAdapter;

	private ProgressDialog mProgressDialog;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册选取
	private static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;// 拍照完成
	private static final int CAMERA_WITH_DATA = 3023;// 获取相机
	private static final int PHOTO_CROP_REQUEST = 3024;// 照片剪切完成

	/**
	 * Static, so shared by every instance of this screen. It names the file the upload reads:
	 * temp.jpg right after a gallery pick, then crop.jpg once getCropImageIntent has run.
	 */
	private static File mTempFile = null;
	/**
	 * Camera output file named by getPhotoFileName; the CAMERA_WITH_DATA result sends it to
	 * cropping.
	 */
	private static File mCurrentPhotoFile = null;// 拍照路径下的文件对象
	/**
	 * Built once when the class loads, from the external storage root.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Reads the mode and goods extras, starts the detail load when editing, then seeds the
	 * placeholder and draws the strip. The detail thread later replaces the whole list with its
	 * own list ending in a fresh placeholder, so the placeholder added here only shows until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_add_edit_activity);

		try {
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
			goods = (Goods) getIntent().getSerializableExtra(INTENT_KEY_GOODS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();

		// 编辑商品
		try {
			// Editing needs both mode 1 and a goods object, because the detail request is keyed by
			// its id.
			if (1 == from && goods != null) {
				tvTitle.setText("编辑商品");
				tvNext.setText("删除");
				// 获取详情
				new GetProductDetailThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListImage == null)
			mListImage = new ArrayList<GoodsImage>();
		// Add-photo placeholder. It must stay last, because the adapter and every request loop
		// treat the last index as this tile.
		GoodsImage more = new GoodsImage();
		more.setId("-1");
		mListImage.add(more);

		// REFRESH_PIC_VIEW with no object leaves the list as it is and creates the adapter on the
		// first call.
		myHandler.sendEmptyMessage(REFRESH_PIC_VIEW);
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// Blank in add mode; onCreate sets the delete text only in edit mode.
		tvNext.setText("");
		tvTitle.setText("添加商品");

		tvSave = (TextView) findViewById(R.id.textview_save);
		etName = (EditText) findViewById(R.id.edittext_product_name);
		etPrice = (EditText) findViewById(R.id.edittext_price);
		etStock = (EditText) findViewById(R.id.edittext_stock);
		tvProductType = (TextView) findViewById(R.id.textview_product_type);
		tvIfShow = (TextView) findViewById(R.id.textview_if_show);
		tvRecommend = (TextView) findViewById(R.id.textview_recommend);
		galleryPic = (GalleryInScrollView) findViewById(R.id.gallery_pic);

		tvSave.setOnClickListener(this);
		tvProductType.setOnClickListener(this);
		tvIfShow.setOnClickListener(this);
		tvRecommend.setOnClickListener(this);
	}

	/**
	 * Save validates the form and starts the add or update thread; the right title button asks
	 * before deleting; the three picker rows launch pickers with request codes 1, 2 and 3, which
	 * onActivityResult matches.
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.textview_save:
				// Copied into the member strings because the worker threads read name, price and
				// stock, not the views.
				name = etName.getText().toString();
				stock = etStock.getText().toString();
				price = etPrice.getText().toString();

				// Checks stop at the first failure, in the order stock, name, price, then photos,
				// each with its own toast.
				if (TextUtils.isEmpty(stock)) {
					Utils.showToast(this, "请填写库存");
					break;
				}
				if (TextUtils.isEmpty(name)) {
					Utils.showToast(this, "请填写商品名称");
					break;
				}
				if (TextUtils.isEmpty(price)) {
					Utils.showToast(this, "请填写价格");
					break;
				}

				// Fewer than 2 entries means only the placeholder remains, that is, no real photo.
				if (mListImage == null || mListImage.size() < 2) {
					Utils.showToast(this, "请添加照片");
					break;
				}

				// 去掉人民币符号
				if (price.contains("\uffe5"))
					price = price.substring(price.indexOf("\uffe5") + 1);

				// By here price has lost everything up to and including the first currency sign
				// that REFRESH_VIEW prepends; for example, the sign followed by 12.5 becomes 12.5.
				if (1 == from) {
					new UpdateProductThread().start();
				} else {
					new AddProductThread().start();
				}
				break;
			case R.id.textview_next:
				// The confirmation's positive button starts DeleteProductThread; cancel only
				// closes the dialog.
				if (from != 0)
					new AlertDialog.Builder(this)
							.setMessage("确定要删除此商品吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												new DeleteProductThread()
														.start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).setNegativeButton("取消", null).show();
				break;
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_product_type:// 商品类别
				intent = new Intent();
				intent.setClass(StoreProductAddEditAddActivity.this,
						ProductTypePickerCustomActivity.class);
				// Request code 1, read back in onActivityResult as the category.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_if_show:// 是否显示
				intent = new Intent();
				intent.setClass(StoreProductAddEditAddActivity.this,
						ProductIfShowPickerCustomActivity.class);
				// The same picker serves both flags; only request codes 2 and 3 tell the results
				// apart.
				startActivityForResult(intent, 2);
				break;
			case R.id.textview_recommend:// 推荐
				intent = new Intent();
				intent.setClass(StoreProductAddEditAddActivity.this,
						ProductIfShowPickerCustomActivity.class);
				startActivityForResult(intent, 3);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every result other than RESULT_OK is ignored, so a cancelled picker, camera or crop leaves
	 * all state unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:// 类别
					String productType = data
							.getStringExtra(StoreTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose product type->" + productType);
					// The picker string is split on a literal bar (escaped because split takes a
					// regex). The second field is shown and the third becomes cateId; for example,
					// "x|Fruit|7" shows Fruit and sets cateId to 7.
					String[] details = productType.split("\\|");
					tvProductType.setText(details[1]);
					cateId = details[2];
					break;
				case 2:// 是否显示
					String ifShowExtra = data
							.getStringExtra(ProductIfShowPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose ifshow->" + ifShowExtra);
					// For the flag pickers the first field is the label and the second the stored
					// value; for example, "Yes|1" shows Yes and sets ifShow to 1.
					String[] ifshowDetails = ifShowExtra.split("\\|");
					tvIfShow.setText(ifshowDetails[0]);
					ifShow = ifshowDetails[1];
					break;
				case 3:// 推荐
					String recommendExtra = data
							.getStringExtra(ProductIfShowPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***choose recommend->" + recommendExtra);
					String[] recommendDetails = recommendExtra.split("\\|");
					tvRecommend.setText(recommendDetails[0]);
					recommend = recommendDetails[1];
					break;
				case REQUEST_CHANGE_ICON: {
					// Only choices 1 and 2 start anything; any other value does nothing.
					int returnresult = data.getExtras().getInt("changeicon");
					if (returnresult == 1) {
						doPickPhotoFromGallery();
					} else if (returnresult == 2) {
						doTakePhoto();
					}
					break;
				}

				case PHOTO_PICKED_WITH_DATA:// 从相册选取
					if (resultCode == RESULT_OK && data != null) {
						try {
							Uri mTempUri = data.getData();
							if (mTempUri != null) {
								// Copies the picked content into PHOTO_DIR/temp.jpg, deleting any
								// older copy first, so the crop step receives a file URI.
								mTempFile = new File(PHOTO_DIR + "/temp.jpg");
								File mParentFile = new File(
										mTempFile.getParent());
								if (!mParentFile.exists())
									mParentFile.mkdirs();
								if (mTempFile.exists())
									mTempFile.delete();
								mTempFile.createNewFile();
								Uri mUri = Uri.fromFile(mTempFile);
								savaPhotoFromUriToUri(
										StoreProductAddEditAddActivity.this,
										mTempUri, mUri, false);
								// The copy finishes synchronously before doCropPhoto, which
								// repoints mTempFile at crop.jpg. From then on temp.jpg serves
								// only as the crop input.
								doCropPhoto(mUri);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case PHOTO_PICKED_WITH_CAMERA_DATA:// 拍照完成
					try {
						mBitmap = BitmapFactory.decodeFile(mTempFile
								.toString());
						new UploadAvatarThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case CAMERA_WITH_DATA:// 获取相机
					if (resultCode == RESULT_OK) {
						// The camera wrote into mCurrentPhotoFile through EXTRA_OUTPUT, so only
						// RESULT_OK is checked here and no data intent is read.
						doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
					}
					break;
				case PHOTO_CROP_REQUEST:// 照片剪切完成
					if (resultCode == RESULT_OK && data != null) {
						// mTempFile names crop.jpg at this point, and UploadAvatarThread uploads
						// that same file.
						mBitmap = BitmapFactory.decodeFile(mTempFile
								.toString());
						new UploadAvatarThread().start();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty timestamped file under PHOTO_DIR and asks the camera to write into it. An
	 * IOException is only logged, and no camera starts.
	 */
	protected void doTakePhoto() {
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

	/**
	 * Builds an image-capture intent whose EXTRA_OUTPUT points the camera at f.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * The name comes from local time: a four-digit year, then two digits each for month, day,
	 * hour, minute and second, then ".jpg". Two shots within the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Starts the content picker. If no app can handle it, the ActivityNotFoundException is logged
	 * and nothing opens.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose a photo
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_GET_CONTENT limited to any image MIME type.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Copies inputUri into outputUri through the content resolver in 16 KB chunks until read
	 * returns 0 or less. Returns false on an IOException and true otherwise, and can delete the
	 * source afterwards.
	 */
	public static boolean savaPhotoFromUriToUri(Context context, Uri inputUri,
			Uri outputUri, boolean deleteAfterSave) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			AssetFileDescriptor afd = context.getContentResolver()
					.openAssetFileDescriptor(outputUri, "rw");
			fos = afd.createOutputStream();
			is = context.getContentResolver().openInputStream(inputUri);
			byte[] buffer = new byte[16384];
			int length;
			int fileSize = 0;
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
				fileSize += length;
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs inside finally, so the source is deleted even when the copy failed.
			if (deleteAfterSave) {
				context.getContentResolver().delete(inputUri, null, null);
			}
		}
		return true;
	}

	/**
	 * Any failure, including a null intent from getCropImageIntent, is only logged.
	 */
	private void doCropPhoto(Uri uri) {
		try {
			Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, PHOTO_CROP_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates PHOTO_DIR/crop.jpg as an empty file and builds a crop intent for a 1:1 region
	 * scaled to 300 by 300 pixels, written as JPEG into that file. Returns null if preparing the
	 * file throws.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		try {
			// Reassigns the shared mTempFile, which both the crop-result branch and
			// UploadAvatarThread read.
			mTempFile = new File(PHOTO_DIR + "/crop.jpg");
			File mParentFile = new File(mTempFile.getParent());
			if (!mParentFile.exists())
				mParentFile.mkdirs();
			if (mTempFile.exists())
				mTempFile.delete();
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
			intent.putExtra("output", Uri.fromFile(mTempFile));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * 获取商品详情
	 * 
	 */
	private class GetProductDetailThread extends Thread {

		/**
		 * Fetches details for goods by id, copies the fields into goods, builds a list of images
		 * plus a trailing placeholder, and posts it with REFRESH_VIEW. After a failed request
		 * loaded stays null, so the handler fills the form from goods as passed in and leaves the
		 * photo list as it is.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String errorMessage = null;
			boolean isSuccess = false;
			String result;
			List<GoodsImage> loaded = null;
			try {
				// Without network it toasts, closes the dialog and returns before REFRESH_VIEW, so
				// the form keeps its add-mode values apart from the title.
				if (!Utils.getNetWorkStatus(StoreProductAddEditAddActivity.this)) {
					errorMessage = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorMessage;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				result = WrapperInterFace.goodsManagerInfo(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), goods.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 0 means success; any other status supplies its "error" text for the
					// toast.
					if (status == 0) {// 获取详情成功
						isSuccess = true;
						/** 商品详情信息 **/
						JSONObject jsonObjectCommunity = jsonObject
								.getJSONObject("result");
						if (goods == null)
							goods = new Goods();
						goods.setId(jsonObjectCommunity.optString("goods_id"));
						goods.setCateId(jsonObjectCommunity.optString("cate_id"));// 商品分类
						goods.setCateName(jsonObjectCommunity
								.optString("cate_name"));
						goods.setName(jsonObjectCommunity
								.optString("goods_name"));
						goods.setPrice(jsonObjectCommunity.optString("price"));
						goods.setStock(jsonObjectCommunity.optString("stock"));
						goods.setIfShow(jsonObjectCommunity
								.optString("if_show"));
						goods.setRecommended(jsonObjectCommunity
								.optString("recommended"));

						// Built only on success. Server images carry an image_id, which later
						// makes their delete icon go through the server.
						loaded = new ArrayList<GoodsImage>();
						JSONArray jsonArrayImage = jsonObjectCommunity
								.optJSONArray("image_list");
						if (jsonArrayImage != null && jsonArrayImage.length() > 0) {
							List<GoodsImage> mImages = new ArrayList<GoodsImage>();
							GoodsImage convenienceService;
							JSONObject jsonObjectImage;
							for (int j = 0; j < jsonArrayImage.length(); j++) {
								convenienceService = new GoodsImage();
								jsonObjectImage = (JSONObject) jsonArrayImage
										.get(j);
								convenienceService.setId(jsonObjectImage
										.optString("image_id"));
								convenienceService.setUrl(jsonObjectImage
										.optString("image_url"));
								convenienceService.setThumbnail(jsonObjectImage
										.optString("thumbnail"));
								mImages.add(convenienceService);

								// Each image goes both into goods' own list and into loaded, which
								// replaces mListImage.
								loaded.add(convenienceService);// 所有图片
							}

							goods.setmListGoodsImage(mImages);// 更多图片
						}
						// A fresh placeholder keeps the add-tile-last rule after the replacement.
						// When image_list is missing or empty, loaded holds only this entry.
						GoodsImage more = new GoodsImage();
						more.setId("-1");
						loaded.add(more);
					} else {// 获取详情失败
						errorMessage = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}

			if (!isSuccess) {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorMessage;
				myHandler.sendMessage(msg);
			}
			// Sent even after a failure so the form is filled from goods; a null loaded leaves
			// mListImage unchanged.
			myHandler.obtainMessage(REFRESH_VIEW, loaded).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Sends the form values and photo URLs to the add call. Success posts ADD_SUCCESS, which
	 * returns RESULT_OK and closes the screen.
	 */
	private class AddProductThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String errorMessage = null;
			boolean isSuccess = false;
			String result;
			try {
				if (!Utils.getNetWorkStatus(StoreProductAddEditAddActivity.this)) {
					errorMessage = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorMessage;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String images = "";// ,分割
				GoodsImage image;
				// Joins the url of every entry except the trailing placeholder with commas; for
				// example, urls a and b give "a,b", and the placeholder adds nothing.
				for (int i = 0; i < mListImage.size() - 1; i++) {
					image = mListImage.get(i);
					if (!TextUtils.isEmpty(images))
						images += ",";
					images += image.getUrl();
				}
				result = WrapperInterFace.goodsManagerAdd(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), cateId, name,
						price, stock, ifShow, recommend, images);

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						isSuccess = true;
					} else {// 失败
						errorMessage = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}

			if (isSuccess) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorMessage;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Same flow as AddProductThread, but it calls the update call with goods' id added. Success
	 * also posts ADD_SUCCESS.
	 */
	private class UpdateProductThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String errorMessage = null;
			boolean isSuccess = false;
			String result;
			try {
				if (!Utils.getNetWorkStatus(StoreProductAddEditAddActivity.this)) {
					errorMessage = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorMessage;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String images = "";// ,分割
				GoodsImage image;
				for (int i = 0; i < mListImage.size() - 1; i++) {
					image = mListImage.get(i);
					if (!TextUtils.isEmpty(images))
						images += ",";
					images += image.getUrl();
				}

				result = WrapperInterFace.goodsManagerUpdate(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(), cateId, name,
						price, stock, ifShow, recommend, images, goods.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						isSuccess = true;
					} else {// 失败
						errorMessage = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}

			if (isSuccess) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorMessage;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 删除商品
	 * 
	 */
	private class DeleteProductThread extends Thread {

		/**
		 * Removes goods on the server by its id, or by an empty id when goods is null. Success
		 * also posts ADD_SUCCESS, so the caller gets RESULT_OK.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);

			String errorMessage = null;
			boolean isSuccess = false;
			String result;
			try {
				if (!Utils.getNetWorkStatus(StoreProductAddEditAddActivity.this)) {
					errorMessage = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorMessage;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String images = "";// ,分割
				GoodsImage image;
				for (int i = 0; i < mListImage.size() - 1; i++) {
					image = mListImage.get(i);
					if (!TextUtils.isEmpty(images))
						images += ",";
					images += image.getUrl();
				}

				result = WrapperInterFace.goodsManagerRemove(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(),
						goods != null ? goods.getId() : "");

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						isSuccess = true;
					} else {// 失败
						errorMessage = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}

			if (isSuccess) {
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorMessage;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 删除图片
	 * 
	 */
	private class DeleteProductImageThread extends Thread {

		/**
		 * Index in mListImage of the photo to delete, captured when its delete icon was tapped.
		 */
		private int position = 0;

		public DeleteProductImageThread(int position) {
			this.position = position;
		}

		/**
		 * Removes one image on the server, using the goods id and that image's id. On success it
		 * posts the position so the handler drops that entry.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);

			String errorMessage = null;
			boolean isSuccess = false;
			String result;
			try {
				if (!Utils.getNetWorkStatus(StoreProductAddEditAddActivity.this)) {
					errorMessage = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorMessage;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String images = "";// ,分割
				GoodsImage image;
				for (int i = 0; i < mListImage.size() - 1; i++) {
					image = mListImage.get(i);
					if (!TextUtils.isEmpty(images))
						images += ",";
					images += image.getUrl();
				}
				result = WrapperInterFace.goodsManagerRemoveImage(
						MyApplication.user.getUid(),
						MyApplication.user.getAccessToken(),
						goods != null ? goods.getId() : "", mListImage.get(
								position).getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status == 0) {// 成功
						isSuccess = true;
					} else {// 失败
						errorMessage = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = getString(R.string.error_unknow);
			}

			if (isSuccess) {
				// The Integer is unboxed with intValue in the handler, so remove(int) removes by
				// index rather than by object.
				myHandler.obtainMessage(REFRESH_PIC_VIEW, position).sendToTarget();
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorMessage;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Uploads mTempFile, the cropped photo, with the user id and token in the query. The first
	 * "path" in the result array becomes a new GoodsImage used as both URL and thumbnail, with no
	 * id, so its delete icon later removes it only locally.
	 */
	private class UploadAvatarThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String result;
			// Shown when the file is missing or the response is empty; an exception replaces it
			// with the exception's own message.
			String errorMessage = getString(R.string.error_code_message_unknown);
			try {
				if (!Utils.getNetWorkStatus(StoreProductAddEditAddActivity.this)) {
					errorMessage = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = errorMessage;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean isSuccess = false;
			GoodsImage uploaded = null;
			try {
				// A missing file skips the request, leaving isSuccess false and the default
				// message.
				if (mTempFile.exists()) {
					result = Utils.uploadFile2(
							"https://www.store-server.example/common/upload/?user_id="
									+ MyApplication.user.getUid()
									+ "&access_token="
									+ MyApplication.user.getAccessToken()
									+ "&type=photo", mTempFile
									.getAbsolutePath(), null);

					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 0) {// 上传成功
							isSuccess = true;
							JSONArray jsonArrayResult = jsonObject
									.getJSONArray("result");
							if (jsonArrayResult != null
									&& jsonArrayResult.length() > 0) {
								String avatar = ((JSONObject) jsonArrayResult
										.get(0)).optString("path");
								GoodsImage more = new GoodsImage();
								more.setUrl(avatar);
								more.setThumbnail(avatar);
								// If the result array is empty, uploaded stays null; the success
								// path still posts REFRESH_PIC_VIEW, and the handler only redraws.
								uploaded = more;
							}
						} else {// 上传失败
							errorMessage = jsonObject.getString("error");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}

			if (isSuccess) {// 上传成功
				myHandler.obtainMessage(REFRESH_PIC_VIEW, uploaded).sendToTarget();
			} else {// 上传失败
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = errorMessage;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it uses the main
	 * looper. Messages from all worker threads are handled there in posting order.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PIC_VIEW:
				try {
					// The object's type picks the change. A List replaces everything (details
					// load), a GoodsImage is inserted just before the placeholder (upload), and an
					// Integer removes by index (server delete). Anything else, including null,
					// only redraws; for example, an upload turns [p1, placeholder] into [p1, p2,
					// placeholder].
					if (msg.obj instanceof List) {
						mListImage.clear();
						mListImage.addAll((List<GoodsImage>) msg.obj);
					} else if (msg.obj instanceof GoodsImage) {
						mListImage.add(mListImage.size() - 1, (GoodsImage) msg.obj);
					} else if (msg.obj instanceof Integer) {
						mListImage.remove(((Integer) msg.obj).intValue());
					}
					// The adapter is attached on the first refresh and only notified afterwards.
					if (friendAdapter == null) {
						friendAdapter = new FriendAdapter();
						galleryPic.setAdapter(friendAdapter);
					} else
						friendAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REFRESH_VIEW:
				try {
					if (goods != null) {
						etName.setText(goods.getName());
						// Prefixes the price with the currency sign; save strips everything up to
						// that sign before sending.
						etPrice.setText("\uffe5" + goods.getPrice());
						etStock.setText(goods.getStock());
						cateId = goods.getCateId();
						ifShow = goods.getIfShow();
						recommend = goods.getRecommended();
						// Any value other than "1", including null, shows 否.
						if ("1".equals(ifShow))
							tvIfShow.setText("是");
						else
							tvIfShow.setText("否");
						if ("1".equals(recommend))
							tvRecommend.setText("是");
						else
							tvRecommend.setText("否");
						tvProductType.setText(goods.getCateName());
					}
					// Forwards the image list, or null, so the photo strip refreshes after the
					// fields.
					obtainMessage(REFRESH_PIC_VIEW, msg.obj).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					// Only one dialog exists at a time: any existing one is dismissed and dropped
					// before a new one is built with msg.obj as its text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							StoreProductAddEditAddActivity.this,
							(String) msg.obj);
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

			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(StoreProductAddEditAddActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case ADD_SUCCESS:
				try {
					// Shared by the add, update and delete success paths; each of them ends the
					// screen with RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Adapter for galleryPic over mListImage; getItem and getItemId both return the position
	 * itself.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int mPosition = position;

			View view = convertView;
			// convertView is reused when given, but both image views are looked up and their
			// listeners reset on every call, so a recycled view acts for its new position.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.list_item_store_product_edit_image, null);
			}

			HolderView holderView = new HolderView();
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_pic);
			holderView.mImageViewDelete = (ImageView) view
					.findViewById(R.id.imageview_item_delete);

			try {
				GoodsImage convenienceService = mListImage.get(mPosition);
				// The last index is the placeholder: it shows the take-picture icon, hides delete,
				// and opens ChangeIconActivity when tapped. Other entries load their thumbnail
				// path appended to the server base URL, with a fallback drawable.
				if (mPosition == mListImage.size() - 1) // 添加照片
					holderView.mImageViewPic
							.setImageResource(R.drawable.take_picture_icon);
				else {
					ImageLoader.getInstance().displayImage(
							"http://www.store-server.example/"
									+ convenienceService.getThumbnail(),
							holderView.mImageViewPic,
							ImageLoadOptions
									.getOptions(R.drawable.warranty_item_icon));
				}

				if (mPosition == mListImage.size() - 1) // 添加照片
					holderView.mImageViewDelete.setVisibility(View.GONE);
				else
					holderView.mImageViewDelete.setVisibility(View.VISIBLE);

				holderView.mImageViewDelete
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// an image the goods has is removed on the server, one just uploaded from the list
									if (TextUtils.isEmpty(mListImage.get(mPosition).getId())) {
										mListImage.remove(mPosition);
										notifyDataSetChanged();
									} else {
										new DeleteProductImageThread(mPosition).start();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Only the placeholder reacts to a tap on the whole item; photos react
							// only through their delete icon.
							if (mPosition == mListImage.size() - 1) // 添加照片
							{
								Intent intent = new Intent();
								intent.setClass(
										StoreProductAddEditAddActivity.this,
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

			return view;
		}

		/**
		 * Plain holder for the two views; getView builds a new one each time and never stores it
		 * as a tag.
		 */
		private class HolderView {
			private ImageView mImageViewPic;
			private ImageView mImageViewDelete;
		}

	}
}
