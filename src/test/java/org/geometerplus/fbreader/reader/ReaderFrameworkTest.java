/*
 * Robolectric tests for the reader: actions run by id, popups registered by id with one active at
 * a time, and generated plain-text books opened in the Flybook activity to check paging, taps,
 * keys, font size, colour profile, selection, search and the cancel list. Before each test a new
 * database and ReaderApp are built, and each test then reaches the app through
 * ReaderApp.Instance(). Books are written into Paths.booksDirectory() and handed to the activity
 * as the "BookPath" intent extra, so the test methods depend on book, open and tap.
 */
package org.geometerplus.fbreader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.app.ReaderAction;
import org.geometerplus.zlibrary.core.application.PopupPanelBase;
import org.geometerplus.zlibrary.text.view.PagePosition;
import org.geometerplus.zlibrary.text.view.ReaderTextView;
import org.geometerplus.zlibrary.text.view.TextPosition;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.geometerplus.zlibrary.ui.androidfly.view.ZLAndroidWidget;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReaderFrameworkTest {
	/**
	 * Runs before each test so no registered actions, popups or open book carry over; the
	 * constructed objects are not kept here, and tests reach the app only through
	 * ReaderApp.Instance().
	 */
	@Before
	public void freshApp() {
		new BooksDatabase(RuntimeEnvironment.getApplication());
		new ReaderApp("");
	}

	/**
	 * Counts calls to run and keeps the last arguments, so a test can see whether runAction
	 * reached the action; the test sets enabled to false to check that a disabled action is
	 * skipped.
	 */
	private static final class CountingAction extends ReaderAction {
		int runs;
		boolean enabled = true;
		Object[] params;

		CountingAction(ReaderApp reader) {
			super(reader);
		}

		@Override
		public boolean isEnabled() {
			return enabled;
		}

		@Override
		protected void run(Object ... params) {
			++runs;
			this.params = params;
		}
	}

	/**
	 * The id is the simple class name, so the First and Second subclasses register as "First" and
	 * "Second". show and hide only flip shown, which lets a test see which popup is visible.
	 */
	private static class TestPopup extends PopupPanelBase {
		boolean shown;

		TestPopup(ReaderApp reader) {
			super(reader);
		}

		public String getId() {
			return getClass().getSimpleName();
		}

		protected void update() {
		}

		protected void show() {
			shown = true;
		}

		protected void hide() {
			shown = false;
		}
	}

	/**
	 * Declared only to give a second distinct id; it adds no behaviour.
	 */
	private static final class First extends TestPopup {
		First(ReaderApp reader) {
			super(reader);
		}
	}

	private static final class Second extends TestPopup {
		Second(ReaderApp reader) {
			super(reader);
		}
	}

	/** A book of numbered English sentences, one paragraph each, long enough for many pages. */
	private static File book(String name, int lines) throws Exception {
		final StringBuilder text = new StringBuilder();
		// With lines = 200 this writes "Line1 ..." to "Line200 ...", so the paragraph holding
		// "LineN" has index N - 1, which the search test relies on (Line150 is paragraph 149).
		for (int i = 1; i <= lines; ++i) {
			text.append("Line").append(i).append(" the quick brown fox jumps over the lazy dog.\n");
		}
		// The file goes under the books directory; mkdirs creates that directory if missing, and
		// its result is ignored.
		final File file = new File(Paths.booksDirectory(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static ActivityController<Flybook> open(File file) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flybook.class).putExtra("BookPath", file.getPath());
		// setup() takes the activity through create, start and resume, so the book is already laid
		// out when the controller is returned.
		return Robolectric.buildActivity(Flybook.class, intent).setup();
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart, then idles the main looper so any work
	 * posted by the gesture runs before the caller asserts.
	 */
	private static void tap(ZLAndroidWidget widget, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void actionsRunByIdOnlyWhileEnabled() {
		final ReaderApp reader = ReaderApp.Instance();
		final CountingAction action = new CountingAction(reader);
		reader.addAction("count", action);
		reader.runAction("count", "x");
		assertEquals(1, action.runs);
		assertEquals("x", action.params[0]);
		assertTrue(reader.isActionEnabled("count"));

		action.enabled = false;
		reader.runAction("count");
		assertEquals(1, action.runs);
		assertFalse(reader.isActionEnabled("count"));

		// After removal, and for an id never added, runAction is expected to return quietly and
		// the action reports disabled.
		reader.removeAction("count");
		reader.runAction("count");
		assertFalse(reader.isActionEnabled("count"));
		reader.runAction("no such action");
	}

	@Test
	public void popupsRegisterByIdAndOneIsActive() {
		final ReaderApp reader = ReaderApp.Instance();
		final TestPopup first = new First(reader);
		final TestPopup second = new Second(reader);
		// No add call is made, so the popups become findable by id just by being constructed with
		// the reader.
		assertSame(first, reader.getPopupById("First"));

		reader.showPopup("First");
		assertTrue(first.shown);
		assertSame(first, reader.getActivePopup());
		// Showing a second popup hides the first, so only one is active at a time.
		reader.showPopup("Second");
		assertFalse(first.shown);
		assertTrue(second.shown);
		reader.hideActivePopup();
		assertFalse(second.shown);
		assertNull(reader.getActivePopup());
	}

	@Test
	public void openTxtShowsItsFirstPage() throws Exception {
		final Flybook flybook = open(book("first.txt", 200)).get();
		final ReaderApp reader = ReaderApp.Instance();
		assertEquals("first", reader.Model.Book.getTitle());
		final ReaderTextView view = reader.getTextView();
		final PagePosition position = view.getPagePosition();
		assertEquals(1, position.current);
		assertTrue(position.total > 5);
		// The first page starts at paragraph 0, element 0, character 0.
		assertTrue(new TextPosition(0, 0, 0).equals(view.getStartCursor()));
		assertEquals("Line1", view.getStartCursor().getElement().toString());
		assertTrue(view.getEndCursor().getParagraphIndex() > 0);

		final ZLAndroidWidget widget = (ZLAndroidWidget)flybook.findViewById(R.id.main_view);
		assertSame(widget, reader.getViewWidget());
		final Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(bitmap));
		int dark = 0;
		for (int y = 0; y < bitmap.getHeight() / 4; ++y) {
			for (int x = 0; x < bitmap.getWidth(); ++x) {
				// The low byte of an ARGB pixel is blue; a value under 0x80 counts the pixel as
				// dark. Only the top quarter of the widget is scanned, and more than 50 dark
				// pixels there counts as drawn text.
				if ((bitmap.getPixel(x, y) & 0xFF) < 0x80) {
					++dark;
				}
			}
		}
		assertTrue("text drawn on the first page", dark > 50);
	}

	@Test
	public void taps_keysAndActionsTurnPages() throws Exception {
		final Flybook flybook = open(book("turn.txt", 200)).get();
		final ReaderApp reader = ReaderApp.Instance();
		final ZLAndroidWidget widget = (ZLAndroidWidget)flybook.findViewById(R.id.main_view);

		// Page numbers trace as 1 to 2 by action, 3 by a tap at the right edge, back to 2 by a tap
		// at the left edge, then 3 by volume down.
		reader.runAction("nextPage");
		assertEquals(2, reader.getTextView().getPagePosition().current);
		tap(widget, widget.getWidth() - 5, widget.getHeight() / 2);
		assertEquals(3, reader.getTextView().getPagePosition().current);
		tap(widget, 5, widget.getHeight() / 2);
		assertEquals(2, reader.getTextView().getPagePosition().current);
		flybook.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, reader.getTextView().getPagePosition().current);
		// Saved as a new TextPosition so the reader can come back to page 3 after jumping away.
		final TextPosition place = new TextPosition(reader.getTextView().getStartCursor());

		// 1000 is past the end, and the view is expected to stop on the last page, where nextPage
		// becomes disabled.
		reader.getTextView().gotoPage(1000);
		final PagePosition last = reader.getTextView().getPagePosition();
		assertEquals(last.total, last.current);
		assertFalse(reader.isActionEnabled("nextPage"));

		reader.gotoPosition(place);
		assertEquals(3, reader.getTextView().getPagePosition().current);
	}

	@Test
	public void fontSizeKeepsThePlaceAndProfileChangesTheColours() throws Exception {
		open(book("font.txt", 200));
		final ReaderApp reader = ReaderApp.Instance();
		final ReaderTextView view = reader.getTextView();
		view.gotoPage(4);
		final int paragraph = view.getStartCursor().getParagraphIndex();
		final int pages = view.getPagePosition().total;

		// Larger type gives more pages, and the paragraph that began page 4 must still be on
		// screen, between the new start and end cursors.
		reader.changeFontSize(+10);
		assertEquals(reader.fontSizeOption.getValue(), view.getFontSize());
		assertTrue(view.getPagePosition().total > pages);
		assertTrue(view.getStartCursor().getParagraphIndex() <= paragraph);
		assertTrue(view.getEndCursor().getParagraphIndex() >= paragraph);
		// Undoes the +10 step before the colour check.
		reader.changeFontSize(-10);

		reader.setColorProfileName(ReaderTextView.NIGHT_PROFILE);
		assertEquals(ReaderTextView.NIGHT_PROFILE, reader.getColorProfileName());
		final Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		view.paint(new Canvas(bitmap), 50, 50);
		// Under the night profile the painted corner pixel is opaque black; the light profile is
		// set again after the check.
		assertEquals(0xFF000000, bitmap.getPixel(1, 1));
		reader.setColorProfileName("defaultLight");
	}

	@Test
	public void longPressSelectsAWordAndSearchFindsHits() throws Exception {
		final Flybook flybook = open(book("select.txt", 200)).get();
		final ZLAndroidWidget widget = (ZLAndroidWidget)flybook.findViewById(R.id.main_view);
		final ReaderTextView view = ReaderApp.Instance().getTextView();
		final long now = SystemClock.uptimeMillis();
		// Down at (15, 25) on the first text line, then 2 seconds of looper time so the long-press
		// delay passes before the up event; the word there is "Line1".
		widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 25, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 15, 25, 0));
		assertEquals("Line1", view.getSelectedText());
		assertTrue(view.getSelectionStartY() < view.getSelectionEndY());
		// A tap in the middle clears the selection instead of turning the page, so the page stays
		// 1.
		tap(widget, widget.getWidth() / 2, widget.getHeight() / 2);
		assertTrue(view.isSelectionEmpty());
		assertEquals(1, view.getPagePosition().current);

		// The lower-case query still finds one hit, and the view moves so paragraph 149 is on
		// screen; an absent phrase returns 0.
		assertEquals(1, view.search("line150 the"));
		assertTrue(view.getStartCursor().getParagraphIndex() <= 149);
		assertTrue(view.getEndCursor().getParagraphIndex() >= 149);
		assertEquals(0, view.search("nowhere"));
	}

	@Test
	public void cancelListOffersThePreviousBookAndRunsIt() throws Exception {
		final File first = book("one.txt", 50);
		open(first);
		final ReaderApp reader = ReaderApp.Instance();
		// Opening "two" after "one" gives the app a previous book to offer in the cancel list.
		reader.openFile(org.geometerplus.zlibrary.core.filesystem.ZLFile.createFileByPath(book("two.txt", 50).getPath()));
		assertEquals("two", reader.Model.Book.getTitle());

		// The list is expected to start with gotoLib and end with close; previousBook is second,
		// and running it returns false and reopens "one".
		final List<CancelAction> actions = reader.getCancelActions();
		assertEquals(CancelAction.Type.gotoLib, actions.get(0).action);
		assertEquals(CancelAction.Type.close, actions.get(actions.size() - 1).action);
		assertTrue(reader.runCancelAction(actions.get(0)));
		assertEquals(CancelAction.Type.previousBook, actions.get(1).action);
		assertFalse(reader.runCancelAction(actions.get(1)));
		assertEquals("one", reader.Model.Book.getTitle());
		assertNotNull(ReaderApp.book);
	}
}
