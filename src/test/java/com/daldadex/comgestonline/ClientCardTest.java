/*
 * Opens the card of client 7 after syncing a seeded ERP. The tests check that saving writes the
 * new phone back while payment type and days stay, and that a client with an empty payment type
 * shows 0. They also check that the card's buttons and bottom menu start the dial, e-mail, pending
 * and receipts screens. The fields m and a are shared by both tests and set in the @Before method.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The client card of a synced client (Clientes → the client); save; the ways out (call, e-mail, pending, receipts).
 * The addresses' GPS positions are left out: they live in tabmor, which nothing brings to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCardTest {
	MainScreenActivity m;
	EditClientActivity a;

	@Before
	public void abreFicha() throws Exception {
		m = TestErp.entra("c2_ficha");
		// The cdp row lets the card resolve the client's postal code to Porto; client 8 leaves
		// phone, e-mail, payment and days empty.
		TestErp.sql("INSERT INTO cdp VALUES ('4000-001','Porto')", "INSERT INTO pag VALUES ('1','Pronto'),('2','30 dias')",
				"INSERT INTO cli (CLI_COD,CLI_NOM,CLI_MOR,CDP_COD,CLI_TEL,CLI_EML,CLI_PAG,CLI_BLD) VALUES (7,'Ana Lda','Rua A','4000-001','220000000','ana@x.pt','2','60'),"
						+ "(8,'Rui Lda','Rua B','4000-001','','','','')");
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		a = DocPassos.cartao(m, "7");
		espera(() -> texto(R.id.inputName).equals("Ana Lda"));
		assertEquals("Porto", texto(R.id.inputPostaldcr));
	}

	/**
	 * Reads an EditText of whichever card a currently holds, so after a is replaced it reads the
	 * new card.
	 */
	String texto(int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savingKeepsPaymentAndDaysAndAClientWithoutPaymentOpens() throws Exception {
		assertEquals("2 60", texto(R.id.inputPag) + " " + texto(R.id.inputDias));
		((EditText) a.findViewById(R.id.inputTelefone)).setText("222000111");
		// opt5 saves after a confirmation dialog; idling the main looper lets the queued write run
		// before the ERP is read.
		shadowOf(a).clickMenuItem(R.id.opt5);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// DocEncomendaTest.erp joins each row's columns with spaces and ends the row with a
		// semicolon; payment 2 and days 60 sit unchanged next to the new phone.
		assertEquals("222000111 2 60;", DocEncomendaTest.erp("SELECT CLI_TEL,CLI_PAG,CLI_BLD FROM cli WHERE CLI_COD=7"));

		// an ERP client with no payment type
		a.finish();
		a = DocPassos.cartao(m, "8");
		espera(() -> texto(R.id.inputName).equals("Rui Lda"));
		// The empty CLI_PAG shows as 0 on the card.
		assertEquals("0", texto(R.id.inputPag));
	}

	@Test
	public void callsMailsAndOpensPendingAndReceipts() {
		a.findViewById(R.id.btnTel).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The phone button starts a dial intent carrying the client's number as a tel: URI.
		assertEquals(Intent.ACTION_DIAL + " tel:220000000", i.getAction() + " " + i.getData());
		a.findViewById(R.id.btnEmail).performClick();
		// E-mail goes through a chooser, so the actual send intent is read from its EXTRA_INTENT.
		i = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ana@x.pt", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
		// Selecting a bottom menu item starts the screen directly; pending receives the client
		// code as pid and the e-mail as email.
		nav.setSelectedItemId(R.id.action_pendentes);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(PendentesporClienteActivity.class.getName() + " 7 ana@x.pt", i.getComponent().getClassName() + " " + i.getStringExtra("pid") + " " + i.getStringExtra("email"));
		nav.setSelectedItemId(R.id.action_recibos);
		assertEquals(RecebimentosporClienteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
