/*
 * Robolectric tests that drive the book shelf opened from Flybook, its web shop, its scanner
 * screen and the crossfade drawable, checking lists, covers, menus, dialogs and the screens each
 * control starts. Before each test, fresh builds a new books database and reader app, resets the
 * static ReaderApp flags and turns the password off on both reader apps the shelf and reader
 * consult. Each test files books with shelve first and then calls openShelf, which launches
 * Flybook, takes the intent it started for a result and builds ShelvesActivity from it. The
 * helpers cell, contextItem and started work only after openShelf, since they read the shelf it
 * stored. Static state crosses tests (ReaderApp flags, the shelf cover cache, the current book,
 * JVM proxy properties), so each test that changes it sets it back before it ends.
 */
package org.privatia.android.shelves.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.example.mspshelf.JavaScriptInterface;
import com.example.mspshelf.WebViewActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.android.fbreader.ClearcacheActivity;
import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.geometerplus.android.fbreader.network.NetworkLibraryPrimaryActivity;
import org.geometerplus.android.fbreader.preferences.PreferenceActivity;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.library.CurrentBookHolder;
import org.geometerplus.fbreader.reader.CancelAction;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.privatia.android.shelves.drawable.CrossfadeDrawable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The shelf, web shop and scanner jobs, run from the shelf Flybook opens (request 3).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {
  /**
   * One application per test from Robolectric; every activity, database lookup and system service
   * in these tests comes from it.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private ReaderApp reader;
  private Flybook flybook;
  private Intent shelfIntent;
  private ShelvesActivity shelf;

  @Before
  public void fresh() {
    // Built before any book is filed; shelve and the assertions then reach the database through
    // BooksDatabase.getInstance.
    new BooksDatabase(app);
    reader = new ReaderApp("");
    // These flags are static and outlive a test, so a password passed or a shelf shown in one test
    // would otherwise change the next test's start-up path.
    ReaderApp.passwordChecked = false;
    ReaderApp.shelvesShown = false;
    password(false, "");
    // Turned on for every test because openShelf asserts that Flybook starts the shelf as soon as
    // it is set up.
    reader.openShelvesOption.setValue(true);
  }

  @After
  public void noPassword() {
    // Repeated after each test because ShelvesActivity.readerApp is static and may keep the
    // password settings of a test that turned them on.
    password(false, "");
  }

  /** The shelf reads its options from the reader app it met first, the reader from the current one. */
  private void password(boolean on, String text) {
    for (ReaderApp r : new ReaderApp[] { reader, ShelvesActivity.readerApp }) {
      r.passwordOption.setValue(on);
      r.passwordTextOption.setValue(text);
      // The network library option is switched on for both apps whatever the password arguments
      // are.
      r.networkLibraryOption.setValue(true);
    }
  }

  /**
   * Writes the text as UTF-8 into the books folder, looks the book up by that file and adds its id
   * to the shelf. The tests expect the shelf title to be the file name without its extension, so
   * "two.txt" is listed as "two".
   */
  private static Book shelve(String name, String text) throws Exception {
    final File file = new File(Paths.booksDirectory(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    final Book book = Book.getByFile(ZLFile.createFileByPath(file.getPath()));
    BooksDatabase.getInstance(RuntimeEnvironment.getApplication()).addToShelf(book.getId());
    return book;
  }

  /** Starts the reader as the launcher does; it opens the shelf for request 3. */
  private ShelvesActivity openShelf() {
    // setup() runs create, start and resume, so by this point Flybook must already have started
    // the shelf for a result.
    flybook = Robolectric.buildActivity(Flybook.class, new Intent(app, Flybook.class)).setup().get();
    final org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(flybook).getNextStartedActivityForResult();
    assertEquals(3, started.requestCode);
    assertEquals(ShelvesActivity.class.getName(), started.intent.getComponent().getClassName());
    shelfIntent = started.intent;
    // Clears Flybook's queue so later reads of its started activities do not return the shelf
    // intent again.
    shadowOf(flybook).clearNextStartedActivities();
    // Built from the captured intent so the shelf gets whatever extras Flybook put there;
    // shelfIntent is kept so the Back test can return a result to Flybook for this same request.
    shelf = Robolectric.buildActivity(ShelvesActivity.class, shelfIntent).setup().get();
    // Runs any work the shelf posted to the main looper during setup before the tests read its
    // list.
    ShadowLooper.idleMainLooper();
    return shelf;
  }

  private View cell(int position) {
    // The window is measured and laid out at 480 by 800 so the grid creates its child views.
    // getChildAt counts visible children, which matches adapter positions only while the first
    // visible item is position 0, as with the few books used here.
    final View decor = shelf.getWindow().getDecorView();
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 480, 800);
    return shelf.shelves.getChildAt(position);
  }

  /**
   * Finds a book's adapter position by title so tests do not depend on shelf order; gives -1 when
   * no item has that title.
   */
  private int cellOf(String title) {
    for (int i = 0; i < shelf.shelves.getCount(); ++i) {
      if (title.equals(((BookItem) shelf.shelves.getAdapter().getItem(i)).getTitle())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Draws the whole view into a new bitmap at its laid-out size, so the view must already be laid
   * out: a width or height of 0 makes createBitmap throw.
   */
  private static int pixel(View view, int x, int y) {
    final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap.getPixel(x, y);
  }

  /**
   * Each of red, green and blue must differ by less than 24, and alpha is ignored, which absorbs
   * the scaling of a cover. Example: 0xFF00C853 against 0xFF10D060 differs by 16, 8 and 13, so the
   * two are near.
   */
  private static boolean near(int expected, int actual) {
    return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
  }

  /**
   * A 60 by 80 image of a single colour; PNG is lossless and ignores the quality argument, so
   * every pixel decodes back to that colour.
   */
  private static byte[] png(int color) {
    final Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
    return bytes.toByteArray();
  }

  /**
   * Calls the shelf's context-item handler as a long press on a grid cell would, with the cell's
   * view and the position used as both position and id.
   */
  private boolean contextItem(int itemId, int position) {
    final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(cell(position), position, position);
    // The proxy answers only getItemId and getMenuInfo and returns null for every other method, so
    // the handler may rely on those two alone; a call to a method returning a primitive would
    // throw when null is unboxed.
    final MenuItem item = (MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MenuItem.class },
        (proxy, method, args) -> method.getName().equals("getItemId") ? (Object) itemId : method.getName().equals("getMenuInfo") ? info : null);
    return shelf.onContextItemSelected(item);
  }

  /**
   * Takes the oldest intent the shelf started off Robolectric's queue and gives null when none is
   * left.
   */
  private Intent started() {
    return shadowOf(shelf).getNextStartedActivity();
  }

  // J03: one cell per shelved book, with its title and a cover: its own cover file, else a stock cover
  @Test
  public void showsCoversAndTitles() throws Exception {
    final Book plain = shelve("plain.txt", "第一章\n春天来了。\n");
    final Book covered = shelve("covered.txt", "第一章\n秋天来了。\n");
    final File coverFile = new File(Paths.booksDirectory(), "covered-cover.png");
    // The covered book gets its own single-colour cover file and a title with '/' and ':' in it,
    // which shapes the saved cover's file name checked below.
    Files.write(coverFile.toPath(), png(0xFF00C853));
    covered.setCoverfile(coverFile.getPath());
    covered.setTitle("秋/天:集");
    covered.save();

    openShelf();
    assertEquals(2, shelf.shelves.getCount());
    // Cells are found by title rather than by a fixed position.
    final View plainCell = cell(cellOf("plain"));
    assertEquals("plain", ((TextView) plainCell).getText().toString());
    // The stock cover is resource "cover" + (1 + id % 13), so ids run over cover1 to cover13: id 5
    // gives cover6 and id 13 gives cover1.
    final Bitmap stock = BitmapFactory.decodeResource(shelf.getResources(),
        shelf.getResources().getIdentifier("cover" + (1 + plain.getId() % 13), "drawable", shelf.getPackageName()));
    // The cell draws the stock cover scaled into its own frame, so a pixel at one point of the
    // cell is compared, within tolerance, with a pixel at another point of the stock image.
    assertTrue(near(stock.getPixel(40, 6), pixel(plainCell, 64, 40)));
    // a stock cover already at the asked size is drawn on a copy, not recycled
    final int stockPixel = stock.getPixel(40, 6);
    assertEquals(stockPixel, BookShelfAdapter.createCover(stock, stock.getWidth(), stock.getHeight()).getPixel(40, 6));

    final View coveredCell = cell(cellOf("秋/天:集"));
    // A book with its own cover file shows no title text, unlike the plain book, whose cell shows
    // "plain".
    assertEquals("", ((TextView) coveredCell).getText().toString());
    assertTrue(near(0xFF00C853, pixel(coveredCell, 44, 62)));

    // the covers were written to the cover folder and are read back when the memory cache is gone
    final File saved = new File(Paths.coverDirectory(), covered.getId() + "_秋_天_集.png");
    assertTrue(saved.exists());
    // The stock cover's file adds "black" when id % 13 is even and "white" when odd, with no
    // separator after the title: id 1 gives "1_plainwhite.png" and id 2 gives "2_plainblack.png".
    assertTrue(new File(Paths.coverDirectory(), plain.getId() + "_plain" + (plain.getId() % 13 % 2 == 0 ? "black" : "white") + ".png").exists());
    // Emptying the memory cache forces the next getView to load the cover from the cover folder.
    ReaderApp.shelfCovers.clear();
    // A new view with no view to reuse; it is not attached to the grid, so it is measured and laid
    // out by hand at 146 by 220 before being drawn.
    final View again = shelf.shelves.getAdapter().getView(cellOf("秋/天:集"), null, shelf.shelves);
    again.measure(View.MeasureSpec.makeMeasureSpec(146, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
    again.layout(0, 0, 146, 220);
    assertTrue(near(0xFF00C853, pixel(again, 44, 62)));
    // The cache is keyed by the book's file path and holds a reference, which is filled again
    // after the cover is read back from disk.
    assertNotNull(ReaderApp.shelfCovers.get(covered.File.getPath()).get());
  }

  // J04: tapping a book opens it in the reader and closes the shelf
  @Test
  public void tapOpensTheBook() throws Exception {
    shelve("one.txt", "第一章\n春天来了。\n");
    shelve("two.txt", "第一章\n夏天来了。\n");
    openShelf();
    final int position = cellOf("two");
    // The cell's view, its position and an id equal to the position, as a tap on that cell would
    // pass them.
    shelf.shelves.performItemClick(cell(position), position, position);
    // The book opened is checked through the reader's static instance, not the reader built in
    // fresh.
    assertEquals("two", ReaderApp.Instance().Model.Book.getTitle());
    assertTrue(shelf.isFinishing());
  }

  // J03: refresh (radio button, menu, pull-down) lists a book added since
  @Test
  public void refreshListsNewBooks() throws Exception {
    shelve("one.txt", "第一章\n春天来了。\n");
    openShelf();
    assertEquals(1, shelf.shelves.getCount());
    shelve("two.txt", "第一章\n夏天来了。\n");
    // The second radio button refreshes the list from the database and confirms with a toast.
    shelf.findViewById(R.id.radio_button2).performClick();
    assertEquals(2, shelf.shelves.getCount());
    assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());

    shelve("three.txt", "第一章\n秋天来了。\n");
    shadowOf(shelf).clickMenuItem(R.id.menu_item_refresh);
    assertEquals(3, shelf.shelves.getCount());

    // a pull-down refreshes when the finger leaves, only once the pull armed it
    shelve("four.txt", "第一章\n冬天来了。\n");
    final long now = SystemClock.uptimeMillis();
    // ACTION_CANCEL ends the gesture as a lifted finger does; while the pull is not armed it must
    // not refresh, so the count stays at 3.
    shelf.shelves.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
    assertEquals(3, shelf.shelves.getCount());
    // The armed flag is set directly instead of replaying a drag; the next gesture end then
    // refreshes and clears it.
    shelf.shelves.refreshPending = true;
    shelf.shelves.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
    assertEquals(4, shelf.shelves.getCount());
    assertFalse(shelf.shelves.refreshPending);
  }

  // J05: the context menu has three items under the book's title
  @Test
  public void contextMenuOfABook() throws Exception {
    shelve("one.txt", "第一章\n春天来了。\n");
    openShelf();
    // A real menu builder, so the header title the shelf sets can be read back.
    final ContextMenuBuilder menu = new ContextMenuBuilder(shelf);
    shelf.onCreateContextMenu(menu, shelf.shelves, new AdapterView.AdapterContextMenuInfo(cell(0), 0, 0));
    assertEquals(3, menu.size());
    assertEquals("one", menu.getHeaderTitle().toString());
  }

  // J05: "view" deletes the book's cache files (here broken ones), opens it and closes the shelf
  @Test
  public void clearCacheAndOpen() throws Exception {
    final Book book = shelve("one.txt", "第一章\n春天来了。\n");
    openShelf();
    // Each cache file of a book is the cache folder, the book id, one of the name parts below and
    // the cache suffix.
    final String cache = Paths.cacheDirectory() + "/" + book.getId();
    final String[] names = { "-0.cache", "-1.cache", "-0.links", ".info", ".tree", "-0.img" };
    for (String name : names) {
      Files.write(new File(cache + name + Paths.cacheFileSuffix()).toPath(), "junk".getBytes());
    }
    // A cache file of the next id must survive, showing that only files of the opened book are
    // removed.
    final File other = new File(Paths.cacheDirectory(), (book.getId() + 1) + ".info" + Paths.cacheFileSuffix());
    other.createNewFile();
    assertTrue(contextItem(R.id.context_menu_item_view, 0));
    for (String name : names) {
      final File file = new File(cache + name + Paths.cacheFileSuffix());
      // The check passes if a file is gone or holds other content, because opening the book may
      // write its cache files anew.
      assertFalse(name, file.exists() && "junk".equals(new String(Files.readAllBytes(file.toPath()))));
    }
    assertTrue(other.exists());
    assertEquals("one", ReaderApp.Instance().Model.Book.getTitle());
    // Paragraphs in the text model show the book was parsed from its text, not from the junk cache
    // files.
    assertTrue(ReaderApp.Instance().Model.getTextModel().getParagraphsNumber() > 0);
    assertTrue(shelf.isFinishing());
  }

  // J05: "删除书架" takes the book off the shelf and keeps its file
  @Test
  public void takeOffTheShelf() throws Exception {
    final Book book = shelve("one.txt", "第一章\n春天来了。\n");
    shelve("two.txt", "第一章\n夏天来了。\n");
    openShelf();
    assertTrue(contextItem(R.id.context_menu_item_delete, cellOf("one")));
    assertEquals(1, shelf.shelves.getCount());
    assertFalse(BooksDatabase.getInstance(app).isOnShelf(book.getId()));
    assertTrue(new File(book.File.getPath()).exists());
    // A refresh reloads from the database, so the count staying at 1 shows the book was taken off
    // in storage and not only in the adapter.
    shelf.findViewById(R.id.radio_button2).performClick();
    assertEquals(1, shelf.shelves.getCount());
  }

  // J05: "删除书籍" asks first; yes deletes the file and takes the book off the shelf, no keeps both
  @Test
  public void deleteTheBookFile() throws Exception {
    final Book book = shelve("one.txt", "第一章\n春天来了。\n");
    openShelf();
    assertTrue(contextItem(R.id.context_menu_book_delete, 0));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("确定删除这本书吗？", shadowOf(dialog).getMessage().toString());
    // "No" closes the dialog and changes nothing: the file stays and the list still holds the
    // book.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(new File(book.File.getPath()).exists());
    assertEquals(1, shelf.shelves.getCount());

    contextItem(R.id.context_menu_book_delete, 0);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The second request raises a new dialog, so it is fetched again before its positive button,
    // labelled "是", is pressed.
    assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(new File(book.File.getPath()).exists());
    assertEquals(0, shelf.shelves.getCount());
    assertFalse(BooksDatabase.getInstance(app).isOnShelf(book.getId()));
  }

  // J06: the buttons and the options menu start their screens
  @Test
  public void buttonsAndMenuStartTheirScreens() throws Exception {
    final Book book = shelve("one.txt", "第一章\n春天来了。\n");
    openShelf();
    // With this book open, the library screen is expected to get its path in the
    // "SelectedBookPath" extra.
    reader.openBook(book, null);
    shelf.findViewById(R.id.radio_button0).performClick();
    Intent intent = started();
    assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(book.File.getPath(), intent.getStringExtra("SelectedBookPath"));
    // The first radio button starts a screen but must not stay checked.
    assertFalse(((android.widget.RadioButton) shelf.findViewById(R.id.radio_button0)).isChecked());
    shelf.findViewById(R.id.radio_button1).performClick();
    assertEquals(NetworkLibraryPrimaryActivity.class.getName(), started().getComponent().getClassName());
    shelf.findViewById(R.id.radio_button3).performClick();
    assertEquals(CaptureActivity.class.getName(), started().getComponent().getClassName());
    shelf.findViewById(R.id.btn_set).performClick();
    assertEquals(PreferenceActivity.class.getName(), started().getComponent().getClassName());
    shelf.findViewById(R.id.ImageView22).performClick();
    assertEquals(PreferenceActivity.class.getName(), started().getComponent().getClassName());

    final org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(shelf);
    assertTrue(shelf.onCreateOptionsMenu(menu));
    assertEquals(5, menu.size());
    // Menu items in order; null marks the item whose click is not checked for a screen. Since
    // started() takes the oldest queued intent, that item must start nothing, or the next check
    // would read its intent.
    final Class<?>[] screens = { LibraryActivity.class, NetworkLibraryPrimaryActivity.class, null, ClearcacheActivity.class, PreferenceActivity.class };
    for (int i = 0; i < 5; ++i) {
      shadowOf(shelf).clickMenuItem(menu.getItem(i).getItemId());
      if (screens[i] != null) {
        assertEquals(screens[i].getName(), started().getComponent().getClassName());
      }
    }
  }

  // J06: Back asks; "确认" hands Flybook the index of the "close" entry, which closes the reader
  @Test
  public void backHandsFlybookTheCloseEntry() throws Exception {
    openShelf();
    shelf.onBackPressed();
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // "No" keeps the shelf open.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(shelf.isFinishing());

    shelf.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shelf.isFinishing());
    // The result code is an index into the reader's cancel-action list: the shelf must return the
    // index of the close entry, which is the last one.
    final List<CancelAction> actions = reader.getCancelActions();
    final int code = shadowOf(shelf).getResultCode();
    assertEquals(CancelAction.Type.close, actions.get(code).action);
    assertEquals(actions.size() - 1, code);
    // Delivers the shelf's result to Flybook under the request shelfIntent was started with;
    // Flybook then finishes.
    shadowOf(flybook).receiveResult(shelfIntent, code, null);
    assertTrue(flybook.isFinishing());
  }

  // J02: the shelf's password gate keeps the dialog for a wrong password and admits the right one
  @Test
  public void passwordGate() throws Exception {
    // Turns the password on for both reader apps, because the shelf reads it from the one it met
    // first.
    password(true, "1234");
    openShelf();
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("请输入密码", shadowOf(dialog).getTitle().toString());
    // The password field lives in the dialog's own layout, so it is found through the dialog, not
    // the activity.
    final EditText field = (EditText) dialog.findViewById(R.id.passwordedit);
    field.setText("9999");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // A wrong password keeps the dialog open, leaves the flag unset and empties the field for
    // another try.
    assertTrue(dialog.isShowing());
    assertFalse(ReaderApp.passwordChecked);
    assertEquals("", field.getText().toString());

    field.setText("1234");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertTrue(ReaderApp.passwordChecked);
  }

  // J02: "退出" on the password dialog leaves the shelf with the "close" entry's index
  @Test
  public void passwordQuit() throws Exception {
    password(true, "1234");
    openShelf();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shelf.isFinishing());
    // The shelf's list comes from ShelvesActivity.readerApp, since that is the app it reads its
    // options from.
    final List<CancelAction> actions = ShelvesActivity.readerApp.getCancelActions();
    assertEquals(CancelAction.Type.close, actions.get(shadowOf(shelf).getResultCode()).action);
    // Set so no later code in this test stops on the password check; fresh resets it before the
    // next test.
    ReaderApp.passwordChecked = true;
  }

  // J07: the shop button opens the web shop on the site URL; offline it shows err.html
  @Test
  public void webShopLoadsTheSite() throws Exception {
    openShelf();
    shelf.findViewById(R.id.imgbutton).performClick();
    final Intent intent = started();
    assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
    WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    final WebView view = web.findViewById(R.id.wv_myview);
    assertEquals("http://fb.shupeng.com", shadowOf(view).getLastLoadedUrl());
    // the book interface stays with the shop: other sites neither start in it nor open in it
    final WebViewClient client = shadowOf(view).getWebViewClient();
    // A book-site address is left to the WebView, so it loads in the shop.
    assertFalse(client.shouldOverrideUrlLoading(view, "http://books.example/#/book/7"));
    // Any other host is taken over: it opens through the application as an intent whose data is
    // that URL.
    assertTrue(client.shouldOverrideUrlLoading(view, "http://other.example/page"));
    assertEquals("http://other.example/page", shadowOf(app).getNextStartedActivity().getDataString());
    // An activity given another site under this extra still loads the book site, so the book
    // interface is served to that site only.
    final WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class,
        new Intent(app, WebViewActivity.class).putExtra("flybook-shupeng-read", "http://other.example/page")).setup().get();
    assertEquals("http://books.example", shadowOf((WebView) other.findViewById(R.id.wv_myview)).getLastLoadedUrl());
    web.onBackPressed();
    // Back in the shop sets the static exit flag and finishes; the flag is cleared at once so
    // later tests do not see it.
    assertTrue(ReaderApp.exitRequested);
    assertTrue(web.isFinishing());
    ReaderApp.exitRequested = false;

    // No active network means offline for the shop and for the shelf's shop button.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    assertEquals("file:///android_asset/err.html", shadowOf((WebView) web.findViewById(R.id.wv_myview)).getLastLoadedUrl());
    assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    // Offline, the shop button starts nothing (started() gives null) and shows the network error
    // dialog again.
    shelf.findViewById(R.id.imgbutton).performClick();
    assertNull(started());
    assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  // J07: the page's setBookInfo writes the serial book's text and cover (from a loopback server acting
  // as the HTTP proxy), saves the book and puts it on the shelf as the current book
  @Test
  public void webShopAddsASerialBook() throws Exception {
    // The server handler runs on its own thread while the test thread reads this list, hence a
    // thread-safe list.
    final List<String> asked = new CopyOnWriteArrayList<String>();
    final byte[] cover = png(0xFF2962FF);
    // Port 0 lets the system pick a free loopback port; every request gets the cover PNG whatever
    // it asks for.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      asked.add(exchange.getRequestURI().toString());
      exchange.sendResponseHeaders(200, cover.length);
      exchange.getResponseBody().write(cover);
      exchange.close();
    });
    server.start();
    // The JVM proxy properties send plain HTTP through this server, so any URL the shop fetches
    // gets the PNG; through a proxy the request line holds the absolute URL, which is what asked
    // records.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    try {
      final WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
          new Intent(app, WebViewActivity.class).putExtra("flybook-shupeng-read", "http://fb.shupeng.com")).setup().get();
      final JavaScriptInterface js = (JavaScriptInterface) shadowOf((WebView) web.findViewById(R.id.wv_myview)).getJavascriptInterface("jsInterface");
      // Chapter id c88 and book id 7; the book id gives the file name and the chapter id the
      // reading address checked below.
      final String json = "{\"id\":\"c88\",\"book\":{\"id\":7,\"name\":\"湖畔连载\",\"thumb\":\"t7.png\"}}";
      // setBookInfo returns its argument and finishes the download and filing in the background.
      assertEquals(json, js.setBookInfo(json));
      final String path = Paths.cacheDirectory() + "/shupenglz/shupenglzflybook-7.txt";
      // Polls every 100 ms, for at most 20 seconds, until the current book is the serial file; the
      // assertions below fail if that never happens.
      final long end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
      while (System.currentTimeMillis() < end
          && (CurrentBookHolder.getCurrentBook() == null || !path.equals(CurrentBookHolder.getCurrentBook().getPath()))) {
        Thread.sleep(100);
      }
      // One request only, for the cover, built from the thumb name.
      assertEquals("[http://cdn.books.example/img/b/t7.png]", asked.toString());
      // The placeholder text is written in GBK, not UTF-8.
      assertEquals("湖畔连载-flybook连载，请稍后...", new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("GBK")));
      final Book book = CurrentBookHolder.getCurrentBook();
      assertEquals(path, book.getPath());
      assertEquals("湖畔连载", book.getTitle());
      assertTrue(book.authors().contains("Flybook连载"));
      assertEquals("http://books.example/#/read/c88", book.getSubFile());
      assertTrue(new File(book.getCoverfile()).exists());
    } finally {
      // Clears the current book, the proxy properties and the server even on failure, so later
      // tests do not send HTTP to a stopped server.
      CurrentBookHolder.getInstance().setCurrentBook(null);
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      server.stop(0);
    }
    openShelf();
    final int position = cellOf("湖畔连载");
    assertTrue(position >= 0);
    // The shelf shows the downloaded cover, so the cell has the PNG's colour.
    assertTrue(near(0xFF2962FF, pixel(cell(position), 44, 62)));
    // the few GBK bytes of its text open readable
    shelf.shelves.performItemClick(cell(position), position, position);
    // The first paragraph decodes to the same characters, so the reader read the file as GBK.
    assertEquals("湖畔连载-flybook连载，请稍后...", ReaderApp.Instance().Model.getTextModel().getParagraph(0).getText().trim());
  }

  // J35: the scanner button opens the scanner's stand-in screen
  @Test
  public void scannerOpens() throws Exception {
    openShelf();
    shelf.findViewById(R.id.radio_button3).performClick();
    final CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started()).setup().get();
    // The scanner screen's content is a single TextView whose text includes "扫描".
    final View content = ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(((TextView) content).getText().toString().contains("扫描"));
  }

  // The pressed selector: the crossfade draws its first child, then fades to the second
  @Test
  public void crossfadeFadesToTheSecondChild() throws Exception {
    final CrossfadeDrawable fade = new CrossfadeDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE));
    fade.setBounds(0, 0, 2, 2);
    final Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    // A 100 ms transition; before any time passes only the first child is drawn.
    fade.startTransition(100);
    fade.draw(canvas);
    assertEquals(Color.RED, bitmap.getPixel(0, 0));
    // Advancing the looper clock by 50 ms puts the fade midway, so the pixel mixes red and blue.
    ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
    fade.draw(canvas);
    final int half = bitmap.getPixel(0, 0);
    assertTrue(Color.red(half) > 0 && Color.blue(half) > 0);
    // A further 100 ms passes the end of the transition, leaving only the second child.
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    // Cleared first because each draw composites over what is already in the bitmap.
    bitmap.eraseColor(0);
    fade.draw(canvas);
    assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
    final Drawable copy = fade.getConstantState().newDrawable();
    assertTrue(copy instanceof CrossfadeDrawable);
    // reset goes back to drawing only the first child.
    fade.reset();
    bitmap.eraseColor(0);
    fade.draw(canvas);
    assertEquals(Color.RED, bitmap.getPixel(0, 0));
  }
}
