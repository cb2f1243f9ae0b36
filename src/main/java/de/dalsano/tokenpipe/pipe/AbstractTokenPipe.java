package de.dalsano.tokenpipe.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

/**
 * Every callback is a no-op by default, so subclasses override only the events they need.
 */
public abstract class AbstractTokenPipe implements ITokenPipe {

    @Override
    abstract public String getLabel(); // force to be defined in subclass

    /**
     * Pipes with equal labels share a hash code, yet equality stays identity-based.
     */
    @Override
    public int hashCode() {
        // hashCode is based on the label while equals is not overridden
        return getLabel().hashCode();
    }

    @Override
    public void onAfterContentToken(ITokenStream stream, IToken token) {
        // nop
    }

    @Override
    public void onAfterDocument() {
        // nop
    }

    @Override
    public void onBeforeContentToken(ITokenStream stream, IToken token) {
        // nop
    }

    @Override
    public void onBeforeDocument() {
        // nop
    }

    @Override
    public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {
        // nop
    }

    @Override
    public void onException(Throwable t) {
        // nop
    }

    @Override
    public void onToken(ITokenStream stream, IToken token) {
        // nop
    }

}
