package org.geometerplus.zlibrary.text.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.geometerplus.fbreader.Paths;

/**
 * Blocks of chars kept in files named "<bookId>-<n>.<extension><suffix>" in a folder. A block is
 * written by flush() and read back when first asked for.
 */
public final class CachedCharStorage {
	private final int myBlockSize;
	private final String myDirectoryName;
	private final String myFileExtension;
	private final String myBookId;
	private final ArrayList<char[]> myArrays = new ArrayList<char[]>();

	public CachedCharStorage(int blockSize, String directoryName, String fileExtension, String bookId, String subfile) {
		myBlockSize = blockSize;
		myDirectoryName = directoryName;
		myFileExtension = fileExtension;
		myBookId = bookId;
	}

	private String fileName(int index) {
		return myDirectoryName + "/" + myBookId + "-" + index + "." + myFileExtension + Paths.cacheFileSuffix();
	}

	public int size() {
		return myArrays.size();
	}

	/**
	 * Declares n blocks stored on disk; they are read when asked for.
	 */
	public void setSize(int size) {
		myArrays.clear();
		for (int i = 0; i < size; ++i) {
			myArrays.add(null);
		}
	}

	/**
	 * Appends a zero-filled block of at least minimumLength chars.
	 */
	public char[] createNewArray(int minimumLength) {
		final char[] array = new char[Math.max(myBlockSize, minimumLength)];
		myArrays.add(array);
		return array;
	}

	/**
	 * Writes the last block to its file.
	 */
	public void flush() {
		final int index = myArrays.size() - 1;
		if (index < 0 || myArrays.get(index) == null) {
			return;
		}
		final char[] array = myArrays.get(index);
		final byte[] bytes = new byte[array.length * 2];
		for (int i = 0; i < array.length; ++i) {
			bytes[2 * i] = (byte)(array[i] >> 8);
			bytes[2 * i + 1] = (byte)array[i];
		}
		try {
			final OutputStream stream = new FileOutputStream(fileName(index));
			try {
				stream.write(bytes);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads block index from its file (if not in memory yet).
	 */
	public void loadArray(int index) {
		block(index);
	}

	/**
	 * The block, read from its file when needed; null when it cannot be read.
	 */
	public char[] block(int index) {
		if (index < 0 || index >= myArrays.size()) {
			return null;
		}
		char[] array = myArrays.get(index);
		if (array == null) {
			final File file = new File(fileName(index));
			try {
				final byte[] bytes = new byte[(int)file.length()];
				final InputStream stream = new FileInputStream(file);
				try {
					int offset = 0;
					while (offset < bytes.length) {
						final int count = stream.read(bytes, offset, bytes.length - offset);
						if (count <= 0) {
							break;
						}
						offset += count;
					}
				} finally {
					stream.close();
				}
				array = new char[bytes.length / 2];
				for (int i = 0; i < array.length; ++i) {
					array[i] = (char)(((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
				}
				myArrays.set(index, array);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return array;
	}
}
