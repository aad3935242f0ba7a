// Stand-in for the app's backend (not the real one): the user area - login, registration, the SMS code,
// the user's info and the person centre's counts.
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
		// WrapperInterFace.userRegister: account, password (md5), app_key, app_secret
		Api.route(routes, "user/register/", null, UserApi::register);
		// WrapperInterFace.userInfo: user_id, access_token
		Api.route(routes, "user/info/", null, UserApi::info);
		// WrapperInterFace.userUnread: user_id, access_token
		Api.route(routes, "user/unread/", null, UserApi::unread);
		// WrapperInterFace.smsRequest: phone, type (what the code is for), app_key, app_secret
		Api.route(routes, "sms/", null, UserApi::sms);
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
		int userId = req.store.nextId("users", "user_id");
		JSONObject user = new JSONObject();
		user.put("user_id", userId);
		user.put("user_name", account);
		user.put("password", password);
		user.put("nick_name", "");
		user.put("phone", account);
		user.put("email", "");
		user.put("portrait", "");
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

	/** Answers a fresh 6-digit code as "result"; the app compares it with what the user types. */
	private static JSONObject sms(Request req) throws Exception {
		String phone = req.param("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Api.Failure(Api.MISSING_PARAM, "手机号码不合法");
		}
		return Api.ok(String.valueOf(100000 + RANDOM.nextInt(900000)));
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
