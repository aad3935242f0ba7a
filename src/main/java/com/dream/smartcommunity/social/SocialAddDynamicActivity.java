/*
 * Lets the user tag a picture with labels and post it together with a text description. onCreate
 * shows the image whose path came in the intent. Each touch on the label layout adds a label view
 * at that point and opens a chooser; onActivityResult then either fills in the label and records
 * it in mapSocialLabel or removes the view. Labels can be dragged, and a tap that barely moves one
 * offers to delete it. Confirm validates the input and starts AddDynamicThread, which uploads the
 * picture, posts the label positions and content, and reports back through myHandler on the main
 * thread.
 */
package com.dream.smartcommunity.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.smartcommunity.BaseActivity;
import com.dream.smartcommunity.MyApplication;
import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.SocialLabel;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.Utils;
import com.dream.smartcommunity.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加一条动态信息
 */
public class SocialAddDynamicActivity extends BaseActivity implements View.OnClickListener{
	public static String INTENT_KEY_PIC_PAHT = "pic_path";
	private String picPath = "";
	private SquareImageView squareImageView;//显示图片
	private AbsoluteLayout absoluteLayoutLabel; //标签布局
	/**
	 * Defaults only; onCreate overwrites both with the real screen size from Utils.getWidthHeight.
	 */
	private int screenWidth = 480;
	private int screenHeight = 800;
	private List<View> mListLabelView = new ArrayList<View>();
	/**
	 * Incremented before each new label so every label view gets a fresh id. Its string form is
	 * the key into mapSocialLabel and is passed to the chooser.
	 */
	private int viewId = 4369;
	/**
	 * Maps a label view's id, as a string, to the label chosen for it; AddDynamicThread looks up
	 * each child view here.
	 */
	private Map<String, SocialLabel> mapSocialLabel = new HashMap<String, SocialLabel>();
	
	private ProgressDialog mProgressDialog;
	
	private EditText etContent;
	/**
	 * Gap kept between a dragged label's right edge and the screen width.
	 */
	private int MARGIN = 5;// 模拟的边界
	/**
	 * Shared by every label's drag listener: set on ACTION_DOWN and compared on ACTION_UP to tell
	 * a tap from a drag.
	 */
	private int startX = 0;//从哪里开始拖动的x坐标
	private int startY = 0;//从哪里开始拖动的y坐标
	
	/**
	 * Empty until an upload succeeds. Once set, later posting attempts reuse it and skip the
	 * upload.
	 */
	private String picUrl = "";//上传到服务器的名称
	private String content = "";
	
	private TextView tvBack;
	private TextView tvNext;
	private TextView tvTitle;
	
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW = 1;
	private static final int ADD_SUCCESS = 5;
	private static final int REQUEST_CODE_SET_LABEL = 32;
	
