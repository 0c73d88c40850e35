package com.lorranix.network;

/**
 * 网络请求异常：statusCode 为 HTTP 状态码，网络不通或返回无法解析时为 -1
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public WeiboException() {
		super();
	}

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
