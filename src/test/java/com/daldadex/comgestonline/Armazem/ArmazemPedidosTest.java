package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;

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

/** W7: store order preparation, offline, taking the article from a location listed by the SQL Server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemPedidosTest {

	@Test
	public void preparationLineGoesFromTheChosenLocationToTheExitDockUnderThePicking() throws Exception {
		TestErp.loggedIn();
		ArmazemTestes.sqlServer("armazem_ped");
		ArmazemTestes.sqlsrv("INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B7',10,'L1')");
		LoginActivity.opcoes = "110000000000000";
		LoginActivity.dboffline = "2";
		Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Ped. Lojas");
		ArmazemPedidosActivity p = Robolectric.buildActivity(ArmazemPedidosActivity.class, i).setup().get();
		ArmazemTestes.pergunta().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DatabaseHandler db = DatabaseHandler.getInstance(p);
		db.resetMov();

		((EditText) p.findViewById(R.id.inputPik)).setText("12");
		EditText cod = p.findViewById(R.id.inputCod);
		cod.setText("A1");
		cod.getOnFocusChangeListener().onFocusChange(cod, false);
		ListView lv = p.findViewById(R.id.list1);
		TestErp.espera(() -> lv.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		((EditText) p.findViewById(R.id.inputQnt)).setText("3");
		p.findViewById(R.id.btnLanca).performClick();
		DatabaseHandler.myquery = "SELECT artigo||' '||origem||' '||destino||' '||quantidade||' '||picking FROM tabmov WHERE tipo='PLOJA'";
		assertEquals("A1 B7 CS 3 12", db.getstk());
	}
}
