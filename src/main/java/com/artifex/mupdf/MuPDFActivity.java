/*
 * Opens the PDF at the intent's data path in MuPDFCore; if that throws, a toast is shown and the
 * screen finishes. onCreate puts a MuPDFReaderView into the pdf_pages frame and keeps the page
 * counter in step through onMoveToChild. It also builds a SearchTask, whose hits go into
 * SearchTaskResult's static slot and move the view to the hit page. One click handler serves all
 * seven buttons: search both ways, reflow, crop or stroke overlays (one at a time), saving
 * overlays, and bookmarks. The static currentBook and reflowMode are reset on each create, and
 * onDestroy releases the core.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.geometerplus.android.fbreader.BookmarksActivity;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * The PDF screen: the pages of the file given as the VIEW data, turned by taps at the edges and
 * by links; search, reflow, the crop rectangle (QBView), strokes (SHView) and bookmarks.
 */
public class MuPDFActivity extends Activity implements View.OnClickListener {
	// The open book; its id names the note files.
	public static Book currentBook;
	// The pages show as reflowed text (MuPDFReflowView) instead of page views.
	public static boolean reflowMode;

	private MuPDFCore core;
	private MuPDFReaderView docView;
	private FrameLayout pages;
	private TextView pageNumber;
	private EditText searchText;
	private SearchTask searchTask;
	private QBView qbView;
	private SHView shView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same file path is both opened by the core and used to look up the Book whose id
		// names the note files.
		final String path = getIntent().getData().getPath();
		try {
			core = new MuPDFCore(path);
		} catch (Exception e) {
			Toast.makeText(this, R.string.pdf_cannot_open, Toast.LENGTH_LONG).show();
			// The return keeps the rest of onCreate from running with a null core; onDestroy
			// checks for that null.
			finish();
			return;
		}
		currentBook = Book.getByFile(ZLFile.createFileByPath(path));
		// The statics outlive an earlier PDF screen, so the mode and any old search hit are
		// cleared for the new document.
		reflowMode = false;
		SearchTaskResult.set(null);

		setContentView(R.layout.mupdf_main);
		pages = (FrameLayout)findViewById(R.id.pdf_pages);
		pageNumber = (TextView)findViewById(R.id.pdf_page_number);
		searchText = (EditText)findViewById(R.id.pdf_search_text);
		// The subclass hooks onMoveToChild so that every page change, by tap, link or search,
		// updates the counter.
		docView = new MuPDFReaderView(this) {
			@Override
			protected void onMoveToChild(int i) {
				super.onMoveToChild(i);
				showPageNumber(i);
			}
		};
		docView.setAdapter(new MuPDFPageAdapter(this, core));
		docView.setLinksEnabled(true);
		pages.addView(docView);
		showPageNumber(0);

		searchTask = new SearchTask(this, core) {
			@Override
			protected void onTextFound(SearchTaskResult result) {
				// The hit is stored before the move so the next search() continues from its page;
				// resetupChildren then rebuilds the page views.
				SearchTaskResult.set(result);
				docView.setDisplayedViewIndex(result.pageNumber);
				docView.resetupChildren();
			}
		};
		final int[] buttons = { R.id.pdf_search_back, R.id.pdf_search_forward, R.id.pdf_reflow, R.id.pdf_crop, R.id.pdf_strokes, R.id.pdf_save, R.id.pdf_bookmarks };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	private void showPageNumber(int index) {
		// The index is zero-based: index 0 of a 12-page file shows "1/12".
		pageNumber.setText((index + 1) + "/" + core.countPages());
	}

	/**
	 * direction is -1 for back and 1 for forward.
	 */
	private void search(int direction) {
		final String text = searchText.getText().toString();
		SearchTaskResult result = SearchTaskResult.get();
		// Another word starts again from the displayed page.
		if (result != null && !result.txt.equals(text)) {
			SearchTaskResult.set(null);
			docView.resetupChildren();
			result = null;
		}
		// The last argument is -1 when there is no earlier hit for this text. Example: a hit for
		// "cat" on page 4, then "dog" typed: the hit is dropped and -1 is passed.
		searchTask.search(text, direction, docView.getDisplayedViewIndex(), result != null ? result.pageNumber : -1);
	}

	/**
	 * Both fields are nulled so that save and the next overlay see no stale view.
	 */
	private void removeNotes() {
		if (qbView != null) {
			pages.removeView(qbView);
			qbView = null;
		}
		if (shView != null) {
			pages.removeView(shView);
			shView = null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pdf_search_back:
				search(-1);
				break;
			case R.id.pdf_search_forward:
				search(1);
				break;
			case R.id.pdf_reflow:
				reflowMode = !reflowMode;
				docView.setAdapter(reflowMode ? new MuPDFReflowAdapter(this, core) : new MuPDFPageAdapter(this, core));
				break;
			case R.id.pdf_crop:
				// Removing any overlay first keeps at most one overlay over the pages; each is
				// sized to the frame's current size.
				removeNotes();
				qbView = new QBView(this, pages.getWidth(), pages.getHeight());
				pages.addView(qbView);
				break;
			case R.id.pdf_strokes:
				removeNotes();
				shView = new SHView(this);
				shView.width = pages.getWidth();
				shView.height = pages.getHeight();
				shView.fileIndex = docView.getDisplayedViewIndex();
				pages.addView(shView);
				break;
			case R.id.pdf_save:
				// The crop edges are copied only when save reports success.
				if (qbView != null && qbView.save()) {
					// The next crop rectangle starts from this one.
					ReaderView.cropLeft = qbView.left;
					ReaderView.cropTop = qbView.top;
					ReaderView.cropRight = qbView.right;
					ReaderView.cropBottom = qbView.bottom;
				}
				if (shView != null) {
					shView.save();
				}
				// Overlays are removed after a save even when it fails.
				removeNotes();
				break;
			case R.id.pdf_bookmarks:
				startActivity(new Intent(this, BookmarksActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// core is null when opening failed and finish was called.
		if (core != null) {
			core.onDestroy();
		}
		super.onDestroy();
	}
}
