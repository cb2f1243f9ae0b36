/*
 * Wraps one ITokenPipe as a layer of the stack. onToken hands the types the pipe consumes to it,
 * and the pipe sends new tokens up through fireToken on its stream. Every other token goes
 * unchanged to the upper sink. When the sandbox setting is on, a TokenPipeSandbox sits in front of
 * the pipe and records the traffic. Document start runs this layer before the upper ones, document
 * end runs the upper ones first, and failures are reported to the upper sink's onException before
 * being rethrown.
 */
package de.dalsano.tokenpipe.impl;

import de.dalsano.tokenpipe.IHasUpperTokenSink;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenSink;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.ParseException;

import java.util.Arrays;

import org.xydra.annotations.Setting;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

@RequireConf("parser-tokenSandbox")
public final class TokenPipeDriver extends AbstractTokenStream implements ITokenStream, ITokenSink,
        IHasUpperTokenSink {

	/**
	 * Read once when the class loads, so a later change to the setting has no effect on drivers in
	 * the same JVM.
	 */
	@Setting("token pipe sandbox mode")
	private static final boolean DEBUG = Env.get().conf().getBoolean("parser-tokenSandbox");
	private static final Logger log = LoggerFactory.getLogger(TokenPipeDriver.class);

	/**
	 * Every token reaches onToken. A content token is then framed by before/after calls, with one
	 * call per code point and its char index in between. The index steps by Character.charCount,
	 * so for "a" followed by a supplementary character the calls get indices 0 and 1, and the loop
	 * stops at 3.
	 */
	public static void sendTokenToPipe(ITokenStream stream, IToken token, ITokenPipe pipe) {
		pipe.onToken(stream, token);
		if(token.isContent()) {
			pipe.onBeforeContentToken(stream, token);
			// also send each codepoint
			for(int i = 0; i < token.length(); i += Character.charCount(token.getChars().codePointAt(i))) {
				int c = token.getChars().codePointAt(i);
				pipe.onContentCodepoint(stream, c, i, token);
			}
			pipe.onAfterContentToken(stream, token);
		}
	}

	/**
	 * Set just before the pipe runs, so that fireToken can tell a re-fired input token from a
	 * newly created one.
	 */
	private IToken lastProcessedToken;
	private ITokenPipe pipe;
	/**
	 * Caches the consumed types per pipe label. The cache is filled on the first lookup, in
	 * processes.
	 */
	private final IMapSetIndex<String, String> pipe2processedTokenTypes = new SerializableMapSetIndex<String, String>(
	        new SmallEntrySetFactory());
	// index of this layer in the stack
	private final int position;
	private TokenPipeSandbox sandbox = null;
	private ITokenStream stream;
	private long totalTimeSpent = 0;
	private ITokenSink upperTokenSink;
	// information on the document being parsed
	private Object parseContext;

	/**
	 * In sandbox mode the sandbox is both the pipe being called and the stream the pipe fires
	 * into. Otherwise the driver passes itself as the stream.
	 */
	public TokenPipeDriver(ITokenPipe tokenPipe, int position) {
		assert tokenPipe != null;
		this.position = position;
		if(DEBUG) {
			this.sandbox = new TokenPipeSandbox(tokenPipe, this, position);
			this.pipe = this.sandbox;
			this.stream = this.sandbox;
		} else {
			this.pipe = tokenPipe;
			this.stream = this;
		}
	}

	@Override
	public String[] consumedTokenTypes() {
		return this.pipe.consumedTokenTypes();
	}

	@Override
	public void debug(String msg) {
		if(this.sandbox != null) {
			this.sandbox.debug(msg);
		}
	}

	public void dumpHistory() {
		dumpStats();
		if(this.sandbox != null) {
			this.sandbox.dumpHistory();
		}
	}

	public void dumpStats() {
		// Nanoseconds become milliseconds by integer division, so 2,500,000 ns prints as 2 ms.
		long total = this.totalTimeSpent / 1000000;
		System.out.println("Total time spent in layer [" + this.position + "] = " + "" + total + " ms"
		        + " '" + getLabel() + "' ");
	}

	/**
	 * This is only an assert, so it is checked only when assertions are enabled.
	 */
	public final static void assertTokenType(ITokenPipe pipe, String tokenType) {
		// consistency check: all tokens that this layer fires must
		// be listed in producedTokenTypes()
		assert Arrays.asList(pipe.producedTokenTypes()).contains(tokenType) : "TokenType '" + tokenType
		        + "' produced by [" + pipe.getLabel() + "] but not listed in meta-data";
	}

	@Override
	public void fireToken(IToken token) {
		// Order matters: the type check comes first, then the start/end bookkeeping, which can
		// throw on a mismatched End, then the source link, the recording and the forwarding.
		assertTokenType(this.pipe, token.getType());
		super.fireToken(token);
		// The comparison is by identity. A token passed through unchanged is the processed token
		// itself and gets no source.
		if(this.lastProcessedToken != token) {
			// this is a newly created token
			token.setSource(this.lastProcessedToken);
		}
		if(this.sandbox != null) {
			this.sandbox.recordToken(token, "fire");
		}
		try {
			this.getUpperTokenSink().onToken(token);
		} catch(Exception | Error e) {
			this.getUpperTokenSink().onException(e);
			throw e;
		}
	}

	@Override
	public String getLabel() {
		return this.pipe.getLabel();
	}

	@Override
	public ITokenSink getUpperTokenSink() {
		return this.upperTokenSink;
	}

	@Override
	public void onAfterDocument() {
		// Reverses the order used at document start, so the upper layers finish before this
		// layer's pipe.
		try {
			// on the way out, notify the upper sinks first
			this.getUpperTokenSink().onAfterDocument();
		} catch(Exception | Error e) {
			this.getUpperTokenSink().onException(e);
			throw e;
		}
		// and then the pipe of this layer
		this.pipe.onAfterDocument();
	}

	@Override
	public void onBeforeDocument() {
		// we reset the start token stack on parse start
		super.onBeforeDocument();
		// This layer's pipe is set up before the upper sinks, so layers initialise bottom-up.
		this.pipe.onBeforeDocument();
		try {
			this.getUpperTokenSink().onBeforeDocument();
		} catch(Exception | Error e) {
			this.getUpperTokenSink().onException(e);
			throw e;
		}
	}

	@Override
	public void onException(Throwable e) {
		// The failure is passed up the chain, so every layer above and the final sink see it.
		this.pipe.onException(e);
		this.getUpperTokenSink().onException(e);
	}

	@Override
	public void onToken(IToken token) throws ParseException {
		// let pipe process this token and (if processed) callback to
		// fireToken()
		if(processes(this.pipe, token)) {
			// remembered so that fired tokens can refer to it as their source
			this.lastProcessedToken = token;
			try {
				long start = System.nanoTime();
				sendTokenToPipe(this.stream, token, this.pipe);
				long stop = System.nanoTime();
				long delta = stop - start;
				this.totalTimeSpent += delta;
			} catch(Exception e) {
				// with callback, we can at least record relating document
				// position and zoom into exception
				this.getUpperTokenSink().onException(e);
				throw e;
			}
		} else {
			// Types the pipe does not consume go up unchanged, so each layer sees only its
			// consumed types plus whatever it forwards.
			if(this.sandbox != null) {
				/*
				 * record passed-through token for debugging
				 */
				this.sandbox.ignoreAndPassThrough(token);
			}
			this.getUpperTokenSink().onToken(token);
		}
	}

	/**
	 * On the first call the lookup finds nothing, so each consumed type is indexed under the
	 * pipe's label and the lookup is repeated.
	 */
	private boolean processes(ITokenPipe pipe, IToken token) {
		IEntrySet<String> set = this.pipe2processedTokenTypes.lookup(pipe.getLabel());
		if(set == null) {
			for(String processedTokenType : pipe.consumedTokenTypes()) {
				this.pipe2processedTokenTypes.index(pipe.getLabel(), processedTokenType);
			}
			set = this.pipe2processedTokenTypes.lookup(pipe.getLabel());
			assert set != null;
		}
		return set.contains(token.getType());
	}

	@Override
	public String[] producedTokenTypes() {
		return this.pipe.producedTokenTypes();
	}

	@Override
	public void setUpperTokenSink(ITokenSink upperTokenSink) {
		this.upperTokenSink = upperTokenSink;
	}

	@Override
	public String toString() {
		return "TokenPipeDriver on " + this.pipe.getLabel();
	}

	@Override
	public Object getParseContext() {
		return this.parseContext;
	}

	@Override
	public void setParseContext(Object parseContext) {
		this.parseContext = parseContext;
		if(this.sandbox != null) {
			this.sandbox.setParseContext(parseContext);
		}
		this.getUpperTokenSink().setParseContext(parseContext);
	}
}
