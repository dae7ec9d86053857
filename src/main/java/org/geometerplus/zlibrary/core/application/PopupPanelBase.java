package org.geometerplus.zlibrary.core.application;

/**
 * A popup of the application; it registers itself under its id when it is made.
 */
public abstract class PopupPanelBase {
	public final Application application;

	protected PopupPanelBase(Application application) {
		this.application = application;
		application.addPopup(this);
	}

	public abstract String getId();
	protected abstract void update();
	protected abstract void show();
	protected abstract void hide();
}
