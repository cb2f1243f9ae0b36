package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.itemset.EntityType;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.json.JON;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import org.xydra.base.XId;
import org.xydra.index.IEntrySet;
import org.xydra.index.ITripleIndex;
import org.xydra.index.ITripleSource;
import org.xydra.index.impl.FastContainsSerializableTripleIndex;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.query.ITriple;

/**
 * Represents an node in a logical graph. In contrast to a canvas element, it is
 * "logical" in the sense that the number of logical links typically exceeds the
 * number of visual links: typically only links of the same type between two
 * endpoints are summarised into one visual link, then.
 *
 * A {@link LogicalNode} has an {@link #getBaseEntity()}.
 */
public class LogicalNode extends LogicalEntity implements Comparable<LogicalNode> {

	public static final String ATT_DEPTH = "depth";

	private final IEntity baseEntity;
	/**
	 * Map from relation id to the set of {@link LogicalLink}s with that
	 * relation
	 */
	private transient MapSetIndex<XId, LogicalLink> relId_links = null;
	/**
	 * Map from target id to the set of {@link LogicalLink}s pointing to that
	 * target
	 */
	private MapSetIndex<XId, LogicalLink> targetId_links = null;

	/**
	 * The triple index is transient and eagerly created, so after deserialization it is null until
	 * reassigned; it only records links accepted by indexLink.
	 */
	private transient ITripleIndex<XId, XId, XId> tripleIndex = new FastContainsSerializableTripleIndex<XId, XId, XId>();
	/**
	 * For the initial (central) nodes: 0. Each step from center increases depth
	 * by 1.
	 */
	private final int depth;

	public LogicalNode(LogicalGraph g, IEntity baseEntity, int depth) {
		super(g);
		this.baseEntity = baseEntity;
		this.depth = depth;
	}

	/**
	 * @return the distance of this node to one of the (zero or more) nodes in
	 *         initial core that spawned the graph this node is in.
	 */
	public int getDepth() {
		return this.depth;
	}

	@Override
	public JON getJsonAtts() {
		JON att = JON.create();
		att.putNumber(ATT_DEPTH, getDepth());
		return att;
	}

	/**
	 * A label string to be shown to a user.
	 *
	 * @return the label, or NULL should never happen
	 */
	public String getLabel() {
		// Every EntityType case returns; reaching the AssertionError means an enum value was added
		// without a label branch.
		EntityType type = EntityType.getType(this.baseEntity);
		switch (type) {
		case Item:
			return getGraph().toDisplayString((IItem) this.baseEntity);
		case Property:
			IProperty prop = (IProperty) this.baseEntity;
			return "PROPERTY " + prop.getId();
		case Statement:
			IStatement stmt = (IStatement) this.baseEntity;
			return "STATEMENT " + stmt.getId();
		}
		throw new AssertionError();
	}

	/**
	 * @param targetId
	 * @return all {@link LogicalLink}s pointing to targetId
	 */
	@SuppressWarnings("unchecked")
	public Set<LogicalLink> getLinks(XId targetId) {
		// Both indexes stay null until the first indexLink call, so a node with no links answers
		// with an empty set rather than allocating.
		if (this.targetId_links == null) {
			return Collections.emptySet();
		}
		IEntrySet<LogicalLink> set = this.targetId_links.lookup(targetId);
		if (set == null) {
			return Collections.emptySet();
		}
		return set.toSet();
	}

	@SuppressWarnings("unchecked")
	public Set<LogicalLink> getLinksWithType(XId relId) {
		if (this.relId_links == null) {
			return Collections.emptySet();
		}
		IEntrySet<LogicalLink> set = this.relId_links.lookup(relId);
		if (set == null) {
			return Collections.emptySet();
		}
		return set.toSet();
	}

	public IEntity getBaseEntity() {
		return this.baseEntity;
	}

	public SortedSet<IEntity> getBaseEntities() {
		return null;
	}

	public Set<XId> getTargetIds() {
		if (this.targetId_links == null) {
			return Collections.emptySet();
		}
		// Returns the index's live key set, not a copy.
		return this.targetId_links.keySet();
	}

	/**
	 * @return {@link ITripleIndex} of all outgoing links
	 */
	public ITripleSource<XId, XId, XId> getTripleIndex() {
		return this.tripleIndex;
	}

	/**
	 * @param link
	 * @return true if a new link of that type was added, false if there was
	 *         already one indexed
	 */
	public boolean indexLink(LogicalGraph graph, LogicalLink link) {
		// Indexes are created lazily here; the graph parameter is not used by this method.
		if (this.targetId_links == null) {
			this.targetId_links = new MapSetIndex<XId, LogicalLink>(new FastEntrySetFactory());
		}
		if (this.relId_links == null) {
			this.relId_links = new MapSetIndex<XId, LogicalLink>(new FastEntrySetFactory());
		}
		XId endId = link.getEndId();
		// Only the target index decides whether a link is new; the triple and relation indexes are
		// updated only on success, so a duplicate link leaves all three unchanged.
		boolean success = this.targetId_links.index(endId, link);

		if (success) {
			ITriple<XId, XId, XId> triple = link.asTriple();
			this.tripleIndex.index(triple.s(), triple.p(), triple.o());

			this.relId_links.index(triple.p(), link);
		}

		return success;
	}

	@SuppressWarnings("unchecked")
	public static int compare(IEntity baseEntity, IEntity o2) {
		// Orders by entity type first, then by id; the id is cast to Comparable, so ids of the
		// same type must be mutually comparable or this throws ClassCastException.
		int i = EntityType.getType(baseEntity).compareTo(EntityType.getType(o2));
		if (i != 0) {
			return i;
		}
		return ((Comparable) baseEntity.getId()).compareTo(o2.getId());
	}

	@Override
	public int compareTo(LogicalNode o) {
		return compare(this.baseEntity, o.baseEntity);
	}

}
