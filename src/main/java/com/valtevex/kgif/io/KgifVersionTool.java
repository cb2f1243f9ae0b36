package com.valtevex.kgif.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifVersionTool {

    private static final Logger log = LoggerFactory.getLogger(KgifVersionTool.class);

    /**
     * Shared instances that detectFromDoctype returns directly, so every detection of one version
     * yields the same object.
     */
    public static final KgifMeta KgifMeta1_0_0 = new KgifMeta("1.0.0", "2014-12-31");
    public static final KgifMeta KgifMeta1_0_1 = new KgifMeta("1.0.1", "2015-03-06");
    public static final KgifMeta KgifMeta1_1_0 = new KgifMeta("1.1.0", "2015-04-16");

    /**
     * @param reader
     * @return the version as read from a KGIF DOCTYPE line in the given reader, or null. Only the
     *         first 21 lines are scanned.
     * @throws IOException
     */
    public static KgifMeta detectFromDoctype(Reader reader) throws IOException {
        /*
         * We try to read the DOCTYPE or perhaps a root XML element in the first lines. If we
         * can't find anything, we give up.
         */
        BufferedReader br = new BufferedReader(reader, 1024);
        String line;
        int lineNo = 0;
        // An empty reader is logged and yields null before the loop starts.
        line = br.readLine();
        if (line == null) {
            log.warn("Reader was empty, could not find any data");
            return null; // nothing read
        }

        while (line != null) {
            // incoming lines cannot be null because we checked before
            line = line.trim();
            if (line.contains("<!DOCTYPE kgif")) {
                log.trace("Found a kgif-doctype");
                // The version is decided by the DTD or schema URL on the same line as the DOCTYPE.
                // A DOCTYPE split across lines is not recognized.
                if (line.contains("/ns/kgif/v1.0.0/kgif_v1_0_0.dtd")) {
                    return KgifMeta1_0_0;
                } else if (line.contains("/ns/kgif/v1.0.0/kgif_v1_0_1.dtd")
                        || line.contains("/ns/kgif/v1.0.1/kgif_v1_0_1.xsd")) {
                    // Both the 1.0.1 DTD and the 1.0.1 XSD map to version 1.0.1.
                    return KgifMeta1_0_1;
                } else if (line.contains("/ns/kgif/v1.1.0/kgif_v1_1_0.xsd")) {
                    return KgifMeta1_1_0;
                } else {
                    // An unrecognized kgif doctype does not end the scan, so later lines are still
                    // checked.
                    log.warn("Found a kgif doctype, but could not recognize it: '" + line + "'");
                }
            }
            // Reaching the root graph element without a recognized DOCTYPE means no version can be
            // detected, so the scan stops.
            if (line.startsWith("<graph>")) {
                return null;
            }
            line = br.readLine();
            lineNo++;
            // lineNo counts lines read after the first, so at most 21 lines are examined: the
            // first plus 20 more.
            if (lineNo > 20) {
                return null;
            }
        }
        return null;
    }

}
