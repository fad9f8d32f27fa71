package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocVendaActivity;
import com.daldadex.comgestonline.Armazem.ArmazemTestes;

/**
 * On 3bcsql (SQL Server stand-in): purchase and sales documents built on the device from the warehouse menu's
 * "Doc. Compra" and "Doc. Venda" tiles: the entity found by its tax number, an article with a
 * code shorter than the ERP's 15 characters, a line posted (the send is a T-SQL batch, see the README). On 3bcmysql
 * the warehouse menu shows neither tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemDocVendaTest {

	/** Types in the focused field and leaves it for the next one, as a user does. */
	static void escreve(Activity a, int campo, String texto, int seguinte) {
		EditText e = a.findViewById(campo);
		e.requestFocus();
		e.setText(texto);
		a.findViewById(seguinte).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On the document screen of the tile: type, tax number, article VND1 and 2 of it; returns the posted line. */
	static Map<?, ?> linha(String tile, Class<? extends Activity> ecra, String nif, String codigo, String nome) throws Exception {
		return linha(tile, ecra, nif, codigo, nome, "2", false);
	}

	/** The same, with the quantity typed as given, in units instead of boxes when unidades. */
	static Map<?, ?> linha(String tile, Class<? extends Activity> ecra, String nif, String codigo, String nome, String qnt, boolean unidades) throws Exception {
		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), tile, false);
		assertEquals(ecra.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ecra, i).setup().get();
		Spinner tipos = a.findViewById(R.id.lista);
		TestErp.espera(() -> tipos.getAdapter() != null && tipos.getAdapter().getCount() > 1);
		tipos.setSelection(tipos.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		escreve(a, R.id.inputNif, nif, R.id.inputCod);
		assertEquals(codigo + " " + nome, ((EditText) a.findViewById(R.id.inputNif)).getText() + " " + ((EditText) a.findViewById(R.id.inputNomeEnt)).getText());
		escreve(a, R.id.inputCod, "VND1", R.id.inputQnt);
		assertEquals("6", ((EditText) a.findViewById(R.id.inputCxa)).getText().toString());
		if (unidades) ((android.widget.RadioButton) a.findViewById(R.id.un)).setChecked(true);
		((EditText) a.findViewById(R.id.inputQnt)).setText(qnt);
		if (a instanceof ArmazemDocCompraActivity) ((EditText) a.findViewById(R.id.inputvref)).setText("FF 123"); // the supplier's document
		a.findViewById(R.id.btnLanca).performClick();
		ListView lv = a.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		return (Map<?, ?>) lv.getAdapter().getItem(0);
	}

	static void erp(String db) throws Exception {
		TestErp.entraSqlServer("3bcsql", db);
		ArmazemTestes.sqlsrv("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_CON) VALUES (77, 'Mercearia Sol', '501 234 567')",
				"INSERT INTO tfo (FOR_COD, FOR_NOM, FOR_CON) VALUES (12, 'Frutas Lda', '509876543')",
				"INSERT INTO tdc (TDC_COD, TDC_DCR, TDC_MOV, TDC_STK) VALUES ('FT', 'Fatura', 'V', 'S'), ('VF', 'Fatura Fornecedor', 'C', 'E')",
				"INSERT INTO iva (IVA_COD, IVA_TAX) VALUES ('2', 23)",
				"INSERT INTO art (ART_REF, ART_DCR, ART_IVA, ART_VEN, ART_PCU, ART_EMB) VALUES ('VND1', 'Azeite', '2', 4.5, 3, 6)");
	}

	@Test
	public void documentoDeCompraComCodigoCurto() throws Exception {
		erp("x1_compra");
		// 2 boxes of 6
		Map<?, ?> l = linha("Doc. Compra", ArmazemDocCompraActivity.class, "509876543", "12", "Frutas Lda");
		assertEquals("VND1 12", l.get("movref") + " " + l.get("movqnt"));
	}

	@Test
	public void documentoDeCompraEmUnidadesComVirgulaDecimal() throws Exception {
		erp("x1_compra_un");
		// 2,5 units, typed with the decimal comma
		Map<?, ?> l = linha("Doc. Compra", ArmazemDocCompraActivity.class, "509876543", "12", "Frutas Lda", "2,5", true);
		assertEquals("VND1 2.5", l.get("movref") + " " + l.get("movqnt"));
	}

	@Test
	public void documentoDeVendaComCodigoCurto() throws Exception {
		erp("x1_venda");
		Map<?, ?> l = linha("Doc. Venda", ArmazemDocVendaActivity.class, "501234567", "77", "Mercearia Sol");
		assertEquals("VND1 12", l.get("movref") + " " + l.get("movqnt"));
	}

	@Test
	public void documentoDeVendaEmUnidadesComVirgulaDecimal() throws Exception {
		erp("x1_venda_un");
		Map<?, ?> l = linha("Doc. Venda", ArmazemDocVendaActivity.class, "501234567", "77", "Mercearia Sol", "2,5", true);
		assertEquals("VND1 2.5", l.get("movref") + " " + l.get("movqnt"));
	}
}
