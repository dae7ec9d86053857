package org.geometerplus.fbreader.reader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.chm.ChmBookFile;
import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.app.ReaderAction;
import org.geometerplus.fbreader.app.ReaderPreferences;
import org.geometerplus.fbreader.app.TurnDirection;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.CachedBookModel;
import org.geometerplus.fbreader.bookmodel.Label;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.library.CurrentBookHolder;
import org.geometerplus.zlibrary.core.application.Application;
import org.geometerplus.zlibrary.core.application.KeyBindings;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.AppContext;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ReaderTextView;
import org.geometerplus.zlibrary.text.view.TextPosition;
import org.geometerplus.zlibrary.text.view.WordCursor;
import org.geometerplus.zlibrary.ui.androidfly.view.ZLAndroidWidget;

/**
 * The reader application: the open book, its text view, the reader's options, actions and popups.
 */
public final class ReaderApp extends Application {
	public static ReaderApp Instance() {
		return (ReaderApp)Application.Instance();
	}

	/** The reading screen, once it exists. */
	public static Activity readerActivity;
	/** The shelf was shown over the reader once in this process. */
	public static boolean shelvesShown;
	/** The password was typed in this process. */
	public static boolean passwordChecked;
	/** 1 while the book is read aloud, 0 otherwise. */
	public static int ttsStatus;
	/** A web screen over the reader was left by its Back key. */
	public static boolean exitRequested;
	/** The open book (the CHM web screen reads its sub-file and encoding here). */
	public static Book book;
	/** Opened CHM archives by book path. */
	public static final Map<String,ChmBookFile> chmBooks = new HashMap<String,ChmBookFile>();
	/** TOC trees built in the background for CHM books, by book path. */
	public static final Map<String,TOCTree> tocTrees = new HashMap<String,TOCTree>();
	/** Shelf cover bitmaps by book key. */
	public static final Map<String,WeakReference<Bitmap>> shelfCovers = new HashMap<String,WeakReference<Bitmap>>();

	public final ZLBooleanOption openShelvesOption = new ZLBooleanOption("Options", "OpenShelves", false);
	public final ZLBooleanOption passwordOption = new ZLBooleanOption("Options", "PasswordProtection", false);
	public final ZLStringOption passwordTextOption = new ZLStringOption("Options", "Password", "");
	public final ZLBooleanOption networkLibraryOption = new ZLBooleanOption("Options", "NetworkLibrary", false);
	public final ZLStringOption networkUrlOption = new ZLStringOption("Options", "NetworkUrl", "");
	public final ZLBooleanOption autoExitOption = new ZLBooleanOption("Options", "AutoExit", false);
	public final ZLStringOption textSearchPatternOption = new ZLStringOption("TextSearch", "Pattern", "");
	public final ZLColorOption imageBackgroundOption = new ZLColorOption("Colors", "ImageViewBackground", new ZLColor(255, 255, 255));
	public final ZLStringOption colorProfileOption = new ZLStringOption("Colors", "ColorProfile", "defaultLight");
	public final ZLIntegerOption fontSizeOption = new ZLIntegerOption("Style", "FontSize", 22);

	public volatile BookModel Model;
	private final ReaderTextView myTextView = new ReaderTextView(colorProfileOption, fontSizeOption);
	private ZLAndroidWidget myViewWidget;
	private final KeyBindings myKeyBindings = new KeyBindings("Keys");
	private Book myPreviousBook;

