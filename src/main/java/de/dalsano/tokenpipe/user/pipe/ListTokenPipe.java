package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

/**
 * Renames listItem tokens to li and opens or closes as many ul tokens as
 * needed to reach the data-listLevel of each list item line. After a line
 * that is not a list item, all open lists are closed.
 */
public class ListTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	/**
	 * Fire close-tags until the target list level is reached
	 *
	 * @param stream
	 * @param startListLevel
	 *            - current list level
	 * @param targetListLevel
	 *            - target list level
	 * @return the new list level (convenience)
	 */
	private static int endLists(final ITokenStream stream, final int startListLevel, final int targetListLevel) {
		// Fires one ul end per level above the target; does nothing if already at or below it.
		int c = startListLevel;
		for (; c > targetListLevel; c--) {
			stream.fireToken(Pipes.endToken("ul"));
		}
		return c;
	}

	/**
	 * Fire open-tags until the target list level is reached
	 *
	 * @param stream
	 * @param startListLevel
	 *            - current list level
	 * @param targetListLevel
	 *            - target list level
	 * @return the new list level (convenience)
	 */
	private static int startLists(final ITokenStream stream, final int startListLevel, final int targetListLevel) {
		// Fires one ul start per missing level; does nothing if already at or above it.
		int c = startListLevel;
		for (; c < targetListLevel; c++) {
			stream.fireToken(Pipes.startToken("ul"));
		}
		return c;
	}

	/* nested lists */
	private int currentListLevel;

	@Override
	public String getLabel() {
		return "list";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "line", "listItem", "document" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "line", "ul", "li", "document" };
	}

	@Override
	public void onBeforeDocument() {
		this.currentListLevel = 0;
	}

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		switch (token.getType()) {
			case "line":
				if (token.isStart()) {
					if (token.getContextAsMap().containsKey("data-listLevel")) {
						// start or continue a list
						// note: switch from nested back to top-level list
						final int targetListLevel = token.getContextAsInt("data-listLevel");
						// Closing first lets a shallower item, e.g. level 3 then level 1, close
						// two lists before continuing.
						this.currentListLevel = endLists(stream, this.currentListLevel, targetListLevel);

						// Then opens lists for a deeper item; only one of the two loops can fire
						// for a given target.
						this.currentListLevel = startLists(stream, this.currentListLevel, targetListLevel);
					}
					// The ul tokens go out before the line start, so lists wrap whole lines.
					stream.fireToken(token);

				} else if (token.isEnd()) {
					// finish list
					stream.fireToken(token);
					// Decided from the start token, because the line type was put into the start
					// token's context.
					final boolean listItemLine =
							token.getStartToken().getContextAsString("lineType", "normal").equals("listItem");
					if (!listItemLine) {
						// Any non-list line closes all open lists back to level 0.
						this.currentListLevel = endLists(stream, this.currentListLevel, 0);
					}
				}
				break;
			case "listItem":
				assert token.getKind() != IToken.Kind.Content : "listItems only occur as Start & End";
				switch (token.getKind()) {
					case Content:
						assert false : "listItems only occur as Start & End";
						return;
					case Start:
						stream.fireToken(Pipes.renameToken(token, "li"));
						return;
					case End:
						stream.fireToken(Pipes.renameToken(token, "li"));
						return;
				}
				break;
			case "document":
				// close the lists still open when the last line was a list item
				if (token.isEnd()) {
					this.currentListLevel = endLists(stream, this.currentListLevel, 0);
				}
				stream.fireToken(token);
				break;
			default:
		}
	}
}
