package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.daldadex.comgestonline.ArmazemPickingActivity;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The warehouse menu, its tiles by connector, and its Restore clearing the device's stock moves and picking. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemMenuTest {

	static String movimentos(DatabaseHandler db) {
		DatabaseHandler.myquery = "select count(*) from tabmov";
		return db.getstk();
	}

	/** The menu's Restore, its box ticked or not, then SIM. */
	static void limpa(ArmazemActivity a, boolean confirmado) {
		shadowOf(a).clickMenuItem(R.id.action_Restore);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.c1)).setChecked(confirmado);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tilesSeguemOConectorERestoreLimpaOsMovimentos() throws Exception {
		TestErp.entra("armazem_menu");
		ArmazemActivity a = ArmazemTestes.menu();
		assertEquals(List.of("Familias", "Artigo", "Pick Offline", "Etiquetas", "C. Barras", "Doc. Stock", "Price Check", "Inv. Diario"),
				ArmazemTestes.tiles(a));

		// a picking line recorded on the device
		ArmazemPickingActivity p = Robolectric.buildActivity(ArmazemPickingActivity.class, ArmazemTestes.carrega(a, "Pick Offline")).setup().get();
		((EditText) p.findViewById(R.id.pikinputident)).setText("CX7");
		((EditText) p.findViewById(R.id.pikinputcode)).setText("PIK1");
		((EditText) p.findViewById(R.id.pikinputqnt)).setText("3");
		p.findViewById(R.id.btnInsere).performClick();
		DatabaseHandler db = DatabaseHandler.getInstance(a);
		assertEquals("1", movimentos(db));
		limpa(a, false);
		assertEquals("1", movimentos(db));
		limpa(a, true);
		assertEquals("0", movimentos(db));

		// 3bcsql (novoformato): no label, price or barcode tiles; the purchase and sales documents
		TestErp.entraSqlServer("3bcsql", "armazem_menu");
		assertEquals(List.of("Familias", "Artigo", "Pick Offline", "Doc. Stock", "Doc. Compra", "Doc. Venda", "Inv. Diario"),
				ArmazemTestes.tiles(ArmazemTestes.menu()));
	}
}
