/*
 * Represents one subject row of a TableQuery. getCells builds a TableCell for each of the query's
 * predicates on demand, passing along the row's item set and inference model.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.inference.IInfModel;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

public class TableRow {

	private final TableQuery tableQuery;

	XId subjectId;
	private final IItemSet itemSet;
	private final IInfModel infModel;

	public TableRow(IItemSet itemSet, IInfModel infModel, TableQuery tableQuery, XId subject) {
		this.itemSet = itemSet;
		this.infModel = infModel;
		this.tableQuery = tableQuery;
		this.subjectId = subject;
	}

	/**
	 * Cells are created anew on every call and appear in the query's predicate order. Each element
	 * handed to the transformer is a predicate id.
	 */
	public Iterator<TableCell> getCells() {
		return Iterators.transform(this.tableQuery.getPredicates(), new ITransformer<XId, TableCell>() {

			@Override
			public TableCell transform(XId s) {
				return new TableCell(TableRow.this.itemSet, TableRow.this.infModel, TableRow.this, TableRow.this.subjectId,
						s);
			}

		});
	}

	public XId getSubject() {
		return this.subjectId;
	}

}
