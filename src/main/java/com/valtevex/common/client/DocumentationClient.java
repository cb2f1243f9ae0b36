/*
 * Empty interface with no declared members.
 */
package com.valtevex.common.client;

public interface DocumentationClient {

}
