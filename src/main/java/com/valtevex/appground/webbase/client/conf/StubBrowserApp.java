package com.valtevex.appground.webbase.client.conf;

import com.valtevex.appground.webbase.client.IBrowserApp;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.inject.Inject;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Default app
 * 
 */
public class StubBrowserApp implements IBrowserApp {

    /**
     * Placeholder app that only shows a label.
     */
    private static final Logger log = LoggerFactory.getLogger(StubBrowserApp.class);

    @Inject
    public StubBrowserApp() {
        // TODO add dependencies here
        log.info("StubBrowserApp: Creating");
    }

    @Override
    public IsWidget createMainWidget() {
        log.info("StubBrowserApp: Create main widget");
        // TODO replace the simplest case with your application
        return new Label("Hello World, this is StubBrowserApp from 'appground'");
    }

    /**
     * Always answers false, so closing is never approved by this app.
     */
    @Override
    public boolean canClose() {
        log.info("StubBrowserApp: Can close? No.");
        // TODO handle open work that's not already saved
        return false;
    }

    /**
     * Called by the entry point before createMainWidget().
     */
    @Override
    public void onAppLoad() {
        log.info("StubBrowserApp: onAppLoad");
    }

}
