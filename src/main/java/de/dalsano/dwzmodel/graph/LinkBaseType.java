/*
 * Tells whether a link is backed by an inferred triple or by a reified statement.
 */
package de.dalsano.dwzmodel.graph;

public enum LinkBaseType {
	InferredTriple, Statement
}
