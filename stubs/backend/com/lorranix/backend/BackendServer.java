/*
 * Stands in for the app's own server (api.service.example and the login hosts), which can't be had
 * here. Compiled for the tests and the start only, never into the app. One plain socket on
 * 127.0.0.1:80 serves the ordinary HTTP calls (form or multipart posts, GETs) and the hand-written
 * raw uploads of PostUpload, UploadTask and UploadMusicHttpTask. Everything the app sends is kept in
 * memory and every answer is computed from it, in the JSON shapes the app's code parses.
 */
package com.lorranix.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static final String BASE = "http://api.service.example/";
	private static ServerSocket server;

	// 内存中的状态
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(); // userName -> user
	private static final Map<String, String> sessions = new HashMap<String, String>(); // serverauth -> userName
	private static final Map<String, String> current = new HashMap<String, String>(); // userName -> latest serverauth
	private static final Map<String, String> captchas = new HashMap<String, String>(); // clienttoken -> code
	private static final Map<String, List<JSONObject>> store = new HashMap<String, List<JSONObject>>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>(); // path -> bytes
	private static final Random random = new Random();
	/** 墙位占位图：一个 1x1 的 PNG */
	private static final byte[] WALL = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	private static int seq = 1000, ver = 0;

	/** Starts the server once per JVM on 127.0.0.1:80. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = new ServerSocket();
			server.setReceiveBufferSize(8192); // small windows: a paced raw upload is not all buffered at once
			server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
		} catch (IOException e) {
			throw new IllegalStateException("backend: port 80", e);
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						Thread w = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "backend");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** Live rows of a kind (blog, group, photo, video, music, member, order, ...) as copies. */
	public static synchronized List<JSONObject> rows(String kind) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : kind(kind))
			if (o.optInt("deleteStatus") == 0)
				out.add(copy(o));
		return out;
	}

	/** The picture code last issued to a client token, or null. */
	public static synchronized String captcha(String clienttoken) {
		return captchas.get(clienttoken);
	}

	/** A registered account as the server holds it (without its password), or null. */
	public static synchronized JSONObject user(String name) {
		return users.containsKey(name) ? userData(users.get(name)) : null;
	}

	// ---------------------------------------------------------------- HTTP

	private static class Req {
		String method, path;
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] body = new byte[0];

		String get(String k) {
			String v = p.get(k);
			return v == null ? head.get(k) : v;
		}

		String get(String k, String def) {
			String v = get(k);
			return v == null || v.length() == 0 || "null".equals(v) ? def : v;
		}

		long num(String k, long def) {
			try {
				return Long.parseLong(get(k, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String line = readLine(in);
			if (line == null || line.length() == 0)
				return;
			Req r = new Req();
			// The request line is split on single spaces with no check of the method or the HTTP
			// version. A malformed request line is therefore still handled as a request, not
			// refused as an HTTP server would refuse it.
			String[] rl = line.split(" ");
			r.method = rl[0];
			String target = rl.length > 1 ? rl[1] : "/";
			// A header that appears more than once in the request keeps only its last value here,
			// since each put overwrites the one before. HTTP instead treats repeated fields of a
			// list-valued header as one comma-joined value.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int i = line.indexOf(':');
				if (i > 0)
					r.head.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
			}
			int q = target.indexOf('?');
			if (q >= 0)
				form(r, target.substring(q + 1));
			r.path = (q >= 0 ? target.substring(0, q) : target).replaceAll("/+", "/");
			// The body length comes only from Content-Length. A request sent with
			// Transfer-Encoding: chunked, which an HTTP/1.1 server must decode, is read here as
			// having an empty body. A Content-Length that is not a number throws, so the socket is
			// closed with no answer at all, where an HTTP server would send an error status.
			long len = r.head.containsKey("content-length") ? Long.parseLong(r.head.get("content-length")) : 0;
			String ct = r.head.containsKey("content-type") ? r.head.get("content-type") : "";
			boolean raw = ct.startsWith("multipart/form-data") && !ct.contains("boundary=");
			if (raw) {
				// 手写的断点上传：正文是文件从 start/position 起的剩余字节
				long start = r.num("start", r.num("position", 0));
				len = Math.min(len, Math.max(0, r.num("filesize", len) - start));
			}
			r.body = read(in, len, raw);
			if (ct.contains("boundary="))
				multipart(r, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
			else if (ct.startsWith("application/x-www-form-urlencoded"))
				form(r, new String(r.body, StandardCharsets.UTF_8));
			byte[] out;
			String type = "application/json;charset=UTF-8";
			int status = 200;
			synchronized (BackendServer.class) {
				byte[] file = files.get(r.path.substring(1));
				if (file != null) {
					out = file;
					type = "application/octet-stream";
				} else if (r.path.equals("/api/user/codeImage")) {
					out = codeImage(r.get("clienttoken", ""));
					type = "image/png";
				} else {
					JSONObject json = handle(r.path.startsWith("/api/") ? r.path.substring(5) : r.path.substring(1), r);
					if (json == null) {
						status = 404;
						json = reply(0, 404, "not found", "", "");
					}
					out = json.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			OutputStream os = s.getOutputStream();
			// Every answer is sent with Connection: close and the socket is then closed, so,
			// unlike an HTTP/1.1 server with persistent connections, each connection carries
			// exactly one request. The status is only ever 200 or 404. The answer always has a
			// body, even for a HEAD request, whose response HTTP says must have none.
			os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** Reads a body; a raw upload arrives at a phone link's pace (2 MB/s), as the app's uploads did. */
	private static byte[] read(InputStream in, long len, boolean slow) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		long start = System.nanoTime();
		while (b.size() < len) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, len - b.size()));
			if (n < 0)
				break;
			b.write(buf, 0, n);
			try {
				Thread.sleep(slow ? Math.max(0, b.size() / 2048 - (System.nanoTime() - start) / 1000000) : 0);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return b.toByteArray();
	}

	private static void form(Req r, String s) {
		for (String kv : s.split("&")) {
			if (kv.length() == 0)
				continue;
			int i = kv.indexOf('=');
			try {
				r.p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				r.p.put(kv, "");
			}
		}
	}

	private static void multipart(Req r, String boundary) {
		String all = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			String val = part.substring(h + 4);
			if (val.endsWith("\r\n"))
				val = val.substring(0, val.length() - 2);
			String name = attr(head, "name");
			if (name == null)
				continue;
			byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(head, "filename") != null) {
				r.parts.put(name, bytes);
				r.p.put(name, attr(head, "filename"));
			} else {
				r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject reply(int success, int errorcode, String message, Object data, Object meta) {
		JSONObject o = new JSONObject();
		try {
			o.put("success", success).put("errorcode", errorcode).put("message", message);
			o.put("data", data == null ? "" : data).put("meta", meta == null ? "" : meta);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JSONObject ok(String message, Object data, Object meta) {
		return reply(1, 0, message, data, meta);
	}

	private static JSONObject fail(int code, String message) {
		return reply(0, code, message, "", "");
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JSONObject put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? "" : v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> kind(String k) {
		List<JSONObject> l = store.get(k);
		if (l == null)
			store.put(k, l = new ArrayList<JSONObject>());
		return l;
	}

	private static JSONObject add(String k, JSONObject row) {
		kind(k).add(put(put(row, "deleteStatus", 0), "versions", ++ver));
		return row;
	}

	private static JSONObject touch(JSONObject row) {
		return put(row, "versions", ++ver);
	}

	/** Live rows of a kind owned by a user whose field equals a value (value null: any). */
	private static List<JSONObject> find(String k, String uid, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : kind(k))
			if (o.optInt("deleteStatus") == 0 && (uid == null || uid.equals(o.optString("userId")))
					&& (value == null || value.equals(o.optString(field))))
				out.add(o);
		return out;
	}

	private static JSONObject one(String k, String uid, String field, String value) {
		List<JSONObject> l = find(k, uid, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<String> ids(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : s == null ? new String[0] : s.split(","))
			if (x.trim().length() > 0)
				l.add(x.trim());
		return l;
	}

	private static String id() {
		return String.valueOf(++seq);
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	/** Keeps an uploaded file and gives the path it is served back under. */
	private static String keep(String dir, String name, byte[] bytes) {
		String path = "upload/" + dir + "/" + name;
		files.put(path, bytes == null ? new byte[0] : bytes);
		return path;
	}

	private static String ext(String name, String def) {
		int i = name == null ? -1 : name.lastIndexOf('.');
		return i < 0 ? def : name.substring(i);
	}

	private static byte[] codeImage(String clienttoken) throws IOException {
		String code = digits(4);
		captchas.put(clienttoken, code);
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLACK);
		g.drawString(code, 20, 20);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- users

	private static JSONObject userData(JSONObject u) {
		JSONObject d = copy(u);
		d.remove("password");
		put(d, "lockstate", u.optInt("lockState")); // UserBean reads it in lower case
		put(d, "addressdetail", u.optString("addressDetail")); // so is the detail address
		List<JSONObject> applied = find("apply", u.optString("userId"), null, null);
		if (u.optInt("lockState") == 1 && !applied.isEmpty()) { // 封存期：申请起一年
			long start = Long.parseLong(applied.get(applied.size() - 1).optString("applytime"));
			long end = start + 365L * 24 * 3600 * 1000;
			put(put(put(d, "authStartTime", start), "authEndTime", end), "authLimitTime", 365);
			put(d, "authLeftTime", Math.max(0, end - System.currentTimeMillis()));
		}
		return d;
	}

	private static JSONObject session(JSONObject u, String clienttoken) {
		String auth = UUID.randomUUID().toString().replace("-", "");
		String name = u.optString("userName");
		sessions.put(auth, name);
		current.put(name, auth);
		put(u, "serverAuth", auth);
		put(u, "clientToken", clienttoken);
		return u;
	}

	/** 0 valid, 1004 not logged in, 1005 logged in elsewhere. */
	private static int check(String serverauth) {
		String name = serverauth == null ? null : sessions.get(serverauth);
		if (name == null)
			return 1004;
		String latest = current.get(name);
		return latest == null ? 1004 : serverauth.equals(latest) ? 0 : 1005;
	}

	private static void setUserFields(JSONObject u, Req r) {
		String[][] map = { { "realname", "realName" }, { "realName", "realName" }, { "sex", "sex" },
				{ "birthdate", "birthDate" }, { "sid", "SID" }, { "SID", "SID" }, { "email", "email" },
				{ "mobile", "mobile" }, { "country", "country" }, { "province", "province" }, { "city", "city" },
				{ "district", "district" }, { "countryid", "countryid" }, { "provinceid", "provinceid" },
				{ "cityid", "cityid" }, { "districtid", "districtid" }, { "addressdetail", "addressDetail" },
				{ "intro", "intro" }, { "invitation", "invitation" } };
		for (String[] m : map)
			if (r.p.containsKey(m[0]))
				put(u, m[1], r.get(m[0], ""));
	}

	private static JSONObject register(Req r) {
		String name = r.get("username", "");
		String pwd = r.get("password", "");
		String code = captchas.get(r.get("clienttoken", ""));
		if (name.length() == 0 || pwd.length() == 0)
			return fail(1001, "用户名和密码不能为空");
		if (users.containsKey(name))
			return fail(1002, "用户名已存在");
		if ("first".equals(r.get("flag"))) // 会员注册第一步：只检查
			return ok("可以注册", "", "");
		if (code != null && !code.equalsIgnoreCase(r.get("regrandomcode", "")))
			return fail(1003, "验证码错误");
		JSONObject u = obj("userId", id(), "userName", name, "password", pwd, "realName", "", "sex", 0, "birthDate",
				0, "SID", "", "email", "", "mobile", "", "intro", "", "addressDetail", "", "verified", 0,
				"spaceUsed", 0, "spaceTotal", 1L << 30, "styleId", 1, "favoriteStyle", 1, "lockState", 0,
				"authCode", digits(8), "tempAuthCode", digits(6), "createTime", System.currentTimeMillis());
		setUserFields(u, r);
		users.put(name, u);
		albums(u);
		captchas.remove(r.get("clienttoken", ""));
		return ok("注册成功", userData(session(u, r.get("clienttoken", ""))), "");
	}

	/** 相册是服务器给每个用户的固定五个：我的一生(status 1)和四个人生阶段(app 的 group_name)，注册时就有 */
	private static void albums(JSONObject u) {
		String uid = u.optString("userId");
		String[] albums = { "我的一生", "童年的天真", "青春的飞扬", "中年的担当", "晚年的从容" };
		boolean none = kind("group").stream().noneMatch(g -> g.optString("userId").equals(uid)
				&& g.optInt("type") == 1);
		for (int i = 0; none && i < albums.length; i++) {
			int gid = add("group", obj("groupId", Integer.parseInt(id()), "userId", uid, "type", 1, "title", albums[i],
					"createTime", System.currentTimeMillis() / 1000, "theorder", i, "accessLevel", 0, "blogType",
					1, "duration", 0, "fontsize", 0, "isdefault", 1, "remark", "", "status", i == 0 ? 1 : 0,
					"syncTime", System.currentTimeMillis(), "typeface", "", "url", "", "voiceSize", 0, "voiceURL", "")).optInt("groupId");
			for (int k = 1; i == 0 && k <= 10; k++) // 我的一生的十个墙位：占位图(blogType 3)，blogId 和 photowall 都是墙位号
				add("photo", put(put(put(put(put(blogRow(u, 3, gid), "blogId", String.valueOf(k)), "photowall", k), "theorder", k - 1), "thumbnail",
						BASE + keep("photo", "wall" + k + ".png", WALL)), "attachURL", BASE + "upload/photo/wall" + k + ".png"));
		}
	}

	// ---------------------------------------------------------------- rows

	private static JSONObject blogRow(JSONObject u, int type, int groupId) {
		long now = System.currentTimeMillis();
		return obj("blogId", id(), "blogType", type, "userId", u.optString("userId"), "groupId", groupId, "title",
				"", "content", "", "accessLevel", 0, "createTime", now, "lastModifyTime", now, "typeface", "",
				"url", "", "attachURL", "", "attachSize", 0, "thumbnail", "", "duration", 0, "voiceSize", 0,
				"voiceURL", "", "photowall", 0, "theorder", 0, "specialtype", "");
	}

	private static void setFrom(JSONObject row, Req r, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2)
			if (r.p.containsKey(pairs[i]))
				put(row, pairs[i + 1], r.get(pairs[i], ""));
	}

	private static JSONObject group(JSONObject g) {
		JSONObject o = copy(g);
		String k = g.optInt("type") == 1 ? "photo" : "blog";
		List<JSONObject> in = find(k, g.optString("userId"), "groupId", g.optString("groupId"));
		put(o, "blogcount", in.size());
		put(o, "latestPhotoURL", in.isEmpty() ? "" : in.get(in.size() - 1).optString("thumbnail"));
		return o;
	}

	/** data of the changed rows and meta with the server version and what was deleted since. */
	private static JSONObject since(List<JSONObject> all, long clientversion, boolean withDeleted, boolean emptyMeta) {
		JSONArray data = new JSONArray();
		JSONArray deleted = new JSONArray();
		for (JSONObject o : all) {
			if (o.optLong("versions") <= clientversion)
				continue;
			if (o.optInt("deleteStatus") == 0)
				data.put(o);
			else if (withDeleted)
				deleted.put(o.optString("blogId"));
		}
		Object meta = emptyMeta && data.length() == 0 ? "" : obj("serverversion", ver, "deletelist", deleted);
		return ok("获取成功", data, meta);
	}

	private static List<JSONObject> mine(String k, String uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : kind(k))
			if (uid.equals(o.optString("userId")))
				out.add(o);
		return out;
	}

	private static JSONObject member(JSONObject u, Req r) {
		JSONObject m = obj("memberId", id(), "userId", u.optString("userId"), "name", "", "nickName", "", "sex", 0,
				"birthDate", 0, "intro", "", "subTitle", "", "address", "", "headPortrait", "", "kinRelation", 0,
				"level", 0, "directLine", 0, "parentId", "", "partnerId", "", "motherId", "", "motherRelation", "",
				"isDead", 0, "deathDate", 0, "birthWarned", 0, "birthWarnTime", 0, "deathWarned", 0,
				"deathWarnTime", 0, "associated", 0, "associateKey", "", "associateValue", "",
				"associateUserId", "", "associateAuthCode", "", "eternalCode", "", "eternalnum", 0);
		if (r != null)
			memberFields(m, r);
		return m;
	}

	private static void memberFields(JSONObject m, Req r) {
		setFrom(m, r, "name", "name", "nickname", "nickName", "sex", "sex", "birthdate", "birthDate", "intro", "intro",
				"subtitle", "subTitle", "address", "address", "headportrait", "headPortrait", "kinrelation",
				"kinRelation", "level", "level", "directline", "directLine", "parentid", "parentId", "partnerid",
				"partnerId", "motherid", "motherId", "motherrelation", "motherRelation", "isdead", "isDead",
				"deathdate", "deathDate", "birthwarned", "birthWarned", "deathwarned", "deathWarned");
		for (String k : new String[] { "sex", "birthDate", "kinRelation", "level", "directLine", "isDead", "deathDate",
				"birthWarned", "deathWarned" })
			put(m, k, m.optLong(k));
	}

	private static JSONObject order(JSONObject u, Req r, String gtype) {
		JSONObject g = one("goods", null, "gtype", gtype);
		JSONObject o = obj("orderNumber", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
				+ id(), "userId", u.optString("userId"), "orType", gtype, "status", 0, "payStatus", 0, "paytype", "",
				"createTime", System.currentTimeMillis(), "tn", "", "title", g == null ? "" : g.optString("name"),
				"remark", g == null ? "" : g.optString("remark"), "image", g == null ? "" : g.optString("image1"),
				"orderAmount", g == null ? 0 : g.optDouble("price") * g.optDouble("discount") + g.optDouble("postprice"),
				"orName", r.get("orname", ""), "orPhone", r.get("orphone", ""), "orAddress", r.get("oraddress", ""));
		for (String k : new String[] { "country", "province", "city", "district", "countryid", "provinceid", "cityid",
				"districtid", "zipcode", "ormessage", "username", "realname" })
			put(o, k, r.get(k, ""));
		return add("order", o);
	}

	static {
		// 商品目录：服务器配置的商品
		kind("goods").add(obj("id", 1, "gtype", "memory", "name", "记忆棒", "content", "家庭记忆的实体备份", "remark",
				"32G", "price", 199.0, "discount", 1.0, "postprice", 10.0, "amount", 100, "image1", "", "attributes",
				"[{\"thename\":\"容量\",\"thevalue\":\"32G\"}]"));
		kind("goods").add(obj("id", 2, "gtype", "member", "name", "家谱会员", "remark", "一年", "price", 99.0,
				"discount", 1.0, "postprice", 0.0));
		kind("goods").add(obj("id", 3, "gtype", "volunteer", "name", "志愿者徽章", "remark", "", "price", 20.0,
				"discount", 1.0, "postprice", 0.0));
		// 商务平台：服务类别与服务商
		kind("service").add(obj("sid", "1", "title", "游船", "intro", "江上游船", "packageintro", "", "processintro", "",
				"createTime", 0, "syncTime", 0, "theorder", 0));
		kind("service").add(obj("sid", "2", "title", "直升机", "intro", "空中观光", "packageintro", "", "processintro", "",
				"createTime", 0, "syncTime", 0, "theorder", 1));
		kind("provider").add(obj("id", 11, "sid", "1", "name", "长江游船", "intro", "三日游", "content", "船上纪念会",
				"remark", "宜昌出发", "image1", "", "attributes", "[{\"thename\":\"座位\",\"thevalue\":\"120\"}]",
				"meta", "{\"lowestPrice\":{\"price\":\"1999\"}}"));
		kind("provider").add(obj("id", 21, "sid", "2", "name", "西湖直升机", "intro", "半小时", "content", "空中合影",
				"remark", "杭州起飞", "image1", "", "attributes", "[]", "meta", "{\"lowestPrice\":{\"price\":\"2999\"}}"));
		kind("style").add(obj("styleId", 1, "styleName", "style1", "styleType", "html", "intro", "", "remark", "",
				"fileId", 1, "fullURL", "", "modifyTime", "", "thumbnail", "style1/style1.png", "bigimagepath",
				"style1/style1.png", "zippath", "", "filesize", 0));
		kind("style").add(obj("styleId", 2, "styleName", "style2", "styleType", "html", "intro", "", "remark", "",
				"fileId", 2, "fullURL", "", "modifyTime", "", "thumbnail", "style2/style2.jpg", "bigimagepath",
				"style2/style2.jpg", "zippath", "", "filesize", 0));
		// 可下载的风格包：首页、离线页和图标打成 zip，由服务器提供下载
		byte[] zip = styleZip(3);
		kind("style").add(obj("styleId", 3, "styleName", "style3", "styleType", "html", "intro", "", "remark", "",
				"fileId", 3, "fullURL", "", "modifyTime", "", "thumbnail", "style2/style2.jpg", "bigimagepath",
				"style2/style2.jpg", "zippath", BASE + keep("style", "3.zip", zip), "filesize", zip.length));
		// 服务器登记的客户端最新版本
		kind("version").add(obj("versions", "1.1", "fullURL", BASE + keep("app", "eternal-1.1.apk", new byte[16])));
	}

	private static byte[] styleZip(int id) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
			for (String page : new String[] { "_android.html", "_offline.html" }) {
				z.putNextEntry(new java.util.zip.ZipEntry("style" + id + page));
				z.write(("<html><body><h1>style" + id + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			}
			z.putNextEntry(new java.util.zip.ZipEntry("style" + id + ".png"));
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			ImageIO.write(img, "png", z);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- routes

	private static JSONObject handle(String path, Req r) {
		// 不需登录的接口
		if (path.equals("getconfig.js"))
			return ok("ok", obj("domain", r.head.containsKey("host") ? r.head.get("host") : "", "port", 80,
					"platform", r.get("platform", ""), "appversion", r.get("appversion", "")), "");
		if (path.equals("user/register"))
			return register(r);
		if (path.equals("user/login")) {
			JSONObject u = users.get(r.get("username", ""));
			if (u == null || !u.optString("password").equals(r.get("password", "")))
				return fail(1001, "用户名或密码错误");
			return ok("登录成功", userData(session(u, r.get("clienttoken", ""))), "");
		}
		if (path.equals("user/authCodeLogin")) {
			String code = captchas.get(r.get("clienttoken", ""));
			// 扫码登录 (CaptureActivity) sends checkstr instead of a picture code: only its authorization code is checked
			if (r.get("checkstr") == null && (code == null || !code.equalsIgnoreCase(r.get("authcodeloginrandomcode", ""))))
				return fail(4006, "验证码错误"); // AuthLoginActivity: 4006 picture code, 1018 auth code
			String auth = r.get("authcode", "");
			for (JSONObject u : users.values())
				if (auth.equals(u.optString("authCode")) || auth.equals(u.optString("tempAuthCode"))) {
					captchas.remove(r.get("clienttoken", ""));
					return reply(1, 8999, "授权登录成功", userData(session(u, r.get("clienttoken", ""))), "");
				}
			return fail(1018, "授权码无效");
		}
		if (path.equals("user/checkusername") || path.equals("user/checkexists"))
			return users.containsKey(r.get("username", "")) ? fail(1002, "用户名已存在") : ok("可以使用", "", "");
		if (path.equals("goods/queryGoods")) {
			JSONObject g = one("goods", null, "gtype", r.get("gtype", "memory"));
			return g == null ? fail(4003, "没有该商品") : ok("查询成功", g, "");
		}
		if (path.equals("service/queryServices")) {
			if (r.get("flag", "").equals("provider")) {
				JSONObject p = one("provider", null, "id", r.get("pid", ""));
				return p == null ? fail(4004, "没有该服务") : ok("查询成功", p, "");
			}
			return ok("查询成功", obj("services", new JSONArray(kind("service")), "providers",
					new JSONArray(kind("provider"))), "");
		}
		if (path.equals("version/getClientVersion")) {
			JSONObject v = kind("version").get(kind("version").size() - 1);
			return ok(v.optString("versions").equals(r.get("versions", "")) ? "已是最新版本" : "有新版本", copy(v), "");
		}
		if (path.equals("more/leaveMessage") || path.equals("more/feedback") || path.equals("more/addBugInfo")) {
			JSONObject row = new JSONObject();
			for (Map.Entry<String, String> e : r.p.entrySet())
				if (!e.getKey().equals("serverauth"))
					put(row, e.getKey(), e.getValue());
			add(path.substring(5), put(row, "userId", r.get("userid", "")));
			return ok("提交成功", "", "");
		}
		if (path.equals("more/userdata") || (path.equals("more/getuserdata") && r.get("serverauth") == null)) {
			JSONObject owner = null;
			for (JSONObject u : users.values())
				if (u.optString("userId").equals(r.get("userid", "")) || u.optString("authCode").equals(r.get("authcode", "")))
					owner = u;
			return owner == null ? fail(1009, "用户不存在") : ok("获取成功", "", userMeta(owner.optString("userId")));
		}
		if (path.equals("system/listWebView"))
			return ok("获取成功", new JSONArray(kind("webview")), obj("googleBrowser", obj("paraValue", "0")));

		// 需要登录的接口
		int c = check(r.get("serverauth"));
		if (c != 0)
			return fail(c, c == 1005 ? "您的账号已在别处登录" : "请先登录");
		JSONObject u = users.get(sessions.get(r.get("serverauth")));
		String uid = u.optString("userId");
		String op = r.get("operation", "");
		String flag = r.get("flag", "");

		if (path.equals("user/authlogin"))
			return ok("登录成功", userData(u), "");
		if (path.equals("user/logout")) {
			sessions.remove(r.get("serverauth"));
			current.remove(u.optString("userName"));
			u.remove("pushUserId"); // 注销本机的推送
			u.remove("pushChannelId");
			return ok("已退出", "", "");
		}
		if (path.equals("user/generateauthcode")) {
			put(u, "tempAuthCode", digits(6));
			return ok("获取成功", userData(u), "");
		}
		if (path.equals("user/manageuserinfo")) {
			if (!op.equals("show"))
				setUserFields(u, r);
			if (r.get("perfect", "").length() > 0 && u.optString("SID").length() > 0 && u.optString("mobile").length() > 0)
				put(u, "verified", 1); // 完善资料：实名与手机齐全即通过
			return ok(op.equals("show") ? "获取成功" : "修改成功", userData(u), "");
		}
		if (path.equals("user/modifypassword")) {
			String old = r.get("password", ""), now = r.get("newpassword", "");
			if (!u.optString("password").equals(old) && !u.optString("password").equals(md5(old)))
				return fail(1016, "原密码错误");
			put(u, "password", now.matches("[0-9a-f]{32}") ? now : md5(now));
			return ok("修改成功", "", "");
		}
		if (path.equals("user/checkMobile") || path.equals("user/checksid") || path.equals("user/checkEmail")) {
			String key = path.endsWith("Mobile") ? "mobile" : path.endsWith("sid") ? "sid" : "email";
			String field = key.equals("sid") ? "SID" : key;
			String v = r.get(key, "");
			for (JSONObject o : users.values())
				if (o != u && v.length() > 0 && v.equals(o.optString(field)))
					return fail(1007, "已被其他账号使用");
			put(u, field, v);
			return ok("验证成功", userData(u), "");
		}
		if (path.equals("user/saveAndroidPushInfo")) {
			setFrom(u, r, "bai_userid", "pushUserId", "bai_channelid", "pushChannelId");
			return ok("保存成功", "", "");
		}
		if (path.equals("user/applyStorage")) {
			JSONObject a = add("apply", obj("applyId", Integer.parseInt(id()), "userId", uid, "applytime",
					String.valueOf(System.currentTimeMillis()), "reason", "", "status", 0, "fullname",
					r.get("fullname", ""), "telephone", r.get("telephone", ""), "address", r.get("address", "")));
			put(u, "lockState", 1);
			return ok("申请已提交", a, obj("memoryCode", u.optString("authCode")));
		}
		if (path.equals("user/getApply")) {
			List<JSONObject> l = find("apply", uid, null, null);
			return ok("获取成功", l.isEmpty() ? obj("applyId", 0, "applytime", "", "reason", "", "status", 0)
					: l.get(l.size() - 1), "");
		}
		if (path.equals("more/getuserdata"))
			return ok("获取成功", "", userMeta(r.get("userid", uid)));

		// 分组：便签分类和相册
		if (path.equals("group/managegroup")) {
			String type = r.get("type", "0");
			int t = type.equals("1") || type.equals("photo") || type.equals("album") ? 1 : 0;
			if (op.equals("list")) {
				JSONArray a = new JSONArray();
				JSONArray photos = new JSONArray();
				if (t == 1)
					albums(u);
				for (JSONObject g : find("group", uid, "type", String.valueOf(t)))
					a.put(group(g));
				if (t == 1) // meta.photos 是“我的一生”相册即照片墙的十行：app 删掉这个相册的照片再存这些
					for (JSONObject p : find("photo", uid, null, null))
						if (p.optInt("photowall") > 0)
							photos.put(p);
				return ok("获取成功", a, t == 1 ? obj("photos", photos) : "");
			}
			if (op.equals("add")) {
				long now = System.currentTimeMillis();
				JSONObject g = add("group", obj("groupId", Integer.parseInt(id()), "userId", uid, "type", t, "title",
						r.get("title", ""), "createTime", r.num("createtime", now / 1000), "theorder",
						find("group", uid, "type", String.valueOf(t)).size(), "accessLevel", 0, "blogType", t,
						"duration", 0, "fontsize", 0, "isdefault", 0, "remark", r.get("remark", ""), "status", 0,
						"syncTime", now, "typeface", "", "url", "", "voiceSize", 0, "voiceURL", ""));
				return ok("创建成功", group(g), "");
			}
			JSONObject g = one("group", uid, "groupId", r.get("groupid", ""));
			if (g == null)
				return fail(3002, "分组不存在");
			if (op.equals("delete")) {
				// 便签分类里还有便签时不删（客户端对 3032 提示先删内容）
				if (g.optInt("type") == 0 && !find("blog", uid, "groupId", g.optString("groupId")).isEmpty())
					return fail(3032, "分类下还有内容");
				touch(put(g, "deleteStatus", 1));
				for (JSONObject b : find(g.optInt("type") == 1 ? "photo" : "blog", uid, "groupId", g.optString("groupId")))
					touch(put(b, "deleteStatus", 1));
				return ok("删除成功", "", "");
			}
			setFrom(g, r, "title", "title", "remark", "remark");
			touch(g);
			return ok("修改成功", group(g), "");
		}
		if (path.equals("group/uploadVoice") || path.equals("group/deleteVoice")) {
			// 不带 groupid 时是“我的一生”相册（status 1）的语音
			JSONObject g = r.get("groupid") == null ? one("group", uid, "status", "1") : one("group", uid, "groupId", r.get("groupid", ""));
			if (g == null)
				return fail(3002, "相册不存在");
			boolean up = path.endsWith("uploadVoice");
			byte[] audio = r.parts.get("audio");
			put(g, "voiceURL", up ? BASE + keep("voice", "g" + g.optString("groupId") + ext(r.get("audio"), ".amr"), audio) : "");
			put(g, "voiceSize", up && audio != null ? audio.length : 0);
			put(g, "duration", up ? r.num("duration", 0) : 0);
			touch(g);
			return ok(up ? "上传成功" : "删除成功", group(g), "");
		}

		// 便签
		if (path.equals("blog/addblog")) {
			JSONObject b = blogRow(u, 0, (int) r.num("groupid", 0));
			setFrom(b, r, "title", "title", "content", "content", "typeface", "typeface", "url", "url");
			put(b, "createTime", r.num("createtime", b.optLong("createTime")));
			put(b, "lastModifyTime", r.num("lastmodifytime", b.optLong("createTime")));
			return ok("创建成功", add("blog", b), "");
		}
		if (path.equals("blog/listblog")) {
			List<JSONObject> l = mine("blog", uid);
			if (r.get("groupid") != null) {
				List<JSONObject> in = new ArrayList<JSONObject>();
				for (JSONObject b : l)
					if (b.optString("groupId").equals(r.get("groupid")))
						in.add(b);
				return since(in, r.num("clientversion", 0), "1".equals(r.get("getdeleted")), false);
			}
			JSONArray a = new JSONArray();
			long cv = r.num("clientversion", 0);
			for (JSONObject b : l)
				if (b.optLong("versions") > cv && (cv > 0 || b.optInt("deleteStatus") == 0))
					a.put(b);
			return ok("获取成功", a, obj("serverversion", ver));
		}
		if (path.equals("blog/getblog") || path.equals("blog/updateblog")) {
			JSONObject b = one("blog", uid, "blogId", r.get("blogid", ""));
			if (b == null)
				return fail(3003, "便签不存在");
			if (path.endsWith("updateblog")) {
				setFrom(b, r, "groupid", "groupId", "title", "title", "content", "content", "typeface", "typeface",
						"url", "url", "lastmodifytime", "lastModifyTime");
				put(b, "groupId", b.optInt("groupId"));
				put(b, "lastModifyTime", b.optLong("lastModifyTime"));
				touch(b);
			}
			return ok("获取成功", b, "");
		}
		if (path.equals("blog/deleteblog") || path.equals("blog/move")) {
			List<String> l = ids(r.get("blogid", ""));
			for (String id : l) {
				JSONObject b = one("blog", uid, "blogId", id);
				if (b == null)
					return fail(3003, "便签不存在");
				if (path.endsWith("move"))
					put(b, "groupId", (int) r.num("groupid", 0));
				else
					put(b, "deleteStatus", 1);
				touch(b);
			}
			return ok(path.endsWith("move") ? "移动成功" : "删除成功", join(l), "");
		}

		// 照片
		if (path.equals("photo/upload")) {
			JSONObject p = blogRow(u, 1, (int) r.num("groupid", 0));
			setFrom(p, r, "content", "content", "specialtype", "specialtype", "title", "title", "author", "author");
			if (r.num("writetime", 0) != 0)
				put(p, "writetime", r.num("writetime", 0));
			byte[] pic = r.parts.get("pic");
			String url = BASE + keep("photo", p.optString("blogId") + ext(r.get("pic"), ".jpg"), pic);
			put(put(put(p, "attachURL", url), "thumbnail", url), "attachSize", pic == null ? 0 : pic.length);
			put(p, "theorder", find("photo", uid, "groupId", p.optString("groupId")).size());
			add("photo", p);
			spaceUsed(u, pic == null ? 0 : pic.length);
			return ok("上传成功", p, obj("versions", ver, "spaceused", u.optLong("spaceUsed")));
		}
		if (path.equals("photo/photolist")) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : mine("photo", uid)) {
				if (flag.equals("wall") && p.optInt("blogType") != 3) // 家园墙图是十个墙位的占位图
					continue;
				if (flag.equals("collection") && (p.optString("specialtype").length() == 0
						|| (r.get("specialtype") != null && !r.get("specialtype").equals(p.optString("specialtype")))))
					continue;
				if (r.get("groupid") != null && r.num("groupid", -2) != -2 && !p.optString("groupId").equals(r.get("groupid")))
					continue;
				l.add(p);
			}
			if (flag.equals("wall") || r.get("order") != null)
				l.sort((a, b) -> Long.compare(a.optLong("theorder"), b.optLong("theorder")));
			return since(l, r.num("clientversion", 0), true, true);
		}
		if (path.equals("photo/delete") || path.equals("photo/updateContent") || path.equals("photo/uploadVoice")
				|| path.equals("photo/deleteVoice") || path.equals("photo/update") || path.equals("photo/move")
				|| path.equals("photo/sort")) {
			List<String> l = ids(r.get("blogid", r.get("blogids", "")));
			String[] walls = r.get("walls", "").split(",");
			int wall = path.endsWith("sort") ? one("group", uid, "status", "1").optInt("groupId") : 0;
			if (path.endsWith("sort")) // 墙位上原来的那一行让出来：占位图离开我的一生，墙上照片的那一行删掉
				for (JSONObject o : mine("photo", uid))
					if (o.optInt("photowall") > 0 && !l.contains(o.optString("blogId"))
							&& Arrays.asList(walls).contains(String.valueOf(o.optInt("photowall")))) {
						put(o, "photowall", 0);
						touch(o.optInt("blogType") == 3 ? put(o, "groupId", 0) : put(o, "deleteStatus", 1));
					}
			JSONArray done = new JSONArray();
			for (int i = 0; i < l.size(); i++) {
				JSONObject p = one("photo", uid, "blogId", l.get(i));
				if (p == null)
					return fail(3004, "照片不存在");
				if (path.endsWith("delete")) {
					put(p, "deleteStatus", 1);
					spaceUsed(u, -p.optLong("attachSize"));
				} else if (path.endsWith("updateContent")) {
					setFrom(p, r, "content", "content", "title", "title", "author", "author", "writetime", "writetime");
				} else if (path.endsWith("uploadVoice")) {
					byte[] audio = r.parts.get("audio");
					put(p, "voiceURL", BASE + keep("voice", p.optString("blogId") + ext(r.get("audio"), ".amr"), audio));
					put(put(p, "voiceSize", audio == null ? 0 : audio.length), "duration", r.num("duration", 0));
				} else if (path.endsWith("deleteVoice")) {
					put(put(put(p, "voiceURL", ""), "voiceSize", 0), "duration", 0);
				} else if (path.endsWith("update")) {
					put(p, "specialtype", r.get("specialtype", ""));
				} else if (path.endsWith("move")) {
					put(p, "groupId", (int) r.num("groupid", 0));
				} else {
					if (p.optInt("blogType") != 3 && p.optInt("groupId") != wall) // 从相册拖上墙的照片：我的一生里另有它的一行，照片本身留在原相册
						p = add("photo", put(copy(p), "blogId", id()));
					put(put(p, "groupId", wall), "theorder", i);
					int w = walls.length > i && walls[i].trim().matches("-?\\d+") ? Integer.parseInt(walls[i].trim()) : 0;
					put(p, "photowall", w); // 墙位号；contentN 是墙位 N 的说明
					if (r.p.containsKey("content" + w))
						put(p, "content", r.get("content" + w, ""));
				}
				done.put(touch(p));
			}
			Object data = done.length() == 1 && !path.endsWith("sort") ? done.opt(0) : done;
			JSONObject res = ok("操作成功", data, obj("versions", ver, "groupid", r.get("groupid", ""), "spaceused",
					u.optLong("spaceUsed")));
			return path.endsWith("move") ? put(res, "errorcode", "0000") : res; // 移动照片的调用方只认 "0000"
		}

		// 视频
		if (path.equals("video/uploadvideo") || path.equals("video/httpUploadvideo")) {
			if (flag.equals("pause"))
				return ok("已暂停", "", "");
			JSONObject v = r.get("sourceid") == null ? null : one("video", uid, "blogId", r.get("sourceid"));
			if (path.endsWith("httpUploadvideo"))
				return rawUpload(u, v, "video", r);
			if (v == null && r.get("sourceid") != null)
				return fail(2003, "视频不存在");
			if (v == null) {
				for (JSONObject o : find("video", uid, "filename", r.get("filename", "")))
					if (o.optLong("attachSize") == r.num("fileSize", 0) && o.optInt("transcodingState") == 0)
						v = o;
				if (v == null) {
					String vid = id();
					v = add("video", obj("blogId", vid, "userId", uid, "content", r.get("content", ""), "filename",
							r.get("filename", ""), "attachSize", r.num("fileSize", 0), "accessLevel",
							r.num("accessLevel", 0), "relativePath", vid + ext(r.get("filename"), ".mp4"), "position", 0,
							"attachURL", "", "transcodingSize", 0, "transcodingState", 0, "transcodingURL", ""));
				}
			}
			return ok("获取成功", obj("blogId", v.optString("blogId"), "position", v.optLong("position"),
					"relativePath", v.optString("relativePath")), "");
		}
		if (path.equals("video/listVideo")) {
			JSONArray a = new JSONArray();
			for (JSONObject v : find("video", uid, null, null))
				if (v.optInt("transcodingState") > 0
						&& (!flag.equals("one") || v.optString("blogId").equals(r.get("videoid"))))
					a.put(v);
			return ok("获取成功", a, "");
		}
		if (path.equals("video/updateVideo")) {
			JSONObject v = one("video", uid, "blogId", r.get("blogId", ""));
			if (v == null)
				return fail(2003, "视频不存在");
			touch(put(v, "transcodingState", 1));
			return ok("已重新转码", v, "");
		}
		if (path.equals("video/deleteVideo") || path.equals("temp/delete")) {
			for (String id : ids(r.get("blogIds", r.get("fileid", "")))) {
				JSONObject v = one("video", uid, "blogId", id);
				if (v == null)
					return fail(2003, "视频不存在");
				touch(put(v, "deleteStatus", 1));
				files.remove("upload/video/" + v.optString("relativePath"));
				spaceUsed(u, -v.optLong("position"));
			}
			return ok("删除成功", "", obj("spaceused", u.optLong("spaceUsed")));
		}

		// 音乐
		if (path.equals("music/socketuploadMusic")) {
			JSONObject m = null; // 未传完的歌：有mId时按mId，否则按歌名与大小
			String src = r.get("sourceid", ""), name = decode(r.get("musicname", ""));
			for (JSONObject o : find("music", uid, "done", "0"))
				if (src.length() > 0 ? src.equals(o.optString("mId"))
						: name.equals(o.optString("musicName")) && o.optLong("attachSize") == r.num("filesize", -1))
					m = o;
			if (flag.equals("pause"))
				return ok("已暂停", "", "");
			if (flag.equals("breakget"))
				return ok("获取成功", m == null ? 0 : m.optLong("position"), "");
			if (m == null)
				m = add("music", obj("mId", Integer.parseInt(id()), "userId", uid,
						"musicName", name, "attachSize", r.num("filesize", 0), "position", 0,
						"fullURL", "", "done", 0));
			put(m, "relativePath", m.optString("mId") + ext(m.optString("musicName"), ".mp3"));
			return rawUpload(u, m, "music", r);
		}
		if (path.equals("music/manageMusic")) {
			if (op.equals("list")) {
				JSONArray a = new JSONArray();
				for (JSONObject m : find("music", uid, "done", "1"))
					a.put(m);
				return ok("获取成功", a, "");
			}
			for (String id : ids(r.get("mIds", ""))) {
				JSONObject m = one("music", uid, "mId", id);
				if (m == null)
					return fail(2004, "音乐不存在");
				touch(put(m, "deleteStatus", 1));
				spaceUsed(u, -m.optLong("attachSize"));
			}
			return ok("删除成功", "", obj("spaceused", u.optLong("spaceUsed")));
		}

		// 家谱
		if (path.equals("family/listmember")) {
			if (find("member", uid, null, null).isEmpty()) {
				JSONObject self = member(u, null);
				put(put(put(self, "name", u.optString("realName").length() > 0 ? u.optString("realName")
						: u.optString("userName")), "sex", u.optInt("sex")), "directLine", 1);
				put(put(put(self, "associateUserId", uid), "associated", 1), "memberId", uid); // 本人：memberId即userId
				add("member", put(self, "birthDate", u.optLong("birthDate")));
			}
			return ok("获取成功", new JSONArray(find("member", uid, null, null)), "");
		}
		if (path.equals("family/addmember")) {
			String type = r.get("addtype", "");
			JSONObject m = add("member", member(u, r));
			if (type.equals("parent")) { // 配偶只在自己一行记partnerId
				JSONObject cur = one("member", uid, "memberId", r.get("currentid", ""));
				if (cur != null)
					touch(put(cur, "parentId", m.optString("memberId")));
			}
			return ok("添加成功", m, "");
		}
		if (path.equals("family/updatemember") || path.equals("family/uploadHeadImage")
				|| path.equals("family/deletemember") || path.equals("family/associate")) {
			JSONObject m = one("member", uid, "memberId", r.get("memberid", ""));
			if (m == null)
				return fail(3005, "成员不存在");
			if (path.endsWith("updatemember")) {
				memberFields(m, r);
			} else if (path.endsWith("uploadHeadImage")) {
				byte[] img = r.parts.isEmpty() ? null : r.parts.values().iterator().next();
				String name = r.parts.isEmpty() ? ".jpg" : r.p.get(r.parts.keySet().iterator().next());
				put(m, "headPortrait", BASE + keep("head", m.optString("memberId") + ext(name, ".jpg"), img));
				setFrom(m, r, "name", "name");
			} else if (path.endsWith("deletemember")) {
				JSONArray gone = new JSONArray();
				deleteMember(uid, m, gone, "cascade".equals(r.get("cascade")));
				JSONArray direct = new JSONArray();
				for (JSONObject o : find("member", uid, "directLine", "1"))
					direct.put(o.optString("memberId"));
				return ok("删除成功", new JSONArray(Arrays.asList(gone, direct)), "");
			} else if ("1".equals(r.get("cancel"))) {
				put(put(put(m, "associated", 0), "associateUserId", ""), "associateValue", "");
			} else {
				String code = r.get("linkcode", r.get("associateauthcode", ""));
				JSONObject other = null;
				for (JSONObject o : users.values())
					if (code.length() > 0 && (code.equals(o.optString("authCode")) || code.equals(o.optString("tempAuthCode"))))
						other = o;
				if (other == null)
					return fail(3001, "关联码错误");
				put(put(m, "associated", 1), "associateUserId", other.optString("userId"));
				put(put(m, "associateKey", r.get("associatekey", "linkcode")), "associateAuthCode", code);
				put(m, "associateValue", r.get(r.get("associatekey", "linkcode"), code));
			}
			touch(m);
			return ok("操作成功", m, "");
		}

		// 商品与订单（支付一律未完成）
		if (path.equals("goods/applyMember"))
			return ok("申请已提交", order(u, r, "member"), "");
		if (path.equals("goods/buyMemoryStick"))
			return ok("订单已生成", order(u, r, "memory"), "");
		if (path.equals("goods/applyVolunteer"))
			return ok("申请已提交", order(u, r, "volunteer"), "");
		if (path.equals("order/queryorder") || path.equals("order/cancelorder") || path.equals("order/pushorder")) {
			String num = r.get("ordernum", "");
			if (path.endsWith("queryorder"))
				return ok("查询成功", new JSONArray(find("order", uid, "orderNumber", num.length() == 0 ? null : num)), "");
			JSONObject o = one("order", uid, "orderNumber", num);
			if (o == null)
				return fail(4002, "订单不存在");
			if (path.endsWith("cancelorder"))
				touch(put(put(o, "status", 4), "deleteStatus", 1));
			if (path.endsWith("pushorder")) {
				put(o, "paytype", r.get("paytype", ""));
				return reply(0, 4001, "订单未支付", o, "");
			}
			return ok("订单已取消", o, "");
		}

		// 首页样式
		if (path.equals("style/manageStyle")) {
			if (op.equals("typelist"))
				return ok("获取成功", new JSONArray(Arrays.asList(obj("sid", 1, "typename", "默认", "remark", "",
						"styles", new JSONArray(kind("style"))))), "");
			if (op.equals("set"))
				put(u, "favoriteStyle", r.num("favoriteStyle", u.optLong("favoriteStyle")));
			JSONObject st = one("style", null, "styleId", u.optString("favoriteStyle"));
			return ok("设置成功", "", obj("favoriteStyle", st == null ? obj() : st));
		}
		return null;
	}

	private static JSONObject rawUpload(JSONObject u, JSONObject row, String dir, Req r) {
		if (row == null)
			return fail(2003, "文件不存在");
		long start = r.num("start", r.num("position", 0));
		long size = r.num("filesize", 0);
		String path = "upload/" + dir + "/" + row.optString("relativePath");
		byte[] old = files.containsKey(path) ? files.get(path) : new byte[0];
		byte[] now = Arrays.copyOf(old, (int) Math.min(start, old.length) + r.body.length);
		System.arraycopy(r.body, 0, now, (int) Math.min(start, old.length), r.body.length);
		files.put(path, now);
		spaceUsed(u, now.length - old.length);
		put(row, "position", now.length);
		if (now.length < size)
			return reply(0, 2002, "上传未完成", obj("position", now.length), obj("spaceused", u.optLong("spaceUsed")));
		if (dir.equals("video")) {
			put(row, "attachURL", BASE + path);
			put(put(row, "transcodingState", 3), "transcodingURL", BASE + path);
			put(row, "transcodingSize", now.length);
			touch(row);
			return ok("上传成功", obj("blogId", row.optString("blogId"), "attachURL", row.optString("relativePath")),
					obj("spaceused", u.optLong("spaceUsed")));
		}
		touch(put(put(row, "fullURL", BASE + path), "done", 1));
		return ok("上传成功", row, obj("spaceused", u.optLong("spaceUsed")));
	}

	private static void deleteMember(String uid, JSONObject m, JSONArray gone, boolean cascade) {
		touch(put(m, "deleteStatus", 1));
		gone.put(m.optString("memberId"));
		if (!cascade)
			return;
		// 连同配偶；长辈（level<0）往上删父辈，其余往下删子女
		List<JSONObject> next = find("member", uid, "partnerId", m.optString("memberId"));
		if (m.optInt("level") >= 0)
			next.addAll(find("member", uid, "parentId", m.optString("memberId")));
		else if (one("member", uid, "memberId", m.optString("parentId")) != null)
			next.add(one("member", uid, "memberId", m.optString("parentId")));
		for (JSONObject c : next)
			if (c.optInt("deleteStatus") == 0)
				deleteMember(uid, c, gone, true);
	}

	private static JSONObject userMeta(String userId) {
		JSONArray groups = new JSONArray(), albums = new JSONArray();
		for (JSONObject g : find("group", userId, "type", "0"))
			groups.put(group(g));
		for (JSONObject g : find("group", userId, "type", "1"))
			albums.put(group(g));
		JSONObject meta = obj("blogs", new JSONArray(find("blog", userId, null, null)), "bloggroups", groups, "photos",
				new JSONArray(find("photo", userId, null, null)), "musics", new JSONArray(find("music", userId, "done", "1")),
				"videos", new JSONArray(find("video", userId, "transcodingState", "3")));
		for (JSONObject u : users.values())
			if (u.optString("userId").equals(userId)) { // 关联用户的全部资料（MORE_USER_DATA）：相册、家谱、首页样式、用户信息
				JSONObject info = userData(u), st = one("style", null, "styleId", u.optString("favoriteStyle"));
				for (String k : ("emailverified favoriteMusic lastLoginTime latestVersion openStatus eternalnum isDead deathDate"
						+ " authLimitTime authLeftTime authEndTime authStartTime videofullsize mamount videosize videousedsize"
						+ " specifiedport").split(" "))
					put(info, k, info.optLong(k)); // 未设置的记为0
				for (String k : "memoryCode specifiedhost clientToken serverAuth".split(" "))
					put(info, k, info.optString(k));
				put(put(meta, "photogroups", albums), "familymembers", new JSONArray(find("member", userId, null, null)));
				put(put(meta, "favoriteStyle", st == null ? obj("styleId", 2) : st), "userinfo", put(info, "birthdate", u.optLong("birthDate")));
			}
		return meta;
	}

	private static void spaceUsed(JSONObject u, long delta) {
		put(u, "spaceUsed", Math.max(0, u.optLong("spaceUsed") + delta));
	}

	private static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l)
			b.append(b.length() > 0 ? "," : "").append(s);
		return b.toString();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
