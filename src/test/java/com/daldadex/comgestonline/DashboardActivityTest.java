/*
 * Seeds sales and purchases in two years, then checks the dashboard's year list, its monthly sales
 * without and with VAT, the sales-against-purchases comparison and the twelve-month chart. Each
 * click replaces the list adapter, so each step saves the old adapter and waits in linhas for a
 * new one.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dashboard of monthly sales and purchases per year, and its chart. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	@Test
	public void a9VendasEComprasDoAnoComIvaEGrafico() throws Exception {
		// Only 2024 and 2025 occur; March 2025 sells 100 + 50 without VAT (123 + 61.5 with it),
		// July 2025 buys 200 (246 with VAT).
		MainScreenActivity m = AnalisesActivityTest.entra("a9_dashboard", "INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_DAT,DAD_LOJ,DAD_MOV,DAD_TOT,DAD_TTI) VALUES "
				+ "('FT1','FT',1,'2025-03-10',1,'V',123,100),('FT2','FT',2,'2025-03-20',1,'V',61.5,50),"
				+ "('FC1','FC',1,'2025-07-01',1,'C',246,200),('FT3','FT',3,'2024-05-01',1,'V',10,8)");
		DashboardActivity a = AnalisesActivityTest.abre(m, "Dashboard", DashboardActivity.class);
		Spinner anos = a.findViewById(R.id.spinano);
		TestErp.espera(() -> anos.getAdapter() != null);
		// The latest year comes first and is selected; the 2024 sale adds the second entry.
		assertEquals("2025", anos.getSelectedItem().toString());
		assertEquals(2, anos.getAdapter().getCount());
		CheckBox iva = a.findViewById(R.id.chkiva);
		assertFalse(iva.isChecked()); // the login's "IVA no dashboard" left unticked

		// monthly sales of 2025, without VAT, then with VAT ticked
		a.findViewById(R.id.chkmensal).performClick();
		a.findViewById(R.id.btnVendas).performClick();
		List<Map<String, String>> l = linhas(a, null);
		// All 2025 sales fall in March, so one row: 100 + 50 gives 150.0.
		assertEquals(1, l.size());
		assertEquals("2025-03", l.get(0).get("DAD_DAT"));
		assertEquals("150.0", ((TextView) a.findViewById(R.id.tt3)).getText().toString());
		iva.performClick();
		ListAdapter antes = a.getListAdapter();
		a.findViewById(R.id.btnVendas).performClick();
		linhas(a, antes);
		// With VAT the total comes from DAD_TOT instead: 123 + 61.5 = 184.5.
		assertEquals("184.5", ((TextView) a.findViewById(R.id.tt3)).getText().toString());

		antes = a.getListAdapter();
		a.findViewById(R.id.btnCompara).performClick();
		linhas(a, antes);
		assertEquals("184.5", ((TextView) a.findViewById(R.id.tt3)).getText().toString());
		// The comparison keeps the sales total and shows the year's purchases with VAT in tt2.
		assertEquals("246.0", ((TextView) a.findViewById(R.id.tt2)).getText().toString());

		// chart of the year: twelve months, sales as bars, purchases as a line
		antes = a.getListAdapter();
		shadowOf(a).clickMenuItem(R.id.action_Mixed);
		l = linhas(a, antes);
		assertEquals(12, l.size());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DashboardActivityChart.class.getName(), i.getComponent().getClassName());
		assertEquals("Mixed", i.getStringExtra("Tipo"));
		DashboardActivityChart c = Robolectric.buildActivity(DashboardActivityChart.class, i).setup().get();
		assertEquals(12, c.grafico.barras.size());
		for (int k = 0; k < 12; k++) {
			assertEquals(Float.parseFloat(l.get(k).get("DAD_TOT")), c.grafico.barras.get(k).getVal(), 0.001);
			assertEquals(Float.parseFloat(l.get(k).get("DAD_TOT2")), c.grafico.linha.get(k).getVal(), 0.001);
			// Each month k has its bar at index k, with the list's DAD_TOT as the bar and DAD_TOT2
			// as the line.
			assertEquals(k, c.grafico.barras.get(k).getXIndex());
		}
		assertTrue(l.toString().contains("DAD_TOT=184.50") && l.toString().contains("DAD_TOT2=246.00"));
		// Laying out and drawing onto a 480 × 320 bitmap only checks that rendering throws
		// nothing.
		c.grafico.layout(0, 0, 480, 320);
		c.grafico.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
	}

	static List<Map<String, String>> linhas(DashboardActivity a, ListAdapter antes) throws InterruptedException {
		ListView lv = a.getListView();
		// Waiting for an adapter other than antes keeps the read from returning the rows shown
		// before the click.
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter() != antes);
		return AnalisesActivityTest.linhas(a, antes);
	}
}
