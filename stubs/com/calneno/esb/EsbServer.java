// Stand-in for the hospital ESB server (central YxESB and each hospital's YxESB / YxPay), which can't be had.
// A small HTTP server on 127.0.0.1: reads "##0000" + YxNetAES(xml) requests, dispatches on MSH.1|MSH.2,
// answers YxNetAES(xml) in the shapes NetAPI parses. State lives in memory (EsbData), seeded from esb-data.xml.
package com.calneno.esb;

import com.calneno.cn.util.YxNetAES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Usage: {@code EsbServer esb = new EsbServer(); int port = esb.start();} (start() also sets the
 * system property yx.server=127.0.0.1:port that Settings.route reads); {@code esb.stop()} at the end.
 */
public class EsbServer {

	/** One action: reads the request, writes the answer (or throws Fail). */
	interface Handler {
		void run(Req q, Res r) throws Exception;
	}

	/** An answer with RES.2=0 and ERR Code/text. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Logged-in account, keyed by CID (JSessionId "A7|CID=ESN"). grid = current patient. */
	static class Session {
		String cid, esn, grid;
	}

	/** The request as read from the message. */
	static class Req {
		String action, path, jsid, esn, msh4;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, Element> el = new HashMap<String, Element>();
		Map<String, String> hosp; // hospital whose address the request was sent to, null = central
		Session s;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		/** PAR value split on "|" (keeps empty parts), padded to n parts. */
		String[] parts(String k, int n) {
			String[] a = p(k).split("\\|", -1);
			String[] out = new String[Math.max(n, a.length)];
			for (int i = 0; i < out.length; i++) {
				out[i] = i < a.length ? a[i].trim() : "";
			}
			return out;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** The answer being built: MSG Version=1.3 / RES with RES.1 = now. */
	static class Res {
		final Document doc = DocumentHelper.createDocument();
		final Element res;

		Res() {
			Element msg = doc.addElement("MSG");
			msg.addAttribute("Version", "1.3");
			res = msg.addElement("RES");
			res.addElement("RES.1").setText(EsbData.now());
		}

		Element el(String name, Object text) {
			Element e = res.addElement(name);
			e.setText(text == null ? "" : text.toString());
			return e;
		}

		/** Scalar result: DAT (RES.2 left out, so ParseDataXML also takes it as data). */
		void dat(Object v) {
			el("DAT", v);
		}

		Element rows(String fields, Collection<Map<String, String>> list) {
			return rows(res, "Rows", fields, list);
		}

		/** Rows Field="A|B|C" with Row C1..Cn taken from each map in Field order. */
		static Element rows(Element parent, String tag, String fields, Collection<Map<String, String>> list) {
			Element rows = parent.addElement(tag);
			rows.addAttribute("Field", fields);
			String[] f = fields.split("\\|");
			for (Map<String, String> m : list) {
				Element row = rows.addElement("Row");
				for (int i = 0; i < f.length; i++) {
					String v = m.get(f[i]);
					row.addAttribute("C" + (i + 1), v == null ? "" : v);
				}
			}
			return rows;
		}

		String xml() {
			return doc.asXML();
		}
	}

	final EsbData data = new EsbData();
	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Set<String> needSession = new HashSet<String>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer http;

	public EsbServer() {
		data.load();
		CentralActions.register(this);
		HospitalActions.register(this);
		RegistrationActions.register(this);
		InfoActions.register(this);
		AccountActions.register(this);
	}

	void on(String action, Handler h) {
		handlers.put(action, h);
	}

	/** An action on the account: answered with ERR 202 when the JSessionId is unknown. */
	void onSession(String action, Handler h) {
		handlers.put(action, h);
		needSession.add(action);
	}

	// ------------------------------------------------------------------ public API for tests

	/** Starts on a free port of 127.0.0.1, points the app at it (yx.server) and returns the port. */
	public int start() throws java.io.IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::exchange);
		http.start();
		System.setProperty("yx.server", "127.0.0.1:" + port());
		return port();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
			System.clearProperty("yx.server");
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last SMS code sent to this mobile (null if none). */
	public String lastSmsCode(String mobile) {
		synchronized (data) {
			return data.sms.get(mobile);
		}
	}

	/** The billing side: marks an order paid and applies it (visit, bill, recharge, deposit). */
	public boolean markPaid(String orderId) {
		synchronized (data) {
			return HospitalActions.pay(this, orderId);
		}
	}

	/** A copy of one state table (account, person, family, card, appt, visit, order, diary, upload, ...). */
	public List<Map<String, String>> table(String name) {
		synchronized (data) {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : data.t(name)) {
				out.add(new LinkedHashMap<String, String>(m));
			}
			return out;
		}
	}

