/*
 * Builds a family list from two synced families. A tap on F1 opens its article list with only A1,
 * priced 1.5 and shown as 1.50. A long press opens F1's catalogue, whose first row opens A1's
 * product card.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu → families → a family's articles (tap) or its catalogue (long press), read from the ERP. */
@RunWith(RobolectricTestRunner.class)
public class ProductFamiliasTest {

	@Test
	public void familiaAbreArtigosECatalogo() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_familias");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens'),('F2','Tintas')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10),('A2','Tinta','F2',20,3)");

		TestErp.sincroniza(m, false);
		tile(m, "Famílias");
		final AllFamiliasActivity f = abre(m, AllFamiliasActivity.class);
		// The row count is read only once the adapter exists.
		espera(() -> f.getListAdapter() != null);
		ListView lf = f.getListView();
		assertEquals(2, lf.getAdapter().getCount());
		// F1's row index is looked up by its code text, so the test does not rely on the list's
		// order.
		int f1 = linha(lf, R.id.pidfam, "F1");

		toca(lf, f1);
		final AllProductsActivity p = abre(f, AllProductsActivity.class);
		final ListView lp = p.findViewById(R.id.list);
		espera(() -> lp.getAdapter() != null);
		assertEquals(1, lp.getAdapter().getCount());
		TextView preco = lp.getAdapter().getView(0, null, lp).findViewById(R.id.price);
		assertEquals("A1", ((TextView) lp.getAdapter().getView(0, null, lp).findViewById(R.id.pid)).getText());
		assertEquals("1.50", preco.getText().toString());

		tocaLongo(lf, f1);
		final AllProductsCatalogActivity c = abre(f, AllProductsCatalogActivity.class);
		final ListView lc = c.findViewById(R.id.list);
		espera(() -> lc.getAdapter() != null);
		// Parafuso must be the catalogue's first row, which is the index touched next.
		assertEquals(0, linha(lc, R.id.name, "Parafuso"));
		toca(lc, 0);
		EditProductActivity e = abre(c, EditProductActivity.class);
		// The card opened from the catalogue carries A1's code.
		assertEquals("A1", ((TextView) e.findViewById(R.id.inputCod)).getText().toString());
	}
}
