/*
 * Represents one table cell for the owning row's subject and one predicate column. getObjects
 * lazily chains two sources into display strings. It first lists the objects of inferred triples
 * with that subject and predicate. It then adds the subject item's attribute value for the
 * predicate, if there is one.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.inference.IInfModel;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;

public class TableCell {

	/**
	 * Stateless, so one shared instance serves every cell; it keeps only the object of each
	 * triple.
	 */
	static final ITransformer<ITriple<XId, XId, XId>, XId> TRANSFORM_TRIPLE2OBJ = new ITransformer<ITriple<XId, XId, XId>, XId>() {

		@Override
		public XId transform(ITriple<XId, XId, XId> in) {
			return in.o();
		}
	};

	private final TableRow tableRow;

	XId predicateId;

	XId subjectId;
	private final IInfModel infModel;
	private final IItemSet itemSet;

	public TableCell(IItemSet itemSet, IInfModel infModel, TableRow tableRow, XId subjectId, XId predicateId) {
		this.itemSet = itemSet;
		this.infModel = infModel;
		this.tableRow = tableRow;
		this.subjectId = subjectId;
		this.predicateId = predicateId;
	}

	private Iterator<XId> getObjectIds() {
		// A null object asks for every object linked to the row's subject by this predicate.
		Iterator<ITriple<XId, XId, XId>> res = this.infModel.getTriples(this.tableRow.subjectId, this.predicateId, null);
		return Iterators.transform(res, TRANSFORM_TRIPLE2OBJ);
	}

	/**
	 * Relationship strings come first, then at most one attribute string. For example, two related
	 * items plus attribute value 42 yield both display strings followed by "42".
	 */
	public Iterator<String> getObjects() {

		// add relationships
		Iterator<String> relIt = Iterators.transform(getObjectIds(), new ITransformer<XId, String>() {

			@Override
			public String transform(XId itemId) {
				return ItemSets.toDisplayString(TableCell.this.itemSet, itemId);
			}

		});

		XValue objectValue = getObjectValue();
		String valueString = objectValue == null ? null : objectValue.toString();

		Iterator<String> propIt;
		if(valueString == null) {
			propIt = Iterators.none();
		} else {
			propIt = Iterators.forOne(valueString);
		}

		return Iterators.concat(relIt, propIt);
	}

	/**
	 * Returns null when the row's subject has no item in the item set.
	 */
	private XValue getObjectValue() {
		IItem item = this.itemSet.getItemById(this.tableRow.subjectId);
		if(item == null) {
			return null;
		}
		return item.getAttribute(this.predicateId);
	}

}
