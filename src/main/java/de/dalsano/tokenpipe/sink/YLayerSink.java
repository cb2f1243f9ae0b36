/*
 * Forwards each lifecycle call, token, exception and parse context to two sinks, always the active
 * one first and the listener second. The listener therefore sees every event after the active sink
 * has handled it. The label and the declared token types come only from the active sink.
 */
package de.dalsano.tokenpipe.sink;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenSink;

/**
 * A sink that calls two sinks, an active one first and a passive one afterwards.
 * 
 */
public class YLayerSink implements ITokenSink {

	private final ITokenSink active;
	private final ITokenSink listener;

	/**
	 * Neither sink is checked for null, so a null sink fails with a NullPointerException on the
	 * first forwarded call.
	 */
	public YLayerSink(ITokenSink active, ITokenSink listener) {
		this.active = active;
		this.listener = listener;
	}

	@Override
	public String[] consumedTokenTypes() {
		return this.active.consumedTokenTypes();
	}

	@Override
	public String getLabel() {
		return this.active.getLabel();
	}

	@Override
	public void onAfterDocument() {
		this.active.onAfterDocument();
		this.listener.onAfterDocument();
	}

	@Override
	public void onBeforeDocument() {
		this.active.onBeforeDocument();
		this.listener.onBeforeDocument();
	}

	@Override
	public void onException(Throwable e) {
		this.active.onException(e);
		this.listener.onException(e);
	}

	@Override
	public void onToken(IToken token) {
		this.active.onToken(token);
		this.listener.onToken(token);
	}

	@Override
	public String[] producedTokenTypes() {
		return this.active.producedTokenTypes();
	}

	@Override
	public void setParseContext(Object parseContext) {
		this.active.setParseContext(parseContext);
		this.listener.setParseContext(parseContext);
	}

}
