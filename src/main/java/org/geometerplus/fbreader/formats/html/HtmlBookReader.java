/*
 * Turns an HTML or XHTML document into the book model's main text. ZLHtmlProcessor parses the
 * decoded text and calls the handler methods. Those calls share the skip depth, the
 * paragraph-has-text flag, the open heading and the open link kind. readBook sets up the main text
 * model and opens the first paragraph before readFiles runs. It builds the contents from the
 * collected headings only after all text is in. Subclasses override readFiles to feed several
 * documents through readHtml into the same text.
 */
package org.geometerplus.fbreader.formats.html;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.fbreader.formats.encoding.LanguageDetector;
import org.geometerplus.zlibrary.core.html.ZLHtmlAttributeMap;
import org.geometerplus.zlibrary.core.html.ZLHtmlEntities;
import org.geometerplus.zlibrary.core.html.ZLHtmlProcessor;
import org.geometerplus.zlibrary.core.html.ZLHtmlReader;

/**
 * Reads HTML into the model: block tags end paragraphs, h1-h6 become contents entries, links and
 * their id/name targets become hyperlinks and labels, the head, scripts and styles are skipped. A
 * cached book only gets its contents back.
 */
public class HtmlBookReader extends BookReader implements ZLHtmlReader {
	/**
	 * Built on the first entity met and then shared by every reader in the process, because it is
	 * static.
	 */
	private static Map<String, char[]> ourEntities;

	/**
	 * Root of the collected headings; each child's level holds the paragraph count taken when its
	 * heading began, not a depth.
	 */
	protected final ChmTocNode contents = new ChmTocNode();
	/**
	 * Nesting depth of head, script and style elements; text is dropped while it is above 0.
	 */
	protected int skipped = 0;
	private StringBuilder heading = null;
	private ChmTocNode headingNode = null;
	/**
	 * Whether the open paragraph has received any text; it lets repeated block tags produce a
	 * single paragraph break.
	 */
	private boolean hasText = false;
	/**
	 * Kind byte of the open hyperlink, or 0 when none is open; the closing a tag uses it to end
	 * the same kind.
	 */
	private byte link = 0;

	public HtmlBookReader(BookModel model) {
		super(model);
	}

	public final boolean readBook() {
		// On a cache hit no file is read, and the result is always true.
		if (bookModel.initbookcache()) {
			addContents(bookModel.contents);
			return true;
		}
		// The text model, kind and first paragraph must be open before readFiles, because the
		// handlers add data and end paragraphs into them.
		setMainTextModel();
		pushKind((byte) 0);
		beginParagraph((byte) 0);
		final boolean result = readFiles();
		popKind();
		unsetCurrentTextModel();
		// Contents are built only after the whole text is read, so every heading already has its
		// paragraph count.
		addContents(contents);
		// A result of two paragraphs or fewer is not saved, so such a book is read again the next
		// time it opens.
		if (bookModel.getTextModel().getParagraphsNumber() > 2) {
			bookModel.savebook();
		}
		return result;
	}

