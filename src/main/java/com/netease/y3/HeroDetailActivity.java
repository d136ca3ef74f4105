/*
 * Fills the hero Bundle from the intent with its five spells on a background thread, then adds
 * HeroDetailFragment with that Bundle as its arguments. A recreated activity gets the fragment
 * back from the fragment manager, so the query runs only on a fresh start.
 */
package com.netease.y3;

import android.os.AsyncTask;
import android.os.Bundle;

import com.netease.y3.db.DataReader;
import com.netease.y3.db.UnitTable;

import java.util.ArrayList;

/**
 * Hosts HeroDetailFragment for the hero row given as the intent's extras, after its spells are
 * read as Bundles.
 */
public class HeroDetailActivity extends UpActivity {
	/**
	 * Storage keys in the same order as the ids queried in doInBackground; the fifth id is read
	 * from COL_P_SPELL_ID but stored under COL_P_SPELL.
	 */
	static final String[] SPELL_KEYS = { UnitTable.COL_SPELL_0, UnitTable.COL_SPELL_1,
			UnitTable.COL_SPELL_2, UnitTable.COL_SPELL_3, UnitTable.COL_P_SPELL };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle hero = getIntent().getExtras();
		getSupportActionBar().setTitle(hero.getString(UnitTable.COL_NAME));
		if (savedInstanceState == null)
			new QuerySpells().execute(hero);
	}

	class QuerySpells extends AsyncTask<Bundle, Void, Bundle> {
		@Override
		protected Bundle doInBackground(Bundle... args) {
			Bundle hero = args[0];
			DataReader reader = DataReader.getReader(HeroDetailActivity.this);
			ArrayList<Bundle> spells = reader.getSpells(new String[] {
					hero.getString(UnitTable.COL_SPELL_0), hero.getString(UnitTable.COL_SPELL_1),
					hero.getString(UnitTable.COL_SPELL_2), hero.getString(UnitTable.COL_SPELL_3),
					hero.getString(UnitTable.COL_P_SPELL_ID) });
			reader.close();
			for (int i = 0; i < SPELL_KEYS.length; i++) {
				// Relies on getSpells returning one Bundle per id, in the order the ids were
				// given.
				hero.putBundle(SPELL_KEYS[i], spells.get(i));
			}
			return hero;
		}

		@Override
		protected void onPostExecute(Bundle hero) {
			// Nothing is shown once the user has left the screen.
			if (isFinishing())
				return;
			HeroDetailFragment fragment = new HeroDetailFragment();
			fragment.setArguments(hero);
			// The task can end after the activity's state is saved, where a plain commit would
			// throw.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
		}
	}
}
