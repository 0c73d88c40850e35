/*
 * Checked exception for the application; its four constructors pass the message and cause straight
 * on to Exception.
 */
package com.lorranix.exception;

public class APPException extends Exception{
	public APPException() {  
        super();  
    }  
    public APPException(String error) {  
        super(error);  
    }  
  
    public APPException(Throwable throwable) {  
        super(throwable);  
    }  
    public APPException(String error, Throwable throwable) {  
        super(error, throwable);  
    }
}
