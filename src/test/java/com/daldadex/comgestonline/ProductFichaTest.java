/*
 * Exercises the product card and the screens its buttons open. Most tests insert ERP rows, sync,
 * and reach the card through the Artigos search with ficha, and each list is read through lista,
 * which waits for its adapter. Other tests call SqlHandler directly to check the order lookup with
 * an empty client code, and to check that the per-store stock lookup leaves the server's
 * connection count unchanged. Further tests check that saving a typed-over code is refused, open
 * the lot screens directly with hand-built intents after a 3bcsql login, and check that a
 * reference containing an underscore resolves to its own row.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search → product card read from the ERP → its customer orders, purchases, stock card and stock per store. */
@RunWith(RobolectricTestRunner.class)
public class ProductFichaTest {

	/**
	 * Waits only for the adapter, not for a row count, so callers assert the count themselves.
	 */
	static ListView lista(Activity a) throws Exception {
		final ListView lv = a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Artigos tile → the search list of the two synced articles → the card of ref. */
	static EditProductActivity ficha(MainScreenActivity m, String ref) throws Exception {
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		// Exactly two rows are expected because each test that calls ficha inserts and syncs two
		// articles, and the wait also covers a list that is still filling.
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// The row is found by its reference text, not by its position.
		toca(lv, linha(lv, R.id.pid, ref));
		return abre(s, EditProductActivity.class);
	}

	@Test
	public void fichaEEcrasDoArtigo() throws Exception {
		MainScreenActivity m = TestErp.entra("p4_ficha");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')", "INSERT INTO iva (IVA_COD,IVA_TAX) VALUES ('23',23)",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1','23',12.3,10),('A2','Porca','F1','23',0.2,7)",
				"INSERT INTO prc (ART_REF,PRC_LIN,PRC_PRC) VALUES ('A1',1,11.07),('A1',2,9.84)",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Cliente Sete')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (3,'Fornecedor Tres')",
				"INSERT INTO tdc (TDC_COD,TDC_DAD) VALUES ('FT','DAD'),('EC','ENC'),('FC','DAD')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_QNT) VALUES "
						+ "('1','FT1','FT0001',1,'V',7,'2026-01-02','A1',4),('2','EC1','EC0001',1,'V',7,'2026-01-03','A1',6),"
						+ "('3','FC1','FC0001',1,'C',3,'2026-01-01','A1',50)",
				"INSERT INTO rfo (ART_REF,RFO_FOR,RFO_NOM,RFO_DTC,RFO_CST) VALUES ('A1',3,'Fornecedor Tres','2026-02-01',0.8),('A1',4,'Fornecedor Quatro',NULL,0.9)",
				"INSERT INTO loj (LOJ_COD,LOJ_DCR,LOJ_PRI) VALUES (1,'Sede',1),(2,'Porto',0)", "INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT) VALUES ('A1',1,8),('A1',2,2)");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));

		final EditProductActivity f = ficha(m, "A1");
		// The family field is filled as code, " - ", description, so waiting for " - " waits for
		// that fill and not only for the name.
		espera(() -> ((EditText) f.findViewById(R.id.inputName)).getText().toString().equals("Parafuso")
				&& ((EditText) f.findViewById(R.id.inputFam)).getText().toString().contains(" - "));
		assertEquals("F1 - Ferragens", ((EditText) f.findViewById(R.id.inputFam)).getText().toString());

		// the stock card from the device (the sync's copy of the supplier prices), newest first
		f.findViewById(R.id.btnCardex).performClick();
		ListView cdx = lista(abre(f, CardexProductActivity.class));
		// Two rows, one for each rfo supplier row of A1; the dated row comes first and the undated
		// one second.
		assertEquals(2, cdx.getAdapter().getCount());
		View c0 = cdx.getAdapter().getView(0, null, cdx);
		// The cost 0.8 is shown with two decimals, as 0.80.
		assertEquals("Fornecedor Tres 2026-02-01 0.80", ((TextView) c0.findViewById(R.id.name)).getText() + " "
				+ ((TextView) c0.findViewById(R.id.date)).getText() + " " + ((TextView) c0.findViewById(R.id.punit)).getText());

		// price lines from the device: PVP and lines 1 and 2, without and with VAT
		f.findViewById(R.id.btnPrecos).performClick();
		ListView p = abre(f, PrecosActivity.class).findViewById(R.id.list);
		assertEquals(3, p.getAdapter().getCount());
		for (int i = 1; i <= 2; i++) {
			View l = p.getAdapter().getView(i, null, p);
			// The values without VAT are the prc prices divided by 1.23 for VAT code 23: 11.07 /
			// 1.23 = 9.00 and 9.84 / 1.23 = 8.00.
			assertEquals("Linha " + i + " " + (i == 1 ? "9.00 11.07" : "8.00 9.84"), ((TextView) l.findViewById(R.id.label)).getText() + " "
					+ ((TextView) l.findViewById(R.id.prcsiva)).getText() + " " + ((TextView) l.findViewById(R.id.prcciva)).getText());
		}

		f.findViewById(R.id.btnEncCli).performClick();
		ListView enc = lista(abre(f, VendasProductActivity.class));
		// Of A1's three lin rows, only EC0001 is on a document type whose TDC_DAD is ENC, so there
		// is one order, for client 7.
		assertEquals(1, enc.getAdapter().getCount());
		assertEquals("Cliente Sete", ((TextView) enc.getAdapter().getView(0, null, enc).findViewById(R.id.name)).getText().toString());

		f.findViewById(R.id.btnCompras).performClick();
		// One purchase is expected, the FC0001 row, which is the only row with movement C, from
		// supplier 3.
		assertEquals(1, lista(abre(f, ComprasProductActivity.class)).getAdapter().getCount());

		f.findViewById(R.id.btnStocks).performClick();
		ListView stk = lista(abre(f, StocksporLojaProductActivity.class));
		// One row for each exs stock row of A1, in stores 1 and 2.
		assertEquals(2, stk.getAdapter().getCount());
	}

	/** The article's customer orders asked with a client code read empty from a text field: the orders of every client. */
	@Test
	public void encomendasDoArtigoComClienteVazioLido() throws Exception {
		TestErp.entra("p4_clivazio");
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Cliente Sete')", "INSERT INTO tdc (TDC_COD,TDC_DAD) VALUES ('EC','ENC')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_QNT) VALUES ('1','EC1','EC0001',1,'V',7,'2026-01-03','A1',6)");
		// The text of a freshly built EditText is passed as the client code, as an untouched field
		// would read.
		String cliente = new EditText(org.robolectric.RuntimeEnvironment.getApplication()).getText().toString();
		// Called directly, without a screen; the one EC line of client 7 must still come back.
		java.util.List<java.util.HashMap<String, String>> l = new SqlHandler().getVendasProduto("A1", cliente, LoginActivity.dbvendedor, 1);
		assertEquals(1, l.size());
		// The map key clinom carries the client's name from cli.
		assertEquals("Cliente Sete", l.get(0).get("clinom"));
	}

	/** The stock per store looked up for an article gives its database connection back. */
	@Test
	public void stocksPorLojaDevolveALigacao() throws Exception {
		TestErp.entra("p4_stkliga");
		TestErp.sql("INSERT INTO loj (LOJ_COD,LOJ_DCR,LOJ_PRI) VALUES (1,'Sede',1)", "INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT) VALUES ('A1',1,8)");
		// Counts the server connections open on this test's database; the test's own connection c
		// is included in both counts.
		String ligacoes = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB='p4_stkliga'";
		try (java.sql.Connection c = TestErp.connect("p4_stkliga"); java.sql.Statement s = c.createStatement()) {
			java.sql.ResultSet r = s.executeQuery(ligacoes);
			r.next();
			int antes = r.getInt(1);
			// The lookup runs between the two counts; A1 has one exs row, in store 1.
			assertEquals(1, new SqlHandler().getStocksLoja("A1").size());
			// The pause gives the server time to drop a closed connection before the second count
			// is taken.
			Thread.sleep(500);
			r = s.executeQuery(ligacoes);
			r.next();
			// An equal count means getStocksLoja left no connection of its own open.
			assertEquals(antes, r.getInt(1));
		}
	}

	/** A code typed over the card's article is not saved with that article's data: the other code must be read first. */
	@Test
	public void outroCodigoNaoGravaODoArtigoLido() throws Exception {
		MainScreenActivity m = TestErp.entra("p4_outro");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',12.3,10),('A2','Porca','F1',0.2,7)");
		TestErp.sincroniza(m, false);
		final EditProductActivity f = ficha(m, "A1");
		// Waits until the card has loaded A1 before its code is typed over.
		espera(() -> ((EditText) f.findViewById(R.id.inputFam)).getText().toString().contains(" - "));

		((EditText) f.findViewById(R.id.inputCod)).setText("A2");
		// Saving with A2 typed over A1's card must be refused with this toast.
		f.findViewById(R.id.btnSave).performClick();
		assertEquals("Consulte o artigo no servidor antes de gravar.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stock by colour/size and by lot of one store: the MySQL branches are empty, so on 3bcsql (SQL Server
	 * stand-in, after a 3bcsql login), opened as the per-store list of the product card opens them.
	 */
	@Test
	public void stocksPorCorTamanhoELote() throws Exception {
		// The ERP rows here go in through ArmazemTestes.sqlsrv rather than TestErp.sql, matching
		// the 3bcsql login.
		TestErp.entraSqlServer("3bcsql", "p11_lotes");
		com.daldadex.comgestonline.Armazem.ArmazemTestes.sqlsrv("INSERT INTO loj (LOJ_COD,LOJ_DCR) VALUES (1,'Sede')",
				"INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT,LOT_NUM,LOT_VAL,LOT_ACT) VALUES ('A1',1,5,'L1','2027-01-01',1),('A1',1,3,'L0','2026-01-01',0)");
		android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), StocksporLojaCorTamProductActivity.class);
		// The extras are the ones the per-store list passes, built by hand so that the screen
		// opens without going through the card.
		in.putExtra("pid", "A1").putExtra("pidloj", "1").putExtra("nomeloja", "1 - Sede").putExtra("tipoproduto", 1);
		ListView ct = lista(Robolectric.buildActivity(StocksporLojaCorTamProductActivity.class, in).setup().get());
		// Two lots exist, but only L1, the one with LOT_ACT 1, is listed.
		assertEquals(1, ct.getAdapter().getCount());
		assertEquals("L1", ((TextView) ct.getAdapter().getView(0, null, ct).findViewById(R.id.stkcor)).getText().toString());

		// The same intent is reused with the locations screen as its target, tipoproduto 0, and
		// empty colour and size extras.
		in.setClass(org.robolectric.RuntimeEnvironment.getApplication(), StocksporLojaCorTamLocaisProductActivity.class).putExtra("tipoproduto", 0).putExtra("cor", "").putExtra("tam", "");
		ListView lt = lista(Robolectric.buildActivity(StocksporLojaCorTamLocaisProductActivity.class, in).setup().get());
		// One row is expected from A1's stock in store 1 on this screen.
		assertEquals(1, lt.getAdapter().getCount());
	}

	/** A reference with an underscore (A_1 beside AB1): its card's prices and stock screen are those of A_1. */
	@Test
	public void artigoComSublinhado() throws Exception {
		MainScreenActivity m = TestErp.entra("p4_sublinhado");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')", "INSERT INTO iva (IVA_COD,IVA_TAX) VALUES ('23',23)",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_QNT) VALUES ('AB1','Anilha','F1','23',5,7),('A_1','Parafuso','F1','23',12.3,10)");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));

		// In SQL LIKE an underscore matches any single character, so A_1 used as a pattern would
		// also match AB1; the checks below tell the two apart by A_1's own values.
		final EditProductActivity f = ficha(m, "A_1");
		espera(() -> ((EditText) f.findViewById(R.id.inputName)).getText().toString().equals("Parafuso"));

		f.findViewById(R.id.btnPrecos).performClick();
		ListView p = abre(f, PrecosActivity.class).findViewById(R.id.list);
		View pvp = p.getAdapter().getView(0, null, p);
		// 12.30 is A_1's ART_VEN of 12.3, whereas AB1's price is 5.
		assertEquals("PVP 12.30", ((TextView) pvp.findViewById(R.id.label)).getText() + " "
				+ ((TextView) pvp.findViewById(R.id.prcciva)).getText());

		f.findViewById(R.id.btnStocks).performClick();
		StocksporLojaProductActivity stk = abre(f, StocksporLojaProductActivity.class);
		// The header pairs the screen's title with the reference the screen was opened for.
		assertEquals("Lojas / Armazens A_1", ((TextView) stk.findViewById(R.id.p1)).getText() + " " + ((TextView) stk.findViewById(R.id.p2)).getText());
	}

	/**
	 * With a label printer set, touching a lot row (3bcsql: no validity) asks which label to print; a long press and a
	 * date typed short ("2027") are refused with the format message (opened as in stocksPorCorTamanhoELote).
	 */
	@Test
	public void lotesEtiquetaEDataCurta() throws Exception {
		TestErp.entraSqlServer("3bcsql", "p11_etiqueta");
		com.daldadex.comgestonline.Armazem.ArmazemTestes.sqlsrv("INSERT INTO loj (LOJ_COD,LOJ_DCR) VALUES (1,'Sede')",
				"INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT,LOT_NUM,LOT_VAL,LOT_ACT) VALUES ('A1',1,5,'L1','2027-01-01',1)");
		// A label printer address and type are written to the default preferences before the
		// screen opens, so that the lot row's tap asks about a label.
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("prefIPIPrecos", "127.0.0.1").putString("prefImpressoraPrecos", "0").commit();
		android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), StocksporLojaCorTamLocaisProductActivity.class);
		in.putExtra("pid", "A1").putExtra("pidloj", "1").putExtra("nomeloja", "1 - Sede").putExtra("tipoproduto", 0).putExtra("cor", "").putExtra("tam", "");
		ListView lt = lista(Robolectric.buildActivity(StocksporLojaCorTamLocaisProductActivity.class, in).setup().get());
		assertEquals(1, lt.getAdapter().getCount());

		toca(lt, 0);
		assertEquals("Emitir Etiqueta?", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The question is dismissed unanswered before the long press opens the date dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		tocaLongo(lt, 0);
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.obs)).setText("2027");
		// A four-digit year does not have the AAAA-MM-DD form, so the positive button must produce
		// the format message.
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast is awaited rather than read at once.
		espera(() -> "A Data deverá estar no formato 'AAAA-MM-DD'.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
