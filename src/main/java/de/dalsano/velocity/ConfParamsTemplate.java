package de.dalsano.velocity;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * Defaults for the template keys {@link VelocityManager} reads. 'template-resourceLoaderSearch' and
 * 'template-resourceLoaderReplace' have none: without them no renaming is done.
 */
public class ConfParamsTemplate implements IConfigProvider {
	
	@ConfType(boolean.class)
	@ConfDoc("If false, templates get $runlocal=true")
	public static final String IN_PRODUCTION = "template-inProduction";
	
	@ConfType(boolean.class)
	@ConfDoc("If true, templates also get $conf, $debug and $dev")
	public static final String DEBUG_MODE_SERVER = "template-debugModeServer";
	
	@ConfType(boolean.class)
	@ConfDoc("If true, a template resource that cannot be found is read as empty instead of failing")
	public static final String RESOURCE_LOADER_CONTINUE_WITH_MISSING_RESOURCES = "template-resourceLoaderContinueWithMissingResources";
	
	@Override
	public void configureDefaults(final IConfig conf) {
		// Production is the default, so a config has to turn it off before templates get
		// $runlocal=true.
		conf.setDefault(IN_PRODUCTION, true, true);
		// Off by default, so $conf, $debug and $dev stay out of templates unless a config turns
		// this on.
		conf.setDefault(DEBUG_MODE_SERVER, false, true);
		// VelocityManager hands this value to the engine as it is, and the engine rejects null
		conf.setDefault(RESOURCE_LOADER_CONTINUE_WITH_MISSING_RESOURCES, false, true);
	}
	
}
