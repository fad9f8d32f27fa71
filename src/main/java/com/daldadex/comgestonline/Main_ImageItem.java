package com.daldadex.comgestonline;

import android.graphics.Bitmap;

/**
 * One tile of a menu grid: its picture, its label and the code the screen tests on click.
 */
public class Main_ImageItem {
	private Bitmap image;
	private String title;
	private String pid;

	public Main_ImageItem(Bitmap image, String title, String pid) {
		this.image = image;
		this.title = title;
		this.pid = pid;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getPid() {
		return pid;
	}
}
