/*
 * Declares an empty public class, with no fields, constructors or methods yet.
 */
package de.dalsano.dwz1.pcgui;

public class PcGui {

}
