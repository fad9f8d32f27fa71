package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;
import com.daldadex.comgestonline.UserPreferencesActivity;
import com.daldadex.comgestonline.xprinterutils.activity.TscActivity;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import com.sunmi.peripheral.printer.InnerPrinterManager;

import net.posprinter.service.PosprinterService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Labels (3bcsql, whose settings offer the printers): the prices printer chosen in the main menu's preferences, then a
 * price label from Artigo → Etiquetas on the Zebra (ZPL to ip:9100), the Xprinter (TSC template) and the Sunmi. The
 * app's code fixes the printers' port at 9100 (PrintingActivity, XprintActivity). The label types list stays empty
 * here (its 3bcsql query reads conf.dbo.emp, which the SQL Server stand-in lacks): the user types the type.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintEtiquetasTest {

	/** Taps the preference with this key on the preferences screen; its dialog shows (drawn, as the user sees it). */
	static AlertDialog toca(UserPreferencesActivity p, String key) {
		ListView lv = p.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) == p.findPreference(key)) {
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			}
		throw new AssertionError("no preference " + key);
	}

	/** Chooses the entry with this text in the list the preference opens. */
	static void escolhe(UserPreferencesActivity p, String key, String entrada) {
		ListView l = toca(p, key).getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(entrada)) {
				l.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle(); // the dialog's dismissal saves the choice
				return;
			}
		throw new AssertionError("no entry " + entrada + " in " + key);
	}

	/** Main menu → preferences: the prices printer's type, template and address, as a user chooses them. */
	static void impressora(String tipo, String modelo, String ip) {
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_main_preferencias);
		ActivityController<UserPreferencesActivity> c = Robolectric.buildActivity(UserPreferencesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		UserPreferencesActivity p = c.get();
		escolhe(p, "prefImpressoraPrecos", tipo);
		if (modelo.length() > 0) escolhe(p, "prefImpressoraPrecosEtqDef", modelo);
		AlertDialog d = toca(p, "prefIPIPrecos");
		((EditTextPreference) p.findPreference("prefIPIPrecos")).getEditText().setText(ip);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop().destroy();
	}

	/** Artigo → Etiquetas, article P1, 3 labels of type PRATELEIRA with "print" ticked; returns what it started. */
	static Intent lanca() throws Exception {
		ArmazemEtiqActivity e = Robolectric.buildActivity(ArmazemEtiqActivity.class, ArmazemTestes.opcao("Artigo", "Etiquetas")).setup().get();
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) e.findViewById(R.id.inputDestino)).setText("PRATELEIRA");
		((EditText) e.findViewById(R.id.inputCod)).setText("P1");
		((EditText) e.findViewById(R.id.inputQnt)).setText("3");
		((CheckBox) e.findViewById(R.id.chkimprimir)).setChecked(true);
		e.findViewById(R.id.btnLanca).performClick();
		Intent i;
		do i = shadowOf(e).getNextStartedActivity(); while (i != null && i.getComponent() == null); // past the permission request
		return i;
	}

	@Test
	public void etiquetaDePrecoNaZebraXprinterESunmi() throws Exception {
		TestErp.entraSqlServer("3bcsql", "r1_etiquetas");
		ArmazemTestes.sqlsrv("INSERT INTO fet(FET_COD,FET_NOM,FET_TIP) VALUES('7','PRATELEIRA','E')", "INSERT INTO loj(LOJ_COD,LOJ_PRI) VALUES(1,1)",
				"INSERT INTO fam(FAM_COD,FAM_DCR) VALUES('F','FERRAGENS')", "INSERT INTO iva(IVA_COD,IVA_TAX) VALUES('N',23)",
				"INSERT INTO art(ART_REF,ART_DCR,ART_CBP,ART_FAM,ART_IVA,ART_VEN) VALUES('P1','PARAFUSO','5601234567894','F','N',3.2)",
				"INSERT INTO exs(ART_REF,ART_LOJ,ART_QNT) VALUES('P1',1,10)");
		new File(LoginActivity.PATH_ETIQUETAS).mkdirs();
		Files.write(new File(LoginActivity.PATH_ETIQUETAS + "precos.zpl").toPath(), "^XA^FD<nomeproduto>^FS^FD<precoproduto>^FS^BC^FD<codigobarras>^FS^XZ".getBytes());
		Files.write(new File(LoginActivity.PATH_ETIQUETAS + "precos.tsc").toPath(), ("<xsize>45</xsize><ysize>32</ysize>\n"
				+ "<text><nomeproduto></text><xa>10</xa><ya>20</ya><font>3</font>\n").getBytes());

		// no printer address: the message says so
		impressora("ZPL", "precos.zpl", "");
		assertNull(lanca());
		assertEquals("Não existe impressora de Preços configurada no PDA.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Zebra: the template with the article's data, sent to the printer's port 9100
		impressora("ZPL", "precos.zpl", "127.0.0.1");
		ByteArrayOutputStream zpl = new ByteArrayOutputStream();
		try (ServerSocket zebra = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = zebra.accept(); InputStream in = s.getInputStream()) {
					in.transferTo(zpl);
				} catch (Exception ex) {
				}
			});
			t.start();
			Intent i = lanca();
			assertEquals("precos.zpl 127.0.0.1 1 1", i.getStringExtra("modelo") + " " + i.getStringExtra("ip") + " " + i.getStringExtra("quantidade") + " " + i.getStringExtra("auto"));
			PrintingActivity p = Robolectric.buildActivity(PrintingActivity.class, i).setup().get();
			TestErp.espera(() -> p.isFinishing());
			t.join(5000);
		}
		assertEquals("^XA^FDPARAFUSO^FS^FD3.200^FS^BC^FD5601234567894^FS^XZ", zpl.toString("ISO-8859-1"));

		// Xprinter: connects to ip:9100 and TscActivity prints the prices template
		PosprinterService.clear();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PosprinterService.class), new PosprinterService().onBind(null));
		impressora("TSC", "precos.tsc", "127.0.0.1");
		Intent i = lanca();
		assertEquals(XprintActivity.class.getName(), i.getComponent().getClassName());
		XprintActivity x = Robolectric.buildActivity(XprintActivity.class, i).setup().get();
		TestErp.espera(() -> true);
		assertEquals("127.0.0.1:9100", PosprinterService.getConnection());
		Intent tsc = shadowOf(x).getNextStartedActivity();
		assertEquals("precos.tsc", tsc.getStringExtra("modelo"));
		TscActivity tscActivity = Robolectric.buildActivity(TscActivity.class, tsc).setup().get();
		StringBuilder enviado = new StringBuilder();
		for (byte[] b : PosprinterService.getSent()) enviado.append(new String(b, "ISO-8859-1"));
		assertEquals("SIZE 45 mm,32 mm|COUNTRY 351|GAP 2 mm,0 mm|CLS|TEXT 10,20,\"3\",0,1,1,\"PARAFUSO\"|PRINT 1|", enviado.toString().replace("\r\n", "|"));
		assertTrue(tscActivity.isFinishing());

		// Sunmi (label mode), the type "2" the settings offer
		InnerPrinterManager.clearRecorded();
		impressora("Sunmi", "", "127.0.0.1");
		lanca();
		String r = String.join("\n", InnerPrinterManager.getRecorded());
		assertTrue(r, r.contains("PARAFUSO") && r.contains("3.20 €") && r.contains("5601234567894"));
	}
}
