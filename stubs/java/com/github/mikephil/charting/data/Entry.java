package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (2.x API), which no
 * registry here serves: a value and its x index, with only the members the app calls.
 */
public class Entry {
	private float val;
	private int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
