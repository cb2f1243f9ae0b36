package com.valtevex.common.server.appcache;

import com.googlecode.mgwt.linker.server.propertyprovider.PropertyProviderBaseImpl;
import com.googlecode.mgwt.linker.server.propertyprovider.PropertyProviderException;

import javax.servlet.http.HttpServletRequest;

/**
 * A PropertyProvider that returns 'en' as return value This is because we only
 * use one locale
 * 
 */
public class EnLocalePropertyProvider extends PropertyProviderBaseImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public String getPropertyName() {
		return "locale";
	}

	/**
	 * Every request resolves to "en", whatever its headers, so this property never varies between
	 * requests.
	 */
	@Override
	public String getPropertyValue(HttpServletRequest req) throws PropertyProviderException {
		return "en";
	}

}
