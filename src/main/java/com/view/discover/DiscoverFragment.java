/*
 * Fragment that lists shop messages. onCreateView inflates the layout, binds an empty list to a
 * MessageAdapter, then requests messages with the user header. On a success response, each data
 * item becomes a map of storename, storelogo and info. That map is appended to the same list the
 * adapter holds, and the adapter is then notified.
 */
package com.view.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.adapter.MessageAdapter;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现：店铺发来的消息和优惠
 */
public class DiscoverFragment extends Fragment {
	private View view;
	private ListView discover_lv;
	private MessageAdapter adapter;
	private List<Map<String, String>> messageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.discover_fragment, null);
		initViews();
		getMessageDates();
		return view;
	}

	private void initViews() {
		discover_lv = (ListView) view.findViewById(R.id.discover_lv);
		// The empty text shows while messageList has no rows, which includes any time the request
		// fails or returns success false.
		discover_lv.setEmptyView(view.findViewById(R.id.discover_empty_tv));
		// The adapter is given this same list object, so rows appended later appear after
		// notifyDataSetChanged.
		messageList = new ArrayList<Map<String, String>>();
		adapter = new MessageAdapter(getActivity(), messageList);
		discover_lv.setAdapter(adapter);
	}

	private void getMessageDates() {
		NetRequestUtils.getWithUserHeader("https://api.appserver.example/api/message", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getBoolean("success")) {
						JSONArray array_data = obj.getJSONArray("data");
						// Rows are appended, not replaced. A missing key makes getString throw,
						// which ends the loop before notifyDataSetChanged is reached.
						for (int i = 0; i < array_data.length(); i++) {
							JSONObject object_data = array_data.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("storename", object_data.getString("storename"));
							map.put("storelogo", object_data.getString("storelogo"));
							map.put("info", object_data.getString("info"));
							messageList.add(map);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}
