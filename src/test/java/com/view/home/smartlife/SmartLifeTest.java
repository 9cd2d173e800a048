/*
 * Tests the smart-life screens: weather for the stored city with a forecast and its fallbacks,
 * travel routes by city and day count, translation and its dictionary tab, the web tiles of mobile
 * navigation, and the scan result screen. Most tests wait for the shared animation layout to go
 * GONE as the sign that a request has ended, then read texts or the latest toast.
 */
package com.view.home.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.R;
import com.view.home.food_etc.ErrorCodeActivity;
import com.view.home.food_etc.MobileNavigationActivity;
import com.view.home.food_etc.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class SmartLifeTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void weatherShowsTodayAndForecastOfTheStoredCity() {
		// The weather screen reads the city from shared preferences under locCity.
		SharedPreferencesUtils.setParam(app(), "locCity", "西安市");
		WeatherActivity a = open(WeatherActivity.class);
		waitFor(() -> a.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		String shown = texts(a);
		assertTrue(shown, shown.contains("天气\n25℃\n晴\n天气\n晴\n最高/最低\n31℃/20℃\n空气质量\n75\n风向\n东北风\n风力\n3-4级\n"
				+ "防晒指数\n紫外线辐射强，外出请涂擦SPF20以上的防晒护肤品。\n运动指数\n天气较好，适宜户外运动。\n天气预报\n星期"));
		// today, then each forecast day: week, date, type, high/low
		assertEquals(5, shown.split("星期").length - 1);
		// (?s) lets .* cross lines, so only the order of each day's type and high/low is checked.
		assertTrue(shown, shown.matches("(?s).*\n晴\n31℃/20℃\n星期.*\n多云\n29℃/19℃\n星期.*\n阵雨\n25℃/17℃\n"
				+ "星期.*\n阴\n26℃/18℃\n星期.*\n晴\n30℃/19℃\n"));
	}

	@Test
	public void weatherFallsBackToBeijingAndTellsOfUnknownCities() {
		// With no city stored the screen still loads weather, for the fallback city.
		WeatherActivity a = open(WeatherActivity.class);
		waitFor(() -> a.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		assertEquals("多云", text(a, R.id.type_tv));

		SharedPreferencesUtils.setParam(app(), "locCity", "上海市"); // a known city without weather
		WeatherActivity s = open(WeatherActivity.class);
		waitFor(() -> s.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		assertEquals("该城市暂无天气信息", toast());

		SharedPreferencesUtils.setParam(app(), "locCity", "拉萨市");
		open(WeatherActivity.class);
		// No waiting on the layout here, only for the toast that the city has no weather.
		waitFor(() -> "该城市暂无天气信息".equals(toast()));
	}

	private static TravelLineActivtiy queryRoute(String city, int day) {
		TravelLineActivtiy a = open(TravelLineActivtiy.class);
		a.findViewById(R.id.countdays_ll).performClick();
		// The day count is chosen from a popup of six rows, row day - 1 being day days.
		ListView days = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_rank);
		assertEquals(6, days.getAdapter().getCount());
		days.performItemClick(null, day - 1, 0);
		// The label shows the count picked, as 2天 for 2.
		assertEquals(day + "天", text(a, R.id.countdays_tv));
		((TextView) a.findViewById(R.id.whichcity_ed)).setText(city);
		a.findViewById(R.id.query_btn).performClick();
		waitFor(() -> a.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void travelRouteListsEachDay() {
		TravelLineActivtiy a = queryRoute("西安", 2);
		assertTrue(texts(a).endsWith("查询\n第1天\n钟楼  -->  西安城墙  -->  回民街  -->  大雁塔\n登古城墙，逛回民街，夜游大雁塔北广场。\n"
				+ "餐饮：回民街的肉夹馍、羊肉泡馍\n住宿：钟楼附近\n第2天\n秦始皇兵马俑  -->  华清宫  -->  骊山\n"
				+ "东线一日：兵马俑与华清宫。\n餐饮：临潼石榴与搅团\n住宿：临潼或市区\n"));

		queryRoute("北京", 4);
		assertEquals("抱歉，未搜索到相关路线", toast());

		// no day picked: the service answers an error
		ShadowToast.reset();
		TravelLineActivtiy b = open(TravelLineActivtiy.class);
		((TextView) b.findViewById(R.id.whichcity_ed)).setText("西安");
		b.findViewById(R.id.query_btn).performClick();
		waitFor(() -> b.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		assertEquals("抱歉，未搜索到相关路线", toast());
	}

	@Test
	public void translationTurnsTextIntoItsTranslation() {
		// The controller is kept so the same activity can be recreated as on rotation.
		ActivityController<TranslationOnlineActivity> c = Robolectric.buildActivity(TranslationOnlineActivity.class).setup();
		TranslationOnlineActivity a = c.get();
		((TextView) a.findViewById(R.id.input_ed)).setText("你好");
		a.findViewById(R.id.translate_btn).performClick();
		waitFor(() -> text(a, R.id.result_tv).equals("hello"));
		// rotated: the restored screen alone, and the dictionary tab hides it
		TranslationOnlineActivity b = c.recreate().get();
		// Only one child in the container means the restored fragment was not added a second time.
		assertEquals(1, ((ViewGroup) b.findViewById(R.id.fgcontainer_fl)).getChildCount());
		b.findViewById(R.id.dictionary_ll).performClick();
		settle(100);
		assertFalse(b.findViewById(R.id.input_ed).isShown());
	}

	private static int line(Activity a, int id) {
		// The tab underline is a plain color, read to tell the active tab by color.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void dictionaryTabLooksUpWordsThenTranslationComesBack() {
		TranslationOnlineActivity a = open(TranslationOnlineActivity.class);
		int on = a.getResources().getColor(R.color.orderline);
		a.findViewById(R.id.dictionary_ll).performClick();
		settle(100);
		assertFalse(a.findViewById(R.id.input_ed).isShown());
		// Only the active tab's underline has the orderline color.
		assertTrue(line(a, R.id.linedictionary_tv) == on && line(a, R.id.linetranslation_tv) != on);
		((TextView) a.findViewById(R.id.word_ed)).setText("hello");
		a.findViewById(R.id.query_btn).performClick();
		waitFor(() -> text(a, R.id.means_tv).equals("[həˈləʊ]\nint. 喂；你好\nn. 招呼"));
		a.findViewById(R.id.translation_ll).performClick();
		settle(100);
		// Going back to translation shows its input and hides the dictionary field.
		assertTrue(a.findViewById(R.id.input_ed).isShown() && !a.findViewById(R.id.word_ed).isShown());
		assertTrue(line(a, R.id.linetranslation_tv) == on && line(a, R.id.linedictionary_tv) != on);
	}

	@Test
	public void mobileNavigationTilesOpenTheWebScreen() {
		MobileNavigationActivity a = open(MobileNavigationActivity.class);
		a.findViewById(R.id.taobao_ll).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The tile passes the page to load as the url extra, and its title under title.
		assertEquals("https://m.taobao.com/", web.getStringExtra("url"));
		WebActivity w = open(WebActivity.class, web);
		assertEquals("淘宝", text(w, R.id.title));
		// The web view loads the same url it was given.
		assertEquals("https://m.taobao.com/", shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		int[] tiles = { R.id.tianmao_ll, R.id.vipshop_ll, R.id.mushroomstreet_ll, R.id.meilishuo_ll, R.id.quaro_ll,
				R.id.baidupostbar_ll, R.id.tencentweibo_ll, R.id.qzone_ll, R.id.douban_ll, R.id.headlinestoday_ll,
				R.id.neteasenews_ll, R.id.sohunews_ll, R.id.sinanews_ll, R.id.cctvnews_ll, R.id.neteasemail_ll,
				R.id.dangdang_ll, R.id.subway_ll, R.id.haodoucaipu_ll, R.id.beautyfeel_ll };
		for (int id : tiles) {
			a.findViewById(id).performClick();
			web = shadowOf(a).getNextStartedActivity();
			// Every other tile must pass an http url and a non-empty title; the url is the failure
			// message.
			assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http"));
			assertFalse(web.getStringExtra("title").isEmpty());
		}
	}

	@Test
	public void scanResultShowsTheInfoExtraOrNothing() {
		ErrorCodeActivity a = open(ErrorCodeActivity.class,
				new Intent(app(), ErrorCodeActivity.class).putExtra("info", "http://api.portal.example/s001"));
		assertEquals("扫描结果\nhttp://api.portal.example/s001\n", texts(a));
		// Without the info extra only the heading is shown.
		assertEquals("扫描结果\n", texts(open(ErrorCodeActivity.class)));
	}
}
