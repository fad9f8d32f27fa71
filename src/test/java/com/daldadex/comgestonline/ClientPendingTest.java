/*
 * Checks a client's current-account screens against seeded ERP invoices. The open documents of
 * client 7 are reached from the card, shared by e-mail, printed to a Bluetooth printer and opened
 * to their lines. The receipts screens of the 3bcmysql and 3bcsql connectors are checked too. The
 * last test checks that closing the screen mid-load dismisses its progress dialog. The erp helper
 * seeds and syncs the data the first two tests share.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sdk.bluetooth.android.BluetoothPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A client's current account from the client card (open documents, share, print, open one) and receipts. */
@RunWith(RobolectricTestRunner.class)
public class ClientPendingTest {

	/** Login, ERP client 7 with two open invoices, a paid one, another client's, then Sincronização Total. */
	static MainScreenActivity erp(String db) throws Exception {
		MainScreenActivity m = TestErp.entra(db);
		// Only FT26/1 (total 100, 40 paid) and FT26/3 (total 30, nothing paid) are open for client
		// 7. FT26/2 is fully paid (50 of 50, DAD_PDO 1), and FT26/4 belongs to client 8. Only
		// FT26/1 has a line.
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('FT','Fatura','V','DAD','1')",
				"INSERT INTO cli (CLI_COD,CLI_NOM,CLI_EML) VALUES (7,'Ana Lda','ana@x.pt'),(8,'Outro','')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES"
						+ " ('FT26/1','FT26',1,7,'2026-01-10','V',100,40,'0'), ('FT26/2','FT26',2,7,'2026-02-10','V',50,50,'1'),"
						+ " ('FT26/3','FT26',3,7,'2026-03-10','V',30,0,'0'), ('FT26/4','FT26',4,8,'2026-03-11','V',9,0,'0')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_ENT,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_TOT) VALUES"
						+ " ('1','FT26/1','FT26',1,7,'2026-01-10','A1','Parafuso',10,100)");
		TestErp.sincroniza(m, false);
		return m;
	}

	/**
	 * Selects a bottom menu item on the card, which starts the matching screen.
	 */
	static void menu(EditClientActivity c, int item) {
		((BottomNavigationView) c.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
	}

	@Test
	public void statementOfTheOpenDocumentsIsSharedPrintedAndOpened() throws Exception {
		EditClientActivity c = DocPassos.cartao(erp("c6_pend"), "7");
		menu(c, R.id.action_pendentes);
		PendentesporClienteActivity a = abre(c, PendentesporClienteActivity.class);
		ListView lv = a.findViewById(R.id.list);
		// Two open documents, with a pending total of 60 + 30 = 90.00.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Pendente: 90.00", ((Spinner) a.findViewById(R.id.inputnamepen)).getAdapter().getItem(0));

		// "Enviar Email": the statement shared to the client's address
		shadowOf(a).clickMenuItem(R.id.opt3);
		Intent i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ana@x.pt", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String t = i.getStringExtra(Intent.EXTRA_TEXT);
		// Each open document is a row of date, type, number, total, paid and pending; FT26/1 gives
		// 100.00, 40.00 and 60.00.
		assertTrue(t, t.contains("\n\nAna Lda\n") && t.matches("(?s).*2026-01-10 +FT \\S+ +100\\.00 +40\\.00 +60\\.00\n2026-03-10 .* 30\\.00\n.*")
				&& t.contains("Total em Debito:   90.00"));

		// Printing needs Bluetooth enabled and a printer name; the printer list is cleared so
		// get(0) reads the text of this print.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LoginActivity.dbstrPrinter = "SPRT-01";
		BluetoothPrinter.clear();
		shadowOf(a).clickMenuItem(R.id.opt2);
		t = BluetoothPrinter.getPrinters().get(0).getText();
		// The printed row has no paid column, leaving total 100.00 and pending 60.00.
		assertTrue(t, t.contains("Ana Lda") && t.matches("(?s).*2026-01-10 FT \\S+ 100\\.00 +60\\.00\n.*") && t.contains("Total em Debito:   90.00"));

		// a row opens the document with its lines
		toca(lv, 0);
		// The tapped row is FT26/1, whose single line Parafuso and total 100.00 show in the detail
		// screen.
		DetalhesVendaActivity d = abre(a, DetalhesVendaActivity.class);
		ListView dl = d.findViewById(R.id.list);
		espera(() -> dl.getAdapter() != null);
		assertEquals(0, linha(dl, R.id.dcr, "Parafuso"));
		assertEquals("100.00", ((TextView) d.findViewById(R.id.tot)).getText().toString());
	}

	/** A 3bcmysql user's receipts (RecebimentosporClienteActivity): the client's open documents on the ERP. */
	@Test
	public void receiptsListTheClientsOpenDocuments() throws Exception {
		EditClientActivity c = DocPassos.cartao(erp("c6_rec"), "7");
		menu(c, R.id.action_recibos);
		RecebimentosporClienteActivity r = abre(c, RecebimentosporClienteActivity.class);
		ListView lv = r.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		Spinner total = r.findViewById(R.id.inputnamepen);
		// The spinner holds the client name and then the pending total, 90.00 as in the first
		// test.
		assertEquals("Ana Lda 90.00", total.getAdapter().getItem(0) + " " + total.getAdapter().getItem(1));
	}

	/** A 3bcsql user's receipt (RecebimentosActivity): the synced open documents, e-mailed with the card's data. */
	@Test
	public void receiptOfA3bcsqlUserIsMailedWithTheOpenDocuments() throws Exception {
		// Logs in through the 3bcsql connector and seeds its own database with one invoice of 100,
		// 40 of it paid.
		MainScreenActivity m = TestErp.entraSqlServer("3bcsql", "c6_recibo");
		com.daldadex.comgestonline.Armazem.ArmazemTestes.sqlsrv(
				"INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('FT','Fatura','V','DAD','1')",
				"INSERT INTO cli (CLI_COD,CLI_NOM,CLI_MOR,CLI_CON,CLI_EML,CLI_PAG) VALUES (7,'Ana Lda','Rua A','501','ana@x.pt','1')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES"
						+ " ('FT26/1','FT26',1,7,'2026-01-10','V',100,40,'0')");
		TestErp.sincroniza(m, false);
		EditClientActivity c = DocPassos.cartao(m, "7");
		menu(c, R.id.action_recibos);
		RecebimentosActivity r = abre(c, RecebimentosActivity.class);
		ListView lv = r.findViewById(R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		r.findViewById(R.id.btnEmail).performClick();
		Intent i = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ana@x.pt", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String t = i.getStringExtra(Intent.EXTRA_TEXT);
		// The receipt starts with the card's name, its CLI_MOR line and the NIF from CLI_CON, and
		// its debit total is 100 - 40 = 60.00.
		assertTrue(t, t.startsWith("Recibo\n\nAna Lda\nRua A\nNIF: 501") && t.matches("(?s).*2026-01-10 +FT \\S+ +100\\.00 +40\\.00 +60\\.00\n.*")
				&& t.contains("Total em Debito:   60.00"));
	}

	/** The client's open documents closed while they still load from the ERP (the device rotated): their progress dialog goes with the screen. */
	@Test
	public void fechadoAMeioDaCargaFechaODialogo() throws Exception {
		// There is no login here: the static LoginActivity fields are set directly to an online
		// 3bcmysql connection, so the screen starts its ERP load.
		TestErp.inicio();
		LoginActivity.dboffline = "0";
		LoginActivity.dbconnector = "3bcmysql";
		LoginActivity.dbserver = TestErp.SERVER;
		ShadowPausedAsyncTask.overrideExecutor(tarefa -> {}); // the load is still running
		ActivityController<PendentesporClienteActivity> c = Robolectric.buildActivity(PendentesporClienteActivity.class,
				new Intent().putExtra("pid", "7").putExtra("email", "")).setup();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The overridden executor never runs the load, so only the destroy can have closed the
		// dialog.
		c.pause().stop().destroy();
		assertFalse(d.isShowing());
	}
}
