/*
 * Robolectric tests that drive the home tab: FrameMain's category grid and city label, a
 * category's shop list, the nearby-shops screen, the district dialog and search. The helpers read
 * the shops under the pull-to-refresh header, check that a list is ordered by a key, tap rows of
 * the latest popup, and fake a pull-up with touch events. Backend failures are made by setting
 * BackendServer.status to 0, and it is set back to 200 before any later step that expects answers.
 * Stopping and restarting the Volley queue holds a response back while an activity is left and
 * then reopened.
 */
package com.view.home.food_etc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.*;
import com.view.home.personal_tailor.*;
import com.view.home.smartlife.*;

import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.stream.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The home tab: categories and tiles, a category's shops, nearby shops and search. */
public class HomeShopsTest extends AppTest {

	/** The main window once the home tab shows its categories and city. */
	public static FrameMain home() {
		FrameMain main = open(FrameMain.class);
		GridView grid = main.findViewById(R.id.category_gv);
		// Returns only once the grid has its four categories and the city label has text, so
		// callers can rely on both the category answer and the location having arrived.
		waitFor(() -> grid.getCount() == 4 && ((TextView) main.findViewById(R.id.city_tv)).length() > 0);
		return main;
	}

	/**
	 * Unlike OrderingTest.next this does not wait; it takes the next recorded start intent, or
	 * null, so each started screen can be read once.
	 */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** A category's shops, opened from the home grid, once its first page shows. */
	public static CotegoryShopActivity category(int position, int shops) {
		FrameMain main = home();
		((GridView) main.findViewById(R.id.category_gv)).performItemClick(null, position, position);
		CotegoryShopActivity c = open(CotegoryShopActivity.class, next(main));
		// The shop count is the caller's expected first-page size, so a wrong filter or a double
		// load shows up as a timeout.
		waitFor(() -> shops(c).size() == shops);
		return c;
	}

	public static ListView list(Activity a) {
		// The nearby screen uses a different list id than the category and search screens; both
		// wrap a ListView.
		return ((PullToRefreshListView) a.findViewById(a instanceof AmbitusRecommendActivity
				? R.id.pull_refresh_list_nearby : R.id.ptrlistview_sorted)).getRefreshableView();
	}

	/** The shops listed below the pull-to-refresh header. */
	public static List<ShopBean> shops(Activity a) {
		ListAdapter l = list(a).getAdapter();
		// Starts at 1 to skip the header row the pull-to-refresh list adds at index 0, so a count
		// of 15 yields 14 shops.
		return IntStream.range(1, l.getCount()).mapToObj(i -> (ShopBean) l.getItem(i)).toList();
	}

	public static String ids(Activity a) {
		return shops(a).stream().map(ShopBean::get_id).collect(Collectors.joining(","));
	}

	private static boolean ordered(List<ShopBean> shops, ToDoubleFunction<ShopBean> key) {
		// Checks non-decreasing pairs, so an empty or one-shop list always passes; callers negate
		// a key to check descending order.
		return IntStream.range(1, shops.size()).allMatch(i -> key.applyAsDouble(shops.get(i - 1)) <= key.applyAsDouble(shops.get(i)));
	}

	/**
	 * Distance arrives as a string and is parsed, so a shop without a numeric distance would throw
	 * here.
	 */
	private static final ToDoubleFunction<ShopBean> NEAR = s -> Double.parseDouble(s.getDistance());

	/** Taps a row of the popup list shown last. */
	private static void pop(int list, int row) {
		((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(list)).performItemClick(null, row, row);
	}

	private static void choose(Activity a, int button, int list, int row) {
		// The button must open its popup first, because pop reads whichever popup window was shown
		// last.
		a.findViewById(button).performClick();
		pop(list, row);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags the list up past its bottom edge and lets go. */
	private static void pull(Activity a) {
		ListView lv = list(a);
		// Pull-up only starts at the bottom edge, so the list is scrolled to its last row and the
		// wait ensures it can scroll no further down.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> !lv.canScrollList(1));
		// Down, two moves and up at 20 ms steps; y goes 300, 220, 140, 140 because Math.min caps
		// the offset at 160, an upward drag that is then released.
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			((View) lv.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, i * 20, moves[i], 100, 300 - Math.min(i, 2) * 80, 0));
		}
	}

	private static boolean loading(Activity a) {
		// Counts as loading while either the animation layout is visible or the list shows its
		// loading text.
		return a.findViewById(R.id.anim_layout).isShown() || texts(a).contains("正在载入");
	}

