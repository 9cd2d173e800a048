/*
 * Shows an order summary for a tailored service and submits it as an order. The package name and
 * price arrive as intent extras. The service address and time start from values cached in shared
 * preferences, and the user can replace them through two picker screens opened with
 * startActivityForResult. Confirming builds a ShoppingCart from the visible name and price and
 * posts it with the address and time text; on a successful reply it opens PayCheckActivity
 * carrying the cart and the returned order id.
 */
package com.view.home.personal_tailor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.home.food_etc.SelectedServerLocalActivity;
import com.view.home.food_etc.SelectedServerTimeActivity;
import com.view.home.purchase.PayCheckActivity;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: TailorPayCheckActivity
 * @Description: 订单详情
 */
public class TailorPayCheckActivity extends Activity implements
		View.OnClickListener {

	private ImageView left_side;// 返回
	private TextView title;// 标题
	private TextView taocanName_tv;// 服务项目/套餐名称
	private TextView taocanJiage_tv;// 服务项目/套餐金额
	private Button ensurepay_img;// 确认支付
	private LinearLayout fuwuaddress_ll;//服务地址
	private LinearLayout fuwutime_ll;// 服务时间
	private TextView tv_server_loc;// 服务地址
	private TextView tv_server_time;// 服务时间
	/**
	 * Request codes that onActivityResult uses to tell the address result from the time result;
	 * they must differ.
	 */
	private static final int REQUEST_SELECTED_SERVE_LOCAL = 100;
	private static final int REQUEST_SELECTED_SERVE_TIME = 101;
	private Intent intent;//获取上个页面传递的数据
	private String taocanName;//套餐名称
	private String taocanJiage;//套餐金额
	/** 保存地址 **/
	private String city;
	private String county;
	private String info;
	/** 保存时间 **/
	private String data;
	private String time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_personal_tailor_paycheck_activity);
		initViews();
		setDates();
	}

	private void initViews() {
		intent = getIntent();//获取上个页面传递的数据
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		taocanName_tv = (TextView) findViewById(R.id.taocanName_tv);
		taocanJiage_tv = (TextView) findViewById(R.id.taocanJiage_tv);
		ensurepay_img = (Button) findViewById(R.id.ensurepay_img);
		fuwuaddress_ll = (LinearLayout) findViewById(R.id.fuwuaddress_ll);
		fuwutime_ll = (LinearLayout) findViewById(R.id.fuwutime_ll);
		tv_server_loc = (TextView) findViewById(R.id.tv_server_loc);
		tv_server_time = (TextView) findViewById(R.id.tv_server_time);

		left_side.setOnClickListener(this);
		ensurepay_img.setOnClickListener(this);
		fuwuaddress_ll.setOnClickListener(this);
		fuwutime_ll.setOnClickListener(this);
	}

	private void setDates() {
		// 取缓存的地址信息
		city = (String) SharedPreferencesUtils.getParam(
				getApplicationContext(),"KEY_CITY", "");
		county = (String) SharedPreferencesUtils.getParam(
				getApplicationContext(),"SelectedServerLocalActivity", "");
		info = (String) SharedPreferencesUtils.getParam(
					getApplicationContext(),"KEY_LOCAL_INFO", "");
		data = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "KEY_DATE_INFO", "");
		time = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "KEY_TIME_INFO", "");
		title.setText("订单详情");
		// The address is shown only if all three cached parts are non-empty, otherwise the
		// layout's own text stays; when shown, it is their plain concatenation with no separator.
		if (!TextUtils.isEmpty(city)&&!TextUtils.isEmpty(county)&&!TextUtils.isEmpty(info)) {
			tv_server_loc.setText(city + county	+ info);
		}
		if (!TextUtils.isEmpty(data)&&!TextUtils.isEmpty(time)) {
		tv_server_time.setText(data+time);
		}
		// Either extra can be absent, as when TuinaActivity opens this screen without extras; the
		// null checks then leave the layout text in place.
		taocanName = intent.getStringExtra("taocanName");
		taocanJiage = intent.getStringExtra("taocanJiage");
		if (taocanName != null) {
			taocanName_tv.setText(taocanName+"");
		}
		if (taocanJiage != null) {
			taocanJiage_tv.setText(taocanJiage+"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fuwuaddress_ll:// 服务地址
			// This local intent shadows the field, so the field still holds the launching intent;
			// the current city and county are sent to the picker as extras.
			Intent intent = new Intent(this,
					SelectedServerLocalActivity.class);
			intent.putExtra("KEY_CITY", city);
			intent.putExtra("KEY_COUNTY", county);
			startActivityForResult(intent, REQUEST_SELECTED_SERVE_LOCAL);
			break;
		case R.id.fuwutime_ll:// 服务时间
			Intent intent2 = new Intent(TailorPayCheckActivity.this,
					SelectedServerTimeActivity.class);
			startActivityForResult(intent2, REQUEST_SELECTED_SERVE_TIME);
			break;
		case R.id.left_side: //返回
			finish();
			break;
		case R.id.ensurepay_img://确认支付
			createOrder();
			break;
		}
	}

	/**
	 * 提交预约订单（套餐、金额、服务地址和时间），成功后带着订单号去支付
	 */
	private void createOrder() {
		DialogUtils.showDialogLoading(this, "正在提交", 5, 1, null, null);
		// The cart is final so the response listener can set the order id on it after the request
		// completes.
		final ShoppingCart cart = new ShoppingCart();
		cart.setShopName(taocanName_tv.getText().toString());
		cart.setTotalPrice(taocanJiage_tv.getText().toString());
		// The order type is the fixed string "4" for every order sent from this screen.
		cart.setType("4");
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", cart.getShopName());
		params.put("price", cart.getTotalPrice());
		// Address and time are sent as the displayed text, so if neither was cached nor picked,
		// the layout's default text is what gets posted.
		params.put("address", tv_server_loc.getText().toString());
		params.put("time", tv_server_time.getText().toString());
		params.put("type", cart.getType());
		NetRequestUtils.postWithUserHeader("https://api.shop-service.example/api/foodorder", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// A reply is accepted only when success is true. The order id is read
							// from data._id, and a missing field throws JSONException, which shows
							// the same failure message as a false success.
							if (obj.getBoolean("success")) {
								cart.setOrderId(obj.getJSONObject("data").getString("_id"));
								DialogUtils.hideDialog();
								Intent intent3 = new Intent(TailorPayCheckActivity.this, PayCheckActivity.class);
								// The cart, now holding name, price, type and order id, goes to
								// the payment screen under the key "map".
								intent3.putExtra("map", cart);//传递价格
								startActivity(intent3);
							} else {
								DialogUtils.showDialog(TailorPayCheckActivity.this, "提交订单失败", 1);
							}
						} catch (JSONException e) {
							DialogUtils.showDialog(TailorPayCheckActivity.this, "提交订单失败", 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.showDialog(TailorPayCheckActivity.this, "服务器异常", 1);
					}
				});
	}
	/**
	 * 返回结果，赋值给地址和时间
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks need RESULT_OK, so cancelling either picker leaves the current address or
		// time unchanged.
		if (requestCode == REQUEST_SELECTED_SERVE_LOCAL && resultCode == RESULT_OK) {
			// Updating the fields keeps the next address pick in step with what is shown; these
			// values are not written back to shared preferences here.
			city = data.getStringExtra("KEY_CITY");
			county = data.getStringExtra("KEY_COUNTY");
			info = data.getStringExtra("KEY_LOCAL_INFO");
			tv_server_loc.setText(city + county + info);
		}
		if (requestCode == REQUEST_SELECTED_SERVE_TIME && resultCode == RESULT_OK) {
			// The date and time are joined straight from the result extras and are not stored in
			// the data and time fields.
			tv_server_time.setText(data.getStringExtra("KEY_DATE_INFO")
					+ data.getStringExtra("KEY_TIME_INFO"));
		}
	}
	
	
}
