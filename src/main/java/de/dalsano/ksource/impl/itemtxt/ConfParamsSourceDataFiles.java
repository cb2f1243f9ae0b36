/*
 * Names the configuration key for the data-file root directory, which DataFileSource reads in
 * init. configureRequired stores a directory's absolute path under that key. configureDefaults
 * sets nothing, so the key must be set before init.
 */
package de.dalsano.ksource.impl.itemtxt;

import java.io.File;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

public class ConfParamsSourceDataFiles implements IConfigProvider {

    @ConfType(String.class)
    @ConfDoc("Active path from which datafiles are read/to which they are written. Changes frequently.")
    public static final String ROOT_DIR     = "sources-datafile-rootDir";

    public static void configureRequired(IConfig conf, File rootDir) {
        conf.set(ROOT_DIR, rootDir.getAbsolutePath());
    }

    @Override
    public void configureDefaults(IConfig conf) {
    }

}
