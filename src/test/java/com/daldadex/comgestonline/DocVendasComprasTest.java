/*
 * Checks the ERP-backed document screens end to end: ERP rows are seeded by SQL, the sales and
 * purchase lists are opened from their main menu tiles, and each list is waited on until its
 * adapter appears. The sales list is then filtered, and a tapped row's Intent opens the detail
 * screen, whose lines and total are checked. The purchase list and its detail follow the same path
 * with the supplier's data.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sales and purchase document lists of the main menu tiles (read from the ERP), a search, and one document's lines and total. */
@RunWith(RobolectricTestRunner.class)
public class DocVendasComprasTest {

	@Test
	public void listasPesquisaEDetalhes() throws Exception {
		MainScreenActivity main = TestErp.entra("d5_vendas");
		// Clients 1 and 2 and supplier 9 match the DAD_ENT values of the three documents seeded
		// below.
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM) VALUES (1, 'Silva Lda'), (2, 'Costa SA')",
				"INSERT INTO tfo (FOR_COD, FOR_NOM) VALUES (9, 'Fornecedor Norte')",
				"INSERT INTO tdc (TDC_COD, TDC_DCR) VALUES ('FT', 'Fatura'), ('VF', 'Fatura de compra')");
		DocPassos.documento("FT0001/1", "FT0001", 1, "V", 1, "A1", "Parafuso", "4", "2.5", "10");
		DocPassos.documento("FT0001/2", "FT0001", 2, "V", 2, "A2", "Porca", "1", "3", "3");
		// The one purchase (mov C) gives the purchase list and its detail their checked values:
		// quantity 100, price 0.5, total 50.
		DocPassos.documento("VF0001/7", "VF0001", 7, "C", 9, "A1", "Parafuso", "100", "0.5", "50");

		Intent i = ArmazemDocPassos.tile(main, main.getString(R.string.listavendas), false);
		AllVendasActivity v = Robolectric.buildActivity(AllVendasActivity.class, i).setup().get();
		ListView lv = v.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null);
		// Three documents were seeded, but only the two with mov V reach the sales list.
		assertEquals(2, lv.getAdapter().getCount());

		// Clearing the adapter lets the wait below detect the filtered result instead of returning
		// at once on the list already shown.
		lv.setAdapter(null);
		((EditText) v.findViewById(R.id.inputFiltro)).setText("costa");
		v.findViewById(R.id.btnFiltrar).performClick();
		TestErp.espera(() -> lv.getAdapter() != null);
		// The filter "costa" matches only Costa SA, client 2, so the one row left is the sale
		// FT0001/2.
		assertEquals(1, lv.getAdapter().getCount());
		Intent det = DocPassos.toca(v, lv, 0);
		assertEquals("FT0001/2", det.getStringExtra("num"));
		DetalhesVendaActivity dv = Robolectric.buildActivity(DetalhesVendaActivity.class, det).setup().get();
		ListView lvv = dv.findViewById(R.id.list);
		TestErp.espera(() -> lvv.getAdapter() != null);
		assertEquals("Porca", DocPassos.celula(lvv, 0, "dcr"));
		// The document's total of 3 is shown with two decimals.
		assertEquals("3.00", ((TextView) dv.findViewById(R.id.tot)).getText().toString());

		i = ArmazemDocPassos.tile(main, main.getString(R.string.listacompras), false);
		AllComprasActivity c = Robolectric.buildActivity(AllComprasActivity.class, i).setup().get();
		ListView lc = c.findViewById(R.id.list);
		TestErp.espera(() -> lc.getAdapter() != null);
		assertEquals("Fornecedor Norte", DocPassos.celula(lc, 0, "fornom"));
		det = DocPassos.toca(c, lc, 0);
		DetalhesCompraActivity dc = Robolectric.buildActivity(DetalhesCompraActivity.class, det).setup().get();
		ListView lcc = dc.findViewById(R.id.list);
		TestErp.espera(() -> lcc.getAdapter() != null);
		// The line quantity of 100 is shown with two decimals, the same way as the totals.
		assertEquals("100.00", DocPassos.celula(lcc, 0, "qnt"));
		assertEquals("Fornecedor Norte", ((TextView) dc.findViewById(R.id.name)).getText().toString());
		assertEquals("50.00", ((TextView) dc.findViewById(R.id.tot)).getText().toString());
	}
}
