/*
 * Checks the new-article form reached from the Artigos search menu against the ERP. Typing a
 * reference and leaving the field looks it up; for an existing reference the form fills in and the
 * button offers Atualizar. Saving then changes art and its base prc row. For a missing reference,
 * saving inserts both rows and clears the reference field. Each save is verified by joining art
 * and prc in the ERP.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Artigos → Novo → an existing reference is looked up and changed in the ERP (price, description and section of
 * art, price of its base price line); a new reference is created with its base price line. The 3bcsql create is a
 * T-SQL batch, which neither stand-in executes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductNovoTest {

	@Test
	@SuppressWarnings("unchecked")
	public void alteraArtigoExistente() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_novo");
		// The prc row with PRC_LIN 0 and PRC_LOJ 0 is the base price line, which the save must
		// also update.
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')", "INSERT INTO sfa (SFA_COD,SFA_DCR) VALUES ('F1.01','Parafusos')",
				"INSERT INTO iva (IVA_COD,IVA_TAX,IVA_PRE) VALUES ('23',23,1)",
				"INSERT INTO sea (SEA_COD,SEA_NOM) VALUES ('S1','Loja'),('S2','Armazem')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_SFA,ART_IVA,ART_VEN,ART_QNT,ART_SEC) VALUES ('A1','Parafuso','F1','F1.01','23',1.5,10,'S2')",
				"INSERT INTO prc (ART_REF,PRC_LIN,PRC_LOJ,PRC_PRC,PRC_IVA) VALUES ('A1',0,0,1.5,'23')");

		NewProductActivity n = novoArtigo(m);
		final Spinner iva = n.findViewById(R.id.inputIva);
		espera(() -> iva.getAdapter() != null);
		// VAT entries read as code, " - ", then the rate with two decimals, so code 23 at rate 23
		// gives "23 - 23.00".
		assertEquals("23 - 23.00", iva.getAdapter().getItem(0));

		EditText ref = n.findViewById(R.id.inputName);
		ref.requestFocus();
		ref.setText("A1");
		// Moving focus off the reference field starts the lookup, and the button turns to
		// Atualizar when A1 exists.
		n.findViewById(R.id.inputDesc).requestFocus();
		final Button grava = n.findViewById(R.id.btnCreateProduct);
		espera(() -> grava.getText().toString().equals("Atualizar"));
		assertEquals("Parafuso", ((EditText) n.findViewById(R.id.inputDesc)).getText().toString());
		final Spinner sec = n.findViewById(R.id.inputSec);
		// The stored section S2 is preselected, and S1 is then picked by its label's position in
		// the adapter.
		assertEquals("S2 - Armazem", sec.getSelectedItem());
		sec.setSelection(((android.widget.ArrayAdapter<String>) sec.getAdapter()).getPosition("S1 - Loja"));
		// Idling the main looper delivers the spinner selection before the save reads it.
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) n.findViewById(R.id.inputDesc)).setText("Parafuso inox");
		((EditText) n.findViewById(R.id.inputPrice)).setText("2.75");
		grava.performClick();
		// The label returns to Guardar once the update is done, so the ERP is read only after
		// that.
		espera(() -> grava.getText().toString().equals("Guardar"));
		try (ResultSet rs = TestErp.connect(LoginActivity.dbdatabase).createStatement()
				.executeQuery("SELECT ART_DCR,ART_VEN,PRC_PRC,ART_SEC,ART_SFA FROM art JOIN prc ON prc.ART_REF=art.ART_REF WHERE art.ART_REF='A1'")) {
			assertTrue(rs.next());
			assertEquals("Parafuso inox", rs.getString(1));
			assertEquals(2.75, rs.getDouble(2), 0.001);
			// Both the article's ART_VEN and the base line's PRC_PRC take the typed 2.75.
			assertEquals(2.75, rs.getDouble(3), 0.001);
			assertEquals("S1", rs.getString(4));
			// The subfamily was not touched and stays F1.01.
			assertEquals("F1.01", rs.getString(5));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void criaArtigoNovo() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_cria");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')", "INSERT INTO sfa (SFA_COD,SFA_DCR) VALUES ('F1.01','Parafusos')",
				"INSERT INTO iva (IVA_COD,IVA_TAX,IVA_PRE) VALUES ('23',23,1)", "INSERT INTO sea (SEA_COD,SEA_NOM) VALUES ('S1','Loja'),('S2','Armazem')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA) VALUES ('A1','Parafuso','F1','23')");

		NewProductActivity n = novoArtigo(m);
		final Spinner fam = n.findViewById(R.id.inputFam);
		espera(() -> fam.getAdapter() != null);

		final EditText ref = n.findViewById(R.id.inputName);
		ref.requestFocus();
		ref.setText("N1");
		n.findViewById(R.id.inputDesc).requestFocus();
		// The family and section are chosen only after the lookup of N1 is over.
		espera(() -> n.z.equals("Produto n\u00e3o existe"));
		// Position 1 is the family that is stored as F1, as the query below checks.
		fam.setSelection(1);
		final Spinner sec = n.findViewById(R.id.inputSec);
		sec.setSelection(((android.widget.ArrayAdapter<String>) sec.getAdapter()).getPosition("S1 - Loja"));
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) n.findViewById(R.id.inputDesc)).setText("Porca");
		((EditText) n.findViewById(R.id.inputPrice)).setText("0.40");
		n.findViewById(R.id.btnCreateProduct).performClick();
		// An emptied reference field marks the end of the create.
		espera(() -> ref.getText().length() == 0);
		try (ResultSet rs = TestErp.connect(LoginActivity.dbdatabase).createStatement()
				.executeQuery("SELECT ART_DCR,ART_VEN,PRC_PRC,ART_FAM,ART_IVA,ART_SEC FROM art JOIN prc ON prc.ART_REF=art.ART_REF WHERE art.ART_REF='N1'")) {
			assertTrue(rs.next());
			assertEquals("Porca", rs.getString(1));
			assertEquals(0.40, rs.getDouble(2), 0.001);
			assertEquals(0.40, rs.getDouble(3), 0.001);
			assertEquals("F1", rs.getString(4));
			// 23 is the only VAT code in iva, and the new article must be stored with it.
			assertEquals("23", rs.getString(5));
			assertEquals("S1", rs.getString(6));
		}
	}

	/** Syncs, then opens the article form from the Artigos tile's menu. */
	private static NewProductActivity novoArtigo(MainScreenActivity m) throws Exception {
		TestErp.sincroniza(m, false);
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		// The search screen's menu item opt1 opens the new-article form.
		shadowOf(s).clickMenuItem(R.id.opt1);
		return abre(s, NewProductActivity.class);
	}
}
