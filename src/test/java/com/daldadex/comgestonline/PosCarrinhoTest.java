/*
 * Drives the POS screen from the main screen's Privado tile. Before any sync it shows a
 * no-families dialog. After families, VAT rates and articles are synced, it browses by family,
 * filters by search, adds to the cart and scans a code into the search. The product grid is read
 * by binding view holders by hand, and the cart is read back through a query on DatabaseHandler's
 * static myquery.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daldadex.comgestonline.Pos.PosActivity;
import com.daldadex.comgestonline.Pos.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The POS: products by family or search, add to the cart, scan into the search. */
@RunWith(RobolectricTestRunner.class)
public class PosCarrinhoTest {

	/**
	 * Builds a view-type-0 holder and binds position i itself, so the name is read straight from
	 * the adapter rather than from laid-out children.
	 */
	static String nome(RecyclerView r, int i) {
		RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
		r.getAdapter().bindViewHolder(h, i);
		return ((TextView) h.itemView.findViewById(R.id.txt_product_name)).getText().toString();
	}

	@Test
	public void browsesSearchesAddsToCartAndScans() throws Exception {
		MainScreenActivity m = TestErp.entra("r3_pos", DocPassos::series);
		tile(m, "Privado");
		PrivateActivity p = abre(m, PrivateActivity.class);
		tile(p, "POS");
		abre(p, PosActivity.class);
		// nothing synced yet: the message text, not a resource number
		assertEquals("Não existem famílias ativas.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('0','Geral'),('F1','Bebidas')", "INSERT INTO iva (IVA_COD,IVA_TAX) VALUES ('3',23),('1',6)",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_CST,ART_QNT) VALUES ('A1','AGUA','F1','3',1.23,0.5,10),"
						+ "('B1','PAO','0','1',0.53,0.2,3),('C1','CAFE','F1','1',0.7,0.3,8.5)");
		// The POS reads articles only from the synced data, so the SQL inserts show up only after
		// this sync.
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		tile(m, "Privado");
		p = abre(m, PrivateActivity.class);
		tile(p, "POS");
		PosActivity pos = abre(p, PosActivity.class);
		RecyclerView produtos = pos.findViewById(R.id.recycler);
		assertEquals(1, produtos.getAdapter().getItemCount());
		// At first only PAO is listed, the single article of family '0'.
		assertEquals("PAO", nome(produtos, 0));

		RecyclerView familias = pos.findViewById(R.id.category_recyclerview);
		RecyclerView.ViewHolder f = familias.getAdapter().createViewHolder(familias, 0);
		familias.getAdapter().bindViewHolder(f, 0);
		f.itemView.findViewById(R.id.txt_category_name).performClick();
		// Two products match the two F1 articles, AGUA and CAFE.
		assertEquals(2, produtos.getAdapter().getItemCount());
		PosActivity.etxtSearch.setText("caf");
		// PosActivity.etxtSearch is a static field, and setting its text filters the list
		// directly; lowercase "caf" matching "CAFE" shows that the search ignores case.
		assertEquals(1, produtos.getAdapter().getItemCount());
		assertEquals("CAFE", nome(produtos, 0));

		RecyclerView.ViewHolder h = produtos.getAdapter().createViewHolder(produtos, 0);
		produtos.getAdapter().bindViewHolder(h, 0);
		// ART_QNT 8.5 is shown as 9, so the stock text is rounded, not truncated.
		assertEquals(pos.getString(R.string.stock) + " : 9", ((TextView) h.itemView.findViewById(R.id.txt_stock)).getText().toString());
		h.itemView.findViewById(R.id.btn_add_cart).performClick();
		h.itemView.findViewById(R.id.btn_add_cart).performClick();
		// myquery is static state that getFieldData runs, so it has to be assigned just before the
		// call. Cart lines sit under encnum '0'.
		DatabaseHandler.myquery = "SELECT group_concat(encref||'/'||enclin||'/'||encpciva||'/'||encpsiva||'/'||serie||'/'||encser, ';') FROM tabenc WHERE encnum='0'";
		// Two clicks make two lines, 1 and 2, rather than one summed line; the net price
		// 0.7/1.06≈0.66 follows from CAFE's VAT code '1' at 6%.
		assertEquals("C1/1/0.7/0.66/EN0007/EN0007;C1/2/0.7/0.66/EN0007/EN0007", DatabaseHandler.getInstance(pos).getFieldData());
		pos = Robolectric.buildActivity(PosActivity.class).setup().get();
		// A newly built PosActivity still counts 2, so the cart count comes from the stored lines,
		// not from the earlier activity.
		assertEquals("2", ((TextView) pos.findViewById(R.id.txt_count)).getText().toString());

		pos.findViewById(R.id.img_scanner).performClick();
		ScannerActivity s = abre(pos, ScannerActivity.class);
		((TextView) s.findViewById(R.id.inputCod)).setText("PAO");
		s.findViewById(R.id.btnOk).performClick();
		// OK with a typed code closes the scanner, and the POS search then shows only PAO.
		assertTrue(s.isFinishing());
		produtos = pos.findViewById(R.id.recycler);
		assertEquals(1, produtos.getAdapter().getItemCount());
		assertEquals("PAO", nome(produtos, 0));
	}
}
