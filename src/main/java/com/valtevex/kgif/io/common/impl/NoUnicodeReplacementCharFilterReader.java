/*
 * Wraps a Reader and fails fast when decoded text contains U+FFFD, the character decoders put in
 * place of bytes they cannot decode.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.util.CleanXML;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class NoUnicodeReplacementCharFilterReader extends FilterReader {

	/**
	 * Thrown when we detect bad byte encoding in input
	 * 
	 */
	public static class FoundUnicodeReplacementCharException extends IllegalArgumentException {

		/**
		 * Receives the whole caller buffer, not just the chars read in the failing call.
		 */
		private char[] charbuf;

		public FoundUnicodeReplacementCharException() {
		}

		public FoundUnicodeReplacementCharException(String s) {
			super(s);
		}

		public FoundUnicodeReplacementCharException(String message, Throwable cause) {
			super(message, cause);
		}

		public FoundUnicodeReplacementCharException(Throwable cause) {
			super(cause);
		}

		public char[] getCharBuf() {
			return charbuf;
		}

		public void setCharbuf(char[] charbuf) {
			this.charbuf = charbuf;
		}

	}

	public static final int UNICODE_REPLACEMENT_CHARACTER = 0xFFFD;

	/**
	 * Checks that CleanXML counts U+FFFD as valid XML content, which is why the character must be
	 * caught here rather than by XML validation; it has an effect only with assertions enabled.
	 */
	public static void main(String[] args) {
		// smoke test
		assert CleanXML.isValidXmlContentChar(UNICODE_REPLACEMENT_CHARACTER);
	}

	public NoUnicodeReplacementCharFilterReader(Reader reader) {
		super(reader);
	}

	@Override
	public int read(char[] charbuf, int offset, int length) throws FoundUnicodeReplacementCharException, IOException {
		// A result of 0 or -1 (end of stream) skips the scan and is passed straight back.
		int read = super.read(charbuf, offset, length);
		if (read > 0) {
			// Only the range just filled, offset to offset + read, is scanned; the first U+FFFD
			// stops reading with an unchecked exception.
			for (int i = offset; i < offset + read; i++) {
				int c = charbuf[i];
				if (c == UNICODE_REPLACEMENT_CHARACTER) {
					FoundUnicodeReplacementCharException e = new FoundUnicodeReplacementCharException(
							"Found unicode replacement character in stream. Your stream decoding is likely wrong.");
					e.setCharbuf(charbuf);
					throw e;
				}
			}
		}
		return read;
	}

}
