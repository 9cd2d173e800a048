/*
 * Home tab fragment. It rotates banner images passed in its arguments, loads the category grid
 * from the server, and starts a location client whose first fix is saved to preferences and the
 * application object. Taps on the service shortcuts open their screens. City and district ids read
 * from preferences feed both the category screen and the district chooser. Picking a district
 * stores it and asks the host activity, which must implement CallBack, to rebuild the page.
 * onDestroy stops both the banner loop and the location client.
 */
package com.view.home.food_etc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.home.personal_tailor.MeiJiaActivity;
import com.view.home.personal_tailor.TuinaActivity;
import com.view.home.smartlife.TranslationOnlineActivity;
import com.view.home.smartlife.TravelLineActivtiy;
import com.view.home.smartlife.WeatherActivity;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.netutils.ShopManager;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：定位城市、广告图、分类和各项服务的入口
 */
public class HomeFragmentMain extends Fragment implements View.OnClickListener {

	/**
	 * 首页城市或区域改变时，所在的Activity重建首页
	 */
	public interface CallBack {
		/**
		 * Called after a district is saved so the host can rebuild this fragment for the new area.
		 */
		void Call();
	}

	private View view;
	private MyApplication app;
	private ImageView HomeImageView;// 广告图
	private TextView city_tv, search_tv;
	private TextView ambitus_tv, weather_tv, travelline_tv, translation_tv;
	private TextView navigation_tv, meijia_tv, tuina_tv;
	private GridView category_gv;
	/**
	 * Parsed category beans in server order; grid position i maps to mCategories.get(i). The field
	 * stays null until the category request succeeds.
	 */
	private List<Categories> mCategories;
	/**
	 * Row maps for the SimpleAdapter, each holding only the display name under key name, built in
	 * the same order as mCategories.
	 */
	private List<Map<String, String>> categoryList;
	private SimpleAdapter categoryAdapter;
	private LocationClient mLocationClient;
	private DisplayImageOptions options;
	private List<String> imagesList;
	/**
	 * Counts the images shown so far; the banner takes it modulo the list size, so it never has to
	 * be reset.
	 */
	private int imageIndex = 0;
	/**
	 * Main-thread handler that runs bannerRunnable; onDestroy removes its pending callbacks.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_food_etc_fragment, null);
		initViews();
		setDates();
		return view;
	}

	private void initViews() {
		app = MyApplication.getMyApplication();
		options = ImageLoaderUtils.bulidOptions();
		HomeImageView = (ImageView) view.findViewById(R.id.HomeImageView);
		city_tv = (TextView) view.findViewById(R.id.city_tv);
		search_tv = (TextView) view.findViewById(R.id.search_tv);
		ambitus_tv = (TextView) view.findViewById(R.id.ambitus_tv);
		weather_tv = (TextView) view.findViewById(R.id.weather_tv);
		travelline_tv = (TextView) view.findViewById(R.id.travelline_tv);
		translation_tv = (TextView) view.findViewById(R.id.translation_tv);
		navigation_tv = (TextView) view.findViewById(R.id.navigation_tv);
		meijia_tv = (TextView) view.findViewById(R.id.meijia_tv);
		tuina_tv = (TextView) view.findViewById(R.id.tuina_tv);
		category_gv = (GridView) view.findViewById(R.id.category_gv);
		city_tv.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		ambitus_tv.setOnClickListener(this);
		weather_tv.setOnClickListener(this);
		travelline_tv.setOnClickListener(this);
		translation_tv.setOnClickListener(this);
		navigation_tv.setOnClickListener(this);
		meijia_tv.setOnClickListener(this);
		tuina_tv.setOnClickListener(this);

		categoryList = new ArrayList<Map<String, String>>();
		categoryAdapter = new SimpleAdapter(getActivity(), categoryList, R.layout.item_home_category,
				new String[] { "name" }, new int[] { R.id.category_name_tv });
		category_gv.setAdapter(categoryAdapter);
		category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CotegoryShopActivity.class);
				// The position matches mCategories because categoryList is built from it in the
				// same order, and the grid has no items before categories load.
				intent.putExtra("category", mCategories.get(position));
				// 分类的位置，对应Content里的第几行id
				intent.putExtra("cat_id", position);
				// City and district ids are stored as strings and parsed to long here. The
				// defaults apply only when nothing has been saved yet, and a non-numeric stored
				// value makes parseLong throw.
				intent.putExtra("cityId", Long.parseLong((String) SharedPreferencesUtils.getParam(app, "CityId", "100010000")));
				intent.putExtra("netCityName", (String) SharedPreferencesUtils.getParam(app, "locCity", "北京市"));
				intent.putExtra("districtId", Long.parseLong((String) SharedPreferencesUtils.getParam(app, "DistrictId", "0")));
				startActivity(intent);
			}
		});
	}

	private void setDates() {
		// 启动页传来的广告图片
		if (getArguments() != null) {
			// Image URLs come in the fragment arguments under imagelist. Without arguments,
			// imagesList stays null and no banner runs.
			imagesList = getArguments().getStringArrayList("imagelist");
		}
		if (imagesList != null && imagesList.size() > 0) {
			// The first image is shown on a later pass of the message loop; each later image comes
			// from the runnable reposting itself.
			handler.post(bannerRunnable);
		}
		getCategory();
		mLocationClient = new LocationClient(app);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopped on the first result, so the location is saved once each time this
				// fragment is created.
				mLocationClient.stop();
				saveLocation(location);
				// 选了区域时显示区域
				String district = (String) SharedPreferencesUtils.getParam(app, "locDistrict", "");
				// A stored district name takes priority. An empty one means all districts, so the
				// shortened city name is shown instead.
				city_tv.setText(TextUtils.isEmpty(district) ? StringUtils.strConvertCityShort(location.getCity()) : district);
			}
		});
		mLocationClient.start();
	}

	/**
	 * 广告图每3秒换一张
	 */
	private Runnable bannerRunnable = new Runnable() {
		@Override
		public void run() {
			// Example with 3 images: imageIndex values 0, 1, 2, 3 show images 0, 1, 2, 0.
			ImageLoader.getInstance().displayImage(imagesList.get(imageIndex % imagesList.size()),
					HomeImageView, options);
			imageIndex++;
			// A single image is shown once and not rescheduled; otherwise the runnable reposts
			// itself every 3000 ms until onDestroy removes it.
			if (imagesList.size() > 1) {
				handler.postDelayed(this, 3000);
			}
		}
	};

