/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.gwttools;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Development tool: copies the GWT modules that the GWT compiler wrote into Maven's exploded
 * webapp ({@code <project>/target/<artifactId>-<version>}) into {@code <project>/src/main/webapp},
 * where a local server serves them. A module is a directory {@code <name>} that contains
 * {@code <name>.nocache.js}.
 */
public class GwtBuildHelper implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(GwtBuildHelper.class);

	private final String targetWebAppDir;

	/**
	 * @param targetWebAppDir {@code <project>/target/<artifactId>-<version>}
	 */
	public GwtBuildHelper(final String targetWebAppDir) {
		this.targetWebAppDir = targetWebAppDir;
	}

	/** Copy all modules into src/main/webapp of the same Maven project. */
	@Override
	public void run() {
		File projectRoot = new File(this.targetWebAppDir).getAbsoluteFile().getParentFile().getParentFile();
		copyAllGwtModulesFoundInTarget(this.targetWebAppDir, new File(projectRoot, "src/main/webapp").getPath());
	}

	/**
	 * @param targetWebAppDir where the GWT compiler put the modules
	 * @param srcMainWebapp where to copy them to; existing files are overwritten
	 */
	public static void copyAllGwtModulesFoundInTarget(final String targetWebAppDir, final String srcMainWebapp) {
		File[] dirs = new File(targetWebAppDir).listFiles(File::isDirectory);
		if(dirs == null) {
			log.warn("No GWT output, '" + targetWebAppDir + "' is not a directory");
			return;
		}
		for(File dir : dirs) {
			if(new File(dir, dir.getName() + ".nocache.js").isFile()) {
				File copy = new File(srcMainWebapp, dir.getName());
				try {
					FileUtils.copyDirectory(dir, copy);
					log.info("Copied GWT module '" + dir.getName() + "' to " + copy.getAbsolutePath());
				} catch(IOException e) {
					throw new RuntimeException("Could not copy GWT module " + dir.getAbsolutePath(), e);
				}
			}
		}
	}

}
