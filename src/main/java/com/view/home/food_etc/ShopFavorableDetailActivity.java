/*
 * Detail screen for a set-meal offer passed in the intent as the serializable extra favorable.
 * initialized fills the views, falling back to placeholder text and a default image when fields
 * are empty. Buying requires the stored login counter to equal 2; otherwise the login screen
 * opens. The order request sends the offer id, price and type 3. A success response is packed into
 * a ShoppingCart and handed to the payment screen.
 */
package com.view.home.food_etc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.home.purchase.PayCheckActivity;
import com.view.mine.person_info.LoginActivity;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.bean.FavorableBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购套餐详情，购买时下单并进入支付
 */
public class ShopFavorableDetailActivity extends CommonActivity {
	private ImageView favorable_img;
	private TextView favorable_name_tv, favorable_price_tv, favorable_info_tv;
	private Button btn_buy;
	/**
	 * Read from the intent in initialized; createOrder later uses its id and price. The launching
	 * intent must carry it, because its getters are called right away.
	 */
	private FavorableBean favorable;

	@Override
	protected int getMainLayoutId() {
		return R.layout.home_food_etc_shop_favorable_detail_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "套餐详情";
	}

	@Override
	protected void initViews() {
		favorable_img = (ImageView) findViewById(R.id.favorable_img);
		favorable_name_tv = (TextView) findViewById(R.id.favorable_name_tv);
		favorable_price_tv = (TextView) findViewById(R.id.favorable_price_tv);
		favorable_info_tv = (TextView) findViewById(R.id.favorable_info_tv);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
	}

	@Override
	protected void initialized() {
		favorable = (FavorableBean) getIntent().getSerializableExtra("favorable");
		favorable_name_tv.setText(TextUtils.isEmpty(favorable.getName()) ? "暂无名称" : favorable.getName());
		// Shows ￥ followed by the raw price string, or ￥0 when the price is empty.
		favorable_price_tv.setText("￥" + (TextUtils.isEmpty(favorable.getPrice()) ? "0" : favorable.getPrice()));
		favorable_info_tv.setText(TextUtils.isEmpty(favorable.getInfo()) ? "暂无介绍" : favorable.getInfo());
		if (!TextUtils.isEmpty(favorable.getImg())) {
			ImageLoader.getInstance().displayImage(favorable.getImg(), favorable_img, ImageLoaderUtils.bulidOptions());
		} else {
			favorable_img.setImageResource(R.drawable.load_fail_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			// 登录后才能购买
			if (SharedPreferencesUtils.getIsFirstLogin(mContext, "LoginTimes") == 2) {
				createOrder();
			} else {
				startActivity(LoginActivity.class);
			}
			break;
		}
	}

	/**
	 * 提交套餐订单，成功后带着订单去支付
	 */
	private void createOrder() {
		// On success, the loading dialog is hidden just before navigating; the failure paths call
		// showDialog with a message instead.
		DialogUtils.showDialogLoading(mContext, "正在提交", 5, 1, null, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("setmealId", favorable.get_id());
		params.put("price", favorable.getPrice());
		// Type 3 marks a set-meal order and matches the cart type set on success.
		params.put("type", "3");
		NetRequestUtils.postWithUserHeader("http://api.shop-service.example/api/foodorder", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// The data object must hold _id, categoryId, storename and price; a
							// missing key throws and is reported as a failed order.
							if (obj.getBoolean("success")) {
								JSONObject order = obj.getJSONObject("data");
								ShoppingCart cart = new ShoppingCart();
								cart.setType("3");// 团购套餐
								cart.setOrderId(order.getString("_id"));
								// The cart's shop id is filled from the order's categoryId field.
								cart.setShopId(order.getString("categoryId"));
								cart.setShopName(order.getString("storename"));
								cart.setTotalPrice(order.getString("price"));
								DialogUtils.hideDialog();
								Bundle b = new Bundle();
								b.putSerializable("map", cart);
								// The cart travels under the key map in a Bundle passed to the
								// CommonActivity startActivity helper.
								startActivity(PayCheckActivity.class, b);
							} else {
								DialogUtils.showDialog(mContext, "提交订单失败", 1);
							}
						} catch (JSONException e) {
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

	@Override
	protected void onPause() {
		// Dismisses the loading or message dialog when the screen leaves the foreground, even
		// while the order request is still pending.
		DialogUtils.hideDialog();
		super.onPause();
	}
}
