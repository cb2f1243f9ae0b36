/*
 * Second module entry point: on load it only writes a debug log line and does no set-up.
 */
package com.valtevex.appground.webdevice.client;

import com.google.gwt.core.client.EntryPoint;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class WebDeviceEntryPoint implements EntryPoint {

    private static final Logger log = LoggerFactory.getLogger(WebDeviceEntryPoint.class);

    public WebDeviceEntryPoint() {

    }

    @Override
    public void onModuleLoad() {
        log.debug("WebDevice entry point");
    }

}
