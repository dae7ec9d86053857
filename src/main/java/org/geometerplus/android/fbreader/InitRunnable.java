package org.geometerplus.android.fbreader;

/**
 * Run once the reader application exists: asks the installed plugins for their actions.
 */
class InitRunnable implements Runnable {
	final Flybook flybook;

	InitRunnable(Flybook flybook) {
		this.flybook = flybook;
	}

	public void run() {
		flybook.registerPlugins();
	}
}
