package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.webapi.WebApiServer;

/** L3: the licence server refuses the terminal; without a cached licence the login does not go on. */
@RunWith(RobolectricTestRunner.class)
public class LoginLicencaTest {

	@Test
	public void refusedLicenceKeepsModulesOffAndLoginStops() throws Exception {
		LoginOnlineTest.baseNova();
		TestErp.mysql("login_l3");
		WebApiServer licencas = new WebApiServer();
		int porta = licencas.start(0);
		try {
			MainScreenActivity.setUrlServidor("http://127.0.0.1:" + porta + "/");
			LoginActivity.Modulos = "000000000000000";
			LoginActivity a = LoginOnlineTest.abre();
			DatabaseHandler.getInstance(a).resetLic();
			LoginOnlineTest.preenche(a, "ANA", "7", "login_l3");
			a.findViewById(R.id.btnLogin).performClick();
			LoginOnlineTest.espera(a, 40);

			assertTrue(((TextView) a.findViewById(R.id.login_error)).getText().toString().startsWith("Terminal sem licença"));
			assertEquals(View.GONE, a.findViewById(R.id.linearLayout11).getVisibility());
			assertEquals("000000000000000", LoginActivity.Modulos);
			assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(a).getReadableDatabase(), "tablic"));
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			licencas.stop();
		}

		// Licence server unreachable and no licence kept on the device: refused on the spot
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		LoginActivity b = LoginOnlineTest.abre();
		LoginOnlineTest.preenche(b, "ANA", "7", "login_l3");
		b.findViewById(R.id.btnLogin).performClick();
		LoginOnlineTest.espera(b, 20);
		assertTrue(((TextView) b.findViewById(R.id.login_error)).getText().toString().startsWith("Não tem licença para este terminal"));
		assertNull(shadowOf(b).getNextStartedActivity());
	}
}
