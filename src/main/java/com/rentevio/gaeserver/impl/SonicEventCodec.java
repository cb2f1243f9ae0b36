/*
 * Converts sonic events to and from App Engine datastore entities of kind "SEV" and builds the
 * datastore queries that read them back. Each entity's key name is the event's UTC timestamp, a
 * "-" and a random suffix, so the timestamp is recovered from the key and key order is time order.
 * The core event fields are stored under "!"-prefixed property names, and extension data under its
 * own names. Writers must build the key from the event's own time before calling toEntity, which
 * asserts this. Readers build a query with toGaeQuery and turn the fetched entities into events
 * through convert, which applies fromEntity to each.
 */
package com.rentevio.gaeserver.impl;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.PreparedQuery;
import com.google.appengine.api.datastore.PropertyContainer;
import com.google.appengine.api.datastore.PropertyProjection;
import com.google.appengine.api.datastore.Query;
import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.ISonicPotentialEvent;
import com.rentevio.core.shared.LimitReachedException;
import com.rentevio.core.shared.impl.memory.SonicEvent;
import com.rentevio.core.shared.query.ISonicQuery;
import com.rentevio.core.shared.query.KeyValueConstraint;
import com.rentevio.core.shared.query.SonicMetadataResult;
import com.rentevio.core.shared.query.TimeConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xydra.base.id.UUID;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.TransformingIterator;
import org.xydra.store.impl.gae.UniCache;
import org.xydra.xgae.datastore.api.SEntity;
import org.xydra.xgae.datastore.api.SKey;
import org.xydra.xgae.datastore.impl.gae.GEntity;

/**
 * Encodes {@link SonicEvent}s to and decodes them from datastore
 * {@link Entity}s.
 */
public class SonicEventCodec implements UniCache.CacheEntryHandler<ISonicEvent> {
    
    /**
     * Datastore kind shared by every entity, key and query built here.
     */
    public static final String KIND_SONICEVENT = "SEV";
    
    /* IMPROVE allow names like "!uid" to be turned off to prevent name
     * collisions with other data struct laid on the LowerLevelStore */
    public static final String PROP_KEY_SUBJECT = "!sub";
    public static final String PROP_KEY_CATEGORY = "!cat";
    public static final String PROP_KEY_ACTION = "!act";
    public static final String PROP_KEY_LABEL = "!lab";
    public static final String PROP_KEY_VALUE = "!val";
    public static final String PROP_KEY_SOURCE = "!src";
    public static final String PROP_KEY_UNIQUEID = "!uid";
    
    /**
     * Separator between the timestamp and the random suffix in key names; getWhenFromKeyName
     * splits on it and expects exactly two parts.
     */
    private static final String TIME_UUID_SEP = "-";
    
    public static final SonicEventCodec INSTANCE = new SonicEventCodec();
    
    public static final String KEY = "__key__";
    
    /**
     * Each transformer keeps its own counter, incremented before the check, so with a positive
     * limit the limit-th entity throws LimitReachedException instead of being converted. With
     * limit 3, entities 1 and 2 become events and the third stops the iteration. A limit of zero
     * or less disables the check.
     */
    private static ITransformer<Entity,ISonicEvent> createEventTransformer(final long limit) throws LimitReachedException {
        return new ITransformer<Entity,ISonicEvent>() {
            
            long count = 0;
            
            @Override
            public ISonicEvent transform(Entity in) {
                this.count++;
                if(limit > 0 && this.count >= limit) {
                    // end iterator early
                    throw new LimitReachedException(limit);
                }
                return INSTANCE.fromEntity(GEntity.wrap(in));
            }
        };
    }
    
    public static Iterator<ISonicEvent> convert(Iterator<Entity> it, long limit) {
        return new TransformingIterator<Entity,ISonicEvent>(it, createEventTransformer(limit));
    }
    
    @Deprecated
    public static Iterator<ISonicEvent> convert(Iterator<Entity> it) {
        // Passing -1 turns the limit off, so every entity of the source iterator is converted.
        return new TransformingIterator<Entity,ISonicEvent>(it, createEventTransformer(-1));
    }
    
