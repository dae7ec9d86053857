/*
 * Reads one paragraph of a CachedTextModel back out of its char blocks. A paragraph is only a
 * model and an index. EntryIterator takes the paragraph's start block, offset and entry count from
 * the model's tables, decodes one entry per next() in the layout the model wrote, and keeps that
 * entry's fields for the getters. getText walks the iterator and joins the text entries.
 */
package org.geometerplus.zlibrary.text.model;

import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * One paragraph of a text model; iterator() walks its entries.
 */
public final class ZLTextParagraph {
	public interface Entry {
		byte TEXT = 1;
		byte IMAGE = 2;
		byte CONTROL = 3;
		byte HYPERLINK_CONTROL = 4;
	}

	public interface Kind {
		byte TEXT_PARAGRAPH = 0;
	}

	/**
	 * Hyperlink types.
	 */
	public static final byte INTERNAL_HYPERLINK = 1;
	public static final byte EXTERNAL_HYPERLINK = 2;

	private final CachedTextModel myModel;
	private final int myIndex;

	ZLTextParagraph(CachedTextModel model, int index) {
		myModel = model;
		myIndex = index;
	}

	public EntryIterator iterator() {
		return new EntryIterator();
	}

	/**
	 * The text entries of the paragraph, joined.
	 */
	public String getText() {
		final StringBuilder text = new StringBuilder();
		for (EntryIterator it = iterator(); it.next(); ) {
			if (it.getType() == Entry.TEXT) {
				text.append(it.getTextData(), it.getTextOffset(), it.getTextLength());
			}
		}
		return text.toString();
	}

	public final class EntryIterator {
		private int myCounter;
		private final int myLength;
		private int myBlockIndex;
		private int myOffset;
		private char[] myBlock;

		/**
		 * Fields of the last entry read; the fields of other entry types keep their earlier
		 * values.
		 */
		private byte myType;
		private char[] myTextData;
		private int myTextOffset;
		private int myTextLength;
		private byte myControlKind;
		private boolean myControlIsStart;
		private byte myHyperlinkType;
		private String myHyperlinkId;
		private String myImageId;

		EntryIterator() {
			myLength = myModel.myParagraphLengths[myIndex];
			myBlockIndex = myModel.myStartEntryIndices[myIndex];
			myOffset = myModel.myStartEntryOffsets[myIndex];
		}

		/**
		 * Moves to the next entry; false after the last one.
		 */
		public boolean next() {
			// Stops after the entry count recorded by the model, not at a marker.
			if (myCounter >= myLength) {
				return false;
			}
			if (myBlock == null) {
				myBlock = myModel.block(myBlockIndex);
			}
			// A free slot in a block is zero and no entry type is zero, so a zero or the end of
			// the block means the paragraph goes on at offset 0 of the next block.
			if (myOffset >= myBlock.length || myBlock[myOffset] == 0) {
				myBlock = myModel.block(++myBlockIndex);
				myOffset = 0;
			}
			final char[] data = myBlock;
			int offset = myOffset;
			myType = (byte)data[offset++];
			switch (myType) {
				case Entry.TEXT:
					// Rebuilds the length from its high and low halves. The text is not copied:
					// getTextData returns the block itself, with an offset.
					myTextLength = (data[offset] << 16) + data[offset + 1];
					offset += 2;
					myTextData = data;
					myTextOffset = offset;
					offset += myTextLength;
					break;
				case Entry.IMAGE: {
					// vertical offset and cover flag: not shown
					offset += 2;
					final int length = data[offset++];
					myImageId = new String(data, offset, length);
					offset += length;
					break;
				}
				case Entry.CONTROL:
					myControlKind = (byte)data[offset];
					// The low byte is the kind and bit 8 the start flag, so 0x105 reads as kind 5,
					// starting.
					myControlIsStart = (data[offset] & 0x100) != 0;
					++offset;
					break;
				case Entry.HYPERLINK_CONTROL: {
					myControlKind = (byte)data[offset];
					// Hyperlink entries are always starts; the type comes from the high byte.
					myControlIsStart = true;
					myHyperlinkType = (byte)(data[offset] >> 8);
					++offset;
					final int length = data[offset++];
					myHyperlinkId = new String(data, offset, length);
					offset += length;
					break;
				}
			}
			myOffset = offset;
			++myCounter;
			return true;
		}

		public byte getType() {
			return myType;
		}

		public char[] getTextData() {
			return myTextData;
		}

		public int getTextOffset() {
			return myTextOffset;
		}

		public int getTextLength() {
			return myTextLength;
		}

		public byte getControlKind() {
			return myControlKind;
		}

		public boolean getControlIsStart() {
			return myControlIsStart;
		}

		public byte getHyperlinkType() {
			return myHyperlinkType;
		}

		public String getHyperlinkId() {
			return myHyperlinkId;
		}

		public String getImageId() {
			return myImageId;
		}

		/**
		 * The image of an IMAGE entry, null when the book has no image of that id.
		 */
		public ZLImage getImage() {
			return myModel.myImages != null ? myModel.myImages.get(myImageId) : null;
		}
	}
}
