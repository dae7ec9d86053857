/*
 * Writes small books into the app's files folder and opens them through Book and CachedBookModel.
 * The tests check what the TXT reader builds from them: paragraphs, chapter entries, the joining
 * of long lines, the choice of encoding and the cache files on disk. Two helpers flatten a model
 * into its paragraph texts and its top-level TOC entries in the form id@paragraphIndex, which the
 * asserts compare with literal lists. The last tests check the shelf list, bookmarks, options and
 * resource texts. setUp gets the database instance before any Book is made.
 */
package org.geometerplus.fbreader.bookmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.fbreader.library.BookCollection;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.resources.Resource;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

/**
 * J25 (TXT books), J33 (book cache) and the shelf collection, run through the app's classes on
 * files written here.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJobsTest {
	/**
	 * Two chapter lines, three body lines, one blank line and a line with a leading full-width
	 * space. The expected model has five paragraphs, so the blank line gives no paragraph and the
	 * leading space is trimmed.
	 */
	private static final String TEXT =
		"第一章 开始\n这是第一段。\n　　第二段在这里。\n\n第二章 继续\n最后一段！\n";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Called so that the database exists before any Book is created or looked up.
		BooksDatabase.getInstance(context);
	}

	private Book writeBook(String name, String text, String charset) throws Exception {
		final File file = new File(context.getFilesDir(), name);
		final FileOutputStream stream = new FileOutputStream(file);
		stream.write(text.getBytes(charset));
		stream.close();
		// The stream is closed first, so the whole text is on disk when the book is looked up.
		return Book.getByFile(ZLFile.createFileByPath(file.getPath()));
	}

	private static List<String> paragraphs(BookModel model) {
		final ZLTextModel text = model.getTextModel();
		final List<String> list = new ArrayList<String>();
		// Reads getParagraphText for each index from 0 up to getParagraphsNumber, in order.
		for (int i = 0; i < text.getParagraphsNumber(); ++i) {
			list.add(text.getParagraphText(i));
		}
		return list;
	}

	private static List<String> toc(BookModel model) {
		final List<String> list = new ArrayList<String>();
		for (TOCTree tree : model.TOCTree.children()) {
			// Reads only the first TOC level. A chapter that starts at paragraph 3 gives, for
			// example, "第二章 继续@3".
			list.add(tree.getId() + "@" + tree.getPosition().paragraphIndex);
		}
		return list;
	}

	private void assertOpens(String charset) throws Exception {
		final Book book = writeBook("book-" + charset + ".txt", TEXT, charset);
		// The detected encoding must be the one the bytes were written in, for both GBK and UTF-8.
		assertEquals(charset, book.getEncoding());
		final BookModel model = CachedBookModel.open(book);
		assertEquals(List.of("第一章 开始", "这是第一段。", "第二段在这里。", "第二章 继续", "最后一段！"), paragraphs(model));
		// The second chapter starts at paragraph 3 because the blank line produced no paragraph.
		assertEquals(List.of("第一章 开始@0", "第二章 继续@3"), toc(model));
	}

	@Test
	public void gbkAndUtf8BooksOpenWithTheirChapters() throws Exception {
		assertOpens("GBK");
		assertOpens("UTF-8");
	}

	@Test
	public void reflowJoinsLongLinesUpToASentenceEnd() throws Exception {
		// The long line has no sentence end, so the next line, which ends in a full stop, is
		// joined onto it. The short line after that stays a paragraph of its own.
		final String longLine = "这一行很长很长很长很长很长很长很长很长很长很长很长很长很长很长没有句号";
		final Book book = writeBook("reflow.txt", longLine + "\n接着写完。\n短行\n", "UTF-8");
		assertEquals(List.of(longLine + "接着写完。", "短行"), paragraphs(CachedBookModel.open(book)));

		final Book plain = writeBook("plain.txt", "a\tb\n\nc\n", "UTF-8");
		// With the flag off, the tab becomes a space and the blank line is dropped, giving "a b"
		// and "c".
		plain.setZnFlag(false);
		assertEquals(List.of("a b", "c"), paragraphs(CachedBookModel.open(plain)));
	}

	@Test
	public void linesCutByTheReadBufferAreNotRepeated() throws Exception {
		final StringBuilder text = new StringBuilder();
		final List<String> lines = new ArrayList<String>();
		// Lines are added until the text is over 200 KB. A line split at a read-buffer edge and
		// read twice would then make the two lists differ in size.
		for (int i = 0; text.length() < 200 * 1024; ++i) {
			// i % 9 + 1 keeps the numeral between 1 and 9, while the running i makes each line
			// distinct.
			final String line = "第" + (i % 9 + 1) + "行文字" + i + "。";
			lines.add(line);
			text.append(line).append('\n');
		}
		final List<String> result = paragraphs(CachedBookModel.open(writeBook("long.txt", text.toString(), "UTF-8")));
		assertEquals(lines.size(), result.size());
		assertEquals(lines, result);
	}

	@Test
	public void chapterLinesNeedANumeralAndAShortLine() throws Exception {
		// Of the four lines, the numbered chapter (paragraph 0) and the section line (paragraph 2)
		// are kept. The line with no numeral and the numbered line that is too long are left out.
		final Book book = writeBook("chapters.txt",
			"第十章 数字在后\n第章 没有数字\n第一节 小节\n第三回 但是这一行太长了太长了太长了太长了太长了太长了太长了太长了\n", "UTF-8");
		assertEquals(List.of("第十章 数字在后@0", "第一节 小节@2"), toc(CachedBookModel.open(book)));
	}

	@Test
	public void encodingFollowsTheLanguage() throws Exception {
		final Book book = writeBook("lang.txt", "hello\n", "UTF-8");
		final TxtPlugin plugin = (TxtPlugin)PluginCollection.Instance().findPlugin(book.File);
		book.setLanguage("big5");
		// supportsBook is called for its side effect of setting the encoding from the language:
		// big5 keeps big5, eo gives utf-8 and zh gives GBK. The book's author is set to "Txt".
		plugin.supportsBook(book);
		assertEquals("big5", book.getEncoding());
		book.setLanguage("eo");
		plugin.supportsBook(book);
		assertEquals("utf-8", book.getEncoding());
		book.setLanguage("zh");
		plugin.supportsBook(book);
		assertEquals("GBK", book.getEncoding());
		assertEquals(List.of("Txt"), book.authors());
	}

	@Test
	public void secondOpenComesFromTheCache() throws Exception {
		final Book book = writeBook("cached.txt", TEXT, "GBK");
		final BookModel first = CachedBookModel.open(book);
		// The cache lives under the files folder. The info and tree files are named by book id
		// plus the cache suffix.
		assertTrue(Paths.cacheDirectory().startsWith(context.getFilesDir().getPath()));
		assertTrue(new File(Paths.cacheDirectory(), book.getId() + ".info" + Paths.cacheFileSuffix()).exists());
		assertTrue(new File(Paths.cacheDirectory(), book.getId() + ".tree" + Paths.cacheFileSuffix()).exists());

		// The file changes, yet the second open shows the cached text.
		writeBook("cached.txt", "别的内容\n", "GBK");
		// The book record is reloaded by id. Paragraphs, TOC and text length still match the first
		// open, so the model came from the cache and not from the rewritten file.
		final BookModel second = CachedBookModel.open(Book.getById(book.getId()));
		assertEquals(paragraphs(first), paragraphs(second));
		assertEquals(toc(first), toc(second));
		assertEquals(first.getTextModel().getTextLength(), second.getTextModel().getTextLength());
	}

	private static String read(ZLImage image) throws Exception {
		// Reads the image's whole stream as UTF-8, so the few bytes written for the test can be
		// compared as text.
		final InputStream stream = image.getInputStream();
		final String text = new String(stream.readAllBytes(), "UTF-8");
		stream.close();
		return text;
	}

	@Test
	public void labelsAndImagesSurviveTheCache() throws Exception {
		final Book book = writeBook("labels.txt", TEXT, "UTF-8");
		final CachedBookModel model = new CachedBookModel(book);
		// The model is built by hand. Label "start" is in paragraph 0 with a hyperlink to "end",
		// and label "end" plus two image references are in paragraph 1.
		final BookReader reader = new BookReader(model) {};
		reader.setMainTextModel();
		reader.beginParagraph((byte)0);
		reader.addHyperlinkLabel("start");
		reader.addData("一".toCharArray());
		reader.addHyperlinkControl((byte)15, "end");
		reader.endParagraph();
		reader.beginParagraph((byte)0);
		reader.addData("二三".toCharArray());
		reader.addHyperlinkLabel("end");
		final File picture = new File(context.getFilesDir(), "pic.png");
		final FileOutputStream stream = new FileOutputStream(picture);
		stream.write("png".getBytes("UTF-8"));
		stream.close();
		// References go into the text first, then images are added under the same ids. One image
		// is backed by a file and one by a stream, so both kinds pass through the cache.
		reader.addImageReference("file", (short)0, false);
		reader.addImageReference("stream", (short)0, false);
		reader.addImage("file", new ZLFileImage(MimeType.get("image/png"), ZLFile.createFileByPath(picture.getPath())));
		reader.addImage("stream", new ZLStreamImage(MimeType.IMAGE_AUTO) {
			public String getUri() {
				return "stream";
			}
			public InputStream getInputStream() {
				return new ByteArrayInputStream("jpg".getBytes());
			}
		});
		// The text model is unset before savebook writes the cache files.
		reader.unsetCurrentTextModel();
		model.savebook();

		final CachedBookModel cached = new CachedBookModel(book);
		// A new model on the same book loads from the cache, and initbookcache reports true when
		// it does. An unknown label gives null.
		assertTrue(cached.initbookcache());
		assertEquals(1, cached.getLabel("end").ParagraphIndex);
		assertEquals(0, cached.getLabel("start").ParagraphIndex);
		assertNull(cached.getLabel("missing"));
		assertEquals(List.of("一", "二三"), paragraphs(cached));
		// Both images come back, and in paragraph 1 their ids map to the bytes that were written.
		assertEquals(2, cached.getImageSize());
		final List<String> images = new ArrayList<String>();
		for (ZLTextParagraph.EntryIterator it = cached.getTextModel().getParagraph(1).iterator(); it.next(); ) {
			if (it.getType() == ZLTextParagraph.Entry.IMAGE) {
				images.add(it.getImageId() + "=" + read(it.getImage()));
			}
		}
		assertEquals(List.of("file=png", "stream=jpg"), images);
	}

	@Test
	public void shelfListsAndTakesOffBooks() throws Exception {
		final BookCollection collection = BooksDatabase.getInstance(context);
		final Book one = writeBook("one.txt", TEXT, "UTF-8");
		final Book two = writeBook("two.txt", TEXT, "UTF-8");
		// Book two is added before book one, and shelfBookIds returns them in that order.
		collection.addToShelf(two.getId());
		collection.addToShelf(one.getId());
		assertEquals(List.of(two.getId(), one.getId()), collection.shelfBookIds());
		collection.removeFromShelf(two.getId());
		assertEquals(List.of(one.getId()), collection.shelfBookIds());
		assertFalse(collection.isOnShelf(two.getId()));
		// Taking a book off the shelf leaves the book itself in the database.
		assertNotNull(Book.getById(two.getId()));
	}

	@Test
	public void bookmarksAreStored() throws Exception {
		final Book book = writeBook("marks.txt", TEXT, "UTF-8");
		// Saved twice: the second save updates the same bookmark, so only one entry is stored,
		// carrying the new text and the book's title.
		final Bookmark bookmark = new Bookmark(book, null, 3, 0, 0, "第二章");
		bookmark.save();
		bookmark.setText("改过");
		bookmark.save();
		final List<Bookmark> stored = Bookmark.bookmarks(book);
		assertEquals(1, stored.size());
		assertEquals("改过", stored.get(0).getText());
		assertEquals(book.getTitle(), stored.get(0).getBookTitle());
		stored.get(0).delete();
		// After delete, the list of all bookmarks is empty.
		assertTrue(Bookmark.bookmarks().isEmpty());
	}

	@Test
	public void optionsAreKeptAndTextsComeFromTheAsset() {
		// Each value is read back through a new option object with the same group and name, so it
		// must come from storage and not from the instance.
		new ZLStringOption("Test", "Name", "a").setValue("b");
		assertEquals("b", new ZLStringOption("Test", "Name", "a").getValue());
		new ZLBooleanOption("Test", "Flag", true).setValue(false);
		assertFalse(new ZLBooleanOption("Test", "Flag", true).getValue());
		// A resource path that exists gives its text. A missing key gives back the key name
		// itself.
		assertEquals("确定", Resource.resource("dialog").getResource("button").getResource("ok").getValue());
		assertEquals("missing", Resource.resource("dialog").getResource("missing").getValue());
	}
}
