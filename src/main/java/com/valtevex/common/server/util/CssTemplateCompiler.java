/*
 * Renders a Velocity template file into a CSS file. The static compile locates the Maven source
 * root that contains the template, renders it with an empty support object, and writes the output
 * with a header line to the target file; compileForMojo and run only derive the file names first.
 * An instance holds a fixed template and target so run can compile that one pair repeatedly.
 */
package com.valtevex.common.server.util;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.velocity.AbstractVelocitySupport;
import de.dalsano.velocity.IVelocitySupport;
import de.dalsano.velocity.VelocityManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.velocity.Template;
import org.apache.velocity.exception.MethodInvocationException;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Compiles velocity templates to .css files.
 */
public class CssTemplateCompiler implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(CssTemplateCompiler.class);
	
	private final File templateDir;
	
	private final File targetDirFile;
	
	private final String targetExt;
	
	private final String srcExt;
	
	private final String templateName;
	
	/**
	 * Construct new instance
	 * 
	 * @param templateDir
	 * @param templateName without file extension
	 * @param srcExt e.g. vm or velocity
	 * @param targetDirPath to write generated CSS files to
	 * @param targetExt e.g. css
	 */
	public CssTemplateCompiler(String templateDir, String templateName, String srcExt, String targetDirPath, String targetExt) {
		this.templateDir = new File(templateDir);
		this.templateName = templateName;
		this.srcExt = srcExt;
		this.targetDirFile = new File(targetDirPath);
		this.targetExt = targetExt;
	}
	
	public static void compile(String srcFilePath, String targetFilePath) throws IOException {
		compile(new File(srcFilePath), new File(targetFilePath));
	}
	
	public static void compileForMojo(File cssTemplate, File targetDir) throws IOException {
		String baseName = FilenameUtils.getBaseName(cssTemplate.getName());
		// The extension is always .css here, e.g. theme.vm with targetDir becomes
		// targetDir/theme.css.
		File targetFile = new File(targetDir, baseName + ".css");
		compile(cssTemplate, targetFile);
	}
	
	public static final String[] mavenSrcPath = { "/src/main/java", "/src/main/resources", "/src/test/java", "/src/test/resources" };
	
	public static void compile(File srcFile, File targetFile) throws IOException, MethodInvocationException {
		File targetDir = targetFile.getParentFile();
		// The target directory must exist beforehand; it is not created.
		if(!targetDir.exists()) {
			throw new RuntimeException("Target dir not found '" + targetDir.getAbsolutePath() + "'");
		}
		String rootPath = null;
		// No break: each matching entry overwrites rootPath, so the last match in array order
		// wins. E.g. /w/app/src/main/resources/a.vm gives the root /w/app/src/main/resources.
		for(String mavenSourcePath : mavenSrcPath) {
			String srcPath = srcFile.getAbsolutePath();
			int i = srcPath.indexOf(mavenSourcePath);
			if(i >= 0) {
				rootPath = srcPath.substring(0, i + mavenSourcePath.length());
			}
		}
		assert rootPath != null : "Could not find root path for srcFile '" + srcFile.getAbsolutePath() + "'";
		
		// Every compile blocks the calling thread for about one second before rendering.
		waitASecond();
		
		VelocityManager vm = new VelocityManager(new File(rootPath));
		// Supplies no message packages and no context data.
		IVelocitySupport velocity = new AbstractVelocitySupport(Personalisation.DEFAULT) {
			
			@Override
			public String[] getMessagePackages() {
				return null;
			}
			
			@Override
			public Object getDataForContext() {
				return null;
			}
		};
		Template velocityTemplate = vm.loadTemplateFromFile(new File(rootPath), srcFile);
		Map<String,Object> dataMap = vm.toMap(velocity);
		StringWriter sw = new StringWriter();
		try {
			vm.writeTo(velocityTemplate, dataMap, sw, false /* velocity interniert */);
			sw.close();
		} catch(Exception e) {
			// just log expcetion including stack trace to StringWriter
			log.warn("Error when processing '" + srcFile.getAbsolutePath() + "'", e);
			// On failure the partial output is dropped and the stack trace text becomes the file
			// content, so the target file is still written.
			sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.close();
			sw.close();
		}
		
		String generated = sw.getBuffer().toString();
		// The hash is taken over the body before the header is added, so identical output gives
		// the same hash while the timestamp differs.
		int hash = generated.hashCode();
		generated = "/* Generated on " + System.currentTimeMillis() + " hash " + hash + " */\n" + generated;
		log.info("Writing version '" + hash + "' to" + targetFile.getAbsolutePath());
		// This overload writes with the platform default encoding.
		FileUtils.writeStringToFile(targetFile, generated);
	}
	
	private static void waitASecond() {
		try {
			Thread.sleep(1000L);
		} catch(InterruptedException e) {
			log.warn("sleep", e);
		}
	}
	
	@Override
	public void run() {
		File srcFile = new File(this.templateDir, this.templateName + "." + this.srcExt);
		String baseName = FilenameUtils.getBaseName(srcFile.getName());
		File targetFile = new File(this.targetDirFile, baseName + "." + this.targetExt);
		try {
			compile(srcFile, targetFile);
		} catch(IOException e) {
			log.warn("IO!", e);
		}
	}
	
	public String getTemplateDir() {
		return this.templateDir.getAbsolutePath();
	}
	
	public String getTemplateExt() {
		return this.srcExt;
	}
}
