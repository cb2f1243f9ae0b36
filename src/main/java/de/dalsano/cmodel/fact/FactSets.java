/*
 * Static helpers that copy every entity from a fact source into a sink. They also render ids,
 * symbols and triples as readable debug strings, looking facts up in a fact index.
 */
package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.texthtml.text.TextTool;

import java.util.Iterator;

import org.xydra.base.XId;

public class FactSets {

	/**
	 * Adds entity by entity through addEntity; the sink is neither cleared nor checked for
	 * duplicates here.
	 */
	public static void copy(CFactSource in, CFactSink output) {
		Iterator<CEntity> it = in.getEntities();
		while (it.hasNext()) {
			CEntity entity = it.next();
			output.addEntity(entity);
		}
	}

	/**
	 * @return toString of the symbol, the id marked as triple for a triple, or
	 *         the plain id if no fact is known
	 */
	public static String toString(CFactIndex in, XId id) {
		CFact fact = in.getFactById(id);
		if (fact == null) {
			return id.toString();
		}
		assert fact != null;
		if (fact instanceof CSymbol) {
			return toString((CSymbol) fact);
		}
		assert fact instanceof CTriple;
		return id.toString() + "[triple]";
	}

	/**
	 * A reference symbol prints in brackets. String content is shortened by
	 * TextTool.toLimitedString with a limit of 100, and other content shows only its type URI.
	 */
	private static String toString(CSymbol s) {
		if (s.isReference()) {
			return "[" + s.toString() + "]";
		} else {
			CBrowserRenderableContent brec = s.getContent();
			if (Contents.isStringContent(brec)) {
				String str = brec.getContentAsString();
				return s.getId().toString() + "='"
						+ TextTool.toLimitedString(str, 100) + "'";
			} else {
				return s.getId().toString() + "[" + brec.getContentTypeUri()
						+ "]";
			}
		}
	}

	public static String toString(CFactIndex in, CTriple t) {
		// Each position is looked up on its own; for example, if p has no fact, the result is
		// (s-text, p-id, o-text) with p's plain id.
		String s = toString(in, t.s());
		String p = toString(in, t.p());
		String o = toString(in, t.o());
		return "(" + s + ", " + p + ", " + o + ")";
	}

}
