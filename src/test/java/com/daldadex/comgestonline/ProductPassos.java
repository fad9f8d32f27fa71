package com.daldadex.comgestonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Steps shared by the article tests: wait for a background task, touch a row, open the next screen. */
public class ProductPassos {

	/** Runs the main looper until cond holds (an AsyncTask of the screen has finished), at most 10 s. */
	public static void espera(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			Thread.sleep(50);
		}
		assertTrue("timed out", cond.call());
	}

	/** The row of the list whose view holds text in the view with id campo. */
	public static int linha(AdapterView<?> lv, int campo, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (((android.widget.TextView) v.findViewById(campo)).getText().toString().trim().equals(text)) return i;
		}
		return -1;
	}

	public static void toca(AdapterView<?> lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	public static void tocaLongo(ListView lv, int pos) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Touches the menu tile with this title (main menu, warehouse menu). */
	public static void tile(Activity m, String titulo) {
		GridView g = m.findViewById(R.id.gridView1);
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (((Main_ImageItem) g.getAdapter().getItem(i)).getTitle().equals(titulo)) {
				g.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no tile " + titulo);
	}

	/** Starts the screen the activity a just started (asserting its class). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T abre(Activity a, Class<T> c) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue("nothing started", next != null);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(c.getName()));
		return Robolectric.buildActivity(c, next).setup().get();
	}
}
