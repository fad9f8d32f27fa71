package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaDocumentoActivity;
import com.daldadex.comgestonline.Armazem.ArmazemSatisfazEncActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import stubs.sqlserver.SqlServerDriver;

/**
 * X3: separate a sales document from the warehouse menu (3bcsql, SQL Server stand-in): its lines come to
 * the device, the scanned quantity is written back to the order line.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemDocSeparacaoTest {

	static final String URL = "jdbc:jtds:sqlserver://127.0.0.1:14393;databaseName=x3_separa;user=sa;password=sa;";

	@Test
	public void separaDocumentoEEscreveQuantidade() throws Exception {
		SqlServerDriver.register();
		SqlServerDriver.listen(14393);
		TestErp.loggedIn();
		LoginActivity.dbconnector = "3bcsql";
		LoginActivity.dbserver = "127.0.0.1:14393";
		LoginActivity.dbdatabase = "x3_separa";
		LoginActivity.dbuser = LoginActivity.dbpass = "sa";
		LoginActivity.opcoes = "111";
		LoginActivity.empcontrib = "";
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
			s.execute("DELETE FROM lie");
			s.execute("DELETE FROM enc");
			s.execute("DELETE FROM art");
			s.execute("INSERT INTO art (ART_REF, ART_DCR, ART_CBP, ART_EMB, ART_LOC) VALUES ('SEP1', 'Arroz', '5601', 1, 'A1')");
			s.execute("INSERT INTO enc (DAD_CHV, DAD_TDC, DAD_NUM, DAD_DAT, DAD_NOM, DAD_MOV, DAD_EST, DAD_ENT) VALUES ('EN01         7', 'EN01', 7, CURRENT_DATE, 'Mercearia Sol', 'V', 1, 77)");
			s.execute("INSERT INTO lie (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_DAT, ART_REF, LIN_DCR, LIN_QNT, LIN_QN2) VALUES ('EN01         7     1', 'EN01         7', 'EN01', 7, CURRENT_DATE, 'SEP1', 'Arroz', 5, 0)");
		}
		DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO tabart (pidart, artdcr, artcbp, artven, artcst, artlot, artser, inativo, dbprofile) VALUES ('SEP1', 'Arroz', '5601', '1.5', '1', '0', '0', '0', ?)",
				new Object[] { LoginActivity.dbprofile });
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").putString("prefSatdocori", "EN").putString("prefSatserori", "").commit();

		Activity menu = ArmazemDocPassos.armazem();
		Intent i = ArmazemDocPassos.tile(menu, "Separa Enc. Off", false);
		assertEquals("Venda", i.getStringExtra("tipomov"));
		ArmazemDocCargaDocumentoActivity a = Robolectric.buildActivity(ArmazemDocCargaDocumentoActivity.class, i).setup().get();

		Spinner docs = a.findViewById(R.id.listadocs);
		TestErp.espera(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0);
		assertEquals("EN01 [7] - Mercearia Sol (5.000)", docs.getAdapter().getItem(0).toString().trim());
		docs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(a).clickMenuItem(R.id.opt1);
		TestErp.espera(() -> a.findViewById(R.id.list) != null && ((android.widget.ListView) a.findViewById(R.id.list)).getCount() > 0);

		((EditText) a.findViewById(R.id.inputCod)).setText("SEP1");
		((EditText) a.findViewById(R.id.inputQnt)).setText("1");
		a.findViewById(R.id.btnLanca).performClick();
		a.findViewById(R.id.btnLanca).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		a.findViewById(R.id.btnEnvia).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestErp.espera(() -> qn2() == 2);
		assertEquals(2, qn2());
	}

	/** X3 by customer (3bcsql): the customers with pending orders, a line fulfilled from a lot; R2: its separation slip and box label. */
	@Test
	public void satisfazEncomendaDoClienteComGuiaEEtiqueta() throws Exception {
		SqlServerDriver.register();
		SqlServerDriver.listen(14393);
		TestErp.loggedIn();
		LoginActivity.dbconnector = "3bcsql";
		LoginActivity.dbserver = "127.0.0.1:14393";
		LoginActivity.dbdatabase = "x3_satisfaz";
		LoginActivity.dbuser = LoginActivity.dbpass = "sa";
		LoginActivity.lojatrab = "1";
		try (Connection c = DriverManager.getConnection(URL.replace("x3_separa", "x3_satisfaz")); Statement s = c.createStatement()) {
			s.execute("INSERT INTO exs (ART_REF, ART_LOJ, ART_QNT, LOT_NUM, LOT_VAL) VALUES ('SAT1', 1, 10, 'L7', '2027-03-31')");
			s.execute("INSERT INTO art (ART_REF, ART_DCR, ART_CBP, ART_EMB, ART_LOC) VALUES ('SAT1', 'Feijao', '5602', 1, 'A2')");
			s.execute("INSERT INTO enc (DAD_CHV, DAD_TDC, DAD_NUM, DAD_DAT, DAD_NOM, DAD_MOV, DAD_EST, DAD_ENT, DAD_LOJ, DAD_VEN) VALUES ('EN01         8', 'EN01', 8, CURRENT_DATE, 'Mercearia Sol', 'V', 1, 77, 1, 2)");
			s.execute("INSERT INTO lie (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_DAT, ART_REF, LIN_DCR, LIN_QNT, LIN_ENT, LIN_LOT) VALUES ('EN01         8     1', 'EN01         8', 'EN01', 8, CURRENT_DATE, 'SAT1', 'Feijao', 3, 77, 'S/LOTE')");
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").putString("prefSatdocori", "EN").putString("prefSatserori", "")
				.putString("prefIPIDocumentos", "127.0.0.1").putString("prefImpressoraDocumentos", "0 - Zebra").putString("prefImpressoraDocumentosEtqDef", "caixa.zpl").commit();
		Activity menu = ArmazemDocPassos.armazem();
		ArmazemDocPassos.tile(menu, "Separa Enc.", false);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Clientes
		shadowOf(Looper.getMainLooper()).idle();
		ArmazemSatisfazEncActivity a = Robolectric.buildActivity(ArmazemSatisfazEncActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.inputCod)); // the field being typed in, as on a device
		ListView cab = a.findViewById(R.id.listCab);
		TestErp.espera(() -> cab.getAdapter() != null && cab.getAdapter().getCount() > 0);
		assertEquals("(2) Mercearia Sol 77", DocPassos.celula(cab, 0, "nome") + " " + DocPassos.celula(cab, 0, "cod"));
		cab.performItemClick(cab.getAdapter().getView(0, null, cab), 0, 0);
		TestErp.espera(() -> cab.getAdapter().getCount() > 0 && ((Map<?, ?>) cab.getAdapter().getItem(0)).containsKey("local") && !ShadowDialog.getLatestDialog().isShowing());
		cab.performItemClick(cab.getAdapter().getView(0, null, cab), 0, 0); // the order line of SAT1: its lots in stock
		ListView lotes = a.findViewById(R.id.listLin);
		TestErp.espera(() -> lotes.getAdapter() != null && lotes.getAdapter().getCount() > 0);
		lotes.performItemClick(lotes.getAdapter().getView(0, null, lotes), 0, 0);
		assertEquals("L7 3.000", ((EditText) a.findViewById(R.id.inputLote)).getText() + " " + ((EditText) a.findViewById(R.id.inputQnt)).getText());
		a.findViewById(R.id.btnLanca).performClick();
		try (Connection c = DriverManager.getConnection(URL.replace("x3_separa", "x3_satisfaz")); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT LIN_LOT, ESTADO FROM lie")) {
			assertTrue(rs.next());
			assertEquals("L7 9", rs.getString(1) + " " + rs.getInt(2));
		}
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());

		// R2: the separation slip goes to the documents printer's port 9100, then the box label to the Zebra screen
		ByteArrayOutputStream guia = new ByteArrayOutputStream();
		try (ServerSocket impressora = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket so = impressora.accept(); InputStream in = so.getInputStream()) {
					in.transferTo(guia);
				} catch (Exception ex) {
				}
			});
			t.start();
			shadowOf(a).clickMenuItem(R.id.opt2);
			t.join(5000);
		}
		String texto = guia.toString("ISO-8859-1");
		assertTrue(texto, texto.contains("SEPARACAO") && texto.contains("Cod. Cliente: 77") && texto.contains("Documento: 77"));
		shadowOf(a).clickMenuItem(R.id.opt3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent etq = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName() + " caixa.zpl 127.0.0.1", etq.getComponent().getClassName() + " " + etq.getStringExtra("modelo") + " " + etq.getStringExtra("ip"));
	}

	static int qn2() {
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT LIN_QN2 FROM lie")) {
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
