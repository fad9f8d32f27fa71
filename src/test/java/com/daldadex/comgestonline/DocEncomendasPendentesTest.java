/*
 * Makes an order on the device and sends it with a sync, then checks that the pending-orders
 * screen lists it under its series for both the all and pending filters, and that tapping it opens
 * the order's lines and total.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An order made on the device and sent by the sync shows in "Encomendas pendentes", by type, with its lines. */
@RunWith(RobolectricTestRunner.class)
public class DocEncomendasPendentesTest {

	@Test
	public void encomendaEnviadaEstaNasPendentesComAsLinhas() throws Exception {
		MainScreenActivity m = TestErp.entra("d4_encomendas", DocPassos::series);
		DocPassos.erp();
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		DocEncomendaTest.encomenda(m);
		// This sync sends the order just made to the ERP.
		TestErp.sincroniza(m, true);

		Intent i = ArmazemDocPassos.tile(m, m.getString(R.string.listaencpendentes), false);
		EncomendasPendentesActivity a = Robolectric.buildActivity(EncomendasPendentesActivity.class, i).setup().get();
		Spinner tipos = a.findViewById(R.id.inputdocumento);
		TestErp.espera(() -> tipos.getAdapter() != null);
		assertEquals("Todos", tipos.getAdapter().getItem(0));
		assertEquals("EN0007", tipos.getAdapter().getItem(1));

		ListView lv = a.findViewById(R.id.list);
		for (int r : new int[] {R.id.todas, R.id.pendentes}) {
			// Clearing the adapter lets the wait below see the reload that ticking each radio
			// button starts.
			lv.setAdapter(null);
			((RadioButton) a.findViewById(r)).setChecked(true);
			TestErp.espera(() -> lv.getAdapter() != null);
			assertEquals(1, lv.getAdapter().getCount());
			assertEquals("Silva Lda", DocPassos.celula(lv, 0, "clinom"));
		}

		org.robolectric.Shadows.shadowOf(a).clickMenuItem(R.id.action_pesquisa);
		a.findViewById(R.id.btnEsconde).performClick();
		assertEquals(android.view.View.GONE, a.findViewById(R.id.l1).getVisibility());
		Intent det = DocPassos.toca(a, lv, 0);
		// The device's first order in series EN0007 is number 1.
		assertEquals("EN0007/1", det.getStringExtra("num"));
		DetalhesEncomendaActivity d = Robolectric.buildActivity(DetalhesEncomendaActivity.class, det).setup().get();
		ListView linhas = d.findViewById(R.id.list);
		TestErp.espera(() -> linhas.getAdapter() != null);
		assertEquals(2, linhas.getAdapter().getCount());
		// The first line is A1 at 2 units, 9.00 each, with 10% discount.
		assertEquals("Parafuso 2.00 9.00 10.00", DocPassos.celula(linhas, 0, "dcr") + " " + DocPassos.celula(linhas, 0, "qnt") + " "
				+ DocPassos.celula(linhas, 0, "prc") + " " + DocPassos.celula(linhas, 0, "dsc"));
		assertEquals("Porca", DocPassos.celula(linhas, 1, "dcr"));
		// The sum of the line totals: 2 × 9 less 10% is 16.20, plus 3 × 1.00 for A2, gives 19.20.
		assertEquals("19.20", ((TextView) d.findViewById(R.id.tot)).getText().toString());
		assertEquals("Silva Lda", ((TextView) d.findViewById(R.id.name)).getText().toString());
	}
}
