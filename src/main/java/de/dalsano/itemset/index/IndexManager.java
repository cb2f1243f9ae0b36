/*
 * Keeps a registry of item-set indexes, each paired with an IndexState, and keeps them in step
 * with one item set. Once setItemSet subscribes the four inner handlers to that item set's event
 * bus, each attribute, item, property or statement event is passed directly to the indexes in the
 * matching updating set. The states in the matching non-updating set are only marked dirty.
 * reCompute later rebuilds dirty indexes by clearing them and replaying every entity of the item
 * set as if it were newly added, then marks them computed. An index may implement several of the
 * five index interfaces and is then fed from each matching event kind.
 */
package de.dalsano.itemset.index;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.event.AttributeEvent;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.event.PropertyEvent;
import de.dalsano.itemset.event.StatementEvent;
import de.dalsano.itemset.impl.ItemSetListeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Allows to track all {@link IItemSetManagedIndex} {@link IndexState
 * indexes} and re-index them from an {@link IItemSet} if one needs the data.
 */
public class IndexManager {
	
	/**
	 * Handles attribute events from the item set's bus. An updating attribute index sees a change
	 * only if its getAttributeIdsToBeIndexed is null, meaning all attributes, or contains the
	 * changed attribute id. For example, with ids {title}, a change to title is passed on and a
	 * change to color is not.
	 */
	private class ATTRIBUTE_EVENTS_HANDLER implements AttributeEvent.AttributeEventHandler {
		
		@Override
		public void onAttributeEvent(AttributeEvent event) {
			XId itemId2 = event.getEntityId();
			XId attribueId2 = event.getAttributeId();
			XValue oldValue = event.getOldValue();
			XValue newValue = event.getNewValue();
			
			for(IItemSetAttributeIndex ipai : IndexManager.this.updatingAttributeIndex) {
				Set<XId> ids2update = ipai.getAttributeIdsToBeIndexed();
				if(ids2update == null || ids2update.contains(attribueId2)) {
					try {
						ipai.onAttributeChange(itemId2, attribueId2, oldValue, newValue);
					} catch(Exception e) {
						// exception wraps and rethrows as a RuntimeException. The first failing
						// index therefore ends this handler, and the event reaches neither the
						// remaining updating indexes nor the dirty-marking loop below.
						IndexManager.this.exception(e, "attribute " + itemId2 + "." + attribueId2
								+ " in " + IndexManager.this.getIndexState(ipai));
					}
				}
			}
			
			/* just mark all non-updating indexes as stale */
			for(IndexState index : IndexManager.this.nonUpdatingAttributeIndexStates) {
				// Every non-updating attribute index is marked stale, whatever attribute ids it
				// indexes, because it is not told what changed. The next reCompute or
				// ensureIsComputed rebuilds it.
				index.markAsDirty();
			}
		}
		
	}
	
	/**
	 * Handles item events by passing the item id with its old and new content to each updating
	 * item index. Non-updating item indexes are only marked stale.
	 */
	private class ITEM_EVENTS_HANDLER implements ItemEvent.ItemEventHandler {
		
		@Override
		public void onItemEvent(ItemEvent event) {
			XId itemId = event.getItemId();
			CBrowserRenderableContent oldContent = event.getOldContent();
			CBrowserRenderableContent newContent = event.getNewContent();
			
			for(IItemSetItemIndex index : IndexManager.this.updatingItemIndex) {
				try {
					index.onItemChange(itemId, oldContent, newContent);
				} catch(Exception e) {
					IndexManager.this.exception(e, "item " + itemId + " in "
							+ IndexManager.this.getIndexState(index));
				}
			}
			
			for(IndexState index : IndexManager.this.nonUpdatingItemIndexStates) {
				index.markAsDirty();
			}
		}
		
	}
	
	private class PROPERTY_EVENTS_HANDLER implements PropertyEvent.PropertyEventHandler {
		
