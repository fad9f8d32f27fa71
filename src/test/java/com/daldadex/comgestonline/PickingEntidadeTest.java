/*
 * Checks the offline picking by identifier against a local ERP database that one article is synced
 * into. The first test types an identifier, inserts the same barcode twice, finalizes and
 * confirms, then reads the one export file named after the identifier. The second test checks that
 * a quantity typed with a comma is stored with a dot.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.daldadex.comgestonline.Armazem.ArmazemPickingEntidadeActivity;

/**
 * Picking by identifier (3bcmysql): the long press on "Pick Offline" opens the picking by identifier; the lines scanned
 * there are finalized and written to the export file (ExportaSQL, PATH_EXPORT).
 */
@RunWith(RobolectricTestRunner.class)
public class PickingEntidadeTest {

	@Test
	public void linhasLidasSaoExportadasAoFinalizar() throws Exception {
		MainScreenActivity main = TestErp.entra("x2_picking");
		TestErp.sql("INSERT INTO art(ART_REF,ART_DCR,ART_CBP,ART_VEN) VALUES('P1','PARAFUSO','5601234567894',2.5)");
		TestErp.sincroniza(main, false);
		// A fresh temporary directory for each run keeps export files from other tests out of the
		// file count below.
		LoginActivity.PATH_EXPORT = Files.createTempDirectory("export") + "/";

		Activity menu = ArmazemDocPassos.armazem();
		// The true flag asks for the long press, whose Intent opens the picking by identifier
		// rather than the plain picking.
		Intent i = ArmazemDocPassos.tile(menu, "Pick Offline", true);
		ArmazemPickingEntidadeActivity p = Robolectric.buildActivity(ArmazemPickingEntidadeActivity.class, i).setup().get();
		EditText id = p.findViewById(R.id.pikinputident), ref = p.findViewById(R.id.pikinputcode), qnt = p.findViewById(R.id.pikinputqnt);
		id.setText("CX7");
		// Calls the focus listener by hand with hasFocus false, as if the user had left the
		// identifier field, so the activity acts on the typed identifier before lines are
		// inserted.
		id.getOnFocusChangeListener().onFocusChange(id, false);
		// the barcode scanned twice in the default mode (Auto) sums on the article's line
		for (String q : new String[]{"2", "1"}) {
			ref.setText("5601234567894");
			qnt.setText(q);
			p.findViewById(R.id.btnInsere).performClick();
		}
		// The quantities 2 and 1 for one barcode end up on a single list row instead of two.
		assertEquals(1, p.getListAdapter().getCount());

		p.findViewById(R.id.btnFinalizar).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The identifier field clearing is the test's sign that finalization is done, so the file
		// is only looked for after that.
		TestErp.espera(() -> id.getText().length() == 0);
		File[] f = new File(LoginActivity.PATH_EXPORT).listFiles((d, n) -> n.startsWith("CX7_") && n.endsWith(".txt"));
		assertEquals(1, f.length);
		// One fixed-width line: the barcode padded to 20 characters, the summed quantity 2+1=3
		// written as "3.00" right-aligned in 10, then two empty fields of 20 and 10, ended by CR
		// LF.
		assertEquals(String.format("%-20s%10.2f%-20s%-10s\r\n", "5601234567894", 3f, "", ""), new String(Files.readAllBytes(f[0].toPath()), "UTF-8"));
	}

	/** A quantity typed with a decimal comma is stored on the line with a dot. */
	@Test
	public void quantidadeComVirgulaEGravadaNaLinha() throws Exception {
		MainScreenActivity main = TestErp.entra("x2_picking_virgula");
		TestErp.sql("INSERT INTO art(ART_REF,ART_DCR,ART_CBP,ART_VEN) VALUES('P1','PARAFUSO','5601234567894',2.5)");
		TestErp.sincroniza(main, false);

		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Pick Offline", true);
		ArmazemPickingEntidadeActivity p = Robolectric.buildActivity(ArmazemPickingEntidadeActivity.class, i).setup().get();
		((EditText) p.findViewById(R.id.pikinputident)).setText("CX8");
		((EditText) p.findViewById(R.id.pikinputcode)).setText("5601234567894");
		((EditText) p.findViewById(R.id.pikinputqnt)).setText("1,5");
		p.findViewById(R.id.btnInsere).performClick();
		assertEquals(1, p.getListAdapter().getCount());
		// Each adapter item is a Map whose "movqnt" holds text; Double.parseDouble would throw on
		// "1,5", so a parsed 1.5 shows that the comma became a dot.
		assertEquals(1.5, Double.parseDouble((String) ((java.util.Map<?, ?>) p.getListAdapter().getItem(0)).get("movqnt")), 0.001);
	}
}
