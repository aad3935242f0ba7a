// Stand-in for the app's backend (not the real one): the convenience service area - service categories, the
// service list and a service's info, bookings (made, listed by who made them or whose service they are, one's
// info) and a user's own services (list, add, update). Service types as the category gives them: 0 no booking,
// 1 by the hour (timerange: the hours, e.g. "9,10"), 2 by the day and 3 by the month (start and end: unix
// seconds). A service of status 1 is published. A booking starts with status 0.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServiceApi {

	/** The page size of the lists paged by last_time. */
	private static final int PAGE = 10;
	private static final String[] SERVICE_FIELDS = { "service_id", "user_id", "cate_id", "cate_name", "title",
			"content", "price", "distric_id", "region_name", "address", "contacts", "phone", "timerange", "start",
			"end", "add_time", "status", "book_times", "views", "user", "type", "images" };
	private static final String[] BOOKING_FIELDS = { "booking_id", "service_id", "servant_id", "user_id", "type",
			"price", "contacts", "phone", "region_name", "address", "timerange", "start", "end", "status",
			"booking_time", "title", "image_url", "cate_name" };

	private ServiceApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.serviceCategoryList(): type=all
		Api.route(routes, "service/category/", "all", ServiceApi::categoryAll);
		// WrapperInterFace.serviceList: cate_id, district_id, page, count, sort, order, lng, lat
		Api.route(routes, "service/", "list", ServiceApi::serviceList);
		// WrapperInterFace.serviceInfo: service_id
		Api.route(routes, "service/", "info", ServiceApi::serviceInfo);
		// WrapperInterFace.userBookingBooking: user_id, access_token, service_id, price, district_id, contacts,
		// address, phone, timerange (the time picked)
		Api.route(routes, "user/booking/", "book", ServiceApi::book);
		// WrapperInterFace.userBookingListMine / userBookingListForMe: user_id, access_token, last_time
		Api.route(routes, "user/booking/", "mine", req -> bookingList(req, "user_id"));
		Api.route(routes, "user/booking/", "forme", req -> bookingList(req, "servant_id"));
		// WrapperInterFace.userBookingInfo: user_id, access_token, booking_id
		Api.route(routes, "user/booking/", "info", ServiceApi::bookingInfo);
		// WrapperInterFace.userServiceList: user_id, access_token, last_time
		Api.route(routes, "user/service/", "list", ServiceApi::myServiceList);
		// WrapperInterFace.userServiceAdd: user_id, access_token, cate_id, title, content, price, district_id,
		// address, phone, contacts, images (paths, comma separated), timerange, start, end
		Api.route(routes, "user/service/", "add", ServiceApi::serviceAdd);
		// WrapperInterFace.userServiceUpdate: user_id, access_token, service_id, title, content, price,
		// district_id, address, phone, contacts, images, and timerange, start and end when picked again
		Api.route(routes, "user/service/", "update", ServiceApi::serviceUpdate);
	}

	/** The shown top categories, each with its shown "children". */
	private static JSONObject categoryAll(Request req) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject parent : shownCategories(req.store, "0")) {
			JSONObject json = categoryJson(parent);
			JSONArray children = new JSONArray();
			for (JSONObject child : shownCategories(req.store, parent.optString("cate_id"))) {
				children.put(categoryJson(child));
			}
			json.put("children", children);
			result.put(json);
		}
		return Api.ok(result);
	}

	private static List<JSONObject> shownCategories(Store store, String parentId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject cate : store.where("service_categories", "parent_id", parentId)) {
			if (cate.optInt("if_show") == 1) {
				list.add(cate);
			}
		}
		Collections.sort(list, Comparator.comparingInt(c -> c.optInt("sort_order")));
		return list;
	}

	private static JSONObject categoryJson(JSONObject cate) throws Exception {
		return Api.pick(cate, "cate_id", "parent_id", "cate_name", "type", "sort_order", "if_show");
	}

	/**
	 * One page of the published services of a category (a top category takes in its children's) and of a
	 * district when one is given; sorted by add_time or book_times, most first, or "nearby": nearest to lng/lat
	 * first (services without a place last).
	 */
	private static JSONObject serviceList(Request req) throws Exception {
		String cateId = req.param("cate_id");
		String districtId = req.param("district_id");
		String sort = req.param("sort").isEmpty() ? "add_time" : req.param("sort");
		int page = Math.max(1, Integer.parseInt(req.need("page")));
		int count = Integer.parseInt(req.need("count"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject service : req.store.rows("services")) {
			if (service.optInt("status") != 1) {
				continue;
			}
			if (!cateId.isEmpty() && !cateId.equals(service.optString("cate_id"))) {
				JSONObject cate = req.store.find("service_categories", "cate_id", service.optString("cate_id"));
				if (cate == null || !cateId.equals(cate.optString("parent_id"))) {
					continue;
				}
			}
			if (!districtId.isEmpty() && !districtId.equals(service.optString("distric_id"))) {
				continue;
			}
			found.add(service);
		}
		Comparator<JSONObject> order;
		if ("nearby".equals(sort)) {
			final double lng = parse(req.param("lng"));
			final double lat = parse(req.param("lat"));
			order = Comparator.comparingDouble(s -> distance(s, lng, lat));
		} else if ("book_times".equals(sort) || "add_time".equals(sort)) {
			order = Comparator.comparingLong((JSONObject s) -> s.optLong(sort)).reversed();
		} else {
			throw new Api.Failure(Api.MISSING_PARAM, "不支持的排序: " + sort);
		}
		Collections.sort(found, order.thenComparing(Comparator.comparingInt((JSONObject s) -> s.optInt("service_id")).reversed()));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
			list.put(serviceJson(found.get(i)));
		}
		return Api.ok(new JSONObject().put("list", list));
	}

	private static double parse(String number) {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Squared degrees from the point: enough to order places in one city; unknown is farthest. */
	private static double distance(JSONObject service, double lng, double lat) {
		if (!service.has("lng") || Double.isNaN(lng) || Double.isNaN(lat)) {
			return Double.MAX_VALUE;
		}
		double dx = service.optDouble("lng") - lng;
		double dy = service.optDouble("lat") - lat;
		return dx * dx + dy * dy;
	}

	/** A published service; each look counts in its views. */
	private static JSONObject serviceInfo(Request req) throws Exception {
		JSONObject service = req.store.find("services", "service_id", req.need("service_id"));
		if (service == null || service.optInt("status") != 1) {
			throw new Api.Failure(Api.NOT_FOUND, "服务不存在");
		}
		service.put("views", service.optInt("views") + 1);
		return Api.ok(serviceJson(service));
	}

	/** The fields the screens read, with "image": the first picture. */
	private static JSONObject serviceJson(JSONObject service) throws Exception {
		JSONObject json = Api.pick(service, SERVICE_FIELDS);
		JSONArray images = service.optJSONArray("images");
		json.put("image", images != null && images.length() > 0 ? images.getJSONObject(0).optString("image_url") : "");
		return json;
	}

	/** Books a published service that takes bookings; an empty price or timerange is the service's own. */
	private static JSONObject book(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject service = req.store.find("services", "service_id", req.need("service_id"));
		if (service == null || service.optInt("status") != 1) {
			throw new Api.Failure(Api.NOT_FOUND, "服务不存在");
		}
		if (service.optInt("type") == 0) {
			throw new Api.Failure(Api.CONFLICT, "该服务不接受预约");
		}
		String price = req.param("price").isEmpty() ? service.optString("price") : price(req);
		JSONObject region = region(req);
		JSONObject booking = new JSONObject();
		booking.put("booking_id", req.store.nextId("bookings", "booking_id"));
		booking.put("service_id", service.get("service_id"));
		booking.put("user_id", user.get("user_id"));
		booking.put("servant_id", service.get("user_id"));
		booking.put("title", service.optString("title"));
		booking.put("cate_name", service.optString("cate_name"));
		booking.put("price", price);
		booking.put("contacts", req.need("contacts"));
		booking.put("phone", req.need("phone"));
		booking.put("address", req.need("address"));
		booking.put("district_id", region.get("region_id"));
		booking.put("region_name", region.optString("region_name"));
		booking.put("booking_time", Api.now());
		booking.put("timerange", req.param("timerange").isEmpty() ? service.optString("timerange") : req.param("timerange"));
		booking.put("start", service.optString("start"));
		booking.put("end", service.optString("end"));
		booking.put("type", service.optInt("type"));
		booking.put("status", 0);
		JSONArray images = service.optJSONArray("images");
		booking.put("image_url", images != null && images.length() > 0
				? images.getJSONObject(0).optString("image_url") : "");
		req.store.rows("bookings").add(booking);
		service.put("book_times", service.optInt("book_times") + 1);
		return Api.ok(Api.pick(booking, BOOKING_FIELDS));
	}

	/** A price as the user typed it: a number of at most two decimals. */
	private static String price(Request req) throws Api.Failure {
		String price = req.need("price");
		if (!price.matches("\\d+(\\.\\d{1,2})?")) {
			throw new Api.Failure(Api.MISSING_PARAM, "价格不合法");
		}
		return price;
	}

	/** The district that district_id names. */
	private static JSONObject region(Request req) throws Api.Failure {
		JSONObject region = req.store.find("regions", "region_id", req.need("district_id"));
		if (region == null) {
			throw new Api.Failure(Api.NOT_FOUND, "地区不存在");
		}
		return region;
	}

	/**
	 * The bookings whose field (user_id: made by me, servant_id: of my services) is the user, newest first,
	 * older than last_time when it is not 0; "last_time" is the last one's booking_time (the page takes in all
	 * of that second, so none is skipped).
	 */
	private static JSONObject bookingList(Request req, String field) throws Exception {
		String userId = req.user().optString("user_id");
		List<JSONObject> rows = page(req.store.where("bookings", field, userId), "booking_time", "booking_id",
				req.param("last_time"));
		JSONArray list = new JSONArray();
		for (JSONObject booking : rows) {
			list.put(Api.pick(booking, BOOKING_FIELDS));
		}
		return Api.ok(new JSONObject().put("list", list).put("last_time", lastTime(rows, "booking_time", req)));
	}

	/** A booking that I made or that is of my service. */
	private static JSONObject bookingInfo(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject booking = req.store.find("bookings", "booking_id", req.need("booking_id"));
		if (booking == null
				|| !(userId.equals(booking.optString("user_id")) || userId.equals(booking.optString("servant_id")))) {
			throw new Api.Failure(Api.NOT_FOUND, "预约不存在");
		}
		return Api.ok(Api.pick(booking, BOOKING_FIELDS));
	}

	/** My services, whatever their status, newest first, paged by add_time as bookingList is. */
	private static JSONObject myServiceList(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		List<JSONObject> rows = page(req.store.where("services", "user_id", userId), "add_time", "service_id",
				req.param("last_time"));
		JSONArray list = new JSONArray();
		for (JSONObject service : rows) {
			list.put(serviceJson(service));
		}
		return Api.ok(new JSONObject().put("list", list).put("last_time", lastTime(rows, "add_time", req)));
	}

	private static List<JSONObject> page(List<JSONObject> rows, String time, String id, String lastTime) {
		long before = lastTime.isEmpty() ? 0 : Long.parseLong(lastTime);
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (before == 0 || row.optLong(time) < before) {
				sorted.add(row);
			}
		}
		Collections.sort(sorted, Comparator.comparingLong((JSONObject r) -> r.optLong(time))
				.thenComparingInt(r -> r.optInt(id)).reversed());
		int end = Math.min(PAGE, sorted.size());
		while (end > 0 && end < sorted.size() && sorted.get(end).optLong(time) == sorted.get(end - 1).optLong(time)) {
			end++;
		}
		return new ArrayList<JSONObject>(sorted.subList(0, end));
	}

	private static long lastTime(List<JSONObject> rows, String time, Request req) {
		if (rows.isEmpty()) {
			return req.param("last_time").isEmpty() ? 0 : Long.parseLong(req.param("last_time"));
		}
		return rows.get(rows.size() - 1).optLong(time);
	}

	/** A new published service of mine in a subcategory; its type is the category's. */
	private static JSONObject serviceAdd(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject cate = req.store.find("service_categories", "cate_id", req.need("cate_id"));
		if (cate == null || "0".equals(cate.optString("parent_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "分类不存在");
		}
		JSONObject service = new JSONObject();
		service.put("service_id", req.store.nextId("services", "service_id"));
		service.put("cate_id", cate.get("cate_id"));
		service.put("cate_name", cate.optString("cate_name"));
		service.put("user_id", user.get("user_id"));
		service.put("user", user.optString("nick_name").isEmpty() ? user.optString("user_name")
				: user.optString("nick_name"));
		service.put("type", cate.optInt("type"));
		service.put("status", 1);
		service.put("contacts", req.need("contacts"));
		service.put("timerange", req.param("timerange"));
		service.put("start", req.param("start").isEmpty() ? "0" : req.param("start"));
		service.put("end", req.param("end").isEmpty() ? "0" : req.param("end"));
		service.put("views", 0);
		service.put("book_times", 0);
		service.put("add_time", Api.now());
		fill(req, service);
		req.store.rows("services").add(service);
		return Api.ok(serviceJson(service));
	}

	/** Changes a service of mine. */
	private static JSONObject serviceUpdate(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject service = req.store.find("services", "service_id", req.need("service_id"));
		if (service == null || !userId.equals(service.optString("user_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "服务不存在");
		}
		String contacts = req.need("contacts");
		fill(req, service);
		service.put("contacts", contacts);
		for (String time : new String[] { "timerange", "start", "end" }) {
			if (!req.param(time).isEmpty()) {
				service.put(time, req.param(time));
			}
		}
		return Api.ok(serviceJson(service));
	}

	/** The fields that adding and updating both send; the pictures must be ones the store holds. */
	private static void fill(Request req, JSONObject service) throws Exception {
		String title = req.need("title");
		String content = req.need("content");
		String price = price(req);
		JSONObject region = region(req);
		String address = req.need("address");
		String phone = req.need("phone");
		req.need("images");
		JSONArray images = new JSONArray();
		int imageId = nextImageId(req.store);
		for (String path : req.pictures("images")) {
			JSONObject old = imageOf(service, path);
			images.put(old != null ? old : new JSONObject().put("image_id", imageId++)
					.put("image_url", path).put("thumb_url", path));
		}
		service.put("title", title);
		service.put("content", content);
		service.put("price", price);
		service.put("distric_id", region.get("region_id"));
		service.put("region_name", region.optString("region_name"));
		service.put("address", address);
		service.put("phone", phone);
		service.put("images", images);
	}

	private static JSONObject imageOf(JSONObject service, String path) throws Exception {
		JSONArray images = service.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			if (path.equals(images.getJSONObject(i).optString("image_url"))) {
				return images.getJSONObject(i);
			}
		}
		return null;
	}

	private static int nextImageId(Store store) throws Exception {
		int max = 0;
		for (JSONObject service : store.rows("services")) {
			JSONArray images = service.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++) {
				max = Math.max(max, images.getJSONObject(i).optInt("image_id"));
			}
		}
		return max + 1;
	}
}
