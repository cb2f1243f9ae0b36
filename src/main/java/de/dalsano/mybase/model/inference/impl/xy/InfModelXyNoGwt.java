/*
 * Reports memory statistics for an InfModelXy, first through the GWT-emulating helper and then as
 * a detailed report written in UTF-8 to standard output.
 */
package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.mybase.model.util.MemStatsGwtEmul;
import de.dalsano.mybase.model.util.MemStatsNoGwt;
import de.dalsano.texthtml.text.Unicodes;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Helpers for {@link InfModelXy} that are not GWT-compatible.
 */
public class InfModelXyNoGwt {

	private static final Logger log = LoggerFactory.getLogger(InfModelXyNoGwt.class);

	public static void dumpStats(InfModelXy infModelXy) {

		MemStatsGwtEmul.mem("infModelXy", infModelXy);

		Writer w = new OutputStreamWriter(System.out, Unicodes.UTF8);

		try {
			MemStatsNoGwt.memStats("infModelXy", infModelXy, w);
		} catch(IOException e) {
			// An IOException from writing the report is only logged, so the caller never sees the
			// failure.
			log.error("IO", e);
		}

	}

}
