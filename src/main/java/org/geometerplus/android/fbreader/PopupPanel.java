/*
 * Base for popups that own a ControlPanel inside an activity's RelativeLayout. attach supplies the
 * activity and layout; show then has the subclass build the panel through createControlPanel and
 * makes it visible. The static helpers show the application's active popup or tear down every
 * popup's panel for one activity. rememberPosition and restorePosition keep a text position, which
 * NavigationButtonListener uses to save or return to it.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

abstract class PopupPanel extends org.geometerplus.zlibrary.core.application.PopupPanelBase {
	protected volatile ControlPanel panel;
	public volatile Flybook activity;
	private volatile RelativeLayout layout;
	public org.geometerplus.zlibrary.text.view.TextPosition savedPosition;

	PopupPanel(org.geometerplus.fbreader.reader.ReaderApp fbreader) {
		super(fbreader);
	}

	/**
	 * Only a panel created for this activity is removed. The parent is read before removal, and
	 * panel is set to null so the next show builds a new one.
	 */
	private final void hidePanelFor(Activity fbreader) {
		if ((panel != null) && (fbreader == panel.getActivity())) {
			final ViewGroup parent = (ViewGroup)panel.getParent();
			panel.hide();
			parent.removeView(panel);
			panel = null;
		}
	}

	public void attach(Flybook flybook, RelativeLayout layout) {
		this.activity = flybook;
		this.layout = layout;
	}

  public Flybook getFlybook() {
    return activity;
  }
  
	public static void showActivePanel(org.geometerplus.zlibrary.core.application.Application application) {
		final PopupPanel panel = (PopupPanel)application.getActivePopup();
		if (panel != null) {
			panel.show();
		}
	}

	public static void hidePanelsFor(org.geometerplus.zlibrary.core.application.Application application, Activity fbreader) {
		// Every registered popup must be a PopupPanel, or the cast throws ClassCastException.
		for (org.geometerplus.zlibrary.core.application.PopupPanelBase popup : application.getPopupPanels()) {
			final PopupPanel panel = (PopupPanel)popup;
			panel.hidePanelFor(fbreader);
		}
	}

	protected void show() {
		// Before attach has run, no panel is built, and show only reveals a panel that already
		// exists.
		if (activity != null) {
			createControlPanel(activity, layout);
		}
		if (panel != null) {
			panel.show();
		}
	}

	protected final org.geometerplus.fbreader.reader.ReaderApp getFbReader() {
		return (org.geometerplus.fbreader.reader.ReaderApp)application;
	}
	
  protected void hide() {
    if (panel != null) {
      panel.hide();
    }
  }

	public abstract void createControlPanel(Flybook flybook, RelativeLayout layout);

	public final void rememberPosition() {
		// Only the first call stores a position; later calls keep it until savedPosition is
		// cleared.
		if (savedPosition == null) {
			savedPosition = new org.geometerplus.zlibrary.text.view.TextPosition(getFbReader().getTextView().getStartCursor());
		}
	}
	
	public final void restorePosition() {
		// Jumps only when a position is saved and it differs from the current start cursor.
		if ((savedPosition != null) && !savedPosition.equals(getFbReader().getTextView().getStartCursor())) {
			getFbReader().gotoPosition(savedPosition);
		}
	}
}
