/*
 * Shows the merchant screen: a bar of three tabs (offline payments, online orders, set meals) over
 * a shared fragment container, plus detail panels for a single offline payment or online order.
 * The panels are filled from a JSON string in the launch intent's "extras". Its "tag" value picks
 * which panel and tab open first, and the haveorder/havegathering flags remember that choice for
 * later tab switches. The offline-payments fragment reports the withdrawable amount and account
 * back through sendMoney, and the withdraw row forwards both to WithDrawApplyActivity.
 */
package com.view.mine.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.xian.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我是商家界面
 */
public class ImBusinessActivity extends FragmentActivity implements
		View.OnClickListener, BusinessGatheringFragment.BackMoneyAndAccount {
	private TextView title;
	private ImageView left_side;
	private ImageView scanning;
	private ImageView userlogo_img;
	/**
	 * Views of the offline-payment detail panel (gatheringdetail_ll), filled only by
	 * setGatheringDates.
	 */
	private TextView usernumber_tv;
	private TextView date_tv;
	private TextView ordertotal_tv;
	private TextView tablenumber_tv;
	private TextView couponprice_tv;
	private TextView actualcose_tv;
	private TextView rebate_tv;
	private TextView actualget_tv;
	private LinearLayout gatheringdetail_ll;

	/**
	 * Views of the online-order detail panel (orderonlinedetail_ll), filled only by setOrderDates.
	 */
	private ImageView orderuserlogo_img;
	private TextView orderusernumber_tv;
	private TextView orderdate_tv;
	private TextView orderordertotal_tv;
	private TextView ordertablenumber_tv;
	private TextView orderonlinedetail_tv;
	private LinearLayout orderonlinedetail_ll;

	private TextView totalmoney_tv;
	private RelativeLayout withdraw_rv;
	private TextView gathering_tv;
	private TextView orderdetail_tv;
	private TextView setmeal_tv;
	private TextView gathering_line;
	private TextView order_line;
	private LinearLayout gathering_ll;
	private TextView ordertaocan_line;
	private FragmentManager fm;
	private BusinessGatheringFragment gatheringfragment;
	private BusinessOrderFragment orderfragment;
	private BusinessSetMealFragment setmealfragment;
	private FrameLayout fragment_container_fl;
	private LinearLayout orderdetail_ll;
	private LinearLayout ordersetmeal_ll;
	private Button orderconfirm_btn;
	/**
	 * Set only by sendMoney; until the fragment calls it, this is null and the withdraw intent
	 * carries a null account.
	 */
	private String userAccount;

	// 是否有订单
	private boolean haveorder = false;
	// 是否有线下收款
	private boolean havegathering = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的fragment：initViews 每次都重新添加，恢复的会与之重叠
		super.onCreate(null);
		setContentView(R.layout.mine_member_imbusiness_activity);

		initViews();
	}

	/**
	 * 找到各个控件
	 */
	protected void initViews() {
		// All views must be looked up here before the intent branch below, because
		// setGatheringDates/setOrderDates write into them.
		title = (TextView) findViewById(R.id.title);
		title.setText("我是商家");
		left_side = (ImageView) findViewById(R.id.left_side);
		scanning = (ImageView) findViewById(R.id.scanning_img);
		totalmoney_tv = (TextView) findViewById(R.id.totalmoney_tv);
		gathering_tv = (TextView) findViewById(R.id.gathering_tv);
		orderdetail_tv = (TextView) findViewById(R.id.orderdetail_tv);
		setmeal_tv = (TextView) findViewById(R.id.setmeal_tv);
		gathering_line = (TextView) findViewById(R.id.gathering_line);
		order_line = (TextView) findViewById(R.id.order_line);
		gathering_ll = (LinearLayout) findViewById(R.id.gathering_ll);
		ordertaocan_line = (TextView) findViewById(R.id.ordertaocan_line);

		orderdetail_ll = (LinearLayout) findViewById(R.id.orderdetail_ll);
		ordersetmeal_ll = (LinearLayout) findViewById(R.id.ordersetmeal_ll);

		withdraw_rv = (RelativeLayout) findViewById(R.id.withdraw_rv);
		fragment_container_fl = (FrameLayout) findViewById(R.id.fragment_container_fl);
		// Created and added before any selectFragment call, so selectFragment(1) always finds it
		// non-null and only shows it, never re-adds it.
		gatheringfragment = new BusinessGatheringFragment();
		fm = getSupportFragmentManager();
		setFragmentDates();
		left_side.setOnClickListener(this);
		scanning.setOnClickListener(this);
		gathering_ll.setOnClickListener(this);
		orderdetail_ll.setOnClickListener(this);
		ordersetmeal_ll.setOnClickListener(this);
		withdraw_rv.setOnClickListener(this);

		gatheringdetail_ll = (LinearLayout) findViewById(R.id.gatheringdetail_ll);
		userlogo_img = (ImageView) findViewById(R.id.userlogo_img);
		usernumber_tv = (TextView) findViewById(R.id.usernumber_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);
		ordertotal_tv = (TextView) findViewById(R.id.ordertotal_tv);
		tablenumber_tv = (TextView) findViewById(R.id.tablenumber_tv);
		couponprice_tv = (TextView) findViewById(R.id.couponprice_tv);
		actualcose_tv = (TextView) findViewById(R.id.actualcose_tv);
		rebate_tv = (TextView) findViewById(R.id.rebate_tv);
		actualget_tv = (TextView) findViewById(R.id.actualget_tv);

		orderonlinedetail_ll = (LinearLayout) findViewById(R.id.orderonlinedetail_ll);
		orderuserlogo_img = (ImageView) findViewById(R.id.orderuserlogo_img);
		orderusernumber_tv = (TextView) findViewById(R.id.orderusernumber_tv);
		orderdate_tv = (TextView) findViewById(R.id.orderdate_tv);
		orderordertotal_tv = (TextView) findViewById(R.id.orderordertotal_tv);
		ordertablenumber_tv = (TextView) findViewById(R.id.ordertablenumber_tv);
		orderonlinedetail_tv = (TextView) findViewById(R.id.orderonlinedetail_tv);
		orderconfirm_btn = (Button) findViewById(R.id.orderconfirm_btn);
		orderconfirm_btn.setOnClickListener(this);

		// The "extras" string is JSON whose int "tag" picks the start state: 2 fills and opens the
		// payment panel on the already-shown payments tab, 3 fills the order panel and switches to
		// the orders fragment; any other tag leaves the default payments tab with no highlight.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String message = intent.getStringExtra("extras");
				int tag;
				try {
					tag = new JSONObject(message).getInt("tag");
					// No selectFragment call here: the payments fragment is already the visible
					// one from setFragmentDates.
					if (tag == 2) {
						setGatheringDates(message);
						resetColors();
						havegathering = true;
						gathering_tv.setTextColor(getResources().getColor(
								R.color.orderline));
						gathering_line.setBackgroundColor(getResources()
								.getColor(R.color.orderline));
						gatheringdetail_ll.setVisibility(View.VISIBLE);
					} else if (tag == 3) {
						// Setting haveorder makes the order panel reappear whenever the user later
						// returns to this tab.
						setOrderDates(message);
						resetColors();
						selectFragment(2);
						haveorder = true;
						orderonlinedetail_ll.setVisibility(View.VISIBLE);
						orderdetail_tv.setTextColor(getResources().getColor(
								R.color.orderline));
						order_line.setBackgroundColor(getResources().getColor(
								R.color.orderline));
					}
				} catch (JSONException e) {
					// A malformed string or a missing "tag" lands here, leaving the default screen
					// and both flags false.
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Adds the payments fragment as the first and initially visible child of the container; the
	 * other two are added lazily by selectFragment.
	 */
	private void setFragmentDates() {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragment_container_fl, gatheringfragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			finish();
			break;
		// Passes the amount exactly as displayed, so it is whatever sendMoney last wrote, or the
		// layout's text before that.
		case R.id.withdraw_rv:
			Intent intent = new Intent();
			intent.setClass(this, WithDrawApplyActivity.class);
			intent.putExtra("rebatemoney", totalmoney_tv.getText());
			intent.putExtra("FromWhere", "isBusiness");
			intent.putExtra("userAccount", userAccount);
			startActivity(intent);
			break;
		case R.id.gathering_ll:
			resetColors();
			selectFragment(1);
			// Each tab click resets all highlights, swaps the fragment, then shows only its own
			// detail panel and hides the other one.
			if (havegathering) {
				gatheringdetail_ll.setVisibility(View.VISIBLE);
			} else {
				gatheringdetail_ll.setVisibility(View.GONE);
			}

			gathering_tv.setTextColor(getResources().getColor(
					R.color.orderline));
			gathering_line.setBackgroundColor(getResources().getColor(
					R.color.orderline));

			orderonlinedetail_ll.setVisibility(View.GONE);

			break;
		case R.id.orderdetail_ll:
			resetColors();
			selectFragment(2);
			if (haveorder) {
				orderonlinedetail_ll.setVisibility(View.VISIBLE);
			} else {
				orderonlinedetail_ll.setVisibility(View.GONE);
			}

			orderdetail_tv.setTextColor(getResources().getColor(
					R.color.orderline));
			order_line.setBackgroundColor(getResources().getColor(
					R.color.orderline));

			gatheringdetail_ll.setVisibility(View.GONE);

			break;
		case R.id.ordersetmeal_ll:
			resetColors();
			selectFragment(3);
			setmeal_tv.setTextColor(getResources()
					.getColor(R.color.orderline));
			ordertaocan_line.setBackgroundColor(getResources().getColor(
					R.color.orderline));

			gatheringdetail_ll.setVisibility(View.GONE);

			orderonlinedetail_ll.setVisibility(View.GONE);

			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * 线下收款
	 * 
	 * @param message
	 */
	private void setGatheringDates(String message) {
		// Every getString throws if its key is missing, and all reads come before any setText, so
		// a payload lacking one key updates no view at all.
		try {
			JSONObject jsonObject = new JSONObject(message);
			String time = jsonObject.getString("time");
			String username = jsonObject.getString("username");
			String actual_income = jsonObject.getString("actual_income");
			String actual_pay = jsonObject.getString("actual_pay");
			String desk = jsonObject.getString("desk");
			String coupon = jsonObject.getString("coupon");
			String point = jsonObject.getString("point");
			String total_price = jsonObject.getString("total_price");
			String avatar = jsonObject.getString("avatar");

			usernumber_tv.setText(username);
			date_tv.setText(time);
			ordertotal_tv.setText("订单总额:  " + total_price);
			tablenumber_tv.setText("桌号:  " + desk);
			// An empty coupon string is shown as the not-used text instead of a bare label.
			if (!"".equals(coupon)) {
				couponprice_tv.setText("—优惠券:  " + coupon);
			} else {
				couponprice_tv.setText("—优惠券:  " + "未使用优惠券");
			}

			actualcose_tv.setText("实际支付:  " + actual_pay);
			rebate_tv.setText("(返利点" + point + ")");
			actualget_tv.setText("实际收入:  " + actual_income);

			// 头像
			ImageLoader.getInstance().displayImage(avatar,
					userlogo_img);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 在线订单
	 * 
	 * @param message
	 */
	private void setOrderDates(String message) {
		try {
			// The order payload names the total "totalprice", not "total_price" as in the payment
			// payload.
			JSONObject jsonObject = new JSONObject(message);
			String time = jsonObject.getString("time");
			String username = jsonObject.getString("username");
			String total_price = jsonObject.getString("totalprice");
			String avatar = jsonObject.getString("avatar");
			String goodinfo = jsonObject.getString("goodinfo");

			// Turns the semicolon list into one item per line, e.g. "a;b;c" becomes "a\nb\nc";
			// split drops trailing empties, so "a;b;" gives "a\nb".
			String[] res = goodinfo.split(";");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < res.length; i++) {
				sb.append(res[i]);
				if (i != (res.length - 1)) {
					sb.append("\n");
				}
			}

			orderusernumber_tv.setText(username);
			orderdate_tv.setText(time);
			orderordertotal_tv.setText("订单总额:  ￥" + total_price);
			orderonlinedetail_tv.setText(sb);

			// 头像
			ImageLoader.getInstance().displayImage(
					"http://api.merchant-app.example" + avatar,
					orderuserlogo_img);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 选择显示哪一个fragment
	 * 
	 * @param showtype
	 */
	private void selectFragment(int showtype) {
		// Hides every fragment created so far, then adds the chosen one on first use or just shows
		// it, so each fragment is added once and kept alive across switches, all in one committed
		// transaction.
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		switch (showtype) {
		case 1:
			if (gatheringfragment == null) {
				gatheringfragment = new BusinessGatheringFragment();
				transaction.add(R.id.fragment_container_fl, gatheringfragment);
			} else {
				transaction.show(gatheringfragment);
			}
			break;
		case 2:
			if (orderfragment == null) {
				orderfragment = new BusinessOrderFragment();
				transaction.add(R.id.fragment_container_fl, orderfragment);
			} else {
				transaction.show(orderfragment);
			}

			break;
		case 3:
			if (setmealfragment == null) {
				setmealfragment = new BusinessSetMealFragment();
				transaction.add(R.id.fragment_container_fl, setmealfragment);
			} else {
				transaction.show(setmealfragment);
			}
			break;
		// An unknown showtype still commits the hides, leaving the container empty.
		default:
			break;

		}
		transaction.commit();
	}

	/**
	 * 隐藏所有fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks are needed because the orders and set-meal fragments exist only after their
		// first selection.
		if (gatheringfragment != null) {
			transaction.hide(gatheringfragment);
		}
		if (orderfragment != null) {
			transaction.hide(orderfragment);
		}
		if (setmealfragment != null) {
			transaction.hide(setmealfragment);
		}
	}

	/**
	 * 恢复默认颜色
	 */
	private void resetColors() {
		// Puts all three tabs in the unselected style; callers then recolor the chosen tab with
		// R.color.orderline, so this must run first.
		gathering_tv.setTextColor(Color.BLACK);
		orderdetail_tv.setTextColor(Color.BLACK);
		setmeal_tv.setTextColor(Color.BLACK);

		gathering_line.setBackgroundColor(getResources().getColor(R.color.line));
		order_line.setBackgroundColor(getResources().getColor(R.color.line));
		ordertaocan_line.setBackgroundColor(getResources().getColor(
				R.color.line));
	}

	/**
	 * Callback from BusinessGatheringFragment: stores the amount in the header view, which the
	 * withdraw click reads back, and the account used for that intent.
	 */
	@Override
	public void sendMoney(String money, String cashAccount) {
		totalmoney_tv.setText(money);
		userAccount = cashAccount;
	}

}
