package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.webapi.WebApiServer;

/** D6: a new delivery note from the main menu through the web API: client, two lines, delete one, finalize. */
@RunWith(RobolectricTestRunner.class)
public class DocGuiasTest {

	@Test
	public void guiaNovaLinhasApagaEFinaliza() throws Exception {
		TestErp.mysql("d6_guias");
		TestErp.loggedIn();
		LoginActivity.dbserie = "GT";
		LoginActivity.dbvendedor = "7";
		LoginActivity.ivaencomenda = "N";
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM) VALUES (1, 'Silva Lda')", "INSERT INTO fam (FAM_COD, FAM_DCR) VALUES ('F1', 'Ferragens')",
				"INSERT INTO iva (IVA_COD, IVA_TAX) VALUES ('23', 23)",
				"INSERT INTO art (ART_REF, ART_DCR, ART_FAM, ART_IVA, ART_VEN, ART_CST) VALUES ('A1', 'Parafuso', 'F1', '23', 2.5, 1)");
		WebApiServer web = new WebApiServer();
		String servidor = MainScreenActivity.url_servidor;
		MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.start(0) + "/droid_connect/");
		try {
			MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
			Intent i = ArmazemDocPassos.tile(main, main.getString(R.string.docs_guias), false);
			DetalhesGuiaActivity g = Robolectric.buildActivity(DetalhesGuiaActivity.class, i).setup().get();
			TestErp.espera(() -> g.carrega == 1);

			((EditText) g.findViewById(R.id.inputFiltro)).setText("1");
			g.findViewById(R.id.btnFiltrar).performClick();
			Spinner art = g.findViewById(R.id.inputartigos);
			EditText prc = g.findViewById(R.id.inputprc);
			TestErp.espera(() -> prc.getText().length() > 0);
			assertEquals("1", g.codigocliente);
			assertEquals("A1", g.codigoartigo);
			assertEquals("2.50", prc.getText().toString());

			String[] qnt = {"4", "1"};
			for (int n = 1; n <= 2; n++) {
				final int linhas = n;
				((EditText) g.findViewById(R.id.inputqnt)).setText(qnt[n - 1]);
				prc.setText("2.50"); // the screen empties the price after each line
				g.findViewById(R.id.btnInsereLinha).performClick();
				TestErp.espera(() -> g.getListView().getAdapter() != null && g.getListView().getAdapter().getCount() == linhas);
			}
			ListView lv = g.getListView();
			assertEquals(2, lv.getAdapter().getCount());
			assertTrue(g.pid.length() > 0);

			DocPassos.toca(g, lv, 1);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> lv.getAdapter().getCount() == 1);
			assertEquals("4.00", DocPassos.celula(lv, 0, "qnt"));

			g.findViewById(R.id.btnFinalizar).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> g.isFinishing());
			try (ResultSet rs = TestErp.connect("d6_guias").createStatement().executeQuery(
					"SELECT DAD_ENT, DAD_TOT, COUNT(*), MIN(lin.ESTADO), SUM(LIN_QNT) FROM dad JOIN lin ON LIN_DAD=DAD_CHV GROUP BY DAD_CHV")) {
				assertTrue(rs.next());
				assertEquals("1 12.30 1 9 4.000", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
			}
		} finally {
			web.stop();
			MainScreenActivity.setUrlServidor(servidor);
		}
	}
}
