package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the TV box (a device, not rebuilt): a plain UPnP media renderer on this machine. It
 * answers SSDP M-SEARCH on a UDP port of the loopback address ({@link #ssdpPort()}; the app's search
 * setting points there), serves its description on the box's HTTP port 7766 and answers the
 * AVTransport and RenderingControl SOAP actions, keeping the player's state: media URI, transport
 * state, position (running while playing), volume and mute. It plays nothing; the length of a medium
 * is what {@link #addMedia} told it, else unknown. The box's own HTTP API on port 7766 goes in with
 * {@link #handle}: getappinfo lists the installed apps ({"appname","url","pkgname"}, an empty answer
 * when there are none); customizationinstall takes an APK address (form field apkurl), answers
 * "success" and installs it in the background (fetches the file and reads the package and label from
 * its AndroidManifest.xml, plain text in the app store's files); meanwhile the same address is
 * answered "holdon" and another one "busy". getEmpinfo answers "phone,serial": the phone of the
 * engineer linked to this box's customer service (BoxData's callserve, empty when none) and the box's
 * serial; openapp opens an installed app (form field pkgname) and uninstallapp removes one; both
 * answer "success", and 404 for an app the box doesn't have.
 */
public final class TvBox implements StubServer.Area {
	public static final int PORT = 7766;
	static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
	static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

	private final String udn = "uuid:" + UUID.randomUUID();
	private HttpServer http;
	private DatagramSocket ssdp;

	private String name;
	private final Map<String, Integer> lengths = new HashMap<>();
	private String uri;
	private String state;
	private long positionMs;
	private long playingSince;
	private int volume;
	private boolean mute;
	private final Map<String, JSONObject> installed = new LinkedHashMap<>();
	private String installing;
	private final String serial = udn.substring(5, 13).toUpperCase(Locale.ROOT);
	private String opened;

	TvBox() {
		reset();
	}

	@Override
	public synchronized void reset() {
		name = "客厅的电视";
		lengths.clear();
		uri = "";
		state = "NO_MEDIA_PRESENT";
		positionMs = 0;
		volume = 30;
		mute = false;
		installed.clear();
		installing = null;
		opened = null;
	}

	/** Starts answering on this machine; once. */
	public synchronized void start() throws IOException {
		if (ssdp != null) {
			return;
		}
		ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread t = new Thread(this::answerSearches, "tvbox-ssdp");
		t.setDaemon(true);
		t.start();
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread w = new Thread(r, "tvbox");
				w.setDaemon(true);
				return w;
			}));
			handle("/description.xml", ex -> reply(ex, 200, description()));
			handle("/AVTransport/scpd.xml", ex -> reply(ex, 200, scpd("<stateVariable><name>TransportState</name>"
					+ "<dataType>string</dataType></stateVariable>")));
			handle("/RenderingControl/scpd.xml", ex -> reply(ex, 200, scpd("<stateVariable><name>Volume</name>"
					+ "<dataType>ui2</dataType><allowedValueRange><minimum>0</minimum><maximum>100</maximum>"
					+ "<step>1</step></allowedValueRange></stateVariable><stateVariable><name>Mute</name>"
					+ "<dataType>boolean</dataType></stateVariable>")));
			handle("/AVTransport/control", ex -> control(ex, AVT));
			handle("/RenderingControl/control", ex -> control(ex, RC));
			handle("/getappinfo", ex -> text(ex, appinfo()));
			handle("/customizationinstall", ex -> text(ex, install(ex)));
			handle("/getEmpinfo", ex -> text(ex, empinfo()));
			handle("/openapp", ex -> app(ex, false));
			handle("/uninstallapp", ex -> app(ex, true));
			http.start();
		} catch (IOException e) {
			System.err.println("tvbox: port " + PORT + " not served: " + e);
		}
	}

	/** Adds a path to the box's HTTP server on port 7766. */
	public void handle(String path, HttpHandler handler) {
		http.createContext(path, ex -> {
			try {
				handler.handle(ex);
			} finally {
				ex.close();
			}
		});
	}

	/** The UDP port on the loopback address where the box answers searches. */
	public int ssdpPort() {
		return ssdp.getLocalPort();
	}

	/** A medium the box can play, and its length in seconds. */
	public synchronized void addMedia(String uri, int seconds) {
		lengths.put(uri, seconds);
	}

	public synchronized String currentUri() {
		return uri;
	}

	/** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
	public synchronized String transportState() {
		return state;
	}

	public synchronized int position() {
		return (int) (positionMs() / 1000);
	}

	public synchronized int volume() {
		return volume;
	}

	/** An app installed on the box. */
	public synchronized void addInstalled(String appname, String pkgname) {
		JSONObject a = new JSONObject(true);
		a.put("appname", appname);
		a.put("url", "icon/" + pkgname);
		a.put("pkgname", pkgname);
		installed.put(pkgname, a);
	}

	/** The package names installed, in install order. */
	public synchronized List<String> installed() {
		return new ArrayList<>(installed.keySet());
	}

	private synchronized String appinfo() {
		return installed.isEmpty() ? "" : JSON.toJSONString(installed.values());
	}

	/** The box's serial, as its getEmpinfo answers it. */
	public String serial() {
		return serial;
	}

	/** The app the box opened last, or null. */
	public synchronized String opened() {
		return opened;
	}

	private String empinfo() {
		String phone = StubServer.boxData().callserve(serial);
		return (phone == null ? "" : phone) + "," + serial;
	}

	private void app(HttpExchange ex, boolean uninstall) throws IOException {
		String pkgname = field(ex, "pkgname");
		synchronized (this) {
			if (pkgname == null || !installed.containsKey(pkgname)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			if (uninstall) {
				installed.remove(pkgname);
			} else {
				opened = pkgname;
			}
		}
		text(ex, "success");
	}

	/** A form field of the request's body. */
	private static String field(HttpExchange ex, String name) throws IOException {
		for (String pair : new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private String install(HttpExchange ex) throws IOException {
		String apkurl = field(ex, "apkurl");
		if (apkurl == null || apkurl.isEmpty()) {
			return "fail";
		}
		synchronized (this) {
			if (installing != null) {
				return installing.equals(apkurl) ? "holdon" : "busy";
			}
			installing = apkurl;
		}
		Thread t = new Thread(() -> fetchAndInstall(apkurl), "tvbox-install");
		t.setDaemon(true);
		t.start();
		return "success";
	}

	private void fetchAndInstall(String apkurl) {
		String pkgname = null;
		String label = null;
		try (ZipInputStream zip = new ZipInputStream(new URL(apkurl).openStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals("AndroidManifest.xml")) {
					String manifest = new String(StubServer.readAll(zip), StandardCharsets.UTF_8);
					pkgname = attribute(manifest, "package");
					label = attribute(manifest, "android:label");
				}
			}
		} catch (IOException e) {
			System.err.println("tvbox: " + apkurl + " not installed: " + e);
		}
		synchronized (this) {
			if (apkurl.equals(installing) && pkgname != null) {
				addInstalled(label != null ? label : pkgname, pkgname);
			}
			if (apkurl.equals(installing)) {
				installing = null;
			}
		}
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1).replace("&quot;", "\"").replace("&amp;", "&") : null;
	}

	private void answerSearches() {
		byte[] buf = new byte[2048];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				ssdp.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				String st = header(msg, "ST");
				if (!msg.startsWith("M-SEARCH") || st == null || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice")
						|| st.equals(RENDERER) || st.equals(AVT) || st.equals(RC) || st.equals(udn))) {
					continue;
				}
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://"
						+ ssdp.getLocalAddress().getHostAddress() + ":" + PORT + "/description.xml\r\n"
						+ "SERVER: Linux UPnP/1.0 tvbox/1.0\r\nST: " + st + "\r\nUSN: " + udn + "::" + st + "\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8);
				ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (ssdp.isClosed()) {
					return;
				}
			}
		}
	}

	private static String header(String msg, String name) {
		for (String line : msg.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private synchronized String description() {
		return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
				+ "<minor>0</minor></specVersion><device><deviceType>" + RENDERER + "</deviceType><friendlyName>"
				+ esc(name) + "</friendlyName><manufacturer>tvbox</manufacturer><modelName>tvbox</modelName><UDN>"
				+ udn + "</UDN><serviceList>" + service(AVT, "AVTransport") + service(RC, "RenderingControl")
				+ "</serviceList></device></root>";
	}

	private static String service(String type, String path) {
		return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + path
				+ "</serviceId><SCPDURL>/" + path + "/scpd.xml</SCPDURL><controlURL>/" + path
				+ "/control</controlURL><eventSubURL>/" + path + "/event</eventSubURL></service>";
	}

	private static String scpd(String variables) {
		return "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major>"
				+ "<minor>0</minor></specVersion><serviceStateTable>" + variables + "</serviceStateTable></scpd>";
	}

	private void control(HttpExchange ex, String type) throws IOException {
		String action;
		Map<String, String> in = new LinkedHashMap<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(StubServer.readAll(ex.getRequestBody())));
			Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
			action = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					in.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			fault(ex, 401, "Invalid Action");
			return;
		}
		Map<String, String> out = new LinkedHashMap<>();
		String error;
		synchronized (this) {
			error = AVT.equals(type) ? transport(action, in, out) : rendering(action, in, out);
		}
		if (error != null) {
			fault(ex, Integer.parseInt(error.substring(0, 3)), error.substring(4));
			return;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\""
				+ type + "\">");
		for (Map.Entry<String, String> e : out.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		reply(ex, 200, sb.append("</u:").append(action).append("Response></s:Body></s:Envelope>").toString());
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("empty body");
	}

	/** AVTransport: null when done, else "code description". */
	private String transport(String action, Map<String, String> in, Map<String, String> out) {
		int length = lengths.getOrDefault(uri, 0);
		switch (action) {
		case "SetAVTransportURI":
			String target = in.get("CurrentURI");
			if (target == null || target.isEmpty()) {
				return "402 Invalid Args";
			}
			uri = target;
			state = "STOPPED";
			positionMs = 0;
			return null;
		case "Play":
			if (uri.isEmpty()) {
				return "701 Transition not available";
			}
			if (!state.equals("PLAYING")) {
				state = "PLAYING";
				playingSince = System.currentTimeMillis();
			}
			return null;
		case "Pause":
			if (!state.equals("PLAYING")) {
				return "701 Transition not available";
			}
			positionMs = positionMs();
			state = "PAUSED_PLAYBACK";
			return null;
		case "Stop":
			if (uri.isEmpty()) {
				return "701 Transition not available";
			}
			state = "STOPPED";
			positionMs = 0;
			return null;
		case "Seek":
			if (!"REL_TIME".equals(in.get("Unit")) && !"ABS_TIME".equals(in.get("Unit"))) {
				return "710 Seek mode not supported";
			}
			if (uri.isEmpty()) {
				return "701 Transition not available";
			}
			int to = seconds(in.get("Target"));
			if (to < 0 || (length > 0 && to > length)) {
				return "711 Illegal seek target";
			}
			positionMs = to * 1000L;
			playingSince = System.currentTimeMillis();
			return null;
		case "GetPositionInfo":
			out.put("Track", uri.isEmpty() ? "0" : "1");
			out.put("TrackDuration", time(length));
			out.put("TrackMetaData", "");
			out.put("TrackURI", uri);
			out.put("RelTime", time(position()));
			out.put("AbsTime", time(position()));
			out.put("RelCount", "2147483647");
			out.put("AbsCount", "2147483647");
			return null;
		case "GetMediaInfo":
			out.put("NrTracks", uri.isEmpty() ? "0" : "1");
			out.put("MediaDuration", time(length));
			out.put("CurrentURI", uri);
			out.put("CurrentURIMetaData", "");
			out.put("NextURI", "");
			out.put("NextURIMetaData", "");
			out.put("PlayMedium", "NETWORK");
			out.put("RecordMedium", "NOT_IMPLEMENTED");
			out.put("WriteStatus", "NOT_IMPLEMENTED");
			return null;
		case "GetTransportInfo":
			out.put("CurrentTransportState", state);
			out.put("CurrentTransportStatus", "OK");
			out.put("CurrentSpeed", "1");
			return null;
		default:
			return "401 Invalid Action";
		}
	}

	/** RenderingControl: null when done, else "code description". */
	private String rendering(String action, Map<String, String> in, Map<String, String> out) {
		switch (action) {
		case "GetVolume":
			out.put("CurrentVolume", String.valueOf(volume));
			return null;
		case "SetVolume":
			try {
				int v = Integer.parseInt(in.get("DesiredVolume"));
				if (v < 0 || v > 100) {
					return "601 Argument Value Out of Range";
				}
				volume = v;
				return null;
			} catch (NumberFormatException e) {
				return "402 Invalid Args";
			}
		case "GetMute":
			out.put("CurrentMute", mute ? "1" : "0");
			return null;
		case "SetMute":
			String m = String.valueOf(in.get("DesiredMute")).toLowerCase(Locale.ROOT);
			if (!m.equals("1") && !m.equals("0") && !m.equals("true") && !m.equals("false")) {
				return "402 Invalid Args";
			}
			mute = m.equals("1") || m.equals("true");
			return null;
		default:
			return "401 Invalid Action";
		}
	}

	/** Where playback is now, in ms; it runs while playing and stops at the medium's end when known. */
	private long positionMs() {
		long p = positionMs + (state.equals("PLAYING") ? System.currentTimeMillis() - playingSince : 0);
		int length = lengths.getOrDefault(uri, 0);
		return length > 0 ? Math.min(p, length * 1000L) : p;
	}

	/** "h:mm:ss" (fractions ignored) to seconds; -1 when unreadable. */
	static int seconds(String time) {
		try {
			int s = 0;
			for (String part : time.trim().split(":")) {
				s = s * 60 + Integer.parseInt(part.contains(".") ? part.substring(0, part.indexOf('.')) : part);
			}
			return s;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String time(int s) {
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void fault(HttpExchange ex, int code, String description) throws IOException {
		reply(ex, 500, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError "
				+ "xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
				+ description + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
	}

	private static void text(HttpExchange ex, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}

	private static void reply(HttpExchange ex, int code, String xml) throws IOException {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
	}
}
