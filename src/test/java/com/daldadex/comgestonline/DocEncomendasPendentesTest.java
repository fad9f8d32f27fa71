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

/** D4: the ERP's customer orders by document type, all or pending, from the main menu, and one order's lines. */
@RunWith(RobolectricTestRunner.class)
public class DocEncomendasPendentesTest {

	@Test
	public void encomendasPorTipoEDetalhe() throws Exception {
		TestErp.mysql("d4_encomendas");
		TestErp.loggedIn();
		LoginActivity.dbvendedor = "7";
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_VEN) VALUES (1, 'Silva Lda', 7)",
				"INSERT INTO tdc (TDC_COD, TDC_DCR, TDC_DAD) VALUES ('EC', 'Encomenda', 'ENC')");
		DocPassos.documento("EC0001/5", "EC0001", 5, "V", 1, "A1", "Parafuso", "4", "2.5", "10");

		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		Intent i = ArmazemDocPassos.tile(main, main.getString(R.string.listaencpendentes), false);
		EncomendasPendentesActivity a = Robolectric.buildActivity(EncomendasPendentesActivity.class, i).setup().get();
		Spinner tipos = a.findViewById(R.id.inputdocumento);
		TestErp.espera(() -> tipos.getAdapter() != null);
		assertEquals("Todos", tipos.getAdapter().getItem(0));
		assertEquals("EC0001", tipos.getAdapter().getItem(1));

		ListView lv = a.findViewById(R.id.list);
		for (int r : new int[] {R.id.todas, R.id.pendentes}) {
			lv.setAdapter(null);
			((RadioButton) a.findViewById(r)).setChecked(true);
			TestErp.espera(() -> lv.getAdapter() != null);
			assertEquals(1, lv.getAdapter().getCount());
			assertEquals("Silva Lda", DocPassos.celula(lv, 0, "clinom"));
		}

		Intent det = DocPassos.toca(a, lv, 0);
		assertEquals("EC0001/5", det.getStringExtra("num"));
		assertEquals("PEN", det.getStringExtra("estado"));
		DetalhesEncomendaActivity d = Robolectric.buildActivity(DetalhesEncomendaActivity.class, det).setup().get();
		ListView linhas = d.findViewById(R.id.list);
		TestErp.espera(() -> linhas.getAdapter() != null);
		assertEquals("Parafuso", DocPassos.celula(linhas, 0, "dcr"));
		assertEquals("4.00", DocPassos.celula(linhas, 0, "qnt"));
		assertEquals("10.00", ((TextView) d.findViewById(R.id.tot)).getText().toString());
		assertEquals("Silva Lda", ((TextView) d.findViewById(R.id.name)).getText().toString());
	}
}
