/*
 * Wraps an InputStream, forwards every call to it, and counts the bytes returned by the read
 * methods. Each time the count passes another whole megabyte, a message goes to the
 * IoProgressReporter. The message includes the expected total when one has been set.
 */
package de.dalsano.dwzmodel.io.util;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.InputStream;

public class ReportingImportStream extends InputStream {

	private final IoProgressReporter iop;
	private final InputStream is;
	private long totalBytes;
	private long lastReportedMb;

	public ReportingImportStream(IoProgressReporter iop, InputStream is) {
		this.iop = iop;
		this.is = is;
	}

	/**
	 * Stays at -1 unless setExpectedSize is called; -1 makes the message end in "/Unknown".
	 */
	private long expectedSize = -1L;

	@Override
	public int read() throws IOException {
		int byteCount = this.is.read();
		// a single read yields one byte, not a count
		progress(byteCount < 0 ? -1 : 1);
		return byteCount;
	}

	private void progress(int byteCount) {
		if (byteCount >= 0) {
			this.totalBytes += byteCount;
		}
		// The count is truncated to whole megabytes and reported only when it grows past the last
		// reported value, which starts at 0. For example, 3,500,000 bytes gives mb = 3 and one
		// "Read 3 MB" message; nothing more is sent until 4 MB. An expected size of 10,485,760
		// adds "/10 MB".
		long mb = this.totalBytes / (1024 * 1024);
		if (mb > this.lastReportedMb) {
			this.lastReportedMb = mb;
			this.iop.reportProgress("Read " + mb + " MB"
					+ (this.expectedSize == -1L ? "/Unknown" : "/" + this.expectedSize / (1024 * 1024) + " MB"));
		}
	}

	@Override
	public int hashCode() {
		return this.is.hashCode();
	}

	@Override
	public int read(byte[] b) throws IOException {
		int byteCount = this.is.read(b);
		progress(byteCount);
		return byteCount;
	}

	@Override
	public boolean equals(Object obj) {
		return this.is.equals(obj);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int byteCount = this.is.read(b, off, len);
		progress(byteCount);
		return byteCount;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes are not added to the count.
		return this.is.skip(n);
	}

	@Override
	public String toString() {
		return this.is.toString();
	}

	@Override
	public int available() throws IOException {
		return this.is.available();
	}

	@Override
	public void close() throws IOException {
		this.is.close();
	}

	@Override
	public void mark(int readlimit) {
		this.is.mark(readlimit);
	}

	@Override
	public void reset() throws IOException {
		this.is.reset();
	}

	@Override
	public boolean markSupported() {
		return this.is.markSupported();
	}

	public void setExpectedSize(long lengthInBytes) {
		this.expectedSize = lengthInBytes;
	}

}
