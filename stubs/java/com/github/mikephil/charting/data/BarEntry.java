package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (2.x API), which no
 * registry here serves: one bar's value and x index, with only the members the app calls.
 */
public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
