package de.dalsano.datafiles.util;

import de.dalsano.datafiles.datamap.IDataMap;
import de.dalsano.datafiles.datamap.IDataMap.Type;
import de.dalsano.datafiles.datamap.MemoryDataMap;
import de.dalsano.datafiles.handler.IDataFileHandler;
import de.dalsano.datafiles.store.DataMapStoreTools;
import de.dalsano.datafiles.store.IDataMapStore;
import de.dalsano.files.FileTools;
import de.dalsano.files.FileTools.IFileProcessor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.conf.IConfig;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DataFiles {

    private static final Logger log = LoggerFactory.getLogger(DataFiles.class);

    /**
     * Transfer all explicitly defined config settings into a dataMap.
     *
     * @param srcConf
     * @param targetDataMap
     */
    public static void addAll(IConfig srcConf, IDataMap targetDataMap) {
        // Only explicitly defined keys are copied, so defaults the config would fall back to are
        // not transferred. A value whose type getValueType does not handle throws
        // IllegalArgumentException here, and a null value fails the assertion in setValue.
        for (String key : srcConf.getExplicitlyDefinedKeys()) {
            Object value = srcConf.get(key);
            setValue(targetDataMap, key, value);
        }
    }

    /**
     * @param optionalRestrictingFileFilter
     * @param handlers
     * @return a file filter that accepts only files that are accepted by the
     *         optionalRestrictingFileFilter if set and are accepted by any of
     *         the given handlers
     */
    public static FileFilter combineFilters(final FileFilter optionalRestrictingFileFilter,
            final IDataFileHandler[] handlers) {

        assert handlers != null;
        assert handlers.length > 0;

        FileFilter combinedFileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // A null restricting filter means no restriction, so any file one of the handlers
                // accepts passes.
                if (optionalRestrictingFileFilter != null) {
                    if (!optionalRestrictingFileFilter.accept(pathname)) {
                        log.trace("Rejected by optional restricting file filter: " + pathname);
                        return false;
                    }
                }

                // The first handler that accepts the file is enough. The order of handlers matters
                // only for which extension is logged.
                for (IDataFileHandler h : handlers) {
                    if (h.getFileFilter().accept(pathname)) {
                        log.trace("Found handler for " + pathname + ": " + h.getExtension());
                        return true;
                    }
                }
                return false;
            }
        };

        return combinedFileFilter;
    }

    /**
     * Create a simple file processor that reads all accepted files via the given
     * handlers into the given dataMap.
     *
     * @param dataMap
     * @param handlers
     * @return the combined file processor with the given handlers
     */
    private static IFileProcessor combineProcessors(final IDataMap dataMap,
            final IDataFileHandler... handlers) {
        IFileProcessor combinedProcessor = new IFileProcessor() {
            @Override
            public void process(File f) throws IOException {
                // Every handler whose filter accepts the file reads it, not only the first. A file
                // matched by two handlers is read twice and merged twice into the same dataMap.
                for (IDataFileHandler h : handlers) {
                    if (h.getFileFilter().accept(f)) {
                        IDataMapStore localMap = h.read(f);
                        log.debug("Read data from " + f.getAbsolutePath() + " => "
                                + localMap.getKeys().size() + " keys");
                        // Later reads merge into the shared dataMap, so the order in which files
                        // are visited decides which value a repeated key ends up with, subject to
                        // how merge resolves conflicts.
                        DataMapStoreTools.merge(dataMap, localMap);
                    }
                }
            }
        };
        return combinedProcessor;
    }

    public static IDataMap createDataMap() {
        return new MemoryDataMap();
    }

    /**
     * @param dataMap
     * @param key
     * @return a Java object needed to .put() and get() the value
     */
    private static Object getValueObject(IDataMap dataMap, String key) {
        // A null type means the key has no value, and the result is null.
        Type type = dataMap.getType(key);
        if (type == null) {
            return null;
        }
        switch (type) {
        case Boolean:
            return dataMap.getBoolean(key);
        case Long:
            return dataMap.getLong(key);
        case String:
            return dataMap.getString(key);
        case StringSet:
            return dataMap.getStringSet(key);
        case StringList:
            return dataMap.getStringList(key);
        case StringMap:
            return dataMap.getStringMap(key);
        }
        // Reached only if Type gains a constant that this switch does not handle.
        throw new AssertionError();
    }

    /**
     * @param value
     *
     * @return true if the given value is not null and has a type, false
     *         otherwise.
     */
    public static boolean hasKnownType(Object value) {
        Type type;
        try {
            // getValueType throws for unsupported classes. The exception becomes false here, so
            // callers can test a value without a try block.
            type = getValueType(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return type != null;
    }

    public static IDataMap readFileIntoDataMap(File file, IDataFileHandler... handlers)
            throws IOException {
        assert file != null;

        IDataMap dataMap = createDataMap();
        // With no handlers the file is never opened and an empty map is returned.
        if (handlers == null || handlers.length == 0) {
            // nothing to do
            return dataMap;
        }

        IFileProcessor combinedProcessor = combineProcessors(dataMap, handlers);
        combinedProcessor.process(file);
        return dataMap;
    }

    /**
     * Walk through the given root directory and all subdirectories and read all
     * files accepted by the handlers into a dataMap.
     *
     * @param initialDataMap
     * @param rootDir
     * @param fileFilter to restrict the File walking
     * @param followSymbolicLinks
     * @param handlers
     * @return a new IDataMap read
     * @throws IOException
     */
    public static IDataMap readFilesAndMergeIntoDataMap(IDataMap initialDataMap, File rootDir,
            FileFilter fileFilter, boolean followSymbolicLinks, IDataFileHandler... handlers)
            throws IOException {
        assert rootDir != null;

        // The result is always a fresh map. The initial map is copied, never modified, so callers
        // keep their original unchanged.
        IDataMap dataMap = new MemoryDataMap();
        DataMapStoreTools.copy(initialDataMap.getStore(), dataMap.getStore());
        // The copy happens before this check, so even without handlers the caller gets a copy of
        // the initial data rather than an empty map.
        if (handlers == null || handlers.length == 0) {
            // nothing to do
            return dataMap;
        }

        // The combined filter restricts which files are walked. The processor tests each handler
        // filter again to choose which handlers read the file.
        FileFilter combinedFileFilter = combineFilters(fileFilter, handlers);
        IFileProcessor combinedProcessor = combineProcessors(dataMap, handlers);

        FileTools.process(rootDir, combinedFileFilter, combinedProcessor, null, followSymbolicLinks);
        return dataMap;
    }

    /**
     * Walk through the given root directories and all subdirectories and read all
     * files accepted by the handlers into a dataMap.
     *
     * @param initialDataMap
     * @param rootDirs
     * @param fileFilter to restrict the File walking
     * @param handlers
     * @return a new IDataMap read
     * @throws IOException
     */
    public static IDataMap readFilesAndMergeIntoDataMap(IDataMap initialDataMap, File[] rootDirs,
            FileFilter fileFilter, IDataFileHandler... handlers) throws IOException {
        assert rootDirs != null;

        IDataMap dataMap = new MemoryDataMap();
        DataMapStoreTools.copy(initialDataMap.getStore(), dataMap.getStore());
        if (handlers == null || handlers.length == 0) {
            // nothing to do
            return dataMap;
        }

        FileFilter combinedFileFilter = combineFilters(fileFilter, handlers);
        IFileProcessor combinedProcessor = combineProcessors(dataMap, handlers);

        FileTools.process(rootDirs, combinedFileFilter, combinedProcessor);
        return dataMap;
    }

    /**
     * The value must be non-null and of a type getValueType recognises. Collection element types
     * are not checked, so the unchecked casts below rely on the caller.
     */
    private static void setValue(IDataMap dataMap, String key, Object value) {
        assert value != null;
        Type type = getValueType(value);
        assert type != null;
        switch (type) {
        case Boolean:
            dataMap.setBoolean(key, (Boolean) value);
            break;
        case Long:
            dataMap.setLong(key, (Long) value);
            break;
        case String:
            dataMap.setString(key, (String) value);
            break;
        case StringSet:
            @SuppressWarnings("unchecked")
            Set<String> set = (Set<String>) value;
            dataMap.setStringSet(key, set);
            break;
        case StringList:
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) value;
            dataMap.setStringList(key, list);
            break;
        case StringMap:
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) value;
            dataMap.setStringMap(key, map);
            break;
        }
    }

    /**
     * @param dataMap
     * @return a map representation of the given dataMap. Note that all keys are
     *         returned but callers must be aware that values are java objects
     *         for supported data types.
     */
    public static Map<String, Object> toMap(IDataMap dataMap) {
        // A LinkedHashMap keeps the key order of dataMap.getKeys() in the result.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String key : dataMap.getKeys()) {
            map.put(key, getValueObject(dataMap, key));
        }
        return map;
    }

    public static StringBuilder valueObjectToString(Object value) {
        return StringCodec.toValueStringFromObject(value);
    }

    public static Object valueStringToObject(String valueString) {
        return StringCodec.toObjectFromValueString(valueString);
    }

    /**
     * @param o
     * @return the type corresponding to java class type, or null for null
     *
     * @throws IllegalArgumentException if an unhandled type is found
     */
    public static IDataMap.Type getValueType(Object o) throws IllegalArgumentException {
        if (o == null) {
            return null;
        }
        if (o instanceof Boolean) {
            return Type.Boolean;
        }
        if (o instanceof Long) {
            return IDataMap.Type.Long;
        }
        if (o instanceof String) {
            return IDataMap.Type.String;
        }
        // Only the collection interface is checked, not the element type. A Set of Integers is
        // still reported as StringSet.
        if (o instanceof Set) {
            return IDataMap.Type.StringSet;
        }
        if (o instanceof List) {
            return IDataMap.Type.StringList;
        }
        if (o instanceof Map) {
            return IDataMap.Type.StringMap;
        }
        // Any class other than Boolean, Long, String, Set, List or Map is rejected, including
        // Integer and Double.
        throw new IllegalArgumentException("unhandled type '" + o.getClass().getCanonicalName() + "'");
    }

}
