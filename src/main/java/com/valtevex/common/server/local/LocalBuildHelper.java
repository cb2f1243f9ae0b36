/*
 * Reads build settings from the environment configuration once, into static fields, and then runs
 * up to three build steps: compiling a CSS template, copying compiled GWT modules from the Maven
 * target folder into src/main/webapp, and writing p13n property bundles. Each public entry point
 * first calls assertConfigIsProcessed with flags saying whether the CSS compiler and the bundle
 * writer should be created, then runs its step. A step skips silently when its tool is null. Only
 * the first completed configuration read counts: after copyGwt, a later compileCss finds no
 * compiler and does nothing.
 */
package com.valtevex.common.server.local;

import com.valtevex.common.server.util.CssTemplateCompiler;

import de.dalsano.resourceloader.p13n.P13nPropertyFileWriter;

import java.io.File;
import java.io.IOException;

import org.apache.velocity.exception.MethodInvocationException;
import org.xydra.conf.ConfigException;
import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.gwttools.GwtBuildHelper;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Builds CSS, GWT modules and p13n bundles of a local maven project.
 */
public class LocalBuildHelper {

    private static final Logger log = LoggerFactory.getLogger(LocalBuildHelper.class);

    /**
     * Artifact id and version joined by a hyphen, e.g. "app-0.0.1-SNAPSHOT"; null until the
     * configuration is read.
     */
    private static String mavenId;

    /**
     * Set only at the end of a completed read, so once it is true the flags of later calls are
     * ignored.
     */
    private static boolean configHasBeenRead = false;

    /**
     * Null unless the first read requested CSS and cssTemplateCompiler was true;
     * LocalJettyServer's watcher reruns it when templates change.
     */
    public static CssTemplateCompiler CSS_TEMPLATE_COMPILER;
    public static P13nPropertyFileWriter PROP_WRITER;

	private static String projectRootDirAbsolute;

    static {
        // The keys read here are compile-time constants, which the compiler inlines, so reading
        // them does not initialise ConfParamsValtevexCommonServerLocal. Creating one does, and its
        // static block sets the defaults, e.g. cssTemplateCompiler 'false'.
        new ConfParamsValtevexCommonServerLocal();
    }

    public static void copyStaticResources() {
    }

    /**
     * A missing or unreadable value counts as GWT in use, so copying runs unless the key reads as
     * false.
     */
    public static boolean isGwtUsed(IConfig conf) {
        try {
            return conf.getBoolean(ConfParamsValtevexCommonServerLocal.gwtUsed);
        } catch (ConfigException e) {
            // in doubt, we assume yes, you meant "true"
            return true;
        }
    }

    @RequireConf({ConfParamsValtevexCommonServerLocal.mavenProjectRootDir, ConfParamsValtevexCommonServerLocal.gwtModules,
            ConfParamsValtevexCommonServerLocal.appArtifactId, ConfParamsValtevexCommonServerLocal.appMavenVersion})
    public static void copyGwt() {
        assertConfigIsProcessed(false, false);
        doGwt();
    }

    /**
     * Missing modules only cause a warning; only isGwtUsed decides whether copying happens, and
     * the module list is not passed on.
     */
    private static void doGwt() {
        String[] modules = Env.get().conf().tryToGetAs(ConfParamsValtevexCommonServerLocal.gwtModules, String[].class);
        if (modules == null) {
            log.warn("No GWT modules configured.");
        }
        if (isGwtUsed(Env.get().conf())) {
            GwtBuildHelper.copyAllGwtModulesFoundInTarget(getTargetWebAppDir(), getSrcMainWebapp());
        }
    }

    /**
     * Requires a prior configuration read, which is checked only when assertions are enabled; with
     * the fallback root this yields "./src/main/webapp".
     */
    public static String getSrcMainWebapp() {
        assert configHasBeenRead;
        return projectRootDirAbsolute + "/src/main/webapp";
    }

