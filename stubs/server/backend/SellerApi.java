// Stand-in for the app's backend (not the real one): the store owners' area - applying to open a store, the
// store's goods (list, add, info, edit, remove, remove an image) and the store's orders as the seller handles
// them (list by tab, view, adjust the price, payment received, shipped, cancel), and the seller's order counts.
// The stand-in has no reviewer: a store applied for is opened at once (state 1). Order status codes as in
// OrderApi: 11 waiting for payment, 10 submitted (cash on delivery), 20 waiting to be sent, 30 sent, 40 finished,
// 0 cancelled.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SellerApi {

	private SellerApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.userStoreOpen: user_id, access_token, store_name, owner_card, owner_name, cate_id,
		// region_id, address, tel, image_1, image_2, lng, lat
		Api.route(routes, "store/apply/", null, SellerApi::storeApply);
		// WrapperInterFace.goodsManagerList: user_id, access_token, keywords, page, count
		Api.route(routes, "goods/manage/", "list", SellerApi::goodsList);
		// WrapperInterFace.goodsManagerAdd: user_id, access_token, cate_id, goods_name, price, stock, if_show,
		// recommended, images (paths, comma-separated)
		Api.route(routes, "goods/manage/", "add", req -> goodsSave(req, null));
		// WrapperInterFace.goodsManagerInfo: user_id, access_token, goods_id
		Api.route(routes, "goods/manage/", "info", SellerApi::goodsInfo);
		// WrapperInterFace.goodsManagerUpdate: as goodsManagerAdd, with goods_id
		Api.route(routes, "goods/manage/", "edit", req -> goodsSave(req, ownGoods(req, req.need("goods_id"))));
		// WrapperInterFace.goodsManagerRemove: user_id, access_token, goods_ids (comma-separated)
		Api.route(routes, "goods/manage/", "remove", SellerApi::goodsRemove);
		// WrapperInterFace.goodsManagerRemoveImage: user_id, access_token, goods_id, image_id
		Api.route(routes, "goods/manage/", "remove_image", SellerApi::goodsRemoveImage);
		// WrapperInterFace.orderSellerList: user_id, access_token, status (tab 0-4), page, count, keywords
		Api.route(routes, "order/seller/", "list", SellerApi::orderList);
		// WrapperInterFace.orderSellerView: user_id, access_token, order_id
		Api.route(routes, "order/seller/", "view", SellerApi::orderView);
		// WrapperInterFace.orderSellerAdjust: user_id, access_token, order_id, goods_amount, shipping_fee, remark
		Api.route(routes, "order/seller/", "adjust", SellerApi::orderAdjust);
		// WrapperInterFace.orderSellerReceive: user_id, access_token, order_id, remark
		Api.route(routes, "order/seller/", "receive", SellerApi::orderReceive);
		// WrapperInterFace.orderSellerShiped: user_id, access_token, order_id, remark, invoice_no
		Api.route(routes, "order/seller/", "shipped", SellerApi::orderShipped);
		// WrapperInterFace.orderSellerCancel: user_id, access_token, order_id
		Api.route(routes, "order/seller/", "cancel", SellerApi::orderCancel);
	}

	// ---- the store

	private static JSONObject storeApply(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject old = req.store.find("stores", "store_id", user.optString("store_id", "-"));
		if (old != null && old.optInt("state") != 3) {
			throw new Api.Failure(Api.CONFLICT, "您已经申请过店铺");
		}
		String[] required = { "region_id", "tel", "owner_name", "owner_card", "address", "store_name", "lat", "lng",
				"cate_id", "image_1", "image_2" };
		String[] messages = { "请选择地区", "请填写联系电话", "请填写姓名", "请填写身份证", "请填写商家地址", "请填写店铺名称",
				"请选择商家位置", "请选择商家位置", "请选择所属分类", "请上传证件", "请上传执照" };
		for (int i = 0; i < required.length; i++) {
			if (req.param(required[i]).isEmpty()) {
				throw new Api.Failure(Api.MISSING_PARAM, messages[i]);
			}
		}
		JSONObject category = req.store.find("store_categories", "cate_id", req.param("cate_id"));
		if (category == null) {
			throw new Api.Failure(Api.NOT_FOUND, "店铺分类不存在");
		}
		JSONObject region = req.store.find("regions", "region_id", req.param("region_id"));
		if (region == null) {
			throw new Api.Failure(Api.NOT_FOUND, "地区不存在");
		}
		for (String image : new String[] { req.param("image_1"), req.param("image_2") }) {
			if (!req.store.isPicture(image)) {
				throw new Api.Failure(Api.NOT_FOUND, "图片不存在: " + image);
			}
		}
		JSONObject shop = new JSONObject();
		shop.put("store_id", req.store.nextId("stores", "store_id"));
		shop.put("store_name", req.param("store_name"));
		shop.put("store_owner", req.param("owner_name"));
		shop.put("store_type", category.get("store_type"));
		shop.put("cate_id", category.get("cate_id"));
		shop.put("community_id", defaultCommunity(req.store, user.optString("user_id")));
		shop.put("region_id", region.get("region_id"));
		shop.put("region_name", region.optString("region_name"));
		shop.put("address", req.param("address"));
		shop.put("zipcode", "");
		shop.put("tel", req.param("tel"));
		shop.put("store_logo", "");
		shop.put("app_store_banner", "");
		shop.put("level", 1);
		shop.put("sgrade", 1);
		shop.put("credit_value", 0);
		shop.put("praise_rate", "0.0");
		shop.put("recommended", 0);
		shop.put("state", 1);
		shop.put("add_time", Api.now());
		shop.put("owner_card", req.param("owner_card"));
		shop.put("image_1", req.param("image_1"));
		shop.put("image_2", req.param("image_2"));
		shop.put("lng", req.param("lng"));
		shop.put("lat", req.param("lat"));
		if (old != null) {
			req.store.rows("stores").remove(old);
		}
		req.store.rows("stores").add(shop);
		user.put("store_id", shop.get("store_id"));
		return Api.ok(Api.pick(shop, "store_id", "store_name", "store_logo", "state"));
	}

	/** The community the user has as default, else the first one, else 0. */
	private static Object defaultCommunity(Store store, String userId) {
		Object first = 0;
		for (JSONObject often : store.where("often", "user_id", userId)) {
			if (often.optInt("is_default") == 1) {
				return often.opt("community_id");
			}
			if (Integer.valueOf(0).equals(first)) {
				first = often.opt("community_id");
			}
		}
		return first;
	}

	/** The logged-in user's open store, refused when the user has none. */
	private static JSONObject ownStore(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject shop = req.store.find("stores", "store_id", user.optString("store_id", "-"));
		if (shop == null || shop.optInt("state") != 1) {
			throw new Api.Failure(Api.NOT_FOUND, "您还没有开通店铺");
		}
		return shop;
	}

	// ---- the store's goods

	private static JSONObject goodsList(Request req) throws Exception {
		String storeId = ownStore(req).optString("store_id");
		String keywords = req.param("keywords");
		int page = Math.max(1, parseInt(req.param("page"), 1));
		int count = Math.max(1, parseInt(req.param("count"), 10));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : req.store.where("goods", "store_id", storeId)) {
			if (keywords.isEmpty() || goods.optString("goods_name").contains(keywords)) {
				found.add(goods);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
			JSONObject goods = found.get(i);
			JSONObject item = Api.pick(goods, "goods_id", "goods_name", "default_image", "price", "if_show", "sales");
			item.put("stock", stockOf(goods));
			list.put(item);
		}
		JSONObject result = new JSONObject();
		result.put("list", list);
		result.put("next", found.size() > page * count ? 1 : 0);
		return Api.ok(result);
	}

	private static JSONObject goodsInfo(Request req) throws Exception {
		JSONObject goods = ownGoods(req, req.need("goods_id"));
		JSONObject result = Api.pick(goods, "goods_id", "cate_id", "cate_name", "goods_name", "price", "if_show",
				"recommended");
		result.put("stock", stockOf(goods));
		JSONArray images = new JSONArray();
		JSONArray rows = goods.optJSONArray("_images");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			images.put(Api.pick(rows.getJSONObject(i), "image_id", "image_url", "thumbnail"));
		}
		result.put("image_list", images);
		return Api.ok(result);
	}

	/** Adds a goods row (goods null) or changes the given one from the screen's fields. */
	private static JSONObject goodsSave(Request req, JSONObject goods) throws Exception {
		JSONObject shop = ownStore(req);
		String name = req.param("goods_name");
		if (name.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请填写商品名称");
		}
		BigDecimal price = amount(req.param("price"), "价格");
		int stock = parseInt(req.param("stock"), -1);
		if (stock < 0) {
			throw new Api.Failure(Api.MISSING_PARAM, "库存不正确: " + req.param("stock"));
		}
		JSONObject category = req.store.find("goods_categories", "cate_id", req.param("cate_id"));
		if (category == null) {
			throw new Api.Failure(Api.MISSING_PARAM, "请选择商品类别");
		}
		List<String> paths = req.pictures("images");
		if (paths.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请添加照片");
		}
		boolean adding = goods == null;
		if (adding) {
			goods = new JSONObject();
			goods.put("goods_id", req.store.nextId("goods", "goods_id"));
			goods.put("store_id", shop.get("store_id"));
			goods.put("type", "material");
		}
		goods.put("goods_name", name);
		goods.put("cate_id", category.get("cate_id"));
		goods.put("cate_name", category.optString("cate_name"));
		goods.put("price", price.toPlainString());
		goods.put("if_show", "0".equals(req.param("if_show")) ? 0 : 1);
		goods.put("recommended", "0".equals(req.param("recommended")) ? 0 : 1);
		goods.put("_images", images(req.store, goods.optJSONArray("_images"), paths));
		goods.put("default_image", paths.get(0));
		JSONArray specs = goods.optJSONArray("_specs");
		if (adding || specs == null || specs.length() == 0) {
			JSONObject spec = new JSONObject();
			spec.put("spec_id", nextChildId(req.store, "_specs", "spec_id"));
			spec.put("spec_1", "");
			spec.put("spec_2", "");
			spec.put("color_rgb", "");
			spec.put("sku", "");
			specs = new JSONArray().put(spec);
			goods.put("_specs", specs);
		}
		// one price and one stock on the screen: the first spec takes them, the others keep their price and
		// have none left
		for (int i = 0; i < specs.length(); i++) {
			JSONObject spec = specs.getJSONObject(i);
			if (i == 0) {
				spec.put("price", price.toPlainString());
			}
			spec.put("stock", i == 0 ? stock : 0);
		}
		if (adding) {
			goods.put("market_price", price.toPlainString());
			goods.put("brand", "");
			goods.put("description", "");
			goods.put("spec_qty", 0);
			goods.put("spec_name_1", "");
			goods.put("spec_name_2", "");
			goods.put("closed", 0);
			goods.put("sales", 0);
			goods.put("views", 0);
			goods.put("comments", 0);
			goods.put("collects", 0);
			goods.put("add_time", Api.now());
			req.store.rows("goods").add(goods);
		}
		return Api.ok(Api.pick(goods, "goods_id"));
	}

	/** The image rows for the paths in their order, keeping the rows (and ids) of paths the goods had. */
	private static JSONArray images(Store store, JSONArray old, List<String> paths) throws JSONException {
		JSONArray result = new JSONArray();
		int nextId = nextChildId(store, "_images", "image_id");
		for (String path : paths) {
			JSONObject image = null;
			for (int i = 0; old != null && i < old.length(); i++) {
				JSONObject row = old.getJSONObject(i);
				if (path.equals(row.optString("image_url")) || path.equals(row.optString("thumbnail"))) {
					image = row;
				}
			}
			if (image == null) {
				image = new JSONObject();
				image.put("image_id", nextId++);
				image.put("image_url", path);
				image.put("thumbnail", path);
			}
			result.put(image);
		}
		return result;
	}

	private static JSONObject goodsRemove(Request req) throws Exception {
		List<JSONObject> removed = new ArrayList<JSONObject>();
		for (String id : req.need("goods_ids").split(",")) {
			if (!id.trim().isEmpty()) {
				removed.add(ownGoods(req, id.trim()));
			}
		}
		req.store.rows("goods").removeAll(removed);
		return Api.ok(removed.size());
	}

	private static JSONObject goodsRemoveImage(Request req) throws Exception {
		JSONObject goods = ownGoods(req, req.need("goods_id"));
		String imageId = req.need("image_id");
		JSONArray images = goods.optJSONArray("_images");
		JSONArray kept = new JSONArray();
		boolean found = false;
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			if (imageId.equals(image.optString("image_id"))) {
				found = true;
			} else {
				kept.put(image);
			}
		}
		if (!found) {
			throw new Api.Failure(Api.NOT_FOUND, "图片不存在");
		}
		if (kept.length() == 0) {
			throw new Api.Failure(Api.CONFLICT, "商品至少要有一张照片");
		}
		goods.put("_images", kept);
		goods.put("default_image", kept.getJSONObject(0).optString("image_url"));
		return Api.ok(imageId);
	}

	/** The goods of the logged-in user's store named by the id. */
	private static JSONObject ownGoods(Request req, String goodsId) throws Exception {
		String storeId = ownStore(req).optString("store_id");
		JSONObject goods = req.store.find("goods", "goods_id", goodsId);
		if (goods == null || !storeId.equals(goods.optString("store_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "商品不存在");
		}
		return goods;
	}

	private static int stockOf(JSONObject goods) throws JSONException {
		int stock = 0;
		JSONArray specs = goods.optJSONArray("_specs");
		for (int i = 0; specs != null && i < specs.length(); i++) {
			stock += specs.getJSONObject(i).optInt("stock");
		}
		return stock;
	}

	/** One more than the largest id of the field in the goods rows' lists of that name. */
	private static int nextChildId(Store store, String list, String key) throws JSONException {
		int max = 0;
		for (JSONObject goods : store.rows("goods")) {
			JSONArray rows = goods.optJSONArray(list);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				max = Math.max(max, rows.getJSONObject(i).optInt(key));
			}
		}
		return max + 1;
	}

	// ---- the store's orders

	/** One page of the store's orders of a tab (0 all, then as MyOrderListActivity's tabs); keywords match the number, a goods name or the buyer. */
	private static JSONObject orderList(Request req) throws Exception {
		String storeId = ownStore(req).optString("store_id");
		String tab = req.need("status");
		int page = Math.max(1, parseInt(req.param("page"), 1));
		int count = Math.max(1, parseInt(req.param("count"), 10));
		String keywords = req.param("keywords");
		JSONArray list = new JSONArray();
		int index = 0;
		for (JSONObject order : req.store.where("orders", "store_id", storeId)) {
			if (!"0".equals(tab) && !tab.equals(String.valueOf(OrderApi.tabOf(order) + 1))) {
				continue;
			}
			JSONObject json = orderJson(req.store, order);
			if (!keywords.isEmpty() && !matches(json, keywords)) {
				continue;
			}
			if (index >= (page - 1) * count && index < page * count) {
				json.put("order_goods", json.remove("goods_list"));
				list.put(json);
			}
			index++;
		}
		return Api.ok(new JSONObject().put("order_list", list));
	}

	private static boolean matches(JSONObject order, String keywords) throws JSONException {
		if (order.optString("order_sn").contains(keywords) || order.optString("buyer_name").contains(keywords)) {
			return true;
		}
		JSONArray goods = order.optJSONArray("goods_list");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			if (goods.getJSONObject(i).optString("goods_name").contains(keywords)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject orderView(Request req) throws Exception {
		JSONObject order = ownOrder(req);
		JSONObject json = orderJson(req.store, order);
		JSONObject extm = Api.pick(json, "consignee", "region_id", "region_name", "address", "zipcode", "phone_tel",
				"phone_mob", "shipping_name", "shipping_fee");
		JSONArray logs = new JSONArray();
		for (JSONObject log : req.store.where("order_logs", "order_id", order.optString("order_id"))) {
			logs.put(log);
		}
		JSONObject detail = new JSONObject();
		detail.put("order_extm", extm);
		detail.put("order_logs", logs);
		JSONObject result = new JSONObject();
		result.put("order_info", json);
		result.put("order_detail", detail);
		return Api.ok(result);
	}

	/** New goods amount and shipping fee of an order not yet paid; the amount due follows. */
	private static JSONObject orderAdjust(Request req) throws Exception {
		JSONObject order = ownOrder(req);
		int status = order.optInt("status");
		if (status != 11 && status != 10) {
			throw new Api.Failure(Api.CONFLICT, "该订单已付款，不能调整费用");
		}
		BigDecimal goods = amount(req.param("goods_amount"), "商品总价");
		BigDecimal fee = amount(req.param("shipping_fee"), "配送费用");
		BigDecimal discount = new BigDecimal(order.optString("discount", "0").isEmpty() ? "0" : order.optString("discount"));
		BigDecimal total = goods.add(fee).subtract(discount);
		if (total.signum() < 0) {
			total = BigDecimal.ZERO;
		}
		String before = order.optString("order_amount");
		order.put("goods_amount", money(goods));
		order.put("shipping_fee", money(fee));
		order.put("order_amount", money(total));
		log(req, order, status, status, "调整费用 " + before + " -> " + money(total) + " " + req.param("remark"));
		return Api.ok(Api.pick(order, "order_id", "goods_amount", "shipping_fee", "order_amount"));
	}

	/** The seller has the payment: an order waiting for payment waits to be sent. */
	private static JSONObject orderReceive(Request req) throws Exception {
		JSONObject order = ownOrder(req);
		if (order.optInt("status") != 11) {
			throw new Api.Failure(Api.CONFLICT, "该订单不是待付款订单");
		}
		order.put("status", 20);
		order.put("pay_time", Api.now());
		log(req, order, 11, 20, req.param("remark"));
		return Api.ok(Api.pick(order, "order_id", "status", "pay_time"));
	}

	/** Sends an order waiting to be sent (paid, or cash on delivery) with its invoice number; a sent one takes a new number. */
	private static JSONObject orderShipped(Request req) throws Exception {
		JSONObject order = ownOrder(req);
		int status = order.optInt("status");
		String invoice = req.need("invoice_no");
		if (status != 20 && status != 10 && status != 30) {
			throw new Api.Failure(Api.CONFLICT, "该订单不能发货");
		}
		order.put("invoice_no", invoice);
		if (status != 30) {
			order.put("status", 30);
			order.put("shipping_time", Api.now());
		}
		log(req, order, status, 30, req.param("remark"));
		return Api.ok(Api.pick(order, "order_id", "status", "invoice_no", "shipping_time"));
	}

	/** Cancels an order not yet received (the detail screen offers it while waiting for payment, to be sent and once sent). */
	private static JSONObject orderCancel(Request req) throws Exception {
		JSONObject order = ownOrder(req);
		int status = order.optInt("status");
		if (status != 11 && status != 10 && status != 20 && status != 30) {
			throw new Api.Failure(Api.CONFLICT, "该订单不能取消");
		}
		order.put("status", 0);
		log(req, order, status, 0, req.param("remark"));
		return Api.ok(Api.pick(order, "order_id", "status"));
	}

	/** The counts of the store's orders in the four tabs after "all", as OrderApi counts a buyer's. */
	static JSONArray sellerOrderCounts(Store store, JSONObject user) {
		int[] counts = new int[4];
		JSONObject shop = store.find("stores", "store_id", user.optString("store_id", "-"));
		if (shop != null) {
			for (JSONObject order : store.where("orders", "store_id", shop.optString("store_id"))) {
				int tab = OrderApi.tabOf(order);
				if (tab >= 0) {
					counts[tab]++;
				}
			}
		}
		JSONArray result = new JSONArray();
		for (int count : counts) {
			result.put(count);
		}
		return result;
	}

	/** The order row with what the seller's screens read besides: seller_name, the buyer and the consignee, quantity per goods. */
	private static JSONObject orderJson(Store store, JSONObject order) throws JSONException {
		JSONObject json = new JSONObject(order.toString());
		json.put("seller_name", order.optString("store_name"));
		JSONObject buyer = store.find("users", "user_id", order.optString("user_id"));
		json.put("buyer_id", order.opt("user_id"));
		String buyerName = buyer == null ? "" : buyer.optString("nick_name");
		if (buyerName.isEmpty() && buyer != null) {
			buyerName = buyer.optString("user_name");
		}
		json.put("buyer_name", buyerName);
		json.put("buyer_email", buyer == null ? "" : buyer.optString("email"));
		if (!json.has("consignee")) {
			json.put("consignee", buyerName);
		}
		if (!json.has("phone_mob")) {
			json.put("phone_mob", buyer == null ? "" : buyer.optString("phone"));
		}
		JSONArray goods = json.optJSONArray("goods_list");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			JSONObject item = goods.getJSONObject(i);
			item.put("quantity", item.opt("count"));
			item.put("order_id", order.opt("order_id"));
		}
		return json;
	}

	/** The order named by order_id of the logged-in user's store. */
	private static JSONObject ownOrder(Request req) throws Exception {
		String storeId = ownStore(req).optString("store_id");
		JSONObject order = req.store.find("orders", "order_id", req.need("order_id"));
		if (order == null || !storeId.equals(order.optString("store_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "订单不存在");
		}
		return order;
	}

	private static void log(Request req, JSONObject order, int from, int to, String remark) throws JSONException {
		JSONObject log = new JSONObject();
		log.put("log_id", req.store.nextId("order_logs", "log_id"));
		log.put("order_id", order.get("order_id"));
		log.put("operator", req.param("user_id"));
		log.put("order_status", from);
		log.put("changed_status", to);
		log.put("remark", remark);
		log.put("log_time", Api.now());
		req.store.rows("order_logs").add(log);
	}

	/** A non-negative amount of money, refused otherwise. */
	private static BigDecimal amount(String text, String name) throws Api.Failure {
		try {
			BigDecimal value = new BigDecimal(text.trim());
			if (value.signum() >= 0) {
				return value;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Api.Failure(Api.MISSING_PARAM, name + "不正确: " + text);
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static int parseInt(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
