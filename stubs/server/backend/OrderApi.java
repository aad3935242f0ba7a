// Stand-in for the app's backend (not the real one): the order area - the buyer's orders by tab, the payment
// ways of an order, setting one on it, and the person centre's order counts. Order status codes as MyOrderListActivity shows them:
// 11 waiting for payment, 10 submitted (cash on delivery), 20 waiting to be sent, 30 sent, 40 finished.
package backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderApi {

	private static final int WAIT_PAY = 11;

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
}
