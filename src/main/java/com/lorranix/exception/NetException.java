/*
 * Subtype of APPException with no no-argument constructor, so a message, a cause or both is always
 * required.
 */
package com.lorranix.exception;

public class NetException extends APPException{

	public NetException(String error) {
		super(error);
	}
	public NetException(Throwable throwable) {
		super(throwable);
	}
	public NetException(String error, Throwable throwable) {
		super(error, throwable);
	}
}
