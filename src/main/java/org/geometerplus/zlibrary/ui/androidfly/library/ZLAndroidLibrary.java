package org.geometerplus.zlibrary.ui.androidfly.library;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Android side of the library: the screen options the reader applies.
 */
public final class ZLAndroidLibrary extends ZLibrary {
	public final ZLBooleanOption showStatusBarOption = new ZLBooleanOption("LookNFeel", "ShowStatusBar", false);
	public final ZLStringOption orientationOption = new ZLStringOption("LookNFeel", "Orientation", "system");
	/**
	 * Page turning mode; read aloud sets it to 0 while it reads and gives the old value back.
	 */
	public final ZLIntegerOption scrollModeOption = new ZLIntegerOption("LookNFeel", "ScrollMode", 0);

	ZLAndroidLibrary() {
	}

	public boolean keepsFullscreen() {
		return !showStatusBarOption.getValue();
	}

	@Override
	public boolean supportsAllOrientations() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
	}
}
