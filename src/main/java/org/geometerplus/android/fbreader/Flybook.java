/*
 * Hosts the reading screen: it binds the shared ReaderApp singleton to this activity, registers
 * the popups and the string-keyed actions the reader runs, and drives the sliding top and bottom
 * control panels. onCreate creates the popups and actions and looks up the views, onStart attaches
 * the popups to the root layout, and onStop hides them for this activity. Results from started
 * activities are routed back into the reader by request code. The panel methods share panelVisible
 * and savedPosition: opening a panel records the current text position, and hiding it moves the
 * view back there if it differs. Both onStart and onResume relaunch the activity when the books
 * database instance is null.
 */
package org.geometerplus.android.fbreader;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.privatia.android.shelves.activity.ShelvesActivity;
import org.geometerplus.android.util.MessageUtils;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.android.fbreader.library.KillerCallback;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidActivity;

public final class Flybook extends ZLAndroidActivity {
	/**
	 * Filled from the default display in onCreate through readScreenSize; both stay 0 until an
	 * instance has been created.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Either 0 or FLAG_FULLSCREEN, fixed in onCreate from the status-bar option; onStart compares
	 * the current option against it to detect a change that needs the activity relaunched.
	 */
	private int systemUiFlags;

	/**
	 * Handles result codes from request codes 1 and 2. Code 2 reloads the open book's info from
	 * the database, reloads the hyphenator for its language, clears the text caches and repaints.
	 * Code 3 reloads the whole book. Any other code does nothing.
	 */
	private void reloadAfterResult(int resultCode) {
		final org.geometerplus.fbreader.reader.ReaderApp fbreader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		switch (resultCode) {
			case 2: {
				org.geometerplus.fbreader.bookmodel.BookModel bookTextModel = fbreader.Model;
				if (bookTextModel != null) {
					final Book book = bookTextModel.Book;
					if (book != null) {
						book.reloadInfoFromDatabase();
						org.geometerplus.zlibrary.text.hyphenation.Hyphenator.Instance().load(book.getLanguage());
					}
				}
				// Runs even when there is no model or book, so cached layout is always dropped
				// before the repaint.
				fbreader.clearTextCaches();
				fbreader.getViewWidget().repaint();
				break;
			}
			case 3:
				fbreader.reloadBook();
				break;
		}
	}

	private void readScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * Removes every action registered for the previous plugin list, then asks plugins to register
	 * again through an ordered broadcast.
	 */
	final void registerPlugins() {
		final org.geometerplus.fbreader.reader.ReaderApp fbreader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		// The list is locked while the old ids are removed and the list is cleared, so the size
		// used to build the ids matches the entries being discarded.
		synchronized (pluginActions) {
			for (int i = 0; i < pluginActions.size(); ++i) {
				// Plugin actions use the ids "___0" to "___(n-1)", one per list entry; with three
				// entries this removes "___0", "___1" and "___2".
				fbreader.removeAction("___" + i);
			}
			pluginActions.clear();
		}
		// pluginRegisterReceiver is passed as the final receiver, so Android calls it last with
		// the result collected from every plugin receiver, starting from RESULT_OK.
		sendOrderedBroadcast(new Intent("android.fbreader.action.plugin.REGISTER"), null, pluginRegisterReceiver, null, RESULT_OK, null, null);
	}

	public TtsPopup ttsPopup = null;

	/**
	 * Set only by onActivityResult, when a shelf cancel action reports that it handled the result.
	 */
	public boolean needsReload = false;
	/**
	 * Shared toggle state for the panels: the show methods hide instead when it is true,
	 * hidePanels does nothing when it is false, and updatePageIndicator only works while it is
	 * true.
	 */
	public boolean panelVisible = false;

	EditText inputField;

