package com.valtevex.common.shared;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * valtevex-common-shared - shared code for the clients and servers. This can be
 * limited client code, too!
 *
 *
 */
public class ConfParamsValtevexCommonShared implements IConfigProvider {

	/**
	 * Each constant is a config key; the annotations declare its value type and documentation.
	 */
	@ConfType(String.class)
	@ConfDoc("e.g. 'en,de'")
	public static final String supportedLanguages = "x-supportedLanguages";

	@ConfType(XId.class)
	@ConfDoc("repository id")
	public static final String repoId = "x-repoId";

	@ConfType(Boolean.class)
	@ConfDoc("debug for GWT HTML5 stuff mostly")
	public static final String clientDebugMode = "x-debugMode";

	/**
	 * Set the defaults for the params of
	 * {@link ConfParamsValtevexCommonShared} in the given config
	 */
	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(clientDebugMode, "false", true);
		// The default has a space after the comma, so splitting on "," yields "en" and " de"
		// unless entries are trimmed.
		conf.setDefault(supportedLanguages, "en, de", true);
		conf.setDefault(repoId, Base.toId("gae-data"), true);

	}

}
