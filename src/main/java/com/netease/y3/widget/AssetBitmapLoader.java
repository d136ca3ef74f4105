/*
 * loadBitmap is the entry point: it sets the placeholder and starts one task per call. The task
 * decodes the asset stream in the background and sets the result on the view if both the bitmap
 * and the view still exist.
 */
package com.netease.y3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import utils.FileUtil;

/**
 * Loads an image from the assets into an ImageView off the main thread, showing the placeholder,
 * when one is given, until it is there.
 */
public class AssetBitmapLoader extends AsyncTask<String, Void, Bitmap> {
	final Context mContext;
	final WeakReference<ImageView> mView;

	AssetBitmapLoader(Context context, ImageView view) {
		// The application context keeps a running task from holding on to an activity.
		mContext = context.getApplicationContext();
		// Weak, so a view dropped before the decode ends can still be collected.
		mView = new WeakReference<ImageView>(view);
	}

	public static void loadBitmap(Context context, ImageView view, String assetPath, Bitmap placeholder) {
		if (placeholder != null)
			view.setImageBitmap(placeholder);
		new AssetBitmapLoader(context, view).execute(assetPath);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream is = FileUtil.getResourceImage(mContext, params[0]);
			if (is == null)
				return null;
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		ImageView view = mView.get();
		// A null bitmap, from a missing asset, an IOException or an undecodable stream, leaves the
		// view as it was.
		if (view != null && bm != null)
			view.setImageBitmap(bm);
	}
}
