/*
 * Defines the configuration keys of the knowledge modeling tool and fills a configuration with
 * defaults. configureDefaults first lets each dependent module's provider register its own
 * defaults and then applies the local ones. The local step registers a logger factory, replaces
 * the global ID provider, creates the knowledge-file folder under the user's home and stores its
 * path. Finally ensureUserIds fills host name, user name, MAC address list and a UUID, each only
 * when the key has no value yet, so values already present are kept.
 */
package de.dalsano.dwzmodel.api;

import com.valtevex.common.server.util.ConfParamsDebugMode;
import com.google.common.base.Joiner;

import de.dalsano.cmodel.value.impl.ByteBasedIdProvider;
import de.dalsano.desktop.Desktop;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.tokenpipe.ConfParamsTokenPipe;
import de.dalsano.velocity.ConfParamsTemplate;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.xydra.base.BaseRuntime;
import org.xydra.base.XId;
import org.xydra.base.id.UUID;
import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;
import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.impl.universal.ConfParamsXydrdaUniversalLog;
import org.xydra.log.spi.ILoggerFactorySPI;
import org.xydra.restless.utils.HostUtils;
import org.xydra.server.ConfParamsXydraServer;

/**
 * Configuration Parameter for dwz1, the Denkwerkzeug knowledge modeling tool.
 */
@RequireConfInstance(IEntity2Href.class)
public class ConfParamsDwzModel implements IConfigProvider {

	@ConfDoc("Root dir for local knowledge files")
	@ConfType(String.class)
	public static final String knowledgeFileRootDir = "knowledgeFileRootDir";
	@ConfDoc("Verbose mode")
	@ConfType(Boolean.class)
	public static final String verbose = "verbose";
	public static final String defaultAppName = "denkwerkzeug";

	public static final String[] MESSAGE_PACKAGES = new String[] {
	"de.dalsano.dwz1.messages", };

	// ID stuff
	@ConfDoc("some file-system friendly string")
	@ConfType(String.class)
	public static final String appName = "appName";
	@ConfDoc("local hostname")
	@ConfType(String.class)
	public static final String id_hostName = "id-hostName";
	@ConfDoc("local username")
	@ConfType(String.class)
	public static final String id_userName = "id-userName";
	@ConfDoc("comma-separated, sorted list of hex-represented MAC addresses")
	@ConfType(String.class)
	public static final String id_macAdresses = "id-macAdresses";
	@ConfDoc("local uuid")
	@ConfType(String.class)
	public static final String id_uuid = "id-uuid";

	/**
	 * setLocalDefaults runs after every module provider, so its values are written after all
	 * module defaults.
	 */
	@Override
	public void configureDefaults(IConfig conf) {
		new ConfParamsXydrdaUniversalLog().configureDefaults(conf);
		new ConfParamsXydraServer().configureDefaults(conf);
		new ConfParamsDebugMode().configureDefaults(conf);

		new ConfParamsP13n().configureDefaults(conf);

		new ConfParamsTemplate().configureDefaults(conf);

		new ConfParamsLocalFiles().configureDefaults(conf);

		new ConfParamsTokenPipe().configureDefaults(conf);

		new ConfParamsItemSet().configureDefaults(conf);
		new ConfParamsMyBase().configureDefaults(conf);

		setLocalDefaults(conf);
	}

	/**
	 * Has effects beyond conf: it replaces the process-wide ID provider of BaseRuntime and creates
	 * a directory on disk, so calling it twice repeats both.
	 */
	private static void setLocalDefaults(IConfig conf) {

		// set Xydra service provider
		conf.setInstance(ILoggerFactorySPI.class, LoggerFactory.getLoggerFactorySPI());

		// set defaults for your UI
		conf.setDefault(verbose, false, true);

		// use xydra byte-based IDs
		BaseRuntime.setIdProvider(new ByteBasedIdProvider());

		// Default link scheme: an item's view URL is only a fragment, e.g. item id abc gives
		// "#abc"; asking for a disambiguation URL always throws, naming the item.
		conf.setDefault(IEntity2Href.class, new IEntity2Href() {

			@Override
			public String getViewItemUrl(XId itemId) {
				return "#" + itemId;
			}

			@Override
			public String getDisambiguateItemsUrl(String itemName) {
				throw new RuntimeException("Disambiguate '" + itemName + "'");
			}
		}, true);

		{
			String knowledgeFileDirName = "Denkwerkzeug Knowledge Files";
			// The folder is created under the user's home if missing, and its absolute path is
			// stored with set rather than setDefault, replacing any earlier value of the key.
			File knowledgeFileRootDir = new File(Desktop.getUserHome(), knowledgeFileDirName);
			knowledgeFileRootDir.mkdirs();
			conf.set(ConfParamsDwzModel.knowledgeFileRootDir, knowledgeFileRootDir.getAbsolutePath());
		}
		ensureUserIds(conf);
	}

	/**
	 * Public so callers can refill missing IDs on any config; each key is created only when it is
	 * unset.
	 */
	public static void ensureUserIds(IConfig conf) {
		// create user IDs
		ensureUserIds_(conf, id_hostName, String.class, new ICreate<String>() {

			@Override
			public String create() {
				return HostUtils.getLocalHostnameOrNull();
			}
		});

		ensureUserIds_(conf, id_userName, String.class, new ICreate<String>() {

			@Override
			public String create() {
				return Desktop.getUserName();
			}
		});

		ensureUserIds_(conf, id_macAdresses, String.class, new ICreate<String>() {

			@Override
			public String create() {
				// Addresses are sorted before joining so the stored string does not depend on
				// enumeration order, e.g. [0b, 0a] becomes "0a,0b".
				List<String> macAddresses = Desktop.getLocalMacAddresses();
				Collections.sort(macAddresses);
				return Joiner.on(',').join(macAddresses);
			}
		});
		ensureUserIds_(conf, id_uuid, String.class, new ICreate<String>() {

			@Override
			public String create() {
				return UUID.uuid();
			}
		});
	}

	/**
	 * Reads the key as confType; only when that gives null is the creator called, and a null
	 * result leaves the key unset, e.g. when the host name lookup returns null.
	 */
	private static <T> void ensureUserIds_(IConfig conf, String confKey, Class<T> confType,
	        ICreate<T> create) {
		T confValue = conf.tryToGetAs(confKey, confType);
		if (confValue == null) {
			confValue = create.create();
			if (confValue != null) {
				conf.set(confKey, confValue);
			}
		}
	}

	/**
	 * Deferred value factory, so lookups such as MAC enumeration run only for keys that are
	 * missing.
	 */
	private static interface ICreate<T> {
		T create();
	}
}
