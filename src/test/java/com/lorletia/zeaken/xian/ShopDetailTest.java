/*
 * Drives ShopDetailActivity with BackendServer's shops: it opens a shop from a category list, then
 * checks the texts and stars shown and the screens its buttons start. It also covers favourites,
 * the shortcut, caching of nuomi shops, and loading across pause, restart and network failure.
 * category, ids, list and next come statically from HomeShopsTest. Each screen is opened from the
 * intent the previous one started, so the extras passed along are tested too.
 */
package com.lorletia.zeaken.xian;

import static org.junit.Assert.*;
import static com.view.home.food_etc.HomeShopsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.lorletia.zeaken.base.JsonCacheUtil;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.view.home.food_etc.*;
import com.view.home.purchase.*;
import com.view.mine.consume_history.MyCollectionActivity;
import com.view.mine.person_info.LoginActivity;
import com.view.nearby.RouteActivity;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The shop detail page of an agent shop and of a nuomi shop, its favourite and its actions. */
public class ShopDetailTest extends AppTest {

	/** Opens the shop from its row in the category's list, as a user does. */
	private static ShopDetailActivity detail(int category, int shops, String id) {
		// The row is the id's index in the comma-separated id list plus one: s001 at index 0 is
		// clicked at position 1. An absent id gives -1, so row 0.
		CotegoryShopActivity c = category(category, shops);
		int row = List.of(ids(c).split(",")).indexOf(id) + 1;
		list(c).performItemClick(null, row, row);
		return open(ShopDetailActivity.class, next(c));
	}

	/**
	 * Returns the class name of the screen that the click started.
	 */
	private static String opened(ShopDetailActivity a, int button) {
		a.findViewById(button).performClick();
		return next(a).getComponent().getClassName();
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so images can be compared
	 * by resource.
	 */
	private static int res(ShopDetailActivity a, int image) {
		return shadowOf(((ImageView) a.findViewById(image)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Counts how many of the five stars show the lit drawable; ratings 4.5 and 4.6 both light all
	 * five here.
	 */
	private static long lit(ShopDetailActivity a) {
		return IntStream.of(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5)
				.filter(star -> res(a, star) == android.R.drawable.btn_star_big_on).count();
	}

	/**
	 * Waits for 蜀香川菜馆 to show, so the business list has loaded before the name is looked for.
	 */
	private static boolean collected(String name) {
		MyCollectionActivity m = open(MyCollectionActivity.class);
		m.findViewById(R.id.business_ll).performClick();
		waitFor(() -> texts(m).contains("蜀香川菜馆"));
		return texts(m).contains(name);
	}

	@Test
	public void agentShopShowsAndActs() {
		// Category 2 lists 14 shops, and s001 is one of them.
		ShopDetailActivity a = detail(2, 14, "s001");
		waitFor(() -> texts(a).contains("四人火锅套餐"));
		assertTrue(texts(a).contains("长安火锅城\n4.5\n人均消费：暂无\n西安市碑林区南大街12号\n电话：\n029-87210001\n消费返利\n10.0%"));
		assertTrue(texts(a).contains("双人火锅套餐\n锅底一份、肥牛、毛肚、时蔬拼盘\n￥128") && texts(a).contains("在线点餐"));
		assertEquals(5, lit(a));
		a.findViewById(R.id.detailimg2).performClick();
		Intent pictures = next(a);
		// The second picture opens the picture screen with all three URLs, and it shows 2/3.
		assertEquals(3, pictures.getStringArrayExtra("sURL").length);
		assertTrue(texts(open(ShopPictureDetailActivity.class, pictures)).contains("2/3"));
		((ListView) a.findViewById(R.id.mylv_favorable)).performItemClick(null, 1, 1);
		// Position 1 in the offers list opens the second offer, 四人火锅套餐.
		assertTrue(texts(open(ShopFavorableDetailActivity.class, next(a))).contains("四人火锅套餐\n￥228"));
		a.findViewById(R.id.see_routining).performClick();
		// The route page opened from here finds a walk of 0.8 km.
		RouteActivity route = open(RouteActivity.class, next(a));
		waitFor(() -> texts(route).contains("全程约0.8公里"));
		a.findViewById(R.id.telphone_ll).performClick();
		assertEquals("tel:029-87210001", next(a).getDataString());
		// signed out, paying and ordering ask for sign-in
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.btn_gotoShopPay));
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.btn_orderFoodOnLine));
		// left while it loads (the answer held back till then) and come back to, it still shows the shop
		VolleyRequestQueueManager.requestQueue.stop();
		// With the request queue stopped, this page's request is held back while the page is
		// paused and stopped; restarting the queue lets the answer arrive only after that.
		ActivityController<ShopDetailActivity> left = Robolectric.buildActivity(ShopDetailActivity.class, a.getIntent()).setup().pause().stop();
		VolleyRequestQueueManager.requestQueue.start();
		// Restarted and resumed, the page must still show the shop.
		ShopDetailActivity back = left.restart().resume().get();
		waitFor(() -> texts(back).contains("四人火锅套餐"));
		// the network fails: the loading ends and says so
		BackendServer.status = 0;
		ShopDetailActivity down = open(ShopDetailActivity.class, a.getIntent());
		// Once the network fails, the loading animation must hide and the failure toast must
		// appear.
		waitFor(() -> !down.findViewById(R.id.anim_layout).isShown() && "网络异常，加载失败".equals(toast()));
	}

