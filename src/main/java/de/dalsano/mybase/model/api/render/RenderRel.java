/*
 * A relation entry in the related-items tree, holding its label and a list of target entries
 * filled by RelatedItems. The same id can appear once inverse and once not, so equals compares id
 * and inverse flag while hashCode uses the id alone, which keeps equal entries on equal hashes.
 */
package de.dalsano.mybase.model.api.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xydra.base.XId;

public class RenderRel extends RenderThing {
	public List<RenderTarget> targets = new ArrayList<>();
	private final boolean inverse;

	public List<RenderTarget> getTargets() {
		return this.targets;
	}

	public boolean isInverse() {
		return this.inverse;
	}

	public RenderRel(XId relId, String content, boolean infd, boolean inverse) {
		super(relId, content, infd);
		this.inverse = inverse;
	}

	public void sort() {
		Collections.sort(this.targets);
	}

	@Override
	public int compareTo(RenderThing o) {
		int c = this.content.compareTo(o.content);
		if (c != 0) {
			return c;
		}
		if (o instanceof RenderRel) {
			// On equal labels inverse maps to 0 and non-inverse to 1, so inverse against
			// non-inverse gives 0 - 1 = -1 and sorts first; against a non-relation a tie stays 0.
			int thisi = this.inverse ? 0 : 1;
			int otheri = ((RenderRel) o).inverse ? 0 : 1;
			return thisi - otheri;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RenderRel && ((RenderRel) other).id.equals(this.id) && ((RenderRel) other).inverse == this.inverse;
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[" + this.id + "] '" + this.content + "' infd?" + this.infd + " inverse?" + this.inverse);
		for (RenderTarget renderTarget : this.targets) {
			b.append("\n * ");
			b.append(renderTarget);
		}
		return b.toString();
	}

}
