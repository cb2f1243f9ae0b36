/*
 * Gives GWT a module entry point that does nothing when the module loads.
 */
package de.dalsano.mybase.model;

import com.google.gwt.core.client.EntryPoint;

public class DummyEntryPoint implements EntryPoint {

    @Override
    public void onModuleLoad() {
    }

}
