package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocVendaActivity;

/**
 * X1: sales and purchase documents built on the device (3bcmysql): the entity is found by its tax
 * number, and the field then shows its code (the MySQL lookups read the column as ID).
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemDocVendaTest {

	static void nif(Activity a, String nif, String codigo, String nome) throws Exception {
		Spinner tipos = a.findViewById(R.id.lista);
		ArmazemDocPassos.espera(() -> tipos.getAdapter() != null && tipos.getAdapter().getCount() > 1);
		tipos.setSelection(tipos.getAdapter().getCount() - 1);
		EditText campo = a.findViewById(R.id.inputNif);
		campo.setText(nif);
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
		assertEquals(codigo, campo.getText().toString());
		assertEquals(nome, ((EditText) a.findViewById(R.id.inputNomeEnt)).getText().toString());
	}

	@Test
	public void clienteEFornecedorPeloNif() throws Exception {
		TestErp.mysql("x1_docs");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_CON) VALUES (77, 'Mercearia Sol', '501 234 567')",
				"INSERT INTO tfo (FOR_COD, FOR_NOM, FOR_CON) VALUES (12, 'Frutas Lda', '509876543')",
				"INSERT INTO tdc (TDC_COD, TDC_DCR, TDC_MOV, TDC_STK) VALUES ('FT', 'Fatura', 'V', 'S'), ('VF', 'Fatura Fornecedor', 'C', 'E')");

		nif(Robolectric.buildActivity(ArmazemDocVendaActivity.class).setup().get(), "501234567", "77", "Mercearia Sol");
		nif(Robolectric.buildActivity(ArmazemDocCompraActivity.class).setup().get(), "509876543", "12", "Frutas Lda");
	}
}
