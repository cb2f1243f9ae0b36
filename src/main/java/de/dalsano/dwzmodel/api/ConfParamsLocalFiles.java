/*
 * Declares the config key for the name of the last opened file; it registers no defaults, so the
 * key stays unset until something sets it.
 */
package de.dalsano.dwzmodel.api;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

public class ConfParamsLocalFiles implements IConfigProvider {

	@ConfDoc("The last opened file")
	@ConfType(String.class)
	public static final String activeName = "files-activeName";

	@Override
	public void configureDefaults(IConfig p) {
		// we currently have no defaults for this module
	}

}
