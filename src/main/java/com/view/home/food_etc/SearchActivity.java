/*
 * Collects a shop-search keyword and hands it to SearchShopActivity. Typed text and four preset
 * dish shortcuts both go through the one onClick. That method first reads the trimmed text from
 * the field, then lets a shortcut override it. An empty keyword shows a prompt dialog instead of
 * opening results. Any dialog shown from here is hidden again in onPause, onStop and onDestroy.
 */
package com.view.home.food_etc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.base.NoTitleActivity;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.xian.R;

public class SearchActivity extends NoTitleActivity {
	private ImageView left_side;
	private EditText searchview;
	private TextView search_tv;
	/**
	 * These are preset keyword shortcuts. Each one replaces whatever the user typed with a fixed
	 * dish name when tapped.
	 */
	private TextView tv_kaoyu, tv_huoguo, tv_chuancai, tv_xican;

	@Override
	protected int getMainLayoutId() {
		return R.layout.activity_search_layout;
	}

	@Override
	protected void initViews() {
		search_tv = (TextView) findViewById(R.id.search_tv);
		left_side = (ImageView) findViewById(R.id.left_side);
		searchview = (EditText) findViewById(R.id.searchview);
		// The back arrow and the search button share the onClick below with the four shortcuts,
		// which separates them by view id.
		left_side.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		tv_kaoyu = (TextView) findViewById(R.id.tv_kaoyu);
		tv_huoguo = (TextView) findViewById(R.id.tv_huoguo);
		tv_chuancai = (TextView) findViewById(R.id.tv_chuancai);
		tv_xican = (TextView) findViewById(R.id.tv_xican);
		tv_kaoyu.setOnClickListener(this);
		tv_huoguo.setOnClickListener(this);
		tv_chuancai.setOnClickListener(this);
		tv_xican.setOnClickListener(this);
	}

	@Override
	protected void initialized() {
	}

	@Override
	public void onClick(View v) {
		// The field is read before the switch so the search_tv case keeps the typed text. Trimming
		// makes whitespace-only input such as "   " count as empty.
		String keyWord = searchview.getText().toString();
		keyWord = keyWord.trim();
		switch (v.getId()) {
		case R.id.search_tv:
			break;
		case R.id.tv_kaoyu:
			keyWord = "烤鱼";
			break;
		case R.id.tv_huoguo:
			keyWord = "火锅";
			break;
		case R.id.tv_chuancai:
			keyWord = "川菜";
			break;
		case R.id.tv_xican:
			keyWord = "西餐";
			break;
		// Returning here skips both the empty-keyword check and the clearing of the field below.
		case R.id.left_side:
			this.finish();
			return;
		}
		// TextUtils.isEmpty is true for null or "". Only a blank typed search can reach the
		// dialog, because every shortcut sets a non-empty keyword.
		if (TextUtils.isEmpty(keyWord)) {
			DialogUtils.showDialog(this, "请输入店铺名称", 1);
		} else {
			Intent searchIntent = new Intent(this, SearchShopActivity.class);
			searchIntent.putExtra("keyWord", keyWord);
			startActivity(searchIntent);
		}
		// The field is cleared on every path that reaches here: after a launch, after the prompt,
		// and after a shortcut tap.
		searchview.setText("");
	}

	@Override
	protected void onPause() {
		// The dialog shown from onClick is dismissed whenever this screen leaves the foreground,
		// so it does not outlast the activity's window.
		DialogUtils.hideDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		DialogUtils.hideDialog();
		super.onDestroy();
	}
}
