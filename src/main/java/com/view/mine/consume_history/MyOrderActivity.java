/*
 * Lists the user's orders other than type "3", split into unpaid (state "0") and paid (state "1")
 * tabs. The network callback fills orderlist and then shows the unpaid tab. Each tab click
 * rebuilds that tab's list from orderlist, creates a fresh MyOrderAdapter over it, and copies it
 * into resultList, which row taps read. Whether_Pay tracks the selected tab, 1 for unpaid and 2
 * for paid. A row tap forwards it to OrderDetailActivity together with the row's fields, and that
 * screen then chooses between paying and evaluating.
 */
package com.view.mine.consume_history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletia.zeaken.adapter.MyOrderAdapter;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.ParseJsonUtils;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends Activity implements View.OnClickListener {
	private TextView non_pay_tv, already_pay_tv; // 未支付与已支付按钮
	private TextView bottomline1_tv;
	private ImageView left_side;
	private TextView title;
	private AnimationDrawable mAnimation;
	private ImageView mImageView;
	private RelativeLayout anim;
	/**
	 * This is 1 while the unpaid tab is shown and 2 for the paid tab. OrderDetailActivity treats 1
	 * as unpaid and any other value as paid.
	 */
	public int Whether_Pay = 1; // 标识是否支付
	private TranslateAnimation animation = null;
	private MyOrderAdapter adapter;
	/**
	 * Holds every fetched order except those of type "3". It is filled once in the network
	 * callback and never cleared.
	 */
	private final List<Map<String, String>> orderlist = new ArrayList<Map<String, String>>();// 订单列表
	private List<Map<String, String>> non_paylist; // 未支付订单列表
	private List<Map<String, String>> already_paylist; // 已支付订单列表
	/**
	 * The filter methods rebuild this as a copy of whichever tab list was shown last, so a tap's
	 * position maps to the visible row.
	 */
	private List<Map<String, String>> resultList; // 当前显示的订单，用于点击跳转
	private ListView ordershop_lv; // 商店列表
	private int width;//屏幕宽度


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_history_myorder_activity);
		
		// The width must be known before initViews, which sets the underline to half of it.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        //获取屏幕宽度
		width = wm.getDefaultDisplay().getWidth();  
		
		// initViews creates the lists and views that setDates, initListener and the network
		// callback all use, so it runs first.
		initViews();
		initHttplist();
		setDates();
		initListener();
	}

	private void initViews() {
		anim=(RelativeLayout)findViewById(R.id.anim_layout);
		mImageView=(ImageView)findViewById(R.id.loadingIv);
		mImageView.setBackgroundResource(R.anim.loading_anim);
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		mAnimation.start();
		
		title = (TextView) findViewById(R.id.title);
		non_paylist = new ArrayList<Map<String, String>>();
		already_paylist=new ArrayList<Map<String, String>>();
		resultList = new ArrayList<Map<String, String>>();
		
		non_pay_tv = (TextView) findViewById(R.id.non_pay_tv);
		ordershop_lv = (ListView) findViewById(R.id.ordershop_lv);
		// A zero height hides the list dividers.
		ordershop_lv.setDividerHeight(0);
		already_pay_tv = (TextView) findViewById(R.id.already_pay_tv);
		bottomline1_tv = (TextView) findViewById(R.id.bottomline1_tv);

		// The underline spans one of the two tabs, for example 540 pixels on a 1080-pixel screen.
		bottomline1_tv.setWidth(width / 2);

		left_side = (ImageView) findViewById(R.id.left_side);
		left_side.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		});
	}

	private void setDates() {
		title.setText("我的订单");
		// The unpaid tab starts highlighted, matching the list the network callback shows first.
		non_pay_tv.setTextColor(getResources().getColor(R.color.orderline));
		bottomline1_tv.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		non_pay_tv.setOnClickListener(this);
		already_pay_tv.setOnClickListener(this);
		ordershop_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyOrderActivity.this, OrderDetailActivity.class);
				intent.putExtra("Whether_Pay", Whether_Pay);
				// resultList is empty until the first reply arrives.
				intent.putExtra("_id", resultList.get(position).get("_id"));
				intent.putExtra("price", resultList.get(position).get("price"));
				intent.putExtra("type", resultList.get(position).get("type"));
				intent.putExtra("storename", resultList.get(position).get("storename"));
				intent.putExtra("storelog", resultList.get(position).get("storelog"));//展示图片url
				intent.putExtra("created_at", resultList.get(position).get("created_at"));
				intent.putExtra("categoryId", resultList.get(position).get("categoryId"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.non_pay_tv:
			// Set before filtering so a later row tap passes the tab the user is looking at.
			Whether_Pay = 1;
			getNonpayList();
			// Both tab colors are reset first, then the chosen tab is highlighted below.
			reSetColor();
			non_pay_tv.setClickable(false);
			already_pay_tv.setClickable(true);
			// The underline slides from the right half (width/2) back to 0. Together with
			// setFillAfter this leaves it under the unpaid tab.
			animation = new TranslateAnimation(width / 2, 0, 0, 0);
			non_pay_tv.setTextColor(getResources().getColor(R.color.orderline));
			break;
		case R.id.already_pay_tv:
			Whether_Pay = 2;
			getAlreadypayList();
			reSetColor();
			non_pay_tv.setClickable(true);
			already_pay_tv.setClickable(false);
			animation = new TranslateAnimation(0, width / 2, 0, 0);
			already_pay_tv.setTextColor(getResources().getColor(R.color.orderline));
			break;
		}
		animation.setDuration(500);
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		bottomline1_tv.setAnimation(animation);
		bottomline1_tv.startAnimation(animation);
	}
	
	private void initHttplist() { 
		NetDataUtils.getOrderList(new CallbackInterface.CallbackStringResult() {

			@Override
			public void response(String result) {
				if (result != null) {
					List<Map<String, String>> list = ParseJsonUtils.getOrderListjson(result);
					for (int i = 0; i < list.size(); i++) {
						// This keeps every order whose type is not "3", the complement of the
						// group-buy screen.
						if (!list.get(i).get("type").equals("3")) {
							orderlist.add(list.get(i));
						}
					}
					if(mAnimation.isRunning()){
						mAnimation.stop();
					}
					anim.setVisibility(View.GONE);
					// Runs only after a non-null reply. With a null reply the spinner keeps going
					// and the list view gets no adapter.
					getNonpayList();
				}
			}
		});
	}

	/**
	 * 获取未支付订单
	 */
	private void getNonpayList() {
		// If either list is non-empty, both are cleared. already_paylist is left as it is and is
		// rebuilt only when its own tab is chosen.
		if (non_paylist.size() != 0 || resultList.size()!= 0) {
			non_paylist.clear();
			resultList.clear();
		}
		for (int i = 0; i < orderlist.size(); i++) {
			if (orderlist.get(i).get("state").equals("0")) {
				non_paylist.add(orderlist.get(i));
			}
		}
		if(non_paylist.size() == 0)
		{
			Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
			
		}
		// A new adapter is built on every call, with 1 or 2 passed in as the tab mode, rather than
		// notifying an existing one.
		adapter = new MyOrderAdapter(MyOrderActivity.this, non_paylist, 1);
		// resultList receives a copy of the rows rather than sharing non_paylist.
		resultList.addAll(non_paylist);
		ordershop_lv.setAdapter(adapter);
	}

	/**
	 * 获取已支付订单
	 */
	private void getAlreadypayList() {
		if (already_paylist.size() != 0 || resultList.size()!= 0) {
			already_paylist.clear();
			resultList.clear();
		}
		for (int i = 0; i < orderlist.size(); i++) {
			if (orderlist.get(i).get("state").equals("1")) {
				already_paylist.add(orderlist.get(i));
			}
		}
		if(already_paylist.size() == 0)
		{
			Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
		}
		// The paid-tab counterpart of the unpaid branch, passing mode 2 to the adapter.
		adapter = new MyOrderAdapter(MyOrderActivity.this, already_paylist, 2);
		resultList.addAll(already_paylist);
		ordershop_lv.setAdapter(adapter);
	}
	
	/**
	 * 重置颜色
	 */
	private void reSetColor() {
		non_pay_tv.setTextColor(Color.BLACK);
		already_pay_tv.setTextColor(Color.BLACK);
		
	}
}
