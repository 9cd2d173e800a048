/*
 * Base screen without a title bar. onCreate hides the title, sets the subclass layout and
 * mContext, then calls initViews and initialized, in that order.
 */
package com.lorletia.zeaken.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 没有标题栏的界面基类
 */
public abstract class NoTitleActivity extends Activity implements View.OnClickListener {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getMainLayoutId());
		mContext = this;
		initViews();
		initialized();
	}

	/**
	 * 界面的布局
	 */
	protected abstract int getMainLayoutId();

	/**
	 * 查找控件
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initialized();
}
