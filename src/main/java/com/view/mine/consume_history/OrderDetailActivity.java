/*
 * Shows one order and offers the next step for it. Order fields arrive as intent extras, and a GET
 * request keyed by the order _id then loads its line items. For type "1" orders the items fill the
 * list, and their count and summed price fill the header. For other types the header shows the
 * store and the amount taken from the extras. The button either opens PayCheckActivity with a
 * ShoppingCart built from the extras when Whether_Pay is 1, or opens OrderEvaluateActivity
 * otherwise.
 */
package com.view.mine.consume_history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.view.home.purchase.PayCheckActivity;
import com.lorletia.zeaken.adapter.OrderDetailAdapter;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.xian.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
	private TextView title; //标题名称
	private ImageView left_side;
	private TextView goodscount_tv; // 商品数量
	private TextView goodsprice_tv; // 商品总价
	private ListView orderdetail_lv;//订单详情列表
	private Button orderpay_btn; // 确认订单按钮
	private int Whether_Pay; //获取是否支付
	private String _id; 
	private String totalPrice;
	private String storename;
	private String storelog;
	private String created_at;
	private String type;
	private String shopid;
	private List<Map<String, String>> orderDetailList;
	private OrderDetailAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_purchase_orderpay_activity);
		
		Intent intent= getIntent();
		// If the extra is absent, the value -1 falls into the paid branch everywhere below.
		Whether_Pay = intent.getIntExtra("Whether_Pay", -1); //获取支付状态，1：未支付  else 均为已支付
		_id = intent.getStringExtra("_id");
		totalPrice = intent.getStringExtra("price");
		storename = intent.getStringExtra("storename");
		storelog = intent.getStringExtra("storelog");
		created_at = intent.getStringExtra("created_at");
		// type must be present: initViews and the response handler both call equals on it.
		type = intent.getStringExtra("type");
		shopid = intent.getStringExtra("categoryId");
		initViews();
		setDates();
		getOrderDetailList();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView)findViewById(R.id.left_side);
		goodscount_tv = (TextView) findViewById(R.id.goodscount_tv);
		goodsprice_tv = (TextView) findViewById(R.id.goodsprice_tv);
		orderdetail_lv = (ListView) findViewById(R.id.orderdetail_lv);
		orderDetailList = new ArrayList<Map<String, String>>();
		orderpay_btn = (Button) findViewById(R.id.orderpay_btn);
		// The adapter is created over the empty orderDetailList, which the response handler later
		// fills in place.
		adapter = new OrderDetailAdapter(orderDetailList, this, _id);
		
		// For types other than "1", no adapter is attached to the list. The fetched items still go
		// into orderDetailList but are not displayed.
		if (!type.equals("1")) {
			goodscount_tv.setText("消费店铺:  " + storename);
			goodsprice_tv.setText("消费金额:  " + totalPrice + "元");
		} else {
			orderdetail_lv.setAdapter(adapter);
		}
		
		orderpay_btn.setOnClickListener(this);
		left_side.setOnClickListener(this);
	}
	
	private void setDates() {
		if (Whether_Pay == 1) //判断是否支付过
		{
			title.setText("确认订单");
			orderpay_btn.setText("立即支付");
		} else {
			title.setText("订单详情");
			orderpay_btn.setText("评价订单");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderpay_btn:
			if(Whether_Pay == 1) {
				Intent intent = new Intent();
				intent.setClass(this, PayCheckActivity.class);
				ShoppingCart orderData = new ShoppingCart();
				orderData.setTotalPrice(totalPrice);
				orderData.setShopId(shopid);
				orderData.setOrderId(_id);
				orderData.setType(type);
				orderData.setShopName(storename);
				Bundle bundle = new Bundle();
				// The order data travels to the payment screen as one Serializable ShoppingCart
				// under the key "map".
				bundle.putSerializable("map", orderData);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, OrderEvaluateActivity.class);
				intent.putExtra("totalPrice", totalPrice);
				intent.putExtra("storename", storename); //店铺名字
				intent.putExtra("storelog", storelog); // 商店图片
				intent.putExtra("created_at", created_at);
				intent.putExtra("categoryId", shopid);
				startActivity(intent);
			}
			break;
		case R.id.left_side:
			finish();
			break;
		}
	}
	
	/**
	 * 获取订单详情
	 * 
	 */
	public void getOrderDetailList() {
		// Items are first collected in a local list and then appended in one step, so a
		// JSONException partway through adds nothing.
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		VolleyRequestQueueManager.addRequest(new JsonObjectRequest(Request.Method.GET, "http://api.orders.example/api/backstagefood/" + _id, null,
			new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// When success is false, the list, count and total stay unchanged.
						if (response.getBoolean("success") == true) {
							JSONArray array_data = response.getJSONArray("data");
							for (int i = 0; i < array_data.length(); i++) {
								JSONObject object_data = array_data.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								String name = null;
								String price = null;
								String count = null;
								String foodlog = null;
								// Missing or JSON-null fields are stored as null values in the map
								// rather than left out.
								if (!object_data.isNull("name")) {
									name = object_data.getString("name");
								}
								if (!object_data.isNull("totalprice")) {
									price = object_data.getString("totalprice");
								}
								if (!object_data.isNull("count")) {
									count = object_data.getString("count");
								}
								if (!object_data.isNull("foodlog")) {
									foodlog = object_data.getString("foodlog");
								}
								map.put("name", name);
								map.put("totalprice", price);
								map.put("count", count);
								map.put("foodlog", foodlog);
								list.add(map);
							}
							orderDetailList.addAll(list);
							adapter.notifyDataSetChanged();
							if (type.equals("1")) // 即时购
							{
								// This shows how many line items there are, not the sum of their
								// "count" fields.
								goodscount_tv.setText("商品数量: " + orderDetailList.size() + "份");
								double price = 0;
								for (int i = 0; i < orderDetailList.size(); i++) {
									// Each item's totalprice is parsed and summed as a double. An absent or
									// non-numeric one adds nothing.
									try {
										price = price + Double.parseDouble(String.valueOf(orderDetailList.get(i).get("totalprice")));
									} catch (NumberFormatException e) {
									}
								}
								// For example, totalprices "12.5" and "3.456" sum to 15.956, which
								// ROUND_HALF_UP at scale 2 displays as 15.96.
								BigDecimal bd = new BigDecimal(price); 
					            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); 
								goodsprice_tv.setText("商品总价: " + bd + "元");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				// On a request error nothing is updated, so the count and total keep their layout
				// defaults.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}), "orderDetail");
	}
}
