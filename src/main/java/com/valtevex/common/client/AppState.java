package com.valtevex.common.client;

import com.valtevex.common.shared.util.CommonAppState;

import java.util.HashSet;
import java.util.Set;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Global client state held in static fields, shared by the whole page.
 */
public class AppState extends CommonAppState {

    /**
     * Lifecycle stages; busy marks stages in which the app is still busy.
     */
    public enum Stage {

        /**
         * Before the script loaded. So this code does not execute.
         */
        BeforeScript(true),

        Starting(true),

        DontShowApp(false),

        Bluescreen(false);

        private final boolean busy;

        private Stage(boolean busy) {
            this.busy = busy;
        }

        public boolean isBusy() {
            return this.busy;
        }

        /**
         * All possible stages from this stage; should only be one, except at
         * branching points; may be several layers deep a tree; normally
         * deterministic, however
         */
        Set<Stage> nextStages = new HashSet<Stage>();
        static {
            // Allowed transitions: BeforeScript may go to any stage, Starting only to Bluescreen,
            // and Bluescreen and DontShowApp are final.
            BeforeScript.setNextStages(Starting, Bluescreen, DontShowApp);
            Starting.setNextStages(Bluescreen);
            Bluescreen.setNextStages();
            DontShowApp.setNextStages();
        }

        public Set<Stage> getNextStages() {
            return this.nextStages;
        }

        /**
         * @return true if there is at most one possible next stage.
         */
        public boolean isDeterministic() {
            // Zero or one successor counts as deterministic, so final stages are deterministic
            // too.
            return this.nextStages.size() < 2;
        }

        public boolean isFinal() {
            return this.nextStages.size() == 0;
        }

        /**
         * Adds to the existing set, so repeated calls accumulate and duplicates are ignored.
         */
        public void setNextStages(Stage... next) {
            for (Stage s : next) {
                this.nextStages.add(s);
            }
        }

    }

    /**
     * Implement if you need to updated stuff that depends on the state
     * {@link Stage}, e.g. show/hide app or views.
     * 
     * The parts are not updated by themselves to avoid cyclic dependencies on
     * changes.
     */
    public interface AppStateListener {

        void onAppStateChange();
    }

    private static Process successfulAjax = Process.Never; // TODO read
    // from low-level
    // ajax
    // call

    private static Process successfulRender = Process.Never; // TODO read
    // from RPC
    // call

    private static boolean authenticatedOnServer_ = false;

    /**
     * Script execution begins in Starting, so BeforeScript is never the current stage here.
     */
    private static Stage currentStage = Stage.Starting;

    /**
     * A set, so adding the same listener twice notifies it only once.
     */
    private static Set<AppStateListener> listeners = new HashSet<AppState.AppStateListener>();

    private static int openAjaxCalls = 0; // TODO count actual calls

    private static int openRenderCalls = 0; // TODO count RPC calls

    private static final Logger log = LoggerFactory.getLogger(AppState.class);

    public static void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public static Stage getStage() {
        return currentStage;
    }

    public static boolean isOnline() {
        return successfulAjax == Process.DoneSuccess;
    }

    public static void printState(String s) {
        log.info("===  " + s + "===");
        log.info("stage=" + currentStage);
        log.info("initialRender=" + successfulRender + "\n");
        log.info("initialAjax=" + successfulAjax + "\n");
        log.info("online=" + isOnline() + "\n");
        log.info("authenticatedOnServer=" + authenticatedOnServer_
                + "\n");

        log.info("Open AJAX calls=" + openAjaxCalls + "\n");
        log.info("Open Render calls=" + openRenderCalls + "\n");
    }

    public static boolean isAuthenticatedOnServer() {
        return authenticatedOnServer_;
    }

    /**
     * 
     * @return True if waiting for AJAX RPC call to (at least) finish
     */
    public static boolean isWaitingForAjax() {
        // True while calls are counted as open or the first call has started but not finished.
        return openAjaxCalls > 0 || successfulAjax == Process.Started;
    }

    /**
     * 
     * @return True if waiting for AJAX RPC call to produce rendering info to
     *         finish
     */
    public static boolean isWaitingForRendering() {
        return openRenderCalls > 0 || successfulRender == Process.Started;
    }

    /**
     * Checks the current stage after a change; the stage BeforeScript cannot
     * occur here.
     */
    private static void onChange() {
        // Only rejects BeforeScript; listeners are not notified here.
        switch (currentStage) {
        case BeforeScript:
            throw new AssertionError("Cannot happen in script-part");
        default:
            break;
        }
    }

    public static void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    public static void setIsAuthenticatedOnServer(boolean authenticated) {
        authenticatedOnServer_ = authenticated;
        onChange();
    }

    public static void setStage(Stage stage) {
        // With assertions enabled, only a listed successor or the same stage is accepted; for
        // example, Starting to DontShowApp fails.
        assert currentStage.getNextStages().contains(stage)
                || stage == currentStage;
        // Setting the same stage again notifies no listener.
        boolean newStage = stage != currentStage;
        currentStage = stage;
        if (newStage) {
            for (AppStateListener l : listeners) {
                l.onAppStateChange();
            }
        }
    }

    public static Process isSuccessfulRender() {
        return successfulRender;
    }

    public static Process isSuccessfulAjax() {
        return successfulAjax;
    }

    /**
     * Skips both the transition check and listener notification; used while rebooting into
     * Bluescreen.
     */
    public static void setStageSilently(Stage stage) {
        currentStage = stage;
    }

    public static int getOpenAjaxCalls() {
        return openAjaxCalls;
    }

    public static int getOpenRenderCalls() {
        return openRenderCalls;
    }
}
