/*
 * Shows one item's full details in a fragment placed inside a frame built in code. The launching
 * intent's extras hold the item row. QueryItemTooltip adds that row's tooltip text and
 * related-item id and icon arrays on a background thread, then adds the first fragment, tagged
 * "item_detail". Tapping a related icon in that fragment calls showItem, whose QueryItem task
 * loads that item by id from the database, fills the same keys and swaps it in on the back stack,
 * so Back returns to the earlier item. Both tasks turn the action bar spinner on before their work
 * and off afterwards.
 */
package com.netease.y3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.netease.y3.db.DataReader;

import java.util.ArrayList;

/**
 * 显示单个物品详细信息的Activity
 * 
 */
public class ItemDetailActivity extends SherlockFragmentActivity {
	ArrayList<Bundle> mSupItems;
	ArrayList<Bundle> mSubItems;
	ActionBar mActionBar;
	/** Opens the related item whose icon is clicked in the first detail fragment. */
	final ItemDetailFragment.ItemClickListener mShowItem = new ItemDetailFragment.ItemClickListener() {
		@Override
		public void onClick(int id) {
			showItem(id);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window and action bar are built with
		// it.
		setTheme(R.style.Theme_Y3);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below; this one enables the
		// spinner that both tasks toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Defaults to 0 when the launcher sent no type.
		int type = getIntent().getIntExtra(ItemFragment.TYPE, 0);

		Debug.i("ItemActivity onCreate.");
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_actionbar));
		mActionBar.setTitle(R.string.title_item_detail);

		// Type 0 is skipped because TYPE_ICONS[0] is 0, not a drawable; type 3, for instance,
		// shows ic_item_3.
		if (type != 0)
			mActionBar.setIcon(ItemFragment.TYPE_ICONS[type]);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frame = new FrameLayout(this);
		// The frame is the fragment container, so it needs this id for the add and replace calls
		// in both tasks to find it.
		frame.setId(R.id.fragment_item);
		frame.setBackgroundResource(R.drawable.bg_about);
		setContentView(frame, lp);

		Bundle data = getIntent().getExtras();
		// The launching intent's extras are the item row itself; the task fills in tooltip and
		// related-item data before the first fragment is shown. A fragment that the system has
		// restored is kept and only gets its click listener back.
		ItemDetailFragment restored = (ItemDetailFragment) getSupportFragmentManager()
				.findFragmentByTag("item_detail");
		if (restored == null)
			new QueryItemTooltip().execute(data);
		else
			restored.setItemClickListener(mShowItem);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The up button closes this screen rather than starting a parent activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Each call starts a separate QueryItem for the id read from the tapped icon's tag.
	 */
	public void showItem(int id) {
		QueryItem query = new QueryItem();
		query.execute(Integer.valueOf(id));
	}

