package com.valtevex.common.client.crashreport;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.util.ClientUrl;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Window;

import de.dalsano.p13n.shared.time.TimeProvider;

import org.xydra.env.IEnvironment;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class ClientErrorHandlingUtils {
	
	private static final Logger log = LoggerFactory.getLogger(ClientErrorHandlingUtils.class);
	
	/**
	 * Posts the report as form data to /clientError/<timestamp>, falls back to handleErrorRobust
	 * if the request fails, then reboots the client app.
	 */
	public static boolean handleError(IEnvironment env, final String msg, final String jsUrl, String line,
	        String consoleLogs) {
		
		long timestamp = TimeProvider.getCurrentTimeInMillis();
		
		log.info("Sending error report ...");
		
		ClientUrl cu = ClientUrl.fromCurrentLocation();
		// The timestamp in the path keeps each report on its own URL.
		cu.setPath("/clientError/" + timestamp);
		// A second URL is built only as a container for encoding the form parameters; the cleared
		// query and hash ensure that only the report fields end up in the body.
		ClientUrl q = ClientUrl.fromCurrentLocation();
		q.setQueryString("");
		q.setHash("");
		if(msg != null)
			q.addQueryParamAndEncodeValue("msg", msg);
		if(jsUrl != null)
			q.addQueryParamAndEncodeValue("jsUrl", jsUrl);
		if(line != null)
			q.addQueryParamAndEncodeValue("line", line);
		String docUrl = Window.Location.getHref();
		// docUrl and consoleLogs are always added, while msg, jsUrl and line are skipped when
		// null.
		q.addQueryParamAndEncodeValue("docUrl", docUrl);
		q.addQueryParamAndEncodeValue("consoleLogs", consoleLogs);
		
		RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, cu.toString());
		rb.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// Sixty seconds before onError triggers the fallback.
		rb.setTimeoutMillis(60000);
		
		rb.setRequestData(q.getQueryString());
		
		rb.setCallback(new RequestCallback() {
			
			@Override
			public void onResponseReceived(Request request, Response response) {
				log.info("Client-side error logged on server");
			}
			
			@Override
			public void onError(Request request, Throwable exception) {
				log.warn("Failed to log client-side error on server. Retrying in another way...");
				// The fallback does not include console logs.
				handleErrorRobust(msg, jsUrl, line);
			}
			
		});
		try {
			rb.send();
		} catch(RequestException e) {
			log.warn("Failed to log client-side error on server. Retrying in another way...", e);
			handleErrorRobust(msg, jsUrl, line);
		}
		
		/*
		 * Reboot the client app after reporting, as this method is called when
		 * the client app encounters an uncaught Exception.
		 */
		
		log.info("Rebooting...");
		
		// Runs right after send() without waiting for the response, so the callbacks may never
		// fire if the reboot unloads the page.
		ClientApp.rebootOnError(env);
		
		return true;
	}
	
	/**
	 * Sends an error report including the remembered console logs, if any.
	 * 
	 * @param msg
	 * @param jsUrl
	 * @param line
	 * @return always true
	 */
	public boolean handleError(IEnvironment env, final String msg, final String jsUrl, String line) {
		// Without a remembered-log listener no logs are sent.
		String consoleLogs = ClientExceptionHandler.rememberLogListener == null ? null
		        : ClientExceptionHandler.rememberLogListener.getLogs();
		return ClientErrorHandlingUtils.handleError(env, msg, jsUrl, line, consoleLogs);
	}
	
	/**
	 * Reports through two page-level channels, each in its own try block so one failing does not
	 * stop the other; errors are only written to the console.
	 */
	public native static boolean handleErrorRobustNative(String msg, String jsUrl, String line) /*-{
		
		try {
			$wnd.trackJs('HandleError: ' + (msg ? msg : '')  + " js: " + (jsUrl?jsUrl:'')+ ":"+(line?line:'') );
		} catch(ex) {
			// just swallow for now
			console.warn('Exception sending error to trackJs: '+ex);
		}

		try {
		  var data = {
		  	'markdown' : true,
			  'username' : '@NoUser',
			  'text' : msg + ' js: ' + (jsUrl?jsUrl:'')+ ':'+(line?line:''),
        'channel' : '#error-reporting',  			  
			  'icon_url' : 'https://assets.example/images/artoo.png'
		  };

		  $wnd.jQuery.ajax({
		    contentType: 'application/json', 
		    url: 'https://chat.example/plugins/servlet/stride/webhook/WEBHOOK_ID_PLACEHOLDER',
        dataType: 'json',
        data: JSON.stringify(data),
        type: 'POST',
        timeout : 3500,
        success : function(result) { 
          console.log('Successfully reported error to Slack: '+JSON.stringify(result));
        },
        error : function(error) { 
          console.log('FAILED to report error to Slack: '+JSON.stringify(error));
          console.log('(Data that should have been send to Slack was: '+JSON.stringify(data)+")");
        }
      });
		} catch(ex2) {
		  // just swallow for now
		  console.warn('Exception sending error to Slack: '+ex2);
		}
		return true;
	}-*/;
	
	public static boolean handleErrorRobust(final String msg, final String jsUrl, String line) {
		// A message of up to 500 characters is kept whole, but the marker is still appended to it.
		String shortMsg = msg == null ? null : msg.substring(0, Math.min(msg.length(), 500)) + "...(truncated)";
		handleErrorRobustNative(shortMsg, jsUrl, line);
		return true;
	}
	
}
