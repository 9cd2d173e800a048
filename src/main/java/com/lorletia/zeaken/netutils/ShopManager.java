/*
 * Builds shop queries as GET URLs and queues them through VolleyRequestQueueManager, with fixed
 * tags so a screen can cancel its own pending lists. getShops and getNeatbyShops share
 * addShopQuery for category, paging and location, and differ only in the district filter and the
 * tag. District lists and agent shops use their own endpoints, and shop details go through
 * NetRequestUtils as text. Results arrive as JSONObject except for getShopById, and the single
 * lazily created instance holds no state beyond the class constants.
 */
package com.lorletia.zeaken.netutils;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 店铺查询：糯米店铺(apis.baidu.com)和附近的代理店铺
 */
public class ShopManager {
	private static final String NUOMI_SHOPS = "http://apis.baidu.com/baidunuomi/openapi/searchshops";
	private static final String NUOMI_SHOP_INFO = "http://apis.baidu.com/baidunuomi/openapi/shopinfo";
	private static final String NUOMI_DISTRICTS = "http://apis.baidu.com/baidunuomi/openapi/districts";
	private static final String AGENT_NEARBY = "http://api.shopfinder.example/api/store/nearby";

	private static ShopManager instance;

	public static ShopManager getInstance() {
		if (instance == null) {
			instance = new ShopManager();
		}
		return instance;
	}

	/**
	 * 按城市、区域和分类分页查询糯米店铺，请求的 tag 为 "getShop"
	 * 
	 * @param dis 区域 id，0 为不限
	 * @param location "经度,纬度"，为 null 时不算距离
	 */
	public void getShops(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, long city, long dis, String cat,
			String subcat, int pageSize, int page, String location) {
		Uri.Builder builder = Uri.parse(NUOMI_SHOPS).buildUpon()
				.appendQueryParameter("city_id", String.valueOf(city));
		// Example: city 100, dis 0, cat "326", empty subcat, page 1, pageSize 20 and no location
		// give the query city_id=100&cat_ids=326&page=1&page_size=20; dis 5 would add
		// district_ids=5 after city_id.
		if (dis != 0) {
			builder.appendQueryParameter("district_ids", String.valueOf(dis));
		}
		addShopQuery(builder, cat, subcat, pageSize, page, location);
		// Every page query shares the "getShop" tag, so cancelling it drops all pending pages at
		// once.
		VolleyRequestQueueManager.addRequest(new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(), null, listener, errorListener), "getShop");
	}

	/**
	 * 查询当前位置附近的糯米店铺，请求的 tag 为 "getNearbyShop"
	 */
	public void getNeatbyShops(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, String cat, String subCat, long cityId,
			int pageSize, int page, String location) {
		Uri.Builder builder = Uri.parse(NUOMI_SHOPS).buildUpon()
				.appendQueryParameter("city_id", String.valueOf(cityId));
		addShopQuery(builder, cat, subCat, pageSize, page, location);
		// A separate tag keeps cancelling the nearby list from touching a running getShops query.
		VolleyRequestQueueManager.addRequest(new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(), null, listener, errorListener), "getNearbyShop");
	}

	/**
	 * 空的分类不作为条件
	 */
	private void addShopQuery(Uri.Builder builder, String cat, String subcat, int pageSize,
			int page, String location) {
		if (!TextUtils.isEmpty(cat)) {
			builder.appendQueryParameter("cat_ids", cat);
		}
		if (!TextUtils.isEmpty(subcat)) {
			builder.appendQueryParameter("subcat_ids", subcat);
		}
		// page and page_size are always sent, while empty category and location strings are left
		// out so no filter is sent for them.
		builder.appendQueryParameter("page", String.valueOf(page))
				.appendQueryParameter("page_size", String.valueOf(pageSize));
		if (!TextUtils.isEmpty(location)) {
			builder.appendQueryParameter("location", location);
		}
	}

	/**
	 * 糯米店铺详情
	 */
	public void getShopById(Response.Listener<String> listener,
			Response.ErrorListener errorListener, String shopId) {
		// Goes through NetRequestUtils, so the response is text and the tag is this full URL,
		// including the encoded shop_id.
		NetRequestUtils.get(Uri.parse(NUOMI_SHOP_INFO).buildUpon()
				.appendQueryParameter("shop_id", shopId).build().toString(),
				listener, errorListener);
	}

	/**
	 * 城市的区域列表，请求的 tag 为 "getDistricts"
	 */
	public void getDistricts(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, long city) {
		VolleyRequestQueueManager.addRequest(new JsonObjectRequest(Request.Method.GET,
				Uri.parse(NUOMI_DISTRICTS).buildUpon().appendQueryParameter("city_id", String.valueOf(city))
						.build().toString(), null, listener, errorListener), "getDistricts");
	}

	/**
	 * 附近的代理店铺，category 为空时不限分类
	 */
	public void getNearbyAgentShops(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, String lat, String lng, String category) {
		Uri.Builder builder = Uri.parse(AGENT_NEARBY).buildUpon()
				.appendQueryParameter("lat", lat)
				.appendQueryParameter("lng", lng);
		// lat and lng are always appended; only the category may be omitted.
		if (!TextUtils.isEmpty(category)) {
			builder.appendQueryParameter("category", category);
		}
		// Queued under "getNearbyAgentShop", so cancelling that tag stops only this list.
		VolleyRequestQueueManager.addRequest(new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(), null, listener, errorListener), "getNearbyAgentShop");
	}
}
