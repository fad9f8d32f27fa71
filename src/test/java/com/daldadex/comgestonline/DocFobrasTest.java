package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.webapi.WebApiServer;

/** D7: a work sheet through the web API: a line added to the sheet, then its header edited and saved; a new sheet from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DocFobrasTest {

	@Test
	public void linhaECabecalho() throws Exception {
		TestErp.mysql("d7_fobras");
		TestErp.loggedIn();
		LoginActivity.dbserie = "FO";
		LoginActivity.ivaencomenda = "N";
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM) VALUES (1, 'Silva Lda')", "INSERT INTO ven (VEN_COD, VEN_NOM) VALUES (3, 'Rui')",
				"INSERT INTO fam (FAM_COD, FAM_DCR) VALUES ('F1', 'Servicos')", "INSERT INTO iva (IVA_COD, IVA_TAX) VALUES ('23', 23)",
				"INSERT INTO art (ART_REF, ART_DCR, ART_FAM, ART_IVA, ART_VEN, ART_CST) VALUES ('MO', 'Mao de obra', 'F1', '23', 20, 0)");
		WebApiServer web = new WebApiServer();
		String servidor = MainScreenActivity.url_servidor;
		MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.start(0) + "/droid_connect/");
		try {
			// the sheet's lines screen, with the extras the header screen gives
			Intent in = new Intent(Intent.ACTION_MAIN).putExtra("pid", "FO0001/1").putExtra("nomecli", "Silva Lda").putExtra("clicod", "1");
			in.setClassName("com.daldadex.comgestonline", EditDetalhesFobraActivity.class.getName());
			EditDetalhesFobraActivity l = Robolectric.buildActivity(EditDetalhesFobraActivity.class, in).setup().get();
			EditText prc = l.findViewById(R.id.inputprc);
			TestErp.espera(() -> prc.getText().length() > 0);
			assertEquals("20.00", prc.getText().toString());
			((EditText) l.findViewById(R.id.inputqnt)).setText("3");
			((EditText) l.findViewById(R.id.inputdsc)).setText("0");
			l.findViewById(R.id.btnInsereLinha).performClick();
			TestErp.espera(() -> l.getListView().getAdapter() != null && l.getListView().getAdapter().getCount() == 1);
			assertEquals("60.00", DocPassos.celula(l.getListView(), 0, "lintot"));

			l.findViewById(R.id.btnVermais).performClick();
			Intent cab = shadowOf(l).getNextStartedActivity();
			assertEquals("FO0001/1", cab.getStringExtra("pid"));
			EditFobraActivity h = Robolectric.buildActivity(EditFobraActivity.class, cab).setup().get();
			Spinner tec = h.findViewById(R.id.spinfobratec);
			TestErp.espera(() -> tec.getAdapter() != null);
			h.findViewById(R.id.btnGravarfobra).performClick(); // Editar
			((EditText) h.findViewById(R.id.fobraequip)).setText("Caldeira");
			h.findViewById(R.id.btnGravarfobra).performClick(); // Gravar
			TestErp.espera(() -> shadowOf(h).getResultCode() == 100);
			try (ResultSet rs = TestErp.connect("comgest_webapi").createStatement().executeQuery(
					"SELECT cabequip, tecnico FROM fobra WHERE base='d7_fobras' AND pid='FO0001/1'")) {
				assertTrue(rs.next());
				assertEquals("Caldeira Rui", rs.getString(1) + " " + rs.getString(2));
			}

			// a new sheet from the main menu tile: saving its header creates the sheet for the chosen client
			LoginActivity.pfobra = "1";
			MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
			EditFobraActivity n = Robolectric.buildActivity(EditFobraActivity.class, ArmazemDocPassos.tile(m, m.getString(R.string.docs_fobras), false)).setup().get();
			Spinner cli = n.findViewById(R.id.spinfobracli);
			TestErp.espera(() -> cli.getAdapter() != null && cli.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
			((EditText) n.findViewById(R.id.fobraequip)).setText("Esquentador");
			n.findViewById(R.id.btnGravarfobra).performClick();
			TestErp.espera(n::isFinishing);
			try (ResultSet rs = TestErp.connect("d7_fobras").createStatement().executeQuery(
					"SELECT DAD_ENT, cabequip, tecnico FROM dad JOIN comgest_webapi.fobra ON pid=DAD_CHV AND base='d7_fobras' WHERE DAD_CHV<>'FO0001/1'")) {
				assertTrue(rs.next());
				assertEquals("1 Esquentador Rui", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
		} finally {
			web.stop();
			MainScreenActivity.setUrlServidor(servidor);
		}
	}
}