    /**
     * Here we 'learn' all the possible values of different properties
     *
     * @param entity
     * @param sonicMetadata
     */
    public static void addToSonicMetadataResult(Entity entity,
            SonicMetadataResult sonicMetadata) {
            // Only the five indexed core fields are collected. Value, unique id and extension
            // properties are ignored, as are values that GaeUtils.fromGaePropertyValue turns into
            // null.
            Map<String,Object> properties = entity.getProperties();
            Iterator<Map.Entry<String,Object>> it = properties.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,Object> prop = it.next();
                String key = prop.getKey();
                String s = GaeUtils.fromGaePropertyValue(prop.getValue());
                if(s != null) {
                    if(key.equals(PROP_KEY_ACTION)) {
                        sonicMetadata.action.add(s);
                    } else if(key.equals(PROP_KEY_CATEGORY)) {
                        sonicMetadata.category.add(s);
                    } else if(key.equals(PROP_KEY_LABEL)) {
                        sonicMetadata.label.add(s);
                    } else if(key.equals(PROP_KEY_SOURCE)) {
                        sonicMetadata.source.add(s);
                    } else if(key.equals(PROP_KEY_SUBJECT)) {
                        sonicMetadata.subject.add(s);
                    }
                }
            }
    }
    
    /**
     * @param se
     * @return a unique key that can only be filed once.
     */
    public static Key generateKey(ISonicEvent se) {
        // The name comes from the event's own key when set, otherwise from its timestamp, so
        // storing an already keyed event again reuses its entity.
        String keyname = null;
        // honour existing key!!
        if(se.getKey() != null) {
            keyname = se.getKey();
            // A reused key name must carry the same timestamp as the event, because readers take
            // the time from the key and not from a property.
            assert se.getWhen() == getWhenFromKeyName(keyname);
        } else {
            long utcTimestamp = se.getWhen();
            keyname = generateKeyName(utcTimestamp);
        }
        return KeyFactory.createKey(KIND_SONICEVENT, keyname);
    }
    
    /**
     * For timestamp 1400000000000 this yields "1400000000000-" followed by an 8-character random
     * suffix; the suffix keeps two events of the same millisecond from sharing a key.
     */
    public static String generateKeyName(long utcTimestamp) {
        // "key : date & uuid suffix (to avoid conflicts)"
        return utcTimestamp + TIME_UUID_SEP + UUID.uuid(8);
    }
    
    public static long getWhenFromKey(Key key) {
        assert key.getKind().equals(KIND_SONICEVENT);
        return getWhenFromKeyName(key.getName());
    }
    
    public static long getWhenFromKeyName(String keyname) {
        // Only the text before the separator is parsed; the assertion expects the name to split
        // into exactly timestamp and suffix.
        String[] parts = keyname.split(TIME_UUID_SEP);
        assert parts.length == 2;
        return Long.parseLong(parts[0]);
    }
    
    public static Entity getEntityWithUniqueId(long utcTime, String uniqueId) {
        Query query = new Query(KIND_SONICEVENT);
        query.setKeysOnly();
        query.setFilter(Query.CompositeFilterOperator.and(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY,
                Query.FilterOperator.GREATER_THAN_OR_EQUAL, KeyFactory.createKey(KIND_SONICEVENT, utcTime + "")),
                new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY, Query.FilterOperator.LESS_THAN_OR_EQUAL, KeyFactory
                        .createKey(KIND_SONICEVENT, utcTime + "\uffff")),
                new Query.FilterPredicate(PROP_KEY_UNIQUEID, Query.FilterOperator.EQUAL, uniqueId)));
        PreparedQuery eQuery = GaeUtils.toExecutableQuery(query);
        List<Entity> list = eQuery.asList(FetchOptions.Builder.withLimit(2));
        assert list.size() < 2;
        return list.isEmpty() ? null : list.get(0);
    }
    
    
    @Override
    public SEntity toEntity(SKey datastoreKey, ISonicEvent se) {
        return toEntity_static(datastoreKey, se);
    }
    
    /**
     * The key must already encode the event's timestamp, as the assertion checks; the properties
     * are copied by addGaeProperties and the result is wrapped as an SEntity.
     */
    public static SEntity toEntity_static(SKey datastoreKey, ISonicEvent se) {
        // create
        Entity e = new Entity((Key)datastoreKey.raw());
        assert getWhenFromKey((Key)datastoreKey.raw()) == se.getWhen();
        addGaeProperties(e, se);
        return GEntity.wrap(e);
    }
    
    /**
     * Category, action, source and subject are always written, even when null, while label, value
     * and unique id are written only when present. The value and every extension entry are stored
     * unindexed, so queries cannot filter on them; extension entries with a null value are
     * skipped.
     */
    public static void addGaeProperties(PropertyContainer pc, ISonicEvent se) {
        // TODO abuse legacy _read methods?!
        pc.setProperty(PROP_KEY_CATEGORY, se.getCategory());
        pc.setProperty(PROP_KEY_ACTION, se.getAction());
        if(se.getLabel() != null) {
            pc.setProperty(PROP_KEY_LABEL, se.getLabel());
        }
        if(se.getValue() != null) {
            pc.setUnindexedProperty(PROP_KEY_VALUE, se.getValue());
        }
        
        pc.setProperty(PROP_KEY_SOURCE, se.getSource());
        pc.setProperty(PROP_KEY_SUBJECT, se.getSubject());
        
        if(se.getUniqueId() != null) {
            pc.setProperty(PROP_KEY_UNIQUEID, se.getUniqueId());
        }
        
        Map<String,String> extensionData = se.getExtensionData();
        for(Map.Entry<String,String> pair : extensionData.entrySet()) {
            String key = pair.getKey();
            String s = pair.getValue();
            if(s != null) {
                pc.setUnindexedProperty(key, GaeUtils.toPropertyValue(s));
            }
        }
    }
    
    @Override
    public SonicEvent fromEntity(SEntity entity) {
        return fromEntity_static(entity);
    }
    
    /**
     * Inverse of addGaeProperties: core names go to the matching builder setter, and any other
     * non-null property becomes an event parameter after GaeUtils.fromGaePropertyValue. Core
     * values are cast to String, so one stored with another type fails here with a
     * ClassCastException.
     */
    public static SonicEvent.SeBuilder fromPropertyContainer(long utcTimestamp, PropertyContainer pc) {
        // create
        SonicEvent.SeBuilder b = SonicEvent.create(utcTimestamp);
        
        Map<String,Object> properties = pc.getProperties();
        Iterator<Map.Entry<String,Object>> it = properties.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String,Object> prop = it.next();
            String key = prop.getKey();
            Object value = prop.getValue();
            
            if(key.equals(PROP_KEY_CATEGORY)) {
                b.category((String)value);
            } else if(key.equals(PROP_KEY_ACTION)) {
                b.action((String)value);
            } else if(key.equals(PROP_KEY_LABEL)) {
                if(value != null) {
                    b.label((String)value);
                }
            } else if(key.equals(PROP_KEY_VALUE)) {
                if(value != null) {
                    b.value((String)value);
                }
            } else if(key.equals(PROP_KEY_SOURCE)) {
                b.source((String)value);
            } else if(key.equals(PROP_KEY_SUBJECT)) {
                b.subject((String)value);
            } else if(key.equals(PROP_KEY_UNIQUEID)) {
                if(value != null) {
                    b.uniqueId((String)value);
                }
            } else if(value != null) {
                String s = GaeUtils.fromGaePropertyValue(value);
                b.withParam(key, s);
            }
        }
        return b;
    }
    
    
    public static SonicEvent fromEntity_static(SEntity entity) {
        // The timestamp is read from the key name, and the name is set on the built event, so
        // storing it again through generateKey reuses the same entity.
        long utcTimestamp = getWhenFromKey((Key)entity.getKey().raw());
        SonicEvent.SeBuilder b = fromPropertyContainer(utcTimestamp, ((Entity)entity.raw()));
        SonicEvent se = b.build();
        String gaeKey = entity.getKey().getName();
        se.setKey(gaeKey);
        return se;
    }
    
    @Override
    public Serializable toSerializable(ISonicEvent entry) {
        // Only the in-memory SonicEvent implementation can be cached; the cast compiles because
        // SonicEvent is Serializable.
        if(entry instanceof SonicEvent) {
            return (SonicEvent)entry;
        }
        throw new IllegalArgumentException("Could not serialise type " + entry.getClass().getCanonicalName());
    }
    
    @Override
    public ISonicEvent fromSerializable(Serializable s) {
        // Mirrors toSerializable: any other type is rejected with IllegalArgumentException.
        if(s instanceof SonicEvent) {
            return (SonicEvent)s;
        }
        throw new IllegalArgumentException("Could not serialise type " + s.getClass().getCanonicalName());
    }
    
    /**
     * Every named property is projected as a String; a null array adds nothing.
     */
    static void addProjections(Query query, String... propertyNames) {
        if(propertyNames == null) {
            return;
        }
        for(String propName : propertyNames) {
            query.getProjections().add(new PropertyProjection(propName, String.class));
        }
    }
    
    static Query createIntervalQuery_key(long start, long end, List<Query.Filter> subFilters) {
        Query query = new Query(KIND_SONICEVENT);
        // key names start with the timestamp, so sorting by key sorts by time
        query.addSort(Entity.KEY_RESERVED_PROPERTY);
        
        if(start > 0) {
            // inclusive: key >= start && key <= end + "\uffff"
            subFilters.add(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY,
                    Query.FilterOperator.GREATER_THAN_OR_EQUAL, KeyFactory.createKey(KIND_SONICEVENT, start + "")));
        }
        if(end < Long.MAX_VALUE) {
            subFilters.add(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY,
                    Query.FilterOperator.LESS_THAN_OR_EQUAL, KeyFactory.createKey(KIND_SONICEVENT, end + "\uffff")));
        }
        
        if(subFilters.size() != 0) {
            // A single filter is set directly because a composite AND needs at least two
            // sub-filters; with none, the query returns every event in key order.
            if(subFilters.size() == 1) {
                query.setFilter(subFilters.get(0));
            } else {
                query.setFilter(Query.CompositeFilterOperator.and(subFilters));
            }
        }
        return query;
    }
    
    static Query createKeyQuery(String key) {
        // EQUAL: key == key
        Query query = new Query(KIND_SONICEVENT).setFilter(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY,
                Query.FilterOperator.EQUAL, KeyFactory.createKey(KIND_SONICEVENT, key + "")));
        
        return query;
    }
    
    /**
     * Pages on from an earlier result: GREATER_THAN starts the scan strictly after lastKey, so
     * that event is not returned again. This filter is always added, so the list is never empty.
     */
    static Query createQueryFromLastKey(String lastKey, long end, List<Query.Filter> subFilters) {
        Query query = new Query(KIND_SONICEVENT);
        // key names start with the timestamp, so sorting by key sorts by time
        query.addSort(Entity.KEY_RESERVED_PROPERTY);
        
        subFilters.add(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY,
                Query.FilterOperator.GREATER_THAN, KeyFactory.createKey(KIND_SONICEVENT, lastKey + "")));
        if(end < Long.MAX_VALUE) {
            subFilters.add(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY,
                    Query.FilterOperator.LESS_THAN_OR_EQUAL, KeyFactory.createKey(KIND_SONICEVENT, end + "\uffff")));
        }
        
        if(subFilters.size() == 1) {
            query.setFilter(subFilters.get(0));
        } else {
            query.setFilter(Query.CompositeFilterOperator.and(subFilters));
        }
        return query;
    }
    
    // FIXME refactor to be less sensitive to FilterProperty lists etc.
    public static Query toGaeQuery(ISonicQuery sq) {
        // Each recognised key-value constraint becomes an equality filter on the matching
        // property, and the time constraint then adds the key-range bounds.
        Query query = null;
        
        TimeConstraint tc = sq.getTimeConstraint();
        List<Query.Filter> subfilters = new ArrayList<Query.Filter>();
        
        // Constraints are matched by FilterProperty name; Value constraints and unknown keys add
        // no filter and are ignored.
        for(KeyValueConstraint c : sq.getKeyValueConstraints()) {
            String dbkey = null;
            if(c.getKey().equals(ISonicPotentialEvent.FilterProperty.Action.name())) {
                dbkey = PROP_KEY_ACTION;
            } else if(c.getKey().equals(ISonicPotentialEvent.FilterProperty.Category.name())) {
                dbkey = PROP_KEY_CATEGORY;
            } else if(c.getKey().equals(ISonicPotentialEvent.FilterProperty.Label.name())) {
                dbkey = PROP_KEY_LABEL;
            } else if(c.getKey().equals(ISonicPotentialEvent.FilterProperty.Source.name())) {
                dbkey = PROP_KEY_SOURCE;
            } else if(c.getKey().equals(ISonicPotentialEvent.FilterProperty.Subject.name())) {
                dbkey = PROP_KEY_SUBJECT;
            } else if(c.getKey().equals(ISonicPotentialEvent.FilterProperty.Value.name())) {
                // values are not filtered
            }
            
            if(dbkey != null) {
                // The constraint value is lowercased, so it matches only stored values that are
                // lowercase.
                subfilters.add(new Query.FilterPredicate(dbkey, Query.FilterOperator.EQUAL, c.getValue().toLowerCase()));
            }
        }
        
        final long end = tc.end;
        // A lastKey takes precedence, and the start time is then not used.
        if(tc.lastKey != null) {
            query = createQueryFromLastKey(tc.lastKey, end, subfilters);
        } else {
            query = createIntervalQuery_key(tc.start, end, subfilters);
        }
        return query;
    }
    
    public static ISonicEvent getEventByKey(String key) {
        Query query = createKeyQuery(key);
        
        PreparedQuery eQuery = GaeUtils.toExecutableQuery(query);
        Iterator<Entity> it = eQuery.asIterable().iterator();
        // With a limit of 2 the iterator can hand out at most one event before it throws, and only
        // the first is read; null means no entity has that key name.
        Iterator<ISonicEvent> events = convert(it, 2);
        return events.hasNext() ? events.next() : null;
    }
    
    public static Query toGaeQueryForSingleEventByKey(String key) {
        // EQUAL: key == key
        return new Query(KIND_SONICEVENT).setFilter(new Query.FilterPredicate(Entity.KEY_RESERVED_PROPERTY, Query.FilterOperator.EQUAL, KeyFactory.createKey(KIND_SONICEVENT, key+"")));
    }
    
}
