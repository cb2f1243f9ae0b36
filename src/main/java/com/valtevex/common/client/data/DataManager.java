/*
 * Coordinates the client's models: each DataItemDefinition ties a model address to a local storage
 * key prefix, an event type and an event prototype. Loading tries browser storage first and asks
 * the store for snapshots of the models it lacks. Every outcome, whether local load, remote fetch
 * or sync, is announced as a DataEvent of the model's type on the event bus. Each model that was
 * loaded or fetched gets one Syncer, kept by address, which synchronize later uses. store writes
 * the data sink's current model back to local storage.
 */
package com.valtevex.common.client.data;

import com.valtevex.common.client.storage.MemoryModelStorage;
import com.valtevex.common.shared.data.DataEvent;
import com.valtevex.common.shared.data.DataEventCondition;
import com.valtevex.common.shared.data.DataItemDefinition;
import com.valtevex.common.shared.data.DataSink;
import com.valtevex.common.shared.data.Snapshotizer;
import com.valtevex.common.shared.data.Syncer;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.XCopyUtils;
import org.xydra.core.model.impl.memory.IMemoryModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.core.serialize.json.JsonParser;
import org.xydra.core.serialize.json.JsonSerializer;
import org.xydra.gwt.store.GwtXydraStoreRestClient;
import org.xydra.store.XydraStore;

/**
 * Loads models locally or remotely, stores and synchronizes them and fires a
 * {@link DataEvent} on the event bus for each outcome.
 */
public class DataManager {
	
	/**
	 * Called by a watcher registered through registerWatcher once all its conditions have matched.
	 */
	public interface AllEventsOccuredCallback {
		void onAllEventsOccured();
	}
	
	/**
	 * Builds a REST client for restApiLocation that writes and reads JSON.
	 */
	public static XydraStore createStore(XId userId, String passwordHash, String restApiLocation) {
		return new GwtXydraStoreRestClient(restApiLocation, new JsonSerializer(), new JsonParser());
	}
	
	public static void registerWatcher(EventBus eventBus, AllEventsOccuredCallback callback,
	        DataEventCondition... eventConditions) {
		
		DataEventWatcher.watch(eventBus, callback, eventConditions);
	}
	
	private final XId actorId;
	
	private final Map<XAddress, DataItemDefinition> dataItemDefinitionMap;
	
	private final DataSink dataSink;
	
	private final EventBus eventBus;
	
	private final Map<XAddress, Syncer> modelAddressToSyncerMap;
	
	private final String passwordHash;
	
	private final XId repoId;
	
	private final Snapshotizer.SnapshotizerCallback snapshotCallback;
	
	private final Snapshotizer snapshotizer;
	
	private final XydraStore store;
	
	private final Syncer.SyncerCallback syncerCallBack;
	
	public DataManager(XId actorId, XId repoId, String passwordHash, EventBus eventBus,
	        List<DataItemDefinition> dataItemDefinitions, DataSink dataSink, String restApiLocation) {
		this.actorId = actorId;
		this.repoId = repoId;
		this.passwordHash = passwordHash;
		this.eventBus = eventBus;
		
		this.dataItemDefinitionMap = new HashMap<>();
		
		for(DataItemDefinition dataItemDef : dataItemDefinitions) {
			// Keyed by model address; a later definition with the same address replaces the
			// earlier one.
			this.dataItemDefinitionMap.put(dataItemDef.getModelAddress(), dataItemDef);
		}
		
		this.snapshotCallback = new Snapshotizer.SnapshotizerCallback() {
			
			@Override
			public void onFailedSnapshot(XAddress modelAddress, Throwable exception) {
				// Fires FetchFailure with no model for the address that could not be fetched.
				createAndFireDataEvent(modelAddress, DataEvent.ActionKind.FetchFailure, null);
			}
			
			@Override
			public void onFailedSnapshotizer(Throwable exception) {
				
			}
			
			@Override
			public void onSuccessfulSnapshot(XReadableModel snapshot) {
				// the snapshot data is copied into a new MemoryModel
				SimpleModel simpleModel = new SimpleModel(snapshot.getAddress());
				// Data and revision numbers are both copied into the SimpleModel that backs the
				// new MemoryModel.
				XCopyUtils.copyDataAndRevisions(snapshot, simpleModel);
				
				MemoryModel model = new MemoryModel(DataManager.this.actorId, DataManager.this.passwordHash,
				        simpleModel);
				createAndFireDataEvent(snapshot.getAddress(), DataEvent.ActionKind.FetchSuccess, model);
				// Fetched models get a syncer just like locally loaded ones, so synchronize works
				// for both.
				createSyncerForModelIfNotPresent(model);
			}
		};
		
		this.syncerCallBack = new Syncer.SyncerCallback() {
			
			@Override
			public void onFailedSync(XAddress modelAddress, Throwable exception) {
				createAndFireDataEvent(modelAddress, DataEvent.ActionKind.SyncFailure, null);
			}
			
			@Override
			public void onSuccessfulSync(IMemoryModel model, boolean hasChanges) {
				// Fired on every successful sync, whether or not hasChanges reports new data.
				createAndFireDataEvent(model.getAddress(), DataEvent.ActionKind.SyncSuccess, model);
			}
		};
		
		// Credentials go with each snapshot request in getSnapshots rather than into the store.
		this.store = createStore(null, null, restApiLocation);
		this.snapshotizer = new Snapshotizer(this.store);
		this.dataSink = dataSink;
		this.modelAddressToSyncerMap = new HashMap<>();
		
		List<Event.Type<DataEvent.DataEventHandler<IMemoryModel>>> eventTypeList = new ArrayList<>();
		for(DataItemDefinition itemDef : this.dataItemDefinitionMap.values()) {
			eventTypeList.add(itemDef.getEventType());
		}
		
		// Each definition's event type is registered with the data sink, which store later reads
		// via getDataForEventType.
		for(Event.Type<DataEvent.DataEventHandler<IMemoryModel>> eventType : eventTypeList) {
			this.dataSink.registerEventType(eventType);
		}
	}
	
