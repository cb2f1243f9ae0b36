package com.rentevio.gaeserver.impl;

import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.PreparedQuery;
import com.google.appengine.api.datastore.PropertyProjection;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Text;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.iterator.TransformingIterator;

/**
 * <p>
 * Utils for the Google Appengine Platform.
 * </p>
 * 
 */
public class GaeUtils {

	public static final String KEY = "__key__";

	/**
	 * Appended to a prefix, this highest BMP character gives the upper bound of a prefix range
	 * scan.
	 */
	public static final String LAST_UNICODE_CHAR = "\uFFFF";

	/**
	 * Keywords used within the default Python "schema" api. Should not be used
	 * as property names. Taken from appengine/ext/db/__init__.py
	 */
	private static final Set<String> PYTHON_RESERVED_KEYS;
	static {
		PYTHON_RESERVED_KEYS = new HashSet<String>();
		PYTHON_RESERVED_KEYS.add("all");
		PYTHON_RESERVED_KEYS.add("app");
		PYTHON_RESERVED_KEYS.add("copy");
		PYTHON_RESERVED_KEYS.add("delete");
		PYTHON_RESERVED_KEYS.add("entity");
		PYTHON_RESERVED_KEYS.add("entity_type");
		PYTHON_RESERVED_KEYS.add("fields");
		PYTHON_RESERVED_KEYS.add("from_entity");
		PYTHON_RESERVED_KEYS.add("get");
		PYTHON_RESERVED_KEYS.add("gql");
		PYTHON_RESERVED_KEYS.add("instance_properties");
		PYTHON_RESERVED_KEYS.add("is_saved");
		PYTHON_RESERVED_KEYS.add("key");
		PYTHON_RESERVED_KEYS.add("key_name");
		PYTHON_RESERVED_KEYS.add("kind");
		PYTHON_RESERVED_KEYS.add("parent");
		PYTHON_RESERVED_KEYS.add("parent_key");
		PYTHON_RESERVED_KEYS.add("properties");
		PYTHON_RESERVED_KEYS.add("put");
		PYTHON_RESERVED_KEYS.add("setdefault");
		PYTHON_RESERVED_KEYS.add("to_xml");
		PYTHON_RESERVED_KEYS.add("update");
	}

	static Query.FilterPredicate toFilter(String key, String value) {
		return new Query.FilterPredicate(key, Query.FilterOperator.EQUAL, value);
	}

	/**
	 * Add a range-filter to the query for String values.
	 * 
	 * 'valuePrefix' must already have been converted into a suitable format.
	 * 
	 * @param query
	 *            The instance of the query that will be modified
	 * @param propName
	 *            The property, which has to have a prefix of
	 *            "valuePrefix"
	 * @param kind
	 *            The "classname" this query applies to
	 * @param valuePrefix
	 *            The prefix to which all results should start with
	 */
	public static void setPrefixRangeFilter(Query query, String propName,
			String kind, String valuePrefix) {
		Query.CompositeFilter filter = Query.CompositeFilterOperator
				.and(new Query.FilterPredicate[] {
						new Query.FilterPredicate(propName,
								Query.FilterOperator.GREATER_THAN_OR_EQUAL, "" + valuePrefix),
						new Query.FilterPredicate(propName,
								Query.FilterOperator.LESS_THAN_OR_EQUAL, ""
										+ valuePrefix + LAST_UNICODE_CHAR) });

		// Replaces any filter already set on the query.
		query.setFilter(filter);
	}

	/**
	 * Add projections to a query - this influences the returned Entities, as
	 * lists of properties that shall be projected can be set.
	 * 
	 * @param query
	 *            The Query to which the projections shall be added
	 * @param propertyNames
	 *            String[] containing names of properties, each projected as
	 *            String.
	 */
	public static void addProjections(Query query, String... propertyNames) {
		// A null array means no projections. Each named property is projected as a String.
		if (propertyNames == null) {
			return;
		}

		for (String propName : propertyNames) {
			query.addProjection(new PropertyProjection(propName, String.class));
		}
	}

	/**
	 * Text is unwrapped and any other value goes through toString. Null stays null.
	 */
	public static String fromGaePropertyValue(Object propertyValue) {
		if (propertyValue == null) {
			return null;
		}
		if (propertyValue instanceof Text) {
			return ((Text) propertyValue).getValue();
		} else {
			return propertyValue.toString();
		}
	}

