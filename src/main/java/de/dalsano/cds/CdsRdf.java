/*
 * Holds the CDS namespace URI as one string constant.
 */
package de.dalsano.cds;

/**
 * The CDS vocabulary
 */
public class CdsRdf {

	public static final String CDS = "http://www.semanticdesktop.org/ontologies/2007/09/01/cds#";

}
