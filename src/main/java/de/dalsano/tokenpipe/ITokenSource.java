package de.dalsano.tokenpipe;

/**
 * The bottom of a token pipe stack.
 */
public interface ITokenSource extends IProvideMetaData, IHasUpperTokenSink {

}
