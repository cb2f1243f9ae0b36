/*
 * Writes sonic events to the datastore one at a time or in batches, synchronously or
 * asynchronously. Before writing, each event gets a key name set on the event itself. An existing
 * name is kept, a stored event with the same unique id lends its name so that the write replaces
 * that entity, and otherwise a fresh time-based name is generated. When the datastore capability
 * is disabled, writes are logged as warnings and dropped.
 */
package com.rentevio.gaeserver.impl;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Key;
import com.google.apphosting.api.ApiProxy;
import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.query.ISonicListener;

import java.util.LinkedList;
import java.util.List;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.xgae.XGae;
import org.xydra.xgae.datastore.api.SEntity;
import org.xydra.xgae.datastore.api.SKey;

public class SonicStoringListener implements ISonicListener {
    
    private static final Logger log = LoggerFactory
            .getLogger(SonicStoringListener.class);
    
    @Override
    public void receiveEvent(ISonicEvent se) {
        receiveEvent(se, false);
    }
    
    /**
     * A write rejected because the capability is disabled is logged and the event is lost; other
     * exceptions reach the caller.
     */
    private static void receiveEvent(ISonicEvent se, boolean async) {
        log.debug("Storing event " + se);
        SEntity e = toEntity(se);
        try {
            if(async) {
                XGae.get().datastore().async().putEntity(e);
            } else {
                XGae.get().datastore().sync().putEntity(e);
            }
        } catch(ApiProxy.CapabilityDisabledException err) {
            log.warn("Could not write " + se.toString(), err);
        }
    }
    
    private static SEntity toEntity(ISonicEvent se) {
        ensureEventHasKey(se);
        assert se.getKey() != null;
        SKey key = XGae.get().datastore().createKey(SonicEventCodec.KIND_SONICEVENT, se.getKey());
        return SonicEventCodec.INSTANCE.toEntity(key, se);
    }
    
    /**
     * The unique-id lookup runs synchronously even on the async paths, and it finds only events
     * stored under the same timestamp.
     */
    private static void ensureEventHasKey(ISonicEvent se) {
        if(se.getKey() == null) {
            
            // Honour event with same UniqueId
            if(se.hasUniqueId()) {
                Entity entity = SonicEventCodec.getEntityWithUniqueId(
                        se.getWhen(), se.getUniqueId());
                if(entity != null) {
                    Key previousKey = entity.getKey();
                    se.setKey(previousKey.getName());
                }
            }
            
            if(se.getKey() == null) {
                se.setKey(SonicEventCodec.generateKey(se).getName());
            }
        }
    }
    
    /**
     * Always overwrites any existing key with a fresh name, skipping the unique-id lookup done by
     * ensureEventHasKey.
     */
    public void setKey(ISonicEvent sonicEvent) {
        sonicEvent.setKey(SonicEventCodec.generateKeyName((sonicEvent.getWhen())));
    }
    
    public void receiveEventAsync(ISonicEvent sonicEvent) {
        receiveEvent(sonicEvent, true);
    }
    
    public void receiveEventsAsync(Iterable<? extends ISonicEvent> it) {
        log.debug("Storing many events async ");
        // Every event is keyed and encoded before any is written, so a failure during conversion
        // writes none of the batch.
        List<SEntity> list = new LinkedList<SEntity>();
        for(ISonicEvent se : it) {
            list.add(toEntity(se));
        }
        receiveEvents(list, true);
    }
    
    public void receiveEvents(Iterable<? extends ISonicEvent> it) {
        log.debug("Storing many events sync ");
        List<SEntity> list = new LinkedList<SEntity>();
        for(ISonicEvent se : it) {
            list.add(toEntity(se));
        }
        receiveEvents(list, false);
    }
    
    private static void receiveEvents(Iterable<SEntity> list, boolean async) {
        try {
            if(async) {
                XGae.get().datastore().async().putEntities(list);
            } else {
                XGae.get().datastore().sync().putEntities(list);
            }
        } catch(ApiProxy.CapabilityDisabledException err) {
            log.warn("Could not write entities", err);
        }
    }
    
}