	/**
	 * Filled by uploadPic on failure and shown as a toast by AddDynamicThread.
	 */
	private String uploadPicErrorMessage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_add_dynamic_activity);
		try {
			 // If the extra is missing picPath becomes null, and the isEmpty check below then
			 // skips loading the image.
			 picPath = getIntent().getStringExtra(INTENT_KEY_PIC_PAHT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		screenWidth = Utils.getWidthHeight(this)[0];
		screenHeight = Utils.getWidthHeight(this)[1];
		try {
			if(!TextUtils.isEmpty(picPath)){
				File file = new File(picPath);
				if(file.exists()){
					squareImageView.setImageBitmap(BitmapFactory.decodeFile(picPath));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvNext = (TextView)findViewById(R.id.textview_next);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvTitle.setText("添加");
		tvNext.setText("确定");
		
		etContent = (EditText)findViewById(R.id.edittext_content);
		squareImageView = (SquareImageView)findViewById(R.id.imageview_pic);
		absoluteLayoutLabel = (AbsoluteLayout)findViewById(R.id.absolutelayout_label);
		
		// Every touch event that reaches this listener inflates a new label view and opens the
		// chooser for it.
		absoluteLayoutLabel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.logDebug("****onTouch--(" + event.getX() + 
						"," + event.getY() + ")");
				try {
					LayoutInflater inflater = (LayoutInflater)SocialAddDynamicActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.list_item_social_label_left, null);
					
					int x = (int)event.getX();
					int y = (int)event.getY();
					// Keeps the label origin away from the far edges. With screenWidth 480, a
					// touch at (450, 470) becomes (360, 440); the vertical cap is also taken from
					// screenWidth.
					if(x > (screenWidth - 120)){
						x = screenWidth - 120;
					}
					if(y > screenWidth - 40){
						y = screenWidth - 40;
					}
					AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
					
					// lastX and lastY belong to each label view. Raw screen coordinates are used
					// so the deltas do not change as the view itself moves.
					view.setOnTouchListener(new View.OnTouchListener() {
						private int lastX;
						private int lastY;
						@Override
						public boolean onTouch(final View v, MotionEvent event) {
							    int action = event.getAction();
							    LogUtils.logDebug("****onTouch--view--(" + event.getX() + "," + event.getY() + ")");
							    switch (action) {
							    case MotionEvent.ACTION_DOWN:
							        lastX = (int) event.getRawX();
							        lastY = (int) event.getRawY();
							        startX = v.getLeft();
							        startY = v.getTop();
							        break;
							    case MotionEvent.ACTION_MOVE:
							        int dx = (int) event.getRawX() - lastX;
							        int dy = (int) event.getRawY() - lastY;
							        int left = v.getLeft() + dx;
							        int top = v.getTop() + dy;
							        int right = v.getRight() + dx;
							        int bottom = v.getBottom() + dy;
							        // Each clamp shifts the view without resizing it. Example:
							        // width 100, screenWidth 480, MARGIN 5; a right edge pushed to
							        // 500 becomes 475, and left becomes 375.
							        if (left < 0) {
							            left = 0;
							            right = left + v.getWidth();
							        }
							        if (right > screenWidth - MARGIN) {
							            right = screenWidth - MARGIN;
							            left = right - v.getWidth();
							        }
							        if (top < 0) {
							            top = 0;
							            bottom = top + v.getHeight();
							        }
							        // The bottom limit is screenWidth as well, matching the cap
							        // used when the label was placed.
							        if (bottom > screenWidth) {
							            bottom = screenWidth;
							            top = bottom - v.getHeight();
							        }

							        // Moves the view directly. Its getLeft and getTop now give the
							        // position that is sent when posting, and the layout params
							        // keep it there through later layout passes.
							        v.layout(left, top, right, bottom);
							        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
							        params.x = left;
							        params.y = top;
							        LogUtils.logDebug("", "position：" + left + ", " + top + ", " + right + ", " + bottom);
							        // Resetting the reference point makes each MOVE delta relative
							        // to the previous event rather than to the press.
							        lastX = (int) event.getRawX();
							        lastY = (int) event.getRawY();
							        break;
							    case MotionEvent.ACTION_UP:
							    	LogUtils.logDebug("*****action up-->x=" + lastX + ",y=" + lastY);
							        // 几乎没有移动时视为点击，提示删除标签
							        if(Math.abs(v.getLeft()-startX) < 20 && Math.abs(v.getTop()-startY) < 20){
							        	new AlertDialog.Builder(SocialAddDynamicActivity.this)
										.setMessage("您要删除当前标签吗?")
										.setPositiveButton("确定",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														absoluteLayoutLabel.removeView(v);
													}
												}).setNegativeButton("取消", null).show();
							        }
							        
							        break;
							    }

							    // Consuming every event keeps MOVE and UP coming to this label.
							    return true;
						}
					});
					viewId = viewId+1;
					view.setId(viewId);
					absoluteLayoutLabel.addView(view, layoutParams);
					
					Intent intent = new Intent();
					intent.setClass(SocialAddDynamicActivity.this, SocialLabelChooseListActivity.class);
					// The chooser is given the new view's id as a string and returns it with the
					// chosen label, so the label can be keyed to this view.
					intent.putExtra(SocialLabelChooseListActivity.INTENT_KEY_VIEW_ID, viewId + "");
					startActivityForResult(intent, REQUEST_CODE_SET_LABEL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_next:
				//校验
				content = etContent.getText().toString(); 
				// Labels are checked before the description, so only the first missing item is
				// reported.
				if(absoluteLayoutLabel.getChildCount() < 1){
					Utils.showToast(this, "请添加标签");
					break;
				}
				if(TextUtils.isEmpty(content)){
					Utils.showToast(this, "请输入描述内容");
					break;
				}
				// Network work runs off the main thread; results come back through myHandler.
				new AddDynamicThread().start();
				break;
			case R.id.textview_back:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(RESULT_OK == resultCode){
			switch(requestCode){
			case REQUEST_CODE_SET_LABEL:
				try {
					//获取返回的标签并显示到最后添加的view上
					SocialLabel socialLabel = (SocialLabel)data.getSerializableExtra(SocialLabelChooseListActivity.INTENT_KEY_EXTRA);
					// The map key comes from the returned id rather than from the last child, so
					// it matches the id that view was given.
					String viewId = data.getStringExtra(SocialLabelChooseListActivity.INTENT_KEY_VIEW_ID);
					TextView tvLabel = (TextView)absoluteLayoutLabel.getChildAt(absoluteLayoutLabel.getChildCount() - 1).findViewById(R.id.textview_item_label);
					tvLabel.setText(socialLabel.getText());
					mapSocialLabel.put(viewId, socialLabel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}else{
			switch(requestCode){
			case REQUEST_CODE_SET_LABEL:
				try {
					//取消设置数据,删除这一项view
					absoluteLayoutLabel.removeViewAt(absoluteLayoutLabel.getChildCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * 上传图片到服务器，成功时将服务器路径保存到picUrl
	 * 
	 * @return 成功返回true，失败返回false并设置uploadPicErrorMessage
	 */
	private boolean uploadPic(){
		// Becomes true whenever the server status is 0, even if the result array is empty and
		// picUrl stays unchanged.
		boolean isSuccess = false;
		try {
			File mTempFile = new File(picPath);
			String uploadData = "";
			if(mTempFile.exists()){
				// The user id and access token go in the query string. The response is parsed as
				// JSON, where status 0 means success.
				uploadData = Utils.uploadFile2("https://www.upload-server.example/common/upload/?user_id=" + MyApplication.user.getUid() + "&access_token=" + MyApplication.user.getAccessToken() + "&type=photo", mTempFile.getAbsolutePath(), null);
				if(!TextUtils.isEmpty(uploadData)){
					JSONObject jsonObject = new JSONObject(uploadData);
					int status = jsonObject.getInt("status");
					if(status == 0){//表示成功
						isSuccess = true;
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						if(jsonArrayResult != null && jsonArrayResult.length() > 0){
							// Only the first result entry's path is kept.
							picUrl = ((JSONObject)jsonArrayResult.get(0)).optString("path");
						}
					}else{//失败
						uploadPicErrorMessage = jsonObject.getString("error");
					}
				}
			}else{
				uploadPicErrorMessage = "图片文件不存在，请重试";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception's message becomes the error text shown to the user.
			uploadPicErrorMessage = e.getMessage();
		}
		return isSuccess;
	}
	
	/**
	 * Steps in order: show progress, check the network, upload the picture if not yet uploaded,
	 * build the label array, post, report the result, dismiss progress. Each early return also
	 * dismisses the dialog.
	 */
	private class AddDynamicThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			boolean upload = false;
			String message = null;
			try {
				// An exception from the network check is only printed, and posting continues.
				boolean status = Utils.getNetWorkStatus(SocialAddDynamicActivity.this);
				if(!status){
					message = getString(R.string.connection_error);
					Message msg1 = new Message();
					msg1.what = SHOW_TOAST_MESSAGE;
					msg1.obj = message;
					myHandler.sendMessage(msg1);
					//关闭弹出框
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//上传图片
			try {
				// After a failed post, a retry reuses picUrl instead of uploading the same picture
				// again.
				if(TextUtils.isEmpty(picUrl)){
					boolean uploadPicStatus = uploadPic();
					if(!uploadPicStatus){
						Message msg1 = new Message();
						msg1.what = SHOW_TOAST_MESSAGE;
						msg1.obj = uploadPicErrorMessage;
						myHandler.sendMessage(msg1);
						//关闭弹出框
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//上传数据
			try {
				JSONArray jsonArray = new JSONArray();
				int count = absoluteLayoutLabel.getChildCount();
				JSONObject jsonObject = null;
				for(int i = 0; i < count; i++){
					jsonObject = new JSONObject();
					View view = absoluteLayoutLabel.getChildAt(i);
					SocialLabel socialLabel = mapSocialLabel.get(view.getId() + "");
					 // Positions are made relative to the screen width and rounded to 4 decimals.
					 // For example, left 240 on a 480 screen gives 0.5, and top is divided by the
					 // width too.
					 float x = Utils.getFloatAccuracy(view.getLeft()*1.0f/screenWidth, 4);
					 float y = Utils.getFloatAccuracy(view.getTop()*1.0f/screenWidth, 4);
					 jsonObject.put("label_id", socialLabel.getId());
					 jsonObject.put("x", x);
					 jsonObject.put("y", y);
					 // Labels whose relative x exceeds 0.5 get orientation 1. For example, left
					 // 300 gives 0.625, so orientation is 1; left 240 gives exactly 0.5, so
					 // orientation is 0.
					 jsonObject.put("orientation", x>0.5?1:0);
					 jsonArray.put(jsonObject);
				}
				String data = WrapperInterFace.userShowAdd(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), picUrl, content, jsonArray.toString());
				if(!TextUtils.isEmpty(data)){
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					if(status == 0){
						upload = true;
					}
					else{
						message = jsonObject.getString("error");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here, including a child with no entry in mapSocialLabel, ends with
				// the generic unknown-error message.
				message = getString(R.string.error_unknow);
			}
			//操作结果
			if(!upload){
				Message msg1 = new Message();
				msg1.what = SHOW_TOAST_MESSAGE;
				msg1.obj = message;
				myHandler.sendMessage(msg1);
			}else{
				// The success case finishes the activity; the DISMISS message queued after it
				// still closes the dialog.
				myHandler.sendEmptyMessage(ADD_SUCCESS);
			}
			//关闭弹出框
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the handler runs messages
	 * on the main looper, where dialogs and toasts can be shown.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {// 关闭由于连续点击弹出多个loading框
							mProgressDialog.dismiss();
						}

						mProgressDialog = null;
					}

					// A new dialog is created each time with the text passed in msg.obj.
					mProgressDialog = Utils.getProgressDialog(SocialAddDynamicActivity.this, (String)msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// 打印提示信息
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(SocialAddDynamicActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_SUCCESS:
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
