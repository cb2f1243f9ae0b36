/*
 * Gives read access to an object's renderable content.
 */
package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

public interface IHasContent {

	public CBrowserRenderableContent getContent();

}
