/*
 * Shows a bottom panel with three choices: gallery, camera or cancel. A tap on gallery or camera
 * returns the matching code and finishes; cancel finishes without setting a result.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Bottom panel that asks where a picture comes from. Returns "changeicon" 1 for the gallery or
 * 2 for the camera with RESULT_OK; the caller then picks or takes the photo itself.
 */
public class ChangeIconActivity extends Activity implements View.OnClickListener {

	// the key and values the callers read
	private static final String INTENT_KEY_CHANGE_ICON = "changeicon";
	private static final int CHANGE_ICON_GALLERY = 1;
	private static final int CHANGE_ICON_CAMERA = 2;

	/**
	 * Only the three taps handled in onClick are wired to these views.
	 */
	private TextView tvGallery, tvCamera, tvCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_icon_activity);

		// bottom panel as wide as the display
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		tvGallery = (TextView) findViewById(R.id.textview_gallery);
		tvCamera = (TextView) findViewById(R.id.textview_camera);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvGallery.setOnClickListener(this);
		tvCamera.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_gallery:
				returnChoice(CHANGE_ICON_GALLERY);
				break;
			case R.id.textview_camera:
				returnChoice(CHANGE_ICON_CAMERA);
				break;
			case R.id.textview_cancel:
				// No setResult call, so the caller receives the Activity default RESULT_CANCELED
				// and no intent.
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the code under the "changeicon" key, returns it with RESULT_OK and closes the panel, so
	 * each choice can be sent only once.
	 */
	private void returnChoice(int choice) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_KEY_CHANGE_ICON, choice);
		setResult(RESULT_OK, intent);
		finish();
	}
}
