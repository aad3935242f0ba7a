// Stand-in for the app's backend (not the real one): one request as the handlers see it - its form and query
// parameters, its uploaded file parts, and the user its user_id/access_token name.
package backend;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

final class Request {

	/** A file part of a multipart body. */
	static final class Part {
		final String name;
		final String fileName;
		final byte[] bytes;

		Part(String name, String fileName, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	final String method;
	/** Without the leading slash, e.g. "user/login/". */
	final String path;
	final List<Part> files = new ArrayList<Part>();
	final Store store;
	private final Map<String, String> params = new HashMap<String, String>();

	Request(HttpExchange exchange, Store store) throws IOException {
		this.store = store;
		method = exchange.getRequestMethod();
		String p = exchange.getRequestURI().getPath();
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		path = p;
		parseForm(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = boundaryOf(contentType);
		if (boundary != null) {
			parseMultipart(body, boundary);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	/** The parameter's value, "" when absent. */
	String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	boolean has(String name) {
		return params.containsKey(name);
	}

	/** The parameter's value; refused when empty. */
	String need(String name) throws Api.Failure {
		String value = param(name);
		if (value.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "缺少参数: " + name);
		}
		return value;
	}

	/** The 1-based page a list asks for ("page"), 1 when not given. */
	int page() {
		try {
			return Math.max(1, Integer.parseInt(param("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The rows of a page ("count"), 10 when not given. */
	int count() {
		try {
			return Math.max(1, Integer.parseInt(param("count")));
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	/** The rows of the page asked for. */
	<T> List<T> page(List<T> rows) {
		int from = Math.min(rows.size(), (page() - 1) * count());
		return rows.subList(from, Math.min(rows.size(), from + count()));
	}

	/** Whether rows follow the page asked for. */
	boolean hasNext(int total) {
		return page() * count() < total;
	}

	/** The paths of a comma-separated parameter; each must be a picture named in the data or uploaded. */
	List<String> pictures(String name) throws Api.Failure {
		List<String> paths = new ArrayList<String>();
		for (String path : param(name).split(",")) {
			path = path.trim();
			if (path.isEmpty()) {
				continue;
			}
			if (!store.isPicture(path)) {
				throw new Api.Failure(Api.NOT_FOUND, "图片不存在: " + path);
			}
			paths.add(path);
		}
		return paths;
	}

	String type() {
		return param("type");
	}

	/** The user named by user_id whose access_token is one that a login or registration gave. */
	JSONObject user() throws Api.Failure {
		String userId = param("user_id");
		String token = param("access_token");
		if (userId.isEmpty() || token.isEmpty()) {
			throw new Api.Failure(Api.NOT_LOGGED_IN, "请先登录");
		}
		JSONObject user = store.find("users", "user_id", userId);
		if (user == null || !userId.equals(store.userIdOfToken(token))) {
			throw new Api.Failure(Api.NOT_LOGGED_IN, "登录已失效，请重新登录");
		}
		return user;
	}

	/** As user(), but null when the request names no user. */
	JSONObject optUser() throws Api.Failure {
		return param("user_id").isEmpty() ? null : user();
	}

	private void parseForm(String form) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String boundaryOf(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		for (String item : contentType.split(";")) {
			item = item.trim();
			if (item.toLowerCase().startsWith("boundary=")) {
				String b = item.substring("boundary=".length());
				if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** Splits the body at "--boundary" lines: parts with a filename are files, the others parameters. */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, headerEnd, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if (fileName != null) {
				files.add(new Part(name, fileName, content));
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String headers, String key) {
		String marker = " " + key + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int from = i + marker.length();
		int to = headers.indexOf('"', from);
		return to < 0 ? null : headers.substring(from, to);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
