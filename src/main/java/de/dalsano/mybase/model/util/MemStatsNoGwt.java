package de.dalsano.mybase.model.util;

import de.dalsano.memspace.Memspace;

import java.io.IOException;
import java.io.Writer;

public class MemStatsNoGwt extends MemStatsGwtEmul {

	/**
	 * JVM only version. Writes memory usage statistics of the given object.
	 * 
	 * @throws IOException
	 */
	public static void memStats(String label, Object o, Writer err) throws IOException {
		err.write("MemStats(" + label + "): ");
		// 0.1 is passed straight to Memspace.writeStats; its meaning is defined there. The stats
		// go to err, not to System.out.
		Memspace.writeStats(o, 0.1, err);
	}

}