    /**
     * E.g. root "/work/app" and mavenId "app-0.0.1-SNAPSHOT" give
     * "/work/app/target/app-0.0.1-SNAPSHOT".
     */
    public static String getTargetWebAppDir() {
        assert configHasBeenRead;
        return projectRootDirAbsolute + "/target/" + mavenId;
    }

    public static void compileStaticPages() {
    }

    public static void compileP13nBundlesForGwt() {
        assertConfigIsProcessed(false, true);
        doP13n();
    }

    private static void doP13n() {
        if (LocalBuildHelper.PROP_WRITER != null)
            LocalBuildHelper.PROP_WRITER.run();
    }

    private static void assertConfigIsProcessed(boolean css, boolean p13n) {
        if (configHasBeenRead)
            return;

        IConfig conf = Env.get().conf();

        String appArtifactId = conf.getString(ConfParamsValtevexCommonServerLocal.appArtifactId);
        String version = conf.getString(ConfParamsValtevexCommonServerLocal.appMavenVersion);
        mavenId = appArtifactId + "-" + version;

        String projectRootDir = conf.getString(ConfParamsValtevexCommonServerLocal.mavenProjectRootDir);
        if (projectRootDir == null) {
            log.warn("Assume you call this WITHIN the project you want to build");
            projectRootDirAbsolute = ".";
        } else {
        	projectRootDirAbsolute = projectRootDir;
        }

        // compile CSS
        if (css) {
            // do you want me to compile the CSS template?
            boolean cssTemplateCompiler = conf.getBoolean(ConfParamsValtevexCommonServerLocal.cssTemplateCompiler);
            if (cssTemplateCompiler) {
                CSS_TEMPLATE_COMPILER = new CssTemplateCompiler(
                        // read config
                        conf.getString(ConfParamsValtevexCommonServerLocal.cssTemplateDir), conf.getString(ConfParamsValtevexCommonServerLocal.cssTemplateName),
                        conf.getString(ConfParamsValtevexCommonServerLocal.cssTemplateExt), conf.getString(ConfParamsValtevexCommonServerLocal.cssTargetDirPath), "css");
            }
        }

        // p13n bundle files
        if (p13n) {
            // do you want me to run the bundle writer with the config parms?
            boolean gwtI18nBundleWriter = conf.getBoolean(ConfParamsValtevexCommonServerLocal.gwtI18nBundleWriter);
            // The language, package and prefix lists use raw key names that are not declared in
            // ConfParamsValtevexCommonServerLocal; each set is turned into an array for the
            // writer.
            if (gwtI18nBundleWriter) {
                PROP_WRITER = new P13nPropertyFileWriter( //
                        // read config
                        conf.getStringSet("x-supportedLanguages").toArray(new String[0]), //
                        conf.getStringSet("pageMessagePackage").toArray(new String[0]), //
                        conf.getStringSet("p13nMessagePrefixedUsedOnlyOnServer").toArray(new String[0]), //
                        new File(conf.getString(ConfParamsValtevexCommonServerLocal.p13nBundleForGwtTargetDir)), //
                        "\n" // newline is enough
                );
            }
        }

        // Set last, so if a configuration read above throws, the next call starts the whole read
        // again.
        configHasBeenRead = true;
    }

    public static void compileCss() {
        assertConfigIsProcessed(true, false);
        doCss();
    }

    private static void doCss() {
        if (CSS_TEMPLATE_COMPILER != null)
            CSS_TEMPLATE_COMPILER.run();
    }

    /**
     * Requests both tools, then runs CSS, GWT and p13n in that order; LocalJettyServer calls this
     * before it reads CSS_TEMPLATE_COMPILER and starts Jetty.
     */
    public static void buildAll() {
        assertConfigIsProcessed(true, true);

        doCss();
        doGwt();
        doP13n();
    }

    public static void main(String[] args) throws MethodInvocationException, IOException {
        buildAll();
    }

}
