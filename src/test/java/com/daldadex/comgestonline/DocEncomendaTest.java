package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D2: a sales order on the device, opened as the client card's "Encomendar" opens it: client, article, quantity, price; the line is queued for the sync. */
@RunWith(RobolectricTestRunner.class)
public class DocEncomendaTest {

	static void insere(DatabaseHandler db, String tabela, String... kv) {
		ContentValues v = new ContentValues();
		for (int k = 0; k < kv.length; k += 2) v.put(kv[k], kv[k + 1]);
		v.put("dbprofile", "D2");
		db.getWritableDatabase().insert(tabela, null, v);
	}

	/** The device tables an offline order reads: a client, a family and an article of 10.00 + 23% VAT. */
	static DatabaseHandler dados() {
		TestErp.loggedIn();
		LoginActivity.dbserver = "127.0.0.1:1";
		LoginActivity.dboffline = "1";
		LoginActivity.dbprofile = "D2";
		LoginActivity.dbconnector = "3bcmysql";
		LoginActivity.dbserie = "ABCD";
		LoginActivity.dbvendedor = "7";
		LoginActivity.ivaencomenda = "N";
		LoginActivity.dbprice = "1";
		LoginActivity.paltprc = LoginActivity.paltdsc = "1";
		LoginActivity.cortam = "N";
		MainScreenActivity.filtroartigo = "";
		// left by the catalogue / colour-size screens when they hand lines back to the editors
		EditDetalhesEncomendaActivity.voltei = EditDetalhesOrcamentoActivity.voltei = "0";
		DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
		for (String t : new String[] {"tabenc", "taborc", "tabcli", "tabfam", "tabart"}) db.getWritableDatabase().delete(t, "dbprofile='D2'", null);
		insere(db, "tabcli", "pidcli", "C1", "name", "Silva Lda", "cliven", "7", "cliprice", "0", "clidsc", "0");
		insere(db, "tabfam", "pidfam", "F1", "namefam", "Ferragens");
		insere(db, "tabart", "pidart", "A1", "artdcr", "Parafuso", "artfam", "F1", "artven", "12.30", "artsiva", "10", "artcst", "5",
				"artdsc", "0", "artiva", "23", "artivatax", "23", "artivacod", "23");
		return db;
	}

	/** EditDetalhesEncomendaActivity as EditClientActivity's menu "Encomendar" starts it for client C1. */
	static EditDetalhesEncomendaActivity encomenda() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), EditDetalhesEncomendaActivity.class);
		in.putExtra("pid", "").putExtra("pidcli", "C1").putExtra("estadoenc", "").putExtra("serie", "ABCD07").putExtra("encser", "ABCD07")
				.putExtra("cliente", 1);
		return Robolectric.buildActivity(EditDetalhesEncomendaActivity.class, in).setup().get();
	}

	@Test
	public void linhaDaEncomendaFicaParaEnvio() throws Exception {
		DatabaseHandler db = dados();
		EditDetalhesEncomendaActivity e = encomenda();
		EditText prc = e.findViewById(R.id.inputprc);
		TestErp.espera(() -> prc.getText().length() > 0);
		assertEquals("C1", e.codigocliente);
		assertEquals("A1", e.codigoartigo);

		((EditText) e.findViewById(R.id.inputqnt)).setText("3");
		((EditText) e.findViewById(R.id.inputdsc)).setText("10");
		e.findViewById(R.id.btnInsereLinha).performClick();
		ListView linhas = e.findViewById(R.id.listlinhas);
		TestErp.espera(() -> linhas.getAdapter() != null && linhas.getAdapter().getCount() == 1);
		DatabaseHandler.myquery = "SELECT encnum||' '||encref||' '||encqnt||' '||encbase||' '||enciva||' '||encclicod||' '||encestado FROM tabenc WHERE dbprofile='D2'";
		assertEquals("1 A1 3 27 6.21 C1 9", db.getFieldData());
	}
}
