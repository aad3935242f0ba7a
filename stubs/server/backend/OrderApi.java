// Stand-in for the app's backend (not the real one): the order area - the buyer's orders by tab, the payment
// ways of an order, setting one on it, and the person centre's order counts; the cart's chosen lines made into
// orders (submit, generate), and the buyer's cancel, confirm and evaluation.
// Order status codes as MyOrderListActivity shows them:
// 11 waiting for payment, 10 submitted (cash on delivery), 20 waiting to be sent, 30 sent, 40 finished,
// 0 cancelled.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds orders as JSON rows whose goods_list embeds the ordered lines, and maps each status to one
 * of four tabs through tabOf, which both the tab listing and the counts use. Submitting only
 * groups copied cart lines by store and prices them. Generating builds one order per info entry
 * and adds each to the table at once, so nextId and the rec_id scan see it; on any failure it
 * removes the orders added so far and rethrows. Only after every order succeeds does it decrement
 * coupon use_times and remove the used cart rows. Payment, cancel, confirm and evaluate act on the
 * caller's own order and require a status first: 11 for payment and cancel, 30 for confirm, and 40
 * not yet evaluated for evaluate. Evaluation validates every entry before storing any comment, so
 * a bad entry leaves nothing written.
 */
final class OrderApi {

	private static final int WAIT_PAY = 11;
	private static final int CANCELLED = 0;
	private static final int SENT = 30;
	private static final int FINISHED = 40;

	private OrderApi() {
	}

	static void register(Map<String, Api.Handler> routes) {
		// WrapperInterFace.orderPaymentList: user_id, access_token, order_id
		Api.route(routes, "order/payment/", "list", OrderApi::paymentList);
		// WrapperInterFace.orderBuyerSetPayment: user_id, access_token, order_id, payment_id
		Api.route(routes, "order/buyer/", "set_payment", OrderApi::setPayment);
		// WrapperInterFace.userOrderNums: user_id, access_token; with "status", page and count it is
		// WrapperInterFace.userOrder, the order list of MyOrderListActivity's tab
		Api.route(routes, "user/order/", null, req -> req.has("status") ? orderList(req) : orderNums(req));
		// WrapperInterFace.orderBuyerSubmit: user_id, access_token, rec_list (cart rec_ids joined by ","),
		// group_id, order_type
		Api.route(routes, "order/buyer/", "submit", OrderApi::submit);
		// WrapperInterFace.orderBuyerGenerate: user_id, access_token, info (JSON array of store_id, shipping_id,
		// postscript, coupon_sn, rec_list per store), addr_id, anonymous
		Api.route(routes, "order/buyer/", "generate", OrderApi::generate);
		// WrapperInterFace.orderBuyerCancel: user_id, access_token, order_id
		Api.route(routes, "order/buyer/", "cancel", OrderApi::cancel);
		// WrapperInterFace.orderBuyerConfirm: user_id, access_token, order_id
		Api.route(routes, "order/buyer/", "confirm", OrderApi::confirm);
		// WrapperInterFace.orderBuyerEvaluate: user_id, access_token, order_id, info (JSON array of rec_id,
		// evaluation 1 bad / 2 middle / 3 good, comment)
		Api.route(routes, "order/buyer/", "evaluate", OrderApi::evaluate);
	}

	/** The payment ways an order waiting for payment can take. */
	private static JSONObject paymentList(Request req) throws Exception {
		unpaidOrder(req);
		JSONArray result = new JSONArray();
		for (JSONObject payment : req.store.rows("payments")) {
			result.put(Api.pick(payment, "payment_id", "payment_code", "payment_name", "payment_desc", "is_online"));
		}
		return Api.ok(result);
	}

	/** Sets the payment way; cash on delivery submits the order (status 10), the others leave it to be paid. */
	private static JSONObject setPayment(Request req) throws Exception {
		JSONObject order = unpaidOrder(req);
		JSONObject payment = req.store.find("payments", "payment_id", req.need("payment_id"));
		if (payment == null) {
			throw new Api.Failure(Api.NOT_FOUND, "支付方式不存在");
		}
		order.put("payment_id", payment.get("payment_id"));
		order.put("payment_code", payment.optString("payment_code"));
		order.put("payment_name", payment.optString("payment_name"));
		if ("cod".equals(payment.optString("payment_code"))) {
			order.put("status", 10);
		}
		return Api.ok(Api.pick(order, "order_id", "order_sn", "payment_id", "payment_code", "payment_name",
				"order_amount", "status"));
	}

