/*
 * Bridge called by page scripts: setBookInfo reads JSON shaped like {"id": chapter, "book": {"id",
 * "name", "thumb"}}, fills a BookInfo and starts a BookDownloadTask on a new thread, then returns
 * the input unchanged.
 */
package com.example.mspshelf;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

	private static String baseUrl = "http://books.example/";
	
	/**
	 * 设置书籍信息的js方法
	 */
	@JavascriptInterface
	public String setBookInfo(String bookJson){
		
		int bookid = 0;
		
		try {
			// Malformed JSON or a missing key throws JSONException, which is printed and means no
			// download starts.
			JSONObject jsonroot = new JSONObject(bookJson);
			JSONObject jsonobj = jsonroot.getJSONObject("book");
			BookInfo bookInfo = new BookInfo();
			bookid = jsonobj.getInt("id");
			bookInfo.setBookId(bookid);
			bookInfo.setName(jsonobj.getString("name"));
			bookInfo.setThumb(jsonobj.getString("thumb"));
			bookInfo.setUrl(baseUrl+"#/book/"+bookid);
			
			String chapterid = jsonroot.getString("id");
			bookInfo.setChapterId(chapterid);
			bookInfo.setReadUrl(baseUrl+"#/read/"+chapterid);
			// Each call starts its own thread; repeated calls for one book are not merged.
			new Thread(new BookDownloadTask(this,bookInfo)).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookJson;
	}
	
}
