/*
 * Tracks sessions that have been opened but not yet closed in a static counter, and keeps the
 * stack trace of the most recent creation. createSession is the factory. Each construction
 * increments the counter, and either close variant decrements it after delegating to
 * ChangeSession.
 */
package com.valtevex.common.shared.session;

import com.valtevex.common.shared.util.SharedExceptionUtils_GwtEmul;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.session.ChangeSession;
import org.xydra.store.session.ISessionPersistence;

public class SharedSession extends ChangeSession {

	private static String lastStacktrace = null;

	private static final Logger log = LoggerFactory.getLogger(SharedSession.class);

	private static long sessionsCreated = 0;

	protected SharedSession(ISessionPersistence xModelImpl, boolean readonly, XId actorId) {
		super(xModelImpl, readonly, actorId);
		if (sessionsCreated > 0) {
		}

		sessionsCreated++;
		// Overwritten on every construction, so it holds the newest session's origin, not that of
		// the oldest session still open.
		SharedSession.lastStacktrace = SharedExceptionUtils_GwtEmul.getStacktraceAsString().toString();
	}

	@Override
	public void close() {
		super.close();
		sessionsCreated--;
	}

	@Override
	public void closeAndIgnoreOpenChanges() {
		super.closeAndIgnoreOpenChanges();
		sessionsCreated--;
	}

	public static SharedSession createSession(ISessionPersistence sessionPersistence, boolean readonly, XId actorId) {
		return new SharedSession(sessionPersistence, readonly, actorId);
	}
}
