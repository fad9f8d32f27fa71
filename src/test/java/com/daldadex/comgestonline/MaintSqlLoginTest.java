/*
 * Exercises the maintenance screen opened from the main menu. servidor starts a local HTTP server
 * that serves a map of paths to bytes, and the first test points both the licence server URL and
 * the static Sql_login.url_updates at it, so the query file, the version file and the apk all come
 * from it. seguinte takes the next started screen from the activity or, failing that, from the
 * application. verifica types a user, confirms with the supervisor password and waits for a new
 * toast. The second test logs in on SQL Server, where the ERP user check is shown.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.daldadex.comgestonline.gpslogger.GPSActivity;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The maintenance screen (main menu): database browser, database fixes, printer and GPS tests, app update. */
@RunWith(RobolectricTestRunner.class)
public class MaintSqlLoginTest {

	/** The update server on this machine: serves the given paths. */
	static HttpServer servidor(final Map<String, byte[]> ficheiros) throws Exception {
		// Port 0 lets the system pick a free port; callers read it back with
		// getAddress().getPort().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = ficheiros.get(ex.getRequestURI().getPath());
			// An unknown path gets 404 with length -1, meaning no body; a known path gets 200 with
			// its exact byte count.
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) {
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
			// Each exchange is closed whether or not a body was written.
			ex.close();
		});
		s.start();
		return s;
	}

	/**
	 * Each call consumes the intent it returns, so successive calls see successive starts.
	 */
	static Intent seguinte(Sql_login s) {
		Intent i = shadowOf(s).getNextStartedActivity();
		if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i;
	}

	@Test
	public void maintenanceTools() throws Exception {
		MainScreenActivity main = TestErp.entra("l9_manutencao");
		Map<String, byte[]> ficheiros = new HashMap<>();
		// The two statements are on separate lines; the check below expects one row in
		// tabcorrecao, so both must run.
		ficheiros.put("/mobileapp/cg_query.txt", "CREATE TABLE IF NOT EXISTS tabcorrecao (id TEXT)\nINSERT INTO tabcorrecao VALUES ('1')".getBytes(StandardCharsets.UTF_8));
		ficheiros.put("/mobileapp/apk/version2.txt", "versao=1;atual=2.02.00;".getBytes(StandardCharsets.UTF_8));
		// Only the size of the apk matters: 4096 bytes, checked once it is saved.
		ficheiros.put("/mobileapp/apk/DaldaDex2.apk", new byte[4096]);
		HttpServer web = servidor(ficheiros);
		try {
			// the update server; the update is offered while the licence server answers (here the same server)
			String base = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
			MainScreenActivity.setUrlServidor(base);
			// The static URL is set before the screen is built from the intent below.
			Sql_login.url_updates = base + "mobileapp/";
			shadowOf(main).clickMenuItem(R.id.action_main_manutencao);
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(Sql_login.class.getName(), i.getComponent().getClassName());
			Sql_login s = Robolectric.buildActivity(Sql_login.class, i).setup().get();
			// the ERP user check is not offered on MySQL
			assertFalse(s.findViewById(R.id.btnlogin).isShown());

			// database browser behind the supervisor password
			s.findViewById(R.id.btnsqlite).performClick();
			AlertDialog numpad = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) numpad.findViewById(R.id.numpad_valor)).setText(LoginActivity.SU);
			numpad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(AndroidDatabaseManager.class.getName(), seguinte(s).getComponent().getClassName());

			// database fixes read from the update server
			s.findViewById(R.id.btnVersoes).performLongClick();
			// Runs the work the long click queued on the main looper before the table is counted.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(s).getReadableDatabase(), "tabcorrecao"));

			// printer tests and GPS (its own password)
			s.findViewById(R.id.btnprinter).performClick();
			assertEquals(PrintingActivity.class.getName(), seguinte(s).getComponent().getClassName());
			s.findViewById(R.id.btnprinter3).performClick();
			i = seguinte(s);
			assertEquals(XprintActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("1", i.getStringExtra("auto"));
			s.findViewById(R.id.btngps).performClick();
			AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) gps.findViewById(R.id.password)).setText("1980");
			gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(GPSActivity.class.getName(), seguinte(s).getComponent().getClassName());

			// update: the licence allows updates for two more months; first the version, then the download
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
			// The first press only fetches the version and writes it on the button; the second
			// press starts the download.
			s.findViewById(R.id.btnDownload).performClick();
			assertEquals("2.02.00 Disponivél", ((Button) s.findViewById(R.id.btnDownload)).getText().toString());
			s.findViewById(R.id.btnDownload).performClick();
			File apk = new File(Environment.getExternalStorageDirectory() + "/combackup/DaldaDex.apk");
			Intent instala = null;
			// Polls up to 100 times, 50 ms apart, while the download runs; it keeps the last
			// non-null intent and stops once that is the install action.
			for (int n = 0; n < 100 && (instala == null || !Intent.ACTION_INSTALL_PACKAGE.equals(instala.getAction())); n++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent x = seguinte(s);
				instala = x != null ? x : instala;
				Thread.sleep(50);
			}
			assertEquals(4096, apk.length());
			assertEquals(Intent.ACTION_INSTALL_PACKAGE, instala.getAction());
			// The install intent points at the apk through the app's file provider authority.
			assertEquals("com.daldadex.comgestonline.fileprovider", instala.getData().getAuthority());
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void supervisorChecksTheErpUserOnSqlServer() throws Exception {
		MainScreenActivity m = TestErp.entraSqlServer("3bcsql", "l9_supervisor");
		com.daldadex.comgestonline.Armazem.ArmazemTestes.sqlsrv("INSERT INTO ven (VEN_COD, VEN_NOM) VALUES (7, 'ANA')");
		shadowOf(m).clickMenuItem(R.id.action_main_manutencao);
		Sql_login s = ProductPassos.abre(m, Sql_login.class);
		// an unknown user is refused, the ERP's salesman opens the tasks screen
		assertEquals("Invalid Credentials", verifica(s, "RUI"));
		// A click with no start may leave either nothing or an intent with no component.
		Intent nada = shadowOf(s).getNextStartedActivity();
		assertTrue(nada == null || nada.getComponent() == null);
		assertEquals("Login successfull", verifica(s, "ANA"));
		assertEquals(Sql_tarefas.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types the user, confirms with the supervisor password and gives the answer the screen shows. */
	static String verifica(Sql_login s, String utilizador) throws InterruptedException {
		((EditText) s.findViewById(R.id.edtuserid)).setText(utilizador);
		s.findViewById(R.id.btnlogin).performClick();
		AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pass.findViewById(R.id.password)).setText(LoginActivity.SU);
		// The toast count before confirming lets the loop wait for a new toast rather than an old
		// one.
		int antes = ShadowToast.shownToastCount();
		pass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits about five seconds at most; if no toast comes, the text of whatever toast was
		// latest before is returned.
		for (int n = 0; n < 100 && ShadowToast.shownToastCount() == antes; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
