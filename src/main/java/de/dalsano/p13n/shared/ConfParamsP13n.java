/*
 * Registers defaults for three personalisation keys, each declared as a string constant whose
 * annotations give the value type and a description.
 */
package de.dalsano.p13n.shared;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * Defaults for personalisation and for loading personalised resources.
 */
public class ConfParamsP13n implements IConfigProvider {
	
	@ConfType(boolean.class)
	@ConfDoc("If true, message bundles are taken from the instance cache when it has them; false helps debugging")
	public static final String CACHE_BUNDLES = "p13n-cacheBundles";
	
	@ConfType(boolean.class)
	@ConfDoc("If true, p13n resources missing on the classpath are also looked up in the Maven source folders")
	public static final String RESOURCE_RUN_LOCAL = "resource-runLocal";
	
	/**
	 * Unlike the two boolean keys above, this key holds a Personalisation object, e.g. GERMANY
	 * with locale de_DE and offset 1.
	 */
	@ConfType(Personalisation.class)
	@ConfDoc("Personalisation (timezone,language) whose UTC offset is used where none can be guessed")
	public static final String RESOURCE_P13N = "resource-p13n";
	
	@Override
	public void configureDefaults(final IConfig conf) {
		// Bundle caching defaults to on and local lookup to off; both pass true as the last
		// argument, while the personalisation default below passes false so it does not replace an
		// earlier default.
		conf.setDefault(CACHE_BUNDLES, true, true);
		conf.setDefault(RESOURCE_RUN_LOCAL, false, true);
		// ConfParamsResourceLoader sets a finer default (today's offset of Berlin); not replaced here
		conf.setDefault(RESOURCE_P13N, Personalisation.GERMANY, false);
	}
	
}
