/*
 * Robolectric tests that open a reader on a small text book written into the books directory, run
 * one named reader action, and start the activity that action asks for from its recorded intent.
 * Each test then drives that screen through clicks, list items, results and dialogs. Work done on
 * other threads is awaited with waitFor, which polls and idles the main looper. The network tests
 * serve pages from a local HttpServer, kept in the server field with the pages map. State that
 * outlives one test, the status bar option and the server, is undone after each test.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.geometerplus.android.fbreader.library.BookInfoActivity;
import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.geometerplus.android.fbreader.network.BookDownloader;
import org.geometerplus.android.fbreader.network.NetworkLibraryPrimaryActivity;
import org.geometerplus.android.fbreader.preferences.EditBookInfoActivity;
import org.geometerplus.android.fbreader.preferences.PreferenceActivity;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.text.view.TextPosition;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Library, book info, preferences, clear cache, TOC, bookmarks and the network library, each started
 * from the reader as the app starts it (J10, J11, J21-J24, J34).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
	/**
	 * Made on the first serve call; it stays null in tests that use no network.
	 */
	private HttpServer server;
	/**
	 * Response bodies keyed by request path. The map is read on each request, so paths added after
	 * the server has started are still served.
	 */
	private final Map<String,byte[]> pages = new HashMap<String,byte[]>();

	/**
	 * Before every test a new books database and a new reader application are made, so no test
	 * works on the book a previous test opened.
	 */
	@Before
	public void freshApp() {
		new BooksDatabase(RuntimeEnvironment.getApplication());
		new ReaderApp("");
	}

	/**
	 * The status bar option is put back to false after every test, because
	 * preferencesHoldAndChangeTheReader turns it on and the other tests expect the reader to start
	 * fullscreen. Any started server is stopped with no delay.
	 */
	@After
	public void stopServer() {
		((ZLAndroidLibrary) ZLibrary.Instance()).showStatusBarOption.setValue(false);
		if (server != null) {
			server.stop(0);
		}
	}

	private static ReaderApp app() {
		return ReaderApp.Instance();
	}

	/**
	 * Writes the text as UTF-8 to a file of that name in the books directory, replacing any file
	 * already there.
	 */
	private static File book(String name, String text) throws Exception {
		final File file = new File(Paths.booksDirectory(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Two chapters, the second a few pages in. */
	private static File chapters() throws Exception {
		// The 300 filler lines after the first heading push the second heading several pages in.
		final StringBuilder text = new StringBuilder("第一章 开始\n");
		for (int i = 0; i < 300; ++i) {
			text.append("这是开头的一段文字，用来把后面的内容推到后面的页上。\n");
		}
		text.append("第二章 继续\n这是最后的内容。\n");
		return book("chapters.txt", text.toString());
	}

	private static Flybook reader(File book) {
		// The reader gets the book through the BookPath extra, the same extra the other screens
		// are checked to pass when they reopen the reader.
		return Robolectric.buildActivity(Flybook.class, new Intent(Intent.ACTION_VIEW).putExtra("BookPath", book.getPath())).setup().get();
	}

	/**
	 * Checks first that the intent names the expected activity class, then runs that activity
	 * through setup().
	 */
	private static <T extends Activity> T start(Intent intent, Class<T> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Polls up to 400 times, 25 ms apart, for about 10 s in all. The main looper is idled between
	 * checks so posted results arrive, and the final check fails the test if the condition never
	 * held.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); ++i) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first one found is kept in
		// next[0]. The short-circuit stops later polls, including the final check, from fetching
		// again.
		waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so startsWith and equals can always be
		// called on the result.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static void click(ListView list, int position) {
		// Passes the adapter's own view for that row and uses the position as the row id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MenuItem contextItem(int id, int position) {
		// Builds a MenuItem proxy that answers getItemId with id and getMenuInfo with the row's
		// context info; every other call returns null. onContextItemSelected receives it as the
		// chosen context menu item.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
			(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id : method.getName().equals("getMenuInfo") ? info : null);
	}

	private String serve(String path, String body) throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back below to build the
			// returned URL.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				final byte[] page = pages.get(exchange.getRequestURI().getPath());
				// An unknown path gets 404 with length -1, which sends no body.
				exchange.sendResponseHeaders(page != null ? 200 : 404, page != null ? page.length : -1);
				if (page != null) {
					exchange.getResponseBody().write(page);
				}
				exchange.close();
			});
			server.start();
		}
		pages.put(path, body.getBytes(StandardCharsets.UTF_8));
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void libraryListsSelectsOpensAndRemoves() throws Exception {
		final File first = book("first.txt", "第一本书的内容。\n");
		final File second = book("second.txt", "第二本书的内容。\n");
		final Flybook flybook = reader(first);
		app().runAction("library");
		final ListView list = start(shadowOf(flybook).getNextStartedActivity(), LibraryActivity.class).getListView();
		final LibraryActivity library = (LibraryActivity) list.getContext();
		// Books load off the main thread, so the test waits for the list to fill.
		waitFor(() -> list.getCount() == 2);
		// The checked row is the open book; with exactly two rows, the other row is 1 - firstRow.
		final int firstRow = list.getCheckedItemPosition(), secondRow = 1 - firstRow;
		assertTrue(((TextView) list.getAdapter().getView(firstRow, null, list)).getText().toString().startsWith("first"));

		click(list, secondRow);
		assertEquals(second.getPath(), shadowOf(library).getNextStartedActivity().getStringExtra("BookPath"));

		// A long click asks to delete, and confirming removes the row, the file and the database
		// record.
		list.getOnItemLongClickListener().onItemLongClick(list, null, secondRow, secondRow);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertFalse(second.exists());
		assertEquals(1, BooksDatabase.getInstance(library).loadBooks().size());
	}

	@Test
	public void bookInfoEditsReloadsAndClearsCache() throws Exception {
		final Flybook flybook = reader(book("info.txt", "一本书的内容。\n"));
		// The id is the prefix of the book's cache file names, which are checked at the end.
		final long id = app().Model.Book.getId();
		app().runAction("bookInfo");
		final IntentForResult request = shadowOf(flybook).getNextStartedActivityForResult();
		final BookInfoActivity info = start(request.intent, BookInfoActivity.class);
		assertEquals("info", text(info, R.id.book_info_title));

		info.findViewById(R.id.book_info_button_edit).performClick();
		final IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		// The editor is started with request code 1 and answers with result code 2. Passing that
		// result back makes the info screen show the edited title and author.
		assertEquals(1, edit.requestCode);
		final EditBookInfoActivity editor = start(edit.intent, EditBookInfoActivity.class);
		((EditText) editor.findViewById(R.id.edit_book_title)).setText("新书名");
		((EditText) editor.findViewById(R.id.edit_book_author)).setText("新作者");
		editor.findViewById(R.id.edit_book_save).performClick();
		assertEquals(2, shadowOf(editor).getResultCode());
		shadowOf(info).receiveResult(edit.intent, 2, null);
		assertEquals("新书名", text(info, R.id.book_info_title));
		assertTrue(text(info, R.id.book_info_authors).contains("新作者"));
		// Handing the info screen's own result to the reader makes the reader's book take the new
		// title.
		shadowOf(flybook).receiveResult(request.intent, shadowOf(info).getResultCode(), null);
		assertEquals("新书名", app().Model.Book.getTitle());

		final File cache = new File(Paths.cacheDirectory());
		// The book's cache files begin with the id and "-". After delete, no file starts with
		// "id-" or "id.", and the reader is started again.
		assertTrue(cache.list((dir, name) -> name.startsWith(id + "-")).length > 0);
		info.findViewById(R.id.book_info_button_delete).performClick();
		assertEquals(0, cache.list((dir, name) -> name.startsWith(id + "-") || name.startsWith(id + ".")).length);
		assertEquals(Flybook.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editRefusesAnEmptyTitle() throws Exception {
		final File file = book("named.txt", "内容。\n");
		reader(file);
		final EditBookInfoActivity editor = start(new Intent(RuntimeEnvironment.getApplication(), EditBookInfoActivity.class).putExtra("CurrentBookPath", file.getPath()), EditBookInfoActivity.class);
		((EditText) editor.findViewById(R.id.edit_book_title)).setText("  ");
		// A title of only spaces is refused: the editor stays open, shows a toast, and the book
		// keeps the title "named" taken from its file name.
		editor.findViewById(R.id.edit_book_save).performClick();
		assertFalse(editor.isFinishing());
		assertEquals("书名不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("named", app().Model.Book.getTitle());
	}

	@Test
	public void preferencesHoldAndChangeTheReader() throws Exception {
		final File file = book("prefs.txt", "内容。\n");
		final Flybook flybook = reader(file);
		// The status bar option starts off, so the reader opens fullscreen.
		assertTrue((flybook.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		app().runAction("preferences");
		final IntentForResult request = shadowOf(flybook).getNextStartedActivityForResult();
		// The screen is held as a controller so it can be paused, stopped and destroyed. By then
		// the checked values are saved and result code 2 is set.
		final ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, request.intent).setup();
		((CheckBox) controller.get().findViewById(R.id.pref_status_bar)).setChecked(true);
		((CheckBox) controller.get().findViewById(R.id.pref_password)).setChecked(true);
		((EditText) controller.get().findViewById(R.id.pref_password_text)).setText("1234");
		controller.pause().stop().destroy();
		assertEquals(2, shadowOf(controller.get()).getResultCode());

		// A new preference screen started from the same intent reads the saved values back.
		final PreferenceActivity again = start(request.intent, PreferenceActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.pref_password)).isChecked());
		assertEquals("1234", text(again, R.id.pref_password_text));

		// Clearing the flag makes the next reader ask for the password just set, and with the
		// status bar now on it is no longer fullscreen.
		ReaderApp.passwordChecked = false;
		final Flybook restarted = reader(file);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, restarted.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		final File file = book("cached.txt", "内容。\n");
		final Flybook flybook = reader(file);
		// Opening the book writes cache files, so the folder is not empty before it is cleared.
		assertTrue(new File(Paths.cacheDirectory()).list().length > 0);
		app().runAction("clearcache");
		final ClearcacheActivity clear = start(shadowOf(flybook).getNextStartedActivity(), ClearcacheActivity.class);
		clear.findViewById(R.id.clearcache_button).performClick();
		assertEquals(0, new File(Paths.cacheDirectory()).list().length);
		// After clearing, the reader is started again on the same book.
		assertEquals(file.getPath(), shadowOf(clear).getNextStartedActivity().getStringExtra("BookPath"));
	}

	@Test
	public void tocGoesToTheChosenChapter() throws Exception {
		final Flybook flybook = reader(chapters());
		app().runAction("toc");
		final TOCActivity toc = start(shadowOf(flybook).getNextStartedActivity(), TOCActivity.class);
		final ListView list = toc.getListView();
		// Each chapter heading becomes one TOC entry, and the second entry's id starts with its
		// heading text.
		assertEquals(2, list.getCount());
		final TOCTree second = (TOCTree) list.getAdapter().getItem(1);
		assertTrue(second.getId().startsWith("第二章"));
		click(list, 1);
		assertTrue(toc.isFinishing());
		// After the jump the reader is past page 1, and the second chapter's paragraph lies
		// between the first and last paragraphs shown.
		assertTrue(app().getTextView().getPagePosition().current > 1);
		assertTrue(app().getTextView().getStartCursor().getParagraphIndex() <= second.getPosition().paragraphIndex);
		assertTrue(app().getTextView().getEndCursor().getParagraphIndex() >= second.getPosition().paragraphIndex);
	}

	@Test
	public void bookmarkFromSelectionIsListedEditedFollowedAndDeleted() throws Exception {
		final Flybook flybook = reader(chapters());
		// On page 3 the selection covers characters 0 to 3 of the paragraph after the first one
		// shown.
		app().getTextView().gotoPage(3);
		final int paragraph = app().getTextView().getStartCursor().getParagraphIndex() + 1;
		app().getTextView().select(new TextPosition(paragraph, 0, 0), new TextPosition(paragraph, 3, 0));
		app().runAction("selectionBookmark");
		assertEquals(1, Bookmark.bookmarks(app().Model.Book).size());
		// Going back to the start first means that following the bookmark later shows up as a move
		// past page 1.
		app().getTextView().gotoHome();

		app().runAction("bookmarks");
		final BookmarksActivity bookmarks = start(shadowOf(flybook).getNextStartedActivity(), BookmarksActivity.class);
		final ListView list = (ListView) bookmarks.getTabHost().getCurrentView();
		// The book holds one bookmark, yet the list shows two rows; the bookmark is row 1.
		assertEquals(2, list.getCount());

		// Context item 1 on row 1 starts the bookmark editor for a result; item 2 on the same row
		// deletes it later.
		bookmarks.onContextItemSelected(contextItem(1, 1));
		final IntentForResult edit = shadowOf(bookmarks).getNextStartedActivityForResult();
		final BookmarkEditActivity editor = start(edit.intent, BookmarkEditActivity.class);
		final EditDialogView view = (EditDialogView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		view.editText.setText("我的书签");
		view.okButton.performClick();
		// The editor's result goes back to the list screen, and a dialog's positive button is then
		// pressed before the list is read again.
		shadowOf(bookmarks).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView refreshed = (ListView) bookmarks.getTabHost().getCurrentView();
		assertEquals("我的书签", ((TextView) refreshed.getAdapter().getView(1, null, refreshed).findViewById(R.id.bookmark_item_text)).getText().toString());

		// Tapping the bookmark row closes the list and moves the reader to the bookmark's place.
		click(refreshed, 1);
		assertTrue(bookmarks.isFinishing());
		assertTrue(app().getTextView().getPagePosition().current > 1);

		bookmarks.onContextItemSelected(contextItem(2, 1));
		assertEquals(1, ((ListView) bookmarks.getTabHost().getCurrentView()).getCount());
		assertEquals(0, Bookmark.bookmarks(app().Model.Book).size());
	}

	/**
	 * The first entry's absolute href /one.txt resolves to a path that is never served, so its
	 * download fails. The second entry's relative href two.txt resolves against /catalog/feed.xml
	 * to /catalog/two.txt, which is served. The alternate link is not an acquisition link.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>书库</title>"
		+ "<entry><title>第一本</title><link rel=\"http://opds-spec.org/acquisition\" href=\"/one.txt\"/></entry>"
		+ "<entry><title>第二本</title><link rel=\"alternate\" href=\"/page\"/><link rel=\"http://opds-spec.org/acquisition\" href=\"two.txt\"/></entry></feed>";

	private NetworkLibraryPrimaryActivity networkLibrary(String feedUrl) throws Exception {
		// The feed URL option is set before the reader starts, so the network library reads that
		// feed.
		app().networkUrlOption.setValue(feedUrl);
		final Flybook flybook = reader(book("local.txt", "内容。\n"));
		app().runAction("networkLibrary");
		return start(shadowOf(flybook).getNextStartedActivity(), NetworkLibraryPrimaryActivity.class);
	}

	@Test
	public void networkLibraryListsDownloadsAndOpens() throws Exception {
		// The book is served before the feed, so its download succeeds once the second entry is
		// tapped.
		serve("/catalog/two.txt", "从网上下载的书。\n");
		final NetworkLibraryPrimaryActivity network = networkLibrary(serve("/catalog/feed.xml", FEED));
		final ListView list = network.getListView();
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("第一本", list.getAdapter().getItem(0).toString());

		click(list, 1);
		final Intent open = nextStarted(network);
		final File downloaded = new File(Paths.booksDirectory(), "two.txt");
		// The download is saved in the books directory under the file name from its URL, and the
		// reader is started on it.
		assertEquals(downloaded.getPath(), open.getStringExtra("BookPath"));
		start(open, Flybook.class);
		assertEquals(downloaded.getPath(), app().Model.Book.File.getPath());

		// /one.txt gets a 404, so a failure toast appears and no file is kept.
		click(list, 0);
		waitFor(() -> toast().startsWith("下载失败"));
		assertFalse(new File(Paths.booksDirectory(), "one.txt").exists());
	}

	@Test
	public void emptyOrBrokenFeedGivesAMessage() throws Exception {
		// A feed with no entries gives one message, and a feed that does not parse gives another.
		networkLibrary(serve("/empty.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>空</title></feed>"));
		waitFor(() -> toast().equals("书库是空的"));
		networkLibrary(serve("/broken.xml", "<feed><entry>"));
		waitFor(() -> toast().startsWith("书库读取失败"));
	}

	@Test
	public void bookDownloaderTakesBookLinks() throws Exception {
		final String url = serve("/books/linked.txt", "链接里的书。\n");
		// A link to a .txt file is accepted, but an .html page is not.
		assertTrue(BookDownloader.acceptsUri(Uri.parse(url)));
		assertFalse(BookDownloader.acceptsUri(Uri.parse("http://127.0.0.1/page.html")));
		final BookDownloader downloader = start(new Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(), BookDownloader.class), BookDownloader.class);
		// The downloader saves the book under the file name from its URL, opens the reader on it,
		// and finishes.
		assertEquals(new File(Paths.booksDirectory(), "linked.txt").getPath(), nextStarted(downloader).getStringExtra("BookPath"));
		assertTrue(downloader.isFinishing());
	}
}
