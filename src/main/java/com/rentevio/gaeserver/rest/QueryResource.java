/*
 * Answers /events and /v2/events, over GET and POST, with a JSON array of stored events that match
 * a time window and optional property filters. events validates any JSONP callback, builds a
 * TimeConstraint from either lastkey or start and end, and adds one key-value constraint for each
 * defined filter. SonicEventCodec then turns the resulting SonicQuery into a datastore query. The
 * matching entities are read through an iterator, converted to ISonicEvent objects and written by
 * sendEvents, wrapped in the callback when one is given. Each rejection is an HTTP 400 with a
 * message.
 */
package com.rentevio.gaeserver.rest;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Query;
import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.ISonicPotentialEvent;
import com.rentevio.core.shared.query.BuiltinKeyValueConstraint;
import com.rentevio.core.shared.query.SonicQuery;
import com.rentevio.core.shared.query.TimeConstraint;
import com.rentevio.gaeserver.impl.GaeSonicDB;
import com.rentevio.gaeserver.impl.GaeUtils;
import com.rentevio.gaeserver.impl.SonicEventCodec;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;
import org.xydra.restless.utils.ServletUtils;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * Send JSON with all the events you want.
 */
public class QueryResource extends SonicResource {
	
	private static final Logger log = LoggerFactory.getLogger(QueryResource.class);
	
	/**
	 * Accepts one or more JavaScript identifiers joined by dots, such as 'cb' or 'jQuery.cb_1',
	 * and rejects any text with brackets, spaces or parentheses, such as 'alert(1)'.
	 */
	private static final Pattern CALLBACK_NAME = Pattern
	        .compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	
	private static boolean isValidCallback(String callback) {
		return CALLBACK_NAME.matcher(callback).matches();
	}
	
	public static void restless(Restless restless, boolean allowAll) {
		RestlessParameter[] queryParams = new RestlessParameter[] {
		        new RestlessParameter("lastkey", null),
		        // milliseconds since 1970
		        new RestlessParameter("start", null),
		        new RestlessParameter("end", null),
		        
		        // filter
		        new RestlessParameter("category", null),
		        new RestlessParameter("action", null),
		        new RestlessParameter("label", null),
		        new RestlessParameter("subject", null),
		        new RestlessParameter("source", null),
		        new RestlessParameter(CALLBACK, null),
		};
		
		restless.addMethod("/events", "GET", QueryResource.class, "events", !allowAll, queryParams);
		restless.addMethod("/events", "POST", QueryResource.class, "events", !allowAll, queryParams);
		
		restless
		        .addMethod("/v2/events", "GET", QueryResource.class, "events", !allowAll, queryParams);
		restless.addMethod("/v2/events", "POST", QueryResource.class, "events", !allowAll,
		        queryParams);
		
	}
	
	public static void events(
	        String lastKey,
	        String startStr,// milliseconds since 1970
	        String endStr,
	        String category,// optional
	        String action,
	        String label,
	        String subject,
	        String source,
	        String callback,
	        IRestlessContext ctx) throws IOException {
		
		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
		
		// The callback is checked before any other work because sendEvents writes it verbatim into
		// the response body.
		if(isDefined(callback) && !isValidCallback(callback)) {
			ctx.getResponse().sendError(400,
			        "Your 'callback' is not a valid JavaScript function name.");
			return;
		}
		
		TimeConstraint tc = null;
		
		// try to build TAC as 'since'
		if(isDefined(lastKey)) {
			// lastkey takes priority, so when it is defined, start and end are ignored.
			tc = TimeConstraint.sinceLastkey(lastKey);
		} else if(isDefined(startStr)) {
			try {
				long start = Long.parseLong(startStr);
				// default is 'till now'. An end param can set an upper time
				// boundary.
				long end = Long.MAX_VALUE;
				// An end that fails to parse is dropped without any error, which leaves the
				// default and makes the window run until now.
				if(isDefined(endStr)) {
					try {
						end = Long.parseLong(endStr);
					} catch(Throwable t) {
						
					}
				}
				// Long.MAX_VALUE marks an open end and is replaced by the database's current time.
				// So start=1000 with no end gives fromTo(1000, now), and an explicit end of
				// Long.MAX_VALUE is treated the same way.
				if(end == Long.MAX_VALUE) {
					end = GaeSonicDB.INSTANCE.getCurrentTime();
				}
				tc = TimeConstraint.fromTo(start, end);
				
			} catch(NumberFormatException e) {
				ctx.getResponse().sendError(400, "Your 'start' could not be parsed as a long.");
				return;
			}
		} else {
			ctx.getResponse().sendError(400, "You must define either 'lastkey' or 'start'");
			return;
		}
		assert tc != null;
		
		SonicQuery.Builder b = SonicQuery.build(tc);
		
		// Each defined filter adds one constraint. Empty strings count as undefined, so
		// '?category=' applies no category filter.
		if(isDefined(subject)) {
			b.where(BuiltinKeyValueConstraint.keyValue(ISonicPotentialEvent.FilterProperty.Subject, subject));
		}
		if(isDefined(category)) {
			b.where(BuiltinKeyValueConstraint.keyValue(ISonicPotentialEvent.FilterProperty.Category, category));
		}
		if(isDefined(action)) {
			b.where(BuiltinKeyValueConstraint.keyValue(ISonicPotentialEvent.FilterProperty.Action, action));
		}
		if(isDefined(label)) {
			b.where(BuiltinKeyValueConstraint.keyValue(ISonicPotentialEvent.FilterProperty.Label, label));
		}
		if(isDefined(source)) {
			b.where(BuiltinKeyValueConstraint.keyValue(ISonicPotentialEvent.FilterProperty.Source, source));
		}
		
		SonicQuery sonicQuery = b.done();
		
		log.info("Query for " + sonicQuery);
		
		// Any exception from building the query, reading the datastore, converting or writing is
		// logged and reported as a 400 that carries the exception message.
		try {
			Query query = SonicEventCodec.toGaeQuery(sonicQuery);
			
			// LATER support infinite streaming
			Iterator<Entity> it = GaeUtils.toIterator(query, 10000);
			
			Iterator<ISonicEvent> resultIt = SonicEventCodec.convert(it, 10000 + 5);
			sendEvents(resultIt, ctx.getResponse(), callback);
			
		} catch(Throwable e) {
			log.info("Error while processing query result", e);
			ctx.getResponse().sendError(400, "Query on server caused trouble: " + e.getMessage());
		}
	}
	
	private static void sendEvents(Iterator<ISonicEvent> it, HttpServletResponse res,
	        String callback) throws IOException {
		
		ServletUtils.headers(res, 200, -1, "application/json");
		Writer w = res.getWriter();
		
		if(isDefined(callback)) {
			w.write("/**/" + callback + "(");
		}
		
		// LATER stream this
		long c = 0;
		w.write("[");
		// Each event is written as a JSON object with ',\n' only between elements, and the writer
		// is flushed after every event. Three events produce '[a,\nb,\nc]', and none produce '[]'.
		while (it.hasNext()) {
			c++;
			ISonicEvent gse = it.next();
			w.write(gse.toJsonObject().toString());
			if(it.hasNext()) {
				w.write(",\n");
			}
			w.flush();
		}
		w.write("]");
		log.debug("Returned " + c + " events");
		
		if(isDefined(callback)) {
			w.write(")");
		}
		
		w.flush();
		w.close();
	}
}
