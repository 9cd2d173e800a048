/*
 * Pages through a fixed list of prebuilt Views for the welcome screen. Each View is added to the
 * pager when its page is needed and removed when the page is dropped, and the list keeps it so it
 * can be added again.
 */
package com.lorletia.zeaken.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页：每页一个现成的View
 */
public class WelcomeAdapter extends PagerAdapter {
	private List<View> pagers;

	public WelcomeAdapter(List<View> pagers) {
		this.pagers = pagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the View itself as the page key, so comparing identity is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pagers.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
