/*
 * Full-screen CHM reader screen. onCreate looks up the open ChmBookFile by the path extra, picks
 * the text encoding and loads the entry named by the subfile extra. The WebView's client and the
 * handler reveal the page once it finishes. Three radio buttons act as push buttons for next page,
 * exit and previous page. Each page button moves ReaderApp.book.subfile to the entry it loads.
 */
package org.geometerplus.fbreader.formats.chm;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.chm.ChmBookFile;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

public class ChmWebViewActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	
	WebView webView;
	View progressBar;
	/**
	 * Built with the activity. It reads webView and progressBar, which bindViews sets in onCreate
	 * before any page loads.
	 */
	private Handler handler = new ChmActivityHandler(this);
	
	/**
	 * Static flag set after each next or previous load. ChmWebViewClient.onScaleChanged clears it
	 * on the next scale change and pins the default scale only then. The first page loaded in
	 * onCreate does not set it.
	 */
	public static boolean pageLoaded = false;
	
	private ChmBookFile chmBook;
	
	private void loadStartPage() {
		String startPage = chmBook.getPreviousFile(ReaderApp.book.subfile);
		// An empty name means there is no previous entry, so the home file is used instead; if
		// that lookup throws, the empty name is kept.
		if (startPage.equals(""))			
		{
			
				try {
																								
					startPage = chmBook.getHomeFile("");
				} catch (IOException e) {
					e.printStackTrace();
				}
			
		}
		// Stores the entry name before it is turned into a URL. Unlike a link click in
		// ChmWebViewClient, nothing is saved here.
		ReaderApp.book.subfile=startPage;
		try {
			startPage = chmBook.getUrl(startPage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		webView.loadUrl(startPage);
		ChmWebViewActivity.pageLoaded = true;
	}

	private void exitReader()
	{
		ReaderApp.exitRequested=true;
		finish();
	}
		
	
	private void loadNextPage() {
		String startPage = chmBook.getNextFile(ReaderApp.book.subfile);
		// Same fallback as the previous-page path: with no next entry, the home file is loaded.
		if (startPage.equals(""))			
		{
			
				try {
																								
					startPage = chmBook.getHomeFile("");
				} catch (IOException e) {
					e.printStackTrace();
				}
			
		}
		ReaderApp.book.subfile=startPage;
		try {
			startPage = chmBook.getUrl(startPage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		webView.loadUrl(startPage);
		ChmWebViewActivity.pageLoaded = true;
	}
		
	private void bindViews() {
		webView = (WebView) findViewById(R.id.wv_myview);		
		progressBar = findViewById(R.id.ll_progress_bar);
		
	}
	
	@Override
	public void onBackPressed() {
		ReaderApp.exitRequested=true;
		this.finish();
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case unchecks its button, which calls this listener again with isChecked false.
		// This return ends that second call and leaves the button ready to be tapped again.
		if (!isChecked) return;
		switch (buttonView.getId()) {
			case R.id.radio_button0 :
				loadNextPage();		
				buttonView.setChecked(false);									
				break;
			case R.id.radio_button1 :
				exitReader();
				buttonView.setChecked(false);
				break;
			case R.id.radio_button2 :
				loadStartPage();
				buttonView.setChecked(false);	
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.chmbrower);
		bindViews();
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);	
		webView.setWebChromeClient(new ChmChromeClient(this));
		String bookFile = getIntent().getStringExtra("flybook-chm-path");
		String subFile = getIntent().getStringExtra("flybook-chm-subf");
				// The open book's archive, which ChmBookReader.loadBook keeps under its path, also
				// after a cached open.
				chmBook = ReaderApp.chmBooks.get(bookFile);
			 
			webView.setWebViewClient(new ChmWebViewClient(handler, chmBook, this));	
			
			// Without a known book language the encoding comes from the CHM file itself
			if ((ReaderApp.book.getLanguage()==null)||(ReaderApp.book.getLanguage().equals("other")))
			{
				String enc=chmBook.encoding;
	        	// An encoding name of "GB2313" is replaced with gbk.
	        	if (enc.equals("GB2313"))
					{
						enc="gbk";
					}
				
				// State -1 runs detectEncoding and stores its result in the shared ChmBookFile.
				// Setting -2 keeps later openings from detecting again.
				if (chmBook.encodingState==-1)
				{
						enc=chmBook.detectEncoding();
						chmBook.encoding=enc;
						chmBook.encodingState=-2;
				}
				ReaderApp.book.setEncoding(enc);
				
			}
			else 
			{
				
				// Same mapping as ChmPlugin.supportsBook: big5, eo to utf-8, zh to GBK, and any
				// other language gbk.
				if ((ReaderApp.book.getLanguage()!=null)&&(ReaderApp.book.getLanguage().equals("big5")))
					{
					ReaderApp.book.setEncoding("big5");
					}
					else
					{
						if ((ReaderApp.book.getLanguage()!=null)&&(ReaderApp.book.getLanguage().equals("eo")))
						{
						ReaderApp.book.setEncoding("utf-8");
						}
					
						else
							if ((ReaderApp.book.getLanguage()!=null)&&(ReaderApp.book.getLanguage().equals("zh")))
							{
							ReaderApp.book.setEncoding("GBK");
							}		
						else
						{
							ReaderApp.book.setEncoding("gbk");
						}
					}
			}
			// The WebView uses this for pages that declare no charset.
			webView.getSettings().setDefaultTextEncodingName(ReaderApp.book.getEncoding());
			webView.getSettings().setSupportZoom(true);

			String urlstring="";
			try {
				urlstring = chmBook.getUrl(subFile);								
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("chm url:"+urlstring);
			// An empty URL shows the failure dialog and loads the bundled error page at once,
			// without waiting for the dialog.
			if (urlstring.equals(""))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("文件打开失败");
				builder.setMessage("文件打开失败！！！");
				builder.setPositiveButton("确定", new ChmDialogListener(this));
				builder.show();
				
				webView.loadUrl("file:///android_asset/errchm.html");
			}
			else
				webView.loadUrl(urlstring);
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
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
