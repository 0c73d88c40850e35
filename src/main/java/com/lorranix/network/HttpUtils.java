/*
 * Holds the HTTP method name constants; the abstract class has no other members.
 */
package com.lorranix.network;

public abstract class HttpUtils {

	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";
	
}
