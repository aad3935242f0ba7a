// Stand-in for the app's backend (not the real one): the handler type, the answer shapes and the error codes
// shared by the areas' handler classes.
package backend;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Api {

	/** One action: answers a request from the store. */
	interface Handler {
		JSONObject handle(Request req) throws Exception;
	}

	/** A refusal: becomes {"status":status,"error":message}. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final int MISSING_PARAM = 10001;
	static final int NOT_LOGGED_IN = 10002;
	static final int UNKNOWN_ACTION = 10003;
	static final int NOT_FOUND = 10004;
	static final int CONFLICT = 10005;
	static final int NO_ACCOUNT = 11001;
	static final int WRONG_PASSWORD = 11002;
	static final int ACCOUNT_EXISTS = 11003;
	static final int WRONG_CODE = 11004;

	private Api() {
	}

	/** Registers a handler for a path and "type" (null: for the path whatever the type). */
	static void route(Map<String, Handler> routes, String path, String type, Handler handler) {
		routes.put(type == null ? path : path + "|" + type, handler);
	}

	static JSONObject ok(Object result) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", 0);
		reply.put("result", result);
		return reply;
	}

	static JSONObject fail(int status, String error) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("status", status);
			reply.put("error", error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reply;
	}

	static Failure unknown(Request req) {
		return new Failure(UNKNOWN_ACTION, "不支持的请求: " + req.path + " type=" + req.type());
	}

	/** A copy of the named fields that the row has. */
	static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		return copy(row, new JSONObject(), keys);
	}

	/** Puts the named fields that the row has into the target. */
	static JSONObject copy(JSONObject row, JSONObject target, String... keys) throws JSONException {
		for (String key : keys) {
			if (row.has(key)) {
				target.put(key, row.get(key));
			}
		}
		return target;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
