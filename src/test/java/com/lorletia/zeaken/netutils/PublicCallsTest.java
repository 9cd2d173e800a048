/*
 * Calls public NetDataUtils methods for coupons, comments and QR codes against BackendServer, and
 * checks StringUtils converters. Each helper clears the shared reply slot and starts the
 * asynchronous call. It then uses AppTest.waitFor to run the looper until the callback has filled
 * the slot. The slot is static, so only one call may be in flight at a time. AppTest resets the
 * server before each test, so sign-in and coupon state start fresh in every test.
 */
package com.lorletia.zeaken.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import backend.BackendServer;

/** The public calls no screen makes, as a caller would make them. */
public class PublicCallsTest extends AppTest {

	/**
	 * Holds the latest callback answer as {Boolean, String}; null means no answer yet, and that
	 * null is what the helpers wait on.
	 */
	private static Object[] reply;

	private static final CallbackInterface.CallbackSBResult CALLBACK = new CallbackInterface.CallbackSBResult() {
		@Override
		public void response(Boolean bResult, String sResult) {
			reply = new Object[] { bResult, sResult };
		}
	};

	/**
	 * Joins flag and message into one string, such as "true 领取成功", so one assertEquals checks
	 * both.
	 */
	private static String addCoupon(String code) {
		reply = null;
		NetDataUtils.addCoupon(code, CALLBACK);
		waitFor(() -> reply != null);
		return reply[0] + " " + reply[1];
	}

	/**
	 * The call itself must succeed (reply[0] true); the result is the "success" field parsed from
	 * the body the server returned.
	 */
	private static boolean commitComment(String shopId, String text) throws Exception {
		reply = null;
		NetDataUtils.commitComment(shopId, text, CALLBACK);
		waitFor(() -> reply != null);
		assertEquals(true, reply[0]);
		return new JSONObject((String) reply[1]).getBoolean("success");
	}

	/**
	 * One-element arrays let the anonymous callback write results back; done tells a null bitmap
	 * answer apart from no answer yet.
	 */
	private static Bitmap qrcode(String url) {
		final Bitmap[] got = new Bitmap[1];
		final boolean[] done = new boolean[1];
		NetDataUtils.createQRcode(url, new CallbackInterface.CallbackBitmap() {
			@Override
			public void response(Bitmap bitmap) {
				got[0] = bitmap;
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return got[0];
	}

	@Test
	public void createQRcodeGivesTheCodeAsABitmap() {
		// A valid URL gives a 120 by 120 bitmap whose top-left pixel is white.
		Bitmap code = qrcode("http://api.portal.example/store/s001");
		assertEquals(120, code.getWidth());
		assertEquals(120, code.getHeight());
		assertEquals(Color.WHITE, code.getPixel(0, 0));
		// An empty URL answers with a null bitmap.
		assertNull(qrcode(""));
		// the network fails: null as well
		BackendServer.status = 0;
		assertNull(qrcode("http://api.portal.example/store/s001"));
	}

	@Test
	public void addCouponTakesACodeOnceForTheSignedInUser() {
		// Signed out, the server refuses. Signed in, a code can be taken once, and XA2024 is
		// already held by the seeded user.
		assertEquals("false 请先登录", addCoupon("NEWUSER"));
		signIn(PHONE);
		assertEquals("true 领取成功", addCoupon("NEWUSER"));
		assertEquals("false 已领取过该优惠券", addCoupon("NEWUSER"));
		assertEquals("false 已领取过该优惠券", addCoupon("XA2024"));
		assertEquals("false 优惠码不存在", addCoupon("NOSUCH"));
		assertEquals("true 领取成功", addCoupon("STEAK30"));
	}

	@Test
	public void commitCommentHandsBackTheServersAnswer() throws Exception {
		// Signed out, the answer arrives but success is false. Signed in, an unknown shop or empty
		// text is also refused.
		assertEquals(false, commitComment("s001", "味道很好"));
		signIn(PHONE);
		assertEquals(true, commitComment("s001", "味道很好"));
		assertEquals(false, commitComment("s404", "味道很好"));
		assertEquals(false, commitComment("s001", ""));
	}

	@Test
	public void stringConverters() {
		// A trailing 区 is dropped, but a leading one stays. str2discount turns "100" into 全价 and
		// "85" into 8.5.
		assertEquals("雁塔", StringUtils.strConvert("雁塔区"));
		assertEquals("区政府路", StringUtils.strConvert("区政府路"));
		assertEquals("西安-雁塔区", StringUtils.strConvertCityandDist("西安市", "雁塔区"));
		assertEquals("西安市", StringUtils.strConvertCity("西安"));
		assertEquals("西安", StringUtils.strConvertCityShort("西安市"));
		assertEquals("陕西", StringUtils.strConvertProvinceShort("陕西省"));
		assertEquals("12:30", StringUtils.stringTotime("20160501123000"));
		assertEquals("", StringUtils.stringTotime(null));
		assertEquals("全价", StringUtils.str2discount("100"));
		assertEquals("8.5", StringUtils.str2discount("85"));
	}
}
