/*
 * Tests ordering from a shop menu, jumping between menu categories, the dish detail screen, and
 * paying at the shop with a table code. find walks the view tree depth-first for a TextView with
 * exact text; tap climbs from that text to the first ancestor holding a given id, which is how a
 * button in a list row is reached. click and next let the UI settle or wait for the started
 * intent, and the cart travels between screens as the "map" extra.
 */
package com.view.home.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.R;
import com.view.home.food_etc.FoodInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class OrderingTest extends AppTest {
	/** The TextView showing exactly this text, or null. */
	static TextView find(View v, String text) {
		// Exact match on the whole text, so a row showing the text plus more is not found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		// Children are searched in order and the first match wins, so a text shown twice resolves
		// to the earlier view.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Clicks the view of this id in the list row showing the text. */
	static void tap(Activity a, String row, int id) {
		View v = find(a.getWindow().getDecorView(), row);
		// Climbs until an ancestor contains the id, so the button found is the one in the same row
		// as the text.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		v.findViewById(id).performClick();
		// The 100 ms settle lets work posted by the click run before the test reads the screen.
		settle(100);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle(100);
	}

	/** The next screen the activity starts, waiting for it. */
	public static Intent next(Activity a) {
		// The array lets the lambda store the intent it polled; the wait ends on the first
		// non-null intent, which is then consumed.
		Intent[] in = new Intent[1];
		waitFor(() -> (in[0] = shadowOf(a).getNextStartedActivity()) != null);
		return in[0];
	}

	static ShoppingCart cart(Intent in) {
		return (ShoppingCart) in.getSerializableExtra("map");
	}

	static DishChooseActivity menu() {
		DishChooseActivity a = open(DishChooseActivity.class, new Intent(app(), DishChooseActivity.class)
				.putExtra("shopId", "s001").putExtra("shopName", "长安火锅城"));
		// Returns once the first dish is shown, so callers start with the menu loaded.
		waitFor(() -> texts(a).contains("麻辣锅底"));
		return a;
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void orderDishes() {
		signIn(PHONE);
		DishChooseActivity a = menu();
		assertTrue(texts(a).contains("锅底\n涮菜\n锅底\n麻辣锅底\n已售210\n￥38\n"));
		click(a, R.id.iv_place_order);
		// Ordering with an empty cart is refused with a dialog.
		assertTrue(dialogText().contains("请选择商品"));
		tap(a, "麻辣锅底", R.id.food_add_tv);
		tap(a, "麻辣锅底", R.id.food_add_tv);
		tap(a, "精品肥牛", R.id.food_add_tv);
		// Two pots at 38 and one beef at 42 give a badge of 3 and 118.00.
		assertTrue(texts(a).contains("\n3\n￥118.00\n")); // badge and total
		tap(a, "麻辣锅底", R.id.food_subtract_tv);
		// Removing one pot leaves 2 items and 38 + 42 = 80.00.
		assertTrue(texts(a).contains("\n2\n￥80.00\n"));
		click(a, R.id.iv_place_order);
		ConfirmOrderActivity c = open(ConfirmOrderActivity.class, next(a));
		assertEquals("确认订单\n长安火锅城\n精品肥牛\nx1\n￥42\n麻辣锅底\nx1\n￥38\n共2份\n￥80.00\n提交订单\n", texts(c));
		click(c, R.id.btn_submit_order);
		Intent in = next(c);
		// Submitting creates the order at the backend, so the cart passed on now holds an order
		// id.
		assertNotNull(cart(in).getOrderId());
		PayCheckActivity p = open(PayCheckActivity.class, in);
		assertTrue(texts(p).contains("长安火锅城\n订单金额（元）\n80.0\n"));
	}

	@Test
	public void categoriesAndDishDetail() {
		DishChooseActivity a = menu();
		ListView sorts = a.findViewById(R.id.lv_foodsort), food = a.findViewById(R.id.lv_food);
		// Choosing category 1 scrolls the dish list to that category's header, at position 3.
		sorts.performItemClick(sorts.getChildAt(1), 1, 1);
		settle(200);
		assertEquals(3, food.getFirstVisiblePosition()); // the header of 涮菜
		// the chosen category has the selector, the others plain whitesmoke
		assertFalse(sorts.getChildAt(1).getBackground() instanceof ColorDrawable);
		// Scrolling the dishes back moves the highlight to category 0, the reverse direction of
		// the link.
		food.setSelection(0); // scrolled back to 锅底
		settle(200);
		assertFalse(sorts.getChildAt(0).getBackground() instanceof ColorDrawable);
		assertTrue(sorts.getChildAt(1).getBackground() instanceof ColorDrawable);

		// Position 1 is the first dish below its header.
		food.performItemClick(food.getChildAt(1), 1, 0);
		Intent in = next(a);
		FoodInfoActivity f = open(FoodInfoActivity.class, in);
		assertTrue(texts(f).contains("麻辣锅底\n￥\n38\n已售\n210\n0\n"));
		click(f, R.id.iv_add);
		click(f, R.id.iv_add);
		// Two adds and one subtract leave 1.
		click(f, R.id.iv_subtract);
		assertEquals("1", ((TextView) f.findViewById(R.id.tv_update_amount)).getText().toString());
		f.onBackPressed();
		// Going back sets the detail screen's result, and passing it to the menu updates the cart
		// to one pot at 38.00.
		shadowOf(a).receiveResult(in, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		settle(100);
		assertTrue(texts(a).contains("\n1\n￥38.00\n"));
		click(a, R.id.iv_place_order);
		ShoppingCart cart = cart(next(a));
		assertEquals("38.00", cart.getTotalPrice());
		// The cart keeps total price and count as strings.
		assertEquals("1", cart.getTotalNum());
		// left while the menu loads (the answer held back till then) and come back to, it still shows the menu
		VolleyRequestQueueManager.requestQueue.stop();
		ActivityController<DishChooseActivity> left = Robolectric.buildActivity(DishChooseActivity.class, a.getIntent()).setup().pause().stop();
		VolleyRequestQueueManager.requestQueue.start();
		DishChooseActivity back = left.restart().resume().get();
		waitFor(() -> texts(back).contains("麻辣锅底"));
	}

	@Test
	public void payAtShop() {
		signIn(PHONE);
		ShopBean shop = new ShopBean();
		shop.set_id("s001");
		GotoShopPayActivity g = open(GotoShopPayActivity.class,
				new Intent(app(), GotoShopPayActivity.class).putExtra("gotoShopPayShop", shop));
		EditText code = g.findViewById(R.id.et_tableNum), amount = g.findViewById(R.id.et_consume);
		// Each row is table code, amount and the dialog text expected; the empty code is checked
		// before the amount.
		String[][] refused = { { "", "55", "识别码不能为空" }, { "8", "abc", "消费金额必须为数字" }, { "8", "", "消费金额必须为数字" } };
		for (String[] r : refused) {
			code.setText(r[0]);
			amount.setText(r[1]);
			click(g, R.id.btn_paynow);
			// The expected text is also the failure message, naming which case failed.
			assertTrue(r[2], dialogText().contains(r[2]));
		}
		// The code is still "8" from the last refused row, so only the amount is set.
		amount.setText("55");
		click(g, R.id.btn_paynow);
		waitFor(() -> dialogText().contains("提交成功"));
		// The success dialog's button leads on to the order info screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_button).performClick();
		GotoShopPayOrderInfoActivity info = open(GotoShopPayOrderInfoActivity.class, next(g));
		assertTrue(texts(info).contains("店铺名称\n长安火锅城\n消费金额\n55元\n桌号\n8号\n"));
		click(info, R.id.btn_payNow);
		ShoppingCart cart = cart(next(info));
		assertNotNull(cart.getOrderId());
		// The cart carries the shop id, the shop name and the amount typed.
		assertEquals("s001 长安火锅城 55", cart.getShopId() + " " + cart.getShopName() + " " + cart.getTotalPrice());
	}
}
