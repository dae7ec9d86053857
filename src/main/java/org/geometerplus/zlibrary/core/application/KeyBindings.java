/*
 * Maps each key press to an action id stored in a string option of the named group. getBinding
 * makes each option once and caches it, and bindKey and hasBinding go through it.
 */
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Action id bound to each key (short and long press), kept in options; "none" means unbound.
 */
public final class KeyBindings {
	private final String myName;
	private final HashMap<String,ZLStringOption> myBindings = new HashMap<String,ZLStringOption>();
	private final HashMap<String,String> myDefaults = new HashMap<String,String>();

	public KeyBindings(String name) {
		myName = name;
	}

	public void bindDefault(int key, boolean longPress, String actionId) {
		myDefaults.put(key + (longPress ? ":longPress" : ""), actionId);
	}

	public ZLStringOption getBinding(int key, boolean longPress) {
		// Key 24 long-pressed is named "24:longPress"; a cached option keeps the default it was
		// made with, so bindDefault counts only before that key's first lookup.
		final String name = key + (longPress ? ":longPress" : "");
		ZLStringOption option = myBindings.get(name);
		if (option == null) {
			final String def = myDefaults.get(name);
			option = new ZLStringOption(myName, name, def != null ? def : "none");
			myBindings.put(name, option);
		}
		return option;
	}

	public void bindKey(int key, boolean longPress, String actionId) {
		getBinding(key, longPress).setValue(actionId);
	}

	public boolean hasBinding(int key, boolean longPress) {
		return !"none".equals(getBinding(key, longPress).getValue());
	}
}
