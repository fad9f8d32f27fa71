package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.sdk.bluetooth.android.BluetoothPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C6: a supplier's open documents; "Imprimir" prints them, "Enviar Email" mails them, a row opens the document. */
@RunWith(RobolectricTestRunner.class)
public class SupplierPendingTest {

	@Test
	public void listsPrintsMailsAndOpensTheSupplierDocuments() throws Exception {
		TestErp.mysql("c12_pendfor");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('VF','Fatura fornecedor','C','DAD','1')",
				"INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (5,'Forn SA')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES ('VF26/9','VF26',9,5,'2026-03-01','C',80,0,'0')");
		PendentesporFornecedorActivity a = Robolectric.buildActivity(PendentesporFornecedorActivity.class, new Intent().putExtra("pid", "5")).setup().get();
		ListView lv = a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LoginActivity.dbstrPrinter = "SPRT-01";
		BluetoothPrinter.clear();
		shadowOf(a).clickMenuItem(R.id.opt2);
		assertTrue(BluetoothPrinter.getPrinters().get(0).getText().contains("VF26/9"));
		shadowOf(a).clickMenuItem(R.id.opt3);
		Intent i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("Forn SA"));

		toca(lv, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(DetalhesCompraActivity.class.getName() + " VF26/9", i.getComponent().getClassName() + " " + i.getStringExtra("num"));
	}
}
