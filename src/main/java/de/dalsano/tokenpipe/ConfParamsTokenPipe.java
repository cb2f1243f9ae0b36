/*
 * Declares the token pipe's config key, a boolean sandbox switch, and registers its default when a
 * config is given defaults.
 */
package de.dalsano.tokenpipe;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * Config keys of the token pipe.
 */
public class ConfParamsTokenPipe implements IConfigProvider {

	@ConfType(boolean.class)
	@ConfDoc("If true, each pipe runs in a sandbox that logs its tokens to ./target/pipelogs/<label>.log.xml")
	public static final String TOKEN_SANDBOX = "parser-tokenSandbox";

	@Override
	public void configureDefaults(final IConfig conf) {
		// The default is false, so sandbox logging stays off unless a config sets this key.
		conf.setDefault(TOKEN_SANDBOX, false, true);
	}

}
