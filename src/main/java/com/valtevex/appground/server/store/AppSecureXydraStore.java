/*
 * Xydra store that delegates to a persistence layer and guards access with
 * AppAccessControlManager. The no-argument constructor uses App Engine persistence for the
 * repository id read from the xydra-repoId configuration entry.
 */
package com.valtevex.appground.server.store;

import org.xydra.base.Base;
import org.xydra.env.Env;
import org.xydra.persistence.XydraPersistence;
import org.xydra.store.XydraStore;
import org.xydra.store.impl.delegate.DelegatingStore;
import org.xydra.store.impl.gae.GaePersistence;

/**
 * The app's store situation.
 * 
 */
public class AppSecureXydraStore extends DelegatingStore implements XydraStore {

    public AppSecureXydraStore() {
        this(new GaePersistence(Base.toId(Env.get().conf().getString("xydra-repoId"))));
    }

    public AppSecureXydraStore(XydraPersistence persistence) {
        super(persistence, new AppAccessControlManager());

    }

}
