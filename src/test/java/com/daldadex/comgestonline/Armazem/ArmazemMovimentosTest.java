package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** W4: stock moves between locations (offline, stock read from the SQL Server stand-in) and offline exits. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemMovimentosTest {

	static String mov(DatabaseHandler db, String tipo) {
		DatabaseHandler.myquery = "SELECT group_concat(artigo||' '||destino||' '||quantidade) FROM tabmov WHERE tipo='" + tipo + "'";
		return db.getstk();
	}

	@Test
	public void transferBetweenLocationsOfflineTakesStockRowAndWritesEntryAndExit() throws Exception {
		TestErp.loggedIn();
		ArmazemTestes.sqlServer("armazem_mov");
		ArmazemTestes.sqlsrv("INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA')",
				"INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B1',10,'L1')");
		LoginActivity.opcoes = "110000000000000";
		LoginActivity.dboffline = "2";
		Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Multi Arm.");
		ArmazemOptionsActivity o = Robolectric.buildActivity(ArmazemOptionsActivity.class, i).setup().get();
		o.findViewById(4).performClick();
		ArmazemMovActivity m = Robolectric.buildActivity(ArmazemMovActivity.class, shadowOf(o).getNextStartedActivity()).setup().get();
		ArmazemTestes.pergunta().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DatabaseHandler db = DatabaseHandler.getInstance(m);
		db.resetMov();

		EditText cod = m.findViewById(R.id.inputCod);
		cod.setText("A1");
		cod.getOnFocusChangeListener().onFocusChange(cod, false);
		ListView lv = m.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("B1", ((EditText) m.findViewById(R.id.inputOrigem)).getText().toString());
		((EditText) m.findViewById(R.id.inputQnt)).setText("4");
		((EditText) m.findViewById(R.id.inputDestino)).setText("B2");
		m.findViewById(R.id.btnLanca).performClick();
		assertEquals("A1 B2 4", mov(db, "E"));
		assertEquals("A1 B1 -4", mov(db, "S"));
	}

	@Test
	public void offlineExitIsRefusedOverTheStock() throws Exception {
		TestErp.loggedIn();
		ArmazemActivity.offline = "1";
		ArmazemSaidasActivity s = Robolectric.buildActivity(ArmazemSaidasActivity.class).setup().get();
		DatabaseHandler db = DatabaseHandler.getInstance(s);
		db.resetMov();
		db.resetStk();
		db.getWritableDatabase().execSQL("INSERT INTO tabstk(artigo,lote,quantidade,local,dbprofile) VALUES('A1','','3','Saida','" + LoginActivity.dbprofile + "')");
		for (String q : new String[]{"5", "2"}) {
			((EditText) s.findViewById(R.id.inputPik)).setText("P1");
			((EditText) s.findViewById(R.id.inputCod)).setText("A1");
			((EditText) s.findViewById(R.id.inputOrigem)).setText("B1");
			((EditText) s.findViewById(R.id.inputQnt)).setText(q);
			s.findViewById(R.id.btnLanca).performClick();
		}
		assertEquals("A1 B1 -2", mov(db, "S"));
	}
}
