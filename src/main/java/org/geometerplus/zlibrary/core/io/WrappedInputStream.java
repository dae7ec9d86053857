package org.geometerplus.zlibrary.core.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands every call on to the wrapped stream; skip goes on until n bytes are skipped or the end.
 */
public class WrappedInputStream extends FilterInputStream {
	public WrappedInputStream(InputStream stream) {
		super(stream);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = super.skip(n - skipped);
			if (step <= 0) {
				if (read() == -1) {
					break;
				}
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}
}
