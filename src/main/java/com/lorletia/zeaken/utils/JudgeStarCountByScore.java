/*
 * Shows a rating on five ImageViews, lighting the first stars and greying the rest, and reports
 * how many were lit.
 */
package com.lorletia.zeaken.utils;

import android.widget.ImageView;

import com.lorletia.zeaken.xian.R;

/**
 * 按评分(0~5)点亮星星，四舍五入到整颗
 */
public class JudgeStarCountByScore {
	private double score;
	private ImageView[] stars;

	public JudgeStarCountByScore(double score, ImageView star1, ImageView star2,
			ImageView star3, ImageView star4, ImageView star5) {
		this.score = score;
		this.stars = new ImageView[] { star1, star2, star3, star4, star5 };
	}

	/**
	 * 设置星星并返回点亮的颗数
	 */
	public int getStarcount() {
		// Math.round rounds halves up: 3.5 lights 4 stars and 3.4 lights 3; scores above 5 are
		// capped at 5, and a negative score lights none.
		int count = (int) Math.round(score);
		if (count > stars.length) {
			count = stars.length;
		}
		for (int i = 0; i < stars.length; i++) {
			if (i < count) {
				stars[i].setImageResource(android.R.drawable.btn_star_big_on);
			} else {
				stars[i].setImageResource(R.drawable.xingxing);
			}
		}
		return count;
	}
}
