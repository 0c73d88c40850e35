/*
 * Runs HTTP requests on a shared pool of three threads and reports each result to a
 * RequestListener from that worker thread. The body is parsed as JSON. A non-null "message" field
 * with errorcode "1005" goes to onDoubleLogin. Every other parsed body goes to onComplete. A parse
 * failure, or a WeiboException from HttpManager, goes to onError.
 */
package com.lorranix.network;

import com.lorranix.util.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWebRunner {

	public AsyncWebRunner() {

	}

	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";

	/**
	 * At most three requests run at once and the rest wait in the queue; the pool is static, so
	 * every caller shares it.
	 */
	public static final ExecutorService executorService = Executors
			.newFixedThreadPool(3);

	public static void request(final String url,
			final WebParameters params, final String httpMethod,
			final RequestListener listener) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				try {
					HttpManager weiboBase = new HttpManager();

					String resp = weiboBase.openUrl(url, httpMethod, params);

					AppLog.d("123", "调用" + url + "接口返回的结果：" + resp);
					try {
						JSONObject jsonObject = new JSONObject(resp);
						// Only a response with a non-null "message" is checked for the errorcode;
						// any other parsed response goes straight to onComplete.
						if (!jsonObject.isNull("message")) {
							AppLog.d("123", "接口返回的结果的message："
									+ jsonObject.get("message"));

							// 错误码1005表示账号在别处登录
							String errorcode = jsonObject.getString("errorcode");
							if ("1005".equals(errorcode)) {
								listener.onDoubleLogin();
							} else {
								listener.onComplete(resp);
							}

						} else {
							listener.onComplete(resp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppLog.d("123", "返回异常：e====" + e);
						listener.onError(new WeiboException());
					}
				} catch (WeiboException e) {
					AppLog.d("123",
							"返回异常：e.getStatusCode()=====" + e.getStatusCode());
					AppLog.d("long", "listener.onError(e);");
					listener.onError(e);
				}
			}
		});
	}

	public static void clsoseAllRequest() {
		// shutdownNow interrupts running tasks and cannot be undone; because the pool is static
		// and final, any later request() call is rejected with RejectedExecutionException.
		executorService.shutdownNow();
	}
}
