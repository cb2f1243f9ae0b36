package de.dalsano.mybase.model.names;

import java.util.Iterator;

import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.env.Env;
import org.xydra.index.IMapIndex;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Pair;

/**
 * A registry to handle URI-namespaces and their resolution
 *
 */
@RequireConfInstance(WikiNamespaceRegistry.ISchemeHandler.class)
public class WikiNamespaceRegistry {
	
	private final IMapIndex<String,ISchemeHandler> scheme2handler = new MapIndex<String,ISchemeHandler>();
	
	public static class DummySchemeHandler implements ISchemeHandler {
		
		@Override
		public String handle(String scheme, String localPart) {
			throw new IllegalStateException("Doens't handle any scheme");
		}
		
		@Override
		public Iterator<String> getSchemesIterator() {
			return Iterators.none();
		}
		
	}
	
	public interface ISchemeHandler {
		
		/**
		 * Receive the scheme and return a label for the item that is found at
		 * the addressed location. The handler doen't have to check if the
		 * location really exists.
		 *
		 * @param scheme
		 *            the scheme of the URI
		 * @return the best String representation the handler can offer for the
		 *         URI without resolving it
		 */
		String handle(String scheme, String localPart);
		
		Iterator<String> getSchemesIterator();
		
	}
	
	/**
	 * TODO allow multiple handlers.
	 */
	private WikiNamespaceRegistry() {
		// Only one configured handler is used; it is registered under every scheme it lists.
		ISchemeHandler schemeHandler = Env.get().conf().resolve(ISchemeHandler.class);
		Iterator<String> keyIt = schemeHandler.getSchemesIterator();
		while(keyIt.hasNext()) {
			String key = keyIt.next();
			this.scheme2handler.index(key, schemeHandler);
		}
	}
	
	private static WikiNamespaceRegistry INSTANCE;
	
	/**
	 * Lazy singleton without synchronization; concurrent first calls may build two instances.
	 */
	public static WikiNamespaceRegistry get() {
		if(INSTANCE == null) {
			INSTANCE = new WikiNamespaceRegistry();
		}
		return INSTANCE;
	}
	
	/**
	 * @param s URI, e.g. geo:1,2 or wiki:YeasSd
	 * @return the scheme and the localpart if the URI could be parse, else null
	 */
	public static Pair<String, String> parseToSchemaAndLocalpart(String s) {
		// Splits at the first colon; a leading colon or no colon yields null, e.g. "geo:1,2" gives
		// ("geo", "1,2").
		int i = s.indexOf(':');
		if(i > 0) {
			return new Pair<String, String>(s.substring(0, i), s.substring(i + 1, s.length()));
		}
		return null;
	}
	
	public ISchemeHandler getHandler(String scheme) {
		// Lookup is by lower-cased scheme, so handlers must report their schemes in lower case to
		// be found.
		return scheme2handler.lookup(scheme.toLowerCase());
	}
	
}
