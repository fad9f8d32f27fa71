package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

/** The configuration screen tests the database, FTP and e-mail connections. */
@RunWith(RobolectricTestRunner.class)
public class LoginConnectionTest {

	/** Clicks the button and gives the text of the message the screen shows then (waits for background tasks). */
	static String clica(LoginActivity a, int botao) throws InterruptedException {
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(botao).performClick();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != antes && !(d instanceof ProgressDialog)) return shadowOf(d).getMessage().toString();
			Thread.sleep(50);
		}
		return null;
	}

	static void texto(LoginActivity a, int id, String valor) {
		((TextView) a.findViewById(id)).setText(valor);
	}

	@Test
	public void databaseFtpAndEmailTests() throws Exception {
		TestErp.entra("login_l5");
		// the user reopens the app and unlocks the configuration
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		LoginOnlineTest.configura(a);
		a.findViewById(R.id.btnprevenda).performClick();

		assertEquals("Conexão efetuada com Sucesso.", clica(a, R.id.testbd));
		texto(a, R.id.dbpass, "errada");
		assertNotEquals("Conexão efetuada com Sucesso.", clica(a, R.id.testbd));

		// the app tests FTP on port 21 (AppStatus.isFtpAvailable fixes it)
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escuta = new ListenerFactory();
		escuta.setServerAddress("127.0.0.1");
		escuta.setPort(21);
		fabrica.addListener("default", escuta.createListener());
		BaseUser u = new BaseUser();
		u.setName("loja");
		u.setPassword("segredo");
		u.setHomeDirectory(Files.createTempDirectory("ftp").toString());
		fabrica.getUserManager().save(u);
		FtpServer ftp = fabrica.createServer();
		ftp.start();
		try {
			texto(a, R.id.ftphost, "127.0.0.1");
			texto(a, R.id.ftpuser, "loja");
			texto(a, R.id.ftppass, "segredo");
			assertTrue(clica(a, R.id.testftp).startsWith("Ligação ao FTP com sucesso"));
			texto(a, R.id.ftppass, "errada");
			assertTrue(clica(a, R.id.testftp).startsWith("Erro ao ligar ao FTP"));
		} finally {
			ftp.stop();
		}

		// the app sends on port 587 (GMailSenderV3 fixes it) to the server of the account's domain, here a literal
		// address; the test button sends with the account as typed
		GreenMail correio = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
		correio.setUser("loja@127.0.0.1", "loja@127.0.0.1", "segredo");
		correio.start();
		try {
			texto(a, R.id.emailuser, "loja@127.0.0.1");
			texto(a, R.id.emailpass, "segredo");
			texto(a, R.id.emailnot, "avisos@empresa.example");
			assertEquals("Email enviado com sucesso.", clica(a, R.id.testmail2));
			assertEquals(1, correio.getReceivedMessages().length);
			assertEquals("avisos@empresa.example", correio.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			correio.stop();
		}
	}
}
