package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Articles by colour/size (the configuration's check box): an order opened from the synced client card → the sizes
 * button → the article's grid → quantities → Seguinte writes the order lines, which show back in the order; the next
 * order lists its families, so its menu Lista and the family catalogue reach the family's grid,
 * where an article with no price on the client's line takes its PVP and packaging 0 keeps the typed quantity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductGrelhaTest {

	@Test
	public void grelhaLancaLinhasNaEncomenda() throws Exception {
		MainScreenActivity m = TestErp.entra("p7_grelha", a -> {
			DocPassos.series(a);
			((CheckBox) a.findViewById(R.id.checkcortam)).setChecked(true);
		});
		DocPassos.erp();
		// A3: no price on the client's price line 1 (the PVP holds) and no packaging
		TestErp.sql("INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_CST,ART_QNT,ART_EMB) VALUES ('A3','Pino','F1','23',6.15,2,5,0)");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));

		// the client card's Encomendar opens a new order; its sizes button opens the article's grid
		EditClientActivity c = DocPassos.cartao(m, "1");
		shadowOf(c).clickMenuItem(R.id.opt2);
		ActivityController<EditDetalhesEncomendaActivity> ce = Robolectric.buildActivity(EditDetalhesEncomendaActivity.class,
				shadowOf(c).getNextStartedActivity()).setup();
		EditDetalhesEncomendaActivity e = ce.get();
		TestErp.espera(() -> "A1".equals(e.codigoartigo));
		e.findViewById(R.id.btnTamanhos).performClick();
		ce.pause();
		AllProductsCorTamActivity g = abre(e, AllProductsCorTamActivity.class);
		ListView lv = g.findViewById(R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		View a1 = lv.getAdapter().getView(linha(lv, R.id.pid, "A1"), null, lv);
		a1.findViewById(R.id.btnMais).performClick();
		a1.findViewById(R.id.btnMais).performClick();
		g.findViewById(R.id.next).performClick();
		assertTrue(g.isFinishing());

		// back in the order, its lines show the grid's line; the client's price line 1: 11.07 with VAT, 9 without
		ce.resume();
		ListView linhas = e.findViewById(R.id.listlinhas);
		assertEquals(1, linhas.getCount());
		assertEquals("A1 2", DocPassos.celula(linhas, 0, "encref") + " " + DocPassos.celula(linhas, 0, "encqnt"));
		DatabaseHandler.myquery = "SELECT group_concat(encnum||' '||enclin||' '||encref||' '||encqnt||' '||encpciva||' '||encpsiva||' '||enctotal||' '||encclicod||' '||encser) FROM tabenc";
		assertEquals("1 1 A1 2 11.07 9 22.14 1 EN0007", DatabaseHandler.getInstance(e).getFieldData());
		e.finish();

		// the next order lists its families: its menu Lista opens the grid, and its family catalogue hands a touched
		// article to the same grid
		c = DocPassos.cartao(m, "1");
		shadowOf(c).clickMenuItem(R.id.opt2);
		EditDetalhesEncomendaActivity e2 = abre(c, EditDetalhesEncomendaActivity.class);
		TestErp.espera(() -> "A1".equals(e2.codigoartigo));
		shadowOf(e2).clickMenuItem(R.id.action_lista);
		abre(e2, AllProductsCorTamActivity.class);
		shadowOf(e2).clickMenuItem(R.id.ic_action_select_all);
		AllProductsCatalogActivity cat = abre(e2, AllProductsCatalogActivity.class);
		ListView lc = cat.findViewById(R.id.list);
		toca(lc, linha(lc, R.id.pid, "A2"));
		Intent grelha = shadowOf(cat).getNextStartedActivity();
		assertEquals(AllProductsCorTamActivity.class.getName() + " F1 tabenc 1",
				grelha.getComponent().getClassName() + " " + grelha.getStringExtra("famcod") + " " + grelha.getStringExtra("tabela") + " " + grelha.getStringExtra("clicod"));
		// A3's grid (no price on line 1, no packaging): 4 typed in its quantity, then the user moves to the filter field
		toca(lc, linha(lc, R.id.pid, "A3"));
		g = abre(cat, AllProductsCorTamActivity.class);
		EditText q3 = ((ListView) g.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.inputQnt);
		q3.requestFocus();
		q3.setText("4");
		g.findViewById(R.id.inputFiltro).requestFocus();
		g.findViewById(R.id.next).performClick();
		DatabaseHandler.myquery = "SELECT encref||' '||encqnt||' '||encpciva||' '||encpsiva||' '||enctotal FROM tabenc WHERE encnum='2'";
		assertEquals("A3 4 6.15 5 24.6", DatabaseHandler.getInstance(g).getFieldData());
	}
}
