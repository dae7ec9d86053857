package org.geometerplus.fbreader.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * A book: its file and its description, kept in the books database.
 */
public class Book {
	public final ZLFile File;
	/**
	 * The part of the book to show (a CHM page, a web address of a serial book); may be null.
	 */
	public String subfile;

	private long myId;
	private String myTitle;
	private String myLanguage;
	private String myEncoding;
	private String myCoverfile;
	private boolean myZnFlag = true;
	private boolean myChmImgFlag;
	private boolean myChmMlFlag;
	private final ArrayList<String> myAuthors = new ArrayList<String>();
	private HashSet<String> myVisitedHyperlinks;

	public Book(long id, ZLFile file, String title, String language, String encoding) {
		myId = id;
		File = file;
		myTitle = title;
		myLanguage = language;
		myEncoding = encoding;
	}

	private static BooksDatabase database() {
		return BooksDatabase.getInstance(AppContext.get());
	}

	/**
	 * Returns null when no book has this id or its file is gone.
	 */
	public static Book getById(long id) {
		final Book book = database().loadBook(id);
		return book != null && book.File.exists() ? book : null;
	}

	/**
	 * The stored book of this file, or a new one described by its format plugin and saved. Returns
	 * null when the file is missing or no plugin reads it.
	 */
	public static Book getByFile(ZLFile file) {
		if (file == null || !file.exists()) {
			return null;
		}
		final Book book = database().loadBookByPath(file.getPath());
		if (book != null) {
			return book;
		}
		final Book created = new Book(-1, file, null, null, null);
		if (!created.readMetaInfo()) {
			return null;
		}
		created.save();
		return created;
	}

	private boolean readMetaInfo() {
		myTitle = null;
		myLanguage = null;
		myEncoding = null;
		myAuthors.clear();
		final FormatPlugin plugin = PluginCollection.Instance().findPlugin(File);
		if (plugin == null || !plugin.supportsBook(this)) {
			return false;
		}
		if (myTitle == null || myTitle.length() == 0) {
			final String name = File.getShortName();
			final int index = name.lastIndexOf('.');
			myTitle = index > 0 ? name.substring(0, index) : name;
		}
		return true;
	}

	/**
	 * Describes the book again from its file and saves it.
	 */
	public void reloadInfoFromFile() {
		if (readMetaInfo()) {
			save();
		}
	}

	/**
	 * Takes the description stored in the database again (after it was edited elsewhere).
	 */
	public void reloadInfoFromDatabase() {
		final Book stored = database().loadBook(myId);
		if (stored != null) {
			myTitle = stored.myTitle;
			myLanguage = stored.myLanguage;
			myEncoding = stored.myEncoding;
			myCoverfile = stored.myCoverfile;
			subfile = stored.subfile;
			myZnFlag = stored.myZnFlag;
			myChmImgFlag = stored.myChmImgFlag;
			myChmMlFlag = stored.myChmMlFlag;
			myAuthors.clear();
			myAuthors.addAll(stored.myAuthors);
		}
	}

	/**
	 * Inserts or updates the book; a new book gets its id here.
	 */
	public boolean save() {
		myId = database().saveBook(this);
		return myId != -1;
	}

	/**
	 * -1 until the book is saved.
	 */
	public long getId() {
		return myId;
	}

	public String getPath() {
		return File.getPath();
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}

	public String getLanguage() {
		return myLanguage;
	}

	public void setLanguage(String language) {
		myLanguage = language;
	}

	public String getEncoding() {
		return myEncoding;
	}

	public void setEncoding(String encoding) {
		myEncoding = encoding;
	}

	public List<String> authors() {
		return Collections.unmodifiableList(myAuthors);
	}

	/**
	 * An author already listed is not added again.
	 */
	public void addAuthor(String name) {
		if (name != null && name.length() > 0 && !myAuthors.contains(name)) {
			myAuthors.add(name);
		}
	}

	public void removeAllAuthors() {
		myAuthors.clear();
	}

	public String getCoverfile() {
		return myCoverfile;
	}

	public void setCoverfile(String coverfile) {
		myCoverfile = coverfile;
	}

	public String getSubFile() {
		return subfile;
	}

	public void setSubFile(String subfile) {
		this.subfile = subfile;
	}

	/**
	 * The reflow mode: short lines stay paragraphs, long lines are joined up to a sentence end, and
	 * "第…章" lines become contents entries. On unless turned off.
	 */
	public boolean getZnFlag() {
		return myZnFlag;
	}

	public void setZnFlag(boolean flag) {
		myZnFlag = flag;
	}

	/**
	 * CHM: show every image, not only linked ones.
	 */
	public boolean getChmImgFlag() {
		return myChmImgFlag;
	}

	public void setChmImgFlag(boolean flag) {
		myChmImgFlag = flag;
	}

	/**
	 * CHM: do not look for the contents file.
	 */
	public boolean getChmMlFlag() {
		return myChmMlFlag;
	}

	public void setChmMlFlag(boolean flag) {
		myChmMlFlag = flag;
	}

	public void markHyperlinkAsVisited(String linkId) {
		if (!isHyperlinkVisited(linkId)) {
			myVisitedHyperlinks.add(linkId);
			if (myId != -1) {
				database().addVisitedHyperlink(myId, linkId);
			}
		}
	}

	public boolean isHyperlinkVisited(String linkId) {
		if (myVisitedHyperlinks == null) {
			myVisitedHyperlinks = new HashSet<String>();
			if (myId != -1) {
				myVisitedHyperlinks.addAll(database().loadVisitedHyperlinks(myId));
			}
		}
		return myVisitedHyperlinks.contains(linkId);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Book && File.equals(((Book)o).File);
	}

	@Override
	public int hashCode() {
		return File.hashCode();
	}
}
