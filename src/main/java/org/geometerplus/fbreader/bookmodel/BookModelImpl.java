package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.CachedCharStorage;

/**
 * Keeps the hyperlink labels as records in char blocks: label length, label, model id length,
 * model id, paragraph number as two chars. A block ends at a zero length.
 */
public abstract class BookModelImpl extends BookModel {
	protected CachedCharStorage myInternalHyperlinks;

	protected BookModelImpl(Book book) {
		super(book);
	}

	/**
	 * The first record of this label, or null.
	 */
	protected Label getLabelInternal(String id) {
		final int len = id.length();
		final int size = myInternalHyperlinks.size();
		for (int i = 0; i < size; ++i) {
			final char[] block = myInternalHyperlinks.block(i);
			if (block == null) {
				continue;
			}
			for (int offset = 0; offset < block.length; ) {
				final int labelLength = block[offset++];
				if (labelLength == 0) {
					break;
				}
				final int idLength = block[offset + labelLength];
				if (labelLength != len || !id.equals(new String(block, offset, labelLength))) {
					offset += labelLength + idLength + 3;
					continue;
				}
				offset += labelLength + 1;
				final String modelId = idLength > 0 ? new String(block, offset, idLength) : null;
				offset += idLength;
				final int paragraphNumber = (block[offset] << 16) + block[offset + 1];
				return new Label(modelId, paragraphNumber);
			}
		}
		return null;
	}
}
