/*
 * Builds the order string handed to the payment SDK and signs it. getOrderInfo joins fixed
 * merchant fields and the order's own values as key="value" pairs separated by &. sign returns a
 * Base64 SHA1withRSA signature of that string, and getSignType supplies the matching sign_type
 * pair to append with it.
 */
package com.view.home.purchase;

import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * 支付宝订单信息和签名
 */
public class AliPay {
	// 商户PID
	private static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	private static final String SELLER = "YOUR_SELLER_ID";
	// 服务器异步通知页面
	private static final String NOTIFY_URL = "http://api.shop-service.example/api/payback/payState";

	/**
	 * 创建订单信息，用户名和店铺id放在公用回传参数里
	 */
	public String getOrderInfo(String subject, String body, String price,
			String orderId, String userName, String shopId) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		// Both values share one quoted field joined by a comma, e.g. user "u1" and shop "42" give
		// extra_common_param="u1,42", so a comma inside either value changes how the pair splits.
		orderInfo += "&extra_common_param=" + "\"" + userName + "," + shopId + "\"";
		return orderInfo;
	}

	/**
	 * 对订单信息进行RSA签名
	 */
	public String sign(String content) {
		try {
			// 商户私钥不随应用发布，这里每次用新生成的密钥签名
			PrivateKey priKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line so it can sit inside the order string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, such as an unknown algorithm or encoding, is logged and the method
		// returns null, so callers must check for it.
		return null;
	}

	/**
	 * 签名方式
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
