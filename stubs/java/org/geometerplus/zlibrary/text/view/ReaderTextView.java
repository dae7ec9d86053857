// Stand-in for the text renderer: a plain renderer that lays the text model's
// paragraphs out into pages and draws them with Canvas.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

/**
 * The reading view: the text model laid out in pages of the widget's size, the current page, the
 * selection, the highlighted range and the search hits.
 */
public final class ReaderTextView {
	public static final String NIGHT_PROFILE = "defaultDark";
	static final int MARGIN = 12;

	private final ZLStringOption myColorProfileOption;
	private final ZLIntegerOption myFontSizeOption;
	private ZLTextModel myModel;
	private final HashMap<Integer,List<TextElement>> myElements = new HashMap<Integer,List<TextElement>>();

	private int myWidth = 480;
	private int myHeight = 800;
	private int myLaidOutFontSize = -1;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** One piece of a line: characters [from, to) of element index. */
	static final class Piece {
		final int element, from, to;
		final float x, width;
		Piece(int element, int from, int to, float x, float width) {
			this.element = element;
			this.from = from;
			this.to = to;
			this.x = x;
			this.width = width;
		}
	}

	static final class Line {
		final int paragraph;
		final ArrayList<Piece> pieces = new ArrayList<Piece>();
		int y;
		Line(int paragraph) {
			this.paragraph = paragraph;
		}
	}

	static final class Page {
		final ArrayList<Line> lines = new ArrayList<Line>();
		int paragraph, element, charIndex;
	}

	private ArrayList<Page> myPages;
	private int myCurrentPage;
	private TextPosition myPendingPosition;

	private TextPosition mySelectionStart, mySelectionEnd;
	private ElementRegion mySelectedRegion;
	private TextPosition myHighlightStart, myHighlightEnd;
	private TextPosition mySavedPosition;

	/** Search hits: {paragraph, first word, last word}. */
	private final ArrayList<int[]> myHits = new ArrayList<int[]>();
	private int myCurrentHit = -1;

	public ReaderTextView(ZLStringOption colorProfileOption, ZLIntegerOption fontSizeOption) {
		myColorProfileOption = colorProfileOption;
		myFontSizeOption = fontSizeOption;
	}

	public ZLTextModel getModel() {
		return myModel;
	}

	public void setModel(ZLTextModel model) {
		myModel = model;
		myElements.clear();
		myPages = null;
		myCurrentPage = 0;
		myPendingPosition = null;
		mySelectionStart = mySelectionEnd = null;
		mySelectedRegion = null;
		myHighlightStart = myHighlightEnd = null;
		mySavedPosition = null;
		clearFindResults();
	}

	int paragraphsNumber() {
		return myModel != null ? myModel.getParagraphsNumber() : 0;
	}

	/**
	 * The words and images of a paragraph; a CJK character makes a word of its own.
	 */
	List<TextElement> elements(int index) {
		List<TextElement> list = myElements.get(index);
		if (list == null) {
			list = new ArrayList<TextElement>();
			if (myModel != null && index >= 0 && index < myModel.getParagraphsNumber()) {
				final StringBuilder word = new StringBuilder();
				boolean space = false;
				Hyperlink link = null;
				byte linkKind = 0;
				for (ZLTextParagraph.EntryIterator it = myModel.getParagraph(index).iterator(); it.next(); ) {
					switch (it.getType()) {
						case ZLTextParagraph.Entry.TEXT: {
							final char[] data = it.getTextData();
							final int end = it.getTextOffset() + it.getTextLength();
							for (int i = it.getTextOffset(); i < end; ++i) {
								final char ch = data[i];
								if (Character.isWhitespace(ch) || ch == '\u3000') {
									flush(word, list, link, space);
									space = true;
								} else if (isIdeograph(ch)) {
									space = flush(word, list, link, space);
									list.add(new TextWord(String.valueOf(ch), link, space));
									space = false;
								} else {
									word.append(ch);
								}
							}
							break;
						}
						case ZLTextParagraph.Entry.HYPERLINK_CONTROL:
							space = flush(word, list, link, space);
							link = new Hyperlink(it.getHyperlinkType(), it.getHyperlinkId());
							linkKind = it.getControlKind();
							break;
						case ZLTextParagraph.Entry.CONTROL:
							if (link != null && !it.getControlIsStart() && it.getControlKind() == linkKind) {
								space = flush(word, list, link, space);
								link = null;
							}
							break;
						case ZLTextParagraph.Entry.IMAGE: {
							space = flush(word, list, link, space);
							final ZLImage image = it.getImage();
							list.add(new ImageElement(image != null ? image.getUri() : null));
							break;
						}
					}
				}
				space = flush(word, list, link, space);
			}
			myElements.put(index, list);
		}
		return list;
	}

