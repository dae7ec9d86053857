/*
 * Builds a book's text as encoded entries in char blocks and saves it, with per-paragraph tables
 * and image entries, to the cache, or reads the tables back. createParagraph records where a
 * paragraph's first entry goes, and each add method appends an entry through getDataBlock.
 * setLinkCount finishes the main model's cache. loadCache restores the tables, while the blocks
 * stay on disk until paragraph iterators ask for them.
 */
package org.geometerplus.zlibrary.text.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.zlibrary.core.image.ImageMap;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;

/**
 * A text model whose entries are kept in char blocks in the cache folder:
 * "<bookId>-<n>.<extension><suffix>" holds the entries, "<bookId>.info<suffix>" (main model
 * only) the paragraph tables, and "<bookId>-<n>.img<suffix>" one image each. The info file is
 * written last, so its presence means the cache is whole.
 */
public final class CachedTextModel implements ZLTextModel {
	private static final int INFO_VERSION = 1;

	private final String myId;
	private final String myLanguage;
	final ImageMap myImages;
	private final String myDirectoryName;
	private final String myBookId;
	private final CachedCharStorage myStorage;

	private int myParagraphsNumber;
	/**
	 * Block number and offset of each paragraph's first entry, its entry count, and the running
	 * total of text chars through that paragraph; all four arrays share one length.
	 */
	int[] myStartEntryIndices;
	int[] myStartEntryOffsets;
	int[] myParagraphLengths;
	int[] myTextSizes;

	/**
	 * The block being filled and the next free char in it; null until the first entry, and again
	 * after loadCache.
	 */
	private char[] myCurrentData;
	private int myCurrentDataOffset;
	private int myLinkCount;
	private final ArrayList<String> myImageEntries = new ArrayList<String>();

	public CachedTextModel(String id, String language, int arraySize, int dataBlockSize, String directoryName, String fileExtension, ImageMap images, String bookId, String subfile) {
		myId = id;
		myLanguage = language;
		myImages = images;
		myDirectoryName = directoryName;
		myBookId = bookId;
		myStorage = new CachedCharStorage(dataBlockSize, directoryName, fileExtension, bookId, subfile);
		myStartEntryIndices = new int[arraySize];
		myStartEntryOffsets = new int[arraySize];
		myParagraphLengths = new int[arraySize];
		myTextSizes = new int[arraySize];
	}

	public String getId() {
		return myId;
	}

	public String getLanguage() {
		return myLanguage;
	}

	public int getParagraphsNumber() {
		return myParagraphsNumber;
	}

	public ZLTextParagraph getParagraph(int index) {
		return new ZLTextParagraph(this, index);
	}

	char[] block(int index) {
		return myStorage.block(index);
	}

	public int getTextLength() {
		return myParagraphsNumber > 0 ? myTextSizes[myParagraphsNumber - 1] : 0;
	}

	private void extend() {
		// Doubling plus one lets an initial size of 0 grow too.
		final int size = myStartEntryIndices.length * 2 + 1;
		myStartEntryIndices = Arrays.copyOf(myStartEntryIndices, size);
		myStartEntryOffsets = Arrays.copyOf(myStartEntryOffsets, size);
		myParagraphLengths = Arrays.copyOf(myParagraphLengths, size);
		myTextSizes = Arrays.copyOf(myTextSizes, size);
	}

	/**
	 * Room for an entry of length chars; a full block is written out and a new one started.
	 */
	private char[] getDataBlock(int length) {
		// An entry is never split. If it does not fit, the old block goes to disk first, since
		// flush writes only the last block, and a new zero-filled block at least as long as the
		// entry is started.
		if (myCurrentData == null || myCurrentDataOffset + length > myCurrentData.length) {
			if (myCurrentData != null) {
				myStorage.flush();
			}
			myCurrentData = myStorage.createNewArray(length);
			myCurrentDataOffset = 0;
		}
		return myCurrentData;
	}

