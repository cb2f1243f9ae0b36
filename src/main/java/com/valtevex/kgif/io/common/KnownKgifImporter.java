/*
 * Static registry of stream importers for N-Triples, RDF/XML and KGIF 1.1.0, filled when the class
 * loads and searched by file format or by file name suffix. Each lookup scans the set and returns
 * the first match or null, in the HashSet's unspecified order.
 */
package com.valtevex.kgif.io.common;

import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.common.impl.Kgif1_1_0_Importer;
import com.valtevex.kgif.io.rdf.NTriplesImporter;
import com.valtevex.kgif.io.rdf.RdfXmlImporter;

import java.util.HashSet;
import java.util.Set;

public class KnownKgifImporter {
    public static Set<IKgifStreamImporter> importer = new HashSet<IKgifStreamImporter>();

    static {
        init();
    }

    public static IKgifStreamImporter getKgifImporter(IFileFormat fileFormat) {
        for (IKgifStreamImporter im : importer) {
            if (im.getFileFormat().equals(fileFormat))
                return im;
        }
        return null;
    }

    public static void init() {
        importer.add(new NTriplesImporter());
        importer.add(new RdfXmlImporter());
        importer.add(new Kgif1_1_0_Importer());
    }

    public static IKgifStreamImporter getKgifImporter(String filenameOrExtension) {
        for (IKgifStreamImporter im : importer) {
            String[] exts = im.getFileFormat().getExtensions();
            for (int j = 0; j < exts.length; j++) {
                // Case-sensitive suffix test, so "data" plus a matching extension or just the
                // extension both match.
                if (filenameOrExtension.endsWith(exts[j]))
                    return im;
            }
        }
        return null;
    }

    public static boolean isKnownImportFormat(IFileFormat fileFormat) {
        return getKgifImporter(fileFormat) != null;
    }

    /**
     * Returns the registry set itself, so changes a caller makes to it change what later lookups
     * find.
     */
    public static Set<IKgifStreamImporter> getKnownImporter() {
        return importer;
    }
}
