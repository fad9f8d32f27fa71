/*
 * Lists sales documents fetched from the server by a background task. They are filtered by a
 * client code or search text, taken first from the intent and later from the filter box. carrega
 * checks the ERP server port before starting the task. The task fills jVendas off the main thread
 * and binds it in onPostExecute. Tapping a row opens that document in DetalhesVendaActivity by its
 * number.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Documentos de venda de um cliente (extra "pid" = código do cliente, "PIDENT" = "1" pesquisa
 * exata pelo código) ou, sem cliente, os do último mês. Um toque abre o documento em
 * DetalhesVendaActivity.
 */
public class AllVendasActivity extends AppCompatActivity {

	private ProgressDialog pDialog;
	private static final String TAG_PID = "pid";
	private static final String TAG_NUM = "num";

	String pid;
	String pident;
	ListView lv;
	EditText txtFiltro;
	ImageButton btnFiltro;
	ImageButton btnEsconde;
	LinearLayout l1;
	/**
	 * Written by the background task and read only in onPostExecute, so binding happens after the
	 * load finishes.
	 */
	ArrayList<HashMap<String, String>> jVendas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_documentos);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.listavendas));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The shared document layout has type, radio, scan, header and create-order controls that
		// this list hides.
		findViewById(R.id.laytpdoc).setVisibility(View.GONE);
		findViewById(R.id.radioGroup1).setVisibility(View.GONE);
		findViewById(R.id.layscan).setVisibility(View.GONE);
		findViewById(R.id.layCabC3).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnCriaEncomenda)).setVisibility(View.GONE);

		l1 = (LinearLayout) findViewById(R.id.l1);
		lv = (ListView) findViewById(R.id.list);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);

		Intent i = getIntent();
		// Missing extras become "" and "0", so getAllVendas never receives null for the filter
		// text or the exact-match flag.
		pid = i.getStringExtra(TAG_PID) == null ? "" : i.getStringExtra(TAG_PID);
		pident = i.getStringExtra("PIDENT") == null ? "0" : i.getStringExtra("PIDENT");

		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// o texto escrito pesquisa por nome, contribuinte ou código
				pid = txtFiltro.getText().toString();
				// A typed search always uses non-exact mode, whatever mode the intent started
				// with.
				pident = "0";
				carrega();
			}
		});

		btnEsconde = (ImageButton) findViewById(R.id.btnEsconde);
		btnEsconde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This only hides the filter panel; nothing in this screen shows it again.
				l1.setVisibility(View.GONE);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String num = ((TextView) view.findViewById(R.id.pid)).getText().toString();
				// Rows with an empty pid view carry no document number, so taps on them are
				// ignored.
				if (num.length() == 0)
					return;
				Intent in = new Intent(getApplicationContext(), DetalhesVendaActivity.class);
				in.putExtra(TAG_NUM, num);
				startActivityForResult(in, 100);
			}
		});

		carrega();
	}

	void carrega() {
		if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadAllVendasSQL().execute();
		} else {
			// Without a reachable server the list keeps whatever it showed before.
			Toast.makeText(getApplicationContext(), "Servidor indisponível.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Documentos de venda do SqlHandler
	 */
	class LoadAllVendasSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllVendasActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			// Unlike the article lists, the user can cancel this dialog. The task still runs to
			// the end and binds its result.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sh = new SqlHandler();
			// The vendor code LoginActivity.dbvendedor is always passed as a third filter.
			jVendas = sh.getAllVendas(pid, pident, LoginActivity.dbvendedor);
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Maps six columns: pid to the pid view, dadchv to the number, then date, client name,
			// total and margin.
			ListAdapter2Cor adapter = new ListAdapter2Cor(AllVendasActivity.this, jVendas,
					R.layout.list_documentos_encpen, new String[] { "pid", "dadchv", "data", "clinom", "total", "mrg" },
					new int[] { R.id.pid, R.id.num, R.id.date, R.id.name, R.id.tot, R.id.mrg });
			lv.setAdapter(adapter);
		}
	}
}
