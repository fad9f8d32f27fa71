package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** X2: offline picking from the warehouse menu (sage): lines recorded on the device, exported as a file to the FTP server. */
@RunWith(RobolectricTestRunner.class)
public class PickingExportaTest {

	@Test
	public void pickingExportadoPorFtp() throws Exception {
		TestErp.loggedIn();
		LoginActivity.dbconnector = "sage";
		LoginActivity.dboffline = "1";
		LoginActivity.dbserver = "127.0.0.1:1";
		LoginActivity.ftphost = "127.0.0.1";
		LoginActivity.ftphost2 = "";
		LoginActivity.ftpuser = "loja";
		LoginActivity.ftppass = "segredo";

		File home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escuta = new ListenerFactory();
		escuta.setServerAddress("127.0.0.1");
		escuta.setPort(21);
		fabrica.addListener("default", escuta.createListener());
		BaseUser u = new BaseUser();
		u.setName("loja");
		u.setPassword("segredo");
		u.setHomeDirectory(home.toString());
		u.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
		fabrica.getUserManager().save(u);
		FtpServer ftp = fabrica.createServer();
		ftp.start();
		try {
			Activity menu = ArmazemDocPassos.armazem();
			Intent i = ArmazemDocPassos.tile(menu, "Pick Offline", false);
			ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class, i).setup().get();
			((EditText) p.findViewById(R.id.pikinputident)).setText("CX7");
			((EditText) p.findViewById(R.id.pikinputcode)).setText("PIK1");
			((EditText) p.findViewById(R.id.pikinputqnt)).setText("3");
			shadowOf(p).setCurrentFocus(p.findViewById(R.id.pikinputqnt)); // the field being typed in
			p.findViewById(R.id.btnInsere).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			p.findViewById(R.id.btnFinalizar).performClick();
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> home.list().length > 0);

			String[] enviados = home.list();
			assertEquals(1, enviados.length);
			assertTrue(enviados[0].startsWith("CX7_") && enviados[0].endsWith(".txt"));
			String linha = new String(Files.readAllBytes(new File(home, enviados[0]).toPath()), "UTF-8");
			assertTrue(linha, linha.startsWith(String.format("%-20s%10.2f", "PIK1", 3f)));
		} finally {
			ftp.stop();
		}
	}
}
