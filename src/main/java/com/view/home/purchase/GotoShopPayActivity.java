/*
 * Takes a table code and an amount typed by the user, checks them, and posts an in-store payment
 * order of type "2" for the shop passed in the intent. A loading dialog covers the request. On
 * success a confirmation dialog is shown, and its dismissal opens GotoShopPayOrderInfoActivity
 * with the price, desk, store name and order id taken from the server's reply. Any failure,
 * whether a false "success", bad JSON or a network error, shows the same failure dialog and leaves
 * the form open.
 */
package com.view.home.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到店交易
 * 
 */
public class GotoShopPayActivity extends CommonActivity {
	// 桌号
	private EditText et_tableNum;
	// 消费总额
	private EditText et_consume;
	// 立即体验
	private Button btn_paynow;
	private Context mContext;
	private String shopid;
	private String desk ;//用户输入的桌号
	/**
	 * The amount as typed, sent as text without conversion.
	 */
	private String count ;

	private ShopBean shop;

	@Override
	protected int getMainLayoutId() {
		return R.layout.home_purchase_gotoshop_pay_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "到店付";
	}

	@Override
	protected void initViews() {
		et_consume = (EditText) findViewById(R.id.et_consume);
		et_tableNum = (EditText) findViewById(R.id.et_tableNum);
		btn_paynow = (Button) findViewById(R.id.btn_paynow);
		btn_paynow.setOnClickListener(this);

	}

	@Override
	protected void initialized() {
		mContext = this;
		// 获取该店铺的ID
	 shop = (ShopBean) getIntent().getSerializableExtra(
				"gotoShopPayShop");
		// The intent must carry a ShopBean under "gotoShopPayShop"; its id becomes shopid.
		shopid = shop.get_id();
	}

	/**
	 * 网络提交到店付信息
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_paynow:
			// 获取桌号
			desk = et_tableNum.getText().toString();
			// 消费总额
			count = et_consume.getText().toString();
			
			// 判断，桌号不能为空
			if(TextUtils.isEmpty(desk)){
				// The table field is labelled an identification code in this message.
				DialogUtils.showDialog(mContext, "识别码不能为空！！！", 1);
				return;
			}
			
			// The amount goes through StringUtils.isNumeric before the empty check below.
			if (StringUtils.isNumeric(count) == false) {
				DialogUtils.showDialog(mContext, "消费金额必须为数字！！！",
						1);
				return;
			}

			if (TextUtils.isEmpty(count)) {
				DialogUtils.showDialog(mContext, "消费金额不能为空！！！",
						1);
				return;
			}

			// 判断商店id是否为空
			if (TextUtils.isEmpty(shopid)) {
				DialogUtils.showDialog(mContext, "抱歉,出了一点小错",
						1);
				return;
			}

			// Shown while the post runs; every callback path replaces it with a result dialog.
			DialogUtils.showDialogLoading(mContext, "正在处理中",
					5, 1,
					null, null);


			// 网络提交订单
			String url = "https://api.shop-service.example/api/foodorder";

			// 传递参数
			Map<String, String> params = new HashMap<String, String>();
			if (!TextUtils.isEmpty(shopid)) {
				// The shop id is sent under the key "categoryId".
				params.put("categoryId", shopid);
			}
			if (!TextUtils.isEmpty(count)) {
				params.put("price", count);
			}
			if (!TextUtils.isEmpty(desk)) {
				params.put("desk", desk);
			}
			// "2" matches the 到店付 type noted on the cart in DishChooseActivity.
			params.put("type", "2");

			// 网络提交
			NetRequestUtils.postWithUserHeader(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								JSONObject result = new JSONObject(response);
								boolean resultCode = result
										.getBoolean("success");

								// 判断网络是否提交成功
								if (resultCode) {
									// The values forwarded to the next screen come from the
									// server's reply, not from the form.
									JSONObject order = result
											.getJSONObject("data");
									final String price = order
											.getString("price");
									final String desk = order
											.getString("desk");
									final String storename = order.getString("storename");
									final String orderId = order.getString("_id");
									DialogUtils.showDialogLoading(mContext,
											"提交成功！",
											2,
											2,
											"OK", new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {

													// Opens the order summary only after the user
													// dismisses the success dialog, then finishes so
													// that Back does not return to the filled form.
													Bundle b = new Bundle();

													b.putString("count", price);
													b.putString("desk", desk);
													b.putString("shopName", storename);
													b.putString("orderId", orderId);
													b.putString("shopId", shop.get_id());
													startActivity(
															GotoShopPayOrderInfoActivity.class,
															b);
													finish();
												}
											});
								} else {
									DialogUtils.showDialogLoading(
											mContext,
											"网络异常，订单提交失败",
											1,
											2, "OK",
											null);
								}

							} catch (JSONException e) {
								// Unparseable JSON gets the same message as a network failure.
								DialogUtils.showDialogLoading(mContext,
										"网络异常，订单提交失败",
										1,
										2, "OK",
										null);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtils.showDialogLoading(mContext, "网络异常，订单提交失败",
									1,
									2, "OK", null);

						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		DialogUtils.hideDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DialogUtils.hideDialog();
		super.onDestroy();
	}

}
