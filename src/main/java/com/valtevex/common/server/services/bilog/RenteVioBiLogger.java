package com.valtevex.common.server.services.bilog;

/**
 * BI logger backed by sonic metrics.
 */
public class RenteVioBiLogger implements IBiLogger {

}
