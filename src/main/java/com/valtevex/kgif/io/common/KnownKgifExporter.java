/*
 * Static registry of exporters for RDF/XML, N-Triples and KGIF, filled when the class loads and
 * searched either by file format or by file name suffix. Each lookup scans the set and returns the
 * first match or null; the set is a HashSet, so its scan order is unspecified.
 */
package com.valtevex.kgif.io.common;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.impl.KgifExporter;
import com.valtevex.kgif.io.rdf.NTriplesExporter;
import com.valtevex.kgif.io.rdf.RdfXmlExporter;

import java.util.HashSet;
import java.util.Set;

public class KnownKgifExporter {
    public static Set<IKgifExporter> exporter = new HashSet<IKgifExporter>();

    static {
        init();
    }

    public static IKgifExporter getKgifExporter(FileFormat fileFormat) {
        for (IKgifExporter im : exporter) {
            if (im.getFileFormat().equals(fileFormat))
                return im;
        }
        return null;
    }

    public static void init() {
        exporter.add(new RdfXmlExporter());
        exporter.add(new NTriplesExporter());
        exporter.add(new KgifExporter());
    }

    public static IKgifExporter getKgifExporter(String filenameOrExtension) {
        for (IKgifExporter im : exporter) {
            String[] exts = im.getFileFormat().getExtensions();
            for (int j = 0; j < exts.length; j++) {
                // Raw suffix test, so either a bare extension or a full file name matches; the
                // comparison is case-sensitive.
                if (filenameOrExtension.endsWith(exts[j]))
                    return im;
            }
        }
        return null;
    }

    /**
     * True whenever the format lookup above finds any exporter.
     */
    public static boolean isKnownExportFormat(FileFormat fileFormat) {
        return getKgifExporter(fileFormat) != null;
    }
}
