/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.jetty;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * {@link IConfig} parameters of {@link Jetty}.
 */
public class ConfParamsJetty implements IConfigProvider {

	@ConfDoc("Port of the embedded Jetty; it listens on 127.0.0.1 only")
	@ConfType(Integer.class)
	public static final String PORT = "jetty-port";

	@ConfDoc("Web app served by the embedded Jetty, with its WEB-INF/web.xml: a 'file:' or 'jar:' URL or a plain path")
	@ConfType(String.class)
	public static final String DOCROOT = "jetty-docroot";

	/** Sets defaults only; values already set are kept. */
	@Override
	public void configureDefaults(final IConfig conf) {
		conf.setDefault(PORT, 8080, false);
		conf.setDefault(DOCROOT, "src/main/webapp", false);
	}

}