	public void createParagraph(byte kind) {
		final int index = myParagraphsNumber++;
		if (index == myStartEntryIndices.length) {
			extend();
		}
		// Makes sure a block with a free char exists, so the recorded start is valid. If the first
		// entry then needs a new block, the iterator reads the zero left here and moves on.
		// Example: block size 100 and offset 98, then addText of 5 needs 8 chars and starts the
		// next block.
		getDataBlock(1);
		myStartEntryIndices[index] = myStorage.size() - 1;
		myStartEntryOffsets[index] = myCurrentDataOffset;
		myParagraphLengths[index] = 0;
		// Running total: paragraphs of 5 and 3 text chars give sizes 5 and 8, and getTextLength
		// returns 8.
		myTextSizes[index] = index > 0 ? myTextSizes[index - 1] : 0;
	}

	public void addText(char[] text, int offset, int length) {
		if (length == 0 || myParagraphsNumber == 0) {
			return;
		}
		// Entry layout: the type, the high and low 16 bits of the length, then the chars. A length
		// of 70000 is stored as 1 and 4464.
		final char[] block = getDataBlock(length + 3);
		int blockOffset = myCurrentDataOffset;
		block[blockOffset++] = (char)ZLTextParagraph.Entry.TEXT;
		block[blockOffset++] = (char)(length >> 16);
		block[blockOffset++] = (char)length;
		System.arraycopy(text, offset, block, blockOffset, length);
		myCurrentDataOffset = blockOffset + length;
		++myParagraphLengths[myParagraphsNumber - 1];
		myTextSizes[myParagraphsNumber - 1] += length;
	}

	public void addControl(byte kind, boolean isStart) {
		if (myParagraphsNumber == 0) {
			return;
		}
		final char[] block = getDataBlock(2);
		block[myCurrentDataOffset++] = (char)ZLTextParagraph.Entry.CONTROL;
		// Kind goes in the low 8 bits and the start flag in bit 8, so kind 5 starting gives 0x105.
		block[myCurrentDataOffset++] = (char)((kind & 0xFF) | (isStart ? 0x100 : 0));
		++myParagraphLengths[myParagraphsNumber - 1];
	}

	public void addHyperlinkControl(byte kind, byte hyperlinkType, String label) {
		if (myParagraphsNumber == 0) {
			return;
		}
		if (label == null) {
			label = "";
		}
		final char[] block = getDataBlock(3 + label.length());
		block[myCurrentDataOffset++] = (char)ZLTextParagraph.Entry.HYPERLINK_CONTROL;
		// Kind goes in the low byte and the hyperlink type in the high byte, then the label length
		// in one char and then the label; a null label is stored as empty.
		block[myCurrentDataOffset++] = (char)((kind & 0xFF) | ((hyperlinkType & 0xFF) << 8));
		block[myCurrentDataOffset++] = (char)label.length();
		label.getChars(0, label.length(), block, myCurrentDataOffset);
		myCurrentDataOffset += label.length();
		++myParagraphLengths[myParagraphsNumber - 1];
	}

	public void addImage(String id, short vOffset, boolean isCover) {
		if (myParagraphsNumber == 0 || id == null) {
			return;
		}
		// Layout: type, vertical offset, cover flag (1 or 0), id length, then the id chars. The id
		// is also noted once in the image entry list.
		final char[] block = getDataBlock(4 + id.length());
		block[myCurrentDataOffset++] = (char)ZLTextParagraph.Entry.IMAGE;
		block[myCurrentDataOffset++] = (char)vOffset;
		block[myCurrentDataOffset++] = (char)(isCover ? 1 : 0);
		block[myCurrentDataOffset++] = (char)id.length();
		id.getChars(0, id.length(), block, myCurrentDataOffset);
		myCurrentDataOffset += id.length();
		++myParagraphLengths[myParagraphsNumber - 1];
		if (!myImageEntries.contains(id)) {
			myImageEntries.add(id);
		}
	}

	public void addImageEntry(String name) {
		if (!myImageEntries.contains(name)) {
			myImageEntries.add(name);
		}
	}

	public void clearImageEntries() {
		myImageEntries.clear();
	}

	private String infoFilePath() {
		return myDirectoryName + "/" + myBookId + ".info" + Paths.cacheFileSuffix();
	}

