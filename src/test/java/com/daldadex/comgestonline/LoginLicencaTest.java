package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.webapi.WebApiServer;

/**
 * The licence server (its stand-in refuses every terminal) and, when it cannot be reached, the licence kept on
 * the device: valid if checked with the server in the last 30 days.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLicencaTest {

	static String erro(LoginActivity a) {
		return ((TextView) a.findViewById(R.id.login_error)).getText().toString();
	}

	@Test
	public void newTerminalIsRefused() throws Exception {
		// a new device: the user configures the connection and presses Login
		TestErp.inicio();
		TestErp.mysql("login_l3");
		LoginOnlineTest.dadosErp();
		WebApiServer licencas = TestErp.webApi("login_l3");
		try {
			LoginActivity c = LoginOnlineTest.abre();
			shadowOf(c).clickMenuItem(R.id.action_config);
			LoginOnlineTest.preenche(c, "ANA", "7", "login_l3");
			LoginActivity a = LoginOnlineTest.grava(c);
			a.findViewById(R.id.btnLogin).performClick();
			TestErp.espera(() -> erro(a).length() > 0);
			assertTrue(erro(a).startsWith("Terminal sem licença"));
			assertEquals(View.GONE, a.findViewById(R.id.linearLayout11).getVisibility());
			assertEquals("000000000000000", LoginActivity.Modulos);
			assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(a).getReadableDatabase(), "tablic"));
			assertNull(LoginOnlineTest.espera(a, 5));
		} finally {
			licencas.stop();
		}

		// the licence server does not answer and the device keeps no licence
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		LoginActivity b = LoginOnlineTest.abre();
		b.findViewById(R.id.btnLogin).performClick();
		assertNull(LoginOnlineTest.espera(b, 20));
		assertTrue(erro(b).startsWith("Não tem licença para este terminal"));
	}

	@Test
	public void unreachableServerLeavesTheCachedLicence() throws Exception {
		TestErp.entra("login_l3b");
		// the licence kept on the device ends today, so the login asks the licence server, which does not answer
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		LoginOnlineTest.licencaValida(a, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		a.findViewById(R.id.btnLogin).performClick();
		assertEquals(MainScreenActivity.class.getName(), LoginOnlineTest.espera(a, 100).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("Conexão ao servidor de validação falhou"));
		ShadowToast.reset();

		// last checked with the server more than 30 days ago: the kept licence no longer lets the user in
		TestErp.reinicia();
		DatabaseHandler.getInstance(a).getWritableDatabase().execSQL("UPDATE tablic SET verificacao='2000-01-01'");
		LoginActivity b = LoginOnlineTest.abre();
		b.findViewById(R.id.btnLogin).performClick();
		assertNull(LoginOnlineTest.espera(b, 40));
		assertTrue(ShadowToast.showedToast("Conexão ao servidor de validação falhou"));
	}
}
