/*
 * Reader action that opens the library screen by starting LibraryActivity through an intent built
 * on the application context.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.android.fbreader.library.LibraryActivity;

class OpenLibraryAction extends org.geometerplus.fbreader.app.ReaderAction {
  private final Flybook flybook;

  OpenLibraryAction(Flybook flybook, org.geometerplus.fbreader.reader.ReaderApp fbreader) {
    super(fbreader);
    this.flybook = flybook;
  }

  protected void run(Object... params) {
    final Intent intent = new Intent(
      flybook.getApplicationContext(),
      LibraryActivity.class
    );
    flybook.startActivity(intent);
  }
}
