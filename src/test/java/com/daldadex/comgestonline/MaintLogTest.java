package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app log (from the maintenance screen) and the release notes (at the login screen, after an update). */
@RunWith(RobolectricTestRunner.class)
public class MaintLogTest {

	@Test
	public void logNewestFirstAndReleaseNotesAfterUpdate() throws Exception {
		MainScreenActivity m = TestErp.entra("l10_log");
		shadowOf(m).clickMenuItem(R.id.action_main_manutencao);
		Sql_login s = ProductPassos.abre(m, Sql_login.class);
		s.findViewById(R.id.btnAjuda).performClick();
		LogActivity log = ProductPassos.abre(s, LogActivity.class);
		String t = ((TextView) log.findViewById(R.id.texto)).getText().toString();
		// the login's lines, the newest first
		assertTrue(t, t.indexOf(" : Efetuado o PowerUp") >= 0 && t.indexOf(" : Efetuado o PowerUp") < t.indexOf(" Iniciado Login em Offline"));

		// the device's user row as the previous version left it; the user leaves and opens the app again
		DatabaseHandler.getInstance(m).getWritableDatabase().execSQL("UPDATE tabace SET lastver='Versão 2.00.00'");
		shadowOf(m).clickMenuItem(R.id.action_main_sair);
		assertTrue(m.isFinishing());
		LoginOnlineTest.abre();
		Intent v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (v != null && v.getComponent() == null) v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VersoesActivity.class.getName(), v.getComponent().getClassName());
		VersoesActivity notas = Robolectric.buildActivity(VersoesActivity.class, v).setup().get();
		assertTrue(((TextView) notas.findViewById(R.id.texto)).getText().toString().startsWith("Versão 2.01.00"));
	}
}
