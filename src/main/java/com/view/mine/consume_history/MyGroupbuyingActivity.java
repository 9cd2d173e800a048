/*
 * Shows the user's orders whose "type" is "3" and splits them into two tabs by their "state"
 * field: "0" on the unused tab and "1" on the used tab. onCreate builds the views and starts a
 * loading animation, then asks NetDataUtils for the order list. When the reply arrives, the
 * callback keeps only type "3" orders in orderlist, hides the spinner and shows the unused tab.
 * Each tab click refilters orderlist into resultList, which the adapter displays. It also slides a
 * half-width underline under the chosen tab, and tapping a row opens SetmealDetailActivity with
 * that row's fields.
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

import com.lorletia.zeaken.adapter.MyGroupbuyingAdapter;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.ParseJsonUtils;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGroupbuyingActivity extends Activity implements View.OnClickListener {
	/**
	 * Frame animation on the loading image. It is started in initViews and stopped only once a
	 * non-null reply has been parsed.
	 */
	private AnimationDrawable mAnimation;
	private ImageView mImageView;
	private RelativeLayout anim;
	private TextView non_use_tv, already_use_tv, title; // 未使用，已使用按钮
	private ImageView left_side;
	private TextView translateline; // 移动条
	/**
	 * Replaced with a new instance on every tab click, so it holds no state between clicks.
	 */
	private TranslateAnimation animation = null;
	private MyGroupbuyingAdapter adapter;
	private ListView setmeal_lv; // 套餐列表
	/**
	 * Master copy of the type "3" orders. It is filled only by the network callback and never
	 * cleared, so the tab filters always start from the full set.
	 */
	private final List<Map<String, String>> orderlist = new ArrayList<Map<String, String>>();// 团购列表
	/**
	 * This same list instance is given to the adapter, so the filter methods clear and refill it
	 * in place. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Map<String, String>> resultList = new ArrayList<Map<String, String>>(); // 筛选后的团购列表
	private int width;//屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_history_mygroupbuy_activity);

		// The width is read before initViews because the underline is sized from it there.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        //获取屏幕宽度
		width = wm.getDefaultDisplay().getWidth();  
		
		// initViews must come first: the network callback uses mAnimation, anim and adapter, which
		// are all created there.
		initViews();
		initHttplist();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);

		non_use_tv = (TextView) findViewById(R.id.non_use_tv);
		already_use_tv = (TextView) findViewById(R.id.already_use_tv);

		translateline = (TextView) findViewById(R.id.translateline);

		// Each tab takes half the screen, so the underline spans one tab. For example, a
		// 1080-pixel-wide screen gives a 540-pixel line.
		translateline.setWidth(width / 2);

		non_use_tv.setOnClickListener(this);
		already_use_tv.setOnClickListener(this);

		adapter = new MyGroupbuyingAdapter(this, resultList);
		setmeal_lv = (ListView) findViewById(R.id.setmeal_lv);
		setmeal_lv.setAdapter(adapter);

		left_side.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyGroupbuyingActivity.this.finish();
			}
		});
		setmeal_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyGroupbuyingActivity.this, SetmealDetailActivity.class);
				// position indexes resultList, which holds exactly the rows the adapter shows
				// under the current tab.
				intent.putExtra("_id", resultList.get(position).get("_id"));
				intent.putExtra("price", resultList.get(position).get("price"));
				intent.putExtra("created_at", resultList.get(position).get("created_at"));
				intent.putExtra("state", resultList.get(position).get("state"));
				intent.putExtra("storelog", resultList.get(position).get("storelog"));
				intent.putExtra("randcode", resultList.get(position).get("randcode"));
				intent.putExtra("storename", resultList.get(position).get("storename"));
				startActivity(intent);
			}
		});
		anim=(RelativeLayout)findViewById(R.id.anim_layout);
		mImageView=(ImageView)findViewById(R.id.loadingIv);
		mImageView.setBackgroundResource(R.anim.loading_anim);
		// The cast holds only because R.anim.loading_anim is set as the background on the line
		// above.
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		mAnimation.start();
	}

	private void setDates() {
		title.setText("团购套餐");
	}

	private void initHttplist() {
		NetDataUtils.getOrderList(new CallbackInterface.CallbackStringResult() {

			@Override
			public void response(String result) {
				// On a null result nothing changes: the spinner keeps running and the list stays
				// empty.
				if (result != null) {
					List<Map<String, String>> list = ParseJsonUtils.getOrderListjson(result);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("type").equals("3")) {
							orderlist.add(list.get(i));
						}
					}
					// The unused tab is the default view once data is loaded.
					getNonuseList();
					if(mAnimation.isRunning()){
						mAnimation.stop();
					}
					anim.setVisibility(View.GONE);
					// With no type "3" orders, this toast appears in addition to the "暂无订单" toast
					// that getNonuseList has already shown.
					if (orderlist.size() == 0) {
						Toast.makeText(getApplicationContext(), "您还没有团购套餐！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.non_use_tv:
			getNonuseList();
			// The selected tab is made unclickable, so a repeat tap cannot replay the slide from
			// the wrong side.
			non_use_tv.setClickable(false);
			already_use_tv.setClickable(true);
			// This slides the underline from the right half (offset width/2) back to x=0. With
			// setFillAfter it stays under the left tab.
			animation = new TranslateAnimation(width / 2, 0, 0, 0);
			already_use_tv.setTextColor(Color.BLACK);
			non_use_tv.setTextColor(getResources().getColor(R.color.orderline));
			break;
		case R.id.already_use_tv:
			getAlreadyuseList();
			non_use_tv.setClickable(true);
			already_use_tv.setClickable(false);
			animation = new TranslateAnimation(0, width / 2, 0, 0);
			non_use_tv.setTextColor(Color.BLACK);
			already_use_tv.setTextColor(getResources().getColor(R.color.orderline));
			break;
		}
		animation.setDuration(500);
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		translateline.setAnimation(animation);
		translateline.startAnimation(animation);
	}

	/**
	 * 获取未使用团购删选列表
	 */
	private void getNonuseList() {
		// The list is emptied in place rather than replaced, keeping the adapter's reference
		// valid.
		if (resultList.size() != 0) {
			resultList.clear();
		}
		for (int i = 0; i < orderlist.size(); i++) {
			// Orders whose state is neither "0" nor "1" appear in neither tab.
			if (orderlist.get(i).get("state").equals("0")) {
				resultList.add(orderlist.get(i));
			}
		}
		if(resultList.size() == 0)
		{
			Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
		}
		// The adapter is told to redraw because its backing list changed in place.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取已使用团购删选列表 
	 */
	private void getAlreadyuseList() {
		if (resultList.size() != 0) {
			resultList.clear();
		}
		for (int i = 0; i < orderlist.size(); i++) {
			if (orderlist.get(i).get("state").equals("1") ) {
				resultList.add(orderlist.get(i));
			}
		}
		if(resultList.size() == 0)
		{
			Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}
}
