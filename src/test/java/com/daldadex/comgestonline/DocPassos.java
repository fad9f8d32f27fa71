package com.daldadex.comgestonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

import org.robolectric.Robolectric;

/** Steps shared by the sales document tests (D jobs). */
public class DocPassos {

	/** The value under key of row i of the list. */
	@SuppressWarnings("unchecked")
	public static String celula(ListView lv, int i, String key) {
		return ((HashMap<String, String>) lv.getAdapter().getItem(i)).get(key);
	}

	/** Taps row i of the list, as a user does, and returns the Intent that the screen started. */
	public static Intent toca(Activity a, ListView lv, int i) {
		ListAdapter ad = lv.getAdapter();
		View row = ad.getView(i, null, lv);
		lv.performItemClick(row, i, ad.getItemId(i));
		return shadowOf(a).getNextStartedActivity();
	}

	/** A tap in field v: it takes the focus (Robolectric's activity reports as focused only the view a test names). */
	public static void foca(Activity a, View v) {
		v.requestFocus();
		shadowOf(a).setCurrentFocus(v);
	}

	/** The ERP rows of a sales (V) or purchase (C) document with one line, dated today. */
	public static void documento(String chave, String tdc, int num, String mov, int ent, String ref, String dcr, String qnt, String prc, String tot)
			throws Exception {
		TestErp.sql("INSERT INTO dad (DAD_CHV, DAD_TDC, DAD_NUM, DAD_ENT, DAD_DAT, DAD_MOV, DAD_TOT) VALUES ('" + chave + "','" + tdc + "',"
				+ num + "," + ent + ",CURDATE(),'" + mov + "'," + tot + ")",
				"INSERT INTO lin (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_LIN, LIN_MOV, LIN_ENT, LIN_DAT, ART_REF, LIN_DCR, LIN_QNT, LIN_PRC, LIN_TOT)"
						+ " VALUES ('" + chave + "/1','" + chave + "','" + tdc + "'," + num + ",1,'" + mov + "'," + ent + ",CURDATE(),'" + ref + "','"
						+ dcr + "'," + qnt + "," + prc + "," + tot + ")");
	}

	/** The configuration a seller types for documents on the device (after Parâmetros): order series EN00, quote series OR00. */
	public static void series(LoginActivity a) {
		a.findViewById(R.id.btnprevenda).performClick();
		((android.widget.TextView) a.findViewById(R.id.dbserie)).setText("EN00");
		((android.widget.TextView) a.findViewById(R.id.dbcodorc)).setText("OR00");
	}

	/**
	 * After TestErp.entra(db, DocPassos::series): the ERP's order (EN) and quote (OR) types, client 1 (salesman 7, price
	 * line 1), articles A1 and A2 of family F1 (sold by the unit) at 23% VAT with price lines 1 and 2.
	 */
	public static void erp() throws Exception {
		TestErp.sql("UPDATE tdc SET TDC_DAD='ENC' WHERE TDC_COD='EN'", "INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_DAD) VALUES ('OR','Orcamento','ENC')",
				"INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')", "INSERT INTO iva (IVA_COD,IVA_TAX) VALUES ('23',23)",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_IVA,ART_VEN,ART_CST,ART_QNT,ART_EMB) VALUES ('A1','Parafuso','F1','23',12.3,5,10,1),"
						+ "('A2','Porca','F1','23',2.46,1,7,1)",
				"INSERT INTO prc (ART_REF,PRC_LIN,PRC_PRC) VALUES ('A1',1,11.07),('A1',2,9.84),('A2',1,1.23),('A2',2,1.11)",
				"INSERT INTO cli (CLI_COD,CLI_NOM,CLI_VEN,CLI_PRC,CLI_EML) VALUES (1,'Silva Lda',7,'1','compras@silva.example')");
	}

	/** In an order or quote editor: picks the article in the article list, types quantity and discount, Inserir. */
	public static void linha(Activity e, String artigo, String qnt, String dsc) throws Exception {
		android.widget.Spinner art = e.findViewById(R.id.inputartigos);
		android.widget.EditText ref = e.findViewById(R.id.inputpid);
		TestErp.espera(() -> art.getAdapter() != null && art.getAdapter().getCount() > 0);
		for (int i = 0; i < art.getAdapter().getCount(); i++)
			if (art.getAdapter().getItem(i).toString().equals(artigo)) {
				art.setSelection(i);
				TestErp.espera(() -> ref.getText().toString().equals(artigo));
				((android.widget.EditText) e.findViewById(R.id.inputqnt)).setText(qnt);
				((android.widget.EditText) e.findViewById(R.id.inputdsc)).setText(dsc);
				e.findViewById(R.id.btnInsereLinha).performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no article " + artigo);
	}

	/** Main menu → Clientes → the client's row → client card. */
	public static EditClientActivity cartao(MainScreenActivity m, String cliente) throws Exception {
		ProductPassos.tile(m, "Clientes");
		AllClientsActivity c = ProductPassos.abre(m, AllClientsActivity.class);
		ListView lv = c.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && ProductPassos.linha(lv, R.id.pid, cliente) >= 0);
		Intent i = toca(c, lv, ProductPassos.linha(lv, R.id.pid, cliente));
		return Robolectric.buildActivity(EditClientActivity.class, i).setup().get();
	}
}
