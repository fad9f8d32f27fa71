package com.daldadex.comgestonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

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
}
