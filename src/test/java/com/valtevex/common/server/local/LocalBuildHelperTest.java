package com.valtevex.common.server.local;

import static org.junit.Assert.assertEquals;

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
		// Runs as the local server does. The getters below then resolve against "." as the working
		// directory.
		LocalBuildHelper.copyGwt();
		assertEquals("./src/main/webapp", LocalBuildHelper.getSrcMainWebapp());
		// Built from artifact id and version: "app" and "1.0" give target/app-1.0.
		assertEquals("./target/app-1.0", LocalBuildHelper.getTargetWebAppDir());
	}
}
