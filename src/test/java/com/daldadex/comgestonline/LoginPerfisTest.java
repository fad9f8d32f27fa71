package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.webapi.WebApiServer;

/**
 * The login sends the profile with its key to the server; the server's list of the device's profiles, a profile
 * picked from it, a profile loaded on another device by its key; deleting the device's profiles down to the last.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPerfisTest {

	static String texto(LoginActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next dialog the screen shows (waits for its background task). */
	static AlertDialog dialogo(AlertDialog antes) throws InterruptedException {
		AlertDialog[] d = {null};
		TestErp.espera(() -> {
			d[0] = ShadowAlertDialog.getLatestAlertDialog();
			return d[0] != null && d[0] != antes && !(d[0] instanceof android.app.ProgressDialog) && d[0].isShowing();
		});
		return d[0];
	}

	/** The app installed anew: statics of a fresh start, no device database, no saved settings. */
	static void reinstala() throws Exception {
		TestErp.inicio();
		RuntimeEnvironment.getApplication().deleteDatabase("daldadex");
		RuntimeEnvironment.getApplication().getSharedPreferences("variaveis", Context.MODE_PRIVATE).edit().clear().commit();
	}

	static long perfis() {
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "login");
	}

	static String chaveNoServidor() {
		try (java.sql.Connection c = TestErp.connect("comgest_webapi"); ResultSet rs = c.createStatement().executeQuery(
				"SELECT Profile_autkey FROM perfis WHERE imei='350000000000017' AND dbprofile='LOJA1'")) {
			return rs.next() ? rs.getString(1) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void profileSavedListedPickedLoadedByKeyAndDeleted() throws Exception {
		TestErp.entra("login_l6");
		String chave = "K" + System.currentTimeMillis() % 1000000; // the server keeps profiles of earlier runs
		WebApiServer web = TestErp.webApi("login_l6");
		try {
			// the user reopens the app, gives the profile a key in the configuration and logs in: the profile goes to the server
			TestErp.reinicia();
			MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.getPort() + "/");
			LoginActivity a = LoginOnlineTest.abre();
			LoginOnlineTest.configura(a);
			((TextView) a.findViewById(R.id.dbkey)).setText(chave);
			a = LoginOnlineTest.grava(a);
			a.findViewById(R.id.btnLogin).performClick();
			assertNotNull(LoginOnlineTest.espera(a, 300));
			TestErp.espera(() -> chave.equals(chaveNoServidor())); // the profile is sent in the background
			try (ResultSet rs = TestErp.connect("comgest_webapi").createStatement().executeQuery(
					"SELECT Profile_autkey, dbdatabase FROM perfis WHERE imei='350000000000017' AND dbprofile='LOJA1'")) {
				assertTrue(rs.next());
				assertEquals(chave, rs.getString(1));
				assertEquals("login_l6", rs.getString(2));
			}

			// the app reinstalled on the same device: configuration, the server's list of its profiles, pick one
			reinstala();
			MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.getPort() + "/");
			LoginActivity b = LoginOnlineTest.abre();
			shadowOf(b).clickMenuItem(R.id.action_config);
			AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
			b.findViewById(R.id.tdbprofile).performLongClick();
			AlertDialog lista = dialogo(antes);
			ListAdapter itens = lista.getListView().getAdapter();
			int i = 0;
			while (!("LOJA1 | " + chave).equals(itens.getItem(i))) i++;
			shadowOf(lista).clickOnItem(i);
			lista.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> texto(b, R.id.dbdatabase).equals("login_l6"));
			assertEquals("LOJA1", texto(b, R.id.dbprofile));
			assertEquals(TestErp.SERVER, texto(b, R.id.dbserver));
			assertEquals("login_l6", texto(b, R.id.dbdatabase));

			// another device loads it by name and key
			reinstala();
			MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.getPort() + "/");
			LoginActivity c = LoginOnlineTest.abre("350000000000099");
			shadowOf(c).clickMenuItem(R.id.action_config);
			((TextView) c.findViewById(R.id.dbprofile)).setText("LOJA1");
			((TextView) c.findViewById(R.id.dbkey)).setText(chave);
			c.findViewById(R.id.tdbprofile).performClick();
			TestErp.espera(() -> texto(c, R.id.dbdatabase).equals("login_l6"));
			assertEquals(TestErp.SERVER, texto(c, R.id.dbserver));
			assertEquals("login_l6", texto(c, R.id.dbdatabase));
		} finally {
			web.stop();
		}

		// the server does not answer
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		LoginActivity d = LoginOnlineTest.abre("350000000000099");
		shadowOf(d).clickMenuItem(R.id.action_config);
		((TextView) d.findViewById(R.id.dbprofile)).setText("LOJA2");
		d.findViewById(R.id.tdbprofile).performClick();
		TestErp.espera(() -> ShadowToast.showedToast("Não existe este perfil em Backup no Servidor"));
		assertTrue(ShadowToast.showedToast("Não existe este perfil em Backup no Servidor"));
		assertEquals("", texto(d, R.id.dbdatabase));
	}

	@Test
	public void deletingProfilesDownToTheLast() throws Exception {
		TestErp.entra("login_l6b");
		// a second profile, saved from the configuration
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		LoginOnlineTest.configura(a);
		((TextView) a.findViewById(R.id.dbprofile)).setText("LOJA2");
		a = LoginOnlineTest.grava(a);
		assertEquals(2, perfis());

		// delete the profile on screen; the other one shows next
		TestErp.reinicia();
		a = LoginOnlineTest.abre();
		LoginOnlineTest.configura(a);
		String outro = texto(a, R.id.dbprofile).equals("LOJA1") ? "LOJA2" : "LOJA1";
		apaga(a);
		assertEquals(1, perfis());
		assertEquals(outro, texto(a, R.id.dbprofile));

		// delete the last one: no profile is left
		apaga(a);
		assertEquals(0, perfis());
		assertEquals("", texto(a, R.id.dbprofile));

		// the app reopens without a profile and a new one is configured
		TestErp.reinicia();
		a = LoginOnlineTest.abre();
		shadowOf(a).clickMenuItem(R.id.action_config);
		LoginOnlineTest.preenche(a, "ANA", "7", "login_l6b");
		a = LoginOnlineTest.grava(a);
		assertEquals(1, perfis());
	}

	@Test
	public void reopensOnTheLastUsedProfile() throws Exception {
		// two profiles, LOJA6 and LOJA6B, saved from the configuration
		TestErp.entra("login_l6c", a -> ((TextView) a.findViewById(R.id.dbprofile)).setText("LOJA6"));
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		LoginOnlineTest.configura(a);
		((TextView) a.findViewById(R.id.dbprofile)).setText("LOJA6B");
		a = LoginOnlineTest.grava(a);

		// the user picks LOJA6B in the list of profiles and logs in
		Spinner perfis = a.findViewById(R.id.spnprofile);
		int i = 0;
		while (!"LOJA6B".equals(perfis.getItemAtPosition(i))) i++;
		perfis.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LOJA6B", texto(a, R.id.dbprofile));
		((TextView) a.findViewById(R.id.loginUtilizador)).setText("ANA");
		a.findViewById(R.id.btnLogin).performClick();
		assertEquals(MainScreenActivity.class.getName(), LoginOnlineTest.espera(a, 300).getComponent().getClassName());

		// the app reopens on LOJA6B
		TestErp.reinicia();
		a = LoginOnlineTest.abre();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LOJA6B", ((Spinner) a.findViewById(R.id.spnprofile)).getSelectedItem());
		assertEquals("LOJA6B", texto(a, R.id.dbprofile));
	}

	static void apaga(LoginActivity a) throws InterruptedException {
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.btnDeleteProfile).performClick();
		dialogo(antes).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestErp.espera(() -> true);
	}
}
