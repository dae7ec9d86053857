/*
 * WebViewClient that asks the ChmBookFile for a status code per URL and acts on it. A status-2
 * resource makes the page reload. The reload happens at once if a page has already finished;
 * otherwise it happens when the current page finishes. A clicked link with status 9 is cancelled
 * with a toast, and other links record their entry as the book's saved subfile. Load errors are
 * retried by reloading before an error page is shown.
 */
package org.geometerplus.fbreader.formats.chm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;

import org.chm.ChmBookFile;
import org.geometerplus.fbreader.reader.ReaderApp;

public class ChmWebViewClient extends WebViewClient {
	
	private Handler handler;
	
	/**
	 * The three static fields are shared by every instance; lastUrl belongs to a single client.
	 */
	static boolean reloadPending = false;
	static boolean reloadAfterScale = false;
	/**
	 * Counts reloads after errors. At 0, 1 and 2 a reload follows, so the fourth error in a row
	 * loads the error page. Each clicked link resets it.
	 */
	static int errorCount = 0;
	String lastUrl="";

    public ChmBookFile chmBook;
    
    
    public Activity activity;

	public ChmWebViewClient(Handler handler, ChmBookFile chmBook, Activity activity) {
		
		this.handler = handler;
		this.chmBook = chmBook;
		this.activity = activity;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		try {
			if (chmBook.getUrlStatus(url)==2)
				{
				reloadAfterScale=true;
				// reloadPending turns true once a page has finished. From then on a status-2
				// resource reloads lastUrl right away and clears both flags.
				if (reloadPending==true){
					view.loadUrl(lastUrl);
					reloadPending=false;
					reloadAfterScale=false;
				}
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Message 1 makes ChmActivityHandler show the WebView in place of the progress bar.
		handler.sendEmptyMessage(1);
		// Still set when a status-2 resource arrived while reloadPending was false, so the page is
		// reloaded here once.
		if (reloadAfterScale) {
			System.out.println("页面刷新！");
			reloadAfterScale=false;
		view.reload();	
		}
		reloadPending=true;
		
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Also pages opened by loadUrl (next/previous), which shouldOverrideUrlLoading does not see.
		lastUrl=url;
		super.onPageStarted(view, url, favicon);
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (errorCount<3)
		{
			view.reload();
			errorCount+=1;
		}
		else
		view.loadUrl("file:///android_asset/errchm.html");
		System.out.println("error : " + errorCode + "|" + description);
	}

	// Keeps the current zoom as the default scale; the private field sits in a different place depending on the WebView implementation
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		// Only the first scale change after a next or previous page load pins the scale, and the
		// flag is cleared at once. oldScale, the scale before this change, becomes the default.
		// Three places are tried in turn, each only when the one before lacks the field:
		// WebView.mDefaultScale, then the WebView's mZoomManager, then the mZoomManager inside
		// mProvider. Failures are only printed.
		if (ChmWebViewActivity.pageLoaded)
		{
			ChmWebViewActivity.pageLoaded = false;
		super.onScaleChanged(view, oldScale, newScale);
		try 
		{
			Field field = WebView.class.getDeclaredField("mDefaultScale");
			field.setAccessible(true);
			field.setFloat(view,oldScale);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {

			
			try 
			{
					Field fieldObj = WebView.class.getDeclaredField("mZoomManager");
					fieldObj.setAccessible(true); 
					Object obj = fieldObj.get(view);
                 
					Field field =fieldObj.getType().getDeclaredField("mDefaultScale");         
					field.setAccessible(true);			
					field.setFloat(obj, oldScale);
			} catch (SecurityException e2) {
				e2.printStackTrace();
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
			} catch (IllegalAccessException e2) {
				e2.printStackTrace();
			} catch (NoSuchFieldException e2) {
					try 
					{
						Field fieldObj = WebView.class.getDeclaredField("mProvider");
						fieldObj.setAccessible(true); 
						Object obj = fieldObj.get(view);
                     
						Field fieldObj1 = obj.getClass().getDeclaredField("mZoomManager");
						fieldObj1.setAccessible(true); 
						Object obj1 = fieldObj1.get(obj);
						 
						Field field =fieldObj1.getType().getDeclaredField("mDefaultScale");         
						field.setAccessible(true);			
						field.setFloat(obj1, oldScale);
					} catch (Exception e3) {
						e3.printStackTrace();
					} 
								
		}

		}
		}
		else
			super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		try {
			// The status result is dropped and the default response is returned, so the WebView
			// fetches the URL itself.
			chmBook.getUrlStatus(url);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean toReturn=false;			
		lastUrl=url;
		
		errorCount=0;
		try {
			// Returning true for status 9 stops the WebView from loading the link.
			if (chmBook.getUrlStatus(url)==9)
			{

					System.out.println("页面出错了！");					
					Toast.makeText(activity, "链接打开错误！！！", android.widget.Toast.LENGTH_SHORT).show();
					toReturn = true;
			}
			else
			{
			String subfile = chmBook.getSubFile(url);
			// A link that maps to an entry becomes the book's subfile and is saved. False is then
			// returned, so the WebView loads the link.
			if (subfile!=null)
			{
				ReaderApp.book.setSubFile(subfile);
				
				ReaderApp.book.save();
			}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return toReturn;
	}
	


}