	/**
	 * Ends the word being read; returns whether a space is still due before the next one.
	 */
	private static boolean flush(StringBuilder word, List<TextElement> list, Hyperlink link, boolean space) {
		if (word.length() > 0) {
			list.add(new TextWord(word.toString(), link, space));
			word.setLength(0);
			return false;
		}
		return space;
	}

	private static boolean isIdeograph(char ch) {
		final Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
			|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
			|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
			|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
	}

	private boolean isNight() {
		return NIGHT_PROFILE.equals(myColorProfileOption.getValue());
	}

	public int getFontSize() {
		return myFontSizeOption.getValue();
	}

	/**
	 * Drops the layout; the next use lays the text out again (after a font or size change).
	 */
	public void clearCaches() {
		keepPlace();
		myPages = null;
	}

	/**
	 * Remembers the start of the page, to find it again in the next layout.
	 */
	private void keepPlace() {
		if (myPages != null && myPendingPosition == null) {
			final Page page = myPages.get(myCurrentPage);
			myPendingPosition = new TextPosition(page.paragraph, page.element, page.charIndex);
		}
	}

	public void setSize(int width, int height) {
		if (width > 0 && height > 0 && (width != myWidth || height != myHeight)) {
			clearCaches();
			myWidth = width;
			myHeight = height;
		}
	}

	private int lineHeight() {
		return (int)(getFontSize() * 1.4f) + 1;
	}

	private ArrayList<Page> pages() {
		if (myPages == null || myLaidOutFontSize != getFontSize()) {
			keepPlace();
			layout();
			if (myPendingPosition != null) {
				myCurrentPage = pageOf(myPendingPosition);
				myPendingPosition = null;
			}
		}
		return myPages;
	}

	private void layout() {
		myLaidOutFontSize = getFontSize();
		myPaint.setTextSize(myLaidOutFontSize);
		myCharWidths.clear();
		final float space = myPaint.measureText(" ");
		final float maxWidth = Math.max(myWidth - 2 * MARGIN, 10);
		final int lineHeight = lineHeight();
		final int linesPerPage = Math.max((myHeight - 2 * MARGIN) / lineHeight, 1);
		final ArrayList<Page> pages = new ArrayList<Page>();
		Page page = null;
		final int count = paragraphsNumber();
		for (int p = 0; p < count; ++p) {
			final List<TextElement> list = elements(p);
			Line line = new Line(p);
			float x = 0;
			final ArrayList<Line> lines = new ArrayList<Line>();
			lines.add(line);
			for (int e = 0; e < list.size(); ++e) {
				final TextElement element = list.get(e);
				final String data = element instanceof TextWord ? ((TextWord)element).Data : "[]";
				final boolean spaceBefore = element instanceof TextWord && ((TextWord)element).spaceBefore;
				int from = 0;
				while (from < data.length()) {
					final float gap = (x > 0 && from == 0 && spaceBefore) ? space : 0;
					int to = data.length();
					float width = to - from == 1 ? charWidth(data.charAt(from)) : myPaint.measureText(data, from, to);
					if (x + gap + width > maxWidth) {
						if (x > 0) {
							line = new Line(p);
							lines.add(line);
							x = 0;
							continue;
						}
						while (to - from > 1 && width > maxWidth) {
							--to;
							width = myPaint.measureText(data, from, to);
						}
					}
					final float start = x + gap;
					line.pieces.add(new Piece(e, from, to, start, width));
					x = start + width;
					from = to;
				}
			}
			for (Line l : lines) {
				if (page == null || page.lines.size() >= linesPerPage) {
					page = new Page();
					page.paragraph = l.paragraph;
					if (!l.pieces.isEmpty()) {
						page.element = l.pieces.get(0).element;
						page.charIndex = l.pieces.get(0).from;
					}
					pages.add(page);
				}
				l.y = MARGIN + (page.lines.size() + 1) * lineHeight - lineHeight / 4;
				page.lines.add(l);
			}
		}
		if (pages.isEmpty()) {
			pages.add(new Page());
		}
		myPages = pages;
		if (myCurrentPage >= pages.size()) {
			myCurrentPage = pages.size() - 1;
		}
	}

