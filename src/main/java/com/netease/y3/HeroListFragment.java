/*
 * Reads all heroes on a background thread once the activity is created and lists their names. A
 * tap starts HeroDetailActivity with the tapped hero's whole Bundle as the intent extras.
 */
package com.netease.y3;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.netease.y3.db.DataReader;
import com.netease.y3.db.UnitTable;

import java.util.ArrayList;

/**
 * 英雄列表, read from DataReader.getAllHeros off the main thread; a tap opens the hero's detail.
 */
public class HeroListFragment extends SherlockListFragment {
	/**
	 * Kept in the same order as the adapter's names, so a list position indexes straight into it.
	 */
	ArrayList<Bundle> mHeros;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new LoadHerosTask().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HeroDetailActivity.class);
		// HeroDetailActivity reads these extras back as its hero Bundle.
		intent.putExtras(mHeros.get(position));
		startActivity(intent);
	}

	class LoadHerosTask extends AsyncTask<Void, Void, ArrayList<Bundle>> {
		@Override
		protected ArrayList<Bundle> doInBackground(Void... params) {
			DataReader reader = DataReader.getReader(getActivity());
			ArrayList<Bundle> heros = reader.getAllHeros();
			reader.close();
			return heros;
		}

		@Override
		protected void onPostExecute(ArrayList<Bundle> heros) {
			// The fragment may be detached before the read ends; without an activity there is
			// nothing to show and no context for the adapter.
			if (getActivity() == null)
				return;
			mHeros = heros;
			ArrayList<String> names = new ArrayList<String>();
			for (Bundle hero : heros) {
				names.add(hero.getString(UnitTable.COL_NAME));
			}
			setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, names));
		}
	}
}
