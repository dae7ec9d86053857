/*
 * Takes messages posted by ChmWebViewClient.onPageFinished. For code 1 it hides the activity's
 * progress bar and shows its WebView; it ignores any other code.
 */
package org.geometerplus.fbreader.formats.chm;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChmActivityHandler extends Handler
{
	final ChmWebViewActivity activity;
		
	ChmActivityHandler(ChmWebViewActivity activity) {
		this.activity = activity;
	}
	
	// Message 1: the page has finished loading
	public void handleMessage(Message msg){
		switch(msg.what) {
			case 1:
				activity.progressBar.setVisibility(View.GONE);
				activity.webView.setVisibility(View.VISIBLE);
				break;
		}
	}
}
