// Stand-in for the app's backend (not the real one): the social circle - shows (a picture, a text and labels
// placed on the picture), their likes and comments, the labels, following people and a person's home.
// Tables: "shows" (label_list holds the labels placed on the picture: label_id, x, y, orientation),
// "show_labels", "show_comments", "show_likes" and "follows" (user_id follows follow_id).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SocialApi {

	private SocialApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.showList / showListOwner: label_id, current_user, sort (add_time, hot), show_owner, page, count
		Api.route(routes, "show/", "list", SocialApi::list);
		// WrapperInterFace.showInfo: show_id, page, count (of the comments)
		Api.route(routes, "show/", "info", SocialApi::info);
		// WrapperInterFace.showPersonView: view_id (whose home), user_id (who looks), page, count
		Api.route(routes, "show/", "view", SocialApi::view);
		// WrapperInterFace.showLabelList: text, page, count
		Api.route(routes, "show/label/", "list", SocialApi::labelList);
		// WrapperInterFace.userShowAdd: user_id, access_token, image, content, label_list
		Api.route(routes, "user/show/", "add", SocialApi::add);
		// WrapperInterFace.userShowLabelAdd: user_id, access_token, text
		Api.route(routes, "user/show/", "label", SocialApi::labelAdd);
		// WrapperInterFace.userShowNice / userShowUnNice: user_id, access_token, show_id
		Api.route(routes, "user/show/", "nice", SocialApi::nice);
		Api.route(routes, "user/show/", "unnice", SocialApi::unnice);
		// WrapperInterFace.userShowComment: user_id, access_token, show_id, to_user_id, content
		Api.route(routes, "user/show/", "comment", SocialApi::comment);
		// WrapperInterFace.userShowFollow / userShowUnFollow: user_id, access_token, follow_id
		Api.route(routes, "user/show/", "follow", SocialApi::follow);
		Api.route(routes, "user/show/", "unfollow", SocialApi::unfollow);
	}

	/**
	 * One page of shows, as {"result":{"list":[...]},"next":n} (the label list reads "next" beside "result").
	 * show_owner "0": everyone's, of one label unless label_id is "0", newest first or by likes ("hot");
	 * otherwise the shows of that user and of the people that user follows, newest first.
	 */
	private static JSONObject list(Request req) throws Exception {
		Store store = req.store;
		String owner = req.param("show_owner");
		String labelId = req.param("label_id");
		final String viewer = req.param("current_user");
		List<JSONObject> shows = new ArrayList<JSONObject>();
		if (owner.isEmpty() || "0".equals(owner)) {
			for (JSONObject show : store.rows("shows")) {
				if (labelId.isEmpty() || "0".equals(labelId) || hasLabel(show, labelId)) {
					shows.add(show);
				}
			}
		} else {
			List<String> people = new ArrayList<String>();
			people.add(owner);
			for (JSONObject follow : store.where("follows", "user_id", owner)) {
				people.add(follow.optString("follow_id"));
			}
			for (JSONObject show : store.rows("shows")) {
				if (people.contains(show.optString("user_id"))) {
					shows.add(show);
				}
			}
		}
		sort(store, shows, "hot".equals(req.param("sort")));
		JSONArray list = new JSONArray();
		for (JSONObject show : req.page(shows)) {
			list.put(showJson(store, show, viewer));
		}
		JSONObject result = new JSONObject();
		result.put("list", list);
		JSONObject reply = Api.ok(result);
		reply.put("next", req.hasNext(shows.size()) ? 1 : 0);
		return reply;
	}

	/** A show with its labels, likes and one page of its comments (newest first), "next" inside "result". */
	private static JSONObject info(Request req) throws Exception {
		JSONObject show = show(req.store, req.need("show_id"));
		JSONObject result = showJson(req.store, show, "0");
		List<JSONObject> comments = new ArrayList<JSONObject>(
				req.store.where("show_comments", "show_id", show.optString("show_id")));
		Collections.reverse(comments);
		JSONArray list = new JSONArray();
		for (JSONObject comment : req.page(comments)) {
			JSONObject json = Api.pick(comment, "comment_id", "user_id", "show_id", "to_user_id", "content",
					"reply_time");
			JSONObject user = req.store.find("users", "user_id", comment.optString("user_id"));
			json.put("user", nickName(user));
			json.put("portrait", user == null ? "" : user.optString("portrait"));
			json.put("to_user", nickName(req.store.find("users", "user_id", comment.optString("to_user_id"))));
			list.put(json);
		}
		result.put("comment_list", list);
		result.put("next", req.hasNext(comments.size()) ? 1 : 0);
		return Api.ok(result);
	}

	/**
	 * A person's home: name, portrait, intro, sex, counts, whether the looker follows ("0"/"1"; "" on one's own
	 * home) and one page of the person's shows (show_id, image), newest first.
	 */
	private static JSONObject view(Request req) throws Exception {
		Store store = req.store;
		String viewId = req.need("view_id");
		String looker = req.param("user_id");
		JSONObject person = store.find("users", "user_id", viewId);
		if (person == null) {
			throw new Api.Failure(Api.NOT_FOUND, "用户不存在");
		}
		List<JSONObject> shows = new ArrayList<JSONObject>(store.where("shows", "user_id", viewId));
		sort(store, shows, false);
		int likes = 0;
		for (JSONObject show : shows) {
			likes += store.where("show_likes", "show_id", show.optString("show_id")).size();
		}
		JSONObject result = Api.pick(person, "portrait", "intro", "sex");
		result.put("nick_name", nickName(person));
		result.put("show_count", String.valueOf(shows.size()));
		result.put("fans_count", String.valueOf(store.where("follows", "follow_id", viewId).size()));
		result.put("follow_count", String.valueOf(store.where("follows", "user_id", viewId).size()));
		result.put("nice_count", String.valueOf(likes));
		result.put("follow_status", viewId.equals(looker) ? "" : follows(store, looker, viewId) ? "1" : "0");
		JSONArray list = new JSONArray();
		for (JSONObject show : req.page(shows)) {
			list.put(Api.pick(show, "show_id", "image"));
		}
		result.put("show_list", list);
		result.put("next", req.hasNext(shows.size()) ? 1 : 0);
		return Api.ok(result);
	}

	/** The labels whose text holds the keyword, as {"list":[{label_id, text, type, relation}]}. */
	private static JSONObject labelList(Request req) throws Exception {
		String text = req.param("text");
		List<JSONObject> labels = new ArrayList<JSONObject>();
		for (JSONObject label : req.store.rows("show_labels")) {
			if (label.optString("text").contains(text)) {
				labels.add(label);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject label : req.page(labels)) {
			list.put(labelJson(label));
		}
		JSONObject result = new JSONObject();
		result.put("list", list);
		return Api.ok(result);
	}

	/** A new label (type "0", a plain label) from the text; a text that is a label already answers that one. */
	private static JSONObject labelAdd(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String text = req.param("text");
		if (text.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请输入标签");
		}
		JSONObject label = req.store.find("show_labels", "text", text);
		if (label == null) {
			label = new JSONObject();
			label.put("label_id", req.store.nextId("show_labels", "label_id"));
			label.put("text", text);
			label.put("type", "0");
			label.put("relation", "");
			label.put("user_id", Integer.parseInt(userId));
			label.put("add_time", Api.now());
			req.store.rows("show_labels").add(label);
		}
		return Api.ok(labelJson(label));
	}

	/** Posts a show: an uploaded picture, a text and at least one known label with its place. */
	private static JSONObject add(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String image = req.param("image");
		String content = req.param("content");
		if (content.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请输入描述内容");
		}
		if (image.isEmpty() || !req.store.isPicture(image)) {
			throw new Api.Failure(Api.MISSING_PARAM, "请先上传图片");
		}
		JSONArray sent = new JSONArray(req.param("label_list").isEmpty() ? "[]" : req.param("label_list"));
		if (sent.length() == 0) {
			throw new Api.Failure(Api.MISSING_PARAM, "请添加标签");
		}
		JSONArray labels = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject item = sent.getJSONObject(i);
			if (req.store.find("show_labels", "label_id", item.optString("label_id")) == null) {
				throw new Api.Failure(Api.NOT_FOUND, "标签不存在");
			}
			labels.put(Api.pick(item, "label_id", "x", "y", "orientation"));
		}
		JSONObject show = new JSONObject();
		show.put("show_id", req.store.nextId("shows", "show_id"));
		show.put("user_id", Integer.parseInt(userId));
		show.put("content", content);
		show.put("image", image);
		show.put("shared", 0);
		show.put("add_time", Api.now());
		show.put("label_list", labels);
		req.store.rows("shows").add(show);
		return Api.ok(Api.pick(show, "show_id"));
	}

	private static JSONObject nice(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject show = show(req.store, req.need("show_id"));
		if (like(req.store, show.optString("show_id"), userId) != null) {
			throw new Api.Failure(Api.CONFLICT, "您已经赞过了");
		}
		JSONObject like = new JSONObject();
		like.put("show_id", show.getInt("show_id"));
		like.put("user_id", Integer.parseInt(userId));
		like.put("add_time", Api.now());
		req.store.rows("show_likes").add(like);
		return Api.ok(likeCount(req.store, show));
	}

	private static JSONObject unnice(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject show = show(req.store, req.need("show_id"));
		JSONObject like = like(req.store, show.optString("show_id"), userId);
		if (like == null) {
			throw new Api.Failure(Api.NOT_FOUND, "您还没有赞过");
		}
		req.store.rows("show_likes").remove(like);
		return Api.ok(likeCount(req.store, show));
	}

	/** A comment on a show, or a reply to a user (to_user_id) there. */
	private static JSONObject comment(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject show = show(req.store, req.need("show_id"));
		String content = req.param("content");
		if (content.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请输入评论");
		}
		String toUserId = req.param("to_user_id");
		if (!toUserId.isEmpty() && req.store.find("users", "user_id", toUserId) == null) {
			throw new Api.Failure(Api.NOT_FOUND, "回复的用户不存在");
		}
		JSONObject comment = new JSONObject();
		comment.put("comment_id", req.store.nextId("show_comments", "comment_id"));
		comment.put("show_id", show.getInt("show_id"));
		comment.put("user_id", Integer.parseInt(userId));
		comment.put("to_user_id", toUserId);
		comment.put("content", content);
		comment.put("reply_time", Api.now());
		req.store.rows("show_comments").add(comment);
		return Api.ok(Api.pick(comment, "comment_id"));
	}

	private static JSONObject follow(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String followId = req.need("follow_id");
		if (req.store.find("users", "user_id", followId) == null) {
			throw new Api.Failure(Api.NOT_FOUND, "用户不存在");
		}
		if (followId.equals(userId)) {
			throw new Api.Failure(Api.CONFLICT, "不能关注自己");
		}
		if (follows(req.store, userId, followId)) {
			throw new Api.Failure(Api.CONFLICT, "您已经关注了");
		}
		JSONObject follow = new JSONObject();
		follow.put("user_id", Integer.parseInt(userId));
		follow.put("follow_id", Integer.parseInt(followId));
		follow.put("add_time", Api.now());
		req.store.rows("follows").add(follow);
		return Api.ok(String.valueOf(req.store.where("follows", "follow_id", followId).size()));
	}

	private static JSONObject unfollow(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String followId = req.need("follow_id");
		for (JSONObject follow : req.store.where("follows", "user_id", userId)) {
			if (follow.optString("follow_id").equals(followId)) {
				req.store.rows("follows").remove(follow);
				return Api.ok(String.valueOf(req.store.where("follows", "follow_id", followId).size()));
			}
		}
		throw new Api.Failure(Api.NOT_FOUND, "您还没有关注");
	}

	/** What the lists and SocialCommentActivity read of a show, as the viewer (user id or "0") sees it. */
	private static JSONObject showJson(Store store, JSONObject show, String viewer) throws JSONException {
		String showId = show.optString("show_id");
		String userId = show.optString("user_id");
		JSONObject json = Api.pick(show, "show_id", "user_id", "content", "image", "shared", "add_time");
		JSONObject author = store.find("users", "user_id", userId);
		json.put("nick_name", nickName(author));
		json.put("portrait", author == null ? "" : author.optString("portrait"));
		List<JSONObject> likes = store.where("show_likes", "show_id", showId);
		json.put("nice", String.valueOf(likes.size()));
		json.put("comments", String.valueOf(store.where("show_comments", "show_id", showId).size()));
		json.put("has_nice", like(store, showId, viewer) != null ? "1" : "0");
		json.put("has_follow", follows(store, viewer, userId) ? "1" : "0");
		JSONArray labels = new JSONArray();
		JSONArray placed = show.optJSONArray("label_list");
		for (int i = 0; placed != null && i < placed.length(); i++) {
			JSONObject place = placed.getJSONObject(i);
			JSONObject label = store.find("show_labels", "label_id", place.optString("label_id"));
			if (label != null) {
				JSONObject item = labelJson(label);
				Api.copy(place, item, "x", "y", "orientation");
				item.put("show_id", show.get("show_id"));
				labels.put(item);
			}
		}
		json.put("label_list", labels);
		JSONArray nices = new JSONArray();
		for (JSONObject like : likes) {
			JSONObject user = store.find("users", "user_id", like.optString("user_id"));
			JSONObject nice = new JSONObject();
			nice.put("user_id", like.get("user_id"));
			nice.put("portrait", user == null ? "" : user.optString("portrait"));
			nices.put(nice);
		}
		json.put("nice_list", nices);
		return json;
	}

	private static boolean hasLabel(JSONObject show, String labelId) {
		JSONArray placed = show.optJSONArray("label_list");
		for (int i = 0; placed != null && i < placed.length(); i++) {
			if (labelId.equals(placed.optJSONObject(i).optString("label_id"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject labelJson(JSONObject label) throws JSONException {
		return Api.pick(label, "label_id", "text", "type", "relation");
	}

	/** Newest first; "hot": most liked first, then most commented, then newest. */
	private static void sort(final Store store, List<JSONObject> shows, final boolean hot) {
		Collections.sort(shows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (hot) {
					int byLikes = Integer.compare(count(store, "show_likes", b), count(store, "show_likes", a));
					if (byLikes != 0) {
						return byLikes;
					}
					int byComments = Integer.compare(count(store, "show_comments", b), count(store, "show_comments", a));
					if (byComments != 0) {
						return byComments;
					}
				}
				int byTime = Long.compare(b.optLong("add_time"), a.optLong("add_time"));
				return byTime != 0 ? byTime : Integer.compare(b.optInt("show_id"), a.optInt("show_id"));
			}
		});
	}

	private static int count(Store store, String table, JSONObject show) {
		return store.where(table, "show_id", show.optString("show_id")).size();
	}

	private static JSONObject show(Store store, String showId) throws Api.Failure {
		JSONObject show = store.find("shows", "show_id", showId);
		if (show == null) {
			throw new Api.Failure(Api.NOT_FOUND, "动态不存在");
		}
		return show;
	}

	private static JSONObject like(Store store, String showId, String userId) {
		for (JSONObject like : store.where("show_likes", "show_id", showId)) {
			if (like.optString("user_id").equals(userId)) {
				return like;
			}
		}
		return null;
	}

	private static JSONObject likeCount(Store store, JSONObject show) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("nice", String.valueOf(store.where("show_likes", "show_id", show.optString("show_id")).size()));
		return result;
	}

	private static boolean follows(Store store, String userId, String followId) {
		for (JSONObject follow : store.where("follows", "user_id", userId)) {
			if (follow.optString("follow_id").equals(followId)) {
				return true;
			}
		}
		return false;
	}

	/** The nick name, or the account when the user has set none. */
	private static String nickName(JSONObject user) {
		if (user == null) {
			return "";
		}
		String nick = user.optString("nick_name");
		return nick.isEmpty() ? user.optString("user_name") : nick;
	}
}