	/**
	 * Reads the book's file; an ePub reads its spine here.
	 */
	protected boolean readFiles() {
		try {
			return readHtml(bookModel.Book.File.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads one HTML (or XML) document, in the charset its bytes tell.
	 */
	protected final boolean readHtml(InputStream stream) throws IOException {
		// The whole stream is buffered, because the charset is detected from the bytes before they
		// are decoded; the loop stops on a read of 0 or -1.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int count; (count = stream.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, count);
		}
		// The stream is closed here, so callers hand it over and must not reuse it.
		stream.close();
		final byte[] data = bytes.toByteArray();
		// detect returns an index into the languages table, and the name found there is used as
		// the charset.
		final String charset = LanguageDetector.languages[new LanguageDetector().detect(data)];
		return ZLHtmlProcessor.read(this, new InputStreamReader(new ByteArrayInputStream(data), charset));
	}

	/**
	 * Depth-first: a child's entries are written between its own begin and end calls, which nests
	 * them under it.
	 */
	private void addContents(ChmTocNode node) {
		for (ChmTocNode child : node.children) {
			beginContentsParagraph(child.level);
			addContentsData(child.title.toCharArray());
			addContents(child);
			endContentsParagraph();
		}
	}

	/**
	 * Ends the paragraph when it has text and opens the next one.
	 */
	protected final void newParagraph() {
		if (hasText) {
			endParagraph();
			beginParagraph((byte) 0);
			hasText = false;
		}
	}

	/**
	 * Starts a contents entry for the heading that follows, under parent.
	 */
	protected final void startHeading(ChmTocNode node, ChmTocNode parent) {
		// The heading gets its own paragraph, and the paragraph count taken just after that
		// becomes the entry's level.
		newParagraph();
		node.level = bookModel.getTextModel().getParagraphsNumber();
		node.parent = parent;
		parent.children.add(node);
		headingNode = node;
		heading = new StringBuilder();
	}

	/**
	 * An end tag with no open heading does nothing.
	 */
	protected final void endHeading() {
		if (heading != null) {
			// The url is the title itself.
			headingNode.title = heading.toString().trim();
			headingNode.url = headingNode.title;
			heading = null;
			// Ends the heading's paragraph so the following text does not join it.
			newParagraph();
		}
	}

	/**
	 * Opens a link: an absolute URL (or flybook-action://) as kind 37, "#id" (or "file#id") to the
	 * label id in the book; other targets are not links.
	 */
	protected final void startLink(String href) {
		// "://" is tested before '#', so an absolute href with a fragment stays an external link
		// with its full href.
		if (href != null && href.indexOf("://") != -1) {
			addHyperlinkControl(link = 37, href);
		} else if (href != null && href.indexOf('#') != -1) {
			// Both "#id" and "file#id" give "id", because the file part is dropped and labels from
			// all files share one name space.
			addHyperlinkControl(link = 16, href.substring(href.indexOf('#') + 1));
		}
	}

	protected final void addLabel(String id) {
		if (id != null) {
			addHyperlinkLabel(id);
		}
	}

	public void startDocumentHandler() {
	}

	public void endDocumentHandler() {
	}

	public void startElementHandler(String tag, int offset, ZLHtmlAttributeMap attributes) {
		// Unknown tags give 0, fall to the default branch, and only have their id recorded.
		final byte code = HtmlTag.getTagByName(tag);
		switch (code) {
			case HtmlTag.HEAD:
			case HtmlTag.SCRIPT:
			case HtmlTag.STYLE:
				// A counter rather than a flag, so the matching end tag returns it to the level it
				// had before.
				++skipped;
				break;
			case HtmlTag.P:
			case HtmlTag.BR:
			case HtmlTag.LI:
			case HtmlTag.DIV:
			case HtmlTag.TR:
				newParagraph();
				break;
			case HtmlTag.A:
				// An a element with both href and name opens the link first and then places the
				// label.
				startLink(attributes.getStringValue("href", null));
				addLabel(attributes.getStringValue("name", null));
				break;
			default:
				if (code >= HtmlTag.H1 && code <= HtmlTag.H6) {
					startHeading(new ChmTocNode(), contents);
				}
				break;
		}
		// Every element's id becomes a label, including ids on skipped elements.
		addLabel(attributes.getStringValue("id", null));
	}

	public void endElementHandler(String tag) {
		final byte code = HtmlTag.getTagByName(tag);
		switch (code) {
			case HtmlTag.HEAD:
			case HtmlTag.SCRIPT:
			case HtmlTag.STYLE:
				--skipped;
				break;
			// br and tr break only at their start; their end tags fall to the default branch.
			case HtmlTag.P:
			case HtmlTag.DIV:
			case HtmlTag.LI:
				newParagraph();
				break;
			case HtmlTag.A:
				// An a element without a usable href left link at 0, so nothing is closed, for
				// example after <a name="x">.
				if (link != 0) {
					addControl(link, false);
					link = 0;
				}
				break;
			default:
				if (code >= HtmlTag.H1 && code <= HtmlTag.H6) {
					endHeading();
				}
				break;
		}
	}

	public void characterDataHandler(char[] data, int start, int length) {
		if (skipped > 0) {
			return;
		}
		// Any run of whitespace, including newlines, becomes a single space.
		final String text = new String(data, start, length).replaceAll("\\s+", " ");
		// Whitespace-only chunks at the start of a paragraph are dropped, so a paragraph never
		// begins with blank text.
		if (!hasText && text.trim().length() == 0) {
			return;
		}
		// A leading space is removed only at the start of a paragraph: "  foo" becomes "foo"
		// there, but stays " foo" in the middle of one.
		final char[] chars = (hasText ? text : text.replaceAll("^ ", "")).toCharArray();
		addData(chars);
		hasText = true;
		// The heading gets the same characters as the text; they are trimmed when the heading
		// ends.
		if (heading != null) {
			heading.append(chars);
		}
	}

	public void scriptDataHandler(char[] data, int start, int length) {
	}

	public void entityDataHandler(String entity) {
		if (ourEntities == null) {
			ourEntities = ZLHtmlEntities.getEntityMap(ZLHtmlEntities.xhtmlDTDs());
		}
		char[] value = ourEntities.get(entity);
		// Numeric references: "#65" is read as decimal 65 and "#x41" as hex 0x41, both giving "A".
		// A number that fails to parse leaves value null, so the entity is dropped.
		if (value == null && entity.startsWith("#")) {
			try {
				final boolean hex = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X');
				value = Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10));
			} catch (Exception e) {
			}
		}
		if (value != null) {
			// Routed through characterDataHandler so that the skip and whitespace rules apply to
			// entities as well.
			characterDataHandler(value, 0, value.length);
		}
	}
}
