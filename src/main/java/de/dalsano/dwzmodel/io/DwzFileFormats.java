/*
 * Declares the file formats the application reads and writes as FileFormat constants and registers
 * them in the shared FileFormats registry. The static block calls init when the class loads.
 * Because init is synchronized and guarded by a flag, later calls return at once. After
 * registering its own formats, init also runs RdfCommon.init for the RDF formats.
 */
package de.dalsano.dwzmodel.io;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.rdf.RdfCommon;

import de.dalsano.files.FilenameUtils;

import java.util.Collection;

public class DwzFileFormats {

    /**
     * Holds the changes after event X up to the current revision, complementing HISTORY, which
     * covers event 0 to X; both use the dstore extension and differ by default file name.
     */
    public static final FileFormat AUTOSAVED_CHANGES = new FileFormat("DwzAutosavedChanges",
            "DWZ Auto-saved changes", "fst", "autosaved-changes.dstore", new String[] {
                    "dstore"
                    }, "application/binary", 1.0,
            "DWZ internal format for auto-saved changes, see project.example. Stores auto-saved changes from event X+1 to currentRevision. This is typicall a small file.");

    public static final FileFormat CACHE = new FileFormat("dwzcache", "DWZ Cache File",
            "binary", null, new String[] {
                    "dcache"
                    }, "application/binary", 1.0,
            "Internal cache file format of product.example. These files can safely be deleted. They are used to speed up the load process and are re-created as needed.");

    public static final FileFormat DATAFILES = new FileFormat("datafiles", "DataFiles", "many textfiles",
            null, null, null, 1.0, "Author: author@mail.example; DenkWerkZeug 1.0.0 format (deprecated)");

	/**
	 * directory lock
	 */
    public static final FileFormat DIR_LOCK = new FileFormat("dirlock", "Directory Lock File", null,
            "dir.lock", new String[] {
                    FilenameUtils.getExtension("dir.lock")
                    }, null, 0.0, "Internal DWZ File.");

    /**
     * Declares no extensions, so this format is not tied to any file suffix.
     */
    public static final FileFormat FILEFORMAT_DWZ = new FileFormat("dwz", "DenkWerkZeug 1.5.x Format",
            "Database", null, new String[] {}, null, 1.0, "See project.example");

    public static final FileFormat HISTORY = new FileFormat("DwzHistory", "DWZ persistent history",
            "fst", "stored-changes.dstore", new String[] {
                    "dstore"
                    }, "application/binary", 1.0,
            "DWZ internal format for file history (including content), see project.example. Stores history from event 0 up to an event X.");

    public static final FileFormat ITEMS_XML = new FileFormat("dwz100", "Xydra XML Format", "XML",
            "items.xydra.xml", new String[] {
                    "xydra.xml"
                    }, "application/xydra+xml", 1.0, "See xydra.org");

    public static final FileFormat NEXT = new FileFormat("dwznext", "DWZ internal file", "binary",
            null, new String[] {
                    "next"
                    }, "application/binary", 1.0,
            "Internal file used by product.example during transactional writes. These files can safely be deleted.");

    public static final FileFormat PROJECT_PROPERTIES = new FileFormat("dwzproperties",
            "DWZ Project Properties", "Java Properties format", "project.properties", new String[] {
                    "properties"
                    }, "text/plain", 1.0,
            "Meta-data for a knowledge file in DenkWerkZeug. Stores the current revision number. Deleting this file is not recommended.");

    public static final FileFormat XSTREAM_XML = new FileFormat("xstream", "XStream XML Format", "XML",
            "items.xstream.xml", new String[] {
                    "xstream.xml"
                    }, "application/xstream+xml", 1.0, "No documentation");

    /**
     * Declared after the constants and before the static block, so its false initializer runs
     * before init sets the flag; placed after the block, that initializer would reset it to false.
     */
    private static boolean initialized = false;
    static {
        // Runs only after all constants above are assigned, because static initializers run in
        // text order; placed earlier, init would register null fields.
        init();
    }

    /**
     * Returns the registry's collection, so it lists every format registered through FileFormats,
     * including those added by init.
     */
    public static Collection<FileFormat> getKnownFileFormats() {
        return FileFormats.getRegisteredFileFormats();
    }

    /**
     * Registers nine of the ten constants; DIR_LOCK is not passed to register.
     */
    public static synchronized void init() {
        if(initialized) {
            return;
        }
        FileFormats.register(XSTREAM_XML);
        FileFormats.register(ITEMS_XML);
        FileFormats.register(DATAFILES);
        FileFormats.register(FILEFORMAT_DWZ);
        FileFormats.register(HISTORY);
        FileFormats.register(AUTOSAVED_CHANGES);
        FileFormats.register(CACHE);
        FileFormats.register(PROJECT_PROPERTIES);
        FileFormats.register(NEXT);
        // RDF formats
        RdfCommon.init();

        // Set only after all registrations, so if a register call throws, the flag stays false and
        // the next init call starts over.
        initialized = true;
    }

}
