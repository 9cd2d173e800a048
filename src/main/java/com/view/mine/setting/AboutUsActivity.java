/*
 * Shows the title and the installed app's versionName read from the package manager. The back
 * image closes the screen through onBackPressed.
 */
package com.view.mine.setting;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

/**
 * 关于我们：版本号与介绍
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	private TextView title, version_tv;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_aboutus_activity);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.left_side);
		version_tv = (TextView) findViewById(R.id.version_tv);
		title.setText("关于我们");
		// NameNotFoundException is a checked exception and must be caught; if it occurs, the
		// version view keeps its layout text.
		try {
			version_tv.setText("版本号："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			// onBackPressed rather than finish, so the activity's normal back handling runs.
			onBackPressed();
			break;
		}
	}
}
