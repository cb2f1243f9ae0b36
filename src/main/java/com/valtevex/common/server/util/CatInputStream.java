/*
 * Reads a sequence of input streams taken from an iterator as one continuous stream. Each stream
 * is closed once it reports end of data, and the next one is fetched; when the iterator runs dry
 * the current stream becomes null and every read reports -1.
 */
package com.valtevex.common.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.xydra.annotations.LicenseBSD3Clause;

@LicenseBSD3Clause(yearOwner = "2010, Sample Software LLC", dateRetrieved = "2015-07-09")
public class CatInputStream extends InputStream {
	
	private InputStream is = null;
	private final Iterator<InputStream> isIt;
	/**
	 * Starts at -1 so the first fetch in the constructor makes it 0; after the last stream it
	 * equals the number of streams.
	 */
	private int streamNo = -1;
	
	public CatInputStream(Iterator<InputStream> isIt) throws IOException {
		this.isIt = isIt;
		peek();
	}
	
	@Override
	public int available() throws IOException {
		if (this.is == null) {
			return 0;
		} else {
			return this.is.available();
		}
	}
	
	@Override
	public void close() throws IOException {
		if (this.is != null) {
			this.is.close();
		}
	}
	
	public int getStreamNo() {
		return this.streamNo;
	}
	
	/* Moves to the next stream; null marks the end of all streams. */
	private void peek() throws IOException {
		this.is = this.isIt.hasNext() ? this.isIt.next() : null;
		this.streamNo++;
	}
	
	@Override
	public int read() throws IOException {
		if (this.is == null) {
			return -1;
		}
		int res = this.is.read();
		if (res < 0) {
			this.is.close();
			peek();
			// Retrying after the switch passes over empty streams, so -1 is returned only once all
			// streams are used up.
			return read();
		} else {
			return res;
		}
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (this.is == null) {
			return -1;
		}
		int res = this.is.read(b, off, len);
		if (res < 0) {
			this.is.close();
			peek();
			return read(b, off, len);
		} else {
			return res;
		}
	}
	
	@Override
	public long skip(long n) throws IOException {
		if (this.is == null) {
			return -1;
		}
		long res = super.skip(n);
		if (res < 0) {
			this.is.close();
			peek();
			return skip(n);
		} else {
			return res;
		}
	}
}
