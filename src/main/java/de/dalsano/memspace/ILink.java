/*
 * Names one reference step, by field or array index, for node names.
 */
package de.dalsano.memspace;

interface ILink {

	String name();

}
