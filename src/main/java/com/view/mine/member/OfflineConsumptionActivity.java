/*
 * Lists the user's paid in-store orders. The full order list is fetched through NetDataUtils and
 * parsed into row maps. Only rows with type "2" and state "1" are copied into new maps with a
 * formatted price. The count text and the list are then updated. A null result leaves both
 * untouched.
 */
package com.view.mine.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.ParseJsonUtils;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代表 线下消费界面：已支付的到店付款订单（type "2"）
 */
public class OfflineConsumptionActivity extends Activity implements
		View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private TextView countoffline_tv;
	private ListView offline_lv;
	private SimpleAdapter adapter;
	/**
	 * Holds only the filtered rows built by the response handler; it is appended to and never
	 * cleared.
	 */
	private List<Map<String, String>> offlinelist = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_offlineconsumption_activity);

		initViews();
		getOfflineDates();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		countoffline_tv = (TextView) findViewById(R.id.countoffline_tv);
		offline_lv = (ListView) findViewById(R.id.offline_lv);
		adapter = new SimpleAdapter(this, offlinelist, R.layout.item_mine_member_record,
				new String[] { "storename", "price", "created_at" }, new int[] {
						R.id.record_title, R.id.record_price, R.id.record_time });
		offline_lv.setAdapter(adapter);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		title.setText("线下消费");
	}

	private void getOfflineDates() {
		NetDataUtils.getOrderList(new CallbackInterface.CallbackStringResult() {

			@Override
			public void response(String result) {
				if (result != null) {
					// Each kept order yields a fresh map holding just the three shown keys, so the
					// parsed maps are never changed.
					List<Map<String, String>> list = ParseJsonUtils.getOrderListjson(result);
					for (int i = 0; i < list.size(); i++) {
						// 到店付款且已支付
						if ("2".equals(list.get(i).get("type"))
								&& "1".equals(list.get(i).get("state"))) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("storename", list.get(i).get("storename"));
							// e.g. a price of 58 becomes the label, then 58, then the currency
							// suffix.
							map.put("price", "消费金额:  " + list.get(i).get("price") + "元");
							map.put("created_at", list.get(i).get("created_at"));
							offlinelist.add(map);
						}
					}
					// Counts offlinelist after appending, so it covers every row held, including
					// any from earlier responses.
					countoffline_tv.setText("当前共有" + offlinelist.size() + "单线下消费");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_side:
			finish();
			break;
		default:
			break;
		}
	}

}
