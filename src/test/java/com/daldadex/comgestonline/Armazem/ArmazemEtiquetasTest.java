/*
 * Robolectric tests of the label request screen opened from the warehouse menu. Each test logs in
 * on its own ERP profile, seeds a label type in fet and articles in art, opens Etiquetas, waits
 * for the type spinner to fill, types a code and a quantity and presses Lançar. The first test
 * reads the outcome on both sides: the device table tabmov, through DatabaseHandler's static
 * myquery followed by getstk, and the ERP table etq over JDBC. The second test opens the screen
 * twice to check what the list keeps between visits.
 */
package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The label requests queue (etq), and its 1000-label limit. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemEtiquetasTest {

	/**
	 * A request of 1001 labels is refused and leaves no etq row; a request of 4 is then queued
	 * with the type code, the quantity and the article's price.
	 */
	@Test
	public void labelRequestIsQueuedWithTypeAndQuantityAndOver1000IsRefused() throws Exception {
		TestErp.entra("armazem_etiq");
		TestErp.sql("INSERT INTO fet(FET_COD,FET_NOM,FET_TIP) VALUES('7','PRATELEIRA','E')",
				"INSERT INTO art(ART_REF,ART_DCR,ART_VEN) VALUES('P1','PARAFUSO',3.2)");
		Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Etiquetas");
		ArmazemEtiqActivity e = Robolectric.buildActivity(ArmazemEtiqActivity.class, i).setup().get();
		Spinner tipo = e.findViewById(R.id.spetiquetas);
		// The spinner is filled in the background, so the test waits for at least one type before
		// it reads the destination field, which shows the type's FET_NOM.
		TestErp.espera(() -> tipo.getAdapter() != null && tipo.getAdapter().getCount() > 0);
		EditText des = e.findViewById(R.id.inputDestino), cod = e.findViewById(R.id.inputCod), qnt = e.findViewById(R.id.inputQnt);
		assertEquals("PRATELEIRA", des.getText().toString());

		cod.setText("P1");
		qnt.setText("1001");
		e.findViewById(R.id.btnLanca).performClick();
		// The quantity is still in its field after the press, which marks the refusal; the etq
		// count of 1 checked below proves it wrote nothing.
		assertEquals("1001", qnt.getText().toString());
		qnt.setText("4");
		e.findViewById(R.id.btnLanca).performClick();
		// An accepted request clears the code field.
		assertEquals("", cod.getText().toString());
		// getstk runs whatever query sits in the static myquery, so the query must be set just
		// before the call.
		DatabaseHandler.myquery = "SELECT artigo||'/'||destino||'/'||quantidade FROM tabmov WHERE tipo='Q'";
		assertEquals("P1/PRATELEIRA/4", DatabaseHandler.getInstance(e).getstk());
		try (Connection c = TestErp.connect(LoginActivity.dbdatabase);
			 ResultSet rs = c.createStatement().executeQuery("SELECT ETQ_MOD, ETQ_NUM, ETQ_VEN, (SELECT COUNT(*) FROM etq) FROM etq WHERE ETQ_REF='P1'")) {
			assertTrue(rs.next());
			assertEquals("7", rs.getString(1));
			assertEquals(4, rs.getInt(2));
			assertEquals(3.2, rs.getDouble(3), 0.001);
			// One row in all: the refused request for 1001 left nothing behind.
			assertEquals(1, rs.getInt(4));
		}
	}

	/** A label requested on an earlier visit stays in the list of recent requests when another one is requested. */
	@Test
	public void earlierLabelRequestStaysListedAfterANewOne() throws Exception {
		TestErp.entra("armazem_etiq_lista");
		TestErp.sql("INSERT INTO fet(FET_COD,FET_NOM,FET_TIP) VALUES('7','PRATELEIRA','E')",
				"INSERT INTO art(ART_REF,ART_DCR,ART_VEN) VALUES('P1','PARAFUSO',3.2),('P2','PREGO',1.5)");
		ArmazemEtiqActivity e = null;
		for (String ref : new String[]{"P1", "P2"}) {
			// A new activity is built on each pass, so on the second pass P1 can only reach the
			// list from what the first visit stored.
			e = Robolectric.buildActivity(ArmazemEtiqActivity.class, ArmazemTestes.carrega(ArmazemTestes.menu(), "Etiquetas")).setup().get();
			Spinner tipo = e.findViewById(R.id.spetiquetas);
			TestErp.espera(() -> tipo.getAdapter() != null && tipo.getAdapter().getCount() > 0);
			((EditText) e.findViewById(R.id.inputCod)).setText(ref);
			((EditText) e.findViewById(R.id.inputQnt)).setText("2");
			e.findViewById(R.id.btnLanca).performClick();
		}
		ListView lv = e.findViewById(R.id.listview);
		// Two rows: P1 from the first visit and P2 from the second.
		assertEquals(2, lv.getAdapter().getCount());
	}
}
