/*
 * Shows a set of shop pictures as swipeable pages, opening on the one that was tapped. onCreate
 * binds the views and then runs setDates. setDates reads the "sURL" array and the "pictureId"
 * index from the launching Intent, builds one ImageView per URL for the ViewPager, and keeps the
 * title in "current/total" form as pages change. The back arrow only finishes the activity.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.adapter.WelcomeAdapter;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺图片：左右滑动查看，从点击的那张开始，标题显示第几张
 */
public class ShopPictureDetailActivity extends Activity implements View.OnClickListener {
	private ImageView left_side;
	private TextView title;
	private ViewPager picture_vp;
	/**
	 * Kept as a field so the page listener can read its length; set once in setDates from the
	 * "sURL" extra.
	 */
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_food_etc_shop_picture_detail_activity);
		initViews();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		picture_vp = (ViewPager) findViewById(R.id.picture_vp);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		urls = getIntent().getStringArrayExtra("sURL");
		// Zero-based index of the first page to show; defaults to 0 when the extra is absent.
		int pictureId = getIntent().getIntExtra("pictureId", 0);
		DisplayImageOptions options = ImageLoaderUtils.bulidOptions();
		List<View> pagers = new ArrayList<View>();
		for (String url : urls) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(url, iv, options);
			pagers.add(iv);
		}
		picture_vp.setAdapter(new WelcomeAdapter(pagers));
		picture_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so the third of five pages shows 3/5.
				title.setText((position + 1) + "/" + urls.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		picture_vp.setCurrentItem(pictureId);
		// The title is set directly for the starting page rather than left to the listener, e.g.
		// pictureId 2 with five URLs gives 3/5.
		title.setText((pictureId + 1) + "/" + urls.length);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			finish();
			break;
		}
	}
}
