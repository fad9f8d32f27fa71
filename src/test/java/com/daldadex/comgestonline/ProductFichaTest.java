package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P4: search → product card read from the ERP → its customer orders, purchases, stock card and stock per store. */
@RunWith(RobolectricTestRunner.class)
public class ProductFichaTest {

	static ListView lista(Activity a) throws Exception {
		final ListView lv = a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void fichaEEcrasDoArtigo() throws Exception {
		TestErp.mysql("p11_ficha");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10),('A2','Porca','F1',0.2,7)",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Cliente Sete')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (3,'Fornecedor Tres')",
				"INSERT INTO tdc (TDC_COD,TDC_DAD) VALUES ('FT','DAD'),('EC','ENC'),('FC','DAD')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_QNT) VALUES "
						+ "('1','FT1','FT0001',1,'V',7,'2026-01-02','A1',4),('2','EC1','EC0001',1,'V',7,'2026-01-03','A1',6),"
						+ "('3','FC1','FC0001',1,'C',3,'2026-01-01','A1',50)",
				"INSERT INTO rfo (ART_REF,RFO_FOR,RFO_NOM,RFO_CST) VALUES ('A1',3,'Fornecedor Tres',0.8)",
				"INSERT INTO loj (LOJ_COD,LOJ_DCR) VALUES (1,'Sede'),(2,'Porto')", "INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT) VALUES ('A1',1,8),('A1',2,2)");

		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		toca(lv, linha(lv, R.id.pid, "A1"));
		final EditProductActivity f = abre(s, EditProductActivity.class);
		espera(() -> ((EditText) f.findViewById(R.id.inputName)).getText().toString().equals("Parafuso"));
		assertEquals("F1 - Ferragens", ((EditText) f.findViewById(R.id.inputFam)).getText().toString());

		f.findViewById(R.id.btnEncCli).performClick();
		ListView enc = lista(abre(f, VendasProductActivity.class));
		assertEquals(1, enc.getAdapter().getCount());
		assertEquals("Cliente Sete", ((TextView) enc.getAdapter().getView(0, null, enc).findViewById(R.id.name)).getText().toString());

		f.findViewById(R.id.btnCompras).performClick();
		assertEquals(1, lista(abre(f, ComprasProductActivity.class)).getAdapter().getCount());

		f.findViewById(R.id.btnCardex).performClick();
		assertEquals(1, lista(abre(f, CardexProductActivity.class)).getAdapter().getCount());

		f.findViewById(R.id.btnStocks).performClick();
		ListView stk = lista(abre(f, StocksporLojaProductActivity.class));
		assertEquals(2, stk.getAdapter().getCount());
	}
}
