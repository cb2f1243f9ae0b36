/*
 * Server application object that, when constructed, configures the app environment and registers
 * itself as the instance returned by getInstance. The constructor runs init, so building a second
 * object fails the once-only check in init.
 */
package com.valtevex.appground.server;

import com.valtevex.common.server.AppBase;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.server.XydraServerApp;
import org.xydra.sharedutils.XyAssert;

public class XydraSyncServerApp implements XydraServerApp {

    private static final Logger log = LoggerFactory.getLogger(XydraSyncServerApp.class);

    private static XydraSyncServerApp INSTANCE;

    public XydraSyncServerApp() {
        log.info("ServerApp called.");
        init();
    }

    /**
     * Returns null until a constructor has run init.
     */
    public static synchronized XydraSyncServerApp getInstance() {
        return INSTANCE;
    }

    @Override
    public void init() {
        log.info("Init ServerApp");

        // env config
        AppBase.configure();

        // The check runs after AppBase.configure, so a second init call still reconfigures the
        // environment before it is rejected.
        XyAssert.validateCondition(INSTANCE == null, "init() should be called only once");
        INSTANCE = this;

    }
}
