/*
 * Shows a home manicure package picker with four options; tapping one updates the shown price and
 * description and records the choice in tag. onCreate binds the views and listeners, then
 * highlights the first option to match tag's starting value of 1. Booking opens
 * TailorPayCheckActivity with a package name chosen by tag and the price copied from the on-screen
 * price text, so both extras reflect the last tapped option.
 */
package com.view.home.personal_tailor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

public class MeiJiaActivity extends Activity implements View.OnClickListener{

	private TextView title;/*标题*/
	private TextView neirong_tv;/*内容*/
	private TextView taocanjiage_tv;/*套餐金额*/
	private TextView basetaocan_tv;/*基础套餐*/
	private TextView basejiaban_tv;/*基础加半*/
	private TextView basejiaquan_tv;/*基础加全*/
	private TextView basejiaguang_tv;/*基础加光*/	
	private Button yuyue_img;//预约
	private ImageView left_side;//返回
	/**
	 * Selected package, 1 to 4 in option order; onClick maps it to the name extra, and any other
	 * value would send no name at all.
	 */
	private int tag = 1;//标记不同的按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_personal_tailor_meijia_activity);
		initVeiws();
		setDates();
	}

	private void initVeiws() {
		title = (TextView) findViewById(R.id.title);
		neirong_tv = (TextView) findViewById(R.id.neirong_tv);
		taocanjiage_tv = (TextView) findViewById(R.id.taocanjiage_tv);
		basetaocan_tv = (TextView) findViewById(R.id.basetaocan_tv);
		basejiaban_tv = (TextView) findViewById(R.id.basejiaban_tv);
		basejiaquan_tv = (TextView) findViewById(R.id.basejiaquan_tv);
		basejiaguang_tv = (TextView) findViewById(R.id.basejiaguang_tv);

		yuyue_img = (Button) findViewById(R.id.yuyue_img);
		left_side = (ImageView) findViewById(R.id.left_side);
		
		basetaocan_tv.setOnClickListener(this);
		basejiaban_tv.setOnClickListener(this);
		basejiaquan_tv.setOnClickListener(this);
		basejiaguang_tv.setOnClickListener(this);
		yuyue_img.setOnClickListener(this);
		left_side.setOnClickListener(this);
	}
	private void setDates() {
		title.setText("上门美甲");
		// Marks the first option as selected to agree with the initial tag of 1; the price and
		// description shown at start come from the layout, not from this method.
		basetaocan_tv.setTextColor(getResources().getColor(R.color.orderline));//设置默认颜色
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.yuyue_img:
			Intent intent = new Intent(MeiJiaActivity.this,TailorPayCheckActivity.class);
			// For example, tapping the third option sets tag to 3, so the full-sticker package
			// name is sent while the price extra is "139", read from the price view.
			switch (tag) {//根据选择传递不同的参数
			case 1:
				intent.putExtra("taocanName", "基础套餐");
				break;
			case 2:
				intent.putExtra("taocanName", "基础套餐+半贴延长");
				break;
			case 3:
				intent.putExtra("taocanName", "基础套餐+全贴片");
				break;
			case 4:
				intent.putExtra("taocanName", "基础套餐+光疗延长");
				break;

			default:
				break;
			}
			// The price comes from the view's text rather than from tag, so the two stay in step
			// only because each option case below sets both together.
			intent.putExtra("taocanJiage", taocanjiage_tv.getText().toString());
			startActivity(intent);
			break;
		case R.id.basetaocan_tv:
			// Clearing all four options first leaves exactly one highlighted after the next line.
			resetColor();
			basetaocan_tv.setTextColor(getResources().getColor(R.color.orderline));
			taocanjiage_tv.setText("109");
			neirong_tv.setText("包含基础护手，卸甲油胶。不含卸光疗甲，延长甲，水晶甲，贴片甲，因拍摄差异，图片有色差，请以实际效果为准");
			tag = 1;
			break;
		case R.id.basejiaban_tv:
			resetColor();
			basejiaban_tv.setTextColor(getResources().getColor(R.color.orderline));
			taocanjiage_tv.setText("129");
			neirong_tv.setText("包含基础护手，卸甲油胶。不含卸光疗甲，延长甲，贴片甲，因拍摄差异，图片有色差，请以实际效果为准");
			tag = 2;
			break;
		case R.id.basejiaquan_tv:
			resetColor();
			basejiaquan_tv.setTextColor(getResources().getColor(R.color.orderline));
			taocanjiage_tv.setText("139");
			neirong_tv.setText("包含基础护手，卸甲油胶。不含卸光疗甲，延长甲，因拍摄差异，图片有色差，请以实际效果为准");
			tag = 3;
			break;
		case R.id.basejiaguang_tv:
			resetColor();
			basejiaguang_tv.setTextColor(getResources().getColor(R.color.orderline));
			taocanjiage_tv.setText("159");
			neirong_tv.setText("包含基础护手，卸甲油胶。因拍摄差异，图片有色差，请以实际效果为准");
			tag = 4;
			break;
		case R.id.left_side:
			finish();
			break;
		}
		
	}
	/**
	* @Title: resetColor 
	* @Description: 设置默认颜色
	 */
	private void resetColor(){
		// Reverts every option to black text and the round background, so callers then recolor
		// only the tapped one.
		basetaocan_tv.setTextColor(Color.BLACK);
		basejiaban_tv.setTextColor(Color.BLACK);
		basejiaquan_tv.setTextColor(Color.BLACK);
		basejiaguang_tv.setTextColor(Color.BLACK);
		
		basetaocan_tv.setBackgroundResource(R.drawable.feed_back_round_bg);
		basejiaban_tv.setBackgroundResource(R.drawable.feed_back_round_bg);
		basejiaquan_tv.setBackgroundResource(R.drawable.feed_back_round_bg);
		basejiaguang_tv.setBackgroundResource(R.drawable.feed_back_round_bg);
		
	}
	
}
