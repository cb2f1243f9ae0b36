/*
 * Distinguishes links from nodes as kinds of visual element.
 */
package de.dalsano.dwzmodel.graph;

public enum VisualType {
	Link,
	Node;
}
