/*
 * Shows the user agreement read from the raw resource protocol. onCreate wires the views, then a
 * background thread reads the resource and posts the text to mHanlder, which sets it on the text
 * view on the main thread.
 */
package com.dream.smartcommunity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ProtocolActivity extends Activity implements View.OnClickListener {

	private TextView tvBack , tvTitle;
	private TextView mTextViewProtocol;
	
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String content = (String) msg.obj;
				mTextViewProtocol.setText(content);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_activity);
		initViews();
		new Thread() {
			public void run() {
				super.run();
				String protocolString = getProtocolContext();
				// what is left at its default of 0, which is the only case the handler acts on.
				Message msg = new Message();
				msg.obj = protocolString;
				mHanlder.sendMessage(msg);
			};
		}.start();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvBack.setOnClickListener(this);
		tvTitle.setText("用户协议");
		mTextViewProtocol = (TextView) findViewById(R.id.protocol_tv);
	}

	private String getProtocolContext() {
		try {
			String mProtocolString = "";
			BufferedReader mBuffered = new BufferedReader(new InputStreamReader(getBaseContext().getResources().openRawResource(R.raw.protocol)));
			String temp;
			while ((temp = mBuffered.readLine()) != null) {
				// readLine strips line terminators, so each line gets "\n" back and the text ends
				// with one.
				mProtocolString = mProtocolString + temp + "\n";
			}
			return mProtocolString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any read failure shows this text in place of the agreement.
		return "error read";
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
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

}
