package org.geometerplus.fbreader.bookmodel;

import java.nio.charset.CharsetDecoder;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

/**
 * Fills a book model: paragraphs of the current text model, the kinds (styles) that open every
 * paragraph, hyperlinks, images and the table of contents. A paragraph is made in the text model
 * with its first content, so a paragraph begun and ended empty leaves nothing.
 */
public abstract class BookReader {
	public final BookModel bookModel;

	private ZLTextModel myCurrentTextModel;
	private byte[] myKindStack = new byte[20];
	private int myKindStackSize;

	private boolean myTextParagraphOpen;
	private boolean myTextParagraphExists;
	private byte myParagraphKind;
	private final StringBuilder myTextBuffer = new StringBuilder();

	private TOCTree myCurrentContentsTree;
	private StringBuilder myContentsBuffer;

	private CharsetDecoder myByteDecoder;

	public BookReader(BookModel model) {
		bookModel = model;
		myCurrentContentsTree = model.TOCTree;
	}

	/**
	 * Directs the output into the main text model.
	 */
	public final void setMainTextModel() {
		myCurrentTextModel = bookModel.getTextModel();
	}

	/**
	 * Id of the text model written to: null for the main model (or none).
	 */
	public final String getCurrentTextModelId() {
		return myCurrentTextModel != null ? myCurrentTextModel.getId() : null;
	}

	/**
	 * Ends the open paragraph and stops the output.
	 */
	public final void unsetCurrentTextModel() {
		endParagraph();
		myCurrentTextModel = null;
	}

	public final void pushKind(byte kind) {
		if (myKindStackSize == myKindStack.length) {
			myKindStack = java.util.Arrays.copyOf(myKindStack, myKindStackSize * 2);
		}
		myKindStack[myKindStackSize++] = kind;
	}

	/**
	 * Returns false when no kind was pushed.
	 */
	public final boolean popKind() {
		if (myKindStackSize != 0) {
			--myKindStackSize;
			return true;
		}
		return false;
	}

	/**
	 * Begins a text paragraph.
	 */
	public final void beginParagraph() {
		beginParagraph(ZLTextParagraph.Kind.TEXT_PARAGRAPH);
	}

	public final void beginParagraph(byte kind) {
		endParagraph();
		if (myCurrentTextModel != null) {
			myTextParagraphOpen = true;
			myParagraphKind = kind;
		}
	}

	public final void endParagraph() {
		if (myTextParagraphExists) {
			flushTextBufferToParagraph();
		}
		myTextParagraphOpen = false;
		myTextParagraphExists = false;
	}

	/**
	 * Makes the open paragraph in the text model on its first content; false when no paragraph
	 * is open.
	 */
	private boolean paragraphExists() {
		if (!myTextParagraphExists && myTextParagraphOpen && myCurrentTextModel != null) {
			myCurrentTextModel.createParagraph(myParagraphKind);
			for (int i = 0; i < myKindStackSize; ++i) {
				myCurrentTextModel.addControl(myKindStack[i], true);
			}
			myTextParagraphExists = true;
		}
		return myTextParagraphExists;
	}

	private void flushTextBufferToParagraph() {
		if (myTextBuffer.length() > 0) {
			final char[] text = new char[myTextBuffer.length()];
			myTextBuffer.getChars(0, text.length, text, 0);
			myCurrentTextModel.addText(text, 0, text.length);
			myTextBuffer.setLength(0);
		}
	}

	/**
	 * Adds text to the open paragraph (and to an open contents entry). direct is not used.
	 */
	public final void addData(char[] data, int offset, int length, boolean direct) {
		if (length == 0) {
			return;
		}
		if (paragraphExists()) {
			myTextBuffer.append(data, offset, length);
		}
		if (myContentsBuffer != null) {
			myContentsBuffer.append(data, offset, length);
		}
	}

	public final void addData(char[] data) {
		addData(data, 0, data.length, false);
	}

	public final void addControl(byte kind, boolean start) {
		if (paragraphExists()) {
			flushTextBufferToParagraph();
			myCurrentTextModel.addControl(kind, start);
		}
	}

	/**
	 * Kind 37 links out of the book; other kinds (15, 16) point at a label inside it.
	 */
	public final void addHyperlinkControl(byte kind, String label) {
		if (paragraphExists()) {
			flushTextBufferToParagraph();
			myCurrentTextModel.addHyperlinkControl(kind, kind == 37 ? ZLTextParagraph.EXTERNAL_HYPERLINK : ZLTextParagraph.INTERNAL_HYPERLINK, label);
		}
	}

	/**
	 * Marks the open paragraph (or the next one) with the label.
	 */
	public final void addHyperlinkLabel(String label) {
		if (myCurrentTextModel != null) {
			int paragraphNumber = myCurrentTextModel.getParagraphsNumber();
			if (myTextParagraphExists) {
				--paragraphNumber;
			}
			bookModel.addHyperlinkLabel(label, myCurrentTextModel, paragraphNumber);
		}
	}

	public final void addImageReference(String id, short vOffset, boolean isCover) {
		if (paragraphExists()) {
			flushTextBufferToParagraph();
			myCurrentTextModel.addImage(id, vOffset, isCover);
		}
	}

	public final void addImage(String id, ZLImage image) {
		bookModel.addImage(id, image);
	}

	/**
	 * Opens a contents entry pointing at a paragraph of the main text model (-1: the next one).
	 * Entries opened before this one is ended become its children.
	 */
	public final void beginContentsParagraph(int referenceNumber) {
		final ZLTextModel textModel = bookModel.getTextModel();
		if (referenceNumber == -1) {
			referenceNumber = textModel.getParagraphsNumber();
		}
		if (myContentsBuffer != null) {
			myCurrentContentsTree.setId(myContentsBuffer.toString().trim());
			myContentsBuffer = null;
		}
		myCurrentContentsTree = new TOCTree(myCurrentContentsTree);
		myCurrentContentsTree.setPosition(textModel, referenceNumber);
		myContentsBuffer = new StringBuilder();
	}

	public final void addContentsData(char[] data) {
		if (myContentsBuffer != null) {
			myContentsBuffer.append(data);
		}
	}

	public final void endContentsParagraph() {
		final TOCTree tree = myCurrentContentsTree;
		if (myContentsBuffer != null) {
			tree.setId(myContentsBuffer.toString().trim());
			myContentsBuffer = null;
		}
		if (tree.parent != null) {
			myCurrentContentsTree = tree.parent;
		}
	}

	/**
	 * Ends the contents entry with a reference to a part of the book (a CHM page) kept as its
	 * title.
	 */
	public final void endContentsParagraph(String reference) {
		myCurrentContentsTree.setTitle(reference);
		endContentsParagraph();
	}

	/**
	 * The decoder of byte data (attribute values of a CHM page).
	 */
	public final void setByteDecoder(CharsetDecoder decoder) {
		myByteDecoder = decoder;
	}
}
