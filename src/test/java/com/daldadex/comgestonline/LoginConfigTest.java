package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The connection and parameters configured on the login screen are kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class LoginConfigTest {

	static String texto(LoginActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void configurationIsSavedAndRestoredAfterRestart() throws Exception {
		TestErp.entra("login_l4");
		// the user reopens the app, unlocks the configuration and sets the printer, e-mail, FTP and an option
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		LoginOnlineTest.configura(a);
		a.findViewById(R.id.btnprevenda).performClick();
		((TextView) a.findViewById(R.id.dbstrPrinter)).setText("00:11:22:33:44:55");
		((TextView) a.findViewById(R.id.emailnot)).setText("avisos@empresa.example");
		((TextView) a.findViewById(R.id.ftphost)).setText("127.0.0.1");
		((TextView) a.findViewById(R.id.ftpuser)).setText("ftp");
		((CheckBox) a.findViewById(R.id.checkcortam)).setChecked(true);
		LoginOnlineTest.grava(a);

		// the app restarts: the login screen reads the saved profile back
		TestErp.reinicia();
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

		// Android restarts the process on the main menu: it takes the session back from SharedPref
		TestErp.reinicia();
		Robolectric.buildActivity(MainScreenActivity.class).setup();
		assertEquals(TestErp.SERVER, LoginActivity.dbserver);
		assertEquals("LOJA1", LoginActivity.dbprofile);
	}

	@Test
	public void parameterBlocksHiddenUntilParametros() throws Exception {
		// a new device: the plain login screen shows no e-mail, FTP or API fields
		TestErp.inicio();
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		LoginActivity a = LoginOnlineTest.abre();
		int[] campos = {R.id.emailnot, R.id.emailuser, R.id.emailpass, R.id.ftphost, R.id.ftpuser, R.id.ftppass, R.id.ftpdir,
				R.id.testftp, R.id.ftphost2, R.id.dbapi};
		for (int c : campos) assertFalse(a.findViewById(c).isShown());
		// the configuration screen shows them after "Parâmetros"
		shadowOf(a).clickMenuItem(R.id.action_config);
		for (int c : campos) assertFalse(a.findViewById(c).isShown());
		a.findViewById(R.id.btnprevenda).performClick();
		for (int c : campos) assertTrue(a.findViewById(c).isShown());
	}
}
