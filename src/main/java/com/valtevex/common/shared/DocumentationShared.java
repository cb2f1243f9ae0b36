/*
 * Declares an empty public interface with no methods, constants or nested types.
 */
package com.valtevex.common.shared;

public interface DocumentationShared {
}
