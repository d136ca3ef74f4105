package com.netease.y3.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TabSwitchView implements View.OnClickListener {
	/**
	 * class for components which appears like tab switch with function like
	 * radiobutton
	 * <p/>
	 * sample layout tabs contains 2 tabs
	 * 
	 * <pre>
	 * <LinearLayout android:id="tabs">
	 * <TextView android:selected="true">TAB 1</TextView>
	 * <TextView>TAB 2</TextView>
	 * </LinearLayout>
	 * 
	 * <FrameLayout android:id="container">
	 * </FrameLayout>
	 * 
	 * </pre>
	 */

	ViewGroup mTabs;
	ViewGroup mContainer;
	BaseAdapter mAdapter;
	int mLastClick = 0;

	public TabSwitchView(ViewGroup tabs, ViewGroup container,
			BaseAdapter adapter) {
		mTabs = tabs;
		mAdapter = adapter;
		mContainer = container;

		// Each tab's child index is stored as its tag, and onClick reads that tag to pick the
		// adapter position.
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setTag(i);
			mTabs.getChildAt(i).setOnClickListener(this);
		}
		// The first tab is clicked straight away so the container gets content; this fails if tabs
		// has no children.
		mTabs.getChildAt(0).performClick();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// Once a view exists, the adapter is given it as convertView and must refill it in place;
		// the returned view is not added.
		if (mContainer.getChildAt(0) != null) {
			mAdapter.getView(index, mContainer.getChildAt(0),
					mContainer);
		} else {
			mContainer.addView(mAdapter.getView(index, null, mContainer));
		}
		mTabs.getChildAt(mLastClick).setSelected(false);
		mTabs.getChildAt(index).setSelected(true);
		mLastClick = index;
	}
}
