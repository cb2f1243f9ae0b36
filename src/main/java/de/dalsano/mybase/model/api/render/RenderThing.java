/*
 * Common base of tree entries holding id, display label and inferred flag; entries sort by label
 * in case-sensitive String order and are equal when their ids are equal.
 */
package de.dalsano.mybase.model.api.render;

import org.xydra.base.XId;

public abstract class RenderThing implements Comparable<RenderThing> {

	public String content;
	public XId id;
	public boolean infd;

	public RenderThing(XId id, String content, boolean infd) {
		this.id = id;
		this.content = content;
		this.infd = infd;
	}

	@Override
	public int compareTo(RenderThing o) {
		return this.content.compareTo(o.content);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RenderThing && ((RenderThing) other).id.equals(this.id);
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

}
