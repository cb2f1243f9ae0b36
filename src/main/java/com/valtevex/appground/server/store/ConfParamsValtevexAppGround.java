/*
 * Declares the configuration key for the admin password hash and gives it a random default.
 */
package com.valtevex.appground.server.store;

import org.xydra.base.id.UUID;
import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;
import org.xydra.env.Env;

public class ConfParamsValtevexAppGround implements IConfigProvider {

    // General
    @ConfType(String.class)
    @ConfDoc("hash of admin password for Xydra REST endpoint")
    public static final String ADMIN_PASSWORDHASH = "adminPasswordHash";

    @Override
    public void configureDefaults(IConfig conf) {
        // Writes to the global environment config rather than the conf argument. The random UUID
        // default means no predictable admin hash exists until one is configured.
        Env.get().conf().setDefault(ADMIN_PASSWORDHASH, UUID.uuid(20), true);
    }

}
