/*
 * Fills a shared set with the RDF datatype URIs listed by KgifIO and registers content types for
 * rdf:HTML and rdf:XMLLiteral with ContentTypes. registerContentTypes runs init again. Because the
 * target is a set, the repeated entries change nothing.
 */
package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.v1_1_0.KgifIO;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.content.AnyUriContentType;
import de.dalsano.cmodel.content.ContentTypes;

import java.util.Set;

public class KgifContentTypes {

	public static final Set<String> RECOMMENDED_RDF_DATATYPES = Sets.newHashSet();

	static {
		init();
	}

	private static void init() {
		RECOMMENDED_RDF_DATATYPES.addAll(KgifIO.RDF11_RECOMMENDED_XSD_TYPES);
		RECOMMENDED_RDF_DATATYPES.addAll(KgifIO.RDF11_ADDITIONAL_DATATYPES);
	}

	public static void registerContentTypes() {

		init();

		// concept and additional content types
		AnyUriContentType rdfHtml = new AnyUriContentType("http://www.w3.org/1999/02/22-rdf-syntax-ns#HTML", true);
		ContentTypes.registerContentType(rdfHtml);
		AnyUriContentType rdfXMLLiteral = new AnyUriContentType("http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral", true);
		ContentTypes.registerContentType(rdfXMLLiteral);

		// This loop only runs when assertions are enabled. It passes only if every datatype URI
		// already has a content type, and only the two types above are registered here.
		for (String uri : RECOMMENDED_RDF_DATATYPES) {
			// assert content type exists
			assert ContentTypes.getContentType(uri) != null;
		}
	}

}
