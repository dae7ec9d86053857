package org.geometerplus.fbreader.app;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * An action of the reader, registered under an id; it runs only while it is enabled.
 */
public abstract class ReaderAction {
	protected final ReaderApp reader;

	protected ReaderAction(ReaderApp reader) {
		this.reader = reader;
	}

	public boolean isVisible() {
		return true;
	}

	public boolean isEnabled() {
		return isVisible();
	}

	public final boolean checkAndRun(Object ... params) {
		if (isEnabled()) {
			run(params);
			return true;
		}
		return false;
	}

	protected abstract void run(Object ... params);
}
