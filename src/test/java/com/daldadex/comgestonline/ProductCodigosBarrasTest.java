/*
 * Checks the barcode screen reached from a product card against the ERP table cba. One existing
 * barcode is listed, a typed barcode and quantity are inserted, and a long press followed by the
 * dialog's positive button deletes one. Each step is confirmed both by the list count and by
 * reading cba directly through codigos.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Product card → C. Barras → the article's extra barcodes listed, one added and one deleted in the ERP. */
@RunWith(RobolectricTestRunner.class)
public class ProductCodigosBarrasTest {

	/**
	 * Reads A1's barcodes straight from the ERP as barcode-x-quantity pairs sorted by barcode, so
	 * the row ('111', quantity 1) gives "111x1"; trim drops the space after the last pair.
	 */
	static String codigos() throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = TestErp.connect(LoginActivity.dbdatabase).createStatement()
				.executeQuery("SELECT ART_CBA,ART_QPE FROM cba WHERE ART_REF='A1' ORDER BY ART_CBA")) {
			while (rs.next()) sb.append(rs.getString(1)).append('x').append(rs.getInt(2)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void listaAcrescentaEApaga() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_cba");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10)",
				"INSERT INTO cba (ART_CBA,ART_REF,ART_QPE) VALUES ('111','A1',1)");

		TestErp.sincroniza(m, false);
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		final EditProductActivity f = abre(s, EditProductActivity.class);
		espera(() -> ((EditText) f.findViewById(R.id.inputName)).length() > 0);
		f.findViewById(R.id.btnCba).performClick();
		final CodigosBarrasActivity c = abre(f, CodigosBarrasActivity.class);
		final ListView lc = c.findViewById(R.id.list);
		espera(() -> lc.getAdapter() != null && lc.getAdapter().getCount() == 1);
		assertEquals("Parafuso", ((TextView) c.findViewById(R.id.txtDcr)).getText().toString());

		((EditText) c.findViewById(R.id.inputCba)).setText("222");
		((EditText) c.findViewById(R.id.inputQpe)).setText("6");
		c.findViewById(R.id.btnLanca).performClick();
		// The insert is read back from the ERP before the list refresh is awaited, and sorting by
		// ART_CBA puts 111 before 222.
		assertEquals("111x1 222x6", codigos());
		espera(() -> lc.getAdapter().getCount() == 2);

		// The row is picked by its 111 text rather than by its position.
		tocaLongo(lc, linha(lc, R.id.cba, "111"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera(() -> lc.getAdapter().getCount() == 1);
		// Only the added barcode 222 with quantity 6 remains.
		assertEquals("222x6", codigos());
	}
}
