/*
 * A pattern that fixes only the relation, with subject and object left as wildcards. Next to the
 * inherited score it keeps separate counts of frontier and non-frontier links. toString reports
 * these as frontier and inner links.
 */
package de.dalsano.dwzmodel.graph2.calc;

import org.xydra.base.XId;

class LinkPattern extends TriplePattern<XId, XId, XId> {

	public LinkPattern(XId p) {
		super(null, p, null);
	}

	int countFrontier = 0;

	int countNonFrontier = 0;

	public void countFrontier(int increment) {
		this.countFrontier += increment;
	}

	public void countNonFrontier(int increment) {
		this.countNonFrontier += increment;
	}

	@Override
	public String toString() {
		return "LinkPattern [" + p() + "] score=" + getScore() + " innerLinks=" + this.countNonFrontier + " frontierLinks="
		        + this.countFrontier;
	}

}
