package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A receipt on a network (Woosim / ESC-POS) printer: a client's statement, from the client card's Pendentes. */
@RunWith(RobolectricTestRunner.class)
public class PrintRecibosTest {

	/** Listens on a local port and keeps what arrives. */
	static class Impressora extends Thread {
		final ServerSocket ss;
		final ByteArrayOutputStream recebido = new ByteArrayOutputStream();

		Impressora() throws Exception {
			ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			start();
		}

		public void run() {
			while (!ss.isClosed())
				try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
					byte[] b = new byte[1024];
					for (int n; (n = in.read(b)) > 0; ) synchronized (recebido) { recebido.write(b, 0, n); }
				} catch (Exception e) {
				}
		}

		String texto() throws Exception {
			synchronized (recebido) { return recebido.toString("ISO-8859-1"); }
		}
	}

	@Test
	public void statementPrintsOnTheNetworkReceiptPrinter() throws Exception {
		TestErp.entra("r2_recibos");
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_DAD,TDC_ACM) VALUES ('FT','Fatura','V','DAD','1')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Ana Lda')",
				"INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_MOV,DAD_TOT,DAD_PGO,DAD_PDO) VALUES ('FT26/1','FT26',1,7,'2026-01-10','V',100,40,'0')");
		// the user reopens the app and gives the receipt printer's address on the login screen
		Impressora prn = new Impressora();
		TestErp.reinicia();
		LoginActivity l = LoginOnlineTest.abre();
		assertTrue(l.findViewById(R.id.dbstrPrinter).isShown());
		((TextView) l.findViewById(R.id.dbstrPrinter)).setText("127.0.0.1:" + prn.ss.getLocalPort());
		l.findViewById(R.id.btnLogin).performClick();
		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class, LoginOnlineTest.espera(l, 300)).setup().get();
		TestErp.sincroniza(m, false);

		// Clientes -> the client -> Pendentes -> Imprimir
		tile(m, "Clientes");
		AllClientsActivity c = abre(m, AllClientsActivity.class);
		ListView clientes = c.findViewById(R.id.list);
		toca(clientes, linha(clientes, R.id.name, "Ana Lda"));
		EditClientActivity ficha = abre(c, EditClientActivity.class);
		ficha.findViewById(R.id.btnPendentes).performClick();
		PendentesporClienteActivity a = abre(ficha, PendentesporClienteActivity.class);
		ListView lv = a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(a).clickMenuItem(R.id.opt2);
		for (int i = 0; i < 100 && !prn.texto().contains("A Gerencia"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		prn.ss.close();
		String t = prn.texto();
		assertTrue(t, t.startsWith("\u001b@\u001bt*\u001bE\u0000"));
		assertTrue(t, t.contains("Empresa Teste\n") && t.contains("Exmo.(s) Cliente\n")
				&& t.contains("2026-01-10 FT FT26/1 100.00   60.00") && t.contains("Total em Debito:   60.00") && t.contains("Cumprimentos,\nA Gerencia"));
	}
}
