/*
 * Robolectric tests that build a small A4 PDF with PDFBox before each test, open it in
 * MuPDFActivity through an ACTION_VIEW intent, and drive the screen with synthetic touches and
 * button clicks. The helpers share the activity and its pages container through fields set by
 * open. Each helper idles the main looper afterwards, so posted work has finished before an
 * assertion reads the page counter, a dialog or a saved notes file. AsyncTasks run inline, which
 * keeps page loads and searches synchronous.
 */
package com.artifex.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.geometerplus.android.fbreader.BookmarksActivity;
import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The PDF screen (J30) on a 3-page PDF made here: "hello" on pages 1 and 2, a link on page 1 to page 3.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File pdf;
	private MuPDFActivity activity;
	private ViewGroup pages;

	@Before
	public void makePdf() throws Exception {
		// Runs every AsyncTask at once on the calling thread, so background page and search work
		// completes inside the click or open that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pdf = tmp.newFile("three.pdf");
		// Three pages, each with one line of Helvetica 24 near its top, at x 100 and y 750
		// measured from the bottom-left origin.
		try (PDDocument doc = new PDDocument()) {
			final String[] texts = { "hello pdf world", "hello again", "the end" };
			for (String text : texts) {
				final PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 24);
					cs.newLineAtOffset(100, 750);
					cs.showText(text);
					cs.endText();
				}
			}
			// doc.getPage(2) is the zero-based third page; the fit destination shows that whole
			// page.
			final PDPageFitDestination dest = new PDPageFitDestination();
			dest.setPage(doc.getPage(2));
			final PDActionGoTo action = new PDActionGoTo();
			action.setDestination(dest);
			final PDAnnotationLink link = new PDAnnotationLink();
			// PDRectangle takes x, y, width and height, so the link covers page points 150 to 450
			// across and 250 to 700 up from the bottom.
			link.setRectangle(new PDRectangle(150, 250, 300, 450));
			link.setAction(action);
			// Only the first page gets the link, and linkGoesToItsPage taps inside it.
			doc.getPage(0).getAnnotations().add(link);
			doc.save(pdf);
		}
	}

	private void open(Intent intent) {
		// setup() runs create, start, resume and visible; idling afterwards lets the first page's
		// posted layout and rendering finish before pages is looked up.
		activity = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		idle();
		pages = (ViewGroup)activity.findViewById(R.id.pdf_pages);
	}

	// What the reader's flybookpdf action starts.
	private void open() {
		open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)));
	}

	/**
	 * Runs every task queued on the main looper, which Robolectric's paused looper otherwise
	 * leaves waiting.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String pageNumber() {
		return ((TextView)activity.findViewById(R.id.pdf_page_number)).getText().toString();
	}

	/**
	 * Replays the points as one gesture sharing a single down time. The first point is
	 * ACTION_DOWN, the last ACTION_UP, and any in between ACTION_MOVE, spaced 10 ms apart. Two
	 * equal points make a tap, and three make a short drag.
	 */
	private static void touch(View view, float[][] points) {
		final long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; ++i) {
			final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			final MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, points[i][0], points[i][1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void search(String text) {
		((EditText)activity.findViewById(R.id.pdf_search_text)).setText(text);
		click(R.id.pdf_search_forward);
	}

	@Test
	public void readerOpensPdfScreenOnFirstPage() {
		final Flybook flybook = Robolectric.buildActivity(Flybook.class,
			new Intent(RuntimeEnvironment.getApplication(), Flybook.class).putExtra("BookPath", pdf.getPath())).setup().get();
		// Flybook does not show the PDF itself; the test takes the intent Flybook started and
		// opens that.
		final Intent intent = shadowOf(flybook).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		open(intent);
		assertTrue(((MuPDFReaderView)pages.getChildAt(0)).getDisplayedView() instanceof PageView);
		assertEquals("1/3", pageNumber());
	}

	@Test
	public void edgeTapsTurnPages() {
		open();
		final View docView = pages.getChildAt(0);
		// A tap 5 px from the right edge at mid-height turns forward, and a tap 5 px from the left
		// edge turns back.
		touch(docView, new float[][] { { docView.getWidth() - 5, docView.getHeight() / 2 }, { docView.getWidth() - 5, docView.getHeight() / 2 } });
		assertEquals("2/3", pageNumber());
		touch(docView, new float[][] { { 5, docView.getHeight() / 2 }, { 5, docView.getHeight() / 2 } });
		assertEquals("1/3", pageNumber());
	}

	@Test
	public void linkGoesToItsPage() {
		open();
		final MuPDFReaderView docView = (MuPDFReaderView)pages.getChildAt(0);
		// The point of the page view that is page point (225, 842 - 550) of the link.
		final View page = docView.getDisplayedView();
		// An A4 page is about 595 by 842 points, so the page view's width divided by 595 gives
		// pixels per point.
		final float scale = page.getWidth() / 595f;
		// Page y counts up from the bottom while view y counts down from the top, hence 842 - 550.
		// The point (225, 550) lies inside the link's box of 150 to 450 by 250 to 700.
		final float x = page.getLeft() + 225 * scale, y = page.getTop() + (842 - 550) * scale;
		touch(docView, new float[][] { { x, y }, { x, y } });
		assertEquals("3/3", pageNumber());
	}

	@Test
	public void searchFindsPagesInTurnThenNotFound() {
		open();
		// Matching ignores case, so "Hello" finds "hello" on page 1. SearchTaskResult keeps a
		// zero-based page, so page 0 shows as "1/3".
		search("Hello");
		assertEquals(0, SearchTaskResult.get().pageNumber);
		assertEquals("1/3", pageNumber());
		search("Hello");
		assertEquals(1, SearchTaskResult.get().pageNumber);
		assertEquals("2/3", pageNumber());
		// Page 3 holds no "hello", so the third search after page 2 gets the no-more-results
		// dialog, while a word found nowhere gets a different dialog title.
		search("Hello");
		assertEquals("没有更多结果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		search("missing");
		assertEquals("没有找到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void reflowShowsPageTextAndTakesReportedHeight() {
		open();
		// Switching to reflow replaces the displayed page view with a MuPDFReflowView that holds
		// the page's text as HTML.
		click(R.id.pdf_reflow);
		final MuPDFReaderView docView = (MuPDFReaderView)pages.getChildAt(0);
		final MuPDFReflowView reflow = (MuPDFReflowView)docView.getDisplayedView();
		// The WebView was loaded with Base64 data; flag 0 is Base64.DEFAULT.
		final String html = new String(Base64.decode(shadowOf(reflow).getLastLoadData().data, 0), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<div id=\"content\"><p>hello pdf world</p></div>"));
		((ReflowBridge)shadowOf(reflow).getJavascriptInterface("HTMLOUT")).reportContentHeight("900.5");
		// The call goes to the object registered as the HTMLOUT JavaScript interface, as the
		// page's script would make it. A reported 900.5 must give a measured height of 900, so the
		// fraction is dropped rather than rounded up.
		idle();
		// (Robolectric's WebView keeps no frame, so the height asked of the parent is checked.)
		assertEquals(900, reflow.getMeasuredHeight());
	}

	@Test
	public void cropRectangleAndStrokeAreSaved() throws Exception {
		open();
		click(R.id.pdf_crop);
		// Crop mode adds a QBView over the pages as their second child; its left and top fields
		// give the crop rectangle's top-left handle.
		final QBView qb = (QBView)pages.getChildAt(1);
		final int w = pages.getWidth(), h = pages.getHeight();
		// Drag the top-left handle 10 px right and down.
		touch(qb, new float[][] { { qb.left, qb.top }, { qb.left + 10, qb.top + 10 }, { qb.left + 10, qb.top + 10 } });
		click(R.id.pdf_save);
		// Notes files are named by the book's id: id_qb.txt holds the crop and id_0.txt the
		// strokes.
		final long id = MuPDFActivity.currentBook.getId();
		// The crop file holds the pages' size, then the rectangle, whose corners start at w/6, h/7
		// and 5w/6, 6h/7, with only the top-left moved by the drag. For 600 by 700 that gives
		// "600,700\r\n110,110,500,600\r\n".
		assertEquals(w + "," + h + "\r\n" + (w / 6 + 10) + "," + (h / 7 + 10) + "," + (w * 5 / 6) + "," + (h * 6 / 7) + "\r\n",
			read(new File(Paths.notesDirectory(), id + "_qb.txt")));

		click(R.id.pdf_strokes);
		touch(pages.getChildAt(1), new float[][] { { 10, 10 }, { 20, 25 }, { 30, 40 } });
		click(R.id.pdf_save);
		// Strokes are saved after the size line as each point written "x,y;" on one CRLF-ended
		// line, so three points give "10,10;20,25;30,40;".
		assertEquals(w + "," + h + "\r\n10,10;20,25;30,40;\r\n", read(new File(Paths.notesDirectory(), id + "_0.txt")));
	}

	@Test
	public void bookmarksButtonOpensBookmarks() {
		open();
		click(R.id.pdf_bookmarks);
		assertEquals(BookmarksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The whole file is read as UTF-8, so CRLF line endings are compared exactly.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
