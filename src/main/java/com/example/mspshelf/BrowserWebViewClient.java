/*
 * WebView client for the shop browser: each finished page sends message 1, which LoadingHandler
 * handles by hiding the progress bar and showing the page; a load error swaps in the bundled error
 * page; links to hosts that are not shop pages are handed to another app.
 */
package com.example.mspshelf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserWebViewClient extends WebViewClient {

	private Handler handler;
	
	public BrowserWebViewClient(Handler handler){
		this.handler = handler;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Message 1 is the only code LoadingHandler acts on.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.loadUrl("file:///android_asset/err.html");
		System.out.println("error : "+errorCode+"|"+description);
	}
	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Pages of other sites open outside, away from the book interface.
		if (WebViewActivity.isShopPage(url)) {
			// Returning false lets the WebView load the shop page itself.
			return false;
		}
		// startActivity throws ActivityNotFoundException if no installed app handles the link.
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

}
