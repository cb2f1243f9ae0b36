/*
 * Forwards every token unchanged through onToken and writes an info log line for each token, each
 * content-token boundary, the document start and end, and each exception. Codepoints are neither
 * logged nor forwarded.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A pipe that does nothing but log its input and output. Place in a pipe chain
 * to debug.
 */
public class DebugTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(DebugTokenPipe.class);

	@Override
	public String[] producedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public String[] consumedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public String getLabel() {
		return "DEBUG";
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
		log.info("BEFORE CONTENT TOKEN " + token.toString(100, false));
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		log.info("AFTER CONTENT TOKEN " + token.toString(100, false));
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		log.info("ON TOKEN " + token.toString(100, false));
		// Forwarding after logging keeps the pipe transparent in a chain; without this call tokens
		// would stop here.
		stream.fireToken(token);
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {
	}

	@Override
	public void onBeforeDocument() {
		log.info("BEFORE DOCUMENT");
	}

	@Override
	public void onAfterDocument() {
		log.info("AFTER DOCUMENT");
	}

	@Override
	public void onException(Throwable e) {
		// The throwable is passed to the logger so its stack trace is logged; it is not rethrown.
		log.info("EXCEPTION", e);
	}

}
