/*
 * Drives the signed-in account's coupon, collection, order and group-buy screens against the test
 * backend, checking which rows each tab shows once its list has loaded. tap and click are the
 * shared moves: tap clicks a list row and hands back the intent it started, and click switches a
 * tab and waits for a text that only that tab shows. Intents taken from one screen are opened
 * later as the next screen. One test edits the backend's data before the detail screen reads it.
 */
package com.view.mine.consume_history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.PushReceiver;
import com.lorletia.zeaken.xian.R;
import com.lorletia.zeaken.xian.ShopDetailActivity;
import com.view.home.purchase.PayCheckActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

public class HistoryTest extends AppTest {
	@Before
	public void signInUser() {
		// Runs before every test, so each one starts signed in as PHONE.
		signIn(PHONE);
	}

	/** Taps a row of a list and answers the screen it starts. */
	static Intent tap(Activity a, int list, int row) {
		ListView lv = (ListView) a.findViewById(list);
		// getChildAt counts only laid-out children, so the row must be on screen; the row number
		// is passed as both position and id.
		lv.performItemClick(lv.getChildAt(row), row, row);
		// The shadow hands out each started intent once, so a second call gives the next intent or
		// null.
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(Activity a, int id, String shows) {
		a.findViewById(id).performClick();
		// Waiting for a text from the new tab is what tells that its load has finished, so the
		// asserts that follow see that tab's rows.
		waitFor(() -> texts(a).contains(shows));
	}

	@Test
	public void couponsValidAndInvalidTabs() {
		// a coupon push lights the dot; opening the coupons puts it out
		new PushReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"tag\":1}"));
		assertEquals(true, SharedPreferencesUtils.getParam(app(), "isCoupon", false));
		MyCouponActivity a = open(MyCouponActivity.class);
		// Only the screen's opening happened between the two reads, so opening it is what clears
		// the flag.
		assertEquals(false, SharedPreferencesUtils.getParam(app(), "isCoupon", true));
		waitFor(() -> texts(a).contains("长安火锅城"));
		assertTrue(texts(a).contains("满50元可用") && texts(a).contains("剩余"));
		assertFalse(texts(a).contains("蜀香川菜馆") || texts(a).contains("回民街烤鱼"));
		// used (uc002) and expired (uc003) both count as invalid
		click(a, R.id.invalidcoupon_tv, "回民街烤鱼");
		assertTrue(texts(a).contains("蜀香川菜馆") && !texts(a).contains("长安火锅城"));
		click(a, R.id.validcoupon_tv, "长安火锅城");
		// none at all: the loading ends too
		signIn("13800000001");
		MyCouponActivity none = open(MyCouponActivity.class);
		waitFor(() -> none.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
	}

	@Test
	public void collectionSetMealsAndShops() {
		MyCollectionActivity a = open(MyCollectionActivity.class);
		waitFor(() -> texts(a).contains("浪漫双人牛排"));
		click(a, R.id.business_ll, "蜀香川菜馆");
		assertFalse(texts(a).contains("浪漫双人牛排"));
		// On the shops tab the first row is s002, and its intent carries that id for the detail
		// screen.
		Intent i = tap(a, R.id.mycollect_lv, 0);
		assertEquals("s002", i.getStringExtra("shopId"));
		ShopDetailActivity d = open(ShopDetailActivity.class, i);
		waitFor(() -> texts(d).contains("东大街88号"));
		click(a, R.id.buygroup_ll, "浪漫双人牛排");
	}

	@Test
	public void ordersTabsDetailPayAndReview() throws JSONException {
		MyOrderActivity a = open(MyOrderActivity.class);
		waitFor(() -> texts(a).contains("蜀香川菜馆"));
		// unpaid: o002 only, the unused group buy o003 (长安火锅城) is left out
		assertFalse(texts(a).contains("长安火锅城"));
		// The unpaid row's intent is taken now and opened only at the end, after the paid tab has
		// replaced the list.
		Intent unpaid = tap(a, R.id.ordershop_lv, 0);
		click(a, R.id.already_pay_tv, "回民街烤鱼");
		assertTrue(texts(a).contains("长安火锅城") && !texts(a).contains("钟楼西餐厅"));
		Intent paid = tap(a, R.id.ordershop_lv, 0);

		// type 1: the items and their total (an item without a price adds nothing); paid, so it offers a review
		JSONObject db = ReflectionHelpers.getStaticField(BackendServer.class, "db");
		db.getJSONArray("orders").getJSONObject(0).getJSONArray("items").put(new JSONObject().put("name", "赠品"));
		OrderDetailActivity d = open(OrderDetailActivity.class, paid);
		waitFor(() -> texts(d).contains("商品总价: 120.00元"));
		assertTrue(texts(d).contains("订单详情") && texts(d).contains("商品数量: 4份") && texts(d).contains("精品肥牛"));
		d.findViewById(R.id.orderpay_btn).performClick();
		OrderEvaluateActivity e = open(OrderEvaluateActivity.class, shadowOf(d).getNextStartedActivity());
		// An empty comment is refused with a dialog shown at once, so no wait is needed.
		e.findViewById(R.id.commit_btn).performClick();
		assertTrue(dialogText().contains("请输入评价内容"));
		((EditText) e.findViewById(R.id.comment_et)).setText("锅底很香");
		e.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> dialogText().contains("评价成功"));

		// another type: the shop and amount; unpaid, so it opens the payment
		OrderDetailActivity u = open(OrderDetailActivity.class, unpaid);
		assertTrue(texts(u).contains("消费店铺:  蜀香川菜馆") && texts(u).contains("消费金额:  60元"));
		u.findViewById(R.id.orderpay_btn).performClick();
		Intent pay = shadowOf(u).getNextStartedActivity();
		assertEquals(PayCheckActivity.class.getName(), pay.getComponent().getClassName());
		// The payment screen gets the order as a ShoppingCart under the "map" extra, with order id
		// o002.
		assertEquals("o002", ((ShoppingCart) pay.getSerializableExtra("map")).getOrderId());
	}

	@Test
	public void groupBuysTabsAndCode() {
		MyGroupbuyingActivity a = open(MyGroupbuyingActivity.class);
		waitFor(() -> texts(a).contains("长安火锅城"));
		assertFalse(texts(a).contains("钟楼西餐厅"));
		click(a, R.id.already_use_tv, "钟楼西餐厅");
		assertFalse(texts(a).contains("长安火锅城"));
		// The first row of the used tab is o004, whose detail shows its code and the used state.
		SetmealDetailActivity d = open(SetmealDetailActivity.class, tap(a, R.id.setmeal_lv, 0));
		assertTrue(texts(d).contains("团购码:  90412266") && texts(d).contains("订单号:  o004")
				&& texts(d).contains("已使用"));
	}
}
