package org.geometerplus.android.fbreader;

/**
 * Makes the lower panel visible as the full bar with the page slider slides in, as the compact bar does.
 */
class LowerShowFullListener extends LowerShowCompactListener {
	LowerShowFullListener(Flybook flybook) {
		super(flybook);
	}
}
