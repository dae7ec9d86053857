/*
 * Loads the book for the CurrentBookPath extra, fills four fields from it, and closes at once when
 * no book is found. Saving trims the input, refuses an empty title, replaces the authors with the
 * comma-separated names, and stores the book through its save method.
 */
package org.geometerplus.android.fbreader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Edits the title, author, language and encoding of the book at CurrentBookPath; saving returns 2, the
 * result on which the reader reloads the book's description.
 */
public class EditBookInfoActivity extends Activity implements View.OnClickListener {
	private Book book;
	private EditText title;
	private EditText author;
	private EditText language;
	private EditText encoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		book = Book.getByFile(ZLFile.createFileByPath(getIntent().getStringExtra("CurrentBookPath")));
		if (book == null) {
			finish();
			return;
		}
		setContentView(R.layout.edit_book_info);
		title = (EditText) findViewById(R.id.edit_book_title);
		author = (EditText) findViewById(R.id.edit_book_author);
		language = (EditText) findViewById(R.id.edit_book_language);
		encoding = (EditText) findViewById(R.id.edit_book_encoding);
		title.setText(book.getTitle());
		author.setText(TextUtils.join(", ", book.authors()));
		language.setText(book.getLanguage());
		encoding.setText(book.getEncoding());
		findViewById(R.id.edit_book_save).setOnClickListener(this);
	}

	public void onClick(View view) {
		// Only the title is required; the other fields may be left empty.
		final String newTitle = title.getText().toString().trim();
		if (newTitle.length() == 0) {
			Toast.makeText(this, "书名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		book.setTitle(newTitle);
		// Authors are replaced, not merged: "A, B" becomes the two authors A and B, in that order.
		book.removeAllAuthors();
		for (String name : author.getText().toString().split(",")) {
			book.addAuthor(name.trim());
		}
		book.setLanguage(valueOf(language));
		book.setEncoding(valueOf(encoding));
		// The book is stored before the result is set, so the opener sees the saved data when it
		// reloads.
		book.save();
		setResult(2);
		finish();
	}

	/**
	 * An empty field clears the value (null lets the format plugin decide).
	 */
	private static String valueOf(EditText field) {
		final String value = field.getText().toString().trim();
		return value.length() > 0 ? value : null;
	}
}
