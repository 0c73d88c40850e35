/*
 * Sends POST requests through AsyncWebRunner and turns the outcomes into calls on a DataManager
 * listener. The four-argument method checks connectivity first and reports code 999 without
 * sending anything when offline. The five-argument method sends directly. Its callbacks map I/O
 * failures to 999, server errors to their status code, and success to the raw response text.
 */
package com.lorranix.util;

import android.app.Activity;
import android.content.Context;

import com.lorranix.data.DataManager;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.ObjectRequest;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;

import java.io.IOException;

import org.json.JSONObject;

public class HttpRequstUtil {
	protected JSONObject jsonObject;
	private Context context;
	public HttpRequstUtil(Context context) {
		this.context = context;
	}
	public static final String HTTPMETHOD_POST = "POST";
	public void HttpRequestByPost(String url, WebParameters parameters, final HttpRequestID requestID,
			final DataManager.HttpRequestListrener listener) {
		AppLog.d("jdoe", "HttpRequestUtil");
		if (!Tool.isHaveInternet(context)) {
			// The network-error message is not shown for NOTE_GROUP and CHECK_UPDATE requests, but
			// the listener is still told about the failure.
			if (requestID != HttpRequestID.NOTE_GROUP && requestID != HttpRequestID.CHECK_UPDATE) {
				Tool.showNetErr(context);
			}
			listener.httpResponseError(999, requestID);
		} else {
			HttpRequestByPost(url, parameters, requestID, null, listener);
		}
	}

	public void HttpRequestByPost(String url, WebParameters parameters, final HttpRequestID requestID,
			Object object, final DataManager.HttpRequestListrener listener) {
		ObjectRequest rListener = new ObjectRequest() {
			@Override
			public void onIOException(IOException e) {
				listener.httpResponseError(999, requestID);
			}

			@Override
			public void onError(WeiboException e) {
				AppLog.d("note", "e.getStatusCode()===" + e.getStatusCode());
				if (1005 == e.getStatusCode()) {
					AppLog.d("note", "对不起，你需要重新登录了...");
				}
				listener.httpResponseError(e.getStatusCode(), requestID);
			}

			@Override
			public void onComplete(String response) {
				listener.httpResponse(response, requestID);
			}

			@Override
			public void onDoubleLogin() {
				// The context must be an Activity here; the double-login dialog is posted to its
				// UI thread with runOnUiThread.
				Activity act = (Activity) context;
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Tool.showDoubleLoginDialog(context);
					}
				});
			}

		};
		// The optional object is attached to the request only when it is non-null.
		if (object != null) {
			rListener.setObject(object);
		}
		AsyncWebRunner.request(url, parameters, HTTPMETHOD_POST, rListener);
	}

}
