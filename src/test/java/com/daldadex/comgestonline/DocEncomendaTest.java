package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.ListView;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A quote (Orçamentos → Criar) and an order (client card → Encomendar) with two lines each, made on the device
 * for a client on price line 1, with a discount; the next Sincronização sends both to the ERP. The ERP's order EN0007/1 of
 * another client stays: the device's order 1 takes the next free number, on the device too.
 */
@RunWith(RobolectricTestRunner.class)
public class DocEncomendaTest {

	/** Client card of client 1 → Encomendar: the order editor. */
	static EditDetalhesEncomendaActivity editor(MainScreenActivity m) throws Exception {
		EditClientActivity c = DocPassos.cartao(m, "1");
		shadowOf(c).clickMenuItem(R.id.opt2);
		return ProductPassos.abre(c, EditDetalhesEncomendaActivity.class);
	}

	/** Client card of client 1 → Encomendar → two lines (A1 with 10% discount, A2); the editor is closed. */
	static void encomenda(MainScreenActivity m) throws Exception {
		EditDetalhesEncomendaActivity e = editor(m);
		DocPassos.linha(e, "A1", "2", "10");
		DocPassos.linha(e, "A2", "3", "0");
		e.finish();
	}

	static String erp(String sql) throws Exception {
		StringBuilder r = new StringBuilder();
		try (Statement s = TestErp.connect(LoginActivity.dbdatabase).createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) r.append(i > 1 ? " " : "").append(rs.getString(i));
				r.append(";");
			}
		}
		return r.toString();
	}

	@Test
	public void orcamentoEEncomendaFeitosNoTerminalSaoEnviados() throws Exception {
		MainScreenActivity m = TestErp.entra("d2_encomenda", DocPassos::series);
		DocPassos.erp();
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM,CLI_VEN) VALUES (2,'Costa SA',7)");
		DocPassos.documento("EN1", "EN0007", 1, "V", 2, "A2", "Porca", "5", "1", "5");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));

		// the quote: Orçamentos (empty device: its question answered "Nao") → Criar → client from the client list
		Intent i = ArmazemDocPassos.tile(m, m.getString(R.string.listaorcamentos), false);
		AllOrcamentosActivity l = Robolectric.buildActivity(AllOrcamentosActivity.class, i).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		l.findViewById(R.id.btnCriaEncomenda).performClick();
		EditDetalhesOrcamentoActivity o = ProductPassos.abre(l, EditDetalhesOrcamentoActivity.class);
		o.findViewById(R.id.btnFiltrar).performClick();
		AllClientsActivity c = ProductPassos.abre(o, AllClientsActivity.class);
		ListView lc = c.findViewById(R.id.list);
		DocPassos.toca(c, lc, ProductPassos.linha(lc, R.id.pid, "1"));
		TestErp.espera(() -> "1".equals(o.codigocliente));
		DocPassos.linha(o, "A1", "1", "5");
		DocPassos.linha(o, "A2", "4", "0");
		o.finish();

		encomenda(m);
		String fim = TestErp.sincroniza(m, true);
		assertTrue(fim, fim.endsWith("2 documentos enviados."));

		// price line 1: 11.07 with VAT, 9 without; 2 x 9 less 10% = 16.20; the totals with 23% VAT
		assertEquals("EN0007/2 EN0007 2 1 7 V 23.62;EN1 EN0007 1 2 0 V 5.00;OR0007/1 OR0007 1 1 7 V 15.44;",
				erp("SELECT DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_VEN,DAD_MOV,DAD_TOT FROM dad ORDER BY DAD_CHV"));
		assertEquals("EN0007/2 1 A1 Parafuso 2.000 9.000 10.00 16.20 23.00;EN0007/2 2 A2 Porca 3.000 1.000 0.00 3.00 23.00;"
						+ "EN1 1 A2 Porca 5.000 1.000 0.00 5.00 0.00;OR0007/1 1 A1 Parafuso 1.000 9.000 5.00 8.55 23.00;OR0007/1 2 A2 Porca 4.000 1.000 0.00 4.00 23.00;",
				erp("SELECT LIN_DAD,LIN_LIN,ART_REF,LIN_DCR,LIN_QNT,LIN_PRC,LIN_DSC,LIN_TOT,LIN_IVA FROM lin ORDER BY LIN_CHV"));
		DatabaseHandler.myquery = "SELECT group_concat(DISTINCT encestado || ' ' || encnum) FROM tabenc";
		assertEquals("0 2", DatabaseHandler.getInstance(m).getFieldData());

		// the order's lines are among the client's ordered articles (client card → Encomendas, read from the ERP)
		EditClientActivity cartao = DocPassos.cartao(m, "1");
		((BottomNavigationView) cartao.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_encomendas);
		ListView enc = ProductPassos.abre(cartao, EncomendasProductporClienteActivity.class).getListView();
		TestErp.espera(() -> enc.getAdapter() != null);
		StringBuilder docs = new StringBuilder();
		for (int n = 0; n < enc.getAdapter().getCount(); n++) docs.append(DocPassos.celula(enc, n, "doc")).append(" ");
		assertTrue(docs.toString(), docs.toString().replace("OR0007/1 ", "").equals("EN0007/2 EN0007/2 "));
	}

	/** Online, Finalizar → "Sim" on an order already sent queues it again for the next sync (state 9). */
	@Test
	public void finalizarOnlineVoltaAEnviar() throws Exception {
		MainScreenActivity m = TestErp.entra("d2_finalizar_online", DocPassos::series);
		DocPassos.erp();
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		encomenda(m);
		DatabaseHandler db = DatabaseHandler.getInstance(m);
		DatabaseHandler.myquery = LoginActivity.dbprofile;
		db.updateestadoEnc("0", "1");
		LoginActivity.dboffline = "0";
		Intent i = new Intent(m, EditDetalhesEncomendaActivity.class).putExtra("pid", "1").putExtra("pidcli", "1")
				.putExtra("serie", "EN0007").putExtra("encser", "EN0007").putExtra("estadoenc", "");
		EditDetalhesEncomendaActivity e = Robolectric.buildActivity(EditDetalhesEncomendaActivity.class, i).setup().get();
		e.findViewById(R.id.btnFinalizar).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatabaseHandler.myquery = "SELECT group_concat(DISTINCT encestado) FROM tabenc WHERE encnum='1'";
		assertEquals("9", db.getFieldData());
	}

	/** In an order, the article list (menu Lista), filter cleared, with the stock button shows only the articles in stock. */
	@Test
	public void listaDaFamiliaSoComStock() throws Exception {
		MainScreenActivity m = TestErp.entra("d2_lista_stock", DocPassos::series);
		DocPassos.erp();
		TestErp.sql("INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_QNT,ART_EMB) VALUES ('A3','Anilha','F1','23',0.5,0,1)");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		EditDetalhesEncomendaActivity e = editor(m);
		android.widget.Spinner art = e.findViewById(R.id.inputartigos);
		TestErp.espera(() -> art.getAdapter() != null && art.getAdapter().getCount() > 0);
		shadowOf(e).clickMenuItem(R.id.action_lista);
		AllProductsCorTamActivity l = ProductPassos.abre(e, AllProductsCorTamActivity.class);
		ListView lv = l.findViewById(R.id.list);
		assertEquals(3, lv.getAdapter().getCount());
		((EditText) l.findViewById(R.id.inputFiltro)).setText("");
		l.findViewById(R.id.btnStock).performClick();
		assertEquals(2, lv.getAdapter().getCount());
	}

	/** An empty quantity is refused ("Faltam dados") without closing the order; A1 packed by 6: 2 is stored as 12. */
	@Test
	public void quantidadeVaziaRecusadaEEmbalagem() throws Exception {
		MainScreenActivity m = TestErp.entra("d2_qnt_vazia", DocPassos::series);
		DocPassos.erp();
		TestErp.sql("UPDATE art SET ART_EMB=6 WHERE ART_REF='A1'");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		EditDetalhesEncomendaActivity e = editor(m);
		DocPassos.linha(e, "A1", "", "0");
		DocPassos.linha(e, "A1", "2", "0");
		DatabaseHandler.myquery = "SELECT group_concat(encref || ' ' || encqnt) FROM tabenc";
		assertEquals("A1 12", DatabaseHandler.getInstance(m).getFieldData());
	}
}
