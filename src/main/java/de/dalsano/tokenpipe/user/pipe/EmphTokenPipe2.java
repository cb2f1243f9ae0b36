/*
 * Scans the codepoints of "inline" content tokens for runs of '*' or '_' and turns them into
 * "emph" start and end tokens that carry emphLevel and emphDelta attributes. onContentCodepoint
 * holds markers in the look-back buffer and counts them. The next other codepoint calls
 * maybeFireEmphTokensToBuffer, which emits the pending text and decides whether the run opens or
 * closes emphasis. A stack of run lengths pairs closers with openers, and nesting is capped at
 * level 3. At the end of each content token, unclosed emphasis is rolled back to text and the
 * buffered tokens are fired.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.LookBackBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class EmphTokenPipe2 extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(EmphTokenPipe2.class);

	// incoming

	private static final int CHAR_STAR = '*';
	private static final int CHAR_UNDERSCORE = '_';

	// working

	private int markerCount;
	/**
	 * Sum of the run lengths on emphTokens, kept within 0..3 as atts asserts.
	 */
	private int currentEmphLevel;
	/**
	 * Lengths of the open runs, innermost on top. A run closes only the top entry, and only when
	 * its length is equal to it.
	 */
	private Stack<Integer> emphTokens;
	private LookBackBuffer lookBackBuffer;

	@Override
	public String getLabel() {
		return "emph";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "inline", "emph" };
	}

	@Override
	public void onBeforeDocument() {
		this.markerCount = 0;
		this.currentEmphLevel = 0;
		this.emphTokens = new Stack<Integer>();
		this.lookBackBuffer = new LookBackBuffer(getLabel(), new TokenBuffer(getLabel()));
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		assert token.getType().equals("inline");
		// A run at the very end of the token, as in "a**", has no following codepoint to trigger
		// evaluation, so it is evaluated here first.
		maybeFireEmphTokensToBuffer(false);

		// emphasis still open at the end of the token is rolled back
		if(this.currentEmphLevel > 0) {
			// rollback
			this.lookBackBuffer.giveUpTokensAndTreatAsContent();
			this.emphTokens.clear();
			this.currentEmphLevel = 0;
		}

		this.lookBackBuffer.fireCurrentContentToBuffer("inline", atts(this.currentEmphLevel, 0));
		this.lookBackBuffer.flushTokenBufferAndFireTokens(stream);
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {

		if(codepoint == CHAR_STAR || codepoint == CHAR_UNDERSCORE) {
			// Markers wait in look-back so they can later become a start or end token, or be given
			// back as text. Both characters count into the same run, so "*_" counts as 2.
			this.lookBackBuffer.lookBack(codepoint);
			this.markerCount++;
		} else {
			// flush marker tokens into buffer
			maybeFireEmphTokensToBuffer(token.getContextAsMap().containsKey("inline-first-child"));

			// continue parsing
			this.lookBackBuffer.continueCurrentToken(codepoint);
		}
	}

	private void maybeFireEmphTokensToBuffer(boolean parsingFirstInlineTokenOfALine) {
		if(this.markerCount == 0) {
			return;
		}

		assert this.markerCount > 0;

		// we have marker+content, e.g. "**a****b"
		if(parsingFirstInlineTokenOfALine) {
			// inline-first-child => add other atts
			Pair<String, String>[] pairs = atts(this.currentEmphLevel, 0);
			List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
			list.addAll(Arrays.asList(pairs));
			list.add(new Pair<String, String>("inline-first-child", "true"));
			pairs = list.toArray(new Pair[list.size()]);

			this.lookBackBuffer.fireCurrentContentToBuffer("inline", pairs);
		} else {
			this.lookBackBuffer.fireCurrentContentToBuffer("inline", atts(this.currentEmphLevel, 0));
		}

		// Example "**a**b": the first run pushes 2 and sets the level to 2; the second run of 2
		// matches the top, pops it and fires an end token with emphDelta -2, leaving level 0. A
		// run of a different length, as in "**a*", does not close anything and tries to open
		// instead.
		if(!this.emphTokens.isEmpty() && this.emphTokens.peek().intValue() == this.markerCount) {
			// end marker => close token, reduce emphasis level
			assert this.currentEmphLevel >= this.markerCount;
			this.emphTokens.pop();
			// The attributes use the level before it is decreased, with a negative delta.
			this.lookBackBuffer.fireLookBackAsEndToBuffer("emph", atts(this.currentEmphLevel, -this.markerCount));
			this.currentEmphLevel -= this.markerCount;
		} else if(this.currentEmphLevel + this.markerCount <= 3) {
			// start marker within max 3 levels of nesting => fire start
			// token, remember marker count

			this.emphTokens.push(this.markerCount);
			this.currentEmphLevel += this.markerCount;
			// The start token carries the level after the increase and a positive delta.
			this.lookBackBuffer.fireLookBackAsStartToBuffer("emph", atts(this.currentEmphLevel, this.markerCount));

		} else {
			// nesting would exceed 3 levels
			// rollback
			this.lookBackBuffer.giveUpTokensAndTreatAsContent();
			this.emphTokens.clear();
			this.currentEmphLevel = 0;

			if(this.markerCount > 3) {
				// 4 or more markers can't be nested, flush
				// into content
				this.lookBackBuffer.flushLookback();
				this.markerCount = 0;
			} else {
				// at most 3 (new) markers
				assert this.currentEmphLevel + this.markerCount <= 3;

				// re-try now with currentEmph = 0 and not
				// inline-first-child
				maybeFireEmphTokensToBuffer(false);
			}
		}
		// The counter is reset on every path, including after the recursive retry, so the next run
		// counts from zero.
		this.markerCount = 0;
	}

	/**
	 * Builds the emphLevel and emphDelta pairs as decimal strings; for example, atts(3, 2) gives
	 * "3" and "2". The delta is positive on start tokens, negative on end tokens and 0 on text
	 * tokens.
	 */
	private static Pair<String, String>[] atts(int emphLevel, int emphDelta) {
		assert emphLevel >= 0 : "emphLevel=" + emphLevel;
		assert emphLevel <= 3 : "emphLevel=" + emphLevel;
		return new Pair[] { new Pair<String, String>("emphLevel", emphLevel + ""), new Pair<String, String>("emphDelta", emphDelta + "") };
	}

}
