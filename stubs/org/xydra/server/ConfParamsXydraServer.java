/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.server;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.store.XydraPlatformRuntime;
import org.xydra.store.impl.memory.MemoryRuntime;

/**
 * Defaults of the xydra server side: the {@link XydraPlatformRuntime} is the in-memory one unless
 * a platform (e.g. App Engine) registers its own.
 */
public class ConfParamsXydraServer implements IConfigProvider {

	@Override
	public void configureDefaults(final IConfig conf) {
		conf.setDefault(XydraPlatformRuntime.class, new MemoryRuntime(), true);
	}

}
