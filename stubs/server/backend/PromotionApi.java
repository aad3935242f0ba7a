// Stand-in for the app's backend (not the real one): the promotions area - group buys (list, detail, joining,
// quitting, the user's group buys and buying a completed one), seckill sessions of the day and their goods,
// reductions and their goods, and the nice stores of a community.
package backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PromotionApi {

	/** Group-buy states as MyGroupbuyOrderListActivity shows them. */
	private static final int STATE_ON = 1;
	private static final int STATE_ENDED = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_QUIT = 4;

	private PromotionApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.activityGroupbuyList: district_id, cate_id, page, count, sort, order
		Api.route(routes, "activity/groupbuy/", "list", PromotionApi::groupbuyList);
		// WrapperInterFace.activityGroupbuyDetail: group_id
		Api.route(routes, "activity/groupbuy/", "info", PromotionApi::groupbuyInfo);
		// WrapperInterFace.orderGroupbuyJoin: user_id, access_token, group_id, info ([{spec, spec_id, quantity}]),
		// contacts, phone
		Api.route(routes, "order/groupbuy/", "join", PromotionApi::join);
		// WrapperInterFace.orderGroupBuyQuit: user_id, access_token, group_id
		Api.route(routes, "order/groupbuy/", "quit", PromotionApi::quit);
		// WrapperInterFace.userGroupbuy: user_id, access_token, page, count
		Api.route(routes, "user/groupbuy/", "list", PromotionApi::userGroupbuys);
		// WrapperInterFace.orderBuyerGroupbuy: user_id, access_token, group_id, postscript, addr_id, shipping_id,
		// anonymous
		Api.route(routes, "order/buyer/", "groupbuy", PromotionApi::groupbuyOrder);
		// WrapperInterFace.activitySeckilling: community_id, store_type
		Api.route(routes, "activity/seckilling/", "list", PromotionApi::seckillList);
		// WrapperInterFace.activitySeckillingGoods: community_id, store_type, page, count, timerange
		Api.route(routes, "activity/seckilling/", "goods", PromotionApi::seckillGoods);
		// WrapperInterFace.activityReductionList: page, count
		Api.route(routes, "activity/reduction/", "list", PromotionApi::reductionList);
		// WrapperInterFace.activityReductionGood: activity_id, community_id, page, count
		Api.route(routes, "activity/reduction/", "goods", PromotionApi::reductionGoods);
		// WrapperInterFace.activityNiceStoreList: community_id, page, count
		Api.route(routes, "activity/nicestore/", "list", PromotionApi::niceStores);
	}

	/** Group buys of a district (by the store's region) and goods category, sorted by end_time, views or booked. */
	private static JSONObject groupbuyList(Request req) throws Exception {
		String districtId = req.param("district_id");
		String cateId = req.param("cate_id");
		final String sort = req.param("sort").isEmpty() ? "end_time" : req.param("sort");
		if (!sort.equals("end_time") && !sort.equals("views") && !sort.equals("booked")) {
			throw new Api.Failure(Api.MISSING_PARAM, "不支持的排序: " + sort);
		}
		final boolean asc = "asc".equals(req.param("order"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject group : req.store.rows("groupbuys")) {
			JSONObject shop = req.store.find("stores", "store_id", group.optString("store_id"));
			JSONObject goods = req.store.find("goods", "goods_id", group.optString("goods_id"));
			if (group.optInt("state") == 0 || shop == null || goods == null) {
				continue;
			}
			if (!districtId.isEmpty() && !districtId.equals(shop.optString("region_id"))) {
				continue;
			}
			if (!cateId.isEmpty() && !inCategory(req.store, goods.optString("cate_id"), cateId)) {
				continue;
			}
			found.add(groupbuyJson(req.store, group));
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.optLong(sort), b.optLong(sort));
				return asc ? c : -c;
			}
		});
		return Api.ok(page(req, found));
	}

	/** A group buy with its special prices, images and how far it has got; each look counts as a view. */
	private static JSONObject groupbuyInfo(Request req) throws Exception {
		JSONObject group = groupbuy(req.store, req.need("group_id"));
		group.put("views", group.optInt("views") + 1);
		return Api.ok(groupbuyJson(req.store, group));
	}

	/** Joins a group buy with a count per special price, within max_per_user; a user joins once. */
	private static JSONObject join(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject group = groupbuy(req.store, req.need("group_id"));
		if (stateOf(req.store, group) != STATE_ON) {
			throw new Api.Failure(Api.CONFLICT, "该团购已不能参加");
		}
		if (activeJoin(req.store, group.optString("group_id"), userId) != null) {
			throw new Api.Failure(Api.CONFLICT, "您已参加该团购");
		}
		JSONArray info = new JSONArray(req.need("info"));
		JSONArray specList = new JSONArray();
		int total = 0;
		for (int i = 0; i < info.length(); i++) {
			JSONObject item = info.getJSONObject(i);
			int quantity = item.optInt("quantity");
			if (quantity <= 0) {
				continue;
			}
			JSONObject special = specialPrice(group, item.optString("spec_id"));
			if (special == null) {
				throw new Api.Failure(Api.NOT_FOUND, "团购规格不存在");
			}
			JSONObject spec = new JSONObject();
			spec.put("spec_id", special.get("spec_id"));
			spec.put("spec", special.optString("spec_name"));
			spec.put("price", special.optString("price"));
			spec.put("quantity", quantity);
			specList.put(spec);
			total += quantity;
		}
		if (total == 0) {
			throw new Api.Failure(Api.MISSING_PARAM, "请选择购买数量");
		}
		if (total > group.optInt("max_per_user")) {
			throw new Api.Failure(Api.CONFLICT, "最多只能购买" + group.optInt("max_per_user") + "件");
		}
		if (req.need("contacts").isEmpty() || !req.need("phone").matches("1\\d{10}")) {
			throw new Api.Failure(Api.MISSING_PARAM, "联系方式不合法");
		}
		JSONObject join = new JSONObject();
		join.put("join_id", req.store.nextId("groupbuy_joins", "join_id"));
		join.put("group_id", group.get("group_id"));
		join.put("user_id", Integer.parseInt(userId));
		join.put("spec_list", specList);
		join.put("quantity", total);
		join.put("contacts", req.param("contacts"));
		join.put("phone", req.param("phone"));
		join.put("quit", 0);
		join.put("order_id", 0);
		join.put("add_time", Api.now());
		req.store.rows("groupbuy_joins").add(join);
		return Api.ok(groupbuyJson(req.store, group));
	}

	/** Leaves a group buy that is still going on. */
	private static JSONObject quit(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject group = groupbuy(req.store, req.need("group_id"));
		JSONObject join = activeJoin(req.store, group.optString("group_id"), userId);
		if (join == null) {
			throw new Api.Failure(Api.NOT_FOUND, "您没有参加该团购");
		}
		if (stateOf(req.store, group) != STATE_ON) {
			throw new Api.Failure(Api.CONFLICT, "该团购已结束，不能退出");
		}
		join.put("quit", 1);
		return Api.ok(groupbuyJson(req.store, group));
	}

	/** The group buys the user joined, newest first, each with the user's state, counts and order. */
	private static JSONObject userGroupbuys(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<JSONObject> joins = req.store.where("groupbuy_joins", "user_id", userId);
		for (int i = joins.size() - 1; i >= 0; i--) {
			JSONObject join = joins.get(i);
			JSONObject group = groupbuy(req.store, join.optString("group_id"));
			JSONObject json = groupbuyJson(req.store, group);
			json.put("state", join.optInt("quit") == 1 ? STATE_QUIT : stateOf(req.store, group));
			json.put("order_id", join.optInt("order_id"));
			json.put("spec_list", join.getJSONArray("spec_list"));
			found.add(json);
		}
		return Api.ok(page(req, found));
	}

	/**
	 * order/buyer/ submit with order_type groupbuy (WrapperInterFace.orderBuyerGroupBuyNow): the user's completed
	 * group buy as WriteOrderListActivity reads a submit - its store with the goods at their special prices, and no
	 * coupons, as orderBuyerGroupbuy sends none.
	 */
	static JSONObject groupbuySubmit(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject group = groupbuy(req.store, req.need("group_id"));
		Map<String, List<JSONObject>> byStore = new LinkedHashMap<String, List<JSONObject>>();
		byStore.put(group.optString("store_id"), joinLines(req.store, completedJoin(req.store, group, userId)));
		JSONObject answer = OrderApi.submitAnswer(req.store, userId, byStore);
		answer.getJSONObject("result").getJSONArray("cart_goods").getJSONObject(0).remove("coupon_list");
		return answer;
	}

	/**
	 * order/buyer/ groupbuy (WrapperInterFace.orderBuyerGroupbuy): the order of the user's completed group buy at
	 * its special prices, to the address and by the store's shipping chosen; it waits for payment.
	 */
	private static JSONObject groupbuyOrder(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject group = groupbuy(req.store, req.need("group_id"));
		JSONObject join = completedJoin(req.store, group, user.optString("user_id"));
		JSONObject address = BuyerApi.ownAddress(req);
		String storeId = group.optString("store_id");
		JSONObject shipping = OrderApi.shipping(req.store, storeId, req.param("shipping_id"));
		JSONObject order = OrderApi.newOrder(req.store, user, storeId, joinLines(req.store, join), shipping, address,
				req.param("postscript"));
		order.put("extension", "groupbuy");
		req.store.rows("orders").add(order);
		join.put("order_id", order.get("order_id"));
		return Api.ok(Api.pick(order, "order_id", "order_sn", "order_amount", "status"));
	}

	/** The specs of a join as order lines: each spec's goods line at its special price and count. */
	private static List<JSONObject> joinLines(Store store, JSONObject join) throws JSONException {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		JSONArray specs = join.getJSONArray("spec_list");
		for (int i = 0; i < specs.length(); i++) {
			JSONObject spec = specs.getJSONObject(i);
			JSONObject line = OrderApi.goodsLine(store, spec.optString("spec_id"));
			line.put("price", spec.optString("price"));
			line.put("quantity", spec.optInt("quantity"));
			lines.add(line);
		}
		return lines;
	}

	/** Today's seckill sessions of the store type, as unix times, the first with its goods. */
	private static JSONObject seckillList(Request req) throws Exception {
		String storeType = req.param("store_type").isEmpty() ? "1" : req.param("store_type");
		JSONArray result = new JSONArray();
		for (JSONObject range : req.store.where("seckill_ranges", "store_type", storeType)) {
			JSONObject json = new JSONObject();
			json.put("id", range.get("id"));
			json.put("title", range.optString("title"));
			json.put("is_closed", range.optInt("is_closed"));
			json.put("start", todayAt(range.optString("start")));
			json.put("end", todayAt(range.optString("end")));
			if (result.length() == 0) {
				json.put("goods_list", seckillGoodsOf(req, range));
			}
			result.put(json);
		}
		return Api.ok(result);
	}

	private static JSONObject seckillGoods(Request req) throws Exception {
		JSONObject range = req.store.find("seckill_ranges", "id", req.need("timerange"));
		if (range == null) {
			throw new Api.Failure(Api.NOT_FOUND, "秒杀场次不存在");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray goods = seckillGoodsOf(req, range);
		for (int i = 0; i < goods.length(); i++) {
			found.add(goods.getJSONObject(i));
		}
		return Api.ok(page(req, found));
	}

	/** The session's goods of stores in the community (all when community_id is empty). */
	private static JSONArray seckillGoodsOf(Request req, JSONObject range) throws JSONException {
		String communityId = req.param("community_id");
		JSONArray result = new JSONArray();
		JSONArray items = range.getJSONArray("goods");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject goods = req.store.find("goods", "goods_id", item.optString("goods_id"));
			JSONObject shop = goods == null ? null : req.store.find("stores", "store_id", goods.optString("store_id"));
			if (shop == null || (!communityId.isEmpty() && !communityId.equals(shop.optString("community_id")))) {
				continue;
			}
			JSONObject json = Api.pick(goods, "goods_id", "goods_name", "default_image");
			json.put("timerange_id", range.get("id"));
			json.put("spec_price", item.getJSONArray("spec_price"));
			result.put(json);
		}
		return result;
	}

	private static JSONObject reductionList(Request req) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject reduction : req.store.rows("reductions")) {
			found.add(Api.pick(reduction, "activity_id", "title", "image"));
		}
		return Api.ok(page(req, found));
	}

	/** The goods of a reduction, of stores in the community (all when community_id is empty). */
	private static JSONObject reductionGoods(Request req) throws Exception {
		JSONObject reduction = req.store.find("reductions", "activity_id", req.need("activity_id"));
		if (reduction == null) {
			throw new Api.Failure(Api.NOT_FOUND, "满减活动不存在");
		}
		String communityId = req.param("community_id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray goodsIds = reduction.getJSONArray("goods_ids");
		for (int i = 0; i < goodsIds.length(); i++) {
			JSONObject goods = req.store.find("goods", "goods_id", goodsIds.optString(i));
			JSONObject shop = goods == null ? null : req.store.find("stores", "store_id", goods.optString("store_id"));
			if (shop == null || (!communityId.isEmpty() && !communityId.equals(shop.optString("community_id")))) {
				continue;
			}
			JSONObject json = Api.pick(goods, "goods_id", "goods_name", "default_image", "price");
			Api.copy(reduction, json, "activity_id", "title", "image");
			found.add(json);
		}
		return Api.ok(page(req, found));
	}

	/** The recommended stores of the community. */
	private static JSONObject niceStores(Request req) throws Exception {
		String communityId = req.param("community_id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : req.store.rows("stores")) {
			if (shop.optInt("recommended") == 1 && shop.optInt("state") == 1
					&& (communityId.isEmpty() || communityId.equals(shop.optString("community_id")))) {
				JSONObject json = Api.pick(shop, "store_id", "store_name");
				json.put("image", shop.optString("store_logo"));
				found.add(json);
			}
		}
		return Api.ok(page(req, found));
	}

	/**
	 * The promotion marks of a goods as ProductDetailActivity reads them: is_full (in a reduction), is_seckilling
	 * (in a seckill session), is_groupbuy and groupbuy (the id of a group buy going on).
	 */
	static void putFlags(Store store, JSONObject goods, JSONObject json) throws JSONException {
		String goodsId = goods.optString("goods_id");
		boolean full = false;
		for (JSONObject reduction : store.rows("reductions")) {
			JSONArray ids = reduction.optJSONArray("goods_ids");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				full |= goodsId.equals(ids.optString(i));
			}
		}
		boolean seckill = false;
		for (JSONObject range : store.rows("seckill_ranges")) {
			JSONArray items = range.optJSONArray("goods");
			for (int i = 0; items != null && i < items.length(); i++) {
				seckill |= goodsId.equals(items.optJSONObject(i).optString("goods_id"));
			}
		}
		String groupId = "";
		for (JSONObject group : store.where("groupbuys", "goods_id", goodsId)) {
			if (stateOf(store, group) == STATE_ON) {
				groupId = group.optString("group_id");
			}
		}
		json.put("is_full", full ? "1" : "0");
		json.put("is_seckilling", seckill ? "1" : "0");
		json.put("is_groupbuy", groupId.isEmpty() ? "0" : "1");
		json.put("groupbuy", groupId);
	}

	/**
	 * The supermarket page's seckill slots: the store type's session of today going on, else the next one, else
	 * the last, as sec_start_time, sec_end_time and sec_goods (each with its first special price as spec_price).
	 */
	static void putSeckill(Request req, String storeType, JSONObject result) throws JSONException {
		JSONObject chosen = null;
		for (JSONObject range : req.store.where("seckill_ranges", "store_type", storeType)) {
			if (chosen == null || todayAt(chosen.optString("end")) <= Api.now()) {
				chosen = range;
			}
		}
		JSONArray goods = new JSONArray();
		if (chosen != null) {
			JSONArray items = seckillGoodsOf(req, chosen);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject json = Api.pick(item, "goods_id", "goods_name", "default_image");
				json.put("spec_price", item.getJSONArray("spec_price").getJSONObject(0).optString("price"));
				goods.put(json);
			}
		}
		result.put("sec_goods", goods);
		result.put("sec_start_time", chosen == null ? 0 : todayAt(chosen.optString("start")));
		result.put("sec_end_time", chosen == null ? 0 : todayAt(chosen.optString("end")));
	}

	/** A group buy's answer: its row, its goods' name, image and store, and booked / group_count so far. */
	private static JSONObject groupbuyJson(Store store, JSONObject group) throws JSONException {
		JSONObject json = Api.pick(group, "group_id", "group_name", "goods_id", "store_id", "start_time", "end_time",
				"price", "min_quantity", "max_per_user", "views", "group_desc", "group_content", "recommended",
				"spec_price", "images");
		JSONObject goods = store.find("goods", "goods_id", group.optString("goods_id"));
		if (goods != null) {
			json.put("goods_name", goods.optString("goods_name"));
			json.put("default_image", goods.optString("default_image"));
			json.put("goods_image", goods.optString("default_image"));
			json.put("spec", goods.optString("spec_name_1"));
		}
		int booked = 0;
		int count = 0;
		for (JSONObject join : store.where("groupbuy_joins", "group_id", group.optString("group_id"))) {
			if (join.optInt("quit") == 0) {
				booked++;
				count += join.optInt("quantity");
			}
		}
		json.put("booked", booked);
		json.put("group_count", count);
		json.put("state", stateOf(store, group));
		return json;
	}

	/** Done once the pieces joined reach min_quantity; else ended after end_time; else as set (0 or 1). */
	private static int stateOf(Store store, JSONObject group) {
		int count = 0;
		for (JSONObject join : store.where("groupbuy_joins", "group_id", group.optString("group_id"))) {
			if (join.optInt("quit") == 0) {
				count += join.optInt("quantity");
			}
		}
		if (group.optInt("state") == 0) {
			return 0;
		} else if (count >= group.optInt("min_quantity")) {
			return STATE_DONE;
		} else if (group.optLong("end_time") <= Api.now()) {
			return STATE_ENDED;
		}
		return STATE_ON;
	}

	private static JSONObject activeJoin(Store store, String groupId, String userId) {
		for (JSONObject join : store.where("groupbuy_joins", "group_id", groupId)) {
			if (join.optString("user_id").equals(userId) && join.optInt("quit") == 0) {
				return join;
			}
		}
		return null;
	}

	/** The user's join of a completed group buy that has no order yet. */
	private static JSONObject completedJoin(Store store, JSONObject group, String userId) throws Api.Failure {
		JSONObject join = activeJoin(store, group.optString("group_id"), userId);
		if (join == null) {
			throw new Api.Failure(Api.NOT_FOUND, "您没有参加该团购");
		}
		if (stateOf(store, group) != STATE_DONE) {
			throw new Api.Failure(Api.CONFLICT, "该团购尚未成团");
		}
		if (join.optInt("order_id") > 0) {
			throw new Api.Failure(Api.CONFLICT, "该团购已下单");
		}
		return join;
	}

	private static JSONObject groupbuy(Store store, String groupId) throws Api.Failure {
		JSONObject group = store.find("groupbuys", "group_id", groupId);
		if (group == null) {
			throw new Api.Failure(Api.NOT_FOUND, "团购不存在");
		}
		return group;
	}

	private static JSONObject specialPrice(JSONObject group, String specId) {
		JSONArray specs = group.optJSONArray("spec_price");
		for (int i = 0; specs != null && i < specs.length(); i++) {
			if (specs.optJSONObject(i).optString("spec_id").equals(specId)) {
				return specs.optJSONObject(i);
			}
		}
		return null;
	}

	/** Whether the goods category is the category or one of its children. */
	private static boolean inCategory(Store store, String goodsCateId, String cateId) {
		if (goodsCateId.equals(cateId)) {
			return true;
		}
		JSONObject cate = store.find("goods_categories", "cate_id", goodsCateId);
		return cate != null && cate.optString("parent_id").equals(cateId);
	}

	/** "HH:mm" today, in unix seconds. */
	private static long todayAt(String time) {
		return LocalDate.now().atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** One page of the rows as {"list":[...],"next":1 when more follow}. */
	private static JSONObject page(Request req, List<JSONObject> rows) throws Exception {
		return new JSONObject().put("list", new JSONArray(req.page(rows))).put("next", req.hasNext(rows.size()) ? 1 : 0);
	}
}
