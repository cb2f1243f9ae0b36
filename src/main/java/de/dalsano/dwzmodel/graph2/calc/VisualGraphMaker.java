/*
 * Compresses a LogicalGraph into a smaller VisualGraph whose typed nodes, typed links and captions
 * summarise repeated relation patterns. toVisualGraph_2 first copies every link not joining two
 * frontier nodes into a triple index of (subject, relation, object) with a score per triple. It
 * then derives node patterns that fix the relation and one end, keeps those covering enough
 * explored nodes, scores them and greedily picks a non-overlapping set. Chosen node patterns, then
 * the best link patterns, become visual elements and delete the triples they cover, plus implied
 * super and inverse triples, from that shared index; what remains becomes one link per node pair,
 * and parallel links are finally merged. Each step consumes the index left by the previous one, so
 * the steps must run in this order.
 */
package de.dalsano.dwzmodel.graph2.calc;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph2.logical.LogicalLinkContainer;
import de.dalsano.dwzmodel.graph2.logical.LogicalNode;
import de.dalsano.dwzmodel.graph2.visual.CaptionEntry;
import de.dalsano.dwzmodel.graph2.visual.RelationPreferences;
import de.dalsano.dwzmodel.graph2.visual.VisualGraph;
import de.dalsano.dwzmodel.graph2.visual.VisualGraphs;
import de.dalsano.dwzmodel.graph2.visual.VisualLink;
import de.dalsano.dwzmodel.graph2.visual.VisualLinkType;
import de.dalsano.dwzmodel.graph2.visual.VisualNode;
import de.dalsano.dwzmodel.graph2.visual.VisualNodeType;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.base.XId;
import org.xydra.index.IEntrySet;
import org.xydra.index.IPair;
import org.xydra.index.impl.FastTripleMap;
import org.xydra.index.impl.MapMapSetIndex;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.KeyKeyKeyEntryTuple;
import org.xydra.index.query.Pair;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * All members are static and keep no state between calls; the only mutable data shared across
 * steps is the triple index and the VisualGraph handed from method to method.
 */
public class VisualGraphMaker {

	/**
	 * Trace messages throughout are built only behind isTraceEnabled checks, so the string
	 * concatenation costs nothing when tracing is off.
	 */
	private static final Logger log = LoggerFactory.getLogger(VisualGraphMaker.class);

	/**
	 * Greedy search for up to resultSizeMax mutually compatible node patterns with the highest
	 * summed score. Each key of pattern2excludedPattern is tried as a start; from there
	 * nodePattern_findBestNext repeatedly adds the best-scoring pattern not yet excluded, and the
	 * exclusion set grows by everything the added pattern rules out. The path with the largest
	 * total wins. The returned list follows hash-set iteration order, not score order.
	 */
	private static List<NodePattern> nodePattern_chooseBest_k(int resultSizeMax,
			MapSetIndex<NodePattern, LogicalNode> nodePattern2node,
			MapSetIndex<NodePattern, NodePattern> pattern2excludedPattern) {

		List<NodePattern> chosenPatterns = new ArrayList<NodePattern>();

		/* pre-sort node patterns by score */
		if (nodePattern2node.isEmpty()) {
			// With no candidate patterns the empty list is returned before any search.
			return chosenPatterns;
		}

		List<NodePattern> topNodePatterns = new ArrayList<NodePattern>(
				nodePattern2node.keySet());
		/*
		 * TODO there are nodePatterns that overlap a lot with each other. still
		 * - this calculation does not check their scores - which just reflect
		 * theoretical maximum scores
		 */
		Collections.sort(topNodePatterns);

		/*
		 * greedy algo: find best!
		 * 
		 * knapsack problem -> NP complete
		 */
		Set<NodePattern> bestPath = null;
		double bestPathScore = 0;
		for (NodePattern startPattern : pattern2excludedPattern.keySet()) {
			double pathScore = 0;
			Set<NodePattern> path = new HashSet<NodePattern>();
			path.add(startPattern);
			pathScore += startPattern.getScore();

			Set<NodePattern> excluded = new HashSet<NodePattern>();
			// Every exclusion set contains its own key (see calcNodePattern2excludedNodePattern),
			// so the start pattern can never be picked again; otherwise findBestNext would keep
			// returning it, the set-backed path would not grow and the loop would never end.
			excluded.addAll(pattern2excludedPattern.lookup(startPattern).toSet());

			// Example with resultSizeMax 3: start A (score 5) excludes A and B; the best free
			// pattern is C (4), which excludes C and D; then E (1) is added and the path {A, C, E}
			// scores 10. The loop stops earlier once findBestNext finds nothing left.
			while (path.size() < resultSizeMax) {
				// find next
				NodePattern nodePattern = nodePattern_findBestNext(pattern2excludedPattern,
						excluded);
				if (nodePattern == null) {
					break;
				}
				// Restates the filter in triples_nodePattern2logicalNode: every candidate covers
				// at least MIN_NODES_PER_PATTERN nodes.
				assert nodePattern2node.lookup(nodePattern).size() >= VisualGraphs.MIN_NODES_PER_PATTERN : "size="
						+ nodePattern2node.lookup(nodePattern).size() + " in " + nodePattern;
				path.add(nodePattern);
				// mark exluded
				excluded.addAll(pattern2excludedPattern.lookup(nodePattern).toSet());
				// remember best pathScore so far
				double bestNextPatternScore = nodePattern.getScore();
				pathScore += bestNextPatternScore;
			}
			// Strict comparison: among paths with equal totals the first one found in key
			// iteration order is kept, and since bestPathScore starts at 0 a path needs a positive
			// total to be taken.
			if (pathScore > bestPathScore) {
				bestPathScore = pathScore;
				bestPath = path;
			}
		}

		chosenPatterns.addAll(bestPath);

		return chosenPatterns;
	}

