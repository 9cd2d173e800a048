/*
 * Shows a store's online orders in a list. onCreateView inflates the layout, binds a SimpleAdapter
 * to orderlist and immediately calls getOrderList, which sends a GET carrying the session cookie.
 * On a reply whose success flag is true, each parsed row gets a labelled price, and its goodinfo
 * is split onto separate lines. The rows are then appended and the adapter is told to redraw. A
 * network error only shows a toast, and a reply without success leaves the list as it was.
 */
package com.view.mine.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.ParseJsonUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家在线订单（在线点餐）
 */
public class BusinessOrderFragment extends Fragment {
	private View view;
	private ListView order_lv;
	private SimpleAdapter adapter;
	/**
	 * The adapter reads rows straight from this list. Responses only append to it and nothing
	 * clears it, so each reply adds to whatever rows are already held.
	 */
	private List<Map<String, String>> orderlist = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_member_business_order_fragment, container, false);
		order_lv = (ListView) view.findViewById(R.id.order_lv);
		// Keys and view ids pair by position: username to record_title, price to record_price,
		// created_at to record_time and goodinfo to record_info.
		adapter = new SimpleAdapter(getActivity(), orderlist, R.layout.item_mine_member_record,
				new String[] { "username", "price", "created_at", "goodinfo" }, new int[] {
						R.id.record_title, R.id.record_price, R.id.record_time, R.id.record_info });
		order_lv.setAdapter(adapter);
		getOrderList();
		return view;
	}

	private void getOrderList() {
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"http://api.merchant-app.example/api/store/order?type=1", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								List<Map<String, String>> list = ParseJsonUtils.getSetMealList(response);
								for (int i = 0; i < list.size(); i++) {
									Map<String, String> map = list.get(i);
									// Rewrites price in the same map that is later shown, e.g. a
									// raw 25.00 becomes the label followed by ￥25.00. A row with
									// no price shows the text null after the label, because string
									// concatenation turns a null into "null".
									map.put("price", "订单总额:  ￥" + map.get("price"));
									// 菜品以";"分隔，每样一行
									String goodinfo = map.get("goodinfo");
									// Rows without goodinfo are left alone. For a value like a;b
									// the field becomes a and b on two lines.
									if (goodinfo != null) {
										map.put("goodinfo", goodinfo.replace(";", "\n"));
									}
								}
								orderlist.addAll(list);
								// Must come after addAll so the ListView redraws with the appended
								// rows.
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
				// Volley asks for headers when it sends the request, so the cookie carries
				// MyApplication.PHPSESSID as it is at send time.
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "businessorder");
	}

}
