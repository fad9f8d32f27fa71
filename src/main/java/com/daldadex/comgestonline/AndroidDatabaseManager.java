/*
 * Lets the user browse and change the device's local SQLite database. A spinner lists the tables
 * found in sqlite_master; choosing one fills the query box with a SELECT of all its rows and runs
 * it. Executa runs whatever is in the box, printing rows for queries and a confirmation for other
 * statements. Both the spinner and the button go through it.
 */
package com.daldadex.comgestonline;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Consulta da base de dados do terminal, aberta da Manutenção (Sql_login) com a password de
 * supervisor: escolhe-se uma tabela (mostra as suas linhas) ou escreve-se uma instrução SQL, que é
 * executada na base de dados local.
 */
public class AndroidDatabaseManager extends AppCompatActivity {

	DatabaseHandler db = DatabaseHandler.getInstance(this);
	Spinner spnTabelas;
	EditText edtQuery;
	Button btnExecutar;
	TextView txtResultado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_database_manager);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.adm_titulo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		spnTabelas = (Spinner) findViewById(R.id.spnTabelas);
		edtQuery = (EditText) findViewById(R.id.edtQuery);
		btnExecutar = (Button) findViewById(R.id.btnExecutar);
		txtResultado = (TextView) findViewById(R.id.txtResultado);

		List<String> tabelas = new ArrayList<>();
		// Only entries of type 'table' are listed, sorted by name; views and indexes are left out.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
		while (c.moveToNext()) {
			tabelas.add(c.getString(0));
		}
		c.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tabelas);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTabelas.setAdapter(adapter);
		spnTabelas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a table overwrites whatever was typed in the query box.
				edtQuery.setText("SELECT * FROM " + parent.getItemAtPosition(position));
				Executa();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnExecutar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Executa();
			}
		});
	}

	// Um SELECT mostra as linhas (colunas separadas por " | "); outra instrução é executada
	private void Executa() {
		String sql = edtQuery.getText().toString().trim();
		// An empty or blank box does nothing and leaves the previous result on screen.
		if (sql.length() == 0) {
			return;
		}
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			if (sql.toLowerCase().startsWith("select") || sql.toLowerCase().startsWith("pragma")) {
				Cursor c = database.rawQuery(sql, null);
				StringBuilder texto = new StringBuilder();
				try {
				// The first output line holds the column names. A NULL cell is appended by
				// StringBuilder as the text "null".
				texto.append(String.join(" | ", c.getColumnNames())).append("\n");
				while (c.moveToNext()) {
					for (int i = 0; i < c.getColumnCount(); i++) {
						texto.append(i > 0 ? " | " : "").append(c.getString(i));
					}
					texto.append("\n");
				}
				// The last line gives the row count, for example "12 linhas".
				texto.append(c.getCount()).append(" linhas");
				} finally {
					// The cursor is closed even if building the text throws.
					c.close();
				}
				txtResultado.setText(texto);
			} else {
				database.execSQL(sql);
				txtResultado.setText("Instrução executada.");
			}
		} catch (SQLException e) {
			txtResultado.setText("Erro: " + e.getMessage());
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