	/** Rows of a table whose fields equal the given pairs: find("appt", "CZJBH", id). */
	public List<Map<String, String>> find(String table, String... kv) {
		synchronized (data) {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : data.find(table, kv)) {
				out.add(new LinkedHashMap<String, String>(m));
			}
			return out;
		}
	}

	/** Adds a row to a table (e.g. a new report or visit the hospital side produced). */
	public void add(String table, String... kv) {
		synchronized (data) {
			data.add(table, kv);
		}
	}

	/** The login session of an account: {CID, ESN, CGRID = current patient}, or null when logged out. */
	public Map<String, String> session(String cid) {
		synchronized (data) {
			Session s = sessions.get(cid);
			return s == null ? null : EsbData.row("CID", s.cid, "ESN", s.esn, "CGRID", s.grid);
		}
	}

	/** Every action received so far, "MSH.1|MSH.2", in order. */
	public List<String> actions() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** Changes the version the server offers (default: versionCode 1 / "1.0", no update). */
	public void setAppVersion(String code, String name, boolean force) {
		synchronized (data) {
			Map<String, String> app = data.t("app").get(0);
			app.put("APP_VERSION_CODE", code);
			app.put("APP_VERSION_NAME", name);
			app.put("APP_VERSION_MODEL", force ? "1" : "0");
		}
	}

	/** Lower-case hex MD5, as passwords are stored. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void exchange(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			String type;
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				String body = new String(read(ex.getRequestBody()), "UTF-8");
				out = YxNetAES.getInstance().Encrypt(answer(path, body, ex.getRequestHeaders().getFirst("JSessionId")))
						.getBytes("UTF-8");
				type = "text/plain; charset=UTF-8";
			} else if (path.endsWith(".apk")) {
				out = new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				type = "application/vnd.android.package-archive";
			} else if (path.endsWith(".png") || path.endsWith(".jpg") || path.contains("/HOSPITAL/")
					|| path.contains("/NEWS/") || path.contains("/photo/")) {
				out = png(path.hashCode());
				type = "image/png";
			} else {
				out = ("<html><body><h3>" + path + "</h3></body></html>").getBytes("UTF-8");
				type = "text/html; charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Decrypts, parses, dispatches; returns the answer XML (plain). */
	String answer(String path, String body, String jsid) throws Exception {
		Req q = new Req();
		q.path = path;
		q.jsid = jsid == null ? "" : jsid;
		String b = body.trim();
		if (b.startsWith("##0000")) {
			b = b.substring(6);
		}
		Element msg = parse(YxNetAES.getInstance().Decrypt(b)).getRootElement();
		Element msh = msg.element("MSH");
		q.action = msh.elementTextTrim("MSH.1") + "|" + msh.elementTextTrim("MSH.2");
		q.esn = msh.elementTextTrim("MSH.16");
		q.msh4 = msh.elementTextTrim("MSH.4");
		Element ask = msg.element("ASK");
		Element par = ask == null ? null : ask.element("PAR");
		if (par != null) {
			for (Element c : par.elements()) {
				q.p.put(c.getName(), c.getText());
				if (!c.elements().isEmpty()) {
					q.el.put(c.getName(), c);
				}
			}
		}
		received.add(q.action);
		Res r = new Res();
		synchronized (data) {
			q.hosp = hospitalOf(path);
			q.s = sessionOf(q.jsid);
			try {
				Handler h = handlers.get(q.action);
				if (h == null) {
					throw new Fail("404", "不支持的业务：" + q.action);
				}
				if (needSession.contains(q.action) && q.s == null) {
					throw new Fail("202", "会话已过期，请重新登录");
				}
				h.run(q, r);
			} catch (Fail f) {
				r = new Res();
				r.el("RES.2", "0");
				r.res.addElement("ERR").addAttribute("Code", f.code).setText(f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				r = new Res();
				r.el("RES.2", "0");
				r.res.addElement("ERR").addAttribute("Code", "500").setText("服务器内部错误");
			}
		}
		return r.xml();
	}

	static Document parse(String xml) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new InputSource(new StringReader(xml)));
	}

	/** "A7|CID=ESN" -> the session of CID, if that account is logged in. */
	Session sessionOf(String jsid) {
		if (jsid == null || !jsid.startsWith("A7|") || jsid.indexOf('=') < 0) {
			return null;
		}
		return sessions.get(jsid.substring(3, jsid.indexOf('=')));
	}

	/** Hospital addresses are CKKHISURL with a path prefix (e.g. /h1): central has none. */
	Map<String, String> hospitalOf(String path) {
		String p = path.replaceAll("/+", "/");
		for (Map<String, String> h : data.t("hospital")) {
			String prefix = URI.create(h.get("CKKHISURL")).getPath().replaceAll("/+$", "");
			if (prefix.length() > 0 && (p.startsWith(prefix + "/") || p.equals(prefix))) {
				return h;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ placeholder images

	/** A small solid-colour PNG (16x16), colour picked from seed. */
	static byte[] png(int seed) {
		try {
			int w = 16, h = 16;
			int rgb = 0x406080 + (seed & 0x3f3f3f);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			byte[] buf = new byte[4096];
			int n = d.deflate(buf);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			byte[] idat = new byte[n];
			System.arraycopy(buf, 0, idat, 0, n);
			chunk(out, "IDAT", idat);
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws java.io.IOException {
		int len = body.length;
		out.write(new byte[] { (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len });
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** Base64 of a placeholder PNG (images the actions carry inline). */
	static String pngBase64(int seed) {
		return java.util.Base64.getEncoder().encodeToString(png(seed));
	}
}