	private String imageFilePath(int index) {
		return myDirectoryName + "/" + myBookId + "-" + index + ".img" + Paths.cacheFileSuffix();
	}

	private String imageDataPath(int index) {
		return myDirectoryName + "/" + myBookId + "-" + index + ".imgdata" + Paths.cacheFileSuffix();
	}

	public void setLinkCount(int count) {
		myLinkCount = count;
		// Only the main model, which has a null id, writes files; a footnote model just keeps the
		// count.
		if (myId != null) {
			return;
		}
		// The last block is not on disk yet, since getDataBlock flushes a block only when it
		// starts the next one.
		myStorage.flush();
		try {
			saveImages();
			final DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(infoFilePath())));
			try {
				// Layout: version, paragraph count, block count and link count, then four ints per
				// paragraph in table order.
				stream.writeInt(INFO_VERSION);
				stream.writeInt(myParagraphsNumber);
				stream.writeInt(myStorage.size());
				stream.writeInt(myLinkCount);
				for (int i = 0; i < myParagraphsNumber; ++i) {
					stream.writeInt(myStartEntryIndices[i]);
					stream.writeInt(myStartEntryOffsets[i]);
					stream.writeInt(myParagraphLengths[i]);
					stream.writeInt(myTextSizes[i]);
				}
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One entry file per image: file path, MIME type, image id and entry name on four lines. An
	 * image that is not a file of its own is copied next to the entry file.
	 */
	private void saveImages() throws IOException {
		if (myImages == null) {
			return;
		}
		// index advances only for saved images, so the entry files are numbered without gaps; an
		// image with neither a file nor a stream is skipped.
		int index = 0;
		for (Map.Entry<String,ZLImage> entry : myImages.entrySet()) {
			final ZLImage image = entry.getValue();
			String path = image instanceof ZLFileImage ? ((ZLFileImage)image).getFile().getPath() : null;
			if (path == null) {
				final InputStream input = image.getInputStream();
				if (input == null) {
					continue;
				}
				path = imageDataPath(index);
				final OutputStream output = new FileOutputStream(path);
				try {
					final byte[] buffer = new byte[8192];
					for (int count; (count = input.read(buffer)) > 0; ) {
						output.write(buffer, 0, count);
					}
				} finally {
					output.close();
					input.close();
				}
			}
			final String mimeType = image instanceof ZLStreamImage ? ((ZLStreamImage)image).getMimeType() : null;
			// Written in UTF-16LE. A missing MIME type is written as image/auto, and the map key
			// fills both the id line and the name line.
			final Writer writer = new OutputStreamWriter(new FileOutputStream(imageFilePath(index)), "UTF-16LE");
			try {
				writer.write(path + "\n" + (mimeType != null ? mimeType : "image/auto") + "\n" + entry.getKey() + "\n" + entry.getKey());
			} finally {
				writer.close();
			}
			++index;
		}
	}

	public int getLinkCount() {
		return myLinkCount;
	}

	public void loadCache() throws IOException {
		final DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(infoFilePath())));
		try {
			// A file of another layout version is refused with an IOException.
			if (stream.readInt() != INFO_VERSION) {
				throw new IOException("unknown cache version");
			}
			final int paragraphsNumber = stream.readInt();
			final int blocks = stream.readInt();
			myLinkCount = stream.readInt();
			// Kept at 0 until every table row is read, so a read that fails part way leaves no
			// paragraphs visible.
			myParagraphsNumber = 0;
			while (myStartEntryIndices.length < paragraphsNumber) {
				extend();
			}
			for (int i = 0; i < paragraphsNumber; ++i) {
				myStartEntryIndices[i] = stream.readInt();
				myStartEntryOffsets[i] = stream.readInt();
				myParagraphLengths[i] = stream.readInt();
				myTextSizes[i] = stream.readInt();
			}
			myParagraphsNumber = paragraphsNumber;
			// Blocks are only declared here; each is read from its file when an iterator first
			// needs it. Clearing myCurrentData makes the next append start a fresh block.
			myStorage.setSize(blocks);
			myCurrentData = null;
		} finally {
			stream.close();
		}
	}
}
