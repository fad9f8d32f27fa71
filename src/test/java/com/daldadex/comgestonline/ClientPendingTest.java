package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.sdk.bluetooth.android.BluetoothPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C6: a client's current account (open documents, share, print, open one) and receipts. */
@RunWith(RobolectricTestRunner.class)
public class ClientPendingTest {

	@Before
	public void erp() throws Exception {
		TestErp.mysql("c12_pend");
		TestErp.loggedIn();
		LoginActivity.dbprofile = "P1";
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('FT','Fatura','V','DAD','1')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Ana Lda')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES"
						+ " ('FT26/1','FT26',1,7,'2026-01-10','V',100,40,'0'), ('FT26/2','FT26',2,7,'2026-02-10','V',50,50,'1')");
	}

	@Test
	public void listsSharesPrintsAndOpensTheOpenDocuments() throws Exception {
		PendentesporClienteActivity a = Robolectric.buildActivity(PendentesporClienteActivity.class,
				new Intent().putExtra("pid", "7").putExtra("email", "ana@x.pt")).setup().get();
		ListView lv = a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("60.00", ((Spinner) a.findViewById(R.id.inputnamepen)).getAdapter().getItem(1));

		shadowOf(a).clickMenuItem(R.id.opt3);
		Intent i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ana@x.pt", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("FT26/1"));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LoginActivity.dbstrPrinter = "SPRT-01";
		BluetoothPrinter.clear();
		shadowOf(a).clickMenuItem(R.id.opt2);
		String impresso = BluetoothPrinter.getPrinters().get(0).getText();
		assertTrue(impresso, impresso.contains("2026-01-10 FT26/1   100.00      60.00"));

		toca(lv, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(DetalhesVendaActivity.class.getName() + " FT26/1", i.getComponent().getClassName() + " " + i.getStringExtra("num"));
	}

	@Test
	public void receiptScreensShowTheOpenDocumentsAndMailTheReceipt() throws Exception {
		RecebimentosporClienteActivity r = Robolectric.buildActivity(RecebimentosporClienteActivity.class, new Intent().putExtra("pid", "7")).setup().get();
		ListView lv = r.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());

		LoginActivity.dboffline = "1";
		DatabaseHandler.getInstance(r).getWritableDatabase().execSQL("INSERT INTO tabpen (penent,pentent,pendata,pentdoc,pendoc,pentot,penpago,penpend,dbprofile)"
				+ " VALUES ('7','C','2026-01-10','FT','1','100','40','60','P1')");
		RecebimentosActivity o = Robolectric.buildActivity(RecebimentosActivity.class, new Intent().putExtra("pid", "7").putExtra("name", "Ana Lda")
				.putExtra("morada", "Rua A").putExtra("email", "ana@x.pt").putExtra("nif", "501")).setup().get();
		o.findViewById(R.id.btnEmail).performClick();
		Intent i = shadowOf(o).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ana@x.pt", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String t = i.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(t, t.contains("Ana Lda") && t.contains("NIF: 501") && t.contains("FT 1") && t.contains("60.00"));
	}
}
