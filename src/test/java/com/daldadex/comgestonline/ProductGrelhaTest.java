package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P7: an order opened from the synced client card → menu Lista → family grid → quantities (+, typed) → Seguinte writes the order lines. */
@RunWith(RobolectricTestRunner.class)
public class ProductGrelhaTest {

	@Test
	public void grelhaLancaLinhasNaEncomenda() throws Exception {
		MainScreenActivity m = TestErp.entra("p7_grelha", DocPassos::series);
		DocPassos.erp();
		// A3: no price on the client's price line 1 (the PVP holds) and no packaging
		TestErp.sql("INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_CST,ART_QNT,ART_EMB) VALUES ('A3','Pino','F1','23',6.15,2,5,0)");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));

		// the client card's Encomendar opens a new order; its menu Lista opens the family grid
		EditClientActivity c = DocPassos.cartao(m, "1");
		shadowOf(c).clickMenuItem(R.id.opt2);
		EditDetalhesEncomendaActivity e = abre(c, EditDetalhesEncomendaActivity.class);
		TestErp.espera(() -> "A1".equals(e.codigoartigo));
		shadowOf(e).clickMenuItem(R.id.action_lista);
		AllProductsCorTamActivity g = abre(e, AllProductsCorTamActivity.class);
		ListView lv = g.findViewById(R.id.list);
		assertEquals(3, lv.getAdapter().getCount());
		// types 4 in A3's quantity (the second row on the screen) and moves on to A1's
		EditText q3 = lv.getChildAt(1).findViewById(R.id.inputQnt);
		assertEquals("A3", ((TextView) lv.getChildAt(1).findViewById(R.id.pid)).getText().toString());
		q3.requestFocus();
		q3.setText("4");
		lv.getChildAt(0).findViewById(R.id.inputQnt).requestFocus();
		View a1 = lv.getAdapter().getView(linha(lv, R.id.pid, "A1"), null, lv);
		a1.findViewById(R.id.btnMais).performClick();
		a1.findViewById(R.id.btnMais).performClick();
		g.findViewById(R.id.next).performClick();
		assertTrue(g.isFinishing());

		// the client's price line 1: 11.07 with VAT, 9 without; A3 has none there: its PVP 6.15 (5 without), 4 as typed
		DatabaseHandler.myquery = "SELECT group_concat(encnum||' '||enclin||' '||encref||' '||encqnt||' '||encpciva||' '||encpsiva||' '||enctotal||' '||encclicod||' '||encser) FROM tabenc";
		assertEquals("1 1 A1 2 11.07 9 22.14 1 EN0007,1 2 A3 4 6.15 5 24.6 1 EN0007", DatabaseHandler.getInstance(e).getFieldData());

		// the family catalogue of the same order hands a touched article to the same grid
		shadowOf(e).clickMenuItem(R.id.ic_action_select_all);
		AllProductsCatalogActivity cat = abre(e, AllProductsCatalogActivity.class);
		ListView lc = cat.findViewById(R.id.list);
		toca(lc, linha(lc, R.id.pid, "A2"));
		Intent grelha = shadowOf(cat).getNextStartedActivity();
		assertEquals(AllProductsCorTamActivity.class.getName() + " F1 tabenc 1",
				grelha.getComponent().getClassName() + " " + grelha.getStringExtra("famcod") + " " + grelha.getStringExtra("tabela") + " " + grelha.getStringExtra("clicod"));
	}
}
