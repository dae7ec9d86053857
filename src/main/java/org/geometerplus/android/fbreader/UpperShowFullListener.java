package org.geometerplus.android.fbreader;

/**
 * Makes the upper panel visible as it slides in over the full lower bar, as over the compact one.
 */
class UpperShowFullListener extends UpperShowCompactListener {
	UpperShowFullListener(Flybook flybook) {
		super(flybook);
	}
}