		@Override
		public void onPropertyEvent(PropertyEvent event) {
			IProperty property = event.getProperty();
			CBrowserRenderableContent oldContent;
			CBrowserRenderableContent newContent;
			
			// Add passes only the new content, Remove only the old content, and Change passes
			// both. A change type other than these three matches no case and has no effect.
			switch(event.getChangeType()) {
			case Add:
				newContent = event.getNewContent();
				
				for(IItemSetPropertyIndex index : IndexManager.this.updatingPropertyIndex) {
					try {
						index.onPropertyAdd(property, newContent);
					} catch(Exception e) {
						IndexManager.this.exception(e, "addProperty " + property + " in "
								+ IndexManager.this.getIndexState(index));
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingPropertyIndexStates) {
					index.markAsDirty();
				}
				break;
			case Change:
				oldContent = event.getOldContent();
				newContent = event.getNewContent();
				
				for(IItemSetPropertyIndex index : IndexManager.this.updatingPropertyIndex) {
					try {
						index.onPropertyChange(property, oldContent, newContent);
					} catch(Exception e) {
						IndexManager.this.exception(e, "changeProperty " + property + " in "
								+ IndexManager.this.getIndexState(index));
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingPropertyIndexStates) {
					index.markAsDirty();
				}
				break;
			case Remove:
				oldContent = event.getOldContent();
				
				for(IItemSetPropertyIndex index : IndexManager.this.updatingPropertyIndex) {
					try {
						index.onPropertyRemove(property, oldContent);
					} catch(Exception e) {
						IndexManager.this.exception(e, "removeProperty " + property + " in "
								+ IndexManager.this.getIndexState(index));
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingPropertyIndexStates) {
					index.markAsDirty();
				}
				break;
			}
			
		}
		
	}
	
	/**
	 * Handles statement events. Add and Remove also feed triple indexes with the statement's
	 * subject, predicate and object. Change reaches statement indexes only and leaves triple
	 * indexes and their dirty flags untouched.
	 */
	private class STATEMENT_EVENTS_HANDLER implements StatementEvent.StatementEventHandler {
		
		@Override
		public void onStatementEvent(StatementEvent event) {
			IStatement stmt = event.getStatement();
			switch(event.getChangeType()) {
			case Add:
				for(IItemSetStatementIndex index : IndexManager.this.updatingStatementIndex) {
					try {
						index.onStatementAdd(stmt);
					} catch(Exception e) {
						IndexManager.this.exception(e, "addStatement " + stmt + " in "
								+ IndexManager.this.getIndexState(index));
					}
				}
				
				for(IndexState i : IndexManager.this.nonUpdatingStatementIndexStates) {
					i.markAsDirty();
				}
				
				// The triple is read only when some triple index is updating. The dirty-marking of
				// non-updating triple indexes below runs either way.
				if(!IndexManager.this.updatingTripleIndex.isEmpty()) {
					CTriple t = stmt.getTriple();
					XId s2 = t.s();
					XId predicate = t.p();
					XId o2 = t.o();
					for(IItemSetTripleIndex index : IndexManager.this.updatingTripleIndex) {
						try {
							index.onTripleAdd(s2, predicate, o2);
						} catch(Exception e) {
							IndexManager.this.exception(e, "addTriple " + stmt + " in "
									+ IndexManager.this.getIndexState(index));
						}
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingTripleIndexStates) {
					index.markAsDirty();
				}
				
				break;
			case Change:
				for(IItemSetStatementIndex index : IndexManager.this.updatingStatementIndex) {
					try {
						index.onStatementChange(stmt);
					} catch(Exception e) {
						IndexManager.this.exception(e, "changeStatement " + stmt + " in "
								+ IndexManager.this.getIndexState(index));
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingStatementIndexStates) {
					index.markAsDirty();
				}
				break;
			case Remove:
				for(IItemSetStatementIndex index : IndexManager.this.updatingStatementIndex) {
					try {
						index.onStatementRemove(stmt);
					} catch(Exception e) {
						IndexManager.this.exception(e, "removeStatement " + stmt + " in "
								+ IndexManager.this.getIndexState(index));
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingStatementIndexStates) {
					index.markAsDirty();
				}
				
				if(!IndexManager.this.updatingTripleIndex.isEmpty()) {
					CTriple t = stmt.getTriple();
					XId s2 = t.s();
					XId predicate = t.p();
					XId o2 = t.o();
					for(IItemSetTripleIndex index : IndexManager.this.updatingTripleIndex) {
						try {
							index.onTripleRemove(s2, predicate, o2);
						} catch(Exception e) {
							IndexManager.this.exception(e, "removeTriple " + stmt + " in "
									+ IndexManager.this.getIndexState(index));
						}
					}
				}
				
				for(IndexState index : IndexManager.this.nonUpdatingTripleIndexStates) {
					index.markAsDirty();
				}
				
				break;
			}
			
		}
		
	}
	
	/**
	 * To track progress (for UI) when (re)computing indexes
	 */
	public interface IIndexProgress {
		
		/**
		 * Called by reCompute once per recomputed index, after all of that run's indexes have been
		 * marked computed.
		 */
		void reportDone(IndexState index);
		
		/**
		 * Called at various times during computation. Must be fast enough so
		 * that it can be safely be called every time without slowing the
		 * calculation significantly.
		 */
		void reportProgress();
		
		/**
		 * Called by reCompute when it picks up a stale index, before any index is cleared.
		 */
		void reportStart(IndexState index);
		
	}
	
	private static final Logger log = LoggerFactory.getLogger(IndexManager.class);
	
	/**
	 * @param debugName e.g. the source
	 * @return an {@link IndexManager}, not yet backed by an {@link IItemSet}.
	 */
	public static IndexManager createWithoutItemSet(String debugName) {
		return new IndexManager(debugName);
	}
	
	/**
	 * Used only in log messages and toString.
	 */
	private final String debugName;
	/**
	 * Maps each registered index to its state. register adds entries and nothing in this class
	 * removes them.
	 */
	private final Map<IItemSetManagedIndex,IndexState> index2state = new HashMap<IItemSetManagedIndex,IndexState>();
	
	/**
	 * Holds the same states as the values of index2state. Bulk operations iterate this set, and
	 * list exposes it live.
	 */
	private final Set<IndexState> indexStates = new HashSet<IndexState>();
	
	/**
	 * Stays null until setItemSet is called. reCompute reads it when it walks the item set.
	 */
	private transient IItemSet itemSet;
	/**
	 * The non-updating sets hold IndexState objects, because the handlers only mark them dirty.
	 * The updating sets hold the indexes themselves, because the handlers call them. The private
	 * setUpdating moves an index between the two sets of each kind it implements.
	 */
	private final Set<IndexState> nonUpdatingAttributeIndexStates = new HashSet<IndexState>();
	private final Set<IndexState> nonUpdatingItemIndexStates = new HashSet<IndexState>();
	private final Set<IndexState> nonUpdatingPropertyIndexStates = new HashSet<IndexState>();
	private final Set<IndexState> nonUpdatingStatementIndexStates = new HashSet<IndexState>();
	private final Set<IndexState> nonUpdatingTripleIndexStates = new HashSet<IndexState>();
	private final Set<IItemSetAttributeIndex> updatingAttributeIndex = new HashSet<IItemSetAttributeIndex>();
	private final Set<IItemSetItemIndex> updatingItemIndex = new HashSet<IItemSetItemIndex>();
	private final Set<IItemSetPropertyIndex> updatingPropertyIndex = new HashSet<IItemSetPropertyIndex>();
	private final Set<IItemSetStatementIndex> updatingStatementIndex = new HashSet<IItemSetStatementIndex>();
	private final Set<IItemSetTripleIndex> updatingTripleIndex = new HashSet<IItemSetTripleIndex>();
	
	/**
	 * Leaves itemSet null, so no event handlers are subscribed until setItemSet is called.
	 */
	private IndexManager(String debugName) {
		this.debugName = debugName;
	}
	
	/**
	 * Subscribes the event handlers at once, so registered indexes follow changes from this point
	 * on.
	 */
	public IndexManager(String debugName, IItemSet itemSet) {
		this(debugName);
		setItemSet(itemSet);
	}
	
	/**
	 * A null argument means don't care. The first state that does not match throws
	 * IllegalStateException from IndexState.assert_.
	 */
	public void assertIndexesAre_computed_updating(Boolean computed, Boolean updating) {
		for(IndexState i : this.indexStates) {
			i.assertIs_computed_updating(computed, updating);
		}
	}
	
	/**
	 * Clear all index state, mark as computed.
	 */
	public void clearAndMarkAsComputed() {
		// Empties every index without walking the item set. A later reCompute skips these indexes
		// because they count as fresh.
		for(IndexState indexState : this.indexStates) {
			indexState.getManagedIndex().clear();
			indexState.markAsComputed();
		}
	}
	
	/**
	 * @param indexProgress may be null
	 * @return true iff index was recomputed
	 */
	public boolean ensureIndexIsComputed(IItemSetManagedIndex yIndex, IIndexProgress indexProgress) {
		// The index must already be registered. If assertions are disabled and it is not,
		// getIndexState returns null and the next line throws a NullPointerException.
		assert this.index2state.containsKey(yIndex);
		IndexState indexState = getIndexState(yIndex);
		// IndexState returns false when the index is already computed. Otherwise it calls
		// reCompute with a one-element set holding this state, so only that index is rebuilt.
		return indexState.ensureIsComputed(indexProgress);
	}
	
	/**
	 * Always throws. The name becomes the message and e the cause. Callers pass a description of
	 * the entity and, in the handlers, the index state.
	 */
	public void exception(Exception e, String name) {
		throw new RuntimeException(name, e);
	}
	
	/**
	 * Returns null for an index that was never registered.
	 */
	public IndexState getIndexState(IItemSetManagedIndex yIndex) {
		return this.index2state.get(yIndex);
	}
	
	/**
	 * @return a live collection of the registered {@link IndexState indexes}
	 */
	public Collection<IndexState> list() {
		return this.indexStates;
	}
	
	/**
	 * Mark all indexes as stale.
	 */
	public void markAsDirty() {
		log.info("Mark as stale (not computed) all indexes under " + this.debugName);
		// Updating indexes are marked stale too, so the next reCompute rebuilds every index.
		for(IndexState i : this.indexStates) {
			i.markAsDirty();
		}
	}
	
	/**
	 * Recompute all indexes that are currently not marked as computed.
	 * 
	 * @return true iff anything was recomputed
	 */
	public boolean reCompute(IIndexProgress indexProgress) {
		// Covers every registered index. States that are still computed are skipped inside.
		return reCompute(this.indexStates, indexProgress);
	}
	
	/**
	 * Recompute those of the given indexes that are currently not marked as
	 * computed.
	 * 
	 * @return true iff anything was recomputed
	 */
	boolean reCompute(Set<IndexState> someStates, IIndexProgress indexProgress) {
		
		/* clear index, filling a list for phase 2 */
		List<IndexState> reComputing = new ArrayList<IndexState>();
		/* used for efficient index updates */
		List<IItemSetAttributeIndex> attributeIndexes = new ArrayList<IItemSetAttributeIndex>();
		List<IItemSetItemIndex> itemIndexes = new ArrayList<IItemSetItemIndex>();
		List<IItemSetPropertyIndex> propertyIndexes = new ArrayList<IItemSetPropertyIndex>();
		List<IItemSetStatementIndex> statementIndexes = new ArrayList<IItemSetStatementIndex>();
		List<IItemSetTripleIndex> tripleIndexes = new ArrayList<IItemSetTripleIndex>();
		/* these must ensureIsComputed() after the item set has been
		 * processed! */
		List<IRecomputableState> reComputingSpecial = new ArrayList<IRecomputableState>();
		
		// Phase 1 skips fresh states. For each stale state it reports the start, queues the state,
		// and sorts its index into each per-kind list the index implements. An index that
		// implements both item and statement interfaces lands in both lists and is fed from both
		// entity kinds during the walk.
		for(IndexState indexState : someStates) {
			if(indexState.isComputed()) {
				if(log.isTraceEnabled())
					log.trace("Index " + indexState.getId() + " was still fresh");
			} else {
				IItemSetManagedIndex index = indexState.getManagedIndex();
				log.info("Computing index " + indexState.getId() + " "
						+ index.getClass().getCanonicalName());
				
				if(indexProgress != null) {
					indexProgress.reportStart(indexState);
				}
				reComputing.add(indexState);
				boolean updateFromItemSet = false;
				
				if(index instanceof IItemSetAttributeIndex) {
					IItemSetAttributeIndex bindex = (IItemSetAttributeIndex)index;
					attributeIndexes.add(bindex);
					updateFromItemSet = true;
					
				}
				if(index instanceof IItemSetItemIndex) {
					IItemSetItemIndex bindex = (IItemSetItemIndex)index;
					itemIndexes.add(bindex);
					updateFromItemSet = true;
				}
				if(index instanceof IItemSetPropertyIndex) {
					IItemSetPropertyIndex bindex = (IItemSetPropertyIndex)index;
					propertyIndexes.add(bindex);
					updateFromItemSet = true;
				}
				if(index instanceof IItemSetStatementIndex) {
					IItemSetStatementIndex bindex = (IItemSetStatementIndex)index;
					statementIndexes.add(bindex);
					updateFromItemSet = true;
				}
				if(index instanceof IItemSetTripleIndex) {
					IItemSetTripleIndex bindex = (IItemSetTripleIndex)index;
					tripleIndexes.add(bindex);
					updateFromItemSet = true;
				}
				// Only an index that implements none of the five kinds but is an
				// IRecomputableState is deferred. An index that is neither stays queued and is
				// cleared and marked computed, with nothing refilling it.
				if(!updateFromItemSet) {
					if(index instanceof IRecomputableState) {
						reComputingSpecial.add((IRecomputableState)index);
					}
				}
			}
		}
		
		// When nothing was stale, no index is cleared and no progress callback fires.
		if(reComputing.isEmpty()) {
			/* quick return */
			return false;
		}
		
		/* clear the index state of all to-be-recomputed indexes */
		for(IndexState indexState : reComputing) {
			log.info("Clearing index " + indexState.getId());
			// Clearing happens before the walk, so the replayed adds below start from empty
			// indexes.
			indexState.getManagedIndex().clear();
		}
		
		boolean updateAttributes = !attributeIndexes.isEmpty();
		boolean updateItems = !itemIndexes.isEmpty();
		boolean updateProperties = !propertyIndexes.isEmpty();
		boolean updateStatements = !statementIndexes.isEmpty();
		boolean updateTriples = !tripleIndexes.isEmpty();
		
		boolean updateFromItemSet = updateAttributes || updateItems || updateProperties
				|| updateStatements || updateTriples;
		
		int attributes = 0;
		int items = 0;
		int properties = 0;
		int statements = 0;
		int triples = 0;
		
		// When only deferred indexes are queued, the walk is skipped and itemSet is never read. In
		// every other case setItemSet must have been called first.
		if(updateFromItemSet) {
			/* and refill all of them by walking over the entities that are in
			 * the item set */
			Iterator<XId> yit = this.itemSet.iterator();
			while(yit.hasNext()) {
				XId itemId = yit.next();
				// An entity that is not an item, property or statement, including null, matches no
				// branch and is skipped.
				IEntity entity = this.itemSet.getEntityById(itemId);
				
				if(entity instanceof IItem) {
					if(updateAttributes || updateItems) {
						IItem item = (IItem)entity;
						
						if(updateAttributes) {
							Iterator<XId> ait = item.attributes();
							while(ait.hasNext()) {
								XId attributeId = ait.next();
								XValue attributeValue = item.getAttribute(attributeId);
								for(IItemSetAttributeIndex index : attributeIndexes) {
									Set<XId> ids2update = index.getAttributeIdsToBeIndexed();
									// Uses the same filter as the attribute event handler: a null
									// set means every attribute of the item is indexed.
									if(ids2update == null || ids2update.contains(attributeId)) {
										try {
											// A null old value replays the attribute as newly set,
											// the same way the event handler reports a first
											// assignment.
											index.onAttributeChange(itemId, attributeId, null,
													attributeValue);
										} catch(Exception e) {
											exception(e, "reCompute attribute " + itemId + "."
													+ attributeId);
										}
									}
								}
								
							}
							// Counts items whose attributes were replayed, not single attributes.
							// Progress is reported once per item for each kind processed.
							attributes++;
							if(indexProgress != null) {
								indexProgress.reportProgress();
							}
						}
						if(updateItems) {
							CBrowserRenderableContent content = item.getContent();
							assert content != null;
							
							for(IItemSetItemIndex index : itemIndexes) {
								try {
									// A null old content makes each item index treat the item as
									// new.
									index.onItemChange(itemId, null, content);
								} catch(Exception e) {
									exception(e, "reCompute item " + itemId);
								}
							}
							items++;
							if(indexProgress != null) {
								indexProgress.reportProgress();
							}
						}
					}
				} else if(entity instanceof IProperty) {
					if(updateProperties) {
						IProperty property = (IProperty)entity;
						
						for(IItemSetPropertyIndex index : propertyIndexes) {
							try {
								// Each property is replayed as an add with its current content.
								index.onPropertyAdd(property, property.getContent());
							} catch(Exception e) {
								exception(e, "reCompute property " + itemId);
							}
						}
						properties++;
						if(indexProgress != null) {
							indexProgress.reportProgress();
						}
					}
				} else if(entity instanceof IStatement) {
					if(updateStatements || updateTriples) {
						IStatement statement = (IStatement)entity;
						
						if(updateStatements) {
							for(IItemSetStatementIndex index : statementIndexes) {
								try {
									index.onStatementAdd(statement);
								} catch(Exception e) {
									exception(e, "reCompute statement " + itemId);
								}
							}
							statements++;
							if(indexProgress != null) {
								indexProgress.reportProgress();
							}
						}
						if(updateTriples) {
							// For a statement, both the statement form and the triple form are fed
							// when both kinds are queued, so an index implementing both interfaces
							// receives two calls.
							CTriple t = statement.getTriple();
							XId s = t.s();
							XId predicate = t.p();
							XId o = t.o();
							for(IItemSetTripleIndex index : tripleIndexes) {
								try {
									index.onTripleAdd(s, predicate, o);
								} catch(Exception e) {
									exception(e, "reCompute triple (" + s + "," + predicate + ","
											+ o + ")");
								}
							}
							triples++;
							if(indexProgress != null) {
								indexProgress.reportProgress();
							}
						}
					}
				}
			}
		}
		
		// Each deferred index runs its own ensureIsComputed with the same progress callback, after
		// the item-set walk has finished.
		for(IRecomputableState index : reComputingSpecial) {
			/* We don't know how to update the index except by force
			 * re-computation. */
			index.ensureIsComputed(indexProgress);
		}
		
		/* mark all indexes as calculated */
		for(IndexState i : reComputing) {
			// Marking happens last. If any step above throws, the queued indexes stay dirty and a
			// later call rebuilds them again.
			i.markAsComputed();
			
			if(indexProgress != null) {
				indexProgress.reportDone(i);
			}
		}
		
		return true;
	}
	
	/**
	 * @return an {@link IndexState}
	 */
	public IndexState register(IItemSetManagedIndex yIndex, XId id, String label) {
		// Each index may be registered only once. This is checked only when assertions are
		// enabled.
		assert getIndexState(yIndex) == null;
		IndexState indexState = new IndexState(this, id, label, yIndex);
		this.index2state.put(yIndex, indexState);
		// A new index is put into the updating set of every kind it implements, so events reach it
		// directly until setUpdating(false) is called for it. Its state still starts as not
		// computed.
		if(yIndex instanceof IItemSetAttributeIndex) {
			this.updatingAttributeIndex.add((IItemSetAttributeIndex)yIndex);
		}
		if(yIndex instanceof IItemSetItemIndex) {
			this.updatingItemIndex.add((IItemSetItemIndex)yIndex);
		}
		if(yIndex instanceof IItemSetPropertyIndex) {
			this.updatingPropertyIndex.add((IItemSetPropertyIndex)yIndex);
		}
		if(yIndex instanceof IItemSetStatementIndex) {
			this.updatingStatementIndex.add((IItemSetStatementIndex)yIndex);
		}
		if(yIndex instanceof IItemSetTripleIndex) {
			this.updatingTripleIndex.add((IItemSetTripleIndex)yIndex);
		}
		
		// The state joins the bulk set only after the per-kind sets are filled.
		this.indexStates.add(indexState);
		return indexState;
	}
	
	/**
	 * itemSet must be non-null, since its event bus is read at once. Each call subscribes four new
	 * handler instances to that bus.
	 */
	public void setItemSet(IItemSet itemSet) {
		this.itemSet = itemSet;
		EventBus eventBus = this.itemSet.getEventBus();
		ItemSetListeners.addAttributeListener(eventBus, new ATTRIBUTE_EVENTS_HANDLER());
		ItemSetListeners.addItemListener(eventBus, new ITEM_EVENTS_HANDLER());
		ItemSetListeners.addPropertyListener(eventBus, new PROPERTY_EVENTS_HANDLER());
		ItemSetListeners.addStatementListener(eventBus, new STATEMENT_EVENTS_HANDLER());
	}
	
	/**
	 * When updating is on, the indexes process every change event. When off,
	 * they are only marked as stale on changes.
	 */
	public void setUpdating(boolean updating) {
		log.info("Setting for all indexes " + this.debugName + " updating=" + updating);
		// Indexes already updating are skipped when updating is requested. Registered indexes
		// start with isUpdating=false, so setUpdating(false) on a fresh manager still moves them
		// into the non-updating sets.
		for(IndexState indexState : this.indexStates) {
			if(updating && indexState.isUpdating()) {
				continue;
			}
			indexState.setUpdating(updating);
			IItemSetManagedIndex index = indexState.getManagedIndex();
			setUpdating(index, indexState, updating);
		}
	}
	
	/**
	 * The index must be registered. Otherwise its state is null and the private setUpdating fails
	 * on its first line.
	 */
	public void setUpdating(IItemSetManagedIndex index, boolean updating) {
		IndexState indexState = getIndexState(index);
		setUpdating(index, indexState, updating);
	}
	
	/**
	 * Moves the index between the paired sets of each kind it implements. For example, an
	 * attribute-and-triple index given false leaves updatingAttributeIndex and
	 * updatingTripleIndex, and its state joins both non-updating sets. isComputed is not touched,
	 * so an index that went stale while non-updating stays dirty after it is turned back on, until
	 * it is recomputed.
	 */
	private void setUpdating(IItemSetManagedIndex index, IndexState indexState, boolean updating) {
		indexState.setUpdating(updating);
		if(updating) {
			if(index instanceof IItemSetAttributeIndex) {
				this.nonUpdatingAttributeIndexStates.remove(indexState);
				this.updatingAttributeIndex.add((IItemSetAttributeIndex)index);
			}
			if(index instanceof IItemSetItemIndex) {
				this.nonUpdatingItemIndexStates.remove(indexState);
				this.updatingItemIndex.add((IItemSetItemIndex)index);
			}
			if(index instanceof IItemSetPropertyIndex) {
				this.nonUpdatingPropertyIndexStates.remove(indexState);
				this.updatingPropertyIndex.add((IItemSetPropertyIndex)index);
			}
			if(index instanceof IItemSetStatementIndex) {
				this.nonUpdatingStatementIndexStates.remove(indexState);
				this.updatingStatementIndex.add((IItemSetStatementIndex)index);
			}
			if(index instanceof IItemSetTripleIndex) {
				this.nonUpdatingTripleIndexStates.remove(indexState);
				this.updatingTripleIndex.add((IItemSetTripleIndex)index);
			}
		} else {
			if(index instanceof IItemSetAttributeIndex) {
				this.updatingAttributeIndex.remove(index);
				this.nonUpdatingAttributeIndexStates.add(indexState);
			}
			if(index instanceof IItemSetItemIndex) {
				this.updatingItemIndex.remove(index);
				this.nonUpdatingItemIndexStates.add(indexState);
			}
			if(index instanceof IItemSetPropertyIndex) {
				this.updatingPropertyIndex.remove(index);
				this.nonUpdatingPropertyIndexStates.add(indexState);
			}
			if(index instanceof IItemSetStatementIndex) {
				this.updatingStatementIndex.remove(index);
				this.nonUpdatingStatementIndexStates.add(indexState);
			}
			if(index instanceof IItemSetTripleIndex) {
				this.updatingTripleIndex.remove(index);
				this.nonUpdatingTripleIndexStates.add(indexState);
			}
		}
	}
	
	/**
	 * Returns the name given at construction.
	 */
	@Override
	public String toString() {
		return this.debugName;
	}
	
}
