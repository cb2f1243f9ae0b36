/*
 * Names server services; MailService is the only constant.
 */
package com.valtevex.common.server.services;

public enum ServerServices {

	MailService

}
