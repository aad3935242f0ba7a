// Stand-in for the app's backend (not the real one): the community area - communities by district, the
// user's often-used communities (one of them the default) and the homes the user has bound (user/community/).
package backend;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on three tables tied to a user: communities, which it only reads, "often" rows for
 * communities the user uses, and "properties" rows for bound homes. Both bind handlers first check
 * that the community exists and that no duplicate row is present, then store a row with the next
 * id and the current time. Binding an often-used community clears is_default on the user's other
 * rows and sets it on the new one. Set-default leaves 1 only on the chosen row. Answers join each
 * row with the community's name and other fields while that community still exists.
 */
final class CommunityApi {

	private CommunityApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.communityList: user_id, access_token, district_id
		Api.route(routes, "community/", "list", CommunityApi::list);
		// WrapperInterFace.communityBind: user_id, access_token, community_id, building, room, owner_name,
		// owner_identity
		Api.route(routes, "community/", "bind", CommunityApi::bind);
		// WrapperInterFace.communityListOfen: user_id, access_token
		Api.route(routes, "community/often/", "list", CommunityApi::oftenList);
		// WrapperInterFace.communityOffenBind: user_id, access_token, community_id
		Api.route(routes, "community/often/", "bind", CommunityApi::oftenBind);
		// WrapperInterFace.communitysetDefault: user_id, access_token, often_id
		Api.route(routes, "community/often/", "setdefault", CommunityApi::oftenSetDefault);
		// WrapperInterFace.userCommunityList: user_id, access_token
		Api.route(routes, "user/community/", "list", CommunityApi::propertyList);
	}

	/** The communities of a district (all when district_id is empty); a user, if named, must be logged in. */
	private static JSONObject list(Request req) throws Exception {
		req.optUser();
		String districtId = req.param("district_id");
		JSONArray result = new JSONArray();
		for (JSONObject community : req.store.rows("communities")) {
			if (districtId.isEmpty() || districtId.equals(community.optString("district_id"))) {
				result.put(Api.pick(community, "community_id", "community_name", "district_id",
						"community_company", "community_logo"));
			}
		}
		return Api.ok(result);
	}

	/** Binds a home (building, room, owner) in a community to the user. */
	private static JSONObject bind(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String communityId = req.need("community_id");
		community(req.store, communityId);
		String building = req.param("building");
		String room = req.param("room");
		if (building.isEmpty() || room.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请填写楼栋和房号");
		}
		for (JSONObject property : req.store.where("properties", "user_id", userId)) {
			if (property.optString("community_id").equals(communityId)
					&& property.optString("building").equals(building)
					&& property.optString("room").equals(room)) {
				throw new Api.Failure(Api.CONFLICT, "该房屋已绑定");
			}
		}
		JSONObject property = new JSONObject();
		property.put("property_id", req.store.nextId("properties", "property_id"));
		property.put("user_id", Integer.parseInt(userId));
		property.put("community_id", Integer.parseInt(communityId));
		property.put("building", building);
		property.put("room", room);
		property.put("owner_name", req.param("owner_name"));
		property.put("owner_identity", req.param("owner_identity"));
		property.put("join_time", Api.now());
		req.store.rows("properties").add(property);
		return Api.ok(propertyJson(req.store, property));
	}

	private static JSONObject oftenList(Request req) throws Exception {
		return Api.ok(oftenList(req.store, req.user().optString("user_id")));
	}

	/** Adds a community to the user's often-used ones and makes it the default. */
	private static JSONObject oftenBind(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String communityId = req.need("community_id");
		community(req.store, communityId);
		List<JSONObject> often = req.store.where("often", "user_id", userId);
		for (JSONObject entry : often) {
			if (entry.optString("community_id").equals(communityId)) {
				throw new Api.Failure(Api.CONFLICT, "该小区已在常用小区中");
			}
		}
		for (JSONObject entry : often) {
			entry.put("is_default", 0);
		}
		JSONObject entry = new JSONObject();
		entry.put("often_id", req.store.nextId("often", "often_id"));
		entry.put("user_id", Integer.parseInt(userId));
		entry.put("community_id", Integer.parseInt(communityId));
		entry.put("is_default", 1);
		entry.put("bind_time", Api.now());
		req.store.rows("often").add(entry);
		return Api.ok(oftenJson(req.store, entry));
	}

	private static JSONObject oftenSetDefault(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String oftenId = req.need("often_id");
		List<JSONObject> often = req.store.where("often", "user_id", userId);
		JSONObject chosen = null;
		for (JSONObject entry : often) {
			if (entry.optString("often_id").equals(oftenId)) {
				chosen = entry;
			}
		}
		if (chosen == null) {
			throw new Api.Failure(Api.NOT_FOUND, "常用小区不存在");
		}
		for (JSONObject entry : often) {
			entry.put("is_default", entry == chosen ? 1 : 0);
		}
		return Api.ok(oftenJson(req.store, chosen));
	}

	private static JSONObject propertyList(Request req) throws Exception {
		return Api.ok(propertyList(req.store, req.user().optString("user_id")));
	}

	/** The user's often-used communities, as community/often/ list and the login's "often" give them. */
	static JSONArray oftenList(Store store, String userId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject entry : store.where("often", "user_id", userId)) {
			list.put(oftenJson(store, entry));
		}
		return list;
	}

	/** The user's bound homes, as user/community/ list and the login's "community" give them. */
	static JSONArray propertyList(Store store, String userId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject property : store.where("properties", "user_id", userId)) {
			list.put(propertyJson(store, property));
		}
		return list;
	}

	private static JSONObject oftenJson(Store store, JSONObject entry) throws JSONException {
		JSONObject json = Api.pick(entry, "often_id", "user_id", "community_id", "is_default", "bind_time");
		JSONObject community = store.find("communities", "community_id", entry.optString("community_id"));
		if (community != null) {
			Api.copy(community, json, "community_name", "community_logo", "district_id", "community_company");
		}
		return json;
	}

	private static JSONObject propertyJson(Store store, JSONObject property) throws JSONException {
		JSONObject json = Api.pick(property, "property_id", "community_id", "building", "room", "owner_name",
				"owner_identity", "join_time");
		JSONObject community = store.find("communities", "community_id", property.optString("community_id"));
		if (community != null) {
			Api.copy(community, json, "community_name", "district_id", "community_company");
		}
		return json;
	}

	private static JSONObject community(Store store, String communityId) throws Api.Failure {
		JSONObject community = store.find("communities", "community_id", communityId);
		if (community == null) {
			throw new Api.Failure(Api.NOT_FOUND, "小区不存在");
		}
		return community;
	}
}
