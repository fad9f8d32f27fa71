package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in online against the ERP (3bcmysql) and then offline with the user kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class LoginOnlineTest {

	/** The licence row a valid, recently checked licence leaves on the device (no key is made). */
	static void licencaValida(LoginActivity a, String validade) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 60);
		HashMap<String, String> lic = new HashMap<>();
		lic.put("empnif", "500000000");
		lic.put("validade", validade == null ? f.format(c.getTime()) : validade);
		lic.put("imei", LoginActivity.meuimei);
		lic.put("modulos", "111111111111111");
		lic.put("verificacao", f.format(Calendar.getInstance().getTime()));
		lic.put("updates", f.format(c.getTime()));
		DatabaseHandler db = DatabaseHandler.getInstance(a);
		db.resetLic();
		db.insertLic(lic);
	}

	/** Starts the login screen as the launcher does, on a phone that gave the permission the app asks for. */
	static LoginActivity abre() {
		return abre("350000000000017");
	}

	static LoginActivity abre(String imei) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setImei(imei);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void preenche(LoginActivity a, String utilizador, String vendedor, String base) {
		((TextView) a.findViewById(R.id.dbconnector)).setText("3bcmysql");
		((TextView) a.findViewById(R.id.dbserver)).setText(TestErp.SERVER);
		((TextView) a.findViewById(R.id.dbdatabase)).setText(base);
		((TextView) a.findViewById(R.id.dbuser)).setText("sa");
		((TextView) a.findViewById(R.id.dbpass)).setText("sa");
		((TextView) a.findViewById(R.id.dbprofile)).setText("LOJA1");
		((TextView) a.findViewById(R.id.dbserie)).setText("EN");
		((TextView) a.findViewById(R.id.loginUtilizador)).setText(utilizador);
		((TextView) a.findViewById(R.id.dbvendedor)).setText(vendedor);
	}

	/** Runs the main looper until the screen starts another screen (or about voltas * 50 ms pass). */
	static Intent espera(LoginActivity a, int voltas) throws InterruptedException {
		for (int i = 0; i < voltas; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent() != null) return next;
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The menu's "Configurar" on the screen of a saved profile: the first press shows the locked form, the second
	 * asks the supervisor password (LoginActivity.SU), which unlocks it.
	 */
	static void configura(LoginActivity a) throws InterruptedException {
		shadowOf(a).clickMenuItem(R.id.action_config);
		shadowOf(a).clickMenuItem(R.id.action_config);
		AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pad.findViewById(R.id.numpad_valor)).setText(LoginActivity.SU);
		pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// with the licence server reachable the form is set up after LoadModulos has asked it
		TestErp.espera(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The configuration's Login button saves the form and reopens the login screen; returns the new screen. */
	static LoginActivity grava(LoginActivity a) throws InterruptedException {
		a.findViewById(R.id.btnLogin).performClick();
		Intent i = espera(a, 40);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	static int utilizadores(Context a, String nome) {
		Cursor c = DatabaseHandler.getInstance(a).getReadableDatabase()
				.rawQuery("SELECT count(*) FROM tabace WHERE utilizador=? and pprofile='LOJA1'", new String[]{nome});
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** A device database as after installing the app (DatabaseHandler is one per process; tests share the JVM). */
	static void baseNova() throws Exception {
		java.lang.reflect.Field f = DatabaseHandler.class.getDeclaredField("instancia");
		f.setAccessible(true);
		DatabaseHandler velha = (DatabaseHandler) f.get(null);
		if (velha != null) velha.close();
		f.set(null, null);
	}

	/** Company, user ANA (sales and dashboard rights), salesman 7 and the order series of the ERP. */
	static void dadosErp() throws Exception {
		TestErp.sql("INSERT INTO emp (NOME,CONTRIB,EMP_IVA) VALUES ('Empresa Teste','500000000',1)",
				"INSERT INTO utl (CODIGO,NOME,MENUS,ARTANU,ARTCST) VALUES (1,'ANA','|15|3|',1,0)",
				"INSERT INTO ven (VEN_COD,VEN_NOM) VALUES (7,'Vendedor Sete')",
				"INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_IVA) VALUES ('EN','Encomenda',1)");
	}

	@Test
	public void loginOnlineStoresUserThenOfflineLoginUsesIt() throws Exception {
		// Configuration, then Login with the ERP reachable: user, company and rights come from utl/ven/emp
		MainScreenActivity m = TestErp.entra("login_l1");
		assertEquals(1, utilizadores(m, "ANA"));
		assertEquals("Empresa Teste", LoginActivity.empnome);
		assertEquals("1", LoginActivity.pvendas);
		assertEquals("1", LoginActivity.pcompras);

		// The app is reopened and the ERP no longer answers (the profile's server is one that does not answer)
		TestErp.reinicia();
		LoginActivity a = abre();
		configura(a);
		((TextView) a.findViewById(R.id.dbserver)).setText("127.0.0.1:1");
		a = grava(a);
		TestErp.reinicia();
		a = abre();
		// a user the device does not know is refused
		((TextView) a.findViewById(R.id.loginUtilizador)).setText("RUI");
		a.findViewById(R.id.btnLogin).performClick();
		assertNull(espera(a, 10));
		assertEquals("Utilizador / Password errado.", ShadowToast.getTextOfLatestToast());
		// the stored user logs in from the device, with the rights and company it keeps
		a = abre();
		((TextView) a.findViewById(R.id.loginUtilizador)).setText("ANA");
		a.findViewById(R.id.btnLogin).performClick();
		Intent next = espera(a, 100);
		assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("127.0.0.1:1", LoginActivity.dbserver);
		assertEquals("1", LoginActivity.pcompras);
		assertEquals("Empresa Teste", LoginActivity.empnome);
	}

	@Test
	public void wrongDatabasePasswordShowsAnErrorOnTheLoginScreen() throws Exception {
		// a new user configures the connection with a wrong database password, then logs in
		TestErp.inicio();
		TestErp.mysql("login_l1_senha");
		dadosErp();
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		LoginActivity a = abre();
		shadowOf(a).clickMenuItem(R.id.action_config);
		preenche(a, "ANA", "7", "login_l1_senha");
		((TextView) a.findViewById(R.id.dbpass)).setText("errada");
		a = grava(a);
		licencaValida(a, null);
		((TextView) a.findViewById(R.id.loginUtilizador)).setText("ANA");
		a.findViewById(R.id.btnLogin).performClick();
		assertNull(espera(a, 40));
		assertEquals("Erro no Login da BD.", ((TextView) a.findViewById(R.id.login_error)).getText().toString());
	}
}
