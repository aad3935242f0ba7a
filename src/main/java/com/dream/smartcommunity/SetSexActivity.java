/*
 * Lets the user choose between two gender rows and returns the choice to the calling activity. The
 * starting choice comes from the INTENT_MALE extra and sets which row shows the check mark. A tap
 * on a row moves the mark, stores 男 or 女 in male and posts SET_SUCCESS. myHandler then sends male
 * back under the same extra key with RESULT_OK and finishes. The back label finishes without a
 * result.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.smartcommunity.utils.Utils;

public class SetSexActivity extends BaseActivity implements View.OnClickListener{
	//性别，男
	public static String INTENT_MALE = "male";
	private static final int SET_SUCCESS = 1;	//设置成功
	private static final int SHOW_PROGRESS_DIALOG = 2; //显示对话框
	private static final int DISMISS_PROGRESS_DIALOG = 3; //消失对话框
	private static final int SHOW_TOAST_MESSAGE = 4; //显示toast
	
	//标题栏
	private TextView mTextViewTitle;
	private TextView mTextViewBack;
	
	//性别
	private LinearLayout llFemale;
	private LinearLayout llMale;
	private ImageView ivFemale;
	private ImageView ivMale;
	
	/**
	 * Current choice: first the incoming extra, which may be null, then "男" or "女" after a tap,
	 * and finally the value sent back as the result.
	 */
	private String male;
	
	//对话框
	private ProgressDialog mProgressDialog;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.set_sex_activity);

		try {
			// getStringExtra returns null when the caller supplied no such extra; initViews treats
			// null the same as female.
			male = getIntent().getStringExtra(INTENT_MALE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initViews();
	}

	/**
	 * Initialize views
	 */
	private void initViews(){
		//标题栏
		mTextViewTitle = (TextView)findViewById(R.id.textview_title);
		mTextViewBack  = (TextView)findViewById(R.id.textview_back);
		
		mTextViewBack.setOnClickListener(this);
		
		//性别
		llFemale  = (LinearLayout)findViewById(R.id.linearlayout_female);
		llMale  = (LinearLayout)findViewById(R.id.linearlayout_male);
		ivFemale = (ImageView)findViewById(R.id.imageview_female_check);
		ivMale = (ImageView)findViewById(R.id.imageview_male_check);
		
		llFemale.setOnClickListener(this);
		llMale.setOnClickListener(this);
		
		mTextViewTitle.setText("性别");
		// Only an exact match with 男 checks the male row; null or any other string checks female,
		// so one row is always marked on entry.
		if("男".equalsIgnoreCase(male)){
			ivMale.setImageResource(R.drawable.check_on);
			// Clearing the other row's image keeps exactly one check mark visible.
			ivFemale.setImageBitmap(null);
		}else{
			ivMale.setImageBitmap(null);
			ivFemale.setImageResource(R.drawable.check_on);
		}
	}

	@Override
	public void onClick(View v) {
		try{
			Intent intent = new Intent();
			switch(v.getId()){
				case R.id.textview_back: //返回
					// Finishing without setResult leaves the caller with RESULT_CANCELED, so the
					// previous value stays in effect there.
					finish();
					break;
				case R.id.linearlayout_male: //男
					ivMale.setImageResource(R.drawable.check_on);
					ivFemale.setImageBitmap(null);
					male = "男";
					// The result is delivered from myHandler on a later pass of the main loop,
					// after this click handler has returned.
					myHandler.sendEmptyMessage(SET_SUCCESS);
					break;
				case R.id.linearlayout_female: //女
					ivMale.setImageBitmap(null);
					ivFemale.setImageResource(R.drawable.check_on);
					male = "女";
					myHandler.sendEmptyMessage(SET_SUCCESS);
					break;
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Created during construction on the main thread, so this Handler is bound to the main looper
	 * and its cases may touch views and dialogs.
	 */
	private Handler myHandler = new Handler()
	// 定义一个Handler，用于处理UI更新消息
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case SET_SUCCESS: //设置成功
					try{
						Intent intent = new Intent();
						intent.putExtra(INTENT_MALE, male);
						setResult(RESULT_OK, intent);
						finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case SHOW_PROGRESS_DIALOG: //显示对话框
					try{
						if (mProgressDialog != null)
						{
							if (mProgressDialog.isShowing())
							{ 
								// To keep from getting a window leaked exception we should check to see if its showing or not
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						
						// msg.obj must be a String here; any other type fails the cast and is only
						// logged.
						mProgressDialog = Utils.getProgressDialog(SetSexActivity.this, (String)msg.obj);
						mProgressDialog.show();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					
				case DISMISS_PROGRESS_DIALOG: //消失对话框
					try{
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
						Utils.showToast(SetSexActivity.this, msg.obj.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
	};
	
}
