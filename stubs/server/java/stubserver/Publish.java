package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishing a picture: 1090 hands out the subtitle suggestions in turn (Chinese and English line),
 * 1081 the text of the WeChat share of a pushed picture.
 */
public final class Publish implements StubServer.Area {
	private final List<JSONObject> subtitles = new ArrayList<>();
	private int nextSubtitle;
	private final JSONObject shareText = new JSONObject(true);

	Publish() {
		StubServer.action(Accounts.VIP, "1090", this::subtitle);
		StubServer.action(Accounts.VIP, "1081", this::share);
		reset();
	}

	/** Adds a suggested subtitle pair. */
	public synchronized void addSubtitle(String chntitle, String engtitle) {
		JSONObject s = new JSONObject(true);
		s.put("chntitle", chntitle);
		s.put("engtitle", engtitle);
		subtitles.add(s);
	}

	/** Sets the title and text of the WeChat share. */
	public synchronized void setShareText(String wxtitle, String wxcontent) {
		shareText.put("wxtitle", wxtitle);
		shareText.put("wxcontent", wxcontent);
	}

	/** The next suggestion, round the list; obj null while there is none. */
	private synchronized Object subtitle(StubServer.Request r) {
		if (subtitles.isEmpty()) {
			return StubServer.ok(null);
		}
		return StubServer.ok(subtitles.get(nextSubtitle++ % subtitles.size()));
	}

	private synchronized Object share(StubServer.Request r) {
		return StubServer.ok(shareText.clone());
	}

	@Override
	public synchronized void reset() {
		subtitles.clear();
		nextSubtitle = 0;
		setShareText("我推送到电视上的图片", "快来看看我推送到电视上的图片吧");
	}
}
