package com.netease.y3;

import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.netease.y3.db.DataReader;

import java.util.ArrayList;

/**
 * 显示某一类型的装备, started by ItemFragment with the type's position.
 */
public class ItemActivity extends SherlockFragmentActivity {
	int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Y3);
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra(ItemFragment.TYPE, 0);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		actionBar.setTitle(getResources().getStringArray(R.array.itemlist)[mType]);
		if (mType != 0)
			actionBar.setIcon(ItemFragment.TYPE_ICONS[mType]);
		if (savedInstanceState == null)
			new QueryItems().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class QueryItems extends AsyncTask<Void, Void, ArrayList<Bundle>> {
		@Override
		protected ArrayList<Bundle> doInBackground(Void... params) {
			DataReader reader = DataReader.getReader(ItemActivity.this);
			ArrayList<Bundle> items = reader.getAllItems();
			reader.close();
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<Bundle> items) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ItemGridFragment.newInstance(mType, items)).commit();
		}
	}
}
