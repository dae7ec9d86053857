package org.geometerplus.fbreader.library;

/**
 * What happened in the library, for its screen.
 */
public enum LibraryEvent {
	StatusChanged,
	Found,
	NotFound,
	Updated
}