	/** One page of the user's orders of a tab: 0 all, then the tabs of orderNums' counts in their order. */
	private static JSONObject orderList(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String tab = req.need("status");
		int page = Math.max(1, Integer.parseInt(req.need("page")));
		int count = Integer.parseInt(req.need("count"));
		JSONArray list = new JSONArray();
		int index = 0;
		for (JSONObject order : req.store.where("orders", "user_id", userId)) {
			if ("0".equals(tab) || tab.equals(String.valueOf(tabOf(order) + 1))) {
				if (index >= (page - 1) * count && index < page * count) {
					list.put(order);
				}
				index++;
			}
		}
		return Api.ok(new JSONObject().put("list", list));
	}

	/** [waiting for payment, waiting to be sent (10, 20), sent, finished and not evaluated]. */
	private static JSONObject orderNums(Request req) throws Exception {
		if (req.has("status")) {
			throw Api.unknown(req);
		}
		return Api.ok(buyerOrderCounts(req.store, req.user().optString("user_id")));
	}

	/** The counts of the user's orders in the four tabs after "all". */
	static JSONArray buyerOrderCounts(Store store, String userId) {
		int[] counts = new int[4];
		for (JSONObject order : store.where("orders", "user_id", userId)) {
			int tab = tabOf(order);
			if (tab >= 0) {
				counts[tab]++;
			}
		}
		JSONArray result = new JSONArray();
		for (int count : counts) {
			result.put(count);
		}
		return result;
	}

	/** The tab an order counts under (0 to 3), or -1 for a finished and evaluated one. */
	static int tabOf(JSONObject order) {
		int status = order.optInt("status");
		if (status == WAIT_PAY) {
			return 0;
		} else if (status == 10 || status == 20) {
			return 1;
		} else if (status == 30) {
			return 2;
		} else if (status == 40 && order.optInt("evaluation_status") == 0) {
			return 3;
		}
		return -1;
	}

	/** The logged-in user's order named by order_id, refused unless it waits for payment. */
	private static JSONObject unpaidOrder(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject order = req.store.find("orders", "order_id", req.need("order_id"));
		if (order == null || !userId.equals(order.optString("user_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "订单不存在");
		}
		if (order.optInt("status") != WAIT_PAY) {
			throw new Api.Failure(Api.CONFLICT, "该订单不是待付款订单");
		}
		return order;
	}

	/**
	 * The chosen cart lines, by store, as WriteOrderListActivity reads them (see submitAnswer); a group buy's
	 * (order_type groupbuy) as PromotionApi answers it.
	 */
	private static JSONObject submit(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		String orderType = req.param("order_type");
		if ("groupbuy".equals(orderType)) {
			return PromotionApi.groupbuySubmit(req);
		} else if (!orderType.isEmpty() && !"normal".equals(orderType)) {
			throw Api.unknown(req);
		}
		Map<String, List<JSONObject>> byStore = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject line : cartLines(req.store, userId, req.param("rec_list"))) {
			List<JSONObject> lines = byStore.get(line.optString("store_id"));
			if (lines == null) {
				lines = new ArrayList<JSONObject>();
				byStore.put(line.optString("store_id"), lines);
			}
			lines.add(line);
		}
		return submitAnswer(req.store, userId, byStore);
	}

	/**
	 * Order lines (price, quantity and the goods fields of a cart line) by store, as WriteOrderListActivity reads
	 * a submit: "cart_goods" (store_id, store_name, sub_total, count, goods_list, shipping_list, coupon_list) and
	 * the user's default "address" when there is one.
	 */
	static JSONObject submitAnswer(Store store, String userId, Map<String, List<JSONObject>> byStore) throws Exception {
		JSONArray cartGoods = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> entry : byStore.entrySet()) {
			JSONObject shop = store.find("stores", "store_id", entry.getKey());
			double subTotal = 0;
			int count = 0;
			JSONArray goodsList = new JSONArray();
			for (JSONObject line : entry.getValue()) {
				subTotal += line.optDouble("price") * line.optInt("quantity");
				count += line.optInt("quantity");
				goodsList.put(line);
			}
			JSONArray shippings = new JSONArray();
			for (JSONObject shipping : store.where("shippings", "store_id", entry.getKey())) {
				shippings.put(Api.pick(shipping, "shipping_id", "shipping_name", "shipping_fee"));
			}
			JSONObject group = new JSONObject();
			group.put("store_id", shop.get("store_id"));
			group.put("store_name", shop.optString("store_name"));
			group.put("sub_total", money(subTotal));
			group.put("count", count);
			group.put("goods_list", goodsList);
			group.put("shipping_list", shippings);
			group.put("coupon_list", BuyerApi.couponsFor(store, userId, entry.getKey(), subTotal));
			cartGoods.put(group);
		}
		JSONObject result = new JSONObject().put("cart_goods", cartGoods);
		JSONObject address = BuyerApi.defaultAddress(store, userId);
		if (address != null) {
			result.put("address", address);
		}
		return Api.ok(result);
	}

