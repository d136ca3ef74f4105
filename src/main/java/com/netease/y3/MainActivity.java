/*
 * Sets up three tabs whose listeners add each fragment on its first selection and afterwards only
 * detach and reattach it, so a tab keeps its fragment while the others are shown. The tracker is
 * enabled once in onCreate, then resumed and closed with each onResume and onPause.
 */
package com.netease.y3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.netease.mobidroid.DATracker;

/**
 * Main screen: the heroes, the item types and More, as action bar tabs.
 */
public class MainActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Y3);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// This order gives the navigation indices 0, 1 and 2 that the tests select, and the first
		// tab added is the one shown at start.
		addTab(actionBar, R.string.tab_heroes, HeroListFragment.class);
		addTab(actionBar, R.string.tab_items, ItemFragment.class);
		addTab(actionBar, R.string.tab_more, MoreFragment.class);

		DATracker.enableTracker(this, Config.Y_STAT_CODE, Config.Y_STAT_VERSION, Config.Y_CHANNEL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DATracker.getInstance().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DATracker.getInstance().close();
	}

	private void addTab(ActionBar actionBar, int title, Class<? extends Fragment> fragment) {
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new TabListener(fragment)));
	}

	/**
	 * Shows its fragment in the content area while its tab is selected.
	 */
	class TabListener implements ActionBar.TabListener {
		final Class<? extends Fragment> mClass;
		Fragment mFragment;

		TabListener(Class<? extends Fragment> c) {
			mClass = c;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(MainActivity.this, mClass.getName());
				// The tag is the class's simple name, which the tests use to find the fragment.
				ft.add(android.R.id.content, mFragment, mClass.getSimpleName());
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				// Detach removes only the view; the instance stays in the fragment manager for the
				// next attach.
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
