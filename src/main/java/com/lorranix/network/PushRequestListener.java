/*
 * Callback that receives either a response or a WeiboException, together with the HttpRequestID of
 * the request.
 */
package com.lorranix.network;

public interface PushRequestListener {
	void onComplete(String response,HttpRequestID httpRequestID);
	void onError(WeiboException e, HttpRequestID httpRequestID);
}
