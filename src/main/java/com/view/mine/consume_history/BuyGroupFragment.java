/*
 * Lists the user's saved group-buy set meals and opens a detail screen for the one tapped. The
 * list and its FavorableAdapter share one setmealList. It is created once in initViews and
 * refilled in place by the fetch that runs on each onResume, so the adapter always holds the same
 * list object. The request carries the session cookie from MyApplication.PHPSESSID and is queued
 * under the tag "mycollectSetmeal".
 */
package com.view.mine.consume_history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.view.home.food_etc.ShopFavorableDetailActivity;
import com.lorletia.zeaken.adapter.FavorableAdapter;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.FavorableBean;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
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
 * 我的收藏里的团购套餐，点击打开套餐详情
 */
public class BuyGroupFragment extends Fragment {
	private ListView buygroup_lv;
	private FavorableAdapter adapter;
	private View view;
	/**
	 * Shared by the adapter and the click handler. It is cleared and refilled rather than
	 * replaced, so the adapter's reference stays current.
	 */
	private List<FavorableBean> setmealList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.mine_history_buygroup_fragment, container, false);
		initViews();
		return view;
	}

	private void initViews() {
		setmealList = new ArrayList<FavorableBean>();
		adapter = new FavorableAdapter(getActivity(), setmealList,
				R.layout.item_home_food_etc_shop_detail_favorable_layout);
		buygroup_lv = (ListView) view.findViewById(R.id.buygroup_lv);
		buygroup_lv.setAdapter(adapter);
		buygroup_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ShopFavorableDetailActivity.class);
				// Position indexes the same list the adapter shows, so the bean of the tapped row
				// is passed to ShopFavorableDetailActivity under "favorable".
				intent.putExtra("favorable", setmealList.get(position));
				startActivity(intent);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreateView reloads the list each time the fragment
		// returns to the foreground.
		getMyCollectSetmeal();
	}

	private void getMyCollectSetmeal() {
		String url = "https://api.appserver.example/api/collect/setmeal";
		JsonObjectRequest jobjRequest = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								JSONArray setmealArray = response.getJSONArray("data");
								// The list is cleared only after a success reply, so a failed
								// reply keeps the old rows.
								setmealList.clear();
								setmealList.addAll(ParseJsonUtil.getInstance(FavorableBean.class, setmealArray));
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "网络异常,加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				// Identifies the user's session to the server through the PHPSESSID cookie.
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(jobjRequest, "mycollectSetmeal");
	}

}