	/**
	 * @param name
	 *            String
	 * @return True, when a property-name is in Xydra's namespace, or it is a
	 *         keyword colliding with the Python-Implementation (this applies to
	 *         setting properties in the filter only)
	 */
	public static boolean isReservedPropertyName(String name) {
		// Any name starting with an underscore counts as reserved, including KEY.
		return name.startsWith("_") || PYTHON_RESERVED_KEYS.contains(name);
	}

	/**
	 * Performs a 'prefix-search' for String-properties.
	 * 
	 * @param kind
	 *            String: kind of entity to be returned
	 * @param searchProperty
	 *            String: name of property used in search
	 * @param searchPrefix
	 *            String: query-argument
	 * @param limit
	 *            maximum number of results
	 * @param projectedProperties
	 *            String[]: properties that should be added to the query to be
	 *            projected
	 * @return An iterator over the matching entities
	 */
	public static Iterator<Entity> searchProperty(String kind,
			String searchProperty, String searchPrefix, int limit,
			String... projectedProperties) {
		Query query = new Query(kind);

		setPrefixRangeFilter(query, searchProperty, kind, searchPrefix);
		addProjections(query, projectedProperties);

		return toIterator(query, limit);
	}

	/**
	 * The limit caps how many entities the datastore returns.
	 */
	public static Iterator<Entity> toIterator(Query query, int limit) {
		PreparedQuery prepQuery = toExecutableQuery(query);
		Iterator<Entity> it = prepQuery.asIterable(
				FetchOptions.Builder.withLimit(limit)).iterator();

		return it;
	}

	static PreparedQuery toExecutableQuery(Query query) {
		return DatastoreServiceFactory.getDatastoreService().prepare(query);
	}

	public static Object toPropertyValue(String s) {
		// Strings longer than 400 characters become Text. A string of exactly 400 stays a plain
		// String.
		if (s.length() > 400) {
			return new Text(s);
		}
		return s;
	}

	/**
	 * Builds filters from a Map, matching the datastore service.
	 * 
	 * @param query
	 *            query
	 * @param filter
	 *            filter
	 * @return {@link Query} object
	 */
	static Query setFilter(Query query, Map<String, String> filter) {
		List<Query.Filter> subFilters = new ArrayList<Query.Filter>();
		if (filter != null) {

			// Null entries are skipped. A null or empty key throws. A null or empty value sets no
			// constraint. Keys and values are trimmed before the filter is built.
			for (Map.Entry<String, String> p : filter.entrySet()) {

				if (p == null) {
					continue;
				}
				if (p.getKey() == null) {
					throw new IllegalArgumentException(
							"A filterKey was null");
				}

				if (p.getKey().equals("")) {
					throw new IllegalArgumentException(
							"A filterValue was the empty string");
				}

				if ((p.getValue() == null) || p.getValue().equals("")) {
					continue; // no constraint
				}
				String key = p.getKey().trim();
				String value = p.getValue().trim();
				subFilters.add(toFilter(key, value));
			}
		}
		if (subFilters.size() == 1) {
			query.setFilter(subFilters.get(0));
		} else if (subFilters.size() > 1) {
			query.setFilter(Query.CompositeFilterOperator.and(subFilters));
		}
		return query;
	}

	/**
	 * Deletes all {@link Entity Entities} matching a {@link Query}.
	 * 
	 * @param query
	 *            the query selecting the entities
	 * @param limit
	 *            maximum number of entities to delete
	 */
	public static void deleteMatchingEntities(Query query, int limit) {
		// Only keys are fetched, since deletion needs nothing else.
		query.setKeysOnly();
		PreparedQuery prepQuery = GaeUtils.toExecutableQuery(query);
		Iterator<Entity> it = prepQuery.asIterable(
				FetchOptions.Builder.withLimit(limit)).iterator();

		TransformingIterator<Entity, Key> keyIt = new TransformingIterator<Entity, Key>(
				it, new ITransformer<Entity, Key>() {

					public Key transform(Entity in) {
						return in.getKey();
					}
				});
		// All keys are collected before one batch delete, and the limit bounds that batch.
		List<Key> keys = new LinkedList<Key>();
		Iterators.addAll(keyIt, keys);
		DatastoreServiceFactory.getDatastoreService().delete(keys);
	}

}
