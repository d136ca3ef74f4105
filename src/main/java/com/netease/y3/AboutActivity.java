/*
 * Builds the about screen in code as a single centered TextView, with no layout file.
 */
package com.netease.y3;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window and action bar are built with it.
		setTheme(R.style.Theme_Y3);
		super.onCreate(savedInstanceState);
		// Stays empty if the package lookup fails, so the version line is still shown, just
		// without a number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView about = new TextView(this);
		about.setGravity(Gravity.CENTER);
		about.setTextSize(20);
		about.setBackgroundResource(R.drawable.bg_about);
		about.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
		setContentView(about);
	}
}
