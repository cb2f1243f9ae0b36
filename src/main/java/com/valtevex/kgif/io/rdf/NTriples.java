package com.valtevex.kgif.io.rdf;

import org.openrdf.model.Literal;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.rio.ntriples.NTriplesUtil;

/**
 * Literals in N-Triples syntax, e.g. {@code "chat"@fr}, as stored in KGIF metadata; hands on to
 * Sesame's {@link NTriplesUtil}.
 */
public class NTriples {

	public static String toNTriplesLiteral(final Literal literal) {
		return NTriplesUtil.toNTriplesString(literal);
	}

	/**
	 * @throws IllegalArgumentException if the string is no N-Triples literal
	 */
	public static Literal fromNTriplesLiteral(final String nTriplesLiteral) {
		// The literal comes from the shared ValueFactoryImpl instance. For example "chat"@fr gives
		// label chat and language fr.
		return NTriplesUtil.parseLiteral(nTriplesLiteral, ValueFactoryImpl.getInstance());
	}

}
