/*
 * Shows a static help screen: it sets the title and lets the back image trigger onBackPressed.
 * Everything else on screen is whatever the layout defines.
 */
package com.view.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

/**
 * 系统帮助：使用说明
 */
public class SystemHelpActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_systemhelp_activity);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.left_side);
		title.setText("系统帮助");
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only left_side is handled; clicks on other views have no effect.
		switch (v.getId()) {
		case R.id.left_side:
			onBackPressed();
			break;
		}
	}
}
