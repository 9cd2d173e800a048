/*
 * Shows the checkout screen for a cart passed in through the Intent, lets the user take a coupon
 * and part of a rebate balance off the order total, then pays through WeiXinPay or the Alipay SDK.
 * initialized reads the cart and sends two requests, for coupons and for the rebate balance, whose
 * replies reach MainHandler and fill in the figures. Every change to the rebate, the coupon or the
 * typed amount goes through refreshData, which recomputes payTotalPrice; the payment boxes, the
 * coupon picker and the pay button all read that field. Pressing pay first posts the discount
 * choice to the server and only on success starts the chosen payment.
 */
package com.view.home.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.bean.CouponBean;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.netutils.UserRequestManager;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCheckActivity extends CommonActivity {
	private EditText et_use_rebate;
	private TextView tv_order_total_price, tv_rebate_price,
			tv_coupon_total_price, tv_rebate_to_use_price, tv_pay_total_price,
			shop_name_input, tv_user_has_rebate_price, tv_use_coupon_num;
	/**
	 * Upper limit for the typed rebate, set to the fetched balance minus 0.01, so a 5.00 balance
	 * allows at most 4.99.
	 */
	private double canUseRebatePrice;
	private String canUseRebatePriceStr;
	private Button pay_check;
	private List<CouponBean> couponList;
	/**
	 * rebatePrice is the amount applied to this order, useRebatePrice the fetched balance, and
	 * payTotalPrice is always derived by refreshData from the order total minus both discounts.
	 */
	private double rebatePrice, couponPrice, useRebatePrice, payTotalPrice;
	private String orderId, shopId, couponId = "";
	/**
	 * count is the number of coupons shown; flag encodes which discounts are used when paying.
	 */
	private int count, flag = 1;
	private double orderTotalPrice;
	private ImageView iv_arrows_right_use_coupon;
	private CheckBox cb_select_weix, cb_select_ali, cb_select_rebate_price;
	/**
	 * GET_COUPON and GET_REBATE are message codes that MainHandler combines with a bitwise OR;
	 * REQUEST_GET_COUPON matches the coupon picker's result in onActivityResult.
	 */
	private final static int GET_COUPON = 1002, GET_REBATE = 1006, REQUEST_GET_COUPON = 1008;
	private String shopName;
	private Context mContext;
	private ShoppingCart cart;
	private UserBean user;
	private ImageView animImageView;
	private AnimationDrawable loadingAnim;
	private RelativeLayout loadingLayout;
	private String type = "0";
	private int payMethod = 0;

	private final static int SDK_PAY_FLAG = 1;
	private final static int SDK_CHECK_FLAG = 2;
	private MainHandler mainHandler;
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case SDK_PAY_FLAG: {
    			AliPayResult payResult = new AliPayResult((String) msg.obj);
    			String resultStatus = payResult.getResultStatus();
    			if (TextUtils.equals(resultStatus, "9000")) {
    				//支付成功
    				Toast.makeText(PayCheckActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
    				// The report uses a blocking HttpClient call, so it runs on its own thread
    				// rather than inside handleMessage on the main thread.
    				new Thread(){
    					@Override
    					public void run() {
    						super.run();
    						String url = "https://api.shop-service.example/api/payback/payState";
    						// Cart type "3" sends the report to the second endpoint; every other
    						// type uses the first.
    						if("3".equals(cart.getType()))
    							url = "https://api.shop-service.example/api/payback/payStateSetmeal";
    						sendPayOrderResult(url);
    					};
    				}.start();
    			} else {
    				// 判断resultStatus 为非“9000”则代表可能支付失败
    				// “8000”代表支付结果还在等待确认
    				if (TextUtils.equals(resultStatus, "8000")) {
    					Toast.makeText(PayCheckActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

    				} else {
    					// 其他值视为支付失败
    					Toast.makeText(PayCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
    				}
    			}
    			break;
    		}
    		case SDK_CHECK_FLAG: {
    			Toast.makeText(PayCheckActivity.this, "检查结果为：" + msg.obj,
    					Toast.LENGTH_SHORT).show();
    			break;
    		}
    		default:
    			break;
    		}
    	}
    };

	
	@Override
	protected int getMainLayoutId() {
		return R.layout.home_purchase_pay_check_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "支付订单";
	}

	@Override
	protected void initViews() {
		loadingLayout = (RelativeLayout)findViewById(R.id.anim_layout);
		animImageView = (ImageView)findViewById(R.id.loadingIv);
		loadingAnim = (AnimationDrawable)animImageView.getBackground();
		// The loading animation runs from here until stopAnim, which refreshData calls once the
		// rebate reply arrives.
		loadingAnim.start();
		
		tv_order_total_price = (TextView) findViewById(R.id.tv_order_total_price);
		shop_name_input = (TextView) findViewById(R.id.shop_name_input);
		tv_rebate_price = (TextView) findViewById(R.id.tv_rebate_price);
		tv_coupon_total_price = (TextView) findViewById(R.id.tv_coupon_total_price);
		tv_rebate_to_use_price = (TextView) findViewById(R.id.tv_rebate_to_use_price);
		tv_pay_total_price = (TextView) findViewById(R.id.tv_pay_total_price);
		tv_user_has_rebate_price = (TextView) findViewById(R.id.tv_user_has_rebate_price);
		
		iv_arrows_right_use_coupon = (ImageView) findViewById(R.id.iv_arrows_right_use_coupon);
		iv_arrows_right_use_coupon.setOnClickListener(this);

		cb_select_weix = (CheckBox) findViewById(R.id.cb_select_weix);
		// Keeps the two payment boxes exclusive, and refuses any payment box while nothing is left
		// to pay.
		cb_select_weix.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (payTotalPrice <= 0) {
								cb_select_weix.setChecked(false);
							} else {
								cb_select_ali.setChecked(false);
							}
						}
					}
				});
		cb_select_ali = (CheckBox) findViewById(R.id.cb_select_ali);
		cb_select_ali.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (payTotalPrice <= 0) {
								cb_select_ali.setChecked(false);
							} else {
								cb_select_weix.setChecked(false);
							}
						}
					}
				});
		cb_select_rebate_price = (CheckBox) findViewById(R.id.cb_select_rebate_price);
		cb_select_rebate_price.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Each failure path below calls setChecked(false), which re-enters this
						// listener through this branch and zeroes rebatePrice a second time.
						if (!cb_select_rebate_price.isChecked()) {
							rebatePrice = 0;
							refreshData();
						} else {
							String rebatePriceStr = et_use_rebate.getText().toString();
							if (TextUtils.equals(rebatePriceStr, "请输入抵用金额") || TextUtils.equals(rebatePriceStr, ""))
							{
								DialogUtils.showDialog(mContext, "请输入抵现金额", 1);
								cb_select_rebate_price.setChecked(false);
								rebatePrice = 0;
								refreshData();
								return;
							}
							try {
								// Non-numeric text makes Double.valueOf throw
								// NumberFormatException, handled by the catch below.
								rebatePrice = Double.valueOf(rebatePriceStr);
								rebatePrice = StringUtils.doubleReserveTwo(rebatePrice);

								// Checks run in order: balance limit, remaining amount, then zero;
								// with a 4.99 limit, typing 5 fails the first check and the box is
								// unchecked.
								if(rebatePrice > canUseRebatePrice) {
									DialogUtils.showDialog(mContext, "抵现金额大于可使用返利金额", 1);
									cb_select_rebate_price.setChecked(false);
									rebatePrice = 0;
									refreshData();
									return;
								}
								// payTotalPrice was last computed with rebatePrice at zero, so it
								// is the order total minus any coupon.
								if (rebatePrice - payTotalPrice > 0) {
									DialogUtils.showDialog(mContext, "抵现金额大于应支付金额！！", 1);
									cb_select_rebate_price.setChecked(false);
									rebatePrice = 0;
									refreshData();
									return;
								}
								if (rebatePrice == 0d) {
									DialogUtils.showDialog(mContext, "抵现金额必须大于0！！", 1);
									cb_select_rebate_price.setChecked(false);
									rebatePrice = 0;
									refreshData();
									return;
								}
							} catch (NumberFormatException e) {
								DialogUtils.showDialog(mContext, "不可包含字母或特殊字符", 1);
								cb_select_rebate_price.setChecked(false);
								rebatePrice = 0;
								refreshData();
								return;
							}

							if (isChecked) {
								refreshData();
							} else {
								tv_rebate_to_use_price.setText("0");
							}
						}
					}
				});
		
		et_use_rebate = (EditText) findViewById(R.id.et_use_rebate);
		et_use_rebate.clearFocus();
		et_use_rebate.setSelected(false);
		// Any edit unchecks the rebate box and removes the applied rebate, so a new amount counts
		// only after the box is checked again and the checks above rerun.
		et_use_rebate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cb_select_rebate_price.setChecked(false);
				rebatePrice = 0d;
				refreshData();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		tv_use_coupon_num = (TextView) findViewById(R.id.tv_use_coupon_num);
		pay_check = (Button) findViewById(R.id.pay_check);
		pay_check.setOnClickListener(this);
	}

	@Override
	protected void initialized() {
		mContext = this;
		couponList = new ArrayList<CouponBean>();
		
		// The handler holds the activity weakly, so a late network reply does not keep a closed
		// screen alive.
		mainHandler = new MainHandler(this);
		
		//设置默认值都为零
		rebatePrice = 0d;
		couponPrice = 0d;
		payTotalPrice = 0d;
		// 获取用户信息
		user = SharedPreferencesUtils.getUserInfo(getApplicationContext());
		// 接收购物车数据
		cart = (ShoppingCart) getIntent().getExtras().getSerializable("map");
		type = cart.getType();
		orderId = cart.getOrderId();
		shopId = cart.getShopId();
		shopName = cart.getShopName();
		orderTotalPrice = Double.parseDouble(cart.getTotalPrice());
		tv_order_total_price.setText(String.valueOf(StringUtils.doubleReserveTwo(Double.valueOf(orderTotalPrice))));
		shop_name_input.setText(cart.getShopName());
		
		//请求优惠券数据
		UserRequestManager.getInstance().getUserCoupon(new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								JSONArray arr = obj.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject cop = arr.getJSONObject(i);
									CouponBean cb = new CouponBean();
									cb.setPrice(cop.getString("price"));
									cb.setTotal(cop.getString("total"));
									cb.setStarttime(cop.getString("starttime"));
									cb.setEndtime(cop.getString("endtime"));
									cb.setId(cop.getString("_id"));
									cb.setInfo(cop.getString("info"));
									cb.setStorename(cop.getString("storename"));
									// over_due is read as an int and stored as text.
									cb.setNumday(cop.getInt("over_due")+"");
									couponList.add(cb);
									Log.d("my", cb.toString());
								}
								// count is set only when the reply reports success; otherwise it
								// stays 0 and the coupon picker shows no coupons.
								count = couponList.size();
							}
							mainHandler.sendEmptyMessage(GET_COUPON);
						} catch (JSONException e) {
							mainHandler.sendEmptyMessage(GET_COUPON);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mainHandler.sendEmptyMessage(GET_COUPON);
					}
				}, cart.getShopId(), orderTotalPrice);
		
		// 获取返利金额
		UserRequestManager.getInstance().getUserRebatePrice(
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								canUseRebatePriceStr = obj.getString("data");
								useRebatePrice = StringUtils.doubleReserveTwo(
										Double.valueOf(canUseRebatePriceStr));
								// The limit is kept just below the balance; a balance under 0.01
								// gives a negative limit, which refreshData shows as 0.
								canUseRebatePrice = useRebatePrice - 0.01d;
							}
							mainHandler.sendEmptyMessage(GET_REBATE);
						} catch (JSONException e) {
							mainHandler.sendEmptyMessage(GET_REBATE);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mainHandler.sendEmptyMessage(GET_REBATE);
					}
				});
	}
	
	/**
	 * Collects the replies of the two startup requests and triggers the first refreshData.
	 */
	private static class MainHandler extends Handler {
		private int isWaiting = 0;
		private WeakReference<PayCheckActivity> mainHandlerActivity;
		public MainHandler(PayCheckActivity activity) {
			mainHandlerActivity = new WeakReference<PayCheckActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_COUPON || msg.what == GET_REBATE) {
				// ORing 1002 into 1006 leaves 1006, so refreshData runs on every GET_REBATE and on
				// a GET_COUPON that follows it; a lone GET_COUPON leaves 1002 and refreshes
				// nothing.
				isWaiting |= msg.what;
				if (isWaiting == GET_REBATE) {
					mainHandlerActivity.get().refreshData();
				}
			} 
		}
	}

	/**
	 * Runs its body only while the animation is running, so only the first call hides the loading
	 * layout and later calls do nothing.
	 */
	private void stopAnim() {
		if(loadingAnim!=null && loadingAnim.isRunning()) {
			loadingAnim.stop();
			loadingLayout.setVisibility(View.GONE);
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
		stopAnim();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DialogUtils.hideDialog();
		super.onDestroy();
	}

	/**
	 * Pushes the current fields to the screen and recomputes the amount due, e.g. 100 - 5 rebate -
	 * 10 coupon gives 85.0.
	 */
	private void refreshData() {
		tv_coupon_total_price.setText(couponPrice + "");
		tv_rebate_to_use_price.setText(rebatePrice + "");
		tv_use_coupon_num.setText(count + "");
		tv_user_has_rebate_price.setText(useRebatePrice + "");
		// A negative limit, from a balance under 0.01, is shown as 0.
		tv_rebate_price.setText((canUseRebatePrice < 0 ? 0 : canUseRebatePrice) + "");
		payTotalPrice = orderTotalPrice - rebatePrice - couponPrice;
		// Rounding to two places removes double noise such as 84.99999 before the amount is shown
		// and sent.
		payTotalPrice = StringUtils.doubleReserveTwo(payTotalPrice);
		tv_pay_total_price.setText(payTotalPrice + "");
		stopAnim();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Applies the coupon chosen in SelectCouponActivity; any other result, including cancel,
		// leaves the figures unchanged.
		if (requestCode == REQUEST_GET_COUPON && resultCode == Activity.RESULT_OK) {
			CouponBean cb = (CouponBean) data.getParcelableExtra("coupon");
			String couponPriceStr = cb.getPrice();
			couponId = cb.getId();
			couponPrice = StringUtils.doubleReserveTwo(Double.valueOf(couponPriceStr));
			// A nonzero "rest" extra is subtracted from the applied rebate before the total is
			// recomputed.
			if (data.getDoubleExtra("rest", 0) != 0d) {
				rebatePrice = rebatePrice - data.getDoubleExtra("rest", 0);
			}
			// The chosen coupon is taken off the count shown; opening the picker again resets
			// count to the full list size.
			count--;
			refreshData();
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrows_right_use_coupon:
			// Any earlier coupon is dropped first, so the payTotalPrice handed to the picker
			// excludes it.
			couponPrice = 0;
			count = couponList.size();
			refreshData();
			if (count > 0) {
				Intent in = new Intent(mContext, SelectCouponActivity.class);
				in.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) couponList);
				in.putExtra("payTotalPrice", payTotalPrice);
				startActivityForResult(in, REQUEST_GET_COUPON);
			} else {
				// 没有可以使用的优惠券
				DialogUtils.showDialog(mContext, "暂时没有可用优惠券", 1);
			}
			break;
		case R.id.pay_check:
			// A positive amount needs a payment method; an amount of exactly zero is refused, and
			// a negative amount goes to the pay branch.
			if (!cb_select_weix.isChecked() && !cb_select_ali.isChecked() && payTotalPrice > 0) {
				// 请选择一种支付方式
				DialogUtils.showDialog(mContext, "请选择一种支付方式！", 1);
			}else if(payTotalPrice == 0){
				DialogUtils.showDialog(mContext, "返利金额不可以抵现全部金额", 1);
		    } else {
				DialogUtils.showDialogLoading(mContext, "跳转中", 5, 1, null, null);
				// flag 1 means no discount, 2 rebate only, 3 coupon only, 4 both; later checks
				// override earlier ones.
				flag = 1;
				if (rebatePrice != 0d)
					flag = 2;
				if (couponPrice != 0d)
					flag = 3;
				if (couponPrice != 0d && rebatePrice != 0d)
					flag = 4;

				type = String.valueOf(flag);
				Map<String, String> map = new HashMap<String, String>();
				map.put("orderId", orderId);
				map.put("pay_type", String.valueOf(flag));
				if (type.equals("0")) {
					map.put("userebate", "0");
					map.put("usecoupon", "0");
				}

				// The rebate amount is sent only for flags 2 and 4, and the coupon amount only for
				// 3 and 4; other flags send "0".
				if (type.equals("1") || type.equals("3"))
					map.put("userebate", "0");
				else
					map.put("userebate", String.valueOf(rebatePrice));// 抵用返利金额
				if (type.equals("1") || type.equals("2"))
					map.put("usecoupon", "0");
				else
					map.put("usecoupon", String.valueOf(couponPrice));// 优惠券金额

				if (type.equals("3") || type.equals("4"))
					map.put("couponId", couponId);// 优惠券id
				
				// 发起支付
				NetRequestUtils.postWithUserHeader(
					"https://api.shop-service.example/api/foodorder/type", map,
						new Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								if (obj.getBoolean("success")) {
									if (cb_select_weix.isChecked()) {
										// 调用微信支付
										final int p = (int) Math.round(payTotalPrice * 100);
										DialogUtils.hideDialog();
										WeiXinPay pay = new WeiXinPay(
												PayCheckActivity.this,
												String.valueOf(p), shopName,
												orderId);
										pay.pay();
									}
									if (cb_select_ali.isChecked()) {
										DialogUtils.hideDialog();
										// 调用支付宝支付
										payOrderByAli();
									}

								} else {
									DialogUtils.showDialog(mContext,
											obj.getString("data"), 1);
								}
							} catch (JSONException e) {
								DialogUtils.showDialogLoading(mContext,
										"JSON数据解析错误，无法支付", 1, 2, "OK", null);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtils.showDialog(mContext, "服务器异常，无法支付", 1);
						}
					});
			}
			break;
		default:
			break;
		}
	}

    /**
     * Builds the order string, signs it, and runs the blocking PayTask on a new thread; the result
     * goes back to mHandler as SDK_PAY_FLAG.
     */
    protected void payOrderByAli() {
		String orderInfo;
		String sign;
		AliPay myAliPay = new AliPay();
		orderInfo = myAliPay
				.getOrderInfo(
						shopName,
						shopName,
						String.valueOf(payTotalPrice),
						orderId, user.getUsername(), shopId);
		sign = myAliPay.sign(orderInfo);
		try {
			// The signature is URL-encoded before it is quoted into the order string; if encoding
			// fails the raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ myAliPay.getSignType();

		// PayTask.pay blocks until the payment finishes, so it must not run on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayCheckActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
    }

	/**
	 * Reports a successful payment to the given URL with a blocking POST; it is called from a
	 * background thread.
	 */
	public void sendPayOrderResult(String url) {
		HttpPost payOrderPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(8);
		params.add(new BasicNameValuePair("orderId", orderId));
		params.add(new BasicNameValuePair("price", String.valueOf(payTotalPrice)));
		params.add(new BasicNameValuePair("storeId", cart.getShopId()));
		params.add(new BasicNameValuePair("trade_status", "1"));
		// The user is read again from shared preferences, not from the field, for the user id and
		// username.
		UserBean user = SharedPreferencesUtils.getUserInfo(MyApplication.getMyApplication());
		params.add(new BasicNameValuePair("userId", user.get_id()));
		params.add(new BasicNameValuePair("payuser", user.getUsername()));
		params.add(new BasicNameValuePair("payType",String.valueOf(payMethod)));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			payOrderPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The session cookie comes from MyApplication.PHPSESSID.
			payOrderPost.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
			HttpResponse httpResponse = httpClient.execute(payOrderPost);
			// The screen closes only on HTTP 200; any other status leaves it open with no message.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				finish();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A Toast must be shown on the main thread, so the message is posted through mHandler;
			// other exceptions are only logged.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PayCheckActivity.this, "网络异常，支付结果提交失败", Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			// Runs on every path, closing the client's connections after each report.
			httpClient.getConnectionManager().shutdown();
		}
	}


}
