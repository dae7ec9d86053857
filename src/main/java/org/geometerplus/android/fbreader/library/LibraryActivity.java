/*
 * Lists the books found in the books directory plus those in the database whose files still exist.
 * Loading runs on a background thread, and the books are added to the adapter on the UI thread.
 * Progress is reported through BookEventRunnable: a status change before and after loading, then
 * Updated, or Found/NotFound when a SelectedBookPath extra was given, after which onBookFound can
 * mark that book. A tap opens the book in Flybook and closes the list; a long tap asks before
 * removing it.
 */
package org.geometerplus.android.fbreader.library;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.library.CurrentBookHolder;
import org.geometerplus.fbreader.library.LibraryEvent;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.resources.Resource;

/**
 * The books of the books folder and of the database; a tap opens one in the reader, a long tap removes it.
 */
public class LibraryActivity extends ListActivity implements AdapterView.OnItemLongClickListener {
	public static boolean killEnabled = false;

	BookList model;
	private String selectedBookPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedBookPath = getIntent().getStringExtra("SelectedBookPath");
		model = new BookList();
		setListAdapter(model);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setOnItemLongClickListener(this);
		// Reported while model.loading is still true, before any book is listed.
		new BookEventRunnable(this, LibraryEvent.StatusChanged).run();
		new Thread(new Runnable() {
			public void run() {
				// Reads files and the database off the UI thread; only the adapter updates below
				// run on it.
				final List<Book> books = loadBooks();
				runOnUiThread(new Runnable() {
					public void run() {
						model.addAll(books);
						// Cleared before the second status event, so that event sees loading as
						// finished.
						model.loading = false;
						new BookEventRunnable(LibraryActivity.this, LibraryEvent.StatusChanged).run();
						if (selectedBookPath == null) {
							new BookEventRunnable(LibraryActivity.this, LibraryEvent.Updated).run();
						} else {
							new BookEventRunnable(LibraryActivity.this, findBook(selectedBookPath) != null ? LibraryEvent.Found : LibraryEvent.NotFound).run();
						}
					}
				});
			}
		}).start();
	}

	private List<Book> loadBooks() {
		final BooksDatabase database = BooksDatabase.getInstance(this);
		final ArrayList<Book> books = new ArrayList<Book>();
		final File[] files = new File(Paths.booksDirectory()).listFiles();
		if (files != null) {
			for (File file : files) {
				final Book book = Book.getByFile(ZLFile.createFileByPath(file.getPath()));
				if (book != null) {
					books.add(book);
				}
			}
		}
		for (Book book : database.loadBooks()) {
			// Database books are added only when they are not already listed from the folder (by
			// Book.equals) and their file still exists. Folder books therefore come first, in
			// listFiles order.
			if (!books.contains(book) && book.File.exists()) {
				books.add(book);
			}
		}
		return books;
	}

	/**
	 * Linear search of the adapter by exact path; returns null when the path is absent.
	 */
	private Book findBook(String path) {
		for (int i = 0; i < model.getCount(); ++i) {
			if (model.getItem(i).getPath().equals(path)) {
				return model.getItem(i);
			}
		}
		return null;
	}

	void onBookFound() {
		model.selectBook(findBook(selectedBookPath));
	}

	BookList currentTree() {
		return model;
	}

	CurrentBookHolder getBookHolder() {
		return CurrentBookHolder.getInstance();
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// CLEAR_TOP removes activities above an existing reader instance in the task, and finish
		// closes this list.
		startActivity(new Intent(getApplicationContext(), Flybook.class)
			.setAction(Intent.ACTION_VIEW)
			.putExtra("BookPath", model.getItem(position).getPath())
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Book book = model.getItem(position);
		final Resource buttons = Resource.resource("dialog").getResource("button");
		new AlertDialog.Builder(this)
			.setTitle(book.getTitle())
			.setMessage(Resource.resource("dialog").getResource("deleteBookBox").getResource("message").getValue())
			.setPositiveButton(buttons.getResource("yes").getValue(), new RemoveBookListener(this, book, position))
			.setNegativeButton(buttons.getResource("no").getValue(), null)
			.show();
		return true;
	}

	/**
	 * Forgets the book; a file of the books folder goes too, else the next listing would bring it back.
	 */
	void removeBook(Book book, int index) {
		model.remove(model.getItem(index));
		BooksDatabase.getInstance(this).deleteBook(book.getId());
		// Only files under the books folder are deleted; a database book stored elsewhere keeps
		// its file.
		if (book.File.getPath().startsWith(Paths.booksDirectory() + "/")) {
			book.File.delete();
		}
	}

	final class BookList extends ArrayAdapter<Book> {
		volatile boolean loading = true;

		BookList() {
			super(LibraryActivity.this, android.R.layout.simple_list_item_activated_1, new ArrayList<Book>());
		}

		boolean isLoading() {
			return loading;
		}

		void selectBook(Book book) {
			// getPosition gives -1 for a book that is not in the list, including a null from
			// findBook, and then nothing is selected.
			final int position = getPosition(book);
			if (position >= 0) {
				getListView().setItemChecked(position, true);
				getListView().setSelection(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TextView view = (TextView) super.getView(position, convertView, parent);
			final Book book = getItem(position);
			// Shows the title, or "title - first author" when the book has authors.
			view.setText(book.authors().isEmpty() ? book.getTitle() : book.getTitle() + " - " + book.authors().get(0));
			return view;
		}
	}
}
