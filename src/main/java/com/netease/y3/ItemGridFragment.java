/*
 * Shows the items of one type as a grid of text cells, each with the item name and its icon above
 * it. Icons are read from assets by ImageLoader tasks. Each cell holds an AsyncDrawableTarget that
 * points weakly at its current task, and cancelPotentialWork uses it to cancel a load for another
 * icon before a new one starts. Cells are cached by position instead of reused through
 * convertView. Tapping a cell opens ItemDetailActivity with that item's bundle and the type.
 */
package com.netease.y3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 装备浏览Fragment，显示可用装备的Icon列表
 * 
 */
public class ItemGridFragment extends SherlockFragment {
	GridView mGridView;
	ImageAdapter mImageAdapter;
	ArrayList<Bundle> mItems;
	Drawable mDefaultDrawable;
	/**
	 * 0 selects every item; see getItemsByType.
	 */
	int mType = 0;

	static ItemGridFragment newInstance(int type, ArrayList<Bundle> items) {
		ItemGridFragment f = new ItemGridFragment();
		// Kept in the arguments, so a fragment that the system recreates still has them.
		Bundle args = new Bundle();
		args.putInt(ItemFragment.TYPE, type);
		args.putParcelableArrayList("items", items);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItems = getArguments().getParcelableArrayList("items");
		mType = getArguments().getInt(ItemFragment.TYPE);

		mDefaultDrawable = getResources().getDrawable(
				R.drawable.bg_image_place_holder);
		mDefaultDrawable.setBounds(0, 0, 60, 60);
		// 0x28 is 40 of 255, so the placeholder is drawn faint until the icon arrives.
		mDefaultDrawable.setAlpha(0x28);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mGridView = (GridView) inflater.inflate(R.layout.item_grid, null);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.putExtra(ItemFragment.TYPE, mType);
				// The item row's keys become the detail screen's extras, which its first task
				// reads for "tooltip_id" and "id".
				i.putExtras(mImageAdapter.getItem(position));
				i.setClass(getActivity(), ItemDetailActivity.class);
				startActivity(i);
			}
		});
		mImageAdapter = new ImageAdapter(getItemsByType(mType));
		mGridView.setAdapter(mImageAdapter);
		return mGridView;
	}

	/**
	 * Type 0 returns the full list itself. Otherwise an item is kept when its shop_class contains
	 * the type digit followed by any digit: for type 3, "31" and "x35" match but "23" does not.
	 */
	private ArrayList<Bundle> getItemsByType(int type) {
		ArrayList<Bundle> result;
		if (type == 0) {
			result = mItems;
		} else {
			Debug.i("item count:" + mItems.size());
			result = new ArrayList<Bundle>();
			for (Bundle i : mItems) {
				Debug.i("item id " + i.getInt("id"));
				if (i.getString("shop_class").matches(".*(" + type + "[0-9]).*"))
					result.add(i);
			}
		}

		return result;
	}

	/**
	 * The placeholder and the target for the new task are attached before execute, so a later bind
	 * of the same cell can find and cancel this task.
	 */
	public void loadDrawableFromAssets(AsyncThumb thumb, String icon) {
		if (cancelPotentialWork(icon, thumb)) {
			final ImageLoader task = new ImageLoader(getActivity(), thumb);
			final AsyncDrawableTarget asyncDrawableTarget = new AsyncDrawableTarget(
					task);
			thumb.setThumb(asyncDrawableTarget, mDefaultDrawable);
			task.execute(icon);
		}
	}

	/**
	 * Returns true when a new load should start, meaning no task is attached or the attached one
	 * was cancelled. A task's icon is set only once its background work begins, so a task still
	 * queued is cancelled here.
	 */
	public static boolean cancelPotentialWork(String data, AsyncThumb thumb) {
		final ImageLoader bitmapWorkerTask = getBitmapWorkerTask(thumb);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.icon;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the thumb, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns null when the thumb has no target yet or its task has already been garbage
	 * collected.
	 */
	private static ImageLoader getBitmapWorkerTask(AsyncThumb thumb) {
		ImageLoader bitmapWorkerTask = null;
		if (thumb.getThumb() != null) {
			final AsyncDrawableTarget asyncDrawable = thumb.getThumb();
			bitmapWorkerTask = asyncDrawable.getBitmapWorkerTask();
		}
		return bitmapWorkerTask;
	}

	/**
	 * Keeps at most 51 cells, keyed by position; convertView is ignored.
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Parallel lists: the view at each index belongs to the position at the same index.
		 */
		ArrayList<View> cachedView = new ArrayList<View>();
		ArrayList<Integer> cachedPosition = new ArrayList<Integer>();
		ArrayList<Bundle> mItems;

		private ImageAdapter(ArrayList<Bundle> items) {
			this.mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Bundle getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			AsyncThumb thumb;
			// 缓存最近创建的View，超过50个时丢弃最早的
			if (!cachedPosition.contains(position)) {
				// When a 52nd distinct position arrives the cache holds 51 entries, so the oldest
				// is dropped before the new one is added and the cache stays at 51.
				if (cachedPosition.size() > 50) {
					cachedPosition.remove(0);
					cachedView.remove(0);
				}
				
				thumb = new AsyncThumb(getActivity());
				thumb.setGravity(Gravity.CENTER);
				thumb.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				thumb.setPadding(5, 10, 5, 10);
				
				try {
					Bundle item = mItems.get(position);
					thumb.setText(item.getString("name"));
					loadDrawableFromAssets(thumb, item.getString("icon_id"));
				} catch (Exception e) {
					// Any failure while binding is only logged; the cell is still cached and
					// returned.
					e.printStackTrace();
				}
				cachedView.add(v=thumb);
				cachedPosition.add(position);
			} else {
				v = cachedView.get(cachedPosition.indexOf(position));
			}

			return v;
		}
	}

	public class ImageLoader extends AsyncTask<String, Void, Drawable> {
		/**
		 * Weak so that a pending task does not keep a dropped cell alive.
		 */
		private final WeakReference<AsyncThumb> thumbReference;
		Context mContext;
		/**
		 * Written on the worker thread and read on the UI thread by cancelPotentialWork.
		 */
		String icon;

		public ImageLoader(Context context, AsyncThumb thumb) {
			mContext = context;
			thumbReference = new WeakReference<AsyncThumb>(thumb);
		}

		protected Drawable doInBackground(String... params) {
			// A task cancelled before it starts never opens the asset.
			if (isCancelled())
				return null;
			icon = params[0];
			Drawable drawable = null;
			try {
				Debug.i("Try to load item icon " + icon);
				InputStream is = mContext.getAssets().open(
						Config.Y_DIR_ITEM + File.separator + icon + ".jpg", 0);
				if (is != null) {
					drawable = Drawable.createFromStream(is, icon);// 获得Bitmap
					is.close();
					// setCompoundDrawables needs explicit bounds; icons show at 70 by 70,
					// replacing the 60 by 60 placeholder.
					drawable.setBounds(0, 0, 70, 70);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		protected void onPostExecute(Drawable drawable) {
			// A cancelled task leaves the cell alone, and a cell that has been collected is
			// skipped.
			if (drawable != null && !isCancelled()) {
				AsyncThumb thumb = thumbReference.get();
				if (thumb != null)
					thumb.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	/**
	 * Attached to an AsyncThumb while its icon is loading. Holds a weak
	 * reference to the worker task, so that it can be cancelled if the thumb
	 * is bound to another icon.
	 */
	static class AsyncDrawableTarget {
		private final WeakReference<ImageLoader> bitmapWorkerTaskReference;

		public AsyncDrawableTarget(ImageLoader bitmapWorkerTask) {
			bitmapWorkerTaskReference = new WeakReference<ImageLoader>(
					bitmapWorkerTask);
		}

		public ImageLoader getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * A grid cell: a TextView with its icon drawn above the text, plus the load target for that
	 * icon.
	 */
	static class AsyncThumb extends TextView {
		public AsyncDrawableTarget mThumb;

		public AsyncThumb(Context context) {
			super(context);
		}

		public AsyncDrawableTarget getThumb() {
			return mThumb;
		}

		/**
		 * Shows the placeholder at once and records the target that cancelPotentialWork checks.
		 */
		public void setThumb(AsyncDrawableTarget thumb, Drawable drawable) {
			setCompoundDrawables(null, drawable, null, null);
			mThumb = thumb;
		}
	}
}