	/**
	 * Makes one order per store of the info (waiting for payment) from its cart lines, shipping way and coupon,
	 * to the address; the lines leave the cart. On a refusal nothing is kept.
	 */
	private static JSONObject generate(Request req) throws Exception {
		JSONObject user = req.user();
		String userId = user.optString("user_id");
		JSONObject address = BuyerApi.ownAddress(req);
		JSONArray info = new JSONArray(req.need("info"));
		if (info.length() == 0) {
			throw new Api.Failure(Api.MISSING_PARAM, "没有商品");
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		List<JSONObject> used = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < info.length(); i++) {
				JSONObject part = info.getJSONObject(i);
				String storeId = part.optString("store_id");
				List<JSONObject> lines = cartLines(req.store, userId, part.optString("rec_list"));
				for (JSONObject line : lines) {
					if (!storeId.equals(line.optString("store_id"))) {
						throw new Api.Failure(Api.CONFLICT, "商品不属于该店铺");
					}
					used.add(req.store.find("cart", "rec_id", line.optString("rec_id")));
				}
				JSONObject shipping = shipping(req.store, storeId, part.optString("shipping_id"));
				JSONObject order = newOrder(req.store, user, storeId, lines, shipping, address,
						part.optString("postscript"));
				applyCoupon(req.store, userId, order, part.optString("coupon_sn"));
				// added at once, so that the next order takes the next ids
				req.store.rows("orders").add(order);
				orders.add(order);
			}
		} catch (Exception e) {
			req.store.rows("orders").removeAll(orders);
			throw e;
		}
		JSONArray result = new JSONArray();
		for (JSONObject order : orders) {
			JSONObject coupon = req.store.find("coupons", "coupon_sn", order.optString("coupon_sn", "-"));
			if (coupon != null) {
				coupon.put("use_times", coupon.optInt("use_times") - 1);
			}
			result.put(Api.pick(order, "order_id", "order_sn", "store_id", "order_amount", "status"));
		}
		req.store.rows("cart").removeAll(used);
		return Api.ok(result);
	}

	/** Cancels an order waiting for payment. */
	private static JSONObject cancel(Request req) throws Exception {
		JSONObject order = unpaidOrder(req);
		order.put("status", CANCELLED);
		return Api.ok(Api.pick(order, "order_id", "order_sn", "status"));
	}

	/** Confirms the receipt of a sent order: it is finished. */
	private static JSONObject confirm(Request req) throws Exception {
		JSONObject order = ownOrder(req);
		if (order.optInt("status") != SENT) {
			throw new Api.Failure(Api.CONFLICT, "该订单不是待收货订单");
		}
		order.put("status", FINISHED);
		order.put("finished_time", Api.now());
		return Api.ok(Api.pick(order, "order_id", "order_sn", "status", "finished_time"));
	}

	/**
	 * Evaluates a finished order once: each entry names a goods line by rec_id and becomes a row of
	 * goods_comments (goods_id, order_id, goods_name, specification, evaluation, comment, evaluation_time,
	 * user_name); the answer lists the rows made.
	 */
	private static JSONObject evaluate(Request req) throws Exception {
		JSONObject user = req.user();
		JSONObject order = ownOrder(req);
		if (order.optInt("status") != FINISHED) {
			throw new Api.Failure(Api.CONFLICT, "订单还未完成");
		}
		if (order.optInt("evaluation_status") != 0) {
			throw new Api.Failure(Api.CONFLICT, "该订单已评价");
		}
		JSONArray info = new JSONArray(req.need("info"));
		JSONArray goodsList = order.optJSONArray("goods_list");
		long now = Api.now();
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (int i = 0; i < info.length(); i++) {
			JSONObject entry = info.getJSONObject(i);
			JSONObject goods = null;
			for (int j = 0; goodsList != null && j < goodsList.length(); j++) {
				if (goodsList.getJSONObject(j).optString("rec_id").equals(entry.optString("rec_id"))) {
					goods = goodsList.getJSONObject(j);
				}
			}
			if (goods == null) {
				throw new Api.Failure(Api.NOT_FOUND, "订单中没有该商品");
			}
			int evaluation = entry.optInt("evaluation");
			if (evaluation < 1 || evaluation > 3) {
				throw new Api.Failure(Api.MISSING_PARAM, "请选择好评、中评或差评");
			}
			JSONObject comment = new JSONObject();
			comment.put("comment_id", req.store.nextId("goods_comments", "comment_id") + i);
			comment.put("goods_id", goods.get("goods_id"));
			comment.put("order_id", order.get("order_id"));
			comment.put("goods_name", goods.optString("goods_name"));
			comment.put("specification", goods.optString("specification"));
			comment.put("evaluation", evaluation);
			comment.put("comment", entry.optString("comment"));
			comment.put("evaluation_time", now);
			comment.put("user_name", user.optString("user_name"));
			comments.add(comment);
		}
		JSONArray result = new JSONArray();
		for (JSONObject comment : comments) {
			req.store.rows("goods_comments").add(comment);
			JSONObject goods = req.store.find("goods", "goods_id", comment.optString("goods_id"));
			if (goods != null) {
				goods.put("comments", goods.optInt("comments") + 1);
			}
			result.put(comment);
		}
		order.put("evaluation_status", 1);
		order.put("evaluation_time", now);
		return Api.ok(new JSONObject().put("order_id", order.get("order_id")).put("evaluation_status", 1)
				.put("comments", result));
	}

	/** The logged-in user's cart rows named by the rec_ids, as copies. */
	private static List<JSONObject> cartLines(Store store, String userId, String recList) throws Exception {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String recId : recList.split(",")) {
			if (recId.trim().isEmpty()) {
				continue;
			}
			JSONObject row = store.find("cart", "rec_id", recId.trim());
			if (row == null || !userId.equals(row.optString("user_id"))) {
				throw new Api.Failure(Api.NOT_FOUND, "购物车中没有该商品");
			}
			if (goodsLine(store, row.optString("spec_id")) == null) {
				throw new Api.Failure(Api.NOT_FOUND, "商品不存在");
			}
			lines.add(new JSONObject(row.toString()));
		}
		if (lines.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "购物车中没有商品");
		}
		return lines;
	}

	/** The goods of a spec as an order's goods_list has it (no rec_id or count), or null. */
	static JSONObject goodsLine(Store store, String specId) throws JSONException {
		for (JSONObject goods : store.rows("goods")) {
			JSONArray specs = goods.optJSONArray("_specs");
			for (int i = 0; specs != null && i < specs.length(); i++) {
				JSONObject spec = specs.getJSONObject(i);
				if (spec.optString("spec_id").equals(specId)) {
					String specification = goods.optString("spec_name_1") + ":" + spec.optString("spec_1");
					if (!spec.optString("spec_2").isEmpty()) {
						specification += " " + goods.optString("spec_name_2") + ":" + spec.optString("spec_2");
					}
					JSONObject line = new JSONObject();
					line.put("goods_id", goods.get("goods_id"));
					line.put("store_id", goods.get("store_id"));
					line.put("goods_name", goods.optString("goods_name"));
					line.put("spec_id", spec.get("spec_id"));
					line.put("specification", specification);
					line.put("price", spec.optString("price"));
					line.put("goods_image", goods.optString("default_image"));
					line.put("goods_type", goods.optString("type"));
					return line;
				}
			}
		}
		return null;
	}

	/** The store's shipping way named by the id; refused when none is chosen or it is not the store's. */
	static JSONObject shipping(Store store, String storeId, String shippingId) throws Exception {
		if (shippingId.isEmpty()) {
			throw new Api.Failure(Api.MISSING_PARAM, "请选择配送方式");
		}
		JSONObject shipping = store.find("shippings", "shipping_id", shippingId);
		if (shipping == null || !storeId.equals(shipping.optString("store_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "配送方式不存在");
		}
		return shipping;
	}

	/**
	 * A new order in the seeded shape (waiting for payment), with what the buyer chose: the address's
	 * consignee, region, address, zipcode and phones, the shipping way and the postscript.
	 */
	static JSONObject newOrder(Store store, JSONObject user, String storeId,
			List<JSONObject> lines, JSONObject shipping, JSONObject address, String postscript) throws JSONException {
		int orderId = store.nextId("orders", "order_id");
		int recId = 0;
		for (JSONObject other : store.rows("orders")) {
			JSONArray goods = other.optJSONArray("goods_list");
			for (int i = 0; goods != null && i < goods.length(); i++) {
				recId = Math.max(recId, goods.getJSONObject(i).optInt("rec_id"));
			}
		}
		double amount = 0;
		JSONArray goodsList = new JSONArray();
		for (JSONObject line : lines) {
			JSONObject goods = Api.pick(goodsLine(store, line.optString("spec_id")), "goods_id", "spec_id",
					"goods_name", "goods_image", "specification");
			goods.put("price", line.optString("price"));
			goods.put("rec_id", ++recId);
			goods.put("count", line.optInt("quantity"));
			goodsList.put(goods);
			amount += line.optDouble("price") * line.optInt("quantity");
		}
		JSONObject shop = store.find("stores", "store_id", storeId);
		double fee = shipping.optDouble("shipping_fee", 0);
		JSONObject order = new JSONObject();
		order.put("order_id", orderId);
		order.put("order_sn", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + String.format("%04d", orderId));
		order.put("user_id", user.get("user_id"));
		order.put("store_id", shop.get("store_id"));
		order.put("store_name", shop.optString("store_name"));
		order.put("type", "material");
		order.put("extension", "normal");
		order.put("status", WAIT_PAY);
		order.put("payment_id", 0);
		order.put("payment_code", "");
		order.put("payment_name", "");
		order.put("goods_amount", money(amount));
		order.put("discount", money(0));
		order.put("shipping_fee", money(fee));
		order.put("order_amount", money(amount + fee));
		order.put("add_time", Api.now());
		order.put("pay_time", "");
		order.put("shipping_time", "");
		order.put("finished_time", "");
		order.put("evaluation_time", "");
		order.put("evaluation_status", 0);
		order.put("invoice_no", "");
		order.put("goods_list", goodsList);
		order.put("buyer_name", user.optString("user_name"));
		Api.copy(address, order, "consignee", "region_id", "region_name", "address", "zipcode", "phone_tel",
				"phone_mob");
		order.put("shipping_id", shipping.get("shipping_id"));
		order.put("shipping_name", shipping.optString("shipping_name"));
		order.put("postscript", postscript);
		return order;
	}

	/** Takes the coupon's value off the order when the user may use it there (its store, its minimum). */
	private static void applyCoupon(Store store, String userId, JSONObject order, String couponSn) throws Exception {
		if (couponSn.isEmpty()) {
			return;
		}
		JSONObject coupon = store.find("coupons", "coupon_sn", couponSn);
		double amount = order.optDouble("goods_amount");
		if (coupon == null || !userId.equals(coupon.optString("user_id"))
				|| !order.optString("store_id").equals(coupon.optString("store_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "优惠券不存在");
		}
		if (!BuyerApi.usable(coupon) || coupon.optDouble("min_amount", 0) > amount) {
			throw new Api.Failure(Api.CONFLICT, "优惠券不可用");
		}
		double discount = Math.min(coupon.optDouble("coupon_value"), amount);
		order.put("discount", money(discount));
		order.put("order_amount", money(amount + order.optDouble("shipping_fee") - discount));
		order.put("coupon_sn", couponSn);
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** The logged-in user's order named by order_id. */
	private static JSONObject ownOrder(Request req) throws Exception {
		String userId = req.user().optString("user_id");
		JSONObject order = req.store.find("orders", "order_id", req.need("order_id"));
		if (order == null || !userId.equals(order.optString("user_id"))) {
			throw new Api.Failure(Api.NOT_FOUND, "订单不存在");
		}
		return order;
	}
}
