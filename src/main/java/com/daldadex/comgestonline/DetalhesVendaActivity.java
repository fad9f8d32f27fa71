/*
 * Shows, read-only, the lines and total of the sales document whose key arrives in the "num"
 * extra. onCreate binds the views and, if AppStatus reports the server available, starts
 * LoadDetalhesSQL. That task fetches lines and total from SqlHandler off the UI thread into
 * jLinhas and jTotal, then fills the header texts and the list on the UI thread.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Linhas e total de um documento de venda (extra "num" = chave do documento), só de leitura.
 */
public class DetalhesVendaActivity extends AppCompatActivity {

	/**
	 * Created and shown in onPreExecute, dismissed in onPostExecute of the same task.
	 */
	private ProgressDialog pDialog;
	private static final String TAG_NUM = "num";

	String num;
	ListView lv;
	TextView txtNome, txtTotal;
	ArrayList<HashMap<String, String>> jLinhas;
	List<String> jTotal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalhes_documento);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.detalhesvenda));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		lv = (ListView) findViewById(R.id.list);
		txtNome = (TextView) findViewById(R.id.name);
		txtTotal = (TextView) findViewById(R.id.tot);

		Intent i = getIntent();
		// Null when no "num" extra was sent; passed to SqlHandler as is.
		num = i.getStringExtra(TAG_NUM);

		// Without the server no task runs, so the list stays empty and no progress dialog appears.
		if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadDetalhesSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Servidor indisponível.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Linhas e total do documento do SqlHandler
	 */
	class LoadDetalhesSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DetalhesVendaActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Nothing is returned; the fetched data reaches onPostExecute through jLinhas and jTotal.
		 */
		protected String doInBackground(String... args) {
			SqlHandler sh = new SqlHandler();
			jLinhas = sh.getDetalhesVendas(num);
			jTotal = sh.getTotalDocVenda(num);
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Index 0 fills the name line and index 1 the total; with fewer than two entries both
			// keep their layout values.
			if (jTotal.size() > 1) {
				txtNome.setText(jTotal.get(0));
				txtTotal.setText(jTotal.get(1));
			}
			// Keys and view ids pair by position, so adding a column such as "mrg" means adding it
			// at the same index in both arrays.
			ListAdapter2Cor adapter = new ListAdapter2Cor(DetalhesVendaActivity.this, jLinhas,
					R.layout.list_detalhes_documento, new String[] { "pid", "ref", "dcr", "qnt", "prc", "dsc", "tot", "mrg" },
					new int[] { R.id.pid, R.id.ref, R.id.dcr, R.id.qnt, R.id.prc, R.id.dsc, R.id.tot, R.id.mrg });
			lv.setAdapter(adapter);
		}
	}
}
