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
import android.widget.Spinner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaDocumentoActivity;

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
			// the stand-in's lie has no LIN_QN2 yet: the 3bcsql separation reads and writes it
			s.execute("ALTER TABLE lie ADD COLUMN IF NOT EXISTS LIN_QN2 DECIMAL(14,3) NOT NULL DEFAULT 0");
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
		ArmazemDocPassos.espera(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0);
		assertEquals("EN01 [7] - Mercearia Sol (5.000)", docs.getAdapter().getItem(0).toString().trim());
		docs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(a).clickMenuItem(R.id.opt1);
		ArmazemDocPassos.espera(() -> a.findViewById(R.id.list) != null && ((android.widget.ListView) a.findViewById(R.id.list)).getCount() > 0);

		((EditText) a.findViewById(R.id.inputCod)).setText("SEP1");
		((EditText) a.findViewById(R.id.inputQnt)).setText("1");
		a.findViewById(R.id.btnLanca).performClick();
		a.findViewById(R.id.btnLanca).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		a.findViewById(R.id.btnEnvia).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ArmazemDocPassos.espera(() -> qn2() == 2);
		assertEquals(2, qn2());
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
