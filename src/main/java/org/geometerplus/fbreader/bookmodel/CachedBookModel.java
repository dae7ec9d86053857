/*
 * Holds a book's main text, its footnote texts and its internal hyperlink table in storage kept in
 * the cache directory, keyed by the book id and subfile. open picks a format plugin and returns
 * the model only if the plugin accepts it. While the book is built, addHyperlinkLabel packs link
 * records into char arrays, and savebook flushes them, records the link count in the text model
 * and writes the table of contents as UL/LI markup to a tree file. On a later open, initbookcache
 * reloads the text cache, the link arrays, the tree and the numbered image files.
 */
package org.geometerplus.fbreader.bookmodel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ImageMap;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.CachedCharStorage;
import org.geometerplus.zlibrary.text.model.CachedTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class CachedBookModel extends BookModelImpl {

	public final Book book;
	public final ZLTextModel textModel;
	/**
	 * Passed to the main text model and to every footnote model, so all of them see images added
	 * by addImage or loadImage.
	 */
	private final ImageMap images = new ImageMap();
	/**
	 * Keyed by footnote id; filled lazily by getFootnoteModel.
	 */
	private final HashMap<String, ZLTextModel> footnoteModels = new HashMap<String, ZLTextModel>();

	public CachedBookModel(Book book) {
		super(book);
		this.book = book;
		// Link records use the storage name "links" in the same cache directory as the text model,
		// keyed by the book id as a string plus the subfile.
		myInternalHyperlinks = new CachedCharStorage(32*1024, Paths.cacheDirectory(), "links", new StringBuilder(book.getId()+ "").toString(), book.subfile);
		textModel = new CachedTextModel(null, book.getLanguage(), 1024, 65536, Paths.cacheDirectory(), "cache", images, new StringBuilder(book.getId()+ "").toString(), book.subfile);
	}

	/**
	 * Returns null when no plugin matches the book file or when the plugin's supportsModel rejects
	 * the freshly built model.
	 */
	public static BookModel open(Book book) {
		final FormatPlugin plugin = PluginCollection.Instance().findPlugin(book.File);
		if (plugin != null) {
			final CachedBookModel model = new CachedBookModel(book);
			if (plugin.supportsModel(model)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * When set, getLabel asks it for fallback ids.
	 */
	private LabelResolver labelResolver;

	@Override
	public Label getLabel(String id) {
		// Tries the id itself, then each alternative in order, and returns the first hit; with no
		// resolver or no hit the result is null.
		Label label = getLabelInternal(id);
		if ((label == null) && (labelResolver != null)) {
			for (String id2 : labelResolver.getAlternativeLabels(id)) {
				label = getLabelInternal(id2);
				if (label != null) {
					return label;
				}
			}
		}
		return label;
	}

	@Override
	public ZLTextModel getTextModel() {
		return textModel;
	}

	/**
	 * Write offset into textBuffer, the array currently being filled with link records.
	 */
	private int textBufferPos;
	private char[] textBuffer;

	// Record layout: label length, label, model id length, model id, paragraph number as two chars
	@Override
	public void addHyperlinkLabel(String label, ZLTextModel textmodel, int paragraphNumber) {
		final String modelId = textmodel.getId();
		final int labelLength = label.length();
		final int modelIdLength = (modelId != null) ? modelId.length() : 0;
		// The 4 extra chars are the two length chars and the two paragraph-number chars; label
		// "ch1" with no model id takes 3 + 0 + 4 = 7 chars.
		final int dataLength = labelLength + modelIdLength + 4;
		char[] buffer = textBuffer;
		int offset = textBufferPos;
		// A record never spans two arrays: if it does not fit, the filled array is flushed and a
		// new one of at least dataLength chars is started at offset 0.
		if ((buffer == null) || (offset + dataLength > buffer.length)) {
			if (buffer != null) {
				myInternalHyperlinks.flush();
			}
			textBuffer = buffer = myInternalHyperlinks.createNewArray(dataLength);
			offset = 0;
		}
		// Each length is stored in a single char, so it holds values up to 65535.
		buffer[offset++] = (char) labelLength;
		label.getChars(0, labelLength, buffer, offset);
		offset += labelLength;
		buffer[offset++] = (char) modelIdLength;
		if (modelIdLength > 0) {
			modelId.getChars(0, modelIdLength, buffer, offset);
			offset += modelIdLength;
		}
		// The int is split into high and low 16 bits; paragraph 70000 is stored as 1 then 4464.
		buffer[offset++] = (char) (paragraphNumber >> 16);
		buffer[offset++] = (char) paragraphNumber;
		textBufferPos = offset;
	}

	@Override
	public void addImage(String id, ZLImage image) {
		images.put(id, image);
	}

	@Override
	public ZLTextModel getFootnoteModel(String id) {
		// The cache name is "cache" plus the number of footnote models already made, so the first
		// footnote asked for gets "cache0" and the next "cache1"; names follow the order of first
		// requests.
		ZLTextModel model = footnoteModels.get(id);
		if (model == null) {
			model = new CachedTextModel(id, book.getLanguage(), 8, 512, Paths.cacheDirectory(), "cache" + footnoteModels.size(), images, new StringBuilder(book.getId()+ "").toString(), book.subfile);
			footnoteModels.put(id, model);
		}
		return model;
	}

	@Override
	public int getImageSize() {
		return images.size();
	}

	@Override
	public ZLImage getImageByUri(String uri) {
		for (ZLImage image : images.values()) {
			if (uri.equals(image.getUri())) {
				return image;
			}
		}
		return null;
	}

	/**
	 * Counts case-sensitive "<UL>" and "</UL>" occurrences and compares the totals; nesting order
	 * is not checked, so "</UL><UL>" counts as balanced.
	 */
	public boolean isBalanced(String html) {
		int opentag = 0, ending = 0;
		String rest = html;
		while (rest.indexOf("<UL>") != -1) {
			rest = rest.substring(rest.indexOf("<UL>") + 4);
			opentag++;
		}
		while (html.indexOf("</UL>") != -1) {
			html = html.substring(html.indexOf("</UL>") + 5);
			ending++;
		}
		if (opentag == ending) {
			return true;
		} else {
			return false;
		}
	}

	// Parses the <UL>/<LI> table of contents markup written by saveTree into parentNode
	private void parseContents(String html, ChmTocNode parentNode) {
		ChmTocNode chmTocNode = null;
		// Text before the first <UL> and after the last </UL> is dropped; markup without <UL> adds
		// nothing.
		if (html.indexOf("<UL>") != -1) {
			html = html.substring(html.indexOf("<UL>") + 4);
			if (html.lastIndexOf("</UL>") != -1) {
				html = html.substring(0, html.lastIndexOf("</UL>"));
			}
			while (html.indexOf("<LI>") != -1) {
				// The next element is a list item when its <LI> comes before the next <UL>, or
				// when no <UL> is left; otherwise a nested list starts, and it belongs to the most
				// recent item.
				if (html.indexOf("<UL>") > html.indexOf("<LI>") || html.indexOf("<UL>") == -1) {
					chmTocNode = new ChmTocNode();
					chmTocNode.parent = parentNode;
					html = html.substring(html.indexOf("<LI>") + 4);
					String item1 = html;
					if (html.indexOf("<LI>") != -1) {
						item1 = html.substring(0, html.indexOf("<LI>"));
					}

					// The offsets skip to the attribute value: "Name\"" is 5 chars plus "
					// value=\"" is 8, giving 13; "Local" is 5 plus "\" value=\"" is 9, giving 14.
					String nameItem = item1.substring(item1.indexOf("Name\"") + 13);
					String title = nameItem.substring(0, nameItem.indexOf("\""));
					String localItem = item1.substring(item1.indexOf("Local") + 14);
					String url = localItem.substring(0, localItem.indexOf("\""));
					chmTocNode.title = title.replace("&quot;", "\"");
					chmTocNode.url = url;
					// A Local value that is not a number throws here, and loadTree's catch ends
					// parsing with the items read so far.
					chmTocNode.level = Integer.parseInt(url);
					// Items named "null" at paragraph 0, which buildTreeHtml writes for a node
					// with no id and no position, are parsed but not added.
					if (title.equals("null") && url.equals("0")) {
						continue;
					}
					parentNode.children.add(chmTocNode);

				} else {
					// Collects the nested list chunk by chunk up to each following </UL> until the
					// open and close counts match; for "<UL>a<UL>b</UL>c</UL>" the first chunk has
					// two opens and one close, the second balances it.
					String childHtml = html.substring(html.indexOf("<UL>"));
					String subitem = "";
					while (childHtml.lastIndexOf("</UL>") != -1) {
						subitem += childHtml.substring(0, childHtml.indexOf("</UL>") + 5);
						childHtml = childHtml.substring(childHtml.indexOf("</UL>") + 5);
						if (isBalanced(subitem)) {
							break;
						}
					}
					if (subitem.length() != 0) {
						childHtml = subitem;
					}
					parseContents(childHtml, chmTocNode);
					html = html.substring(html.indexOf("<UL>") +( childHtml.length()-1));
				}

			}
		}
	}

	/**
	 * Cache files are named from the book id: .info, -N.img and .tree, each followed by
	 * Paths.cacheFileSuffix().
	 */
	private String infoFilePath() {
		return Paths.cacheDirectory() + "/" + book.getId() + ".info" + Paths.cacheFileSuffix();
	}

	private String imageFilePath(int index) {
		return Paths.cacheDirectory() + "/" + book.getId() + "-" + index + ".img" + Paths.cacheFileSuffix();
	}

	private String treeFilePath() {
		return Paths.cacheDirectory() + "/" + book.getId() + ".tree" + Paths.cacheFileSuffix();
	}

	/**
	 * Writes one <LI> with Name and Local params per child and recurses inside <UL> for children
	 * that have their own children; savebook adds the outer <UL>.
	 */
	public String buildTreeHtml(TOCTree tree) {
		StringBuilder stringbuild = new StringBuilder();
		if (tree.hasChildren()) {
			ParagraphPosition position = tree.getPosition();
			// A child with no position reuses the previous sibling's paragraph, or the parent's
			// for the first child, or 0; children at null then 12 under a parent at 5 get Local 5
			// and 12.
			int paraNum = (position != null) ? position.paragraphIndex : 0;
				for (TOCTree child : tree.children()) {
					if (child.hasChildren()) {
						ParagraphPosition childPosition = child.getPosition();
						if (childPosition != null) {
							paraNum = childPosition.paragraphIndex;
						}
						// The attribute text must stay exactly as written, because parseContents
						// cuts it at fixed offsets; a quote in a title is written as &quot;.
						stringbuild.append("<LI><param name=\"Name\" value=\"" + String.valueOf(child.getId()).replace("\"", "&quot;") + "\"><param name=\"Local\" value=\"" + paraNum
								+ "\"><UL>");
						stringbuild.append(buildTreeHtml(child));
						stringbuild.append("</UL>");
					} else {
							ParagraphPosition childPosition = child.getPosition();
							if (childPosition != null) {
								paraNum = childPosition.paragraphIndex;
							}
							stringbuild.append("<LI><param name=\"Name\" value=\"" + String.valueOf(child.getId()).replace("\"", "&quot;") + "\"><param name=\"Local\" value=\"" + paraNum
									+ "\">");
						
					}
				}
			
			return stringbuild.toString();

		}
		return "";
	}

	/**
	 * Reads the whole tree file in 64K-char chunks and parses it into contents; any exception is
	 * swallowed, leaving whatever items were added before it.
	 */
	public void loadTree() {
		String filePath = treeFilePath();
		File fFile = new File(filePath);
		if (fFile.exists() ) {
			char[] buffer = new char[1024 * 64];
			String html = "";
			StringBuilder build = new StringBuilder();
			int length = 0;
			try {
				if ((int) fFile.length() < 0) {
					return;
				}
				// Must match the UTF-16LE encoding used by saveTree.
				InputStreamReader reader = new InputStreamReader(new FileInputStream(fFile), "UTF-16LE");
				try {
					while ((length = reader.read(buffer)) > 0) {
						build.append(buffer, 0, length);
					}
				} finally {
					reader.close();
				}
				html = build.toString();
				parseContents(html, contents);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Writes the markup in UTF-16LE, the encoding loadTree reads back.
	 */
	public void saveTree(String sb) {
		String filePath = treeFilePath();
		File fFile = new File(filePath);
		// A later save replaces the tree file, and write errors are ignored.
		{
			char[] chHtml = sb.toCharArray();
			if (chHtml == null) {
				return;
			}
			try {
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-16LE");
				try {
					writer.write(chHtml);
				} finally {
					writer.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * An image file holds four newline-separated lines: file path, MIME type, image id and
	 * paragraph name. The image is registered under that id, and the paragraph name goes to the
	 * text model. A missing or empty file, fewer than four lines or any other exception returns
	 * false.
	 */
	public boolean loadImage(int i) {
		String filePath = imageFilePath(i);
		File fFile = new File(filePath);
		if (fFile.exists()) {
			char[] buffer = new char[1024 * 64];
			String filename = "";
			StringBuilder build = new StringBuilder();
			int length = 0;
			try {
				if ((int) fFile.length() <= 0) {
					return false;
				}
				InputStreamReader reader = new InputStreamReader(new FileInputStream(fFile), "UTF-16LE");
				try {
					while ((length = reader.read(buffer)) > 0) {
						build.append(buffer, 0, length);
					}
				} finally {
					reader.close();
				}
				String paths[] = build.toString().split("\n");
				filename = paths[0];
				String mimetype = paths[1];
				String id1 = paths[2];
				String paraname = paths[3];
				ZLFile file = ZLFile.createFileByPath(filename);
				ZLImage image = new ZLFileImage(org.geometerplus.zlibrary.core.util.MimeType.get(mimetype), file);
				images.put(id1, image);
				textModel.addImageEntry(paraname);
			} catch (Exception e1) {

				return false;
			}

		} else {
			return false;
		}
		return true;
	}

	@Override
	public void savebook() {

		// initbookcache reads the count stored here to size the link storage and load its arrays,
		// so it is taken after the flush.
		if (myInternalHyperlinks.size() > 0) {
			myInternalHyperlinks.flush();
		}
		System.out.println("save  link num---:" + myInternalHyperlinks.size());
		textModel.setLinkCount(myInternalHyperlinks.size());
		StringBuilder sb = new StringBuilder();
		// The tree file is written only when the TOC has children; otherwise any earlier tree file
		// stays as it was.
		if (TOCTree.hasChildren()) {
			sb.append("<UL>");
			sb.append(buildTreeHtml(TOCTree));
			sb.append("</UL>");
			saveTree(sb.toString());
		}
		
		
	}

	/**
	 * Returns true only when the info file exists and the text cache, link arrays and tree load
	 * without an exception; the info file is only checked for existence here.
	 */
	@Override
	public boolean initbookcache() {
		String infoName = infoFilePath();
		File infoFile = new File(infoName);
		int linksNum = 0;
		boolean oldProcessed = false;

		if (infoFile.exists()) {
			try {
				textModel.loadCache();
				
					linksNum = textModel.getLinkCount();
					if (linksNum > 0) {
						myInternalHyperlinks.setSize(linksNum);
						// With a stored count of 3 the size becomes 3 and array index 2 is
						// requested.
						myInternalHyperlinks.loadArray(linksNum - 1);
					}
				

				loadTree();
			} catch (Exception e) {
				e.printStackTrace();
				return oldProcessed;
			}
			// Images and image entries are cleared so that only those described by files on disk
			// remain.
			images.clear();
			textModel.clearImageEntries();
			// Loading stops at the first index that fails, so with files -0, -1 and -3 only 0 and
			// 1 are loaded.
			for (int i = 0; loadImage(i); ++i) {

			}
			oldProcessed = true;
		}
		return oldProcessed;
	}
}
