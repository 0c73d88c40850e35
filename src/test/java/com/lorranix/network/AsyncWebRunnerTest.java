/*
 * Checks the request path from HttpRequstUtil.HttpRequestByPost to a DataManager listener, once
 * against the in-process BackendServer and once against a small local HttpServer. Recorder
 * releases a latch on a callback, and post waits up to 20 seconds on it, so a missing callback
 * fails the test instead of hanging it.
 */
package com.lorranix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorranix.backend.BackendServer;
import com.lorranix.data.DataManager;
import com.lorranix.util.HttpRequstUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 请求经 HttpRequstUtil、AsyncWebRunner、HttpManager 发到服务端，结果回到监听器
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncWebRunnerTest {

	/** 记录第一次回调 */
	static class Recorder implements DataManager.HttpRequestListrener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile String response;
		volatile Integer code;

		@Override
		public void httpResponse(String jsonString, HttpRequestID requestID) {
			response = jsonString;
			done.countDown();
		}

		@Override
		public void httpResponseError(int errorStateCode, HttpRequestID requestID) {
			code = errorStateCode;
			done.countDown();
		}
	}

	private static Recorder post(String url, WebParameters params) throws InterruptedException {
		Recorder r = new Recorder();
		new HttpRequstUtil(RuntimeEnvironment.getApplication()).HttpRequestByPost(url, params,
				HttpRequestID.USER_REGISTER, null, r);
		// Every post in these tests uses USER_REGISTER as its id; the assertion fails if neither
		// callback arrives in time.
		assertTrue(r.done.await(20, TimeUnit.SECONDS));
		return r;
	}

	@Test
	public void registerGoesToBackendAndComesBack() throws Exception {
		BackendServer.start();
		// nanoTime makes the name new on each run, so the first register succeeds even on a server
		// that keeps accounts between tests.
		String name = "u" + System.nanoTime();
		WebParameters params = new WebParameters();
		params.add("platform", "android");
		params.add("username", name);
		params.add("password", "secret");
		Recorder r = post("user/register", params);
		// A successful reply reaches httpResponse, so no error code is recorded.
		assertNull(r.code);
		JSONObject json = new JSONObject(r.response);
		assertEquals(1, json.getInt("success"));

		// 同名再注册：服务端记得第一次的账号
		r = post("user/register", params);
		assertEquals(0, new JSONObject(r.response).getInt("success"));
	}

	/**
	 * 本地小服务：/busy 回 503，其他路径回 200 但应答里没有 errorcode
	 */
	@Test
	public void errorStatusAndReplyWithoutErrorcodeReachOnError() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress to build the base
		// URL.
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("test.example"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean busy = exchange.getRequestURI().getPath().equals("/busy");
				byte[] body = "{\"success\":1,\"message\":\"ok\"}".getBytes("UTF-8");
				// Both paths send the same JSON body and differ only in status, so the 503 case
				// shows the status alone routes the reply to httpResponseError with that code.
				exchange.sendResponseHeaders(busy ? 503 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://test.example:" + server.getAddress().getPort() + "/";
			Recorder r = post(base + "busy", new WebParameters());
			assertNull(r.response);
			assertEquals(Integer.valueOf(503), r.code);

			// 没有 errorcode：getString 抛出 JSONException，走 onError(-1)，不交给 onComplete
			r = post(base + "x", new WebParameters());
			assertNull(r.response);
			assertEquals(Integer.valueOf(-1), r.code);
		} finally {
			server.stop(0);
		}
	}
}
