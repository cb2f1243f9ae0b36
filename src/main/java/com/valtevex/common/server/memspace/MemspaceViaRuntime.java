package com.valtevex.common.server.memspace;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class MemspaceViaRuntime {
	
	private static final Logger log = LoggerFactory.getLogger(MemspaceViaRuntime.class);
	
	/**
	 * write information about total memory (current heap size) and free memory
	 * 
	 * @param w
	 * @throws IOException
	 */
	public static void writeMemoryAnalysis(Writer w) throws IOException {
		long free = 0;
		long nextFree = 0;
		do {
			free = nextFree;
			nextFree = Runtime.getRuntime().freeMemory();
			log.debug("free mem: " + free);
			Runtime.getRuntime().gc();
			Thread.yield();
		} while (nextFree > free);
		w.write("<h3>Memory Analysis</h3>");
		w.write("Total Memory (of current heap size): " + toByteSize(Runtime.getRuntime().totalMemory()) + "<br />\n");
		w.write("Free Memory: " + toByteSize(nextFree) + "<br />\n");
	}

	/**
	 * Converts a value in bytes into a human readable string. Obviously this does not return the exact number of bytes.
	 * 
	 * @param byteCount
	 * @return e.g. 1.5 GB
	 */
	public static String toByteSize(long byteCount) {
		if (byteCount < 1024) {
			return byteCount + " bytes";
		} else if (byteCount < (1024 * 1024)) {
			return ((double) byteCount / 1024d) + " KB";
		} else if (byteCount < (1024 * 1024 * 1024)) {
			return ((double) byteCount / (1024d * 1024d)) + " MB";
		} else {
			return ((double) byteCount / (1024d * 1024d * 1024d)) + " GB";
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println(toByteSize(42));
		System.out.println(toByteSize(42123));
		System.out.println(toByteSize(42123456));
		System.out.println(toByteSize(1212345678));

		{
			Set<Object> s = new HashSet<Object>();
			for (int i = 0; i < 10000; i++) {
				s.add(new HashSet<Object>());
			}
			Writer w = new OutputStreamWriter(System.out, "UTF-8");
			writeMemoryAnalysis(w);
			w.close();
		}
	}

}