	@Test
	public void homeOpensCategoriesAndTiles() {
		FrameMain main = home();
		assertTrue(texts(main).contains("西安\n") && texts(main).contains("休闲娱乐\n丽人\n美食\n酒店"));
		((GridView) main.findViewById(R.id.category_gv)).performItemClick(null, 2, 2);
		Intent i = next(main);
		assertEquals(CotegoryShopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("美食", ((Categories) i.getSerializableExtra("category")).getName());
		// the city is the located one
		assertEquals("2,233,西安市", i.getIntExtra("cat_id", -1) + "," + i.getLongExtra("cityId", 0) + "," + i.getStringExtra("netCityName"));
		// Each pair is a tile's view id and the activity class that tile must start.
		Object[][] tiles = { { R.id.search_tv, SearchActivity.class }, { R.id.ambitus_tv, AmbitusRecommendActivity.class },
				{ R.id.weather_tv, WeatherActivity.class }, { R.id.travelline_tv, TravelLineActivtiy.class },
				{ R.id.translation_tv, TranslationOnlineActivity.class }, { R.id.navigation_tv, MobileNavigationActivity.class },
				{ R.id.meijia_tv, MeiJiaActivity.class }, { R.id.tuina_tv, TuinaActivity.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void categoryShopsFilterSortPullAndSearch() {
		CotegoryShopActivity c = category(2, 14);
		// agent and nuomi 美食 shops merged, nearest first
		assertTrue(ids(c).startsWith("s002,n001,n006,s001,s004") && ordered(shops(c), NEAR));
		assertTrue(texts(c).contains("蜀香川菜馆\n4.2分\n已售210\n西安市新城区东大街88号\n0.1km\n返利8%"));
		// Filter row 1 narrows the 14 shops to four, and the filter label takes that row's name.
		choose(c, R.id.filtrate_ll, R.id.lv_rank, 1);
		waitFor(() -> ids(c).equals("n001,s001,n005,n016"));
		assertEquals("火锅", text(c, R.id.filtrate_tv));
		// Row 0 clears the filter, bringing all 14 back.
		choose(c, R.id.filtrate_ll, R.id.lv_rank, 0);
		waitFor(() -> shops(c).size() == 14);
		choose(c, R.id.rank_ll, R.id.lv_rank, 1);
		// Negating sales turns the ascending check into a check that sales fall down the list.
		assertTrue(ordered(shops(c), s -> -s.getSales()));
		choose(c, R.id.rank_ll, R.id.lv_rank, 2);
		assertTrue(ordered(shops(c), s -> -s.getRate()));
		choose(c, R.id.rank_ll, R.id.lv_rank, 0);
		assertTrue(ordered(shops(c), NEAR));
		pull(c);
		// The pull loads the next page, which here adds one shop, 14 to 15.
		waitFor(() -> shops(c).size() == 15);
		assertTrue(ids(c).endsWith("n019,n020"));
		// a failed pull ends its loading row
		BackendServer.status = 0;
		pull(c);
		waitFor(() -> !loading(c));
		BackendServer.status = 200;
		c.findViewById(R.id.search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), next(c).getComponent().getClassName());
		// left while its first page loads (the answer held back till then) and come back to, it still lists the shops
		VolleyRequestQueueManager.requestQueue.stop();
		ActivityController<CotegoryShopActivity> left = Robolectric.buildActivity(CotegoryShopActivity.class, c.getIntent()).setup().pause().stop();
		VolleyRequestQueueManager.requestQueue.start();
		// Restarted and resumed, the screen must still show all 14 shops from the answer that came
		// while it was stopped.
		CotegoryShopActivity back = left.restart().resume().get();
		waitFor(() -> shops(back).size() == 14);
	}

	@Test
	public void nearbyShopsFilterSortAndPull() {
		FrameMain main = home();
		main.findViewById(R.id.ambitus_tv).performClick();
		Intent i = next(main);
		// The nearby screen gets the location as a single longitude,latitude string.
		assertEquals("108.9541,34.2658", i.getStringExtra("nearByLatlng"));
		AmbitusRecommendActivity a = open(AmbitusRecommendActivity.class, i);
		waitFor(() -> shops(a).size() == 18);
		// the 8 agent shops nearest first, then the first 10 nuomi shops nearest first
		assertTrue(ids(a).startsWith("s002,s001") && ids(a).contains("s008,n001,n012"));
		// The two sources are sorted apart, 8 then 10, so only each block is checked for order,
		// not the whole list.
		assertTrue(ordered(shops(a).subList(0, 8), NEAR) && ordered(shops(a).subList(8, 18), NEAR));
		pull(a);
		// A pull adds 8 more shops, 18 to 26.
		waitFor(() -> shops(a).size() == 26);
		// The nearby filter has two levels: row 3 of the first list opens a second list, whose row
		// 1 is then chosen.
		choose(a, R.id.filtrate_ll, R.id.lv_first, 3);
		pop(R.id.lv_second, 1);
		waitFor(() -> ids(a).equals("s001,n001,n005,n016"));
		assertEquals("火锅", text(a, R.id.filtrate_tv));
		choose(a, R.id.rank_ll, R.id.lv_rank, 1);
		// Sorting by sales reorders only the four filtered shops.
		assertEquals("n001,n005,s001,n016", ids(a));
		choose(a, R.id.filtrate_ll, R.id.lv_first, 0);
		waitFor(() -> shops(a).size() == 18);
		// the next page of all shops, not of 火锅
		pull(a);
		waitFor(() -> shops(a).size() == 26);
		// without network the loading ends with a message
		BackendServer.status = 0;
		AmbitusRecommendActivity down = open(AmbitusRecommendActivity.class, i);
		// Both the end of loading and the failure toast must appear on the screen opened while the
		// backend is down.
		waitFor(() -> !loading(down) && "网络错误，附近店铺加载失败".equals(toast()));
	}

	/** Taps the home's city label and picks a district of the list offered. */
	private static void district(FrameMain main, int row) {
		main.findViewById(R.id.city_tv).performClick();
		// The city label opens the district list as an alert dialog, shown after a delay, hence
		// the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		// Without the reset the next call would see this old dialog as the latest one.
		ShadowAlertDialog.reset();
	}

	@Test
	public void districtChoiceRebuildsTheHomeAndFiltersCategories() {
		FrameMain main = home();
		district(main, 2);
		waitFor(() -> "雁塔区".equals(text(main, R.id.city_tv)));
		// The chosen row's district id is stored in shared preferences as a string, row 2 giving
		// "2".
		assertEquals("2", SharedPreferencesUtils.getParam(app(), "DistrictId", ""));
		// 美食: the agent shops, and of the nuomi ones only those of 雁塔区
		CotegoryShopActivity c = category(2, 11);
		// Only ids starting with n are kept and sorted, so the check holds whatever order the
		// merge produced.
		assertEquals("n003,n004,n016,n017,n018,n019,n020", shops(c).stream().map(ShopBean::get_id)
				.filter(id -> id.startsWith("n")).sorted().collect(Collectors.joining(",")));
		// Row 0 goes back to the whole city, shown as the city name with district id "0".
		district(main, 0);
		waitFor(() -> "西安".equals(text(main, R.id.city_tv)));
		assertEquals("0", SharedPreferencesUtils.getParam(app(), "DistrictId", ""));
	}

	@Test
	public void searchByWordOrHotWord() {
		FrameMain main = home();
		main.findViewById(R.id.search_tv).performClick();
		SearchActivity s = open(SearchActivity.class, next(main));
		EditText field = s.findViewById(R.id.searchview);
		// Both an empty and an all-blank query must be refused with a dialog and start nothing.
		for (String empty : new String[] { "", "   " }) {
			field.setText(empty);
			s.findViewById(R.id.search_tv).performClick();
			assertTrue(dialogText().contains("请输入店铺名称"));
			assertNull(next(s));
			// Dismissed so the next round reads the dialog it opens, not this one.
			ShadowDialog.getLatestDialog().dismiss();
		}
		// A leading space still lets the search start.
		field.setText(" 烤鱼");
		s.findViewById(R.id.search_tv).performClick();
		SearchShopActivity r = open(SearchShopActivity.class, next(s));
		waitFor(() -> texts(r).contains("回民街烤鱼"));
		assertTrue(texts(r).contains("1.1km"));
		// A hot-word tile starts a search of its own, reusing the same SearchActivity.
		s.findViewById(R.id.tv_huoguo).performClick();
		SearchShopActivity hot = open(SearchShopActivity.class, next(s));
		waitFor(() -> ids(hot).equals("s001,s009"));
		BackendServer.status = 0;
		s.findViewById(R.id.tv_huoguo).performClick();
		SearchShopActivity down = open(SearchShopActivity.class, next(s));
		waitFor(() -> !loading(down) && "网络错误，搜索失败".equals(toast()));
	}
}
