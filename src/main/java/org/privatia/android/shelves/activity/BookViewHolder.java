/*
 * Holds per-cell state, stored as a shelf view's tag; ShelvesActivity reads it for context menus
 * and selection resets.
 */
package org.privatia.android.shelves.activity;

import android.database.CharArrayBuffer;
import android.widget.TextView;

import org.privatia.android.shelves.drawable.CoverDrawable;

class BookViewHolder {
  final CharArrayBuffer titleBuffer = new CharArrayBuffer(64);
  String bookTitle;
  String path;
  long bookId;
  TextView titleView;
  float scale;
  boolean selected;
  CoverDrawable icon;
}
