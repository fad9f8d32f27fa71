/*
 * Each Main_ImageItem in the list is bound to one grid cell. Recycled cells are reused, so the
 * inflation and the two findViewById lookups happen only when a cell is first created.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.comgestonline.Main_ImageItem;
import com.daldadex.comgestonline.R;

import java.util.ArrayList;

/**
 * Menu grid adapter: each tile shows the picture and the label of a Main_ImageItem in the layout
 * given (grid_menu_lay or grid_menu_lay_peq, both with the ids image and text).
 */
public class GridViewAdapter extends ArrayAdapter<Main_ImageItem> {
	private Context context;
	private int layoutResourceId;
	/**
	 * getView reads each item from this list by position, so it must be the same list that was
	 * passed to super.
	 */
	private ArrayList<Main_ImageItem> data;

	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<Main_ImageItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/**
	 * Holds the two child views of one inflated cell and is stored as that cell's tag.
	 */
	static class ViewHolder {
		TextView imageTitle;
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot is false because the grid adds the returned cell to itself.
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imageTitle = (TextView) row.findViewById(R.id.text);
			holder.image = (ImageView) row.findViewById(R.id.image);
			row.setTag(holder);
		} else {
			// Only this adapter inflates these cells, so a recycled cell's tag is the ViewHolder
			// set when it was inflated.
			holder = (ViewHolder) row.getTag();
		}

		Main_ImageItem item = data.get(position);
		// Every bind sets both the title and the bitmap, so a reused cell never keeps the previous
		// item's content.
		holder.imageTitle.setText(item.getTitle());
		holder.image.setImageBitmap(item.getImage());
		return row;
	}
}
