/*
 * Fills a list from the open book's TOCTree through TreeAdapter. A tap reaches toggleGroup; when
 * the node is not toggled, openTOCEntry moves the reader to the entry and finishes the activity.
 */
package org.geometerplus.android.fbreader;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.geometerplus.fbreader.bookmodel.ParagraphPosition;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.TextPosition;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * The open book's table of contents; a chapter with sub-chapters opens and closes, any other goes to its paragraph.
 */
public class TOCActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ReaderApp fbreader = ReaderApp.Instance();
		new TOCAdapter(getListView(), fbreader.Model.TOCTree);
	}

	void openTOCEntry(TOCTree tree) {
		final ParagraphPosition position = tree.getPosition();
		if (position != null) {
			final ReaderApp fbreader = ReaderApp.Instance();
			// Only the paragraph is known, so element and char are 0, which means the jump lands
			// at the paragraph's start.
			fbreader.gotoPosition(new TextPosition(position.paragraphIndex, 0, 0));
		}
		// This finishes even when the entry has no position, so a tap on such an entry just closes
		// the list.
		finish();
	}

	private final class TOCAdapter extends TreeAdapter {
		TOCAdapter(ListView listView, TOCTree root) {
			super(listView, root);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one, and inflates toc_tree_item only
			// otherwise.
			final View view = convertView != null ? convertView :
				LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_tree_item, parent, false);
			final TOCTree tree = (TOCTree) getItem(position);
			((TextView) view.findViewById(R.id.toc_tree_item_text)).setText(tree.getId());
			updateIcon((ImageView) view.findViewById(R.id.toc_tree_item_icon), tree);
			return view;
		}

		@Override
		protected boolean toggleGroup(ZLTree<?> node) {
			// When the base class does not toggle the node, the node is opened as an entry
			// instead. Returning true reports every tap as handled.
			if (!super.toggleGroup(node)) {
				openTOCEntry((TOCTree) node);
			}
			return true;
		}
	}
}
