/*
 * Checks the helpers that shop lists rely on: distance text per shop, the three CompareList
 * orders, food-category lookup, and ParseJsonUtil's mapping of JSON into beans and nuomi shops.
 * The JSON here uses unquoted keys and values, which org.json parses leniently.
 */
package com.lorletia.zeaken.utils;

import static org.junit.Assert.*;

import com.baidu.mapapi.model.LatLng;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.*;
import com.lorletia.zeaken.xian.AppTest;

import java.util.List;
import java.util.stream.Collectors;

import org.json.*;
import org.junit.Test;

/** The rules the shop lists rest on: CompareList's orders, distances and ParseJsonUtil. */
public class StringUtilsTest extends AppTest {

	@Test
	public void compareListOrdersAndDistances() throws Exception {
		// Shop b has no coordinates. Shop a sits exactly at the reference point, and c is 843 m
		// from it.
		List<ShopBean> shops = ParseJsonUtil.getInstance(ShopBean.class, new JSONArray("[{_id:a,sales:5,latitude:34.2658,"
				+ "longitude:108.9541},{_id:b,sales:9,rate:4.8},{_id:c,sales:1,rate:4.5,latitude:34.261,longitude:108.947}]"));
		// Sets each shop's distance text from the given point; a is 0.0.
		StringUtils.getDistanceShops(shops, new LatLng(34.2658, 108.9541));
		// b's distance is set to "" so the nearest-first order must put it last.
		shops.get(1).setDistance("");
		// km truncated to one decimal: 843 m is 0.8
		assertEquals("0.0 0.8", shops.get(0).getDistance() + " " + shops.get(2).getDistance());
		// A null first argument gives "" instead of a distance.
		assertEquals("", StringUtils.getDistance(null, 34.2, 108.9));
		// 1 best sellers, 2 best rated (unrated last), 3 nearest (no distance last)
		for (String order : new String[] { "1bac", "2bca", "3acb" }) {
			// Subtracting '0' turns the leading digit into the CompareList mode. For "1bac", mode
			// 1 sorts by sales 9, 5, 1, so the expected order is b, a, c.
			shops.sort(new CompareList(order.charAt(0) - '0'));
			assertEquals(order.substring(1), shops.stream().map(ShopBean::get_id).collect(Collectors.joining()));
		}
	}

	@Test
	public void parseJsonIntoBeans() throws Exception {
		List<Categories> cats = ParseJsonUtil.getInstance(Categories.class,
				new JSONArray("[{id:1,t:[{s_id:'321'}]},{id:2,t:null},{id:3,name:美食,t:[{s_id:'962',s_name:火锅}]}]"));
		// A null t stays null, and a nested t list is parsed into beans.
		assertEquals("1 null 火锅", cats.get(0).getId() + " " + cats.get(1).getT() + " " + cats.get(2).getT().get(0).getS_name());
		// food is a subcategory of the third category
		assertTrue(StringUtils.isFoodCate("962", cats));
		// 321 lies under a category that is not food. An empty id or a null category list gives
		// false without throwing.
		assertFalse(StringUtils.isFoodCate("321", cats) || StringUtils.isFoodCate("", cats) || StringUtils.isFoodCate("962", null));
		// The topimgs array becomes an array of length 2, the int rate 4 becomes 4.0, and a JSON
		// null stays null.
		ShopBean s = ParseJsonUtil.getInstance(ShopBean.class, new JSONObject("{_id:s1,topimgs:[x,y],rate:4,rebate_point:null}"));
		assertEquals("s1 2 4.0 null", s.get_id() + " " + s.getTopimgs().length + " " + s.getRate() + " " + s.getRebate_point());
		// nuomi shops: metres to km, the first image is the logo
		List<ShopBean> n = ParseJsonUtil.getInstance().parseShop(
				new JSONObject("{shops:[{shop_id:n1,distance:1289,score:null,images:[x,y]},{shop_id:n2}]}"));
		// 1289 m becomes "1.2" km, truncated. A null score gives a null rate. A shop with no
		// distance gets "" and one with no images gets null topimgs.
		assertEquals("n1 1.2 null x 2 n2  null", n.get(0).get_id() + " " + n.get(0).getDistance() + " " + n.get(0).getRate() + " "
				+ n.get(0).getLogo() + " " + n.get(0).getTopimgs().length + " " + n.get(1).get_id() + " " + n.get(1).getDistance() + " " + n.get(1).getTopimgs());
	}
}
