package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file on disk.
 */
public class ZLFile {
	private final String myPath;

	private ZLFile(String path) {
		myPath = path;
	}

	/**
	 * Returns null for a null path.
	 */
	public static ZLFile createFileByPath(String path) {
		return path != null ? new ZLFile(path) : null;
	}

	public String getPath() {
		return myPath;
	}

	/**
	 * The name without its folders.
	 */
	public String getShortName() {
		return myPath.substring(myPath.lastIndexOf('/') + 1);
	}

	/**
	 * The lower-case text after the last '.' of the short name, or "" when there is none.
	 */
	public String getExtension() {
		final String name = getShortName();
		final int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index + 1).toLowerCase() : "";
	}

	public boolean exists() {
		return new File(myPath).exists();
	}

	public boolean isDirectory() {
		return new File(myPath).isDirectory();
	}

	/**
	 * Size in bytes; 0 when the file is missing.
	 */
	public long size() {
		return new File(myPath).length();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(myPath);
	}

	public ZLFile getPhysicalFile() {
		return this;
	}

	public boolean delete() {
		return new File(myPath).delete();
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
