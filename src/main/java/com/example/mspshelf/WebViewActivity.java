/*
 * Shows the shop site in a WebView: onCreate binds the views, enables JavaScript, registers the
 * script bridge and both clients, then loads either the intent's URL, if it is a shop page, or the
 * default site. With no network it shows an alert and the bundled error page instead. The progress
 * bar stays until LoadingHandler swaps visibility after a page finishes. Pause and resume are
 * reported to the analytics agent.
 */
package com.example.mspshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import org.geometerplus.zlibrary.ui.androidfly.R;

public class WebViewActivity extends Activity {

	private static String baseUrl = "http://books.example/";
	WebView webView;
	View progressBar;
	/**
	 * LoadingHandler reads webView and progressBar, so findViews must assign them before any page
	 * finishes.
	 */
	private Handler handler = new LoadingHandler(this);
	
	private void findViews(){
		webView = (WebView) findViewById(R.id.wv_myview);
		progressBar = findViewById(R.id.ll_progress_bar);
	}
	
	/**
	 * True only with an active network that reports connected and has state CONNECTED; any
	 * exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context){
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo netInfo = conn.getActiveNetworkInfo();
				if(netInfo != null && netInfo.isConnected() &&
						netInfo.getState() == NetworkInfo.State.CONNECTED){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * The shop's pages, the only ones that get the book interface: the default site and the one the
	 * site button opens.
	 */
	static boolean isShopPage(String url) {
		final String host = Uri.parse(url).getHost();
		// Only the host is compared, e.g. a read link on the default site passes; a URL with no
		// host gives null and fails both tests.
		return Uri.parse(baseUrl).getHost().equals(host) || "fb.shupeng.com".equals(host);
	}

	public void onBackPressed() {
		// Sets the reader's static exit flag before closing this screen.
		org.geometerplus.fbreader.reader.ReaderApp.exitRequested = true;
		this.finish();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brower);
		findViews();
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		//添加js接口
		webView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
		webView.setWebViewClient(new BrowserWebViewClient(handler));
		webView.setWebChromeClient(new ShopChromeClient(this));
		String url = getIntent().getStringExtra("flybook-shupeng-read");
		// A missing intent URL, or one off the shop hosts, is replaced by the default site.
		if(null == url || !isShopPage(url)) {
			url = "http://books.example";
		}
		boolean networkOK = isNetworkAvailable(this);
		if (!networkOK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", new ErrorDialogListener(this));
			builder.show();
			webView.loadUrl("file:///android_asset/err.html");
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
