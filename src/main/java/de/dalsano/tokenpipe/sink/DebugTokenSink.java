/*
 * Logs every token it receives, indented by nesting depth. A stack of open Start tokens is used to
 * assert that each End token closes the most recently opened token of the same type. Document
 * start, document end and exceptions are logged as markers, and the sink declares no consumed or
 * produced token types.
 */
package de.dalsano.tokenpipe.sink;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.IToken.Kind;
import de.dalsano.tokenpipe.ITokenSink;

import java.util.Stack;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A {@link ITokenSink} that logs all received tokens.
 * 
 */
public class DebugTokenSink implements ITokenSink {

	private static final Logger log = LoggerFactory
			.getLogger(DebugTokenSink.class);

	private final Stack<IToken> stack = new Stack<IToken>();
	/** After parsing is done, this holds the parsing context, if any. */
	private Object parseContext;

	@Override
	public String[] consumedTokenTypes() {
		return new String[0];
	}

	@Override
	public String getLabel() {
		return "sink";
	}

	@Override
	public void onAfterDocument() {
		log.info("## AFTER DOCUMENT");
	}

	@Override
	public void onBeforeDocument() {
		log.info("## BEFORE DOCUMENT");
	}

	@Override
	public void onException(Throwable e) {
		log.info("## Exception", e);
	}

	/**
	 * Logs a received token.
	 * 
	 * @see ITokenSink#onToken(IToken)
	 */
	@Override
	public void onToken(IToken token) {

		// The push comes before logging and the pop after it, so a Start token and its End token
		// log at the same indent. Content tokens get two extra spaces, so top-level text shows at
		// depth 0 plus two spaces.
		if (token.isStart()) {
			this.stack.push(token);
		}

		log.info(TextTool.indent(this.stack.size(), "  ")
				+ (token.getKind() == Kind.Content ? "  " : "") + "##  "
				+ token.toString(200, false));

		if (token.getKind() == Kind.End) {
			// When assertions are disabled, an End token with no open Start makes Stack.pop throw
			// EmptyStackException.
			assert !this.stack.isEmpty() : "Closing token '" + token.getType() + "' never started."
					+ " Token=" + token.toString(100, false);
			IToken open = null;
			open = this.stack.pop();
			assert open.getType().equals(token.getType()) : "Ending token doesn't match last start token.\nStart: "
					+ open.toString(100, false) + "\nEnd:   " + token.toString(100, false);
		}
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[0];
	}

	@Override
	public void setParseContext(Object parseContext) {
		this.parseContext = parseContext;
	}

}