	private void createAndFireDataEvent(XAddress modelAddress, DataEvent.ActionKind kind, IMemoryModel memoryModel) {
		// The address must belong to one of the definitions; the prototype's create builds a new
		// event of that type carrying the kind and the model, which is null for failures.
		DataEvent<IMemoryModel> event = this.dataItemDefinitionMap.get(modelAddress).getEventPrototype();
		this.eventBus.fireEvent(event.create(kind, memoryModel));
	}
	
	private void createSyncerForModelIfNotPresent(IMemoryModel model) {
		// At most one Syncer per model address; a model loaded again keeps its first syncer, bound
		// to the earlier model instance.
		if( !this.modelAddressToSyncerMap.containsKey(model.getAddress())) {
			Syncer syncer = new Syncer(model, this.store);
			this.modelAddressToSyncerMap.put(model.getAddress(), syncer);
		}
	}
	
	private void getSnapshots(List<XAddress> modelAddressList) {
		this.snapshotizer.getModelSnapshots(this.actorId, this.passwordHash, this.snapshotCallback, modelAddressList);
	}
	
	/**
	 * Load data from local storage
	 * 
	 * @return the addresses of the models not found locally
	 */
	public List<XAddress> loadDataLocal() {
		// get the data for each
		
		List<XAddress> locallyNotFoundModelAddresses = new ArrayList<>();
		
		// Each definition is read from its own storage key prefix; found models fire LoadSuccess,
		// missing ones fire LoadFailure and are collected for a remote fetch.
		for(DataItemDefinition dataItemDef : this.dataItemDefinitionMap.values()) {
			MemoryModelStorage storage = new MemoryModelStorage(this.actorId, this.repoId, this.passwordHash,
			        dataItemDef.getLocalStorageKeyPrefix());
			IMemoryModel model = storage.get();
			if(model != null) {
				createAndFireDataEvent(model.getAddress(), DataEvent.ActionKind.LoadSuccess, model);
				createSyncerForModelIfNotPresent(model);
			} else {
				// model not found locally
				XAddress failedModelAddress = dataItemDef.getModelAddress();
				createAndFireDataEvent(failedModelAddress, DataEvent.ActionKind.LoadFailure, null);
				// remember to load that one
				locallyNotFoundModelAddresses.add(failedModelAddress);
			}
		}
		
		return locallyNotFoundModelAddresses;
	}
	
	/**
	 * Local results are announced before the remote request starts; when every model is found
	 * locally, the snapshotizer is still called with an empty list.
	 */
	public void loadDataTryLocalFirstThenRemote() {
		
		// try to load all models from local storage
		List<XAddress> locallyNotFoundModelAddresses = loadDataLocal();
		// request models for those that were not found locally
		getSnapshots(locallyNotFoundModelAddresses);
	}
	
	public void store(DataItemDefinition dataItemDef) {
		// Nothing is written when the sink holds no model for this event type yet.
		IMemoryModel model = this.dataSink.getDataForEventType(dataItemDef.getEventType());
		if(model != null) {
			MemoryModelStorage storage = new MemoryModelStorage(this.actorId, this.repoId, this.passwordHash,
			        dataItemDef.getLocalStorageKeyPrefix());
			storage.store(model);
		}
	}
	
	public void synchronize(DataItemDefinition dataItemDef) {
		// Does nothing until the model has been loaded locally or fetched, since only then is a
		// syncer created.
		Syncer syncer = this.modelAddressToSyncerMap.get(dataItemDef.getModelAddress());
		if(syncer != null) {
			syncer.synchronize(this.syncerCallBack);
		}
	}
	
}
