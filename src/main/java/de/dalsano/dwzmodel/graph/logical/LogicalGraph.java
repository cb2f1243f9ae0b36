/*
 * Holds the nodes collected around central entities of a base model and indexes links between
 * them. Nodes are created through getOrCreateAndAddNode, which keeps the ID map and the node set
 * in step. indexLink looks up both ends by ID, so both nodes must exist before a link is indexed.
 * Each link is stored on one endpoint, the one whose base entity ID sorts lower or equal, with its
 * reversed flag set so that node is the normalized start. Namespaces from the base's item set are
 * loaded on first use, cached, and used to shorten labels.
 */
package de.dalsano.dwzmodel.graph.logical;

import com.valtevex.kgif.io.common.IKgifImporterExporter;

import de.dalsano.cmodel.fact.impl.mem.MemoryCTriple;
import de.dalsano.dwzmodel.api.VocabularyContextGraph;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.content.UriFormatter;
import de.dalsano.vocabulary.Vocabularies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.index.EnumUtils;
import org.xydra.index.query.ITriple;

/**
 * A logical graph data structure with nodes and links extracted from the
 * underlying base model or facts.
 * 
 * Human friendly translation for the UI: translates node IDs to texts like '_'
 * for blank node.
 */
public class LogicalGraph {

	/**
	 * Swaps subject and object and keeps the predicate, e.g. (a, knows, b) becomes (b, knows, a).
	 */
	public static ITriple<XId, XId, XId> reverse(ITriple<XId, XId, XId> t) {
		return new MemoryCTriple(t.o(), t.p(), t.s());
	}

	/** Maps node ID to a node. Easy lookup, yet also in {@link #nodes} */
	private final Map<XId, LogicalNode> id2node = new HashMap<XId, LogicalNode>();
	/**
	 * Exposed directly by getCentralNodes; nothing in this class adds to it, so entries arrive
	 * through that returned list.
	 */
	private final List<XId> centralNodeIds = new ArrayList<XId>();
	/** Set of all nodes in {@link #id2node} */
	private final Set<LogicalNode> nodes = new HashSet<LogicalNode>();
	/** Contained for convenience to find namespaces */
	private transient IMyBase myBase;
	private transient Map<String, String> myBaseNamespaceMap;

	/**
	 * Loads namespaces from the base's item set on the first call and reuses them afterwards, so
	 * later namespace changes in the base are not seen; needs myBase to be non-null.
	 */
	public Map<String, String> getNamespaces() {
		if (this.myBaseNamespaceMap == null) {
			this.myBaseNamespaceMap = ItemSets.getNamespaces(this.myBase.itemSet());
		}
		return this.myBaseNamespaceMap;
	}

	private static final XId ID_SEMANTICS = XX.toId("id-semantics");

	/**
	 * Items whose id-semantics attribute maps to bnode are shown as "_"; all others use their
	 * display string shortened with the namespace map.
	 */
	public String toDisplayString(IItem entityItem) {
		String idSemanticsStr = Attributes.getStringAttribute(entityItem, ID_SEMANTICS);
		if (idSemanticsStr != null) {
			IKgifImporterExporter.IdSemantics idSemantics = EnumUtils.valueOf(
					IKgifImporterExporter.IdSemantics.class, idSemanticsStr);
			if (idSemantics != null) {
				switch (idSemantics) {
				case bnode:
					return "_";
				}
			}
		}
		String label = entityItem.getDisplayString();
		boolean shorten = true;
		return UriFormatter.toShortAndRelevantString(label, getNamespaces(), shorten);
	}

	/**
	 * Ends are compared by their nodes' base entity IDs, not by the triple's raw IDs, and the
	 * link's reversed flag is overwritten here. Example: raw (b, p, a) with a sorting first gives
	 * reversed true, the node for a as owner and normalized triple (a, p, b). With equal IDs the
	 * else branch runs, so an allowed self-link goes to the end node. The result is false for a
	 * skipped self-link and otherwise whatever the owning node returns.
	 */
	public boolean indexLink(LogicalLink link, boolean indexSelfLinks) {
		ITriple<XId, XId, XId> t = link.asTriple();
		XId s = t.s();
		LogicalNode start = getNode(s);

		XId o = t.o();
		LogicalNode end = getNode(o);
		XId unifiedS = start.getBaseEntity().getId();
		XId unifiedO = end.getBaseEntity().getId();
		if (unifiedS.equals(unifiedO) && !indexSelfLinks) {
			return false;
		}

		if (unifiedS.compareTo(unifiedO) < 0) {
			link.setReversed(false);
			return start.indexLink(this, link);
		} else {
			link.setReversed(true);
			return end.indexLink(this, link);
		}
	}

	/**
	 * Lookup only: an unknown ID trips the assertion when assertions are on and returns null
	 * otherwise.
	 */
	public LogicalNode getNode(XId entityId) {
		LogicalNode node = this.id2node.get(entityId);
		assert node != null : entityId;
		return node;
	}

	/**
	 * depth is used only when the node is first created; a later call with another depth returns
	 * the existing node unchanged.
	 */
	public LogicalNode getOrCreateAndAddNode(XId entityId, int depth) {
		LogicalNode node = this.id2node.get(entityId);
		if (node == null) {
			IEntity entity = getMyBase().itemSet().getEntityById(entityId);
			node = new LogicalNode(this, entity, depth);
			this.id2node.put(entityId, node);
			this.nodes.add(node);
		} else {
			assert node.getBaseEntity().getId().equals(entityId);
		}
		return node;
	}

	static final XId contextHidden = VocabularyContextGraph.ATTRIBUTE_HIDDEN;
	/**
	 * The level variant is the hidden attribute with a level modifier; isShowTriple checks both,
	 * with inheritance resolved by MyBases.
	 */
	static final XId contextHiddenLevel = Vocabularies.addModifier(VocabularyContextGraph.ATTRIBUTE_HIDDEN,
			"level");

	/**
	 * Returns false when the predicate carries an inherited hidden flag or hidden-level flag.
	 */
	public boolean isShowTriple(XId s, XId p, XId o) {
		// TODO link type may be hidden
		// TODO entity may have a hidden semantics
		boolean hiddenRelation = false;
		// Only the predicate is checked; s and o are not consulted.
		if (MyBases.hasInheritedFlag(getMyBase(), p, contextHidden)
				|| MyBases.hasInheritedFlag(getMyBase(), p, contextHiddenLevel)) {
			hiddenRelation = true;
		}
		return !hiddenRelation;
	}

	public IMyBase getMyBase() {
		return myBase;
	}

	public LogicalGraph(IMyBase myBaseModel) {
		this.myBase = myBaseModel;
	}

	public List<XId> getCentralNodes() {
		return this.centralNodeIds;
	}

	public Set<LogicalNode> getNodes() {
		return this.nodes;
	}

	/**
	 * Lists the central nodes first and then each node on its own line, in hash-set order.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("=== LogicalGraph around central nodes ");
		b.append(getCentralNodes());
		b.append("\n");
		for (LogicalNode ln : this.nodes) {
			b.append("\n" + ln.toString());
		}
		return b.toString();
	}

	public void getOrCreateAndAddNode(SortedSet<XId> sorted, int depth) {
	}
}