	/**
	 * Adds at most one visual link between s and o from triples no pattern has covered. In each
	 * direction a relation is dropped if it is a supertype of another relation present in that
	 * same direction, so only the most specific stated relations compete. The first remaining
	 * LinkInfo of each direction, in LinkInfo's natural order, supplies that direction's score,
	 * and the higher score decides the relation and direction of the link. Either entry set may be
	 * null when no triples exist that way.
	 */
	private static void createBestRemainingLinks(IMyBase myBase, XId s, XId o,
			IEntrySet<LinkInfo> so_linkInfo, IEntrySet<LinkInfo> os_linkInfo,
			LogicalGraph logicalGraph, VisualGraph visualGraph) {

		// Self-links are filtered out by the caller, addRemainingNodesAndLinks.
		assert !s.equals(o);

		log.debug("Looking for best links from [" + s + "]--(...)->[" + o + "]");

		// remove all superimplied
		SortedSet<LinkInfo> so_stated = new TreeSet<LinkInfo>();
		SortedSet<LinkInfo> os_stated = new TreeSet<LinkInfo>();
		Set<XId> so_implied = new HashSet<XId>();
		Set<XId> os_implied = new HashSet<XId>();

		if (so_linkInfo != null) {
			// mark implied rels
			for (LinkInfo linkInfo : so_linkInfo) {
				XId p = linkInfo.getRelation();
				// The transitive supertype closure of each present relation marks what it already
				// implies; a relation found here is redundant because a more specific one is also
				// stated.
				Iterator<XId> it = MyBases.get_S_hasSuperType_X__inf(myBase, p);
				Iterators.addAll(it, so_implied);
			}
		}

		if (os_linkInfo != null) {
			for (LinkInfo linkInfo : os_linkInfo) {
				XId p = linkInfo.getRelation();
				Iterator<XId> it = MyBases.get_S_hasSuperType_X__inf(myBase, p);
				Iterators.addAll(it, os_implied);
			}
		}

		// Supertypes are gathered completely first so the filtering sees the implications of all
		// relations, whatever order they are iterated in.
		if (so_linkInfo != null) {
			// collect all stated
			for (LinkInfo linkInfo : so_linkInfo) {
				XId p = linkInfo.getRelation();
				if (!so_implied.contains(p)) {
					so_stated.add(linkInfo);
				}
			}

		}
		if (os_linkInfo != null) {
			for (LinkInfo linkInfo : os_linkInfo) {
				XId p = linkInfo.getRelation();
				if (!os_implied.contains(p)) {
					os_stated.add(linkInfo);
				}
			}
		}

		if (log.isTraceEnabled()) {
			log.trace("Candidates '->': " + so_stated);
			log.trace("Candidates '<-': " + os_stated);
		}

		// Nothing survived in either direction, so no link is drawn.
		if (so_stated.isEmpty() && os_stated.isEmpty()) {
			return;
		}

		// An empty direction counts as score 0, so the other direction wins; both being empty was
		// handled above.
		double so_score = so_stated.isEmpty() ? 0 : so_stated.first().getScore();
		double os_score = os_stated.isEmpty() ? 0 : os_stated.first().getScore();

		LinkInfo best;
		boolean reverse = false;
		// Ties favour the forward direction s to o. Example: best forward score 105.7 against best
		// backward 110.2 gives reverse = true and a link from o to s with the backward relation.
		if (so_score >= os_score) {
			best = so_stated.first();
		} else {
			best = os_stated.first();
			reverse = true;
		}

		if (reverse) {
			// In the reverse case the link runs from o to s so the chosen relation keeps the
			// direction in which it was stated.
			LogicalNode logicalSource = logicalGraph.getNodeById(o);
			LogicalNode logicalTarget = logicalGraph.getNodeById(s);
			visualGraph.createLink(logicalSource,
					best.getRelation(), logicalTarget);
		} else {
			LogicalNode logicalSource = logicalGraph.getNodeById(s);
			LogicalNode logicalTarget = logicalGraph.getNodeById(o);
			visualGraph.createLink(logicalSource,
					best.getRelation(), logicalTarget);
		}

	}

	/**
	 * Diagnostic helper: collects every logical node appearing as subject or object of an indexed
	 * triple, then logs how many are fully explored (not frontier), listing those at trace level.
	 */
	@SuppressWarnings("unused")
	private static void dumpNodes(FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
			LogicalGraph logicalGraph) {
		// !! find visual node candidates

		Set<LogicalNode> nodes = new HashSet<LogicalNode>();
		// Null arguments act as wildcards, so the iterator walks every triple in the index.
		Iterator<KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo>> it = triple2linkInfo.tupleIterator(
				(XId) null, null, null);
		while (it.hasNext()) {
			KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> ket = it.next();
			XId s = ket.s();
			LogicalNode sNode = logicalGraph.getNodeById(s);
			nodes.add(sNode);

			XId o = ket.o();
			LogicalNode oNode = logicalGraph.getNodeById(o);
			nodes.add(oNode);
		}
		int fullyExplored = 0;
		for (LogicalNode node : nodes) {
			// Adds 1 per explored node and 0 per frontier node.
			fullyExplored += node.isFrontier() ? 0 : 1;
		}
		log.info("Logical nodes: " + nodes.size() + ", " + fullyExplored + " fully explored");
		if (log.isTraceEnabled()) {
			for (LogicalNode node : nodes) {
				if (!node.isFrontier()) {
					log.trace("  Logical node, fully explored: " + node);
				}
			}
		}
	}

	/**
	 * Returns the highest-scoring key of pattern2excludedPattern that is not in excluded, or null
	 * if none remains. Because bestNextPatternScore starts at 0 and the comparison is strict, a
	 * pattern scoring 0 or less is never returned, and on equal scores the first one met in key
	 * iteration order is kept.
	 */
	private static NodePattern nodePattern_findBestNext(
			MapSetIndex<NodePattern, NodePattern> pattern2excludedPattern,
			Set<NodePattern> excluded) {
		double bestNextPatternScore = 0;
		NodePattern bestNextPattern = null;
		for (NodePattern nextPattern : pattern2excludedPattern.keySet()) {
			if (excluded.contains(nextPattern)) {
				continue;
			}
			// TODO find more covered triples, bigger than average should be
			// better
			double nextScore = nextPattern.getScore();
			if (nextScore > bestNextPatternScore) {
				bestNextPatternScore = nextScore;
				bestNextPattern = nextPattern;
			}
		}
		return bestNextPattern;
	}

