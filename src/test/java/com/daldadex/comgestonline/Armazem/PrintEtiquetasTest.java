package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** R1: a price label from the Etiquetas screen on the Zebra (ZPL to ip:9100), the Xprinter (TSC template) and the Sunmi. */
@RunWith(RobolectricTestRunner.class)
public class PrintEtiquetasTest {

	/** Etiquetas screen with this prices printer; enters article P1 with "print" ticked; returns what it started. */
	static Intent lanca(String tipo, String modelo, String ip) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefIPIPrecos", ip)
				.putString("prefImpressoraPrecos", tipo).putString("prefImpressoraPrecosEtqDef", modelo)
				.putString("prefImpressoraDocumentosEtqDef", "docs.tsc").commit();
		ArmazemEtiqActivity e = Robolectric.buildActivity(ArmazemEtiqActivity.class, ArmazemTestes.carrega(ArmazemTestes.menu(), "Etiquetas")).setup().get();
		Spinner t = e.findViewById(R.id.spetiquetas);
		TestErp.espera(() -> t.getAdapter() != null && t.getAdapter().getCount() > 0);
		((EditText) e.findViewById(R.id.inputCod)).setText("P1");
		((EditText) e.findViewById(R.id.inputQnt)).setText("3");
		((CheckBox) e.findViewById(R.id.chkimprimir)).setChecked(true);
		e.findViewById(R.id.btnLanca).performClick();
		return shadowOf(e).getNextStartedActivity();
	}

	@Test
	public void priceLabelReachesZebraXprinterAndSunmi() throws Exception {
		TestErp.loggedIn();
		LoginActivity.ivaempresa = "N";
		TestErp.mysql("r17_etiquetas");
		TestErp.sql("INSERT INTO fet(FET_COD,FET_NOM,FET_TIP) VALUES('7','PRATELEIRA','E')", "INSERT INTO loj(LOJ_COD,LOJ_PRI) VALUES(1,1)",
				"INSERT INTO fam(FAM_COD,FAM_DCR) VALUES('F','FERRAGENS')", "INSERT INTO iva(IVA_COD,IVA_TAX) VALUES('N',23)",
				"INSERT INTO art(ART_REF,ART_DCR,ART_CBP,ART_FAM,ART_IVA,ART_VEN) VALUES('P1','PARAFUSO','5601234567894','F','N',3.2)",
				"INSERT INTO exs(ART_REF,ART_LOJ,ART_QNT) VALUES('P1',1,10)");
		new File(LoginActivity.PATH_ETIQUETAS).mkdirs();
		Files.write(new File(LoginActivity.PATH_ETIQUETAS + "precos.zpl").toPath(), "^XA^FD<nomeproduto>^FS^FD<precoproduto>^FS^BC^FD<codigobarras>^FS^XZ".getBytes());
		Files.write(new File(LoginActivity.PATH_ETIQUETAS + "precos.tsc").toPath(), ("<xsize>45</xsize><ysize>32</ysize>\n"
				+ "<text><nomeproduto></text><xa>10</xa><ya>20</ya><font>3</font>\n").getBytes());
		Files.write(new File(LoginActivity.PATH_ETIQUETAS + "docs.tsc").toPath(), "<xsize>100</xsize><ysize>60</ysize>\n".getBytes());

		// Zebra: the template with the article's data, sent to the printer's port 9100
		ByteArrayOutputStream zpl = new ByteArrayOutputStream();
		try (ServerSocket zebra = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = zebra.accept(); InputStream in = s.getInputStream()) {
					in.transferTo(zpl);
				} catch (Exception ex) {
				}
			});
			t.start();
			Intent i = lanca("0 - Zebra", "precos.zpl", "127.0.0.1");
			assertEquals("precos.zpl 127.0.0.1 1 1", i.getStringExtra("modelo") + " " + i.getStringExtra("ip") + " " + i.getStringExtra("quantidade") + " " + i.getStringExtra("auto"));
			PrintingActivity p = Robolectric.buildActivity(PrintingActivity.class, i).setup().get();
			TestErp.espera(() -> p.isFinishing());
			t.join(5000);
		}
		assertEquals("^XA^FDPARAFUSO^FS^FD3.936^FS^BC^FD5601234567894^FS^XZ", zpl.toString("ISO-8859-1"));

		// Xprinter: connects to ip:9100 and TscActivity prints the screen's (prices) template, not the documents one
		PosprinterService.clear();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PosprinterService.class), new PosprinterService().onBind(null));
		Intent i = lanca("1 - Xprinter", "precos.tsc", "127.0.0.1");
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

		// Sunmi (label mode): the label for a portable label type
		InnerPrinterManager.clearRecorded();
		lanca("2 - Sunmi", "", "127.0.0.1");
		String r = String.join("\n", InnerPrinterManager.getRecorded());
		assertTrue(r, r.contains("PARAFUSO") && r.contains("3.94 €") && r.contains("5601234567894"));

		// no printer IP: the message says so
		assertNull(lanca("0 - Zebra", "precos.zpl", ""));
		assertEquals("Não existe impressora de Preços configurada no PDA.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
