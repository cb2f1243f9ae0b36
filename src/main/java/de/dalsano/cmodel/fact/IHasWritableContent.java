/*
 * Gives access to an object's content in its writable form.
 */
package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;

public interface IHasWritableContent {

	public CWritableBrowserRenderableContent getWritableContent();

}
