/*
 * Tests the payment screen: choosing a method, paying with rebate and coupons, their refusal
 * rules, the WeChat amount in fen and buying a set meal. payCheck opens the screen for a cart and
 * waits for a given loaded text; order builds a cart by hand. The payment SDK classes are switched
 * to a paid outcome before paying, and paid results are checked by reopening the screen and
 * reading the new rebate or coupon count.
 */
package com.view.home.purchase;

import static com.view.home.purchase.OrderingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.bean.FavorableBean;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.view.home.food_etc.ShopFavorableDetailActivity;
import com.view.mine.consume_history.MyGroupbuyingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {
	/** The payment screen for the cart, once it shows the user's rebate and the coupons. */
	static PayCheckActivity payCheck(ShoppingCart cart, String loaded) {
		PayCheckActivity p = open(PayCheckActivity.class, new Intent(app(), PayCheckActivity.class).putExtra("map", cart));
		// The wait text chooses which backend answer must be in before the test goes on.
		waitFor(() -> texts(p).contains(loaded));
		return p;
	}

	static ShoppingCart order(String orderId, String shopId, String price, String type) {
		ShoppingCart c = new ShoppingCart();
		c.setOrderId(orderId);
		c.setShopId(shopId);
		// The shop id doubles as the name, since only the id matters to the backend calls.
		c.setShopName(shopId);
		c.setTotalPrice(price);
		c.setType(type);
		return c;
	}

	/** Types the rebate and ticks 使用返利. */
	static void rebate(PayCheckActivity p, String amount) {
		((EditText) p.findViewById(R.id.et_use_rebate)).setText(amount);
		// The amount must be typed first, since ticking the box is what checks and applies it.
		click(p, R.id.cb_select_rebate_price);
	}

	/** Picks the first coupon on SelectCouponActivity. */
	static void coupon(PayCheckActivity p) {
		click(p, R.id.iv_arrows_right_use_coupon);
		Intent in = next(p);
		SelectCouponActivity s = open(SelectCouponActivity.class, in);
		ListView lv = s.findViewById(R.id.lv_select_coupon);
		// The coupon list's click sets the result that the next line hands back to the payment
		// screen.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(p).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		settle(100);
	}

	public static void payPaid(PayCheckActivity p) {
		PayTask.setPaidForTest(true);
		click(p, R.id.pay_check);
		// Paying finishes the screen, and the toast then reports success.
		waitFor(p::isFinishing);
		assertEquals("支付成功", toast());
	}

	@Test
	public void payMethods() {
		signIn(PHONE);
		ShoppingCart order = order("o002", "s002", "60", null); // unpaid pay-at-shop order
		PayCheckActivity p = payCheck(order, "账户返利（元）\n50.0");
		// Paying with no method ticked is refused with a dialog.
		click(p, R.id.pay_check);
		assertTrue(dialogText().contains("请选择一种支付方式"));
		for (int box : new int[] { R.id.cb_select_weix, R.id.cb_select_ali }) {
			// Reset so the wait below sees this round's toast, not the previous one.
			ShadowToast.reset();
			click(p, box);
			click(p, R.id.pay_check);
			waitFor(() -> "支付失败".equals(toast()));
		}
		// Ticking Alipay clears the WeChat box, so only one method stays chosen.
		assertFalse(((CheckBox) p.findViewById(R.id.cb_select_weix)).isChecked());
		payPaid(p);
		// reported: the order is paid and the shop's rebate credited (60 x 0.08)
		payCheck(order, "账户返利（元）\n54.8");
	}

	@Test
	public void weChatPaysTheAmountInFen() {
		signIn(PHONE);
		PayCheckActivity p = payCheck(order("o002", "s002", "60", null), "账户返利（元）\n50.0");
		rebate(p, "19.2");
		click(p, R.id.cb_select_weix);
		// 40.8 to pay: the backend takes 4080 fen, not 4079
		WXAPIFactory.setPaidForTest(true);
		click(p, R.id.pay_check);
		waitFor(() -> "支付成功".equals(toast()));
	}

	/** The rows of 我的团购's unused tab. */
	private static int unusedGroupBuys() {
		MyGroupbuyingActivity g = open(MyGroupbuyingActivity.class);
		ListView lv = g.findViewById(R.id.setmeal_lv);
		// Waits for at least one row, so the count is read after the list loads.
		waitFor(() -> lv.getCount() > 0);
		return lv.getCount();
	}

	@Test
	public void rebateAndCouponRules() {
		signIn(PHONE);
		// the checks run on the screen, before any order call
		PayCheckActivity p = payCheck(order(null, "s001", "55", "1"), "可用优惠券（张）：\n1");
		waitFor(() -> texts(p).contains("可用返利（元）\n49.99"));
		// Each pair is a rebate input and its refusal text; after each, nothing is deducted and
		// 55.0 is still due.
		String[][] refused = { { "", "请输入抵现金额" }, { "4a", "不可包含字母或特殊字符" }, { "50", "抵现金额大于可使用返利金额" },
				{ "0", "抵现金额必须大于0" } };
		for (String[] r : refused) {
			rebate(p, r[0]);
			assertTrue(r[1], dialogText().contains(r[1]));
			assertTrue(texts(p).contains("返利抵扣（元）\n0.0\n还需支付（元）\n55.0"));
		}
		rebate(p, "48");
		// 55 - 48 leaves 7.0 to pay.
		assertTrue(texts(p).contains("返利抵扣（元）\n48.0\n还需支付（元）\n7.0"));
		// the 10 coupon exceeds the 7 left: the 3 of change go back to the rebate
		coupon(p);
		assertTrue(texts(p).contains("优惠券抵扣（元）\n10.0"));
		// Coupon 10 over the 7 due moves 3 back, so rebate drops from 48 to 45 and nothing is left
		// to pay.
		assertTrue(texts(p).contains("返利抵扣（元）\n45.0\n还需支付（元）\n0.0"));
		click(p, R.id.pay_check);
		// Paying everything with rebate and coupon alone is refused.
		assertTrue(dialogText().contains("返利金额不可以抵现全部金额"));
		rebate(p, "46");
		assertTrue(dialogText().contains("抵现金额大于应支付金额"));
		// 46 exceeds the 45 due after the coupon, so the rebate is refused and the full 45.0 stays
		// due.
		assertTrue(texts(p).contains("还需支付（元）\n45.0"));
	}

	@Test
	public void setMealWithCouponAndRebate() {
		signIn(PHONE);
		FavorableBean meal = new FavorableBean();
		meal.set_id("m001");
		meal.setName("双人火锅套餐");
		meal.setPrice("128");
		ShopFavorableDetailActivity d = open(ShopFavorableDetailActivity.class,
				new Intent(app(), ShopFavorableDetailActivity.class).putExtra("favorable", meal));
		click(d, R.id.btn_buy);
		Intent in = next(d);
		ShoppingCart order = cart(in);
		// Buying a meal makes a type 3 cart for its shop at the meal price.
		assertEquals("3 s001 长安火锅城 128", order.getType() + " " + order.getShopId() + " " + order.getShopName() + " "
				+ order.getTotalPrice());
		// unpaid, it is no voucher yet
		assertEquals(1, unusedGroupBuys());
		PayCheckActivity p = open(PayCheckActivity.class, in);
		waitFor(() -> texts(p).contains("可用优惠券（张）：\n1") && texts(p).contains("账户返利（元）\n50.0"));
		coupon(p);
		rebate(p, "5");
		click(p, R.id.cb_select_ali);
		// 128 - 10 coupon - 5 rebate = 113.
		assertTrue(texts(p).contains("还需支付（元）\n113.0"));
		payPaid(p);
		// reported to payStateSetmeal with pay_type 4: coupon spent, rebate 50 - 5 + 113 x 0.1
		payCheck(order, "可用优惠券（张）：\n0");
		payCheck(order, "账户返利（元）\n56.3");
		// Once paid, the meal becomes a second unused voucher.
		assertEquals(2, unusedGroupBuys());
	}
}
