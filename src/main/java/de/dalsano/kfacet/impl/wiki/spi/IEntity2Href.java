/*
 * Maps an item id to a view URL, and a search query to a disambiguation URL.
 */
package de.dalsano.kfacet.impl.wiki.spi;

import org.xydra.base.XId;

public interface IEntity2Href {

	String getViewItemUrl(XId itemId);

	String getDisambiguateItemsUrl(String query);

}
