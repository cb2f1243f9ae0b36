/*
 * Creates temporary files for intermediate output, given an extension argument.
 */
package com.valtevex.kgif.io.common;

import java.io.File;

public interface ITempFileProvider {

    File createTempFile(String extension);

}
