/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.jetty;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.xydra.conf.IConfig;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Embedded Jetty serving one web app (its docroot with WEB-INF/web.xml) at the root context, on
 * 127.0.0.1 only. Configure with {@link #configureFromConf(IConfig)}, then start and stop; it can be
 * started again after a stop.
 */
public class Jetty {

	private static final Logger log = LoggerFactory.getLogger(Jetty.class);

	private int port;

	private String docRoot;

	private Server server;

	/** Reads {@link ConfParamsJetty#PORT} and {@link ConfParamsJetty#DOCROOT}. */
	public void configureFromConf(final IConfig conf) {
		this.port = conf.getInt(ConfParamsJetty.PORT);
		this.docRoot = conf.getString(ConfParamsJetty.DOCROOT);
	}

	/**
	 * @return the URI of the running server, e.g. 'http://127.0.0.1:8765/' (with the real port if
	 *         the configured port is 0)
	 * @throws RuntimeException if the server or the web app does not start
	 */
	public URI startServer() {
		Server s = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), this.port));
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		// share the classes (and their static state, e.g. the config) with the code that starts Jetty
		webapp.setParentLoaderPriority(true);
		webapp.setThrowUnavailableOnStartupException(true);
		try {
			webapp.setBaseResource(Resource.newResource(this.docRoot));
			s.setHandler(webapp);
			s.start();
		} catch (Exception e) {
			try {
				s.stop();
			} catch (Exception e2) {
				log.warn("Could not stop Jetty after failed start", e2);
			}
			throw new RuntimeException("Could not start Jetty on port " + this.port + " with docroot '"
					+ this.docRoot + "'", e);
		}
		this.server = s;
		URI uri = URI.create("http://127.0.0.1:" + ((ServerConnector) s.getConnectors()[0]).getLocalPort() + "/");
		log.info("Jetty serves '" + this.docRoot + "' at " + uri);
		return uri;
	}

	/** Stops the server; does nothing if it is not running. */
	public void stopServer() {
		if (this.server == null) {
			return;
		}
		try {
			this.server.stop();
		} catch (Exception e) {
			throw new RuntimeException("Could not stop Jetty", e);
		} finally {
			this.server = null;
		}
	}

}