	/**
	 * 从数据库读取物品详细数据及其Tooltip
	 */
	class QueryItem extends AsyncTask<Integer, Void, Bundle> {
		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Bundle doInBackground(Integer... args) {
			Bundle bundle = null;

			// A cancelled task does not get onPostExecute, so the spinner is hidden here instead.
			if (isCancelled()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);
					}
				});
			}

			if (!isCancelled()) {
				DataReader mReader = new DataReader(ItemDetailActivity.this,
						Y3Application.DB_FILE, null, Y3Application.DB_VERSION);
				// getItems takes string ids and returns a list of rows; only the first row, for
				// the single id asked for, is used.
				String[] ids = { String.valueOf(args[0]) };
				bundle = mReader.getItems(ids).get(0);
				// The tooltip text is stored under "tooltips", the key ItemDetailFragment reads.
				String tooltip_id = bundle.getString("tooltip_id");
				String tooltip = mReader.getTooltip(tooltip_id);
				bundle.putString("tooltips", tooltip);

				int itemId = bundle.getInt("id");

				// A null result leaves both sub-item keys out of the bundle, which makes the
				// fragment hide that section and its title.
				String[] sub_items = mReader.getSubItems(itemId);
				if (sub_items != null) {
					Debug.i("SubItems " + sub_items.length);
					// Icons are fetched for the same id array, so the icon and id at each index
					// belong to one item.
					String[] subItemicons = mReader.getItemIcons(sub_items);
					bundle.putStringArray("subitemicons", subItemicons);
					bundle.putStringArray("subitems", sub_items);
				}

				String[] sup_items = mReader.getSupItems(itemId);
				if (sup_items != null) {
					Debug.i("SupItems" + sup_items.length);
					String[] supItemicons = mReader.getItemIcons(sup_items);
					bundle.putStringArray("supitemicons", supItemicons);
					bundle.putStringArray("supitems", sup_items);
				}

				// Closes the database once every read for this item is done.
				mReader.getReadableDatabase().close();
			}

			return bundle;// invoke onPostExecute
		}

		@Override
		protected void onPostExecute(Bundle result) {
			// Nothing is shown once the user has left the screen.
			if (result != null && !isFinishing()) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// The fragment tagged "item_detail" is removed and the new one replaces whatever
				// remains in the frame; with addToBackStack, Back undoes the whole transaction and
				// shows the previous item again.
				ft.remove(getSupportFragmentManager().findFragmentByTag(
						"item_detail"));
				Fragment newFragment = ItemDetailFragment.newInstance(result);

				ft.replace(R.id.fragment_item, newFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				// Unlike commit, this does not throw if the activity's state was already saved;
				// such a change may be lost when the activity is recreated.
				ft.commitAllowingStateLoss();
			}
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Completes the item row already in the intent, instead of reading it by id, with the same
	 * tooltip and related-item keys that QueryItem writes, then shows it as the first fragment.
	 */
	class QueryItemTooltip extends AsyncTask<Bundle, Void, Bundle> {
		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Bundle doInBackground(Bundle... args) {
			Bundle bundle = null;

			if (isCancelled()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);
					}
				});
			}

			if (!isCancelled()) {
				DataReader mReader = new DataReader(ItemDetailActivity.this,
						Y3Application.DB_FILE, null, Y3Application.DB_VERSION);
				String tooltip_id = args[0].getString("tooltip_id");
				String tooltip = mReader.getTooltip(tooltip_id);
				// The passed bundle is changed in place, and that same bundle is handed to the
				// fragment.
				args[0].putString("tooltips", tooltip);

				int itemId = args[0].getInt("id");

				String[] sub_items = mReader.getSubItems(itemId);
				if (sub_items != null) {
					Debug.i("SubItems " + sub_items.length);
					String[] subItemicons = mReader.getItemIcons(sub_items);
					args[0].putStringArray("subitemicons", subItemicons);
					args[0].putStringArray("subitems", sub_items);
				}

				String[] sup_items = mReader.getSupItems(itemId);
				if (sup_items != null) {
					Debug.i("SupItems" + sup_items.length);
					String[] supItemicons = mReader.getItemIcons(sup_items);
					args[0].putStringArray("supitemicons", supItemicons);
					args[0].putStringArray("supitems", sup_items);
				}

				mReader.getReadableDatabase().close();
				bundle = args[0];
			}

			return bundle;// invoke onPostExecute
		}

		@Override
		protected void onPostExecute(Bundle result) {
			// Nothing is shown once the user has left the screen.
			if (result != null && !isFinishing()) {
				ItemDetailFragment newFragment = ItemDetailFragment
						.newInstance(result);

				// Only this first fragment gets the click listener here; onCreate sets it again on
				// a restored copy.
				newFragment.setItemClickListener(mShowItem);

				// The "item_detail" tag is what onCreate looks up after recreation and what
				// QueryItem removes.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_item, newFragment, "item_detail")
						.commitAllowingStateLoss();
			}
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}
}
