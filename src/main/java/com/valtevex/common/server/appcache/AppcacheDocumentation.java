package com.valtevex.common.server.appcache;

/**
 * This hook provides the application with URLs that it can precache. It is an
 * alternative to the `HTML5` appcache manifest file.
 * 
 * To register this hook, add the following to the `App.gwt.xml` file
 * 
 * ```xml <replace-with
 * class="com.example.APPNAME.server.appcache.ResourceForAppcacheImpl">
 * <when-type-is
 * class="com.example.APPNAME.server.appcache.ResourceForAppcache" /> ```
 * 
 * 
 */
public interface AppcacheDocumentation {

}
