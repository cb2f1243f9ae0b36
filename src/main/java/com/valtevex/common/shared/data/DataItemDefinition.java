package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;

import org.xydra.base.XAddress;
import org.xydra.core.model.impl.memory.IMemoryModel;

/**
 * Defines a reference + stored location for in-memory model data
 */
public class DataItemDefinition {

	/**
	 * Not final, because setEventPrototype can replace it after construction.
	 */
	private DataEvent<IMemoryModel> eventPrototype;

	private final String localStorageKeyPrefix;

	private XAddress modelAddress;

	/**
	 * @param localStorageKeyPrefix prefix to use as local storage key
	 * @param modelAddress must be set before this instance is usable
	 * @param eventPrototype instance used to determine the associated type and
	 *            create instances of this kind
	 */
	public DataItemDefinition(String localStorageKeyPrefix,
			XAddress modelAddress, DataEvent<IMemoryModel> eventPrototype) {
		// This is checked only when assertions are enabled; otherwise null passes.
		assert localStorageKeyPrefix != null;
		this.localStorageKeyPrefix = localStorageKeyPrefix;
		// May be null here; setModelAddress must be called before use.
		this.modelAddress = modelAddress;
		this.eventPrototype = eventPrototype;
	}

	/**
	 * @return this one instance is used to select the type of event and create
	 *         instances elsewhere, but IS NOT USED FOR DISPATCHING!
	 */
	public DataEvent<IMemoryModel> getEventPrototype() {
		return this.eventPrototype;
	}

	/**
	 * @return type of event being distributed for the managed data item
	 */
	public Event.Type<DataEvent.DataEventHandler<IMemoryModel>> getEventType() {
		// Throws NullPointerException if no prototype was given or set.
		return this.eventPrototype.getAssociatedType();
	}

	/**
	 * @return the localStorageKeyPrefix, which must not be null.
	 */
	public String getLocalStorageKeyPrefix() {
		return this.localStorageKeyPrefix;
	}

	public XAddress getModelAddress() {
		return this.modelAddress;
	}

	/**
	 * Event is also fired, strictly spoken. But for binding it should be
	 * filtered out.
	 *
	 * @param event
	 */
	public void setEventPrototype(DataEvent<IMemoryModel> event) {
		// Replacing the prototype changes the type that getEventType reports, so handlers
		// registered under the old type stop receiving the new events.
		this.eventPrototype = event;
	}

	public void setModelAddress(XAddress modelAddress) {
		this.modelAddress = modelAddress;
	}

}
