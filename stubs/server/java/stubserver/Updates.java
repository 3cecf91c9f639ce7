package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * App updates: action 1070 compares the caller's version with the one the server holds, and
 * downloadAppController.do?download hands out that version's APK (other names are the app store's).
 * By default there is none.
 */
public final class Updates implements StubServer.Area {
	private String version;
	private String instructions;
	private String softname;
	private byte[] apk;

	Updates() {
		StubServer.action(Accounts.VIP, "1070", this::check);
		StubServer.route("downloadAppController.do?download", this::download);
	}

	/** Publishes a version: its name (e.g. "3.3"), the notes shown, and the APK served as softname. */
	public synchronized void setLatestVersion(String version, String instructions, String softname, byte[] apk) {
		this.version = version;
		this.instructions = instructions;
		this.softname = softname;
		this.apk = apk;
	}

	private synchronized Object check(StubServer.Request r) {
		if (version == null || compare(version, r.arg("version")) <= 0) {
			return StubServer.fail("none");
		}
		JSONObject o = new JSONObject(true);
		o.put("softversion", version);
		o.put("softinstructions", instructions);
		o.put("softaddr", "http://" + r.host + "/zhiKey/downloadAppController.do?download&softname=" + softname);
		return StubServer.envelope(true, "successful", o, null);
	}

	private synchronized Object download(StubServer.Request r) {
		if (apk == null || !softname.equals(r.arg("softname"))) {
			return StubServer.appStore().download(r);
		}
		return new StubServer.Raw(apk, "application/vnd.android.package-archive");
	}

	/** Compares dotted version names number by number; a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = (b == null ? "" : b).split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	@Override
	public synchronized void reset() {
		version = null;
		instructions = null;
		softname = null;
		apk = null;
	}
}
