// Stand-in for the app's backend (not the real one): the buyer's addresses (user/address/) and coupons
// (user/coupon/), as AddressManagerListActivity, AddressManagerAddActivity, WriteOrderListActivity and
// CouponListActivity read them.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BuyerApi {

	/** CouponListActivity's page. */
	private static final int COUPON_PAGE = 10;

	private BuyerApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.userAddressList: user_id, access_token
		Api.route(routes, "user/address/", "list", BuyerApi::addressList);
		// WrapperInterFace.userAddressAdd: user_id, access_token, consignee, phone, district_id, address, zipcode
		Api.route(routes, "user/address/", "add", BuyerApi::addressAdd);
		// WrapperInterFace.userAddressUpdate: as add, with addr_id
		Api.route(routes, "user/address/", "update", BuyerApi::addressUpdate);
		// WrapperInterFace.userAddressRemove: user_id, access_token, addr_id
		Api.route(routes, "user/address/", "remove", BuyerApi::addressRemove);
		// WrapperInterFace.userAddressSetDefault: user_id, access_token, addr_id
		Api.route(routes, "user/address/", "setdefault", BuyerApi::addressSetDefault);
		// WrapperInterFace.userCouponList: user_id, access_token, available (1 usable, else used up or
		// expired), last_time (0 for the first page, then the answer's last_time)
		Api.route(routes, "user/coupon/", "list", BuyerApi::couponList);
	}

	private static JSONObject addressList(Request req) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject address : req.store.where("addresses", "user_id", req.user().optString("user_id"))) {
			result.put(address);
		}
		return Api.ok(result);
	}

	/** A new address; the user's first one becomes the default. */
	private static JSONObject addressAdd(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject address = new JSONObject();
		address.put("addr_id", req.store.nextId("addresses", "addr_id"));
		address.put("user_id", Integer.parseInt(userId));
		fill(req, address);
		address.put("is_default", req.store.where("addresses", "user_id", userId).isEmpty() ? 1 : 0);
		req.store.rows("addresses").add(address);
		return Api.ok(address);
	}

	private static JSONObject addressUpdate(Request req) throws Exception {
		JSONObject address = ownAddress(req);
		fill(req, address);
		return Api.ok(address);
	}

	/** Removes the address; when it was the default, the user's first other address becomes the default. */
	private static JSONObject addressRemove(Request req) throws Exception {
		JSONObject address = ownAddress(req);
		req.store.rows("addresses").remove(address);
		List<JSONObject> rest = req.store.where("addresses", "user_id", address.optString("user_id"));
		if (address.optInt("is_default") == 1 && !rest.isEmpty()) {
			rest.get(0).put("is_default", 1);
		}
		return Api.ok(new JSONObject().put("addr_id", address.get("addr_id")));
	}

	private static JSONObject addressSetDefault(Request req) throws Exception {
		JSONObject address = ownAddress(req);
		for (JSONObject other : req.store.where("addresses", "user_id", address.optString("user_id"))) {
			other.put("is_default", other == address ? 1 : 0);
		}
		return Api.ok(address);
	}

	/** The user's default address, or the first one, or null. */
	static JSONObject defaultAddress(Store store, String userId) {
		List<JSONObject> addresses = store.where("addresses", "user_id", userId);
		for (JSONObject address : addresses) {
			if (address.optInt("is_default") == 1) {
				return address;
			}
		}
		return addresses.isEmpty() ? null : addresses.get(0);
	}

	/** The logged-in user's address named by addr_id. */
	static JSONObject ownAddress(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject address = req.store.find("addresses", "addr_id", req.need("addr_id"));
		if (address == null || !userId.equals(address.optString("user_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "收货地址不存在");
		}
		return address;
	}

	/** Sets the fields the form sends; the region must be a known one, shown by its path of names. */
	private static void fill(Request req, JSONObject address) throws Exception {
		String consignee = req.need("consignee");
		String phone = req.need("phone");
		String detail = req.need("address");
		JSONObject region = req.store.find("regions", "region_id", req.need("district_id"));
		if (region == null) {
			throw new Api.Failure(Api.NOT_FOUND, "地区不存在");
		}
		address.put("consignee", consignee);
		address.put("region_id", region.get("region_id"));
		address.put("region_name", regionPath(req.store, region));
		address.put("address", detail);
		address.put("zipcode", req.param("zipcode"));
		address.put("phone_tel", "");
		address.put("phone_mob", phone);
	}

	/** "广东深圳南山区" for 南山区: the names from the province down. */
	private static String regionPath(Store store, JSONObject region) {
		StringBuilder path = new StringBuilder();
		for (int depth = 0; region != null && depth < 5; depth++) {
			path.insert(0, region.optString("region_name"));
			region = store.find("regions", "region_id", region.optString("parent_id"));
		}
		return path.toString();
	}

	/**
	 * One page of the user's coupons, newest received first: with available=1 those still usable (uses left,
	 * not expired), else the others. last_time is the receive_time below which the page starts (0: from the
	 * newest); the answer's last_time is that of its last coupon, to be sent for the next page.
	 */
	private static JSONObject couponList(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		boolean available = "1".equals(req.param("available"));
		long lastTime = req.param("last_time").isEmpty() ? 0 : Long.parseLong(req.param("last_time"));
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		for (JSONObject coupon : req.store.where("coupons", "user_id", userId)) {
			if (usable(coupon) == available && (lastTime == 0 || coupon.optLong("receive_time") < lastTime)) {
				coupons.add(coupon);
			}
		}
		Collections.sort(coupons, (a, b) -> Long.compare(b.optLong("receive_time"), a.optLong("receive_time")));
		JSONArray list = new JSONArray();
		long last = lastTime;
		for (int i = 0; i < coupons.size() && i < COUPON_PAGE; i++) {
			list.put(coupons.get(i));
			last = coupons.get(i).optLong("receive_time");
		}
		return Api.ok(new JSONObject().put("list", list).put("last_time", last));
	}

	/** Uses left and within its dates. */
	static boolean usable(JSONObject coupon) {
		long now = Api.now();
		return coupon.optInt("use_times") > 0 && coupon.optLong("start_time") <= now && now <= coupon.optLong("end_time");
	}

	/** The user's usable coupons of a store whose minimum the amount reaches, as WriteOrderListActivity reads them. */
	static JSONArray couponsFor(Store store, String userId, String storeId, double amount) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject coupon : store.where("coupons", "user_id", userId)) {
			if (storeId.equals(coupon.optString("store_id")) && usable(coupon)
					&& coupon.optDouble("min_amount", 0) <= amount) {
				result.put(Api.pick(coupon, "coupon_id", "coupon_name", "coupon_sn", "coupon_value", "min_amount"));
			}
		}
		return result;
	}
}