	/**
	 * Each triple s-p-o yields two candidate patterns with the relation fixed: one keeps the
	 * subject and leaves the object open, the other keeps the object and leaves the subject open.
	 * Example: alice-knows-bob yields (alice, knows, ?) and (?, knows, bob).
	 */
	public static Iterable<NodePattern> triple_generateNodePatterns(ITriple<XId, XId, XId> triple) {
		List<NodePattern> list = new ArrayList<NodePattern>();
		list.add(new NodePattern(triple.s(), triple.p(), null));
		list.add(new NodePattern(null, triple.p(), triple.o()));
		return list;
	}

	/**
	 * @param logicalGraph
	 * @param triple2linkInfo
	 * @param minLinksPerPattern
	 *            at least N non-frontier nodes must match the pattern, otherwise
	 *            no big deal
	 * @return the best (highest scoring) relation found
	 */
	private static LinkPattern linkPattern_findBestNext(LogicalGraph logicalGraph,
			FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo, int minLinksPerPattern) {
		/* get all patterns X-p-Y (=> patterns p) */
		Map<XId, LinkPattern> id2linkPattern = new HashMap<XId, LinkPattern>();
		// Builds one LinkPattern per distinct relation among the triples still in the index, then
		// filters them by how many explored node pairs they link and sorts them by LinkPattern's
		// natural order, returning the first. Null means no relation reaches minLinksPerPattern.
		Iterator<KeyKeyEntryTuple<XId, XId, XId>> it = triple2linkInfo.keyKeyKeyIterator((XId) null,
				null, null);
		while (it.hasNext()) {
			ITriple<XId, XId, XId> coveredTriple = it.next();
			XId p = coveredTriple.p();
			LogicalNode sourceNode = logicalGraph.getNodeById(coveredTriple.s());
			LogicalNode targetNode = logicalGraph.getNodeById(coveredTriple.o());
			// Frontier-to-frontier links were skipped when logicalGraph_Triple2LinkInfo built the
			// index, so at least one end must be explored.
			assert !sourceNode.isFrontier() || !targetNode.isFrontier() : "these should never be in triple2linkInfo: "
					+ sourceNode + "--(" + p + ")--" + targetNode;
			// A relation is scored only once, since linkPattern_score already walks all triples of
			// that relation.
			if (id2linkPattern.containsKey(p)) {
				continue;
			}
			LinkPattern linkPattern = new LinkPattern(p);
			id2linkPattern.put(p, linkPattern);

			linkPattern_score(triple2linkInfo, logicalGraph, linkPattern);
		}
		List<LinkPattern> bestLinks = new ArrayList<LinkPattern>();
		// copy to (for removal)
		bestLinks.addAll(id2linkPattern.values());

		for (LinkPattern linkPattern : id2linkPattern.values()) {
			// countNonFrontier is the number of distinct unordered pairs of explored nodes linked
			// by the relation, as counted in linkPattern_score.
			if (linkPattern.countNonFrontier < minLinksPerPattern) {
				bestLinks.remove(linkPattern);
			}
		}

		if (bestLinks.isEmpty()) {
			return null;
		}

		// Sorting uses LinkPattern's compareTo; its first element is taken as the best candidate.
		Collections.sort(bestLinks);
		return bestLinks.get(0);
	}

	/**
	 * Score of a link pattern: the relation's preference, plus the score of every non-self-loop
	 * triple using the relation, plus the score of each of its implied super and inverse triples
	 * still in the index. Along the way the distinct node pairs it connects are counted,
	 * separately for pairs of explored nodes and pairs touching a frontier node.
	 */
	private static void linkPattern_score(FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
			LogicalGraph logicalGraph, LinkPattern linkPattern) {
		if (log.isTraceEnabled()) {
			log.trace("Score link pattern " + linkPattern.p());
		}
		linkPattern.addScore(RelationPreferences.getRelationPreference(linkPattern.p()));
		/*
		 * node pairs are stored ordered, so links in both directions between the
		 * same two nodes are counted once
		 */
		Set<IPair<XId, XId>> coveredLinksNonFrontier = new HashSet<IPair<XId, XId>>();
		Set<IPair<XId, XId>> coveredLinksFrontier = new HashSet<IPair<XId, XId>>();
		Iterator<KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo>> memberIt = triple2linkInfo
				.tupleIterator(null, linkPattern.p(), null);
		while (memberIt.hasNext()) {
			KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> ket = memberIt.next();
			// Self-loops contribute neither score nor pair counts.
			if (ket.s().equals(ket.o())) {
				continue;
			}
			LinkInfo linkInfo = ket.getEntry();

			linkPattern.addScore(linkInfo.getScore());
			if (log.isTraceEnabled()) {
				log.trace("Score link pattern " + linkPattern.p() + " with " + ket);
			}

			// add score of implied triples
			for (ITriple<XId, XId, XId> impliedTriple : Iterators.from(MyBases
					.getSuperAndInverseTriples(ket.s(), ket.p(), ket.o(),
							logicalGraph.getMyBase()))) {
				if (impliedTriple.s().equals(impliedTriple.o())) {
					continue;
				}
				// Implied triples count only if still indexed; those already removed by an
				// executed pattern add nothing.
				LinkInfo impliedLinkInfo = triple2linkInfo.lookup(impliedTriple.s(),
						impliedTriple.p(), impliedTriple.o());
				if (impliedLinkInfo != null) {
					if (log.isTraceEnabled()) {
						log.trace("Score link pattern " + linkPattern.p() + " with "
								+ impliedTriple);
					}
					linkPattern.addScore(impliedLinkInfo.getScore());
				}
			}

			XId s = ket.s();
			XId o = ket.o();
			LogicalNode sNode = logicalGraph.getNodeById(s);
			LogicalNode oNode = logicalGraph.getNodeById(o);

			if (s.equals(o)) {
				continue; // XXX : think again -- touching 'detail' already - we'll need
				// a fast heuristic anyway
				// TODO frontier rules
			} else {
				// order pair
				if (s.compareTo(o) < 0) {
					// swap!
					XId swap = s;
					s = o;
					o = swap;
				}
				IPair<XId, XId> covered = new Pair<XId, XId>(s, o);
				// One frontier end is enough to count a pair as frontier; non-frontier needs both
				// ends explored.
				if (!sNode.isFrontier() && !oNode.isFrontier()) {
					coveredLinksNonFrontier.add(covered);
				} else {
					coveredLinksFrontier.add(covered);
				}
			}

			// Called inside the loop with the running set sizes; the call after the last triple
			// carries the full sizes.
			linkPattern.countFrontier(coveredLinksFrontier.size());
			linkPattern.countNonFrontier(coveredLinksNonFrontier.size());

		}
		if (log.isTraceEnabled()) {
			log.trace("Score link pattern " + linkPattern + " as " + linkPattern.getScore());
		}
	}

