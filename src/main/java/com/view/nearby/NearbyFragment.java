/*
 * Lists nearby agent shops, nearest first. setDates reads the saved latitude, longitude and city
 * from shared preferences, with fixed fallback values, and requests nearby shops for that
 * position. The reply's list is parsed into ShopBean objects, given distances from local through
 * StringUtils.getDistanceShops and sorted with CompareList(3) before being appended. Tapping a row
 * opens ShopDetailActivity with that row's ShopBean.
 */
package com.view.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.lorletia.zeaken.adapter.SortedShopListAdapter;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.ShopManager;
import com.lorletia.zeaken.utils.CompareList;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;
import com.lorletia.zeaken.xian.ShopDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近：当前位置周边的店铺，由近到远
 */
public class NearbyFragment extends Fragment {
	private View view;
	private TextView location_tv;
	private ListView nearby_lv;
	private SortedShopListAdapter adapter;
	/**
	 * The adapter and the click handler share this list, so a ListView position indexes straight
	 * into it.
	 */
	private List<ShopBean> shopList;
	private LatLng local;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		view = inflater.inflate(R.layout.nearby_fragment, null);
		initViews();
		setDates();
		return view;
	}

	private void initViews() {
		location_tv = (TextView) view.findViewById(R.id.location_tv);
		nearby_lv = (ListView) view.findViewById(R.id.nearby_lv);
		shopList = new ArrayList<ShopBean>();
		adapter = new SortedShopListAdapter(getActivity(), shopList);
		nearby_lv.setAdapter(adapter);
		nearby_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
				// Passing the bean through putExtra requires ShopBean to be Serializable or
				// Parcelable.
				intent.putExtra("shop", shopList.get(position));
				startActivity(intent);
			}
		});
	}

	private void setDates() {
		// The saved position is cast to String and parsed with Double.valueOf, so it must have
		// been stored as numeric text; the fallback values are passed as strings for the same
		// reason.
		MyApplication app = MyApplication.getMyApplication();
		// 首页定位时保存的位置
		local = new LatLng(Double.valueOf((String) SharedPreferencesUtils.getParam(app, "lat", "39.929983")),
				Double.valueOf((String) SharedPreferencesUtils.getParam(app, "lng", "116.395636")));
		location_tv.setText("当前位置：" + SharedPreferencesUtils.getParam(app, "locCity", "北京市"));
		// Sends the position as text, latitude first, then longitude, with an empty string as the
		// last argument.
		ShopManager.getInstance().getNearbyAgentShops(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing data or list key throws JSONException, and the shop list stays as
					// it was.
					JSONArray array = response.getJSONObject("data").getJSONArray("list");
					List<ShopBean> shops = StringUtils.getDistanceShops(
							ParseJsonUtil.getInstance(ShopBean.class, array), local);
					// 距离最近的在前
					Collections.sort(shops, new CompareList(3));
					// Each reply is sorted on its own before being appended, so rows from two
					// replies would not be merged into one distance order.
					shopList.addAll(shops);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "网络错误，附近店铺加载失败", Toast.LENGTH_SHORT).show();
			}
		}, String.valueOf(local.latitude), String.valueOf(local.longitude), "");
	}
}
