/*
 * Drives the reading screen through Robolectric the way a user would. Each test writes a book into
 * the books directory and opens Flybook on it with a BookPath extra. It then taps, drags, presses
 * panel buttons or runs named actions on the ReaderApp, and checks pages, options, popups and the
 * intents the activity starts. After a gesture or click, the helpers idle the main looper so that
 * posted work has run before any assertion. Started screens are not launched on their own; the
 * tests read their intents from the activity's shadow queue, and a few build such a screen by hand
 * to check it.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.android.fbreader.image.ImageViewActivity;
import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.text.view.ImageElement;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The reading screen's jobs, run through Flybook as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	/**
	 * Reader whose model, text view, options and popups the tests check; a new one is built before
	 * each test.
	 */
	private ReaderApp reader;

	/**
	 * Runs before every test, so each test begins with a books database and fresh static flags.
	 */
	@Before
	public void fresh() {
		// Only constructed here; it is built against the Robolectric application before any
		// activity is opened.
		new BooksDatabase(RuntimeEnvironment.getApplication());
		reader = new ReaderApp("");
		// These flags are static, so they are reset here to keep one test's password check or
		// shelf display from carrying into the next.
		ReaderApp.passwordChecked = false;
		ReaderApp.shelvesShown = false;
	}

	/**
	 * Writes the text as UTF-8 under the books directory and creates any missing parent folders,
	 * so a test may call it first. An existing file of the same name is overwritten.
	 */
	private static File book(String name, String text) throws Exception {
		final File file = new File(Paths.booksDirectory(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A book of two chapters, long enough for many pages. */
	private static File longBook() throws Exception {
		final StringBuilder text = new StringBuilder("第一章 开始\n");
		for (int i = 0; i < 150; ++i) {
			text.append("这是第").append(i).append("行，春天来了，花开了，鸟儿在唱歌。\n");
			if (i == 75) {
				text.append("第二章 结束\n");
			}
		}
		return book("long.txt", text.toString());
	}

	/**
	 * setup() takes the activity through create, start and resume. The extra idle then runs what
	 * those steps posted, so the book is laid out when this returns.
	 */
	private static Flybook open(File file) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flybook.class).putExtra("BookPath", file.getPath());
		final Flybook flybook = Robolectric.buildActivity(Flybook.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return flybook;
	}

	/**
	 * Pages count from 1; a freshly opened book is on page 1.
	 */
	private int page() {
		return reader.getTextView().getPagePosition().current;
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart, which the widget sees as a tap, then
	 * idles the looper so handlers posted by the tap have run.
	 */
	private static void tap(View view, float x, float y) {
		final long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * setProgress alone reports the change with fromUser false. The listener is therefore called
	 * again with true, the path a real drag takes.
	 */
	private static void drag(SeekBar slider, int progress) {
		slider.setProgress(progress);
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, progress, true);
	}

	/**
	 * Pops the oldest intent the activity started, or null if none is left, so each call consumes
	 * one.
	 */
	private static Intent started(Flybook flybook) {
		return shadowOf(flybook).getNextStartedActivity();
	}

	/** The screen started for a result, and its request code. */
	private static ShadowActivity.IntentForResult startedForResult(Flybook flybook) {
		// Robolectric records a start-for-result in both queues. Draining the plain queue first
		// keeps a later started() call from returning this same intent.
		started(flybook);
		return shadowOf(flybook).getNextStartedActivityForResult();
	}

	// J08: the book of the intent opens at its first page; taps and the panel's slider turn pages
	@Test
	public void opensTheBookAndTurnsPages() throws Exception {
		// Book titles come from the file name without its extension, so long.txt shows as "long".
		final Flybook flybook = open(longBook());
		assertEquals("long", reader.Model.Book.getTitle());
		assertEquals(0, reader.getTextView().getStartCursor().getParagraphIndex());
		assertEquals(1, page());
		final int total = reader.getTextView().getPagePosition().total;
		assertTrue(total > 5);

		final View widget = flybook.findViewById(R.id.main_view);
		// A tap 5 pixels from the right edge, at half height, turns one page forward.
		tap(widget, widget.getWidth() - 5, widget.getHeight() / 2);
		assertEquals(2, page());

		// a tap in the middle shows the panels with the page number and the slider
		tap(widget, widget.getWidth() / 2, widget.getHeight() / 2);
		assertTrue(flybook.panelVisible);
		// Advances the looper clock by 300 ms so the delayed steps of showing the panels have run
		// before the visibilities are read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, flybook.upperSwitcher.getVisibility());
		assertEquals(View.VISIBLE, flybook.lowerSwitcher.getVisibility());
		assertEquals(View.VISIBLE, flybook.lowerButtons.getVisibility());
		assertEquals("2 / " + total, flybook.pageNumberText.getText().toString());
		// Slider progress is the page number minus one: page 2 gives progress 1, and the last page
		// gives total - 1.
		assertEquals(1, flybook.pageSlider.getProgress());
		assertEquals(total - 1, flybook.pageSlider.getMax());

		// Progress 4 maps to page 5 (4 + 1), and the page label follows.
		drag(flybook.pageSlider, 4);
		assertEquals(5, page());
		assertEquals("5 / " + total, flybook.pageNumberText.getText().toString());
		// closing the panels keeps the page the slider went to
		flybook.hidePanels();
		assertFalse(flybook.panelVisible);
		assertEquals(5, page());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, flybook.upperSwitcher.getVisibility());
		assertEquals(View.INVISIBLE, flybook.lowerSwitcher.getVisibility());
	}

	// J08: a second VIEW intent switches the book
	@Test
	public void aNewIntentOpensAnotherBook() throws Exception {
		final File first = longBook();
		final File other = book("other.txt", "另一本书\n");
		// newIntent delivers the VIEW intent to the running activity rather than building a new
		// one, so the book switches within the same screen.
		Robolectric.buildActivity(Flybook.class, new Intent().putExtra("BookPath", first.getPath())).setup()
			.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("BookPath", other.getPath()));
		assertEquals("other", reader.Model.Book.getTitle());
	}

	// J09: every panel button runs its action (the screens themselves are other jobs)
	@Test
	public void panelButtonsRunTheirActions() throws Exception {
		final File file = longBook();
		final Flybook flybook = open(file);
		// The menu key opens the panels with the second button row showing.
		flybook.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(flybook.panelVisible);
		assertEquals(View.VISIBLE, flybook.lowerButtons2.getVisibility());

		flybook.localButton.performClick();
		Intent intent = started(flybook);
		assertEquals("org.geometerplus.android.fbreader.library.LibraryActivity", intent.getComponent().getClassName());
		// The library is told which book is open through the SelectedBookPath extra, and the click
		// also closes the panels.
		assertEquals(file.getPath(), intent.getStringExtra("SelectedBookPath"));
		assertFalse(flybook.panelVisible);

		flybook.settingsButton.performClick();
		ShadowActivity.IntentForResult forResult = startedForResult(flybook);
		assertEquals("org.geometerplus.android.fbreader.preferences.PreferenceActivity", forResult.intent.getComponent().getClassName());
		// Settings, book info and the shelf screen start for a result with request codes 1, 2 and
		// 3, which the result handling tells apart.
		assertEquals(1, forResult.requestCode);

		flybook.infoButton.performClick();
		forResult = startedForResult(flybook);
		assertEquals("org.geometerplus.android.fbreader.library.BookInfoActivity", forResult.intent.getComponent().getClassName());
		assertEquals(2, forResult.requestCode);

		flybook.outlineButton.performClick();
		assertEquals("org.geometerplus.android.fbreader.TOCActivity", started(flybook).getComponent().getClassName());
		flybook.markButton.performClick();
		assertEquals("org.geometerplus.android.fbreader.BookmarksActivity", started(flybook).getComponent().getClassName());
		// the web view button is there for CHM books only
		flybook.chmWebButton.performClick();
		// The opened book is plain text, so the web view button starts nothing.
		assertNull(started(flybook));
		// The network button stays hidden while the network library option is off; the next test
		// turns it on.
		assertEquals(View.GONE, flybook.netButton.getVisibility());

		flybook.showLowerPanelAction();
		flybook.backButton.performClick();
		intent = started(flybook);
		// The back button does not finish the activity; it starts an intent whose action is
		// cancelMenu.
		assertEquals("cancelMenu", intent.getAction());
		assertFalse(flybook.panelVisible);

		flybook.openOptionsMenu();
		// The more button swaps the second button row back for the first.
		flybook.moreButton.performClick();
		assertEquals(View.VISIBLE, flybook.lowerButtons.getVisibility());
		assertEquals(View.GONE, flybook.lowerButtons2.getVisibility());

		flybook.closeButton.performClick();
		assertTrue(flybook.isFinishing());
	}

	@Test
	public void networkButtonShowsWithItsOptionAndOtherActionsStartTheirScreens() throws Exception {
		reader.networkLibraryOption.setValue(true);
		final File file = longBook();
		final Flybook flybook = open(file);
		assertEquals(View.VISIBLE, flybook.netButton.getVisibility());
		flybook.netButton.performClick();
		assertEquals("org.geometerplus.android.fbreader.network.NetworkLibraryPrimaryActivity", started(flybook).getComponent().getClassName());

		// Runs actions by their registered ids, the path the menu entries use.
		reader.runAction("goSJ");
		final ShadowActivity.IntentForResult shelf = startedForResult(flybook);
		assertEquals("org.privatia.android.shelves.activity.ShelvesActivity", shelf.intent.getComponent().getClassName());
		assertEquals(3, shelf.requestCode);
		reader.runAction("clearcache");
		assertEquals("org.geometerplus.android.fbreader.ClearcacheActivity", started(flybook).getComponent().getClassName());
		reader.runAction("flybookspweb");
		assertEquals("http://fb.shupeng.com", started(flybook).getStringExtra("flybook-shupeng-read"));
		reader.runAction("flybookpdf");
		final Intent pdf = started(flybook);
		assertEquals("com.artifex.mupdf.MuPDFActivity", pdf.getComponent().getClassName());
		// The PDF viewer gets the book as the intent's data URI, whose path is the file path.
		assertEquals(file.getPath(), pdf.getData().getPath());
	}

	// J13: the navigation popup moves through the book; OK keeps the place, Cancel goes back
	@Test
	public void navigationOkKeepsAndCancelRestores() throws Exception {
		open(longBook());
		// The action shows the popup that getPopupById returns and makes it the active one.
		reader.runAction("navigate");
		final NavigationPopup popup = (NavigationPopup) reader.getPopupById("NavigationPopup");
		assertSame(popup, reader.getActivePopup());
		// The same slider is used again after the popup reopens, so the popup keeps its panel
		// between showings.
		final SeekBar slider = (SeekBar) popup.panel.findViewById(R.id.book_position_slider);
		// Progress 3 moves to page 4, following the same offset of one as the panel slider.
		drag(slider, 3);
		assertEquals(4, page());
		// button1 is the positive button. It closes the popup and keeps the page it moved to.
		popup.panel.findViewById(android.R.id.button1).performClick();
		assertNull(reader.getActivePopup());
		assertEquals(4, page());

		reader.runAction("navigate");
		drag(slider, 9);
		assertEquals(10, page());
		// the label names the chapter the slider went to
		drag(slider, slider.getMax());
		// At the slider's maximum the position is in the second chapter, and the label ends with
		// that chapter's heading.
		assertTrue(((TextView) popup.panel.findViewById(R.id.book_position_text)).getText().toString().endsWith("第二章 结束"));
		// button3 is the neutral button, used as Cancel. It returns to page 4, where the popup was
		// opened, not to page 10.
		popup.panel.findViewById(android.R.id.button3).performClick();
		assertEquals(4, page());
	}

	// J14: day/night and font size change the view and stay in their options; orientation too
	@Test
	public void dayNightFontAndOrientation() throws Exception {
		final Flybook flybook = open(longBook());
		flybook.showLowerPanelAction();
		assertEquals(View.VISIBLE, flybook.nightButton.getVisibility());
		// The night button stores the dark color profile and swaps itself for the day button.
		flybook.nightButton.performClick();
		assertEquals("defaultDark", reader.colorProfileOption.getValue());
		assertEquals(View.VISIBLE, flybook.dayButton.getVisibility());
		assertEquals(View.GONE, flybook.nightButton.getVisibility());
		flybook.dayButton.performClick();
		assertEquals("defaultLight", reader.colorProfileOption.getValue());

		final int size = reader.fontSizeOption.getValue();
		final int pages = reader.getTextView().getPagePosition().total;
		// Each press of the enlarge button adds 2 to the font size option. Larger text needs more
		// pages, and the panel slider's maximum follows the new total.
		flybook.adButton.performClick();
		assertEquals(size + 2, (int) reader.fontSizeOption.getValue());
		assertTrue(reader.getTextView().getPagePosition().total > pages);
		assertEquals(reader.getTextView().getPagePosition().total - 1, flybook.pageSlider.getMax());
		// Two presses of the shrink button go from size + 2 back down to size - 2.
		flybook.axButton.performClick();
		flybook.axButton.performClick();
		assertEquals(size - 2, (int) reader.fontSizeOption.getValue());

		reader.runAction("screenOrientationLandscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, flybook.getRequestedOrientation());
		// The chosen orientation is also stored in the library's orientation option, not only
		// requested from the activity.
		assertEquals("landscape", ((ZLAndroidLibrary) ZLibrary.Instance()).orientationOption.getValue());
		reader.runAction("screenOrientationSystem");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, flybook.getRequestedOrientation());
	}

	// J15: the panel puts the open book on the shelf and takes it off
	@Test
	public void addToAndRemoveFromShelf() throws Exception {
		final Flybook flybook = open(longBook());
		// Opening the options menu shows the panels, where the add and remove shelf buttons are.
		flybook.openOptionsMenu();
		assertFalse(reader.isBookOnShelf());
		assertEquals(View.VISIBLE, flybook.addToShelfButton.getVisibility());
		flybook.addToShelfButton.performClick();
		assertTrue(reader.isBookOnShelf());
		assertEquals(View.VISIBLE, flybook.removeFromShelfButton.getVisibility());
		// on the shelf already: "addsj" is disabled
		reader.runAction("addsj");
		// Runs the add action again while the book is already shelved and reads the text of the
		// latest toast.
		assertEquals("添加到书架成功！", ShadowToast.getTextOfLatestToast());
		flybook.removeFromShelfButton.performClick();
		assertFalse(reader.isBookOnShelf());
		assertEquals("从书架去除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, flybook.addToShelfButton.getVisibility());
	}

	/** Selects the first word of the page by a long press and returns the popup's panel. */
	private ControlPanel select(Flybook flybook) {
		final View widget = flybook.findViewById(R.id.main_view);
		// Scans down a column 20 pixels from the left, in 4-pixel steps, and long-presses the
		// first point that maps to a text position. If none is found, no press happens and the
		// assertSame below fails.
		for (int y = 0; y < widget.getHeight(); y += 4) {
			if (reader.getTextView().positionAt(20, y) != null) {
				reader.onLongPress(20, y);
				break;
			}
		}
		ShadowLooper.idleMainLooper();
		final SelectionPopup popup = (SelectionPopup) reader.getPopupById("SelectionPopup");
		assertSame(popup, reader.getActivePopup());
		return popup.panel;
	}

	private static View button(ControlPanel panel, int index) {
		// Buttons are found by their position among the tool plate's children. As used here, 0
		// copies, 1 shares, 2 translates, 3 bookmarks and 5 clears the selection.
		return ((ViewGroup) panel.findViewById(R.id.tools_plate)).getChildAt(index);
	}

	// J17: the selection popup's copy and share act on the selected text
	@Test
	public void selectionCopiesAndShares() throws Exception {
		final Flybook flybook = open(longBook());
		ControlPanel panel = select(flybook);
		final String text = reader.getTextView().getSelectedText();
		// A long press on the first word selects just its first character, as this book has no
		// spaces to bound a word.
		assertEquals("第", text);
		button(panel, 0).performClick();
		final ClipboardManager clipboard = (ClipboardManager) flybook.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying also clears the selection and closes the popup, which is why each later step
		// selects again.
		assertTrue(reader.getTextView().isSelectionEmpty());
		assertNull(reader.getActivePopup());

		panel = select(flybook);
		button(panel, 1).performClick();
		final Intent chooser = started(flybook);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing wraps a SEND intent in a chooser; the SEND intent carries the selected text as
		// EXTRA_TEXT.
		final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

		panel = select(flybook);
		button(panel, 2).performClick();
		final Intent translate = started(flybook);
		// Translation hands the text to any app that handles PROCESS_TEXT.
		assertEquals(Intent.ACTION_PROCESS_TEXT, translate.getAction());
		assertEquals(text, translate.getStringExtra(Intent.EXTRA_PROCESS_TEXT));

		panel = select(flybook);
		button(panel, 5).performClick();
		assertTrue(reader.getTextView().isSelectionEmpty());
		assertNull(reader.getActivePopup());
	}

	// J11 (from the reader): a bookmark is saved from the selection
	@Test
	public void selectionBookmarkIsSaved() throws Exception {
		final Flybook flybook = open(longBook());
		button(select(flybook), 3).performClick();
		// Saving the bookmark stores exactly one bookmark for the open book, and its text is the
		// selection.
		assertEquals(1, org.geometerplus.fbreader.library.Bookmark.bookmarks(reader.Model.Book).size());
		assertEquals("第", org.geometerplus.fbreader.library.Bookmark.bookmarks(reader.Model.Book).get(0).getText());
	}

	private static AlertDialog passwordDialog(String typed) {
		// Uses the most recently shown dialog, so it must be called while the password dialog is
		// the latest one.
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.passwordedit)).setText(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	// J02: the password dialog refuses a wrong password and admits the right one
	@Test
	public void passwordDialogAdmitsOnlyTheRightPassword() throws Exception {
		// Both options are set before the book opens, so the dialog appears while the activity
		// starts.
		reader.passwordOption.setValue(true);
		reader.passwordTextOption.setValue("1234");
		final Flybook flybook = open(longBook());
		AlertDialog dialog = passwordDialog("9999");
		assertFalse(ReaderApp.passwordChecked);
		// A wrong password leaves the dialog on screen, keeps the static flag false and empties
		// the activity's input field.
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertEquals("", flybook.inputField.getText().toString());

		dialog = passwordDialog("1234");
		assertTrue(ReaderApp.passwordChecked);
		// The right password sets the flag and dismisses the dialog, which takes its window off
		// the screen.
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
	}

	// J19: Back opens the cancel menu; a row runs its entry and returns its index
	@Test
	public void cancelMenuListsItsEntriesAndRunsTheChosenOne() throws Exception {
		final Flybook flybook = open(longBook());
		reader.runAction("cancelMenu");
		final Intent intent = started(flybook);
		// The menu screen gets its rows through extras: listSize gives the count, and title0,
		// title1 and so on give the labels.
		assertEquals(reader.getCancelActions().size(), intent.getIntExtra("listSize", 0));
		assertEquals("书库", intent.getStringExtra("title0"));

		final CancelActivity menu = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
		final ListView list = menu.getListView();
		assertEquals(intent.getIntExtra("listSize", 0), list.getAdapter().getCount());
		// Clicking row 0 ends the menu with the row's index, 0, as its result code.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(0, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
		// After the first row is chosen, the reader's next started screen is the library.
		assertEquals("org.geometerplus.android.fbreader.library.LibraryActivity", started(flybook).getComponent().getClassName());

		// with the panels shown, Back only closes them
		flybook.showLowerPanelAction();
		// With the panels showing, the action closes them and starts no menu screen.
		reader.runAction("cancelMenu");
		assertFalse(flybook.panelVisible);
		assertNull(started(flybook));
	}

	/** Taps the picture of this url. */
	private void tapImage(Flybook flybook, String url) {
		final View widget = flybook.findViewById(R.id.main_view);
		// Probes the widget in a 4-pixel grid, row by row, until a selectable region's element is
		// the image with this url.
		for (int y = 0; y < widget.getHeight(); y += 4) {
			for (int x = 0; x < widget.getWidth(); x += 4) {
				if (reader.getTextView().selectRegionAt(x, y)
						&& url.equals(((ImageElement) reader.getTextView().getSelectedRegion().getElement()).image.url)) {
					// Clears the region that was selected for the probe before tapping, so the tap
					// is the only thing that acts on the picture.
					reader.getTextView().hideSelectedRegion();
					tap(widget, x, y);
					return;
				}
			}
		}
		// Reached only when the whole grid was probed without finding the picture.
		throw new AssertionError("no picture " + url);
	}

	// J16: a tap on a picture shows it in the image viewer
	@Test
	public void aTappedPictureShowsInTheViewer() throws Exception {
		// A 4 by 4 red bitmap, PNG-encoded, becomes the embedded picture; a pixel read from the
		// viewer later must come back red.
		final Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final File file = new File(Paths.booksDirectory(), "picture.docx");
		file.getParentFile().mkdirs();
		// Writes a minimal document package. The body has one drawing whose blip refers to rId5,
		// the relationships file maps rId5 to media/rose.png, and that entry holds the PNG bytes.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write("<w:document xmlns:w=\"w\" xmlns:a=\"a\" xmlns:r=\"r\"><w:body><w:p><w:r><w:drawing><a:blip r:embed=\"rId5\"/></w:drawing></w:r></w:p></w:body></w:document>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("word/_rels/document.xml.rels"));
			zip.write("<Relationships><Relationship Id=\"rId5\" Target=\"media/rose.png\"/></Relationships>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("word/media/rose.png"));
			zip.write(png.toByteArray());
		}
		final Flybook flybook = open(file);
		// An image url is the book's path followed directly by the entry name, with no separator
		// between them.
		tapImage(flybook, file.getPath() + "word/media/rose.png");
		// Builds the viewer from the intent the tap started and checks the bitmap it shows.
		final Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, started(flybook)).setup().get();
		assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) shadowOf(viewer).getContentView()).getDrawable()).getBitmap().getPixel(1, 1));
	}

	// a resume after the process lost its database starts the reader anew
	@Test
	public void aResumeWithoutTheDatabaseRestartsTheReader() throws Exception {
		final ActivityController<Flybook> controller = Robolectric.buildActivity(Flybook.class,
			new Intent(RuntimeEnvironment.getApplication(), Flybook.class).putExtra("BookPath", longBook().getPath())).setup();
		controller.pause();
		// Clears the database's static instance while the activity is paused, so the resume finds
		// no database.
		BooksDatabase.instance = null;
		controller.resume();
		// On such a resume the reader finishes itself and starts a new Flybook.
		assertTrue(controller.get().isFinishing());
		assertEquals(Flybook.class.getName(), started(controller.get()).getComponent().getClassName());
	}

	// the links of CHM pages: numeric entities decode, an empty or broken one stays as written
	@Test
	public void chmLinkEntitiesDecodeOrStayAsWritten() {
		// "&#x41;" is hex 41, which decodes to "A". "&#;" has no digits and "&#xZ;" has no hex
		// digit, so both stay as written.
		assertEquals("aA&#;b&#xZ;", new HyperlinkAction(null, reader).decodeEntities("a&#x41;&#;b&#xZ;"));
	}

	// the shelf's answer (request 3): RESULT_OK after it opened a book, else the "close" entry's index
	@Test
	public void shelfAnswerClosesTheReaderOnlyWithTheCloseIndex() throws Exception {
		final Flybook flybook = open(longBook());
		reader.runAction("goSJ");
		// RESULT_OK (-1) means the shelf opened a book, so the reader stays open and the current
		// book is unchanged.
		shadowOf(flybook).receiveResult(startedForResult(flybook).intent, Activity.RESULT_OK, null);
		assertFalse(flybook.isFinishing());
		assertEquals("long", reader.Model.Book.getTitle());

		reader.runAction("goSJ");
		// Any other code is read as an index into the cancel menu. The last index, size - 1, is
		// the close entry, and it finishes the reader.
		shadowOf(flybook).receiveResult(startedForResult(flybook).intent, reader.getCancelActions().size() - 1, null);
		assertTrue(flybook.isFinishing());
	}

	// J20: the plugins' answers to the REGISTER broadcast become reader actions
	@Test
	public void pluginActionsAreRegistered() throws Exception {
		final ArrayList<PluginApi.ActionInfo> actions = new ArrayList<PluginApi.ActionInfo>();
		actions.add(new PluginApi.ActionInfo("Plugin", "test.plugin.RUN"));
		// Answers the REGISTER broadcast by putting a one-item action list into the result extras,
		// which the reader collects while it opens.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getResultExtras(true).putSerializable(PluginApi.KEY_ACTIONS, actions);
			}
		}, new IntentFilter(PluginApi.ACTION_REGISTER));
		final Flybook flybook = open(longBook());
		assertEquals(1, flybook.pluginActions.size());
		// Plugin actions get ids made of three underscores and their index, so "___0" runs the
		// first one and starts an intent with its action string.
		reader.runAction("___0");
		assertEquals("test.plugin.RUN", started(flybook).getAction());
	}
}
