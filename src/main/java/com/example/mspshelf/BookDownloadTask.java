/*
 * Background job for one book: writes a placeholder text file named by the book id into a cache
 * subfolder, downloads the cover and stores it as a JPEG beside it, then saves a Book record for
 * that text file with the cover path, a read link built from the chapter id, the title and a fixed
 * author, and makes it current in CurrentBookHolder. The record uses the same path that
 * buildBookPath gives saveText, so the two must stay in step. Any exception in run is printed and
 * swallowed.
 */
package com.example.mspshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.library.CurrentBookHolder;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

class BookDownloadTask implements Runnable{
	
	final JavaScriptInterface owner;
	private final BookInfo bookInfo;
	
	BookDownloadTask(JavaScriptInterface owner, BookInfo bookInfo){
		this.owner = owner;
		this.bookInfo = bookInfo;
	}

	/**
	 * 获取书籍文件路径
	 */
	private String buildBookPath(){
		// Example: book id 42 gives the cache directory plus "/shupenglz/shupenglzflybook-42.txt".
		StringBuilder path = new StringBuilder();
		path.append(Paths.cacheDirectory())
			.append("/shupenglz/shupenglzflybook-")
			.append(bookInfo.getBookId()).append(".txt");
		return path.toString();
	}
	
	/**
	 * 获取封面文件路径
	 */
	private String buildCoverPath(){
		StringBuilder path = new StringBuilder();
		// The thumb string is used unchanged as part of the file name, so it may contain
		// separators; saveBitmap checks where it resolves.
		path.append(Paths.cacheDirectory())
		.append("/shupenglz/shupenglzcover-")
		.append(bookInfo.getThumb());
		return path.toString();
	}
	
	
	/**
	 * 获取下载资源输入流
	 * @throws IOException
	 */
	public InputStream openStream(String urlstr) throws IOException {
		URL url = new URL(urlstr);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Connect timeout is 5000 ms; any status other than 200 yields null instead of a stream.
		con.setConnectTimeout(5 * 1000);
		con.setRequestMethod("GET");
		if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			return con.getInputStream();
		else
			return null;
	}
	
	public void downloadCover() {
		String url = "http://cdn.books.example/img/b/"+bookInfo.getThumb();
		try {
			InputStream is = openStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// The stream is closed after decoding, whatever the decode returned.
			if (is != null)
				is.close();
			saveBitmap(bitmap,buildCoverPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存图片
	 * @param bitmap
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap, String file) throws IOException {
		StringBuilder path = new StringBuilder();
		path.append(Paths.cacheDirectory())
		.append("/shupenglz/");
		File dirs = new File(path.toString());
		// mkdir creates only the last folder level, so the cache directory itself must already
		// exist.
		if (!dirs.exists()){
			dirs.mkdir();
		}
		File f = new File(file);
		// Example: a thumb of "../x.jpg" resolves outside the folder and raises IOException, which
		// downloadCover catches and prints.
		if (!isInside(dirs, f)) {
			throw new IOException("Cover path is outside the cache folder: " + file);
		}
		// An existing cover file is kept, not overwritten; new covers are always JPEG at quality
		// 90, whatever the thumb's extension.
		if (!f.exists()) {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos); // 设置位图以何种格式 及
			bos.flush();
			bos.close();
		}
	}
	
	private static boolean isInside(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String target = f.getCanonicalPath();
		// The trailing separator stops a sibling folder such as "shupenglz2" from matching the
		// prefix "shupenglz".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * 保存文本
	 */
	public boolean saveText(String msg) {
		// Returns true only when this call created the file; an existing file or a write failure
		// gives false.
		boolean saved = false;
		StringBuilder path = new StringBuilder();
		path.append(Paths.cacheDirectory())
			.append("/shupenglz/");
		File dirs = new File(path.toString());
		if (!dirs.exists()){
			dirs.mkdir();
		}
		String filePath = buildBookPath();
		File f = new File(filePath);
		if (!f.exists()) {
			char[] buf = msg.toCharArray();
			if (buf != null) {
				try {
					// The placeholder is written in GBK encoding.
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(filePath),"GBK");
					osw.write(buf);
					osw.close();
					saved = true;
				} catch (IOException e) {
					saved = false;
				}
			}
		}
		return saved;
	}
	
	
	public void run() {
		try {
			System.out.println("bookid:"+bookInfo.getBookId());
			boolean localSaved = saveText(bookInfo.getName() + "-flybook连载，请稍后...");
			downloadCover();
			//保存书籍信息
			 Book book = Book.getByFile(ZLFile.createFileByPath(buildBookPath()));
			 book.setCoverfile(buildCoverPath());
			 book.setSubFile("http://books.example/#/read/" + bookInfo.getChapterId());
			 book.setTitle(bookInfo.getName());
			 book.addAuthor("Flybook连载");
			 book.save();
			 CurrentBookHolder holder = CurrentBookHolder.getInstance();
			 // Only a book whose file was created by this run is added to the holder's list; an
			 // existing one is just made current.
			 if (localSaved) {
				 holder.addBook(book);
			 }
			 holder.setCurrentBook(book);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
