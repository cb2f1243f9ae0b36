/*
 * Supplies default configuration for the item set: an event bus instance, the repository id and
 * the main model id. The string constants are config keys, and their annotations declare the value
 * type and a description.
 */
package de.dalsano.itemset;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;
import org.xydra.core.XX;

public class ConfParamsItemSet implements IConfigProvider {
	
	@ConfType(XId.class)
	@ConfDoc("in-memory Xydra id for repository")
	public final static String REPO_ID = "mybase-repoId";

	/**
	 * Built with the deprecated XX.toId, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public final static XId _ACTOR_LOCALHOST = XX.toId("localhost");
	public final static String _PASSWORDHASH_LOCALHOST = "localhost";

	@ConfDoc("the Xydra main model id (in-memory)")
	@ConfType(XId.class)
	public static final String MAIN_MODEL_ID = "mainModelId";

	@Override
	public void configureDefaults(IConfig config) {
		// Each call registers a new SimpleEventBus under the EventBus class, replacing any
		// instance set before.
		config.setInstance(EventBus.class, new SimpleEventBus());
		// The key maps to the XId made from "data", not to the string itself.
		config.setAs(REPO_ID, Base.toId("data"));
		config.setAs(MAIN_MODEL_ID, Base.toId("main"));
	}

}
