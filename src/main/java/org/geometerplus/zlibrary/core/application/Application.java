package org.geometerplus.zlibrary.core.application;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.geometerplus.fbreader.app.ReaderAction;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Base of the reader application: one instance per process, a registry of actions by id and the
 * popups by id (one of them may be active).
 */
public abstract class Application {
	private static Application ourInstance;

	public static Application Instance() {
		return ourInstance;
	}

	/**
	 * Forgets the application of an earlier process (a test host runs several in one VM).
	 */
	public static void clearInstance() {
		ourInstance = null;
	}

	private final HashMap<String,ReaderAction> myIdToActionMap = new HashMap<String,ReaderAction>();
	private final LinkedHashMap<String,PopupPanelBase> myPopups = new LinkedHashMap<String,PopupPanelBase>();
	private PopupPanelBase myActivePopup;

	protected Application() {
		ourInstance = this;
	}

	/**
	 * Opens the given file (null: the last book read) once the activity has set its view up.
	 */
	public abstract void openFile(ZLFile file);

	public final void addAction(String actionId, ReaderAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final void removeAction(String actionId) {
		myIdToActionMap.remove(actionId);
	}

	public final boolean isActionEnabled(String actionId) {
		final ReaderAction action = myIdToActionMap.get(actionId);
		return action != null && action.isEnabled();
	}

	/**
	 * Runs the action registered under the id if it is enabled; an unknown id does nothing.
	 */
	public final void runAction(String actionId, Object ... params) {
		final ReaderAction action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.checkAndRun(params);
		}
	}

	final void addPopup(PopupPanelBase popup) {
		myPopups.put(popup.getId(), popup);
	}

	public final PopupPanelBase getPopupById(String id) {
		return myPopups.get(id);
	}

	public final Collection<PopupPanelBase> getPopupPanels() {
		return myPopups.values();
	}

	public final PopupPanelBase getActivePopup() {
		return myActivePopup;
	}

	public final void showPopup(String id) {
		hideActivePopup();
		myActivePopup = myPopups.get(id);
		if (myActivePopup != null) {
			myActivePopup.show();
		}
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide();
			myActivePopup = null;
		}
	}

	/**
	 * Lets the active popup follow a change of the page.
	 */
	public final void onViewChanged() {
		if (myActivePopup != null) {
			myActivePopup.update();
		}
	}
}
