package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocVendaActivity;

import stubs.webapi.WebApiServer;

/**
 * X1: sales and purchase documents built on the device (3bcmysql): the entity is found by its tax
 * number (the field then shows its code), the article by its code, and the sales document is posted to
 * the REST API, which writes it into the ERP.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemDocVendaTest {

	static void nif(Activity a, String nif, String codigo, String nome) throws Exception {
		Spinner tipos = a.findViewById(R.id.lista);
		TestErp.espera(() -> tipos.getAdapter() != null && tipos.getAdapter().getCount() > 1);
		tipos.setSelection(tipos.getAdapter().getCount() - 1);
		EditText campo = a.findViewById(R.id.inputNif);
		campo.setText(nif);
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
		assertEquals(codigo, campo.getText().toString());
		assertEquals(nome, ((EditText) a.findViewById(R.id.inputNomeEnt)).getText().toString());
	}

	@Test
	public void documentosPeloNifEVendaEnviada() throws Exception {
		TestErp.mysql("x1_docs");
		TestErp.loggedIn();
		com.daldadex.comgestonline.Armazem.ArmazemActivity.multiarmazem = "0";
		com.daldadex.comgestonline.Armazem.ArmazemActivity.compracentralizada = "0";
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_CON) VALUES (77, 'Mercearia Sol', '501 234 567')",
				"INSERT INTO tfo (FOR_COD, FOR_NOM, FOR_CON) VALUES (12, 'Frutas Lda', '509876543')",
				"INSERT INTO tdc (TDC_COD, TDC_DCR, TDC_MOV, TDC_STK) VALUES ('FT', 'Fatura', 'V', 'S'), ('VF', 'Fatura Fornecedor', 'C', 'E')",
				"INSERT INTO iva (IVA_COD, IVA_TAX) VALUES ('2', 23)",
				"INSERT INTO art (ART_REF, ART_DCR, ART_IVA, ART_VEN, ART_EMB) VALUES ('VND1', 'Azeite', '2', 4.5, 6)",
				"INSERT INTO exs (ART_REF, ART_LOJ, ART_QNT) VALUES ('VND1', 1, 10)",
				"INSERT INTO loj (LOJ_COD, LOJ_DCR) VALUES (1, 'Central')");
		WebApiServer api = new WebApiServer("jdbc:mysql://" + TestErp.SERVER + "/x1_docs?user=sa&password=sa", WebApiServer.STORE_PADRAO);
		LoginActivity.dbapi = "http://127.0.0.1:" + api.start(0);
		try {
			nif(Robolectric.buildActivity(ArmazemDocCompraActivity.class).setup().get(), "509876543", "12", "Frutas Lda");

			ArmazemDocVendaActivity v = Robolectric.buildActivity(ArmazemDocVendaActivity.class).setup().get();
			nif(v, "501234567", "77", "Mercearia Sol");
			EditText cod = v.findViewById(R.id.inputCod);
			cod.setText("VND1");
			cod.getOnFocusChangeListener().onFocusChange(cod, false);
			assertEquals("6", ((EditText) v.findViewById(R.id.inputCxa)).getText().toString());
			((EditText) v.findViewById(R.id.inputQnt)).setText("2");
			v.findViewById(R.id.btnLanca).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			v.findViewById(R.id.enviar).performClick();
			AlertDialog armazens = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			armazens.getListView().performItemClick(null, 0, 0);
			armazens.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> linhas() > 0);
			try (Connection c = TestErp.connect("x1_docs");
					ResultSet rs = c.createStatement().executeQuery("SELECT DAD_TDC, DAD_ENT, ART_REF, LIN_QNT FROM dad JOIN lin ON LIN_DAD=DAD_CHV")) {
				assertTrue(rs.next());
				assertEquals("FT", rs.getString(1).substring(0, 2));
				assertEquals(77, rs.getInt(2));
				assertEquals("VND1", rs.getString(3));
				assertEquals(2, rs.getInt(4));
			}
		} finally {
			api.stop();
		}
	}

	static int linhas() {
		try (Connection c = TestErp.connect("x1_docs"); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM lin")) {
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			return -1;
		}
	}
}
