package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.daldadex.comgestonline.Armazem.ArmazemPickingEntidadeActivity;

/**
 * Picking export (sage): the offline picking of "Pick Offline" exported as a file to the FTP server (ftphost), or with
 * "Sede" to the head office's (ftphost2). The app's code fixes the FTP port at 21 (AppStatus.isFtpAvailable, and
 * FTPClient.connect(host) in putftp), so the two servers listen on port 21 of two loopback addresses. A picking kept
 * on the terminal leaves a new identifier of the picking by identifier its own lines.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingExportaTest {

	static FtpServer ftp(String ip, File home) throws Exception {
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escuta = new ListenerFactory();
		escuta.setServerAddress(ip);
		escuta.setPort(21);
		fabrica.addListener("default", escuta.createListener());
		BaseUser u = new BaseUser();
		u.setName("loja");
		u.setPassword("segredo");
		u.setHomeDirectory(home.toString());
		u.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
		fabrica.getUserManager().save(u);
		FtpServer s = fabrica.createServer();
		s.start();
		return s;
	}

	/** Finalize, then the dialog's button; once the file is sent, keeps the picking on the terminal ("Nao"). */
	static void finaliza(ArmazemPickingActivity p, int botao, File destino) throws Exception {
		p.findViewById(R.id.btnFinalizar).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(botao).performClick();
		TestErp.espera(() -> destino.list().length > 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void pickingExportadoPorFtpParaLojaESede() throws Exception {
		MainScreenActivity m = TestErp.entraSqlServer("sage", "x2_exporta");
		// the FTP block of the configuration screen, saved as its Login button saves it
		LoginActivity.ftphost = "127.0.0.1";
		LoginActivity.ftphost2 = "127.0.0.2";
		LoginActivity.ftpuser = "loja";
		LoginActivity.ftppass = "segredo";
		SharedPref.savePref(m);
		LoginActivity.PATH_EXPORT = Files.createTempDirectory("export") + "/";
		File loja = Files.createTempDirectory("ftp").toFile(), sede = Files.createTempDirectory("ftpsede").toFile();
		FtpServer ftp = ftp("127.0.0.1", loja), ftpSede = ftp("127.0.0.2", sede);
		try {
			Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", false);
			ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class, i).setup().get();
			((EditText) p.findViewById(R.id.pikinputident)).setText("CX7");
			((EditText) p.findViewById(R.id.pikinputcode)).setText("PIK1");
			((EditText) p.findViewById(R.id.pikinputqnt)).setText("3");
			p.findViewById(R.id.btnInsere).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			finaliza(p, AlertDialog.BUTTON_NEUTRAL, sede);
			assertEquals(0, loja.list().length);
			// a later "Sim" sends to the store's server again, not to the head office chosen before
			finaliza(p, AlertDialog.BUTTON_POSITIVE, loja);
			String[] enviados = loja.list();
			assertEquals(1, enviados.length);
			assertTrue(enviados[0].startsWith("CX7_") && enviados[0].endsWith(".txt"));
			String linha = new String(Files.readAllBytes(new File(loja, enviados[0]).toPath()), "UTF-8");
			assertEquals(String.format("%-20s%10.2f%-20s%-10s%10.3f\r\n", "PIK1", 3f, "", "", 0f), linha);

			// with CX7 kept, a new identifier typed in the picking by identifier (long press) gets its own lines, and the
			// code field the user moved to keeps the focus
			i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", true);
			ArmazemPickingEntidadeActivity e = Robolectric.buildActivity(ArmazemPickingEntidadeActivity.class, i).setup().get();
			EditText id = e.findViewById(R.id.pikinputident), ref = e.findViewById(R.id.pikinputcode);
			id.setText("EN5");
			assertTrue(ref.requestFocus());
			shadowOf(Looper.getMainLooper()).idle();
			ref.setText("PIK1");
			e.findViewById(R.id.btnInsere).performClick();
			assertEquals("EN5 1 true", id.getText() + " " + e.getListAdapter().getCount() + " " + ref.hasFocus());
		} finally {
			ftp.stop();
			ftpSede.stop();
		}
	}

	/** Pick Offline: a quantity typed with a decimal comma is stored on the line with a dot. */
	@Test
	public void quantidadeComVirgulaEGravadaNaLinha() throws Exception {
		TestErp.entra("x2_exporta_virgula");
		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", false);
		ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class, i).setup().get();
		((EditText) p.findViewById(R.id.pikinputident)).setText("CX9");
		((EditText) p.findViewById(R.id.pikinputcode)).setText("PIK1");
		((EditText) p.findViewById(R.id.pikinputqnt)).setText("1,5");
		p.findViewById(R.id.btnInsere).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView lv = p.findViewById(R.id.list);
		assertEquals(1.5, Double.parseDouble((String) ((java.util.Map<?, ?>) lv.getAdapter().getItem(0)).get("movqnt")), 0.001);
	}

	/** Online (dboffline "0"): a line whose code holds an apostrophe is written to the ERP's picking lines. */
	@Test
	public void linhaOnlineComApostrofoGravadaNoErp() throws Exception {
		TestErp.entra("x2_online_apostrofo");
		LoginActivity.dboffline = "0";
		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", false);
		ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class, i).setup().get();
		((EditText) p.findViewById(R.id.pikinputident)).setText("CX6");
		((EditText) p.findViewById(R.id.pikinputcode)).setText("O'NEIL");
		((EditText) p.findViewById(R.id.pikinputqnt)).setText("2");
		p.findViewById(R.id.btnInsere).performClick();
		TestErp.espera(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("(Linha adicionada|Erro).*"));
		assertEquals("Linha adicionada com sucesso. ", ShadowToast.getTextOfLatestToast());
		try (java.sql.Connection c = TestErp.connect(LoginActivity.dbdatabase);
			 java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT ART_REF, LIN_QNT FROM ficpdt WHERE LIN_NUM='CX6'")) {
			assertTrue(rs.next());
			assertEquals("O'NEIL 2", rs.getString(1) + " " + rs.getInt(2));
		}
	}

	/** Pick Offline as a purchase (Compra): the unit cost pad shows the cost of an article typed by its reference, with no barcode row. */
	@Test
	public void compraMostraCustoDoArtigoSemCodigoDeBarras() throws Exception {
		MainScreenActivity m = TestErp.entra("x2_exporta_custo");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_CST,ART_QNT) VALUES ('A1','Parafuso','F1',12.3,5,10)");
		TestErp.sincroniza(m, false);
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefPedeDoc", true).commit();
		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", false);
		ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class, i).setup().get();
		EditText id = p.findViewById(R.id.pikinputident), ref = p.findViewById(R.id.pikinputcode);
		id.requestFocus();
		id.setText("CX8");
		ref.requestFocus();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ref.setText("A1");
		p.findViewById(R.id.pikinputqnt).requestFocus();
		AlertDialog pad = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pad.findViewById(R.id.numpad_valor)).setText("2");
		pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pad = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String titulo = ((android.widget.TextView) pad.findViewById(R.id.numpad_texto)).getText().toString();
		assertEquals(5, Float.parseFloat(titulo.replaceAll("[^0-9.]", "")), 0.001);
	}

	/** Online (dboffline "0"), the delete button with its box ticked removes every line of the picking from the ERP. */
	@Test
	public void apagarOnlineRemoveTodoOPicking() throws Exception {
		TestErp.entra("x2_apaga");
		TestErp.sql("INSERT INTO ficpdt (LIN_CHV,LIN_NUM,ART_REF,LIN_REQ,LIN_QNT) VALUES ('1','P7','A1','',1),('2','P7','A2','L2',2),('3','P8','A1','',1)");
		LoginActivity.dboffline = "0";
		ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class,
				ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", false)).setup().get();
		((EditText) p.findViewById(R.id.pikinputident)).setText("P7");
		p.findViewById(R.id.btnApagar).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.CheckBox) d.findViewById(R.id.c1)).setChecked(true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String sql = "SELECT GROUP_CONCAT(LIN_NUM ORDER BY LIN_CHV) FROM ficpdt";
		TestErp.espera(() -> "P8".equals(valor(sql)));
		assertEquals("P8", valor(sql));
	}

	static String valor(String sql) {
		try (java.sql.Connection c = TestErp.connect(LoginActivity.dbdatabase); java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
