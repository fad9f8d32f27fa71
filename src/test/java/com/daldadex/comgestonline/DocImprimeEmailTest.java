package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order made on the device printed on the Bluetooth printer and e-mailed to the client through the mail server. */
@RunWith(RobolectricTestRunner.class)
public class DocImprimeEmailTest {

	@Test
	public void imprimeEEnviaAEncomenda() throws Exception {
		// the settings: printer PRN1, the shop's mail account on this machine (the sender takes the server from the address)
		MainScreenActivity m = TestErp.entra("d3_imprime", a -> {
			DocPassos.series(a);
			((TextView) a.findViewById(R.id.dbstrPrinter)).setText("PRN1");
			((TextView) a.findViewById(R.id.emailuser)).setText("loja@127.0.0.1");
			((TextView) a.findViewById(R.id.emailpass)).setText("segredo");
		});
		DocPassos.erp();
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothPrinter.clear();

		EditClientActivity c = DocPassos.cartao(m, "1");
		shadowOf(c).clickMenuItem(R.id.opt2);
		EditDetalhesEncomendaActivity e = ProductPassos.abre(c, EditDetalhesEncomendaActivity.class);
		DocPassos.linha(e, "A1", "2", "0");

		assertTrue(shadowOf(e).clickMenuItem(R.id.action_imprimir));
		List<BluetoothPrinter> p = BluetoothPrinter.getPrinters();
		assertEquals(1, p.size());
		assertEquals("PRN1", p.get(0).getName());
		String talao = p.get(0).getText();
		assertTrue(talao, talao.contains("Silva Lda") && talao.contains("Cliente No.: 1") && talao.contains("Nota de Encomenda:    1")
				&& talao.contains("Parafuso"));

		// GMailSenderV3 (the app's code) sends on port 587, so the mail server listens there
		GreenMail correio = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
		correio.setUser("loja@127.0.0.1", "loja@127.0.0.1", "segredo");
		correio.start();
		try {
			shadowOf(e).clickMenuItem(R.id.action_email);
			assertTrue(correio.waitForIncomingEmail(10000, 1));
			MimeMessage msg = correio.getReceivedMessages()[0];
			assertEquals("compras@silva.example", msg.getAllRecipients()[0].toString());
			assertEquals("Encomenda Registada", msg.getSubject());
			String corpo = GreenMailUtil.getBody(msg);
			assertTrue(corpo, corpo.contains("Silva Lda") && corpo.contains("22.14"));
		} finally {
			correio.stop();
		}
	}
}
