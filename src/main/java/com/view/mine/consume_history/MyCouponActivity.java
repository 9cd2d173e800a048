/*
 * Shows the user's coupons in two tabs, valid and invalid, both filtered on the client from one
 * download. onCreate reads the screen width and binds the views, then starts the loading animation
 * and requests the full coupon list with the session cookie. The response is parsed into string
 * maps in allcouponlist, and the valid filter then copies the matching maps into resultlist, which
 * the adapter shows. Tapping a tab refilters allcouponlist into resultlist without a new request
 * and slides a half-width underline under that tab.
 */
package com.view.mine.consume_history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.adapter.MyCouponAdapter;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends Activity implements View.OnClickListener {
	private ImageView left_side;
	private TextView title, validcoupon_tv, invalidcoupon_tv, translateline;
	private LinearLayout validcoupon_ll, invalidcoupon_ll;
	/**
	 * Screen width in pixels from the default display; half of it sets the underline width and the
	 * slide distance.
	 */
	private int width;
	private TranslateAnimation animation = null;
	/**
	 * Every coupon from the last successful response; it is replaced only in the response handler,
	 * and the filters only read it.
	 */
	private List<Map<String, String>> allcouponlist = new ArrayList<Map<String, String>>();
	/**
	 * The list the adapter shows; both filters rebuild it in place, so the adapter keeps the same
	 * reference.
	 */
	private List<Map<String, String>> resultlist = new ArrayList<Map<String, String>>();
	private MyCouponAdapter adapter;
	private ListView mycoupon_lv;
	private RelativeLayout anim;
	private AnimationDrawable mAnimation;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_history_mycoupon_activity);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		initViews();
		setDates();
	}

	private void initViews() {
		SharedPreferencesUtils.setParam(this, "isCoupon", false);// 获取到优惠券界面，将“isCoupon”的值改为false
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		adapter = new MyCouponAdapter(this, resultlist);
		anim = (RelativeLayout) findViewById(R.id.anim_layout);
		mImageView = (ImageView) findViewById(R.id.loadingIv);
		mImageView.setBackgroundResource(R.anim.loading_anim);
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		mycoupon_lv = (ListView) findViewById(R.id.mycoupon_lv);
		mycoupon_lv.setDividerHeight(0);
		mycoupon_lv.setAdapter(adapter);
		validcoupon_tv = (TextView) findViewById(R.id.validcoupon_tv);
		invalidcoupon_tv = (TextView) findViewById(R.id.invalidcoupon_tv);
		translateline = (TextView) findViewById(R.id.translateline);
		// The underline spans one of the two tabs, for example 540 px on a screen 1080 px wide.
		translateline.setWidth(width / 2);
		validcoupon_tv.setOnClickListener(this);
		invalidcoupon_tv.setOnClickListener(this);
		left_side.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mycoupon_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});

	}

	private void setDates() {
		title.setText("我的优惠券");
		mAnimation.start();
		getCouponDates();
		// Highlights the valid tab at the start, which matches the valid filter applied when the
		// data arrives.
		validcoupon_tv.setTextColor(getResources().getColor(R.color.orderline));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validcoupon_tv:
			resetColor();
			getValidCoupon();
			// The active tab is made unclickable, so the slide runs only when the tab actually
			// changes.
			validcoupon_tv.setClickable(false);
			invalidcoupon_tv.setClickable(true);
			// Slides from x = width/2 back to 0, for example from 540 to 0 on a 1080 px screen,
			// which puts the line under the valid tab; the invalid case moves the other way.
			animation = new TranslateAnimation(width / 2, 0, 0, 0);
			validcoupon_tv.setTextColor(getResources().getColor(
					R.color.orderline));
			break;
		case R.id.invalidcoupon_tv:
			resetColor();
			getInvalidCoupon();
			validcoupon_tv.setClickable(true);
			invalidcoupon_tv.setClickable(false);
			animation = new TranslateAnimation(0, width / 2, 0, 0);
			invalidcoupon_tv.setTextColor(getResources().getColor(
					R.color.orderline));
			break;
		default:
			break;
		}
		animation.setDuration(500);
		animation.setRepeatCount(0);
		// setFillAfter keeps the line at its end position after the 500 ms slide, because the
		// animation does not move the view's layout position.
		animation.setFillAfter(true);
		translateline.setAnimation(animation);
		translateline.startAnimation(animation);
	}

	private void getCouponDates() {
		String url = "https://api.appserver.example/api/coupon";
		JsonObjectRequest jobjRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();

								JSONArray array_data = response
										.getJSONArray("data");
								for (int i = 0; i < array_data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject object_data = array_data
											.getJSONObject(i);
									// Each field is copied only when it is present and not null,
									// so a missing key reads as null from the map; numeric fields
									// become strings through + "".
									if (!object_data.isNull("status"))
										map.put("status", object_data
												.getInt("status") + "");
									if (!object_data.isNull("storeId"))
										map.put("storeId",
												object_data.getString("storeId"));
									if (!object_data.isNull("couponId"))
										map.put("couponId", object_data
												.getString("couponId"));
									if (!object_data.isNull("created_at"))
										map.put("created_at", object_data
												.getInt("created_at") + "");
									if (!object_data.isNull("_id"))
										map.put("_id",
												object_data.getString("_id"));
									if (!object_data.isNull("storename"))
										map.put("storename", object_data
												.getString("storename"));
									if (!object_data.isNull("storelogo"))
										map.put("storelogo", object_data
												.getString("storelogo"));
									if (!object_data.isNull("over_due"))
										map.put("over_due", object_data
												.getInt("over_due") + "");
									// Fields of the nested coupon_info object are flattened into
									// the same map, so price, for example, sits beside storename.
									if (!object_data.isNull("coupon_info")) {
										JSONObject object_coupon = object_data
												.getJSONObject("coupon_info");
										if (!object_coupon.isNull("price"))
											map.put("price", object_coupon
													.getString("price"));
										if (!object_coupon.isNull("total"))
											map.put("total", object_coupon
													.getString("total"));
										if (!object_coupon.isNull("starttime"))
											map.put("starttime", object_coupon
													.getString("starttime"));
										if (!object_coupon.isNull("endtime"))
											map.put("endtime", object_coupon
													.getString("endtime"));
									}

									list.add(map);
								}
								// Replaces the cached list instead of appending to it, then
								// applies the valid filter, which also notifies the adapter.
								if (allcouponlist.size() != 0)
									allcouponlist.clear();
								allcouponlist.addAll(list);
								getValidCoupon();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Any answer ends the loading, even an empty list or success false.
						if (mAnimation.isRunning()) {
							mAnimation.stop();
						}
						anim.setVisibility(View.GONE);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the success path, the overlay is hidden and the toast shown only
						// while the animation is still running.
						if (mAnimation.isRunning()) {
							mAnimation.stop();
							anim.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									"网络异常，加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(jobjRequest, "mycoupon");
	}

	/**
	 * Keeps maps whose status is the string "1", as produced from a status of 1; a missing status
	 * gives null, which fails the equals check.
	 */
	private void getValidCoupon() {
		if (resultlist.size() != 0)
			resultlist.clear();
		for (int i = 0; i < allcouponlist.size(); i++) {
			if ("1".equals(allcouponlist.get(i).get("status"))) {
				resultlist.add(allcouponlist.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void getInvalidCoupon() {
		if (resultlist.size() != 0)
			resultlist.clear();
		for (int i = 0; i < allcouponlist.size(); i++) {
			// The complement of getValidCoupon: any other status, including a missing one, counts
			// as invalid, so each coupon falls into exactly one tab.
			if (!"1".equals(allcouponlist.get(i).get("status"))) {
				resultlist.add(allcouponlist.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void resetColor() {
		validcoupon_tv.setTextColor(Color.BLACK);
		invalidcoupon_tv.setTextColor(Color.BLACK);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the frame animation if the screen closes before any answer has arrived.
		if (mAnimation != null && mAnimation.isRunning()) {
			mAnimation.stop();
		}
	}
}
