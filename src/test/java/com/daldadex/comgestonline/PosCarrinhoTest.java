package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daldadex.comgestonline.Pos.PosActivity;
import com.daldadex.comgestonline.Pos.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** R3: the POS: products by family or search, add to the cart, scan into the search. */
@RunWith(RobolectricTestRunner.class)
public class PosCarrinhoTest {

	static String nome(RecyclerView r, int i) {
		RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
		r.getAdapter().bindViewHolder(h, i);
		return ((TextView) h.itemView.findViewById(R.id.txt_product_name)).getText().toString();
	}

	@Test
	public void browsesSearchesAddsToCartAndScans() throws Exception {
		TestErp.loggedIn();
		LoginActivity.dbserver = "127.0.0.1:1";
		LoginActivity.dbprofile = "P1";
		LoginActivity.dbconnector = "phc";
		LoginActivity.dbserie = "A";
		LoginActivity.dbcodenc = "E1";
		LoginActivity.ivaencomenda = "S";
		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		SQLiteDatabase db = DatabaseHandler.getInstance(m).getWritableDatabase();
		db.execSQL("DELETE FROM tabenc");
		tile(m, "Privado");
		PrivateActivity p = abre(m, PrivateActivity.class);
		tile(p, "POS");
		PosActivity pos = abre(p, PosActivity.class);
		// no active family: the message text, not a resource number
		assertEquals("Não existem famílias ativas.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		db.execSQL("INSERT INTO tabfam (pidfam,namefam,active,dbprofile) VALUES ('0','Geral','1','P1'),('F1','Bebidas','1','P1')");
		db.execSQL("INSERT INTO tabart (pidart,artdcr,artcod,artfam,artfamdcr,artven,artsiva,artqnt,artivatax,artivacod,artiva,artcst,dbprofile)"
				+ " VALUES ('A1','AGUA','A1','F1','Bebidas','1.23','1','10','23','3','23','0.5','P1'),('B1','PAO','B1','0','Geral','0.5','0.47','3','6','1','6','0.2','P1'),"
				+ "('C1','CAFE','C1','F1','Bebidas','0.7','0.66','8','6','1','6','0.3','P1')");
		p = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		tile(p, "POS");
		pos = abre(p, PosActivity.class);
		RecyclerView produtos = pos.findViewById(R.id.recycler);
		assertEquals(1, produtos.getAdapter().getItemCount());
		assertEquals("PAO", nome(produtos, 0));

		RecyclerView familias = pos.findViewById(R.id.category_recyclerview);
		RecyclerView.ViewHolder f = familias.getAdapter().createViewHolder(familias, 0);
		familias.getAdapter().bindViewHolder(f, 0);
		f.itemView.findViewById(R.id.txt_category_name).performClick();
		assertEquals(2, produtos.getAdapter().getItemCount());
		PosActivity.etxtSearch.setText("caf");
		assertEquals(1, produtos.getAdapter().getItemCount());
		assertEquals("CAFE", nome(produtos, 0));

		RecyclerView.ViewHolder h = produtos.getAdapter().createViewHolder(produtos, 0);
		produtos.getAdapter().bindViewHolder(h, 0);
		h.itemView.findViewById(R.id.btn_add_cart).performClick();
		h.itemView.findViewById(R.id.btn_add_cart).performClick();
		DatabaseHandler.myquery = "SELECT group_concat(encref||'/'||enclin||'/'||encpciva||'/'||encpsiva||'/'||serie||'/'||encser, ';') FROM tabenc WHERE encnum='0'";
		assertEquals("C1/1/0.7/0.66/A/E1;C1/2/0.7/0.66/A/E1", DatabaseHandler.getInstance(pos).getFieldData());
		pos = Robolectric.buildActivity(PosActivity.class).setup().get();
		assertEquals("2", ((TextView) pos.findViewById(R.id.txt_count)).getText().toString());

		pos.findViewById(R.id.img_scanner).performClick();
		ScannerActivity s = abre(pos, ScannerActivity.class);
		((TextView) s.findViewById(R.id.inputCod)).setText("PAO");
		s.findViewById(R.id.btnOk).performClick();
		assertTrue(s.isFinishing());
		produtos = pos.findViewById(R.id.recycler);
		assertEquals(1, produtos.getAdapter().getItemCount());
		assertEquals("PAO", nome(produtos, 0));
	}
}