	private static LogicalNode nodePattern_getCoveredNode(LogicalGraph logicalGraph,
			NodePattern pattern, XId s, XId p, XId o) {
		return logicalGraph.getNodeById(nodePattern_getCoveredItemId(pattern, s, p, o));
	}

	/**
	 * Maps a pattern type to the position it leaves open: for XPO the subject, for SPX the object.
	 * Any other type throws AssertionError.
	 */
	private static XId nodePattern_getCoveredItemId(NodePattern pattern, XId s, XId p, XId o) {
		switch (pattern.getType()) {
		case XPO:
			return s;
		case SPX:
			return o;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Measures how much a reader must take in: counts of non-frontier nodes and links with the
	 * total characters of their labels, plus caption count and caption label characters. Frontier
	 * elements are recognised by the "frontier" CSS class and left out, while all captions are
	 * counted. Every label is expected to be non-null.
	 */
	public static GraphEntropy measureEntropy(VisualGraph visualGraph) {
		GraphEntropy entropy = new GraphEntropy();
		for (VisualNode node : visualGraph.getNodes()) {
			if (!node.hasCssClass("frontier")) {
				entropy.nodeCount++;
				String label = node.getLabel();
				entropy.nodeLabelChars += label.length(); // # chars in N label
			}
		}
		for (VisualLink link : visualGraph.getLinks()) {
			if (!link.hasCssClass("frontier")) {
				entropy.linkCount++;
				String label = link.getLabel();
				entropy.linkLabelChars += label.length(); // # chars in N label
			}
		}
		for (CaptionEntry ce : visualGraph.getCaptions()) {
			entropy.captionCount++;
			for (String label : ce.getLabels()) {
				entropy.captionLabelChars += label.length(); // # chars in N label
			}
		}

		return entropy;
	}

	/**
	 * @param linkContainer
	 * @param p
	 * @return a score 0..111
	 */
	private static double score(LogicalLinkContainer linkContainer, XId p) {
		// a is 1 for a link container that is not frontier, 0 otherwise.
		double a = linkContainer.isFrontier() ? 0 : 1;
		assert 0 <= a && a <= 1;
		double b = RelationPreferences.getRelationPreference(p);
		assert 0 <= b && b <= 1;

		// TODO are outgoing links handled, but are incoming links too?
		int linkCount = linkContainer.getSource().getLinkCount()
				+ linkContainer.getTarget().getLinkCount();
		// c grows with the combined link count of both ends and is capped at 1: 30 + 40 links give
		// 0.7, 250 links give 1.0.
		double c = Math.min(1.0, linkCount / 100.0);
		assert 0 <= c && c <= 1 : "c = " + c;

		// TODO these magic numbers can be grouped together, if needed
		double score = 10 * 10 * a + 10 * b + c;

		if (log.isTraceEnabled()) {
			log.trace("score " + score + " for " + linkContainer.getSource() + "--" + p
					+ "--" + linkContainer.getTarget() + " from a=" + a + " b=" + b + " c=" + c);
		}

		return score;
	}

	/**
	 * Entry point. The order matters because each step consumes triple2linkInfo: node patterns
	 * remove the triples they summarise, link patterns see only what is left, and
	 * addRemainingNodesAndLinks draws links only for the remainder.
	 */
	public static VisualGraph toVisualGraph_2(LogicalGraph logicalGraph) {
		log.info("====== Creating VisualGraph from " + logicalGraph.getStats());
		if (log.isTraceEnabled()) {
			for (LogicalNode node : logicalGraph.getNodes()) {
				if (!node.isFrontier()) {
					log.trace("  Fully explored: " + node);
				}
			}
		}
		IMyBase myBase = logicalGraph.getMyBase();
		VisualGraph visualGraph = new VisualGraph(logicalGraph);

		// find best best-shrink energy
		FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo = logicalGraph_Triple2LinkInfo(logicalGraph);

		/* index per node */
		MapSetIndex<NodePattern, LogicalNode> nodePattern2node = triples_nodePattern2logicalNode(
				myBase, logicalGraph, triple2linkInfo);

		/* for each nodepattern generate costless tripes */
		MapSetIndex<NodePattern, NodePattern> nodePattern2excludedNodePattern = calcNodePattern2excludedNodePattern(
				myBase, triple2linkInfo, nodePattern2node);

		// !! for cost-fixed shriking (k nodepatterns) find max score
		int k = VisualGraphs.MAX_NODE_PATTERNS; // TODO should be space considered?
		// k caps the number of node patterns and thus the number of node types used.
		List<NodePattern> best_k_nodePatterns = nodePattern_chooseBest_k(k, nodePattern2node,
				nodePattern2excludedNodePattern);

		/* create visual nodes and caption it */
		nodePattern_execute(myBase, triple2linkInfo, best_k_nodePatterns, logicalGraph,
				visualGraph);

		// !! find best best links
		log.debug("=== Link Patterns");
		int linksMax = VisualGraphs.MAX_LINK_PATTERNS;
		// Each pass picks the best remaining relation, draws all its triples and removes them, so
		// the next pass sees a smaller index; the loop stops early once no relation links enough
		// explored pairs.
		for (int linkPatternNo = 0; linkPatternNo < linksMax; linkPatternNo++) {
			// !! find best next
			LinkPattern lpSet = linkPattern_findBestNext(logicalGraph, triple2linkInfo, VisualGraphs.MIN_LINKS_PER_PATTERN);

			if (lpSet == null) {
				/* no more patterns found */
				break;
			}

			// !! link it!
			VisualLinkType linkType = VisualLinkType.values()[linkPatternNo + 1];
			log.debug("Link pattern " + lpSet + " type=" + linkType);
			linkPattern_execute(myBase, triple2linkInfo, logicalGraph, visualGraph, lpSet,
					linkType);

		}

		// !! link remaining nodes
		addRemainingNodesAndLinks(myBase, triple2linkInfo, logicalGraph, visualGraph);

		// prune parallel links
		pruneVisualGraphToSingleLink(myBase, visualGraph);

		return visualGraph;
	}

	/**
	 * Regroups the remaining triples by node pair, drops every pair already joined by a visual
	 * link in either direction, and lets createBestRemainingLinks draw one link for each pair
	 * left.
	 */
	private static void addRemainingNodesAndLinks(IMyBase myBase,
			FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo, LogicalGraph logicalGraph,
			VisualGraph visualGraph) {
		// !! index
		MapMapSetIndex<XId, XId, LinkInfo> plannedLinks_sop = MapMapSetIndex
				.createWithFastSets();
		Iterator<KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo>> tupleIt = triple2linkInfo.tupleIterator(
				null, (XId) null, null);

		while (tupleIt.hasNext()) {
			KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> ket = tupleIt.next();
			// The relation is dropped from the key; all LinkInfos between s and o land in one set,
			// each still carrying its relation.
			plannedLinks_sop.index(ket.s(), ket.o(), ket.getEntry());
		}

		// remove existing
		for (VisualLink visualLink : visualGraph.getLinks()) {
			// A visual node may stand for several logical nodes, so every source-target
			// combination is removed, in both directions, so that no second link appears beside an
			// existing one.
			for (LogicalNode logicalSource : visualLink.getSource().getLogicalNodes()) {
				for (LogicalNode logicalTarget : visualLink.getTarget().getLogicalNodes()) {
					plannedLinks_sop.deIndex(logicalSource.getItemId(), logicalTarget.getItemId());
					plannedLinks_sop.deIndex(logicalTarget.getItemId(), logicalSource.getItemId());
				}
			}
		}

		// !! create remaining

		for (KeyEntryTuple<XId, XId> ket : Iterators.from(plannedLinks_sop.keyKeyIterator(
				new Wildcard<XId>(), new Wildcard<XId>()))) {
			XId s = ket.getFirst();
			XId o = ket.getSecond();
			if (s.equals(o)) {
				continue;
			}
			IEntrySet<LinkInfo> so = plannedLinks_sop.lookup(s, o);
			IEntrySet<LinkInfo> os = plannedLinks_sop.lookup(o, s);

			// Pairs present both ways are handled once: the visit where s sorts at or before o is
			// skipped and the visit of the swapped pair draws the link. Example with A < B and
			// triples both ways: (A, B) is skipped, (B, A) calls createBestRemainingLinks with
			// B->A as forward and A->B as reverse.
			if (so != null) {
				// pick s->o, let reverse os be cought
				if (os != null && s.compareTo(o) <= 0) {
					continue; // post-pone
				} else {
					createBestRemainingLinks(myBase, s, o, so, os, logicalGraph, visualGraph);
				}
			} else if (os != null) {
				createBestRemainingLinks(myBase, s, o, so, os, logicalGraph, visualGraph);
			}

		} // / foreach planned links
	}

	/**
	 * Merges parallel links: for each ordered pair of visual nodes the links both ways are
	 * collected, one is kept, the others are removed, and the kept link's label reports how many
	 * were folded in. Each unordered pair is visited twice; the second visit finds only the kept
	 * link and changes nothing.
	 */
	private static void pruneVisualGraphToSingleLink(IMyBase myBase, VisualGraph visualGraph) {
		// prune parallel links
		for (VisualNode source : visualGraph.getNodes()) {
			for (VisualNode target : visualGraph.getNodes()) {
				// forward
				SortedSet<VisualLink> candidates = new TreeSet<VisualLink>();
				Iterators.addAll(visualGraph.getLinkIndex().lookup(source, null, target),
						candidates);
				// backward
				SortedSet<VisualLink> invCandidates = new TreeSet<VisualLink>();
				Iterators.addAll(visualGraph.getLinkIndex().lookup(target, null, source),
						invCandidates);

				if (candidates.size() + invCandidates.size() > 1) {

					SortedSet<VisualLink> primary;
					SortedSet<VisualLink> secondary;
					// The direction with more links is primary; on a tie the forward direction is.
					if (candidates.size() >= invCandidates.size()) {
						primary = candidates;
						secondary = invCandidates;
					} else {
						primary = invCandidates;
						secondary = candidates;
					}

					// show link: make this label the primary, mark parallel by
					// changing label
					// to 'p1 (+3)'
					VisualLink bestLink = primary.iterator().next();
					// Relations inverse to any primary relation are collected so that reverse
					// links merely restating a primary link are dropped without being counted.
					Set<XId> inversePs = new HashSet<XId>();
					for (VisualLink link : primary) {
						XId p = link.getRelationType();
						Iterators.addAll(MyBases.getInverses(myBase, p), inversePs);
					}
					// secondary is the same set object as candidates or invCandidates, so
					// it.remove() also takes these links out of the deletion loops below and they
					// are not removed from the graph twice.
					Iterator<VisualLink> it = secondary.iterator();
					while (it.hasNext()) {
						VisualLink visualLink = it.next();
						if (inversePs.contains(visualLink.getRelationType())) {
							it.remove();
							visualGraph.remove(visualLink);
						}
					}

					// Example: forward knows and likes, backward knownBy (inverse of knows) and
					// hates. Forward is primary on the 2-2 tie, knownBy is dropped as an inverse,
					// and with L the first link's relation label the label becomes "L (+1/1)"; the
					// other links are then removed.
					int moreLinks = primary.size() - 1;
					int moreInvLinks = secondary.size();
					String label = VisualGraphs.toLabel(visualGraph,
							bestLink.getRelationType());
					if (moreLinks > 0 || moreInvLinks > 0) {
						label += " (+" + moreLinks + "/" + moreInvLinks + ")";
					}
					bestLink.setLabel(label);

					// delete others
					for (VisualLink link : candidates) {
						if (bestLink == link) {
							continue;
						}
						visualGraph.remove(link);
					}
					for (VisualLink link : invCandidates) {
						if (bestLink == link) {
							continue;
						}
						visualGraph.remove(link);
					}
				}
			}
		}
	}

	/**
	 * Draws the chosen link pattern: one caption with the relation label, the link type number and
	 * the relation id, then a typed visual link for every triple of that relation still in the
	 * index. Afterwards the covered triples and their implied super and inverse triples leave the
	 * index, so later link patterns and addRemainingNodesAndLinks do not draw them again.
	 */
	private static void linkPattern_execute(IMyBase myBase,
			FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo, LogicalGraph logicalGraph,
			VisualGraph visualGraph, LinkPattern linkPattern, VisualLinkType linkType) {
		// create vis links
		XId linkRelation = linkPattern.p();
		String pLabel = VisualGraphs.toLabel(visualGraph, linkRelation);
		CaptionEntry caption = visualGraph.createCaption(VisualType.Link, pLabel);
		caption.setTypeNumber(linkType.ordinal());
		caption.setLinkedId(linkRelation);

		// The matching triples are copied into a list first, so the index is not being iterated
		// while links are created.
		for (KeyKeyEntryTuple<XId, XId, XId> triple : Iterators.toList(triple2linkInfo
				.keyKeyKeyIterator(null, linkRelation, null))) {
			// create logical link
			LogicalNode sourceNode = logicalGraph.getNodeById(triple.s());
			LogicalNode targetNode = logicalGraph.getNodeById(triple.o());
			VisualLink visualLink = visualGraph.createLink(sourceNode, linkRelation,
					targetNode);
			visualLink.setType(linkType);
		}

		// remove covered (list first to avoid CCE)
		List<ITriple<XId, XId, XId>> toDelete = new ArrayList<ITriple<XId, XId, XId>>();
		Iterator<KeyKeyEntryTuple<XId, XId, XId>> it = triple2linkInfo.keyKeyKeyIterator(
				linkPattern.s(), linkPattern.p(), linkPattern.o());
		while (it.hasNext()) {
			ITriple<XId, XId, XId> t = it.next();
			if (log.isTraceEnabled()) {
				log.trace("Link Pattern " + linkPattern + " includes " + t);
			}
			toDelete.add(t);

			// Implied triples go too, so the reverse of a drawn link, such as B-knownBy->A for
			// A-knows->B, does not reappear later as a separate link.
			Iterator<ITriple<XId, XId, XId>> impliedTripleIt = MyBases
					.getSuperAndInverseTriples(t.s(), t.p(), t.o(), myBase);
			while (impliedTripleIt.hasNext()) {
				ITriple<XId, XId, XId> impliedTriple = impliedTripleIt.next();
				if (log.isTraceEnabled()) {
					log.trace("Link Pattern " + linkPattern + " includes " + impliedTriple);
				}
				toDelete.add(impliedTriple);
			}

		}
		for (ITriple<XId, XId, XId> triple : toDelete) {
			triple2linkInfo.deIndex(triple.s(), triple.p(), triple.o());
		}
	}

	/**
	 * Applies the chosen node patterns in list order: pattern i gets node type i + 1 and one
	 * caption, every node it covers becomes a visual node of that type, and covered plus implied
	 * triples are removed from the index. The loop is capped at MAX_NODE_PATTERNS even if the list
	 * is longer.
	 */
	private static void nodePattern_execute(IMyBase myBase,
			FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
			List<NodePattern> best_k_nodePatterns, LogicalGraph logicalGraph,
			VisualGraph visualGraph) {
		int patternCount = Math.min(VisualGraphs.MAX_NODE_PATTERNS, best_k_nodePatterns.size());

		for (int i = 0; i < patternCount; i++) {

			NodePattern nodePattern = best_k_nodePatterns.get(i);

			// As with link types, constant 0 is skipped, so VisualNodeType needs at least
			// patternCount + 1 constants.
			VisualNodeType nodeType = VisualNodeType.values()[i + 1];

			if (log.isDebugEnabled()) {
				log.debug("Node pattern: " + nodePattern + " -> type '" + nodeType + "'");
			}
			String pLabel, oLabel, sLabel;
			CaptionEntry caption;
			// XPO captions read "= p → o" (nodes pointing to a fixed object), SPX captions "s
			// -(p)→ X" (nodes a fixed subject points to); any other type gets no caption, but its
			// nodes are still typed below.
			switch (nodePattern.getType()) {
			case XPO:
				pLabel = VisualGraphs.toLabel(visualGraph, nodePattern.p());
				oLabel = VisualGraphs.toLabel(visualGraph, nodePattern.o());
				caption = visualGraph.createCaption(VisualType.Node, "= " + pLabel + " \u2192 "
						+ oLabel);
				caption.setTypeNumber(nodeType.ordinal());
				break;
			case SPX:
				sLabel = VisualGraphs.toLabel(visualGraph, nodePattern.s());
				pLabel = VisualGraphs.toLabel(visualGraph, nodePattern.p());
				caption = visualGraph.createCaption(VisualType.Node, sLabel + "  -(" + pLabel
						+ ")\u2192  X");
				caption.setTypeNumber(nodeType.ordinal());
				break;
			default:
				break;
			}

			// mark covered simple
			// TODO use a pattern2node index (not a list)
			List<ITriple<XId, XId, XId>> toDelete = new ArrayList<ITriple<XId, XId, XId>>();
			Iterator<KeyKeyEntryTuple<XId, XId, XId>> it = triple2linkInfo.keyKeyKeyIterator(
					nodePattern.s(), nodePattern.p(), nodePattern.o());
			while (it.hasNext()) {
				ITriple<XId, XId, XId> t = it.next();
				LogicalNode coveredNode = nodePattern_getCoveredNode(logicalGraph, nodePattern,
						t.s(), t.p(), t.o());
				// A node covered by several applied patterns keeps the type of the last one.
				VisualNode visualNode = visualGraph.getOrCreateNode(coveredNode);
				visualNode.setType(nodeType);
				if (log.isTraceEnabled()) {
					log.trace("Pattern " + nodePattern + " includes " + t);
				}
				toDelete.add(t);

				// map implied
				Iterator<ITriple<XId, XId, XId>> impliedTripleIt = MyBases
						.getSuperAndInverseTriples(t.s(), t.p(), t.o(), logicalGraph.getMyBase());
				while (impliedTripleIt.hasNext()) {
					ITriple<XId, XId, XId> impliedTriple = impliedTripleIt.next();
					if (log.isTraceEnabled()) {
						log.trace("Pattern " + nodePattern + " includes " + impliedTriple);
					}
					toDelete.add(impliedTriple);
				}

			}
			// Deletion waits until the iterator is exhausted, as in linkPattern_execute, so the
			// iterator over the index stays valid.
			for (ITriple<XId, XId, XId> triple : toDelete) {
				triple2linkInfo.deIndex(triple.s(), triple.p(), triple.o());
			}
		}
	}

	/**
	 *
	 * @param myBase
	 * @param triple2linkInfo
	 * @param nodePattern2node
	 *            all node patterns covering at at least 2 different nodes, via at
	 *            least X links not including reverse (inverse) triples
	 * @return a map of node patterns to the (possibly empty) set of free node
	 *         patterns which should be excluded once the key pattern is chosen.
	 */
	private static MapSetIndex<NodePattern, NodePattern> calcNodePattern2excludedNodePattern(
			IMyBase myBase, FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
			MapSetIndex<NodePattern, LogicalNode> nodePattern2node) {

		// !! add costless links ('free patterns')
		// -> membership: every pattern gets all
		// the free triples of all his nodes
		// -> score: add only links not already
		// witten down (!! own pattern)

		MapSetIndex<XId, NodePattern> itemId2nodePattern = MapSetIndex.createWithFastEntrySets();

		// Two passes over the surviving patterns. The first adds each pattern's base score plus
		// the score of every triple it matches and of every implied triple still indexed, and
		// records which item each such triple covers. The second uses that item index to build the
		// exclusion sets.
		MapSetIndex<NodePattern, NodePattern> nodePattern2excludedNodePattern = MapSetIndex
				.createWithFastEntrySets();

		for (NodePattern pattern : nodePattern2node.keySet()) {
			// Base score from nodePattern_score comes first; per-triple scores are added on top.
			nodePattern_score(pattern);

			int coveredTriples = 0;
			for (KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> tripleInfo : Iterators
					.from(triple2linkInfo.tupleIterator(pattern.s(), pattern.p(), pattern.o()))) {

				LinkInfo linkInfo = tripleInfo.getEntry();

				double tripleScore = linkInfo.getScore();
				pattern.addScore(tripleScore);
				coveredTriples++;

				// itemId 2 nodePattern
				XId coveredItemId = nodePattern_getCoveredItemId(pattern, tripleInfo.s(),
						tripleInfo.p(), tripleInfo.o());
				// itemId2nodePattern maps each covered item to every pattern covering it, frontier
				// or not, including through implied triples.
				itemId2nodePattern.index(coveredItemId, pattern);

				for (ITriple<XId, XId, XId> impliedTriple : Iterators.from(MyBases
						.getSuperAndInverseTriples(tripleInfo.s(), tripleInfo.p(),
								tripleInfo.o(), myBase))) {
					assert impliedTriple != null;
					LinkInfo impliedLinkInfo = triple2linkInfo.lookup(impliedTriple.s(),
							impliedTriple.p(), impliedTriple.o());
					if (impliedLinkInfo != null) {
						double superTripleScore = impliedLinkInfo.getScore();
						pattern.addScore(superTripleScore);
						coveredTriples++;

						// itemId 2 nodePattern
						XId coveredSuperItemId = nodePattern_getCoveredItemId(pattern,
								impliedTriple.s(), impliedTriple.p(), impliedTriple.o());
						// For an implied triple the covered item is read with the pattern's own
						// type, so it may differ from the item covered by the matched triple.
						itemId2nodePattern.index(coveredSuperItemId, pattern);
					}
				}
			}

			if (log.isTraceEnabled()) {
				log.trace("Scoring pattern " + pattern + " as " + pattern.getScore()
						+ " coveredTriples=" + coveredTriples);
			}
		}

		// each pattern excludes itself and all patterns covering one of its nodes
		for (NodePattern pattern : nodePattern2node.keySet()) {
			// Each pattern excludes itself, which nodePattern_chooseBest_k relies on to stop
			// re-picking a chosen pattern.
			nodePattern2excludedNodePattern.index(pattern, pattern);

			// Choosing this pattern rules out every pattern that also covers one of its explored
			// nodes.
			for (LogicalNode node : nodePattern2node.lookup(pattern)) {
				for (NodePattern excludedPattern : itemId2nodePattern.lookup(node.getItemId())) {
					nodePattern2excludedNodePattern.index(pattern, excludedPattern);
				}
			}
		}
		return nodePattern2excludedNodePattern;
	}

	/**
	 * Base score: the relation's preference, or 1.0 when no relation is fixed, plus 1.0 more when
	 * the subject is open. Example with preference 0.4: (?, p, o) starts at 1.4 and (s, p, ?) at
	 * 0.4.
	 */
	private static void nodePattern_score(NodePattern pattern) {

		if (pattern.p() == null) {
			pattern.addScore(1.0);
		} else {
			pattern.addScore(RelationPreferences.getRelationPreference(pattern.p()));
		}

		if (pattern.s() == null) {
			pattern.addScore(1.0);
		}
	}

	/**
	 * Builds the triple index all later steps share and shrink: one entry per relation type of
	 * each logical link container, scored by score().
	 */
	private static FastTripleMap<XId, XId, XId, LinkInfo> logicalGraph_Triple2LinkInfo(
			LogicalGraph logicalGraph) {
		FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo = new FastTripleMap<XId, XId, XId, LinkInfo>();

		// copy logical links to triple - linkInfo index
		int tripleCount = 0;
		for (LogicalLinkContainer linkContainer : Iterators.from(logicalGraph
				.getOutgoingLinks())) {
			LogicalNode sourceNode = linkContainer.getSource();
			LogicalNode targetNode = linkContainer.getTarget();

			// never ever hop frontiers
			if (sourceNode.isFrontier() && targetNode.isFrontier()) {
				continue;
			}
			for (XId p : linkContainer.getRelationTypes()) {
				LinkInfo linkInfo = new LinkInfo(p);
				triple2linkInfo.index(sourceNode.getItemId(), p, targetNode.getItemId(),
						linkInfo);

				double score = score(linkContainer, p);
				linkInfo.addScore(score);
				tripleCount++;

				if (log.isTraceEnabled()) {
					log.trace("Scoring triple " + linkContainer.getSource() + "," + p + ","
							+ linkContainer.getTarget() + " as " + score);
				}

			}
		}
		log.debug("Indexed " + tripleCount + " triples");
		return triple2linkInfo;
	}

	/**
	 * Collects, for every node pattern derivable from an indexed triple, the explored logical
	 * nodes it covers, then drops patterns covering fewer than MIN_NODES_PER_PATTERN nodes. Each
	 * pattern is filled completely on first sight by querying the index with its fixed positions,
	 * so later triples yielding the same pattern are skipped.
	 */
	private static MapSetIndex<NodePattern, LogicalNode> triples_nodePattern2logicalNode(
			IMyBase myBase, LogicalGraph logicalGraph,
			FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo) {

		MapSetIndex<NodePattern, LogicalNode> nodePattern2node = MapSetIndex
				.createWithFastEntrySets();

		for (ITriple<XId, XId, XId> triple : Iterators.from(triple2linkInfo.keyKeyKeyIterator(
				null, (XId) null, null))) {

			for (NodePattern nodePattern : triple_generateNodePatterns(triple)) {
				if (nodePattern2node.containsKey(nodePattern)) {
					continue;
				} else {
					if (log.isTraceEnabled()) {
						log.trace("Found new, unscored node pattern " + nodePattern);
					}
				}

				for (ITriple<XId, XId, XId> matchingTriple : Iterators.from(triple2linkInfo
						.keyKeyKeyIterator(nodePattern.s(), nodePattern.p(), nodePattern.o()))) {

					if (log.isTraceEnabled()) {
						log.trace("Pattern includes " + matchingTriple);
					}
					boolean indexed = triples_nodePattern2logicalNode_index(logicalGraph,
							nodePattern, matchingTriple, nodePattern2node);

					// Implied super and inverse triples of a match are indexed only when the
					// match's own covered node is explored; their covered node is taken with the
					// pattern's type and they need not be in triple2linkInfo.
					if (indexed) { // links to avail nodes
						// take all implied simple links for scoring
						// [hierarchy snippet]
						// knows--may know-->associatedWith
						for (ITriple<XId, XId, XId> impliedTriple : Iterators.from(MyBases
								.getSuperAndInverseTriples(matchingTriple.s(),
										matchingTriple.p(), matchingTriple.o(),
										logicalGraph.getMyBase()))) {
							if (log.isTraceEnabled()) {
								log.trace("Pattern includes implied " + impliedTriple);
							}
							triples_nodePattern2logicalNode_index(logicalGraph, nodePattern,
									impliedTriple, nodePattern2node);
						}
					}
				} // // / foreach (pattern) matching triple
			}
		}
		log.debug("Patterns with at least 1 node:  " + nodePattern2node.size());

		/* filter out trivial groups */
		Iterator<Map.Entry<NodePattern, IEntrySet<LogicalNode>>> it = nodePattern2node
				.getEntries().iterator();
		while (it.hasNext()) {
			Map.Entry<NodePattern, IEntrySet<LogicalNode>> e = it.next();
			// Removing through the entry iterator deletes the pattern from nodePattern2node
			// itself.
			if (e.getValue().size() < VisualGraphs.MIN_NODES_PER_PATTERN) {
				it.remove();
			}
		}

		log.debug("Patterns with at least 2 nodes: " + nodePattern2node.size());

		return nodePattern2node;
	}

	/**
	 * @param logicalGraph
	 * @param nodePattern
	 * @param triple
	 * @param nodePattern2node
	 *            to index
	 * @return true if indexed
	 */
	private static boolean triples_nodePattern2logicalNode_index(LogicalGraph logicalGraph,
			NodePattern nodePattern, ITriple<XId, XId, XId> triple,
			MapSetIndex<NodePattern, LogicalNode> nodePattern2node) {

		LogicalNode coveredNode = nodePattern_getCoveredNode(logicalGraph, nodePattern,
				triple.s(), triple.p(), triple.o());

		/* do not cover nodes which are not explored */
		if (coveredNode.isFrontier()) {
			// Returning false for a frontier node also makes the caller skip the implied triples
			// of that match.
			return false;
		}

		nodePattern2node.index(nodePattern, coveredNode);
		return true;
	}

	// FIXME discard, just for quick&dirty dev
	public static VisualGraph toVisualGraph_naive(LogicalGraph logicalGraph) {

		// Draws every logical node and one link per outgoing link container, with no pattern
		// grouping or pruning.
		VisualGraph visualGraph = new VisualGraph(logicalGraph);

		for (LogicalNode logicalNode : logicalGraph.getNodes()) {
			// not interested in inverse (reverse) is enough
			visualGraph.getOrCreateNode(logicalNode);
			for (LogicalLinkContainer logicalLink : logicalNode.getOutgoingLinks()) {
				// just take any, normally only 1 anyhow
				// TODO distribute p2p2p proportional on visual level
				XId relationType = logicalLink.getRelationTypes().iterator().next();
				LogicalNode logicalSource = logicalLink.getSource();
				LogicalNode logicalTarget = logicalLink.getTarget();
				visualGraph.createLink(logicalSource, relationType, logicalTarget);
			}
		}

		return visualGraph;
	}

	/**
	 * TODO cluster nodes together, and show just the meta-nodes. Needs smart rules
	 * to guarantee that the nodes are connected - and that there is a mutual value
	 * in compressing the nodes down
	 *
	 * @param visualGraph
	 * @param maxTotalNodes
	 * @return currently always the given visualGraph, unchanged
	 */
	public static VisualGraph tryToShrinkNodeNumberDownTo(VisualGraph visualGraph,
			int maxTotalNodes) {

		// maxTotalNodes is not read, so callers get the same instance back whatever limit they
		// pass.
		return visualGraph;
	}

}
