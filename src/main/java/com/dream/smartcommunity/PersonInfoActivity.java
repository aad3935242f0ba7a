/*
 * Shows and edits the signed-in user's profile: nickname, email, phone, self-introduction,
 * birthday, sex and avatar. Three worker threads do the network work and send Message codes to
 * myHandler, which shows progress dialogs and toasts and fills the views on the main thread. They
 * share the profile fields: loading fills them, the pickers started from onClick overwrite them in
 * onActivityResult, and saving sends them back. A new avatar goes through the pick or capture
 * step, then crop, then upload. The upload only stores the returned path in avatar, and the server
 * gets that path on the next save.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener
{

    private TextView  tvBack, tvTitle, tvNext, tvSave;
    private EditText  etNickname, etEmail, etPhone, etMeIntro;
    private TextView  tvBirthday, tvSex;
    /**
     * Current form values. The load thread writes them, myHandler reads them, and onClick
     * refreshes them from the EditTexts right before a save.
     */
    private String    nickname, email, phone, meIntro;
    /**
     * Birthday parts kept as strings, for example "1990", "05", "17". The save thread parses them
     * back into a Calendar.
     */
    private String    year, month, day;
    /**
     * Display text for sex, not a code. It is mapped from "0" or other values on load and back to
     * "0" or "1" on save.
     */
    private String    sex;
    /**
     * Relative avatar path on the server. The load and upload threads set it, and myHandler
     * prefixes it with the server base for display.
     */
    private String    avatar;

    /**
     * Bitmap most recently decoded from the cropped avatar file and shown in circleImageView.
     */
    private Bitmap    mBitmap;

    /**
     * Codes for myHandler. REFRESH_VIEW is also reused as the request code for the birthday
     * picker, which is a separate numbering space handled in onActivityResult.
     */
    private static final int REFRESH_VIEW               = 1;
    private static final int SHOW_PROGRESS_DIALOG       = 2;
    private static final int DISMISS_PROGRESS_DIALOG    = 3;
    private static final int SHOW_TOAST_MESSAGE         = 4;
    private static final int ADD_SUCCESS                = 5;
    private static final int UPLOAD_AVATAR_SUCCESS      = 6;

    /**
     * At most one dialog is kept here. SHOW_PROGRESS_DIALOG replaces it and
     * DISMISS_PROGRESS_DIALOG closes it.
     */
    private ProgressDialog   mProgressDialog            = null;

    /**
     * Static, so it survives across activity instances in the same process. It first names the
     * gallery copy, then getCropImageIntent points it at crop.jpg. The crop result and
     * UploadAvatarThread both read whatever it names at that moment.
     */
    private static File    mTempFile;
    /**
     * Request codes for onActivityResult; each must differ from the others so the switch can tell
     * the results apart.
     */
    private static final int REQUEST_CHANGE_ICON  = 102;
    private static final int REQUEST_SET_MALE     = 12;

    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_CROP_REQUEST = 3024;

    /**
     * Static target file the camera writes into. CAMERA_WITH_DATA reads it back instead of the
     * result Intent.
     */
    private static File mCurrentPhotoFile;
    private CircleImageView circleImageView;
    /**
     * Cache folder on external storage. STORE_CACHE_IMAGE_PATH below holds the crop output file.
     */
    public static String STORE_CACHE_PATH = Environment.getExternalStorageDirectory()
            .toString() + "/smartcommunity/storecache/";
    public static String STORE_CACHE_IMAGE_PATH = STORE_CACHE_PATH + "/.images/";
    /**
     * Camera folder used for both the gallery copy temp.jpg and timestamped camera captures.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_activity);
        initViews();
        // Loading starts right after the views exist, because the REFRESH_VIEW message it posts
        // writes into those views.
        new GetPersonInfoThread().start();

    }

    private void initViews()
    {
        // Finds the views and wires clicks to onClick. The title and the right-hand button text
        // are set here rather than in the layout.
        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);

        tvNext = (TextView) findViewById(R.id.textview_next);

        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        tvTitle.setText("个人信息");
        tvNext.setText("保存");

        etNickname = (EditText) findViewById(R.id.edittext_nickname);
        etEmail = (EditText) findViewById(R.id.edittext_email);
        etPhone = (EditText) findViewById(R.id.edittext_phone);
        etMeIntro = (EditText) findViewById(R.id.edittext_me_intro);

        tvSave = (TextView) findViewById(R.id.textview_save);
        tvBirthday = (TextView) findViewById(R.id.textview_birthday);
        tvSex = (TextView) findViewById(R.id.textview_sex);
        circleImageView = (CircleImageView) findViewById(R.id.imageview_avatar);

        tvSave.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvSex.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {

        try
        {
            switch (v.getId())
            {
            case R.id.textview_back:
                finish();
                break;
            case R.id.textview_next:
            case R.id.textview_save:

                // Reads the EditTexts into the fields right before validation, so typed edits
                // overwrite the loaded values.
                nickname = etNickname.getText().toString();
                email = etEmail.getText().toString();
                phone = etPhone.getText().toString();
                meIntro = etMeIntro.getText().toString();

                // Checks run in a fixed order: nickname, email, phone, introduction, birthday. The
                // first empty one shows its toast and stops the save. Sex is not checked.
                if (TextUtils.isEmpty(nickname))
                {
                    Utils.showToast(PersonInfoActivity.this, "请填写昵称");
                    return;
                }
                if (TextUtils.isEmpty(email))
                {
                    Utils.showToast(PersonInfoActivity.this, "请填写邮箱");
                    return;
                }
                if (TextUtils.isEmpty(phone))
                {
                    Utils.showToast(PersonInfoActivity.this, "请填写电话");
                    return;
                }
                if (TextUtils.isEmpty(meIntro))
                {
                    Utils.showToast(PersonInfoActivity.this, "请填写自我介绍");
                    return;
                }
                // The birthday parts are only set by a successful load or by the birthday picker,
                // so a user who never had either cannot save.
                if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)
                        || TextUtils.isEmpty(day))
                {
                    Utils.showToast(PersonInfoActivity.this, "请设置生日");
                    return;
                }
                new UpdatePersonInfoThread().start();

                break;
            case R.id.imageview_avatar:
                // 切换头像
                Intent intent = new Intent();
                // ChangeIconActivity returns a "changeicon" choice that onActivityResult turns
                // into a gallery pick or a camera capture.
                intent.setClass(this,ChangeIconActivity.class);
                startActivityForResult(intent, REQUEST_CHANGE_ICON);
                break;
            case R.id.textview_sex:
                Intent it = new Intent();
                it.setClass(this, SetSexActivity.class);
                // The current sex text is passed in so SetSexActivity can preselect it. The reply
                // comes back under the same extra key.
                it.putExtra(SetSexActivity.INTENT_MALE, tvSex.getText().toString());
                startActivityForResult(it,
                        REQUEST_SET_MALE);
                break;
            case R.id.textview_birthday:
                Intent i = new Intent();
                // The picker returns "year|month|day" under
                // RepairTypePickerCustomActivity.INTENT_KEY_EXTRA, and onActivityResult splits it.
                i.setClass(this, BirthdayPickerCustomActivity.class);
                startActivityForResult(i,
                        REFRESH_VIEW);
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private class GetPersonInfoThread extends Thread
    {
        /**
         * Fetches the profile, fills the shared fields and asks myHandler to refresh the views.
         * The dialog is shown first and DISMISS_PROGRESS_DIALOG is posted last, so the FIFO
         * handler queue closes it after the refresh or toast.
         */
        @Override
        public void run()
        {

            super.run();
            Message msg;

            msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            boolean success = false;

            String message = null;

            try
            {
                // If the network check itself throws, the exception is only printed and the
                // request below still runs.
                boolean networkOk = Utils.getNetWorkStatus(PersonInfoActivity.this);
                if (!networkOk)
                {
                    message = getString(R.string.connection_error);
                    msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            try
            {
                String result = WrapperInterFace.userInfo(MyApplication.user.getUid(), MyApplication.user.getAccessToken());
                // An empty result leaves success false and message null. The toast posted below
                // then calls toString on null inside the handler's try, so no toast appears.
                if (!TextUtils.isEmpty(result))
                {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0)
                    {
                        // success is set before the fields are parsed. If parsing the birthday
                        // throws later, REFRESH_VIEW is still sent with year, month and day
                        // unchanged, and the error text is not shown.
                        success = true;
                        JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
                        nickname = jsonObjectResult.optString("nick_name");
                        String birthday = jsonObjectResult.optString("birthday");
                        email = jsonObjectResult.optString("email");
                        phone = jsonObjectResult.optString("phone");
                        meIntro = jsonObjectResult.optString("intro");

                        avatar = jsonObjectResult.optString("portrait");
                        String sexValue = jsonObjectResult.optString("sex");
                        // "0" maps to the male text. Any other value, including a missing field
                        // (optString gives ""), maps to the female text.
                        if ("0".equals(sexValue))
                        {
                            sex = "男";
                        }
                        else
                        {
                            sex = "女";
                        }

                        // birthday is in seconds, so it is multiplied by 1000 for milliseconds.
                        // The formatted string is then split on "-": for example "1990-05-17"
                        // gives year "1990", month "05", day "17". A non-numeric or empty birthday
                        // makes parseLong throw, which the catch below handles.
                        String[] birs = TimeUtil
                            .longToString(Long.parseLong(birthday) * 1000, "yyyy-MM-dd")
                            .split("\\-");

                        year = birs[0];
                        month = birs[1];
                        day = birs[2];

                    }
                    else
                    {
                        message = jsonObject.getString("error");
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }
            if (success)
            {
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            }
            else
            {
                msg = new Message();
                msg.what = SHOW_TOAST_MESSAGE;
                msg.obj = message;
                myHandler.sendMessage(msg);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    private class UpdatePersonInfoThread extends Thread
    {
        @Override
        public void run()
        {

            super.run();

            Message msg;

            msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_set_data);
            myHandler.sendMessage(msg);

            String message = null;

            try
            {
                // Same network gate as the load thread: it returns early only when the check says
                // offline.
                boolean networkOk = Utils.getNetWorkStatus(PersonInfoActivity.this);
                if (!networkOk)
                {
                    message = getString(R.string.connection_error);
                    msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            try
            {
                // Only year, month and day are overwritten, so the hour, minute and second are
                // those of the current moment. Calendar months are zero-based: month "05" parses
                // to 5 and is set as 4. Dividing the millis by 1000 sends seconds, which matches
                // the load side's multiply by 1000.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

                // Sex goes out as "0" only when the text equals the male text, and as "1"
                // otherwise. avatar is whatever the last load or upload set.
                String result = WrapperInterFace.userInfoUpdate(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), nickname,
                        ((calendar.getTimeInMillis()) / 1000) + "", email, phone, meIntro, avatar, "男".equals(sex) ? "0" : "1");
                if (!TextUtils.isEmpty(result))
                {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0)
                    {

                        message = "修改成功!";
                        // 修改成功后，重新获取用户信息
                        try
                        {
                            // The re-fetch keeps the cached user info in preferences in step with
                            // the server. The raw JSON is stored under PREFERENCE_KEY_USER_INFO,
                            // and getUserInfo is called on this activity.
                            result = WrapperInterFace.userInfo(MyApplication.user.getUid(),
                                    MyApplication.user.getAccessToken());
                            if (!TextUtils.isEmpty(result))
                            {
                                jsonObject = new JSONObject(result);
                                status = jsonObject.getInt("status");
                                if (status == 0)
                                {
                                    preferencesSettings.setPreferenceValue(
                                            SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO,
                                            result);
                                    getUserInfo(PersonInfoActivity.this);
                                }
                                else
                                {
                                    // A failed re-fetch replaces the success text with the server
                                    // error, even though the update itself went through.
                                    message = jsonObject.getString("error");
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            message = getString(R.string.error_unknow);
                        }
                    }
                    else
                    {
                        message = jsonObject.getString("error");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                message = getString(R.string.error_unknow);
            }
            // Unlike the load thread, nothing is refreshed here. The form already shows what was
            // sent, so only the toast and the dismissal follow.
            msg = new Message();
            msg.what = SHOW_TOAST_MESSAGE;
            msg.obj = message;
            myHandler.sendMessage(msg);

            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }

    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is tied to the main looper. Each case catches its own exceptions so a bad message cannot
     * crash the UI thread.
     */
    private Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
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
            case SHOW_PROGRESS_DIALOG:

                try
                {
                    // Any existing dialog is closed and dropped before a new one is built, so
                    // back-to-back requests never stack dialogs.
                    if (mProgressDialog != null)
                    {
                        if (mProgressDialog.isShowing())
                        {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }

                    mProgressDialog = Utils.getProgressDialog(PersonInfoActivity.this,
                            (String) msg.obj);
                    mProgressDialog.show();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            case SHOW_TOAST_MESSAGE:
                try
                {
                    // msg.obj must be non-null; a null message makes toString throw and is caught
                    // here.
                    Utils.showToast(PersonInfoActivity.this, msg.obj.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            case REFRESH_VIEW:
                try
                {
                    // Empty fields are written as "" so stale text from an earlier load is
                    // cleared.
                    if (!TextUtils.isEmpty(nickname))
                    {
                        etNickname.setText(nickname);
                    }
                    else
                    {
                        etNickname.setText("");
                    }
                    if (!TextUtils.isEmpty(email))
                    {
                        etEmail.setText(email);
                    }
                    else
                    {
                        etEmail.setText("");
                    }
                    if (!TextUtils.isEmpty(phone))
                    {
                        etPhone.setText(phone);
                    }
                    else
                    {
                        etPhone.setText("");
                    }
                    if (!TextUtils.isEmpty(meIntro))
                    {
                        etMeIntro.setText(meIntro);
                    }
                    else
                    {
                        etMeIntro.setText("");
                    }
                    if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(year)
                            && !TextUtils.isEmpty(year))
                    {
                        tvBirthday.setText(year + "年" + month + "月" + day + "日");
                    }
                    else
                    {
                        tvBirthday.setText("");
                    }
                    // Sex is only written when known; otherwise tvSex keeps its current text.
                    if (!TextUtils.isEmpty(sex))
                    {
                        tvSex.setText(sex);
                    }

                    //显示图片
                    if(!TextUtils.isEmpty(avatar)){
                        ImageLoader instance = ImageLoader.getInstance();
                        instance.displayImage("http://www.community-portal.example/" + avatar, circleImageView,
                                ImageLoadOptions.getOptionsAvatar());
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // The upload thread has already stored the new path in avatar, and the preview bitmap
            // was set before the upload started. The path reaches the server only on the next
            // save.
            case UPLOAD_AVATAR_SUCCESS:


                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        try
        {
            if (RESULT_OK == resultCode)
            {
                try
                {
                    switch (requestCode)
                    {
                    case REFRESH_VIEW:

                        // For example "1990|5|17" splits into year "1990", month "5", day "17".
                        // The view and the fields are updated together so a later save sends what
                        // is shown.
                        String content = data.getStringExtra(RepairTypePickerCustomActivity.INTENT_KEY_EXTRA);
                        LogUtils.logDebug("***choose picktype->" + content);
                        String[] details = content.split("\\|");

                        tvBirthday.setText(details[0] + "年" + details[1] + "月" + details[2]
                                + "日");

                        year = details[0];
                        month = details[1];
                        day = details[2];

                        break;
                    case REQUEST_SET_MALE:

                        sex = data.getStringExtra(SetSexActivity.INTENT_MALE);
                        tvSex.setText(sex);

                        break;
                    case REQUEST_CHANGE_ICON:
                        // 1 starts a gallery pick and 2 starts a camera capture. Any other value
                        // does nothing.
                        int returnresult = data.getExtras().getInt("changeicon");
                        if (returnresult == 1)
                        {
                            doPickPhotoFromGallery();
                        }
                        else if (returnresult == 2)
                        {
                            doTakePhoto();
                        }
                        break;
                    // The gallery returns a content Uri, which is copied into temp.jpg under
                    // PHOTO_DIR so the crop activity gets a file Uri. The file is deleted and
                    // recreated first so the copy never appends to an old image.
                    case PHOTO_PICKED_WITH_DATA: // 相册返回的Uri先保存到本地文件再裁剪
                        if (resultCode != RESULT_OK)
                        {
                            return;
                        }
                        if (data == null)
                        {
                            return;
                        }
                        final Uri mTempUri = data.getData();
                        if (mTempUri != null)
                        {
                            mTempFile = new File(PHOTO_DIR + "/temp.jpg");

                            File mParentFile = new File(mTempFile.getParent());
                            if (!mParentFile.exists())
                            {
                                mParentFile.mkdirs();
                            }
                            if (mTempFile.exists())
                            {
                                mTempFile.delete();
                            }
                            mTempFile.createNewFile();

                            final Uri mUri = Uri.fromFile(mTempFile);
                            // The copy's boolean result is not checked; the crop starts on
                            // whatever ended up in temp.jpg.
                            savaPhotoFromUriToUri(this, mTempUri, mUri, false);
                            doCropPhoto(mUri);
                        }
                        break;
                    case PHOTO_PICKED_WITH_CAMERA_DATA: // 相机获取的是本地Uri
                        // Decodes whatever file mTempFile names right now, shows it and uploads
                        // it, the same way as the crop result below.
                        mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
                        circleImageView.setImageBitmap(mBitmap);

                        new UploadAvatarThread().start();

                        break;
                    case CAMERA_WITH_DATA: // 相机获取的是本地Uri
                        if (resultCode != RESULT_OK)
                        {
                            return;
                        }
                        // The camera was told to write into mCurrentPhotoFile through
                        // EXTRA_OUTPUT, so that file is used here rather than the returned Intent.
                        LogUtils.logDebug("*****camera with data-current photo file exit="
                                + mCurrentPhotoFile.exists());
                        doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
                        break;
                    case PHOTO_CROP_REQUEST: // 获取裁剪后的头像
                        if (resultCode != RESULT_OK)
                        {
                            return;
                        }
                        if (data == null)
                        {
                            return;
                        }
                        // getCropImageIntent pointed mTempFile at crop.jpg, where the crop
                        // activity wrote its output. The preview is shown at once, before the
                        // upload finishes.
                        mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
                        circleImageView.setImageBitmap(mBitmap);

                        new UploadAvatarThread().start();
                        break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure PHOTO_DIR exists, creates a fresh timestamped file and asks the camera to write
     * into it. An IOException here only prints and no capture starts.
     */
    protected void doTakePhoto()
    {
        try
        {
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            mCurrentPhotoFile.createNewFile();
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);

            LogUtils.logDebug("****do take photo--mcurrent photo file="
                    + mCurrentPhotoFile.exists());
            LogUtils.logDebug("****paht=" + mCurrentPhotoFile.toString());
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    public static Intent getTakePickIntent(File f)
    {
        // EXTRA_OUTPUT makes the camera app save the full image to the file rather than return a
        // thumbnail.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName()
    {
        final Date date = new Date(System.currentTimeMillis());
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    protected void doPickPhotoFromGallery()
    {
        try
        {
            final Intent intent = getPhotoPickIntent();
            // If no app handles ACTION_GET_CONTENT, the ActivityNotFoundException is printed and
            // nothing else happens.
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (final ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public Intent getPhotoPickIntent()
    {
        // Limits the chooser to image MIME types.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    public static boolean savaPhotoFromUriToUri(Context context, Uri inputUri, Uri outputUri,
            final boolean deleteAfterSave)
    {
        // Copies inputUri into outputUri through the ContentResolver in 16 KB chunks. It returns
        // true only if the whole copy finished without an IOException. When deleteAfterSave is
        // set, the source is deleted in finally whether or not the copy succeeded.
        boolean res = false;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try
        {
            outputStream = context.getContentResolver().openAssetFileDescriptor(outputUri, "rw")
                    .createOutputStream();
            inputStream = context.getContentResolver().openInputStream(inputUri);
            final byte[] buffer = new byte[16384];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop. Each chunk writes only the
            // bytes actually read.
            while ((length = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, length);
            }
            res = true;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                inputStream.close();
                outputStream.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
            if (deleteAfterSave)
            {
                context.getContentResolver().delete(inputUri, null, null);
            }
        }
        return res;
    }

    /**
     * 启动裁剪头像
     */
    private void doCropPhoto(Uri uri)
    {
        // If getCropImageIntent returned null because preparing the file failed,
        // startActivityForResult throws and the catch below absorbs it, so no crop starts.
        try
        {
            // 启动gallery去剪辑这个照片
            final Intent intent = getCropImageIntent(uri);
            startActivityForResult(intent, PHOTO_CROP_REQUEST);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Intent getCropImageIntent(Uri photoUri)
    {
        // Recreates an empty crop.jpg in the image cache folder and repoints mTempFile at it, so
        // the crop result and upload both read that file. The extras ask a crop activity for a 1:1
        // selection scaled to 300 by 300 pixels, saved as JPEG to that file, with face detection
        // off.
        Intent intent = null;
        try
        {
            mTempFile = new File(STORE_CACHE_IMAGE_PATH + "crop.jpg");
            File mParentFile = new File(mTempFile.getParent());
            if (!mParentFile.exists())
            {
                mParentFile.mkdirs();
            }
            if (mTempFile.exists())
            {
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
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return intent;
    }

    private class UploadAvatarThread extends Thread
    {
        /**
         * Uploads the file mTempFile names as a photo, authenticated with the current user's id
         * and access token in the query. On success it stores the first returned "path" in avatar.
         */
        @Override
        public void run()
        {
            super.run();
            Message msg;
            msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            // Default toast text, kept when the file does not exist or the server returns an empty
            // body.
            String message = getString(R.string.error_code_message_unknown);

            try
            {
                boolean networkOk = Utils.getNetWorkStatus(PersonInfoActivity.this);
                if (!networkOk)
                {
                    message = getString(R.string.connection_error);
                    msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            boolean isSuccess = false;

            try
            {

                // A missing file skips the request entirely and falls through to the default error
                // toast.
                if (mTempFile.exists())
                {
                    String result = null;
                    result = Utils.uploadFile2(
                            "https://www.community-portal.example/common/upload/?user_id=" + MyApplication.user.getUid()
                            + "&access_token=" + MyApplication.user.getAccessToken()
                            + "&type=photo", mTempFile.getAbsolutePath(), null);
                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 0)
                        {
                            // isSuccess is set even when "result" has no entries; avatar then
                            // keeps its old value.
                            isSuccess = true;
                            JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
                            if (jsonArrayResult != null && jsonArrayResult.length() > 0)
                            {
                                JSONObject jsonObjectAvatar = (JSONObject) jsonArrayResult.get(0);
                                avatar = jsonObjectAvatar.optString("path");
                            }
                        }
                        else
                        {
                            message = jsonObject.getString("error");
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The exception's own message becomes the toast text, and it may be null.
                message = e.getMessage();
            }

            if (isSuccess)
            {
                myHandler.sendEmptyMessage(UPLOAD_AVATAR_SUCCESS);
            }
            else
            {
                msg = new Message();
                msg.what = SHOW_TOAST_MESSAGE;
                msg.obj = message;
                myHandler.sendMessage(msg);
            }

            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

        }
    }

}
