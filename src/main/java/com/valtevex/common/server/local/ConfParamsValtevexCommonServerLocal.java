/*
 * Declares the local server's configuration keys as string constants, each annotated with its
 * documentation and value type, and installs defaults for some of them. The static block calls
 * configureDefaults once, against the environment's configuration, when the class is initialised.
 * That call sets string defaults for eight keys and binds the platform runtime to the in-memory
 * runtime and the logger factory to log4j. LocalBuildHelper and LocalJettyServer read these keys
 * through Env.get().conf().
 */
package com.valtevex.common.server.local;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;
import org.xydra.env.Env;
import org.xydra.log.impl.log4j.Log4jLoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;
import org.xydra.store.XydraPlatformRuntime;
import org.xydra.store.impl.memory.MemoryRuntime;

/**
 * An {@link IConfigProvider} for the local server.
 */
public class ConfParamsValtevexCommonServerLocal implements IConfigProvider {

    /**
     * When this key has no value, LocalBuildHelper falls back to ".", so build paths resolve
     * against the working directory.
     */
    @ConfDoc("Absolute dir. E.g. '/Users/foo/projects/superduper', eclipse project source")
    @ConfType(String.class)
    public static final String mavenProjectRootDir = "mavenProjectRootDir";

    /**
     * Joined to appMavenVersion with a hyphen to name the build output folder, e.g. "app" and
     * "0.0.1-SNAPSHOT" give target/app-0.0.1-SNAPSHOT.
     */
    @ConfDoc("Maven artifactId")
    @ConfType(String.class)
    public static final String appArtifactId = "appArtifactId";

    @ConfDoc("Maven version")
    @ConfType(String.class)
    public static final String appMavenVersion = "appMavenVersion";

    // server local - compile css templates --------------------------------------------------------------
    @ConfDoc("If 'true', a single velocity template is watched and on each change, it is recompiled into a CSS files, which is copied to src/main/webapp")
    @ConfType(boolean.class)
    public static final String watchCssTemplateAndRecompileAutomatically = "watchCssTemplateAndRecompileAutomatically";

    // server local - copy GWT modules -----------------------------------------------------------------
    @ConfDoc("If 'true', recompiled GWT modules are detected and copied to src/main/webapp")
    @ConfType(boolean.class)
    public static final String watchGwtModulesAndCopyAutomatically = "watchGwtModulesAndCopyAutomatically";

    // CSS template watching
    @ConfDoc("E.g. 'src/main/resources/com/valtevex/app/css', where to look for CSS template files")
    @ConfType(String.class)
    public static final String cssTemplateDir = "cssTemplateDir";
    /**
     * This key, cssTemplateDir, cssTemplateExt and cssTargetDirPath are passed to
     * CssTemplateCompiler, with "css" as the target extension, only when cssTemplateCompiler is
     * true.
     */
    @ConfDoc("E.g. 'global', name of css velocity template to be compiled")
    @ConfType(String.class)
    public static final String cssTemplateName = "cssTemplateName";
    @ConfDoc("E.g. 'vm', extension of css velocity template to be compiled")
    @ConfType(String.class)
    public static final String cssTemplateExt = "cssTemplateExt";
    @ConfDoc("Where to put the generated CSS file. Name is same as template. Extension is always 'css'.")
    @ConfType(String.class)
    public static final String cssTargetDirPath = "cssTargetDirPath";

    // web app configuration -----------------------------------------------------------------------------------
    @ConfDoc("The time in milliseconds to artificially delay ajax requests for more realistic testing")
    @ConfType(long.class)
    public static final String simulateWebDelayAjaxMs = "simulateWebDelayAjaxMs";
    @ConfDoc("The time in milliseconds to artificially delay web page requests for more realistic testing")
    @ConfType(boolean.class)
    public static final String simulateWebDelayPageMs = "simulateWebDelayPageMs";
    @ConfDoc("The src web app directory")
    @ConfType(String.class)
    public static final String srcMainWebapp = "srcMainWebapp";


    /**
     * LocalJettyServer copies this into Restless.DELEGATE_UNHANDLED_TO_DEFAULT before building,
     * and forces it to true outside production.
     */
    @ConfDoc("If true, redirect unhandled requests to the 'default' servlet, to serve local files")
    @ConfType(boolean.class)
    public static final String delegateUnhandledRequestsToDefaultServlet = "delegateUnhandledRequestsToDefaultServlet";

    /**
     * Read as the output directory of the p13n property writer when gwtI18nBundleWriter is true;
     * no default is set for it here.
     */
    @ConfDoc("@@")
    @ConfType(String.class)
    public static final String p13nBundleForGwtTargetDir = "p13nBundleForGwtTargetDir";

    /**
     * The stored key is "gwtModuleNames", not the field name, so configuration sources must use
     * that spelling.
     */
    @ConfDoc("comma-separated list of GWT modules")
    @ConfType(String[].class)
    public static final String gwtModules = "gwtModuleNames";

    /**
     * LocalBuildHelper.isGwtUsed treats a failed read of this key as true.
     */
    @ConfDoc("IF GWT is used at all")
    @ConfType(boolean.class)
    public static final String gwtUsed = "gwtUsed";

    /**
     * Read only when a CSS build is requested; with the default 'false', no compiler is created
     * and LocalJettyServer starts no CSS watcher.
     */
    @ConfDoc("@@")
    @ConfType(boolean.class)
    public static final String cssTemplateCompiler = "cssTemplateCompiler";

    /**
     * Read only when a p13n build is requested; with the default 'false', no bundle writer is
     * created.
     */
    @ConfDoc("@@")
    @ConfType(boolean.class)
    public static final String gwtI18nBundleWriter = "gwtI18nBundleWriter";

    @ConfDoc("Shutdown server port")
    @ConfType(Integer.class)
    public static final String shutDownServerPort = "shutDownServerPort";

    static {
        // set the defaults when this class is loaded
        IConfig conf = Env.get().conf();
        // Runs once, when the class is initialised, e.g. by the first new instance. Reading the key
        // constants alone does not initialise it, as the compiler inlines them, so readers such as
        // LocalBuildHelper create an instance first.
        new ConfParamsValtevexCommonServerLocal().configureDefaults(conf);
    }

    /**
     * Boolean and string defaults alike are passed as strings. Keys not listed, such as the
     * project root, artifact id and GWT module names, get no default here; LocalJettyServer adds
     * defaults for artifact id and version.
     */
    @Override
    public void configureDefaults(IConfig conf) {
        conf.setDefault(gwtI18nBundleWriter, "false", true);
        // With this default, LocalJettyServer watches the target web app folder and copies GWT
        // modules unless the key is turned off.
        conf.setDefault(watchGwtModulesAndCopyAutomatically, "true", true);
        conf.setDefault(cssTemplateCompiler, "false", true);
        conf.setDefault(watchCssTemplateAndRecompileAutomatically, "false", true);
        conf.setDefault(cssTemplateExt, "vm", true);
        conf.setDefault(cssTargetDirPath, "src/main/webapp/s", true);
        conf.setDefault(srcMainWebapp, "src/main/webapp", true);
        conf.setDefault(delegateUnhandledRequestsToDefaultServlet, "true", true);

        // use the memory runtime
        conf.setClass(XydraPlatformRuntime.class, MemoryRuntime.class);

        // use log4j
        conf.setClass(ILoggerFactorySPI.class, Log4jLoggerFactory.class);
    }

}
