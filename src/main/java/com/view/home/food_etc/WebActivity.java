/*
 * Shows one web page. setDates puts the "title" extra in the header, enables JavaScript and loads
 * the "url" extra. The back arrow finishes the activity.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

/**
 * Loads the "url" extra in a web view under the "title" extra.
 */
public class WebActivity extends Activity implements View.OnClickListener {
	private ImageView left_side;
	private TextView title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_food_etc_web_activity);
		initViews();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		webview = (WebView) findViewById(R.id.webview);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		title.setText(getIntent().getStringExtra("title"));
		// JavaScript is off by default in a WebView, so pages that need scripts would not run
		// without this.
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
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
