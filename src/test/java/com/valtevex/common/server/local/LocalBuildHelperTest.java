package com.valtevex.common.server.local;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;

/**
 * {@link LocalBuildHelper} as the local server runs it from the project root: without
 * mavenProjectRootDir it builds in the working directory.
 */
public class LocalBuildHelperTest {

	@Test
	public void unsetProjectRootMeansTheWorkingDirectory() {
		IConfig conf = Env.get().conf();
		conf.set(ConfParamsValtevexCommonServerLocal.appArtifactId, "app");
		conf.set(ConfParamsValtevexCommonServerLocal.appMavenVersion, "1.0");
		LocalBuildHelper.copyGwt();
		assertEquals("./src/main/webapp", LocalBuildHelper.getSrcMainWebapp());
		assertEquals("./target/app-1.0", LocalBuildHelper.getTargetWebAppDir());
	}

	/**
	 * The build helper run on its own (its main), in a JVM where nothing else has configured
	 * anything: a class loader of its own gives it fresh classes and a fresh config.
	 */
	@Test
	public void buildAllAloneUsesTheLocalDefaults() throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(entry).toURI().toURL());
		}
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), null)) {
			// throws if cssTemplateCompiler or gwtI18nBundleWriter has no value
			loader.loadClass(LocalBuildHelper.class.getName()).getMethod("buildAll").invoke(null);
		}
	}
}
