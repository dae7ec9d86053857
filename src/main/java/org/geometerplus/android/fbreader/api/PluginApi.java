package org.geometerplus.android.fbreader.api;

import java.io.Serializable;

/**
 * What plugins answer to the reader's REGISTER broadcast: the actions they add.
 */
public final class PluginApi {
	public static final String ACTION_REGISTER = "android.fbreader.action.plugin.REGISTER";
	/** Result extra holding an ArrayList of ActionInfo. */
	public static final String KEY_ACTIONS = "actions";

	private PluginApi() {
	}

	/**
	 * One plugin action: its name on a menu and the intent action that runs it.
	 */
	public static class ActionInfo implements Serializable {
		public final String MenuItemName;
		public final String IntentAction;

		public ActionInfo(String menuItemName, String intentAction) {
			MenuItemName = menuItemName;
			IntentAction = intentAction;
		}
	}
}
