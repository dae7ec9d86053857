package com.example.mspshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoadingHandler extends Handler {
	
	final WebViewActivity activity;
	
	LoadingHandler(WebViewActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// page finished loading: hide the progress bar, show the page
		case 1:
			activity.progressBar.setVisibility(View.GONE);
			activity.webView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
