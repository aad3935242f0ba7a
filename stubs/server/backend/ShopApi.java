// Stand-in for the app's backend (not the real one): the shopping area - goods lists and search, goods detail
// with its comments, consultations and order log, stores and their goods, goods and store categories, the
// supermarket and food pages, the user's collections and buying one spec now.
// cate_type of the pages and categories: "0" the supermarket (stores of store_type 1), "1" food (store_type 2).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShopApi {

	/** Goods added within this many seconds count as new in a store's new_count. */
	private static final long NEW_GOODS_SECONDS = 30L * 24 * 3600;

	private ShopApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.goodsListByCategory: cate_id, brand, page, count, sort, order, keywords
		Api.route(routes, "goods/", "list", ShopApi::goodsList);
		// WrapperInterFace.goodsComments / goodsConsult / goodsOrderLog: goods_id, page_size, last_time
		Api.route(routes, "goods/", "comments", ShopApi::goodsComments);
		Api.route(routes, "goods/", "consult", ShopApi::goodsConsult);
		Api.route(routes, "goods/", "orderlog", ShopApi::goodsOrderLog);
		// WrapperInterFace.goodsInfoPage: goods_id
		Api.route(routes, "page/goods/", "info", ShopApi::goodsInfoPage);
		// WrapperInterFace.pageStore: cate_type, page, count (no type)
		Api.route(routes, "page/store/", null, ShopApi::pageStore);
		// WrapperInterFace.storeLists: cate_id, page, count, keywords
		Api.route(routes, "store/", "list", ShopApi::storeList);
		// WrapperInterFace.storeDetail: store_id
		Api.route(routes, "store/", "info", ShopApi::storeInfo);
		// WrapperInterFace.storeGoods: store_id, cate_id, page, count (no type)
		Api.route(routes, "store/goods/", null, ShopApi::storeGoods);
		// WrapperInterFace.categoryGoodList: cate_type, store_id (optional)
		Api.route(routes, "category/goods/", "list", ShopApi::goodsCategoryList);
		// WrapperInterFace.categoryGoodChildList: parent_id
		Api.route(routes, "category/goods/", "children", ShopApi::goodsCategoryChildren);
		// WrapperInterFace.categoryStoreList
		Api.route(routes, "category/store/", "list", ShopApi::storeCategoryList);
		// WrapperInterFace.userCollectAdd: user_id, access_token, t (store, goods, service), id
		Api.route(routes, "user/collect/", "collect", ShopApi::collectAdd);
		// WrapperInterFace.userCollectList: user_id, access_token, type (store, goods, service), last_time
		for (String kind : new String[] { "store", "goods", "service" }) {
			Api.route(routes, "user/collect/", kind, ShopApi::collectList);
		}
		// WrapperInterFace.orderBuyerBuy: user_id, access_token, spec_id, quantity
		Api.route(routes, "order/buyer/", "buy", ShopApi::buyNow);
	}

	// ---- goods

	/** One page of the shown goods of a category (and its sub-categories) or matching the keywords, sorted. */
	private static JSONObject goodsList(Request req) throws Exception {
		String cateId = req.param("cate_id");
		String brand = req.param("brand");
		String keywords = req.param("keywords").toLowerCase(Locale.ROOT);
		Set<String> cates = cateId.isEmpty() ? null : subtree(req.store, cateId);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : shownGoods(req.store)) {
			if (cates != null && !cates.contains(goods.optString("cate_id"))) {
				continue;
			}
			if (!brand.isEmpty() && !brand.equals(goods.optString("brand"))) {
				continue;
			}
			if (!keywords.isEmpty() && !matches(keywords, goods.optString("goods_name"), goods.optString("brand"),
					goods.optString("cate_name"))) {
				continue;
			}
			found.add(goods);
		}
		sort(found, req.param("sort"), req.param("order"));
		JSONArray list = new JSONArray();
		for (JSONObject goods : req.page(found)) {
			list.put(goodsListJson(req.store, goods));
		}
		return Api.ok(new JSONObject().put("list", list));
	}

	/** The detail page of a goods: the goods with its pictures and specs, goods like it and the store's shipping. */
	private static JSONObject goodsInfoPage(Request req) throws Exception {
		JSONObject goods = shownGoods(req.store, req.need("goods_id"));
		goods.put("views", goods.optInt("views") + 1);
		JSONObject store = req.store.find("stores", "store_id", goods.optString("store_id"));
		JSONObject json = Api.pick(goods, "goods_id", "store_id", "goods_name", "cate_id", "cate_name", "brand",
				"views", "collects", "comments", "price", "market_price", "spec_name_1", "spec_name_2",
				"default_image", "sales", "description", "_images", "_specs");
		json.put("store_type", store == null ? "" : store.optString("store_type"));
		PromotionApi.putFlags(req.store, goods, json);
		JSONArray like = new JSONArray();
		for (JSONObject other : shownGoods(req.store)) {
			if (other != goods && other.optString("cate_id").equals(goods.optString("cate_id"))) {
				like.put(Api.pick(other, "goods_id", "goods_name", "default_image", "price"));
			}
		}
		JSONObject result = new JSONObject().put("goods", json).put("like", like);
		JSONObject shipping = firstShipping(req.store, goods.optString("store_id"));
		if (shipping != null) {
			result.put("shipping", Api.pick(shipping, "shipping_id", "shipping_name", "shipping_fee"));
		}
		return Api.ok(result);
	}

	private static JSONObject goodsComments(Request req) throws Exception {
		String goodsId = shownGoods(req.store, req.need("goods_id")).optString("goods_id");
		return Api.ok(timePage(req, req.store.where("goods_comments", "goods_id", goodsId), "evaluation_time",
				"goods_id", "goods_name", "specification", "evaluation", "comment", "evaluation_time", "user_name"));
	}

	private static JSONObject goodsConsult(Request req) throws Exception {
		String goodsId = shownGoods(req.store, req.need("goods_id")).optString("goods_id");
		return Api.ok(timePage(req, req.store.where("goods_consults", "goods_id", goodsId), "time_post",
				"question_content", "reply_content", "user_name", "time_post", "time_reply"));
	}

	/** The goods' lines of finished orders, with the buyer's name and whether the order was evaluated. */
	private static JSONObject goodsOrderLog(Request req) throws Exception {
		String goodsId = shownGoods(req.store, req.need("goods_id")).optString("goods_id");
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (JSONObject order : req.store.where("orders", "status", "40")) {
			JSONArray items = order.optJSONArray("goods_list");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (goodsId.equals(item.optString("goods_id"))) {
					JSONObject line = Api.pick(item, "goods_id", "goods_name", "specification", "price");
					line.put("quantity", item.optInt("count"));
					line.put("finished_time", order.optLong("finished_time"));
					line.put("evaluation", order.optInt("evaluation_status"));
					JSONObject buyer = req.store.find("users", "user_id", order.optString("user_id"));
					line.put("user_name", buyer == null ? "" : buyer.optString("user_name"));
					lines.add(line);
				}
			}
		}
		return Api.ok(timePage(req, lines, "finished_time", "goods_id", "goods_name", "specification",
				"evaluation", "price", "finished_time", "quantity", "user_name"));
	}

	// ---- stores

	/** One page of the open stores of a store category or whose name holds the keywords. */
	private static JSONObject storeList(Request req) throws Exception {
		String cateId = req.param("cate_id");
		String keywords = req.param("keywords").toLowerCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject store : openStores(req.store)) {
			if ((cateId.isEmpty() || cateId.equals(store.optString("cate_id")))
					&& (keywords.isEmpty() || matches(keywords, store.optString("store_name")))) {
				found.add(store);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject store : req.page(found)) {
			JSONObject json = Api.pick(store, "store_id", "store_name", "store_owner", "sgrade", "credit_value",
					"level", "store_logo", "region_name", "address");
			json.put("goods_count", storeGoodsOf(req.store, store.optString("store_id")).size());
			list.put(json);
		}
		return Api.ok(new JSONObject().put("list", list));
	}

	private static JSONObject storeInfo(Request req) throws Exception {
		JSONObject store = openStore(req.store, req.need("store_id"));
		String storeId = store.optString("store_id");
		JSONObject json = Api.pick(store, "store_id", "store_name", "store_owner", "region_name", "address",
				"zipcode", "tel", "sgrade", "credit_value", "praise_rate", "recommended", "store_logo", "level",
				"app_store_banner", "store_type", "file_url");
		int attention = 0;
		for (JSONObject collect : req.store.where("collects", "type", "store")) {
			if (storeId.equals(collect.optString("item_id"))) {
				attention++;
			}
		}
		List<JSONObject> goods = storeGoodsOf(req.store, storeId);
		int newCount = 0;
		for (JSONObject g : goods) {
			if (g.optLong("add_time") >= Api.now() - NEW_GOODS_SECONDS) {
				newCount++;
			}
		}
		json.put("attention", attention);
		json.put("goods_count", goods.size());
		json.put("new_count", newCount);
		json.put("coupon_count", req.store.where("coupons", "store_id", storeId).size());
		return Api.ok(json);
	}

	/** One page of a store's shown goods, of a goods category (and its sub-categories) when one is named. */
	private static JSONObject storeGoods(Request req) throws Exception {
		JSONObject store = openStore(req.store, req.need("store_id"));
		String cateId = req.param("cate_id");
		Set<String> cates = cateId.isEmpty() ? null : subtree(req.store, cateId);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : storeGoodsOf(req.store, store.optString("store_id"))) {
			if (cates == null || cates.contains(goods.optString("cate_id"))) {
				found.add(goods);
			}
		}
		sort(found, "add_time", "desc");
		JSONArray result = new JSONArray();
		for (JSONObject goods : req.page(found)) {
			result.put(goodsListJson(req.store, goods));
		}
		return Api.ok(result);
	}

	/**
	 * The supermarket (cate_type 0) or food (cate_type 1) page: the store categories with their stores, one
	 * page of the goods that sell most ("next" 1 while more follow), the recommended stores by category, and
	 * today's seckill session with its goods.
	 */
	private static JSONObject pageStore(Request req) throws Exception {
		String storeType = storeTypeOf(req.need("cate_type"));
		List<JSONObject> stores = new ArrayList<JSONObject>();
		Set<String> storeIds = new HashSet<String>();
		for (JSONObject store : openStores(req.store)) {
			if (storeType.equals(store.optString("store_type"))) {
				stores.add(store);
				storeIds.add(store.optString("store_id"));
			}
		}
		JSONArray recomCate = new JSONArray();
		JSONArray recomStore = new JSONArray();
		for (JSONObject cate : sorted(req.store.rows("store_categories"))) {
			JSONArray all = new JSONArray();
			JSONArray recommended = new JSONArray();
			for (JSONObject store : stores) {
				if (store.optString("cate_id").equals(cate.optString("cate_id"))) {
					JSONObject json = Api.pick(store, "store_id", "store_name", "store_logo", "level");
					all.put(json);
					if (store.optInt("recommended") == 1) {
						recommended.put(json);
					}
				}
			}
			if (all.length() > 0) {
				recomCate.put(Api.pick(cate, "cate_id", "cate_name", "cate_image").put("store_list", all));
			}
			if (recommended.length() > 0) {
				recomStore.put(Api.pick(cate, "cate_id", "cate_name").put("store_list", recommended));
			}
		}
		List<JSONObject> hot = new ArrayList<JSONObject>();
		for (JSONObject goods : shownGoods(req.store)) {
			if (storeIds.contains(goods.optString("store_id"))) {
				hot.add(goods);
			}
		}
		sort(hot, "sales", "desc");
		JSONArray hotSale = new JSONArray();
		for (JSONObject goods : req.page(hot)) {
			hotSale.put(Api.pick(goods, "goods_id", "goods_name", "default_image", "price", "sales"));
		}
		JSONObject result = new JSONObject();
		result.put("recom_cate", recomCate);
		result.put("hot_sale", hotSale);
		result.put("recom_store", recomStore);
		PromotionApi.putSeckill(req, storeType, result);
		result.put("next", req.hasNext(hot.size()) ? 1 : 0);
		return Api.ok(result);
	}

	// ---- categories

	/**
	 * The first-level goods categories with their "children": of a store's goods when store_id is named,
	 * otherwise of a cate_type's stores' goods (a category no goods uses belongs to both), all when both are empty.
	 */
	private static JSONObject goodsCategoryList(Request req) throws Exception {
		String storeId = req.param("store_id");
		String cateType = req.param("cate_type");
		Set<String> used = null;
		if (!storeId.isEmpty()) {
			used = new HashSet<String>();
			for (JSONObject goods : storeGoodsOf(req.store, openStore(req.store, storeId).optString("store_id"))) {
				used.add(goods.optString("cate_id"));
			}
		}
		String storeType = cateType.isEmpty() ? null : storeTypeOf(cateType);
		JSONArray result = new JSONArray();
		for (JSONObject top : sorted(req.store.where("goods_categories", "parent_id", "0"))) {
			if (storeType != null && !ofStoreType(req.store, top, storeType)) {
				continue;
			}
			JSONArray children = new JSONArray();
			for (JSONObject child : sorted(req.store.where("goods_categories", "parent_id", top.optString("cate_id")))) {
				if (used == null || !Collections.disjoint(used, subtree(req.store, child.optString("cate_id")))) {
					children.put(categoryJson(child));
				}
			}
			if (used == null || used.contains(top.optString("cate_id")) || children.length() > 0) {
				result.put(categoryJson(top).put("children", children));
			}
		}
		return Api.ok(result);
	}

	private static JSONObject goodsCategoryChildren(Request req) throws Exception {
		String parentId = req.need("parent_id");
		if (req.store.find("goods_categories", "cate_id", parentId) == null) {
			throw new Api.Failure(Api.NOT_FOUND, "分类不存在");
		}
		JSONArray result = new JSONArray();
		for (JSONObject child : sorted(req.store.where("goods_categories", "parent_id", parentId))) {
			result.put(categoryJson(child));
		}
		return Api.ok(result);
	}

	private static JSONObject storeCategoryList(Request req) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject cate : sorted(req.store.rows("store_categories"))) {
			result.put(Api.pick(cate, "cate_id", "cate_name", "cate_image").put("parent_id", 0)
					.put("children", new JSONArray()));
		}
		return Api.ok(result);
	}

	// ---- collections

	/** Collects a store, goods or service once; collecting it again is refused. */
	private static JSONObject collectAdd(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String kind = req.need("t");
		String id = req.need("id");
		JSONObject item = collectable(req.store, kind, id);
		for (JSONObject collect : req.store.where("collects", "user_id", userId)) {
			if (kind.equals(collect.optString("type")) && id.equals(collect.optString("item_id"))) {
				throw new Api.Failure(Api.CONFLICT, "已经收藏过了");
			}
		}
		JSONObject collect = new JSONObject();
		collect.put("collect_id", req.store.nextId("collects", "collect_id"));
		collect.put("user_id", Integer.parseInt(userId));
		collect.put("type", kind);
		collect.put("item_id", Integer.parseInt(id));
		collect.put("add_time", Api.now());
		req.store.rows("collects").add(collect);
		if (item.has("collects")) {
			item.put("collects", item.optInt("collects") + 1);
		}
		return Api.ok(collect);
	}

	/** The user's collected items of a type, newest first, a page before last_time (0: the newest). */
	private static JSONObject collectList(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String kind = req.type();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject collect : req.store.where("collects", "user_id", userId)) {
			if (!kind.equals(collect.optString("type"))) {
				continue;
			}
			JSONObject item;
			try {
				item = collectable(req.store, kind, collect.optString("item_id"));
			} catch (Api.Failure gone) {
				continue;
			}
			JSONObject row = Api.pick(collect, "user_id", "add_time");
			if ("store".equals(kind)) {
				Api.copy(item, row, "store_id", "store_name", "store_logo", "level");
			} else if ("goods".equals(kind)) {
				Api.copy(item, row, "goods_id", "goods_name", "default_image", "price");
			} else {
				Api.copy(item, row, "service_id", "title");
			}
			rows.add(row);
		}
		Collections.reverse(rows);
		return Api.ok(timePage(req, rows, "add_time", (String[]) null));
	}

	// ---- buying now

	/**
	 * Buys one spec now: sets it in the user's cart at that quantity and answers that line as the order
	 * screen reads it (cart_goods of its store, the user's default address).
	 */
	private static JSONObject buyNow(Request req) throws Exception {
		JSONObject user = req.user();
		String userId = user.optString("user_id");
		String specId = req.need("spec_id");
		int quantity;
		try {
			quantity = Integer.parseInt(req.need("quantity"));
		} catch (NumberFormatException e) {
			quantity = 0;
		}
		if (quantity < 1) {
			throw new Api.Failure(Api.MISSING_PARAM, "购买数量至少为1");
		}
		JSONObject goods = CartApi.goodsOfSpec(req.store, specId);
		JSONObject spec = CartApi.spec(goods, specId);
		shownGoods(req.store, goods.optString("goods_id"));
		if (spec.optInt("stock") < quantity) {
			throw new Api.Failure(Api.CONFLICT, "库存不足");
		}
		// The cart keeps one line a spec (see CartApi): the spec's line, made if missing, is set to this quantity.
		JSONObject line = CartApi.line(req.store, userId, specId).put("quantity", quantity);
		Map<String, List<JSONObject>> byStore = new HashMap<String, List<JSONObject>>();
		byStore.put(goods.optString("store_id"), Collections.singletonList(new JSONObject(line.toString())));
		return OrderApi.submitAnswer(req.store, userId, byStore);
	}

	// ---- helpers

	private static String storeTypeOf(String cateType) throws Api.Failure {
		if ("0".equals(cateType)) {
			return "1";
		} else if ("1".equals(cateType)) {
			return "2";
		}
		throw new Api.Failure(Api.MISSING_PARAM, "cate_type 只能是 0 或 1");
	}

	/** Whether goods of a store of the store type use the category or its sub-categories, or no goods use them. */
	private static boolean ofStoreType(Store store, JSONObject category, String storeType) {
		Set<String> cates = subtree(store, category.optString("cate_id"));
		boolean used = false;
		for (JSONObject goods : store.rows("goods")) {
			if (cates.contains(goods.optString("cate_id"))) {
				used = true;
				JSONObject owner = store.find("stores", "store_id", goods.optString("store_id"));
				if (owner != null && storeType.equals(owner.optString("store_type"))) {
					return true;
				}
			}
		}
		return !used;
	}

	/** The category's id and those of all categories below it. */
	private static Set<String> subtree(Store store, String cateId) {
		Set<String> ids = new HashSet<String>();
		List<String> todo = new ArrayList<String>();
		todo.add(cateId);
		while (!todo.isEmpty()) {
			String id = todo.remove(todo.size() - 1);
			if (ids.add(id)) {
				for (JSONObject child : store.where("goods_categories", "parent_id", id)) {
					todo.add(child.optString("cate_id"));
				}
			}
		}
		return ids;
	}

	private static JSONObject categoryJson(JSONObject cate) throws JSONException {
		return Api.pick(cate, "cate_id", "cate_name", "parent_id", "recommended", "cate_image");
	}

	private static List<JSONObject> sorted(List<JSONObject> rows) {
		List<JSONObject> copy = new ArrayList<JSONObject>(rows);
		Collections.sort(copy, Comparator.comparingInt(r -> r.optInt("sort_order")));
		return copy;
	}

	private static List<JSONObject> openStores(Store store) {
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject s : store.rows("stores")) {
			if (s.optInt("state") == 1) {
				open.add(s);
			}
		}
		return open;
	}

	private static JSONObject openStore(Store store, String storeId) throws Api.Failure {
		JSONObject s = store.find("stores", "store_id", storeId);
		if (s == null || s.optInt("state") != 1) {
			throw new Api.Failure(Api.NOT_FOUND, "店铺不存在或已关闭");
		}
		return s;
	}

	/** Goods on show (if_show 1, not closed) of open stores. */
	private static List<JSONObject> shownGoods(Store store) {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject goods : store.rows("goods")) {
			JSONObject owner = store.find("stores", "store_id", goods.optString("store_id"));
			if (goods.optInt("if_show") == 1 && goods.optInt("closed") == 0 && owner != null
					&& owner.optInt("state") == 1) {
				shown.add(goods);
			}
		}
		return shown;
	}

	private static JSONObject shownGoods(Store store, String goodsId) throws Api.Failure {
		for (JSONObject goods : shownGoods(store)) {
			if (goodsId.equals(goods.optString("goods_id"))) {
				return goods;
			}
		}
		throw new Api.Failure(Api.NOT_FOUND, "商品不存在或已下架");
	}

	private static List<JSONObject> storeGoodsOf(Store store, String storeId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : shownGoods(store)) {
			if (storeId.equals(goods.optString("store_id"))) {
				found.add(goods);
			}
		}
		return found;
	}

	/** A goods as the lists read it: its fields, its first spec and its store's. */
	private static JSONObject goodsListJson(Store store, JSONObject goods) throws JSONException {
		JSONObject json = Api.pick(goods, "goods_id", "store_id", "type", "goods_name", "cate_id", "cate_name",
				"brand", "spec_qty", "spec_name_1", "spec_name_2", "if_show", "closed", "add_time", "recommended",
				"default_image", "price", "views", "sales", "comments", "collects");
		JSONArray specs = goods.optJSONArray("_specs");
		if (specs != null && specs.length() > 0) {
			Api.copy(specs.getJSONObject(0), json, "spec_id", "spec_1", "spec_2", "color_rgb", "stock");
		}
		JSONObject owner = store.find("stores", "store_id", goods.optString("store_id"));
		if (owner != null) {
			Api.copy(owner, json, "store_name", "region_id", "region_name", "credit_value", "sgrade");
		}
		return json;
	}

	private static void sort(List<JSONObject> rows, String sort, final String order) {
		final String key = sort.isEmpty() ? "add_time" : sort;
		Comparator<JSONObject> comparator = Comparator.comparingDouble(r -> r.optDouble(key, 0));
		if (!"asc".equalsIgnoreCase(order)) {
			comparator = comparator.reversed();
		}
		Collections.sort(rows, comparator);
	}

	/**
	 * A page of rows, newest first by their time field, older than last_time when it is above 0, page_size
	 * of them; "last_time" is the time of the last one (the request's when none is left).
	 */
	private static JSONObject timePage(Request req, List<JSONObject> rows, final String timeKey, String... keys)
			throws Exception {
		long lastTime = 0;
		int size = 10;
		try {
			lastTime = Long.parseLong(req.param("last_time"));
		} catch (NumberFormatException e) {
			lastTime = 0;
		}
		try {
			size = Math.max(1, Integer.parseInt(req.param("page_size")));
		} catch (NumberFormatException e) {
			size = 10;
		}
		List<JSONObject> ordered = new ArrayList<JSONObject>(rows);
		Collections.sort(ordered, Comparator.comparingLong((JSONObject r) -> r.optLong(timeKey)).reversed());
		JSONArray list = new JSONArray();
		long cursor = lastTime;
		for (JSONObject row : ordered) {
			if (list.length() >= size) {
				break;
			}
			if (lastTime > 0 && row.optLong(timeKey) >= lastTime) {
				continue;
			}
			list.put(keys == null ? row : Api.pick(row, keys));
			cursor = row.optLong(timeKey);
		}
		return new JSONObject().put("list", list).put("last_time", cursor);
	}

	private static JSONObject collectable(Store store, String kind, String id) throws Api.Failure {
		JSONObject item;
		if ("store".equals(kind)) {
			item = openStore(store, id);
		} else if ("goods".equals(kind)) {
			item = shownGoods(store, id);
		} else if ("service".equals(kind)) {
			item = store.find("services", "service_id", id);
		} else {
			throw new Api.Failure(Api.MISSING_PARAM, "不支持的收藏类型: " + kind);
		}
		if (item == null) {
			throw new Api.Failure(Api.NOT_FOUND, "收藏的内容不存在");
		}
		return item;
	}

	private static JSONObject firstShipping(Store store, String storeId) {
		List<JSONObject> shippings = store.where("shippings", "store_id", storeId);
		return shippings.isEmpty() ? null : shippings.get(0);
	}

	private static boolean matches(String keywords, String... texts) {
		for (String word : keywords.trim().split("\\s+")) {
			boolean hit = false;
			for (String text : texts) {
				if (text.toLowerCase(Locale.ROOT).contains(word)) {
					hit = true;
				}
			}
			if (!hit) {
				return false;
			}
		}
		return true;
	}
}
