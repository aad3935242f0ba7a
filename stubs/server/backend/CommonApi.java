// Stand-in for the app's backend (not the real one): the common area - regions, ads and picture uploads.
package backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves region rows cut to four fields, the ads of a position filtered by community and category,
 * and uploads. Each uploaded part is saved under a path built from the type stripped to a-z, 0-9
 * and _, the user id and the next upload count, keeping three- or four-letter extensions and
 * otherwise using .png.
 */
final class CommonApi {

	private CommonApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.commonRegionParent: type=all
		Api.route(routes, "common/region/", "all", CommonApi::regionAll);
		// WrapperInterFace.advisementList: position, community_id, cate_id
		Api.route(routes, "ads/", "list", CommonApi::adsList);
		// utils.Utils.uploadFile2: multipart POST, query user_id, access_token, type (e.g. photo)
		Api.route(routes, "common/upload/", null, CommonApi::upload);
	}

	/** Every region; provinces have parent_id 1. */
	private static JSONObject regionAll(Request req) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject region : req.store.rows("regions")) {
			result.put(regionJson(region));
		}
		return Api.ok(result);
	}

	private static JSONObject regionJson(JSONObject region) throws Exception {
		return Api.pick(region, "region_id", "parent_id", "region_name", "sort_order");
	}

	/**
	 * The ads of a position for a community: those of that community and those for all (community_id 0);
	 * with a cate_id only that category's, without one only those of no category.
	 */
	private static JSONObject adsList(Request req) throws Exception {
		String position = req.need("position");
		String communityId = req.param("community_id");
		String cateId = req.param("cate_id").isEmpty() ? "0" : req.param("cate_id");
		JSONArray result = new JSONArray();
		for (JSONObject ad : req.store.where("ads", "position", position)) {
			String adCommunity = ad.optString("community_id");
			if (("0".equals(adCommunity) || adCommunity.equals(communityId))
					&& cateId.equals(ad.optString("cate_id"))) {
				result.put(Api.pick(ad, "ads_id", "type", "ads_name", "target_id", "image_url"));
			}
		}
		return Api.ok(result);
	}

	/** Stores each file part and answers its path: {"result":[{"path":...}]}, one entry per file. */
	private static JSONObject upload(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		if (req.files.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "没有收到文件");
		}
		String folder = req.param("type").isEmpty() ? "file" : req.param("type").replaceAll("[^a-z0-9_]", "");
		JSONArray result = new JSONArray();
		for (Request.Part part : req.files) {
			String extension = ".png";
			int dot = part.fileName.lastIndexOf('.');
			if (dot >= 0 && part.fileName.substring(dot).matches("\\.[A-Za-z]{3,4}")) {
				extension = part.fileName.substring(dot).toLowerCase();
			}
			String path = "data/files/upload/" + folder + "/" + userId + "_" + (req.store.uploadCount() + 1)
					+ extension;
			req.store.addUpload(path, part.bytes);
			JSONObject file = new JSONObject();
			file.put("path", path);
			result.put(file);
		}
		return Api.ok(result);
	}
}
