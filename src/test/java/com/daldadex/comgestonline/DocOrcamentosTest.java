package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** D1: quotes kept on the device — list from the main menu, filter, open, re-submit with the supervisor password. */
@RunWith(RobolectricTestRunner.class)
public class DocOrcamentosTest {

	static HashMap<String, String> linha(String num, String cli, String nome, String estado, String base) {
		HashMap<String, String> l = new HashMap<>();
		l.put("encnum", num); l.put("enclin", "1"); l.put("encser", "ORC1"); l.put("serie", "A"); l.put("encdata", "2026-12-0" + num);
		l.put("encclicod", cli); l.put("encclinom", nome); l.put("encestado", estado); l.put("encbase", base); l.put("enciva", "2.3");
		l.put("dbprofile", "D1");
		return l;
	}

	@Test
	public void listaFiltraAbreESubmeteDeNovo() throws Exception {
		TestErp.loggedIn();
		LoginActivity.dbserver = "127.0.0.1:1";
		LoginActivity.dboffline = "1";
		LoginActivity.dbprofile = "D1";
		LoginActivity.SU = "chefe";
		DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
		db.getWritableDatabase().delete("taborc", "dbprofile='D1'", null);
		db.insertlinhaOrc(linha("1", "C1", "Silva Lda", "0", "10"));
		db.insertlinhaOrc(linha("2", "C2", "Costa SA", "9", "20"));

		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		Intent i = ArmazemDocPassos.tile(main, main.getString(R.string.listaorcamentos), false);
		AllOrcamentosActivity a = Robolectric.buildActivity(AllOrcamentosActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Costa SA", ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("encclinom"));
		assertEquals("22.3", ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("enctotal"));

		shadowOf(a).clickMenuItem(R.id.action_pesquisa);
		EditText filtro = a.findViewById(R.id.inputFiltro);
		filtro.setText("silva");
		shadowOf(a).setCurrentFocus(filtro); // the field the search opened has the focus, as on a device
		a.findViewById(R.id.btnFiltrar).performClick();
		assertEquals(1, lv.getAdapter().getCount());

		View row = lv.getAdapter().getView(0, null, lv);
		lv.performItemClick(row, 0, 0);
		Intent abre = shadowOf(a).getNextStartedActivity();
		assertEquals(EditDetalhesOrcamentoActivity.class.getName(), abre.getComponent().getClassName());
		assertEquals("1", abre.getStringExtra("pid"));
		assertEquals("C1", abre.getStringExtra("pidcli"));

		// wrong password: nothing changes; the supervisor's: marked "9" and the sync opens
		for (String pass : new String[] {"errada", "chefe"}) {
			lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) d.findViewById(R.id.password)).setText(pass);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DatabaseHandler.myquery = "SELECT encestado FROM taborc WHERE encnum='1' and dbprofile='D1'";
			assertEquals(pass.equals("chefe") ? "9" : "0", db.getFieldData());
		}
		assertEquals(SyncActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A new quote: "Criar" on the list, the client picked in the client list, one line; kept on the device for the sync. */
	@Test
	public void criaOrcamentoComClienteEscolhido() throws Exception {
		DatabaseHandler db = DocEncomendaTest.dados();
		LoginActivity.dbcodorc = "ORCA";
		AllOrcamentosActivity a = Robolectric.buildActivity(AllOrcamentosActivity.class).setup().get();
		a.findViewById(R.id.btnCriaEncomenda).performClick();
		Intent novo = shadowOf(a).getNextStartedActivity();
		assertEquals("", novo.getStringExtra("pid"));
		assertEquals("ORCA07", novo.getStringExtra("serie"));
		EditDetalhesOrcamentoActivity o = Robolectric.buildActivity(EditDetalhesOrcamentoActivity.class, novo).setup().get();

		o.findViewById(R.id.btnFiltrar).performClick();
		Intent escolhe = shadowOf(o).getNextStartedActivity();
		assertEquals("orcamento", escolhe.getStringExtra("chama"));
		AllClientsActivity c = Robolectric.buildActivity(AllClientsActivity.class, escolhe).setup().get();
		ListView lc = c.findViewById(R.id.list);
		DocPassos.toca(c, lc, 0);
		assertTrue(c.isFinishing());
		EditText prc = o.findViewById(R.id.inputprc);
		TestErp.espera(() -> prc.getText().length() > 0);
		assertEquals("C1", o.codigocliente);

		((EditText) o.findViewById(R.id.inputqnt)).setText("2");
		o.findViewById(R.id.btnInsereLinha).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatabaseHandler.myquery = "SELECT encnum||' '||encser||' '||encref||' '||encqnt||' '||encclicod FROM taborc WHERE dbprofile='D2' and encser='ORCA07'";
		assertEquals("1 ORCA07 A1 2 C1", db.getFieldData());
	}
}
