/*
 * Lists the shops the user has collected, together with a location read from saved preferences.
 * The list is requested from the server when the view is created and again on every onResume, each
 * time with the session cookie. On success, ParseJsonUtil turns the data array into ShopBean
 * objects. These pass through StringUtils.getDistanceShops with the saved location and then
 * replace the contents of mycollectList, which the adapter shares. Tapping a row opens
 * ShopDetailActivity for that shop.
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
import com.baidu.mapapi.model.LatLng;
import com.lorletia.zeaken.adapter.SortedShopListAdapter;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;
import com.lorletia.zeaken.xian.ShopDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessFragment extends Fragment{
	private boolean isFood = false;
	private ListView mycollect_lv;
	private SortedShopListAdapter adapter; 
	private View view;
	private String name,_id;
	private List<ShopBean> mycollectList;
	/**
	 * Location used in the distance step; initViews reads it from saved preferences and uses fixed
	 * coordinates as defaults when nothing is saved.
	 */
	private LatLng local = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_business_mycollect, null);
		// The request is sent before initViews creates mycollectList, adapter and local, which the
		// response handler reads; the handler therefore relies on the answer arriving after this
		// method returns.
		getMyCollectList();
		initViews();
		setDates();
		return view;
	}
	
	private void initViews(){
		// The preferences hold lat and lng as strings; Double.valueOf throws NumberFormatException
		// if a saved value is not a number.
		local = new LatLng((Double.valueOf((String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "lat", "39.929983"))), Double.valueOf((String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "lng", "116.395636")));
		mycollectList = new ArrayList<ShopBean>();
		adapter = new SortedShopListAdapter(getActivity(), mycollectList);
		mycollect_lv = (ListView)view.findViewById(R.id.mycollect_lv);
		mycollect_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mycollectList directly, which matches the rows because the
				// adapter was built on this same list.
				String shopId = mycollectList.get(position).get_id();
	  			String shopName = mycollectList.get(position).getName();
	  			Intent shopDetailIntent = new Intent(getActivity(), ShopDetailActivity.class);
	  			// The whole bean is sent as a Serializable extra along with its id and name;
	  			// sortId is sent as an empty string.
	  			shopDetailIntent.putExtra("shop",(Serializable)mycollectList.get(position) );
	  			shopDetailIntent.putExtra("shopId", shopId);
	  			shopDetailIntent.putExtra("sortId", "");
	  			shopDetailIntent.putExtra("shopName", shopName);
	  			startActivity(shopDetailIntent);
			}
			
		});
	}
	private void setDates(){
		mycollect_lv.setAdapter(adapter);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Sends the request again on each resume, so returning from a detail screen reloads the
		// list; on first display this follows the request already sent in onCreateView.
		getMyCollectList();
	}
	
  	
	private void getMyCollectList() {
		String url  = "https://api.appserver.example/api/collect";
		JsonObjectRequest jobjRequest = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								JSONArray shopArray = response.getJSONArray("data");
								// If getDistanceShops returns null, the old list is still cleared
								// below and the screen then shows no rows.
								List<ShopBean>  shopList = StringUtils.getDistanceShops(ParseJsonUtil.getInstance(ShopBean.class,shopArray), local);
								// Clearing before adding makes each load replace the rows instead
								// of appending, so repeated resumes do not stack copies.
								if(mycollectList.size() != 0){
	                 				mycollectList.clear();
	                 			}
	                 			if(shopList !=null){
	                 				mycollectList.addAll(shopList);
	                 			}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Notifies even when success is false or parsing throws; in those cases
						// the list keeps its earlier contents.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors only show a toast, and the rows from the last successful load
						// stay on screen.
						Toast.makeText(getActivity(),"网络异常,加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(jobjRequest, "mycollectList");
	}
  	
}
