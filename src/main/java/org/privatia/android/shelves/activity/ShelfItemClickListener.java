/*
 * Opens the tapped book, reading its id and path from the BookViewHolder stored as the clicked
 * cell's tag and passing them to ShelvesActivity.callOpenBook.
 */
package org.privatia.android.shelves.activity;

import android.view.View;
import android.widget.AdapterView;

class ShelfItemClickListener implements AdapterView.OnItemClickListener {
    final ShelvesActivity activity;

    ShelfItemClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position and id are ignored, so every cell view must carry a BookViewHolder tag.
        ShelvesActivity.callOpenBook(activity,
                ((BookViewHolder) view.getTag()).bookId,
                ((BookViewHolder) view.getTag()).path);
    }
}
