package com.valtevex.common.server.services.bilog;

/**
 * tracks Business intelligence events in different backends
 * 
 * 
 */
public interface IBiLogger {

}
