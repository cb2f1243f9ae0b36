/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.jetty;

/**
 * The {@link Jetty} of the desktop app; its docroot is usually a 'jar:' URL of the app's jar or a
 * 'file:' URL of src/main/webapp.
 */
public class DesktopJetty extends Jetty {
}
