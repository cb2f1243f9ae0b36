/* Stand-in for the xydra store server as the host of a XydraServerApp; the store server itself is not rebuilt. */
package org.xydra.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Creates the {@link XydraServerApp} named by the context parameter {@value #APP_PARAM} of the web
 * app once, at start, with its no-argument constructor, as the store server would. It serves none
 * of the store server's requests.
 */
public class XydraServerAppHost implements ServletContextListener {

	public static final String APP_PARAM = "org.xydra.server.app";

	/** one per process: the apps keep themselves as singletons */
	private static XydraServerApp app;

	@Override
	public void contextInitialized(final ServletContextEvent event) {
		String name = event.getServletContext().getInitParameter(APP_PARAM);
		synchronized (XydraServerAppHost.class) {
			if (name == null || app != null) {
				return;
			}
			try {
				app = (XydraServerApp) Class.forName(name, true, Thread.currentThread().getContextClassLoader())
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create the XydraServerApp " + name, e);
			}
		}
	}

	@Override
	public void contextDestroyed(final ServletContextEvent event) {
	}

}
