/*
 * Reads the plugin action list that the broadcast's result extras carry under KEY_ACTIONS,
 * registers one RunPluginAction per entry with the ReaderApp singleton, and appends each entry's
 * info to flybook.pluginActions.
 */
package org.geometerplus.android.fbreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Collects the plugins' answers to the REGISTER broadcast: each action becomes the reader
 * action "___" + its index in pluginActions.
 */
class PluginRegisterReceiver extends BroadcastReceiver {
	final Flybook flybook;

	PluginRegisterReceiver(Flybook flybook) {
		this.flybook = flybook;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final ArrayList<PluginApi.ActionInfo> actions = (ArrayList<PluginApi.ActionInfo>) getResultExtras(true).getSerializable(PluginApi.KEY_ACTIONS);
		if (actions != null) {
			final ReaderApp fbreader = ReaderApp.Instance();
			// The lock keeps names and indices in step: each name uses the list size before the
			// add, so the first action is "___0" and the next is "___1".
			synchronized (flybook.pluginActions) {
				for (PluginApi.ActionInfo info : actions) {
					fbreader.addAction("___" + flybook.pluginActions.size(), new RunPluginAction(flybook, fbreader, info));
					flybook.pluginActions.add(info);
				}
			}
		}
	}
}
