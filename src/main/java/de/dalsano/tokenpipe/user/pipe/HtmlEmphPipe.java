/*
 * Translates "emph" tokens, which carry emphDelta and emphLevel, into start and end tokens of "em"
 * (weight 1) and "strong" (weight 2). The opened start tokens are kept on a stack, so end tokens
 * are fired in reverse order of opening. "document" tokens pass through, and at the document end
 * any emphasis still open is closed before the end token is forwarded. currentEmphLevel is the
 * summed weight of the open tags, so it returns to 0 once every tag is closed, which
 * onAfterDocument asserts.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import java.util.Stack;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Converts "emph" to "em" and "strong".
 */
public class HtmlEmphPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(HtmlEmphPipe.class);

	/**
	 * Sum of the weights of the open tags: em counts 1, strong counts 2.
	 */
	private int currentEmphLevel;
	/**
	 * Start tokens of the open tags, innermost on top.
	 */
	private Stack<IToken> openEmphs;

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "emph", "document" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "em", "strong", "document" };
	}

	@Override
	public String getLabel() {
		return "htmlEmph";
	}

	@Override
	public void onBeforeDocument() {
		this.currentEmphLevel = 0;
		this.openEmphs = new Stack<IToken>();
	}

	@Override
	public void onAfterDocument() {
		assert this.currentEmphLevel == 0 : "currentEmphLevel=" + this.currentEmphLevel;
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		if(token.getType().equals("document")) {
			if(token.isEnd()) {
				// end document
				if(this.currentEmphLevel > 0) {
					// at least 1 open emphasis at end of document
					assert !this.openEmphs.isEmpty();
					// close
					closeAllOpenTags(stream);
				}
				assert this.currentEmphLevel == 0;
			}
			stream.fireToken(token);
		} else {
			assert token.getType().equals("emph");
			// Both attributes must be present in the token context. In this pipe, emphLevel is
			// used only in the error message of realizeDeltaEmph.
			int emphDelta = token.getContextAsInt("emphDelta");
			assert emphDelta >= -3 : "emphDelta=" + emphDelta;
			assert emphDelta <= 3 : "emphDelta=" + emphDelta;
			int emphLevel = token.getContextAsInt("emphLevel");
			assert emphLevel >= 0;
			assert emphLevel <= 3;

			realizeDeltaEmph(stream, token, emphDelta, emphLevel);
		}
	}

	private void closeAllOpenTags(ITokenStream stream) {
		while(!this.openEmphs.isEmpty()) {
			closeLastOpenenedTag(stream);
		}
	}

	/**
	 * Pops the innermost start token, fires its end token and returns the negative weight (-1 for
	 * em, -2 for strong), so callers can count down a requested delta.
	 */
	private int closeLastOpenenedTag(ITokenStream stream) {
		// reduce emph level
		IToken t = this.openEmphs.pop();
		assert t.getType() == "em" || t.getType() == "strong";
		IToken endToken = Pipes.endToken(t, new Pair<String, String>("trace", "ot-1"));
		stream.fireToken(endToken);
		int delta = t.getType() == "em" ? -1 : -2;
		this.currentEmphLevel += delta;
		return delta;
	}

	private void realizeDeltaEmph(ITokenStream stream, IToken token, final int deltaEmph, final int emphLevel) {
		assert deltaEmph >= -3 : "deltaEmph=" + deltaEmph;
		assert deltaEmph <= 3 : "deltaEmph=" + deltaEmph;
		assert emphLevel >= 0;
		assert emphLevel <= 3;

		if(deltaEmph > 0) {
			// emph token
			switch(deltaEmph) {
			case 1: {
				IToken t = Pipes.startToken("em", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t);
				stream.fireToken(t);
				this.currentEmphLevel += 1;
				break;
			}
			case 2: {
				IToken t = Pipes.startToken("strong", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t);
				stream.fireToken(t);
				this.currentEmphLevel += 2;
				break;
			}
			case 3: {
				IToken t = Pipes.startToken("em", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t);
				stream.fireToken(t);
				t = Pipes.startToken("strong", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t);
				stream.fireToken(t);
				this.currentEmphLevel += 3;
				break;
			}
			}
		}
		// negative delta: close open tags until it is used up
		int remainingDeltaEmph = deltaEmph;
		while(remainingDeltaEmph < 0 && !this.openEmphs.isEmpty()) {
			int delta = closeLastOpenenedTag(stream);
			remainingDeltaEmph -= delta;
		}
		// If the stack empties before the delta is used up, an AssertionError is thrown even when
		// assertions are disabled.
		if(remainingDeltaEmph < 0) {
			assert this.openEmphs.isEmpty();
			throw new AssertionError("Could not de-emph (remainingDeltaEmph=" + remainingDeltaEmph + ",emphLevel=" + emphLevel + ") token=" + token);
		}
	}

}
