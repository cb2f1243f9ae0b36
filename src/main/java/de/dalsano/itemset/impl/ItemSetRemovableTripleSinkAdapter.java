/*
 * Lets triple-based code write into an IItemSet. index turns each triple into a new statement, and
 * deIndex deletes every statement matching the triple. Each call builds its own change data,
 * stamped with the current time and with the creator name and creation source fixed at
 * construction. The same attributes map is passed along with every new statement.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.index.IRemovableTripleSink;

/**
 * Adapter for an {@link IRemovableTripleSink}, based on an {@link IItemSet}.
 */
public class ItemSetRemovableTripleSinkAdapter implements IRemovableTripleSink<XId, XId, XId> {

	private final IItemSet itemSet;

	/**
	 * Held by reference and handed on unchanged to each indexed statement.
	 */
	private final Map<XId, XValue> attributes;

	private final String createdBy;

	private final String creationSource;

	public ItemSetRemovableTripleSinkAdapter(IItemSet itemSet, String createdBy, String creationSource,
			Map<XId, XValue> attributes) {
		this.itemSet = itemSet;
		this.createdBy = createdBy;
		this.creationSource = creationSource;
		this.attributes = attributes;
	}

	public static ItemSetRemovableTripleSinkAdapter create(IItemSet itemSet, String createdBy,
			String creationSource, Map<XId, XValue> attributes) {
		return new ItemSetRemovableTripleSinkAdapter(itemSet, createdBy, creationSource, attributes);
	}

	private IChangeData createCurrentChangeData() {
		final long now = TimeProvider.getCurrentTimeInMillis();
		// Creation and last-modified times come from one snapshot, so both report the same moment.
		return new IChangeData() {

			@Override
			public long getLastModifiedUTC() {
				return now;
			}

			@Override
			public String getCreationSource() {
				return ItemSetRemovableTripleSinkAdapter.this.creationSource;
			}

			@Override
			public long getCreationDateUTC() {
				return now;
			}

			@Override
			public String getCreatedBy() {
				return ItemSetRemovableTripleSinkAdapter.this.createdBy;
			}
		};
	}

	@Override
	public boolean deIndex(XId s, XId p, XId o) {
		boolean removed = false;
		for (IStatement stmt : this.itemSet.getStatementsFor(s, p, o)) {
			// Each deletion gets its own timestamp. The |= keeps the result true once any deletion
			// has succeeded; with no matching statement the method returns false.
			removed |= this.itemSet.deleteStatement(stmt.getId(), createCurrentChangeData());
		}
		return removed;
	}

	@Override
	public boolean index(XId s, XId p, XId o) {
		final IChangeData changeData = createCurrentChangeData();
		this.itemSet.indexAsNewStatement(s, p, o, changeData, this.attributes);
		// Reports success in every case, whatever indexAsNewStatement did.
		return true;
	}

}
