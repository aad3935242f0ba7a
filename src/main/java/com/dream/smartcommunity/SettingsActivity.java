/*
 * Shows the settings screen and runs its two network actions, the version check and logout, on
 * background threads. Each thread talks to the UI only by posting message codes to myHandler,
 * which runs on the main thread and owns every dialog and toast. The version check compares the
 * server's version string with the installed one and, when the server's is newer, offers to
 * download appDownloadUrl through DownloadManager. Logout calls the server, blanks several stored
 * preference values, starts MainActivity and broadcasts ACTION_LOGOUT.
 */
package com.dream.smartcommunity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes shared by VersionUpdateThread, LogoutThread and myHandler; each must stay
	 * unique within this class.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2; //显示对话框
	private static final int DISMISS_PROGRESS_DIALOG = 3; //消失对话框 
	private static final int SHOW_TOAST_MESSAGE = 4; //显示toast
	private static final int LOGOUT_SUCCESS = 5; //退出登录成功
	private static final int HAD_NEWWEST_VERSION = 6; //有最新版本
	private static final int IS_NEWWEST_VERSION = 7; //为最新版本
	private static final int DISMISS_BUILDER_DIALOG = 8; //消失对话框 
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	private TextView tvAboutUs;
	private TextView tvFeedback;
	private TextView tvServiceLine;
	private TextView tvLogout;
	private ImageView ivSound;
	private ImageView ivReceive;
	private TextView tvShare;
	private LinearLayout llCheckVersion;
	private TextView tvWorkLine;
	private TextView tvAppVersionLabel;
	private TextView tvAppVersion;
	private ProgressDialog mProgressDialog;
	private SharedPreferencesSettings preferencesSettings;
	
	private Dialog dialog;
    private AlertDialog.Builder builder;

    /**
     * Id returned by DownloadManager.enqueue for the last requested download; it is also saved to
     * preferences so it can be read after this activity is gone.
     */
    public static long downloadId;
    
    /**
     * Default download address; a successful version check overwrites it with the server's
     * "download" field before any download can be started.
     */
    private String appDownloadUrl = "http://bs.baidu.com/appstore/apk_00965E46E384CFDA31A4C7B6D7746A81.apk";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_activity);

		// Must follow setContentView, because the injector looks the title and back views up in
		// the layout just set.
		ButterKnife.inject(this);
		preferencesSettings = new SharedPreferencesSettings(this);
		initViews();
		
		// The label shows the installed version name with a leading V.
		tvAppVersion.setText("V"+Utils.getAPKVersionName(this));
	}
	
	/**
	 * Initialize views
	 */
	private void initViews(){
		//标题栏
		tvBack.setOnClickListener(this);
		tvTitle.setText("设置");
		
		tvAboutUs = (TextView)findViewById(R.id.textview_about_us);
		tvFeedback = (TextView)findViewById(R.id.textview_feedback);
		tvServiceLine = (TextView)findViewById(R.id.textview_service_line);
		tvLogout = (TextView)findViewById(R.id.textview_logout);
		ivSound = (ImageView)findViewById(R.id.imageview_sound);
		ivReceive = (ImageView)findViewById(R.id.imageview_receive);
		tvShare = (TextView)findViewById(R.id.textview_share);
		llCheckVersion = (LinearLayout)findViewById(R.id.linearlayout_check_version);
		tvWorkLine = (TextView)findViewById(R.id.textview_work_line);
		tvAppVersionLabel = (TextView)findViewById(R.id.textview_app_version_label);
		tvAppVersion = (TextView)findViewById(R.id.textview_app_version);
		
		tvAboutUs.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvServiceLine.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		ivSound.setOnClickListener(this);
		ivReceive.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		llCheckVersion.setOnClickListener(this);
		tvWorkLine.setOnClickListener(this);
		tvAppVersionLabel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			Intent intent = new Intent();
			switch(v.getId()){
				case R.id.textview_back: //返回
					finish();
					break;
				case R.id.textview_app_version_label: //检查版本更新
					// The network check runs off the main thread; results come back only through
					// myHandler.
					new VersionUpdateThread().start();
					break;
				case R.id.textview_feedback: //意见反馈
					intent.setClass(this, FeedbackActivity.class);
					startActivity(intent);
					break;
				case R.id.textview_work_line: //电话
					intent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the number already filled in and places no
					// call; both phone rows use the number shown in tvServiceLine.
					intent.setData(Uri.parse("tel:" + tvServiceLine.getText().toString()));
					startActivity(intent);
					break;
				case R.id.textview_about_us: //关于本公司
					intent.setClass(this, OperationGuideActivity.class);
					intent.putExtra(OperationGuideActivity.INTENT_KEY_FROM, 1);
					startActivity(intent);
					break;
				case R.id.textview_service_line: //电话
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tvServiceLine.getText().toString()));
					startActivity(intent);
					break;
				case R.id.textview_logout: //退出登录
					// Logout also runs on its own thread, because it calls the server before
					// clearing local data.
					new LogoutThread().start();
					break;
					
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues appName as a URL with DownloadManager, saving into the public external folder PYH
	 * under the last path segment. The MIME type is chosen by extension, and the download id is
	 * kept in downloadId and in preferences.
	 */
	@SuppressLint("NewApi") private void download(String appName)
    {
        try
        {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // Spaces are encoded as %20 before parsing, so a URL that contains spaces still yields
            // a usable Uri.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appName.replaceAll(" ", "%20"))); // 设置下载地址
            // Everything after the last '/' becomes the file name, so ".../dl/app.apk" gives
            // "app.apk"; with no '/' at all, lastIndexOf is -1 and the whole string is used.
            String name = appName.substring(appName.lastIndexOf("/") + 1);
            request.setTitle(name);   //设置下载中通知栏提示的标题
            request.setDestinationInExternalPublicDir("PYH", name); //设置下载后文件存放的位置
            LogUtils.logDebug("****name="+name);
            
            // Each extension test lower-cases the URL first, so ".APK" and ".apk" are treated
            // alike.
            if(appName.toLowerCase().endsWith(".apk")){
                request.setMimeType("application/vnd.android.package-archive");
            }else if(appName.toLowerCase().endsWith(".png") || appName.toLowerCase().endsWith(".jpg") 
            		|| appName.toLowerCase().endsWith(".jpeg") || appName.toLowerCase().endsWith(".bmp")){
                request.setMimeType("image/*");
            }else if(appName.toLowerCase().endsWith(".3gp") || appName.toLowerCase().endsWith(".mp4") 
            		|| appName.toLowerCase().endsWith(".avi") || appName.toLowerCase().endsWith(".asf")){
                request.setMimeType("video/*");
            }else if(appName.toLowerCase().endsWith(".aif") || appName.toLowerCase().endsWith(".mp3") 
            		|| appName.toLowerCase().endsWith(".wmv") || appName.toLowerCase().endsWith(".wma")){
                request.setMimeType("audio/*");
            }else{
                // Any extension not listed above is labelled as an Android package as well.
                request.setMimeType("application/vnd.android.package-archive");
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  //下载中及完成后在通知栏中显示
            // enqueue returns at once; the file downloads in the background and a notification
            // shows during and after it.
            downloadId = downloadManager.enqueue(request);  //downloadId唯一标识
            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_APK_DOWNLOAD_ID, downloadId);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	//按分段数值比较版本号
	private static int compareVersion(String a, String b){
		// Compares dot-separated version strings segment by segment and returns a negative, zero
		// or positive int, like compareTo.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		// The shorter string is padded with "0" segments, so "1.0" and "1" compare equal.
		for(int i = 0; i < Math.max(x.length, y.length); i++){
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			try{
				// Numeric segments compare as numbers, so "1.10" is greater than "1.9" because 10
				// > 9.
				c = Long.valueOf(p).compareTo(Long.valueOf(q));
			}catch(NumberFormatException e){
				// If either segment is not a whole number, such as "2a" or an empty segment, both
				// are compared as text instead; "2a" against "10" is then positive because '2'
				// sorts after '1'.
				c = p.compareTo(q);
			}
			if(c != 0){
				return c;
			}
		}
		return 0;
	}
	
	//检查APP版本更新
	private class VersionUpdateThread extends Thread{
		/**
		 * Shows a progress dialog, checks connectivity, asks the server for the current version
		 * and posts either HAD_NEWWEST_VERSION or IS_NEWWEST_VERSION. The thread ends by
		 * dismissing the dialog on every path.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			//检查网络
			String message = null;
			try{
				// An exception from the connectivity check is only logged, and the thread goes on
				// to try the server call.
				boolean connected = Utils.getNetWorkStatus(SettingsActivity.this);
				if(!connected){
					message = getString(R.string.connection_error);
					Message msg0 = new Message();
					msg0.what = SHOW_TOAST_MESSAGE;
					msg0.obj = message;
					myHandler.sendMessage(msg0);
					// The early return skips the dismissal at the end of run, so the dialog is
					// dismissed here instead.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//检查版本更新
			String result = null;
			try{
				result = WrapperInterFace.appVersionCheck();
				if(!TextUtils.isEmpty(result)){
	                JSONObject jsonObject = new JSONObject(result);
	                int status = jsonObject.getInt("status");
	                // Status 0 means success; any other status, or an empty response, posts no
	                // version message, and only the progress dialog is dismissed.
	                if(status == 0){ //成功
	                	String localVersion = Utils.getAPKVersionName(SettingsActivity.this);
	                	JSONObject jsonObjectResult = jsonObject.optJSONObject("result");
	                	String serverVersion = jsonObjectResult.optString("no");
	                	// Stored before the message is posted, so the download button on the main
	                	// thread reads the server's URL.
	                	appDownloadUrl = jsonObjectResult.optString("download");
	                	LogUtils.logDebug("******app download url="+appDownloadUrl);
	                	// Positive only when the server is ahead, for example "1.2.1" against a
	                	// local "1.2"; equal versions show the up-to-date dialog.
	                	if(compareVersion(serverVersion, localVersion) > 0){ //本地版本小于服务器版本
	                		//提示最新版本
	                		Message msg0 = new Message();  
							msg0.what = HAD_NEWWEST_VERSION;
							msg0.obj = message;
							myHandler.sendMessage(msg0);  
	                	}else{ //为最新版本
	                		Message msg0 = new Message();  
							msg0.what = IS_NEWWEST_VERSION;
							msg0.obj = message;
							myHandler.sendMessage(msg0);  
	                	}
	                }else{//失败
	                	String error = jsonObject.getString("error");
	                }
	             }
	        }catch(Exception e){
	        	e.printStackTrace();
	        	// Any failure in the request or in JSON parsing ends here and shows the generic
	        	// unknown-error toast.
	        	message = getString(R.string.error_unknow);
				Message msg0 = new Message();
				msg0.what = SHOW_TOAST_MESSAGE;
				msg0.obj = message;
				myHandler.sendMessage(msg0);
	        }
    		
			//清除对话框
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		};
	};
	
	//退出登录
	private class LogoutThread extends Thread{
		/**
		 * Shows a progress dialog, checks connectivity and calls the server logout with the
		 * current user's uid and access token. Unless the device is offline, it then blanks the
		 * stored login values and posts LOGOUT_SUCCESS followed by DISMISS_PROGRESS_DIALOG.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			//检查网络
			String message = null;
			try{
				boolean connected = Utils.getNetWorkStatus(SettingsActivity.this);
				// When offline the thread returns before touching stored data, so the user stays
				// logged in.
				if(!connected){
					message = getString(R.string.connection_error);
					Message msg0 = new Message();
					msg0.what = SHOW_TOAST_MESSAGE;
					msg0.obj = message;
					myHandler.sendMessage(msg0);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			String result = null;
			try{
				// Reads MyApplication.user on this thread; the main thread sets that field to null
				// only later, in LOGOUT_SUCCESS.
				result = WrapperInterFace.userLogout(MyApplication.user.getUid(), MyApplication.user.getAccessToken());
				if(!TextUtils.isEmpty(result)){
	                JSONObject jsonObject = new JSONObject(result);
	                int status = jsonObject.getInt("status");
	                if(status == 0){ //成功
	                }else{//失败
	                	String error = jsonObject.getString("error");
	                }
	             }
	        }catch(Exception e){
	        	e.printStackTrace();
	        	// A server failure only sets message; execution continues, so local logout still
	        	// happens when the server call fails or returns an error status.
	        	message = getString(R.string.error_unknow);
	        }
			
			//清除本地保存的登录信息
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_ACCESSTOKEN, "");
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_COMMUNITY_NAME, "");
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_USER_INFO, "");
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SMS_VERICODE, "");
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_ACCOUNT, "");
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_PASSWORD, "");
			
			//退出登录成功
			myHandler.sendEmptyMessage(LOGOUT_SUCCESS);
			
			//清除对话框
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		};
	};
	/**
	 * Bound to the main looper because it is created while the activity is constructed; both
	 * worker threads post here, and messages are handled in the order they were sent.
	 */
	private Handler myHandler = new Handler()
	// 定义一个Handler，用于处理后台线程与UI间通讯
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case DISMISS_BUILDER_DIALOG: //消失对话框
					try{
						// Dismisses the up-to-date dialog and drops both references, so the next
						// version check builds a fresh one.
						dialog.dismiss();
						dialog = null;
						builder = null;
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case IS_NEWWEST_VERSION: //暂无最新版本
					try{
						builder = new AlertDialog.Builder(SettingsActivity.this);
		                builder.setTitle(R.string.version_check);
		                builder.setMessage(R.string.version_is_newwest);
		                builder.setIcon(R.drawable.dialog_icon);
		                builder.setCancelable(false);
		                dialog = builder.create();
		                dialog.show();
		                // The up-to-date dialog cannot be cancelled by the user and closes itself
		                // after 3000 ms.
		                myHandler.sendEmptyMessageDelayed(DISMISS_BUILDER_DIALOG, 3000);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case LOGOUT_SUCCESS: //退出登录
					try{
						//release memory
						MyApplication.user = null;
						
						// The user is left on this screen's task while MainActivity starts; other
						// screens can react through the ACTION_LOGOUT broadcast.
						Intent intent = new Intent();
						intent.setClass(SettingsActivity.this, MainActivity.class);
						startActivity(intent);
						
						//send broadcast to update
						Intent updateIntent = new Intent(ACTION_LOGOUT);
						sendBroadcast(updateIntent);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case HAD_NEWWEST_VERSION: //有最新版本
					try{
						new AlertDialog.Builder(SettingsActivity.this)
                		.setIcon(R.drawable.dialog_icon).setTitle(R.string.version_check).setMessage(R.string.version_have_newwest)
                		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                			@Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                				try{
                					// Uses the URL most recently stored by VersionUpdateThread.
                					download(appDownloadUrl);
                				}catch(Exception e){
                					e.printStackTrace();
                				}
                			}
                		})
                		.setNegativeButton(R.string.dialog_no, null).show();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
					
				case SHOW_PROGRESS_DIALOG: //显示对话框
					try{
						// Any earlier progress dialog is dismissed and dropped first, so a second
						// request replaces the dialog rather than stacking another one.
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{ 
								// To keep from getting a window leaked exception we should check to see if its showing or not
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						
						// msg.obj must be a String; both threads pass the
						// progress_message_get_data text.
						mProgressDialog = Utils.getProgressDialog(SettingsActivity.this, (String)msg.obj);
						mProgressDialog.show();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case DISMISS_PROGRESS_DIALOG: //消失对话框
					try{
						// The dialog reference is kept after dismissal; the next
						// SHOW_PROGRESS_DIALOG replaces it.
						if (mProgressDialog != null && mProgressDialog.isShowing())
						{ 
							// To keep from getting a window leaked exception we should check to see if its showing or not
							mProgressDialog.dismiss();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case SHOW_TOAST_MESSAGE: //显示toast
					try{
						// msg.obj carries the message text that the threads read from string
						// resources.
						Utils.showToast(SettingsActivity.this, msg.obj.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
	};
}
