/*
 * Base class that the detail screens extend for a common theme and action bar.
 */
package com.netease.y3;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen opened from the main one: Theme.Y3 and an action bar whose Up closes it.
 */
public class UpActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Y3);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		// Both calls are made so the app icon shows the Up arrow and reports taps as
		// android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishing returns to whichever screen started this one, just as Back would.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
