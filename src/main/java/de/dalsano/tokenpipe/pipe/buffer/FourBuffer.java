/*
 * Collects the characters of an inline tag in four segments in order: plain text, the opening
 * marker, the text inside the tag, and the closing marker. A caller feeds code points into the
 * right segment and uses the match checks to decide whether the markers still fit a known pattern.
 * When the tag is complete, fireTokens emits Content, Start, Content and End tokens and clears
 * everything. When it cannot complete, the discard methods fold the marker and tag text back into
 * plain content, so no input character is lost. The asserts only hold the segment order when
 * assertions are enabled.
 */
package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Token;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Buffers plain content, an opening tag marker, tag content and a closing tag
 * marker until they can be fired as tokens or folded back into plain content.
 */
public class FourBuffer {

    private static final Logger log = LoggerFactory.getLogger(FourBuffer.class);

    private final StringBuffer closeTag = new StringBuffer();
    private final String debugName;
    private final StringBuffer openTag = new StringBuffer();
    private final StringBuffer plainContent = new StringBuffer();

    private final StringBuffer tagContent = new StringBuffer();

    public FourBuffer(String debugName) {
        this.debugName = debugName;
    }

    public void appendCloseTagMarker(int codePoint) {
        // A close marker is only meaningful once an open marker exists.
        assert this.openTag.length() > 0;
        this.closeTag.appendCodePoint(codePoint);
    }

    public void appendOpenTagMarker(int codePoint) {
        this.openTag.appendCodePoint(codePoint);
    }

    public void appendPlainContent(int codePoint) {
        // Plain content may only grow while no tag has begun; once a tag opens, text must go
        // through the discard methods.
        assert this.openTag.length() == 0 : "cannot append plain content, tag is already open('"
                + this.openTag + "')";
        assert this.tagContent.length() == 0;
        assert this.closeTag.length() == 0;
        this.plainContent.appendCodePoint(codePoint);
    }

    public void appendTagContent(int codePoint) {
        assert canGetTagContent() : "cannot append tagContent before tag is open";
        this.tagContent.appendCodePoint(codePoint);
    }

    public boolean canGetTagContent() {
        return this.openTag.length() > 0;
    }

    /**
     * 
     * @param s
     * @return true if s matches the current closing tag, or could match, once
     *         more content is appended. In case no closing tokens have been
     *         received yet, returns true.
     */
    public boolean closeTagCanMatch(String s) {
        // Prefix test: with closeTag "*" and s "**" it returns true, with closeTag "*x" it returns
        // false.
        if(this.closeTag.length() == 0)
            return true;
        return s.startsWith(this.closeTag.toString());
    }

    public boolean closeTagMatches(String s) {
        return s.equals(this.closeTag.toString());
    }

    /**
     * Turns the whole tag into plain text first, so the asserts in appendPlainContent hold.
     */
    public void discardTagAndAppend(int codePoint) {
        foldTagBackAsPlainContent();
        appendPlainContent(codePoint);
    }

    /**
     * After folding, everything buffered is plain, so at most one Content token is fired; the
     * plain buffer is left filled afterwards.
     */
    public void discardTagAndFireRemainder(ITokenStream stream, String plainType) {
        foldTagBackAsPlainContent();
        if(this.plainContent.length() > 0) {
            stream.fireToken(Token.create(IToken.Kind.Content, plainType,
                    this.plainContent.toString()));
        }
    }

    /**
     * The Start and End tokens are fired even when the markers are empty, while empty text
     * segments produce no Content token.
     */
    public void fireTokens(ITokenStream stream, String plainType, String tagType) {
        if(this.plainContent.length() > 0) {
            stream.fireToken(Token.create(IToken.Kind.Content, plainType,
                    this.plainContent.toString()));
        }
        stream.fireToken(Token.create(IToken.Kind.Start, tagType, this.openTag
                .toString()));
        if(this.tagContent.length() > 0) {
            stream.fireToken(Token.create(IToken.Kind.Content, tagType,
                    this.tagContent.toString()));
        }
        stream.fireToken(Token.create(IToken.Kind.End, tagType, this.closeTag
                .toString()));
        // clear
        this.plainContent.setLength(0);
        this.openTag.setLength(0);
        this.tagContent.setLength(0);
        this.closeTag.setLength(0);
    }

    /**
     * Appends open marker, tag text and close marker in that order, keeping the original character
     * order.
     */
    private void foldTagBackAsPlainContent() {
        if(this.openTag.length() > 0) {
            this.plainContent.append(this.openTag);
            this.openTag.setLength(0);
        }
        if(this.tagContent.length() > 0) {
            this.plainContent.append(this.tagContent);
            this.tagContent.setLength(0);
        }
        if(this.closeTag.length() > 0) {
            this.plainContent.append(this.closeTag);
            this.closeTag.setLength(0);
        }
    }

    /**
     * Returns the live buffer, so edits by the caller change this tag's opening marker directly.
     */
    public StringBuffer getOpenTagBuffer() {
        return this.openTag;
    }

    public boolean isClosingTag() {
        boolean isClosing = this.closeTag.length() > 0;
        assert !isClosing || this.openTag.length() > 0;
        return isClosing;
    }

    public boolean isOpeningTag() {
        // True only between receiving the opening marker and the first character of tag text.
        return this.openTag.length() > 0 && this.tagContent.length() == 0;
    }

    /**
     * 
     * @param s
     * @return true if s matches the current opening tag, or could match, once
     *         more content is appended. In case no opening tokens have been
     *         received yet, returns true.
     */
    public boolean openTagCanMatch(String s) {
        if(this.openTag.length() == 0)
            return true;
        return s.startsWith(this.openTag.toString());
    }

    public boolean openTagMatches(String s) {
        return s.equals(this.openTag.toString());
    }

    // ==== tools ====

    @Override
    public String toString() {
        return "debugName=" + this.debugName + "\n" //
                + ".plainContent ='" + this.plainContent + "'\n" //
                + ".openTag      ='" + this.openTag + "'\n" //
                + ".tagContent   ='" + this.tagContent + "'\n" //
                + ".closeTag     ='" + this.closeTag + '\'';
    }

    /**
     * Treats a partial close marker as ordinary tag text: with tagContent "ab", closeTag "*" and
     * code point 'c', tagContent becomes "ab*c".
     */
    public void disardCloseTagAndAppend(int codePoint) {
        this.tagContent.append(this.closeTag.toString());
        this.closeTag.setLength(0);
        appendTagContent(codePoint);
    }

}
