/*
 * Runs a WeChat payment for one order. pay posts the order id, amount and description to the
 * server. The data object of a successful reply supplies the prepay fields, which sendPayReq
 * copies into a PayReq and sends through an IWXAPI registered with the returned app id. Every
 * failure shows the same toast: a server refusal, bad JSON or a network error.
 */
package com.view.home.purchase;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：先向服务器取预支付单，再调起微信，按微信的回复提示结果
 */
public class WeiXinPay {
	/**
	 * Serves as the context for toasts and the SDK; its current Intent is what handleIntent
	 * inspects.
	 */
	private Activity activity;
	private String price;// 金额，单位为分
	private String name;
	private String orderId;

	public WeiXinPay(Activity activity, String price, String name, String orderId) {
		this.activity = activity;
		this.price = price;
		this.name = name;
		this.orderId = orderId;
	}

	public void pay() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		// Sent unchanged as total_fee, so callers must pass the amount already in fen.
		map.put("total_fee", price);
		map.put("body", name);
		NetRequestUtils.postWithUserHeader("https://api.shop-service.example/api/payback/wxpay", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								sendPayReq(obj.getJSONObject("data"));
							} else {
								Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void sendPayReq(JSONObject data) throws JSONException {
		PayReq req = new PayReq();
		// All seven fields must be present. A missing one throws JSONException, which pay turns
		// into the failure toast.
		req.appId = data.getString("appid");
		req.partnerId = data.getString("partnerid");
		req.prepayId = data.getString("prepayid");
		req.packageValue = data.getString("package");
		req.nonceStr = data.getString("noncestr");
		req.timeStamp = data.getString("timestamp");
		req.sign = data.getString("sign");
		// The API object is created with the app id taken from the server reply.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
		api.registerApp(req.appId);
		api.sendReq(req);
		// 微信的支付结果
		api.handleIntent(activity.getIntent(), new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp resp) {
				// errCode 0 means success; any other code shows the failure toast.
				if (resp.errCode == 0) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
