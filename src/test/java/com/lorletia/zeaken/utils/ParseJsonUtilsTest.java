/*
 * Checks ParseJsonUtils on hand-written server answers. The tests run under Robolectric so that
 * org.json is a working implementation. Each test covers a normal answer, the type mismatches the
 * parser tolerates, and failing answers that must give null or an empty result instead of
 * throwing.
 */
package com.lorletia.zeaken.utils;

import static org.junit.Assert.*;

import com.lorletia.zeaken.bean.UserBean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonUtilsTest {
	@Test
	public void user() {
		// The age string "28" becomes int 28, and a JSON null sex stays null rather than the text
		// "null".
		UserBean u = ParseJsonUtils.parseUserObj("{\"success\":true,\"data\":{\"_id\":\"u1\",\"username\":\"138\",\"age\":\"28\",\"sex\":null}}");
		assertEquals("138", u.getUsername());
		assertEquals(28, u.getAge());
		assertNull(u.getSex());
		// An answer with success false and text that is not JSON both give null.
		assertNull(ParseJsonUtils.parseUserObj("{\"success\":false}"));
		assertNull(ParseJsonUtils.parseUserObj("not json"));
	}

	@Test
	public void orderList() {
		// Numbers and strings alike come back as strings: state 1 becomes "1", type 2 becomes "2",
		// and _id 5 becomes "5".
		List<Map<String, String>> l = ParseJsonUtils.getOrderListjson("{\"success\":true,\"data\":[{\"_id\":\"o1\",\"state\":1,\"type\":\"3\","
				+ "\"randcode\":\"42\"},{\"_id\":\"o2\",\"state\":\"0\",\"type\":2},{\"_id\":5}]}");
		assertEquals(3, l.size());
		assertEquals("1", l.get(0).get("state"));
		assertEquals("0", l.get(1).get("state"));
		assertEquals("2", l.get(1).get("type"));
		assertEquals("5", l.get(2).get("_id"));
		assertNull(l.get(1).get("randcode"));
		// every row holds all nine keys
		assertEquals(9, l.get(0).size());
		assertTrue(l.get(0).containsKey("price") && l.get(0).get("price") == null);
		// success false ignores the data array, and an empty string gives an empty list.
		assertTrue(ParseJsonUtils.getOrderListjson("{\"success\":false,\"data\":[{}]}").isEmpty());
		assertTrue(ParseJsonUtils.getOrderListjson("").isEmpty());
	}

	@Test
	public void coupon() {
		// Nested $id objects are flattened: couponid.storeid.$id becomes storeid and
		// couponid._id.$id becomes coupon_id.
		Map<String, String> m = ParseJsonUtils.getCouponList("{\"storename\":\"店\",\"tag\":1,\"couponid\":{\"price\":\"10\",\"total\":\"50\","
				+ "\"storeid\":{\"$id\":\"s1\"},\"_id\":{\"$id\":\"c1\"}}}").get(0);
		assertEquals("店", m.get("storename"));
		assertEquals("1", m.get("tag"));
		assertEquals("s1", m.get("storeid"));
		assertEquals("c1", m.get("coupon_id"));
		assertEquals("50", m.get("total"));
		// "{}" still gives one map, which is empty.
		assertTrue(ParseJsonUtils.getCouponList("{}").get(0).isEmpty());
		// a store id without "$id" leaves nothing
		assertTrue(ParseJsonUtils.getCouponList("{\"couponid\":{\"storeid\":{}}}").isEmpty());
	}

	@Test
	public void setMeals() throws Exception {
		// The second order's state "x" stops the parsing, so o3 is never reached and only o1
		// remains.
		List<Map<String, String>> l = ParseJsonUtils.getSetMealList(new JSONObject("{\"success\":true,\"data\":{\"order\":["
				+ "{\"_id\":\"o1\",\"state\":1,\"randcode\":\"42\",\"desk\":null},{\"state\":\"x\"},{\"_id\":\"o3\"}]}}"));
		// absent or null fields are left out; a state that is no number ends the parsing
		assertEquals(1, l.size());
		assertEquals("1", l.get(0).get("state"));
		assertEquals("42", l.get(0).get("randcode"));
		assertFalse(l.get(0).containsKey("desk"));
		assertTrue(ParseJsonUtils.getSetMealList(new JSONObject("{\"success\":false}")).isEmpty());
	}
}
