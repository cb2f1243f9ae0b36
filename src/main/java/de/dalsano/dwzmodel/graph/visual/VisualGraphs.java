/*
 * Builds a displayable graph around a set of start items and turns it into JSON. createVisualGraph
 * explores outward one depth level at a time, recording nodes and links in a LogicalGraph. After
 * every level it rebuilds the visual graph through calculateVisualGraph: sameAs-equivalent nodes
 * are merged, one preferred link is kept per node pair, and the result is simplified. Exploration
 * stops when a level adds no new link or the job's node or depth limit is reached.
 * Vocabulary-driven attributes and CSS classes are then attached, and toJon numbers the nodes
 * (central ones first) so links can refer to them by index.
 */
package de.dalsano.dwzmodel.graph.visual;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.dalsano.dwzmodel.api.VocabularyContextGraph;
import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.dwzmodel.graph.LinkBaseType;
import de.dalsano.dwzmodel.graph.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph.logical.LogicalGraphs;
import de.dalsano.dwzmodel.graph.logical.LogicalLink;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.impl.VisualFactory;
import de.dalsano.dwzmodel.graph.visual.impl.VisualGraph;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.EntityType;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.vocabulary.Vocabularies;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.TripleProjection;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class VisualGraphs {

	private static final Logger log = LoggerFactory.getLogger(VisualGraphs.class);

	/**
	 * Ranks predicates when one link must be chosen among several between the same two nodes; a
	 * higher value wins. The map is filled once in the static block below and read through
	 * getRelationPreference, which gives 0.6 to any predicate not listed, so unlisted predicates
	 * outrank every listed one.
	 */
	static Map<XId, Double> relationPreferenceMap = new HashMap<XId, Double>();
	static {
		relationPreferenceMap.put(CDS.INSTANCE.hasType, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.hasInstance, 0.49);
		relationPreferenceMap.put(CDS.INSTANCE.hasSubType, 0.48);
		relationPreferenceMap.put(CDS.INSTANCE.hasSuperType, 0.47);
		relationPreferenceMap.put(CDS.INSTANCE.hasPart, 0.46);
		relationPreferenceMap.put(CDS.INSTANCE.isPartOf, 0.45);
		relationPreferenceMap.put(CDS.INSTANCE.hasTag, 0.44);
		relationPreferenceMap.put(CDS.INSTANCE.hasTagMember, 0.43);
		relationPreferenceMap.put(CDS.INSTANCE.hasAnnotation, 0.42);
		relationPreferenceMap.put(CDS.INSTANCE.hasAnnotationMember, 0.41);
		relationPreferenceMap.put(CDS.INSTANCE.hasDetail, 0.40);
		relationPreferenceMap.put(CDS.INSTANCE.hasContext, 0.39);
		relationPreferenceMap.put(CDS.INSTANCE.hasBefore, 0.38);
		relationPreferenceMap.put(CDS.INSTANCE.hasAfter, 0.37);
		relationPreferenceMap.put(CDS.INSTANCE.hasTarget, 0.36);
		relationPreferenceMap.put(CDS.INSTANCE.hasSource, 0.35);
		relationPreferenceMap.put(CDS.INSTANCE.hasManualLinkTarget, 0.34);
		relationPreferenceMap.put(CDS.INSTANCE.hasManualLinkSource, 0.33);
		relationPreferenceMap.put(CDS.INSTANCE.hasAutoLinkTarget, 0.32);
		relationPreferenceMap.put(CDS.INSTANCE.hasAutoLinkSource, 0.31);
		relationPreferenceMap.put(CDS.INSTANCE.hasAlias, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.hasInverse, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.hasSimilar, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.isAliasOf, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.replacedBy, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.replaces, 0.5);

		// sameAs and hasRelated get the lowest listed values, so nearly any other predicate
		// between the same pair is preferred over them.
		relationPreferenceMap.put(CDS.INSTANCE.sameAs, 0.1);
		relationPreferenceMap.put(CDS.INSTANCE.hasRelated, 0.05);
	}

	/**
	 * Adds context graph attributes as JSON attributes to all nodes and links
	 */
	static void addContextAttributes(VisualGraph graph) {
		// Nodes and links both take their vocabulary from the MyBase of the graph's logical graph.
		for(IVisualNode node : graph.getNodes()) {
			addContextGraphAttributes(graph.getLogicalGraph().getMyBase(), node);
		}
		for(IVisualLink link : graph.getLinks()) {
			addContextGraphAttributes(graph.getLogicalGraph().getMyBase(), link);
		}
	}

	/**
	 * Add attributes of {@link VocabularyContextGraph}
	 * 
	 * @param myBase
	 * @param link
	 */
	private static void addContextGraphAttributes(IMyBase myBase, IVisualLink link) {
		// Writes the link's predicate as an escaped CSS class, then copies each property of the
		// predicate itself whose id is in the context-graph vocabulary, keyed by its local name.
		// After that come the label, the predicate id as "xid", and a subject--predicate--object
		// string under "_t".
		JON jsonAtts = link.getJsonAttributes();

		// turn property into CSS class
		XId p = link.getLogicalLink().asTriple().p();
		jsonAtts.putString("class", EncTool.escapeCssIdOrClassname(p.toString()));

		// attributes
		Map<XId, XValue> propMap = MyBases.getPropertiesAsMap(myBase, p, false);
		for(Map.Entry<XId, XValue> e : propMap.entrySet()) {
			XId x = e.getKey();
			if(VocabularyContextGraph._CONTEXT_GRAPH.contains(x)) {
				String key = Vocabularies.getLocalname(x);
				jsonAtts.putString(key, e.getValue().toString());
			}
		}

		String label = link.getLogicalLink().getLabel();
		jsonAtts.putString("label", label);

		jsonAtts.putString("xid", p.toString());

		// debug
		jsonAtts.putString("_t", link.getLogicalLink().asTriple().s() + "--" + link.getLogicalLink().asTriple().p() + "--"
		        + link.getLogicalLink().asTriple().o());
	}

	/**
	 * Add attributes of {@link VocabularyContextGraph}
	 * 
	 * @param myBase
	 * @param visualNode
	 */
	private static void addContextGraphAttributes(IMyBase myBase, IVisualNode visualNode) {
		JON jsonAttributes = visualNode.getJsonAttributes();

		// Only the primary logical node is used; a node merged from sameAs equivalents takes its
		// xid and types from that one entity.
		LogicalNode logicalNode = visualNode.getPrimaryLogicalNode();
		IEntity firstEntity = logicalNode.getBaseEntity();
		// With no base entity the "xid" attribute is left unset, and the Item branch below is not
		// entered either.
		if(firstEntity != null) {
			XId nodeId = firstEntity.getId();
			String idStr = nodeId.toString();
			jsonAttributes.putString("xid", idStr);
		}

		// add CSS classes corresponding to all of the items' types
		EntityType entityType = EntityType.getType(firstEntity);
		// Only Items receive type classes and attribute values; other entity types get at most the
		// "xid" attribute.
		if(entityType == EntityType.Item) {
			IItem item = (IItem)firstEntity;
			assert item != null;
			// Iterates over the objects of every (item, hasType, any) triple in the inference
			// model, so inferred types become CSS classes as well as stated ones.
			for(Iterator<XId> typeIt = TripleProjection.o(myBase.infModel().getTriples(item.getId(), CDS.INSTANCE.hasType, null)); typeIt
			        .hasNext();) {
				XId type = typeIt.next();
				String cssClassName = EncTool.escapeCssIdOrClassname(type.toString());
				visualNode.getCssClasses().add(cssClassName);
			}

			// add as attribute of this node
			Map<XId, XValue> propMap = MyBases.getAttributesAsMap(myBase, item, true);
			for(Map.Entry<XId, XValue> e : propMap.entrySet()) {
				XId p = e.getKey();

				if(VocabularyContextGraph._CONTEXT_GRAPH.contains(p)) {
					String key = Vocabularies.getLocalname(p);

					XValue value = e.getValue();

					// Null values are skipped, so the key stays absent rather than being written
					// as null.
					if(value == null)
						continue;

					// Numbers become JSON numbers even when stored as strings: the string "3.5"
					// becomes 3.5, while "abc" fails to parse and stays a string. A Long 7 becomes
					// 7.0 through toString and parseDouble. Booleans are written as the strings
					// "true" or "false", and any other value type is only logged.
					switch(value.getType()) {
					case String:
						try {
							Double d = Double.parseDouble(value.toString());
							jsonAttributes.putNumber(key, d);
						} catch(NumberFormatException e1) {
							jsonAttributes.putString(key, value.toString());
						}
						break;
					case Boolean:
						jsonAttributes.putString(key, value.toString());
						break;
					case Integer:
					case Long:
					case Double:
						String s = value.toString();
						Double d = Double.parseDouble(s);
						jsonAttributes.putNumber(key, d);
						break;
					default:
						log.warn("Could not copy value of type " + value.getType() + " of property " + p);
						break;
					}
				}

			}
		}

	}

	/**
	 * Copies every source attribute into the target, then adds the classes as one space-separated
	 * string through appendString on "class", with " " as the separator. A null or empty class
	 * set, or one that joins to an empty string, leaves "class" as putAll set it.
	 */
	private static void addJsonAttributesAndCssClasses(JON targetJon, JON sourceJon, Set<String> cssClasses) {
		targetJon.putAll(sourceJon);
		if(cssClasses != null && !cssClasses.isEmpty()) {
			// special 'class' attribute
			String css = toCssString(cssClasses);
			if(css.length() > 0) {
				targetJon.appendString("class", " ", css);
			}
		}
	}

	/**
	 * Unifies and selects links, then simplifies the resulting graph in place; createVisualGraph
	 * calls this once per depth level.
	 */
	public static VisualGraph calculateVisualGraph(IMyBase myBase, LogicalGraph logicalGraph, GraphJob job) {
		VisualGraph visualGraph = toVisualGraph(myBase, logicalGraph, job);

		GraphSimplifier.simplify(myBase, job, visualGraph);

		return visualGraph;
	}

	/**
	 * Breadth-first exploration: frontierIds holds the ids at the current depth, nextFrontierIds
	 * gathers the ids found for the next one, and knownNodeIds stops any id from being expanded
	 * twice.
	 */
	public static IVisualGraph createVisualGraph(IMyBase myBase, GraphJob job, List<XId> startItemIds) {

		LogicalGraph logicalGraph = new LogicalGraph(myBase);
		logicalGraph.getCentralNodes().addAll(startItemIds);

		// explore links
		Set<XId> frontierIds = new HashSet<XId>();
		frontierIds.addAll(startItemIds);
		Set<XId> knownNodeIds = new HashSet<XId>();
		Set<XId> nextFrontierIds = new HashSet<XId>();
		// Starts at -1 so that the first pass of the loop, which increments it, runs at depth 0.
		int depth = -1;

		boolean foundNewLinks;
		VisualGraph visualGraph;
		do {
			foundNewLinks = false;
			depth++;

			for(XId frontierNodeId : frontierIds) {
				knownNodeIds.add(frontierNodeId);
				logicalGraph.getOrCreateAndAddNode(frontierNodeId, depth);

				/* Explore DIRECT (explicit or inferred) links */

				List<LogicalLink> links = LogicalGraphs.explore(myBase, job, logicalGraph, frontierNodeId, depth);

				for(LogicalLink link : links) {

					assert link.getStartId().equals(frontierNodeId) : "link=" + link + " frontier=" + frontierNodeId;

					// add link
					XId endNodeId = link.getEndId();

					// A link to a node that is already known is only indexed. Its end is not put
					// on the frontier again, so cycles do not cause repeated exploration.
					if(knownNodeIds.contains(endNodeId)) {
						// link to existing node
						foundNewLinks |= logicalGraph.indexLink(link, job.showSelfLinks);
						continue;

					} else {
						// new node to add

						// limit depth
						if(depth < job.maxDepth) {
							nextFrontierIds.add(endNodeId);
							logicalGraph.getOrCreateAndAddNode(endNodeId, depth + 1);
							foundNewLinks |= logicalGraph.indexLink(link, job.showSelfLinks);
							// Marking the end as known here means that a second frontier node
							// linking to the same new id takes the known-node branch and only
							// indexes its link.
							knownNodeIds.add(endNodeId);

						}
					}

				} // links

			} // frontier

			// Swapping in a fresh set keeps the next level apart from the ids being iterated.
			frontierIds = nextFrontierIds;
			nextFrontierIds = new HashSet<XId>();

			// The visual graph is rebuilt after each level because the node limit in the loop
			// condition is checked against the simplified visual graph. The check runs only after
			// a whole level, so the returned graph can hold more nodes than maxNodes.
			visualGraph = calculateVisualGraph(myBase, logicalGraph, job);

		} while(foundNewLinks && isSmallerThanJobAllows(job, visualGraph, depth));

		// Context attributes are added only once, to the graph that is finally returned.
		addContextAttributes(visualGraph);

		return visualGraph;
	}

	/**
	 * A negative maxDepth or maxNodes keeps the default that GraphJob already holds.
	 */
	public static IVisualGraph createVisualGraph(IMyBase myBase, List<XId> startItemIds, int maxDepth, int maxNodes) {
		GraphJob job = new GraphJob();
		if(maxDepth >= 0)
			job.maxDepth = maxDepth;
		if(maxNodes >= 0)
			job.maxNodes = maxNodes;
		return createVisualGraph(myBase, job, startItemIds);
	}

	/**
	 * Predicates missing from relationPreferenceMap score 0.6.
	 */
	public static double getRelationPreference(XId p) {
		Double d = relationPreferenceMap.get(p);
		if(d == null)
			return 0.6;
		return d;
	}

	/**
	 * Returns false once the node count reaches maxNodes or depth reaches maxDepth. Either limit
	 * alone ends exploration in createVisualGraph.
	 */
	public static boolean isSmallerThanJobAllows(GraphJob job, IVisualGraph visualGraph, int depth) {
		if(visualGraph.getNodeCount() >= job.maxNodes)
			return false;
		if(depth >= job.maxDepth)
			return false;
		return true;
	}

	/**
	 * Escapes each class and joins them with single spaces and no trailing space; an empty set
	 * gives "".
	 */
	private static String toCssString(Set<String> cssClasses) {
		StringBuilder b = new StringBuilder();
		for(Iterator<String> it = cssClasses.iterator(); it.hasNext();) {
			String cssClass = it.next();
			String cssClassName = EncTool.escapeCssIdOrClassname(cssClass);
			b.append(cssClassName);
			if(it.hasNext())
				b.append(" ");
		}
		return b.toString();
	}

	/**
	 * The JSON format looks like
	 * 
	 * <pre>
	 * {
	 *   captions: [{type,label,class,xid,typenumber},...],
	 *   nodes: [{label,&lt;att>},..],
	 *   links: [{source,target,&lt;att>},..]
	 * }
	 * </pre>
	 * 
	 * Nodes are referred to by index.
	 * 
	 * @param visualGraph
	 * @return JSON format 'JON' of this graph.
	 */
	public static JON toJon(IVisualGraph visualGraph) {
		JON jon = JON.create();

		JON captions = jon.goTo("captions").setTypeAsArray();

		// sort nodes, central nodes first
		BiMap<IVisualNode, Integer> numbered = HashBiMap.create(visualGraph.getNodeCount());
		// Central nodes take numbers 0..k-1 and all other nodes follow. With central {A} and nodes
		// {A, B, C}, A is 0 and B and C get 1 and 2 in the graph's iteration order.
		int number = 0;
		for(IVisualNode centralNode : visualGraph.getCentralNodes()) {
			numbered.put(centralNode, number);
			number++;
		}
		for(IVisualNode node : visualGraph.getNodes()) {
			// Central nodes are skipped here because they are already numbered; the BiMap would
			// reject a second number for them.
			if(visualGraph.getCentralNodes().contains(node))
				continue;
			numbered.put(node, number);
			number++;
		}

		// convert nodes
		JON nodes = jon.goTo("nodes").setTypeAsArray();
		// Walking the numbers in order makes each node's position in the "nodes" array equal to
		// the index that links use as source and target.
		for(int i = 0; i < number; i++) {
			IVisualNode visualNode = numbered.inverse().get(i);
			// label
			String label = visualNode.getPrimaryLogicalNode().getLabel();
			// A primary node without a label falls back to the visual node's toString.
			if(label == null)
				label = visualNode.toString();
			JON node = nodes.createChildValue().putString("label", label);

			// copy
			addJsonAttributesAndCssClasses(node, visualNode.getJsonAttributes(), visualNode.getCssClasses());
		}

		// convert links
		JON links = jon.goTo("links").setTypeAsArray();
		for(IVisualLink visualLink : visualGraph.getLinks()) {
			assert visualLink != null;
			// Both ends must be among the numbered nodes; the asserts check that no link points
			// outside the node set.
			Integer startNum = numbered.get(visualLink.getStart());
			assert startNum != null;
			Integer endNum = numbered.get(visualLink.getEnd());
			assert endNum != null;

			JON link = links.createChildValue().putInt("source", startNum).putInt("target", endNum);

			// special 'class' attribute
			addJsonAttributesAndCssClasses(link, visualLink.getJsonAttributes(), visualLink.getCssClasses());
		}
		// sort links by source, then target
		Comparator<Object> comp = new Comparator<Object>() {

			@Override
			public int compare(Object objA, Object objB) {
				JON a = (JON)objA;
				JON b = (JON)objB;
				// Orders by source index, then by target index; subtraction cannot overflow
				// because both values are small non-negative positions.
				int i = a.getInt("source") - b.getInt("source");
				if(i != 0)
					return i;
				// a.getInt("source") == b.getInt("source") ->
				i = a.getInt("target") - b.getInt("target");
				return i;
			}
		};
		// Sorts the value list of the "links" array, so the JSON output lists links in
		// source-then-target order.
		Collections.sort(links.getValues(), comp);

		// convert caption entries
		for(ICaptionEntry le : visualGraph.getCaptions()) {
			JON caption = captions.createChildValue();
			// The visual type is written in lower case.
			caption.putString("type", le.getVisualType().toString().toLowerCase());
			caption.putString("label", le.getLabel());
			caption.putString("class", le.getCssString());
			caption.putString("xid", le.getLinkedId().toString());
			caption.putInt("typenumber", le.getTypeNumber());

		}

		return jon;
	}

	/**
	 * @param myBase
	 * @param nonUnifiedlogicalGraph
	 *            a {@link LogicalGraph} that may contain multiple nodes for the
	 *            same entity in case of sameAs links
	 * @param job
	 * @return a {@link LogicalGraph} with unified nodes for sameAs
	 */
	private static LogicalGraph toUnifiedLogicalGraph(IMyBase myBase, LogicalGraph nonUnifiedlogicalGraph, GraphJob job) {

		// resolve sameAs
		MapSetIndex<XId, XId> entityId2equivalenceSet = new MapSetIndex<XId, XId>(new FastEntrySetFactory());
		// Builds a symmetric index from the direct sameAs links: A sameAs B records A→B and B→A. A
		// sameAs link from an id to itself is ignored.
		for(LogicalNode logicalNode : nonUnifiedlogicalGraph.getNodes()) {
			XId startId = logicalNode.getBaseEntity().getId();
			for(LogicalLink sameLogicalLink : logicalNode.getLinksWithType(CDS.INSTANCE.sameAs)) {
				XId endId = sameLogicalLink.getEndId();
				if(startId.equals(endId))
					continue;
				entityId2equivalenceSet.index(startId, endId);
				entityId2equivalenceSet.index(endId, startId);
			}
		}

		LogicalGraph unifiedLogicalGraph = new LogicalGraph(myBase);

		// unify nodes - each equivalence set is represented by its first element
		for(LogicalNode logicalNode : nonUnifiedlogicalGraph.getNodes()) {
			XId startId = logicalNode.getBaseEntity().getId();
			IEntrySet<XId> equivalents = entityId2equivalenceSet.lookup(startId);
			// Nodes without sameAs partners are copied as single-id nodes at their original depth.
			if(equivalents == null || equivalents.isEmpty()) {
				// no sameAs equivalents
				unifiedLogicalGraph.getOrCreateAndAddNode(startId, logicalNode.getDepth());
				continue;
			}
			// The TreeSet gives a deterministic order of the ids. Only the node whose id sorts
			// first creates the merged node, so each group is added once. With A sameAs B, both
			// see {A, B}; A is first and adds a node for {A, B}, while B adds nothing.
			SortedSet<XId> sorted = new TreeSet<XId>(equivalents.toSet());
			sorted.add(startId);
			if(sorted.first().equals(startId)) {
				// this node represents the whole equivalence set
				unifiedLogicalGraph.getOrCreateAndAddNode(sorted, logicalNode.getDepth());
			}
		}
		// The central ids are copied unchanged from the original graph.
		unifiedLogicalGraph.getCentralNodes().addAll(nonUnifiedlogicalGraph.getCentralNodes());
		return unifiedLogicalGraph;
	}

	/**
	 * @param myBase
	 * @param nonUnifiedlogicalGraph
	 *            a {@link LogicalGraph} that may contain multiple nodes for the
	 *            same entity in case of sameAs links
	 * @param job
	 * @return a {@link VisualGraph} with unified nodes for sameAs
	 */
	private static VisualGraph toVisualGraph(IMyBase myBase, LogicalGraph nonUnifiedlogicalGraph, GraphJob job) {
		// Works on the merged graph, but reads links and JSON attributes from the original
		// per-entity nodes.
		LogicalGraph unifiedLogicalGraph = toUnifiedLogicalGraph(myBase, nonUnifiedlogicalGraph, job);

		// fill logical links of nodes
		for(LogicalNode unifiedLogicalNode : unifiedLogicalGraph.getNodes()) {

			// Each base entity of a merged node is one member of its sameAs group; each member's
			// original links are re-indexed on the merged node.
			SortedSet<IEntity> unifiedNodeStartEntities = unifiedLogicalNode.getBaseEntities();

			// Collects, for each JSON key, the set of distinct values the members carry.
			MapSetIndex<String, JON> unifiedJsonAtts = MapSetIndex.createWithSmallEntrySets();

			// data
			for(IEntity unifiedStartEntity : unifiedNodeStartEntities) {
				LogicalNode nonUnifiedlogicalNode = nonUnifiedlogicalGraph.getNode(unifiedStartEntity.getId());

				for(XId targetId : nonUnifiedlogicalNode.getTargetIds()) {
					for(LogicalLink logicalLink : nonUnifiedlogicalNode.getLinks(targetId)) {
						unifiedLogicalNode.indexLink(unifiedLogicalGraph, logicalLink);
					}
				}

				// accumulate data
				for(Map.Entry<String, JON> entry : nonUnifiedlogicalNode.getJsonAtts()
						.getKeyValueEntrySet()) {
					unifiedJsonAtts.index(entry.getKey(), entry.getValue());
				}
			}

			// copy in case of common values
			for(String key : unifiedJsonAtts.keySet()) {
				IEntrySet<JON> entry = unifiedJsonAtts.lookup(key);
				// does entry have common value?
				Set<JON> set = entry.toSet();
				// A key is kept only when all members agree on one value. Both "red" keeps "red",
				// but "red" and "blue" drops the key from the merged node.
				if(set.size() == 1) {
					JON value = set.iterator().next();
					unifiedLogicalNode.getJsonAtts().putJON(key, value);
				}
			}

		}

		VisualGraph visualGraph = new VisualGraph(unifiedLogicalGraph);

		for(LogicalNode unifiedLogicalNode : unifiedLogicalGraph.getNodes()) {
		}

		// create visual links

		for(LogicalNode unifiedLogicalNode : unifiedLogicalGraph.getNodes()) {

			for(XId nonUnifiedTargetId : unifiedLogicalNode.getTargetIds()) {

				IEntrySet<XId> set = null;

				Set<XId> equivalentTargets = new HashSet<XId>();
				equivalentTargets.add(nonUnifiedTargetId);
				if(set != null)
					equivalentTargets.addAll(set.toSet());

				for(XId targetId : equivalentTargets) {
					if(log.isTraceEnabled()) {
						log.trace("  SELECT " + unifiedLogicalNode.getBaseEntity() + "->" + targetId);
					}
					// find best link

					LogicalLink bestLink = null;
					// Starting at 0.0 lets the first candidate with a positive preference win.
					// Every value in the map, and the 0.6 default, is positive.
					double bestPreference = 0.0;
					Set<LogicalLink> links = unifiedLogicalNode.getLinks(targetId);
					for(LogicalLink logicalLink : links) {
						if(log.isTraceEnabled()) {
							log.trace("INSPECT " + logicalLink);
						}
						ITriple<XId, XId, XId> logicalTriple = logicalLink.asTriple();
						// sameAs has already been resolved by unification
						if(logicalTriple.p().equals(CDS.INSTANCE.sameAs)) {
							if(log.isDebugEnabled())
								log.debug("Skipping already interpreted link (sameAs) " + logicalLink);
							continue;
						}

						// Links that MyBases.containsSubTypeTriple matches against the node's
						// triple index are skipped as redundant.
						if(MyBases.containsSubTypeTriple(myBase, logicalTriple, unifiedLogicalNode.getTripleIndex())) {
							if(log.isDebugEnabled())
								log.debug("Skipping redundant link " + logicalLink);
							continue;
						}

						if(logicalTriple.s().equals(logicalTriple.o())) {
							if(log.isInfoEnabled())
								log.info("Skipping self-link " + logicalLink);
							continue;
						}
						double pref = getRelationPreference(logicalTriple.p());

						// A candidate replaces the current best when its preference is higher, or
						// when the best so far is an inferred triple and the candidate is not.
						// With an inferred hasType (0.5) as best, an explicit hasRelated (0.05)
						// still replaces it, and the bar drops to 0.05.
						boolean betterType = bestLink != null && bestLink.getLinkBaseType() == LinkBaseType.InferredTriple
						        && logicalLink.getLinkBaseType() != LinkBaseType.InferredTriple;
						boolean betterPref = pref > bestPreference;

						if(!betterType && !betterPref) {
							continue;
						}

						// accept
						bestLink = logicalLink;
						bestPreference = pref;
					}

					// add link
					if(bestLink != null) {
						if(log.isTraceEnabled()) {
							log.trace("  >> BEST " + bestLink);
						}
						// add
						IVisualNode source = visualGraph.getVisualByLogicalNode(bestLink.getStart());
						IVisualNode target = visualGraph.getVisualByLogicalNode(bestLink.getEnd());
						// A chosen link is not drawn when either end has no visual node in this
						// graph.
						if(source == null || target == null)
							continue;
						assert source != null;
						assert target != null;
						// The visual link takes the JSON attributes of the selected logical link
						// only; those of the rejected candidates are not carried over.
						IVisualLink visualLink = VisualFactory.createVisualLink(visualGraph, bestLink, source, target, bestLink.getJsonAtts());
						visualGraph.addLink(visualLink);
					}
				}
			}
		}

		// mark visual central nodes
		for(XId logicalCentralNodeId : nonUnifiedlogicalGraph.getCentralNodes()) {
			// Central ids are looked up as nodes of the original graph, and the matching visual
			// node is found through that node. Ids without a visual node are not marked as
			// central.
			LogicalNode logicalCentralNode = nonUnifiedlogicalGraph.getNode(logicalCentralNodeId);
			IVisualNode visualNode = visualGraph.getVisualByLogicalNode(logicalCentralNode);
			if(visualNode != null)
				visualGraph.getCentralNodes().add(visualNode);
		}

		return visualGraph;
	}

}
