/*
 * Binds a list of HashMap rows to a row layout through SimpleAdapter's from/to mapping and returns
 * each row as SimpleAdapter built it; a position-based index into a two-entry colour array is
 * computed per row.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class ListAdapter1CorObj extends SimpleAdapter {

	/**
	 * Two-entry palette; the index into it is the row position modulo its length, so even and odd
	 * rows get entries 0 and 1.
	 */
	private int[] colors = new int[] { Color.parseColor("#ffffff"), Color.parseColor("#ffffff") };

	public ListAdapter1CorObj(Context context, List<HashMap<String, Object>> items, int resource, String[] from, int[] to) {
	    super(context, items, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);

	    int colorPos = position % colors.length;

	    return view;
	}
}
