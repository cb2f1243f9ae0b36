package com.valtevex.appground.webbase.client.conf;

import com.valtevex.appground.webbase.client.IBrowserApp;
import com.valtevex.appground.webbase.client.IBrowserAppConf;

/**
 * Factory to create a Browser-app, currently {@link StubBrowserApp}
 */
public class BrowserAppConf implements IBrowserAppConf {

    /**
     * Always returns a fresh StubBrowserApp; the entry point obtains this factory via GWT.create.
     */
    @Override
    public IBrowserApp createApp() {
        return new StubBrowserApp();
    }
}
