// Stand-in for the app's backend (not the real one): the repair area (event/user/) - a resident reports a repair
// in a community where the resident has a bound home, lists the own repairs page by page and reads one with its
// pictures and its handling steps. Status codes as WarrantyListActivity shows them: 0 not accepted, 1 accepted,
// 2 handler assigned, 3 in hand, 4 handled, 5 visitor assigned, 6 visiting, 7 closed.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps repair reports as "events" rows that carry their own images and handles arrays. Both
 * listing and adding depend on bound homes and fail with PROPERTY_NOT_BOUND otherwise: listing
 * needs any home, and adding needs a home in the named community. Listing sorts by add_time, then
 * event_id, both descending. It pages with a time cursor that skips rows at or after it and stops
 * only where the time changes, so a page can exceed ten rows. New image ids continue from the
 * highest image_id across all events.
 */
final class EventApi {

	/** The refusal WarrantyListActivity answers by opening MyPropertyAddActivity. */
	static final int PROPERTY_NOT_BOUND = 11027;
	private static final int PAGE_SIZE = 10;

	private EventApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.eventUserList: user_id, access_token, last_time (0: the first page)
		Api.route(routes, "event/user/", "list", EventApi::list);
		// WrapperInterFace.eventUserDetail: user_id, access_token, event_id
		Api.route(routes, "event/user/", "view", EventApi::view);
		// WrapperInterFace.eventUserAdd: user_id, access_token, etype, community_id, content, phone, contacts,
		// address, images (uploaded paths, comma separated)
		Api.route(routes, "event/user/", "add", EventApi::add);
	}

	/**
	 * The user's repairs, newest first, one page after the last_time cursor; the answer's last_time is the
	 * cursor of the next page, 0 when there is none. Rows of the same second stay on one page.
	 */
	private static JSONObject list(Request req) throws Exception {
		String userId = boundUser(req);
		long cursor = req.param("last_time").isEmpty() ? 0 : Long.parseLong(req.param("last_time"));
		List<JSONObject> events = new ArrayList<JSONObject>(req.store.where("events", "user_id", userId));
		Collections.sort(events, (a, b) -> a.optLong("add_time") != b.optLong("add_time")
				? Long.compare(b.optLong("add_time"), a.optLong("add_time"))
				: Integer.compare(b.optInt("event_id"), a.optInt("event_id")));
		JSONArray list = new JSONArray();
		long last = 0;
		boolean more = false;
		for (JSONObject event : events) {
			long time = event.optLong("add_time");
			if (cursor > 0 && time >= cursor) {
				continue;
			}
			if (list.length() >= PAGE_SIZE && time != last) {
				more = true;
				break;
			}
			list.put(Api.pick(event, "event_id", "type", "status", "content", "add_time", "last_time", "images"));
			last = time;
		}
		JSONObject result = new JSONObject();
		result.put("list", list);
		result.put("last_time", more ? last : 0);
		return Api.ok(result);
	}

	/** One of the user's repairs with its contact, pictures and handling steps. */
	private static JSONObject view(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject event = req.store.find("events", "event_id", req.need("event_id"));
		if (event == null || !userId.equals(event.optString("user_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "报修不存在");
		}
		JSONObject result = Api.pick(event, "event_id", "type", "status", "content", "add_time", "last_time",
				"contacts", "address", "phone", "images");
		result.put("handles", event.optJSONArray("handles") == null ? new JSONArray() : event.get("handles"));
		return Api.ok(result);
	}

	/** Stores a new repair (status 0) of a community where the user has a bound home, with its uploaded pictures. */
	private static JSONObject add(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String communityId = req.need("community_id");
		if (!hasHome(req.store, userId, communityId)) {
			throw new Api.Failure(PROPERTY_NOT_BOUND, "当前小区未绑定物业");
		}
		String etype = req.need("etype");
		String content = req.need("content");
		String contacts = req.need("contacts");
		String phone = req.need("phone");
		String address = req.need("address");
		int eventId = req.store.nextId("events", "event_id");
		JSONArray images = new JSONArray();
		int imageId = nextImageId(req.store);
		for (String path : req.pictures("images")) {
			JSONObject image = new JSONObject();
			image.put("image_id", imageId++);
			image.put("event_id", eventId);
			image.put("image_url", path);
			image.put("thumb_url", path);
			images.put(image);
		}
		long now = Api.now();
		JSONObject event = new JSONObject();
		event.put("event_id", eventId);
		event.put("user_id", Integer.parseInt(userId));
		event.put("community_id", Integer.parseInt(communityId));
		event.put("type", etype);
		event.put("status", 0);
		event.put("content", content);
		event.put("contacts", contacts);
		event.put("phone", phone);
		event.put("address", address);
		event.put("add_time", now);
		event.put("last_time", now);
		event.put("images", images);
		event.put("handles", new JSONArray());
		req.store.rows("events").add(event);
		return Api.ok(Api.pick(event, "event_id", "status", "add_time"));
	}

	/** The logged-in user's id; refused with PROPERTY_NOT_BOUND while the user has no bound home. */
	private static String boundUser(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		if (req.store.where("properties", "user_id", userId).isEmpty()) {
			throw new Api.Failure(PROPERTY_NOT_BOUND, "当前小区未绑定物业");
		}
		return userId;
	}

	private static boolean hasHome(Store store, String userId, String communityId) {
		for (JSONObject property : store.where("properties", "user_id", userId)) {
			if (communityId.equals(property.optString("community_id"))) {
				return true;
			}
		}
		return false;
	}

	private static int nextImageId(Store store) {
		int max = 0;
		for (JSONObject event : store.rows("events")) {
			JSONArray images = event.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++) {
				max = Math.max(max, images.optJSONObject(i).optInt("image_id"));
			}
		}
		return max + 1;
	}
}
