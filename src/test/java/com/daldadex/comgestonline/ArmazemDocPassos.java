package com.daldadex.comgestonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Steps shared by the warehouse document tests: open a menu tile, wait for background work. */
public class ArmazemDocPassos {

	/** Runs the main looper until cond holds (background tasks post their results there), at most 15 s. */

	/** Clicks (or long-presses) the grid tile with this title and returns the Intent it started. */
	public static Intent tile(Activity a, String titulo, boolean longo) {
		GridView g = a.findViewById(R.id.gridView1);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (((Main_ImageItem) g.getAdapter().getItem(i)).getTitle().equals(titulo)) {
				if (longo) g.getOnItemLongClickListener().onItemLongClick(g, null, i, i);
				else g.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no tile " + titulo);
	}

	/** Main menu → warehouse menu, as a user after login. */
	public static Activity armazem() {
		Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		Intent i = tile(main, main.getString(R.string.armazem), false);
		return Robolectric.buildActivity(com.daldadex.comgestonline.Armazem.ArmazemActivity.class, i).setup().get();
	}
}
