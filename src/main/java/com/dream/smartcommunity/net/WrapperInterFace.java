/*
 * Builds and sends the app's server requests. Each static method fills a fresh HashMap of form
 * fields, appends an endpoint path to BASE_URL and passes both to
 * JsonParseToString.getStingWebServicePost, then returns the response string unchanged. Many paths
 * are shared by several methods, which the server tells apart by the "type" field; for example
 * user/address/ serves list, add, update, remove, setdefault and getdefault. Calls made for a
 * signed-in user carry the user_id and access_token the caller supplies, while login, register and
 * SMS requests carry the APP_KEY and APP_SECRECT fields instead. Three methods use the GET helper
 * with no form body, and no state is kept between calls beyond the two reassignable key fields.
 */
package com.dream.smartcommunity.net;

import android.text.TextUtils;

import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 
 * @说明 该类中封装了联网所需的请求参数及访问地址
 * 
 */

public class WrapperInterFace {

	/**
	 * Paths below are appended with no leading slash, so this prefix supplies the separator; for
	 * example "goods/" produces the prefix followed directly by goods/.
	 */
	public static final String BASE_URL = "http://www.shop.example/";
	/**
	 * Not final, so other code can replace it before a request. Only userLogin, userRegister and
	 * smsRequest read it, at call time, and send it under the key app_key.
	 */
	public static String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Sent as app_secret by the same three methods that send APP_KEY. It can be reassigned in the
	 * same way and is also read fresh on each of those calls.
	 */
	public static String APP_SECRECT = "YOUR_APP_SECRET";

