/*
 * Supplies the application's default configuration. configureDefaults first applies the providers
 * for the model, the common local, shared and server settings, and Jetty. It then writes the local
 * values last, so these are set after anything the providers set earlier.
 */
package de.dalsano.dwz1.api;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;
import com.valtevex.common.server.local.ConfParamsValtevexCommonServerLocal;
import com.valtevex.common.shared.ConfParamsValtevexCommonShared;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.wiki.InterwikiSchemeHandler;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.names.WikiNamespaceRegistry;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.jetty.ConfParamsJetty;

public class ConfParamsDWZ1 implements IConfigProvider {

	@Override
	public void configureDefaults(IConfig conf) {
		new ConfParamsDwzModel().configureDefaults(conf);
		new ConfParamsValtevexCommonServerLocal().configureDefaults(conf);
		new ConfParamsValtevexCommonShared().configureDefaults(conf);
		// Unlike the other providers, the common server provider is applied through
		// configureExplicit rather than configureDefaults.
		new ConfParamsValtevexCommonServer().configureExplicit(conf);
		new ConfParamsJetty().configureDefaults(conf);
		// This must stay last, so that the local settings are written after the ones from the
		// shared providers.
		setLocalDefaults(conf);
	}

	private static void setLocalDefaults(IConfig conf) {

		conf.set("runLocal", true); // TODO move to ConfDwz1

		conf.setStrings("staticPathPrefixes", "/s/", "/gwt/");

		conf.set("log-serverSideLogging", false);

		conf.setStrings("pageMessagePackage", "de.dalsano.mybase.web.messages");

		conf.set("appArtifactId", "dwz1");
		conf.set("appMavenVersion", "0.1.0-SNAPSHOT");

		// set to false to debug some js file
		conf.setBoolean("delegateUnhandledRequestsToDefaultServlet", true);

		conf.setBoolean("cssTemplateCompiler", false);
		conf.setBoolean("gwtI18nBundleWriter", false);

		// The link builder created by DWZ is registered as the instance returned for IEntity2Href.
		conf.setInstance(IEntity2Href.class, DWZ.createEntity2Href());
		// The interwiki handler is installed as the default for the scheme handler interface.
		conf.setDefault(WikiNamespaceRegistry.ISchemeHandler.class, new InterwikiSchemeHandler(), true);
	}
}
