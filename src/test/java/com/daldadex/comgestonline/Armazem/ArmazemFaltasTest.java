/*
 * Tests of the shortages and purchase-needs screens. Each test first checks that the warehouse
 * menu has no tile for its screen, then builds the activity without an intent. Each seeds the ERP,
 * waits for the list adapter to appear and reads the rows as maps keyed by pid, comprar and stk.
 */
package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shortages and purchase needs. Nothing starts these screens: the warehouse menu disables tbFaltas on every
 * connector (ArmazemActivity), which hides the Faltas and Necessidades tiles; each screen is started as its tile's
 * handler starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemFaltasTest {

	/**
	 * Section S1 holds F1 with stock 2 and F2 with stock 50, both sold through supplier 5 and both
	 * with ART_VSC 70; only F1 must be listed, with 138 to buy.
	 */
	@Test
	public void shortagesListArticlesBelowNeedAndOpenTheArticleToBuy() throws Exception {
		TestErp.entra("armazem_faltas");
		TestErp.sql("INSERT INTO sea(SEA_COD,SEA_VBF,SEA_VMF,SEA_REB,SEA_EBR) VALUES('S1',100,200,14,1)",
				"INSERT INTO art(ART_REF,ART_DCR,ART_SEC,ART_VSC,ART_QNT,ART_SIT) VALUES('F1','FITA','S1',70,2,1),('F2','FIO','S1',70,50,1)",
				"INSERT INTO rfo(ART_REF,RFO_FOR) VALUES('F1',5),('F2',5)");
		assertFalse(ArmazemTestes.tiles(ArmazemTestes.menu()).contains("Faltas"));
		ArmazemFaltasActivity f = Robolectric.buildActivity(ArmazemFaltasActivity.class).setup().get();
		ListView lv = f.getListView();
		// The list is loaded in the background, so its adapter stays null until the query returns.
		TestErp.espera(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(0);
		assertEquals("F1", row.get("pid"));
		assertEquals(138.0, Double.parseDouble((String) row.get("comprar")), 0.01);

		// Clicking the row starts EditProductActivity; getNextStartedActivity reads the intent
		// that Robolectric recorded rather than launching it.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(EditProductActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("F1", i.getStringExtra("pid"));
	}

	/** Purchase needs (3bcsql, SQL Server stand-in): sales over the day window beyond the stock; "Criar compra" narrows the window. */
	@Test
	public void purchaseNeedsOverTheDayWindow() throws Exception {
		TestErp.entraSqlServer("3bcsql", "armazem_necessidades");
		assertFalse(ArmazemTestes.tiles(ArmazemTestes.menu()).contains("Necessidades"));
		ArmazemTestes.sqlsrv("INSERT INTO art (ART_REF, ART_DCR, ART_FAM) VALUES ('N1', 'OLEO', 'F')",
				"INSERT INTO mvd (MVD_REF, MVD_LOJ, MVD_DAT, MVD_QNT) VALUES ('N1', 99, CURRENT_DATE-40, 5)",
				"INSERT INTO mvd (MVD_REF, MVD_LOJ, MVD_DAT, MVD_QNT, MVD_VENQ, MVD_COMQ) VALUES ('N1', 99, CURRENT_DATE-5, 0, 8, 1)",
				"INSERT INTO lin (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_DAT, ART_REF, LIN_ENT, LIN_MOV) VALUES ('C1', 'C', 'C', 1, CURRENT_DATE-3, 'N1', 5, 'C')");
		ArmazemNecessidadesActivity n = Robolectric.buildActivity(ArmazemNecessidadesActivity.class).setup().get();
		ListView lv = n.getListView();
		TestErp.espera(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(0);
		// stock 5 before the window, 8 sold and 1 bought in it: -2 in stock, 10 to buy
		assertEquals("N1 -2 10", row.get("pid") + " " + Math.round(Double.parseDouble((String) row.get("stk"))) + " " + Math.round(Double.parseDouble((String) row.get("comprar"))));

		// The menu item asks for a number of days. With 3, the sale 5 days back falls outside the
		// window and N1 no longer appears.
		shadowOf(n).clickMenuItem(R.id.action_criacmp);
		android.app.AlertDialog d = ArmazemTestes.pergunta();
		((android.widget.EditText) d.findViewById(R.id.numero)).setText("3");
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is reloaded in the background, so the test waits for the adapter to empty.
		TestErp.espera(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, lv.getAdapter().getCount());
	}
}
