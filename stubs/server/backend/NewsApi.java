// Stand-in for the app's backend (not the real one): what a community publishes - news of each type (community
// news, financial school, family, smart home), the property's announcements grouped by day, and the customer
// service contacts.
package backend;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads three community tables and first checks that a named community exists, failing with
 * NOT_FOUND otherwise; news skips this check for "0". News keeps the rows of the type whose
 * community_id is 0 or the given one. Announcements are sorted newest first and bucketed by the
 * local start of day of add_time in the JVM's default zone, and the LinkedHashMap keeps the
 * buckets in that order.
 */
final class NewsApi {

	private NewsApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.newsList: user_id, access_token, ntype (the news type), community_id ("0": none)
		Api.route(routes, "news/", "list", NewsApi::newsList);
		// WrapperInterFace.announceList: user_id, access_token, community_id
		Api.route(routes, "announce/", "list", NewsApi::announceList);
		// WrapperInterFace.communityContact: community_id
		Api.route(routes, "community/contact/", "list", NewsApi::contactList);
	}

	/**
	 * The news of a type for the community and those for all communities (community_id 0), newest first, as
	 * {"list":[...]}. A user, if named, must be logged in.
	 */
	private static JSONObject newsList(Request req) throws Exception {
		req.optUser();
		String type = req.need("ntype");
		String communityId = req.param("community_id").isEmpty() ? "0" : req.param("community_id");
		if (!"0".equals(communityId)) {
			community(req, communityId);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject news : req.store.where("news", "type", type)) {
			String newsCommunity = news.optString("community_id");
			if ("0".equals(newsCommunity) || newsCommunity.equals(communityId)) {
				rows.add(news);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject news : newestFirst(rows)) {
			list.put(Api.pick(news, "news_id", "title", "content", "author_id", "author", "add_time", "views",
					"image_url", "headline", "file_url"));
		}
		JSONObject result = new JSONObject();
		result.put("list", list);
		return Api.ok(result);
	}

	/**
	 * The community's announcements, newest first, in groups of one day each: {"list":[{"date": the day's
	 * start in unix seconds, "data":[...]}]}.
	 */
	private static JSONObject announceList(Request req) throws Exception {
		req.user();
		String communityId = req.need("community_id");
		community(req, communityId);
		Map<Long, JSONArray> days = new LinkedHashMap<Long, JSONArray>();
		for (JSONObject announce : newestFirst(req.store.where("announcements", "community_id", communityId))) {
			long day = Instant.ofEpochSecond(announce.optLong("add_time")).atZone(ZoneId.systemDefault())
					.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			JSONArray data = days.get(day);
			if (data == null) {
				data = new JSONArray();
				days.put(day, data);
			}
			data.put(Api.pick(announce, "announce_id", "content", "user_id", "publisher", "add_time", "title",
					"file_url"));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, JSONArray> day : days.entrySet()) {
			JSONObject group = new JSONObject();
			group.put("date", String.valueOf(day.getKey()));
			group.put("data", day.getValue());
			list.put(group);
		}
		JSONObject result = new JSONObject();
		result.put("list", list);
		return Api.ok(result);
	}

	/** The community's customer service contacts: [{"name","im","phone"}]. */
	private static JSONObject contactList(Request req) throws Exception {
		String communityId = req.need("community_id");
		community(req, communityId);
		JSONArray result = new JSONArray();
		for (JSONObject contact : req.store.where("contacts", "community_id", communityId)) {
			result.put(Api.pick(contact, "name", "im", "phone"));
		}
		return Api.ok(result);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sorted.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("add_time")).reversed());
		return sorted;
	}

	private static void community(Request req, String communityId) throws Api.Failure {
		if (req.store.find("communities", "community_id", communityId) == null) {
			throw new Api.Failure(Api.NOT_FOUND, "小区不存在");
		}
	}
}
