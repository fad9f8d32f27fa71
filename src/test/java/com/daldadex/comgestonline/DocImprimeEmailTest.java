package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sdk.bluetooth.android.BluetoothPrinter;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D3: an order on the device printed on the Bluetooth printer and e-mailed to the client through the mail server. */
@RunWith(RobolectricTestRunner.class)
public class DocImprimeEmailTest {

	@Test
	public void imprimeEEnviaAEncomenda() throws Exception {
		DatabaseHandler db = DocEncomendaTest.dados();
		db.getWritableDatabase().execSQL("UPDATE tabcli SET email='compras@silva.example' WHERE pidcli='C1'");
		LoginActivity.dbstrPrinter = "PRN1";
		LoginActivity.emailuser = "loja@[127.0.0.1]";
		LoginActivity.emailpass = "segredo";
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothPrinter.clear();

		EditDetalhesEncomendaActivity e = DocEncomendaTest.encomenda();
		EditText prc = e.findViewById(R.id.inputprc);
		TestErp.espera(() -> prc.getText().length() > 0);
		((EditText) e.findViewById(R.id.inputqnt)).setText("2");
		e.findViewById(R.id.btnInsereLinha).performClick();
		ListView linhas = e.findViewById(R.id.listlinhas);
		TestErp.espera(() -> linhas.getAdapter() != null && linhas.getAdapter().getCount() == 1);

		assertTrue(shadowOf(e).clickMenuItem(R.id.action_imprimir));
		List<BluetoothPrinter> p = BluetoothPrinter.getPrinters();
		assertEquals(1, p.size());
		assertEquals("PRN1", p.get(0).getName());
		String talao = p.get(0).getText();
		assertTrue(talao, talao.contains("Silva Lda") && talao.contains("Cliente No.: C1") && talao.contains("Nota de Encomenda:    1")
				&& talao.contains("Parafuso"));

		GreenMail correio = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
		correio.setUser("loja@[127.0.0.1]", "loja@[127.0.0.1]", "segredo");
		correio.start();
		try {
			shadowOf(e).clickMenuItem(R.id.action_email);
			assertTrue(correio.waitForIncomingEmail(10000, 1));
			MimeMessage m = correio.getReceivedMessages()[0];
			assertEquals("compras@silva.example", m.getAllRecipients()[0].toString());
			assertEquals("Encomenda Registada", m.getSubject());
			String corpo = GreenMailUtil.getBody(m);
			assertTrue(corpo, corpo.contains("Silva Lda") && corpo.contains("24.6"));
		} finally {
			correio.stop();
		}
	}
}
