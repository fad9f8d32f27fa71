/*
 * Drives the preferences screen from a logged-in main menu: abre clicks the menu item, checks that
 * the started intent names UserPreferencesActivity and builds that screen from the intent. The
 * test changes the price-line filter and the sync interval, then tears the screen down through
 * pause, stop and destroy before it reads LoginActivity.synctime, MainScreenActivity.filtroartigo
 * and the preferences row of profile LOJA1. Opening the screen again shows that the interval is
 * read back from what was kept.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The preferences screen, opened from the main menu: the article filter by price line and the automatic sync
 * interval, kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPreferenciasTest {

	/**
	 * The menu click must start the screen at once; if it does not, getNextStartedActivity gives
	 * null and the assertion below throws instead of failing cleanly.
	 */
	static ActivityController<UserPreferencesActivity> abre(MainScreenActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_main_preferencias);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(UserPreferencesActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(UserPreferencesActivity.class, i).setup();
	}

	@Test
	public void priceLineFilterAndSyncIntervalAreAppliedAndSaved() throws Exception {
		MainScreenActivity main = TestErp.entra("login_l8");
		ActivityController<UserPreferencesActivity> c = abre(main);
		UserPreferencesActivity p = c.get();
		// 3bcmysql: the PHC separation settings are not offered, the order satisfaction ones are
		assertEquals(0, ((PreferenceCategory) p.findPreference("separa")).getPreferenceCount());
		assertTrue(((PreferenceCategory) p.findPreference("satisfaz")).getPreferenceCount() > 0);

		((CheckBoxPreference) p.findPreference("prefFiltroArtigosPrc")).setChecked(true);
		((EditTextPreference) p.findPreference("preflinhapreco")).setText("2");
		// The summary reflects the value just typed, as its last bracketed part.
		assertTrue(p.findPreference("preflinhapreco").getSummary().toString().endsWith("[2]"));
		ListPreference intervalo = (ListPreference) p.findPreference("syncFrequencyValues");
		// Before any change the interval shows 30.
		assertEquals("30", intervalo.getValue());
		intervalo.setValue("60");
		// Every check below runs only after this teardown, so it sees what the screen left behind
		// on closing.
		c.pause().stop().destroy();

		assertEquals(60, LoginActivity.synctime);
		// The line typed as 2 picks the column artprc2civa, so the filter keeps only articles
		// whose price on that line is not '0'.
		assertEquals(" and artprc2civa<>'0' ", MainScreenActivity.filtroartigo);
		Cursor cur = DatabaseHandler.getInstance(p).getReadableDatabase()
				.rawQuery("SELECT preflinhapreco, prefFiltroArtigosPrc FROM preferences WHERE dbprofile='LOJA1'", null);
		assertTrue(cur.moveToFirst());
		// Both values are kept as text: "2" for the line and "true" for the checkbox.
		assertEquals("2", cur.getString(0));
		assertEquals("true", cur.getString(1));
		cur.close();

		// opened again, the screen shows the interval chosen
		c = abre(main);
		assertEquals("60", ((ListPreference) c.get().findPreference("syncFrequencyValues")).getValue());
	}
}
