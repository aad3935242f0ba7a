// Stand-in for the zxing barcode scanner's CaptureActivity (a camera): instead of decoding a picture, the
// user types the code's text, and OK returns it in the "result" extra with RESULT_OK.
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {
	private EditText etResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.VERTICAL);
		etResult = new EditText(this);
		etResult.setId(android.R.id.edit);
		etResult.setSingleLine(true);
		llContent.addView(etResult, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button btnOk = new Button(this);
		btnOk.setId(android.R.id.button1);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(this);
		llContent.addView(btnOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(llContent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Typed text goes back unchecked, even when empty, while a scanner returns only text it
		// decoded from a barcode.
		intent.putExtra("result", etResult.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
