/*
 * Wraps one plugin's ActionInfo as a reader action; running it starts an activity from the info's
 * IntentAction string alone, with no component or data.
 */
package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * A plugin's action: starts the plugin by the intent action it registered.
 */
class RunPluginAction extends FlybookAction {
	private final PluginApi.ActionInfo info;

	RunPluginAction(Flybook flybook, ReaderApp fbreader, PluginApi.ActionInfo info) {
		super(flybook, fbreader);
		this.info = info;
	}

	@Override
	protected void run(Object... params) {
		try {
			flybook.startActivity(new Intent(info.IntentAction));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
