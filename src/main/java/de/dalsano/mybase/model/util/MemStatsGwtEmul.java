/*
 * Reports an object's memory footprint as measured by Memspace, either printed to standard output
 * or returned as a byte count.
 */
package de.dalsano.mybase.model.util;

import de.dalsano.memspace.Memspace;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class MemStatsGwtEmul {

    private static final Logger log = LoggerFactory.getLogger(MemStatsGwtEmul.class);

    /**
     * Emulated GWT version: prints the size of the given object to System.out
     */
    public static void mem(String label, Object o) {
        // Integer division truncates, so 1,500,000 bytes prints as 1464 KB and 1 MB.
        long membytes = Memspace.getSizeInBytes(o);
        System.out 
                .println("Mem(" + label + "): " + membytes + " bytes" + " = " + (membytes / 1024) + " KB" + " = "
                        + (membytes / 1024 / 1024) + " MB");
    }

    public static long getSizeInBytes(Object o) {
        return Memspace.getSizeInBytes(o);
    }

}