	/**
	 * 保存定位结果，经纬度存为字符串，供其他界面读取
	 */
	private void saveLocation(BDLocation location) {
		// Coordinates are stored as strings, and onClick joins them back as strings without
		// parsing them.
		SharedPreferencesUtils.setParam(app, "lat", String.valueOf(location.getLatitude()));
		SharedPreferencesUtils.setParam(app, "lng", String.valueOf(location.getLongitude()));
		SharedPreferencesUtils.setParam(app, "locCity", location.getCity());
		// The city code is saved as CityId, which the category intent and the district request
		// later parse with Long.parseLong.
		SharedPreferencesUtils.setParam(app, "CityId", location.getCityCode());
		app.currentLocation = location;
		app.latlhg = new LatLng(location.getLatitude(), location.getLongitude());
		app.currentCity = location.getCity();
	}

	/**
	 * 获取分类并缓存
	 */
	private void getCategory() {
		NetRequestUtils.get("http://api.shop.example/api/category?state=1", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getBoolean("success")) {
						JSONArray objarr = obj.getJSONArray("data");
						// The parsed categories are cached through saveCategoryInfo before the
						// grid is refreshed.
						mCategories = ParseJsonUtil.getInstance(Categories.class, objarr);
						SharedPreferencesUtils.saveCategoryInfo(app, mCategories);
						// Cleared first so that a repeated response does not duplicate grid
						// entries.
						categoryList.clear();
						for (Categories category : mCategories) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", category.getName());
							categoryList.add(map);
						}
						categoryAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(app, "网络错误，分类加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_tv:
			chooseDistrict();
			break;
		case R.id.search_tv:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.ambitus_tv:
			Intent ambitusIntent = new Intent(getActivity(), AmbitusRecommendActivity.class);
			// 经度在前，如 "108.9541,34.2658"
			ambitusIntent.putExtra("nearByLatlng", SharedPreferencesUtils.getParam(app, "lng", "116.395636")
					+ "," + SharedPreferencesUtils.getParam(app, "lat", "39.929983"));
			startActivity(ambitusIntent);
			break;
		case R.id.weather_tv:
			startActivity(new Intent(getActivity(), WeatherActivity.class));
			break;
		case R.id.travelline_tv:
			startActivity(new Intent(getActivity(), TravelLineActivtiy.class));
			break;
		case R.id.translation_tv:
			startActivity(new Intent(getActivity(), TranslationOnlineActivity.class));
			break;
		case R.id.navigation_tv:
			startActivity(new Intent(getActivity(), MobileNavigationActivity.class));
			break;
		case R.id.meijia_tv:
			startActivity(new Intent(getActivity(), MeiJiaActivity.class));
			break;
		case R.id.tuina_tv:
			startActivity(new Intent(getActivity(), TuinaActivity.class));
			break;
		}
	}

	/**
	 * 选择所在城市的区域（全部在最前），保存后由所在的Activity重建首页
	 */
	private void chooseDistrict() {
		// Requests districts for the stored CityId. The response is read as a districts array of
		// objects with district_id and district_name.
		ShopManager.getInstance().getDistricts(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				final List<String> ids = new ArrayList<String>();
				final List<String> names = new ArrayList<String>();
				// Index 0 is the All entry with id 0, so the dialog's which lines up with both ids
				// and names for every row.
				ids.add("0");
				names.add("全部");
				JSONArray districts = response.optJSONArray("districts");
				// A missing districts array leaves only the All entry; opt getters give empty
				// strings for missing fields.
				for (int i = 0; districts != null && i < districts.length(); i++) {
					ids.add(districts.optJSONObject(i).optString("district_id"));
					names.add(districts.optJSONObject(i).optString("district_name"));
				}
				new AlertDialog.Builder(getActivity()).setItems(names.toArray(new String[names.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Saves before the callback so the rebuilt page reads the new
								// values. The host activity is cast to CallBack, so a host that
								// does not implement it throws ClassCastException.
								SharedPreferencesUtils.setParam(app, "DistrictId", ids.get(which));
								// Choosing All stores an empty name, which makes the location
								// callback fall back to the city name.
								SharedPreferencesUtils.setParam(app, "locDistrict", which == 0 ? "" : names.get(which));
								((CallBack) getActivity()).Call();
							}
						}).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(app, "网络错误，区域加载失败", Toast.LENGTH_SHORT).show();
			}
		}, Long.parseLong((String) SharedPreferencesUtils.getParam(app, "CityId", "100010000")));
	}

	@Override
	public void onDestroy() {
		// Removes pending banner posts so the runnable stops touching this fragment's views. The
		// location client is stopped in case no fix arrived before destruction.
		handler.removeCallbacks(bannerRunnable);
		mLocationClient.stop();
		super.onDestroy();
	}
}
