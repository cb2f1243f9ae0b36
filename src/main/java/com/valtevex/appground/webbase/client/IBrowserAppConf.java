package com.valtevex.appground.webbase.client;

/**
 * A factory to create the app
 */
public interface IBrowserAppConf {

    /**
     * Returns a new app instance for each call.
     */
    public IBrowserApp createApp();
}
