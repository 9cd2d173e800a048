/*
 * Shows one dish's details, taking the dish from DishChooseActivity.instance at the group and
 * child positions passed in the intent, so that activity's static instance must already be set.
 * The plus and minus buttons change the dish's count in that activity's shared mFoodList and then
 * show the count read back from it. Leaving through the back icon or the system back key returns
 * RESULT_OK with the same two positions, so the caller can refresh that entry.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.home.purchase.DishChooseActivity;
import com.lorletia.zeaken.bean.FoodBean;
import com.lorletia.zeaken.xian.R;

public class FoodInfoActivity extends Activity implements View.OnClickListener {

	private ImageView left_side;
	private ImageView iv_add ;
	private ImageView iv_subtract;
	private ImageView iv_image;
	private TextView tv_update_amount;
	private TextView tv_price ;
	private TextView tv_amount ;
	private TextView tv_foodName;
	private TextView tv_foodDesc ;
	private TextView title;
	private FoodBean food;
	private int groupPosition;
	private int childPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_purchase_foodinfo_activity);
		initView();
		initListener();
		initData();
	}

	private void initData() {
		groupPosition = getIntent().getIntExtra("groupPosition", 0);
		childPosition = getIntent().getIntExtra("childPosition", 0);
		// Both positions default to 0, and an invalid position throws when the nested lists are
		// indexed.
		food = DishChooseActivity.instance.getListFoodSortBean().get(groupPosition).getFoodList().get(childPosition);
		title.setText("菜品介绍");
		// Each empty field falls back to a fixed placeholder text, and an empty sales total shows
		// as "0".
		tv_price.setText(TextUtils.isEmpty(food.getPrice())?"暂无价格":food.getPrice());
		tv_update_amount.setText(DishChooseActivity.instance.mFoodList.getCount(food)+"");
		tv_amount.setText(TextUtils.isEmpty(food.getSellTotal())?"0":food.getSellTotal());
		tv_foodName.setText(TextUtils.isEmpty(food.getTitle())?"暂无名称":food.getTitle());
		tv_foodDesc.setText(TextUtils.isEmpty(food.getDesc())?"暂无描述":food.getDesc());
		String url = food.getTopImg();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, iv_image);
		}else {
			iv_image.setImageResource(R.drawable.load_fail_default);
		}
	}

	private void initListener() {
		left_side.setOnClickListener(this);
		iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is read back from the shared list after each change instead of being
				// tracked here, so it always matches what the dish chooser holds.
				DishChooseActivity.instance.mFoodList.add(food);
				tv_update_amount.setText(DishChooseActivity.instance.mFoodList.getCount(food)+"");
			}
		});
		iv_subtract.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes one unit of this dish from the shared list.
				DishChooseActivity.instance.mFoodList.remove(food, 1);
				tv_update_amount.setText(DishChooseActivity.instance.mFoodList.getCount(food)+"");
			}
		});
	}

	private void initView() {
		left_side = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_subtract = (ImageView) findViewById(R.id.iv_subtract);
		tv_update_amount = (TextView) findViewById(R.id.tv_update_amount);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_foodName = (TextView) findViewById(R.id.tv_foodName);
		tv_foodDesc = (TextView) findViewById(R.id.tv_foodDesc);
		iv_image = (ImageView) findViewById(R.id.iv_image);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			Intent intent = new Intent() ;
			intent.putExtra("groupPosition", groupPosition);
			intent.putExtra("childPosition",childPosition);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
	/**
	 * Replaces the default back handling so that this path also sets the same result as the back
	 * icon before finishing.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent() ;
		intent.putExtra("groupPosition", groupPosition);
		intent.putExtra("childPosition",childPosition);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
