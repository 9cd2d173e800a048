/*
 * Shows the shop name, amount and table number handed over by GotoShopPayActivity, and, when the
 * pay button is tapped, packs the order id, shop id and name and the amount into a ShoppingCart
 * under "map" for PayCheckActivity, then closes itself.
 */
package com.view.home.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.xian.R;

public class GotoShopPayOrderInfoActivity extends CommonActivity {
	private TextView tv_shopName, tv_countShop, tv_deskShop;
	private Button btn_payNow;
	private String shopName, count, desk, shopId, orderId;

	@Override
	protected int getMainLayoutId() {
		return R.layout.home_purchase_gotoshoppay_orderinfo_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payNow:
			Bundle b = new Bundle();
			ShoppingCart cart = new ShoppingCart();
			cart.setOrderId(orderId);
			cart.setShopId(shopId);
			cart.setShopName(shopName);
			// The amount string from the server becomes the cart total; the desk number is not put
			// into the cart.
			cart.setTotalPrice(count);
			b.putSerializable("map", cart);
			
			startActivity(PayCheckActivity.class, b);
			// Finishing removes this summary from the back stack once payment starts.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		btn_payNow = (Button) findViewById(R.id.btn_payNow);
		btn_payNow.setOnClickListener(this);
		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_countShop = (TextView) findViewById(R.id.tv_countShop);
		tv_deskShop = (TextView) findViewById(R.id.tv_deskShop);
	}

	@Override
	protected void initialized() {
		// The keys must match those written in GotoShopPayActivity's dismiss handler.
		Bundle b = getIntent().getExtras();
		shopName = b.getString("shopName");
		count = b.getString("count");
		desk = b.getString("desk");
		shopId = b.getString("shopId");
		orderId = b.getString("orderId");
		
		tv_shopName.setText(shopName);
		tv_countShop.setText(count + "元");
		tv_deskShop.setText(desk + "号");
	}

	@Override
	protected String getActivityTitle() {
		return "确认订单";
	}

}
