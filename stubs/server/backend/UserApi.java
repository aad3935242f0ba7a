// Stand-in for the app's backend (not the real one): the user area - login, registration, the SMS code,
// the forgotten and changed password, the user's info and its update, logout, the person centre's counts,
// feedback and the app version check.
package backend;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final class UserApi {

	private static final Random RANDOM = new Random();

	private UserApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.userLogin: account, password (md5), app_key, app_secret
		Api.route(routes, "user/login/", null, UserApi::login);
		// WrapperInterFace.userRegister: account, password (md5), code (from sms/), app_key, app_secret
		Api.route(routes, "user/register/", null, UserApi::register);
		// WrapperInterFace.userInfo: user_id, access_token
		Api.route(routes, "user/info/", null, UserApi::info);
		// WrapperInterFace.userUnread: user_id, access_token
		Api.route(routes, "user/unread/", null, UserApi::unread);
		// WrapperInterFace.smsRequest: phone, type (what the code is for), app_key, app_secret
		Api.route(routes, "sms/", null, UserApi::sms);
		// WrapperInterFace.userForget: phone, code (from sms/), password (md5)
		Api.route(routes, "user/forgot/", null, UserApi::forgot);
		// WrapperInterFace.userInfoUpdate: user_id, access_token, nick_name, birthday, email, phone, intro,
		// portrait, sex
		Api.route(routes, "user/info/", "update", UserApi::infoUpdate);
		// WrapperInterFace.userInfoChangePassword: user_id, access_token, oldpassword, password (both md5)
		Api.route(routes, "user/info/", "password", UserApi::changePassword);
		// WrapperInterFace.userLogout: user_id, access_token
		Api.route(routes, "user/logout/", null, UserApi::logout);
		// WrapperInterFace.suggest: content, contact
		Api.route(routes, "suggest/", null, UserApi::suggest);
		// WrapperInterFace.appVersionCheck: GET, no parameters
		Api.route(routes, "version/", null, UserApi::version);
	}

	private static JSONObject login(Request req) throws Exception {
		String account = req.param("account");
		if (account.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请输入账号");
		}
		JSONObject user = req.store.find("users", "user_name", account);
		if (user == null) {
			throw new Api.Failure(Api.NO_ACCOUNT, "账号不存在");
		}
		if (!user.optString("password").equalsIgnoreCase(req.param("password"))) {
			throw new Api.Failure(Api.WRONG_PASSWORD, "密码错误");
		}
		JSONObject result = userJson(req.store, user);
		result.put("access_token", req.store.newToken(user.optString("user_id")));
		return Api.ok(result);
	}

	private static JSONObject register(Request req) throws Exception {
		String account = req.param("account");
		String password = req.param("password");
		if (account.isEmpty() || password.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请输入账号和密码");
		}
		if (req.store.find("users", "user_name", account) != null) {
			throw new Api.Failure(Api.ACCOUNT_EXISTS, "该账号已注册");
		}
		JSONObject sent = req.store.find("sms_codes", "phone", account);
		if (sent == null || !sent.optString("code").equals(req.param("code"))) {
			throw new Api.Failure(Api.WRONG_CODE, "验证码错误");
		}
		req.store.rows("sms_codes").remove(sent);
		int userId = req.store.nextId("users", "user_id");
		JSONObject user = new JSONObject();
		user.put("user_id", userId);
		user.put("user_name", account);
		user.put("password", password);
		user.put("nick_name", "");
		user.put("phone", account);
		user.put("email", "");
		user.put("portrait", "");
		user.put("sex", "0");
		user.put("birthday", 0);
		user.put("intro", "");
		user.put("reg_time", Api.now());
		req.store.rows("users").add(user);

		JSONObject result = new JSONObject();
		result.put("user_id", userId);
		result.put("access_token", req.store.newToken(String.valueOf(userId)));
		return Api.ok(result);
	}

	private static JSONObject info(Request req) throws Exception {
		return Api.ok(userJson(req.store, req.user()));
	}

	/** The person centre's badges: book_count is the number of the user's bookings; the order counts as bought and as sold. */
	private static JSONObject unread(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject result = new JSONObject();
		result.put("book_count", req.store.where("bookings", "user_id", user.optString("user_id")).size());
		result.put("buyer_order_count", OrderApi.buyerOrderCounts(req.store, user.optString("user_id")));
		result.put("seller_order_count", SellerApi.sellerOrderCounts(req.store, user));
		return Api.ok(result);
	}

	/**
	 * Answers a fresh 6-digit code as "result" (RegisterActivity compares it with what the user types), keeps
	 * it in "sms_codes" for user/register/ and user/forgot/ and delivers it to the phone's SmsInbox.
	 */
	private static JSONObject sms(Request req) throws Exception {
		String phone = req.param("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Api.Failure(Api.MISSING_PARAM, "手机号码不合法");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		req.store.rows("sms_codes").removeAll(req.store.where("sms_codes", "phone", phone));
		JSONObject row = new JSONObject();
		row.put("phone", phone);
		row.put("code", code);
		row.put("type", req.type());
		row.put("send_time", Api.now());
		req.store.rows("sms_codes").add(row);
		SmsInbox.deliver(phone, code);
		return Api.ok(code);
	}

	/** Sets the password of the account of the phone when the code is the last one sent to it; the code is used up. */
	private static JSONObject forgot(Request req) throws Exception {
		String phone = req.need("phone");
		String password = req.need("password");
		JSONObject user = req.store.find("users", "user_name", phone);
		if (user == null) {
			throw new Api.Failure(Api.NO_ACCOUNT, "账号不存在");
		}
		JSONObject sent = req.store.find("sms_codes", "phone", phone);
		if (sent == null || !sent.optString("code").equals(req.param("code"))) {
			throw new Api.Failure(Api.WRONG_CODE, "验证码错误");
		}
		req.store.rows("sms_codes").remove(sent);
		user.put("password", password);
		return Api.ok("");
	}

	/** Stores the fields the request sends (sex "0" male, "1" female; birthday unix seconds); answers the user. */
	private static JSONObject infoUpdate(Request req) throws Exception {
		JSONObject user = req.user();
		String nickName = req.need("nick_name");
		for (String key : new String[] { "birthday", "email", "phone", "intro", "portrait", "sex" }) {
			if (req.has(key)) {
				user.put(key, req.param(key));
			}
		}
		user.put("nick_name", nickName);
		return Api.ok(userJson(req.store, user));
	}

	private static JSONObject changePassword(Request req) throws Exception {
		JSONObject user = req.user();
		String password = req.need("password");
		if (!user.optString("password").equalsIgnoreCase(req.param("oldpassword"))) {
			throw new Api.Failure(Api.WRONG_PASSWORD, "原密码错误");
		}
		user.put("password", password);
		return Api.ok("");
	}

	/** Ends the session: the access token is no longer accepted. */
	private static JSONObject logout(Request req) throws Exception {
		req.user();
		req.store.dropToken(req.param("access_token"));
		return Api.ok("");
	}

	/** Keeps the suggestion in "suggestions"; answers its id. */
	private static JSONObject suggest(Request req) throws Exception {
		String content = req.need("content");
		JSONObject row = new JSONObject();
		int id = req.store.nextId("suggestions", "suggest_id");
		row.put("suggest_id", id);
		row.put("content", content);
		row.put("contact", req.param("contact"));
		row.put("add_time", Api.now());
		req.store.rows("suggestions").add(row);
		return Api.ok(id);
	}

	/** The newest release of "app_versions" (highest version_code): "no" its version name, "download" its address. */
	private static JSONObject version(Request req) throws Exception {
		JSONObject newest = null;
		for (JSONObject row : req.store.rows("app_versions")) {
			if (newest == null || row.optInt("version_code") > newest.optInt("version_code")) {
				newest = row;
			}
		}
		if (newest == null) {
			throw new Api.Failure(Api.NOT_FOUND, "暂无版本信息");
		}
		return Api.ok(Api.pick(newest, "no", "version_code", "download", "description", "release_time"));
	}

	/**
	 * What BaseActivity.getUserInfo reads: user_id, user_name, nick_name, email, phone, portrait, "often" and
	 * "community" (entries with community_id, community_name, is_default) and "store" when the user has one.
	 */
	static JSONObject userJson(Store store, JSONObject user) throws JSONException {
		String userId = user.optString("user_id");
		JSONObject json = Api.pick(user, "user_id", "user_name", "nick_name", "email", "phone", "portrait", "sex",
				"birthday", "intro");
		json.put("often", CommunityApi.oftenList(store, userId));
		json.put("community", CommunityApi.propertyList(store, userId));
		JSONObject shop = store.find("stores", "store_id", user.optString("store_id", "-"));
		if (shop != null) {
			json.put("store", Api.pick(shop, "store_id", "store_name", "store_logo", "state"));
		}
		return json;
	}
}
