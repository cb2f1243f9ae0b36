/*
 * Collects candidate links around one entity from the base's inferred model. explore scans triples
 * that have the entity as subject and then as object, and filters them by depth and predicate.
 * Each remaining triple becomes one link per reifying statement, or a bare triple link when there
 * is no statement. The links are returned to the caller and not added to the graph here; node
 * creation and indexing are done through LogicalGraph.
 */
package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IStatement;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.index.query.ITriple;

public class LogicalGraphs {

	/**
	 * @param logicalGraph to add nodes and links to
	 * @param entityId to explore and add (nodes and links)
	 * @return list of found links, may contain duplicates
	 */
	public static List<LogicalLink> explore(IMyBase base, GraphJob job,
			LogicalGraph logicalGraph, XId entityId, int depth) {
		// A triple seen both forward and backward, e.g. a permitted self-link (e, p, e), is
		// wrapped twice, which is where the duplicates come from.
		List<LogicalLink> links = new ArrayList<LogicalLink>();

		// forward
		Iterator<ITriple<XId, XId, XId>> forwardIt = base.infModel().getTriples(entityId, null, null);
		while (forwardIt.hasNext()) {
			ITriple<XId, XId, XId> triple = forwardIt.next();
			if (shouldIndexTriple(triple, depth)) {
				indexLink(base, job, logicalGraph, triple, links, false);
			}
		}

		// backward
		Iterator<ITriple<XId, XId, XId>> backwardIt = base.infModel().getTriples(null, null, entityId);
		while (backwardIt.hasNext()) {
			ITriple<XId, XId, XId> triple = backwardIt.next();
			if (shouldIndexTriple(triple, depth)) {
				// reversed=true marks links found from the object side; LogicalGraph.indexLink
				// later overwrites the flag based on ID order.
				indexLink(base, job, logicalGraph, triple, links, true);
			}
		}
		return links;
	}

	/**
	 * && binds tighter than ||, so depth 0 accepts every triple, while at depth 1 or more triples
	 * whose predicate is an auto-link, link, manual-link or related relation are dropped. E.g. a
	 * hasRelated triple passes at depth 0 and is skipped at depth 2.
	 */
	private static boolean shouldIndexTriple(ITriple<XId, XId, XId> triple, int depth) {
		// beyond the first step, skip link and related relations
		boolean b = depth < 1
				|| (!isAutoLinkRelation(triple.p()) && !isLinkRelation(triple.p()))
				&& !isManualLinkRelation(triple.p()) && !isRelatedLinkRelation(triple.p());
		return b;
	}

	private static boolean isAutoLinkRelation(XId p) {
		return p.equals(CDS.INSTANCE.hasAutoLinkTarget) || p.equals(CDS.INSTANCE.hasAutoLinkSource);
	}

	private static boolean isManualLinkRelation(XId p) {
		return p.equals(CDS.INSTANCE.hasManualLinkTarget) || p.equals(CDS.INSTANCE.hasManualLinkSource);
	}

	private static boolean isLinkRelation(XId p) {
		return p.equals(CDS.INSTANCE.hasTarget) || p.equals(CDS.INSTANCE.hasSource);
	}

	private static boolean isRelatedLinkRelation(XId p) {
		return p.equals(CDS.INSTANCE.hasRelated);
	}

	private static boolean isTypeInstanceRelation(XId p) {
		return p.equals(CDS.INSTANCE.hasType) || p.equals(CDS.INSTANCE.hasInstance);
	}

	private static void indexLink(IMyBase base, GraphJob job, LogicalGraph logicalGraph,
			ITriple<XId, XId, XId> triple, List<LogicalLink> links, boolean reversed) {
		XId s = triple.s();
		XId p = triple.p();
		XId o = triple.o();
		// The self-link check uses raw IDs, before any node unification; GraphJob.showSelfLinks
		// defaults to false.
		if (s.equals(o) && !job.showSelfLinks)
			return; // no self-links unless requested
		// One link per statement reifying (s, p, o), so a triple stated twice gives two links; the
		// bare triple is used only when no statement exists.
		Set<IStatement> stmts = base.itemSet().getStatementsFor(s, p, o);
		if (stmts.isEmpty()) {
			// no reification, use the triple representation
			LogicalLink link = new LogicalLink(logicalGraph, triple, reversed);
			links.add(link);
		} else {
			// only for reified
			for (IStatement stmt : stmts) {
				LogicalLink link = new LogicalLink(logicalGraph, stmt, reversed);
				links.add(link);
			}
		}
	}

}
