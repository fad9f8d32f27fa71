package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L10: the app log (from the maintenance screen) and the release notes (after an update, at the login screen). */
@RunWith(RobolectricTestRunner.class)
public class MaintLogTest {

	@Test
	public void logNewestFirstAndReleaseNotesAfterUpdate() throws Exception {
		LoginOnlineTest.baseNova();
		LoginActivity.PATH_BACKUP = Environment.getExternalStorageDirectory() + "/combackup/";
		LogtoFile.add("2026-12-01 10:00:00 : primeira");
		LogtoFile.add("2026-12-01 11:00:00 : segunda");
		TestErp.loggedIn();
		LoginActivity.dbconnector = "3bcmysql";
		Sql_login s = Robolectric.buildActivity(Sql_login.class).setup().get();
		s.findViewById(R.id.btnAjuda).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(LogActivity.class.getName(), i.getComponent().getClassName());
		LogActivity log = Robolectric.buildActivity(LogActivity.class, i).setup().get();
		assertTrue(((TextView) log.findViewById(R.id.texto)).getText().toString()
				.startsWith("2026-12-01 11:00:00 : segunda\n2026-12-01 10:00:00 : primeira\n"));

		// the user last worked with an older version: the login screen shows what changed
		android.database.sqlite.SQLiteDatabase bd = DatabaseHandler.getInstance(s).getWritableDatabase();
		bd.execSQL("INSERT INTO login (dbprofile, dbutilizador, dbconnector, dboffline) VALUES ('LOJA1', 'ANA', '3bcmysql', '1')");
		bd.execSQL("INSERT INTO tabace (utilizador, pprofile, lastver) VALUES ('ANA', 'LOJA1', 'Versão 2.00.00')");
		LoginActivity a = LoginOnlineTest.abre();
		Intent v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (v != null && v.getComponent() == null) v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VersoesActivity.class.getName(), v.getComponent().getClassName());
		VersoesActivity notas = Robolectric.buildActivity(VersoesActivity.class, v).setup().get();
		assertTrue(((TextView) notas.findViewById(R.id.texto)).getText().toString().startsWith("Versão 2.01.00"));
	}
}
