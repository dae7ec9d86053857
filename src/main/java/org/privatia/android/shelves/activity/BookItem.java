/*
 * Value holder for a book's display title, numeric id, cache key and Book object; the fields are
 * fixed at construction and have getters only.
 */
package org.privatia.android.shelves.activity;

import org.geometerplus.fbreader.book.Book;

public class BookItem {
	private String title;
	private long id;
	private String key;
	private Book book;
	
	public BookItem(String title, long id, String key, Book b) {
		super();
		this.title = title;
		this.id = id;
		this.key = key;
		this.book = b;
	}
	
	public Book getBook() {
		return this.book;
	}
	public String getKey() {
		return key;
	}
	
	public long getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
}
