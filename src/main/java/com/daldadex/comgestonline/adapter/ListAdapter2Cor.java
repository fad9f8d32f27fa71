/*
 * Binds a list of string-valued HashMap rows to a row layout through SimpleAdapter, then stripes
 * the list by painting each row's background with one of two colours chosen by its position.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class ListAdapter2Cor extends SimpleAdapter {

	private int[] colors = new int[] { Color.parseColor("#fcfcfc"), Color.parseColor("#ffffff") };

	public ListAdapter2Cor(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
	    super(context, items, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);

	    // With two colours, position 3 gives 3 % 2 = 1, so odd rows take the second colour and
	    // even rows the first.
	    int colorPos = position % colors.length;
	    // Set on every call because a recycled row view would otherwise keep the background of the
	    // position it last showed.
	    view.setBackgroundColor(colors[colorPos]);

	    return view;
	}
}
