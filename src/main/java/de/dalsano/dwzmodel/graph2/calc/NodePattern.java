/*
 * A triple pattern with one open end. getType returns XPO when the subject is null and SPX
 * otherwise, and assertions check that the other positions fit that shape.
 */
package de.dalsano.dwzmodel.graph2.calc;

import org.xydra.base.XId;

class NodePattern extends TriplePattern<XId, XId, XId> {

	public NodePattern(XId s, XId p, XId o) {
		super(s, p, o);
	}

	public NodePatternType getType() {
		if (s() == null) {
			assert s() == null;
			assert p() != null;
			assert o() != null;
			return NodePatternType.XPO;
		}
		assert s() != null;
		assert p() != null;
		assert o() == null;
		return NodePatternType.SPX;
	}

}
