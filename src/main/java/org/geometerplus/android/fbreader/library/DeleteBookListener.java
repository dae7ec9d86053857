/*
 * On click, reloads the book's info into the info activity and then deletes the files the activity
 * keeps for that book. Those are numbered cache, link and image files, plus one info file and one
 * tree file, all with paths from the activity. Afterwards it always starts the reader on the path
 * of CurrentBookHolder's current book. The reload and flag reset repeat what ReloadBookListener
 * does.
 */
package org.geometerplus.android.fbreader.library;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.fbreader.library.CurrentBookHolder;
import org.geometerplus.fbreader.book.Book;

class DeleteBookListener implements View.OnClickListener {
	final BookInfoActivity activity;
	
	private final Book book;
	
	DeleteBookListener(BookInfoActivity activity, Book book) {
		this.activity = activity;
		this.book = book;
	}
	@Override
	public void onClick(View v) {
		// With a null book nothing is reloaded or deleted, but the reader is still launched below.
		if (book != null) {
			book.reloadInfoFromFile();
			activity.setBook(book);
			activity.bookMissing = false;
			
                // Numbered files are deleted in order until the first missing one
                int i = 0;
                // Indices 0, 1, 2 and so on are tried until a path does not exist. For example, if
                // cache files 0 and 1 exist but 2 does not, two files are deleted and any file 3
                // is left in place.
                while ( true )
                {
                    String file = activity.cachePath(i,book.getId());
                    File f = new File(file);
                    if (f.exists() )
                    {
                        f.delete();
                        System.out.println("---del cache ---:"+file);
                        i++;
                    }
                    else
                        break;
                }

                // The index is reset so link files are also scanned from 0 with the same
                // stop-at-first-gap rule.
                i = 0;
                while ( true )
                {
                    String file = activity.linksPath(i,book.getId());
                    File f = new File(file);
                    if (f.exists() )
                    {
                        f.delete();
                        System.out.println("---del links ---:"+file);
                        i++;
                    }
                    else
                        break;
                }

                // Only one info file and one tree file per book are checked. The info path is
                // built from the Book itself, while the others use only its id.
                File f = new File(activity.infoFilePath(book));
                if (f.exists())
                {
                    f.delete();
                    System.out.println("---del info ---:");
                }
                
                f = new File(activity.treeFilePath(book.getId()));
                if (f.exists())
                {
                    f.delete();
                    System.out.println("---del tree ---:");
                }

                // Image files follow the same numbering scan, reusing f from the tree-file step.
                i = 0;
                while ( true )
                {
                    String file = activity.imagePath(i,book.getId());
                    f = new File(file);
                    if (f.exists() )
                    {
                        f.delete();
                        System.out.println("---del img ---:"+file);
                        i++;
                    }
                    else
                        break;
                }
		}

			// The path comes from CurrentBookHolder, not from this listener's book. CLEAR_TOP
			// closes activities stacked above an existing reader instance in the task.
			final Intent intent = new Intent(
				activity.getApplicationContext(),
				Flybook.class
			).setAction(
				Intent.ACTION_VIEW
			).putExtra(
				"BookPath",
				CurrentBookHolder.getCurrentBook().getPath()
			).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			activity.startActivity(intent);
		
	}
}
