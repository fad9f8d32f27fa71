/*
 * Tests of the daily inventory screen. abre logs in on 3bcsql, writes the given rows to the ERP,
 * opens the Inv. Diario tile and waits until the downloaded stock fills the list. Each test then
 * enters a count in a different way: through the filter field and the numeric pad, with the +
 * button, or by clearing a row's quantity. It then reads the device table tabinv through
 * DatabaseHandler's static myquery and getstk, stripping decimal suffixes so that plain numbers
 * can be compared.
 */
package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The daily inventory downloads the store's stock from the ERP (SQL Server stand-in) and keeps the count on the device. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemInventarioTest {

	@Test
	public void dailyCountDownloadsTheStoreStockAndStoresTheCountedQuantity() throws Exception {
		// The store 2 row for A1 (quantity 9) must not be downloaded; only store 1's A1 and A2 are
		// listed.
		ArmazemInventarioActivity inv = abre("armazem_inv", "INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA'),('A2','BUCHA')",
				"INSERT INTO exs(ART_REF,ART_LOJ,ART_QNT) VALUES('A1',1,7),('A2',1,3),('A1',2,9)");
		ListView lv = inv.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());

		EditText filtro = inv.findViewById(R.id.inputFiltro);
		filtro.setText("A1");
		// Enter on the filter opens the numeric pad for the matching article. Confirming 5 stores
		// contagem 5 for A1, and A2 keeps 0.
		filtro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AlertDialog pad = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) pad.findViewById(R.id.numpad_valor)).setText("5");
		pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The ordered subquery fixes the order of group_concat, so the result compares as "A1 7
		// 5,A2 3 0".
		DatabaseHandler.myquery = "SELECT group_concat(referencia||' '||quantidade||' '||contagem) FROM (SELECT * FROM tabinv WHERE armazem='1' ORDER BY referencia)";
		// ".000" must be removed before ".0": done the other way, "7.000" would become "700".
		assertEquals("A1 7 5,A2 3 0", DatabaseHandler.getInstance(inv).getstk().replace(".000", "").replace(".0", ""));
	}

	/** A count raised with + and then cleared and left is stored as 0. */
	@Test
	public void aClearedCountIsStoredAsZero() throws Exception {
		ArmazemInventarioActivity inv = abre("armazem_inv_vazio", "INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA')", "INSERT INTO exs(ART_REF,ART_LOJ,ART_QNT) VALUES('A1',1,7)");
		ListView lv = inv.findViewById(R.id.list);
		// Child 0 is A1's drawn row, whose buttons and field the test presses directly.
		View a1 = lv.getChildAt(0);
		a1.findViewById(R.id.btnMais).performClick();
		a1.findViewById(R.id.btnMais).performClick();
		DatabaseHandler.myquery = "SELECT group_concat(referencia||' '||contagem) FROM tabinv WHERE armazem='1'";
		// Two presses of + give a count of 2.
		assertEquals("A1 2", DatabaseHandler.getInstance(inv).getstk().replace(".0", ""));
		EditText qnt = a1.findViewById(R.id.inputQnt);
		qnt.requestFocus();
		qnt.setText("");
		// Moving the focus off the quantity field is what saves it. The empty text is stored as 0,
		// not left at 2.
		inv.findViewById(R.id.inputFiltro).requestFocus();
		assertEquals("A1 0", DatabaseHandler.getInstance(inv).getstk().replace(".0", ""));
	}

	/** A row drawn again (scrolled away and back) shows the count raised with +, and the next + goes on from it. */
	@Test
	public void aRowDrawnAgainKeepsTheCount() throws Exception {
		ArmazemInventarioActivity inv = abre("armazem_inv_redesenho", "INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA')", "INSERT INTO exs(ART_REF,ART_LOJ,ART_QNT) VALUES('A1',1,7)");
		ListView lv = inv.findViewById(R.id.list);
		View a1 = lv.getChildAt(0);
		a1.findViewById(R.id.btnMais).performClick();
		a1.findViewById(R.id.btnMais).performClick();
		// Passing the old row as convertView redraws it as scrolling back would. The field must
		// show 2, and the next + must give 3.
		a1 = lv.getAdapter().getView(0, a1, lv);
		assertEquals("2", ((EditText) a1.findViewById(R.id.inputQnt)).getText().toString());
		a1.findViewById(R.id.btnMais).performClick();
		DatabaseHandler.myquery = "SELECT group_concat(referencia||' '||contagem) FROM tabinv WHERE armazem='1'";
		assertEquals("A1 3", DatabaseHandler.getInstance(inv).getstk().replace(".0", ""));
	}

	/** Logs in on 3bcsql, writes the rows to the ERP and opens the daily inventory, its list loaded. */
	private static ArmazemInventarioActivity abre(String perfil, String... sql) throws Exception {
		// The second argument "000" is passed through to entra3bcsql as it stands.
		ArmazemTestes.entra3bcsql(perfil, "000");
		ArmazemTestes.sqlsrv(sql);
		Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Inv. Diario");
		ArmazemInventarioActivity inv = Robolectric.buildActivity(ArmazemInventarioActivity.class, i).setup().get();
		ListView lv = inv.findViewById(R.id.list);
		// The adapter is set only once the stock download has finished.
		TestErp.espera(() -> lv.getAdapter() != null);
		return inv;
	}
}
