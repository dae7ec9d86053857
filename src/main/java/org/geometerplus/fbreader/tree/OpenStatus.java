/*
 * States a tree node reports about opening; FBTree defaults to READY_TO_OPEN.
 */
package org.geometerplus.fbreader.tree;

public enum OpenStatus {
	READY_TO_OPEN, WAIT_FOR_OPEN, ALWAYS_RELOAD_BEFORE_OPENING, CANNOT_OPEN;

}
