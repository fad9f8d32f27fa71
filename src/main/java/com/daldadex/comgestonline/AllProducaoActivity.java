/*
 * Lists production orders fetched from the server by SqlHandler.getAllProducao, in the mode given
 * by the "init" extra (B2 when the extra is absent), which also picks the label. onCreate first
 * runs LoadListaDocSQL to fetch the document types. When any exist they fill spinnerdoc and
 * selecting one loads the list; otherwise the list loads directly. Each load passes the filter
 * text, an estado of "" for B4 or "PEN" otherwise, and the document type from tipodoc. Tapping a
 * row shows its order details in a dialog.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Produção em execução ("B2": ordens pendentes com trabalho iniciado) e fichas de produção ("B4":
 * todas as ordens), abertas pelo menu de Produção com o extra "init". A lista vem de
 * SqlHandler.getAllProducao(init, pesquisa, estado, tipo de documento); um toque mostra a ordem.
 */
public class AllProducaoActivity extends AppCompatActivity {

	/**
	 * Created for each load and not cancelable, so the list cannot be touched while
	 * LoadProducaoSQL runs.
	 */
	private ProgressDialog pDialog;

	String init;
	TextView txtModo;
	Spinner spinnerdoc;
	EditText txtFiltro;
	ImageButton btnFiltro;
	ListView lv;
	/**
	 * Replaced by each load; row clicks index it by position, which matches the adapter built from
	 * the same list.
	 */
	ArrayList<HashMap<String, String>> Linhas = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_producao);

		init = getIntent().getStringExtra("init");
		if (init == null) init = "B2";

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.menuproducao));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtModo = (TextView) findViewById(R.id.txtModo);
		spinnerdoc = (Spinner) findViewById(R.id.spinnerdoc);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		lv = (ListView) findViewById(R.id.list);

		// B4, B7 and B8 get their own labels; B2 and any other value use the execution label.
		if (init.equals("B4")) {
			txtModo.setText(getString(R.string.producao_fichas));
		} else if (init.equals("B7")) {
			txtModo.setText(getString(R.string.producao_consumos));
		} else if (init.equals("B8")) {
			txtModo.setText(getString(R.string.producao_ferramentas));
		} else {
			txtModo.setText(getString(R.string.producao_execucao));
		}
		// Stays hidden until LoadListaDocSQL finds document types, and tipodoc ignores it while it
		// is hidden.
		spinnerdoc.setVisibility(View.GONE);

		spinnerdoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// Runs on each selection, including the first one the Spinner reports after its
				// adapter is set, which gives the first load when document types exist.
				carrega();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				carrega();
			}
		});

		txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either a null event, such as an IME action, or a key-down Enter runs the filter,
				// and the action is always consumed.
				if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					btnFiltro.performClick();
				}
				return true;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> linha = Linhas.get(position);
				// Rows with a missing or empty id open no dialog.
				if (linha.get("id") == null || linha.get("id").length() == 0) return;
				new AlertDialog.Builder(AllProducaoActivity.this)
						.setTitle(linha.get("documento"))
						.setMessage("Artigo: " + linha.get("artigo")
								+ "\r\nQuantidade: " + linha.get("quantidade")
								+ "\r\nInício: " + linha.get("datainicial")
								+ "\r\nFim: " + linha.get("datafinal"))
						.setPositiveButton("OK", null).show();
			}
		});

		if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadListaDocSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Tipo de documento escolhido, como no EditProducaoActivity.
	 */
	String tipodoc() {
		if (spinnerdoc.getVisibility() == View.VISIBLE && spinnerdoc.getSelectedItem() != null) {
			String codigo = spinnerdoc.getSelectedItem().toString().split(" - ")[0].replace("[", "").replace("]", "").trim();
			if (codigo.length() > 0) {
				return LoginActivity.dbconnector.startsWith("phc") ? codigo : codigo + "%";
			}
		}
		if (MainScreenActivity.docproducao != null && MainScreenActivity.docproducao.trim().length() > 0) {
			return MainScreenActivity.docproducao.trim();
		}
		return "Todos";
	}

	void carrega() {
		if (AppStatus.getInstance(this).isServerAvailable()) {
			// em execução: só as pendentes; fichas: todas
			new LoadProducaoSQL().execute(txtFiltro.getText().toString().trim(), init.equals("B4") ? "" : "PEN", tipodoc());
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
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

	class LoadListaDocSQL extends AsyncTask<String, String, String> {

		List<String> ArrayDocProd = new ArrayList<String>();

		@Override
		protected String doInBackground(String... strings) {
			ArrayDocProd = new SqlHandler().getListDocProducao();
			return null;
		}

		@Override
		protected void onPostExecute(String r) {
			// With document types, the spinner's first selection triggers the load; with none, the
			// list is loaded here at once.
			if (!ArrayDocProd.isEmpty()) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AllProducaoActivity.this, android.R.layout.simple_spinner_item, ArrayDocProd);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerdoc.setAdapter(adapter);
				spinnerdoc.setVisibility(View.VISIBLE);
			} else {
				carrega();
			}
		}
	}

	class LoadProducaoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllProducaoActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			SqlHandler sqlh = new SqlHandler();
			// args carry the filter text, the estado and the document type, in the order carrega
			// passes them.
			Linhas = sqlh.getAllProducao(init, args[0], args[1], args[2]);
			return sqlh.statusMessage;
		}

		@Override
		protected void onPostExecute(String z) {
			pDialog.dismiss();
			ListAdapter2Cor adapter = new ListAdapter2Cor(AllProducaoActivity.this, Linhas, R.layout.list_producao,
					new String[]{"id", "documento", "artigo", "quantidade", "datainicial", "datafinal"},
					new int[]{R.id.idordem, R.id.documento, R.id.artigo, R.id.quantidade, R.id.datainicial, R.id.datafinal});
			lv.setAdapter(adapter);
			// The list is rebound before any message; statusMessage is shown unless it is null or
			// starts with "Dados".
			if (z != null && !z.startsWith("Dados")) {
				Toast.makeText(AllProducaoActivity.this, z, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
