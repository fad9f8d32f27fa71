package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P7: open order (device database) → menu Lista → family grid → quantities → Seguinte writes the order lines. */
@RunWith(RobolectricTestRunner.class)
public class ProductGrelhaTest {

	@Test
	public void grelhaLancaLinhasNaEncomenda() throws Exception {
		TestErp.loggedIn();
		LoginActivity.dboffline = "1";
		LoginActivity.dbprofile = "P11";
		LoginActivity.dbconnector = "3bcmysql";
		LoginActivity.dbserie = "ABCD";
		LoginActivity.dbvendedor = "1";
		LoginActivity.cortam = "N";
		LoginActivity.ivaencomenda = "S";
		LoginActivity.dbprice = "1";
		SQLiteDatabase w = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String t : new String[]{"tabenc", "tabart", "tabcli", "tabfam"}) w.execSQL("DELETE FROM " + t);
		w.execSQL("INSERT INTO tabcli (pidcli,name,cliprice,clidsc,dbprofile) VALUES ('7','Cliente Sete','1','0','P11')");
		w.execSQL("INSERT INTO tabfam (pidfam,namefam,dbprofile) VALUES ('F1','Ferragens','P11')");
		w.execSQL("INSERT INTO tabart (pidart,artcod,artdcr,artfam,artqnt,artven,artsiva,artiva,artivatax,artdsc,artpcu,artemb,artprc1civa,artprc1siva,artdsc1,dbprofile) VALUES "
				+ "('A1','A1','Parafuso','F1',10,12.3,10,'23','23',0,5,1,12.3,10,0,'P11'),('A2','A2','Porca','F1',7,2.46,2,'23','23',0,1,1,2.46,2,0,'P11')");

		// as the client card opens a new order
		Intent in = new Intent(RuntimeEnvironment.getApplication(), EditDetalhesEncomendaActivity.class);
		in.putExtra("pid", "").putExtra("pidcli", "7").putExtra("estadoenc", "").putExtra("serie", "ABCD01").putExtra("encser", "ABCD01");
		EditDetalhesEncomendaActivity e = Robolectric.buildActivity(EditDetalhesEncomendaActivity.class, in).setup().get();
		shadowOf(e).clickMenuItem(R.id.action_lista);
		AllProductsCorTamActivity g = abre(e, AllProductsCorTamActivity.class);
		ListView lv = g.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		View a1 = lv.getAdapter().getView(linha(lv, R.id.pid, "A1"), null, lv);
		a1.findViewById(R.id.btnMais).performClick();
		a1.findViewById(R.id.btnMais).performClick();
		g.findViewById(R.id.next).performClick();
		assertTrue(g.isFinishing());

		try (Cursor c = w.rawQuery("SELECT encnum,enclin,encref,encqnt,encpciva,encpsiva,enctotal,encclicod FROM tabenc WHERE dbprofile='P11'", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("1", c.getString(0));
			assertEquals("1", c.getString(1));
			assertEquals("A1", c.getString(2));
			assertEquals(2, c.getDouble(3), 0.001);
			assertEquals(12.3, c.getDouble(4), 0.001);
			assertEquals(10, c.getDouble(5), 0.001);
			assertEquals(24.6, c.getDouble(6), 0.001);
			assertEquals("7", c.getString(7));
		}

		// the family catalogue of the same order hands a touched article to the same grid
		shadowOf(e).clickMenuItem(R.id.ic_action_select_all);
		AllProductsCatalogActivity cat = abre(e, AllProductsCatalogActivity.class);
		ListView lc = cat.findViewById(R.id.list);
		toca(lc, linha(lc, R.id.pid, "A2"));
		Intent grelha = shadowOf(cat).getNextStartedActivity();
		assertEquals(AllProductsCorTamActivity.class.getName() + " F1 tabenc 7",
				grelha.getComponent().getClassName() + " " + grelha.getStringExtra("famcod") + " " + grelha.getStringExtra("tabela") + " " + grelha.getStringExtra("clicod"));
	}
}