	/** Widths of single characters at the laid-out font size (most CJK words are one). */
	private final HashMap<Character,Float> myCharWidths = new HashMap<Character,Float>();

	private float charWidth(char ch) {
		Float width = myCharWidths.get(ch);
		if (width == null) {
			width = myPaint.measureText(String.valueOf(ch));
			myCharWidths.put(ch, width);
		}
		return width;
	}

	private int pageOf(TextPosition position) {
		final ArrayList<Page> pages = myPages;
		int found = 0;
		for (int i = 0; i < pages.size(); ++i) {
			final Page page = pages.get(i);
			if (position.compareTo(page.paragraph, page.element, page.charIndex) >= 0) {
				found = i;
			} else {
				break;
			}
		}
		return found;
	}

	public PagePosition getPagePosition() {
		return new PagePosition(pages().isEmpty() ? 0 : myCurrentPage + 1, pages().size());
	}

	public WordCursor getStartCursor() {
		final Page page = pages().get(myCurrentPage);
		return new WordCursor(new ParagraphCursor(this, page.paragraph), page.element, page.charIndex);
	}

	/**
	 * The place just after the last character of the page.
	 */
	public WordCursor getEndCursor() {
		final Page page = pages().get(myCurrentPage);
		if (page.lines.isEmpty()) {
			return getStartCursor();
		}
		final Line last = page.lines.get(page.lines.size() - 1);
		final ParagraphCursor paragraph = new ParagraphCursor(this, last.paragraph);
		if (last.pieces.isEmpty()) {
			return new WordCursor(paragraph, paragraph.elements.size(), 0);
		}
		final Piece piece = last.pieces.get(last.pieces.size() - 1);
		final TextElement element = paragraph.elements.get(piece.element);
		final int length = element instanceof TextWord ? ((TextWord)element).Length : 2;
		return piece.to >= length
			? new WordCursor(paragraph, piece.element + 1, 0)
			: new WordCursor(paragraph, piece.element, piece.to);
	}

	public boolean canTurnPage(boolean forward) {
		return forward ? myCurrentPage + 1 < pages().size() : myCurrentPage > 0;
	}

	public void turnPage(boolean forward) {
		if (canTurnPage(forward)) {
			myCurrentPage += forward ? 1 : -1;
			mySelectedRegion = null;
		}
	}

	public void gotoHome() {
		pages();
		myCurrentPage = 0;
	}

	/**
	 * Page numbers start at 1; a number past the end goes to the last page.
	 */
	public void gotoPage(int page) {
		final int total = pages().size();
		myCurrentPage = Math.max(0, Math.min(page, total) - 1);
	}

	public void gotoPosition(TextPosition position) {
		if (position == null) {
			return;
		}
		if (myPages == null) {
			myPendingPosition = position;
		} else {
			myCurrentPage = pageOf(position);
		}
	}

	public void gotoPosition(int paragraph, int element, int charIndex) {
		gotoPosition(new TextPosition(paragraph, element, charIndex));
	}

	/**
	 * Keeps the place left by a jump, to come back to it (the cancel list's "return" entry).
	 */
	public void savePosition(TextPosition position) {
		mySavedPosition = position;
	}

	public TextPosition getSavedPosition() {
		return mySavedPosition;
	}

	public void highlight(TextPosition from, TextPosition to) {
		myHighlightStart = from;
		myHighlightEnd = to;
	}

	public void clearHighlighting() {
		myHighlightStart = myHighlightEnd = null;
	}

	/* Selection. */

