/*
 * Base screen for pages that use the network. onCreate sets mContext, runs initViews and then
 * initialized, and only afterwards checks connectivity, calling netError when there is none.
 */
package com.lorletia.zeaken.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 联网界面的基类。子类在 super.onCreate 之前设置布局，没有网络时回调 netError
 */
public abstract class NetBaseActivity extends Activity implements View.OnClickListener {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initViews();
		initialized();
		// The check comes last so that netError can act on the views and data the subclass has
		// already set up; retry is never called from here.
		if (!NetWorkCenter.isNetworkConnected(this)) {
			netError();
		}
	}

	/**
	 * 查找控件
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initialized();

	/**
	 * 重新加载
	 */
	public abstract void retry();

	/**
	 * 没有网络
	 */
	public abstract void netError();

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
