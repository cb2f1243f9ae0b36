/*
 * Formats a REST response can take: HTML or JSON.
 */
package de.dalsano.dwz1.webgui;

public enum RestOutput {
	html, json;
}
