package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.util.CleanXML;

import de.dalsano.texthtml.text.Unicodes;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Removes all characters which are not valid XML 1.0 content; surrogate chars
 * are kept.
 * 
 */
public class Xml10FilterReader extends FilterReader {

	public Xml10FilterReader(Reader reader) {
		super(reader);
	}

	@Override
	public int read(char[] charbuf, int offset, int length) throws IOException {
		int read = super.read(charbuf, offset, length);
		if (read == -1) {
			// end-of-stream
			return -1;
		}
		// Compacts valid chars in place toward offset. targetPos is the last index written, so
		// offset - 1 means nothing has been written yet.
		int targetPos = offset - 1;
		int srcPos = offset;
		for (; srcPos < offset + read; srcPos++) {
			char c = charbuf[srcPos];

			// Surrogates are kept without checking pairing, so lone surrogates pass through.
			if (Unicodes.isSurrogate(c)) {
				// used for surrogate pairs, we accept these
				targetPos++;
			} else {
				if (!CleanXML.isValidXmlContentChar(c)) {
					// skip invalid chars
					continue;
				}
				// valid char
				targetPos++;
			}

			if (targetPos < srcPos) {
				charbuf[targetPos] = charbuf[srcPos];
			}
		}
		// Returns the number of chars kept, which may be 0 even when more input remains. For
		// example, reading 5 chars and dropping 2 returns 3.
		return targetPos - offset + 1;
	}

}
