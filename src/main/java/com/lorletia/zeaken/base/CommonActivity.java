/*
 * Base screen with a shared title bar. onCreate sets the common frame, inflates the subclass
 * layout into core_content, sets the title and wires the back arrow. It then calls initViews and
 * initialized, in that order.
 */
package com.lorletia.zeaken.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

/**
 * 带标题栏的界面基类：标题栏下面放子类的布局，返回箭头关闭界面
 */
public abstract class CommonActivity extends Activity implements View.OnClickListener {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content is set, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.core_common_activity);
		ViewGroup content = (ViewGroup) findViewById(R.id.core_content);
		// attachToRoot is true, so the subclass views become children of core_content and can be
		// found with the activity's findViewById.
		LayoutInflater.from(this).inflate(getMainLayoutId(), content, true);
		((TextView) findViewById(R.id.title)).setText(getActivityTitle());
		findViewById(R.id.left_side).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// mContext is set before the subclass hooks run, so initViews and initialized may use it.
		mContext = this;
		initViews();
		initialized();
	}

	/**
	 * 界面的布局
	 */
	protected abstract int getMainLayoutId();

	/**
	 * 标题栏显示的标题
	 */
	protected abstract String getActivityTitle();

	/**
	 * 查找控件
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initialized();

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
