package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L4: the connection is configured on the login screen and kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class LoginConfigTest {

	static String texto(LoginActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void configurationIsSavedAndRestoredAfterRestart() throws Exception {
		LoginOnlineTest.baseNova();
		TestErp.mysql("login_l4");
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		LoginActivity a = LoginOnlineTest.abre();
		((TextView) a.findViewById(R.id.dbprofile)).setText("");
		shadowOf(a).clickMenuItem(R.id.action_config);
		LoginOnlineTest.preenche(a, "ANA", "7", "login_l4");
		((TextView) a.findViewById(R.id.dbstrPrinter)).setText("00:11:22:33:44:55");
		((TextView) a.findViewById(R.id.emailnot)).setText("avisos@empresa.example");
		((TextView) a.findViewById(R.id.ftphost)).setText("127.0.0.1");
		((TextView) a.findViewById(R.id.ftpuser)).setText("ftp");
		((CheckBox) a.findViewById(R.id.checkcortam)).setChecked(true);
		a.findViewById(R.id.btnLogin).performClick();
		Intent reinicio = LoginOnlineTest.espera(a, 20);
		assertEquals(LoginActivity.class.getName(), reinicio.getComponent().getClassName());

		// The app restarts: statics are gone, the login screen reads the saved profile back
		LoginActivity.dbserver = "";
		LoginActivity.dbdatabase = "";
		LoginActivity.cortam = "N";
		LoginActivity b = LoginOnlineTest.abre();
		assertEquals(TestErp.SERVER, texto(b, R.id.dbserver));
		assertEquals("login_l4", texto(b, R.id.dbdatabase));
		assertEquals("3bcmysql", texto(b, R.id.dbconnector));
		assertEquals("LOJA1", texto(b, R.id.dbprofile));
		assertEquals("7", texto(b, R.id.dbvendedor));
		assertEquals("00:11:22:33:44:55", texto(b, R.id.dbstrPrinter));
		assertEquals("avisos@empresa.example", texto(b, R.id.emailnot));
		assertEquals("ftp", texto(b, R.id.ftpuser));
		assertTrue(((CheckBox) b.findViewById(R.id.checkcortam)).isChecked());

		// A screen started after the process restarts takes the session back from SharedPref
		LoginActivity.dbserver = "";
		LoginActivity.dbprofile = "";
		TestErp.loggedIn();
		Robolectric.buildActivity(MainScreenActivity.class).setup();
		assertEquals(TestErp.SERVER, LoginActivity.dbserver);
		assertEquals("LOJA1", LoginActivity.dbprofile);
	}
}
