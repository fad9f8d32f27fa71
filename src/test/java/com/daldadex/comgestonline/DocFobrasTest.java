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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.webapi.WebApiServer;

/**
 * Work sheets through the web API, in device mode: a new sheet's header from the main menu tile (client from the
 * synced device table), then its lines (article and price from the synced device tables) and its header edited.
 * Nothing starts the lines screen of a saved sheet from the menu (the header screen's "Inserir linhas" is off for a
 * new sheet, which closes on saving): the tests start it as that button does.
 */
@RunWith(RobolectricTestRunner.class)
public class DocFobrasTest {

	WebApiServer web;

	MainScreenActivity entra(String db) throws Exception {
		MainScreenActivity m = TestErp.entra(db);
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_PRC) VALUES (1, 'Silva Lda', '0'), (2, 'Costa SA', '1')",
				"INSERT INTO ven (VEN_COD, VEN_NOM) VALUES (3, 'Rui')", "INSERT INTO fam (FAM_COD, FAM_DCR) VALUES ('F1', 'Servicos')",
				"INSERT INTO iva (IVA_COD, IVA_TAX) VALUES ('0', 0)",
				"INSERT INTO art (ART_REF, ART_DCR, ART_FAM, ART_IVA, ART_VEN, ART_CST) VALUES ('MO', 'Mao de obra', 'F1', '0', 20, 0)",
				"INSERT INTO prc (ART_REF, PRC_LIN, PRC_LOJ, PRC_PRC, PRC_IVA) VALUES ('MO', 1, 0, 18, '0')");
		TestErp.sincroniza(m, false);
		web = TestErp.webApi(db);
		return m;
	}

	/** The lines screen of sheet pid, as the header screen's "Inserir linhas" starts it, once the article's price is shown. */
	static EditDetalhesFobraActivity linhas(MainScreenActivity m, String pid, String nome, String cli) throws Exception {
		Intent in = new Intent(m, EditDetalhesFobraActivity.class).putExtra("pid", pid).putExtra("nomecli", nome).putExtra("clicod", cli);
		EditDetalhesFobraActivity l = Robolectric.buildActivity(EditDetalhesFobraActivity.class, in).setup().get();
		EditText prc = l.findViewById(R.id.inputprc);
		TestErp.espera(() -> prc.length() > 0);
		return l;
	}

	@After
	public void fim() {
		if (web != null) web.stop();
	}

	@Test
	public void folhaNovaLinhasECabecalho() throws Exception {
		MainScreenActivity m = entra("d7_fobras");
		// a new sheet from the main menu tile: the client is searched on the device, the header saved creates the sheet
		EditFobraActivity n = Robolectric.buildActivity(EditFobraActivity.class, ArmazemDocPassos.tile(m, m.getString(R.string.docs_fobras), false))
				.setup().get();
		Spinner tec = n.findViewById(R.id.spinfobratec);
		TestErp.espera(() -> tec.getAdapter() != null);
		EditText filtro = n.findViewById(R.id.inputFiltro);
		DocPassos.foca(n, filtro);
		filtro.setText("Silva");
		n.findViewById(R.id.btnFiltrar).performClick();
		assertEquals(1, ((Spinner) n.findViewById(R.id.spinfobracli)).getAdapter().getCount());
		((EditText) n.findViewById(R.id.fobraequip)).setText("Esquentador");
		n.findViewById(R.id.btnGravarfobra).performClick();
		TestErp.espera(n::isFinishing);
		String pid;
		try (ResultSet rs = TestErp.connect("d7_fobras").createStatement().executeQuery(
				"SELECT DAD_CHV, DAD_ENT, cabequip, tecnico FROM dad JOIN comgest_webapi.fobra ON pid=DAD_CHV AND base='d7_fobras'")) {
			assertTrue(rs.next());
			pid = rs.getString(1);
			assertEquals("1 Esquentador Rui", rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
		}

		// its lines: the article's price from the device, a line added and one deleted on the ERP
		EditDetalhesFobraActivity l = linhas(m, pid, "Silva Lda", "1");
		EditText prc = l.findViewById(R.id.inputprc);
		assertEquals("20.00", prc.getText().toString());
		ListView lv = l.getListView();
		for (int k = 1; k <= 2; k++) {
			((EditText) l.findViewById(R.id.inputqnt)).setText(k == 1 ? "3" : "1");
			l.findViewById(R.id.btnInsereLinha).performClick();
			// the screen reloads its lines, then its lists choose the article again (and its price)
			int linhas = k;
			TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == linhas && prc.length() > 0);
		}
		assertEquals("60.00", DocPassos.celula(lv, 0, "lintot"));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestErp.espera(() -> lv.getAdapter().getCount() == 1);
		try (ResultSet rs = TestErp.connect("d7_fobras").createStatement().executeQuery(
				"SELECT SUM(LIN_QNT*LIN_PRC), COUNT(*) FROM lin WHERE LIN_DAD='" + pid + "'")) {
			assertTrue(rs.next());
			assertEquals("60.000000 1", rs.getString(1) + " " + rs.getString(2));
		}

		// its header, edited and saved once the web API has sent it
		l.findViewById(R.id.btnVermais).performClick();
		EditFobraActivity h = Robolectric.buildActivity(EditFobraActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		EditText data = h.findViewById(R.id.fobradata);
		TestErp.espera(() -> data.length() > 0);
		h.findViewById(R.id.btnGravarfobra).performClick(); // Editar
		((EditText) h.findViewById(R.id.fobraequip)).setText("Caldeira");
		h.findViewById(R.id.btnGravarfobra).performClick(); // Gravar
		TestErp.espera(() -> shadowOf(h).getResultCode() == 100);
		try (ResultSet rs = TestErp.connect("comgest_webapi").createStatement().executeQuery(
				"SELECT cabequip FROM fobra WHERE base='d7_fobras' AND pid='" + pid + "'")) {
			assertTrue(rs.next());
			assertEquals("Caldeira", rs.getString(1));
		}
	}

	/** A client on price line 1 gets the article's line-1 price (synced from the ERP's prc), not its PVP. */
	@Test
	public void linhaComPrecoDaLinhaDoCliente() throws Exception {
		MainScreenActivity m = entra("d7_fobras_prc");
		TestErp.sql("INSERT INTO dad (DAD_CHV, DAD_TDC, DAD_NUM, DAD_ENT, DAD_DAT) VALUES ('FO0001/1', 'FO', 1, 2, CURDATE())");
		EditDetalhesFobraActivity l = linhas(m, "FO0001/1", "Costa SA", "2");
		assertEquals(18f, Float.parseFloat(((EditText) l.findViewById(R.id.inputprc)).getText().toString()), 0.001);
	}

	/** A user allowed to change prices can type the price of a line. */
	@Test
	public void precoDaLinhaAlteravelComPermissao() throws Exception {
		MainScreenActivity m = entra("d7_fobras_altprc");
		TestErp.sql("INSERT INTO dad (DAD_CHV, DAD_TDC, DAD_NUM, DAD_ENT, DAD_DAT) VALUES ('FO0001/1', 'FO', 1, 2, CURDATE())");
		EditDetalhesFobraActivity l = linhas(m, "FO0001/1", "Costa SA", "2");
		assertTrue(l.findViewById(R.id.inputprc).isFocusableInTouchMode());
	}
}
