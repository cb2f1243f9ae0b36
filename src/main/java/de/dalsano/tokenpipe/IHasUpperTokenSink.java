package de.dalsano.tokenpipe;

/**
 * A layer that passes its output to the sink above it.
 */
public interface IHasUpperTokenSink {

	ITokenSink getUpperTokenSink();

	/**
	 * The stack wiring sets this; the top layer gets the final sink.
	 */
	void setUpperTokenSink(ITokenSink upperTokenSink);

}
