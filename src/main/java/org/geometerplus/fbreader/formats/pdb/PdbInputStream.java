/*
 * Base for streams that serve the decoded content of a PDB file byte by byte. The constructor
 * reads the PdbHeader and positions the wrapped stream at the first record. Subclasses implement
 * fillBuffer to load buffer and set bufferPos and bufferEnd, and both read methods take their
 * bytes through it.
 */
package org.geometerplus.fbreader.formats.pdb;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.io.WrappedInputStream;

public abstract class PdbInputStream extends InputStream {
	
	protected final WrappedInputStream  in;
	public PdbHeader header;
	protected byte[] buffer;
	/**
	 * Positions are shorts, so a buffer position can reach at most 32767.
	 */
	protected short bufferEnd;
	protected short bufferPos;
	
	public PdbInputStream(ZLFile bookFile) throws IOException {
		super();
		
		this.in = new WrappedInputStream(bookFile.getInputStream());
		try {
			this.header = new PdbHeader(in);
			// Parsing the header has already consumed headerSize bytes, so only the gap up to the
			// first record is skipped.
			in.skip(header.recordOffsets[0] - header.headerSize());
		} catch (IOException | RuntimeException e) {
			in.close();
			throw e;
		}
		this.bufferEnd = 0;
		this.bufferPos = 0;		
	}

	/**
	 * Returns true only when buffer holds unread bytes between bufferPos and bufferEnd, refilling
	 * first if needed, and false at the end of data.
	 */
	protected abstract boolean fillBuffer();
	
	@Override
	public void close() throws IOException {
		if (in != null) {
			in.close();	
		}
		if (buffer != null) {
			buffer = null;
		}
		
	}
	
	@Override
	public int read() {
		return fillBuffer() ? (buffer[bufferPos++] & 0xff) : -1;
	}
	
	@Override
	public int read(byte[] dest, int off, int len) {
		int totalBytes = 0;
		while (totalBytes < len && fillBuffer()) {
			// Copies the smaller of what is still wanted and what is buffered.
			int bytesThisTime = Math.min(len - totalBytes, bufferEnd - bufferPos);
			if (bytesThisTime > 0) {
				// A null dest advances the position without copying, so bytes can be skipped.
				if (dest != null) {
					System.arraycopy(buffer, bufferPos, dest, off + totalBytes, bytesThisTime);
				}
				totalBytes += bytesThisTime;
				bufferPos += bytesThisTime;
			}
		}
		// Returns -1 when no byte was read, which also happens when len is 0.
		if (totalBytes <= 0) {
			return -1;
		} else {
			return totalBytes;
		}
	}

}
