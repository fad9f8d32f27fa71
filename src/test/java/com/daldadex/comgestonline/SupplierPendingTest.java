/*
 * Seeds supplier 5 with two purchase documents: VF26/9, whose total is 80 and paid 20, stays open,
 * and VF26/8 is paid in full. It syncs, reaches the card through SupplierCardTest.ficha and opens
 * its pending list. The test checks the balance, the Bluetooth print, the text of the e-mail and
 * the detail of the open document.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sdk.bluetooth.android.BluetoothPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A supplier's open documents from the supplier card (synced to the device); print, e-mail, open one. */
@RunWith(RobolectricTestRunner.class)
public class SupplierPendingTest {

	@Test
	public void statementOfTheSupplierIsPrintedMailedAndOpened() throws Exception {
		MainScreenActivity m = TestErp.entra("c6_pendfor");
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('VF','Fatura fornecedor','C','DAD','1')",
				"INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (5,'Forn SA')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES"
						+ " ('VF26/9','VF26',9,5,'2026-03-01','C',80,20,'0'), ('VF26/8','VF26',8,5,'2026-02-01','C',70,70,'1')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_TOT) VALUES"
						+ " ('1','VF26/9','VF26',9,'C',5,'2026-03-01','A1','Parafuso',10,80)");
		TestErp.sincroniza(m, false);
		EditFornecedorActivity f = SupplierCardTest.ficha(m, "Forn SA");
		f.findViewById(R.id.btnPendentes).performClick();
		PendentesporFornecedorActivity a = abre(f, PendentesporFornecedorActivity.class);
		ListView lv = a.findViewById(R.id.list);
		// VF26/8 (70 paid of 70, DAD_PDO '1') is left out, so only one row shows.
		assertEquals(1, lv.getAdapter().getCount());
		// 80 total minus 20 paid gives 60.00.
		assertEquals("Pendente: 60.00", ((Spinner) a.findViewById(R.id.inputnamepen)).getAdapter().getItem(0));

		// Printing needs Bluetooth on and a printer name; clearing first makes get(0) this print.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LoginActivity.dbstrPrinter = "SPRT-01";
		BluetoothPrinter.clear();
		shadowOf(a).clickMenuItem(R.id.opt2);
		String t = BluetoothPrinter.getPrinters().get(0).getText();
		// A printed line holds date, type, number, total and pending; the e-mail line also shows
		// the 20.00 paid.
		assertTrue(t, t.contains("Forn SA\n") && t.matches("(?s).*2026-03-01 VF \\S+ 80\\.00 +60\\.00\n.*") && t.contains("Total em Debito:   60.00"));
		shadowOf(a).clickMenuItem(R.id.opt3);
		// The menu starts a chooser, so the message is read from the intent inside it.
		t = shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(t, t.startsWith("Forn SA\n") && t.matches("(?s).*2026-03-01 +VF \\S+ +80\\.00 +20\\.00 +60\\.00\n.*") && t.contains("Total em Debito:   60.00"));

		// a row opens the document with its lines
		toca(lv, 0);
		DetalhesCompraActivity d = abre(a, DetalhesCompraActivity.class);
		ListView dl = d.findViewById(R.id.list);
		espera(() -> dl.getAdapter() != null);
		assertEquals(0, linha(dl, R.id.dcr, "Parafuso"));
		// The header total matches DAD_TOT of VF26/9.
		assertEquals("80.00", ((TextView) d.findViewById(R.id.tot)).getText().toString());
	}
}
