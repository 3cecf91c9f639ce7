package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SMS gateway: sends nothing, records the code it would send so a test can read
 * it. A code is good for one use.
 */
public final class Sms implements StubServer.Area {
	private final Map<String, String> last = new ConcurrentHashMap<>();
	private final Map<String, String> valid = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	public String lastCode(String phone) {
		return last.get(phone);
	}

	String send(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		last.put(phone, code);
		valid.put(phone, code);
		return code;
	}

	/** True once for the code last sent to the phone. */
	boolean use(String phone, String code) {
		return code != null && valid.remove(phone, code);
	}

	@Override
	public void reset() {
		last.clear();
		valid.clear();
	}
}
