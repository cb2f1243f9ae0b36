/*
 * Access control for the app store. It creates an in-memory authorisation manager backed by an
 * in-memory group database, and a caching-or-memory authentication database, each on first use by
 * its getter. It also checks login credentials. The admin actor is checked against a configured
 * password hash. Any other actor is compared with the hash stored in the authentication database,
 * and each mismatch raises that actor's failed-login count.
 */
package com.valtevex.appground.server.store;

import org.xydra.base.XId;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.access.XAccessControlManager;
import org.xydra.store.access.XAuthenticationDatabase;
import org.xydra.store.access.XAuthorisationManager;
import org.xydra.store.access.impl.memory.CachingOrMemoryAuthenticationDatabase;
import org.xydra.store.access.impl.memory.MemoryAuthorisationManager;
import org.xydra.store.access.impl.memory.MemoryGroupDatabase;

public class AppAccessControlManager implements XAccessControlManager {

    private static final Logger log = LoggerFactory.getLogger(AppAccessControlManager.class);

    private XAuthorisationManager authorisationManager;
    private MemoryGroupDatabase groups;
    private XAuthenticationDatabase authenticationDatabase;

    @Override
    public XAuthenticationDatabase getAuthenticationDatabase() {
        if(this.authenticationDatabase == null) {
            // The authentication database is created on the first call and reused after that.
            this.authenticationDatabase = new CachingOrMemoryAuthenticationDatabase(null);
        }
        return this.authenticationDatabase;
    }

    @Override
    synchronized public XAuthorisationManager getAuthorisationManager() {
        if(this.authorisationManager == null) {
            // The group database is created only together with the authorisation manager, which is
            // its sole user here.
            this.groups = new MemoryGroupDatabase();

            this.authorisationManager = new MemoryAuthorisationManager(this.groups);
        }
        return this.authorisationManager;
    }

    @Override
    public void init() {
        // done in the objects creation methods
    }

    @Override
    public boolean isAuthenticated(XId actorId, String passwordHash) {

        // special case for admin
        if(actorId.toString().toLowerCase().equals("admin")) {
            // The id is matched case-insensitively, so 'Admin' and 'ADMIN' both reach this branch.
            // Failed admin attempts return false here and are never added to the failed-login
            // count.
            return Env.get().conf().getString(ConfParamsValtevexAppGround.ADMIN_PASSWORDHASH).equals(passwordHash);
        }

        // normal case for users
        String rightHash = getAuthenticationDatabase().getPasswordHash(actorId);

        // passwordHash is the receiver, so if no hash is stored, rightHash is null, equals returns
        // false, and the attempt counts as failed.
        if(passwordHash.equals(rightHash)) {
            log.debug("Authenticated '" + actorId + "'");
            return true;
        } else {
            log.warn("Failed to authenticate '" + actorId + "'");
            getAuthenticationDatabase().incrementFailedLoginAttempts(actorId);
            return false;
        }
    }

}
