package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** W1: the warehouse menu, its tiles by modules and connector, and clearing the device's stock tables. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemMenuTest {

	@Test
	public void tilesFollowConnectorAndModulesAndRestoreClearsStock() throws Exception {
		TestErp.loggedIn();
		TestErp.mysql("armazem_menu");
		LoginActivity.cortam = "N";
		LoginActivity.Modulos = "111111110111111";
		ArmazemActivity a = ArmazemTestes.menu();
		List<String> t = ArmazemTestes.tiles(a);
		assertTrue(t.containsAll(List.of("Artigo", "Etiquetas", "Price Check", "Doc. Stock", "Inv. Diario")));
		assertFalse(t.contains("Pick Offline"));
		assertFalse(t.contains("Doc. Compra"));
		assertFalse(t.contains("Ped. Lojas"));

		ArmazemTestes.sqlServer("armazem_menu");
		LoginActivity.Modulos = "111111111111111";
		LoginActivity.opcoes = "110000000000000";
		t = ArmazemTestes.tiles(ArmazemTestes.menu());
		assertTrue(t.containsAll(List.of("Pick Offline", "Ped. Lojas", "Multi Arm.", "Doc. Compra", "Doc. Venda")));
		assertFalse(t.contains("Price Check"));
		LoginActivity.opcoes = "010000000000000";
		assertFalse(ArmazemTestes.tiles(ArmazemTestes.menu()).contains("Multi Arm."));

		DatabaseHandler db = DatabaseHandler.getInstance(a);
		HashMap<String, String> mov = new HashMap<>();
		mov.put("artigo", "A1");
		mov.put("dbprofile", LoginActivity.dbprofile);
		db.insertlinhaMov(mov, "S", "");
		db.getWritableDatabase().execSQL("INSERT INTO tabstk(artigo,quantidade,local) VALUES('A1','5','B1')");
		shadowOf(a).clickMenuItem(R.id.action_Restore);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.c1)).setChecked(true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DatabaseHandler.myquery = "select count(*) from tabstk";
		assertEquals("0", db.getstk());
		DatabaseHandler.myquery = "select count(*) from tabmov";
		assertEquals("0", db.getstk());
	}
}
