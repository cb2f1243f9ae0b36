package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;

import de.dalsano.itemset.impl.ItemSets;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;

/**
 * Shared RDF constants, the two RDF file formats and the default prefix map. Loading the class
 * registers both formats once.
 */
public class RdfCommon {

	/**
	 * Default NS expansion including separation character ('/')
	 */
	public static final String _DWZ_NS_EXPANSION = "http://id.notes.example/";
	/**
	 * KGIF NS expansion including separation character ('/')
	 */
	public static final String _KGIF_NS_EXPANSION = "http://www.kgif.example/ns/kgif/v1.0.0/";
	public static final String _OWL_NS_EXPANSION = "http://www.w3.org/2002/07/owl#";
	public static final String _RDF_NS_EXPANSION = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String _RDFS_NS_EXPANSION = "http://www.w3.org/2000/01/rdf-schema#";
	private static final String _XSD_NS_EXPANSION = "http://www.w3.org/2001/XMLSchema#";
	public static final String DISPLAY_AS_PROPERTY = "pmodel-att-displayAsProperty";
	public static final String DWZ_CONTENT = _KGIF_NS_EXPANSION + "content";
	public static final String DWZ_CONTENT_TYPE = _KGIF_NS_EXPANSION
			+ "contentType";
	public static final String DWZ_PARSE_TYPE = _KGIF_NS_EXPANSION
			+ "parseType";

	/**
	 * Filled only by init(). Handlers copy it in clear(), so entries added later reach only
	 * handlers cleared afterwards.
	 */
	public static Map<String, String> NS_MAP_DEFAULTS = new HashMap<String, String>();

	/**
	 * Calling this again calls register for both formats a second time; the map puts just
	 * overwrite the same keys.
	 */
	public static void init() {
		// format registration
		FileFormats.register(FILEFORMAT_RDF_NTRIPLES);
		FileFormats.register(FILEFORMAT_RDF_XML);
		// NS_MAP
		NS_MAP_DEFAULTS.put("kgif", _KGIF_NS_EXPANSION);
		// map default NS to empty prefix
		NS_MAP_DEFAULTS.put("", _DWZ_NS_EXPANSION);
		NS_MAP_DEFAULTS.put("rdf", _RDF_NS_EXPANSION);
		NS_MAP_DEFAULTS.put("rdfs", _RDFS_NS_EXPANSION);
		NS_MAP_DEFAULTS.put("owl", _OWL_NS_EXPANSION);
		NS_MAP_DEFAULTS.put("xsd", _XSD_NS_EXPANSION);
	}

	/**
	 * Always "r" plus the 36-character UUID text, 37 characters in all, so the id starts with a
	 * letter.
	 */
	protected static String createRandomUniqueId() {
		return "r" + UUID.randomUUID().toString();
	}

	/**
	 * Keep both FileFormat fields above the static block. Static initialisers run in source order,
	 * so otherwise init() would register null.
	 */
	public static final FileFormat FILEFORMAT_RDF_NTRIPLES = new FileFormat(
			"ntriples", "Resource Description Format (RDF)", "N-Triples", null,
			new String[] { "nt", "nt.txt" }, "application/n-triples", 1.0,
			"Defined in http://www.w3.org/TR/n-triples/");

	public static final String RDF_OBJECT = _RDF_NS_EXPANSION + "object";

	public static final String RDF_PREDICATE = _RDF_NS_EXPANSION + "predicate";
	public static final String RDF_STATEMENT = _RDF_NS_EXPANSION + "Statement";

	public static final String RDF_SUBJECT = _RDF_NS_EXPANSION + "subject";

	/**
	 * Used for rdf:type relations
	 */
	public static final String RDF_TYPE = _RDF_NS_EXPANSION + "type";

	public static final FileFormat FILEFORMAT_RDF_XML = new FileFormat(
			"rdf/xml", "Resource Description Format (RDF)", "RDF/XML", null,
			new String[] { "rdf", "rdf.xml", "owl", "rdfs.xml", "owl.xml" },
			"application/rdf+xml", 1.0,
			"Defined in http://www.w3.org/TR/rdf-syntax-grammar/");

	public static final String RDFS_LABEL = _RDFS_NS_EXPANSION + "label";
	public static final String RDFS_SUBCLASSOF = _RDFS_NS_EXPANSION
			+ "subClassOf";
	public static final String RDFS_SUBPROPERTYOF = _RDFS_NS_EXPANSION
			+ "subPropertyOf";
	public static final String XSD_STRING = _XSD_NS_EXPANSION + "string";

	// must run after the file formats above are initialised
	static {
		init();
	}

	/**
	 * Exact, case-sensitive match on "rdf/xml" or "ntriples"; a null format throws
	 * NullPointerException.
	 */
	public static boolean isRdfFormat(String format) {
		return format.equals(FILEFORMAT_RDF_XML.getFormatName())
				|| format.equals(FILEFORMAT_RDF_NTRIPLES.getFormatName());
	}

	/**
	 * Abbreviates the uri with the namespace map, using ':' as separator.
	 * 
	 * @param uri
	 * @param namespaceMap
	 * @return the prefixed uri or the given uri if no prefix matches
	 */
	protected static String toKgifId(String uri,
			Map<String, String> namespaceMap) {
		String prefixedUri = ItemSets.abbreviate(uri, namespaceMap, ":");
		if (prefixedUri == null) {
			return uri;
		} else {
			return prefixedUri;
		}
	}

	/**
	 * @param fullUri
	 *            given
	 * @param nsMap
	 *            namespace map
	 * @return the {@link XId} encoded from the abbreviated uri, or from the
	 *         full uri if no prefix matches
	 */
	public static XId toXidFromFullUri(String fullUri,
			Map<String, String> nsMap) {
		// Uses '-' where toKgifId uses ':', so ids from the two methods are not interchangeable.
		String shortUri = ItemSets.abbreviate(fullUri, nsMap, "-");
		if (shortUri == null) {
			// no prefix defined: encode the full uri
			return XidCodec.encodeAsXId(fullUri, 100);
		} else {
			// if we have a prefix, we encode
			return XidCodec.encodeAsXId(shortUri, 100);
		}
	}

}
