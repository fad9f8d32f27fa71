/*
 * Binds a list of HashMap rows with object values to a row layout through SimpleAdapter, then
 * alternates two grey backgrounds by row position so neighbouring rows are told apart.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class ListAdapter2CorObj extends SimpleAdapter {

	private int[] colors = new int[] { Color.parseColor("#f5f5f5"), Color.parseColor("#ededee") };

	public ListAdapter2CorObj(Context context, List<HashMap<String, Object>> items, int resource, String[] from, int[] to) {
	    super(context, items, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);

	    // Position 4 gives 4 % 2 = 0 and position 5 gives 1, so the two greys alternate down the
	    // list.
	    int colorPos = position % colors.length;
	    // Reapplied on each call since recycled views carry the colour of their previous position.
	    view.setBackgroundColor(colors[colorPos]);

	    return view;
	}
}