	public ReaderApp(String bookPath) {
		myKeyBindings.bindDefault(KeyEvent.KEYCODE_BACK, false, "cancelMenu");
		myKeyBindings.bindDefault(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
		myKeyBindings.bindDefault(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
		addAction("nextPage", new TurnPageAction(this, true));
		addAction("previousPage", new TurnPageAction(this, false));
		addAction("volumeKeyScrollForward", new TurnPageAction(this, true));
		addAction("volumeKeyScrollBackward", new TurnPageAction(this, false));
	}

	public static String describe() {
		final ReaderApp reader = Instance();
		if (reader == null || reader.Model == null) {
			return "ReaderApp: no book";
		}
		return "ReaderApp: " + reader.Model.Book.getTitle() + ", page " + reader.myTextView.getPagePosition().current + " / " + reader.myTextView.getPagePosition().total;
	}

	public KeyBindings keyBindings() {
		return myKeyBindings;
	}

	public boolean hasActionForKey(int key, boolean longPress) {
		return myKeyBindings.hasBinding(key, longPress);
	}

	public ReaderTextView getTextView() {
		return myTextView;
	}

	public ZLAndroidWidget getViewWidget() {
		return myViewWidget;
	}

	public void setViewWidget(ZLAndroidWidget widget) {
		myViewWidget = widget;
	}

	private static BooksDatabase database() {
		return BooksDatabase.getInstance(AppContext.get());
	}

	/* Opening books. */

	@Override
	public void openFile(ZLFile file) {
		Book book = file != null ? Book.getByFile(file) : null;
		if (book == null && file == null && Model == null) {
			book = CurrentBookHolder.getCurrentBook();
		}
		if (book != null) {
			openBook(book, null);
		}
	}

	/**
	 * Reads the book into Model (from its cache when there is one) and shows it at the given place,
	 * or where it was left. A book no plugin reads leaves the open one as it is.
	 */
	public void openBook(Book book, TextPosition position) {
		if (book == null) {
			return;
		}
		final BookModel model = CachedBookModel.open(book);
		if (model == null) {
			return;
		}
		if (Model != null) {
			storePosition();
			if (!Model.Book.equals(book)) {
				myPreviousBook = Model.Book;
			}
		}
		Model = model;
		ReaderApp.book = book;
		database().addRecentBook(book.getId());
		myTextView.setModel(model.getTextModel());
		if (position == null) {
			final int[] stored = database().loadPosition(book.getId());
			if (stored != null) {
				position = new TextPosition(stored[0], stored[1], stored[2]);
			}
		}
		myTextView.gotoPosition(position);
		repaintView();
		if ("flybook-pdf".equals(PluginCollection.Instance().findPlugin(book.File).getPluginCode(book))) {
			// The PDF screen shows the pages; posted, so the reader's actions are registered by then.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					runAction("flybookpdf");
				}
			});
		}
	}

	public void reloadBook() {
		if (Model != null) {
			openBook(Model.Book, new TextPosition(myTextView.getStartCursor()));
		}
	}

	/**
	 * Keeps the place of the open book in the database.
	 */
	public void storePosition() {
		if (Model != null) {
			final WordCursor cursor = myTextView.getStartCursor();
			database().storePosition(Model.Book.getId(), cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex());
		}
	}

	public void clearTextCaches() {
		myTextView.clearCaches();
	}

	public void gotoPosition(TextPosition position) {
		myTextView.gotoPosition(position);
		repaintView();
	}

	public void openInternalLink(String id) {
		if (Model == null) {
			return;
		}
		final Label label = Model.getLabel(id);
		if (label != null && label.ModelId == null) {
			myTextView.savePosition(new TextPosition(myTextView.getStartCursor()));
			gotoPosition(new TextPosition(label.ParagraphIndex, 0, 0));
		}
	}

	/**
	 * The deepest TOC entry that starts at or before the page's first paragraph.
	 */
	public TOCTree getCurrentTocElement() {
		if (Model == null || Model.TOCTree == null) {
			return null;
		}
		final int paragraph = myTextView.getStartCursor().getParagraphIndex();
		TOCTree found = null;
		TOCTree tree = Model.TOCTree;
		while (tree.hasChildren()) {
			TOCTree next = null;
			for (TOCTree child : tree.children()) {
				if (child.getPosition() != null && child.getPosition().paragraphIndex <= paragraph) {
					next = child;
				}
			}
			if (next == null) {
				break;
			}
			found = tree = next;
		}
		return found;
	}

	public boolean isChmBook() {
		return Model != null && "chm".equalsIgnoreCase(Model.Book.File.getExtension());
	}

	/* Shelf. */

	public boolean isBookOnShelf() {
		return Model != null && database().isOnShelf(Model.Book.getId());
	}

	public void addToShelf() {
		if (Model != null) {
			database().addToShelf(Model.Book.getId());
		}
	}

	public void removeFromShelf() {
		if (Model != null) {
			database().removeFromShelf(Model.Book.getId());
		}
	}

	public void openBookshelf() {
		runAction("goSJ");
	}

	/* Look. */

	public String getColorProfileName() {
		return colorProfileOption.getValue();
	}

	public void setColorProfileName(String name) {
		colorProfileOption.setValue(name);
		repaintView();
	}

	/**
	 * Changes the font size by delta points, within 8..72, and lays the text out again.
	 */
	public void changeFontSize(int delta) {
		final int size = Math.max(8, Math.min(72, fontSizeOption.getValue() + delta));
		fontSizeOption.setValue(size);
		myTextView.clearCaches();
		repaintView();
	}

	void repaintView() {
		if (myViewWidget != null) {
			myViewWidget.reset();
			myViewWidget.repaint();
		}
		onViewChanged();
	}

	/* Taps on the text. */

	/**
	 * A tap follows a link; otherwise the outer thirds turn the page (left/right, or top/bottom in
	 * the "up" turn direction) and the middle one runs "menu".
	 */
	public void onTap(int x, int y, int width, int height) {
		if (myTextView.selectRegionAt(x, y)) {
			runAction("processHyperlink");
			return;
		}
		if (!myTextView.isSelectionEmpty()) {
			myTextView.clearSelection();
			runAction("selectionHidePanel");
			repaintView();
			return;
		}
		final boolean vertical = ReaderPreferences.getInstance().turnDirectionOption.getValue() == TurnDirection.up;
		final int at = vertical ? y : x;
		final int size = vertical ? height : width;
		if (at < size / 3) {
			runAction("previousPage");
		} else if (at > 2 * size / 3) {
			runAction("nextPage");
		} else {
			runAction("menu");
		}
	}

	/**
	 * A long press selects the word under the finger and shows the selection popup.
	 */
	public void onLongPress(int x, int y) {
		final TextPosition position = myTextView.positionAt(x, y);
		if (position != null) {
			myTextView.select(position, position);
			repaintView();
			runAction("selectionShowPanel");
		}
	}

	private static final class TurnPageAction extends ReaderAction {
		private final boolean myForward;

		TurnPageAction(ReaderApp reader, boolean forward) {
			super(reader);
			myForward = forward;
		}

		@Override
		public boolean isEnabled() {
			return reader.getTextView().canTurnPage(myForward);
		}

		@Override
		protected void run(Object ... params) {
			reader.getTextView().turnPage(myForward);
			reader.repaintView();
		}
	}

	/* The cancel list: what Back offers, also the shelf's answer (its result code is an index). */

	public List<CancelAction> getCancelActions() {
		final ArrayList<CancelAction> list = new ArrayList<CancelAction>();
		list.add(new CancelAction(CancelAction.Type.gotoLib, "书库", null, null, null));
		if (myPreviousBook != null) {
			list.add(new CancelAction(CancelAction.Type.previousBook, "上一本书", myPreviousBook.getTitle(), myPreviousBook, null));
		}
		final TextPosition saved = myTextView.getSavedPosition();
		if (saved != null) {
			list.add(new CancelAction(CancelAction.Type.returnTo, "返回", null, null, saved));
		}
		list.add(new CancelAction(CancelAction.Type.close, "退出", null, null, null));
		return list;
	}

	/**
	 * Runs an entry; true when the caller has the library to show.
	 */
	public boolean runCancelAction(CancelAction action) {
		switch (action.action) {
			case gotoLib:
				return true;
			case previousBook:
				openBook(action.book, null);
				return false;
			case returnTo:
				myTextView.savePosition(null);
				gotoPosition(action.position);
				return false;
			case close:
			default:
				storePosition();
				if (readerActivity != null) {
					readerActivity.finish();
				}
				return false;
		}
	}

	/**
	 * Called after runCancelAction with the same index: that call has run the entry already (and
	 * changed the list), and an index past the list names nothing, so nothing is left to open.
	 */
	public void openBookAt(int index) {
	}
}
