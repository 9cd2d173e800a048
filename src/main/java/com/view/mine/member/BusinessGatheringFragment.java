/*
 * Shows a merchant's in-store payment records and reports the withdrawable balance to the hosting
 * activity. Each resume fetches the type=2 store orders with the session cookie. A successful
 * reply passes data.money and data.account to the host through BackMoneyAndAccount. Each record's
 * price and desk are then relabelled, and the records replace the contents of the list the
 * SimpleAdapter holds.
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
 * 商家线下收款（到店付款订单），并把可提现金额和提现账号交给界面
 */
public class BusinessGatheringFragment extends Fragment {
	private View view;
	private ListView gathering_lv;
	private SimpleAdapter adapter;
	/**
	 * Created with the fragment and refilled in place, because the SimpleAdapter keeps a reference
	 * to this exact list.
	 */
	private List<Map<String, String>> gatheringlist = new ArrayList<Map<String, String>>();

	/**
	 * 回传可提现金额和提现账号
	 */
	public interface BackMoneyAndAccount {
		void sendMoney(String money, String cashAccount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_member_business_gathering_fragment, container, false);
		gathering_lv = (ListView) view.findViewById(R.id.gathering_lv);
		// The four keys map in order to the row's title, price, time and info views.
		adapter = new SimpleAdapter(getActivity(), gatheringlist, R.layout.item_mine_member_record,
				new String[] { "username", "price", "created_at", "desk" }, new int[] {
						R.id.record_title, R.id.record_price, R.id.record_time, R.id.record_info });
		gathering_lv.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 提现回来后刷新金额
		getGatheringList();
	}

	private void getGatheringList() {
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"http://api.merchant-app.example/api/store/order?type=2", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								// Money and account go to the host before the records are parsed,
								// so the host is updated even if a later step throws.
								JSONObject object_data = response.getJSONObject("data");
								((BackMoneyAndAccount) getActivity()).sendMoney(
										object_data.getString("money"),
										object_data.getString("account"));
								List<Map<String, String>> list = ParseJsonUtils.getSetMealList(response);
								for (int i = 0; i < list.size(); i++) {
									Map<String, String> map = list.get(i);
									// Labels are prefixed in place, e.g. price "20" becomes 收款金额:
									// 20 and desk "5" becomes 桌号:  5.
									map.put("price", "收款金额:  " + map.get("price"));
									map.put("desk", "桌号:  " + map.get("desk"));
								}
								// The list is cleared only after a successful parse, so a failure
								// keeps the old rows.
								gatheringlist.clear();
								gatheringlist.addAll(list);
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
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "businessgathering");
	}

}
