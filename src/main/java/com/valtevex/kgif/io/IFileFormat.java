package com.valtevex.kgif.io;

/**
 * FileFormat equality and hashing use getFormatName alone, so names must be unique among
 * registered formats.
 */
public interface IFileFormat {

    /**
     * @return The Content-Type, e.g. 'application/xml+atom', 'application/xml+nested'.
     */
    String getContentType();

    /**
     * @return possible extensions of this file format, WITHOUT A DOT. These are only hints and may
     *         be empty.
     */
    String[] getExtensions();

    /**
     * @return [Not Null] A unique technical name
     */
    String getFormatName();

    /**
     * @return A user-readable label
     */
    String getFormatLabel();

    /**
     * @return a URL pointing to possible help on this format
     */
    String getHelp();

    /**
     * @return A user-readable label, like 'Binary' for all binary formats, or 'XML' for all XML
     *         formats
     */
    String getSyntaxLabel();
}
