package com.valtevex.common.client;

import com.valtevex.common.client.storage.GenericStorage;
import com.valtevex.common.client.util.GwtCookieUtils;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.p13n.shared.time.TimeProvider;

import org.xydra.env.Env;
import org.xydra.env.IEnvironment;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Client-wide app object that applies client configuration once and receives window close events.
 */
public class ClientApp implements AppState.AppStateListener, Window.ClosingHandler,
        CloseHandler<Window> {

    private static final Logger log = LoggerFactory.getLogger(ClientApp.class);

    private static ClientApp INSTANCE;

    /**
     * Creates a default instance lazily; instances built with the public constructor are not
     * stored here.
     */
    public static ClientApp get() {
        if (INSTANCE == null) {
            INSTANCE = new ClientApp(Env.get());
        }
        return INSTANCE;
    }

    /**
     * @return the global event bus. Should normally not be used by normal code.
     */
    public static EventBus getEventBus() {
        return ClientApp.get().env().conf()
                .resolve(EventBus.class);
    }

    private final IEnvironment env;

    /**
     * @param environmentProxy
     */
    public ClientApp(IEnvironment environmentProxy) {
        this.env = environmentProxy;
    }

    private boolean isConfigSet = false;

    /**
     * Minimum time in millis between two automatic reboots.
     */
    private final static long MILLIS_PER_MINUTE = 60 * 1000;

    public static void reboot() {
        log.info("Refresh");
        // relaunch
        Window.Location.reload();
    }

    /**
     * As a last measure, we try to clear all auto-saved local state in order to
     * get the client up and running again. Chances are that a cause of the
     * error is situated in some auto-saved (local!) changes. If we clear those
     * we at least get the app up again, which is generally better than a dysfunctional
     * front-end with nasty consequences for the user. Local state which is due 
     * to be saved and is important for the user will already be checked for while 
     * closing the app anyway. The app-developer can also save intermediate steps to the
     * server manually if needed. So chances are the damage is not to high in
     * case the user misses out on some unsaved information.
     */
    public static void rebootOnError(IEnvironment env) {
        // Prevent infinite loop from reboot
        String rebootCookie = Cookies.getCookie("reboot");
        // The cookie holds the time of the last automatic reboot in millis; a non-numeric value
        // makes parseLong throw.
        if (rebootCookie != null) {
            // Cookie exists
            long lastReboot = Long.parseLong(rebootCookie);
            long ago = TimeProvider.getCurrentTimeInMillis() - lastReboot;
            // For example, a crash 30000 ms after the last reboot stops here, while one 61000 ms
            // after reboots again.
            if (ago < MILLIS_PER_MINUTE) {
                // App crashed again, don't reboot
                log.info("App crashed again, dont reboot");
                return;
            }
        }
        // set cookie to remember for next time
        GwtCookieUtils.setCookie("reboot", "" + TimeProvider.getCurrentTimeInMillis(), 60L);

        // proceed with reboot:
        AppState.setStageSilently(AppState.Stage.Bluescreen);
        log.info("Clearing local storage");
        // The local storage is cleared before the page reloads, so the reloaded app starts without
        // it.
        GenericStorage.clearAllLocalStorage();
        // refresh browser
        reboot();
    }

    @Override
    public void onAppStateChange() {
        setConfigurationOnce();
    }

    /**
     * Call all appropriate possible configuration classes.
     */
    private void setConfigurationOnce() {
        // Guards against reapplying defaults on every stage change.
        if (this.isConfigSet) {
            return;
        }
        new ConfParamsValtevexCommonClient().configureDefaults(this.env.conf());
        this.isConfigSet = true;
    }

    @Override
    public void onClose(CloseEvent<Window> event) {
    }

    @Override
    public void onWindowClosing(Window.ClosingEvent event) {

    }

    /**
     * @return the environment this ClientApp works in
     */
    private IEnvironment env() {
        return this.env;
    }

}