	public ElementRegion getSelectedRegion() {
		return mySelectedRegion;
	}

	public void hideSelectedRegion() {
		mySelectedRegion = null;
	}

	public boolean isSelectionEmpty() {
		return mySelectionStart == null;
	}

	public void clearSelection() {
		mySelectionStart = mySelectionEnd = null;
	}

	/**
	 * Selects the words from one place to another (both included).
	 */
	public void select(TextPosition from, TextPosition to) {
		if (from.compareTo(to.ParagraphIndex, to.ElementIndex, to.CharIndex) > 0) {
			final TextPosition swap = from;
			from = to;
			to = swap;
		}
		mySelectionStart = from;
		mySelectionEnd = to;
	}

	public String getSelectedText() {
		if (mySelectionStart == null) {
			return "";
		}
		final StringBuilder buffer = new StringBuilder();
		for (int p = mySelectionStart.ParagraphIndex; p <= mySelectionEnd.ParagraphIndex; ++p) {
			final List<TextElement> list = elements(p);
			final int first = p == mySelectionStart.ParagraphIndex ? mySelectionStart.ElementIndex : 0;
			final int last = p == mySelectionEnd.ParagraphIndex ? Math.min(mySelectionEnd.ElementIndex, list.size() - 1) : list.size() - 1;
			if (p > mySelectionStart.ParagraphIndex) {
				buffer.append('\n');
			}
			for (int e = first; e <= last; ++e) {
				if (list.get(e) instanceof TextWord) {
					final TextWord word = (TextWord)list.get(e);
					if (word.spaceBefore && e > first) {
						buffer.append(' ');
					}
					buffer.append(word.Data);
				}
			}
		}
		return buffer.toString();
	}

	public TextPosition getSelectionStart() {
		return mySelectionStart;
	}

	public int getSelectionStartY() {
		final int[] ys = selectionYs();
		return ys != null ? ys[0] : 0;
	}

	public int getSelectionEndY() {
		final int[] ys = selectionYs();
		return ys != null ? ys[1] : 0;
	}

	private int[] selectionYs() {
		if (mySelectionStart == null) {
			return null;
		}
		int top = -1, bottom = -1;
		final int lineHeight = lineHeight();
		for (Line line : pages().get(myCurrentPage).lines) {
			for (Piece piece : line.pieces) {
				if (isSelected(line.paragraph, piece.element)) {
					if (top < 0) {
						top = line.y - lineHeight + lineHeight / 4;
					}
					bottom = line.y + lineHeight / 4;
				}
			}
		}
		return top < 0 ? null : new int[] { top, bottom };
	}

	private boolean isSelected(int paragraph, int element) {
		return mySelectionStart != null
			&& mySelectionStart.compareTo(paragraph, element, 0) <= 0
			&& mySelectionEnd.compareTo(paragraph, element, 0) >= 0;
	}

	private boolean isHighlighted(int paragraph, int element) {
		return myHighlightStart != null
			&& myHighlightStart.compareTo(paragraph, element, 0) <= 0
			&& myHighlightEnd.compareTo(paragraph, element, 0) >= 0;
	}

