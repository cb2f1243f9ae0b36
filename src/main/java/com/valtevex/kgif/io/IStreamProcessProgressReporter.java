/*
 * Receives progress messages as text while a stream is processed.
 */
package com.valtevex.kgif.io;

public interface IStreamProcessProgressReporter {

    void reportProgress(String string);
}
