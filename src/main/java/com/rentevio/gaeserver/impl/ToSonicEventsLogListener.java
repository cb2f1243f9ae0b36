/*
 * Turns log messages that contain the marker "DATA?" into sonic events. The text after the first
 * marker is parsed as a query string, and its pairs become event parameters, together with the log
 * level name and, when present, the exception class. Every log method funnels into handleLog with
 * its level constant, and messages without the marker are ignored. Events are stamped with the
 * current time and stored through GaeSonicDB.INSTANCE.
 */
package com.rentevio.gaeserver.impl;

import com.rentevio.core.shared.ISonicEvent;
import com.rentevio.core.shared.impl.memory.SonicEvent;

import java.util.Map;

import org.xydra.log.api.ILogListener;
import org.xydra.log.api.Logger;
import org.xydra.restless.utils.ServletUtils;

public class ToSonicEventsLogListener implements ILogListener {
    
    public static final int TRACE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    
    /**
     * Indexed by the level constants above, so the order must stay trace, debug, info, warn, error
     * for 0 to 4.
     */
    public static final String[] levels = { "trace", "debug", "info", "warn", "error" };
    
    @Override
    public void warn(Logger log, String msg, Throwable t) {
        handleLog(log, WARN, msg, t);
    }
    
    @Override
    public void warn(Logger log, String msg) {
        handleLog(log, WARN, msg, null);
    }
    
    @Override
    public void trace(Logger log, String msg, Throwable t) {
        handleLog(log, TRACE, msg, t);
    }
    
    @Override
    public void trace(Logger log, String msg) {
        handleLog(log, TRACE, msg, null);
    }
    
    @Override
    public void info(Logger log, String msg, Throwable t) {
        handleLog(log, INFO, msg, t);
    }
    
    @Override
    public void info(Logger log, String msg) {
        handleLog(log, INFO, msg, null);
    }
    
    @Override
    public void error(Logger log, String msg, Throwable t) {
        handleLog(log, ERROR, msg, t);
    }
    
    @Override
    public void error(Logger log, String msg) {
        handleLog(log, ERROR, msg, null);
    }
    
    @Override
    public void debug(Logger log, String msg, Throwable t) {
        handleLog(log, DEBUG, msg, t);
    }
    
    @Override
    public void debug(Logger log, String msg) {
        handleLog(log, DEBUG, msg, null);
    }
    
    public static void handleLog(Logger log, int level, String msg, Throwable t) {
        if(msg != null && msg.contains("DATA?")) {
            
            // For "login DATA?cat=user&act=in" this yields "cat=user&act=in"; the text before the
            // marker is dropped.
            String dataQuery = msg.substring(msg.indexOf("DATA?")+"DATA?".length());
            
            Map<String,String> map = ServletUtils.parseQueryString(dataQuery);
            if(t != null) {
                map.put("logExceptionClass", t.getClass().getName());
            }
            ISonicEvent se = SonicEvent.create(System.currentTimeMillis()).withParam("logLevel",  levels[level]).withParams(map).build();
            GaeSonicDB.INSTANCE.receiveEvent(se);
        }
    }
    
}
