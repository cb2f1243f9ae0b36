package com.valtevex.common.server.gae;

/**
 * Documentation only: the comment below explains the sonicStrategy init parameter and how to
 * override SonicDB settings.
 */
public interface DocumentationServerGae {

    /*

    = Documentation: Server =

    sonicDb / sonicStrategy is by default androidmetrics -- but we set the appengine query service as fallback -- this is the string that actually is set as a ServletInitParameter for the servlet an sonic looks up that parameter in its ConfigParamsProviders.
        <init-param>
            <param-name>sonicStrategy</param-name>
            <param-value>Sonic:Gae:web3archives:UTC</value>
        </init-param>
    If you want to change SonicDB settings, simply override them in your App-ConfigParamsProvider.

    */

}
