/*
 * Uses the article search opened from the barcode screen as a picker. With two synced articles,
 * filtering on "Porc" leaves only Porca (A2). Touching that row closes the search and puts A2 into
 * the barcode screen's reference field.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Warehouse menu → C. Barras → search button → the article picked in the search is written back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ProductEscolhaTest {

	@Test
	public void artigoEscolhidoVoltaAoChamador() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_escolha");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10),('A2','Porca','F1',0.2,7)");

		TestErp.sincroniza(m, false);
		tile(m, m.getString(R.string.armazem));
		ArmazemActivity a = abre(m, ArmazemActivity.class);
		tile(a, "C. Barras");
		CodigosBarrasActivity c = abre(a, CodigosBarrasActivity.class);
		c.findViewById(R.id.btnSearch).performClick();
		AllProductsbynameActivity s = abre(c, AllProductsbynameActivity.class);
		EditText filtro = s.findViewById(R.id.inputFiltro);
		filtro.setText("Porc");
		// Enter is dispatched on the filter field, and since Parafuso does not contain "Porc", one
		// row is expected.
		filtro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		assertTrue(s.isFinishing());
		// txtRef is read as a static field of the calling screen, which must hold the picked
		// reference once the search has finished.
		assertEquals("A2", CodigosBarrasActivity.txtRef.getText().toString());
	}
}
