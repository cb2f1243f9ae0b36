/*
 * Maps usernames to user ids in the index object "_index_username-user".
 */
package com.valtevex.common.server.user.index;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.core.index.impl.memory.IndexUtils;
import org.xydra.store.session.SessionModel;

public class UsernameIndex extends StringIndex {

	public UsernameIndex(SessionModel sessionModel) {
		super(sessionModel);
	}

	private static final XId INDEX_OBJECT_ID = XX.toId("_index_username-user");

	@Override
	protected XId getIndexObjectId() {
		return INDEX_OBJECT_ID;
	}

	@Override
	public XId toIndexKey(String string) {
		assert string != null;
		// Lowercasing makes "Alice" and "alice" share one key, so a username that differs only in
		// case counts as already used.
		String normalized = string.toLowerCase();
		return IndexUtils.stringToXId(normalized);
	}

}
