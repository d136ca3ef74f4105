/*
 * Renders one item bundle: its icon, its name, its tooltip as HTML in a WebView, and two tables of
 * related item icons, one built from the sub-item arrays and one from the sup-item arrays. A table
 * whose icon array is missing is hidden together with its title. Otherwise the table is filled
 * just before its first draw, once its measured width is known, with six icons per row, each sized
 * to a sixth of that width. Tapping an icon passes its id to the listener the activity set.
 */
package com.netease.y3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.netease.y3.widget.AssetBitmapLoader;

import java.io.File;
import java.util.ArrayList;

public class ItemDetailFragment extends SherlockFragment {
	/**
	 * The bundle from the arguments, read in onCreateView.
	 */
	Bundle mItem;
	ItemClickListener mListener;

	/**
	 * The item is kept in the arguments, so a fragment that the system recreates still has it.
	 */
	public static ItemDetailFragment newInstance(Bundle item) {
		ItemDetailFragment f = new ItemDetailFragment();
		f.setArguments(item);

		return f;
	}

	/**
	 * The listener is not saved with the fragment, so a recreated fragment has none until the
	 * activity calls this again.
	 */
	public void setItemClickListener(ItemClickListener l) {
		mListener = l;
	}

	public static interface ItemClickListener {
		public void onClick(int id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mItem = getArguments();
		View root = inflater.inflate(R.layout.fragment_item_detail, null);

		ImageView mItemPic = (ImageView) root.findViewById(R.id.item_pic);

		loadImage(mItem.getString("icon_id"), mItemPic);

		TextView name = (TextView) root.findViewById(R.id.item_name);
		name.setText(mItem.getString("name"));

		WebView des = (WebView) root.findViewById(R.id.item_des);
		// The stored tooltip text is turned into an HTML string, then loaded with no base URL and
		// decoded as UTF-8.
		String tooltip = TooltipParser.getTooltip("", mItem.getString("tooltips"));
		des.getSettings().setDefaultTextEncodingName("utf-8");
		des.loadDataWithBaseURL(null, tooltip, "text/html", "utf-8", null);
		des.setFadingEdgeLength(0);
		// Transparent so the layout's background shows behind the text.
		des.setBackgroundColor(Color.TRANSPARENT);

		final TableLayout mSubItemContainer = (TableLayout) root
				.findViewById(R.id.item_demmand_table);

		final String[] subItemicons = mItem.getStringArray("subitemicons");
		final String[] subItems = mItem.getStringArray("subitems");

		if (subItemicons != null) {
			Debug.i("subitemicons " + subItemicons.length);
			// During onCreateView the table is not yet measured, so its width would be 0; by the
			// pre-draw callback layout has run.
			mSubItemContainer.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Removed first so the rows are added only once.
							mSubItemContainer.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							addCompoundIC(mSubItemContainer, subItemicons,
									subItems);
							// Returning false skips this frame, so the new rows are laid out
							// before anything is drawn.
							return false;
						}
					});
		} else {
			mSubItemContainer.setVisibility(View.GONE);
			root.findViewById(R.id.item_demmand_title).setVisibility(View.GONE);
		}

		final TableLayout mSupItemContainer = (TableLayout) root
				.findViewById(R.id.item_use_table);

		final String[] supItemicons = mItem.getStringArray("supitemicons");
		final String[] supItems = mItem.getStringArray("supitems");

		if (supItemicons != null) {
			Debug.i("supitemicons " + supItemicons.length);
			mSupItemContainer.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							mSupItemContainer.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							addCompoundIC(mSupItemContainer, supItemicons,
									supItems);
							return false;
						}
					});
		} else {
			mSupItemContainer.setVisibility(View.GONE);
			root.findViewById(R.id.item_use_title).setVisibility(View.GONE);
		}

		return root;
	}

	/**
	 * ids must hold at least as many entries as icids; both arrays come from the same query, index
	 * for index.
	 */
	private void addCompoundIC(ViewGroup container, String[] icids,
			String[] ids) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		ArrayList<View> icons = new ArrayList<View>();
		for (int i = 0, l = icids.length; i < l; i++) {
			ImageView ic = (ImageView) inflater.inflate(R.layout.icon, null);
			// The id is kept as a tag so the shared click code can read which item was tapped.
			ic.setTag(R.id.item_id, ids[i]);
			ic.setTag(R.id.item_icon, icids[i]);
			ic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener a tap does nothing; the id string must be a decimal number
					// for Integer.valueOf.
					if (mListener != null)
						mListener
								.onClick(Integer.valueOf((String) v.getTag(R.id.item_id)));
				}
			});
			icons.add(ic);
			loadImage(icids[i], ic);
		}

		createTableView(container, 6, icons);
	}

	private void createTableView(ViewGroup container, int cols,
			ArrayList<View> children) {
		// Each cell gets a sixth of the width minus its right margin, so a row fills the table: at
		// 600 px wide, size is 100 - 10 = 90, and each cell with its margin takes 100.
		int size = (container.getMeasuredWidth() / cols) - 10;
		// One params object is shared by every icon.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(size, size);
		lp.rightMargin = 10;

		TableRow row = null;
		for (int i = 0, l = children.size(); i < l; i++) {
			// A new row starts at indexes 0, 6, 12 and so on; eight icons give a row of six and a
			// row of two.
			if (i % cols == 0) {
				row = new TableRow(getActivity());
				container.addView(row);
			}
			if (row != null) {
				children.get(i).setLayoutParams(lp);
				row.addView(children.get(i));
			}
		}
	}

	private void loadImage(String name, ImageView mItemPic) {
		// Icons are read from assets at Config.Y_DIR_ITEM/<name>.jpg, the same path the grid uses.
		AssetBitmapLoader.loadBitmap(getActivity(), mItemPic, Config.Y_DIR_ITEM
				+ File.separator + name + ".jpg", null);
	}

}
