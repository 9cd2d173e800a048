/*
 * Lets the user review a cart before ordering and then submit it. initialized reads the
 * ShoppingCart from the "map" extra and fills the dish list and totals. It relies on the views
 * bound in initViews, so it must run after them. Submitting posts the cart as an order. On success
 * the server's order id is stored in the cart and the cart is passed on to PayCheckActivity.
 */
package com.view.home.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.bean.FoodBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：列出所点的菜品、份数和总价，提交订单后进入支付
 */
public class ConfirmOrderActivity extends CommonActivity {
	private TextView tv_shop_name, tv_total_num, tv_total_price;
	private ListView lv_order_dishes;
	private Button btn_submit_order;
	private ShoppingCart cart;
	/**
	 * One row map per food, keyed name/count/price to match the SimpleAdapter's from array.
	 */
	private List<Map<String, String>> dishList;

	@Override
	protected int getMainLayoutId() {
		return R.layout.home_purchase_confirm_order_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "确认订单";
	}

	@Override
	protected void initViews() {
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_total_num = (TextView) findViewById(R.id.tv_total_num);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		lv_order_dishes = (ListView) findViewById(R.id.lv_order_dishes);
		btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
		btn_submit_order.setOnClickListener(this);
	}

	@Override
	protected void initialized() {
		// 点餐界面的购物车
		cart = (ShoppingCart) getIntent().getExtras().getSerializable("map");
		dishList = new ArrayList<Map<String, String>>();
		for (FoodBean food : cart.getFoods()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", food.getTitle());
			// The quantity comes from the cart's food map, so a food ordered twice shows as "x2".
			map.put("count", "x" + cart.getFoodMap().get(food));
			map.put("price", "￥" + food.getPrice());
			dishList.add(map);
		}
		lv_order_dishes.setAdapter(new SimpleAdapter(this, dishList, R.layout.item_confirm_order_dish,
				new String[] { "name", "count", "price" },
				new int[] { R.id.dish_name_tv, R.id.dish_count_tv, R.id.dish_price_tv }));
		tv_shop_name.setText(cart.getShopName());
		tv_total_num.setText("共" + cart.getTotalNum() + "份");
		tv_total_price.setText("￥" + cart.getTotalPrice());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_order:
			createOrder();
			break;
		}
	}

	/**
	 * 提交点餐订单，成功后带着订单号去支付
	 */
	private void createOrder() {
		// The loading dialog is hidden on success or in onPause; on failure a message dialog is
		// shown instead.
		DialogUtils.showDialogLoading(mContext, "正在提交", 5, 1, null, null);
		Map<String, String> params = new HashMap<String, String>();
		// The shop id is sent under the key categoryId.
		params.put("categoryId", cart.getShopId());
		params.put("price", cart.getTotalPrice());
		params.put("desk", cart.getDesk());
		params.put("type", cart.getType());
		params.put("goods", getGoods());
		NetRequestUtils.postWithUserHeader("https://api.shop-service.example/api/foodorder", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								cart.setOrderId(obj.getJSONObject("data").getString("_id"));
								DialogUtils.hideDialog();
								Bundle b = new Bundle();
								b.putSerializable("map", cart);
								// The same cart, now carrying the order id, is passed on under the
								// same "map" key this screen read it from.
								startActivity(PayCheckActivity.class, b);
								// Finishing removes this screen, so going back from payment does
								// not return to an order that was already submitted.
								finish();
							} else {
								DialogUtils.showDialog(mContext, "提交订单失败", 1);
							}
						} catch (JSONException e) {
							// A reply without a success or data field also lands here.
							DialogUtils.showDialog(mContext, "提交订单失败", 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.showDialog(mContext, "服务器异常", 1);
					}
				});
	}

	/**
	 * 菜品列表，如 [{"goodId":"..","name":"..","count":2,"price":"12","foodlog":".."}]
	 */
	private String getGoods() {
		// One JSON object per food, with its quantity from the cart's map. A JSONException only
		// stops the loop, so the string can hold fewer entries than the cart.
		JSONArray goods = new JSONArray();
		try {
			for (FoodBean food : cart.getFoods()) {
				JSONObject good = new JSONObject();
				good.put("goodId", food.get_id());
				good.put("name", food.getTitle());
				good.put("count", cart.getFoodMap().get(food));
				good.put("price", food.getPrice());
				good.put("foodlog", food.getTopImg());
				goods.put(good);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goods.toString();
	}

	@Override
	protected void onPause() {
		// Hides any dialog still showing so it does not outlive the paused screen.
		DialogUtils.hideDialog();
		super.onPause();
	}
}
