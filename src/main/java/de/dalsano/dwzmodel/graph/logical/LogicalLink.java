/*
 * Wraps one connection of the logical graph, backed either by an inferred triple or by a reified
 * statement, as recorded in its type. Identity comes from that backing object. The reversed flag
 * is set at creation, is usually overwritten by LogicalGraph.indexLink, and decides which end is
 * the normalized start. Start, end and label are derived on demand from the normalized triple and
 * the owning graph's nodes and namespaces, while the JSON attributes record the base kind.
 */
package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.dwzmodel.graph.JsonFields;
import de.dalsano.dwzmodel.graph.LinkBaseType;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.Items;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.content.UriFormatter;

import org.xydra.base.XId;
import org.xydra.index.query.ITriple;

public class LogicalLink extends LogicalEntity {

	private final LinkBaseType type;
	/** Can be a {@link ITriple} or a {@link IStatement} */
	private Object baseEntity;
	private boolean reversed;

	/**
	 * attributes is already initialized here, although it is declared lower, because instance
	 * field initializers run right after super(); the base kind written is inftriple or stmt.
	 */
	private LogicalLink(LogicalGraph logicalGraph, LinkBaseType type,
			boolean reversed) {
		super(logicalGraph);
		this.reversed = reversed;
		this.type = type;
		switch (type) {
		case InferredTriple:
			attributes.putString(JsonFields.KEY_BASE, JsonFields.LinkBase.inftriple.name());
			break;
		case Statement:
			attributes.putString(JsonFields.KEY_BASE, JsonFields.LinkBase.stmt.name());
			break;
		}
	}

	public LogicalLink(LogicalGraph logicalGraph, ITriple<XId, XId, XId> triple,
			boolean reversed) {
		this(logicalGraph, LinkBaseType.InferredTriple, reversed);
		// baseEntity is assigned only after the delegating constructor returns, so it is still
		// null while that constructor runs.
		this.baseEntity = triple;
	}

	public LogicalLink(LogicalGraph logicalGraph, IStatement stmt, boolean reversed) {
		this(logicalGraph, LinkBaseType.Statement, reversed);
		this.baseEntity = stmt;
	}

	/**
	 * Example: backing triple (a, p, b) with reversed true gives (b, p, a), so getStartId returns
	 * b.
	 */
	public ITriple<XId, XId, XId> getNormalizedTriple() {
		ITriple<XId, XId, XId> triple = asTriple();
		return this.reversed ? LogicalGraph.reverse(triple) : triple;
	}

	protected JON attributes = JON.create();
	private String label;

	@Override
	public JON getJsonAtts() {
		return attributes;
	}

	public XId getStartId() {
		return getNormalizedTriple().s();
	}

	public XId getEndId() {
		return getNormalizedTriple().o();
	}

	/**
	 * Equality and hash come only from the backing triple or statement; the reversed flag and
	 * label are ignored, so the same triple wrapped twice by explore gives equal links.
	 */
	@Override
	public int hashCode() {
		return this.baseEntity.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof LogicalLink) {
			return this.baseEntity.equals(((LogicalLink) other).baseEntity);
		}
		return false;
	}

	public ITriple<XId, XId, XId> getTriple() {
		assert this.type == LinkBaseType.InferredTriple;
		return (ITriple<XId, XId, XId>) this.baseEntity;
	}

	public IStatement getStatement() {
		assert this.type == LinkBaseType.Statement;
		return (IStatement) this.baseEntity;
	}

	/**
	 * Gives the triple in its stored direction, unlike getNormalizedTriple; a statement
	 * contributes the triple it reifies.
	 */
	public ITriple<XId, XId, XId> asTriple() {
		switch (this.type) {
		case InferredTriple:
			return getTriple();
		case Statement:
			return getStatement().getTriple();
		}
		throw new AssertionError();
	}

	@Override
	public String toString() {
		String linkBaseStr = this.type + ": " + this.baseEntity;
		return "[LINK] " + linkBaseStr + " reversed?" + this.reversed;
	}

	public boolean isReversed() {
		return this.reversed;
	}

	/**
	 * Both branches read the predicate of the backing triple and look up its display string in the
	 * item set.
	 */
	private String getLabel(IMyBase myBase) {
		switch (this.type) {
		case InferredTriple: {
			XId p = getTriple().p();
			return Items.getDisplayString(myBase.itemSet(), p);
		}
		case Statement: {
			XId p = asTriple().p();
			return Items.getDisplayString(myBase.itemSet(), p);
		}
		default:
			throw new AssertionError();
		}
	}

	public LinkBaseType getLinkBaseType() {
		return this.type;
	}

	public void setReversed(boolean b) {
		this.reversed = b;
	}

	/**
	 * A label set through setReversed(String) takes precedence; otherwise the predicate label is
	 * computed and shortened on every call without being stored.
	 */
	public String getLabel() {
		if (this.label != null)
			return this.label;
		IMyBase myBase = getGraph().getMyBase();
		String s = getLabel(myBase);
		assert s != null : "found no label for " + this;
		return UriFormatter.toShortAndRelevantString(s, getGraph().getNamespaces(), true);
	}

	/**
	 * Besides storing an override label, this forces reversed to true whatever the current
	 * direction.
	 */
	public void setReversed(String label) {
		this.reversed = true;
		this.label = label;
	}

	public LogicalNode getStart() {
		return getGraph().getNode(getStartId());
	}

	public LogicalNode getEnd() {
		return getGraph().getNode(getEndId());
	}

	/**
	 * Given either end, returns the other; for a self-link the start ID matches, so the end, which
	 * is the same node, is returned. An ID matching neither end trips the assertion when
	 * assertions are on and otherwise yields the start.
	 */
	public LogicalNode getOtherEnd(XId nodeId) {
		if (getStartId().equals(nodeId))
			return getEnd();
		assert getEndId().equals(nodeId);
		return getStart();
	}

}
