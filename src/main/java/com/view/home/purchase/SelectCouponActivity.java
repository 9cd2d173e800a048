/*
 * Lists the coupons passed in as a parcelable list and returns the tapped one to the caller. When
 * the coupon is worth more than the payment total, the surplus goes back as "rest" as well.
 */
package com.view.home.purchase;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletia.zeaken.adapter.SelectCouponAdapter;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.bean.CouponBean;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.R;

import java.util.List;

/**
 * 选择优惠券的页面
 * 
 */
public class SelectCouponActivity extends CommonActivity {

	private ListView lv;
	private SelectCouponAdapter adapter;
	private List<CouponBean> couponList;

	/* 付款的总金额 */
	private double payTotalPrice;

	@Override
	protected int getMainLayoutId() {
		return R.layout.home_purchase_confirm_order_select_coupon_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "选择优惠券";
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {
		lv = (ListView) findViewById(R.id.lv_select_coupon);
	}

	@Override
	protected void initialized() {
		// Defaults to 0 when the extra is missing, so any coupon worth more than 0 produces a
		// "rest".
		payTotalPrice = getIntent().getDoubleExtra("payTotalPrice",0);
		couponList = getIntent().getParcelableArrayListExtra("list");
		// Item rows reuse the history coupon layout.
		adapter = new SelectCouponAdapter(mContext, couponList, R.layout.item_mine_history_mycoupon);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 获取该点击项的优惠券信息，以及传递数据
				CouponBean c = couponList.get(position);
				Log.d("my", c.toString());
				// 优惠券金额
				Double cb = StringUtils.doubleReserveTwo(Double.valueOf(c
						.getPrice()));
				Intent i = new Intent();

				// 找零的钱(没有就不传)
				Double rest = cb - payTotalPrice;
				if (rest > 0) {
					i.putExtra("rest", rest);
				}
				i.putExtra("coupon", c);
				// 回传数据
				setResult(RESULT_OK, i);
				finish();
			}

		});
	}
}
