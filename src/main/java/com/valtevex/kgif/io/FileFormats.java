/*
 * Keeps a static registry of FileFormat instances, filled with the three KGIF versions when the
 * class loads. It offers lookup by format name and tests that match a file name against a format's
 * extensions or default file name.
 */
package com.valtevex.kgif.io;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class FileFormats {

    /**
     * FileFormat equality and hash use only the format name, so registering a second format with
     * an existing name leaves the first one in place.
     */
    private static Collection<FileFormat> registeredFileFormats = new HashSet<FileFormat>();

    public static Collection<FileFormat> getRegisteredFileFormats() {
        // A read-only view of the live set, so formats registered later still appear in it.
        return Collections.unmodifiableCollection(registeredFileFormats);
    }

    public static void register(FileFormat ff) {
        if (ff == null) {
            throw new IllegalArgumentException("No nulls here");
        }
        registeredFileFormats.add(ff);
    }

    /**
     * The q values 1.0, 0.101 and 0.1 make FileFormat.compareTo sort 1.1.0 first, then 1.0.1, then
     * 1.0.0. All three share one extension and default name, so name matching cannot tell them
     * apart.
     */
    public static final FileFormat KGIF_1_1_0 = new FileFormat("kgif1_1_0",
            "Knowledge Graph Interchange Format (KGIF) 1.1.0", "XML", "items.kgif.xml", new String[] { "kgif.xml" },
            "application/kgif+xml", 1.0, "Specification at http://bit.ly/kgif-spec");

    public static final FileFormat KGIF_1_0_0 = new FileFormat("kgif1_0_0",
            "Knowledge Graph Interchange Format (KGIF) 1.0.0 (Outdated)", "XML", "items.kgif.xml", new String[] { "kgif.xml" },
            "application/kgif+xml", 0.1, "Specification: See current KGIF Format");
    public static final FileFormat KGIF_1_0_1 = new FileFormat("kgif1_0_1",
            "Knowledge Graph Interchange Format (KGIF) 1.0.1 (Outdated)", "XML", "items.kgif.xml", new String[] { "kgif.xml" },
            "application/kgif+xml", 0.101, "Specification: See current KGIF Format");

    static {
        // The constants must be declared above this block, because static initializers run in text
        // order and register(null) would throw.
        register(KGIF_1_0_0);
        register(KGIF_1_0_1);
        register(KGIF_1_1_0);
    }

    /**
     * @param formatName see {@link FileFormat#getFormatName()}
     * @return the {@link FileFormat} that matches the given name, or null if no format exists for
     *         the given name
     */
    public static FileFormat getFormatByName(final String formatName) {
        // A linear scan; a null name matches nothing and returns null.
        for (FileFormat ff : getRegisteredFileFormats()) {
            assert ff != null;
            assert ff.getFormatName() != null;
            if (ff.getFormatName().equals(formatName)) {
                return ff;
            }
        }
        return null;
    }

    public static boolean matchesExtension(IFileFormat fileFormat, final String name) {
        assert name != null;

        for (String ext : fileFormat.getExtensions()) {
            // The dot is added here, so extension "kgif.xml" matches "items.kgif.xml" but not
            // "itemskgif.xml".
            if (name.endsWith("." + ext))
                return true;
        }
        return false;
    }

    public static boolean matchesDefaultFileName(FileFormat fileFormat, final String name) {
        assert name != null;
        // An exact, case-sensitive match against the whole name.
        if (fileFormat.getDefaultFileName() != null && fileFormat.getDefaultFileName().equals(name))
            return true;
        return false;
    }

}
