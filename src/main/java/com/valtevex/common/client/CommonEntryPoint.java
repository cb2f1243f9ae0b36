/*
 * Entry point for the common module; loading it does nothing.
 */
package com.valtevex.common.client;

import com.google.gwt.core.client.EntryPoint;

public class CommonEntryPoint implements EntryPoint {

    @Override
    public void onModuleLoad() {

    }

}
