/*
 * Starts the browser module. It copies the debug flag from the page URL into the client config. It
 * then creates the ClientApp and connects it to window close events and app-state changes. Next it
 * gets the browser app from a GWT-created factory, initialises it, and attaches its main widget to
 * the page root. ClientApp sets its configuration defaults on its first state-change callback,
 * which is triggered directly before the browser app is created, so the app starts with those
 * defaults in place.
 */
package com.valtevex.appground.webbase.client.impl;

import com.valtevex.appground.webbase.client.IBrowserApp;
import com.valtevex.appground.webbase.client.IBrowserAppConf;
import com.valtevex.appground.webbase.client.conf.BrowserAppConf;
import com.valtevex.common.client.AppState;
import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.util.ConsoleHelper;
import com.valtevex.common.client.util.IStringTransformer;
import com.valtevex.common.client.view.forms.StaticFormManager;
import com.valtevex.common.client.view.forms.utils.EventUtil;
import com.valtevex.common.shared.ConfParamsValtevexCommonShared;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;

import org.xydra.env.Env;
import org.xydra.env.IEnvironment;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Client-side entrypoint of each application
 *
 */
public class WebBaseEntryPoint implements EntryPoint {

    private static final Logger log = LoggerFactory.getLogger(WebBaseEntryPoint.class);

    private IEnvironment env;

    public WebBaseEntryPoint() {
    }

    @Override
    public void onModuleLoad() {
        log.info("WebBase: Loading module");

        ConsoleHelper.timeStart("boot");

        log.info("WebBase: Creating client env");
        env = Env.get();

        // configure environment

        // check for debug mode
        log.info("Determine debug mode");
        String debugStr = Window.Location.getParameter("debug");
        // With no debug parameter, the setting is left as it was. Any value other than 'debug'
        // (ignoring case) turns debug mode off, so ?debug=true stores false.
        if (debugStr != null) {
            try {
                boolean debugMode = (debugStr.equalsIgnoreCase("debug"));
                env.conf().setBoolean(ConfParamsValtevexCommonShared.clientDebugMode, debugMode);
                if (debugMode) {
                    // Event listening starts only when debug mode is on.
                    EventUtil.startEventListening();
                }
            } catch (IllegalArgumentException e) {
                log.warn("Could not understand debugmode '" + debugStr + "'");
            }
        }

        ClientApp clientApp = new ClientApp(env);

        Window.addWindowClosingHandler(clientApp);
        Window.addCloseHandler(clientApp);

        // Identity transformer: form strings pass through unchanged.
        StaticFormManager.registerStringTransformer(new IStringTransformer() {

            @Override
            public String transform(String raw) {
                // TODO add template transformer
                return raw;
            }
        });

        AppState.addListener(clientApp);
        // The listener is invoked once by hand, so ClientApp applies its configuration defaults
        // now rather than waiting for the first stage change.
        clientApp.onAppStateChange();

        log.debug("WebBase: Get client app");
        // GWT.create lets deferred binding replace the factory class. BrowserAppConf itself always
        // returns a StubBrowserApp.
        IBrowserAppConf conf = GWT.create(BrowserAppConf.class);
        IBrowserApp browserApp = conf.createApp();
        log.debug("WebBase: Client app created.");

        // onAppLoad runs before createMainWidget, so the app is initialised before its widget is
        // built.
        browserApp.onAppLoad();
        log.debug("Browser app initialised.");

        // single module build
        log.debug("WebBase: Get client widget");
        IsWidget mainWidget = browserApp.createMainWidget();
        log.debug("WebBase: Get root panel");
        RootPanel p = RootPanel.get();
        log.debug("WebBase: Adding");
        p.add(mainWidget);

        log.info("WebBase: And we're live");

    }

}
