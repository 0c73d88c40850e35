/*
 * Sends one blocking HTTP request per openUrl call and returns the whole response body as a UTF-8
 * string. openUrl resolves the address, then either appends the encoded parameters for GET or
 * builds a POST body. That body is url-encoded form text, or multipart when a bitmap or an
 * existing file path under a file key is present. The whole body is built in memory first so its
 * exact length can be fixed before writing. Every failure leaves as a WeiboException, and the
 * connection is disconnected in all cases.
 */
package com.lorranix.network;

import android.graphics.Bitmap;

import com.lorranix.Addresses;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 发送 HTTP 请求并返回服务端的应答正文
 */
public class HttpManager {

	/**
	 * In milliseconds: 10 * 1000 = 10000 ms to connect and 30000 ms between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Separates multipart parts; writeMultipart and writeFileHead must use the same value that the
	 * Content-Type header announces.
	 */
	private static final String BOUNDARY = "----lorranix7d4a6d158c9";
	// 值为本地文件路径时按文件上传的参数
	private static final String[] FILE_KEYS = { "pic", "audio" };
	// 不作为参数发送，而是上传文件的类型
	private static final String CONTENT_TYPE = "content-type";

	/**
	 * @param url 相对地址拼在 Addresses.HTTPADDRESS 之后，完整地址原样使用
	 * @param method GET 时参数拼在地址后，POST 时放在正文中（带文件或图片时为 multipart）
	 * @return 应答正文
	 * @throws WeiboException HTTP 错误时带状态码，网络异常时状态码为 -1
	 */
	public String openUrl(String url, String method, WebParameters params)
			throws WeiboException {
		if (params == null) {
			params = new WebParameters();
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = Addresses.HTTPADDRESS + url;
		}
		HttpURLConnection conn = null;
		try {
			if (AsyncWebRunner.HTTPMETHOD_GET.equals(method)) {
				String query = encodeUrl(params);
				if (query.length() > 0) {
					// Keeps any query already on the address: "list?p=1" with a=1 becomes
					// "list?p=1&a=1".
					url += (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
				conn = open(url);
				conn.setRequestMethod(AsyncWebRunner.HTTPMETHOD_GET);
			} else {
				conn = open(url);
				conn.setRequestMethod(AsyncWebRunner.HTTPMETHOD_POST);
				conn.setDoOutput(true);
				byte[] body;
				if (hasFile(params)) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					writeMultipart(bos, params);
					body = bos.toByteArray();
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
				} else {
					body = encodeUrl(params).getBytes("UTF-8");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
				}
				// Fixed-length mode needs the exact byte count, which is why the body is buffered
				// whole.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status outside 200 to 299 becomes an exception carrying that code, so a 404
			// never returns a body.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new WeiboException(conn.getResponseMessage(), code);
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			throw new WeiboException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String encodeUrl(WebParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (CONTENT_TYPE.equals(params.getKey(i))) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder turns a space into +, so the value "x y" is sent as x+y. Each key and
			// value must be non-null, since encode then throws NullPointerException, which the
			// IOException handler does not catch.
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}

	private static boolean isFileParam(String key, String value) {
		for (String k : FILE_KEYS) {
			if (k.equals(key)) {
				// A file key counts as a file only when its value names an existing regular file;
				// otherwise it is sent as a plain text field.
				return new File(value).isFile();
			}
		}
		return false;
	}

	private static boolean hasFile(WebParameters params) {
		if (params.getBitmap() != null) {
			return true;
		}
		for (int i = 0; i < params.size(); i++) {
			if (isFileParam(params.getKey(i), params.getValue(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 普通参数作为表单字段，文件参数和图片（字段名 pic）作为文件
	 */
	private static void writeMultipart(OutputStream out, WebParameters params)
			throws IOException {
		// One type serves every file part, including the bitmap; without a content-type entry it
		// is application/octet-stream.
		String type = params.getValue(CONTENT_TYPE);
		if (type == null) {
			type = "application/octet-stream";
		}
		for (int i = 0; i < params.size(); i++) {
			String key = params.getKey(i);
			String value = params.getValue(i);
			if (CONTENT_TYPE.equals(key)) {
				continue;
			}
			if (isFileParam(key, value)) {
				File file = new File(value);
				writeFileHead(out, key, file.getName(), type);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ key + "\"\r\n\r\n" + value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		Bitmap bitmap = params.getBitmap();
		if (bitmap != null) {
			// The bitmap always goes last, as a PNG part named pic, even when a pic file parameter
			// was written earlier.
			writeFileHead(out, "pic", "pic.png", type);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary followed by -- is the closing delimiter that multipart/form-data requires
		// after the last part.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void writeFileHead(OutputStream out, String key, String fileName,
			String type) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n")
				.getBytes("UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// Decodes as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
