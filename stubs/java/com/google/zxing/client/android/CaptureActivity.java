// Stand-in for ZXing's barcode scanner screen (com.google.zxing.client.android.CaptureActivity),
// which needs the camera: it only shows that the scanner opened.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("扫描条码（没有相机）");
		setContentView(text);
	}
}
