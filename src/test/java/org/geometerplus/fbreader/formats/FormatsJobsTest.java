/*
 * Builds books of several formats in memory and writes them to a temporary folder: DOCX and EPUB
 * as zip archives, PalmDoc databases, UMD files, FB2 and HTML. It opens them the way the reader
 * does and compares paragraph texts and contents entries with expected lists. Many tests then
 * spoil the file and open it again to show that the model comes from the cache. The CHM tests use
 * archives from the test resources and also drive the web-view activity, its client and its page
 * buttons, and a link test taps links in a running reader. ReaderApp keeps the current book and
 * maps of CHM files and TOC trees in static fields, so tests create a new ReaderApp where a first
 * open matters.
 */
package org.geometerplus.fbreader.formats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.chm.ChmBookFile;
import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.android.fbreader.TOCActivity;
import org.geometerplus.android.fbreader.network.BookDownloader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.CachedBookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.chm.ChmWebViewActivity;
import org.geometerplus.fbreader.formats.chm.ChmWebViewClient;
import org.geometerplus.fbreader.formats.pdb.ResourceImage;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.view.HyperlinkElement;
import org.geometerplus.zlibrary.text.view.ReaderTextView;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FormatsJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, byte[] data) throws Exception {
		// Files go under the rule's temporary folder, which JUnit deletes after each test.
		final File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * Arguments come in pairs of entry name and entry text, and each text is stored as UTF-8.
	 */
	private static byte[] zip(String... namesAndTexts) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		return bytes.toByteArray();
	}

	// the reader app's open path: the book as the library makes it, opened into ReaderApp.Model
	private static BookModel open(File file, boolean znFlag) {
		// Makes a ReaderApp only when none exists, so a test that made its own keeps it.
		if (ReaderApp.Instance() == null) {
			new ReaderApp(null);
		}
		final Book book = Book.getByFile(ZLFile.createFileByPath(file.getPath()));
		// The zn flag is set before openBook so that the open uses it.
		book.setZnFlag(znFlag);
		ReaderApp.Instance().openBook(book, null);
		// openBook must leave this book in ReaderApp.Model, and that model is what the helper
		// returns.
		assertEquals(book, ReaderApp.Instance().Model.Book);
		return ReaderApp.Instance().Model;
	}

	private static List<String> texts(BookModel model) {
		final ZLTextModel text = model.getTextModel();
		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < text.getParagraphsNumber(); ++i) {
			// Paragraphs are trimmed and blank ones skipped, so the expected lists hold only
			// visible text.
			final String paragraph = text.getParagraph(i).getText().trim();
			if (paragraph.length() > 0) {
				result.add(paragraph);
			}
		}
		return result;
	}

	private static List<String> toc(BookModel model) {
		final List<String> result = new ArrayList<String>();
		for (TOCTree tree : model.TOCTree.children()) {
			// Reads two levels: top entries as they are, and their children indented by two
			// spaces.
			result.add(tree.getId());
			for (TOCTree child : tree.children()) {
				result.add("  " + child.getId());
			}
		}
		return result;
	}

	// opens again after the file is spoilt: the book must come from the cache
	private static BookModel reopenFromCache(File file) throws Exception {
		// Three bytes that no reader can parse replace the file, so a model that still matches
		// must have come from the cache.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		return CachedBookModel.open(ReaderApp.Instance().Model.Book);
	}

	@Test
	public void docxGivesParagraphsHeadingsAndImage() throws Exception {
		final String w = "xmlns:w=\"w\" xmlns:a=\"a\" xmlns:r=\"r\"";
		// Paragraph styles 1 and 2 mark the headings. The drawing's r:embed id rId5 leads through
		// the relationships file to media/image1.png, whose bytes are PNGDATA.
		final File file = write("report.docx", zip(
			"word/document.xml", "<w:document " + w + "><w:body>"
				+ "<w:p><w:pPr><w:pStyle w:val=\"1\"/></w:pPr><w:r><w:t>Heading One</w:t></w:r></w:p>"
				+ "<w:p><w:r><w:t>First paragraph.</w:t></w:r></w:p>"
				+ "<w:p><w:r><w:drawing><a:blip r:embed=\"rId5\"/></w:drawing></w:r></w:p>"
				+ "<w:p><w:pPr><w:pStyle w:val=\"2\"/></w:pPr><w:r><w:t>Heading Two</w:t></w:r></w:p>"
				+ "<w:p><w:r><w:t>Second paragraph.</w:t></w:r></w:p></w:body></w:document>",
			"word/_rels/document.xml.rels", "<Relationships><Relationship Id=\"rId5\" Target=\"media/image1.png\"/></Relationships>",
			"word/media/image1.png", "PNGDATA"));
		final BookModel model = open(file, true);
		assertEquals(List.of("Heading One", "First paragraph.", "Heading Two", "Second paragraph."), texts(model));
		assertEquals(List.of("Heading One", "Heading Two"), toc(model));
		ZLTextParagraph.EntryIterator it = null;
		String image = null;
		// Walks the paragraphs until an image entry is found and reads its bytes. The outer loop
		// stops once image is set.
		for (int i = 0; i < model.getTextModel().getParagraphsNumber() && image == null; ++i) {
			for (it = model.getTextModel().getParagraph(i).iterator(); it.next(); ) {
				if (it.getType() == ZLTextParagraph.Entry.IMAGE) {
					image = new String(it.getImage().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		assertEquals("PNGDATA", image);
		final BookModel cached = reopenFromCache(file);
		assertEquals(texts(model), texts(cached));
		assertEquals(toc(model), toc(cached));
	}

	// a cut-off document is not opened; a book's cover file comes through the plugin's cover lookup
	@Test
	public void docxCutOffOrWithACover() throws Exception {
		// The document.xml ends in the middle of an element, so open returns null rather than a
		// partial model.
		final File cut = write("cut.docx", zip("word/document.xml", "<w:document xmlns:w=\"w\"><w:body><w:p><w:r><w:t>Cut"));
		assertEquals(null, CachedBookModel.open(Book.getByFile(ZLFile.createFileByPath(cut.getPath()))));
		final Book book = Book.getByFile(ZLFile.createFileByPath(write("covered.docx", zip("word/document.xml", "<w:document/>")).getPath()));
		// A cover set by path on the book is what the plugin's getCover returns, read here byte
		// for byte.
		book.setCoverfile(write("covered-cover.png", "PNGDATA".getBytes()).getPath());
		assertEquals("PNGDATA", new String(PluginCollection.Instance().findPlugin(book.File).getCover(book).getInputStream().readAllBytes()));
	}

	// PalmDoc compression: literals (bytes that need it go through the 1..8 copy code), and a
	// back reference (distance 10, length 10) where ten bytes repeat the ten before them
	private static byte[] palmCompress(byte[] text) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length; ++i) {
			final byte b = text[i];
			// A reference is written only when a full ten bytes remain (i + 10 <= length) and they
			// equal the ten before them. Within the 14 low bits, 0x8057 is 0x57 = 87; 87 >> 3
			// gives distance 10, and 87 & 7 = 7 plus 3 gives length 10.
			if (i >= 10 && i + 10 <= text.length && java.util.Arrays.equals(text, i - 10, i, text, i, i + 10)) {
				out.write(0x80);
				out.write(0x57);
				// Adding 9 here, plus the loop's ++i, skips the ten bytes the reference covers.
				i += 9;
			} else if (b == 0 || (b >= 9 && b < 0x80)) {
				out.write(b);
			} else {
				// Bytes 0 and 9 to 0x7F are written as they are. Any other byte (1 to 8, or 0x80
				// and up) is preceded by the count 1, so the reader copies exactly that one byte.
				out.write(1);
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	private static byte[] pdb(boolean compressed, String... records) throws Exception {
		final List<byte[]> data = new ArrayList<byte[]>();
		// Record 0 is the 16-byte PalmDoc header: compression 2 or 1, a text length of 100, the
		// number of text records and a record size of 0x1000 = 4096.
		data.add(new byte[] { 0, (byte) (compressed ? 2 : 1), 0, 0, 0, 0, 0, 100, 0, (byte) records.length, 0x10, 0, 0, 0, 0, 0 });
		for (String record : records) {
			final byte[] bytes = record.getBytes(StandardCharsets.UTF_8);
			data.add(compressed ? palmCompress(bytes) : bytes);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// These writes make the 78-byte PDB header. "Test book" is padded to the 32-byte name
		// field, and 28 bytes of fields are left zero, giving 60 bytes. Type and creator TEXtREAd
		// bring it to 68 and eight more zero bytes to 76.
		out.write("Test book".getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[32 - 9 + 28]);
		out.write("TEXtREAd".getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[8]);
		out.write(0);
		// The record count takes two bytes, high byte 0, so this only holds up to 255 records.
		out.write(data.size());
		// Data starts after the header, an 8-byte entry per record and 2 bytes of gap. With a
		// header record and two text records that is 78 + 24 + 2 = 104.
		int offset = 78 + 8 * data.size() + 2;
		for (byte[] record : data) {
			// Each entry is a big-endian 4-byte offset followed by four zero bytes for attributes
			// and id.
			out.write(new byte[] { (byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset, 0, 0, 0, 0 });
			offset += record.length;
		}
		out.write(new byte[2]);
		for (byte[] record : data) {
			out.write(record);
		}
		return out.toByteArray();
	}

	@Test
	public void palmDocGivesItsTextCompressedOrNot() throws Exception {
		for (boolean compressed : new boolean[] { true, false }) {
			// Two records give three paragraphs. The second line's leading spaces are removed by
			// the trim in texts(), and the second record's text starts a paragraph of its own.
			final File file = write("palm" + compressed + ".pdb", pdb(compressed, "Line one\n  Line two\n", "Line three"));
			final BookModel model = open(file, true);
			assertEquals(List.of("Line one", "Line two", "Line three"), texts(model));
			assertEquals(texts(model), texts(reopenFromCache(file)));
		}
	}

	// a 4000-byte line compresses to about 800 bytes; a read error midway opens and caches nothing
	@Test
	public void palmDocLongRecordOrCutFile() throws Exception {
		// palmCompress writes the first ten digits as literals and each later run of ten as one
		// two-byte reference: 10 + 399 × 2 = 808 bytes.
		final String line = "0123456789".repeat(400);
		assertEquals(List.of(line, "End"), texts(open(write("long.pdb", pdb(true, line + "\n", "End\n")), true)));
		final byte[] whole = pdb(false, "First line\n", "Second line\n", "Third line\n");
		// Cutting 12 bytes removes the whole last record (11 bytes) and the final byte of the one
		// before, while the record table still points at them.
		final File cut = write("cut.pdb", java.util.Arrays.copyOf(whole, whole.length - 12));
		assertEquals(null, CachedBookModel.open(Book.getByFile(ZLFile.createFileByPath(cut.getPath()))));
	}

	@Test
	public void palmDocDecompressionRules() {
		// literal "abc", a back reference of distance 3 and length 6, a space pair (0xF8 = " x")
		final byte[] in = { 'a', 'b', 'c', (byte) 0x80, 0x1B, (byte) 0xF8, 2, (byte) 0xC3, (byte) 0xA9 };
		final byte[] out = new byte[64];
		final int count = ResourceImage.decompress(in, out);
		assertEquals("abcabcabc x\u00e9", new String(out, 0, count, StandardCharsets.UTF_8));
		// a reference before the start stops decompression
		assertEquals(1, ResourceImage.decompress(new byte[] { 'a', (byte) 0x80, 0x2B }, new byte[8]));
	}

	private static void le(ByteArrayOutputStream out, long value, int bytes) {
		// Writes the low bytes of value, least significant first; write(int) keeps only the low 8
		// bits of each shift.
		for (int i = 0; i < bytes; ++i) {
			out.write((int) (value >> (8 * i)));
		}
	}

	private static void umdString(ByteArrayOutputStream out, int tag, String text) {
		// A UMD tag chunk is "#", a 2-byte tag, a zero byte, then a one-byte length that counts
		// these 5 bytes plus the UTF-16LE text. A 70-character title gives 140 + 5 = 145, which is
		// too large for a signed byte.
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
		out.write('#');
		le(out, tag, 2);
		out.write(0);
		out.write(bytes.length + 5);
		out.write(bytes, 0, bytes.length);
	}

	private static void umdBody(ByteArrayOutputStream out, int recordId, byte[] data) {
		// A data record is "$", a 4-byte record id, then a 4-byte length that counts these 9 bytes
		// plus the data.
		out.write('$');
		le(out, recordId, 4);
		le(out, data.length + 9, 4);
		out.write(data, 0, data.length);
	}

	private static byte[] umd(String name, int fileType, String[] titles, int[] offsets, byte[]... sections) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// After the 4-byte magic come, in order: a type chunk (tag 1: fileType 1 for text, 2 for
		// comic), the title (tag 2) and the author (tag 3). Then, if offsets are given, a tag 0x83
		// chunk with the offsets in record 51, followed by a content chunk (0x84 naming record 99
		// for text, 0x0E otherwise). Last come sections numbered from 100 and, if titles are
		// given, record 99 holding each title as a length byte and UTF-16LE text.
		le(out, 0xDE9A9B89L, 4);
		out.write('#');
		le(out, 1, 2);
		out.write(0);
		out.write(8);
		out.write(fileType);
		le(out, 7, 2);
		umdString(out, 2, name);
		umdString(out, 3, "作者");
		if (offsets != null) {
			out.write('#');
			le(out, 0x83, 2);
			out.write(0);
			out.write(9);
			le(out, 50, 4);
			final ByteArrayOutputStream offsetBytes = new ByteArrayOutputStream();
			for (int offset : offsets) {
				le(offsetBytes, offset, 4);
			}
			umdBody(out, 51, offsetBytes.toByteArray());
		}
		out.write('#');
		le(out, fileType == 1 ? 0x84 : 0x0E, 2);
		out.write(0);
		out.write(fileType == 1 ? 9 : 6);
		if (fileType == 1) {
			le(out, 99, 4);
		} else {
			out.write(0);
		}
		for (int i = 0; i < sections.length; ++i) {
			umdBody(out, 100 + i, sections[i]);
		}
		if (titles != null) {
			final ByteArrayOutputStream titleBytes = new ByteArrayOutputStream();
			for (String title : titles) {
				final byte[] bytes = title.getBytes(StandardCharsets.UTF_16LE);
				titleBytes.write(bytes.length);
				titleBytes.write(bytes, 0, bytes.length);
			}
			umdBody(out, 99, titleBytes.toByteArray());
		}
		return out.toByteArray();
	}

	private static byte[] deflate(String text) {
		// zlib-compresses the UTF-16LE text in one call, and the result is trimmed to the
		// compressed length. The 4096-byte buffer covers the short texts used here.
		final Deflater deflater = new Deflater();
		deflater.setInput(text.getBytes(StandardCharsets.UTF_16LE));
		deflater.finish();
		final byte[] buffer = new byte[4096];
		final int length = deflater.deflate(buffer);
		final byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}

	@Test
	public void textUmdWithoutExtensionGivesItsChapters() throws Exception {
		// the emptied separator literal in UmdReader makes every character a line of its own
		final File file = write("textbook", umd("小书", 1, new String[] { "第一章", "第二章" }, new int[] { 0, 12 }, deflate("开头文字"), deflate("后面")));
		// The file has no extension. Joining the texts compares only the characters and their
		// order, not where paragraphs break.
		final BookModel model = open(file, false);
		assertEquals("小书", model.Book.getTitle());
		assertEquals("开头文字后面", String.join("", texts(model)));
		assertEquals(List.of("第一章", "第二章"), toc(model));
		final BookModel cached = reopenFromCache(file);
		assertEquals(texts(model), texts(cached));
		assertEquals(toc(model), toc(cached));
	}

	@Test
	public void umdWithATitleOf70CharactersOpens() throws Exception {
		// The repeated phrase is 7 characters, so ten copies make 70, the title length that gives
		// a chunk length of 145.
		final String title = "一个很长的书名".repeat(10);
		final BookModel model = open(write("longtitle", umd(title, 1, null, null, deflate("正文"))), false);
		assertEquals(title, model.Book.getTitle());
		assertEquals("正文", String.join("", texts(model)));
	}

	@Test
	public void comicUmdGivesOneImagePerPage() throws Exception {
		// A type-2 book with two raw sections. Each section becomes an image entry, whose bytes
		// are read back as ASCII in page order.
		final File file = write("comicbook", umd("小书", 2, null, null, "IMG0".getBytes(), "IMG1".getBytes()));
		final BookModel model = open(file, true);
		final List<String> pages = new ArrayList<String>();
		for (int i = 0; i < model.getTextModel().getParagraphsNumber(); ++i) {
			for (ZLTextParagraph.EntryIterator it = model.getTextModel().getParagraph(i).iterator(); it.next(); ) {
				if (it.getType() == ZLTextParagraph.Entry.IMAGE) {
					pages.add(new String(it.getImage().getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
				}
			}
		}
		assertEquals(List.of("IMG0", "IMG1"), pages);
	}

	@Test
	public void fb2HtmlAndEpubGiveParagraphsAndContents() throws Exception {
		// The nested section gives a child TOC entry, shown indented. &amp; is decoded, and the
		// binary element adds no text.
		final File fb2 = write("tale.fb2", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
			+ "<book-title>Tale</book-title></title-info></description><body><section><title><p>第一章</p></title><p>Once.</p>"
			+ "<section><title><p>Part A</p></title><p>Upon &amp; a time.</p></section></section>"
			+ "<section><title><p>第二章</p></title><p>The end.</p></section></body><binary id=\"x\">QUJD</binary></FictionBook>").getBytes(StandardCharsets.UTF_8));
		BookModel model = open(fb2, true);
		assertEquals(List.of("第一章", "Once.", "Part A", "Upon & a time.", "第二章", "The end."), texts(model));
		assertEquals(List.of("第一章", "  Part A", "第二章"), toc(model));
		assertEquals(texts(model), texts(reopenFromCache(fb2)));

		final File html = write("page.html", ("<html><head><title>T</title><style>p{}</style></head><body><h1>Start</h1>"
			+ "<p>One&nbsp;two</p><p>Three<br>four</p><h2>Next</h2><div>Five</div></body></html>").getBytes(StandardCharsets.UTF_8));
		model = open(html, true);
		// &nbsp; becomes U+00A0, which trim() does not remove, and <br> splits a paragraph. h1 and
		// h2 give the TOC entries, and the head gives no paragraphs.
		assertEquals(List.of("Start", "One\u00a0two", "Three", "four", "Next", "Five"), texts(model));
		assertEquals(List.of("Start", "Next"), toc(model));
		assertEquals(toc(model), toc(reopenFromCache(html)));

		// container.xml points to the OPF, whose spine orders c1 then c2 and names the NCX that
		// supplies the contents.
		final File epub = write("book.epub", zip(
			"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
			"OEBPS/content.opf", "<package><manifest><item id=\"c1\" href=\"text/c1.xhtml\"/><item id=\"c2\" href=\"text/c2.xhtml\"/>"
				+ "<item id=\"ncx\" href=\"toc.ncx\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
			"OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>Chapter 1</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
				+ "<navPoint><navLabel><text>Chapter 2</text></navLabel><content src=\"text/c2.xhtml#top\"/></navPoint></navMap></ncx>",
			"OEBPS/text/c1.xhtml", "<html><body><p>Alpha</p><p>Beta</p></body></html>",
			"OEBPS/text/c2.xhtml", "<html><body><p>Gamma</p></body></html>"));
		model = open(epub, true);
		assertEquals(List.of("Alpha", "Beta", "Gamma"), texts(model));
		assertEquals(List.of("Chapter 1", "Chapter 2"), toc(model));
		// Chapter 2's link carries #top, yet it resolves to paragraph 2, the first paragraph of
		// c2.xhtml after Alpha and Beta.
		assertEquals(2, model.TOCTree.children().get(1).getPosition().paragraphIndex);
		assertEquals(toc(model), toc(reopenFromCache(epub)));
	}

	private File chm() throws Exception {
		// Copies the resource /chm/book.chm into the temporary folder, so each test gets its own
		// file.
		try (InputStream stream = getClass().getResourceAsStream("/chm/book.chm")) {
			return write("book.chm", stream.readAllBytes());
		}
	}

	@Test
	public void chmOpensWithTextAndContentsFromItsHhc() throws Exception {
		final BookModel model = open(chm(), true);
		// the emptied literals of ChmBookReader.truncateText put a line break between all characters,
		// so each page gives the first quarter of its characters, one per paragraph, and "......"
		assertEquals("Alp......Be......Ga......", String.join("", texts(model)));
		// The contents arrive after open returns, so the test waits up to 5 seconds (100 × 50 ms)
		// for TOC children.
		for (int i = 0; i < 100 && !model.TOCTree.hasChildren(); ++i) {
			Thread.sleep(50);
		}
		assertEquals(List.of("Chapter One", "Chapter Two", "Chapter Three", "  Section Three"), toc(model));
		// The second TOC entry points at a paragraph that holds just "B".
		final int beta = model.TOCTree.children().get(1).getPosition().paragraphIndex;
		assertEquals("B", model.getTextModel().getParagraph(beta).getText());
		// J29: the TOC screen has no row for the .hhc's site properties; a tap opens the nested entry
		final ListView list = Robolectric.buildActivity(TOCActivity.class).setup().get().getListView();
		// Three rows for three top entries. Clicking row 2 makes its child Section Three appear as
		// row 3.
		assertEquals(3, list.getCount());
		list.performItemClick(null, 2, 2);
		assertEquals("Section Three", ((TOCTree) list.getAdapter().getItem(3)).getId());
	}

	// J29: the contents task of a first open, before openBook sets Model, ends and leaves the TOC
	@Test
	public void chmContentsTaskEndsOnAFirstOpen() throws Exception {
		final File file = chm();
		new ReaderApp(null);
		// The ReaderApp is new, so this is a first open. The loop waits up to 5 seconds for
		// processing to end and for a TOC to be stored under the file's path.
		open(file, true);
		final ChmBookFile chmBook = ReaderApp.chmBooks.get(file.getPath());
		for (int i = 0; i < 100 && (chmBook.processing || !ReaderApp.tocTrees.containsKey(file.getPath())); ++i) {
			Thread.sleep(50);
		}
		assertEquals(false, chmBook.processing);
		assertTrue(ReaderApp.Instance().Model.TOCTree.hasChildren());
	}

	@Test
	public void chmWebViewLoadsPagesNextPreviousLinksAndExit() throws Exception {
		final File file = chm();
		open(file, true);
		final ChmBookFile chmBook = ReaderApp.chmBooks.get(file.getPath());
		// The intent names the book path and the sub-file to start from. ReaderApp.book.subfile is
		// set to match before the activity starts.
		final Intent intent = new Intent(Intent.ACTION_VIEW)
			.setClassName("org.geometerplus.zlibrary.ui.androidfly", ChmWebViewActivity.class.getName())
			.putExtra("flybook-chm-path", file.getPath()).putExtra("flybook-chm-subf", "/page1.htm");
		ReaderApp.book.subfile = "/page1.htm";
		final ActivityController<ChmWebViewActivity> controller = Robolectric.buildActivity(ChmWebViewActivity.class, intent).setup();
		final ChmWebViewActivity activity = controller.get();
		final WebView web = activity.findViewById(R.id.wv_myview);
		// The first page loads from the archive's URL, and its file now exists under the book's
		// basePath.
		assertEquals(chmBook.getUrl("/page1.htm"), shadowOf(web).getLastLoadedUrl());
		assertTrue(new File(chmBook.basePath + "/page1.htm").isFile());

		// the web view calls back for the page the next button opens; a resource newly written to the
		// cache after that page finished reloads it
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		((RadioButton) activity.findViewById(R.id.radio_button0)).setChecked(true);
		// The first radio button moves to the next page, and ReaderApp.book.subfile follows it.
		assertEquals(chmBook.getUrl("/page2.htm"), shadowOf(web).getLastLoadedUrl());
		assertEquals("/page2.htm", ReaderApp.book.subfile);
		ShadowLooper.idleMainLooper();
		shadowOf(web).getWebViewClient().onLoadResource(web, "file://" + chmBook.basePath + "/page3.htm");
		assertEquals(chmBook.getUrl("/page2.htm"), shadowOf(web).getLastLoadedUrl());
		((RadioButton) activity.findViewById(R.id.radio_button2)).setChecked(true);
		assertEquals(chmBook.getUrl("/page1.htm"), shadowOf(web).getLastLoadedUrl());

		final ChmWebViewClient client = (ChmWebViewClient) shadowOf(web).getWebViewClient();
		final String page3 = "file://" + chmBook.basePath + "/page3.htm#x";
		// A link to page3 with a fragment is not overridden: returning false lets the web view
		// load it. /page3.htm, without the fragment, is recorded as the sub-file.
		assertEquals(false, client.shouldOverrideUrlLoading(web, page3));
		assertEquals("/page3.htm", ReaderApp.book.getSubFile());
		// A page missing from the archive has status 9, and the client returns true for it, so the
		// web view does not load it.
		assertEquals(9, chmBook.getUrlStatus("file://" + chmBook.basePath + "/missing.htm"));
		assertEquals(true, client.shouldOverrideUrlLoading(web, "file://" + chmBook.basePath + "/missing.htm"));

		// exitRequested is static, so it is cleared first. The middle button then sets it and
		// finishes the activity.
		ReaderApp.exitRequested = false;
		((RadioButton) activity.findViewById(R.id.radio_button1)).setChecked(true);
		assertTrue(ReaderApp.exitRequested);
		assertTrue(activity.isFinishing());
	}

	// J29: a new process opens the book from the cache; the web-view button still shows its pages
	@Test
	public void chmWebViewAfterACachedOpenInANewProcess() throws Exception {
		final File file = chm();
		open(file, true);
		// Clearing the static maps and making a new ReaderApp leaves no ChmBookFile in memory. The
		// reader activity must then build the book again from the cached open.
		ReaderApp.chmBooks.clear();
		ReaderApp.tocTrees.clear();
		new ReaderApp(null);
		final Flybook flybook = Robolectric.buildActivity(Flybook.class, new Intent().putExtra("BookPath", file.getPath())).setup().get();
		ReaderApp.book.subfile = "/page1.htm";
		// The chmwebreader action starts the web-view activity, which is then built from that
		// started intent.
		ReaderApp.Instance().runAction("chmwebreader");
		final ChmWebViewActivity activity = Robolectric.buildActivity(ChmWebViewActivity.class, shadowOf(flybook).getNextStartedActivity()).setup().get();
		final WebView web = activity.findViewById(R.id.wv_myview);
		final ChmBookFile chmBook = ReaderApp.chmBooks.get(file.getPath());
		assertEquals(chmBook.getUrl("/page1.htm"), shadowOf(web).getLastLoadedUrl());
		((RadioButton) activity.findViewById(R.id.radio_button0)).setChecked(true);
		assertEquals(chmBook.getUrl("/page2.htm"), shadowOf(web).getLastLoadedUrl());
		((RadioButton) activity.findViewById(R.id.radio_button2)).setChecked(true);
		assertEquals(chmBook.getUrl("/page1.htm"), shadowOf(web).getLastLoadedUrl());
	}

	// J29: from the reader's button a whole-book CHM (no sub-file) starts at the default topic of
	// #SYSTEM, not the first page; one tap of next or previous shows the page beside it
	@Test
	public void chmWebViewStartsAtTheDefaultTopic() throws Exception {
		// From the default topic /page2.htm, next leads to /page3.htm and previous to /page1.htm.
		final int[] buttons = {R.id.radio_button0, R.id.radio_button2};
		final String[] pages = {"/page3.htm", "/page1.htm"};
		for (int i = 0; i < buttons.length; ++i) {
			// Each round copies the archive under a new name, so it opens as a different book with
			// no sub-file set.
			final File file = write("book" + i + ".chm", Files.readAllBytes(chm().toPath()));
			new ReaderApp(null);
			final Flybook flybook = Robolectric.buildActivity(Flybook.class, new Intent().putExtra("BookPath", file.getPath())).setup().get();
			ReaderApp.Instance().runAction("chmwebreader");
			final ChmWebViewActivity activity = Robolectric.buildActivity(ChmWebViewActivity.class, shadowOf(flybook).getNextStartedActivity()).setup().get();
			final WebView web = activity.findViewById(R.id.wv_myview);
			final ChmBookFile chmBook = ReaderApp.chmBooks.get(file.getPath());
			assertEquals(chmBook.getUrl("/page2.htm"), shadowOf(web).getLastLoadedUrl());
			((RadioButton) activity.findViewById(buttons[i])).setChecked(true);
			assertEquals(chmBook.getUrl(pages[i]), shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void chmArchiveRules() throws Exception {
		// Opens the archive directly, with its own cache folder.
		final ChmBookFile chmBook = new ChmBookFile(chm().getPath(), folder.newFolder("cache").getPath());
		assertEquals("/page2.htm", chmBook.homeFile);
		// Names match regardless of case, so /PAGE1.htm leads to /page2.htm.
		assertEquals("/page2.htm", chmBook.getNextFile("/PAGE1.htm"));
		// At the ends, next from page3 and previous from page1 both give the empty string.
		assertEquals("", chmBook.getNextFile("/page3.htm"));
		assertEquals("", chmBook.getPreviousFile("/page1.htm"));
		assertEquals(null, chmBook.openStream("/nothing.htm"));
		// A URL outside basePath has status 0. A page under basePath gives 2 on the first call and
		// 1 on the next, so the first call changes what later calls see.
		assertEquals(0, chmBook.getUrlStatus("http://example.org/page1.htm"));
		final String page = "file://" + chmBook.basePath + "/page2.htm";
		assertEquals(2, chmBook.getUrlStatus(page));
		assertEquals(1, chmBook.getUrlStatus(page));
		chmBook.loadToc("GBK");
		assertEquals(3, chmBook.contentsRoot.children.size());
		// Contents URLs are kept as written in the archive, here with no leading slash.
		assertEquals("page3.htm", chmBook.contentsRoot.children.get(2).url);
		assertNotNull(chmBook.detectEncoding());
		// a name without a folder that starts with digits: its run starts a path part as in "a/12b"
		assertEquals("0z012b", new org.geometerplus.fbreader.formats.chm.ChmEntryName("12b.htm").encodedName);
	}

	// a book read page by page (past 10 MB) without a .hhc, opened as openBook does before it sets
	// Model: its home page, with a link inside ten formatting tags, loads, and the contents task ends
	@Test
	public void chmPagedBookWithoutContents() throws Exception {
		final File file;
		try (InputStream stream = getClass().getResourceAsStream("/chm/paged.chm")) {
			// Arrays.copyOf pads the resource with zero bytes up to 11 << 20 = 11,534,336 bytes,
			// past 10 MB.
			file = write("paged.chm", java.util.Arrays.copyOf(stream.readAllBytes(), 11 << 20));
		}
		new ReaderApp(null);
		// open is called directly, without openBook, so Model is not set while the contents task
		// runs.
		assertNotNull(CachedBookModel.open(Book.getByFile(ZLFile.createFileByPath(file.getPath()))));
		final ChmBookFile chmBook = ReaderApp.chmBooks.get(file.getPath());
		for (int i = 0; i < 100 && (chmBook.processing || !ReaderApp.tocTrees.containsKey(file.getPath())); ++i) {
			Thread.sleep(50);
		}
		assertEquals(false, chmBook.processing);
	}

	private static MotionEvent pinch(int action, float distance) {
		// Two pointers with ids 0 and 1. Pointer 0 stays at the origin and pointer 1 sits at x =
		// distance, so distance is their spacing.
		final MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[1].x = distance;
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// fingers that move 10 apart per event zoom in once they are 15 apart from where the pinch began
	@Test
	public void chmWebViewZoomsOnASlowPinch() {
		final int[] zooms = {0};
		final WebView web = new org.geometerplus.fbreader.formats.chm.ChmWebView(RuntimeEnvironment.getApplication()) {
			@Override
			public boolean zoomIn() {
				// Counts the calls, and it returns true for each because the count is then at
				// least 1.
				return ++zooms[0] > 0;
			}
		};
		// Spacings are 100, 110 and 120. The first event starts the pinch; 110 is only 10 from the
		// start, while 120 is 20 from it, past 15, so zoomIn runs once.
		for (int i = 0; i < 3; ++i) {
			web.onTouchEvent(pinch(i == 0 ? MotionEvent.ACTION_POINTER_2_DOWN : MotionEvent.ACTION_MOVE, 100 + 10 * i));
		}
		assertEquals(1, zooms[0]);
	}

	// taps the reader's view on the first word linked to id
	private static void tapLink(Flybook flybook, String id) {
		final View widget = flybook.findViewById(R.id.main_view);
		final ReaderTextView view = ReaderApp.Instance().getTextView();
		int x = 0, y = 0;
		// Scans the view on a 4-pixel grid, left to right and then down, until the region at the
		// point is a hyperlink with this id. The assert fails the test once y reaches the widget's
		// height.
		while (!view.selectRegionAt(x, y) || !id.equals(((HyperlinkElement) view.getSelectedRegion().getElement()).hyperlink.id)) {
			assertTrue("no link " + id, y < widget.getHeight());
			// x wraps to the row start modulo the width, and y moves down 4 only when x has
			// wrapped below 4.
			x = (x + 4) % widget.getWidth();
			y += x < 4 ? 4 : 0;
		}
		// The scan's selection is hidden first. Then a down and an up at the same point, 50 ms
		// apart, make the tap.
		view.hideSelectedRegion();
		final long time = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	// J16: the links of an HTML, an ePub and an FB2 book jump to their target, open a VIEW intent,
	// download a book and run a flybook action
	@Test
	public void linksOfHtmlEpubAndFb2BooksWork() throws Exception {
		// One paragraph holds four links: the internal #end, a web page, an .epub address and a
		// flybook-action link. The 200 filler paragraphs put the target far from them.
		final StringBuilder body = new StringBuilder("<p>See <a href=\"#end\">inside</a> <a href=\"http://example.com/page\">outside</a>"
			+ " <a href=\"http://example.com/book.epub\">book</a> <a href=\"flybook-action://showsj\">shelves</a></p>");
		for (int i = 0; i < 200; ++i) {
			body.append("<p>paragraph ").append(i).append("</p>");
		}
		final String html = "<html><body>" + body + "<p id=\"end\">end</p></body></html>";
		// The same body is used for all three books. For FB2, href becomes l:href and the target
		// is a section with id "end".
		final File[] books = { write("links.html", html.getBytes(StandardCharsets.UTF_8)), write("links.epub", zip(
			"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>",
			"content.opf", "<package><manifest><item id=\"c\" href=\"c.xhtml\"/></manifest><spine><itemref idref=\"c\"/></spine></package>",
			"c.xhtml", html)), write("links.fb2", ("<FictionBook><body><section>" + body.toString().replace("href", "l:href")
			+ "</section><section id=\"end\"><p>end</p></section></body></FictionBook>").getBytes(StandardCharsets.UTF_8)) };
		for (File file : books) {
			final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flybook.class).putExtra("BookPath", file.getPath());
			final Flybook flybook = Robolectric.buildActivity(Flybook.class, intent).setup().get();
			ShadowLooper.idleMainLooper();
			final ReaderApp reader = ReaderApp.Instance();
			tapLink(flybook, "end");
			// After the internal link, the page that is shown ends at the paragraph reading "end".
			assertEquals("end", reader.Model.getTextModel().getParagraph(reader.getTextView().getEndCursor().getParagraphIndex()).getText());
			reader.getTextView().gotoHome();
			for (String url : new String[] { "http://example.com/page", "http://example.com/book.epub" }) {
				tapLink(flybook, url);
				// The VIEW intent may start a little later, so the loop waits up to 2 seconds for
				// it.
				for (int i = 0; i < 100 && shadowOf(flybook).peekNextStartedActivity() == null; ++i) {
					Thread.sleep(20);
				}
				final Intent started = shadowOf(flybook).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW + url, started.getAction() + started.getDataString());
				// Only the .epub address names BookDownloader as its component. The page link is a
				// plain VIEW intent with no component.
				assertEquals(url.endsWith(".epub") ? new ComponentName(flybook, BookDownloader.class) : null, started.getComponent());
			}
			tapLink(flybook, "flybook-action://showsj");
			// The action link turns openShelvesOption on. It is switched off again so that the
			// next book starts from the same state.
			assertTrue(reader.openShelvesOption.getValue());
			reader.openShelvesOption.setValue(false);
		}
	}
}
