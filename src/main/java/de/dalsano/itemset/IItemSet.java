package de.dalsano.itemset;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.cmodel.fact.IChangeData;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XModel;
import org.xydra.index.ITripleIndex;

/**
 * Iterating yields item ids in creation order, as stated in IItemSetSource.
 */
public interface IItemSet extends java.lang.Iterable<XId>, CFactSource,
		IItemSetSource, IItemSink, ICanDebug, IReadWriteXml, IItemSource {
	
	void clear();
	
	CFactory factory();
	
	/**
	 * Get (or create and add) an Item for that XId
	 * 
	 * @param infoAreaId Id for item
	 * @param changeData
	 * @return a valid item
	 */
	IItem getOrCreateAndAddItem(XId infoAreaId, IChangeData changeData) throws IllegalArgumentException;
	
	Set<IProperty> getPropertiesFor(XId sourceId, XId predicateId);

	IStatement getStatementById(XId id);

	/**
	 * @param dataId
	 * @return a new Entity as read-only Entity TODO move elsewhere?
	 */
	IProperty getPropertyById(XId dataId);

	Set<IStatement> getStatementsFor(XId subjectId, XId predicateId,
			XId objectId);

	@Override
	Iterator<XId> iterator();
	
	/**
	 * @return the number of {@link IItem}s in this {@link IItemSet}.
	 */
	@Override
	long itemCount();
	
	/**
	 * @return the number of {@link IStatement}s in this {@link IItemSet}.
	 */
	int statementCount();
	
	/**
	 * @return true if this is empty, i.e. it has no info areas.
	 */
	boolean isEmpty();

	/**
	 * Index of subject, predicate and object ids used for statement lookups.
	 */
	ITripleIndex<XId, XId, XId> getTripleIndex();

	XModel getXModel();

	/**
	 * Create and return the XModel backing this IItemSet. TODO remove after
	 * migration?
	 */
	XModel createXModel();
	
	/**
	 * FIXME: This seems to be used in this case only for localizing. Also, this
	 * looks as if just the singleton model gets set, but does no actual
	 * copying/adding/removing. Rethink, rename and maybe even remove for
	 * clarity.
	 * 
	 * @param model
	 *            the model to set this IItemSet to
	 * @param removeInfoAreaThatWereSchema
	 *            TODO findout: Used when loading legacy V000 models
	 * @param switchEventIntake
	 * @param checkConsistency
	 *            TODO findout: Used when loading legacy V000 models
	 * @param allowSetFromDifferentGroup
	 *            used in unit tests
	 */
	void setXModel(XModel model, boolean removeInfoAreaThatWereSchema, boolean switchEventIntake, boolean checkConsistency, boolean allowSetFromDifferentGroup);

	/**
	 * Keys are the old ids and values the new ids.
	 */
	void renameIds(Map<XId, XId> idMapping);

	EventBus getEventBus();

	/**
	 * Indexes an already identified statement together with its attribute values.
	 */
	void indexAsNewStatement(XId statementId, XId subjectId,
			XId objectId, IChangeData changeData,
			Map<XId, XValue> attributeMap);

	/**
	 * @param index the new base index
	 */
	void setBaseTripleIndex(ITripleIndex<XId, XId, XId> index);
}
