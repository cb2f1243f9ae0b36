/*
 * Provides a helper, used by the error test page, that holds the calling request for just over 60
 * seconds while it streams progress text, so that the request outlasts its deadline.
 */
package com.valtevex.common.server.gae.util;

import com.valtevex.common.server.util.ExceptionUtils;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.IOException;
import java.io.Writer;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class GaeExceptionUtils extends ExceptionUtils {
	
	private static final Logger log = LoggerFactory.getLogger(GaeExceptionUtils.class);
	
	public static void generateGaeDeadlineExceededException(Writer w) throws IOException {
		log.warn("Generate a DeadlineExceeded exceeded error now");
		w.write("Generating DeadlineExceeded...<br/>");
		w.flush();
		// busy-wait until just past the 60s deadline, outputting the elapsed
		// seconds about once per second
		long start = TimeProvider.getCurrentTimeInMillis();
		long now = start;
		long cycle_start = now;
		// Example: with start at 0 the loop ends once now reaches 60100 ms, and a tick is written
		// only after more than 1000 ms since the last one, so the first is "1s " at about 1001 ms.
		while(start + 60000 + 100 > now) {
			if(now - cycle_start > 1000) {
				w.write((now - start) / 1000 + "s ");
				// Each tick is flushed so the client sees progress while the loop is still
				// running.
				w.flush();
				cycle_start = now;
			}
			now = TimeProvider.getCurrentTimeInMillis();
		}
		w.write("Error there?<br/>");
		w.flush();
		
	}
	
}
