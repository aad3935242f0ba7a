// Stand-in for the app's backend (not the real one): its in-memory store, seeded at start from
// stubs/server/data.json. Tables are lists of JSON rows keyed by the field names the app reads.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	/** Relative to the working directory, the project root. */
	private static final String DATA_FILE = "stubs/server/data.json";

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** access_token -> user_id */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** Picture paths (no leading slash) named in the data or uploaded. */
	private final Set<String> pictures = new HashSet<String>();
	/** Uploaded path -> bytes. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	static Store load() throws IOException, JSONException {
		String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
		JSONObject data = new JSONObject(text);
		Store store = new Store();
		Iterator<?> names = data.keys();
		while (names.hasNext()) {
			String name = (String) names.next();
			JSONArray rows = data.optJSONArray(name);
			if (rows == null) {
				continue;
			}
			List<JSONObject> list = store.rows(name);
			for (int i = 0; i < rows.length(); i++) {
				list.add(rows.getJSONObject(i));
			}
		}
		store.collectPictures(data);
		return store;
	}

	List<JSONObject> rows(String table) {
		List<JSONObject> list = tables.get(table);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			tables.put(table, list);
		}
		return list;
	}

	/** The first row whose field (as text) equals the value, or null. */
	JSONObject find(String table, String key, String value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	/** One more than the largest id in the table's key field. */
	int nextId(String table, String key) {
		int max = 0;
		for (JSONObject row : rows(table)) {
			max = Math.max(max, row.optInt(key));
		}
		return max + 1;
	}

	String newToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	String userIdOfToken(String token) {
		return tokens.get(token);
	}

	void dropToken(String token) {
		tokens.remove(token);
	}

	synchronized boolean isPicture(String path) {
		return pictures.contains(path);
	}

	synchronized void addUpload(String path, byte[] bytes) {
		uploads.put(path, bytes);
		pictures.add(path);
	}

	int uploadCount() {
		return uploads.size();
	}

	private void collectPictures(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<?> keys = object.keys();
			while (keys.hasNext()) {
				collectPictures(object.get((String) keys.next()));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				collectPictures(array.get(i));
			}
		} else if (value instanceof String) {
			String text = ((String) value).toLowerCase();
			if (text.endsWith(".png") || text.endsWith(".jpg") || text.endsWith(".jpeg") || text.endsWith(".gif")) {
				pictures.add((String) value);
			}
		}
	}
}
