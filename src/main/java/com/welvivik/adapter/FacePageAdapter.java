/*
 * Shows a fixed list of page views in a ViewPager, one view per position. A view is added to the
 * container when its page is instantiated and removed when it is destroyed. Because the view
 * itself is returned as the page key, isViewFromObject compares identity.
 */
package com.welvivik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter of the face pages: one grid view a page.
 */
public class FacePageAdapter extends PagerAdapter {

	private List<View> views;

	public FacePageAdapter(List<View> views, ViewPager viewPager) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
