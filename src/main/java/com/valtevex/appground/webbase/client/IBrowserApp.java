package com.valtevex.appground.webbase.client;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * Contract between the web entry point and the concrete browser app.
 */
public interface IBrowserApp {

    public void onAppLoad();

    /**
     * Client must call this to add the multi widget to the DOM.
     * 
     * @return main widget of app
     */
    IsWidget createMainWidget();

    /**
     * Returns whether the app may be closed now.
     */
    boolean canClose();

}
