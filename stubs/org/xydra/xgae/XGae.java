/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.memcache.MemcacheServiceFactory;

import org.xydra.xgae.datastore.api.SEntity;
import org.xydra.xgae.datastore.api.SKey;
import org.xydra.xgae.datastore.impl.gae.GEntity;
import org.xydra.xgae.datastore.impl.gae.GKey;

/**
 * Access to the App Engine services: {@code XGae.get().datastore()} and {@code memcache()}. Each
 * call uses the services of the current thread's App Engine environment.
 */
public class XGae {

	private static final XGae INSTANCE = new XGae();

	private final Datastore datastore = new Datastore();
	private final Memcache memcache = new Memcache();

	public static XGae get() {
		return INSTANCE;
	}

	public Datastore datastore() {
		return this.datastore;
	}

	public Memcache memcache() {
		return this.memcache;
	}

	/** Keys, entities and the synchronous and asynchronous write calls */
	public static class Datastore {

		private final Sync sync = new Sync();
		private final Async async = new Async();

		public SKey createKey(final String kind, final String name) {
			return GKey.wrap(KeyFactory.createKey(kind, name));
		}

		/** @return a new entity with the key, not yet stored */
		public SEntity createEntity(final SKey key) {
			return GEntity.wrap(new Entity(key.raw()));
		}

		public Sync sync() {
			return this.sync;
		}

		public Async async() {
			return this.async;
		}
	}

	/** Writes that return when the datastore has stored the data */
	public static class Sync {

		public SKey putEntity(final SEntity entity) {
			return GKey.wrap(DatastoreServiceFactory.getDatastoreService().put(entity.raw()));
		}

		public void putEntities(final Iterable<SEntity> entities) {
			DatastoreServiceFactory.getDatastoreService().put(raw(entities));
		}
	}

	/** Writes that return at once; the returned future tells when the datastore has them */
	public static class Async {

		public Future<Key> putEntity(final SEntity entity) {
			return DatastoreServiceFactory.getAsyncDatastoreService().put(entity.raw());
		}

		public Future<List<Key>> putEntities(final Iterable<SEntity> entities) {
			return DatastoreServiceFactory.getAsyncDatastoreService().put(raw(entities));
		}
	}

	private static List<Entity> raw(final Iterable<SEntity> entities) {
		List<Entity> list = new ArrayList<Entity>();
		for(SEntity e : entities) {
			list.add(e.raw());
		}
		return list;
	}

	/** The memcache of the default namespace */
	public static class Memcache {

		/** @return the cached value, null if there is none */
		public Object get(final Object key) {
			return MemcacheServiceFactory.getMemcacheService().get(key);
		}
	}

}
