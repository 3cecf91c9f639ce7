package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The TV app store: apps by category, each with its APK file handed out by
 * downloadAppController.do?download (a download counts for the app). Hot apps (1010) are the most
 * downloaded; a category's apps come in pages of ten from the offset `row` (1050); an app's detail
 * carries the other apps of its category (1051); the category list (getSoftService) gives each
 * category with its first four apps, the four slots of the client's row, which needs them all: a
 * category with fewer apps is left out of that list. An APK file here is a zip
 * whose AndroidManifest.xml is plain text naming the package and its label, which the stand-in TV
 * box reads when it installs it.
 */
public final class AppStore implements StubServer.Area {
	static final int PAGE = 10;
	static final int HOT = 20;
	static final int ROW_APPS = 4;

	private final Map<String, JSONObject> apps = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();

	AppStore() {
		StubServer.action(Accounts.VIP, "1010", this::hot);
		StubServer.action(Accounts.VIP, "1050", this::category);
		StubServer.action(Accounts.VIP, "1051", this::detail);
		StubServer.route("softController.do?getSoftService", this::categories);
	}

	/**
	 * An app in a category, packed as the APK file of package pkgname with label softname. Returns its
	 * record (softid, softversion, softlanguage 0 zh / 1 en, softdevice 0 remote, softsize, updatetime,
	 * softinstructions, softicon, imgList...), which a test may change.
	 */
	public synchronized JSONObject addApp(String classify, String softname, String pkgname) {
		byte[] apk = apk(pkgname, softname);
		JSONObject a = new JSONObject(true);
		a.put("softid", String.valueOf(apps.size() + 1));
		a.put("softname", softname);
		a.put("softicon", "");
		a.put("softclassify", classify);
		a.put("softfile", pkgname + ".apk");
		a.put("softversion", "1.0");
		a.put("softlanguage", "0");
		a.put("softdevice", "0");
		a.put("softsize", String.format("%.1fKB", apk.length / 1024.0));
		a.put("updatetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		a.put("softinstructions", "");
		a.put("softdownloadcount", 0);
		a.put("softlevel", 0);
		a.put("imgList", new JSONArray());
		apps.put(a.getString("softid"), a);
		files.put(a.getString("softfile"), apk);
		return a;
	}

	/** The app as the client gets it: with the address of its APK on the host asked. */
	private static JSONObject shown(JSONObject a, String host) {
		JSONObject o = new JSONObject(true);
		o.putAll(a);
		o.remove("softfile");
		o.put("softaddr", "http://" + host + "/zhiKey/downloadAppController.do?download&softname=" + a.getString("softfile"));
		return o;
	}

	private synchronized Object hot(StubServer.Request r) {
		List<JSONObject> all = new ArrayList<>(apps.values());
		all.sort((x, y) -> y.getIntValue("softdownloadcount") - x.getIntValue("softdownloadcount"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : all.subList(0, Math.min(HOT, all.size()))) {
			out.add(shown(a, r.host));
		}
		return StubServer.ok(out);
	}

	private List<JSONObject> inCategory(String classify) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : apps.values()) {
			if (a.getString("softclassify").equals(classify)) {
				out.add(a);
			}
		}
		return out;
	}

	private synchronized Object category(StubServer.Request r) {
		List<JSONObject> all = inCategory(r.arg("softclassify"));
		int row = Math.max(0, r.param().getIntValue("row"));
		List<JSONObject> out = new ArrayList<>();
		for (int i = row; i < Math.min(row + PAGE, all.size()); i++) {
			out.add(shown(all.get(i), r.host));
		}
		return StubServer.ok(out);
	}

	private synchronized Object detail(StubServer.Request r) {
		JSONObject a = apps.get(r.arg("softID"));
		if (a == null) {
			return StubServer.fail("没有这个应用");
		}
		JSONObject o = shown(a, r.host);
		JSONArray related = new JSONArray();
		for (JSONObject b : inCategory(a.getString("softclassify"))) {
			if (b != a) {
				JSONObject s = shown(b, r.host);
				s.keySet().retainAll(List.of("softname", "softicon", "softaddr", "softid"));
				related.add(s);
			}
		}
		o.put("softList", related);
		return StubServer.ok(o);
	}

	private synchronized Object categories(StubServer.Request r) {
		Map<String, JSONArray> rows = new LinkedHashMap<>();
		for (JSONObject a : apps.values()) {
			JSONArray row = rows.computeIfAbsent(a.getString("softclassify"), k -> new JSONArray());
			if (row.size() < ROW_APPS) {
				row.add(shown(a, r.host));
			}
		}
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<String, JSONArray> e : rows.entrySet()) {
			if (e.getValue().size() < ROW_APPS) {
				continue;
			}
			JSONObject c = new JSONObject(true);
			c.put("classify", e.getKey());
			c.put("softlist", e.getValue());
			out.add(c);
		}
		return StubServer.ok(out);
	}

	/** The APK file named by softname, counted as a download of its app; null when there is none. */
	synchronized Object download(StubServer.Request r) {
		byte[] apk = files.get(r.arg("softname"));
		if (apk == null) {
			return null;
		}
		for (JSONObject a : apps.values()) {
			if (a.getString("softfile").equals(r.arg("softname"))) {
				a.put("softdownloadcount", a.getIntValue("softdownloadcount") + 1);
			}
		}
		return new StubServer.Raw(apk, "application/vnd.android.package-archive");
	}

	private static byte[] apk(String pkgname, String label) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkgname
						+ "\"><application android:label=\"" + label.replace("&", "&amp;").replace("\"", "&quot;")
						+ "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized void reset() {
		apps.clear();
		files.clear();
	}
}
