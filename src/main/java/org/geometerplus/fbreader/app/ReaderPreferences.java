/*
 * Keeps one lazily created instance holding the page-turn direction option, stored under group
 * "Scrolling" and name "TurnDirection", with right_to_left as the default.
 */
package org.geometerplus.fbreader.app;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;

/**
 * Reader settings that links in the text can change.
 */
public final class ReaderPreferences {
	private static ReaderPreferences ourInstance;

	public static ReaderPreferences getInstance() {
		if (ourInstance == null) {
			ourInstance = new ReaderPreferences();
		}
		return ourInstance;
	}

	public final ZLEnumOption<TurnDirection> turnDirectionOption = new ZLEnumOption<TurnDirection>("Scrolling", "TurnDirection", TurnDirection.right_to_left);

	private ReaderPreferences() {
	}
}
