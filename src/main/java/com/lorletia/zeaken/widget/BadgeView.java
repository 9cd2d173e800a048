/*
 * Wraps a target view in a new FrameLayout that takes the target's old index and layout params in
 * its parent, then stacks this text view over the target at a corner. The badge starts GONE, and
 * only show() and hide() change that. The target must already have a ViewGroup parent and layout
 * params when the constructor runs.
 */
package com.lorletia.zeaken.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把目标控件包进一个FrameLayout，数字显示在目标的一角，show()之前不可见
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are given in dp and scaled by density: at density 2 the minimum width is 36px and
		// the side padding is 10px.
		float density = context.getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);

		// 目标换成容器，目标和角标放进容器
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		// The target must leave its old parent before the container can take it, since a view can
		// have only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		// The target keeps its width and height, but its margins and other parent-specific params
		// now stay with the container.
		container.addView(target, new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, POSITION_TOP_RIGHT));
	}

	@Override
	public void setBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		// Replaces the plain color with a filled rounded shape whose 9dp radius is scaled by
		// density.
		background.setCornerRadius(9 * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(background);
	}

	public void setBadgePosition(int position) {
		// The cast relies on the constructor having already added the badge to the FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = position;
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
