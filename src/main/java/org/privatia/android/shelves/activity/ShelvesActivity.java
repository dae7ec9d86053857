/*
 * Shows the books on the reader's shelf as a grid and routes actions from radio buttons, the
 * options menu and a per-book context menu to other screens or to shelf edits. loadBooks builds
 * bookItems from the shelf ids in BooksDatabase and binds them to the ShelvesView through
 * BookShelfAdapter. refreshBooks, removeBookFromShelf and deleteBook then edit that same list in
 * place, notify the adapter and invalidate the grid. Opening a book hands it to the ReaderApp
 * singleton and finishes this activity. Listener classes in this package reach the private actions
 * through the static call accessors.
 */
package org.privatia.android.shelves.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mspshelf.WebViewActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.privatia.android.shelves.drawable.BookShelf;
import org.privatia.android.shelves.drawable.CoverDrawable;
import org.privatia.android.shelves.view.BubbleTextView;
import org.privatia.android.shelves.view.ShelvesView;
import org.geometerplus.android.fbreader.ClearcacheActivity;
import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.geometerplus.android.fbreader.network.NetworkLibraryPrimaryActivity;
import org.geometerplus.android.fbreader.preferences.PreferenceActivity;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.androidfly.R;

public class ShelvesActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
  private final Handler handler = new RefreshHandler();
  ShelvesView shelves;
  EditText passwordField;
  /**
   * Holds 0 or FLAG_FULLSCREEN; onCreate applies it to the window only when it is non-zero.
   */
  private int systemUiFlags;
  private boolean refreshing;
  private BookShelfAdapter adapter;
  /**
   * Created once in loadBooks and passed to the adapter; refresh and removals edit it in place and
   * never replace it, then call notifyDataSetChanged.
   */
  private List<BookItem> bookItems;
  private BubbleTextView bubbleText;
  private BookShelf shelfData;
  private ImageButton btnadd;
  private ImageView btnset;
  private ImageView imageView;
  /**
   * Read once when the class loads; onCreate finishes and exits the process if it is null.
   */
  static final ReaderApp readerApp = ReaderApp.Instance();
	/**
	 * Rebuilt together with bookItems, but it keeps null entries for ids that Book.getById cannot
	 * resolve, while bookItems skips them.
	 */
	private List<Book> books;

  @Override
  public void onBackPressed() {
    // Back shows a confirmation dialog instead of finishing; what confirming and cancelling do is
    // left to CloseActionListener and DialogCancelListener.
    new AlertDialog.Builder(ShelvesActivity.this).setTitle("退出Flybook？")
    .setMessage("是否要退出程序。").setPositiveButton("确认", new CloseActionListener(ShelvesActivity.this))
    .setNegativeButton("取消", new DialogCancelListener(this)).show();
  }
  
  @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the checked transition acts. Each case unchecks its button again, so the radio
		// buttons behave as one-shot action buttons, and the unchecked callback that
		// setChecked(false) triggers falls through this test.
		if(isChecked) {
			switch(buttonView.getId()) {
			case R.id.radio_button0:
				openLibrary();
				buttonView.setChecked(false);
				break;
			case R.id.radio_button1:
				openNetworkLibrary();
				buttonView.setChecked(false);
				break;
				
			case R.id.radio_button2:
				refreshBooks();
				buttonView.setChecked(false);
				break;
			case R.id.radio_button3:
				openScanner();
				buttonView.setChecked(false);
			break;
				
				
			default:
				break;
			}
		}

	}

  @Override
  public boolean onContextItemSelected(MenuItem aItem) {
    // Assumes the menu came from the grid registered in loadBooks, so the menu info is an
    // AdapterContextMenuInfo and every cell's tag is a BookViewHolder.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
    BookViewHolder h = (BookViewHolder) info.targetView.getTag();
    switch (aItem.getItemId()) {
      // The view item clears this book's cached files and then opens it in the reader (see
      // deleteBookFiles).
      case R.id.context_menu_item_view:
        deleteBookFiles(h.bookId,h.path);
        return true;
      case R.id.context_menu_item_delete:// 删除书架
        removeBookFromShelf(h.path, h.bookId, (TextView)info.targetView);
        return true;
      case R.id.context_menu_book_delete:// 删除书籍
    	  // Delete goes through handleDeleteRequest, which chooses between a confirmed file delete
    	  // and a plain shelf removal.
    	  handleDeleteRequest(h.path, h.bookId, (TextView)info.targetView);
    	  return true;
      default:
        return super.onContextItemSelected(aItem);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Full screen unless the show-status-bar option is on.
    systemUiFlags = ((org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary) ZLibrary.Instance()).showStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
	if (systemUiFlags != 0) {
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, systemUiFlags);
	}
	// SYSTEM_UI_FLAG_LOW_PROFILE exists only from API 14 on, hence the version check.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
    setContentView(R.layout.screen_shelves);
    // Removes the window's own background drawable so only the layout paints the screen.
    getWindow().setBackgroundDrawable(null);
    bubbleText = new BubbleTextView(this);

    // Must follow setContentView, because loadBooks looks up the shelves grid in the inflated
    // layout.
    loadBooks();

	RadioButton rb1=(RadioButton)findViewById(R.id.radio_button1);
	
    imageView = (ImageView) findViewById(R.id.ImageView22);
    btnset=(ImageView)findViewById(R.id.btn_set);
    btnadd=(ImageButton)findViewById(R.id.imgbutton);
    
	// The add button is hidden only when the network library option is off and the network URL is
	// empty; otherwise it stays visible.
	btnadd.setVisibility(View.VISIBLE);
	if(readerApp != null) {
	if(!readerApp.networkLibraryOption.getValue() && readerApp.networkUrlOption.getValue().equals("")) {
		btnadd.setVisibility(View.GONE);
	}
}

    btnset.setOnClickListener(new ToggleClickListener(this));
    imageView.setOnClickListener(new ActionClickListener(this));
    btnadd.setOnClickListener(new SiteLinkClickListener(this));
    // Reports RESULT_OK to any caller that started this activity for a result.
    setResult(RESULT_OK);

	//设置自定义监听
	RadioButton radio_button0;
	radio_button0 = (RadioButton)findViewById(R.id.radio_button0);
	radio_button0.setOnCheckedChangeListener(this);

	rb1.setOnCheckedChangeListener(this);
	// System.exit ends the process, so the code after this point runs only with a non-null
	// readerApp.
	if(readerApp == null){
		finish();
		System.exit(0);
	}
	if(readerApp != null) {
	if(!readerApp.networkLibraryOption.getValue() && readerApp.networkUrlOption.getValue().equals("")) {
		rb1.setVisibility(View.GONE);
	}
	}

	RadioButton radio_button2;
	radio_button2 = (RadioButton)findViewById(R.id.radio_button2);
	radio_button2.setOnCheckedChangeListener(this);

	RadioButton radio_button3;
	radio_button3 = (RadioButton)findViewById(R.id.radio_button3);
	radio_button3.setOnCheckedChangeListener(this);

	// The password dialog is skipped once ReaderApp.passwordChecked is true. Because it cannot be
	// cancelled, the user must either confirm through PasswordConfirmListener, which receives the
	// inflated view holding the field, or quit.
	if(readerApp != null && !ReaderApp.passwordChecked && readerApp.passwordOption.getValue()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请输入密码").setCancelable(false);
		LayoutInflater Inflater = LayoutInflater.from(this);
		View v = Inflater.inflate(R.layout.passwd,null);
		builder.setView(v)
		.setPositiveButton("确认", new PasswordConfirmListener(this, v))
		.setNegativeButton("退出", new CloseDialogListener(this))
		.show();
	}
	
  }
  
  
  @Override
  public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aInfo) {
    super.onCreateContextMenu(aMenu, aView, aInfo);
    AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) aInfo;
    // The header shows the pressed cell's title; the chosen item is handled in
    // onContextItemSelected.
    BookViewHolder h = (BookViewHolder) mInfo.targetView.getTag();
    aMenu.setHeaderTitle(h.bookTitle);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.book, aMenu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu aMenu) {
    getMenuInflater().inflate(R.menu.shelves, aMenu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onMenuItemSelected(int aFeatureId, MenuItem aItem) {
    // Add and net open the same screens as radio buttons 0 and 1, and refresh matches radio button
    // 2.
    switch (aItem.getItemId()) {
  		case R.id.menu_item_add:
  			openLibrary();
  			return true;
  			
  		case R.id.menu_item_net:
  			openNetworkLibrary();
  			return true;
      case R.id.menu_item_refresh:// 刷新
        refreshBooks();
        return true;
      case R.id.menu_item_clear:
        openClearCache();
        return true;
      case R.id.menu_item_set:
        openPreferences();
        return true;
      default:
        return super.onMenuItemSelected(aFeatureId, aItem);
    }
  }

  @Override
  protected void onNewIntent(Intent aIntent) {
    super.onNewIntent(aIntent);
    final String action = aIntent.getAction();
    // Search intents are accepted and ignored; view intents are forwarded as a new ACTION_VIEW
    // intent carrying the same data.
    if (Intent.ACTION_SEARCH.equals(action)) {
    } else if (Intent.ACTION_VIEW.equals(action)) {
      startActivity(new Intent(Intent.ACTION_VIEW, aIntent.getData()));
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
			// Leaving the screen while a required password is still unchecked ends the process, so
			// the next launch runs onCreate and shows the dialog again.
			if(!ReaderApp.passwordChecked && readerApp.passwordOption.getValue()) {
				System.exit(0);// 彻底结束程序,释放内存。
			}
      }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void openOptionsMenu() {
    super.openOptionsMenu();
  }

  /**
   * Adds SelectedBookPath only when the reader model has a loaded book; otherwise the intent
   * carries no extra.
   */
  private void openLibrary() {
	    final org.geometerplus.fbreader.bookmodel.BookModel model = ReaderApp.Instance().Model;
	    final Intent appIntent = new Intent(getApplicationContext(), LibraryActivity.class);
	    if (model != null && model.Book != null) {
	      appIntent.putExtra("SelectedBookPath", model.Book.File.getPath());
	    }
	    startActivity(appIntent);
	  }
  
  /**
   * Passes the same optional SelectedBookPath extra as openLibrary, but starts the network library
   * screen.
   */
  private void openNetworkLibrary() {
    final org.geometerplus.fbreader.bookmodel.BookModel model = ReaderApp.Instance().Model;
    final Intent appIntent = new Intent(getApplicationContext(), NetworkLibraryPrimaryActivity.class);
    if (model != null && model.Book != null) {
      appIntent.putExtra("SelectedBookPath", model.Book.File.getPath());
    }
    startActivity(appIntent);
  }

  private void openScanner() {
    final Intent appIntent = new Intent(getApplicationContext(), CaptureActivity.class);
    startActivity(appIntent);
  }
  
  /**
   * Rebuilds bookItems in place from the database's shelf ids, skipping ids that resolve to null,
   * then redraws and shows a toast. Must run after loadBooks, which creates bookItems and the
   * adapter.
   */
  final void refreshBooks() {
	    org.geometerplus.fbreader.library.BookCollection collection = org.geometerplus.android.fbreader.library.BooksDatabase.getInstance(this);

		bookItems.clear();
		books = new ArrayList<Book>();
	    for (Long id: collection.shelfBookIds()) {
			final Book book = Book.getById(id);
			books.add(book);
	    	if(book != null){
	    		bookItems.add(new BookItem(book.getTitle(),book.getId(),book.File.getPath(),book));
	    	}
	    }
	    
	    adapter.notifyDataSetChanged();
	    shelves.invalidate();
	    Toast.makeText(this, "刷新完成", Toast.LENGTH_SHORT).show();

  }
  
  
  private void openClearCache() {
		Intent intent = new Intent();
		intent.setClass(this, ClearcacheActivity.class);
		startActivity(intent);
  }
  
  final void openPreferences() {
	    Intent intent = new Intent(this, PreferenceActivity.class);
	    startActivity(intent);
  }

  /**
   * Creates the adapter and the first item list, and keeps the adapter's cover cache in shelfData
   * for resetItemStates. It then wires the grid's text filter, touch and item-click listeners, and
   * registers the grid for the context menu.
   */
  private void loadBooks() {
	  adapter = new BookShelfAdapter(this, this);
    org.geometerplus.fbreader.library.BookCollection collection = org.geometerplus.android.fbreader.library.BooksDatabase.getInstance(this);
    bookItems = new ArrayList<BookItem>();
    
    books = new ArrayList<Book>();
    for (Long id: collection.shelfBookIds()) {
		final Book book = Book.getById(id);
		books.add(book);
    	if(book != null){
    		bookItems.add(new BookItem(book.getTitle(),book.getId(),book.File.getPath(),book));
    	}
    }
    adapter.setBooks(bookItems);
    shelfData = adapter.getCoverCache();


    shelves = (ShelvesView) findViewById(R.id.grid_shelves);
    shelves.setTextFilterEnabled(true);
    shelves.setAdapter(adapter);
    shelves.setOnTouchListener(new RefreshTouchListener(this));
    shelves.setOnItemClickListener(new ShelfItemClickListener(this));
    registerForContextMenu(shelves);
  }

  /**
   * Walks only the grid children that currently exist. For each selected holder it puts the shared
   * shelf bitmap into the icon, reattaches the icon and starts a 175 ms transition, then clears
   * the selected flag.
   */
  final void resetItemStates() {
    refreshing = false;

    ShelvesView shelves = ShelvesActivity.this.shelves;
    BookShelf shelfData = ShelvesActivity.this.shelfData;

    for (int i = 0, count = shelves.getChildCount(); i < count; i++) {
      View child = shelves.getChildAt(i);
      BookViewHolder holder = (BookViewHolder) child.getTag();
      if (holder.selected) {
        String path = holder.path;

        CoverDrawable icon = holder.icon;

        icon.setCover(shelfData.getBitmap());
        // Sets the icon as the title view's bottom compound drawable, at its intrinsic size.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
        icon.startTransition(175);

        holder.selected = false;
      }
    }

    shelves.invalidate();

  }

  /**
   * Deletes this book's files under Paths.cacheDirectory(): the numbered .cache, .links and .img
   * series, plus the single .info and .tree files.
   */
  private void deleteBookFiles(long id,String path){
	
	  ReaderApp reader = ReaderApp.Instance();

	  File imgfile = null;
	  File linkfile = null;  
	  File catchfile = null;  
	  File infofile = null;  
	  int i = 0;
	  // Each series is probed from index 0 until the first missing file. For id 7 with 7-0 and 7-1
	  // present and 7-2 missing, two files are deleted and the loop stops; a gap also stops it, so
	  // anything after a missing index stays.
	  while (true) {
		  catchfile = new File(getCachePath(i, id));
			
			if (catchfile.exists()) {
				catchfile.delete();
				System.out.println("---del cache ---:" + getCachePath(i, id));
			} else {
				break;
			}
			
			i++;
		}

	  int j = 0;
	  while (true) {
		  linkfile = new File(getLinksPath(j, id));
			
			if (linkfile.exists()) {
				linkfile.delete();
				System.out.println("---del links ---:" + getLinksPath(j, id));
			} else {
				break;
			}
			
			j++;
		}
	  
	  infofile = new File(getInfoPath(id));

	  if (infofile.exists()) {
		  infofile.delete();
		  System.out.println("---del info ---:" + "");
		}
	  
	  File treefile = new File(getTreePath(id));
	  if (treefile.exists()) {
		  treefile.delete();
		  System.out.println("---del tree ---:" + "");
	  }
	  
	  int k = 0;
	  while (true) {
			imgfile = new File(getImagePath(k, id));
			
			if (imgfile.exists()) {
				imgfile.delete();
				System.out.println("---del img ---:" + getImagePath(k, id));
			} else {
				break;
			}
			
			k++;
		}

	  // After the cleanup the book is opened through the reader singleton and this activity
	  // finishes, the same as openBook.
	  reader.openBook(Book.getById(id), null);  
	  this.finish();
  }  

  /**
   * Hands the book to ReaderApp and finishes this activity, so the reader screen takes over.
   */
  private void openBook(long id, String path) {
	  ReaderApp.Instance().openBook(Book.getById(id), null);
	  finish();
  }

  // Accessors for the listener classes of this package.
  static void callOpenBook(ShelvesActivity activity, long id, String path) {
	  activity.openBook(id, path);
  }

  static void callOpenWebPage(ShelvesActivity activity, String url) {
	  activity.openWebPage(url);
  }

  static void callDeleteBook(ShelvesActivity activity, Book book, int id) {
	  activity.deleteBook(book, id);
  }

  private void openWebPage(String url) {
		// When offline it only shows an error dialog; when online it starts WebViewActivity with
		// the URL under a fixed extra key.
		boolean flag = isNetworkAvailable(ShelvesActivity.this);
		if (!flag) {
			new AlertDialog.Builder(ShelvesActivity.this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接").setPositiveButton("确定",new NoOpClickListener(this)).show();
		} else {
			Intent intent = new Intent(this, WebViewActivity.class); 
			intent.putExtra("flybook-shupeng-read", url);
			startActivity(intent);
		}
	}

  
  /**
   * Returns true only when an active network exists, reports itself connected and is in state
   * CONNECTED. A missing service, no active network or any exception gives false.
   */
  public static boolean isNetworkAvailable(Context context) {
		boolean bisConnFlag = false;

		try {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (conManager != null) {
				NetworkInfo network = conManager.getActiveNetworkInfo();
				if (network != null) {
					if (network.isConnected()) {
						if (network.getState() == NetworkInfo.State.CONNECTED) {
							bisConnFlag = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return bisConnFlag;

	}
  
  
  private void handleDeleteRequest(String path, long id, TextView textView) {

		// Requires that the id resolves to a Book, since the result is dereferenced without a null
		// test.
		Book book = Book.getById(id);
		// Only a book whose File has a physical file gets the delete dialog. Other books are just
		// taken off the shelf.
		if(book.File != null && book.File.getPhysicalFile() != null){

		confirmDeleteBook(book);
		
	}else{
		removeBookFromShelf(path, id, textView);
	}
  }


  /**
   * The dialog text comes from the dialog resource tree, with the book's title as the title. Yes
   * passes the book and the value 2 to BookActionListener, while no only dismisses.
   */
  private void confirmDeleteBook(Book book) {
		org.geometerplus.zlibrary.core.resources.Resource dialogResource = org.geometerplus.zlibrary.core.resources.Resource.resource("dialog");
		org.geometerplus.zlibrary.core.resources.Resource buttonResource = dialogResource.getResource("button");
		org.geometerplus.zlibrary.core.resources.Resource deleteBookResource = dialogResource.getResource("deleteBookBox");
		new AlertDialog.Builder(ShelvesActivity.this).setTitle(book.getTitle())
				.setMessage(deleteBookResource.getResource("message").getValue()).setIcon(0)
				.setPositiveButton(buttonResource.getResource("yes").getValue(),
						new BookActionListener(this, book, 2))
				.setNegativeButton(buttonResource.getResource("no").getValue(), null).create()
				.show(); 
	}

  /**
   * Removes the book from the shelf in the database, drops its item from the list, refreshes the
   * grid, and only then deletes the book's physical file.
   */
  private void deleteBook(Book book, int id) {
	org.geometerplus.fbreader.library.BookCollection collection = org.geometerplus.android.fbreader.library.BooksDatabase.getInstance(this);
	collection.removeFromShelf(book.getId());
	int temp = bookItems.size();
	// Matches items by book id and removes only the first match; the break also stops the loop
	// before it indexes past the shortened list.
	for(int i=0;i<temp;i++){
	if(bookItems.get(i).getId() == book.getId()){
	bookItems.remove(i);
	break;
		}
	}

	adapter.notifyDataSetChanged();
	shelves.invalidate();
	book.File.getPhysicalFile().delete(); 
	}
  
  
  private String getLinksPath(int index, long idf) {
	  // For id 42 and index 0 this is the cache directory, then /42-0.links, followed by
	  // Paths.cacheFileSuffix().
	  return Paths.cacheDirectory() + "/" + idf + "-" + index + ".links" + Paths.cacheFileSuffix();
  }
  
  /**
   * Same naming scheme as getLinksPath with the .cache extension; deleteBookFiles walks the index
   * from 0.
   */
  private String getCachePath(int index, long idf) {
	  return Paths.cacheDirectory() + "/" + idf + "-" + index + ".cache" + Paths.cacheFileSuffix();
  }
  
  private String getImagePath(int index, long idf) {
	  return Paths.cacheDirectory() + "/" + idf + "-" + index + ".img" + Paths.cacheFileSuffix();
  }
  
  /**
   * A single file per book with no index: the cache directory, then the id with .tree, then the
   * cache suffix.
   */
  private String getTreePath(long idf) {
	  return Paths.cacheDirectory() + "/" + idf + ".tree" + Paths.cacheFileSuffix();
  }
  private String getInfoPath(long idf) {
	  return Paths.cacheDirectory() + "/" + idf + ".info" + Paths.cacheFileSuffix();
  }




/**
 * Works like deleteBook but leaves all files in place: it takes the id off the shelf, drops the
 * first matching item and redraws.
 */
private void removeBookFromShelf(String path, long id, TextView textView) {

	org.geometerplus.fbreader.library.BookCollection collection = org.geometerplus.android.fbreader.library.BooksDatabase.getInstance(this);
	collection.removeFromShelf(id);

	int temp = bookItems.size();
	for(int i=0;i<temp;i++){
	if(bookItems.get(i).getId() == id){
	bookItems.remove(i);
	break;
		}
	}

	adapter.notifyDataSetChanged();
	shelves.invalidate();
	}
}
