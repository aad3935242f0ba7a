// Stand-in for the app's backend (not the real one): the cart area (cart/) - adding a goods spec, changing its
// quantity, removing an entry, and the cart grouped by store as ShoppingCarListActivity reads it.
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each user's cart as JSON rows in the store's "cart" table, one row per user and spec, and
 * registers four handlers for them in the route map. Adding and changing both find the spec
 * through the goods whose "_specs" contain it, and they refuse a resulting quantity above that
 * spec's stock with a conflict. Adding sums onto an existing row, while changing needs one to
 * exist. Listing groups the user's rows by store_id in first-seen order and sums pieces and price
 * times quantity per store. It marks each copied line out_of_stock when its quantity exceeds the
 * current stock.
 */
final class CartApi {

	private CartApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.cartAddProduct: user_id, access_token, spec_id, quantity
		Api.route(routes, "cart/", "add", CartApi::add);
		// WrapperInterFace.cartChangeProduct: user_id, access_token, spec_id, quantity
		Api.route(routes, "cart/", "change", CartApi::change);
		// WrapperInterFace.cartRemoveProduct: user_id, access_token, rec_id
		Api.route(routes, "cart/", "remove", CartApi::remove);
		// WrapperInterFace.cartModifyProductList: user_id, access_token
		Api.route(routes, "cart/", "cart", CartApi::list);
	}

	/** Adds the quantity of a spec to the user's cart; the same spec already there grows by it. */
	private static JSONObject add(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String specId = req.need("spec_id");
		int quantity = quantity(req);
		JSONObject item = entry(req.store, userId, specId);
		int total = quantity + (item == null ? 0 : item.optInt("quantity"));
		checkStock(spec(goodsOfSpec(req.store, specId), specId), total);
		return Api.ok(line(req.store, userId, specId).put("quantity", total));
	}

	/** The user's cart line of the spec; a new one, with quantity 0, when there is none. */
	static JSONObject line(Store store, String userId, String specId) throws Exception {
		JSONObject item = entry(store, userId, specId);
		if (item == null) {
			JSONObject goods = goodsOfSpec(store, specId);
			JSONObject spec = spec(goods, specId);
			item = new JSONObject();
			item.put("rec_id", store.nextId("cart", "rec_id"));
			item.put("user_id", Integer.parseInt(userId));
			item.put("store_id", goods.get("store_id"));
			item.put("goods_id", goods.get("goods_id"));
			item.put("spec_id", spec.get("spec_id"));
			item.put("goods_name", goods.optString("goods_name"));
			item.put("spec", goods.optString("spec_name_1"));
			item.put("specification", specification(spec));
			item.put("price", spec.optString("price"));
			item.put("goods_image", goods.optString("default_image"));
			item.put("goods_type", goods.optString("type"));
			item.put("activity", "");
			item.put("quantity", 0);
			store.rows("cart").add(item);
		}
		return item;
	}

	/** Sets the quantity of a spec in the user's cart. */
	private static JSONObject change(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String specId = req.need("spec_id");
		int quantity = quantity(req);
		JSONObject item = entry(req.store, userId, specId);
		if (item == null) {
			throw new Api.Failure(Api.NOT_FOUND, "购物车中没有该商品");
		}
		checkStock(spec(goodsOfSpec(req.store, specId), specId), quantity);
		item.put("quantity", quantity);
		return Api.ok(item);
	}

	private static JSONObject remove(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String recId = req.need("rec_id");
		Iterator<JSONObject> it = req.store.rows("cart").iterator();
		while (it.hasNext()) {
			JSONObject item = it.next();
			if (item.optString("rec_id").equals(recId) && item.optString("user_id").equals(userId)) {
				it.remove();
				return Api.ok(recId);
			}
		}
		throw new Api.Failure(Api.NOT_FOUND, "购物车中没有该商品");
	}

	/** The user's cart by store: store_id, store_name, count (pieces), sub_total and goods_list. */
	private static JSONObject list(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		Map<String, List<JSONObject>> byStore = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject item : req.store.where("cart", "user_id", userId)) {
			String storeId = item.optString("store_id");
			if (!byStore.containsKey(storeId)) {
				byStore.put(storeId, new ArrayList<JSONObject>());
			}
			byStore.get(storeId).add(item);
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : byStore.entrySet()) {
			JSONObject store = req.store.find("stores", "store_id", group.getKey());
			int count = 0;
			double subTotal = 0;
			JSONArray goodsList = new JSONArray();
			for (JSONObject item : group.getValue()) {
				JSONObject spec = spec(goodsOfSpec(req.store, item.optString("spec_id")), item.optString("spec_id"));
				JSONObject goods = new JSONObject(item.toString());
				goods.put("out_of_stock", item.optInt("quantity") > spec.optInt("stock") ? 1 : 0);
				goodsList.put(goods);
				count += item.optInt("quantity");
				subTotal += Double.parseDouble(item.optString("price", "0")) * item.optInt("quantity");
			}
			JSONObject entry = new JSONObject();
			entry.put("store_id", group.getKey());
			entry.put("store_name", store == null ? "" : store.optString("store_name"));
			entry.put("count", count);
			entry.put("sub_total", String.format("%.2f", subTotal));
			entry.put("goods_list", goodsList);
			result.put(entry);
		}
		return Api.ok(result);
	}

	private static int quantity(Request req) throws Api.Failure {
		try {
			int quantity = Integer.parseInt(req.need("quantity"));
			if (quantity > 0) {
				return quantity;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		throw new Api.Failure(Api.MISSING_PARAM, "购买数量不正确");
	}

	private static JSONObject entry(Store store, String userId, String specId) {
		for (JSONObject item : store.where("cart", "user_id", userId)) {
			if (item.optString("spec_id").equals(specId)) {
				return item;
			}
		}
		return null;
	}

	/** The goods whose "_specs" hold the spec. */
	static JSONObject goodsOfSpec(Store store, String specId) throws Api.Failure {
		for (JSONObject goods : store.rows("goods")) {
			if (spec(goods, specId) != null) {
				return goods;
			}
		}
		throw new Api.Failure(Api.NOT_FOUND, "商品规格不存在");
	}

	static JSONObject spec(JSONObject goods, String specId) {
		JSONArray specs = goods.optJSONArray("_specs");
		for (int i = 0; specs != null && i < specs.length(); i++) {
			if (specs.optJSONObject(i).optString("spec_id").equals(specId)) {
				return specs.optJSONObject(i);
			}
		}
		return null;
	}

	private static void checkStock(JSONObject spec, int quantity) throws Api.Failure {
		if (quantity > spec.optInt("stock")) {
			throw new Api.Failure(Api.CONFLICT, "库存不足");
		}
	}

	private static String specification(JSONObject spec) throws JSONException {
		String second = spec.optString("spec_2");
		return second.isEmpty() ? spec.optString("spec_1") : spec.optString("spec_1") + " " + second;
	}
}
