/*
 * A target item shown under a relation, with id, label and inferred flag; toString gives the
 * one-line form RenderRel.toString lists under its relation.
 */
package de.dalsano.mybase.model.api.render;

import org.xydra.base.XId;

public class RenderTarget extends RenderThing {

	public RenderTarget(XId id, String content, boolean infd) {
		super(id, content, infd);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[" + this.id + "] '" + this.content + "' infd?" + this.infd);
		return b.toString();
	}

}
