/*
 * Server-side session that adds access to the user model whose id is read from the configuration
 * key "modelIdUser"; instances are built through the static factory because the constructor is
 * protected.
 */
package com.valtevex.common.server.session;

import com.valtevex.common.shared.session.SharedSession;

import org.xydra.base.XId;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.store.session.ISessionPersistence;
import org.xydra.store.session.SessionModel;

public class ServerSession extends SharedSession {

	protected ServerSession(ISessionPersistence sessionPersistence, boolean readonly, XId actorId) {
		super(sessionPersistence, readonly, actorId);
	}

	@RequireConf("modelIdUser")
	public SessionModel getDefaultUserModel() {
		assertIsOpen();		
		// The session's own readonly flag is passed on when the model is opened.
		return openModel(Env.get().conf().getAs("modelIdUser", XId.class), readonly);
	}

	
	public static ServerSession createSession(ISessionPersistence sessionPersistence, boolean readonly, XId actorId) {
		return new ServerSession(sessionPersistence, readonly, actorId);
	}


}
