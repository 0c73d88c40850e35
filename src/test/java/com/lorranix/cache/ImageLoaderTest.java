/*
 * Tests the whole image path. It registers a fresh account on the backend, uploads a generated PNG
 * with that account's serverAuth, and has ImageLoader display the returned attachURL in an
 * ImageView. Requests go through plain HttpURLConnection helpers that parse each JSON reply. The
 * test then polls the main looper until a drawable appears.
 */
package com.lorranix.cache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lorranix.backend.BackendServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 服务端上的图片经ImageLoader下载、缓存并显示到ImageView
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private static final String API = "http://api.service.example/api/";

	@Test
	public void imageFromBackendUrlIsShownInImageView() throws Exception {
		BackendServer.start();
		// 注册一个帐号，再用它上传一张图片，得到服务端给回的图片地址
		String token = "imgtest" + System.nanoTime();
		// The nanoTime-based name is new on each run, so registration never meets an existing
		// account. The same value serves as the client token.
		JSONObject user = post("user/register", "username=" + token + "&password=pwd123456&clienttoken=" + token)
				.getJSONObject("data");
		String url = upload(user.getString("serverAuth"), token).getJSONObject("data").getString("attachURL");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView imageView = new ImageView(activity);
		new ImageLoader(activity).DisplayImage(url, imageView, false);
		// The test waits at most 200 × 50 ms, which is 10 seconds. Idling the main looper runs the
		// work the loader posted, which sets the drawable.
		for (int i = 0; i < 200 && imageView.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(imageView.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) imageView.getDrawable()).getBitmap() != null);
	}

	private static JSONObject upload(String serverAuth, String token) throws Exception {
		// This is a 40×30 RGB image, encoded as PNG in memory for the upload.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// Each form part begins with "--" plus this boundary, and the same string must appear in
		// the Content-Type header.
		String b = "----imgtest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"serverauth\"\r\n\r\n" + serverAuth
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"clienttoken\"\r\n\r\n" + token
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(png.toByteArray());
		// The boundary followed by a trailing "--" closes the multipart body.
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return post("photo/upload", body.toByteArray(), "multipart/form-data; boundary=" + b);
	}

	private static JSONObject post(String path, String form) throws Exception {
		return post(path, form.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
	}

	private static JSONObject post(String path, byte[] body, String type) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", type);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		// HttpURLConnection throws here on an HTTP error status, so a failed request fails the
		// test.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The reply is read until the stream ends, and the JSON is then parsed from the collected
		// bytes.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
	}
}
