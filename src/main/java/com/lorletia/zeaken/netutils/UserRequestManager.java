/*
 * Sends GET requests for the user's coupons and rebate through NetRequestUtils.getWithUserHeader,
 * so both carry the session cookie and return raw text tagged by their full URL.
 */
package com.lorletia.zeaken.netutils;

import android.net.Uri;

import com.android.volley.Response;

/**
 * 用户的优惠券和返利
 */
public class UserRequestManager {
	private static UserRequestManager instance;

	public static UserRequestManager getInstance() {
		if (instance == null) {
			instance = new UserRequestManager();
		}
		return instance;
	}

	/**
	 * 在这个店铺、这个金额下可用的优惠券
	 */
	public void getUserCoupon(Response.Listener<String> listener,
			Response.ErrorListener errorListener, String shopId, double totalPrice) {
		String url = Uri.parse("http://api.shop-service.example/api/coupon/usable").buildUpon()
				.appendQueryParameter("storeId", shopId)
				.appendQueryParameter("price", String.valueOf(totalPrice))
				.build().toString();
		NetRequestUtils.getWithUserHeader(url, listener, errorListener);
	}

	/**
	 * 用户可用的返利金额
	 */
	public void getUserRebatePrice(Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// No query parameters are sent; only the session cookie added by getWithUserHeader tells
		// the requests of different users apart.
		NetRequestUtils.getWithUserHeader("http://api.shop-service.example/api/user/rebate",
				listener, errorListener);
	}
}
