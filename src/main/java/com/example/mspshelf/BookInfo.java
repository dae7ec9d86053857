/*
 * Plain holder for one book's id, name, thumbnail file name, book page URL, chapter id and read
 * URL, filled in by JavaScriptInterface from page JSON. toString lists every field except readUrl.
 */
package com.example.mspshelf;

public class BookInfo {

	private int bookId;
	
	private String name;
	
	private String thumb;
	
	private String url;

	/**
	 * Kept as a string and taken from the top-level "id" of the JSON, unlike bookId, which is the
	 * nested book's integer "id".
	 */
	private String chapterId;
	
	private String readUrl;
	
	public String getChapterId() {
		return chapterId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public int getBookId() {
		return bookId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Book [bookid=" + bookId + ", name=" + name + ", thumb="
				+ thumb + ", url=" + url + ", chapterId=" + chapterId + "]";
	}

	
}
