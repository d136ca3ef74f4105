/*
 * Shows the items of one type. The type's position picks the title from R.array.itemlist and, for
 * any type but 0, the icon. Every item is read in the background and handed, together with the
 * type, to ItemGridFragment.
 */
package com.netease.y3;

import android.os.AsyncTask;
import android.os.Bundle;

import com.netease.y3.db.DataReader;

import java.util.ArrayList;

/**
 * 显示某一类型的装备, started by ItemFragment with the type's position.
 */
public class ItemActivity extends UpActivity {
	int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to 0, which ItemsTest shows as the type listing all items.
		mType = getIntent().getIntExtra(ItemFragment.TYPE, 0);
		getSupportActionBar().setTitle(getResources().getStringArray(R.array.itemlist)[mType]);
		if (mType != 0)
			getSupportActionBar().setIcon(ItemFragment.TYPE_ICONS[mType]);
		// A recreated activity already has its grid fragment back, so running the query again
		// would add a second one.
		if (savedInstanceState == null)
			new QueryItems().execute();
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
			// Nothing is shown once the user has left the screen.
			if (isFinishing())
				return;
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ItemGridFragment.newInstance(mType, items)).commitAllowingStateLoss();
		}
	}
}
