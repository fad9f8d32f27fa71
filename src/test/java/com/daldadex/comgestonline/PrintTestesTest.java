/*
 * Opens the maintenance screen from the main menu and runs its printer tests. The Zebra test label
 * goes over a socket to a local listener on port 9100, whose bytes are checked for ZPL fields. The
 * Xprinter screens are bound to a PosprinterService instance that records each command it is sent.
 * Before each button press the test notes how many commands have been recorded, so it checks only
 * the commands that press produced. The picture test feeds back a generated PNG as the picker's
 * result.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.abre;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.daldadex.comgestonline.xprinterutils.activity.TscActivity;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import net.posprinter.service.PosprinterService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The printer tests of the maintenance screen: Zebra test label; Xprinter self test, text, barcode label and picture. */
@RunWith(RobolectricTestRunner.class)
public class PrintTestesTest {

	/** What the Xprinter received from command n on, lines joined by "|". */
	static String enviado(int n) throws Exception {
		StringBuilder s = new StringBuilder();
		// Decodes each recorded command as ISO-8859-15, which has a single byte for the euro sign
		// used in the barcode label's footer.
		for (byte[] b : PosprinterService.getSent().subList(n, PosprinterService.getSent().size())) s.append(new String(b, "ISO-8859-15"));
		// For example "SELFTEST\r\nPRINT 1\r\n" becomes "SELFTEST|PRINT 1|".
		return s.toString().replace("\r\n", "|");
	}

	@Test
	public void maintenanceScreenPrintsTheTestLabels() throws Exception {
		MainScreenActivity m = TestErp.entra("r1_testes");
		shadowOf(m).clickMenuItem(R.id.action_main_manutencao);
		Sql_login s = abre(m, Sql_login.class);

		// the Zebra printer listens on port 9100: PrintingActivity fixes it
		ByteArrayOutputStream zpl = new ByteArrayOutputStream();
		// The listener binds loopback port 9100 with a backlog of one, and try-with-resources
		// closes it once the test click is done; the port must be free on the machine running the
		// test.
		try (ServerSocket zebra = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket c = zebra.accept(); InputStream in = c.getInputStream()) {
					// Copies until the printer side closes the connection; errors are dropped so
					// that a failure shows up in the assertion on the received text.
					in.transferTo(zpl);
				} catch (Exception e) {
				}
			});
			t.start();
			s.findViewById(R.id.btnprinter).performClick();
			PrintingActivity z = abre(s, PrintingActivity.class);
			((EditText) z.findViewById(R.id.inputIP)).setText("127.0.0.1");
			z.findViewById(R.id.btnTeste).performClick();
			// Waits at most 5 seconds for the whole label before the server socket is closed.
			t.join(5000);
		}
		assertTrue(zpl.toString(), zpl.toString().contains("^FDEmpresa Teste^FS") && zpl.toString().contains("^FDTeste de impressao^FS"));

		// Empties the command record so that index 0 holds this test's first command.
		PosprinterService.clear();
		// Makes bindService for PosprinterService hand back the binder of a new instance, so the
		// Xprinter activities send their commands to the recording service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PosprinterService.class), new PosprinterService().onBind(null));
		s.findViewById(R.id.btnprinter2).performClick();
		XprintActivity x = abre(s, XprintActivity.class);
		((EditText) x.findViewById(R.id.inputIP)).setText("127.0.0.1");
		x.findViewById(R.id.btnLigar).performClick();
		TscActivity tsc = abre(x, TscActivity.class);
		tsc.findViewById(R.id.test).performClick();
		assertEquals("SELFTEST|PRINT 1|", enviado(0));
		int n = PosprinterService.getSent().size();
		tsc.findViewById(R.id.tsctext).performClick();
		assertEquals("SIZE 480 dot,240 dot|CLS|TEXT 10,10,\"1\",0,2,2,\"123456\"|PRINT 1|", enviado(n));

		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		n = PosprinterService.getSent().size();
		tsc.findViewById(R.id.tscpic).performClick();
		// The picture button starts a picker; receiving that same Intent back with RESULT_OK and
		// the PNG's file Uri acts as the user's choice.
		shadowOf(tsc).receiveResult(shadowOf(tsc).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		String pic = enviado(n);
		// Only the start and end are compared, since the BITMAP arguments carry the image data.
		assertTrue(pic.startsWith("CLS|SIZE 76 mm,40 mm|GAP 2 mm,0 mm|CLS|BITMAP 0,0,") && pic.endsWith("|PRINT 1|"));

		n = PosprinterService.getSent().size();
		tsc.findViewById(R.id.tscbarcode).performClick();
		assertEquals("SIZE 45 mm,32 mm|GAP 2 mm,0 mm|CLS|TEXT 25,15,\"3\",0,1,1,\"Artigo de Testes\"|BAR 25,48,300,1|"
				+ "BARCODE 15,55,\"128\",70,1,0,2,2,\"abcdef12345\"|TEXT 15,210,\"3\",0,1,1,\"Rodape de Testes \u20ac\"|PRINT 1|", enviado(n));
		// After the barcode label is printed, the TSC screen is closing.
		assertTrue(tsc.isFinishing());
	}
}
