package com.belmetix.mobile.utilities;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A network stream may skip fewer bytes than asked, which the image decoder takes for the end of
 * the data: this one keeps skipping until all is skipped or the stream ends.
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			// Asks only for what is still left to skip.
			long step = in.skip(n - skipped);
			// A zero or negative step is taken as the end, so the result may be less than n.
			if (step <= 0) {
				break;
			}
			skipped += step;
		}
		return skipped;
	}
}
