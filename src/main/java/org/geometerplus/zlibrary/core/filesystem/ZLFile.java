package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file on disk, or an entry of a zip archive written as "archive.zip:entry/name".
 */
public class ZLFile {
	private final String myPath;
	private final String myArchivePath;
	private final String myEntryName;

	private ZLFile(String path, String archivePath, String entryName) {
		myPath = path;
		myArchivePath = archivePath;
		myEntryName = entryName;
	}

	/**
	 * Returns null for a null path. A path whose part before a ':' is an existing plain file is
	 * taken as an archive entry.
	 */
	public static ZLFile createFileByPath(String path) {
		if (path == null) {
			return null;
		}
		for (int index = path.indexOf(':'); index > 0; index = path.indexOf(':', index + 1)) {
			final String archive = path.substring(0, index);
			if (new File(archive).isFile()) {
				return new ZLFile(path, archive, path.substring(index + 1));
			}
		}
		return new ZLFile(path, null, null);
	}

	public String getPath() {
		return myPath;
	}

	/**
	 * The name without its folders.
	 */
	public String getShortName() {
		final String name = myEntryName != null ? myEntryName : myPath;
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
	}

	/**
	 * The lower-case text after the last '.' of the short name, or "" when there is none.
	 */
	public String getExtension() {
		final String name = getShortName();
		final int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index + 1).toLowerCase() : "";
	}

	public boolean isArchiveEntry() {
		return myEntryName != null;
	}

	public boolean exists() {
		if (myEntryName == null) {
			return new File(myPath).exists();
		}
		try {
			final ZipFile zip = new ZipFile(myArchivePath);
			try {
				return zip.getEntry(myEntryName) != null;
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isDirectory() {
		return myEntryName == null && new File(myPath).isDirectory();
	}

	/**
	 * Size in bytes; 0 when the file is missing.
	 */
	public long size() {
		if (myEntryName == null) {
			return new File(myPath).length();
		}
		try {
			final ZipFile zip = new ZipFile(myArchivePath);
			try {
				final ZipEntry entry = zip.getEntry(myEntryName);
				return entry != null ? Math.max(entry.getSize(), 0) : 0;
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public InputStream getInputStream() throws IOException {
		if (myEntryName == null) {
			return new FileInputStream(myPath);
		}
		final ZipFile zip = new ZipFile(myArchivePath);
		final ZipEntry entry = zip.getEntry(myEntryName);
		if (entry == null) {
			zip.close();
			throw new IOException("no entry " + myEntryName + " in " + myArchivePath);
		}
		return new FilterInputStream(zip.getInputStream(entry)) {
			@Override
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}

	/**
	 * The file on disk, or null for an archive entry.
	 */
	public ZLFile getPhysicalFile() {
		return myEntryName == null ? this : null;
	}

	public File javaFile() {
		return new File(myEntryName == null ? myPath : myArchivePath);
	}

	/**
	 * Deletes the file on disk; an archive entry is never deleted.
	 */
	public boolean delete() {
		return myEntryName == null && new File(myPath).delete();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZLFile && myPath.equals(((ZLFile)o).myPath);
	}

	@Override
	public int hashCode() {
		return myPath.hashCode();
	}

	@Override
	public String toString() {
		return myPath;
	}
}
