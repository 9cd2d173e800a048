/*
 * Shows a three-page swipeable guide and records isFirst=false in preferences. The start button
 * appears only on the last page, and tapping it opens FrameMain with this activity's extras and
 * finishes.
 */
package com.lorletia.zeaken.xian;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorletia.zeaken.adapter.WelcomeAdapter;
import com.lorletia.zeaken.base.NetBaseActivity;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends NetBaseActivity {
	private TextView start_Button;
	private WelcomeAdapter welcomgadapter;
	private ViewPager welcomeimg_vp;
	private List<View> pagers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_Button:
			// Passes on whatever extras reached this screen, so FrameMain's first home fragment
			// still receives them.
			startActivity(FrameMain.class, getIntent().getExtras());
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		start_Button = (TextView) findViewById(R.id.start_Button);
		start_Button.setOnClickListener(this);
		welcomeimg_vp = (ViewPager) findViewById(R.id.welcomgimg_vp);
		welcomeimg_vp = (ViewPager) findViewById(R.id.welcomgimg_vp);
		// 设置Adapter
		initAdapter();
		welcomeimg_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// ViewPager页面发生了变化时调用
			public void onPageSelected(int arg0) {
				// 判断是否为最后一页
				if (arg0 == pagers.size() - 1) {
					start_Button.setVisibility(View.VISIBLE);
				} else {
					start_Button.setVisibility(View.INVISIBLE);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initAdapter() {
		int[] imgs = new int[] { R.drawable.gui1, R.drawable.gui2,
				R.drawable.gui3 };
		pagers = new ArrayList<View>();
		for (int i = 0; i < imgs.length; i++) {
			// Each page is a plain View whose background is one guide image, in gui1 to gui3
			// order.
			View iv = new View(this);
			iv.setBackgroundResource(imgs[i]);
			pagers.add(iv);
		}
		// 创建适配器并设置
		welcomgadapter = new WelcomeAdapter(pagers);
		welcomeimg_vp.setAdapter(welcomgadapter);
	}

	@Override
	protected void initialized() {
		// Written when initialized runs rather than on the start tap, so leaving the guide early
		// still counts as seen.
		SharedPreferencesUtils.setParam(this, "isFirst", false);
	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}
}
