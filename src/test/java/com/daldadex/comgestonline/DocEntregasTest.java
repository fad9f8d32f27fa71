package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Deliveries on the device, for a user who ticked "Logística" in the configuration — the list of the main menu tile,
 * search a client with Enter, scan its articles to verify them. The delivery lines reach the device only through the
 * screen's download for a vehicle (menu Sync), whose SQL runs on phc alone (tables ft/fi, which the SQL Server stand-in
 * does not hold); on 3bcmysql the plate list is an empty query and the download selects LIN_* columns that its reader
 * does not read. So the test writes tabent rows as that download writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DocEntregasTest {

	static void linha(DatabaseHandler db, String doc, String lin, String cli, String nome, String ref, int qnt) {
		ContentValues v = new ContentValues();
		String[][] c = {{"chavedoc", doc}, {"chavelin", lin}, {"clicod", cli}, {"clinom", nome}, {"artref", ref}, {"artdcr", "Artigo " + ref},
				{"numdoc", "1"}, {"datadoc", "2026-12-01"}, {"estado", "0"}, {"chvcmp", "X"}, {"artcmp", "0"}, {"ordem", "1"}, {"dbprofile", LoginActivity.dbprofile}};
		for (String[] kv : c) v.put(kv[0], kv[1]);
		v.put("artqnt", qnt);
		db.getWritableDatabase().insert("tabent", null, v);
	}

	/** Logged in with logistics, two deliveries on the device (client 10: A1 ×2, client 20: B1 ×1): the Entregas tile. */
	static AllEntregasActivity duasEntregas() throws Exception {
		MainScreenActivity main = TestErp.entra("d8_entregas", TestErp.opcoes(R.id.checklogistica));
		DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
		linha(db, "F1", "L1", "10", "Silva", "A1", 2);
		linha(db, "F2", "L2", "20", "Costa", "B1", 1);
		Intent i = ArmazemDocPassos.tile(main, main.getString(R.string.entregas), false);
		return Robolectric.buildActivity(AllEntregasActivity.class, i).setup().get();
	}

	@Test
	public void listaPesquisaEVerifica() throws Exception {
		AllEntregasActivity a = duasEntregas();
		DatabaseHandler db = DatabaseHandler.getInstance(a);
		ListView lv = a.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());

		// Enter in the search field opens the typed client's delivery, in the list's state
		EditText filtro = a.findViewById(R.id.inputFiltro);
		filtro.setText("20");
		filtro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent busca = shadowOf(a).getNextStartedActivity();
		assertEquals("F2", busca.getStringExtra("chavedoc"));
		assertEquals("PEN", busca.getStringExtra("estado"));

		filtro.setText("");
		a.findViewById(R.id.btnFiltrar).performClick();
		int silva = "Silva".equals(DocPassos.celula(lv, 0, "clinom")) ? 0 : 1;
		Intent toque = DocPassos.toca(a, lv, silva);
		AllEntregasLinhasActivity l = Robolectric.buildActivity(AllEntregasLinhasActivity.class, toque).setup().get();
		ListView ll = l.findViewById(R.id.list);
		EditText scan = l.findViewById(R.id.inputScan);
		scan.setText("A1");
		l.findViewById(R.id.btnEnter).performClick();
		assertEquals("1", DocPassos.celula(ll, 0, "artqt2"));
		scan.setText("A1");
		l.findViewById(R.id.btnEnter).performClick();
		AlertDialog fim = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Este Documento está totalmente validado.\nClique em OK para sair.", shadowOf(fim).getMessage().toString());
		DatabaseHandler.myquery = "SELECT artqt2 FROM tabent WHERE chavelin='L1'";
		assertEquals("2", db.getFieldData());
		// the pending list leaves out the verified delivery
		a.findViewById(R.id.btnFiltrar).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Costa", DocPassos.celula(lv, 0, "clinom"));
	}

	@Test
	public void entregaVerificadaSaiDaLista() throws Exception {
		MainScreenActivity main = TestErp.entra("d8_entregas", TestErp.opcoes(R.id.checklogistica));
		DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
		linha(db, "F1", "L1", "10", "Silva", "A1", 1);

		Intent i = ArmazemDocPassos.tile(main, main.getString(R.string.entregas), false);
		AllEntregasActivity a = Robolectric.buildActivity(AllEntregasActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		AllEntregasLinhasActivity l = Robolectric.buildActivity(AllEntregasLinhasActivity.class, DocPassos.toca(a, lv, 0)).setup().get();
		((EditText) l.findViewById(R.id.inputScan)).setText("A1");
		l.findViewById(R.id.btnEnter).performClick();
		// the only pending delivery is verified: the pending list is left empty
		a.findViewById(R.id.btnFiltrar).performClick();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void receberComErroGuardaAsEntregas() throws Exception {
		AllEntregasActivity a = duasEntregas();
		DatabaseHandler db = DatabaseHandler.getInstance(a);
		ListView lv = a.findViewById(R.id.list);
		// menu Sync, a plate, Enter: the download for the vehicle fails on the server (3bcmysql, series EN)
		shadowOf(a).clickMenuItem(R.id.action_Sync);
		AlertDialog[] d = {null};
		TestErp.espera(() -> {
			d[0] = ShadowAlertDialog.getLatestAlertDialog();
			return d[0] != null && !(d[0] instanceof ProgressDialog);
		});
		((AutoCompleteTextView) d[0].findViewById(R.id.tvmatricula)).setText("AA-00-01");
		d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestErp.espera(() -> {
			AlertDialog f = ShadowAlertDialog.getLatestAlertDialog();
			return f != d[0] && !(f instanceof ProgressDialog);
		});
		AlertDialog fim = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Erro ao pedir a informação ao Servidor", shadowOf(fim).getMessage().toString());
		// the deliveries already on the device stay
		DatabaseHandler.myquery = "SELECT count(*) FROM tabent";
		assertEquals("2", db.getFieldData());
		assertEquals(2, lv.getAdapter().getCount());
	}
}