	private boolean isHit(int paragraph, int element) {
		for (int[] hit : myHits) {
			if (hit[0] == paragraph && element >= hit[1] && element <= hit[2]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The word under a point of the page, or null.
	 */
	public TextPosition positionAt(int x, int y) {
		final int lineHeight = lineHeight();
		for (Line line : pages().get(myCurrentPage).lines) {
			if (y >= line.y - lineHeight + lineHeight / 4 && y < line.y + lineHeight / 4) {
				for (Piece piece : line.pieces) {
					if (x >= MARGIN + piece.x && x < MARGIN + piece.x + piece.width) {
						return new TextPosition(line.paragraph, piece.element, 0);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Makes the hyperlink under a point the selected region; true if there was one.
	 */
	public boolean selectRegionAt(int x, int y) {
		final TextPosition position = positionAt(x, y);
		mySelectedRegion = null;
		if (position != null) {
			final TextElement element = elements(position.ParagraphIndex).get(position.ElementIndex);
			if (element instanceof TextWord && ((TextWord)element).hyperlink != null) {
				mySelectedRegion = new ElementRegion(new HyperlinkElement(((TextWord)element).hyperlink));
			} else if (element instanceof RegionElement) {
				mySelectedRegion = new ElementRegion((RegionElement)element);
			}
		}
		return mySelectedRegion != null;
	}

	/* Search. */

	/**
	 * Finds the pattern (ignoring case) in all paragraphs, goes to the first hit and returns the
	 * number of hits.
	 */
	public int search(String pattern) {
		clearFindResults();
		if (pattern == null || pattern.length() == 0) {
			return 0;
		}
		pattern = pattern.toLowerCase();
		final int count = paragraphsNumber();
		for (int p = 0; p < count; ++p) {
			final List<TextElement> list = elements(p);
			final StringBuilder text = new StringBuilder();
			final ArrayList<Integer> owners = new ArrayList<Integer>();
			for (int e = 0; e < list.size(); ++e) {
				if (list.get(e) instanceof TextWord) {
					final TextWord word = (TextWord)list.get(e);
					if (word.spaceBefore && text.length() > 0) {
						text.append(' ');
						owners.add(e);
					}
					final String lower = word.Data.toLowerCase();
					text.append(lower);
					for (int i = 0; i < lower.length(); ++i) {
						owners.add(e);
					}
				}
			}
			for (int at = text.indexOf(pattern); at >= 0; at = text.indexOf(pattern, at + pattern.length())) {
				myHits.add(new int[] { p, owners.get(at), owners.get(at + pattern.length() - 1) });
			}
		}
		if (!myHits.isEmpty()) {
			gotoHit(0);
		}
		return myHits.size();
	}

	public boolean canFindNext() {
		return myCurrentHit >= 0 && myCurrentHit + 1 < myHits.size();
	}

	public boolean canFindPrevious() {
		return myCurrentHit > 0;
	}

	private void gotoHit(int index) {
		myCurrentHit = index;
		gotoPosition(new TextPosition(myHits.get(index)[0], myHits.get(index)[1], 0));
	}

	public void findNext() {
		if (canFindNext()) {
			gotoHit(myCurrentHit + 1);
		}
	}

	public void findPrevious() {
		if (canFindPrevious()) {
			gotoHit(myCurrentHit - 1);
		}
	}

	public void clearFindResults() {
		myHits.clear();
		myCurrentHit = -1;
	}

	/* Drawing. */

	public void paint(Canvas canvas, int width, int height) {
		setSize(width, height);
		canvas.drawColor(isNight() ? 0xFF000000 : 0xFFFFFFFF);
		if (myModel == null) {
			return;
		}
		final Page page = pages().get(myCurrentPage);
		myPaint.setTextSize(getFontSize());
		final int lineHeight = lineHeight();
		final Paint back = new Paint();
		for (Line line : page.lines) {
			final List<TextElement> list = elements(line.paragraph);
			for (Piece piece : line.pieces) {
				final TextElement element = list.get(piece.element);
				final float left = MARGIN + piece.x;
				final int top = line.y - lineHeight + lineHeight / 4;
				int mark = 0;
				if (isSelected(line.paragraph, piece.element)) {
					mark = 0xFF8AB4F8;
				} else if (isHit(line.paragraph, piece.element)) {
					mark = 0xFFFFA040;
				} else if (isHighlighted(line.paragraph, piece.element)) {
					mark = 0xFFFFFF60;
				}
				if (mark != 0) {
					back.setColor(mark);
					canvas.drawRect(left, top, left + piece.width, top + lineHeight, back);
				}
				if (element instanceof TextWord) {
					final TextWord word = (TextWord)element;
					myPaint.setColor(word.hyperlink != null ? 0xFF2040E0 : (mark != 0 || !isNight() ? 0xFF000000 : 0xFFC0C0C0));
					myPaint.setUnderlineText(word.hyperlink != null);
					canvas.drawText(word.Data, piece.from, piece.to, left, line.y, myPaint);
				} else {
					back.setColor(0xFF808080);
					canvas.drawRect(left, top, left + piece.width, top + lineHeight, back);
				}
			}
		}
		myPaint.setUnderlineText(false);
	}
}