	/**
	 * 产品列表
	 */
	public static String goodsListByCategory(String cate_id, String brand,
			String page, String count, String sort, String order,
			String keywords) throws JSONException, ConnectTimeoutException {

		// Product list query on goods/ with type=list. All seven arguments are put as given, so a
		// null argument becomes a null-valued entry, and how that is sent is up to the POST
		// helper. Put order has no meaning because a HashMap keeps no order.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("cate_id", cate_id);
		params.put("brand", brand);
		params.put("page", page);
		params.put("count", count);
		params.put("sort", sort);
		params.put("order", order);
		params.put("keywords", keywords);
		String url = BASE_URL + "goods/";
		// The helper performs the POST and returns the body as a string. Nothing here catches its
		// JSONException or ConnectTimeoutException, so both propagate to the caller, as in every
		// method below.
		String info = JsonParseToString.getStingWebServicePost(url, params);

		// Both this branch and the final return hand back the helper's result, so a null from the
		// transport reaches the caller as null; callers must treat null as a failed request.
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 产品详情
	 */
	public static String goodsInfo(String goods_id) throws JSONException,
			ConnectTimeoutException {

		// Same goods/ path as the list call; type=info plus a single goods_id narrows the request
		// to one product.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "info");
		params.put("goods_id", goods_id);
		String url = BASE_URL + "goods/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 产品H5
	 */
	public static String goodsInfoPage(String goods_id) throws JSONException,
			ConnectTimeoutException {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "info");
		params.put("goods_id", goods_id);
		// Sends exactly the fields goodsInfo sends; only this page/goods/ path differs, so any
		// difference in the reply comes from the endpoint alone.
		String url = BASE_URL + "page/goods/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 商品评论
	 */
	public static String goodsComments(String goodsId, String pageSize,
			long lastTime) throws JSONException, ConnectTimeoutException {

		// Comments are paged by size and time rather than by page number. page_size is passed as
		// given, and lastTime, a long, is written in decimal, so 1500 becomes "1500" and 0 becomes
		// "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "comments");
		params.put("goods_id", goodsId);
		params.put("page_size", pageSize);
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "goods/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 购买记录
	 */
	public static String goodsOrderLog(String goodsId, String pageSize,
			long lastTime) throws JSONException, ConnectTimeoutException {

		// Same goods_id, page_size and last_time layout as goodsComments on goods/; only
		// type=orderlog differs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "orderlog");
		params.put("goods_id", goodsId);
		params.put("page_size", pageSize);
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "goods/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 商品咨询
	 */
	public static String goodsConsult(String goodsId, String pageSize,
			long lastTime) throws JSONException, ConnectTimeoutException {

		// Third of the time-paged goods/ queries; it matches goodsComments field for field except
		// that type is consult.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "consult");
		params.put("goods_id", goodsId);
		params.put("page_size", pageSize);
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "goods/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 登录
	 */
	public static String userLogin(String account, String password)
			throws JSONException, ConnectTimeoutException {

		// Login uses no session pair. It sends the account with the app-wide key and secret, and
		// it is one of only three methods that read those static fields.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		// The password is replaced by the output of Utils.getMD5 before it is put, so the raw text
		// never enters the map. userRegister, userForget and userInfoChangePassword pass their
		// passwords through the same function, which keeps what each of them sends consistent with
		// this one.
		params.put("password", Utils.getMD5(password));
		params.put("app_key", APP_KEY);
		params.put("app_secret", APP_SECRECT);
		String url = BASE_URL + "user/login/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 注册
	 */
	public static String userRegister(String account, String password, String code)
			throws JSONException, ConnectTimeoutException {

		// Registration sends the login fields plus code, unchanged, to user/register/; the
		// password is hashed the same way as in userLogin.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", Utils.getMD5(password));
		params.put("code", code);
		params.put("app_key", APP_KEY);
		params.put("app_secret", APP_SECRECT);
		String url = BASE_URL + "user/register/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 个人信息
	 */
	public static String userInfo(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Reading the profile sends only the session pair. With no type field it differs from
		// userInfoUpdate and userInfoChangePassword, which post to the same user/info/ path with
		// type=update and type=password.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		String url = BASE_URL + "user/info/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 个人信息 更新
	 */
	public static String userInfoUpdate(String userId, String accessToken,
			String nickname, String birthday, String email, String phone,
			String intro, String avatar, String sex) throws JSONException,
			ConnectTimeoutException {

		// No profile field is skipped when empty, unlike the optional keys in userServiceUpdate,
		// so all seven profile keys are put on every update along with the session pair and
		// type=update.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "update");
		// The argument is called nickname, but the key sent is nick_name.
		params.put("nick_name", nickname);
		params.put("birthday", birthday);
		params.put("email", email);
		params.put("phone", phone);
		params.put("intro", intro);
		// The avatar argument is sent under the key portrait, not avatar.
		params.put("portrait", avatar);
		params.put("sex", sex);
		String url = BASE_URL + "user/info/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 个人信息 修改密码
	 */
	public static String userInfoChangePassword(String userId,
			String accessToken, String oldPassword, String newPassword)
			throws JSONException, ConnectTimeoutException {

		// Both passwords go through Utils.getMD5, the old one under oldpassword and the new one
		// under password, and type=password picks this action on user/info/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "password");
		params.put("oldpassword", Utils.getMD5(oldPassword));
		params.put("password", Utils.getMD5(newPassword));
		String url = BASE_URL + "user/info/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 登出
	 */
	public static String userLogout(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Sends only the session pair to user/logout/. This class keeps no session state, so any
		// local sign-out is left to the caller.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		String url = BASE_URL + "user/logout/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单列表
	 */
	public static String userOrder(String userId, String accessToken,
			String status, int page, int count) throws JSONException,
			ConnectTimeoutException {

		// page and count are ints written as decimal text, so page 2 and count 10 go out as "2"
		// and "10". status is passed through as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("status", status);
		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "user/order/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单数目
	 */
	public static String userOrderNums(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Same user/order/ path as userOrder but with only the session pair and no status or
		// paging keys; those missing keys are all that separate the two requests.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		String url = BASE_URL + "user/order/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收货地址列表
	 */
	public static String userAddressList(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// First of six address calls on user/address/. Each one sets a different type value: list,
		// update, add, remove, setdefault or getdefault.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		String url = BASE_URL + "user/address/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收货地址更新
	 */
	public static String userAddressUpdate(String userId, String accessToken,
			String addrId, String consignee, String phone, String districtId,
			String address, String zipcode) throws JSONException,
			ConnectTimeoutException {

		// Update differs from userAddressAdd only by type=update and the addr_id key that names
		// the address to change. The other six address fields are put even when null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "update");
		params.put("addr_id", addrId);
		params.put("consignee", consignee);
		params.put("phone", phone);
		params.put("district_id", districtId);
		params.put("address", address);
		params.put("zipcode", zipcode);
		String url = BASE_URL + "user/address/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收货地址添加
	 */
	public static String userAddressAdd(String userId, String accessToken,
			String consignee, String phone, String districtId, String address,
			String zipcode) throws JSONException, ConnectTimeoutException {

		// Puts the same address fields as update, minus addr_id; no address id is passed in, so
		// the request identifies no existing record.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("consignee", consignee);
		params.put("phone", phone);
		params.put("district_id", districtId);
		params.put("address", address);
		params.put("zipcode", zipcode);
		String url = BASE_URL + "user/address/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收货地址删除
	 */
	public static String userAddressRemove(String userId, String accessToken,
			String addrId) throws JSONException, ConnectTimeoutException {

		// Only addr_id identifies the target, and no address content is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove");
		params.put("addr_id", addrId);
		String url = BASE_URL + "user/address/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收货地址设置默认
	 */
	public static String userAddressSetDefault(String userId,
			String accessToken, String addrId) throws JSONException,
			ConnectTimeoutException {

		// Same three keys as userAddressRemove, plus the session pair; only type=setdefault tells
		// the two requests apart.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "setdefault");
		params.put("addr_id", addrId);
		String url = BASE_URL + "user/address/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收货地址得到默认
	 */
	public static String userAddressGetDefault(String userId,
			String accessToken) throws JSONException, ConnectTimeoutException {

		// Takes no address id; the session pair together with type=getdefault is the whole
		// request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "getdefault");
		String url = BASE_URL + "user/address/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 好友列表
	 */
	public static String userFriends(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// The friend list request has no type or paging field, just the session pair posted to
		// user/friend/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		String url = BASE_URL + "user/friend/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 优惠券列表
	 */
	public static String userCouponList(String userId, String accessToken,
			String avaliable, long lastTime) throws JSONException,
			ConnectTimeoutException {

		// The parameter named avaliable is put under the key available. lastTime is written in
		// decimal, so 0 becomes "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		params.put("available", avaliable);
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "user/coupon/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 优惠券是否可用
	 */
	public static String userCouponAvaliable(String userId, String accessToken,
			String couponSn) throws JSONException, ConnectTimeoutException {

		// type=check with coupon_sn asks about one coupon on the same user/coupon/ path as the
		// list call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "check");
		params.put("coupon_sn", couponSn);
		String url = BASE_URL + "user/coupon/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收藏列表
	 */
	public static String userCollectList(String userId, String accessToken,
			String type, long lastTime) throws JSONException,
			ConnectTimeoutException {

		// Here type is the caller's argument and not a fixed action name, so the caller picks the
		// server action directly. userCollectAdd instead fixes type=collect and carries its kind
		// in t.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", type);
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "user/collect/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 收藏列表添加
	 */
	public static String userCollectAdd(String userId, String accessToken,
			String t, String id) throws JSONException, ConnectTimeoutException {

		// type is fixed to collect; t and id are put as given, and their meaning is left to the
		// server.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "collect");
		params.put("t", t);
		params.put("id", id);
		String url = BASE_URL + "user/collect/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 服务列表
	 */
	public static String userServiceList(String userId, String accessToken,
			long lastTime) throws JSONException, ConnectTimeoutException {

		// Time-paged service list on user/service/, with type=list and lastTime written in decimal
		// text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "user/service/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 服务更新
	 */
	public static String userServiceUpdate(String userId, String accessToken,
			String serviceId, String title, String content, String price,
			String districtId, String address, String phone, String contacts,
			String timerange, String start, String end, String images)
			throws JSONException, ConnectTimeoutException {

		// Required service fields are put unconditionally, including images, which is a single
		// string supplied by the caller.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "update");
		params.put("service_id", serviceId);
		params.put("title", title);
		params.put("content", content);
		params.put("price", price);
		params.put("district_id", districtId);
		params.put("address", address);
		params.put("phone", phone);
		params.put("contacts", contacts);
		params.put("images", images);
		// timerange, start and end are optional. TextUtils.isEmpty is true for null and for "", so
		// either value leaves the key out of the request instead of sending it empty.
		if (!TextUtils.isEmpty(timerange)) {
			params.put("timerange", timerange);
		}
		if (!TextUtils.isEmpty(start)) {
			params.put("start", start);
		}
		if (!TextUtils.isEmpty(end)) {
			params.put("end", end);
		}
		String url = BASE_URL + "user/service/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 服务添加
	 */

	public static String userServiceAdd(String userId, String accessToken,
			String cateId, String title, String content, String price,
			String districtId, String address, String phone, String contacts,
			String timerange, String start, String end, String images)
			throws JSONException, ConnectTimeoutException {

		// Mirrors userServiceUpdate, with type=add and cate_id in place of service_id; no service
		// id exists yet on add.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("cate_id", cateId);
		params.put("title", title);
		params.put("content", content);
		params.put("price", price);
		params.put("district_id", districtId);
		params.put("address", address);
		params.put("phone", phone);
		params.put("contacts", contacts);
		params.put("images", images);
		// Same optional-key rule as in update: an empty or null timerange, start or end omits its
		// key entirely.
		if (!TextUtils.isEmpty(timerange)) {
			params.put("timerange", timerange);
		}
		if (!TextUtils.isEmpty(start)) {
			params.put("start", start);
		}
		if (!TextUtils.isEmpty(end)) {
			params.put("end", end);
		}
		String url = BASE_URL + "user/service/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 预订 预订
	 */
	public static String userBookingBooking(String userId, String accessToken,
			String serviceId, String price, String districtId, String contacts,
			String address, String phone, String timerange) throws JSONException,
			ConnectTimeoutException {

		// Posts a booking with type=book. timerange is put unconditionally here, unlike in the
		// service add and update calls, where an empty one is skipped.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "book");
		params.put("service_id", serviceId);
		params.put("price", price);
		params.put("district_id", districtId);
		params.put("contacts", contacts);
		params.put("address", address);
		params.put("phone", phone);
		params.put("timerange", timerange);
		String url = BASE_URL + "user/booking/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 预订 预订历史
	 */
	public static String userBookingListForMe(String userId,
			String accessToken, long lastTime) throws JSONException,
			ConnectTimeoutException {

		// Time-paged booking list with type=forme; it sends the same keys as userBookingListMine
		// and differs only in that type value.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "forme");
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "user/booking/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 预订 预订列表
	 */
	public static String userBookingListMine(String userId,
			String accessToken, long lastTime) throws JSONException,
			ConnectTimeoutException {

		// type=mine; the rest of the request matches userBookingListForMe, including lastTime sent
		// as decimal text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "mine");
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "user/booking/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 预订 服务处理
	 */
	public static String userBookingHandle(String userId, String accessToken,
			String bookingId, String oldStatus, String bookingStatus)
			throws JSONException, ConnectTimeoutException {

		// Sends the booking's old status as old_status and the requested new status under the key
		// status, so each request states both the expected current state and the target state.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "handle");
		params.put("booking_id", bookingId);
		params.put("old_status", oldStatus);
		params.put("status", bookingStatus);
		String url = BASE_URL + "user/booking/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 预订 预订信息
	 */
	public static String userBookingInfo(String userId, String accessToken,
			String bookingId) throws JSONException, ConnectTimeoutException {

		// Single booking lookup with type=info and booking_id on user/booking/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "info");
		params.put("booking_id", bookingId);
		String url = BASE_URL + "user/booking/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 忘记密码
	 */
	public static String userForget(String phone, String code, String password)
			throws JSONException, ConnectTimeoutException {

		// The password reset carries no user_id or access_token. It sends phone, code and the
		// Utils.getMD5 output of the new password to user/forgot/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", Utils.getMD5(password));
		String url = BASE_URL + "user/forgot/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记添加
	 */
	public static String userShowAdd(String userId, String accessToken,
			String image, String content, String labelList)
			throws JSONException, ConnectTimeoutException {

		// label_list is passed as one string. If several labels are needed, the caller must join
		// them into it before the call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("image", image);
		params.put("content", content);
		params.put("label_list", labelList);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记删除
	 */
	public static String userShowRemove(String userId, String accessToken,
			String showId) throws JSONException, ConnectTimeoutException {

		// Removes one entry by show_id with type=remove on user/show/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove");
		params.put("show_id", showId);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记 建议标签
	 */
	public static String userShowLabelAdd(String userId, String accessToken,
			String label) throws JSONException, ConnectTimeoutException {

		// The label goes under the key text, the same key showLabelList uses for its search
		// keyword.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "label");
		params.put("text", label);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记 点赞
	 */
	public static String userShowNice(String userId, String accessToken,
			String showId) throws JSONException, ConnectTimeoutException {

		// Paired with userShowUnNice: both send the same show_id and session pair, and only type
		// (nice or unnice) differs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "nice");
		params.put("show_id", showId);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记 取消点赞
	 */
	public static String userShowUnNice(String userId, String accessToken,
			String showId) throws JSONException, ConnectTimeoutException {

		// The counterpart of userShowNice, with type=unnice; it sends the same three other keys.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "unnice");
		params.put("show_id", showId);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记 评论
	 */

	public static String userShowComment(String userId, String accessToken,
			String showId, String toUserId, String content)
			throws JSONException, ConnectTimeoutException {

		// to_user_id and content are put next to show_id exactly as given, null included.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "comment");
		params.put("show_id", showId);
		params.put("to_user_id", toUserId);
		params.put("content", content);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记 关注
	 */
	public static String userShowFollow(String userId, String accessToken,
			String followId) throws JSONException, ConnectTimeoutException {

		// Paired with userShowUnFollow; both send follow_id with the session pair, and only type
		// (follow or unfollow) differs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "follow");
		params.put("follow_id", followId);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 日记 取消关注
	 */
	public static String userShowUnFollow(String userId, String accessToken,
			String followId) throws JSONException, ConnectTimeoutException {

		// The counterpart of userShowFollow, with type=unfollow.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "unfollow");
		params.put("follow_id", followId);
		String url = BASE_URL + "user/show/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 店铺申请
	 */
	public static String userStoreOpen(String userId, String accessToken,
			String storeName, String ownerCard, String ownerName, String cateId,
			String regionId, String address, String tel, String image1,
			String image2, String lng, String lat) throws JSONException,
			ConnectTimeoutException {

		// The store application posts to store/apply/ with no type field. The two image arguments
		// go under image_1 and image_2, the owner fields under owner_card and owner_name, and lng
		// and lat pass through as strings unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("store_name", storeName);
		params.put("owner_card", ownerCard);
		params.put("owner_name", ownerName);
		params.put("cate_id", cateId);
		params.put("region_id", regionId);
		params.put("address", address);
		params.put("tel", tel);
		params.put("image_1", image1);
		params.put("image_2", image2);
		params.put("lng", lng);
		params.put("lat", lat);
		String url = BASE_URL + "store/apply/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 个人中心数目
	 */
	public static String userUnread(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Only the session pair is sent to user/unread/; the reply is returned as text for the
		// caller to parse.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		String url = BASE_URL + "user/unread/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 我参加的团购
	 */
	public static String userGroupbuy(String userId, String accessToken,
			int page, int count) throws JSONException, ConnectTimeoutException {

		// Paged list with type=list; the int page and count become decimal text, so 1 and 20 go
		// out as "1" and "20".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "user/groupbuy/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 店铺列表
	 */
	public static String storeLists(String cateId, String page, String count,
			String keywords) throws JSONException, ConnectTimeoutException {

		// Public store search with no session pair. page and count are strings here and go out
		// unchanged, unlike the int paging used in other methods.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("cate_id", cateId);
		params.put("page", page);
		params.put("count", count);
		params.put("keywords", keywords);
		String url = BASE_URL + "store/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 店铺详情
	 */
	public static String storeDetail(String storeId) throws JSONException,
			ConnectTimeoutException {

		// One store selected by type=info and store_id on store/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "info");
		params.put("store_id", storeId);
		String url = BASE_URL + "store/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 店铺商品列表
	 */
	public static String storeGoods(String storeId, String cateId,
			String page, String count) throws JSONException,
			ConnectTimeoutException {

		// store/goods/ takes no type field; the path alone picks the action, and page and count
		// are passed as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("store_id", storeId);
		params.put("cate_id", cateId);
		params.put("page", page);
		params.put("count", count);
		String url = BASE_URL + "store/goods/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 店铺商品分类
	 */
	public static String storeCategory(String storeId) throws JSONException,
			ConnectTimeoutException {

		// Only store_id is sent; no session pair is needed for the category list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("store_id", storeId);
		String url = BASE_URL + "store/category/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 添加商品
	 */
	public static String cartAddProduct(String userId, String accessToken,
			String specId, String quantity) throws JSONException,
			ConnectTimeoutException {

		// The cart calls share cart/ and differ by type: add, remove, clear, change and cart. Add
		// and change send the same spec_id and quantity keys.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("spec_id", specId);
		params.put("quantity", quantity);
		String url = BASE_URL + "cart/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 删除商品
	 */
	public static String cartRemoveProduct(String userId, String accessToken,
			String recId) throws JSONException, ConnectTimeoutException {

		// Removal is by rec_id rather than spec_id, so the caller needs the cart record's id, not
		// the product spec.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove");
		params.put("rec_id", recId);
		String url = BASE_URL + "cart/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 清空商品
	 */
	public static String cartClearProduct(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Clearing sends no item key at all, only the session pair and type=clear.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "clear");
		String url = BASE_URL + "cart/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 更改商品
	 */
	public static String cartChangeProduct(String userId, String accessToken,
			String specId, String quantity) throws JSONException,
			ConnectTimeoutException {

		// Same keys as cartAddProduct; only type=change differs, so quantity here is whatever
		// value the caller passes for the spec.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "change");
		params.put("spec_id", specId);
		params.put("quantity", quantity);
		String url = BASE_URL + "cart/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 购物车列表
	 */
	public static String cartModifyProductList(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Fetches the cart contents with type=cart; no item fields are sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "cart");
		String url = BASE_URL + "cart/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 物流列表
	 */
	public static String orderShippingList(String userId, String accessToken,
			String order_id) throws JSONException, ConnectTimeoutException {

		// order/shipping/ with type=list for one order_id; orderShippingInfo switches to type=info
		// and shipping_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "list");
		String url = BASE_URL + "order/shipping/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 物流详情
	 */
	public static String orderShippingInfo(String userId, String accessToken,
			String shipping_id) throws JSONException, ConnectTimeoutException {

		// Looks up one shipping entry by shipping_id on the same path as the list call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("shipping_id", shipping_id);
		params.put("type", "info");
		String url = BASE_URL + "order/shipping/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 支付方式列表
	 */
	public static String orderPaymentList(String userId, String accessToken,
			String order_id) throws JSONException, ConnectTimeoutException {

		// Payment methods listed for one order_id; this mirrors the shipping list on
		// order/payment/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "list");
		String url = BASE_URL + "order/payment/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 支付方式详情
	 */
	public static String orderPaymentInfo(String userId, String accessToken,
			String payment_id) throws JSONException, ConnectTimeoutException {

		// One payment entry by payment_id with type=info.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("payment_id", payment_id);
		params.put("type", "info");
		String url = BASE_URL + "order/payment/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单提交
	 */
	public static String orderBuyerSubmit(String userId, String accessToken,
			String rec_list, String group_id, String order_type)
			throws JSONException, ConnectTimeoutException {

		// order/buyer/ serves many buyer actions chosen by type. submit carries rec_list, group_id
		// and order_type as given; orderBuyerGroupBuyNow also sends type=submit, but with
		// order_type fixed to groupbuy.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("rec_list", rec_list);
		params.put("group_id", group_id);
		params.put("order_type", order_type);
		params.put("type", "submit");
		String url = BASE_URL + "order/buyer/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 团购订单确认
	 */
	public static String orderBuyerGroupbuy(String userId, String accessToken,
			String group_id, String postscript, String addr_id,
			String invoice_title, String shipping_id, String anonymous)
			throws JSONException, ConnectTimeoutException {

		// Sends group_id, postscript, addr_id, anonymous and shipping_id with the session pair and
		// type=groupbuy.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("group_id", group_id);
		params.put("type", "groupbuy");
		params.put("postscript", postscript);
		params.put("addr_id", addr_id);
		params.put("anonymous", anonymous);
		params.put("shipping_id", shipping_id);
		String url = BASE_URL + "order/buyer/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 生成订单
	 */
	public static String orderBuyerGenerate(String userId,
			String accessToken, String orderInfo, String addr_id,
			String anonymous) throws JSONException, ConnectTimeoutException {

		// The orderInfo argument travels under the key info, the same key orderBuyerEvaluate uses
		// for its content.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "generate");
		params.put("info", orderInfo);
		params.put("addr_id", addr_id);
		params.put("anonymous", anonymous);
		String url = BASE_URL + "order/buyer/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单设置支付方式
	 */
	public static String orderBuyerSetPayment(String userId,
			String accessToken, String order_id, String payment_id)
			throws JSONException, ConnectTimeoutException {

		// Attaches payment_id to order_id using type=set_payment.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("payment_id", payment_id);
		params.put("type", "set_payment");
		String url = BASE_URL + "order/buyer/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单 买家确认
	 */
	public static String orderBuyerConfirm(String userId, String accessToken,
			String order_id) throws JSONException, ConnectTimeoutException {

		// Buyer confirmation needs only order_id and type=confirm.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "confirm");
		String url = BASE_URL + "order/buyer/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单评价
	 */
	public static String orderBuyerEvaluate(String userId,
			String accessToken, String order_id, String content)
			throws JSONException, ConnectTimeoutException {

		// The review text is sent under the key info, not content.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "evaluate");
		params.put("info", content);
		String url = BASE_URL + "order/buyer/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 订单取消
	 */
	public static String orderBuyerCancel(String userId, String accessToken,
			String order_id) throws JSONException, ConnectTimeoutException {

		// Sends the same keys as orderSellerCancel; only the order/buyer/ path marks this as the
		// buyer's cancel.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "cancel");
		String url = BASE_URL + "order/buyer/";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 立即购买
	 */
	public static String orderBuyerBuy(String userId, String accessToken,
			String spec_id, String quantity) throws JSONException,
			ConnectTimeoutException {

		// Immediate purchase of one spec and quantity with type=buy; no cart record is involved.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("spec_id", spec_id);
		params.put("quantity", quantity);
		params.put("type", "buy");
		String url = BASE_URL + "order/buyer/";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家取消订单
	 */
	public static String orderSellerCancel(String userId, String accessToken,
			String order_id) throws JSONException, ConnectTimeoutException {

		// Same order_id and type=cancel as the buyer cancel, but posted to order/seller/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "cancel");
		String url = BASE_URL + "order/seller/";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家接单
	 */
	public static String orderSellerReceive(String userId, String accessToken,
			String order_id, String remark) throws JSONException,
			ConnectTimeoutException {

		// The seller accepts an order with type=receive; remark is put even when null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("remark", remark);
		params.put("type", "receive");
		String url = BASE_URL + "order/seller/";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家发货
	 */
	public static String orderSellerShiped(String userId, String accessToken,
			String order_id, String remark, String invoice_no)
			throws JSONException, ConnectTimeoutException {

		// type is shipped; invoice_no and remark are put next to order_id as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("remark", remark);
		params.put("invoice_no", invoice_no);
		params.put("type", "shipped");
		String url = BASE_URL + "order/seller/";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家调整
	 */
	public static String orderSellerAdjust(String userId, String accessToken,
			String orderId, String fee, String amount, String remark)
			throws JSONException, ConnectTimeoutException {

		// fee is sent as shipping_fee and amount as goods_amount, both as the caller's strings
		// with no numeric check.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", orderId);
		params.put("shipping_fee", fee);
		params.put("goods_amount", amount);
		params.put("remark", remark);
		params.put("type", "adjust");
		String url = BASE_URL + "order/seller/";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家 订单列表
	 */
	public static String orderSellerList(String userId, String accessToken,
			String status, int page, int count, String keywords)
			throws JSONException, ConnectTimeoutException {

		// Seller order list: the int paging becomes decimal text, and status and keywords pass
		// through unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("status", status);

		params.put("keywords", keywords);
		params.put("type", "list");
		String url = BASE_URL + "order/seller/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家 订单详情
	 */
	public static String orderSellerView(String userId, String accessToken,
			String order_id) throws JSONException, ConnectTimeoutException {

		// Order detail for the seller with type=view on order/seller/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("order_id", order_id);
		params.put("type", "view");
		String url = BASE_URL + "order/seller/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 加入团购
	 */
	public static String orderGroupbuyJoin(String userId, String accessToken,
			String group_id, String info, String contacts, String phone)
			throws JSONException, ConnectTimeoutException {

		// The parameter info is a request field here, so the reply is held in infos to keep the
		// two names apart.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("group_id", group_id);
		params.put("type", "join");
		params.put("info", info);
		params.put("contacts", contacts);
		params.put("phone", phone);
		String url = BASE_URL + "order/groupbuy/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 立即团购
	 */
	public static String orderBuyerGroupBuyNow(String userId,
			String accessToken, String groupId, String quantity)
			throws JSONException, ConnectTimeoutException {

		// Reuses the submit action on order/buyer/ with order_type pinned to groupbuy, so one
		// group_id and quantity are ordered directly.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("group_id", groupId);
		params.put("quantity", quantity);
		params.put("order_type", "groupbuy");
		params.put("type", "submit");
		String url = BASE_URL + "order/buyer/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 退出团购
	 */
	public static String orderGroupBuyQuit(String userId, String accessToken,
			String group_id) throws JSONException, ConnectTimeoutException {

		// Leaves a group buy with type=quit, sending only group_id besides the session pair.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("group_id", group_id);
		params.put("type", "quit");
		String url = BASE_URL + "order/groupbuy/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 报事报修 查询用户报事列表
	 */
	public static String eventUserList(String userId, String accessToken,
			String communityId, long lastTime) throws JSONException,
			ConnectTimeoutException {

		// Time-paged list on event/user/: the session pair, type=list and last_time in decimal
		// text are put.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "event/user/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 报事报修 查询详细
	 */
	public static String eventUserDetail(String userId, String accessToken,
			String eventId) throws JSONException, ConnectTimeoutException {

		// One entry by event_id with type=view.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("event_id", eventId);
		params.put("type", "view");
		String url = BASE_URL + "event/user/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 报事报修 添加
	 */

	public static String eventUserAdd(String userId, String accessToken,
			String etype, String communityId, String content, String phone,
			String contacts, String address, String images)
			throws JSONException, ConnectTimeoutException {

		// etype is a separate key from type, which is fixed to add here. images is one
		// caller-built string.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("etype", etype);
		params.put("community_id", communityId);
		params.put("content", content);
		params.put("phone", phone);
		params.put("contacts", contacts);
		params.put("address", address);
		params.put("images", images);
		String url = BASE_URL + "event/user/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 报事报修 移除图片
	 */

	public static String eventUserRemoveImage(String userId,
			String accessToken, String imageId) throws JSONException,
			ConnectTimeoutException {

		// Removes a single image by image_id with type=remove_image.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove_image");
		params.put("image_id", imageId);
		String url = BASE_URL + "event/user/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 报事报修 外包员工查看
	 */
	public static String eventOutworkerList(String userId, String accessToken,
			String community_id, long lastTime) throws JSONException,
			ConnectTimeoutException {

		// Same list shape as the user event list, plus community_id, posted to event/outworker/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("community_id", community_id);
		params.put("type", "list");
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "event/outworker/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 
	 * 报事报修 外包员工接受指定事件
	 */

	public static String eventOutworkerAccept(String userId,
			String accessToken, String event_id, String employee_id,
			String status, String content) throws JSONException,
			ConnectTimeoutException {

		// Sends event_id, employee_id, status and content with type=accept;
		// eventOfficeworkerDistribute sends the same keys with type=distribute on another path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("event_id", event_id);
		params.put("employee_id", employee_id);
		params.put("status", status);
		params.put("type", "accept");
		params.put("content", content);
		String url = BASE_URL + "event/outworker/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 
	 * 报事报修 内勤员工查看事件列表
	 */
	public static String eventOfficeworkerList(String userId,
			String accessToken, String community_id, long lastTime)
			throws JSONException, ConnectTimeoutException {

		// Time-paged list for event/officeworker/ with community_id and last_time.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("community_id", community_id);
		params.put("type", "list");
		params.put("last_time", "" + lastTime);
		String url = BASE_URL + "event/officeworker/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 
	 * 报事报修 内勤员工分派指定事件
	 */
	public static String eventOfficeworkerDistribute(String userId,
			String accessToken, String event_id, String employee_id,
			String status, String content) throws JSONException,
			ConnectTimeoutException {

		// Same six request keys as eventOutworkerAccept, but type=distribute and the
		// event/officeworker/ path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("event_id", event_id);
		params.put("employee_id", employee_id);
		params.put("status", status);
		params.put("type", "distribute");
		params.put("content", content);
		String url = BASE_URL + "event/officeworker/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 报事报修 内勤员工 员工列表
	 */
	public static String eventOfficeworkerEmployees(String userId,
			String accessToken, String community_id) throws JSONException,
			ConnectTimeoutException {

		// Sends the same keys as eventOfficeworkerList except last_time. Both use type=list on
		// event/officeworker/, so the presence of last_time is the only thing that separates the
		// two requests.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("community_id", community_id);
		params.put("type", "list");
		String url = BASE_URL + "event/officeworker/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 
	 * 
	 * 用户社区 列表
	 */

	public static String userCommunityList(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Lists the user's communities with type=list on user/community/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");

		String url = BASE_URL + "user/community/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 社区 绑定
	 */
	public static String communityBind(String userId, String accessToken,
			String communityId, String building, String room, String owner_name,
			String owner_identity) throws JSONException,
			ConnectTimeoutException {

		// Binding on community/ carries building, room, owner_name and owner_identity;
		// communityOffenBind uses type=bind too, but on community/often/ with community_id alone.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("community_id", communityId);
		params.put("type", "bind");
		params.put("building", building);
		params.put("room", room);
		params.put("owner_name", owner_name);
		params.put("owner_identity", owner_identity);

		String url = BASE_URL + "community/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 社区 列表
	 */
	public static String communityList(String userId, String accessToken,
			String districtId) throws JSONException, ConnectTimeoutException {

		// Filters the community list by district_id; communityListStreat sends street_id instead
		// on the same path and type.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("district_id", districtId);
		params.put("type", "list");
		String url = BASE_URL + "community/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 社区 根据街道列表
	 */
	public static String communityListStreat(String userId, String accessToken,
			String streetId) throws JSONException, ConnectTimeoutException {

		// Same request as communityList except that the filter key is street_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("street_id", streetId);
		params.put("type", "list");
		String url = BASE_URL + "community/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 常驻社区 绑定
	 */
	public static String communityOffenBind(String userId,
			String accessToken, String communityId) throws JSONException,
			ConnectTimeoutException {

		// type=bind on community/often/, sending only community_id with the session pair.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("community_id", communityId);
		params.put("type", "bind");
		String url = BASE_URL + "community/often/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 常驻社区 列表
	 */
	public static String communityListOfen(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Lists the often-used entries with type=list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		String url = BASE_URL + "community/often/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 设置默认社区
	 */
	public static String communitysetDefault(String userId,
			String accessToken, String oftenId) throws JSONException,
			ConnectTimeoutException {

		// The default is set by often_id, an id from the often list, not by community_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("often_id", oftenId);
		params.put("type", "setdefault");
		String url = BASE_URL + "community/often/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 
	 * 查询物管
	 */

	public static String communityContact(String communityId) throws JSONException,
			ConnectTimeoutException {

		// No session pair: community_id and type=list alone reach community/contact/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("community_id", communityId);
		params.put("type", "list");
		String url = BASE_URL + "community/contact/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 根据地区查询所有省份
	 */
	public static String commonRegionParent() throws JSONException,
			ConnectTimeoutException {

		// The only field sent is type=all.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "all");
		String url = BASE_URL + "common/region/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 根据地区查询子选项
	 */
	public static String commonRegionChildren(String parentId) throws JSONException,
			ConnectTimeoutException {

		// The parent id is sent under the key parent, whereas the service and goods category calls
		// use parent_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "children");
		params.put("parent", parentId);
		String url = BASE_URL + "common/region/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 根据省份 查询市 对应的 地区
	 */
	public static String commonRegionGetDistrict(String province, String city)
			throws JSONException, ConnectTimeoutException {

		// Province and city are put as given, with type=getdistrict.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "getdistrict");
		params.put("province", province);
		params.put("city", city);
		String url = BASE_URL + "common/region/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 社区服务
	 */
	/**
	 * 服务列表
	 */
	public static String serviceList(String cateId, int page, int count,
			String sort, String order, String district_id, String lng,
			String lat) throws JSONException, ConnectTimeoutException {

		// Public service list with int paging as decimal text; lng and lat pass through as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("cate_id", cateId);
		// district_id is optional: TextUtils.isEmpty treats null and "" alike and then leaves the
		// key out.
		if (!TextUtils.isEmpty(district_id)) {
			params.put("district_id", district_id);
		}
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("sort", sort);
		params.put("order", order);
		params.put("lng", lng);
		params.put("lat", lat);
		String url = BASE_URL + "service/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 服务详情
	 */
	public static String serviceInfo(String serviceId) throws JSONException,
			ConnectTimeoutException {

		// One service by service_id with type=info on service/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "info");
		params.put("service_id", serviceId);
		String url = BASE_URL + "service/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 获取服务分类所有 父分类
	 */
	public static String serviceCategoryList() throws JSONException,
			ConnectTimeoutException {

		// The no-argument overload asks for type=all; the String overload below switches to
		// type=children with parent_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "all");
		String url = BASE_URL + "service/category/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 根据父分类获取子分类
	 */
	public static String serviceCategoryList(String parent_id)
			throws JSONException, ConnectTimeoutException {

		// The overload chosen when a parent id is passed, sending type=children.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "children");
		params.put("parent_id", parent_id);
		String url = BASE_URL + "service/category/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 商品分类列表
	 */
	public static String categoryGoodList(String cate_type, String storeId)
			throws JSONException, ConnectTimeoutException {

		// Goods categories of one cate_type.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("cate_type", cate_type);
		// store_id is added only when non-empty, so a null or "" storeId requests categories with
		// no store filter.
		if (!TextUtils.isEmpty(storeId)) {
			params.put("store_id", storeId);
		}
		String url = BASE_URL + "category/goods/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {

			return null;
		}
		return infos;
	}

	/**
	 * 商品子分类
	 */

	public static String categoryGoodChildList(String parentId)
			throws JSONException, ConnectTimeoutException {

		// Child categories by parent_id, mirroring serviceCategoryList(String) on category/goods/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "children");
		params.put("parent_id", parentId);
		String url = BASE_URL + "category/goods/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 查询社区下是推荐的商品
	 */
	public static String categoryGoodsListRecom(String communityId,
			int storeType) throws JSONException, ConnectTimeoutException {

		// storeType is an int written as decimal text here, while activitySeckilling takes its
		// store_type as a String.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "recom");
		params.put("store_type", storeType + "");
		params.put("community_id", communityId);
		String url = BASE_URL + "category/goods/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 店铺分类
	 */
	public static String categoryStoreList() throws JSONException,
			ConnectTimeoutException {

		// Only type=list is sent to category/store/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		String url = BASE_URL + "category/store/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 通知公告列表
	 */
	public static String newsList(String userId, String accessToken, String newsType,
			String communityId) throws JSONException, ConnectTimeoutException {

		// newsType is sent under the key ntype, alongside community_id and the session pair.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token",accessToken);
		params.put("ntype", newsType);
		params.put("community_id", communityId);
		params.put("type", "list");
		String url = BASE_URL + "news/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 通知公告详情
	 */
	public static String newsInfo(String userId, String accessToken, String newsId)
			throws JSONException, ConnectTimeoutException {

		// One item by news_id with type=info.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("news_id", newsId);
		params.put("type", "info");
		String url = BASE_URL + "news/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 物管公告列表
	 */

	public static String announceList(String userId, String accessToken,
			String communityId) throws JSONException, ConnectTimeoutException {

		// announce/ list for one community_id; it has the same shape as newsList without ntype.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("community_id", communityId);
		params.put("type", "list");
		String url = BASE_URL + "announce/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 物管公告信息
	 */

	public static String announceInfo(String userId, String accessToken,
			String announceId) throws JSONException, ConnectTimeoutException {

		// One announcement by announce_id with type=info.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("announce_id", announceId);
		params.put("type", "info");
		String url = BASE_URL + "announce/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 广告列表
	 */

	public static String advisementList(String position, String communityId,
			String cateId) throws JSONException, ConnectTimeoutException {

		// No session pair; position, community_id and cate_id are put as given, nulls included.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("position", position);
		params.put("community_id", communityId);
		params.put("type", "list");
		params.put("cate_id", cateId);
		String url = BASE_URL + "ads/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 满减活动列表
	 */

	public static String activityReductionList(int page, int count)
			throws JSONException, ConnectTimeoutException {

		// Paged list with no filter other than type=list; 1 and 10 become "1" and "10".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "list");
		String url = BASE_URL + "activity/reduction/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 满减活动商品列表
	 */

	public static String activityReductionGood(String activityId,
			String community_id, int page, int count) throws JSONException,
			ConnectTimeoutException {

		// type=goods with activity_id and community_id on the same activity/reduction/ path as the
		// list call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "goods");
		params.put("activity_id", activityId);
		params.put("community_id", community_id);
		String url = BASE_URL + "activity/reduction/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 优品惠商店列表
	 */
	public static String activityNiceStoreList(String community_id, int page,
			int count) throws JSONException, ConnectTimeoutException {

		// Paged list on activity/nicestore/ for one community_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "list");
		params.put("community_id", community_id);
		String url = BASE_URL + "activity/nicestore/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 
	 * 团购列表
	 */
	public static String activityGroupbuyList(String districtId, String cateId,
			int page, int count, String sort, String order)
			throws JSONException, ConnectTimeoutException {

		// Group buy list with int paging as decimal text; the district, category, sort and order
		// strings pass through unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "list");
		params.put("district_id", districtId);
		params.put("order", order);
		params.put("cate_id", cateId);
		params.put("sort", sort);

		String url = BASE_URL + "activity/groupbuy/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 团购 详情 接口
	 */

	public static String activityGroupbuyDetail(String groupId)
			throws JSONException, ConnectTimeoutException {

		// One group buy by group_id with type=info; no session pair is needed.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("group_id", groupId);
		params.put("type", "info");

		String url = BASE_URL + "activity/groupbuy/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/****
	 * 秒杀 列表
	 */
	public static String activitySeckilling(String community_id, String storeType)
			throws JSONException, ConnectTimeoutException {

		// List on activity/seckilling/ for one community_id and store_type.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("community_id", community_id);
		params.put("store_type", storeType);

		params.put("type", "list");

		String url = BASE_URL + "activity/seckilling/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 秒杀商品
	 */

	public static String activitySeckillingGoods(String community_id,
			String storeType, int page, int count, String timeRange)
			throws JSONException, ConnectTimeoutException {

		// type=goods adds paging and timerange to the same path; here timerange is put even when
		// empty.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("community_id", community_id);
		params.put("store_type", storeType);
		params.put("type", "goods");
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("timerange", timeRange);

		String url = BASE_URL + "activity/seckilling/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 短信请求
	 */
	public static String smsRequest(String phone, String type)
			throws JSONException, ConnectTimeoutException {

		// type is the caller's argument, so one method serves every SMS purpose the server
		// accepts. Like login and register, it sends APP_KEY and APP_SECRECT.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", type);
		params.put("app_key", APP_KEY);
		params.put("app_secret", APP_SECRECT);
		String url = BASE_URL + "sms/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 默认首页列表
	 */

	public static String pageStore(String cateType, int page, int count)
			throws JSONException, ConnectTimeoutException {

		// page/store/ takes no type field; cate_type and the int paging make up the whole request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cate_type", cateType);

		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "page/store/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 浏览商品 相似推荐
	 */

	public static String recommendSimilar(String goodsId, String cateId,
			int page, int count) throws JSONException, ConnectTimeoutException {

		// Similar items for one goods_id and cate_id, paged by ints written as decimal text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goodsId);
		params.put("cate_id", cateId);
		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "recommend/similar/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 生活日记 类型查询
	 */
	public static String showList(String userId, String labelId, String sort,
			int page, int count) throws JSONException, ConnectTimeoutException {

		// userId is sent as current_user, and show_owner is fixed to "0", in contrast to
		// showListOwner, which puts a real owner id there.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("label_id", labelId);
		params.put("current_user", userId);
		params.put("sort", sort);
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("show_owner", "0");
		params.put("type", "list");
		String url = BASE_URL + "show/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 生活日记详情
	 */
	public static String showInfo(String showId, int page, int count)
			throws JSONException, ConnectTimeoutException {

		// One entry by show_id, with paging applied to its attached list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("show_id", showId);
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "info");
		String url = BASE_URL + "show/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 日记标签选择
	 */
	public static String showLabelList(String keyword, int page, int count)
			throws JSONException, ConnectTimeoutException {

		// The keyword goes under text, the key userShowLabelAdd also uses for a new label.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("text", keyword);
		params.put("type", "list");
		String url = BASE_URL + "show/label/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 生活日记 个人生活日记
	 */
	public static String showListOwner(String showOwner, int page, int count)
			throws JSONException, ConnectTimeoutException {

		// showOwner fills both show_owner and current_user, while label_id is fixed to "0" and
		// sort to add_time. The request carries the same keys as showList with these values
		// pinned.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("show_owner", showOwner);
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "list");
		params.put("label_id", "0");
		params.put("sort", "add_time");
		params.put("current_user", showOwner);
		String url = BASE_URL + "show/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 个人生活详细日记
	 */
	public static String showPersonView(String viewId, String userId,
			int page, int count) throws JSONException, ConnectTimeoutException {

		// type=view with view_id and user_id, the latter sent as a plain field and not as part of
		// a session pair, since no access_token is put.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view_id", viewId);
		params.put("user_id", userId);
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("type", "view");
		String url = BASE_URL + "show/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 商品管理 商品列表
	 */
	public static String goodsManagerList(String userId, String accessToken,
			String keyword, int page, int count) throws JSONException,
			ConnectTimeoutException {

		// Seller goods list on goods/manage/: keyword goes under keywords, and paging is written
		// as decimal text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("keywords", keyword);
		params.put("type", "list");
		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "goods/manage/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 商品管理 添加
	 */
	public static String goodsManagerAdd(String userId, String accessToken,
			String goods_cate, String goods_name, String price, String stock,
			String show, String recommend, String image) throws JSONException,
			ConnectTimeoutException {

		// Several argument names differ from their keys: goods_cate goes to cate_id, show to
		// if_show, recommend to recommended and image to images.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("cate_id", goods_cate);
		params.put("goods_name", goods_name);
		params.put("price", price);
		params.put("stock", stock);
		params.put("if_show", show);
		params.put("recommended", recommend);
		params.put("images", image);
		String url = BASE_URL + "goods/manage/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 商品更新
	 */

	public static String goodsManagerUpdate(String userId, String accessToken,
			String goods_cate, String goods_name, String price, String stock,
			String show, String recommend, String image, String goodsId)
			throws JSONException, ConnectTimeoutException {

		// Uses the same key mapping as goodsManagerAdd plus goods_id, with type=edit. goodsId
		// comes last in the signature but is put first, which does not matter because a HashMap
		// keeps no order.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "edit");
		params.put("goods_id", goodsId);
		params.put("cate_id", goods_cate);
		params.put("goods_name", goods_name);
		params.put("price", price);
		params.put("stock", stock);
		params.put("if_show", show);
		params.put("recommended", recommend);
		params.put("images", image);
		String url = BASE_URL + "goods/manage/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/***
	 * 删除商品
	 */
	public static String goodsManagerRemove(String userId, String accessToken,
			String goods_ids) throws JSONException, ConnectTimeoutException {

		// goods_ids is a single string, so several ids must already be joined by the caller.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove");
		params.put("goods_ids", goods_ids);
		String url = BASE_URL + "goods/manage/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 删除商品 图片
	 */
	public static String goodsManagerRemoveImage(String userId,
			String accessToken, String goods_id, String image_id)
			throws JSONException, ConnectTimeoutException {

		// Removes one image, identified by both goods_id and image_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove_image");
		params.put("goods_id", goods_id);
		params.put("image_id", image_id);
		String url = BASE_URL + "goods/manage/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 商品详情
	 */

	public static String goodsManagerInfo(String userId, String accessToken,
			String goods_id) throws JSONException, ConnectTimeoutException {

		// One managed product by goods_id with type=info.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "info");
		params.put("goods_id", goods_id);
		String url = BASE_URL + "goods/manage/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 意见反馈
	 */

	public static String suggest(String content, String contact)
			throws JSONException, ConnectTimeoutException {

		// Feedback sends only content and contact, with no session pair or type field.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("content", content);
		params.put("contact", contact);
		String url = BASE_URL + "suggest/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 版本信息
	 */

	public static String appVersionCheck() throws JSONException,
			ConnectTimeoutException {

		HashMap<String, String> params = new HashMap<String, String>();

		String url = BASE_URL + "version/";
		// Uses the GET helper with only the URL, so no form fields reach the server for this call.
		String infos = JsonParseToString.getStingWebServiceGet(url);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/************************* 订单申请退款 *************************/

	/**
	 * 申请退款
	 */

	public static String orderResundApply(String userId, String accessToken,
			String orderId, String refundType, String reason, String amount,
			String contact, String phone, String remark) throws JSONException,
			ConnectTimeoutException {

		// The argument contact goes under the key contacts, and refund_type, amount and reason are
		// put as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "apply");
		params.put("order_id", orderId);
		params.put("refund_type", refundType);
		params.put("amount", amount);
		params.put("reason", reason);
		params.put("contacts", contact);
		params.put("phone", phone);
		params.put("remark", remark);
		String url = BASE_URL + "order/refund/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 商家处理申请 通过或不通过
	 */

	public static String orderResundHandle(String userId, String accessToken,
			String refundId, String result, String remark)
			throws JSONException, ConnectTimeoutException {

		// The merchant's decision travels in result, with type=handle and refund_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "handle");
		params.put("refund_id", refundId);
		params.put("result", result);
		params.put("remark", remark);
		String url = BASE_URL + "order/refund/";
		String infos = JsonParseToString.getStingWebServicePost(url, params);
		if (infos == null) {
			return null;
		}
		return infos;
	}

	/**
	 * 换货 重发货
	 */

	public static String orderResundResend(String userId, String accessToken,
			String refundId, String invoiceNo) throws JSONException,
			ConnectTimeoutException {

		// type=re_send; it carries the same refund_id and invoice_no keys as orderResundSendback,
		// which uses type=send_back.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "re_send");
		params.put("refund_id", refundId);
		params.put("invoice_no", invoiceNo);
		String url = BASE_URL + "order/refund/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 退货
	 */

	public static String orderResundSendback(String userId,
			String accessToken, String refundId, String invoiceNo)
			throws JSONException, ConnectTimeoutException {

		// Identical keys to orderResundResend apart from type=send_back.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "send_back");
		params.put("refund_id", refundId);
		params.put("invoice_no", invoiceNo);
		String url = BASE_URL + "order/refund/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 仲裁
	 */
	public static String orderResundMediation(String userId,
			String accessToken, String refundId) throws JSONException,
			ConnectTimeoutException {

		// Only refund_id and type=mediation are added to the session pair.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "mediation");
		params.put("refund_id", refundId);
		String url = BASE_URL + "order/refund/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 卖家退款列表
	 */

	public static String orderResundSellerList(String userId,
			String accessToken, int page, int count) throws JSONException,
			ConnectTimeoutException {

		// type=seller picks the seller view; orderResundBuyerList sends the same keys with
		// type=buyer.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "seller");

		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "order/refund/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 买家退款列表
	 */

	public static String orderResundBuyerList(String userId,
			String accessToken, int page, int count) throws JSONException,
			ConnectTimeoutException {

		// The buyer-side counterpart of the seller list, with paging written as decimal text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "buyer");

		params.put("page", page + "");
		params.put("count", count + "");
		String url = BASE_URL + "order/refund/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 生成申请单
	 */

	public static String orderResundGenerate(String userId,
			String accessToken, String refundId) throws JSONException,
			ConnectTimeoutException {

		// type=generate with refund_id on order/refund/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "generate");
		params.put("refund_id", refundId);

		String url = BASE_URL + "order/refund/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 朋友圈
	 */

	/**
	 * 创建朋友圈
	 */
	public static String userCircleAdd(String userId, String accessToken,
			String name, String cateId, String logo, String intro, String lng,
			String lat) throws JSONException, ConnectTimeoutException {

		// name is sent as circle_name, and lng and lat are put only by this add call, not by edit.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "add");
		params.put("circle_name", name);
		params.put("cate_id", cateId);
		params.put("logo", logo);
		params.put("intro", intro);
		params.put("lng", lng);
		params.put("lat", lat);

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 编辑朋友圈
	 */
	public static String userCircleEdit(String userId, String accessToken,
			String circleId, String name, String cateId, String logo,
			String intro) throws JSONException, ConnectTimeoutException {

		// Same circle fields as add, plus circle_id and type=edit, but without lng and lat.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "edit");
		params.put("circle_id", circleId);
		params.put("circle_name", name);
		params.put("cate_id", cateId);
		params.put("logo", logo);
		params.put("intro", intro);

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 删除朋友圈
	 */
	public static String userCircleDelete(String userId, String accessToken,
			String circleId) throws JSONException, ConnectTimeoutException {

		// Deletion sends type=remove with circle_id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "remove");
		params.put("circle_id", circleId);

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 朋友圈详情
	 */
	public static String userCircleInfo(String userId, String accessToken,
			String circleId) throws JSONException, ConnectTimeoutException {

		// One circle by circle_id with type=info.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "info");
		params.put("circle_id", circleId);

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 朋友圈日记列表
	 */
	public static String userCircleShowList(String userId, String accessToken,
			String circleId, int page, int count) throws JSONException,
			ConnectTimeoutException {

		// type=show lists entries inside one circle, with page and count written as decimal text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "show");
		params.put("circle_id", circleId);
		params.put("page", page + "");
		params.put("count", count + "");

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 寻找朋友圈 nearby 等
	 */

	public static String userCircleList(String userId, String accessToken,
			int page, int count, String nearby, String lng, String lat)
			throws JSONException, ConnectTimeoutException {

		// nearby, lng and lat are put as given, even when null, alongside int paging.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "list");
		params.put("page", page + "");
		params.put("count", count + "");
		params.put("nearby", nearby);
		params.put("lng", lng);
		params.put("lat", lat);

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 朋友圈类别
	 */
	public static String userCircleCategoryList(String userId, String accessToken)
			throws JSONException, ConnectTimeoutException {

		// Only type=category and the session pair are sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("type", "category");

		String url = BASE_URL + "user/circle/";
		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 
	 * 测试用 单个
	 * */
	public static String test(HashMap<String, String> params)
			throws JSONException, ConnectTimeoutException {

		// Posts the caller's own map without adding any field, so the caller owns its whole
		// contents, including any type or session keys.
		String url = BASE_URL + "brand/index.php";

		String info = JsonParseToString.getStingWebServicePost(url, params);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 
	 * 按标题获取配置
	 * */
	public static String getConfig(String sn) throws JSONException {

		// sn is concatenated into the query string as is, with no URL encoding, so the caller must
		// pass text that is already valid there. Only JSONException is declared, which the
		// language allows because the GET helper does not declare ConnectTimeoutException.
		String url = BASE_URL
				+ "/Class_8/Default.aspx?Title=" + sn;

		String info = JsonParseToString.getStingWebServiceGet(url);
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * 
	 * 按编号请求服务器
	 * */
	public static String connectServerTimer(String sn) throws JSONException {

		// Same GET pattern as getConfig, with the id appended raw to the query string; a null sn
		// becomes the text "null" through string concatenation.
		String url = BASE_URL + "/Class_12/Default.aspx?id=" + sn;

		String info = JsonParseToString.getStingWebServiceGet(url);
		if (info == null) {
			return null;
		}
		return info;
	}

}
