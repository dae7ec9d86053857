// Stand-in for MuPDF's native renderer MuPDFCore (libmupdf.so): reads the PDF through Apache PDFBox
// (page count, page sizes, page text with character boxes, search boxes, links) and draws a page
// plainly as its text on white.
package com.artifex.mupdf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class MuPDFCore {
	private final PDDocument doc;
	private final List<TextChar>[] chars;

	@SuppressWarnings("unchecked")
	public MuPDFCore(String filename) throws Exception {
		doc = PDDocument.load(new File(filename));
		chars = new List[doc.getNumberOfPages()];
	}

	/**
	 * Fixed to false in this stub; in MuPDF this is a native call that reports whether the library
	 * was built with JavaScript support, so callers that check it never take their JavaScript path
	 * here.
	 */
	public static boolean javascriptSupported() {
		return false;
	}

	public synchronized int countPages() {
		return doc.getNumberOfPages();
	}

	public synchronized PointF getPageSize(int page) {
		final PDRectangle box = doc.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	// The page's characters in reading order; ' ' between words and '\n' between lines carry no box.
	private synchronized List<TextChar> text(final int page) {
		if (chars[page] == null) {
			final List<TextChar> list = new ArrayList<TextChar>();
			try {
				final PDFTextStripper stripper = new PDFTextStripper() {
					@Override
					protected void writeString(String s, List<TextPosition> positions) {
						for (TextPosition p : positions) {
							for (char c : p.getUnicode().toCharArray()) {
								list.add(new TextChar(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
										p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj(), c));
							}
						}
					}

					@Override
					protected void writeWordSeparator() {
						list.add(new TextChar(0, 0, 0, 0, ' '));
					}

					@Override
					protected void writeLineSeparator() {
						list.add(new TextChar(0, 0, 0, 0, '\n'));
					}
				};
				stripper.setStartPage(page + 1);
				stripper.setEndPage(page + 1);
				stripper.writeText(doc, new StringWriter());
			} catch (IOException e) {
				e.printStackTrace();
			}
			chars[page] = list;
		}
		return chars[page];
	}

	private String string(List<TextChar> list) {
		final StringBuilder sb = new StringBuilder();
		for (TextChar c : list) {
			sb.append(c.c);
		}
		return sb.toString();
	}

	// The page as reflow HTML: one paragraph per text line inside the element "content".
	public synchronized byte[] html(int page) {
		final StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body><div id=\"content\">");
		for (String line : string(text(page)).split("\n")) {
			if (line.trim().length() > 0) {
				sb.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
			}
		}
		sb.append("</div></body></html>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	// One box (page units) per case-insensitive occurrence of text on the page.
	public synchronized RectF[] searchPage(int page, String text) {
		final List<TextChar> list = text(page);
		final String content = string(list).toLowerCase();
		final String needle = text.toLowerCase();
		final List<RectF> boxes = new ArrayList<RectF>();
		for (int i = needle.length() == 0 ? -1 : content.indexOf(needle); i >= 0; i = content.indexOf(needle, i + 1)) {
			final RectF box = new RectF();
			for (int j = i; j < i + needle.length(); ++j) {
				box.union(list.get(j));
			}
			boxes.add(box);
		}
		return boxes.toArray(new RectF[boxes.size()]);
	}

	public synchronized LinkInfo[] getPageLinks(int page) {
		final List<LinkInfo> links = new ArrayList<LinkInfo>();
		try {
			final PDPage p = doc.getPage(page);
			final float height = p.getCropBox().getUpperRightY();
			for (PDAnnotation a : p.getAnnotations()) {
				if (!(a instanceof PDAnnotationLink)) {
					continue;
				}
				final PDAnnotationLink link = (PDAnnotationLink)a;
				final PDRectangle r = link.getRectangle();
				final float l = r.getLowerLeftX(), t = height - r.getUpperRightY();
				final float rt = r.getUpperRightX(), b = height - r.getLowerLeftY();
				final PDAction action = link.getAction();
				PDDestination dest = link.getDestination();
				if (action instanceof PDActionGoTo) {
					dest = ((PDActionGoTo)action).getDestination();
				}
				if (dest instanceof PDPageDestination) {
					links.add(new LinkInfoInternal(l, t, rt, b, ((PDPageDestination)dest).retrievePageNumber()));
				} else if (action instanceof PDActionURI) {
					links.add(new LinkInfoExternal(l, t, rt, b, ((PDActionURI)action).getURI()));
				} else if (action instanceof PDActionRemoteGoTo) {
					links.add(new LinkInfoRemote(l, t, rt, b));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return links.toArray(new LinkInfo[links.size()]);
	}

	// Draws the page at scale (pixels per page unit): white paper, each character at its place.
	public synchronized void drawPage(Canvas canvas, int page, float scale) {
		final PointF size = getPageSize(page);
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, size.x * scale, size.y * scale, paint);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		for (TextChar c : text(page)) {
			if (c.height() > 0) {
				paint.setTextSize(c.height() * scale);
				canvas.drawText(String.valueOf(c.c), c.left * scale, c.bottom * scale, paint);
			}
		}
	}

	public synchronized void onDestroy() {
		try {
			doc.close();
		} catch (IOException e) {
		}
	}
}
