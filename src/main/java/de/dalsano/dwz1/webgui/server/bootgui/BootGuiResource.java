/*
 * Streams a startup page to the browser while the module manager boots. It writes a styled loading
 * header, sends boot progress messages into the same response through a progress reporter, and on
 * success appends a script redirect to the target URL. The standalone main only prints the loader
 * stylesheet read from the classpath.
 */
package de.dalsano.dwz1.webgui.server.bootgui;

import de.dalsano.dwz1.server.BaseDenkWerkZeugServer;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBaseProgressUtils;
import de.dalsano.resourceloader.ResourceLoaderTool;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.utils.HostUtils;
import org.xydra.restless.utils.HtmlUtils;

public class BootGuiResource {
	
	private static final Logger log = LoggerFactory.getLogger(BootGuiResource.class);
	
	public static final String CSS_RESOURCE_NAME = new String(
			"de/dalsano/dwz1/webgui/bootgui/loader.css");
	
	public static void main(String[] args) throws IOException {
		String s = ResourceLoaderTool.loadFromClassLoaderToString(CSS_RESOURCE_NAME);
		System.out.println(s);
	}
	
	public static void boot(HttpServletRequest req, HttpServletResponse res, final String targetUrl)
			throws IOException {
		
		{
			// Only requests from the local host may trigger a boot; any other request fails before
			// anything is written to the response.
			if(!HostUtils.isLocalRequest(req)) {
				throw new RuntimeException("targetUrl must be localhost");
			}
		}
		
		Writer w = HtmlUtils.startHtmlPage(res, HttpServletResponse.SC_OK,
				"Loading DenkWerkZeug ...");
		
		// Both reporters write into the page writer, so progress lines appear below the header in
		// the order the boot produces them.
		MyBaseProgressUtils.WriterProgressReporter wpr = new MyBaseProgressUtils.WriterProgressReporter(w, log);
		IoProgressReporter iop = new IoProgressReporter(wpr);
		
		String loaderCss = ResourceLoaderTool.loadFromClassLoaderToString(CSS_RESOURCE_NAME);
		w.write("<style>" + loaderCss + "</style>");
		
		w.write("<div style='clear: both;'></div>");
		w.write("<div class='turn' style='font-size: 130px; margin-bottom: 20px; float:left:'>&#10044;</div>");
		
		w.write("<div style='clear: both;'></div>");
		w.write("<h2>DenkWerkZeug</h2>");
		
		iop.getClock().stopAndStart("bootpage-start");
		iop.reportProgress("Starting app " + BaseDenkWerkZeugServer.getAppVersionAndConfigString()
				+ " ...");
		
		// Boot runs synchronously inside this request, so the response stays open until boot
		// returns.
		ModuleManager.get().boot(iop);
		
		iop.reportProgressSuccessIfNoErrorSoFar();
		
		// Without success the page simply ends with no redirect, and the progress output stays
		// visible.
		boolean success = iop.isSuccess();
		// FIXME show 'all successful' indication or failure message
		if(success) {
			// forward if all started up successfully
			w.write(HtmlUtils.scriptRedirect(targetUrl, 0));
			w.flush();
		}
		
		HtmlUtils.endHtmlPage(w);
		
		log.info("Stats: " + iop.getClock().getStats());
	}
	
}
