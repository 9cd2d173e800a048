/*
 * List view whose height is capped at half the screen height, so longer content scrolls inside
 * that bound instead of growing the view.
 */
package com.lorletia.zeaken.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 筛选弹窗里并排的两级列表，高度最多为屏幕的一半，超出时在列表内滚动
 */
public class MyTwoListView extends ListView {

	public MyTwoListView(Context context) {
		super(context);
	}

	public MyTwoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTwoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
		// The incoming height spec is replaced by AT_MOST half the screen: on a 1920px-tall screen
		// the list is at most 960px tall, or shorter if its rows need less.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
	}
}
