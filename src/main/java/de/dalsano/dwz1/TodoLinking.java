package de.dalsano.dwz1;

/**
 * <pre>
 * TODO PRIO2 links should get some look that shows their state:
 * 
 * * link to unknown page
 * * link to existing page
 * * href
 * * external link
 * * show 301 redirect state
 * * menu to select page
 * </pre>
 */
public interface TodoLinking {

}
