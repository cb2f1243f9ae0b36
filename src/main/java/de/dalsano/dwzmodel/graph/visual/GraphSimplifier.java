package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.impl.VisualFactory;
import de.dalsano.dwzmodel.graph.visual.impl.VisualGraph;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.content.UriFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.CountingMap;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class GraphSimplifier {

	/**
	 * The central log instance used to write information, warnings and errors.
	 */
	private static final Logger log = LoggerFactory.getLogger(GraphSimplifier.class);

	public static void simplify(final IMyBase myBase, GraphJob job, VisualGraph g) {

		// map (x,p.o) to edges
		MapSetIndex<GraphTriplePattern,IVisualLink> pattern2members = MapSetIndex.createWithSmallEntrySets();
		// Each link is counted once for (p, o) and, when p has a single inverse, again for (pInv,
		// s), so one link may feed two patterns.
		CountingMap<GraphTriplePattern> patternCounts = new CountingMap<GraphTriplePattern>();
		for(IVisualLink e : g.getLinks()) {
			ITriple<XId, XId, XId> triple = e.getLogicalLink().asTriple();
			XId s = triple.s();
			XId p = triple.p();
			XId o = triple.o();
			XId pInv = MyBases.getSingleInverse(myBase, p);
			{
				GraphTriplePattern pattern = new GraphTriplePattern(p, o);
				pattern2members.index(pattern, e);
				patternCounts.index(pattern);
			}
			if(pInv != null) {
				GraphTriplePattern pattern = new GraphTriplePattern(pInv, s);
				pattern2members.index(pattern, e);
				patternCounts.index(pattern);
			}
		}

		List<GraphTriplePattern> mostUsedPatterns = new ArrayList<GraphTriplePattern>();
		mostUsedPatterns.addAll(patternCounts.keySet());
		Collections.sort(mostUsedPatterns, new Comparator<GraphTriplePattern>() {
			@Override
			public int compare(GraphTriplePattern o1, GraphTriplePattern o2) {
				// Sorts descending by count; e.g. counts 5 and 3 give 3 - 5 = -2, placing the
				// pattern with 5 first.
				return patternCounts.getCount(o2) - patternCounts.getCount(o1);
			}
		});

		int pickedPatterns = 0;

		// caption to the nodes it describes
		MapSetIndex<ICaptionEntry, IVisualNode> caption2members = MapSetIndex.createWithFastEntrySets();

		// after pattern usage, which nodes became orphaned?
		Set<IVisualNode> potentiallyOrphanedNodes = new HashSet<IVisualNode>();

		Iterator<GraphTriplePattern> patternsIt = mostUsedPatterns.iterator();

		while(patternsIt.hasNext() && pickedPatterns < job.maxNodeTypes) {
			// pick a pattern that describes at least
			// job.minNodeTypeMembers or job.minNodePatternMembers nodes

			GraphTriplePattern pattern = patternsIt.next();
			int memberCount = patternCounts.getCount(pattern);

			int requiredMinMembers = pattern.isTypePattern() ? job.minNodeTypeMembers : job.minNodePatternMembers;

			// Patterns are sorted by count, so once one falls below its threshold all later ones
			// would too, and the loop stops; the threshold differs for type patterns, so this is
			// an approximation when both kinds are mixed.
			if(memberCount < requiredMinMembers) {
				// enough nodes have now been styled according to patterns
				break;
			}

			Set<IVisualLink> ee = pattern2members.lookup(pattern).toSet();

			// Type numbers are contiguous from 1 because only accepted patterns increment
			// pickedPatterns.
			int typenumber = pickedPatterns + 1;
			String patternCssClass = "type" + typenumber;

			/*
			 * make sure the nodes described by the pattern to process are not
			 * already marked as participants in another pattern
			 */
			boolean foundNodeMemberOfAnotherPattern = false;

			for(IVisualLink e : ee) {
				LogicalNode otherEnd = e.getLogicalLink().getOtherEnd(pattern.o);
				IVisualNode rootNode = g.getVisualByLogicalNode(otherEnd);
				// A pattern is skipped entirely if any of its nodes is already marked, so every
				// node carries at most one pattern style.
				if(VisualNodes.isMarked(rootNode)) {
					foundNodeMemberOfAnotherPattern = true;
					break;
				}
			}
			if(!foundNodeMemberOfAnotherPattern) {
				// proceed with processing pattern

				pickedPatterns++;

				ICaptionEntry cap = VisualFactory.createCaptionEntry(VisualType.Node);
				cap.getJON().putInt("typenumber", typenumber);

				IItem patternRel = myBase.itemSet().getItemById(pattern.p);
				assert patternRel != null : "found no item for '" + pattern.p + "'";
				IItem patternO = myBase.itemSet().getItemById(pattern.o);
				String prettyKey = g.getLogicalGraph().toDisplayString(patternRel);
				String prettyValue = g.getLogicalGraph().toDisplayString(patternO);
				cap.setLabel("= " + prettyKey + ": " + prettyValue);
				cap.setLinkedId(patternO.getId());
				JON.addCssClasses(cap.getJON(), "class", patternCssClass);
				g.getCaptions().add(cap);

				for(IVisualLink e : ee) {
					if(log.isTraceEnabled()) {
						log.trace("remove link represented by node styling now " + e);
					}
					// remove the link...
					g.removeLink(e);

					// ...and style the node attached to the pattern to make it
					// belong to the class/instance described by pattern

					IVisualNode n, partOfPattern;

					// Decides which endpoint carries the pattern object o; the other endpoint is
					// the one that gets styled, while the o side may lose all its links.
					if(e.getStart().getLogicalNodes().contains(pattern.o)) {
						n = e.getEnd();
						partOfPattern = e.getStart();
					} else {
						assert e.getEnd().getLogicalNodes().contains(pattern.o);
						n = e.getStart();
						partOfPattern = e.getEnd();
					}

					VisualNodes.setMarked(n, true);

					n.getJsonAttributes().putInt("typenumber", typenumber);
					n.getCssClasses().add(patternCssClass);

					// e's start or end node became "potentially orphaned"
					potentiallyOrphanedNodes.add(partOfPattern);
					caption2members.index(cap, n);
				}
			}
		}

		/*
		 * clear orphaned nodes (as a side-effect of the removal of the "Type:
		 * ..." links above
		 */
		for(IVisualNode n : potentiallyOrphanedNodes) {
			Set<IVisualLink> usedLinks = g.getLinksConnectedTo(n);
			if(usedLinks.size() == 0) {
				// actually orphaned, or is this a "middle" marker node?
				if(!VisualNodes.isMarked(n)) {
					if(log.isTraceEnabled()) {
						log.trace("remove orphaned node " + n);
					}
					g.removeNode(n);
				}
			}
		}

		if(g.getNodeCount() > job.maxNodes) {
			// remove remaining nodes up to job.maxNodes total node number

			// remove the most boring nodes first
			List<IVisualNode> boringList = g.sortMostBoringNodesFirst();

			int i = 0;
			// Assumes the boring list holds at least enough nodes to reach maxNodes; otherwise
			// get(i) runs past its end.
			while(g.getNodeCount() > job.maxNodes) {
				IVisualNode boringNode = boringList.get(i);
				i++;
				g.removeNode(boringNode);
			}
		}

		// clear caption for zero member types

		List<ICaptionEntry> captions = new ArrayList<ICaptionEntry>(g.getCaptions());

		for(ICaptionEntry ce : captions) {
			IEntrySet<IVisualNode> entry = caption2members.lookup(ce);
			int count = 0;
			if(entry != null) {
				for(IVisualNode cc : entry.toSet()) {
					if(g.containsNode(cc)) {
						count++;
					}
				}
			}
			// Captions whose members were all removed by orphan or size pruning are dropped.
			if(count == 0) {
				g.getCaptions().remove(ce);
			}
		}

		MapSetIndex<XId, IVisualLink> linkUsage = MapSetIndex.createWithFastEntrySets();
		for(IVisualLink e : g.getLinks()) {
			XId p = e.getLogicalLink().asTriple().p();
			linkUsage.index(p, e);
			XId pInv = MyBases.getSingleInverse(myBase, p);
			if(pInv != null) {
				linkUsage.index(pInv, e);
			}
		}

		ArrayList<Map.Entry<XId, IEntrySet<IVisualLink>>> list = new ArrayList<Map.Entry<XId, IEntrySet<IVisualLink>>>();
		list.addAll(linkUsage.getEntries());

		Collections.sort(list, new Comparator<Map.Entry<XId, IEntrySet<IVisualLink>>>() {
			@Override
			public int compare(Map.Entry<XId, IEntrySet<IVisualLink>> a, Map.Entry<XId, IEntrySet<IVisualLink>> b) {
				// Descending by link count, then by higher relation preference, then by shorter
				// label.
				int i = b.getValue().size() - a.getValue().size();
				if(i != 0) {
					// number of link instances is more important than relation
					// preference
					return i;
				}

				XId relA = a.getKey();
				XId relB = b.getKey();

				// prefer relations with higher preference
				double d = VisualGraphs.getRelationPreference(relB) - VisualGraphs.getRelationPreference(relA);
				i = (int)Math.signum(d);
				if(i != 0) {
					return i;
				}

				String labelA = ItemSets.getContent(myBase.itemSet(), relA);
				String labelB = ItemSets.getContent(myBase.itemSet(), relB);

				// prefer short properties, in case of ties
				return labelA.length() - labelB.length();
			}
		});

		int pickedLinkTypes = 0;
		Set<XId> pickedLinkTypeIds = new HashSet<XId>();
		for(Map.Entry<XId, IEntrySet<IVisualLink>> entry : list) {
			// At most maxLinkTypes link types get styled; a maxLinkTypes of 0 styles none.
			if(pickedLinkTypes == job.maxLinkTypes) {
				break;
			}

			XId p = entry.getKey();

			// Marking both p and its inverse as picked keeps a link type and its inverse from
			// getting two captions.
			if(pickedLinkTypeIds.contains(p)) {
				// link of a newly processed inverse type should normally not
				// be
				// encountered, except if p is the key to a relation with empty
				// (symmetric) inverse
				continue;
			}
			Set<IVisualLink> ee = entry.getValue().toSet();

			if(ee.size() < job.minLinkTypeMembers) {
				continue;
			}

			pickedLinkTypeIds.add(p);

			XId pInv = MyBases.getSingleInverse(myBase, p);
			String reverseLabel = ItemSets.getContent(myBase.itemSet(), p);

			if(pInv != null) {
				pickedLinkTypeIds.add(pInv);
			}

			int typeNumber = pickedLinkTypes + 1;

			ICaptionEntry linkCaption = VisualFactory.createCaptionEntry(VisualType.Link);

			String rawLinkLabel = ItemSets.getContent(myBase.itemSet(), p);
			Map<String,String> nsMap = g.getLogicalGraph().getNamespaces();
			String prettyLinkLabel = UriFormatter.toShortAndRelevantString(rawLinkLabel, nsMap, true);
			linkCaption.setLabel(prettyLinkLabel);
			linkCaption.setLinkedId(p);
			String cssClass = "type" + typeNumber;
			linkCaption.getJON().putInt("typenumber", typeNumber);
			linkCaption.getJON().putString("class", cssClass);
			g.getCaptions().add(linkCaption);

			for(IVisualLink e : ee) {
				e.getJsonAttributes().putInt("typenumber", typeNumber);
				e.getCssClasses().add(cssClass);

				XId linkP = e.getLogicalLink().asTriple().p();
				// Links stored under the inverse relation are flagged reversed and given the label
				// of p, so all links of one caption read in the same direction.
				if(!linkP.equals(p)) {
					assert pInv != null : "found no inverse of p '" + p + "' while at " + e;
					assert linkP.equals(pInv) : "linkP=" + linkP + " == pInv=" + pInv;

					e.getLogicalLink().setReversed(reverseLabel);
				}
			}

			pickedLinkTypes++;
		}

	}
}
