package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C7: a client's purchases by product, a supplier's, and the open order lines of each, from the ERP lines. */
@RunWith(RobolectricTestRunner.class)
public class ClientPurchasesTest {

	static ListView lista(Class<? extends Activity> c, String pid) throws Exception {
		Activity a = Robolectric.buildActivity(c, new Intent().putExtra("pid", pid)).setup().get();
		ListView lv = a instanceof ListActivity ? ((ListActivity) a).getListView() : a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void listsLinesByProductForTheClientAndTheSupplier() throws Exception {
		TestErp.mysql("c12_linhas");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DAD) VALUES ('FT','DAD'),('EC','ENC'),('VF','DAD'),('EF','ENC')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Ana Lda')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (5,'Forn SA')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_TOT) VALUES"
						+ " ('1','FT26/1','FT26',1,'V',7,'2026-01-10','A1','Parafuso',3,30), ('2','EC26/1','EC26',1,'V',7,'2026-01-11','A2','Porca',5,10),"
						+ " ('3','VF26/1','VF26',1,'C',5,'2026-01-12','A3','Anilha',9,9), ('4','EF26/1','EF26',1,'C',5,'2026-01-13','A4','Prego',2,4),"
						+ " ('5','VF26/2','VF26',2,'C',5,'2026-01-14','A5','Broca',1,7)");
		ListView lv = lista(VendasProductporClienteActivity.class, "7");
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(linha(lv, R.id.name, "Parafuso") == 0);
		lv = lista(EncomendasProductporClienteActivity.class, "7");
		assertEquals(0, linha(lv, R.id.ref, "A2"));
		assertEquals(1, lv.getAdapter().getCount());
		lv = lista(ComprasProductporFornecedorActivity.class, "5");
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(linha(lv, R.id.name, "Anilha") >= 0);
		lv = lista(EncomendasProductporFornecedorActivity.class, "5");
		assertEquals(0, linha(lv, R.id.ref, "A4"));
		assertEquals(1, lv.getAdapter().getCount());
	}
}
