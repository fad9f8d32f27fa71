package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * From the client card, the client's purchases by product (filtered by text) and open order lines; from the
 * supplier card, the supplier's purchases by product and open order lines; all read from the ERP's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientPurchasesTest {

	/** Taps the card's button and returns the list of the screen it opens, once loaded. */
	static ListView lista(Activity card, int botao, Class<? extends Activity> c) throws Exception {
		card.findViewById(botao).performClick();
		Activity a = abre(card, c);
		ListView lv = a instanceof ListActivity ? ((ListActivity) a).getListView() : a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void listsLinesByProductForTheClientAndTheSupplier() throws Exception {
		MainScreenActivity m = TestErp.entra("c7_linhas");
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DAD) VALUES ('FT','DAD'),('EC','ENC'),('VF','DAD'),('EF','ENC')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Ana Lda')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (5,'Forn SA')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_TOT) VALUES"
						+ " ('1','FT26/1','FT26',1,'V',7,'2026-01-10','A1','Parafuso',3,30), ('2','EC26/1','EC26',1,'V',7,'2026-01-11','A2','Porca',5,10),"
						+ " ('3','VF26/1','VF26',1,'C',5,'2026-01-12','A3','Anilha',9,9), ('4','EF26/1','EF26',1,'C',5,'2026-01-13','A4','Prego',2,4),"
						+ " ('5','VF26/2','VF26',2,'C',5,'2026-01-14','A5','Broca',1,7), ('6','FT26/2','FT26',2,'V',7,'2026-01-15','A6','Prego',1,2)");
		TestErp.sincroniza(m, false);

		EditClientActivity c = DocPassos.cartao(m, "7");
		ListView vendas = lista(c, R.id.btnVendas, VendasProductporClienteActivity.class);
		assertEquals(2, vendas.getAdapter().getCount());
		((EditText) ((Activity) vendas.getContext()).findViewById(R.id.inputFiltro)).setText("pre");
		espera(() -> vendas.getAdapter().getCount() == 1);
		assertEquals(0, linha(vendas, R.id.name, "Prego"));
		ListView lv = lista(c, R.id.btnEncomendas, EncomendasProductporClienteActivity.class);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(0, linha(lv, R.id.ref, "A2"));

		EditFornecedorActivity f = SupplierCardTest.ficha(m, "Forn SA");
		lv = lista(f, R.id.btnVendas, ComprasProductporFornecedorActivity.class);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(linha(lv, R.id.name, "Anilha") >= 0);
		lv = lista(f, R.id.btnEncomendas, EncomendasProductporFornecedorActivity.class);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(0, linha(lv, R.id.ref, "A4"));
	}

	/** The client's sales by product closed while they still load (the device rotated): their progress dialog goes with the screen. */
	@Test
	public void fechadoAMeioDaCargaFechaODialogo() throws Exception {
		TestErp.inicio();
		ShadowPausedAsyncTask.overrideExecutor(tarefa -> {}); // the load is still running
		ActivityController<VendasProductporClienteActivity> c = Robolectric.buildActivity(VendasProductporClienteActivity.class,
				new Intent().putExtra("pid", "7")).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		c.pause().stop().destroy();
		assertFalse(d.isShowing());
	}
}
