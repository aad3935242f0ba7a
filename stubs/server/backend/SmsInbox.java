// Stand-in for the app's backend (not the real one): the phones' side of its SMS gateway - the last code
// that sms/ sent to each number, as the owner of the phone reads it.
package backend;

import java.util.HashMap;
import java.util.Map;

public final class SmsInbox {

	private static final Map<String, String> LAST = new HashMap<String, String>();

	private SmsInbox() {
	}

	static synchronized void deliver(String phone, String code) {
		LAST.put(phone, code);
	}

	/** The last code sent to the phone, or null. */
	public static synchronized String lastCode(String phone) {
		return LAST.get(phone);
	}
}
