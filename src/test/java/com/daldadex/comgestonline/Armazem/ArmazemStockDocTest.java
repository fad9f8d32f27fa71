/*
 * Posts a stock document through the web API and checks that it reached the ERP. The test seeds
 * document type EI and article A1, then starts a WebApiServer on the same MySQL database. It
 * points LoginActivity.dbapi at that server, saves the preferences and sets PATH_EXPORT to a
 * temporary directory. It then builds the Doc. Stock screen, adds one line, sends it and reads the
 * ERP's document header and store 1 stock. The server is stopped in finally so that a failed
 * assertion does not leave it running.
 */
package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SharedPref;
import com.daldadex.comgestonline.TestErp;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.webapi.WebApiServer;

/** A stock document built on the device and posted to the REST API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemStockDocTest {

	@Test
	public void stockDocumentLinesArePostedAndEnterTheWarehouseStock() throws Exception {
		MainScreenActivity m = TestErp.entra("armazem_docstk");
		TestErp.sql("INSERT INTO tdc(TDC_COD,TDC_DCR,TDC_MOV,TDC_STK,TDC_DAD) VALUES('EI','ENTRADA INTERNA','A','E','DAD')",
				"INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA')");
		WebApiServer web = new WebApiServer("jdbc:mysql://" + TestErp.SERVER + "/armazem_docstk?user=sa&password=sa", WebApiServer.STORE_PADRAO);
		// the REST API address of the configuration screen's API block, saved as its Login button saves it
		LoginActivity.dbapi = "http://127.0.0.1:" + web.start(0);
		SharedPref.savePref(m);
		// PATH_EXPORT ends in a slash, so that file names can be appended to it directly.
		LoginActivity.PATH_EXPORT = Files.createTempDirectory("export").toString() + "/";
		try {
			Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Doc. Stock");
			ArmazemDocStocksActivity d = Robolectric.buildActivity(ArmazemDocStocksActivity.class, i).setup().get();
			Spinner tipo = d.findViewById(R.id.lista);
			TestErp.espera(() -> tipo.getAdapter() != null);
			// EI is the only tdc row, so it is the type selected by default.
			assertEquals("EI - ENTRADA INTERNA", tipo.getSelectedItem().toString());
			// inputCod is a static field of the activity, so it is reached through the class
			// rather than through findViewById.
			ArmazemDocStocksActivity.inputCod.setText("A1");
			((EditText) d.findViewById(R.id.inputQnt)).setText("5");
			((EditText) d.findViewById(R.id.inputDestino)).setText("1");
			d.findViewById(R.id.btnLanca).performClick();
			// The line is held on the device until it is sent: one row, with nothing posted yet.
			assertEquals(1, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());

			d.findViewById(R.id.btnEnvia).performClick();
			ArmazemTestes.pergunta().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The list empties once the document has been posted, so the test waits for that
			// before querying the ERP.
			TestErp.espera(() -> ((ListView) d.findViewById(R.id.list)).getAdapter().getCount() == 0);
			try (Connection c = TestErp.connect(LoginActivity.dbdatabase);
				 ResultSet rs = c.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM dad WHERE DAD_TDC LIKE 'EI%'), (SELECT ART_QNT FROM exs WHERE ART_REF='A1' AND ART_LOJ=1)")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
				assertEquals(5, rs.getDouble(2), 0.001);
			}
		} finally {
			web.stop();
		}
	}
}
