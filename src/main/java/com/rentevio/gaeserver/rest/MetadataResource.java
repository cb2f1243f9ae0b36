/*
 * Serves /v2/search over GET and POST by passing the keyword to the shared database's search and
 * rendering the returned metadata result as an HTML page. The page lists the used subjects,
 * categories, actions, labels and sources. Each value is XML-encoded before it is written, and
 * each group ends with a line break.
 */
package com.rentevio.gaeserver.rest;

import com.rentevio.core.shared.query.SonicMetadataResult;
import com.rentevio.gaeserver.impl.GaeSonicDB;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xydra.core.serialize.xml.XmlEncoder;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.ServletUtils;

/**
 * Find out what categories, actions, labels, sources and subjects are being
 * used
 * 
 * TODO use JSONP
 */
public class MetadataResource extends SonicResource {
	
	private static final String KEYWORD = "q";
	
	private static final Logger log = LoggerFactory.getLogger(MetadataResource.class);
	
	public static void restless(Restless restless, boolean allowAll) {
		// The keyword defaults to 'rentevio' when the request omits it, and the callback defaults
		// to null.
		RestlessParameter[] searchParams = new RestlessParameter[] {
		        new RestlessParameter(KEYWORD, "rentevio"),
		        new RestlessParameter(CALLBACK, null),
		};
		restless.addMethod("/v2/search", "GET", MetadataResource.class, "search", !allowAll,
		        searchParams);
		restless.addMethod("/v2/search", "POST", MetadataResource.class, "search", !allowAll,
		        searchParams);
		
	}
	
	public static void search(String keyword, String callback, IRestlessContext ctx)
	        throws IOException {
		HttpServletResponse res = ctx.getResponse();
		// Headers are set before getWriter is called, so the 200 status and text/html type are in
		// place before any body is written.
		ServletUtils.headers(res, 200, 1, "text/html");
		Writer w = res.getWriter();
		
		GaeSonicDB.INSTANCE.search(keyword);
		
		SonicMetadataResult smr = GaeSonicDB.INSTANCE.search(keyword);
		
		w.write("<h1>Results</h1>");
		w.write("<h2>Used Subjects</h2>");
		// Every value is followed by ', ', so a list of 'a' and 'b' renders as 'a, b, ' and an
		// empty list writes nothing before the break.
		for(String s : smr.subject.getUsedValues()) {
			w.write(XmlEncoder.encode(s) + ", ");
		}
		w.write("<br/>\n");
		w.write("<h2>Used Categories</h2>");
		for(String s : smr.category.getUsedValues()) {
			w.write(XmlEncoder.encode(s) + ", ");
		}
		w.write("<br/>\n");
		w.write("<h2>Used Actions</h2>");
		for(String s : smr.action.getUsedValues()) {
			w.write(XmlEncoder.encode(s) + ", ");
		}
		w.write("<br/>\n");
		w.write("<h2>Used Labels</h2>");
		for(String s : smr.label.getUsedValues()) {
			w.write(XmlEncoder.encode(s) + ", ");
		}
		w.write("<br/>\n");
		w.write("<h2>Used Sources</h2>");
		for(String s : smr.source.getUsedValues()) {
			w.write(XmlEncoder.encode(s) + ", ");
		}
		w.write("<br/>\n");
		w.flush();
		w.close();
	}
}