	SeekBar pageSlider;
	ViewAnimator upperSwitcher, lowerSwitcher;
	ImageButton closeButton, backButton, readerButton, dayButton, nightButton, addToShelfButton, removeFromShelfButton,
			searchButton, markButton, outlineButton, adButton, axButton, infoButton, chmWebButton, localButton, netButton,
			settingsButton, moreButton;
	TextView docNameText, pageNumberText;
	LinearLayout lowerButtons2;
	RelativeLayout lowerButtons;
	/**
	 * Start of the visible text when a panel opened; syncTextPosition returns the view here when
	 * the panels hide.
	 */
	org.geometerplus.zlibrary.text.view.TextPosition savedPosition;

	/**
	 * Guarded by its own monitor in registerPlugins; its size determines which "___" action ids
	 * are removed.
	 */
	final List<PluginApi.ActionInfo> pluginActions = new LinkedList<PluginApi.ActionInfo>();

	@Override
	protected Runnable createInitAction() {
		return new InitRunnable(this);
	}

	@Override
	protected ZLFile getFileFromIntent(Intent intent) {
		String filePath = intent.getStringExtra("BookPath");
		if (filePath == null) {
			final Uri data = intent.getData();
			if (data != null) {
				filePath = data.getPath();
			}
		}
		return filePath != null ? ZLFile.createFileByPath(filePath) : null;
	}

	@Override
	protected org.geometerplus.zlibrary.core.application.Application createApplication() {
		return createModel();
	}