	@Test
	public void orderOnlineOnlyForFood() {
		ShopDetailActivity a = detail(0, 5, "s005");
		waitFor(() -> texts(a).contains("欢唱KTV"));
		// s005 is a KTV in category 0, not a food shop, so online ordering is gone.
		assertEquals(View.GONE, a.findViewById(R.id.btn_orderFoodOnLine).getVisibility());
	}

	@Test
	public void nuomiShopFromServerThenCache() {
		ShopDetailActivity a = detail(2, 14, "n001");
		waitFor(() -> texts(a).contains("西安市碑林区东木头市22号"));
		assertTrue(texts(a).contains("大唐火锅\n4.6\n人均消费：暂无\n西安市碑林区东木头市22号\n电话：\n029-88800001\n生成轻APP"));
		assertEquals(5, lit(a));
		// For a nuomi shop, favourite, rebate, pay, order and offer areas are all hidden.
		for (int id : new int[] { R.id.set_favourite, R.id.rl_return, R.id.rl_gotoshoppay, R.id.btn_orderFoodOnLine, R.id.rl_favorable }) {
			assertFalse(a.findViewById(id).isShown());
		}
		// The answer is cached under the shop id.
		assertTrue(JsonCacheUtil.getInstance().getJson("n001").contains("大唐火锅"));
		// the cached answer shows at once, without a request
		ShopDetailActivity again = open(ShopDetailActivity.class, a.getIntent());
		// No waitFor here: the cached text shows during setup alone.
		assertTrue(texts(again).contains("大唐火锅\n4.6\n人均消费：暂无\n西安市碑林区东木头市22号"));
	}

	@Test
	public void favouriteAddsAndRemoves() {
		ShopDetailActivity a = detail(2, 14, "s001");
		// Signed out, the favourite button sends the user to sign in.
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.set_favourite));
		signIn(PHONE);
		ShopDetailActivity in = open(ShopDetailActivity.class, a.getIntent());
		waitFor(() -> texts(in).contains("四人火锅套餐"));
		settle(300);
		assertFalse(collected("长安火锅城"));
		in.findViewById(R.id.set_favourite).performClick();
		waitFor(() -> dialogText().contains("收藏成功"));
		// shoucang_2 marks a favourite shop and shoucang_1 one that is not.
		assertEquals(R.drawable.shoucang_2, res(in, R.id.set_favourite));
		assertTrue(collected("长安火锅城"));
		ShopDetailActivity back = open(ShopDetailActivity.class, a.getIntent());
		// A newly opened page reads the favourite state again and shows shoucang_2.
		waitFor(() -> res(back, R.id.set_favourite) == R.drawable.shoucang_2);
		back.findViewById(R.id.set_favourite).performClick();
		waitFor(() -> dialogText().contains("取消收藏成功"));
		assertEquals(R.drawable.shoucang_1, res(back, R.id.set_favourite));
		assertFalse(collected("长安火锅城"));
		// signed in, paying and ordering open their screens
		assertEquals(GotoShopPayActivity.class.getName(), opened(back, R.id.btn_gotoShopPay));
		assertEquals(DishChooseActivity.class.getName(), opened(back, R.id.btn_orderFoodOnLine));
	}

	/** Stands in for the launcher: it holds a shortcut for each install broadcast the app sent. */
	public static class Launcher extends SearchRecentSuggestionsProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Gives one row for each INSTALL_SHORTCUT broadcast whose name equals args[0], so after
		 * one broadcast a query for that name finds a shortcut. Only args[0] is read.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (Intent i : shadowOf(app()).getBroadcastIntents()) {
				if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) && args[0].equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
					c.addRow(new Object[] { args[0] });
				}
			}
			return c;
		}
	}

	@Test
	public void shortcutMadeOnce() {
		// Registered under this authority so that the shortcut query made by the page is answered
		// by Launcher.
		Robolectric.setupContentProvider(Launcher.class, "com.android.launcher3.settings");
		ShopDetailActivity a = detail(2, 14, "s001");
		waitFor(() -> texts(a).contains("四人火锅套餐"));
		a.findViewById(R.id.btn_saveicon).performClick();
		assertTrue(dialogText().contains("轻APP已生成"));
		a.findViewById(R.id.btn_saveicon).performClick();
		assertTrue(dialogText().contains("轻APP已存在"));
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The second click reports that the shortcut exists and sends no second broadcast.
		assertEquals(1, sent.size());
		// the shortcut opens the shop, and back from it leads home
		ShopDetailActivity fromLauncher = open(ShopDetailActivity.class, sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		waitFor(() -> texts(fromLauncher).contains("长安火锅城"));
		fromLauncher.onBackPressed();
		// Back from a page opened by the shortcut starts FrameMain.
		assertEquals(FrameMain.class.getName(), next(fromLauncher).getComponent().getClassName());
	}
}
