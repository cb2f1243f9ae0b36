/*
 * Turns a found link into output: fireLink emits a LINK content token whose characters are the
 * link text and whose attributes give the target, cause, type and item-creation flag, then informs
 * an optional listener. DummyLinkToHtmlTranslator renders a link as a simple HTML anchor with
 * escaped target and text.
 */
package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.user.pipe.TokenDefs;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;

import org.xydra.base.XId;
import org.xydra.index.query.Pair;

public class LinkTool {

	public static class DummyLinkToHtmlTranslator implements ILinkToHtmlTranslator {

		@Override
		public String createLink(String linkTarget, XId linkTargetId,
				String linkText, LinkType linkType, ILinkListener.LinkCause linkCause,
				boolean createItems, boolean generateHtml, String creationSource) {
			StringBuilder b = new StringBuilder();
			b.append("<a");
			// A target name wins over the id: name 'Foo' gives href='?target=Foo', and only
			// without a name is the id used as '?id=' plus the id.
			b.append(" href='"
					+ escapeHtml(linkTarget != null ? "?target=" + linkTarget : "?id="
							+ linkTargetId) + "'");
			// linkCause must be non-null, or name() throws NullPointerException.
			b.append(" class='" + linkCause.name() + "'");
			b.append(">");
			b.append(escapeHtml(linkText));
			b.append("</a>");
			return b.toString();
		}

		/**
		 * Escapes the five characters &, <, >, double quote and single quote; null passes through
		 * as null, which append then writes as the text 'null'.
		 */
		private static String escapeHtml(String s) {
			if (s == null) {
				return null;
			}
			StringBuilder out = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&':
					out.append("&amp;");
					break;
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '"':
					out.append("&quot;");
					break;
				case '\'':
					out.append("&#39;");
					break;
				default:
					out.append(c);
				}
			}
			return out.toString();
		}

	}

	@SuppressWarnings("unchecked")
	public static void fireLink(ITokenStream stream, LinkInfo linkInfo,
			boolean createItem, ILinkListener optionalLinkListener,
			Object parseContext) {
		assert linkInfo.getLinkText() != null;
		assert linkInfo.getLinkCause() != null;
		assert linkInfo.getLinkTargetName() != null
				|| linkInfo.getLinkTargetId() != null;

		// Here the id is preferred: the name is used only when no id is set, and the asserts above
		// require at least one of them.
		Pair<String, String> nameOrIdPair = linkInfo.getLinkTargetId() == null ? new Pair<String, String>(
				TokenDefs.LINK_TARGET_NAME, linkInfo.getLinkTargetName())
				: new Pair<String, String>(TokenDefs.LINK_TARGET_ID, linkInfo
						.getLinkTargetId().toString());

		Pair<String, String>[] pairs = new Pair[] {
				nameOrIdPair,
				new Pair<String, String>(TokenDefs.LINK_CAUSE, linkInfo
						.getLinkCause().name()),
				new Pair<String, String>(TokenDefs.LINK_TYPE, linkInfo
						.getLinkType().name()),
				new Pair<String, String>(TokenDefs.LINK_CREATE_ITEMS, ""
						+ createItem) };
		stream.fireToken(Pipes.token(IToken.Kind.Content, TokenDefs.LINK,
				linkInfo.getLinkText(), pairs));

		// The listener event follows the token and carries the same link data plus the parse
		// context.
		if (optionalLinkListener != null) {
			optionalLinkListener.onLink(linkInfo.getLinkTargetName(),
					linkInfo.getLinkTargetId(), linkInfo.getLinkText(),
					linkInfo.getLinkCause(), createItem, parseContext);
		}
	}
}