	/**
	 * Looks up every control in rootView, sets each starting visibility and attaches a listener to
	 * each button. It must run before any panel method, since those use the fields filled here.
	 */
	void initViews() {
		org.geometerplus.fbreader.reader.ReaderApp fbreader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		pageSlider = (SeekBar) rootView.findViewById(R.id.pageSlider);
		upperSwitcher = (ViewAnimator) rootView.findViewById(R.id.switcher);
		// Both panel containers start invisible; hidePanels will not hide them because
		// panelVisible starts false.
		upperSwitcher.setVisibility(View.INVISIBLE);
		lowerSwitcher = (ViewAnimator) rootView.findViewById(R.id.downswitcher);
		lowerSwitcher.setVisibility(View.INVISIBLE);
		closeButton = (ImageButton) rootView.findViewById(R.id.closebuttons);
		backButton = (ImageButton) rootView.findViewById(R.id.backbtn);
		readerButton = (ImageButton) rootView.findViewById(R.id.readerButton);
		dayButton = (ImageButton) rootView.findViewById(R.id.dayButton);
		nightButton = (ImageButton) rootView.findViewById(R.id.nightButton);
		addToShelfButton = (ImageButton) rootView.findViewById(R.id.addMButton);
		removeFromShelfButton = (ImageButton) rootView.findViewById(R.id.delMButton);
		searchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
		markButton = (ImageButton) rootView.findViewById(R.id.markButton);
		outlineButton = (ImageButton) rootView.findViewById(R.id.outlineButton);
		adButton = (ImageButton) rootView.findViewById(R.id.adButton);
		axButton = (ImageButton) rootView.findViewById(R.id.axButton);
		infoButton = (ImageButton) rootView.findViewById(R.id.infoButton);
		docNameText = (TextView) rootView.findViewById(R.id.docNameText);
		chmWebButton = (ImageButton) rootView.findViewById(R.id.chmWebButton);
		pageNumberText = (TextView) rootView.findViewById(R.id.pageNumber);
		lowerButtons2 = (LinearLayout) rootView.findViewById(R.id.lowerButtons2);
		lowerButtons = (RelativeLayout) rootView.findViewById(R.id.lowerButtons);
		lowerButtons2.setVisibility(View.GONE);
		pageNumberText.setVisibility(View.GONE);
		localButton = (ImageButton) rootView.findViewById(R.id.localbuttons);
		netButton = (ImageButton) rootView.findViewById(R.id.netbuttons);
		settingsButton = (ImageButton) rootView.findViewById(R.id.setbuttons);
		moreButton = (ImageButton) rootView.findViewById(R.id.morebuttons);
		netButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new ShowPanelListener(this));
		// The network library button is shown when that library is enabled or a network URL is set
		// (a non-empty value).
		if (fbreader.networkLibraryOption.getValue() || !fbreader.networkUrlOption.getValue().equals(""))
			netButton.setVisibility(View.VISIBLE);
		localButton.setOnClickListener(new LibraryActionListener(this, fbreader));
		netButton.setOnClickListener(new NetworkLibraryActionListener(this, fbreader));
		settingsButton.setOnClickListener(new PreferencesActionListener(this, fbreader));
		upperSwitcher.setOnClickListener(new DebugClickListener(this));
		lowerSwitcher.setOnClickListener(new DebugClickListener(this));
		chmWebButton.setOnClickListener(new ChmWebButtonListener(this));
		infoButton.setOnClickListener(new InfoButtonListener(this, fbreader));
		axButton.setOnClickListener(new AxButtonListener(this, fbreader));
		adButton.setOnClickListener(new AdButtonListener(this, fbreader));
		outlineButton.setOnClickListener(new OutlineButtonListener(this));
		markButton.setOnClickListener(new MarkButtonListener(this));
		searchButton.setOnClickListener(new SearchButtonListener(this));
		// Exactly one button of each pair is visible: remove-from-shelf when the book is on the
		// shelf, otherwise add-to-shelf.
		if (fbreader.isBookOnShelf()) {
			addToShelfButton.setVisibility(View.GONE);
			removeFromShelfButton.setVisibility(View.VISIBLE);
		} else {
			removeFromShelfButton.setVisibility(View.GONE);
			addToShelfButton.setVisibility(View.VISIBLE);
		}
		// With the "defaultLight" profile the night button is offered; with any other profile the
		// day button is.
		if (fbreader.getColorProfileName().equals("defaultLight")) {
			dayButton.setVisibility(View.GONE);
			nightButton.setVisibility(View.VISIBLE);
		} else {
			nightButton.setVisibility(View.GONE);
			dayButton.setVisibility(View.VISIBLE);
		}
		addToShelfButton.setOnClickListener(new AddToShelfButtonListener(this, fbreader));
		removeFromShelfButton.setOnClickListener(new RemoveFromShelfButtonListener(this, fbreader));
		dayButton.setOnClickListener(new DayButtonListener(this, fbreader));
		nightButton.setOnClickListener(new NightButtonListener(this, fbreader));
		readerButton.setOnClickListener(new ReaderButtonListener(this));
		backButton.setOnClickListener(new BackButtonListener(this, fbreader));
		closeButton.setOnClickListener(new CloseButtonListener(this, fbreader));
		pageSlider.setOnSeekBarChangeListener(new PageSliderListener(this, fbreader));
	}

	/**
	 * The slider is zero-based and the page position one-based. For page 5 of 120 the label reads
	 * "5 / 120", the maximum becomes 119 and the progress 4. Nothing is changed when the slider
	 * already matches.
	 */
	public void updatePageIndicator() {
		if (panelVisible) {
			org.geometerplus.zlibrary.text.view.PagePosition positionIndicator = org.geometerplus.fbreader.reader.ReaderApp.Instance().getTextView().getPagePosition();

			if (pageSlider.getMax() != positionIndicator.total - 1 || pageSlider.getProgress() != positionIndicator.current - 1) {
				pageNumberText.setText(String.format("%d / %d", positionIndicator.current, positionIndicator.total));
				pageSlider.setMax(positionIndicator.total - 1);
				pageSlider.setProgress(positionIndicator.current - 1);
			}
		}
	}

	/**
	 * Toggles the compact panel layout: shows the lowerButtons2 row with the page number hidden,
	 * or hides both panels when a panel is already open.
	 */
	void showUpperPanel() {

		org.geometerplus.fbreader.reader.ReaderApp fbreader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();

		if (!panelVisible) {
			lowerButtons.setVisibility(View.GONE);
			lowerButtons2.setVisibility(View.VISIBLE);
			pageNumberText.setVisibility(View.GONE);
			// Records where the reader is so hidePanels can compare against it later.
			rememberTextPosition();
			if (fbreader.isChmBook())
				chmWebButton.setVisibility(View.VISIBLE);
			else
				chmWebButton.setVisibility(View.GONE);
			// The button states are refreshed on every opening, since the shelf and the color
			// profile may have changed while the panels were hidden.
			if (fbreader.isBookOnShelf()) {
				addToShelfButton.setVisibility(View.GONE);
				removeFromShelfButton.setVisibility(View.VISIBLE);
			} else {
				removeFromShelfButton.setVisibility(View.GONE);
				addToShelfButton.setVisibility(View.VISIBLE);
			}
			if (fbreader.getColorProfileName().equals("defaultLight")) {
				dayButton.setVisibility(View.GONE);
				nightButton.setVisibility(View.VISIBLE);
			} else {
				nightButton.setVisibility(View.GONE);
				dayButton.setVisibility(View.VISIBLE);
			}
			docNameText.setText(fbreader.Model != null ? fbreader.Model.Book.getTitle() : "");
			// Must be set before updatePageIndicator, which returns at once while panelVisible is
			// false.
			panelVisible = true;
			updatePageIndicator();
			// Slides the upper panel down from one panel height above its place to its rest
			// position over 200 ms.
			TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, -upperSwitcher.getHeight(), 0);
			translateAnimation2.setDuration(200);
			translateAnimation2.setAnimationListener(new UpperShowCompactListener(this));
			upperSwitcher.startAnimation(translateAnimation2);
			// The lower panel starts offset downward by the height of the lowerButtons2 row, the
			// row shown in this layout.
			TranslateAnimation translateAnimation4 = new TranslateAnimation(0, 0, lowerButtons2.getHeight(), 0);
			translateAnimation4.setDuration(200);
			translateAnimation4.setAnimationListener(new LowerShowCompactListener(this));
			lowerSwitcher.startAnimation(translateAnimation4);
		} else {
			hidePanels();
		}

	}

	/**
	 * Like showUpperPanel, but shows the full lowerButtons row with the page number label visible,
	 * and uses the full-layout animation listeners.
	 */
	void showLowerPanel() {

		org.geometerplus.fbreader.reader.ReaderApp fbreader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();

		if (!panelVisible) {
			lowerButtons2.setVisibility(View.GONE);
			lowerButtons.setVisibility(View.VISIBLE);
			rememberTextPosition();
			if (fbreader.isChmBook())
				chmWebButton.setVisibility(View.VISIBLE);
			else
				chmWebButton.setVisibility(View.GONE);
			if (fbreader.isBookOnShelf()) {
				addToShelfButton.setVisibility(View.GONE);
				removeFromShelfButton.setVisibility(View.VISIBLE);
			} else {
				removeFromShelfButton.setVisibility(View.GONE);
				addToShelfButton.setVisibility(View.VISIBLE);
			}
			if (fbreader.getColorProfileName().equals("defaultLight")) {
				dayButton.setVisibility(View.GONE);
				nightButton.setVisibility(View.VISIBLE);
			} else {
				nightButton.setVisibility(View.GONE);
				dayButton.setVisibility(View.VISIBLE);
			}
			pageNumberText.setVisibility(View.VISIBLE);
			docNameText.setText(fbreader.Model != null ? fbreader.Model.Book.getTitle() : "");
			panelVisible = true;
			updatePageIndicator();
			TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, -upperSwitcher.getHeight(), 0);
			translateAnimation2.setDuration(200);
			translateAnimation2.setAnimationListener(new UpperShowFullListener(this));
			upperSwitcher.startAnimation(translateAnimation2);
			// Here the starting offset is the height of the lowerButtons row, the row shown in
			// this layout.
			TranslateAnimation translateAnimation4 = new TranslateAnimation(0, 0, lowerButtons.getHeight(), 0);
			translateAnimation4.setDuration(200);
			translateAnimation4.setAnimationListener(new LowerShowFullListener(this));
			lowerSwitcher.startAnimation(translateAnimation4);
		} else {
			hidePanels();
		}
	}

	/**
	 * Clears panelVisible first, so calls made during the closing animation do not start it again.
	 * It then moves the text back to the position saved when the panel opened and slides the upper
	 * panel up and the lower panel down by their own heights over 200 ms.
	 */
	public void hidePanels() {
		if (panelVisible) {
			panelVisible = false;
			pageNumberText.setVisibility(View.GONE);
			syncTextPosition();
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, -upperSwitcher.getHeight());
			translateAnimation1.setDuration(200);
			translateAnimation1.setAnimationListener(new UpperHideListener(this));
			upperSwitcher.startAnimation(translateAnimation1);
			TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 0, 0, lowerSwitcher.getHeight());
			translateAnimation3.setDuration(200);
			translateAnimation3.setAnimationListener(new LowerHideListener(this));
			lowerSwitcher.startAnimation(translateAnimation3);
		}
	}

	/**
	 * Makes sure a BooksDatabase exists for this context before the ReaderApp is built, creating
	 * one only when getInstance returns null.
	 */
	protected org.geometerplus.fbreader.reader.ReaderApp createModel() {
		if (org.geometerplus.android.fbreader.library.BooksDatabase.getInstance(this) == null)
			new org.geometerplus.android.fbreader.library.BooksDatabase(this);
		return new org.geometerplus.fbreader.reader.ReaderApp("");
	}

	public void showTtsPopup() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		fbReader.showPopup("TtsPopup");
	}

	public void hideTtsPopup() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		org.geometerplus.zlibrary.core.application.PopupPanelBase currentPopup = fbReader.getActivePopup();
		if (currentPopup != null) {
			// Does nothing when no popup is active.
			if (currentPopup.getId() == "TtsPopup")
				fbReader.hideActivePopup();
		}
	}

	/**
	 * Positions the popup from the selection's start and end Y before showing it. The cast relies
	 * on onCreate having registered a SelectionPopup under this id.
	 */
	public void showSelectionPopup() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		final org.geometerplus.zlibrary.text.view.ReaderTextView textView = fbReader.getTextView();
		SelectionPopup popup = (SelectionPopup) fbReader.getPopupById("SelectionPopup");
		popup.move(textView.getSelectionStartY(), textView.getSelectionEndY());
		fbReader.showPopup("SelectionPopup");
	}

	public void hideSelectionPopup() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		org.geometerplus.zlibrary.core.application.PopupPanelBase currentPopup = fbReader.getActivePopup();
		if (currentPopup != null) {
			if (currentPopup.getId() == "SelectionPopup")
				fbReader.hideActivePopup();
		}
	}

	public void showLowerPanelAction() {
		showLowerPanel();
	}

	public void startTtsPlayback() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		// Relies on onCreate having registered a TtsPopup under this id.
		final TtsPopup popup = (TtsPopup) fbReader.getPopupById("TtsPopup");
		popup.setUp();
	}

	/**
	 * While the book is read aloud the screen stays on: the pages follow the voice, untouched.
	 */
	public void setTtsMode(boolean on) {
		if (on)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Request code 7 goes to ttsPopup when that field is set, codes 1 and 2 go to
	 * reloadAfterResult, and code 3 is the result of ShelvesActivity started in onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		switch (requestCode) {
			default:
				break;
			case 7:
				if (ttsPopup != null)
					ttsPopup.onActivityResult(requestCode, resultCode, data);
				break;
			case 1:
				reloadAfterResult(resultCode);
				break;
			case 2:
				reloadAfterResult(resultCode);
				break;
			case 3:
				// When the back key is bound to "goSJ", an in-range result is first offered to the
				// cancel action at that index. The book at that index is opened only when the
				// action reports it did not handle the result.
				if (fbReader.keyBindings().getBinding(KeyEvent.KEYCODE_BACK, false).getValue().equals("goSJ") && resultCode >= 0 && resultCode < fbReader.getCancelActions().size()) {
					if (fbReader.runCancelAction(fbReader.getCancelActions().get(resultCode))) {
						break;
					}
					fbReader.openBookAt(resultCode);
					break;
				}

				// -1, which is RESULT_OK, opens nothing.
				if (resultCode == -1)
					break;
				// Indexes inside the cancel-action list run that action, and a handled one sets
				// needsReload. Larger values open a book directly: with 3 cancel actions, code 5
				// calls openBookAt(5).
				if (resultCode < fbReader.getCancelActions().size()) {
					if (!fbReader.runCancelAction(fbReader.getCancelActions().get(resultCode))) {
						fbReader.openBookAt(resultCode);
					} else {
						needsReload = true;
					}
				} else {
					fbReader.openBookAt(resultCode);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readScreenSize();
		// Moves the cache from its old location to the current one, but only if the old directory
		// exists.
		File oldCacheDir = new File(org.geometerplus.fbreader.Paths.oldCacheDirectory());
		if (oldCacheDir.isDirectory()) {
			oldCacheDir.renameTo(new File(Paths.cacheDirectory()));
		}

		final org.geometerplus.fbreader.reader.ReaderApp fbreader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();

		// Fullscreen is requested only when the status bar is hidden; the value is kept in
		// systemUiFlags for comparison in onStart.
		systemUiFlags = ((org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary) ZLibrary.Instance()).showStatusBarOption.getValue() ?
				0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (systemUiFlags != 0) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, systemUiFlags);
		}

		// From API 14 on, the system bars are dimmed with the low-profile flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// Publishes this activity as the reader's current activity through a static field.
		org.geometerplus.fbreader.reader.ReaderApp.readerActivity = this;

		// The ReaderApp singleton can outlive the activity, so each popup is created only if none
		// is registered under its id yet. The instances are not kept here and are looked up by id
		// later.
		if (fbreader.getPopupById("TextSearchPopup") == null) {
			new TextSearchPopup(fbreader);
		}
		if (fbreader.getPopupById("NavigationPopup") == null) {
			new NavigationPopup(fbreader);
		}
		if (fbreader.getPopupById("TtsPopup") == null) {
			new TtsPopup(fbreader);
		}
		if (fbreader.getPopupById("SelectionPopup") == null) {
			new SelectionPopup(fbreader);
		}

		// Actions are bound by string id, and each one receives this activity. They are added on
		// every onCreate, so after the activity is re-created the new instance is used.
		fbreader.addAction("gotolibrary", new OpenLibraryAction(this, fbreader));
		fbreader.addAction("clearcache", new ClearCacheAction(this, fbreader));
		fbreader.addAction("flybookspweb", new FlybookSpWebAction(this, fbreader));
		fbreader.addAction("flybookpdf", new FlybookPdfAction(this, fbreader));
		fbreader.addAction("library", new ShowLibraryAction(this, fbreader));
		fbreader.addAction("preferences", new ShowPreferencesAction(this, fbreader));
		fbreader.addAction("bookInfo", new ShowBookInfoAction(this, fbreader));
		fbreader.addAction("toc", new TOCAction(this, fbreader));
		fbreader.addAction("bookmarks", new ShowBookmarksAction(this, fbreader));
		fbreader.addAction("networkLibrary", new ShowNetworkLibraryAction(this, fbreader));
		fbreader.addAction("menu", new ShowMenuAction(this, fbreader));
		fbreader.addAction("navigate", new ShowNavigationAction(this, fbreader));
		fbreader.addAction("tts", new StartTtsAction(this, fbreader));
		fbreader.addAction("search", new NonEmptyTextAction(this, fbreader));
		fbreader.addAction("ttsShowPanel", new TtsShowAction(this, fbreader));
		fbreader.addAction("ttsHidePanel", new TtsHideAction(this, fbreader));
		fbreader.addAction("selectionShowPanel", new SelectionShowPanelAction(this, fbreader));
		fbreader.addAction("selectionHidePanel", new SelectionHidePanelAction(this, fbreader));
		fbreader.addAction("selectionCopyToClipboard", new SelectionCopyToClipboardAction(this, fbreader));
		fbreader.addAction("selectionShare", new SelectionShareAction(this, fbreader));
		fbreader.addAction("selectionTranslate", new SelectionTranslateAction(this, fbreader));
		fbreader.addAction("selectionBookmark", new SelectionBookmarkAction(this, fbreader));
		fbreader.addAction("selectionPZ", new SelectionPZAction(this, fbreader));
		fbreader.addAction("showPZ", new ShowPZAction(this, fbreader));
		fbreader.addAction("processHyperlink", new HyperlinkAction(this, fbreader));
		fbreader.addAction("cancelMenu", new CancelMenuAction(this, fbreader));
		fbreader.addAction("goSJ", new GoShelfAction(this, fbreader));
		fbreader.addAction("addsj", new AddToShelfAction(this, fbreader));
		fbreader.addAction("delsj", new RemoveFromLibraryAction(this, fbreader));
		fbreader.addAction("chmwebreader", new ChmWebReaderAction(this, fbreader));
		fbreader.addAction("screenOrientationSystem", new ScreenOrientationAction(this, fbreader, "system"));
		fbreader.addAction("screenOrientationSensor", new ScreenOrientationAction(this, fbreader, "sensor"));
		fbreader.addAction("screenOrientationPortrait", new ScreenOrientationAction(this, fbreader, "portrait"));
		fbreader.addAction("screenOrientationLandscape", new ScreenOrientationAction(this, fbreader, "landscape"));
		// Reverse orientations are registered only where the library reports that all orientations
		// are supported.
		if (ZLibrary.Instance().supportsAllOrientations()) {
			fbreader.addAction("screenOrientationReversePortrait", new ScreenOrientationAction(this, fbreader, "reversePortrait"));
			fbreader.addAction("screenOrientationReverseLandscape", new ScreenOrientationAction(this, fbreader, "reverseLandscape"));
		}

		// At most one of these runs, and each runs only once per process because the static flags
		// are set. The shelves screen uses request code 3, which onActivityResult handles.
		// Otherwise, when a password is set, a non-cancelable password dialog is shown.
		if (!org.geometerplus.fbreader.reader.ReaderApp.shelvesShown && fbreader.openShelvesOption.getValue()) {
			org.geometerplus.fbreader.reader.ReaderApp.shelvesShown = true;
			Intent dialog = new Intent();
			dialog.setClass(this, ShelvesActivity.class);
			startActivityForResult(dialog, 3);
		} else if (!org.geometerplus.fbreader.reader.ReaderApp.passwordChecked && fbreader.passwordOption.getValue()) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("请输入密码").setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.passwd, null);
			dialog.setView(view).setPositiveButton("确认", new PasswordConfirmListener(this, view, fbreader)).setNegativeButton("退出",
					new ExitDialogListener(this)).show();
		}
		initViews();
		hidePanels();
		System.out.println(org.geometerplus.fbreader.reader.ReaderApp.describe());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		final Uri data = intent.getData();
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		// Intents relaunched from the recent-tasks history take the default path before any other
		// check.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			super.onNewIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && "fbreader-action".equals(data.getScheme())) {
			fbReader.runAction(data.getEncodedSchemeSpecificPart(), new Object[]{data.getFragment()});
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String pattern = intent.getStringExtra(SearchManager.QUERY);
			// Runs the search while the "search" message is shown.
			MessageUtils.runWithMessage("search", new SearchRunnable(this, fbReader, pattern), this);
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary zlibrary = (org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary) ZLibrary.Instance();
		// When fullscreen is neither kept by the library nor turned off through the status-bar
		// option, the force-not-fullscreen flag is cleared after a menu item is chosen.
		if (!zlibrary.keepsFullscreen() && !zlibrary.showStatusBarOption.getValue()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		hidePanels();
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Panels are closed before the options menu appears, so they never overlap it.
		hidePanels();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// A null database instance makes the activity finish and start a fresh instance of itself.
		// super.onResume is called first in both branches, as the lifecycle requires.
		if (org.geometerplus.android.fbreader.library.BooksDatabase.instance == null) {
			System.out.println("数据库指向丢失了--->");
			super.onResume();
			finish();
			startActivity(new Intent(this, getClass()));
		} else {
			super.onResume();
			try {
				// Any Throwable from this broadcast is discarded so it cannot abort the rest of
				// onResume.
				sendBroadcast(new Intent(getApplicationContext(), KillerCallback.class));
			} catch (Throwable t) {
			}
			// Shows again whichever popup the reader had active.
			PopupPanel.showActivePanel(org.geometerplus.fbreader.reader.ReaderApp.Instance());
			FBReaderIntents.sendEvent(this, "startReading");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public boolean onSearchRequested() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		// Remembered before it is hidden and passed to the cancel listener along with the search
		// manager.
		final org.geometerplus.zlibrary.core.application.PopupPanelBase currentPopup = fbReader.getActivePopup();
		fbReader.hideActivePopup();

		final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
		manager.setOnCancelListener(new SearchCancelListener(this, currentPopup, fbReader, manager));
		// Opens the search UI with the last pattern preselected, searching within this app rather
		// than globally; returning true consumes the request.
		startSearch(fbReader.textSearchPatternOption.getValue(), true, null, false);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		final org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary zlibrary = (org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary) ZLibrary.Instance();
		// A status-bar option that no longer matches the flags set in onCreate, or a lost database
		// instance, makes the activity finish and relaunch so onCreate runs again.
		if ((zlibrary.showStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN) != systemUiFlags
				|| org.geometerplus.android.fbreader.library.BooksDatabase.instance == null) {
			System.out.println("数据库指向丢失了--->!");
			finish();
			startActivity(new Intent(this, getClass()));
		}
		// The stored orientation is applied on every start.
		ScreenOrientationAction.setOrientation(this, zlibrary.orientationOption.getValue());
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		// The four popups created in onCreate are attached to this activity's root layout on every
		// start, since onStop hides the panels for this activity.
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
		((PopupPanel) fbReader.getPopupById("TextSearchPopup")).attach(this, root);
		((PopupPanel) fbReader.getPopupById("NavigationPopup")).attach(this, root);
		((PopupPanel) fbReader.getPopupById("SelectionPopup")).attach(this, root);
		((PopupPanel) fbReader.getPopupById("TtsPopup")).attach(this, root);
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		// Pairs with the "startReading" event sent from onResume.
		FBReaderIntents.sendEvent(this, "stopReading");
		PopupPanel.hidePanelsFor(org.geometerplus.fbreader.reader.ReaderApp.Instance(), this);
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public void openOptionsMenu() {
		showUpperPanel();
	}

	/**
	 * Saves the start of the visible text for syncTextPosition; the show methods call this when a
	 * panel opens.
	 */
	public void rememberTextPosition() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		savedPosition = new org.geometerplus.zlibrary.text.view.TextPosition(fbReader.getTextView().getStartCursor());
	}

	/**
	 * Final receiver of the ordered plugin-registration broadcast sent by registerPlugins.
	 */
	private final BroadcastReceiver pluginRegisterReceiver = new PluginRegisterReceiver(this);

	/**
	 * Does nothing when no position was saved or when the view already starts there; otherwise it
	 * jumps back to the saved position.
	 */
	public final void syncTextPosition() {
		final org.geometerplus.fbreader.reader.ReaderApp fbReader = (org.geometerplus.fbreader.reader.ReaderApp) org.geometerplus.fbreader.reader.ReaderApp.Instance();
		if (savedPosition != null) {
			if (!savedPosition.equals(fbReader.getTextView().getStartCursor())) {
				fbReader.gotoPosition(savedPosition);
			}
		}
	}
}
