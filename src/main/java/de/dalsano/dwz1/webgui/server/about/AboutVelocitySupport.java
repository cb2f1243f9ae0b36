/*
 * Supplies the about page's Velocity template with the application info class and the bundled
 * third-party licence text, on top of the common page data that DwzBaseVelocitySupport provides.
 */
package de.dalsano.dwz1.webgui.server.about;

import de.dalsano.dwz1.DwzAppInfo;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.resourceloader.ResourceLoaderTool;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Velocity support for the about page
 */
public class AboutVelocitySupport extends DwzBaseVelocitySupport {
	
	private static final Logger log = LoggerFactory.getLogger(AboutVelocitySupport.class);
	
	private static final String THIRD_PARTY_LICENSES_RESOURCE_NAME = "de/dalsano/dwz1/licenses/THIRD-PARTY-LICENSES.txt";
	
	public AboutVelocitySupport(AboutResource shellResource, Personalisation p13n,
			String[] messagePackages, String requestId, Router router, String action) {
		// The page prefix is fixed to "about" and only the caller's action is forwarded; the
		// resource and router arguments are not stored.
		super(p13n, messagePackages, requestId, "about", action, false);
	}
	
	public Class<DwzAppInfo> getAppInfo() {
		return de.dalsano.dwz1.DwzAppInfo.class;
	}
	
	/**
	 * @return the text of the aggregated third-party licenses
	 */
	public String getThirdPartyLicenses() {
		// Any failure while reading the classpath resource is logged and replaced by a fixed
		// message, so the page still renders.
		try {
			String text = ResourceLoaderTool
					.loadFromClassLoaderToString(THIRD_PARTY_LICENSES_RESOURCE_NAME);
			assert text != null;
			return text;
		} catch(Exception e) {
			log.warn("Failed to load " + THIRD_PARTY_LICENSES_RESOURCE_NAME, e);
			return "Failed to load third-party license information.";
		}
	}
	
}
