/*
 * Counts what the terminal holds for the current profile each time the screen comes to the front
 * and writes it all as one text block. The counts are rebuilt in onResume, not onCreate, so
 * returning from another screen shows current numbers. conta runs one count query bound to
 * LoginActivity.dbprofile.
 */
package com.daldadex.comgestonline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Tarefas pendentes do terminal, aberto da Manutenção (Sql_login) depois de validado o
 * utilizador: registos guardados, encomendas e recibos por enviar ao ERP e a data da última
 * sincronização.
 */
public class Sql_tarefas extends AppCompatActivity {

	DatabaseHandler db = DatabaseHandler.getInstance(this);
	TextView txtTarefas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sql_tarefas);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.mainscreen_tarefas_titulo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		txtTarefas = (TextView) findViewById(R.id.txtTarefas);
	}

	@Override
	public void onResume() {
		super.onResume();
		String registos = "0";
		HashMap<String, String> contagem = db.databasestatus();
		// databasestatus can return an empty map or one without "conta"; then the count shows as
		// 0.
		if (contagem.size() != 0 && contagem.get("conta") != null) {
			registos = contagem.get("conta");
		}
		SQLiteDatabase database = db.getReadableDatabase();
		// DISTINCT encnum counts orders, not lines: three lines of order 12 count as one. Only
		// rows with encestado 9 are counted.
		String encomendas = conta(database, "SELECT count(DISTINCT encnum) FROM tabenc WHERE dbprofile=? and encestado=9");
		String recibos = conta(database, "SELECT count(*) FROM tabrec WHERE dbprofile=? and recestado=9");
		txtTarefas.setText("Perfil: " + LoginActivity.dbprofile
				+ "\n\nRegistos no terminal: " + registos
				+ "\nEncomendas por enviar: " + encomendas
				+ "\nRecibos por sincronizar: " + recibos
				+ "\n\nUltima sincronização: " + LoginActivity.dataact);
	}

	private String conta(SQLiteDatabase database, String sql) {
		// The profile fills the single placeholder, so every query passed here needs exactly one
		// ?.
		Cursor c = database.rawQuery(sql, new String[]{LoginActivity.dbprofile});
		try {
			// An empty result gives "0"; finally closes the cursor even if reading fails.
			return c.moveToFirst() ? c.getString(0) : "0";
		} finally {
			c.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
