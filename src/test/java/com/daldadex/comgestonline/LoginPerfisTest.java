package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.webapi.WebApiServer;

/** L6: profiles are saved to the server at login, listed, loaded on another device by their key, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LoginPerfisTest {

	static AlertDialog dialogo(AlertDialog antes) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != antes && !(d instanceof android.app.ProgressDialog)) return d;
			Thread.sleep(50);
		}
		return null;
	}

	static long perfis(String perfil) {
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"login", "dbprofile=?", new String[]{perfil});
	}

	@Test
	public void profileSavedListedLoadedByKeyAndDeleted() throws Exception {
		LoginOnlineTest.baseNova();
		TestErp.mysql("login_l6");
		LoginOnlineTest.dadosErp();
		WebApiServer web = new WebApiServer();
		MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.start(0) + "/");
		try {
			// login: the profile goes to the server with its key
			LoginActivity a = LoginOnlineTest.abre();
			LoginOnlineTest.licencaValida(a, null);
			LoginOnlineTest.preenche(a, "ANA", "7", "login_l6");
			((TextView) a.findViewById(R.id.dbkey)).setText("K6");
			a.findViewById(R.id.btnLogin).performClick();
			assertNotNull(LoginOnlineTest.espera(a, 200));

			// list of the device's profiles on the server
			LoginActivity b = LoginOnlineTest.abre();
			((TextView) b.findViewById(R.id.dbprofile)).setText("");
			shadowOf(b).clickMenuItem(R.id.action_config);
			AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
			b.findViewById(R.id.tdbprofile).performLongClick();
			AlertDialog lista = dialogo(antes);
			assertEquals("LOJA1 | K6", lista.getListView().getAdapter().getItem(0));

			// delete the profile on the device (another one stays: the screen shows it next)
			DatabaseHandler.getInstance(b).getWritableDatabase().execSQL("INSERT INTO login (dbprofile, dboffline, dbconnector) VALUES ('LOJA2', '1', '3bcmysql')");
			((TextView) b.findViewById(R.id.dbprofile)).setText("LOJA1");
			assertEquals(1, perfis("LOJA1"));
			antes = ShadowAlertDialog.getLatestAlertDialog();
			b.findViewById(R.id.btnDeleteProfile).performClick();
			dialogo(antes).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, perfis("LOJA1"));
			assertEquals("LOJA2", ((TextView) b.findViewById(R.id.dbprofile)).getText().toString());

			// another device loads it by name and key
			LoginActivity c = LoginOnlineTest.abre("350000000000099");
			((TextView) c.findViewById(R.id.dbprofile)).setText("");
			shadowOf(c).clickMenuItem(R.id.action_config);
			shadowOf(Looper.getMainLooper()).idle();
			((TextView) c.findViewById(R.id.dbprofile)).setText("LOJA1");
			((TextView) c.findViewById(R.id.dbkey)).setText("K6");
			((TextView) c.findViewById(R.id.dbserver)).setText("");
			c.findViewById(R.id.tdbprofile).performClick();
			for (int i = 0; i < 100 && ((TextView) c.findViewById(R.id.dbserver)).length() == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(TestErp.SERVER, ((TextView) c.findViewById(R.id.dbserver)).getText().toString());
			assertEquals("login_l6", ((TextView) c.findViewById(R.id.dbdatabase)).getText().toString());
		} finally {
			web.stop();
		}
	}
}
