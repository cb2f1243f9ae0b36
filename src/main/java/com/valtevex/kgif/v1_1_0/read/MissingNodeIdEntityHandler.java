package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the ids that links reference and the ids that entities declare, so ids used but never
 * declared can be reported.
 */
public class MissingNodeIdEntityHandler extends DoNothingEntityHandler implements
		IEntityHandler {

	private final Set<String> link_oIdStrings = new HashSet<String>();
	private final Set<String> linkAndProp_pIdStrings = new HashSet<String>();
	private final Set<String> linkAndProp_sIdStrings = new HashSet<String>();
	private final Map<String, Object> idStrings = new HashMap<String, Object>();

	@Override
	public void onLink(IIoContext ioContext, Link link) throws IOException,
			KgifReadWriteException {
		this.linkAndProp_sIdStrings.add(link.getFrom());
		this.linkAndProp_pIdStrings.add(link.getType());
		this.link_oIdStrings.add(link.getTo());
	}

	/**
	 * Computed from what has been seen so far: called before all entities arrive, it also lists
	 * ids declared later. A link's type id counts just like its endpoints.
	 */
	public Set<String> getMissingNodeIdStrings() {
		Set<String> idsUsedInLinks = new HashSet<String>();

		// add all ids used in links
		idsUsedInLinks.addAll(this.linkAndProp_sIdStrings);
		idsUsedInLinks.addAll(this.linkAndProp_pIdStrings);
		idsUsedInLinks.addAll(this.link_oIdStrings);

		// remove ids of recorded entities
		idsUsedInLinks.removeAll(this.idStrings.keySet());

		return idsUsedInLinks;
	}

	/**
	 * @param entity
	 *            Node, Link or Property. Uninterpreted -- just used to check if
	 *            someone tries to use an id more than once.
	 * @return the entity previously recorded for this id, or null
	 */
	public Object lookupIdAndRecord(String idString, Object entity) {
		assert entity instanceof Node || entity instanceof Link
				|| entity instanceof Property;
		// On a duplicate id the newer entity replaces the stored one, and the earlier one is
		// returned so the caller can report the clash.
		Object existing = this.idStrings.put(idString, entity);
		return existing;
	}

}
