package de.dalsano.ksource.impl.jspwiki;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;

/**
 * Configuration parameters for JspWiki source
 * 
 */
public class ConfParamsJspWikiSource implements IConfigProvider {

	/**
	 * Configuration keys, not values; both must be set before JspWikiSource is constructed, since
	 * no defaults exist.
	 */
	@ConfDoc("Where the wiki text files can be read")
	@ConfType(String.class)
	public static final String wikiTextDir = "homewikiSync-textDir";

	@ConfDoc("Encoding of wiki source files")
	@ConfType(String.class)
	public static final String wikiSourceEncoding = "homewikiSync-sourceEncoding";

	@Override
	public void configureDefaults(IConfig conf) {
		// no defaults
	}

	/**
	 * Configure required parameters (text directory and encoding)
	 * 
	 * @param conf
	 * @param textRootDir
	 *            where the wiki text files can be read
	 * @param encoding
	 *            e.g., "ISO-8859-1"
	 */
	public static void configureRequired(IConfig conf, String textRootDir, String encoding) {
		conf.set(wikiTextDir, textRootDir);
		conf.set(wikiSourceEncoding, encoding);
	}

}
