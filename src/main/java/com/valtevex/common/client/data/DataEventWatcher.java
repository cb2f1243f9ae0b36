/*
 * Waits until every given DataEventCondition has been matched by some event on the bus, then
 * notifies a callback. Conditions are grouped by event type in one map, with one handler
 * registration per type in a second map. startWatching fills both maps. onData removes matched
 * conditions and drops the handler of a type whose conditions are all gone. The callback fires
 * when the conditions map is empty.
 */
package com.valtevex.common.client.data;

import com.valtevex.common.shared.data.DataEvent;
import com.valtevex.common.shared.data.DataEventCondition;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xydra.base.id.UUID;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

class DataEventWatcher implements DataEvent.DataEventHandler {
	
	private static final Logger log = LoggerFactory.getLogger(DataEventWatcher.class);
	
	/**
	 * With no conditions nothing is registered, so onData never runs and the callback is never
	 * called.
	 */
	public static synchronized void watch(EventBus eventBus, DataManager.AllEventsOccuredCallback callback,
	        DataEventCondition... eventConditions) {
		DataEventWatcher dew = new DataEventWatcher(callback, eventConditions);
		dew.startWatching(eventBus);
		
	}
	
	private final DataManager.AllEventsOccuredCallback callback;
	
	private final ArrayList<DataEventCondition> conditions;
	
	/**
	 * Short random id used only to tell watchers apart in debug logs.
	 */
	private final String debugID = UUID.uuid(4);
	
	private final Map<Event.Type<DataEvent.DataEventHandler<?>>, List<DataEventCondition>> eventTypeAwaitedConditionsMap;
	
	private final Map<Event.Type<DataEvent.DataEventHandler<?>>, HandlerRegistration> eventTypeHandlerRegistrationMap;
	
	private DataEventWatcher(DataManager.AllEventsOccuredCallback callback, DataEventCondition... eventConditions) {
		this.conditions = new ArrayList<>(Arrays.asList(eventConditions));
		this.eventTypeAwaitedConditionsMap = new HashMap<>();
		this.eventTypeHandlerRegistrationMap = new HashMap<>();
		this.callback = callback;
		
	}
	
	private synchronized boolean allEventsOccured() {
		return this.eventTypeAwaitedConditionsMap.isEmpty();
	}
	
	@Override
	public synchronized void onData(DataEvent event) {
		log.debug(this.debugID + " onData " + event);
		
		List<DataEventCondition> eventConditionsForType = this.eventTypeAwaitedConditionsMap.get(event
		        .getAssociatedType());
		
		// Happens for events arriving after this type was completed or after unwatch cleared the
		// maps.
		if(eventConditionsForType == null) {
			log.debug(this.debugID
			        + " eventConditionsForType is null, this watcher does not care about the event type anymore.");
			return;
		}
		
		log.debug(this.debugID + " eventConditionsForType " + eventConditionsForType);
		
		Iterator<DataEventCondition> it = eventConditionsForType.iterator();
		// One event can satisfy several conditions of the same type; each matching one is removed.
		while(it.hasNext()) {
			DataEventCondition condition = it.next();
			if(condition.matches(event)) {
				log.debug(this.debugID + " removing matching condition " + condition);
				it.remove();
			}
		}
		
		if(eventConditionsForType.isEmpty()) {
			log.debug(this.debugID + " eventConditionsForType is empty now.");
			this.eventTypeAwaitedConditionsMap.remove(event.getAssociatedType());
			// Removed in step with the conditions map so both keep the same key set.
			HandlerRegistration reg = this.eventTypeHandlerRegistrationMap.remove(event.getAssociatedType());
			reg.removeHandler();
		}
		
		// Checked after every handled event of a watched type, so the callback runs on the event
		// that empties the last type.
		if(allEventsOccured()) {
			log.debug(this.debugID + " eventTypeAwaitedConditionsMap is empty now. (all conditions met)");
			this.callback.onAllEventsOccured();
		}
	}
	
	private void startWatching(EventBus eventBus) {
		
		for(DataEventCondition eventCondition : this.conditions) {
			Event.Type<DataEvent.DataEventHandler<?>> type = eventCondition.getAssociatedType();
			// Several conditions of one type share a single list and a single handler, so one
			// event reaches this watcher once per type.
			if( !this.eventTypeAwaitedConditionsMap.containsKey(type)) {
				this.eventTypeAwaitedConditionsMap.put(type, new ArrayList<DataEventCondition>());
			}
			this.eventTypeAwaitedConditionsMap.get(type).add(eventCondition);
			
			if( !this.eventTypeHandlerRegistrationMap.containsKey(type)) {
				this.eventTypeHandlerRegistrationMap
				        .put(type, eventBus.addHandler(eventCondition.getAssociatedType(), this));
			}
		}
	}
	
	public synchronized void unwatch() {
		Iterator<Event.Type<DataEvent.DataEventHandler<?>>> it = this.eventTypeHandlerRegistrationMap.keySet().iterator();
		while(it.hasNext()) {
			Event.Type<DataEvent.DataEventHandler<?>> type = it.next();
			HandlerRegistration reg = this.eventTypeHandlerRegistrationMap.get(type);
			reg.removeHandler();
			it.remove();
		}
		this.eventTypeHandlerRegistrationMap.clear();
		this.eventTypeAwaitedConditionsMap.clear();
	}
	
}
