/*
 * Reader action that, when run, starts the activity class given at construction from the
 * application context; params are ignored, so subclasses only choose the class.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Starts a screen from the reading screen.
 */
class ActivityAction extends FlybookAction {
	private final Class<? extends Activity> activityClass;

	ActivityAction(Flybook flybook, ReaderApp fbreader, Class<? extends Activity> activityClass) {
		super(flybook, fbreader);
		this.activityClass = activityClass;
	}

	@Override
	protected void run(Object ... params) {
		flybook.startActivity(new Intent(flybook.getApplicationContext(), activityClass));
	}
}
