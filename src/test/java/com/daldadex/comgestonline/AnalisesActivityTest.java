/*
 * Drives the analysis screen end to end under Robolectric. Each test seeds ERP tables through
 * TestErp, logs in and syncs via entra, opens the screen from its main-menu tile with abre, and
 * switches tabs with aba. Every list read goes through linhas, which waits until the list's
 * adapter differs from a snapshot taken before an action, so toca and loja take that snapshot
 * first and then act. Assertions compare rows joined by col and the total shown in tt3. The
 * helpers are static and package-visible so that other test classes can reuse them.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldadex.comgestonline.Analises.AnalisesActivity;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The analysis tabs as a 3bcmysql user reaches them (login, sync, main menu "Análises"): tabs 1–4 read the
 * ERP, tabs 5–6 the device's open documents. Tabs 7 and 8 exist only for phc, whose SQL reads phc tables (ft, td,
 * bo) that the SQL Server stand-in does not hold: no test.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalisesActivityTest {

	/**
	 * Today's date, fixed when the class loads, in the yyyy-MM-dd form the inserts use. Rows dated
	 * with it fall in the screens' default period, while the 2001 sale in a1 does not.
	 */
	static final String HOJE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Login, the ERP's stores and these rows, Sincronização Total, and the main menu opened again (it reads the
	 * stores from the ERP when it opens).
	 */
	static MainScreenActivity entra(String db, String... erp) throws Exception {
		MainScreenActivity m = TestErp.entra(db);
		TestErp.sql("INSERT INTO loj (LOJ_COD,LOJ_DCR) VALUES (1,'Centro'),(2,'Norte')");
		TestErp.sql(erp);
		// Sync runs after all the inserts, so the synced data includes them.
		TestErp.sincroniza(m, false);
		m = Robolectric.buildActivity(MainScreenActivity.class, m.getIntent()).setup().get();
		// Waits until the reopened menu holds more than one store in ArrayLojas, which shows its
		// ERP read has finished.
		TestErp.espera(() -> MainScreenActivity.ArrayLojas.size() > 1);
		return m;
	}

	/** Taps the main menu's tile and starts the screen it asks for. */
	static <T extends Activity> T abre(MainScreenActivity m, String tile, Class<T> ecra) throws InterruptedException {
		ProductPassos.tile(m, tile);
		// Checks that the tile asked for the expected screen, then builds that screen from the
		// very same intent so that its extras arrive as they would in the app.
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ecra.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(ecra, i).setup().get();
		// Runs whatever the screen posted to the main looper during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String total(Activity a) {
		// The total label as text, such as "170.0", or "90" in the pending tabs.
		return ((TextView) a.findViewById(R.id.tt3)).getText().toString();
	}

	/** Waits for the tab's list to be (re)filled and returns its rows. */
	static List<Map<String, String>> linhas(Activity a, ListAdapter antes) throws InterruptedException {
		// With antes null, any adapter counts. Passing the previous adapter makes the wait last
		// until a reload sets a new one, so stale rows are not read.
		TestErp.espera(() -> ((ListView) lista(a)).getAdapter() != null && ((ListView) lista(a)).getAdapter() != antes);
		ListAdapter ad = ((ListView) lista(a)).getAdapter();
		List<Map<String, String>> l = new ArrayList<>();
		// Each row is a map from column key to the shown text. The ad != null test lets an empty
		// list give no rows.
		for (int i = 0; ad != null && i < ad.getCount(); i++) l.add((Map<String, String>) ad.getItem(i));
		return l;
	}

	/** Taps the action bar tab with this label. */
	static void aba(Activity a, String nome) throws InterruptedException {
		TestErp.espera(() -> adapter(a) != null); // the open tab's load ends first
		ActionBar ab = a.getActionBar();
		// Every tab is checked and the last one whose label matches is selected. The assert after
		// idle confirms that the switch happened.
		for (int i = 0; i < ab.getTabCount(); i++)
			if (ab.getTabAt(i).getText().equals(nome)) ab.selectTab(ab.getTabAt(i));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(nome, ab.getSelectedTab().getText());
	}

	static String col(List<Map<String, String>> l, String chave) {
		StringBuilder sb = new StringBuilder();
		// Joins one column over all rows with "|". For example, rows Lapis and Caneta give
		// "Lapis|Caneta", and a row without the key adds "null".
		for (Map<String, String> m : l) sb.append(sb.length() > 0 ? "|" : "").append(m.get(chave));
		return sb.toString();
	}

	static List<Map<String, String>> toca(Activity a, int id) throws InterruptedException {
		// The snapshot is taken before the click, so linhas waits for the list the click produces
		// and not the one already shown.
		ListAdapter antes = adapter(a);
		a.findViewById(id).performClick();
		return linhas(a, antes);
	}

	/**
	 * Three sales today. FT1 is store 1, type NU, 30 without VAT; FT2 is store 2, type MB, 10; FT3
	 * is store 2, type NU, 20. Their totals without VAT add up to 60.
	 */
	static final String VENDAS = "INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_DAT,DAD_LOJ,DAD_MOV,DAD_TP1,DAD_TOT,DAD_TTI) VALUES "
			+ "('FT1','FT',1,'" + HOJE + "',1,'V','NU',36.9,30),('FT2','FT',2,'" + HOJE + "',2,'V','MB',12.3,10),"
			+ "('FT3','FT',3,'" + HOJE + "',2,'V','NU',24.6,20)";
	/**
	 * Lines for FT1 and FT2 only. Caneta is 3 units for 30 (2×10 plus 1×10) and Lapis is 5 units
	 * for 10 (5×2), 40 in all.
	 */
	static final String LINHAS = "INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_PRC,LIN_TOT,LIN_IVA) VALUES "
			+ "('FT1.1','FT1','FT',1,'" + HOJE + "','A1','Caneta',2,10,24.6,23),('FT1.2','FT1','FT',1,'" + HOJE + "','B1','Lapis',5,2,12.3,23),"
			+ "('FT2.1','FT2','FT',2,'" + HOJE + "','A1','Caneta',1,10,12.3,23)";

	/** Picks the store in the tab's store spinner and returns the reloaded rows. */
	static List<Map<String, String>> loja(Activity a, int posicao) throws InterruptedException {
		// The same snapshot rule as toca applies, because changing the spinner reloads the list.
		ListAdapter antes = adapter(a);
		((Spinner) a.findViewById(R.id.spn_loja)).setSelection(posicao);
		return linhas(a, antes);
	}

	static View lista(Activity a) {
		View v = a.findViewById(R.id.list);
		// Screens use either their own list id or the platform's android.R.id.list, so both are
		// tried.
		return v != null ? v : a.findViewById(android.R.id.list);
	}

	static ListAdapter adapter(Activity a) {
		return ((ListView) lista(a)).getAdapter();
	}

	@Test
	public void a1VendasGlobaisPorDiaELoja() throws Exception {
		MainScreenActivity m = entra("a1_globais", "INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_DAT,DAD_LOJ,DAD_MOV,DAD_TOT,DAD_TTI) VALUES "
				+ "('FT1','FT',1,'" + HOJE + "',1,'V',123,100),('FT2','FT',2,'" + HOJE + "',1,'V',61.5,50),"
				+ "('FT3','FT',3,'" + HOJE + "',2,'V',24.6,20),('FC1','FC',1,'" + HOJE + "',1,'C',999,999),"
				+ "('FT4','FT',4,'2001-01-01',1,'V',50,40)");
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		assertEquals("Vendas Globais", a.getActionBar().getSelectedTab().getText());
		List<Map<String, String>> l = linhas(a, null);
		// Two rows: today's sales for stores 1 and 2. FC1, a purchase with mov 'C', and the 2001
		// sale are left out. The total sums DAD_TTI rather than DAD_TOT: 100 + 50 + 20 = 170.
		assertEquals(2, l.size());
		assertEquals("170.0", total(a));
		assertEquals("S/Iva", ((TextView) a.findViewById(R.id.tt1)).getText().toString());

		// store 1 only
		assertEquals(1, loja(a, 1).size());
		// Store 1 alone gives 100 + 50.
		assertEquals("150.0", total(a));

		// a period that takes in the old sale: date picker "De"
		ListAdapter antes = adapter(a);
		a.findViewById(R.id.btn_de).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 11 is December, and the button then reads 20001231.
		d.updateDate(2000, 11, 31);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		linhas(a, antes);
		assertEquals("20001231", ((TextView) a.findViewById(R.id.btn_de)).getText().toString());
		// The store filter stays on store 1, and the 2001 sale of 40 now counts: 150 + 40 = 190.
		assertEquals("190.0", total(a));
	}

	@Test
	public void a2VendasPorArtigoOrdenaPorQntEValor() throws Exception {
		MainScreenActivity m = entra("a2_artigo", "INSERT INTO tdc (TDC_COD,TDC_MOV,TDC_STK,TDC_IVA) VALUES ('FT','V','S',1)", VENDAS, LINHAS);
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		aba(a, "Vendas por Produto");
		List<Map<String, String>> l = linhas(a, null);
		// The default order is by quantity: Lapis with 5 before Caneta with 3.
		assertEquals("Lapis|Caneta", col(l, "des"));
		assertEquals("40.0", total(a));
		// t3 sorts by value, Caneta 30 before Lapis 10. t1 then sorts by quantity again.
		l = toca(a, R.id.t3);
		assertEquals("Caneta|Lapis", col(l, "des"));
		assertEquals("30.00|10.00", col(l, "val"));
		l = toca(a, R.id.t1);
		assertEquals("5.00|3.00", col(l, "qnt"));
		// Store 2 holds only FT2's line, one Caneta for 10.
		assertEquals("10.00", col(loja(a, 2), "val"));
	}

	@Test
	public void a2NotaDeCreditoAbateAoArtigoEAFamilia() throws Exception {
		MainScreenActivity m = entra("a2_credito", "INSERT INTO tdc (TDC_COD,TDC_MOV,TDC_STK,TDC_IVA) VALUES ('FT','V','S',1),('NC','V','E',0)",
				VENDAS, LINHAS, "INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_DAT,DAD_LOJ,DAD_MOV,DAD_TOT,DAD_TTI) VALUES ('NC1','NC',1,'" + HOJE + "',1,'V',12.3,10)",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_PRC,LIN_TOT,LIN_IVA) VALUES "
						+ "('NC1.1','NC1','NC',1,'" + HOJE + "','A1','Caneta',1,10,10,23)",
				"INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('ESC','Escrita')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM) VALUES ('A1','Caneta','ESC'),('B1','Lapis','ESC')");
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		aba(a, "Vendas por Produto");
		linhas(a, null);
		List<Map<String, String>> l = toca(a, R.id.t3);
		// the credit note's 10 comes off the pen's 30
		assertEquals("Caneta|Lapis", col(l, "des"));
		assertEquals("20.00|10.00", col(l, "val"));
		// The 40 of the sales minus the credit note's 10.
		assertEquals("30.0", total(a));
		aba(a, "Vendas por Familia");
		// Family Escrita holds both articles: 20 + 10 = 30.
		assertEquals("30.00", col(linhas(a, null), "val"));
	}

	@Test
	public void a2SemServidorOsCabecalhosNaoFalham() throws Exception {
		MainScreenActivity m = entra("a2_semservidor", VENDAS, LINHAS);
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		linhas(a, null);
		// Swapped after the first tab has loaded, so only the later loads reach the unreachable
		// address.
		LoginActivity.dbserver = "127.0.0.1:1"; // the ERP server stops answering
		aba(a, "Vendas por Produto");
		TestErp.espera(() -> "Erro ao ligar ao server".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Erro ao ligar ao server", ShadowToast.getTextOfLatestToast());
		// Tapping the sort headers with no rows loaded must not throw, and the list keeps no
		// adapter.
		a.findViewById(R.id.t1).performClick();
		a.findViewById(R.id.t3).performClick();
		assertNull(adapter(a));
	}

	@Test
	public void a2SairDaAbaDuranteACargaNaoFalha() throws Exception {
		MainScreenActivity m = entra("a2_sair", VENDAS, LINHAS);
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		linhas(a, null);
		ActionBar ab = a.getActionBar();
		Dialog carga;
		// A second connection holds the write lock, and reads of lin wait until the try block
		// closes that connection, which releases the lock.
		try (Connection c = TestErp.connect(LoginActivity.dbdatabase); Statement s = c.createStatement()) {
			s.execute("LOCK TABLES lin WRITE"); // a slow server: the product load waits until the tab is left
			ab.selectTab(ab.getTabAt(1));
			shadowOf(Looper.getMainLooper()).idle();
			carga = ShadowDialog.getLatestDialog();
			assertTrue(carga.isShowing());
			// Back to tab 0 while the product load is still blocked.
			ab.selectTab(ab.getTabAt(0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the lock is gone, the blocked load ends and its dialog must close, even though its
		// tab is no longer shown.
		TestErp.espera(() -> !carga.isShowing());
		assertFalse(carga.isShowing());
		linhas(a, null);
		// Tab 0 shows the VENDAS totals: 30 + 10 + 20.
		assertEquals("60.0", total(a));
	}

	@Test
	public void a3VendasPorFamilia() throws Exception {
		MainScreenActivity m = entra("a3_familia", "INSERT INTO tdc (TDC_COD,TDC_MOV,TDC_STK,TDC_IVA) VALUES ('FT','V','S',1)", VENDAS, LINHAS,
				"INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('ESC','Escrita'),('PAP','Papel')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM) VALUES ('A1','Caneta','ESC'),('B1','Lapis','ESC')");
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		aba(a, "Vendas por Familia");
		List<Map<String, String>> l = linhas(a, null);
		// PAP has no sold articles, so only Escrita appears. Store 2 then leaves only Caneta's 10.
		assertEquals("Escrita", col(l, "des"));
		assertEquals("40.00", col(l, "val"));
		assertEquals("40.0", total(a));
		assertEquals("10.00", col(loja(a, 2), "val"));
	}

	@Test
	public void a4VendasPorModalidade() throws Exception {
		MainScreenActivity m = entra("a4_modalidade", VENDAS, "INSERT INTO pag (PAG_COD,PAG_DCR) VALUES ('NU','Numerario'),('MB','Multibanco')");
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		aba(a, "Vendas por Modalidade");
		List<Map<String, String>> l = linhas(a, null);
		// NU covers FT1 and FT3, two sales for 30 + 20, and MB covers only FT2. Store 2 leaves
		// FT3's 20 and FT2's 10, for a total of 30.
		assertEquals("Numerario|Multibanco", col(l, "des"));
		assertEquals("2|1", col(l, "qnt"));
		assertEquals("60.0", total(a));
		assertEquals("20.00|10.00", col(loja(a, 2), "val"));
		assertEquals("30.0", total(a));
	}

	@Test
	public void a5PendentesPorClienteOrdenaEAbreOCliente() throws Exception {
		MainScreenActivity m = entra("a5_clientes", "INSERT INTO tdc (TDC_COD,TDC_MOV,TDC_ACM,TDC_DAD) VALUES ('FT','V','1','DAD')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (9,'Ana'),(12,'Bruno')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES "
						+ "('FT1','FT',1,12,'" + HOJE + "','V',100,40,'0'),('FT2','FT',2,9,'" + HOJE + "','V',30,0,'0'),"
						+ "('FT3','FT',3,9,'" + HOJE + "','V',500,500,'1')");
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		aba(a, "Pendentes por Cliente");
		List<Map<String, String>> l = linhas(a, null);
		// Pending is DAD_TOT minus DAD_PGO. Client 12 owes 100 − 40 = 60 and client 9 owes 30. FT3
		// is marked paid with DAD_PDO '1' and does not count, so the total is 90.
		assertEquals("9|12", col(l, "num"));
		assertEquals("90", total(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ttotal).getVisibility());
		l = toca(a, R.id.t3);
		assertEquals("Bruno|Ana", col(l, "descricao"));
		// t2 orders by value, Ana's 30 then Bruno's 60, so row 1 below is Bruno, client 12.
		l = toca(a, R.id.t2);
		assertEquals("30|60", col(l, "valor"));

		ListView lv = (ListView) lista(a);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PendentesporClienteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("12", i.getStringExtra("pid"));
	}

	@Test
	public void a6PendentesAoFornecedor() throws Exception {
		MainScreenActivity m = entra("a6_fornecedores", "INSERT INTO tdc (TDC_COD,TDC_MOV,TDC_ACM,TDC_DAD) VALUES ('FC','C','1','DAD')",
				"INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (3,'Papelaria'),(4,'Grafica')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES "
						+ "('FC1','FC',1,3,'" + HOJE + "','C',80,0,'0'),('FC2','FC',2,4,'" + HOJE + "','C',200,50,'0')");
		AnalisesActivity a = abre(m, "Análises", AnalisesActivity.class);
		aba(a, "Pendentes ao Fornecedor");
		List<Map<String, String>> l = linhas(a, null);
		// Grafica owes 200 − 50 = 150 and Papelaria owes 80, for a total of 230.
		assertEquals("Grafica|Papelaria", col(l, "descricao"));
		assertEquals("230", total(a));
		l = toca(a, R.id.t3);
		assertEquals("4|3", col(l, "num"));

		ListView lv = (ListView) lista(a);
		// After t3, row 0 is supplier 4, so the started screen gets pid "4".
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PendentesporFornecedorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getStringExtra("pid"));
	}
}
