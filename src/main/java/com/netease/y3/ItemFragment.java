/*
 * Lists the item categories from a string array resource. Row 0 gets only an arrow, and rows 1 to
 * 5 get their icon from TYPE_ICONS plus the arrow. Tapping a row starts ItemActivity with the row
 * position as the category type, under the TYPE key that the other item screens also read.
 */
package com.netease.y3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

/**
 * 显示装备主类型
 * 
 */
public class ItemFragment extends SherlockListFragment {
	Drawable mArrow;
	/**
	 * Intent and argument key for the category type, which equals a row position here.
	 */
	static String TYPE = "item_type";

	/**
	 * Indexed by type; entry 0 is 0 and is never loaded as a drawable.
	 */
	static int[] TYPE_ICONS = new int[] { 
		0, 
		R.drawable.ic_item_1, 
		R.drawable.ic_item_2, 
		R.drawable.ic_item_3,
		R.drawable.ic_item_4, 
		R.drawable.ic_item_5 };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ItemTypeAdapter(getActivity(),
				R.layout.list_item, getResources().getStringArray(
						R.array.itemlist)));
		
		ListView list = getListView();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
		
		// The list may have no layout params yet, so default ones are made and the top margin can
		// still be set.
		if(lp == null)
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if(lp != null) {
			lp.setMargins(0, 30, 0, 0);
			list.setLayoutParams(lp);
		}
		
		list.setPadding(20, 0, 20, 0);
		list.setFooterDividersEnabled(false);
		list.setOverscrollFooter(null);
		list.setDividerHeight(-1);
		
		mArrow = getActivity().getResources().getDrawable(
				R.drawable.ic_arrow_right);
		// Bounds are required because setCompoundDrawables draws a drawable at its own bounds.
		mArrow.setBounds(0, 0, 10, 20);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("FragmentList", "Item clicked: " + id);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ItemActivity.class);
		// Tapping row 2, for example, sends type 2.
		intent.putExtra(TYPE, position);
		startActivity(intent);
	}

	class ItemTypeAdapter extends ArrayAdapter<String> {
		public ItemTypeAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses list_item and sets the row's text, so list_item
			// must be a TextView.
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setCompoundDrawablePadding(20); 
			
			if(position == 0) {
				v.setCompoundDrawables(null, null, mArrow, null);
			} else if(position < TYPE_ICONS.length) {
				Drawable icon = getContext().getResources().getDrawable(TYPE_ICONS[position]);
				// Icons are drawn at 60 by 60.
				icon.setBounds(0, 0, 60, 60);
				v.setCompoundDrawables(icon, null, mArrow, null);
			}
			
			return v;
		}
	}
}
